/*
 * Static Android helpers: relax StrictMode on the calling thread, parse HTML into styled text on
 * old and new API levels, and test whether a URL accepts a connection within five seconds.
 */
package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.os.Build;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

@SuppressWarnings("ALL")
public class OtherFunction {

/**
 * Installs a permitAll thread policy, so StrictMode reports nothing on this thread.
 */
public static void strictMode() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);
}

public static Spanned fromHtml(String html){
    Spanned result;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    } else {
        result = Html.fromHtml(html);
    }
    return result;
}

public static boolean isConnectedToServer(String url) {
    try {
        URL myUrl = new URL(url);
        URLConnection connection = myUrl.openConnection();
        connection.setConnectTimeout(5 * 1000);
        connection.connect();
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).disconnect();
        }
        // No response code is read: any completed connect counts as reachable, and every exception
        // gives false.
        return true;
    } catch (Exception e) {
        MessageLog.CatchMessage(new Exception().getStackTrace(), e);
        return false;
    }
}



}
