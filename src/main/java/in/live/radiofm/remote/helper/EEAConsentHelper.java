package in.live.radiofm.remote.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;

/**
 * The app's own ad consent flow for users in the European Economic Area. The user's choice is kept
 * as an ad type: 0 unknown (not asked yet), 1 non-personalised ads, 2 personalised ads.
 */
public class EEAConsentHelper {

    private static final String PREF_EEA_CONSENT_AD_TYPE = "pref_eea_consent_ad_type";

    public static final int AD_TYPE_UNKNOWN = 0;
    public static final int AD_TYPE_NON_PERSONALISED = 1;
    public static final int AD_TYPE_PERSONALISED = 2;

    /**
     * ISO 3166 codes of the EEA: the 27 EU member states plus Iceland, Liechtenstein and Norway.
     */
    private static final List<String> EEA_COUNTRY_CODES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO");

    private static EEAConsentHelper ourInstance;

    public static synchronized EEAConsentHelper getInstance() {
        if (ourInstance == null) {
            ourInstance = new EEAConsentHelper();
        }
        return ourInstance;
    }

    private EEAConsentHelper() {
    }

    /**
     * Decided from AppApplication.getCountryCode(): the saved code, else SIM, network, "US".
     */
    public boolean isUserFromEEALocation(Context context) {
        return EEA_COUNTRY_CODES.contains(AppApplication.getCountryCode().toUpperCase());
    }

    public boolean isUserConsentTaken(Context context) {
        return getEEAConsentAdType(context) != AD_TYPE_UNKNOWN;
    }

    public int getEEAConsentAdType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_EEA_CONSENT_AD_TYPE, AD_TYPE_UNKNOWN);
    }

    private void setEEAConsentAdType(Context context, int adType) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_EEA_CONSENT_AD_TYPE, adType).apply();
    }

    /**
     * Extras for an ad request that asks for non-personalised ads.
     */
    public Bundle getNonPersonalisedBundle(Context context) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Completes at once when a choice is already stored; otherwise asks the user.
     */
    public void checkConsentStatus(Activity activity, OnEEAConsentListener listener) {
        if (isUserConsentTaken(activity)) {
            listener.onConsentStart();
            listener.onConsentComplete();
        } else {
            showEEAConsentForm(activity, listener);
        }
    }

    /**
     * Shows the two choices; the dialog cannot be dismissed without choosing. The choice is stored
     * before onConsentComplete, and a dialog that cannot be shown reports onConsentError.
     */
    public void showEEAConsentForm(final Activity activity, final OnEEAConsentListener listener) {
        listener.onConsentStart();
        if (activity == null || activity.isFinishing()) {
            listener.onConsentError("No activity to show the consent form");
            return;
        }
        final Context appContext = activity.getApplicationContext();
        try {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.eea_consent_dialog_title)
                    .setMessage(R.string.eea_consent_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.eea_consent_personalised, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setEEAConsentAdType(appContext, AD_TYPE_PERSONALISED);
                            listener.onConsentComplete();
                        }
                    })
                    .setNegativeButton(R.string.eea_consent_non_personalised, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setEEAConsentAdType(appContext, AD_TYPE_NON_PERSONALISED);
                            listener.onConsentComplete();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onConsentError(e.getMessage());
        }
    }

    public interface OnEEAConsentListener {
        void onConsentStart();

        void onConsentComplete();

        void onConsentError(String error);
    }
}
