/*
 * Checks the seven remote config values the app copies into default shared preferences at start,
 * and that the splash obeys the open-ad one. The first test reads each key from getAll so a
 * missing key shows as null, and both the value and its stored type must match the defaults. The
 * second turns the open-ad setting off before launch and checks that no open ad is asked for.
 */
package in.live.radiofm.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import in.live.radiofm.ads.AdLoads;
import in.live.radiofm.ads.AdTestBase;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.SplashActivity;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The remote config values (the defaults of res/xml/remote_config_defaults) copied at start. */
public class RemoteConfigTest extends AdTestBase {

    @Test
    public void startCopiesTheSevenValuesIntoPreferences() {
        // Lets work posted at start run, so the copy has finished before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // TreeMap keeps both maps in key order so a failing assertEquals prints them alike;
        // equality itself does not depend on order.
        Map<String, Object> copied = new TreeMap<>();
        for (String key : new String[]{"pref_splash_open_ad_enabled", "pref_qureka_banner_home_enabled",
                "pref_splash_interstitial_enabled", "pref_item_click_interstitial_enabled",
                "pref_home_screen_type", "pref_remote_config_splash_ad_count", "pref_player_screen_type"}) {
            // getAll keeps the stored type, so a count saved as a String or Long would not equal
            // the Integer 3 expected below.
            copied.put(key, prefs.getAll().get(key));
        }
        // The literals box to Boolean and Integer, the types the copy must have stored.
        Map<String, Object> expected = new TreeMap<>(Map.of(
                "pref_splash_open_ad_enabled", true, "pref_qureka_banner_home_enabled", true,
                "pref_splash_interstitial_enabled", false, "pref_item_click_interstitial_enabled", false,
                "pref_home_screen_type", 0, "pref_remote_config_splash_ad_count", 3,
                "pref_player_screen_type", 0));
        assertEquals(expected, copied);
    }

    /** The splash reads the open-ad setting there: switched off, it asks for no open ad. */
    @Test
    public void splashAsksForNoOpenAdWhenTheSettingIsOff() {
        // A country outside those ConsentTest asks about, so the run goes straight through the
        // splash.
        setSimCountry("us");
        // Set before the splash is built, since the splash reads it while starting.
        PreferenceHelper.setKeyPrefSplashOpenADEnabled(RuntimeEnvironment.getApplication(), false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertFalse(AdLoads.kinds().contains("open"));
    }
}
