/*
 * Application subclass that holds process-wide state for the radio app: the current station,
 * playback flags, the sleep timer, favorites and recent-station storage, and the rules for when
 * ads and the rate dialog appear. onCreate sets the static instance, registers the process and
 * activity observers, starts Firebase and remote config, applies the saved theme, starts both ad
 * SDKs and raises the stored session count by one. The activity callbacks track the front activity
 * through a strong field and a weak reference. The reference is set only between resume and pause,
 * so getCurrentActivity returns null while no activity is resumed. Process ON_START and ON_STOP
 * events toggle isForeground and show or preload an app-open ad.
 */
package in.live.radiofm.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import in.live.radiofm.R;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.media.service.PlaybackManager;
import in.live.radiofm.remote.helper.ApiDataHelper;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.sleeptimer.SleepTimerCountdown;
import in.live.radiofm.utils.EventBusMessageType;
import in.live.radiofm.utils.LocaleHelper;
import in.live.radiofm.utils.ThemeHelper;
import in.live.radiofm.utils.adshelper.InterstitialAdLoader;
import in.live.radiofm.utils.adshelper.NativeAdLoader;
import in.live.radiofm.utils.adshelper.OpenAdSplash;
import in.live.radiofm.utils.datalogs.FirebaseAnalyticsHelper;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class AppApplication extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver, LifecycleEventObserver {
    /**
     * Action of the broadcast that addToRecent sends after the current station is stored as
     * recent.
     */
    public static final String RECENT_ADDED = "ADDED_TO_RECENT";
    public static AppOpenAd appOpenAd;
    /**
     * Assigned at the start of onCreate; the static helpers such as getCountryCode, getAppVersion
     * and createEffectsIntent read it, so they need onCreate to have run.
     */
    private static AppApplication ourInstance;
    /**
     * Non-null only from onActivityResumed until the next onActivityPaused; getCurrentActivity
     * reads it.
     */
    private static WeakReference<Activity> currentActivityReference;
    /**
     * -1 means not loaded yet, and getAppCounter then fills it from the database; -3 marks a
     * failed load; reset puts it back to -1.
     */
    private int appCounter = -1;
    /**
     * Raised by one in setSuccessPlayCount; shouldShowRateNowDialog needs exactly 2, and loadAd
     * looks at 1 and other odd values.
     */
    private int successPlayCount = 0;
    private boolean isRateNowShowed = false;
    /**
     * Minutes of the current sleep timer, set by setSleepTimer and returned to 0 by
     * cancelCountdown.
     */
    private int mSleepTime = 0;
    private int mAudioSessionId = 0;
    private DataSource dataSource;
    private boolean isPlaying;
    private StationModel currentModel;
    private SleepTimerCountdown sleepCountdown;
    private PlaybackStateCompat lastPlayerState;
    private ApiDataHelper apiDataHelper;
    private FirebaseAnalyticsHelper mFireBaseAnalyticsHelper;
    private boolean isForeground;
    private boolean isAdVisible;
    /**
     * Strong reference that is updated on start, resume, pause and stop, so it can still point at
     * an activity that is no longer visible; the app-open ad and the WebView process check use it.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        ourInstance = this;
        // Process-level ON_START and ON_STOP events reach onStateChanged through this
        // registration.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        FirebaseApp.initializeApp(this);
        // The fetch runs asynchronously and writes preferences only when it succeeds, so code that
        // runs earlier reads the values stored by an earlier session.
        fetchRemoteConfigData();
        ThemeHelper.applyTheme(PreferenceHelper.getPrefAppThemeMode(getApplicationContext()));
        // Starts false, so onStateChanged does not show the app-open ad until
        // setAdVisibility(true) is called.
        setAdVisibility(false);
        registerActivityLifecycleCallbacks(this);
        // Counts process starts: a stored 4 becomes 5.
        int sessionCount = PreferenceHelper.getPrefSessionCount(getApplicationContext());
        PreferenceHelper.setPrefSessionCount(getApplicationContext(), sessionCount + 1);
        AudienceNetworkAds.initialize(this);
        apiDataHelper = new ApiDataHelper();
        if (dataSource == null)
            dataSource = new DataSource(getApplicationContext());
        mFireBaseAnalyticsHelper = new FirebaseAnalyticsHelper();

        // The listener runs once the SDK has finished starting; it asks for the home banner once
        // for each entry in the adapter map, and only if an activity is resumed at that moment.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    if (getCurrentActivity() != null) {
                        NativeAdLoader.getInstance().loadHomeBannerAd(getCurrentActivity());
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the saved app language before it is attached, so
        // resources resolved through this Application use that locale.
        String currentLanguage = PreferenceHelper.getPrefAppLanguage(base);
        Context currentContext = LocaleHelper.onAttach(base, currentLanguage);
        super.attachBaseContext(currentContext);
        MultiDex.install(base);
    }

    public static AppApplication getInstance() {
        return ourInstance;
    }

    public ApiDataHelper getApiDataHelper() {
        return apiDataHelper;
    }

    public void setCountryCode(String countryCode) {
        PreferenceHelper.setPrefCountryCode(getApplicationContext(), countryCode);
    }

    public FirebaseAnalyticsHelper getFireBaseAnalytics() {
        return mFireBaseAnalyticsHelper;
    }

    /**
     * Returns the package versionCode as text, for example "42", or "NA" if the package lookup
     * throws.
     */
    public static String getAppVersion() {
        String versionCode = "NA";
        try {
            versionCode = Integer.toString(getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), PackageManager.GET_META_DATA).versionCode);
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * Three-letter language code of the default locale; if Locale throws because it has no such
     * code, the result is an empty string.
     */
    public static String getDeviceLanguageISO3() {
        String deviceLang = "";
        try {
            deviceLang = Locale.getDefault().getISO3Language();
        } catch (Exception e) {
        }
        return deviceLang;
    }

    /**
     * Build.MODEL, or "NA" when it is empty, URL-encoded as UTF-8, so any space becomes "+".
     */
    public static String getMobileModel() {
        String mobileModel = Build.MODEL;
        if (TextUtils.isEmpty(mobileModel)) {
            mobileModel = "NA";
        }
        return getEncodedString(mobileModel);
    }

    public static String getCountryCode() {
        // A non-empty code saved through setCountryCode is returned exactly as stored, without
        // changing its case.
        String countryCode = PreferenceHelper.getPrefCountryCode(getInstance());
        if (!TextUtils.isEmpty(countryCode))
            return countryCode;
        try {
            TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Unless a code was saved through setCountryCode, the SIM country is tried first, then
            // the network country, then "US". The result is always upper case and never empty.
            countryCode = tm.getSimCountryIso().toUpperCase();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = tm.getNetworkCountryIso().toUpperCase();
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = "US";
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            // Any exception from the telephony lookup, such as a null service, ends here with an
            // empty code, and the length check below then turns it into "US".
            countryCode = "";
        }
        if (countryCode.length() == 0)
            countryCode = "US";
        return countryCode;
    }

    /**
     * getCurrentModel never returns null, so the chooser opens whenever this runs; the text is a
     * fixed app string that names no station, and the share event carries the resolved country
     * code.
     */
    public void shareApp() throws Exception {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");
        String shareBody = "";
        String shareSub = getResources().getString(R.string.fp_share_intent_subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
        if (getCurrentModel() != null) {
            shareBody = getString(R.string.fp_share_intent_app);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.fp_share_intent_header)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            FirebaseAnalyticsHelper.getInstance().sendShareAppEvent(getCountryCode());
        }
    }

    public void rateApp() throws Exception {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT together with
        // MULTIPLE_TASK opens it in a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
            getFireBaseAnalytics().sendSocialEvent("Rate");
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            getFireBaseAnalytics().sendSocialEvent("Rate");
        }
    }

    /**
     * When no model is held, one is rebuilt from the last-played preferences that setCurrentModel
     * writes, so the last station comes back after a process restart; the result is never null.
     */
    public StationModel getCurrentModel() {
        if (currentModel == null) {
            StationModel offlineModel = new StationModel();
            offlineModel.setStationId(PreferenceHelper.getPrefLastPlayStationId(getApplicationContext()));
            offlineModel.setStationName(PreferenceHelper.getPrefLastPlayStationName(getApplicationContext()));
            offlineModel.setStationImage(PreferenceHelper.getPrefLastPlayStationImage(getApplicationContext()));
            offlineModel.setStationGenre(PreferenceHelper.getPrefLastPlayStationGenre(getApplicationContext()));
            offlineModel.setStationStreamLink(PreferenceHelper.getPrefLastPlayStationStream(getApplicationContext()));
            currentModel = offlineModel;
        }
        return currentModel;
    }

    /**
     * Passing null clears only the in-memory model and keeps the saved preferences, so the next
     * getCurrentModel rebuilds the last station from them.
     */
    public void setCurrentModel(StationModel model) {
        currentModel = model;
        if (model != null) {
            PreferenceHelper.setPrefLastPlayStationId(getApplicationContext(), model.getStationId());
            PreferenceHelper.setPrefLastPlayStationName(getApplicationContext(), model.getStationName());
            PreferenceHelper.setPrefLastPlayStationGenre(getApplicationContext(), model.getStationGenre());
            PreferenceHelper.setPrefLastPlayStationStream(getApplicationContext(), model.getStationStreamLink());
            PreferenceHelper.setPrefLastPlayStationImage(getApplicationContext(), model.getStationImage());

        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Each call posts an event with code 2200 on the default EventBus, even when the value has not
     * changed.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
        EventBusMessageType eventData = new EventBusMessageType(2200);
        EventBus.getDefault().post(eventData);
    }

    /**
     * The database is read only while the value is -1; a failure stores -3, which is not -1, so
     * there is no retry until reset.
     */
    public int getAppCounter() {
        try {
            if (appCounter == -1) {
                appCounter = new DataSource(getApplicationContext()).getAppCounter(true);
            }
        } catch (Exception e) {
            appCounter = -3;
        }
        return appCounter;
    }

    /**
     * Returns true at most once per reset. It needs exactly 2 successful plays, a rate preference
     * other than 1, no earlier showing, and an app counter of at least 2. For example, 2 plays
     * with a counter of 3 returns true and sets the shown flag, so the next call returns false.
     */
    public boolean shouldShowRateNowDialog() {
        boolean result = false;
        if ((successPlayCount == 2) && (PreferenceHelper.getRateAppPref(getApplicationContext()) != 1) && (!isRateNowShowed)) {
            if ((getAppCounter() >= 2)) {
                result = true;
                isRateNowShowed = true;
            }
        }
        return result;
    }

    /**
     * Both interstitial loaders return early when this is true.
     */
    public static boolean isCarUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * Puts the play count, the counter and the rate-dialog flag back to their first values; the
     * counter is read from the database again on the next getAppCounter.
     */
    public void reset() {
        successPlayCount = 0;
        appCounter = -1;
        isRateNowShowed = false;
    }

    /**
     * Returns false for a null model or when the database removes nothing; on success it posts
     * event code 2100, the same code addToFavorite posts, and shows a toast.
     */
    public boolean removeStationFromFavorite(StationModel model) {
        if (model != null) {
            dataSource.open();
            if (dataSource.removeFavorite(model.getStationId())) {
                EventBus.getDefault().post(new EventBusMessageType(2100));
                String msg = model.getStationName() + " " + getString(R.string.favorite_success_deleted);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                dataSource.close();
                return true;
            } else {
                dataSource.close();
            }
        }
        return false;
    }

    /**
     * Lazily creates the DataSource, because this can be called through paths that do not go
     * through onCreate's creation.
     */
    public boolean isStationInFavorite(StationModel station) {
        if (station != null) {
            if (dataSource == null)
                dataSource = new DataSource(getApplicationContext());
            dataSource.open();
            // True only when the station's id is already stored among the favorites.
            if (dataSource.isAlreadyInFavorites(station.getStationId())) {
                dataSource.close();
                return true;
            }
        }
        return false;
    }

    /**
     * The argument must be non-null, because its name is read for the toast on both branches; a
     * false result shows the "already exists" message.
     */
    public boolean addToFavorite(StationModel currentModel) {
        if (dataSource == null)
            dataSource = new DataSource(getApplicationContext());
        dataSource.open();

        boolean res = dataSource.addToFavorite(currentModel);
        // The database is closed before the toast, the event and the analytics call, which do not
        // need it.
        dataSource.close();
        if (res) {
            String msg = currentModel.getStationName() + " " + getString(R.string.favorite_success_added);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new EventBusMessageType(2100));
            getFireBaseAnalytics().sendFavoriteAddedEvent(currentModel.getStationName());
        } else {
            String msg = currentModel.getStationName() + " " + getString(R.string.favorite_already_exist);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    public int getSuccessPlayCount() {
        return successPlayCount;
    }

    public void setSuccessPlayCount() {
        this.successPlayCount += 1;
    }

    /**
     * The name is trimmed, then URL-encoded as UTF-8; any exception, including a null name failing
     * on trim, gives an empty string.
     */
    public static String getEncodedString(String name) {
        String encodedString = "";
        try {
            encodedString = URLEncoder.encode(name.trim(), "utf-8");
        } catch (Exception e) {

        }
        return encodedString;
    }

    public static String getMobileMake() {
        String mobileMake = Build.MANUFACTURER;
        if (TextUtils.isEmpty(mobileMake)) {
            mobileMake = "NA";
        }
        return getEncodedString(mobileMake);
    }

    /**
     * STATE_NONE until setLastPlayerState has stored a state.
     */
    public int getLastPlayerState() {
        if (lastPlayerState != null)
            return lastPlayerState.getState();
        return PlaybackStateCompat.STATE_NONE;
    }

    public void setLastPlayerState(PlaybackStateCompat playbackState) {
        lastPlayerState = playbackState;
    }

    /**
     * PLAYBACK_ERROR_NONE when no state has been stored.
     */
    public int getLastPlayerStateErrorCode() {
        if (lastPlayerState != null)
            return lastPlayerState.getErrorCode();
        else
            return PlaybackManager.PLAYBACK_ERROR_NONE;
    }

    /**
     * Reads the field, not getCurrentModel, so nothing is added when no station has been set in
     * this process.
     */
    public void addToRecent() throws Exception {
        if (currentModel != null) {
            dataSource.open();
            StationModel recentModel = dataSource.addToRecent(currentModel);
            if (recentModel != null) {
                // The model returned by the database replaces the current one, so later reads see
                // the stored version.
                currentModel = recentModel;
                try {
                    sendBroadcast(new Intent(RECENT_ADDED));
                    sendBroadcast(new Intent(RECENT_ADDED));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dataSource.close();
        }
    }

    /**
     * time is in minutes and becomes milliseconds with one-second ticks: 30 gives 30 * 60 * 1000 =
     * 1,800,000. Any running timer is cancelled first, so only one counts down.
     */
    public void setSleepTimer(int time, SleepTimerCountdown.OnCountdownListener listener) {
        if (sleepCountdown != null) {
            sleepCountdown.cancel();
        }
        sleepCountdown = new SleepTimerCountdown(time * 60 * 1000, 1000L);
        mSleepTime = time;
        // The listener is attached before start, so it receives the first tick.
        setCountdownListener(listener);
        sleepCountdown.start();
    }

    public int getSleepTimeInMinutes() {
        return mSleepTime;
    }

    /**
     * Has no effect when no timer exists; otherwise it replaces the listener of the running timer.
     */
    public void setCountdownListener(SleepTimerCountdown.OnCountdownListener listener) {
        if (sleepCountdown != null) {
            sleepCountdown.setCountdownListener(listener);
        }
    }

    public boolean isCountdownTicking() {
        if (sleepCountdown != null) {
            return sleepCountdown.isClockTicking();
        }
        return false;
    }

    /**
     * Clears the timer and the stored minutes only if a timer exists.
     */
    public void cancelCountdown() {
        if (sleepCountdown != null) {
            sleepCountdown.cancel();
            sleepCountdown = null;
            mSleepTime = 0;
        }
    }

    public void loadAd() {
        boolean carUI = isCarUiMode(getApplicationContext());
        if (carUI) {
            return;
        }
        // Loads on the first successful play, and on later odd counts only when the app counter is
        // above 2. With a counter of 3, counts 1, 3 and 5 load. With a counter of 2, only count 1
        // loads. Even counts never load.
        boolean shouldLoadAd = (getSuccessPlayCount() == 1) || ((getSuccessPlayCount() % 2 != 0) && (getAppCounter() > 2));
        if (shouldLoadAd) {
            // The loader needs a resumed activity, so nothing loads while the app is paused.
            if (getCurrentActivity() != null) {
                InterstitialAdLoader.getInstance().loadInterstitialAd(getCurrentActivity());
            }
        }
    }

    /**
     * Shares only when the model has a non-empty name, which is put into the share text; the
     * analytics event carries the station id.
     */
    public void shareStation(StationModel model) throws Exception {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");
        String shareBody = "";
        String shareSub = getResources().getString(R.string.fp_share_intent_subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
        if (model != null && !TextUtils.isEmpty(model.getStationName())) {
            shareBody = getString(R.string.fp_share_intent, model.getStationName());
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.fp_share_intent_header)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            FirebaseAnalyticsHelper.getInstance().sendShareStationEvent(model.getStationId());
        }
    }

    public void loadFavoriteAd() {
        boolean carUI = isCarUiMode(getApplicationContext());
        if (carUI) {
            return;
        }
        // Unlike loadAd, this ignores the play count and needs only an app counter above 2.
        boolean shouldLoadAd = getAppCounter() > 2;
        if (shouldLoadAd) {
            final InterstitialAd favoriteInterstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.random_interstitial_ad));
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Shows the ad as soon as it finishes loading; load errors are ignored, so a
                    // failed load shows nothing.
                    if (favoriteInterstitialAd.isAdLoaded()) {
                        favoriteInterstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Releases the ad once the user closes it.
                    ad.destroy();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = favoriteInterstitialAd.buildLoadAdConfig().withAdListener(listener).build();
            favoriteInterstitialAd.loadAd(loadAdConfig);
        }
    }

    public int getAudioSessionId() {
        return mAudioSessionId;
    }

    public void setAudioSessionId(int id) {
        mAudioSessionId = id;
    }

    /**
     * True when some activity can handle the audio-effects panel intent built for the current
     * session id.
     */
    public static boolean hasEffectsPanel(Activity activity) {
        PackageManager manager = activity.getPackageManager();
        Intent audioEffectIntent = createEffectsIntent();
        return manager.resolveActivity(audioEffectIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static Intent createEffectsIntent() {
        Intent audioEffectsIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Uses the id from setAudioSessionId, which stays 0 until it is set.
        audioEffectsIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, AppApplication.getInstance().getAudioSessionId());
        return audioEffectsIntent;
    }

    public String getDeviceToken() {
        return PreferenceHelper.getUserFCMId(getApplicationContext());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // The work is posted to the main looper, so it runs after this callback returns;
        // exceptions are only printed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    new WebView(getApplicationContext());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        String processName = getProcessName(getApplicationContext());
                        // From API 28 on, a process whose name differs from the package name gets
                        // its own WebView data directory suffix, because WebView data directories
                        // cannot be shared between processes.
                        if (!currentActivity.getPackageName().equals(processName)) {
                            WebView.setDataDirectorySuffix(processName);
                        }
                    }
                    MobileAds.initialize(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // The weak reference does not keep the activity alive once it is destroyed.
        currentActivityReference = new WeakReference<>(currentActivity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivity = activity;
        // Cleared on pause, so getCurrentActivity returns null until the next resume.
        currentActivityReference = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Returns null when no activity is resumed or the referenced activity has been collected.
     */
    public Activity getCurrentActivity() {
        Activity activity = null;
        if (currentActivityReference != null) {
            activity = currentActivityReference.get();
        }
        return activity;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // The case labels match the enum names of Lifecycle.Event as strings.
        switch (event.name()) {
            case "ON_START":
                // The foreground flag is set before the preference check, so it changes even when
                // app-open ads are turned off.
                setForeground(true);
                if (!PreferenceHelper.shouldShowSplashOpenAd(getApplicationContext()))
                    return;
                if (isAdVisible()) {
                    // Shows a loaded app-open ad over the current activity, unless its class name
                    // contains "SplashActivity"; the completion callback does nothing.
                    if (currentActivity != null && !currentActivity.getLocalClassName().contains("SplashActivity")) {
                        if (OpenAdSplash.getInstance().isAdLoaded()) {
                            OpenAdSplash.getInstance().showOpenAd(currentActivity, () -> {

                            });
                        }
                    }

                }
                break;
            case "ON_STOP":
                setForeground(false);
                if (!PreferenceHelper.shouldShowSplashOpenAd(getApplicationContext()))
                    return;
                // Preloads an app-open ad while the app is in the background, so it can be ready
                // when the app returns.
                if (!OpenAdSplash.getInstance().isAdLoaded())
                    OpenAdSplash.getInstance().loadOpenAdSplash();
                break;
        }
    }

    /**
     * Finds this process's name by matching its pid among the running processes; returns null when
     * the context is null or no process matches.
     */
    private String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Empty handler that the lifecycle adapter calls on ON_START; the work for that event happens
     * in onStateChanged.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
    }

    public boolean isAdVisible() {
        return isAdVisible;
    }

    public void setAdVisibility(boolean adVisibility) {
        isAdVisible = adVisibility;
    }

    private void fetchRemoteConfigData() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 12 hours is 43,200 seconds; fetchAndActivate reuses the cached values when the last
        // fetch was made within that time.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12))
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The XML defaults supply values until a fetch has activated remote ones.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // Fetch success
                            long homeScreenTypeData = mFirebaseRemoteConfig.getLong("home_screen_experiment");
                            long splashAdsData = mFirebaseRemoteConfig.getLong("splash_screen_ad_enable_counter");
                            long playerScreenAdType = mFirebaseRemoteConfig.getLong("player_screen_ad_type");
                            boolean splashOpenAdEnableData = mFirebaseRemoteConfig.getBoolean("splash_open_ad_enable");
                            boolean qurekaBannerHomeEnable = mFirebaseRemoteConfig.getBoolean("qureka_banner_home_enable");
                            boolean splashInterstitialAdEnable = mFirebaseRemoteConfig.getBoolean("splash_interstitial_enable");
                            boolean listInterstitialAdEnable = mFirebaseRemoteConfig.getBoolean("list_item_click_interstitial_ad_enabled");

                            PreferenceHelper.setKeyPrefSplashOpenADEnabled(getApplicationContext(), splashOpenAdEnableData);
                            PreferenceHelper.setKeyPrefQurekaBannerHomeEnabled(getApplicationContext(), qurekaBannerHomeEnable);
                            PreferenceHelper.setKeyPrefSplashInterstitialEnabled(getApplicationContext(), splashInterstitialAdEnable);
                            PreferenceHelper.setKeyPrefItemClickInterstitialEnabled(getApplicationContext(), listInterstitialAdEnable);

                            // Each long is narrowed to int through its decimal text: a remote 2
                            // becomes "2", then 2.
                            String strHomeScreenTypeData = String.valueOf(homeScreenTypeData);
                            String strSplashAdsData = String.valueOf(splashAdsData);
                            String strPlayerScreenAdType = String.valueOf(playerScreenAdType);
                            PreferenceHelper.setHomeScreenType(getApplicationContext(), Integer.parseInt(strHomeScreenTypeData));
                            PreferenceHelper.setPrefRemoteConfigSplashAdCount(getApplicationContext(), Integer.parseInt(strSplashAdsData));
                            PreferenceHelper.setPrefPlayerScreenAdType(getApplicationContext(), Integer.parseInt(strPlayerScreenAdType));
                        }
                    }
                });
    }

    /**
     * Set only by onStateChanged, so it is true from the process ON_START until the next ON_STOP.
     */
    public boolean isForeground() {
        return isForeground;
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }
}
