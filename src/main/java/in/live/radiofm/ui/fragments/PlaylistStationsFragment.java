/*
 * Shows the playlist that MediaDataHelper currently holds, scrolled to its current position, and
 * plays a station when the user taps it. The list is filled once in onViewCreated from that shared
 * playlist; when none is available the empty text reads "Playlist unavailable" instead. A tap sets
 * the application's current station, marks it in the adapter if a playlist exists, and starts
 * playback through the media controller. EventBus messages of types 2100 and 2200, received
 * between onAttach and onDetach, redraw the existing rows without rereading the playlist.
 */
package in.live.radiofm.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.utils.MediaDataHelper;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.MediaBaseActivity;
import in.live.radiofm.ui.adapters.PlaylistStationsAdapter;
import in.live.radiofm.utils.EventBusMessageType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Gets row taps through OnListItemClickListener, which is passed to the adapter's constructor in
 * onViewCreated.
 */
public class PlaylistStationsFragment extends Fragment implements PlaylistStationsAdapter.OnListItemClickListener {
    private PlaylistStationsAdapter mAdapter;
    private RecyclerView mStations_rv;
    private TextView mEmptyList_tv;

    public PlaylistStationsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach, so events arrive only while the fragment is
        // attached.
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
        // Reuses the recent list's layout, so its views are looked up by the recent_tv and
        // recent_rv ids.
        return inflater.inflate(R.layout.fragment_recent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyList_tv = view.findViewById(R.id.recent_tv);
        mStations_rv = view.findViewById(R.id.recent_rv);
        mStations_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty and is filled below only when a shared playlist exists.
        mAdapter = new PlaylistStationsAdapter(getActivity(), PlaylistStationsFragment.this);
        mStations_rv.setAdapter(mAdapter);
        if(MediaDataHelper.getInstance().isCurrentPlaylistAvailable()) {
            mAdapter.addList(MediaDataHelper.getInstance().getCurrentPlaylist());
            // Moves the view to the playing station's index in the shared playlist, so the current
            // row is on screen on open.
            mStations_rv.scrollToPosition(MediaDataHelper.getInstance().getCurrentPosition());
            mEmptyList_tv.setVisibility(View.GONE);
        }else {
            mEmptyList_tv.setText("Playlist unavailable");
            mEmptyList_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListItemClick(StationModel model, int position) {
        try {
            if(getActivity() != null && !getActivity().isFinishing()) {
                if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                    // The cast requires a MediaBaseActivity host; a tap while the controller is
                    // disconnected is ignored with no message.
                    if(((MediaBaseActivity)getActivity()).isMediaControllerConnected()) {
                        AppApplication.getInstance().setCurrentModel(model);
                        if(MediaDataHelper.getInstance().isCurrentPlaylistAvailable()) {
                            // The id is read back from the model just set, so the adapter marks
                            // the tapped station as current before playback starts.
                            mAdapter.setCurrentStationId(AppApplication.getInstance().getCurrentModel().getStationId());
                        }
                        // Playback is requested after the current model is set, since play()
                        // carries no station.
                        MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                        AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Player");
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
                // For type 2100 rows are redrawn only when the adapter has items, while type 2200
                // redraws regardless.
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
}
