/*
 * Checks the EEA consent question at launch and the non-personalised flag in the ad requests that
 * follow. Each test sets a SIM country before building SplashActivity, and the splash asks or
 * skips by that country, by the network and by any stored choice. AdLoads records each ad load the
 * app makes as a kind plus a request string, and AdLoads.npa reads the flag out of a request,
 * where "1" stands for the non-personalised choice. storeConsent writes a choice into default
 * shared preferences ahead of launch, so a test can start as if the user had already answered.
 */
package in.live.radiofm.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import in.live.radiofm.R;
import in.live.radiofm.ads.AdLoads;
import in.live.radiofm.ads.AdTestBase;
import in.live.radiofm.remote.helper.EEAConsentHelper;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.SplashActivity;
import in.live.radiofm.utils.adshelper.InterstitialAdHelper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The consent asked at launch on an EEA device, and the ad requests that follow the choice. */
public class ConsentTest extends AdTestBase {

    @Test
    public void eeaDeviceIsAskedAndNonPersonalisedChoiceReachesTheAdRequests() {
        setSimCountry("de");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the non-personalised choice; the helper then reports ad type 1
        // for it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the main looper lets the click's posted work close the dialog before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, EEAConsentHelper.getInstance().getEEAConsentAdType(splash.get()));

        Intent home = nextScreen(splash);
        assertEquals(BottomNavigationActivity.class.getName(), home.getComponent().getClassName());
        // The splash is torn down before home is built, so only home's ad loads are added from
        // here on.
        splash.pause().stop().destroy();
        BottomNavigationActivity main = Robolectric.buildActivity(BottomNavigationActivity.class, home).setup().get();
        RecyclerView countries = main.findViewById(R.id.id_home_country_list_rv);
        // Waiting for country rows and a native ad load means home has made its own requests
        // before they are checked.
        idleUntil(() -> countries.getChildCount() > 0 && AdLoads.kinds().contains("native"));
        assertFalse(AdLoads.requests().isEmpty());
        // Every recorded request, splash and home alike, must carry npa "1"; one personalised
        // request fails the test.
        for (String request : AdLoads.requests()) {
            assertEquals("1", AdLoads.npa(request));
        }
    }

    @Test
    public void consentErrorShowsItsToastAndLaunchGoesOn() {
        setSimCountry("fr");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        splash.get().finish(); // a finishing activity cannot show the consent form
        // Setup on the already finishing activity makes the consent form fail, which must show the
        // error toast, store no consent and still move on to home.
        splash.setup();
        assertEquals(splash.get().getString(R.string.consent_dialog_error), ShadowToast.getTextOfLatestToast());
        assertFalse(EEAConsentHelper.getInstance().isUserConsentTaken(splash.get()));
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    /** Without a network the consent form is not asked for, and launch goes on to home. */
    @Test
    public void eeaDeviceWithoutConsentOrNetworkStillOpensHome() {
        setSimCountry("es");
        // No active network, so the splash does not ask for the form at all.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    /** A stored choice is not asked again; the open ad request at launch carries it. */
    @Test
    public void storedNonPersonalisedChoiceSkipsTheDialogAndReachesTheOpenAd() {
        setSimCountry("it");
        storeConsent(1);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A null latest dialog means no alert was shown during this launch, because the choice
        // stored above was found.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The open ad is the first load of the launch, and its request must carry the stored flag.
        assertEquals("open", AdLoads.kinds().get(0));
        assertEquals("1", AdLoads.npa(AdLoads.requests().get(0)));
        assertEquals(BottomNavigationActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    /** The search interstitial's request carries the non-personalised choice too. */
    @Test
    public void searchInterstitialRequestCarriesNonPersonalisedChoice() {
        storeConsent(1);
        // The interstitial helper is called with no activity around it; its request alone must
        // carry npa "1".
        InterstitialAdHelper.getInstance().loadInterstitialAd();
        assertEquals("interstitial", AdLoads.kinds().get(0));
        assertEquals("1", AdLoads.npa(AdLoads.requests().get(0)));
    }

    /**
     * adType is the stored value under the key the consent helper reads; 1 is the non-personalised
     * choice.
     */
    private static void storeConsent(int adType) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pref_eea_consent_ad_type", adType).apply();
    }
}
