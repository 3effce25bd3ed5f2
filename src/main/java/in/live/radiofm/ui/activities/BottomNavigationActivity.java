package in.live.radiofm.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import in.live.radiofm.R;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.AlarmModel;
import in.live.radiofm.ui.fragments.FavoritesListFragment;
import in.live.radiofm.ui.fragments.HomeFragment;
import in.live.radiofm.ui.fragments.SearchFragment;
import in.live.radiofm.ui.fragments.SettingsFragment;
import in.live.radiofm.utils.adshelper.NativeAdLoader;
import in.live.radiofm.utils.alarmhelper.AlarmHelper;

/**
 * Main screen: home, search, favorites and settings pages behind a bottom navigation bar. When it
 * is opened by an alarm (AlarmHelper.KEY_ALARM) or a shortcut ("id"), it plays that station as
 * soon as the media browser is connected and opens the player.
 */
public class BottomNavigationActivity extends MediaBaseActivity implements HomeFragment.HomePlayerUpdate,
        NativeAdLoader.OnBannerAdListener {

    private static final int PAGE_HOME = 0;
    private static final int PAGE_SEARCH = 1;
    private static final int PAGE_FAVORITES = 2;
    private static final int PAGE_SETTINGS = 3;
    private static final int PAGE_COUNT = 4;
    /**
     * The media browser connects asynchronously, so the station request is retried at this
     * interval until the controller is there.
     */
    private static final long PLAY_RETRY_DELAY_MS = 500L;

    private ViewPager2 mViewPager;
    private BottomNavigationView mBottomNavigationView;
    private LinearLayout mBannerContainer;

    private Handler mHandler;
    private String mPendingStationId;
    private Bundle mPendingExtras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so that a HomeFragment restored after a recreate (for
        // example a language change) is hooked up too, not only the ones the adapter creates.
        getSupportFragmentManager().addFragmentOnAttachListener(new FragmentOnAttachListener() {
            @Override
            public void onAttachFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment) {
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).setHomePlayerUpdateListener(BottomNavigationActivity.this);
                }
            }
        });
        super.onCreate(savedInstanceState);
        // The theme must be chosen before setContentView, because views inflated afterwards take
        // their colours from it.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_bottom_navigation);

        mHandler = new Handler(Looper.getMainLooper());
        mBannerContainer = findViewById(R.id.banner_container);

        mViewPager = findViewById(R.id.bottom_navigation_view_pager);
        // Pages change only through the navigation bar; the home page scrolls sideways itself.
        mViewPager.setUserInputEnabled(false);
        mViewPager.setAdapter(new BottomNavigationPagerAdapter(this));

        mBottomNavigationView = findViewById(R.id.bottom_navigation_view);
        mBottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.bottom_navigation_home:
                        mViewPager.setCurrentItem(PAGE_HOME, false);
                        return true;
                    case R.id.bottom_navigation_search:
                        mViewPager.setCurrentItem(PAGE_SEARCH, false);
                        return true;
                    case R.id.bottom_navigation_favorites:
                        mViewPager.setCurrentItem(PAGE_FAVORITES, false);
                        return true;
                    case R.id.bottom_navigation_settings:
                        mViewPager.setCurrentItem(PAGE_SETTINGS, false);
                        return true;
                }
                return false;
            }
        });

        // A recreated screen keeps its launch intent, which must not start the station again.
        if (savedInstanceState == null && isPlayingFromOtherSources()) {
            playFromOtherSources(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (isPlayingFromOtherSources(intent)) {
            playFromOtherSources(intent);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mPlayRunnable);
        super.onDestroy();
    }

    /**
     * Takes the station id from the alarm extra, or else from the shortcut extra "id", and plays it
     * once the media controller is connected. An alarm that started this screen directly (the
     * AlarmManager path up to Android P) also gets its next repeat set here, since no notification
     * step did it.
     */
    private void playFromOtherSources(Intent intent) {
        String stationId = null;
        if (intent.hasExtra(AlarmHelper.KEY_ALARM)) {
            stationId = intent.getStringExtra(AlarmHelper.KEY_ALARM);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                resetAlarm(intent.getIntExtra(AlarmHelper.KEY_ALARM_ID, 0));
            }
        } else if (intent.hasExtra(PLAYED_FROM_SHORTCUT)) {
            stationId = intent.getStringExtra(PLAYED_FROM_SHORTCUT);
        }
        if (TextUtils.isEmpty(stationId)) {
            return;
        }
        mPendingStationId = stationId;
        mPendingExtras = intent.getExtras();
        mHandler.removeCallbacks(mPlayRunnable);
        mHandler.post(mPlayRunnable);
    }

    /**
     * Asks the music service to play the pending station by its id (PlaybackManager looks the
     * stream up by station id), then opens the player. Until the controller is connected it tries
     * again later.
     */
    private final Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || mPendingStationId == null) {
                return;
            }
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(BottomNavigationActivity.this);
            if (isMediaControllerConnected() && controller != null) {
                controller.getTransportControls().playFromMediaId(mPendingStationId, mPendingExtras);
                mPendingStationId = null;
                mPendingExtras = null;
                startActivity(new Intent(BottomNavigationActivity.this, NewPlayerActivity.class));
            } else {
                mHandler.postDelayed(this, PLAY_RETRY_DELAY_MS);
            }
        }
    };

    private void resetAlarm(int alarmId) {
        DataSource dataSource = new DataSource(getApplicationContext());
        dataSource.open();
        AlarmModel alarmModel = dataSource.getAlarm(String.valueOf(alarmId));
        dataSource.close();
        if (alarmModel != null) {
            new AlarmHelper(this).resetNextAlarm(alarmModel);
        }
    }

    /**
     * HomeFragment declares this but never calls it; this screen has no player of its own to
     * refresh.
     */
    @Override
    public void updateHomePlayer() {
    }

    /**
     * The home banner is shown only while the home page has data; offline or on an error it is
     * removed.
     */
    @Override
    public void updateHomeBannerAd(boolean isHomeDataLoaded) {
        if (isHomeDataLoaded) {
            NativeAdLoader.getInstance().getHomeBannerAd(this);
        } else {
            mBannerContainer.removeAllViews();
            mBannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerAdLoaded(AdView adView) {
        mBannerContainer.removeAllViews();
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            mBannerContainer.addView(adView);
            mBannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One page per navigation item. FragmentStateAdapter calls setMenuVisibility(true) on the page
     * that becomes current and false on the others, which is when FavoritesListFragment reloads.
     */
    private static class BottomNavigationPagerAdapter extends FragmentStateAdapter {

        BottomNavigationPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case PAGE_SEARCH:
                    return new SearchFragment();
                case PAGE_FAVORITES:
                    return new FavoritesListFragment();
                case PAGE_SETTINGS:
                    return new SettingsFragment();
                default:
                    return new HomeFragment();
            }
        }

        @Override
        public int getItemCount() {
            return PAGE_COUNT;
        }
    }
}
