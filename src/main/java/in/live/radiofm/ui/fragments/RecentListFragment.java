/*
 * Lists recently played stations read from DataSource and plays one when the user taps it. The
 * list is read when the view is created and again each time the host activity receives an
 * ADDED_TO_RECENT broadcast, which the inner RecentListener catches while the view exists.
 * EventBus messages of types 2100 and 2200, received between onAttach and onDetach, redraw the
 * rows without reading the database. Unlike the favorites page, a tap sets only the current
 * station and starts playback, leaving MediaDataHelper's playlist untouched.
 */
package in.live.radiofm.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.NativeAdTempModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.MediaBaseActivity;
import in.live.radiofm.ui.adapters.RecentStationsAdapter;
import in.live.radiofm.utils.EventBusMessageType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles row taps through ItemClickedListener, which is set on the adapter in onCreateView.
 */
public class RecentListFragment extends Fragment implements RecentStationsAdapter.ItemClickedListener {
    private TextView mEmptyList_tv;
    /**
     * Held in a field so that onDestroyView unregisters the same receiver instance that
     * onCreateView registered.
     */
    private RecentListener mListener;
    private DataSource mDataSource;
    /**
     * Replaced by a new list on each reload rather than cleared in place.
     */
    private List<Object> mStationsList;
    private RecentStationsAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataSource = new DataSource(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        RecyclerView recentList = view.findViewById(R.id.recent_rv);
        mEmptyList_tv = view.findViewById(R.id.recent_tv);
        recentList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mStationsList = new ArrayList<>();
        // The adapter starts with the empty list created just above; data reaches it through
        // setDataList in getRecentStationsList.
        mAdapter = new RecentStationsAdapter(getActivity(), mStationsList);
        mAdapter.setItemClickListener(RecentListFragment.this);
        recentList.setAdapter(mAdapter);
        try {
            IntentFilter recentFilter = new IntentFilter();
            // Only broadcasts carrying this action reach the receiver, and onReceive checks the
            // action again.
            recentFilter.addAction(RecentListFragment.RecentListener.RECENT_ADDED);
            mListener = new RecentListFragment.RecentListener();
            if(getActivity() != null){
                // The receiver is registered on the activity, so it must be unregistered on that
                // same activity in onDestroyView, which pairs with this onCreateView; both run
                // whether or not the activity is finishing.
                getActivity().registerReceiver(mListener, recentFilter);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Loaded directly on view creation, as the favorites page also does.
        getRecentStationsList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered also when the activity is finishing, so no receiver outlives this view.
        if(getActivity() != null){
            getActivity().unregisterReceiver(mListener);
        }
    }

    @Override
    public void onItemClicked(View view, int position, StationModel model) {
        try {
            if(getActivity() != null && !getActivity().isFinishing()) {
                if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                    // The cast requires a MediaBaseActivity host; a tap while the controller is
                    // disconnected is ignored with no message.
                    if(((MediaBaseActivity)getActivity()).isMediaControllerConnected()) {
                        AppApplication.getInstance().setCurrentModel(model);
                        // Playback is requested after the current model is set, since play()
                        // carries no station.
                        MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                        AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Recent");
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType message) {
        switch (message.getEventType()) {
            case 2100://Favorites list changed
                // As on the other pages, type 2100 redraws only a non-empty adapter, while type
                // 2200 redraws regardless.
                if(mAdapter != null && mAdapter.getItemCount() > 0) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 2200:
                if(mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Reads the recent rows only when the stored count is above zero; for a count of zero nothing
     * is read and the empty text is shown.
     */
    private void getRecentStationsList() {
        if(mDataSource == null) {
            mDataSource = new DataSource(getActivity());
        }
        mDataSource.open();
        int listCount = mDataSource.getRecentListSize();
        if (listCount > 0) {
            // A fresh list is built on each reload, so the adapter gets a new reference through
            // setDataList.
            mStationsList = new ArrayList<>();
            mStationsList.addAll(mDataSource.getAllRecent());
            // The database is closed as soon as the rows are copied out.
            mDataSource.close();
            if (mStationsList != null && mStationsList.size() > 0) {
                mAdapter.setDataList(mStationsList);
            }
            mEmptyList_tv.setVisibility(View.GONE);
        }else {
            mEmptyList_tv.setVisibility(View.VISIBLE);
        }
    }

    private void addNativeAdModel() {
        try {
            mStationsList.add(0, new NativeAdTempModel());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared as an inner, non-static class so that onReceive can call getRecentStationsList on
     * the enclosing fragment.
     */
    public class RecentListener extends BroadcastReceiver {
        /**
         * The receiver matches broadcasts by this exact action string, so senders must use the
         * same constant.
         */
        public static final String RECENT_ADDED = "ADDED_TO_RECENT";
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored without reloading.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (RECENT_ADDED.equals(action)) {
                getRecentStationsList();
            }
        }
    }
}
