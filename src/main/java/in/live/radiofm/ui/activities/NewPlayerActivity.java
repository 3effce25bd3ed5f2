/*
 * Shows the full player for the station held in AppApplication's current model, mirrors
 * media-session playback state and metadata in its views, and sends play and pause through the
 * media controller's transport controls. updateDataFromModel copies the current station into the
 * name, genre, image and favourite views. It also fetches a 50x50 bitmap of the station image on a
 * background thread, which sendShortcutBroadcast later uses as the home-screen shortcut icon. A
 * volume seek bar both follows and drives the system music stream. Each onStart loads a native ad
 * that replaces the station image card when it arrives, and subscribes to EventBus and
 * interstitial-ad callbacks. A launch carrying the shortcut extra resolves the station id through
 * GetStationStream after a delay and then starts playback.
 */
package in.live.radiofm.ui.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.media.interfaces.OnMediaUpdate;
import in.live.radiofm.media.service.PlaybackManager;
import in.live.radiofm.remote.asynctask.GetStationStream;
import in.live.radiofm.remote.helper.EEAConsentHelper;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.fragments.PlaylistStationsFragment;
import in.live.radiofm.ui.fragments.RecentListFragment;
import in.live.radiofm.utils.EventBusMessageType;
import in.live.radiofm.utils.adshelper.InterstitialAdLoader;
import in.live.radiofm.utils.datalogs.FirebaseAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles clicks for every control on the screen, receives the OnMediaUpdate callbacks registered
 * through the base activity, and resumes playback when an interstitial ad closes or fails to load.
 */
