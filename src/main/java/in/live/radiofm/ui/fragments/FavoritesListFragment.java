/*
 * Shows the stored favorite stations in a vertical list and lets the user play one or open a
 * delete-and-share menu for it. The list is read from DataSource when the view is created, again
 * each time the page becomes the shown menu page, and on each EventBus message of type 2100; bus
 * registration is held from onAttach to onDetach. The adapter reports rows by position, and those
 * positions index into mStationsList. Whenever any favorites exist, that list holds an ad
 * placeholder at index 0 ahead of the stations. Playing a row hands the whole mixed list and the
 * row's position to MediaDataHelper, then starts playback and opens the player screen.
 */
package in.live.radiofm.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.media.utils.MediaDataHelper;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.GoogleNativeAdModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.MediaBaseActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;
import in.live.radiofm.ui.adapters.FavoriteStationAdapter;
import in.live.radiofm.utils.EventBusMessageType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives both row taps and taps on a row's child view from FavoriteStationAdapter, which it
 * registers itself with in onCreateView.
 */
public class FavoritesListFragment extends Fragment implements FavoriteStationAdapter.SearchedItemClickedListener,
        FavoriteStationAdapter.SearchedItemChildClickedListener {
    private RecyclerView mFavoriteList_rv;
    private DataSource mDataSource;
    /**
     * Holds StationModel entries mixed with a GoogleNativeAdModel at the front, so every read by
     * position checks the type before casting.
     */
    private List<Object> mStationsList;
    private FavoriteStationAdapter mStationsAdapter;
    /**
     * Shown in place of the list when there are no favorites, and hidden when there are.
     */
    private ConstraintLayout mAdViewContainer_cl;
    private AdView mPlayerBannerAd;
    /**
     * Receives the ad view built by loadPlayerBannerAd once it loads, and is hidden if loading
     * fails.
     */
    private FrameLayout mPlayerBannerContainer;

    public FavoritesListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here lets onEventReceived run while the fragment is attached; it must stay
        // paired with the unregister in onDetach, because EventBus rejects a second registration
        // of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        mAdViewContainer_cl = view.findViewById(R.id.native_banner_ad_container);
        mPlayerBannerContainer = view.findViewById(R.id.id_native_exit_ad_container);
        mFavoriteList_rv = view.findViewById(R.id.favorite_rv);
        mFavoriteList_rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mStationsList = new ArrayList<>();
        // The adapter is given the same list object the fragment later refills, and
        // getFavoriteStationsList hands it over again through setDataList after each reload.
        mStationsAdapter = new FavoriteStationAdapter(getActivity(), mStationsList);
        mStationsAdapter.setSearchedItemClickListener(FavoritesListFragment.this);
        mStationsAdapter.setSearchedItemChildClickListener(FavoritesListFragment.this);
        mFavoriteList_rv.setAdapter(mStationsAdapter);
        // Loaded here as well, since a page shown before its view exists gets no later reload
        getFavoriteStationsList();
        return view;
    }

    /**
     * The list is refreshed each time this page becomes the shown menu page, not on resume;
     * isVisible guards against calls before the view exists, which onCreateView then loads.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible){//Reload when the page is shown
            if(isVisible()) {
                getFavoriteStationsList();
            }
        }
    }

    @Override
    public void onSearchedItemClicked(View view, int pos) {
        // A position of -1 means the adapter has no position for the row; the type check also
        // skips the ad entry at index 0, so tapping it does nothing.
        if(pos != -1 && pos < mStationsList.size() && mStationsList.get(pos) instanceof StationModel) {
            StationModel model = (StationModel) mStationsList.get(pos);
            try {
                if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                    // The cast requires the host activity to extend MediaBaseActivity, or the
                    // ClassCastException is caught below; while the media controller is not
                    // connected the tap is ignored with no message.
                    if(((MediaBaseActivity)getActivity()).isMediaControllerConnected()) {
                        AppApplication.getInstance().setCurrentModel(model);
                        // The playlist is the mixed list including the ad entry, so pos is passed
                        // unchanged; with favorites A and B, tapping B gives pos 2 in the list
                        // [ad, A, B].
                        MediaDataHelper.getInstance().setCurrentPlaylist(mStationsList, pos);
                        // Playback is requested after the current model and playlist are set,
                        // since play() itself carries no station.
                        MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                        AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Favorite");
                        Intent intent = new Intent(getActivity(), NewPlayerActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSearchedItemChildClicked(View view, int pos) {
        // A tap on a row's child view opens the per-station menu anchored to that view.
        showPopup(view, pos);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType message) {
        switch (message.getEventType()) {
            case 2100://Favorites list changed
                getFavoriteStationsList();
                break;
        }
    }

    private void getFavoriteStationsList() {
        // An existing non-empty list is cleared in place, keeping the object the adapter already
        // holds; an empty or null list is replaced with a new one.
        if(mStationsList != null && mStationsList.size() > 0) {
            mStationsList.clear();
        }else {
            mStationsList = new ArrayList<>();
        }

        if(mDataSource == null) {
            // Created lazily on the first load, bound to the current activity.
            mDataSource = new DataSource(getActivity());
        }
        // The database is opened before the size query and closed once the rows are copied out.
        mDataSource.open();
        int listCount = mDataSource.getFavoriteListSize();
        if(listCount > 0) {
            mStationsList.addAll(mDataSource.getFavoriteList());
            // Added after the stations so it lands at index 0; with three favorites the list grows
            // to four entries and the stations move to indexes 1 through 3.
            addNativeAdModel();//Add native ad at first position
            mStationsAdapter.setDataList(mStationsList);
            mFavoriteList_rv.setVisibility(View.VISIBLE);
            mAdViewContainer_cl.setVisibility(View.GONE);
            mDataSource.close();
        }else {
            // With no favorites the list view is hidden, the empty-state container is shown, and
            // no ad entry is added.
            mFavoriteList_rv.setVisibility(View.GONE);
            mAdViewContainer_cl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats the position and type checks of onSearchedItemClicked, so no menu opens for the ad
     * entry or for an out-of-range position.
     */
    private void showPopup(View view, final int position) {
        if(position != -1 && mStationsList.size() > position && mStationsList.get(position) instanceof StationModel) {
            final StationModel model = (StationModel) mStationsList.get(position);
            // No popup is built for a missing or finishing activity, as it would have no live
            // window to attach to.
            if(model != null && getActivity() != null && !getActivity().isFinishing()) {
                final PopupMenu menu = new PopupMenu(getActivity(), view);
                menu.inflate(R.menu.favorite_drop_down_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            switch (item.getItemId()) {
                                case R.id.id_favorite_delete:
                                    try {
                                        // Removal goes through the application object; this
                                        // handler does not reload the list itself.
                                        AppApplication.getInstance().removeStationFromFavorite(model);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case R.id.id_favorite_share:
                                    try {
                                        AppApplication.getInstance().shareStation(model);
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }catch (Exception e) {
                        }
                        // Returning false reports the item click to PopupMenu as not consumed.
                        return false;
                    }
                });
                menu.show();
            }
        }
    }

    private void addNativeAdModel() {
        try {
            // Inserting at index 0 shifts every station one place later.
            mStationsList.add(0, new GoogleNativeAdModel());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a rectangle ad view 250 dp tall and loads it with a listener that places it into
     * mPlayerBannerContainer on success.
     */
    private void loadPlayerBannerAd() {
        if(getActivity() != null && !getActivity().isFinishing()) {
            mPlayerBannerAd = new AdView(getActivity(), getString(R.string.app_exit_medium_rectangle_ad_key), AdSize.RECTANGLE_HEIGHT_250);
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    mPlayerBannerContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if(mPlayerBannerContainer != null) {
                        mPlayerBannerContainer.removeAllViews();
                        if(mPlayerBannerAd != null) {
                            // A view that already has a parent cannot be added to another, so it
                            // is detached first; this matters if a load callback runs more than
                            // once.
                            if(mPlayerBannerAd.getParent() != null) {
                                ((ViewGroup)mPlayerBannerAd.getParent()).removeView(mPlayerBannerAd);
                            }
                            mPlayerBannerContainer.addView(mPlayerBannerAd);
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
            // The listener is attached through the load config, so its callbacks belong to this
            // load request.
            mPlayerBannerAd.loadAd(mPlayerBannerAd.buildLoadAdConfig().withAdListener(adListener).build());
        }
    }
}
