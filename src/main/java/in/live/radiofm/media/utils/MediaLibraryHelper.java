/*
 * Builds the media-browser tree for radio stations, keyed by category. retrieveData must run
 * first: it fills an insertion-ordered map from category key to category data, loading favorites
 * and recent from the local database and leaving featured empty. getChildren turns the root id
 * into one browsable item per category, and a category id such as "__ROOT__/key_data_for_recent"
 * into playable station items. retrieveMedia hands a callback to GetRecommendedListTask that
 * parses the featured response, replaces the featured entry in the shared map and reports the
 * rebuilt children.
 */
package in.live.radiofm.media.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.database.DataSource;
import in.live.radiofm.media.models.MediaDataCompilerDM;
import in.live.radiofm.remote.asynctask.GetRecommendedListTask;
import in.live.radiofm.remote.model.StationModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaLibraryHelper {

    /**
     * Every id built by createMediaID starts with this segment, and getChildren only answers ids
     * that begin with it.
     */
    public static final String ID_MEDIA_ROOT = "__ROOT__";
    public static final String ID_MEDIA_EMPTY_ROOT = "_EMPTY_ROOT_";
    /**
     * Used as a metadata key holding a station's stream link rather than as a browse id; only
     * favorites entries get it.
     */
    public static final String ID_MEDIA_STREAM = "__STREAM__";

    /**
     * Compared by isValidCarPackage against a caller's package name.
     */
    private static final String AUTO_APP_PACKAGE_NAME = "com.google.android.projection.gearhead";
    private static final String WEAR_APP_PACKAGE_NAME = "com.google.android.wearable.app";

    /**
     * Ids are categories joined by '/', then optionally '|' and a leaf, e.g.
     * "__ROOT__/key_data_for_favorites|42".
     */
    private static final char LEAF_SEPARATOR = '|';
    private static final char CATEGORY_SEPARATOR = '/';

    /**
     * These keys serve as the map keys and as the second segment of category ids.
     */
    private static final String KEY_DATA_FOR_FEATURED = "key_data_for_featured";
    private static final String KEY_DATA_FOR_RECENT = "key_data_for_recent";
    private static final String KEY_DATA_FOR_FAVORITES = "key_data_for_favorites";

    /**
     * Insertion order decides the order of root children: favorites, recent, then featured.
     */
    private LinkedHashMap<String, MediaDataCompilerDM> stationListById;
    /**
     * Once true, retrieveData returns at once, so favorites and recent stay as first loaded for
     * the life of this instance.
     */
    private boolean isDataRetrieved = false;
    private Context context;

    private String[] rootItemValues;
    private DataSource dataSource;

    public MediaLibraryHelper(Context context) {
        this.context = context;
    }

    public void retrieveData() {

        if (isDataRetrieved)
            return;

        // The length of this resource array decides which categories are built: index 0 favorites,
        // 1 recent, 2 featured; a shorter array drops the later ones and extra values are ignored.
        rootItemValues = this.context.getResources().getStringArray(R.array.root_browsable_items_values);
        stationListById = new LinkedHashMap<>();

        dataSource = new DataSource(this.context);

        for (int i = 0; i < rootItemValues.length; i++) {
            switch (i) {
                case 0:
                    // Populate for Favorites
                    if (TextUtils.isEmpty(KEY_DATA_FOR_FAVORITES))
                        break;

                    // The data source is opened just for this read and closed right after.
                    dataSource.open();
                    List<StationModel> favList = dataSource.getFavoriteList();
                    dataSource.close();

                    MediaDataCompilerDM favItem = new MediaDataCompilerDM();
                    favItem.setCategoryName(this.context.getString(R.string.tab_favorites));
                    favItem.setBrowseFromApi(false);
                    favItem.setCategoryKey(KEY_DATA_FOR_FAVORITES);
                    favItem.setCategoryImageRes(R.drawable.ic_favorite_grey);

                    // An empty or null station image becomes "" for the art URI; favorites also
                    // carry the stream link under ID_MEDIA_STREAM.
                    List<MediaMetadataCompat> favMediaList = new ArrayList<>();
                    for (StationModel favStation : favList) {
                        favMediaList.add(
                                new MediaMetadataCompat.Builder()
                                        .putString(ID_MEDIA_STREAM, favStation.getStationStreamLink())
                                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, favStation.getStationId())
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, favStation.getStationName())
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, favStation.getStationName())
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, TextUtils.isEmpty(favStation.getStationImage()) ? "" : favStation.getStationImage())
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, favStation.getStationGenre())
                                        .build()
                        );
                    }

                    favItem.setMetadataList(favMediaList);
                    stationListById.put(KEY_DATA_FOR_FAVORITES, favItem);

                    break;
                case 1:
                    // Populate for Recent
                    if (TextUtils.isEmpty(KEY_DATA_FOR_RECENT))
                        break;

                    dataSource.open();
                    List<StationModel> recentList = dataSource.getAllRecent();
                    dataSource.close();

                    MediaDataCompilerDM recentItem = new MediaDataCompilerDM();
                    recentItem.setCategoryName(this.context.getString(R.string.tab_recent));
                    recentItem.setBrowseFromApi(false);
                    recentItem.setCategoryKey(KEY_DATA_FOR_RECENT);
                    recentItem.setCategoryImageRes(R.drawable.ic_history_grey600_36dp);

                    // Recent entries are built like favorites but without the stream link key.
                    List<MediaMetadataCompat> recentMediaList = new ArrayList<>();
                    for (StationModel recentStation : recentList) {
                        recentMediaList.add(
                                new MediaMetadataCompat.Builder()
                                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, recentStation.getStationId())
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, recentStation.getStationName())
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, recentStation.getStationName())
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, TextUtils.isEmpty(recentStation.getStationImage()) ? "" : recentStation.getStationImage())
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, recentStation.getStationGenre())
                                        .build()
                        );
                    }

                    recentItem.setMetadataList(recentMediaList);
                    stationListById.put(KEY_DATA_FOR_RECENT, recentItem);
                    break;
                case 2:
                    // Populate for Featured
                    if (TextUtils.isEmpty(KEY_DATA_FOR_FEATURED))
                        break;

                    MediaDataCompilerDM featuredItem = new MediaDataCompilerDM();
                    featuredItem.setCategoryName(this.context.getString(R.string.tab_featured));
                    // Only featured is marked as browsed from the API, which makes isBrowsable
                    // true for it alone.
                    featuredItem.setBrowseFromApi(true);
                    featuredItem.setCategoryKey(KEY_DATA_FOR_FEATURED);
                    featuredItem.setCategoryImageRes(R.drawable.ic_search);
                    // Starts empty; retrieveMedia replaces it with fetched stations.
                    featuredItem.setMetadataList(new ArrayList<MediaMetadataCompat>());

                    stationListById.put(KEY_DATA_FOR_FEATURED, featuredItem);

                    break;
            }
        }

        isDataRetrieved = true;
    }

    public static boolean isValidCarPackage(String packageName) {
        return AUTO_APP_PACKAGE_NAME.equals(packageName);
    }

    public static boolean isValidWearCompanionPackage(String packageName) {
        return WEAR_APP_PACKAGE_NAME.equals(packageName);
    }

    /**
     * Returns an empty list when context is null, for ids not starting with the root, and for
     * unknown category keys. Expects retrieveData to have filled the map.
     */
    public List<MediaBrowserCompat.MediaItem> getChildren(String mediaId) {

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        if (context == null)
            return mediaItems;

        // The root id yields one browsable item per category.
        if (ID_MEDIA_ROOT.equals(mediaId)) {
            for (MediaDataCompilerDM mediaDataCompilerDM : stationListById.values()) {
                mediaItems.add(createBrowsableMetadata(mediaDataCompilerDM));
            }
        } else if (mediaId.startsWith(ID_MEDIA_ROOT)) {
            // If a child media is requested, we simply populate a user's collection.
            String[] hierarchy = getHierarchy(mediaId);
            // Expects a second segment: "__ROOT__/key_data_for_recent" splits into ["__ROOT__",
            // "key_data_for_recent"], so hierarchy[1] is the category key.
            String key = hierarchy[1];

            if (stationListById != null && stationListById.containsKey(key)) {
                for (MediaMetadataCompat stationMetadata : stationListById.get(key).getMetadataList()) {
                    mediaItems.add(createMediaItem(stationMetadata));
                }
            }
        }
        return mediaItems;
    }

    /**
     * True only for a known key whose entry is marked browseFromApi, i.e. featured; any other key
     * gives false. The id needs a second segment, as in getChildren.
     */
    public boolean isBrowsable(String mediaId) {
        String[] hierarchy = getHierarchy(mediaId);
        String key = hierarchy[1];

        if (stationListById.containsKey(key)) {
            return stationListById.get(key).isBrowseFromApi();
        }

        return false;
    }

    private MediaBrowserCompat.MediaItem createBrowsableMetadata(MediaDataCompilerDM mediaData) {
        // With a null leaf the id is just "__ROOT__/<key>", which getChildren and getHierarchy
        // later split back into the key.
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(createMediaID(null, ID_MEDIA_ROOT, mediaData.getCategoryKey()))
                .setTitle(mediaData.getCategoryName())
                .setIconUri(getUriToDrawable(AppApplication.getInstance().getApplicationContext(), mediaData.getCategoryImageRes()))
                .build();
        // Marked browsable so the client asks for its children rather than playing it.
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private static Uri getUriToDrawable(Context context, int drawableId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + context.getResources().getResourcePackageName(drawableId)
                + '/' + context.getResources().getResourceTypeName(drawableId)
                + '/' + context.getResources().getResourceEntryName(drawableId));
    }

    private MediaBrowserCompat.MediaItem createMediaItem(MediaMetadataCompat metadata) {
        // Marked playable; the description carries the media id, titles, subtitle and art URI set
        // on the metadata.
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Joins categories with '/' and appends the leaf after '|': createMediaID("42", "__ROOT__",
     * "x") gives "__ROOT__/x|42"; a null leaf adds nothing.
     */
    private static String createMediaID(String leaf, String... categories) {
        StringBuilder sb = new StringBuilder();
        if (categories != null)
            for (int i = 0; i < categories.length; i++) {
                // A category containing either separator is rejected so getHierarchy can split the
                // id back unambiguously.
                if (!isValidCategory(categories[i])) {
                    throw new IllegalArgumentException("Invalid category: " + categories[0]);
                }
                sb.append(categories[i]);
                if (i < categories.length - 1) {
                    sb.append(CATEGORY_SEPARATOR);
                }
            }
        if (leaf != null) {
            sb.append(LEAF_SEPARATOR).append(leaf);
        }
        return sb.toString();
    }

    private static boolean isValidCategory(String category) {
        // A null category counts as valid.
        return category == null ||
                (category.indexOf(CATEGORY_SEPARATOR) < 0 && category.indexOf(LEAF_SEPARATOR) < 0);
    }

    public static String[] getHierarchy(String mediaID) {
        // Drops the leaf first, then splits on '/': "__ROOT__/key_data_for_recent|123" gives
        // ["__ROOT__", "key_data_for_recent"].
        int pos = mediaID.indexOf(LEAF_SEPARATOR);
        if (pos >= 0) {
            mediaID = mediaID.substring(0, pos);
        }
        return mediaID.split(String.valueOf(CATEGORY_SEPARATOR));
    }

    /**
     * Returns without calling back when callback is null, the key is empty or unknown, or the key
     * is not featured; only featured is fetched.
     */
    public void retrieveMedia(final String mediaId, final MediaCallback callback) {

        if (callback == null)
            return;

        final String[] hierarchy = getHierarchy(mediaId);
        final String key = hierarchy[1];

        // The id needs a second segment, since hierarchy[1] is read before this check.
        if (TextUtils.isEmpty(key) || !stationListById.containsKey(key)) {
            return;
        }

        if (!KEY_DATA_FOR_FEATURED.equals(key))
            return;

        // Got Featured now

        GetRecommendedListTask getRecommendedListTask = new GetRecommendedListTask(new GetRecommendedListTask.CallBack() {
            @Override
            public void onComplete(String result) {

                // The callback fires only when the response has success 1 and a non-empty data
                // array; every other outcome ends without it.
                List<MediaMetadataCompat> mediaMetadataCompatList = new ArrayList<>();
                List<StationModel> recommendedStationList = new ArrayList<>();

                if (result != null && result.length() != 0) {
                    try {
                        JSONObject tResponse = new JSONObject(result);
                        int status = tResponse.getInt("success");
                        // The value is unused, but getString throws JSONException when "message"
                        // is missing, so such a response is dropped.
                        tResponse.getString("message");

                        if (status == 1) {
                            if (tResponse.has("data") && tResponse.get("data") instanceof JSONArray) {
                                JSONArray tDataArray = tResponse.getJSONArray("data");
                                if (tDataArray.length() > 0) {
                                    for (int i = 0; i < tDataArray.length(); i++) {
                                        // Every field is read with getString, so one station
                                        // missing a field throws and the whole response is
                                        // discarded at the catch below.
                                        JSONObject stationObject = tDataArray.getJSONObject(i);
                                        StationModel station = new StationModel();
                                        station.setStationId(stationObject.getString("st_id"));
                                        station.setStationName(stationObject.getString("name"));
                                        station.setStationImage(stationObject.getString("image"));
                                        station.setStationGenre(stationObject.getString("genre"));
                                        station.setStationRegion(stationObject.getString("region"));
                                        station.setStationStreamLink(stationObject.getString("st_link"));
                                        station.setStationCountryName(stationObject.getString("country_name"));

                                        recommendedStationList.add(station);
                                    }

                                    for (StationModel recommendedStation : recommendedStationList) {
                                        mediaMetadataCompatList.add(
                                                new MediaMetadataCompat.Builder()
                                                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, recommendedStation.getStationId())
                                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, recommendedStation.getStationName())
                                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, recommendedStation.getStationName())
                                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, TextUtils.isEmpty(recommendedStation.getStationImage()) ? "" : recommendedStation.getStationImage())
                                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, recommendedStation.getStationGenre())
                                                        .build()
                                        );
                                    }

                                    // Keeps the existing entry's category name while swapping in
                                    // the fetched station list.
                                    MediaDataCompilerDM featuredItem = new MediaDataCompilerDM();
                                    featuredItem.setCategoryName(stationListById.get(key).getCategoryName());
                                    featuredItem.setBrowseFromApi(true);
                                    featuredItem.setCategoryKey(KEY_DATA_FOR_FEATURED);
                                    featuredItem.setCategoryImageRes(R.drawable.ic_search);
                                    featuredItem.setMetadataList(mediaMetadataCompatList);

                                    // Removing before putting places the re-inserted entry at the
                                    // end of the map's iteration order.
                                    if (stationListById.containsKey(key))
                                        stationListById.remove(key);
                                    stationListById.put(key, featuredItem);

                                    // Rebuilds the children from the updated map for the same id,
                                    // so the caller receives the fetched stations as playable
                                    // items.
                                    callback.onComplete(getChildren(mediaId));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error is only printed; the callback is not invoked.
                        e.printStackTrace();
                    }
                }
            }

            // Does nothing, so on an error the caller's callback is never invoked.
            @Override
            public void onError() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Receives the children of a category once retrieveMedia has refreshed it.
     */
    public interface MediaCallback {

        void onComplete(List<MediaBrowserCompat.MediaItem> mediaItems);

    }

}
