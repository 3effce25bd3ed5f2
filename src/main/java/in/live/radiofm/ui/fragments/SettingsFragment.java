/*
 * Builds the app's settings screen from an XML preference resource and wires each preference by
 * key to its behaviour when the fragment creates its preferences. Language and theme lists read
 * their starting value from PreferenceHelper and write changes back through it before applying
 * them. Link entries open web pages or a social page, and another entry opens a share chooser. A
 * consent entry is shown and summarised only for users that EEAConsentHelper places in the EEA. A
 * rating dialog routes higher ratings to the store listing and records that the user rated.
 */
package in.live.radiofm.ui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.EEAConsentHelper;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.utils.LocaleHelper;
import in.live.radiofm.utils.ThemeHelper;
import in.live.radiofm.utils.datalogs.FirebaseAnalyticsHelper;

/**
 * Each block looks up its preference by key and skips the wiring when the key is absent from the
 * inflated XML.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Must run first, because every findPreference call below searches the hierarchy this
        // inflates.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        final ListPreference languagePreference = findPreference("languagePref");
        if (languagePreference != null) {
            // Sets the list's shown value from PreferenceHelper, so the dialog opens with the
            // stored language already selected.
            languagePreference.setValue(PreferenceHelper.getPrefAppLanguage(getActivity()));
            languagePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = (String) newValue;
                    PreferenceHelper.setPrefAppLanguage(value, getActivity());
                    LocaleHelper.setLocale(getActivity(), value);
                    // Recreating the activity reloads its resources under the locale just set, so
                    // every visible string switches language. Returning true also lets the list
                    // keep the new value.
                    getActivity().recreate();
                    return true;
                }
            });
        }

        final ListPreference themePreference = findPreference("themePref");
        if (themePreference != null) {
            themePreference.setValue(PreferenceHelper.getPrefAppThemeMode(getActivity()));
            themePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = (String) newValue;
                    PreferenceHelper.setPrefAppThemeMode(value, getActivity());
                    FirebaseAnalyticsHelper.getInstance().sendThemeEvent(value);
                    // Applied in place with no activity recreate, unlike the language change
                    // above.
                    ThemeHelper.applyTheme(value);
                    return true;
                }
            });
        }

        Preference button = findPreference("ratePref");
        if (button != null) {
            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                //this gets called when the preference is clicked
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openRatingDialog();
                    return true;
                }
            });
        }

        Preference termsCondition = findPreference("terms");
        if (termsCondition != null) {
            termsCondition.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                //this gets called when the preference is clicked
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // The catch covers the case where no app can handle the view intent. The
                        // click is still reported as handled by returning true.
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio-app.example/terms-and-condition/"));
                        startActivity(browse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        Preference contact = findPreference("contact");
        if (contact != null) {
            contact.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                //this gets called when the preference is clicked
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio-app.example/contact-us/"));
                        startActivity(browse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        Preference policy = findPreference("policy");
        if (policy != null) {
            policy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                //this gets called when the preference is clicked
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://radio-app.example/privacy-policy/"));
                        startActivity(browse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        }

        // When getActivity() is null, nothing is opened or logged, and the click still returns
        // true.
        Preference facebookPreference = findPreference("facebook");
        if (facebookPreference != null) {
            facebookPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                //this gets called when the preference is clicked
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent;
                    try {
                        if (getActivity() != null) {
                            // Throws if the Facebook app is not installed, falling back to the web page
                            getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            // Reached only if the package lookup above succeeds. Otherwise control
                            // jumps to the catch, which opens the web address instead. Either path
                            // logs the same social event.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
                            startActivity(intent);
                            FirebaseAnalyticsHelper.getInstance().sendSocialEvent("Facebook");
                        }
                    } catch (Exception e) {
                        // This fallback start is outside any try, so a missing browser here is not
                        // caught by this listener.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.radio.page"));
                        startActivity(intent);
                        FirebaseAnalyticsHelper.getInstance().sendSocialEvent("Facebook");
                    }
                    return true;
                }
            });

        }

        Preference share = findPreference("share");
        if (share != null) {
            share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                //this gets called when the preference is clicked
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The new-task flag is set both on the share intent and on the chooser that
                    // wraps it.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.fp_share_intent_subject));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.fp_share_intent_app));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.fp_share_intent_header)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    // Logs the share with the country code that AppApplication holds.
                    FirebaseAnalyticsHelper.getInstance().sendShareAppEvent(AppApplication.getCountryCode());
                    return true;
                }
            });
        }

        final PreferenceCategory consentPreferenceCategory = findPreference("pref_consent_category");
        // Same key as the terms entry wired above, so this is that same Preference object, looked
        // up again for the consent category.
        final Preference termsCons = findPreference("terms");
        final Preference consentPreferences = findPreference("pref_consent_settings");

        // Consent handling runs only when all three preferences exist in the XML.
        if (consentPreferenceCategory != null && termsCons != null && consentPreferences != null) {
            if (EEAConsentHelper.getInstance().isUserFromEEALocation(getActivity())) {
                // Adds the consent entry to the category for EEA users. The summary below reflects
                // the ad type already stored.
                consentPreferenceCategory.addPreference(consentPreferences);

                int adType = EEAConsentHelper.getInstance().getEEAConsentAdType(getActivity());
                if (adType == EEAConsentHelper.AD_TYPE_UNKNOWN) {
                    consentPreferences.setSummary(getString(R.string.settings_consent_unknown_summary));
                } else if (adType == EEAConsentHelper.AD_TYPE_PERSONALISED) {
                    consentPreferences.setSummary(getString(R.string.settings_consent_personalized_summary));
                } else if (adType == EEAConsentHelper.AD_TYPE_NON_PERSONALISED) {
                    // Any ad type other than these three leaves the summary as defined in the XML.
                    consentPreferences.setSummary(getString(R.string.settings_consent_non_personalized_summary));
                }
            } else {
                // Outside the EEA, the terms entry is taken out of the category and the whole
                // category is hidden. This leaves the click listener attached below on an entry
                // the user cannot reach.
                consentPreferenceCategory.removePreference(termsCons);
                consentPreferenceCategory.setVisible(false);
            }

            consentPreferences.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                //this gets called when the preference is clicked
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Without a network connection the click does nothing visible.
                    if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                        EEAConsentHelper.getInstance().showEEAConsentForm(getActivity(), new EEAConsentHelper.OnEEAConsentListener() {
                            @Override
                            public void onConsentStart() {
                            }

                            @Override
                            public void onConsentComplete() {

                                // Re-reads the stored ad type after the form closes. Unlike the
                                // initial setup, an unknown result leaves the previous summary in
                                // place.
                                int adType = EEAConsentHelper.getInstance().getEEAConsentAdType(getActivity());
                                if (adType == EEAConsentHelper.AD_TYPE_PERSONALISED) {
                                    consentPreferences.setSummary(getString(R.string.settings_consent_personalized_summary));
                                } else if (adType == EEAConsentHelper.AD_TYPE_NON_PERSONALISED) {
                                    consentPreferences.setSummary(getString(R.string.settings_consent_non_personalized_summary));
                                }
                            }

                            @Override
                            public void onConsentError(String error) {
                                Toast.makeText(getActivity(), getString(R.string.consent_dialog_settings_error), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Returning false reports the click as unhandled, so the preference's default
                    // click handling still runs after the form is requested.
                    return false;
                }
            });
        }
    }

    /**
     * Shows a modal dialog holding a rating bar. The first rating change schedules closing the
     * dialog and recording the result. Any exception while building or showing it is printed and
     * ignored.
     */
    private void openRatingDialog() {
        try {
            // Skips the dialog when the fragment is detached or the activity is closing, where
            // showing a window would fail.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Inflated with no parent. The dialog supplies the container through setView.
                View rateDialog = getActivity().getLayoutInflater().inflate(R.layout.layout_rate_us_dialog_layout, null, false);

                final RatingBar ratingBarView = rateDialog.findViewById(R.id.id_rate_now_rating_bar);

                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.rate_now_msg)
                        .setView(rateDialog)
                        .create();

                ratingBarView.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                        try {
                            // The 400 ms delay leaves the chosen stars on screen briefly before
                            // the dialog closes. A no-argument Handler posts to the current
                            // thread's looper, here the UI thread that delivered the rating event.
                            // Each rating change posts its own runnable.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception ex) {
                                    }

                                    // Only ratings of 3 or more open the store listing. For
                                    // example, 4.5 opens it and shows a thank-you toast, while 2.5
                                    // skips both and only logs and records.
                                    if (rating >= 3.0f) {
                                        try {
                                            Intent uriUrl = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.radio.fm.live.free.am.tunein"));
                                            uriUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(uriUrl);
                                            Toast.makeText(getActivity(), R.string.rate_now_toast_message, Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                        }
                                    }
                                    // The float is logged as text, so a 4-star rating is sent as
                                    // "4.0".
                                    FirebaseAnalyticsHelper.getInstance().sendRatingEvent(String.valueOf(rating));
                                    // Stored as 1 for every rating, low or high, so the flag shows
                                    // only that the user answered, not the score.
                                    PreferenceHelper.setRateAppPref(getActivity(), 1);
                                }
                            }, 400);
                        } catch (Exception ex) {
                        }
                    }
                });

                // A tap outside the dialog does not dismiss it. The back button can still cancel
                // it, since the dialog is left cancelable.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
