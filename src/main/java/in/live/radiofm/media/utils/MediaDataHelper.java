package in.live.radiofm.media.utils;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.remote.model.GoogleNativeAdModel;
import in.live.radiofm.remote.model.NativeAdTempModel;
import in.live.radiofm.remote.model.StationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the playlist being played, its position and the playing station id,
 * shared through the single eager instance.
 */
public class MediaDataHelper {

    private static final MediaDataHelper ourInstance = new MediaDataHelper();
    private List<Object> mCurrentPlaylist;
    private int mCurrentPosition;
    private String mCurrentPlayingId;
    private DataSource mDataSource;

    public static MediaDataHelper getInstance() {
        return ourInstance;
    }

    private MediaDataHelper() {
    }

    /**
     * An empty or unset playlist is rebuilt from the recent-station table on every call, so the
     * result may change between calls until a non-empty list is set.
     */
    public List<Object> getCurrentPlaylist() {
        if (mCurrentPlaylist == null || mCurrentPlaylist.size() == 0) {

            // Current Playlist is empty so create with Recent List

            if (mDataSource == null)
                mDataSource = new DataSource(AppApplication.getInstance().getApplicationContext());

            mDataSource.open();
            List<StationModel> tRecentList = mDataSource.getAllRecent();
            mDataSource.close();

            mCurrentPlaylist = new ArrayList<>();
            mCurrentPlaylist.addAll(tRecentList);
        }
        return mCurrentPlaylist;
    }

    public void setCurrentPlaylist(List<Object> mCurrentPlaylist, int position) {
        this.mCurrentPlaylist = new ArrayList<>();
        this.mCurrentPlaylist.addAll(mCurrentPlaylist);
        this.mCurrentPosition = position;

        // Throws IndexOutOfBoundsException on an empty list. Only a leading ad (the lists' Google
        // native ad or a NativeAdTempModel) is dropped; ads elsewhere in the list stay.
        if (this.mCurrentPlaylist.get(0) instanceof NativeAdTempModel || this.mCurrentPlaylist.get(0) instanceof GoogleNativeAdModel) {
            this.mCurrentPlaylist.remove(0);
            // The position moves back by one to match the shortened list, e.g. position 3 becomes
            // 2. Without a leading ad the position is kept as given.
            this.mCurrentPosition = position - 1;
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public boolean isCurrentPlaylistAvailable() {
        return mCurrentPlaylist != null && mCurrentPlaylist.size() > 0;
    }

    public void setCurrentPosition(int mCurrentPosition) {
        this.mCurrentPosition = mCurrentPosition;
    }

    public void setCurrentStationId(String mCurrentPlayingId) {
        this.mCurrentPlayingId = mCurrentPlayingId;
    }

    public String getCurrentPlayingId() {
        return mCurrentPlayingId;
    }
}
