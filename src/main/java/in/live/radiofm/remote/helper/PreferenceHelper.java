/*
 * Stores and reads app settings and runtime flags in the default SharedPreferences of the Context
 * passed in. Each setting pairs a private key constant with a static setter that writes through
 * edit().apply() and a static getter that returns a fixed fallback when the key is absent. The
 * class keeps no state of its own; every call fetches the shared preferences again, so a value
 * written by a setter is seen by any later getter in the same process, even before the background
 * disk write finishes. The getter defaults decide what the rest of the app sees on a fresh install
 * or after its data is cleared.
 */
package in.live.radiofm.remote.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Every write in this class goes through apply(), which updates the in-memory map at once and
 * saves to disk in the background without reporting success or failure.
 */
@SuppressWarnings("ApplySharedPref")
public class PreferenceHelper
{
	/**
	 * These strings are the names stored in the preferences file. Renaming one leaves the old
	 * value unreachable, and its getter falls back to its default. Each key is written and read
	 * with one type only, because SharedPreferences throws ClassCastException when a getter asks
	 * for a different type than the one stored.
	 */
	final private static String PREF_DEFAULT_DOMAIN = "this_domain";
	final private static String PREF_USER_GCM_ID = "user_gcm_for_push_notification";
	final private static String PREF_USER_ANONYMOUS_ID = "user_anonymous_id";
	final private static String PREF_USER_DATA = "user_data";
	final private static String PREF_IS_USER_OPENED_APP_FIRST_TIME = "isUserOpenedAppFirstTime";
	final private static String PREF_FAVORITE_SORT_ORDER = "user_pref_fav_sort_order";
	final private static String PREF_RATE_APP = "rate_app";
	private static final String PREF_APP_NIGHT_MODE = "is_night_mode";
	private static final String PREF_TUTORIAL_STATUS = "tutorial_status";
	private static final String PREF_KEY_IS_OPEN_AD_EXPIRE = "is_open_ad_expire";
	// for widget last played Radio
	private static final String PREF_LAST_PLAY_STATION_ID = "stationId";
	private static final String PREF_LAST_PLAY_STATION_NAME = "stationName";
	private static final String PREF_LAST_PLAY_STATION_IMAGE = "stationImage";
	private static final String PREF_LAST_PLAY_STATION_GENRE = "stationGenre";
	private static final String PREF_LAST_PLAY_STATION_STREAM = "stationStream";
	/**
	 * These two keys are public, so other classes can use the key names directly. STATION_ID_ALARM
	 * holds a String and ALARM_ID holds an int.
	 */
	public static String STATION_ID_ALARM = "station_id_alarm";
	public static String ALARM_ID = "alarm_id";
	private static final String PREF_IS_DATA_CLEARED = "isDataCleared";
	final private static String KEY_PREF_APP_LANGUAGE = "languagePreference";
	final private static String PREF_APP_THEME = "themePreference";
	final private static String KEY_POSITION_X = "position_x";
	final private static String KEY_POSITION_Y = "position_y";
	final private static String KEY_PREF_COUNTRY_CODE = "pref_country_code";

	//For Sort
	final private static String KEY_COUNTRY_SORT_OPTION = "pref_country_sort_option";
	final private static String KEY_COUNTRY_STATION_SORT_OPTION = "pref_country_station_sort_option";

	final private static String KEY_PREF_REMOTE_CONFIG_SPLASH_AD_COUNT = "pref_remote_config_splash_ad_count";
	final private static String KEY_PREF_SESSION_COUNT = "pref_session_count";
	final private static String KEY_PREF_PLAYER_SCREEN_TYPE = "pref_player_screen_type";
	final private static String KEY_PREF_QUREKA_BANNER_HOME_ENABLED = "pref_qureka_banner_home_enabled";
	final private static String KEY_PREF_HOME_SCREEN_TYPE = "pref_home_screen_type";
	final private static String KEY_PREF_SPLASH_INTERSTITIAL_ENABLED = "pref_splash_interstitial_enabled";
	final private static String KEY_PREF_SPLASH_OPEN_AD_ENABLED = "pref_splash_open_ad_enabled";

