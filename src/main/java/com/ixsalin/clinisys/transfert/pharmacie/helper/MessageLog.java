package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.util.Log;

/**
 * Logs a caught exception with the place that caught it.
 */
public class MessageLog {

    /**
     * stackTrace is the catching code's own trace (new Exception().getStackTrace()); its first
     * element names the method that caught e.
     */
    public static void CatchMessage(StackTraceElement[] stackTrace, Exception e) {
        // A runtime may return an empty trace, which leaves the location blank.
        String where = stackTrace.length > 0 ? stackTrace[0].toString() : "";
        // Passing e as the third argument adds its full stack trace to logcat.
        Log.e("MessageLog", where + " : " + e, e);
    }
}
