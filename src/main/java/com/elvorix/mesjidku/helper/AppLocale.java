package com.elvorix.mesjidku.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's language. "in" (or "" before the first save) is Indonesian, the default
 * resources; "en" is English (values-en).
 */
public class AppLocale {
    Context context;

    public AppLocale(Context context) {
        this.context = context;
    }

    // Applies the language to the context's own resources.
    public void setAppLocale(String lang) {
        Locale locale = getLocale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    // Returns a context whose resources are in the given language; the context itself is unchanged.
    public Context updateResource(String lang) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getLocale(lang));
        return context.createConfigurationContext(config);
    }

    private Locale getLocale(String lang) {
        if (lang == null || lang.equals("")) {
            lang = "in";
        }
        return new Locale(lang);
    }
}
