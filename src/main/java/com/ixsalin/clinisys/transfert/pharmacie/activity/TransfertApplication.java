/*
 * Holds the app's single Volley request queue, created on first use, and forces the Arabic locale
 * when the base context is attached and after each configuration change.
 */
package com.ixsalin.clinisys.transfert.pharmacie.activity;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixsalin.clinisys.transfert.pharmacie.helper.LocaleHelper;

public class TransfertApplication extends Application {

    private RequestQueue requestQueue;

    /**
     * The application's one request queue: its threads are started once, and cancelAll reaches
     * every request added to it.
     */
    public static RequestQueue getRequestQueue(Context context) {
        // The cast works only when the manifest names this class as the application; otherwise it
        // throws ClassCastException.
        TransfertApplication application = (TransfertApplication) context.getApplicationContext();
        if (application.requestQueue == null) {
            application.requestQueue = Volley.newRequestQueue(application);
        }
        return application.requestQueue;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "ar"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies "ar" after each configuration change, keeping the same locale set in
        // attachBaseContext.
        LocaleHelper.setLocale(getApplicationContext(), "ar");
    }
}
