/*
 * Drives the full-screen player: it shows the current station's name, genre or status text,
 * artwork and favorite state, and turns taps into playback, volume, favorite, share, alarm,
 * sleep-timer and equalizer actions. Station data is read from AppApplication's current model in
 * updateDataFromModel, which runs at creation, on each metadata update and on EventBus events of
 * type 2100. Playback-state and metadata callbacks, received through the OnMediaUpdate interface,
 * set the play button icon, the status text and the application's playing flag. A volume seek bar
 * and mute button stay in step with the system music stream, and a two-tab pager holds a playlist
 * fragment and a recent-stations fragment.
 */
package in.live.radiofm.ui.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.media.interfaces.OnMediaUpdate;
import in.live.radiofm.media.service.PlaybackManager;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.fragments.PlaylistStationsFragment;
import in.live.radiofm.ui.fragments.RecentListFragment;
import in.live.radiofm.utils.EventBusMessageType;
import in.live.radiofm.utils.datalogs.FirebaseAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayerActivity extends MediaBaseActivity implements View.OnClickListener, OnMediaUpdate {

    private ImageView mStationImage_iv;
    private TextView mStationName_tv, mStationGenre_tv;
    private ImageButton mFavorite_ib, mAlarm_ib, mTimer_ib, mShare_ib, mEqualizer_ib;
    private ImageButton volumeIB;
    private FloatingActionButton mPlay_fab;
    private TabLayout tabLayout;
    private ViewPager2 viewPager2;
    private SeekBar volumeSB;
    /**
     * Pager pages in tab order (playlist first, recent second); CategoryPagerAdapter reads this
     * list directly, so its size is the tab count.
     */
    private List<Fragment> fragmentList;

    private CategoryPagerAdapter categoryPagerAdapter;
    private AudioManager audioManager;

    /**
     * Music-stream volume that the mute button restores; set when the seek bar is set up and each
     * time the user starts dragging it.
     */
    private int lastVolume = 0;

    private DataSource dataSource;

    /**
     * Banner created in loadBannerAd and destroyed in onDestroy.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen after super.onCreate but before setContentView, so the inflated
        // layout's views use it.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_app_player);

        // Needs the content view already set, because it looks up the banner container by id.
        loadBannerAd();

        if (dataSource == null) {
            dataSource = new DataSource(this);
        }

        mStationName_tv = findViewById(R.id.station_name_tv);
        mStationGenre_tv = findViewById(R.id.station_genre_tv);
        mStationImage_iv = findViewById(R.id.station_icon_iv);

        mFavorite_ib = findViewById(R.id.full_player_favorite_button);
        mAlarm_ib = findViewById(R.id.alarm_button);
        mTimer_ib = findViewById(R.id.sleep_timer_button);
        mShare_ib = findViewById(R.id.full_player_share_button);
        mEqualizer_ib = findViewById(R.id.full_player_equalizer_button);
        mPlay_fab = findViewById(R.id.play_action_fab);
        volumeIB = findViewById(R.id.full_player_volume_button);
        volumeSB = findViewById(R.id.full_player_volume_seekbar);

        // Runs after volumeIB and volumeSB are looked up, since setupSeekBar attaches listeners to
        // both and sets the button icon.
        setupSeekBar();

        fragmentList = new ArrayList<>();
        fragmentList.add(new PlaylistStationsFragment());
        fragmentList.add(new RecentListFragment());

        // The adapter reads fragmentList, so the list must be filled before the pager gets its
        // adapter.
        categoryPagerAdapter = new CategoryPagerAdapter(this);
        viewPager2 = findViewById(R.id.view_pager);
        viewPager2.setAdapter(categoryPagerAdapter);
        tabLayout = findViewById(R.id.tab_layout);
        // Tab titles follow adapter positions: 0 is the current playlist, 1 is the recent list;
        // other positions get no text.
        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0:
                        tab.setText(getString(R.string.player_current_playlist));
                        break;

                    case 1:
                        tab.setText(getString(R.string.tab_recent));
                        break;

                    default:

                }
            }
        }).attach();

        mPlay_fab.setOnClickListener(this);
        mFavorite_ib.setOnClickListener(this);
        mShare_ib.setOnClickListener(this);
        mAlarm_ib.setOnClickListener(this);
        mTimer_ib.setOnClickListener(this);
        mEqualizer_ib.setOnClickListener(this);

        // The down-arrow shares the click handler and just closes the screen.
        findViewById(R.id.id_arrow_down_iv).setOnClickListener(this);

        // Fills the views once at startup; later refreshes come from onMetadataUpdate and the
        // EventBus subscriber.
        updateDataFromModel();

        try {
            // Icon tints here follow AppCompatDelegate's night mode, while the playback callbacks
            // choose icons from the stored theme preference string "dark".
            if (AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_YES) {
                mAlarm_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                mTimer_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                mShare_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                mEqualizer_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                volumeIB.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                mPlay_fab.setImageResource(R.drawable.ic_play_white_24dp);
            } else {
                mAlarm_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                mTimer_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                mShare_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                mEqualizer_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                volumeIB.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                mPlay_fab.setImageResource(R.drawable.ic_play_grey600_24dp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hands this activity, as OnMediaUpdate, to the base class so the playback and metadata
        // callbacks below reach it; it is done again in onResume.
        setPlayerUpdateListener(this);
        // EventBus registration lasts from onStart to onStop, so onEventReceived only fires while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPlayerUpdateListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After a hardware volume key the seek bar is set to the stream volume read at that
        // moment, and the icon is recomputed; the key still goes to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSB.setProgress(volume);
            resetVolumeButtonImage();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            resetVolumeButtonImage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The volume button's listener is attached in setupSeekBar, not with the other buttons in
        // onCreate.
        switch (view.getId()) {
            case R.id.full_player_volume_button:
                // Unmute path when the bar is at 0: restore lastVolume, or half the stream maximum
                // if none was recorded (max 15 gives 15 / 2 = 7). The bar is then set to whatever
                // volume the stream actually reports.
                if (volumeSB.getProgress() == 0) {
                    if (lastVolume == 0) {
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
                    } else {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
                    }
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    volumeSB.setProgress(volume);
                } else {
                    // Mute path: moving the bar to 0 also fires onProgressChanged, which sets the
                    // stream to 0 as well; lastVolume is left as it was, so a later unmute returns
                    // to it.
                    volumeSB.setProgress(0);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
                resetVolumeButtonImage();
                break;

            case R.id.full_player_equalizer_button:

                // Only when an effects panel is available is the effects intent launched, with
                // request code 666; otherwise a short toast explains the equalizer is unavailable.
                if (AppApplication.hasEffectsPanel(this)) {
                    try {
                        FirebaseAnalyticsHelper.getInstance().sendEqualizerEvent("Success");
                        startActivityForResult(AppApplication.createEffectsIntent(), 666);
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        activityNotFoundException.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.player_equlizer_error), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.full_player_favorite_button:
                // Toggles the current station's favorite state; the heart icon is not redrawn in
                // this branch.
                StationModel model = AppApplication.getInstance().getCurrentModel();
                if (AppApplication.getInstance().isStationInFavorite(model)) {
                    AppApplication.getInstance().removeStationFromFavorite(model);
                } else {
                    AppApplication.getInstance().addToFavorite(model);
                }
                break;

            case R.id.full_player_share_button:
                try {
                    AppApplication.getInstance().shareStation(AppApplication.getInstance().getCurrentModel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.alarm_button:
                startActivity(new Intent(getApplicationContext(), AlarmsActivity.class));
                break;

            case R.id.sleep_timer_button:
                startActivity(new Intent(getApplicationContext(), SleepTimerActivity.class));
                break;

            case R.id.play_action_fab:
                // Nothing happens until the media controller is connected; then a tap pauses when
                // playing and plays otherwise.
                if (isMediaControllerConnected()) {
                    if (isPlaying()) {
                        MediaControllerCompat.getMediaController(PlayerActivity.this).getTransportControls().pause();
                    } else {
                        MediaControllerCompat.getMediaController(PlayerActivity.this).getTransportControls().play();
                    }
                }
                break;

            case R.id.id_arrow_down_iv:
                finish();
                break;
        }
    }

    @Override
    public void onPlaybackStateUpdate(PlaybackStateCompat pbState) {
        // Ignores callbacks once the activity is finishing, null states and STATE_NONE, so the
        // switch below only sees real transitions.
        if (isFinishing() || pbState == null || pbState.getState() == PlaybackStateCompat.STATE_NONE) {
            return;
        }
        int updatedErrorCode = pbState.getErrorCode();
        // On CONNECTING the heart icon is refreshed for the new current station before the state
        // switch runs; in the dark theme it is also tinted white.
        if (pbState.getState() == PlaybackStateCompat.STATE_CONNECTING) {
            StationModel model = AppApplication.getInstance().getCurrentModel();
            if (model != null) {
                if (AppApplication.getInstance().isStationInFavorite(model)) {
                    mFavorite_ib.setImageResource(R.drawable.ic_heart_filled_24dp);
                } else {
                    mFavorite_ib.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                }
                if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext()).equalsIgnoreCase("dark")) {
                    mFavorite_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                }
            }
        }
        switch (pbState.getState()) {
            // Paused and error share one branch: play icon, playing flag false, and a status text
            // chosen by error code: station not working, no internet, or a plain stopped message
            // for any other code.
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_ERROR:
                AppApplication.getInstance().setPlaying(false);
                if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext()).equalsIgnoreCase("dark")) {
                    mPlay_fab.setImageResource(R.drawable.ic_play_grey600_24dp);
                } else {
                    mPlay_fab.setImageResource(R.drawable.ic_play_white_24dp);
                }
                mPlay_fab.setSelected(false);
                if (updatedErrorCode == PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {
                    mStationGenre_tv.setText(getString(R.string.notification_not_available));
                } else if (updatedErrorCode == PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
                    mStationGenre_tv.setText(getString(R.string.auto_internet_connectivity_error_message));
                } else {
                    mStationGenre_tv.setText(getString(R.string.notification_stopped));
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext()).equalsIgnoreCase("dark")) {
                    mPlay_fab.setImageResource(R.drawable.ic_stop_grey600_24dp);
                } else {
                    mPlay_fab.setImageResource(R.drawable.ic_stop_white_24dp);
                }
                AppApplication.getInstance().setPlaying(true);
                // The rate dialog opens only when the application says it should and the activity
                // is not finishing at that moment.
                if (AppApplication.getInstance().shouldShowRateNowDialog()) {
                    if (!isFinishing()) {
                        openRateNowDialog();
                    }
                }
                break;
            case PlaybackStateCompat.STATE_CONNECTING:
                // Connecting resets the artwork to the default image, then continues into the
                // buffering branch, which shows the stop icon and leaves the playing flag true.
                mStationImage_iv.setImageResource(R.drawable.ic_station_default);
                AppApplication.getInstance().setPlaying(false);
                // falls through to show the stop icon while connecting
            case PlaybackStateCompat.STATE_BUFFERING:
                if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext()).equalsIgnoreCase("dark")) {
                    mPlay_fab.setImageResource(R.drawable.ic_stop_grey600_24dp);
                } else {
                    mPlay_fab.setImageResource(R.drawable.ic_stop_white_24dp);
                }
                AppApplication.getInstance().setPlaying(true);
                break;
            // Stopped also forces the genre/status view visible before writing the same
            // error-based status text as the paused branch; any exception is printed and the state
            // is dropped.
            case PlaybackStateCompat.STATE_STOPPED:
                try {
                    AppApplication.getInstance().setPlaying(false);
                    mStationGenre_tv.setVisibility(View.VISIBLE);
                    if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext()).equalsIgnoreCase("dark")) {
                        mPlay_fab.setImageResource(R.drawable.ic_play_grey600_24dp);
                    } else {
                        mPlay_fab.setImageResource(R.drawable.ic_play_white_24dp);
                    }
                    if (updatedErrorCode == PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {
                        mStationGenre_tv.setText(getString(R.string.notification_not_available));
                    } else if (updatedErrorCode == PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
                        mStationGenre_tv.setText(getString(R.string.auto_internet_connectivity_error_message));
                    } else {
                        mStationGenre_tv.setText(getString(R.string.notification_stopped));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMetadataUpdate(MediaMetadataCompat mediaMetadata) {
        if (isFinishing()) {
            return;
        }
        // The status text comes from the last state and error code stored in AppApplication, not
        // from the metadata argument, except in the PLAYING case.
        int lastState = AppApplication.getInstance().getLastPlayerState();
        int lastErrorCode = AppApplication.getInstance().getLastPlayerStateErrorCode();
        // Runs first so the station name and artwork refresh; the switch then overwrites the genre
        // view with status text.
        updateDataFromModel();
        switch (lastState) {
            case PlaybackStateCompat.STATE_CONNECTING:
                mStationGenre_tv.setText(getString(R.string.notification_connecting));
                AppApplication.getInstance().setPlaying(false);
                break;
            case PlaybackStateCompat.STATE_ERROR:
                AppApplication.getInstance().setPlaying(false);
                if (lastErrorCode == PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {
                    mStationGenre_tv.setText(getString(R.string.notification_not_available));
                } else if (lastErrorCode == PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
                    mStationGenre_tv.setText(getString(R.string.auto_internet_connectivity_error_message));
                } else {
                    mStationGenre_tv.setText(getString(R.string.notification_stopped));
                }
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                try {
                    AppApplication.getInstance().setPlaying(false);
                    mStationGenre_tv.setText(getString(R.string.notification_stopped));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // While playing, the display subtitle is preferred and the genre key is the fallback;
            // with null metadata the genre written by updateDataFromModel stays.
            case PlaybackStateCompat.STATE_PLAYING:
                AppApplication.getInstance().setPlaying(true);
                if (mediaMetadata != null) {
                    if (mediaMetadata.containsKey(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)) {
                        mStationGenre_tv.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE));
                    } else {
                        mStationGenre_tv.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
                    }
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                AppApplication.getInstance().setPlaying(false);
                if (lastErrorCode == PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {
                    mStationGenre_tv.setText(getString(R.string.notification_not_available));
                } else if (lastErrorCode == PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
                    mStationGenre_tv.setText(getString(R.string.auto_internet_connectivity_error_message));
                } else {
                    mStationGenre_tv.setText(getString(R.string.notification_stopped));
                }
                break;
        }
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        // Only events of type 2100 refresh the station views; all others are ignored.
        if (event.getEventType() == 2100) {
            updateDataFromModel();
        }
    }

    private void updateDataFromModel() {
        try {
            // A null current model leaves every view unchanged, and any exception while filling
            // the views is printed and swallowed.
            StationModel model = AppApplication.getInstance().getCurrentModel();
            if (model != null) {
                mStationName_tv.setText(model.getStationName());
                // An empty genre keeps whatever status text is already shown rather than blanking
                // it.
                if (!TextUtils.isEmpty(model.getStationGenre())) {
                    mStationGenre_tv.setText(model.getStationGenre());
                }
                if (TextUtils.isEmpty(model.getStationImage())) {
                    mStationImage_iv.setImageResource(R.drawable.ic_station_default);
                }
                // Glide is bound to this activity and is skipped once it is finishing; the default
                // image stays in that case. With an empty image string the default is set first
                // and Glide is still asked to load it.
                if (!isFinishing()) {
                    Glide.with(PlayerActivity.this)
                            .load(model.getStationImage())
                            .transform(new CenterCrop(), new RoundedCorners(4))
                            .into(mStationImage_iv);
                } else {
                    mStationImage_iv.setImageResource(R.drawable.ic_station_default);
                }

                if (AppApplication.getInstance().isStationInFavorite(model)) {
                    mFavorite_ib.setImageResource(R.drawable.ic_heart_filled_24dp);
                } else {
                    mFavorite_ib.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                }
                if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext()).equalsIgnoreCase("dark")) {
                    mFavorite_ib.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white_color));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openRateNowDialog() {
        try {
            if (!isFinishing()) {

                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent because AlertDialog.Builder.setView attaches it.
                View dialogView = inflater.inflate(R.layout.layout_rate_us_dialog_layout, null, false);

                RatingBar rateNowRatingBar = dialogView.findViewById(R.id.id_rate_now_rating_bar);

                AlertDialog alert = new AlertDialog.Builder(this)
                        .setMessage(R.string.rate_now_msg)
                        .setView(dialogView)
                        .create();
                // The first rating change schedules the follow-up on a Handler for the current
                // thread, 400 ms later.
                rateNowRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is dismissed only if still showing. A rating of 3
                                    // or more (for example 3.5) opens the store page in a new task
                                    // with a thank-you toast; 2.5 skips that. In both cases the
                                    // rating is sent to analytics and the rate preference is set
                                    // to 1.
                                    if (alert.isShowing()) {
                                        alert.dismiss();
                                    }
                                    if (rating >= 3) {
                                        try {
                                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                                            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(webIntent);
                                            Toast.makeText(getApplicationContext(), R.string.rate_now_toast_message, Toast.LENGTH_LONG).show();
                                        } catch (Exception ignore) {
                                        }
                                    }
                                    FirebaseAnalyticsHelper.getInstance().sendRatingEvent(String.valueOf(rating));
                                    PreferenceHelper.setRateAppPref(getApplicationContext(), 1);
                                }
                            }, 400L);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Taps outside the dialog do not dismiss it; only a rating change closes it.
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSeekBar() {
        // Must run before the listeners and resetVolumeButtonImage, which all use audioManager.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        volumeIB.setOnClickListener(this);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The bar's range matches the music stream's 0..max steps, so a progress value can be
        // passed straight to setStreamVolume.
        volumeSB.setMax(maxVolume);
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSB.setProgress(lastVolume);
        volumeSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    resetVolumeButtonImage();
                } catch (Exception e) {
                    // Do nothing
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Recording the volume when a drag starts lets the mute button later return to the
                // level that was set before the drag.
                lastVolume = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });
        resetVolumeButtonImage();
    }

    private void resetVolumeButtonImage() {
        // Picks the icon from the stream's current level against half its maximum. With max 15 the
        // threshold is 15 / 2 = 7: 0 gives the off icon, 1 to 7 give medium, and 8 to 15 give
        // high.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            volumeIB.setImageResource(R.drawable.ic_volume_off_grey600_24dp);
        } else if (maxVolume / 2 >= currentVolume) {
            volumeIB.setImageResource(R.drawable.ic_volume_medium_grey600_24dp);
        } else if (maxVolume / 2 < currentVolume) {
            volumeIB.setImageResource(R.drawable.ic_volume_high_grey600_24dp);
        }
    }

    private LinearLayout adContainer;

    private void loadBannerAd() {
        // The banner ad id comes from a string resource; the view is added to the layout's banner
        // container and starts loading right away.
        adView = new AdView(this, getFacebookAdUnitId(), AdSize.BANNER_HEIGHT_50);
        adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
        adView.loadAd();
    }

    private String getFacebookAdUnitId() {
        return getString(R.string.inner_screen_banner_ad);
    }

    /**
     * Serves the fragment instances held in fragmentList by position, so the pager shows the same
     * two fragments created in onCreate rather than building new ones.
     */
    public class CategoryPagerAdapter extends FragmentStateAdapter {

        public CategoryPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }
    }
}
