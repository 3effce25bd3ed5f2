/*
 * Sends usage events to Firebase Analytics, one public method per app action. Most single-value
 * actions pass through the private two-argument sendAnalyticsEvent, which logs the category
 * constant as the event name, with the caller's value under ITEM_ID and the category again under
 * ITEM_NAME. The equalizer, alarm and sort events build their own bundles with named keys instead.
 * Every send first fetches the FirebaseAnalytics instance from the application context into the
 * shared static field and then logs. Any exception is printed and swallowed, so a failed log never
 * reaches the caller.
 */
package in.live.radiofm.utils.datalogs;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.live.radiofm.app.AppApplication;

public class FirebaseAnalyticsHelper {

    private static final FirebaseAnalyticsHelper ourInstance = new FirebaseAnalyticsHelper();
    private static FirebaseAnalytics firebaseAnalytics;

    private static final String CAT_FAVORITES = "Favorites";
    private static final String CAT_SOCIAL = "Social";
    private static final String CAT_PLAYING_LOCATION = "PlayLocation";
    private static final String CAT_PLAY_SUCCESS = "PlaySuccess";
    private static final String CAT_PLAY_ERROR = "PlayError";
    private static final String CAT_TIMER = "Timer";
    private static final String CAT_SEARCH = "Search";
    private static final String CAT_USER_RATING = "UserRating";
    private static final String CAT_ALARM = "Alarm";
    private static final String CAT_SHARE = "Share";
    private static final String CAT_THEME = "theme";
    private static final String CAT_EQUALIZER = "Equalizer";
    private static final String CAT_SHARE_APP = "ShareApp";
    private static final String CAT_AD_LOAD_STATUS = "AdStatus";
    private static final String CAT_SORT = "SORT";


    /**
     * Returns whatever helper AppApplication holds rather than the ourInstance field, so the
     * application object must exist before any caller asks for the helper.
     */
    public static FirebaseAnalyticsHelper getInstance() {
        return AppApplication.getInstance().getFireBaseAnalytics();
    }

    /**
     * For example, a station named "X" is logged as event "Favorites" with item id "X" and item
     * name "Favorites".
     */
    public void sendFavoriteAddedEvent(String stationName){
        sendAnalyticsEvent(CAT_FAVORITES, stationName);
    }

    public void sendSocialEvent(String source){
        sendAnalyticsEvent(CAT_SOCIAL, source);
    }

    public void sendThemeEvent(String themeName){
        sendAnalyticsEvent(CAT_THEME, themeName);
    }

    public void sendPlayEvent(String playSource){
        sendAnalyticsEvent(CAT_PLAYING_LOCATION, playSource);
    }

    public void sendShareAppEvent(String source){
        sendAnalyticsEvent(CAT_SHARE_APP, source);
    }

    public void sendShareStationEvent(String source){
        sendAnalyticsEvent(CAT_SHARE, source);
    }

    public void sendSleepTimerEvent(String source){
        sendAnalyticsEvent(CAT_TIMER, source);
    }

    public void sendSearchEvent(String searchKey){
        sendAnalyticsEvent(CAT_SEARCH, searchKey);
    }

    public void sendRatingEvent(String rating){
        sendAnalyticsEvent(CAT_USER_RATING, rating);
    }

    /**
     * Success and failure events both carry the stream url as the item id and differ only in the
     * event name.
     */
    public void sendPlaySuccessEvent(String url) {
        sendAnalyticsEvent(CAT_PLAY_SUCCESS, url);
    }

    public void sendPlayFailureEvent(String url) {
        sendAnalyticsEvent(CAT_PLAY_ERROR, url);
    }

    /**
     * Sends the status together with the device model and make from AppApplication under fixed
     * keys, not under the generic item parameters.
     */
    public void sendEqualizerEvent(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("Status", action);
        bundle.putString("MobileModel", AppApplication.getMobileModel());
        bundle.putString("MobileMake", AppApplication.getMobileMake());
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(AppApplication.getInstance().getApplicationContext());
            firebaseAnalytics.logEvent(CAT_EQUALIZER, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Time and date are passed through as the caller's strings unchanged, and the repeat flag is
     * stored as a boolean value.
     */
    public void sendAlarmEvent(String stationId, String time, String date, boolean isRepeat) {
        Bundle bundle = new Bundle();
        bundle.putString("StationId", stationId);
        bundle.putString("AlarmTime", time);
        bundle.putString("AlarmDate", date);
        bundle.putBoolean("AlarmRepeat", isRepeat);
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(AppApplication.getInstance().getApplicationContext());
            firebaseAnalytics.logEvent(CAT_ALARM, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs the chosen sort type with the country code from AppApplication in one event.
     */
    public void sendSortEvent(String sortType) {
        Bundle bundle = new Bundle();
        bundle.putString("countryCode", AppApplication.getCountryCode());
        bundle.putString("sortingType", sortType);
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(AppApplication.getInstance().getApplicationContext());
            firebaseAnalytics.logEvent(CAT_SORT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The single funnel for the category-based senders: eventName doubles as the item name, and
     * itemId carries the action's value.
     */
    private void sendAnalyticsEvent(String eventName, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName);
        try {
            // The instance is looked up again on every call rather than cached once, and any
            // exception from the lookup or the log is only printed.
            firebaseAnalytics = FirebaseAnalytics.getInstance(AppApplication.getInstance().getApplicationContext());
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public variant that logs any event name with an empty bundle, for actions that have no
     * category constant or value.
     */
    public void sendAnalyticsEvent(String eventName) {
        Bundle bundle = new Bundle();
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(AppApplication.getInstance().getApplicationContext());
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
