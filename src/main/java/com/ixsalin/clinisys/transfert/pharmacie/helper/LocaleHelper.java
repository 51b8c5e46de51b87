package com.ixsalin.clinisys.transfert.pharmacie.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the language of a context's resources (and the default Locale) in place.
 */
public class LocaleHelper {

    /**
     * Used from attachBaseContext: returns the context with the language applied.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        return setLocale(context, defaultLanguage);
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // The default Locale applies to the whole process, which is why DateFunction pins
        // Locale.ENGLISH.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        // setLocale also sets the layout direction (right to left for "ar").
        configuration.setLocale(locale);
        // This changes the resources of the context passed in. The same context is returned, not a
        // new configured one.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
