package in.live.radiofm.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import in.live.radiofm.remote.helper.PreferenceHelper;

/**
 * Applies the app language chosen in Settings. The language is a code such as "en", stored by
 * PreferenceHelper; a context wrapped in attachBaseContext resolves resources in that language.
 */
public class LocaleHelper {

    /**
     * Wraps the base context with the stored language.
     */
    public static Context onAttach(Context context) {
        return onAttach(context, PreferenceHelper.getPrefAppLanguage(context));
    }

    /**
     * Wraps the base context with the given language, without storing it.
     */
    public static Context onAttach(Context context, String language) {
        return updateResources(context, language);
    }

    /**
     * Stores the language and returns a context using it; screens pick it up when recreated.
     */
    public static Context setLocale(Context context, String language) {
        PreferenceHelper.setPrefAppLanguage(language, context);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
