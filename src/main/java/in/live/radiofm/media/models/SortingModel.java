package in.live.radiofm.media.models;

/**
 * One option of the sort dialog: the label shown and whether the user picked it.
 */
public class SortingModel {

    private String mSortOptionName;
    private boolean mSelected;

    public SortingModel(String sortOptionName, boolean selected) {
        this.mSortOptionName = sortOptionName;
        this.mSelected = selected;
    }

    public String getSortOptionName() {
        return mSortOptionName;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }
}
