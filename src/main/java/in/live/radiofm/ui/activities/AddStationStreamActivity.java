/*
 * Screen for adding a stream the user types in. Four text fields collect the title, link, genre
 * and country, and a save control checks them, stores a new station, then starts playback and
 * opens the player. onCreate picks the theme from the night-mode setting before inflating the
 * layout, wires the fields and save control, and requests a banner ad. On save, isValidations must
 * pass first, and the station is written through DataSource before any network check. Playback and
 * navigation happen only when the network is available and the media controller is connected.
 */
package in.live.radiofm.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.rengwuxian.materialedittext.MaterialEditText;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.helper.EEAConsentHelper;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.utils.datalogs.FirebaseAnalyticsHelper;

import java.util.Random;

public class AddStationStreamActivity extends MediaBaseActivity implements TextWatcher, View.OnClickListener {

    private MaterialEditText mStreamTitle_et, mStreamLink_et, mStreamGenre_et, mStreamCountry_et;
    private ConstraintLayout mSave_cl;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, so that the inflated views take the dark
        // or light styling.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_add_station);

        Toolbar toolbar = findViewById(R.id.home_toolbar);

        setSupportActionBar(toolbar);
        // Relies on the toolbar installed just above; without setSupportActionBar,
        // getSupportActionBar could return null here.
        getSupportActionBar().setTitle(R.string.add_stream_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialization
        mStreamTitle_et = findViewById(R.id.station_title_tv);
        mStreamLink_et = findViewById(R.id.station_stream_tv);
        mStreamGenre_et = findViewById(R.id.station_genre_tv);
        mStreamCountry_et = findViewById(R.id.station_country_tv);
        mSave_cl = findViewById(R.id.save_btn_cl);

        // The activity registers itself as the watcher on all four fields, but its three
        // TextWatcher callbacks have empty bodies, so typing triggers nothing.
        mStreamTitle_et.addTextChangedListener(this);
        mStreamLink_et.addTextChangedListener(this);
        mStreamGenre_et.addTextChangedListener(this);
        mStreamCountry_et.addTextChangedListener(this);

        mSave_cl.setOnClickListener(this);

        loadBannerAd();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just finishes this screen rather than navigating to a parent; returning
        // true marks the event as handled.
        finish();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View v) {

        // Only the save control is handled; clicks on any other view fall through with no effect.
        if (v.getId() == R.id.save_btn_cl) {
            if (isValidations()) {
                // nextInt(1000) gives 0 to 999, so ids run from St-0 to St-999; for example, a
                // draw of 42 gives St-42.
                Random random = new Random();
                int randomInt = random.nextInt(1000);
                String stationId = "St-" + randomInt;

                // Only the id, name, link, genre and country are filled. Text is stored as typed,
                // untrimmed, even though validation looked at trimmed values.
                StationModel station = new StationModel();
                station.setStationId(stationId);
                station.setStationName(mStreamTitle_et.getText().toString());
                station.setStationStreamLink(mStreamLink_et.getText().toString());
                station.setStationGenre(mStreamGenre_et.getText().toString());
                station.setStationCountryName(mStreamCountry_et.getText().toString());

                // The station is saved before the network check, so it stays stored even when
                // playback cannot start.
                DataSource dataSource = new DataSource(v.getContext());
                dataSource.open();
                dataSource.addToUserStations(station);
                dataSource.close();

                // When offline, a toast is shown and the screen stays open. When online but
                // without a connected media controller, nothing more happens and the user stays
                // here with the station already saved.
                if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                    if (isMediaControllerConnected()) {
                        // Made the application's current model before the play command is sent
                        // through the media controller's transport controls.
                        AppApplication.getInstance().setCurrentModel(station);
                        MediaControllerCompat.getMediaController(this).getTransportControls().play();
                        startActivity(
                                new Intent(getApplicationContext(), NewPlayerActivity.class));
                        FirebaseAnalyticsHelper.getInstance().sendAnalyticsEvent(
                                "user_stream_play_click");
                        // Finishing removes this form from the back stack, so pressing back from
                        // the player does not return to it.
                        finish();
                    }
                } else {
                    Toast.makeText(v.getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();

                }
            }


        }
    }

    // validations
    public boolean isValidations() {
        // Fields are checked in screen order, and the first empty one after trimming shows its own
        // toast and stops the check. Whitespace-only input counts as empty: for example, a title
        // of two spaces trims to length 0 and fails.
        if (mStreamTitle_et.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.stream_title_input_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mStreamLink_et.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.stream_link_input_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mStreamGenre_et.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.stream_genre_input_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mStreamCountry_et.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.stream_region_input_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only when all four trimmed fields are non-empty.
        return true;
    }

    public void loadBannerAd() {
        // The banner view is built in code from the application instance rather than inflated from
        // the layout, and it is attached only once an ad has loaded.
        adView = new AdView(AppApplication.getInstance());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.ad_key_new_banner));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing the container first leaves this banner as its only child, however many
                // loads succeed.
                LinearLayout adsContainer = findViewById(R.id.banner_container);
                adsContainer.removeAllViews();
                if (adView != null) {
                    // A View can have only one parent, so it is detached first; addView would
                    // throw IllegalStateException if it were still attached elsewhere.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adsContainer.addView(adView);
                }
            }

            // A failed load leaves the container unchanged, and no retry is made.
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        // When the consent helper reports non-personalised ads, its bundle is attached as AdMob
        // network extras; otherwise the request goes out with no extras.
        if (EEAConsentHelper.getInstance().getEEAConsentAdType(this) == EEAConsentHelper.AD_TYPE_NON_PERSONALISED) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class,
                    EEAConsentHelper.getInstance().getNonPersonalisedBundle(this));
        }
        // Loading is asynchronous, and the listener above places the banner once it arrives.
        adView.loadAd(builder.build());

    }

}
