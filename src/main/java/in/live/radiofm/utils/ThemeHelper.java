package in.live.radiofm.utils;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies the theme mode stored in the preferences ("light", "dark", or anything else to follow
 * the system).
 */
public class ThemeHelper {

    private static final String LIGHT_MODE = "light";
    private static final String DARK_MODE = "dark";

    public static void applyTheme(String themePref) {
        if (LIGHT_MODE.equalsIgnoreCase(themePref)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (DARK_MODE.equalsIgnoreCase(themePref)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
