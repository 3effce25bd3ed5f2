/*
 * Drives the app's screens in Robolectric while every ad answers no fill, and reads the logged
 * loads back through AdLoads to check which ad kinds each screen asked for and that each flow goes
 * on. The flows are the launch from splash to home and a country tap, a country's station list and
 * a station tap, the player's native ad slot, the open ad asked for when the app goes to the
 * background and comes back, and the WorkManager timer that marks the open ad expired. Before each
 * test, AdTestBase resets the process lifecycle state and clears the ad log.
 */
package in.live.radiofm.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.ads.AdView;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.CountryStationsActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;
import in.live.radiofm.ui.activities.SplashActivity;
import in.live.radiofm.utils.adshelper.OpenAdSplash;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Every ad answers "no fill"; the flows the ads guard go on. */
public class AdsTest extends AdTestBase {

    /** Launch outside the EEA: open ad, then home with its banner, native ad and a country tap. */
    @Test
    public void launchAsksForEachAdAndGoesOnThroughNoFill() {
        // A US SIM puts the launch outside the EEA, so the open ad request must carry no npa key,
        // as asserted below.
        setSimCountry("us");
        // Starts with the open ad not expired, so the assertion after the launch shows that the
        // failure path set the flag.
        PreferenceHelper.setPrefOpenAdExpired(RuntimeEnvironment.getApplication(), false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // No alert dialog is up after setup, so the launch goes on without one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Intent home = nextScreen(splash);
        assertEquals(BottomNavigationActivity.class.getName(), home.getComponent().getClassName());
        // the open ad's failure path ran: nothing held, marked expired; personalised request
        assertEquals("open", AdLoads.kinds().get(0));
        // npa matches npa=([^,}]*): for AdRequest{AdMobAdapter={npa=1}} it captures 1, and for a
        // request without the key it returns null.
        assertNull(AdLoads.npa(AdLoads.requests().get(0)));
        assertFalse(OpenAdSplash.getInstance().isAdLoaded());
        assertTrue(PreferenceHelper.isOpenAdExpired(splash.get()));
        // The splash goes through pause, stop and destroy before home is built, so its lifecycle
        // ends as it would when the user leaves it.
        splash.pause().stop().destroy();

        BottomNavigationActivity main = Robolectric.buildActivity(BottomNavigationActivity.class, home).setup().get();
        RecyclerView countries = main.findViewById(R.id.id_home_country_list_rv);
        // Home fills the country list asynchronously; the looper runs until the adapter has items
        // and rows are attached, because rowWithText searches only attached children.
        idleUntil(() -> countries.getAdapter().getItemCount() > 0 && countries.getChildCount() > 0);
        // containsAll ignores order and repeats, so it checks only that each kind was requested at
        // least once across splash and home.
        assertTrue(AdLoads.kinds().containsAll(List.of("banner", "native", "interstitial")));
        ViewGroup banner = main.findViewById(R.id.banner_container);
        // Even with no fill, the banner container holds an AdView as its first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Throws AssertionError if no attached row shows exactly United States.
        View unitedStates = rowWithText(countries, "United States");
        unitedStates.performClick();
        // The click starts the next activity at once, so the intent is already queued without
        // idling.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CountryStationsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A country's list: its native ad row and interstitial ask, then a station tap opens the player. */
    @Test
    public void listScreenAsksForItsAdsAndStationTapOpensPlayer() {
        // The list screen takes a CountryListData from the extra keyed
        // country_station_country_name; only the code and name are set here.
        CountryListData us = new CountryListData();
        us.setCountryCode("US");
        us.setCountryName("United States");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountryStationsActivity.class)
                .putExtra("country_station_country_name", us);
        CountryStationsActivity list = Robolectric.buildActivity(CountryStationsActivity.class, intent).setup().get();
        RecyclerView stations = list.findViewById(R.id.country_recycler_view);
        // Waits for both the media controller connection and at least two attached children,
        // because the tap below goes to child 1.
        idleUntil(() -> list.isMediaControllerConnected() && stations.getChildCount() > 1);
        assertTrue(AdLoads.kinds().containsAll(List.of("native", "interstitial")));

        stations.getChildAt(1).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(NewPlayerActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void playerNativeAdNoFillKeepsStationImage() {
        // Built without an intent; the player's own setup asks for a native ad.
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class).setup().get();
        idleUntil(() -> AdLoads.kinds().contains("native"));
        // Once the native load is logged, one more idle lets its failure callback run before the
        // visibilities are read.
        shadowOf(Looper.getMainLooper()).idle();
        // No fill hides the ad card and leaves the station image card visible.
        assertEquals(View.GONE, player.findViewById(R.id.cardView_ad).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.id_station_image_cv).getVisibility());
    }

    /** Leaving and coming back: the open ad asked for on leaving answers no fill, nothing is shown. */
    @Test
    public void openAdOnReturnToForegroundGoesOnThroughNoFill() {
        AppApplication app = AppApplication.getInstance();
        BottomNavigationActivity home = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        app.setAdVisibility(true); // as the splash does at launch
        // Drops the loads logged by home's setup, so the assertion below sees only the open ad
        // asked for on leaving.
        AdLoads.clear();
        // Starts as not expired, so the wait below ends only when the no-fill path sets the flag.
        PreferenceHelper.setPrefOpenAdExpired(app, false);
        // the process events, handed to this application only: the earlier tests' applications
        // still observe the sandbox's one ProcessLifecycleOwner
        app.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_STOP);
        // The expired flag is set once the open ad's load has answered; until then kinds may still
        // be empty.
        idleUntil(() -> PreferenceHelper.isOpenAdExpired(app));
        // Exactly one load, the open ad, because home's earlier loads were cleared above.
        assertEquals(List.of("open"), AdLoads.kinds());
        assertFalse(app.isForeground());

        app.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        // The idle lets any show attempt run; with nothing loaded, home starts no activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isForeground());
        assertFalse(OpenAdSplash.getInstance().isAdLoaded());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The timer the app enqueues after an open ad loads marks that ad expired when it runs. */
    @Test
    public void openAdTimerWorkerMarksTheOpenAdExpired() throws Exception {
        AppApplication app = AppApplication.getInstance();
        PreferenceHelper.setPrefOpenAdExpired(app, false);
        // startWorker enqueues the timer under the tag adtimer; get(0) takes the first WorkInfo
        // with that tag.
        OpenAdSplash.getInstance().startWorker();
        WorkInfo timer = WorkManager.getInstance(app).getWorkInfosByTag("adtimer").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, timer.getState());
        // Enqueued but not yet run, so the flag is still false.
        assertFalse(PreferenceHelper.isOpenAdExpired(app));

        // what WorkManager does once the two-hour delay is met
        WorkManagerImpl.getInstance(app).startWork(timer.getId().toString());
        // Polls for the flag first and then for SUCCEEDED, reading the state fresh through state()
        // on each check.
        idleUntil(() -> PreferenceHelper.isOpenAdExpired(app));
        idleUntil(() -> state(app, timer) == WorkInfo.State.SUCCEEDED);
    }

    /**
     * Queries the work by id each time, because the timer snapshot keeps its ENQUEUED state; a
     * failed future becomes an AssertionError, so the lambda callers need not declare checked
     * exceptions.
     */
    private static WorkInfo.State state(AppApplication app, WorkInfo info) {
        try {
            return WorkManager.getInstance(app).getWorkInfoById(info.getId()).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the first attached row whose subtree has a TextView showing the text; adapter items
     * without a laid-out view are not searched.
     */
    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (containsText(row, text)) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean containsText(View view, String text) {
        // Matching is exact on the whole text, so United States does not match United States
        // Radio.
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        // Searches depth-first through ViewGroups; any other kind of view counts as no match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (containsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