	final private static String KEY_PREF_ITEM_CLICK_INTERSTITIAL_ENABLED = "pref_item_click_interstitial_enabled";

	/**
	 * Stores the domain that getDefaultDomain returns in place of the DomainHelper sentinel.
	 */
	public static void setDefaultDomain(Context context, final String domain) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_DEFAULT_DOMAIN, domain).apply();
	}

	public static String getDefaultDomain(Context context) {
		// DomainHelper's sentinel is returned until a domain has been stored; DomainHelper
		// compares against it to tell "never set" apart.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DEFAULT_DOMAIN, DomainHelper.PREFERENCE_DEFAULT_DOMAIN);
	}

	public static void setUserFCMId(Context context, final String uniqueId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_USER_GCM_ID, uniqueId).apply();
	}

	public static String getUserFCMId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_USER_GCM_ID, "");
	}

	public static void setAnonymousId(Context context, final String anonymousId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_USER_ANONYMOUS_ID, anonymousId).apply();
	}

	/**
	 * Returns null until setAnonymousId has stored a value, so callers must check for null before
	 * using it.
	 */
	public static String getAnonymousId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_USER_ANONYMOUS_ID, null);
	}

	public static void setUserData(Context context, final String userData) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_USER_DATA, userData).apply();
	}

	/**
	 * Like the anonymous id, this returns null when nothing has been stored.
	 */
	public static String getUserData(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_USER_DATA, null);
	}

	public static void setFavoriteSortDefaultPref(Context context, final int sortValue) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_FAVORITE_SORT_ORDER, sortValue).apply();
	}

	/**
	 * Returns 0 when no sort order has been saved. What each int means is left to the callers.
	 */
	public static int getFavoriteSortDefaultPref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_FAVORITE_SORT_ORDER, 0);
	}

	public static void setRateAppPref(Context context, final int rateValue) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_RATE_APP, rateValue).apply();
	}

	/**
	 * Returns 0 until setRateAppPref stores a value.
	 */
	public static int getRateAppPref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_RATE_APP, 0);
	}

	public static void setIsNightMode(Context context, final boolean isNightMode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_APP_NIGHT_MODE, isNightMode).apply();
	}

	/**
	 * Returns false when unset, so night mode starts off on a fresh install.
	 */
	public static boolean getIsNightMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_APP_NIGHT_MODE, false);
	}

	/**
	 * Returns false on a fresh install or after data is cleared. A true value appears only after a
	 * caller passes true to the setter below.
	 */
	public static boolean getIsUserOpenedAppFirstTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_IS_USER_OPENED_APP_FIRST_TIME, false);
	}

	public static void setIsUserOpenedAppFirstTime(Context context, boolean isOpened) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_IS_USER_OPENED_APP_FIRST_TIME, isOpened).apply();
	}

	/**
	 * Returns false until setPrefIsShowAdTutorial stores true.
	 */
	public static boolean getPrefIsShowAdTutorial(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_TUTORIAL_STATUS, false);
	}


	public static void setPrefIsShowAdTutorial(Context context, boolean isOpened) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_TUTORIAL_STATUS, isOpened).apply();
	}

	// for widget Last Play Station

	public static String getPrefLastPlayStationId(Context context) {
		// Each last-played field has its own key and setter, and each getter falls back to one
		// fixed built-in station when its key is missing. If only some fields have been written,
		// the getters return a mix of stored values and built-in defaults. For example, storing
		// only a new id still returns the default name, image, genre and stream.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_PLAY_STATION_ID, "3");
	}

	public static String getPrefLastPlayStationName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_PLAY_STATION_NAME, "Bollywood Radio and Beyond");
	}

	public static String getPrefLastPlayStationImage(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_PLAY_STATION_IMAGE, "http://203.0.113.10/radio/images/3.png");
	}

	public static String getPrefLastPlayStationGenre(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_PLAY_STATION_GENRE, "World Music,Indian Music,Bollywood");
	}

	public static String getPrefLastPlayStationStream(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_PLAY_STATION_STREAM, "http://203.0.113.20:8084");
	}

	/**
	 * Each of these five setters makes its own apply() call, and no ordering between them is
	 * enforced here. A reader that runs between two calls sees the old value for the fields not
	 * yet written.
	 */
	public static void setPrefLastPlayStationId(Context context, String stationId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_LAST_PLAY_STATION_ID, stationId).apply();
	}

	public static void setPrefLastPlayStationName(Context context, String stationName) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_LAST_PLAY_STATION_NAME, stationName).apply();
	}

	public static void setPrefLastPlayStationImage(Context context, String stationImage) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_LAST_PLAY_STATION_IMAGE, stationImage).apply();
	}

	public static void setPrefLastPlayStationGenre(Context context, String stationGenre) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_LAST_PLAY_STATION_GENRE, stationGenre).apply();
	}

	public static void setPrefLastPlayStationStream(Context context, String url_stream) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_LAST_PLAY_STATION_STREAM, url_stream).apply();
	}

	// flag for cleared app data
	public static boolean getPrefIsDataCleared(Context context) {
		// Returns false unless setPrefIsDataCleared has stored true. After a real data wipe the
		// key is gone, so the getter returns false again.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_IS_DATA_CLEARED, false);
	}

	public static void setPrefIsDataCleared(Context context, boolean isCleared) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_IS_DATA_CLEARED, isCleared).apply();
	}

	/**
	 * Unlike most setters here, this one takes the value before the Context, and the alarm id
	 * setter below does the same.
	 */
	public static void setStationIdAlarm(String stationIdAlarm, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(STATION_ID_ALARM, stationIdAlarm).apply();
	}

	public static String getStationIdAlarm(Context context) {
		// Returns the literal "default" when no alarm station has been stored, so callers can
		// compare against that string to detect the unset case.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(STATION_ID_ALARM, "default");
	}

	public static void setAlarmId(int alarmId, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(ALARM_ID, alarmId).apply();
	}

	/**
	 * Returns 0 until an alarm id is stored.
	 */
	public static int getAlarmId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(ALARM_ID, 0);
	}

	/**
	 * This setter also takes the value first. It writes a language code that the getter reads
	 * back.
	 */
	public static void setPrefAppLanguage(String prefAppLang, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_APP_LANGUAGE, prefAppLang).apply();
	}

	public static String getPrefAppLanguage(Context context) {
		// Returns "en" when no language has been chosen.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREF_APP_LANGUAGE, "en");
	}

	public static String getPrefAppThemeMode(Context context){
		// Returns "light" when no theme has been stored. The setter below takes the mode string
		// first.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_APP_THEME, "light");
	}

	public static void setPrefAppThemeMode (String mode, Context context){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_APP_THEME, mode).apply();
	}

	/**
	 * The X and Y coordinates are stored under separate keys by separate apply() calls.
	 */
	public static void setWidgetPosition_X(int value, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_POSITION_X, value).apply();
	}

	public static int getWidgetPosition_X(Context context) {
		// Both coordinates default to 100, so with nothing stored the two getters return the point
		// (100, 100).
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_POSITION_X, 100);
	}

	public static void setWidgetPosition_Y(int value, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_POSITION_Y, value).apply();
	}

	public static int getWidgetPosition_Y(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_POSITION_Y, 100);
	}

	public static void setPrefCountryCode(Context context, String countryCode) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_PREF_COUNTRY_CODE, countryCode).apply();
	}

	public static String getPrefCountryCode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PREF_COUNTRY_CODE, "");
	}

	// For Sort
	public static void setCountrySortPref(Context context, final int sortValue) {
		// The country list order and the country station list order are stored independently under
		// two keys.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_COUNTRY_SORT_OPTION, sortValue).apply();
	}

	public static int getCountrySortPref(Context context) {
		// Returns 0 when no country sort option has been saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt (KEY_COUNTRY_SORT_OPTION, 0);
	}

	public static void setCountryStationSortPref(Context context, final int sortValue) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_COUNTRY_STATION_SORT_OPTION, sortValue).apply();
	}

	public static int getCountryStationSortPref(Context context) {
		// Returns 0 when no station sort option has been saved, independent of the country sort
		// value.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt (KEY_COUNTRY_STATION_SORT_OPTION, 0);
	}

	//Setting from remote config
	public static void setPrefRemoteConfigSplashAdCount(Context context, final int value) {
		// Caches a value taken from remote config so it is still available on later launches.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_REMOTE_CONFIG_SPLASH_AD_COUNT, value).apply();
	}

	public static int getPrefRemoteConfigSplashAdCount(Context context) {
		// Returns 3 until a remote-config value has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_REMOTE_CONFIG_SPLASH_AD_COUNT, 3);
	}

	//For Session Count and Player Screen Ad Type
	public static void setPrefSessionCount(Context context, final int value) {
		// Only stores the number. Callers that count sessions read it, add to it and write it
		// back; for example, a stored 4 becomes 5 after one increment.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_SESSION_COUNT, value).apply();
	}

	public static int getPrefSessionCount(Context context) {
		// Returns 0 on a fresh install, so the first increment stores 1.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_SESSION_COUNT, 0);
	}

	public static void setPrefPlayerScreenAdType(Context context, final int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_PLAYER_SCREEN_TYPE, value).apply();
	}

	public static int getPrefPlayerScreenAdType(Context context) {
		// Returns 0 when no player screen ad type has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_PLAYER_SCREEN_TYPE, 0);
	}

	//For Home Screen Qureka Banner Status
	public static void setKeyPrefQurekaBannerHomeEnabled(Context context, boolean isEnabled) {
		// The setter name has a Key prefix while the getter does not; both use the same key.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_QUREKA_BANNER_HOME_ENABLED, isEnabled).apply();
	}

	public static boolean getPrefQurekaBannerHomeEnabled(Context context) {
		// Defaults to true, so the home banner reads as enabled until a false value is stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_QUREKA_BANNER_HOME_ENABLED, true);
	}

	// For Home Screen Type
	public static void setHomeScreenType(Context context, final int homeScreenType) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_PREF_HOME_SCREEN_TYPE, homeScreenType).apply();
	}

	public static int getHomeScreenType(Context context) {
		// Returns 0 when no home screen type has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_PREF_HOME_SCREEN_TYPE, 0);
	}

	//Splash Interstitial Setting
	public static void setKeyPrefSplashInterstitialEnabled(Context context, boolean isEnabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_SPLASH_INTERSTITIAL_ENABLED, isEnabled).apply();
	}

	public static boolean getPrefSplashInterstitialEnabled(Context context) {
		// Defaults to false, so the splash interstitial reads as disabled until true is stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_SPLASH_INTERSTITIAL_ENABLED, false);
	}

	// Splash Open Ad Setting
	public static void setKeyPrefSplashOpenADEnabled(Context context, boolean isEnabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_SPLASH_OPEN_AD_ENABLED, isEnabled).apply();
	}

	public static boolean shouldShowSplashOpenAd(Context context) {
		// Defaults to true, the opposite of the splash interstitial flag, so the open ad reads as
		// enabled on a fresh install.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_SPLASH_OPEN_AD_ENABLED, true);
	}

	public static boolean isOpenAdExpired(Context context) {
		// Returns true when never set, so the open ad reads as expired until
		// setPrefOpenAdExpired(context, false) runs.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_IS_OPEN_AD_EXPIRE, true);
	}

	public static void setPrefOpenAdExpired(Context context, boolean isExpired) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_IS_OPEN_AD_EXPIRE, isExpired).apply();
	}

	// For Item Click Interstitial
	public static void setKeyPrefItemClickInterstitialEnabled(Context context, boolean isEnabled) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PREF_ITEM_CLICK_INTERSTITIAL_ENABLED, isEnabled).apply();
	}

	public static boolean getPrefItemClickInterstitialEnabled(Context context) {
		// Defaults to false, so the item click interstitial stays off until a true value is
		// stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_ITEM_CLICK_INTERSTITIAL_ENABLED, false);
	}


}
