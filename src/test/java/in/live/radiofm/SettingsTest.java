/*
 * Opens the Settings tab of BottomNavigationActivity and drives its preference rows by tapping
 * them as a user would. Each test then checks what PreferenceHelper stored, which activity or
 * dialog was started and what the screen shows afterwards. Language and theme changes recreate the
 * activity, so the tests re-read controller.get() and wait for a new SettingsFragment instead of
 * keeping old references. AppCompat's static set of activity delegates is emptied before and after
 * each test, so recreations triggered here reach only this test's activities. The consent entry
 * depends on the country code set on AppApplication before the screen opens.
 */
package in.live.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.Collection;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.ui.activities.AddStationStreamActivity;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.fragments.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Settings tab: language, theme, rate, share, links and the consent entry. */
public class SettingsTest extends AppTestBase {

    /**
     * Tag under which the preference library adds a ListPreference's dialog fragment; pick finds
     * the open dialog by it.
     */
    private static final String DIALOG = "androidx.preference.PreferenceFragment.DIALOG";
    /**
     * After a recreation controller.get() returns the new activity, so it is read again each time
     * rather than cached.
     */
    private ActivityController<BottomNavigationActivity> controller;

    /**
     * Host set-up: AppCompat keeps the delegate of every undestroyed activity in a static set and
     * recreates them all when the night mode changes. Activities left by earlier tests in this JVM
     * belong to a main looper Robolectric has reset, so a theme change here must not reach them, nor
     * may the next test's app start, applying the stored theme, reach those of this test.
     */
    @Before
    @After
    public void forgetEarlierTestsActivities() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    private SettingsFragment openSettings() {
        // Each call builds a fresh activity and replaces controller, so a second call reads the
        // stored values anew.
        controller = Robolectric.buildActivity(BottomNavigationActivity.class).setup();
        controller.get().findViewById(R.id.bottom_navigation_settings).performClick();
        // The fragment is added only after the navigation tap is processed, so it is awaited.
        idleUntil(() -> settingsIn(controller.get()) != null);
        return settingsIn(controller.get());
    }

    /** The settings page shown now: a screen recreated after a change has a new one. */
    private SettingsFragment settingsAfter(SettingsFragment old) {
        // The old instance may still be listed while the recreation runs, so the wait needs a page
        // that is not the old one.
        idleUntil(() -> settingsIn(controller.get()) != null && settingsIn(controller.get()) != old);
        return settingsIn(controller.get());
    }

