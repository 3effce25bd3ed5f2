/*
 * Mutable holder for one browse category: its display name, image resource, key, a flag for API
 * browsing and the media items under it. Callers fill it through setters and read it back through
 * getters, with no validation anywhere.
 */
package in.live.radiofm.media.models;

import android.support.v4.media.MediaMetadataCompat;

import java.util.List;

public class MediaDataCompilerDM {
    private String categoryName;
    /**
     * Stays 0 until set, as Java defaults an unset int field to 0.
     */
    private int categoryImageRes;
    private boolean browseFromApi;
    /**
     * The setter stores the caller's list reference and the getter returns that same list, so
     * later changes to it show through here.
     */
    private List<MediaMetadataCompat> metadataList;
    private String categoryKey;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryImageRes() {
        return categoryImageRes;
    }

    public void setCategoryImageRes(int categoryImageRes) {
        this.categoryImageRes = categoryImageRes;
    }

    public boolean isBrowseFromApi() {
        return browseFromApi;
    }

    public void setBrowseFromApi(boolean browseFromApi) {
        this.browseFromApi = browseFromApi;
    }

    public List<MediaMetadataCompat> getMetadataList() {
        return metadataList;
    }

    public void setMetadataList(List<MediaMetadataCompat> metadataList) {
        this.metadataList = metadataList;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }
}