public class NewPlayerActivity extends MediaBaseActivity implements View.OnClickListener,
    OnMediaUpdate, InterstitialAdLoader.OnAdListener {

  /**
   * mStationMetaData_tv shows the stream title, advertisement text, connecting text or an error or
   * stopped message, depending on the last playback state.
   */
  private TextView mStationName_tv, mStationGenre_tv, mStationMetaData_tv;
  private CardView mStationImage_cv;
  /**
   * mVisualizer_iv shows the animated raw equalizer while playing and a static image in every
   * other state.
   */
  private ImageView mVisualizer_iv, mStationImage_iv;
  /**
   * volumeIB mutes and unmutes the music stream; its icon is kept in step with the volume by
   * resetVolumeButtonImage.
   */
  private ImageButton mFavorite_ib, mAlarm_ib, mShare_ib, mTimer_ib, mEqualizer_ib, volumeIB;
  private FloatingActionButton mPlay_fab;
  private SeekBar volumeSB;

  private ConstraintLayout mBottomSheet_cl;
  /**
   * Drives the bottom sheet; dispatchTouchEvent collapses it when the user touches outside it
   * while it is expanded.
   */
  private BottomSheetBehavior sheetBehavior;

  private ViewPager2 mViewPager;
  private CategoryPagerAdapter pagerAdapter;
  private TabLayout mTabLayout;
  /**
   * Holds the two pager pages in order: index 0 is the playlist and index 1 is the recent list.
   * The adapter returns these same instances, so the tab labels in onCreate must follow this
   * order.
   */
  private List<Fragment> mFragmentList;

  /**
   * Card that hosts the native ad. It is shown in place of mStationImage_cv once an ad is
   * populated and hidden again if loading fails.
   */
  private CardView mNativeAdView_cv;
  private AudioManager audioManager;
  /**
   * Volume to restore when unmuting. It is set at setup and at the start of each seek-bar drag. A
   * value of 0 makes unmute use half of the maximum instead.
   */
  private int lastVolume = 0;

  private DataSource dataSource;
  private ExecutorService mExecutorService;
  /**
   * Pending Glide request for the shortcut bitmap. It is cleared before each reload so the
   * previous station's request is released.
   */
  private FutureTarget<Bitmap> mFutureTargetBitmap;
  /**
   * Written by the background fetch and read by sendShortcutBroadcast. If it is still null when a
   * shortcut is made, the app notification icon is decoded instead.
   */
  private Bitmap mShortcutBitmap;

  /**
   * Created on the first stream lookup and reused afterwards. It is kept with streamTask so the
   * back key in the dialog can cancel the lookup.
   */
  private ProgressDialog streamDialog;
  private GetStationStream streamTask;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The theme has to be applied before setContentView so that the inflated views pick up the
    // dark or light attributes.
    if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
      setTheme(R.style.darkTheme);
    } else {
      setTheme(R.style.AppTheme);
    }

    setContentView(R.layout.activity_player);

    if (dataSource==null) dataSource=new DataSource(this);


    mStationName_tv = findViewById(R.id.station_name_tv);
    mStationGenre_tv = findViewById(R.id.station_genre_tv);
    mStationMetaData_tv = findViewById(R.id.station_metadata_tv);
    mStationImage_cv = findViewById(R.id.id_station_image_cv);
    mVisualizer_iv = findViewById(R.id.visualizer_iv);
    mStationImage_iv = findViewById(R.id.station_icon_iv);
    mFavorite_ib = findViewById(R.id.full_player_favorite_button);
    mAlarm_ib = findViewById(R.id.alarm_button);
    mTimer_ib = findViewById(R.id.sleep_timer_button);
    mShare_ib = findViewById(R.id.full_player_share_button);
    mEqualizer_ib = findViewById(R.id.full_player_equalizer_button);
    mPlay_fab = findViewById(R.id.play_action_fab);
    volumeIB = findViewById(R.id.full_player_volume_button);
    volumeSB = findViewById(R.id.full_player_volume_seekbar);

    // Runs after the view lookups because it needs both volumeIB and volumeSB.
    setupSeekBar();

    // The list must be filled before the adapter is attached, because the adapter reads its size
    // and entries.
    mFragmentList = new ArrayList<>();
    mFragmentList.add(new PlaylistStationsFragment());
    mFragmentList.add(new RecentListFragment());

    mBottomSheet_cl = findViewById(R.id.layoutBottomSheet);
    sheetBehavior = BottomSheetBehavior.from(mBottomSheet_cl);

    mNativeAdView_cv = findViewById(R.id.cardView_ad);

    pagerAdapter = new CategoryPagerAdapter(NewPlayerActivity.this);
    mViewPager = findViewById(R.id.view_pager);
    mViewPager.setAdapter(pagerAdapter);

    mTabLayout = findViewById(R.id.tab_layout);

    // Gives the tab at position 0 the playlist label and the tab at position 1 the recent label,
    // matching mFragmentList. Any other position would stay unlabelled.
    new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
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
            break;
        }
      }
    }).attach();

    mPlay_fab.setOnClickListener(this);
    mFavorite_ib.setOnClickListener(this);
    mShare_ib.setOnClickListener(this);
    mAlarm_ib.setOnClickListener(this);
    mTimer_ib.setOnClickListener(this);
    mEqualizer_ib.setOnClickListener(this);
    findViewById(R.id.id_arrow_down_iv).setOnClickListener(this);
    findViewById(R.id.shortcut_station_view).setOnClickListener(this);

    // Fills the station views from the shared model before any playback callback arrives.
    updateDataFromModel();

    sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
      }

      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {
      }
    });

    // A launch from a pinned shortcut carries the station id in this extra. The launch is logged
    // and delayed playback of that station is scheduled.
    if (getIntent()!=null && getIntent().hasExtra(PLAYED_FROM_SHORTCUT)) {
      FirebaseAnalyticsHelper.getInstance().sendAnalyticsEvent("shortcut_play");
      playedFromShortcut(getIntent().getStringExtra(PLAYED_FROM_SHORTCUT));
    }
  }

  /**
   * When a running instance receives a new intent, the stored intent is replaced so later
   * getIntent calls see it. A shortcut extra then triggers the same delayed playback as in
   * onCreate.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // This must come before the check below, which reads the extra through getIntent rather than
    // the parameter.
    setIntent(intent);

    if (intent!=null && getIntent().hasExtra(PLAYED_FROM_SHORTCUT)) {
      playedFromShortcut(intent.getStringExtra(PLAYED_FROM_SHORTCUT));
    }
  }

  /**
   * Each start reloads the native ad, reattaches this activity as the player listener, subscribes
   * to EventBus events and takes over the interstitial-ad callbacks.
   */
  @Override protected void onStart() {
    super.onStart();

    loadAd();

    setPlayerUpdateListener(this);

    EventBus.getDefault().register(this);

    InterstitialAdLoader.getInstance().setListener(this);
  }

  @Override protected void onResume() {
    super.onResume();

    setPlayerUpdateListener(this);
  }

  /**
   * Pairs with the register call in onStart, so EventBus events such as the content-change event
   * are only handled while the activity is started.
   */
  @Override protected void onStop() {
    super.onStop();

    EventBus.getDefault().unregister(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();

    EventBus.getDefault().unregister(this);
  }

  /**
   * For the hardware volume keys, the seek bar and icon are refreshed from the stream volume read
   * when the key arrives. The event still goes to super, so normal key handling continues.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {

    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSB.setProgress(progress);

        resetVolumeButtonImage();
        break;
      case KeyEvent.KEYCODE_VOLUME_MUTE:
        resetVolumeButtonImage();
        break;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override public void onClick(View v) {

    // Dispatches on the clicked view's id. Ids not listed here are ignored.
    switch (v.getId()) {
      case R.id.id_arrow_down_iv:
        finish();
        break;
      case R.id.play_action_fab:
        // Nothing happens while the media controller is not connected. Otherwise the button
        // toggles between pause and play based on isPlaying.
        if (isMediaControllerConnected()) {
          if (isPlaying()) {
            MediaControllerCompat.getMediaController(NewPlayerActivity.this)
                .getTransportControls().pause();
          } else {
            MediaControllerCompat.getMediaController(NewPlayerActivity.this)
                .getTransportControls().play();
          }
        }
        break;
      case R.id.full_player_favorite_button:
        // Toggles the shared current station in and out of the favourites kept by AppApplication.
        final StationModel model = AppApplication.getInstance().getCurrentModel();

        if (AppApplication.getInstance().isStationInFavorite(model)) {
          AppApplication.getInstance().removeStationFromFavorite(model);
        } else {
          AppApplication.getInstance().addToFavorite(model);
        }

        break;
      case R.id.full_player_equalizer_button:
        // The effects panel opens only when one is available. The analytics event is sent before
        // the launch, and a missing activity is only logged. 666 is the request code.
        if (AppApplication.hasEffectsPanel(NewPlayerActivity.this)) {
          try {
            FirebaseAnalyticsHelper.getInstance().sendEqualizerEvent("Success");
            startActivityForResult(AppApplication.createEffectsIntent(), 666);
          } catch (ActivityNotFoundException exp) {
            exp.printStackTrace();
          }
        } else {
          Toast.makeText(getApplicationContext(), getString(R.string.player_equlizer_error),
              Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.sleep_timer_button:
        startActivity(new Intent(getApplicationContext(), SleepTimerActivity.class));
        break;
      case R.id.full_player_share_button:
        try {
          AppApplication.getInstance().shareStation(AppApplication.getInstance().getCurrentModel());
        } catch (Exception exp) {
          exp.printStackTrace();
        }
        break;
      case R.id.alarm_button:
        startActivity(new Intent(getApplicationContext(), AlarmsActivity.class));
        break;
      // Mute toggle. Example: with a maximum of 15, a progress of 0 and lastVolume 0, unmuting
      // sets 15/2 = 7. A nonzero progress is first set to 0, and the seek bar listener already
      // writes 0 to the stream before the explicit call repeats it.
      case R.id.full_player_volume_button:
        if (volumeSB.getProgress()==0) {
          if (lastVolume==0) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
          } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
          }

          // The seek bar takes the volume read back from the stream, and its listener then writes
          // that same value again.
          int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
          volumeSB.setProgress(progress);

        } else {
          volumeSB.setProgress(0);
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        }

        resetVolumeButtonImage();
        break;
      case R.id.shortcut_station_view:
        FirebaseAnalyticsHelper.getInstance().sendAnalyticsEvent("shortcut_create");
        sendShortcutBroadcast();
        break;
      default:
        break;
    }
  }

  /**
   * Turns each playback state into a button icon, a visualizer image, status text and the
   * application's playing flag. A null state or STATE_NONE changes nothing.
   */
  @Override public void onPlaybackStateUpdate(PlaybackStateCompat state) {

    if (isFinishing()) return;

    if (state!=null && state.getState()!=PlaybackStateCompat.STATE_NONE) {

      // The error code is read once and used by the STOPPED, PAUSED and ERROR branches to choose
      // the message text.
      int errorCode = state.getErrorCode();

      // While connecting, the station may have changed, so the favourite icon is refreshed for the
      // current model and tinted white in the dark theme.
      if (state.getState()==PlaybackStateCompat.STATE_CONNECTING) {
        final StationModel model = AppApplication.getInstance().getCurrentModel();

        if (model!=null) {
          if (AppApplication.getInstance().isStationInFavorite(model)) {
            mFavorite_ib.setImageResource(R.drawable.ic_heart_filled_24dp);
          } else {
            mFavorite_ib.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
          }

          if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext())
              .equalsIgnoreCase("dark")) {
            mFavorite_ib.setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.white_color));
          }
        }
      }

      // PLAYING, BUFFERING and CONNECTING show the stop icon on the button. STOPPED, PAUSED and
      // ERROR show the play icon. Only PLAYING shows the animated visualizer.
      switch (state.getState()) {
        case PlaybackStateCompat.STATE_PLAYING:
          Glide.with(getApplicationContext()).load(R.raw.equalizer2).into(mVisualizer_iv);

          if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext())
              .equalsIgnoreCase("dark")) {
            mPlay_fab.setImageResource(R.drawable.ic_stop_grey600_24dp);
          } else {
            mPlay_fab.setImageResource(R.drawable.ic_stop_white_48dp);
          }

          AppApplication.getInstance().setPlaying(true);

          // The rate dialog appears only when the application says it is due, and only while the
          // window is still alive.
          if (AppApplication.getInstance().shouldShowRateNowDialog() && !isFinishing()) {
            openRateNowDialog();
          }

          break;
        case PlaybackStateCompat.STATE_STOPPED:
          // The view updates for the stopped state are wrapped so that a failure is logged instead
          // of thrown.
          try {
            AppApplication.getInstance().setPlaying(false);

            mStationMetaData_tv.setVisibility(View.VISIBLE);

            Glide.with(getApplicationContext()).load(R.drawable.visaulizer).into(mVisualizer_iv);

            if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext())
                .equalsIgnoreCase("dark")) {
              mPlay_fab.setImageResource(R.drawable.ic_play_grey600_24dp);
            } else {
              mPlay_fab.setImageResource(R.drawable.ic_play_white_36dp);
            }

            // 1232: station unavailable, 1231: no internet connectivity
            if (errorCode==PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {
              mStationMetaData_tv.setText(getString(R.string.notification_not_available));
            } else if (errorCode==PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
              mStationMetaData_tv.setText(
                  getString(R.string.auto_internet_connectivity_error_message));
            } else {
              mStationMetaData_tv.setText(getString(R.string.notification_stopped));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          break;
        case PlaybackStateCompat.STATE_PAUSED:
        case PlaybackStateCompat.STATE_ERROR:
          AppApplication.getInstance().setPlaying(false);

          if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext())
              .equalsIgnoreCase("dark")) {
            mPlay_fab.setImageResource(R.drawable.ic_play_grey600_24dp);
          } else {
            mPlay_fab.setImageResource(R.drawable.ic_play_white_36dp);
          }

          // 1232: station unavailable, 1231: no internet connectivity
          if (errorCode==PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {
            mStationMetaData_tv.setText(getString(R.string.notification_not_available));
          } else if (errorCode==PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
            mStationMetaData_tv.setText(
                getString(R.string.auto_internet_connectivity_error_message));
          } else {
            mStationMetaData_tv.setText(getString(R.string.notification_stopped));
          }

          Glide.with(getApplicationContext()).load(R.drawable.visaulizer).into(mVisualizer_iv);
          mPlay_fab.setSelected(false);

          break;
        case PlaybackStateCompat.STATE_BUFFERING:
          if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext())
              .equalsIgnoreCase("dark")) {
            mPlay_fab.setImageResource(R.drawable.ic_stop_grey600_24dp);
          } else {
            mPlay_fab.setImageResource(R.drawable.ic_stop_white_48dp);
          }

          AppApplication.getInstance().setPlaying(true);

          Glide.with(getApplicationContext()).load(R.drawable.visaulizer).into(mVisualizer_iv);

          break;
        // The station image returns to the placeholder while a new station connects.
        // updateDataFromModel reloads it on the next metadata update or content-change event.
        case PlaybackStateCompat.STATE_CONNECTING:
          mStationImage_iv.setImageResource(R.drawable.ic_station_default);

          AppApplication.getInstance().setPlaying(false);
          Glide.with(getApplicationContext()).load(R.drawable.visaulizer).into(mVisualizer_iv);

          if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext())
              .equalsIgnoreCase("dark")) {
            mPlay_fab.setImageResource(R.drawable.ic_stop_grey600_24dp);
          } else {
            mPlay_fab.setImageResource(R.drawable.ic_stop_white_48dp);
          }

          AppApplication.getInstance().setPlaying(true);

          Glide.with(getApplicationContext()).load(R.drawable.visaulizer).into(mVisualizer_iv);
          break;
        default:
          break;
      }
    }
  }

  /**
   * The metadata carries no state, so the last state and error code saved in AppApplication decide
   * what to show. The station views are refreshed on every call. States not listed, such as
   * BUFFERING, leave the status text as it is.
   */
  @Override public void onMetadataUpdate(MediaMetadataCompat mediaMetadataCompat) {

    if (isFinishing()) return;

    int state = AppApplication.getInstance().getLastPlayerState();
    int errorCode = AppApplication.getInstance().getLastPlayerStateErrorCode();

    updateDataFromModel();

    switch (state) {
      case PlaybackStateCompat.STATE_PLAYING:
        AppApplication.getInstance().setPlaying(true);

        if (mediaMetadataCompat!=null) {
          // An advertisement entry takes priority over the display subtitle as the line shown
          // under the station.
          if (mediaMetadataCompat
              .containsKey(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT)) {
            mStationMetaData_tv.setText(mediaMetadataCompat
                .getString(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT));
          } else {
            mStationMetaData_tv.setText(
                mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE));
          }

          // The marquee scrolls only while the TextView is selected, so both calls are needed for
          // long titles to move.
          mStationMetaData_tv.setSelected(true);
          mStationMetaData_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

          Glide.with(getApplicationContext()).load(R.raw.equalizer2).into(mVisualizer_iv);
        }

        break;
      case PlaybackStateCompat.STATE_STOPPED:
        try {
          AppApplication.getInstance().setPlaying(false);

          mStationMetaData_tv.setText(getString(R.string.notification_stopped));

          Glide.with(getApplicationContext()).load(R.drawable.visaulizer).into(mVisualizer_iv);
        } catch (Exception e) {
          e.printStackTrace();
        }

        break;
      case PlaybackStateCompat.STATE_CONNECTING:
        mStationMetaData_tv.setText(getString(R.string.notification_connecting));

        AppApplication.getInstance().setPlaying(false);

        Glide.with(getApplicationContext()).load(R.drawable.visaulizer).into(mVisualizer_iv);

        break;
      case PlaybackStateCompat.STATE_PAUSED:
      case PlaybackStateCompat.STATE_ERROR:
        AppApplication.getInstance().setPlaying(false);

        Glide.with(getApplicationContext()).load(R.drawable.visaulizer).into(mVisualizer_iv);

        // 1232: station unavailable, 1231: no internet connectivity
        if (errorCode==PlaybackManager.PLAYBACK_ERROR_STATION_NOT_WORKING) {
          mStationMetaData_tv.setText(getString(R.string.notification_not_available));
        } else if (errorCode==PlaybackManager.PLAYBACK_ERROR_INTERNET_NOT_WORKING) {
          mStationMetaData_tv.setText(getString(R.string.auto_internet_connectivity_error_message));
        } else {
          mStationMetaData_tv.setText(getString(R.string.notification_stopped));
        }

        break;
    }
  }

  /**
   * With no thread mode given, EventBus runs this on the posting thread. Because it updates views,
   * posts must come from the main thread.
   */
  @Subscribe public void onEventReceived(EventBusMessageType event) {
    // 2100: current media content changed
    if (event.getEventType()==2100) {
      updateDataFromModel();
    }
  }

  /**
   * A touch that starts outside the expanded sheet collapses it. Raw screen coordinates are
   * compared with the sheet's global visible rectangle, and the event is still dispatched so the
   * touched view also gets it.
   */
  @Override public boolean dispatchTouchEvent(MotionEvent motionEvent) {

    if (motionEvent.getAction()==MotionEvent.ACTION_DOWN
        && sheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED) {

      Rect outRect = new Rect();
      mBottomSheet_cl.getGlobalVisibleRect(outRect);

      if (!outRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      }
    }

    return super.dispatchTouchEvent(motionEvent);
  }

  /**
   * Everything runs inside one try, so any failure is logged and leaves the views partly updated.
   * A null current model leaves the views unchanged.
   */
  private void updateDataFromModel() {

    try {

      final StationModel currentModel = AppApplication.getInstance().getCurrentModel();

      if (currentModel!=null) {

        mStationName_tv.setText(currentModel.getStationName());
        Glide.with(getApplicationContext()).load(R.drawable.visaulizer).into(mVisualizer_iv);

        // An empty genre leaves the text that was already shown.
        if (!TextUtils.isEmpty(currentModel.getStationGenre())) {
          mStationGenre_tv.setText(currentModel.getStationGenre());
        }

        // The placeholder is set first, and the Glide load below still runs with the empty source.
        if (TextUtils.isEmpty(currentModel.getStationImage())) {
          mStationImage_iv.setImageResource(R.drawable.ic_station_default);
        }

        if (!isFinishing()) {
          Glide.with(getApplicationContext()).load(currentModel.getStationImage())
              .transform(new RoundedCorners(4)).into(mStationImage_iv);
        } else {
          mStationImage_iv.setImageResource(R.drawable.ic_station_default);
        }

        // The previous shortcut-bitmap request is cleared before a new one replaces
        // mFutureTargetBitmap.
        if (mFutureTargetBitmap!=null) {
          Glide.with(getApplicationContext()).clear(mFutureTargetBitmap);
        }

        // The fetch blocks on FutureTarget.get, which Glide does not allow on the main thread, so
        // it runs on a new single-thread executor.
        mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
          @Override public void run() {
            // Requests a 50x50 pixel bitmap for the shortcut icon. If the load fails or is
            // interrupted, the exception is logged and mShortcutBitmap is not reassigned.
            mFutureTargetBitmap = Glide.with(getApplicationContext()).asBitmap()
                .load(currentModel.getStationImage()).submit(50, 50);
            try {
              mShortcutBitmap = mFutureTargetBitmap.get();
            } catch (ExecutionException e) {
              e.printStackTrace();
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        });

        if (AppApplication.getInstance().isStationInFavorite(currentModel)) {
          mFavorite_ib.setImageResource(R.drawable.ic_heart_filled_24dp);
        } else {
          mFavorite_ib.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
        }

        if (PreferenceHelper.getPrefAppThemeMode(getApplicationContext())
            .equalsIgnoreCase("dark")) {
          mFavorite_ib.setColorFilter(
              ContextCompat.getColor(getApplicationContext(), R.color.white_color));
        }
      }
    } catch (Exception exp) {
      exp.printStackTrace();
    }
  }

  /**
   * Shows a rating prompt. Any rating change schedules a step 400 ms later that closes the dialog,
   * opens the store listing for ratings of 3 or more, logs the rating and sets the rate preference
   * to 1.
   */
  private void openRateNowDialog() {

    try {
      if (isFinishing()) return;

      View rateNowView = getLayoutInflater().inflate(R.layout.layout_rate_us_dialog_layout, null,
          false);

      final RatingBar rateNowRatingBar = rateNowView.findViewById(R.id.id_rate_now_rating_bar);

      final AlertDialog dialog = new AlertDialog.Builder(NewPlayerActivity.this)
          .setMessage(R.string.rate_now_msg).setView(rateNowView).create();

      rateNowRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
          try {
            // The no-argument Handler uses the current thread's looper. The rating listener runs
            // on the main thread, so the delayed step also runs there.
            new Handler().postDelayed(new Runnable() {
              @Override public void run() {
                if (dialog.isShowing()) {
                  dialog.dismiss();
                }

                // Example: a rating of 2.5 only closes the dialog, while a rating of 3.0 also
                // opens the store page for this package.
                if (rating>=3) {
                  try {
                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName()));
                    // NEW_TASK lets the store page open as its own task.
                    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(playStoreIntent);

                    Toast.makeText(getApplicationContext(), R.string.rate_now_toast_message,
                        Toast.LENGTH_LONG).show();
                  } catch (Exception e) {
                  }
                }

                FirebaseAnalyticsHelper.getInstance().sendRatingEvent(String.valueOf(rating));

                // The preference is written for every rating, low or high, after the rating is
                // logged.
                PreferenceHelper.setRateAppPref(getApplicationContext(), 1);
              }
            }, 400);
          } catch (Exception exp) {
            exp.printStackTrace();
          }
        }
      });

      // Taps outside the dialog do not close it.
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
    } catch (Exception exp) {
      exp.printStackTrace();
    }
  }

  /**
   * The seek bar range is 0 to the maximum music-stream volume, and it starts at the current
   * volume. Its listener writes every change to the stream, whether from the user or from code.
   * Flag 0 shows no system volume panel.
   */
  private void setupSeekBar() {

    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    volumeIB.setOnClickListener(this);

    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    volumeSB.setMax(maxVolume);

    lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    volumeSB.setProgress(lastVolume);

    volumeSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
          resetVolumeButtonImage();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // The volume at the start of a drag is saved so that the mute button can restore it later.
      @Override public void onStartTrackingTouch(SeekBar seekBar) {
        lastVolume = seekBar.getProgress();
      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });

    // Sets the initial icon to match the volume at startup.
    resetVolumeButtonImage();
  }

  /**
   * With max 15, the threshold is 15/2 = 7. A volume of 1 to 7 shows the medium icon, and 8 to 15
   * shows the high icon.
   */
  private void resetVolumeButtonImage() {
    // Both values are read fresh from AudioManager on each call, so the icon follows changes made
    // outside this screen as well.
    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    if (volume==0) {
      volumeIB.setImageResource(R.drawable.ic_volume_off_grey600_24dp);
    } else if (maxVolume/2>=volume) {
      volumeIB.setImageResource(R.drawable.ic_volume_medium_grey600_24dp);
    } else if (maxVolume/2<volume) {
      volumeIB.setImageResource(R.drawable.ic_volume_high_grey600_24dp);
    }
  }

  //============================================ NATIVE AD ===============================================

  private void loadAd() {
    // The ad unit id comes from string resources. A loaded ad fills the ad card, and a failed load
    // keeps or restores the station image card.
    String adKey = getString(R.string.ad_key_player_native_banner);

    AdLoader adLoader = new AdLoader.Builder(NewPlayerActivity.this, adKey)
        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
          @Override public void onNativeAdLoaded(NativeAd nativeAd) {
            // Only a non-null ad is shown. Otherwise the previous layout stays as it is.
            if (nativeAd!=null) {
              populateNativeAdView(nativeAd);
            }
          }
        }).withAdListener(new AdListener() {
          @Override public void onAdFailedToLoad(LoadAdError adError) {
            mNativeAdView_cv.setVisibility(View.GONE);
            mStationImage_cv.setVisibility(View.VISIBLE);
          }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

    AdRequest.Builder builder = new AdRequest.Builder();

    // When the stored consent type is non-personalised, the helper's extras bundle is attached to
    // the request for the AdMob adapter.
    if (EEAConsentHelper.getInstance().getEEAConsentAdType(getApplicationContext()) == EEAConsentHelper.AD_TYPE_NON_PERSONALISED) {
      builder.addNetworkExtrasBundle(AdMobAdapter.class,
          EEAConsentHelper.getInstance().getNonPersonalisedBundle(getApplicationContext()));
    }

    adLoader.loadAd(builder.build());
  }

  /**
   * Binds the ad's headline, body, call to action, icon and media into a freshly inflated
   * NativeAdView. setNativeAd is called after the asset views are registered, and then the ad card
   * is swapped in for the station image.
   */
  private void populateNativeAdView(NativeAd nativeAd) {

    FrameLayout frameLayout = findViewById(R.id.native_ad_layout);

    NativeAdView adView = (NativeAdView) getLayoutInflater()
        .inflate(R.layout.layout_player_native_ad_google, null);

    TextView adHeadline = adView.findViewById(R.id.native_ad_title);
    adHeadline.setText(nativeAd.getHeadline());
    adView.setHeadlineView(adHeadline);

    TextView adBody = adView.findViewById(R.id.native_ad_social_context);
    adBody.setText(nativeAd.getBody());
    adView.setBodyView(adBody);

    Button adCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
    adCallToAction.setText(nativeAd.getCallToAction());
    adView.setCallToActionView(adCallToAction);

    ImageView adIcon = adView.findViewById(R.id.native_ad_icon);

    // The icon is optional. When it is absent, the icon view keeps whatever the layout defines.
    if (nativeAd.getIcon()!=null) {
      adIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
      adIcon.setBackgroundColor(Color.TRANSPARENT);
    }

    MediaView adMedia = adView.findViewById(R.id.native_ad_media);
    adView.setMediaView(adMedia);

    adView.setNativeAd(nativeAd);

    adHeadline.setBackgroundColor(Color.TRANSPARENT);
    adBody.setBackgroundColor(Color.TRANSPARENT);
    // getMediaView returns the MediaView registered above, so its background can be cleared
    // together with the text views.
    adView.getMediaView().setBackgroundColor(Color.TRANSPARENT);

    // Every onStart loads a new ad, so any earlier ad view is removed before the new one is added.
    if (frameLayout.getParent()!=null) {
      frameLayout.removeAllViews();
    }

    frameLayout.addView(adView);

    mNativeAdView_cv.setVisibility(View.VISIBLE);
    mStationImage_cv.setVisibility(View.GONE);
  }

  /**
   * If the interstitial fails to load, playback starts when the controller is connected and
   * nothing is already playing.
   */
  @Override public void onAdLoadFailed() {
    if (isMediaControllerConnected() && !isPlaying()) {
      MediaControllerCompat.getMediaController(NewPlayerActivity.this)
          .getTransportControls().play();
    }
  }

  /**
   * When the interstitial closes, playback resumes under the same conditions as when it fails to
   * load.
   */
  @Override public void onAdClosed() {
    if (isMediaControllerConnected() && !isPlaying()) {
      MediaControllerCompat.getMediaController(NewPlayerActivity.this)
          .getTransportControls().play();
    }
  }

  /**
   * Serves the prebuilt fragment instances by position, so the page count always equals the size
   * of mFragmentList, which is two.
   */
  public class CategoryPagerAdapter extends FragmentStateAdapter {

    public CategoryPagerAdapter(FragmentActivity fragmentActivity) {
      super(fragmentActivity);
    }

    @NonNull @Override public Fragment createFragment(int position) {
      return mFragmentList.get(position);
    }

    @Override public int getItemCount() {
      return mFragmentList.size();
    }
  }

  //============================================ SHORTCUT BROADCAST ===============================================

  private void playedFromShortcut(final String stationId) {
    // A null or empty id is ignored. Otherwise the lookup runs 2000 ms later on the current
    // thread's looper.
    if (!TextUtils.isEmpty(stationId)) {
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          playStationFromId(stationId);
        }
      }, 2000);
    }
  }

  /**
   * Builds the stream lookup for the id. onStart resets the application state and shows the wait
   * dialog. onCancel closes the dialog. onStreamResponse closes it and, for a non-null station,
   * makes that station current and starts playback.
   */
  private void playStationFromId(final String stationId) {
    streamTask = new GetStationStream(stationId, new GetStationStream.OnStationStreamListener() {
      @Override public void onStart() {

        // The application state is reset before the lookup so the previous station does not stay
        // current.
        AppApplication.getInstance().reset();

        if (streamDialog==null) {
          streamDialog = new ProgressDialog(NewPlayerActivity.this);
          streamDialog.setMessage(getString(R.string.please_wait));
          streamDialog.setCanceledOnTouchOutside(false);

          streamDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
              // Back cancels the lookup. Returning false lets the dialog also handle the key in
              // its default way.
              if (keyCode==KeyEvent.KEYCODE_BACK) {
                if (streamTask!=null) {
                  streamTask.cancel();
                }
              }
              return false;
            }
          });
        }

        // The dialog is shown only while the activity window is alive.
        if (!isFinishing()) {
          streamDialog.show();
        }
      }

      @Override public void onCancel() {
        try {
          if (streamDialog!=null && streamDialog.isShowing()) {
            streamDialog.dismiss();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override public void onStreamResponse(StationModel station, String stream) {

        try {
          if (streamDialog!=null && streamDialog.isShowing()) {
            streamDialog.dismiss();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        // A null station means the stream lookup failed; the dialog has already been dismissed, so
        // nothing else happens. Play starts only when the media controller is connected; the
        // station is shown either way.
        if (station!=null) {
          // The new station becomes the shared current model before play is sent, so the playback
          // side and updateDataFromModel both read it.
          AppApplication.getInstance().setCurrentModel(station);

          if (isMediaControllerConnected()) {
            MediaControllerCompat.getMediaController(NewPlayerActivity.this).getTransportControls()
                .play();
          }

          FirebaseAnalyticsHelper.getInstance().sendAnalyticsEvent("shortcut_play_success");

          updateDataFromModel();

        }
      }
    });
  }


  /**
   * Pins a home-screen shortcut that relaunches this activity with the current station id. Android
   * O and later use ShortcutManager with the cached bitmap. Older versions send the launcher
   * install broadcast with the app icon resource.
   */
  private void sendShortcutBroadcast() {

    if (AppApplication.getInstance().getCurrentModel()==null) return;

    StationModel shortcutModel = AppApplication.getInstance().getCurrentModel();

    String stationId = shortcutModel.getStationId();
    String stationName = shortcutModel.getStationName();

    // This fallback is used when the background fetch has not finished or has failed.
    if (mShortcutBitmap==null) {
      mShortcutBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_notification_icon);
    }

    //Creating shortcut on Home screen.
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {

      //If shortcut already exist
      if (isShortcutExist(stationId)) {
        Toast.makeText(getApplicationContext(),
            getResources().getString(R.string.player_shortcut_existed, stationName),
            Toast.LENGTH_SHORT).show();
      } else {

        //Intent for playing station when user click on shortcut
        Intent addIntent = new Intent(getApplicationContext(), NewPlayerActivity.class);
        addIntent.putExtra(PLAYED_FROM_SHORTCUT, stationId);
        // ShortcutInfo requires the launch intent to have an action, and this one supplies it.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // The shortcut id is the station id, which is how isShortcutExist recognises a station
        // that is already pinned.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(this, stationId)
            .setIcon(Icon.createWithBitmap(mShortcutBitmap)).setShortLabel(stationName)
            .setIntent(addIntent).build();

        // A receiver is registered for each request. It fires once, when the pin callback
        // broadcast arrives, then shows the added toast, logs the event and unregisters itself.
        registerReceiver(new BroadcastReceiver() {
          @Override public void onReceive(Context context, Intent intent) {

            FirebaseAnalyticsHelper.getInstance().sendAnalyticsEvent("shortcut_created");

            Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.player_shortcut_added, stationName),
                Toast.LENGTH_SHORT).show();

            context.unregisterReceiver(this);
          }
        }, new IntentFilter("add_action"));

        Intent intent = new Intent("add_action");

        PendingIntent pendingIntent;

        // Android S and later require an explicit mutability flag on PendingIntents, so the
        // immutable form is used there. 123 is the request code.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
          pendingIntent = PendingIntent.getBroadcast(this, 123,
              intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
          pendingIntent = PendingIntent.getBroadcast(this, 123,
              intent, 0);
        }

        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
        if (shortcutManager!=null) {
          // The launcher asks the user to confirm. The callback broadcast fires only once the
          // shortcut is actually pinned.
          shortcutManager.requestPinShortcut(shortcut, pendingIntent.getIntentSender());
        }

      }

    } else {

      try {
        //Legacy launcher broadcast for installing the shortcut
        Intent addShortcutIntent = new Intent(getApplicationContext(),
            NewPlayerActivity.class);
        addShortcutIntent.putExtra(PLAYED_FROM_SHORTCUT, stationId);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addShortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, stationName);
        // The legacy path uses the app notification icon resource rather than the station bitmap.
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
            Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                R.drawable.ic_app_notification_icon));
        // Asks the launcher not to add a second copy of a shortcut with the same name.
        addIntent.putExtra("duplicate", false);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(addIntent);

        // The added toast is shown only above Android M.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.M) {
          Toast.makeText(getApplicationContext(),
              getResources().getString(R.string.player_shortcut_added, stationName),
              Toast.LENGTH_SHORT).show();
        }

        // The event is logged right after the broadcast is sent, without any confirmation from the
        // launcher.
        FirebaseAnalyticsHelper.getInstance().sendAnalyticsEvent("shortcut_created");

      } catch (Exception exp) {
        exp.printStackTrace();
      }

    }
  }

  /**
   * Returns true when a pinned shortcut has the given station id. Immutable shortcuts, such as
   * those declared in the manifest, are skipped. A missing ShortcutManager counts as no match.
   */
  @TargetApi(Build.VERSION_CODES.O)
  private boolean isShortcutExist(String stationId) {

    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
    if (shortcutManager==null) return false;

    boolean shortcutExists = false;

    for (ShortcutInfo shortcutInfo : shortcutManager.getPinnedShortcuts()) {
      if (!shortcutInfo.isImmutable()) {
        if (stationId.equals(shortcutInfo.getId())) {
          shortcutExists = true;
          break;
        }
      }
    }

    return shortcutExists;
  }

}