    private static SettingsFragment settingsIn(BottomNavigationActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only an added fragment whose list view exists counts, which skips one being torn
            // down or one whose view is not yet made.
            if (f instanceof SettingsFragment && f.isAdded() && ((SettingsFragment) f).getListView() != null) return (SettingsFragment) f;
        }
        return null;
    }

    /** The row of a preference in the settings list, scrolled into view. */
    private static View row(SettingsFragment settings, String key) {
        RecyclerView list = settings.getListView();
        // The preference adapter maps a key to its row position and returns -1 for a preference
        // that is not shown, such as a hidden one.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        assertTrue(key + " is not shown", position >= 0);
        // Rows off screen have no holder, so the list is scrolled first and the holder awaited.
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(SettingsFragment settings, String key) {
        row(settings, key).performClick();
    }

    private static String titleOf(SettingsFragment settings, String key) {
        return ((TextView) row(settings, key).findViewById(android.R.id.title)).getText().toString();
    }

    /** Picks an entry in the list dialog a ListPreference opens. */
    private static void pick(SettingsFragment settings, String key, int entry) {
        // Taken before the tap, since picking a language or theme can destroy this manager along
        // with the activity.
        FragmentManager fragments = settings.getParentFragmentManager();
        tap(settings, key);
        idleUntil(() -> fragments.findFragmentByTag(DIALOG) != null);
        DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(DIALOG);
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getListView().performItemClick(null, entry, entry);
        // Done once the dialog fragment is gone, or once the manager itself was destroyed by a
        // recreation.
        idleUntil(() -> fragments.isDestroyed() || fragments.findFragmentByTag(DIALOG) == null);
    }

    private static boolean isLightTheme(Activity activity) {
        TypedValue value = new TypedValue();
        // Resolves AppCompat's isLightTheme attribute through the activity's theme; non-zero data
        // means a light theme.
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void pickingHindiRecreatesTheScreenInHindiAndEnglishBringsItBack() {
        SettingsFragment settings = openSettings();
        BottomNavigationActivity english = controller.get();
        // Storing hi recreates the activity, so controller.get() changes and a new settings page
        // is shown.
        pick(settings, "languagePref", 1); // Hindi
        assertEquals("hi", PreferenceHelper.getPrefAppLanguage(english));
        idleUntil(() -> controller.get() != english);
        SettingsFragment hindi = settingsAfter(settings);
        // Titles are read from the new page's rows, which now use the Hindi strings.
        assertEquals("भाषा", titleOf(hindi, "languagePref"));
        assertEquals("गोपनीयता नीति", titleOf(hindi, "policy"));

        BottomNavigationActivity inHindi = controller.get();
        // Index 0 switches back; the same wait for a new activity and a new page applies.
        pick(hindi, "languagePref", 0); // English
        idleUntil(() -> controller.get() != inHindi);
        SettingsFragment back = settingsAfter(hindi);
        assertEquals("Language", titleOf(back, "languagePref"));
        assertEquals("Privacy policy", titleOf(back, "policy"));
    }

    @Test
    public void themeIsStoredAndApplied() {
        SettingsFragment settings = openSettings();
        pick(settings, "themePref", 1); // Dark
        // Stored as dark; an activity built afterwards, here AddStationStreamActivity, resolves a
        // non-light theme.
        assertEquals("dark", PreferenceHelper.getPrefAppThemeMode(controller.get()));
        assertFalse(isLightTheme(Robolectric.buildActivity(AddStationStreamActivity.class).setup().get()));
        // The theme change recreated the screen, so the next pick goes through the new settings
        // page.
        pick(settingsAfter(settings), "themePref", 2); // System default
        assertEquals("default", PreferenceHelper.getPrefAppThemeMode(controller.get()));
        // With system default, a new activity resolves a light theme on this host.
        assertTrue(isLightTheme(Robolectric.buildActivity(AddStationStreamActivity.class).setup().get()));
    }

    private Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void rate(SettingsFragment settings, float stars) {
        tap(settings, "ratePref");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.id_rate_now_rating_bar)).setRating(stars);
        idleUntil(() -> !dialog.isShowing());
    }

    @Test
    public void rateOpensTheStorePageFromThreeStarsAndShareAndLinksOpen() {
        SettingsFragment settings = openSettings();
        // Two stars: nothing is started, and the rate preference is stored as 1.
        rate(settings, 2);
        assertNull(nextStarted());
        assertEquals(1, PreferenceHelper.getRateAppPref(controller.get()));
        // Three stars opens the store page as a view intent.
        rate(settings, 3);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());

        // Share starts a chooser wrapping an intent whose text is the app's share string resource.
        tap(settings, "share");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(controller.get().getString(R.string.fp_share_intent_app),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Each link entry starts a view intent with its fixed address; the intents are read back
        // in tap order.
        tap(settings, "contact");
        assertEquals("http://radio-app.example/contact-us/", nextStarted().getDataString());
        tap(settings, "policy");
        assertEquals("http://radio-app.example/privacy-policy/", nextStarted().getDataString());
        tap(settings, "facebook");
        assertEquals("https://www.facebook.com/example.radio.page", nextStarted().getDataString());
    }

    @Test
    public void inTheEeaTheConsentEntryShowsTheStoredChoiceAndOpensTheConsentDialog() {
        // DE is set before the screen opens, so the settings page is built for the EEA case.
        AppApplication.getInstance().setCountryCode("DE");
        SettingsFragment settings = openSettings();
        Preference consent = settings.findPreference("pref_consent_settings");
        // With no consent choice stored yet, the summary reads as unknown.
        assertEquals(controller.get().getString(R.string.settings_consent_unknown_summary), consent.getSummary());
        tap(settings, "terms");
        assertEquals("http://radio-app.example/terms-and-condition/", nextStarted().getDataString());

        tap(settings, "pref_consent_settings");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button picks the non-personalized choice, which the summary shows at once.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals(controller.get().getString(R.string.settings_consent_non_personalized_summary), consent.getSummary());

        // A fresh screen reads the stored choice, so the summary shows the choice persisted.
        SettingsFragment again = openSettings();
        assertEquals(controller.get().getString(R.string.settings_consent_non_personalized_summary),
                again.findPreference("pref_consent_settings").getSummary());
    }

    @Test
    public void outsideTheEeaTheConsentEntryIsHidden() {
        SettingsFragment settings = openSettings();
        // With no EEA country code set, the whole consent category is hidden and its entry has no
        // row, so its position is -1.
        assertFalse(settings.findPreference("pref_consent_category").isVisible());
        assertEquals(-1, ((PreferenceGroup.PreferencePositionCallback) settings.getListView().getAdapter())
                .getPreferenceAdapterPosition("pref_consent_settings"));
    }
}
