/*
 * Feeds a RecyclerView of station search results that may include Google native ad rows, all held
 * in one List<Object>. getItemViewType picks the row kind from each element's class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills station rows from
 * the model plus AppApplication's current station and playing flag. Ad rows request and insert
 * their own ad when their holder is built. Row clicks and more-options clicks go to two separate
 * listeners set by the caller.
 */
package in.live.radiofm.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.model.GoogleNativeAdModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.utils.adshelper.NativeAdLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SearchStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds; any element that is not a GoogleNativeAdModel counts as a list item.
     */
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private static final int VIEW_TYPE_GOOGLE_ADS = 11100;

    /**
     * Kept as an Activity because populateNativeAdView uses its layout inflater.
     */
    private Activity context;
    private SearchedItemClickedListener mListener;
    private SearchedItemChildClickedListener mChildListener;

    /**
     * mFullStationList gets the same copied contents as mStationDataList in setDataList and is not read
     * anywhere else in this class.
     */
    private List<Object> mStationDataList, mFullStationList;

    /**
     * Keeps the caller's list without copying, so it must be non-null for getItemCount;
     * mFullStationList stays null until setDataList runs.
     */
    public SearchStationAdapter(Activity context, List<Object> stationList) {
        this.mStationDataList = stationList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_GOOGLE_ADS) {
            // google native ad
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ad_container, parent, false);
            return new GoogleAdViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommended_list_item, parent, false);
        return new StationAdapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only StationModel elements are filled; ad rows fill themselves, and any other element
        // keeps its layout as inflated.
        if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
            if (mStationDataList.get(position) instanceof StationModel) {
                StationModel stationModel = (StationModel) mStationDataList.get(position);
                StationAdapterViewHolder stationViewHolder = (StationAdapterViewHolder) holder;

                if (stationModel != null) {
                    stationViewHolder.stationName.setText(stationModel.getStationName());
                    stationViewHolder.stationDetails.setText(getStationDetailsText(stationModel));
                    stationViewHolder.stationCountry_tv.setText(stationModel.getStationCountryName());
                    // The more-options button is tagged with the bound StationModel, since its
                    // click reports only a position.
                    stationViewHolder.stationMore.setTag(stationModel);

                    // The image is always requested through Glide, even for an empty URL, with the
                    // default drawable as placeholder and error image.
                    Glide.with(context).load(stationModel.getStationImage())
                            .dontAnimate()
                            .transform(new CenterCrop(), new RoundedCorners(12))
                            .apply(new RequestOptions().error(R.drawable.ic_station_default)
                                    .placeholder(R.drawable.ic_station_default))
                            .into(stationViewHolder.stationImg_iv);

                    // Current-station highlight: a matching id, compared ignoring case, gets a
                    // tinted background and the current_playing animation while playing; other
                    // rows are reset to transparent with the indicator hidden, clearing state from
                    // a recycled holder. With no current model both are left as they were.
                    StationModel model = AppApplication.getInstance().getCurrentModel();
                    if (model != null) {
                        String stationId = model.getStationId();
                        if (stationModel.getStationId().equalsIgnoreCase(stationId)) {
                            stationViewHolder.mParent_cl.setBackgroundColor(Color.parseColor("#335661a9"));
                            if (AppApplication.getInstance().isPlaying()) {
                                stationViewHolder.mCurrentPlaying_iv.setVisibility(View.VISIBLE);
                                Glide.with(context)
                                        .load(R.raw.current_playing)
                                        .into(stationViewHolder.mCurrentPlaying_iv);
                            } else {
                                stationViewHolder.mCurrentPlaying_iv.setVisibility(View.GONE);
                            }
                        } else {
                            stationViewHolder.mCurrentPlaying_iv.setVisibility(View.GONE);
                            stationViewHolder.mParent_cl.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                    // Runs last so the paid background replaces the background set above; only "Y"
                    // in any case qualifies.
                    if (stationModel.getPaidStation() != null) {
                        if (stationModel.getPaidStation().equalsIgnoreCase("Y")) {
                            stationViewHolder.mParent_cl.setBackgroundResource(R.drawable.ic_station_paid_weekly_bg);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mStationDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // GoogleNativeAdModel selects the ad row; every other element, station or not, gets a
        // station row.
        if (mStationDataList.get(position) instanceof GoogleNativeAdModel) {
            return VIEW_TYPE_GOOGLE_ADS;
        }
        return VIEW_TYPE_LIST_ITEM;
    }

    /**
     * Fills both lists with copies of stationList, so edits to the caller's list do not reach the
     * adapter, then redraws all rows.
     */
    public void setDataList(List<Object> stationList) {
        this.mStationDataList = new ArrayList<Object>();
        this.mFullStationList = new ArrayList<Object>();

        this.mStationDataList.addAll(stationList);
        this.mFullStationList.addAll(stationList);
        notifyDataSetChanged();
    }

    /**
     * Search result row holder; the row and its more-options button share one onClick and are told
     * apart by view id.
     */
    private class StationAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mParent_cl;
        private ImageView mCurrentPlaying_iv;
        private TextView stationName, stationDetails, stationCountry_tv;
        private ImageView stationImg_iv;
        private ImageButton stationMore;

        public StationAdapterViewHolder(View itemView) {
            super(itemView);
            mParent_cl = itemView.findViewById(R.id.parent);
            mCurrentPlaying_iv = itemView.findViewById(R.id.current_playing_iv);
            stationName = itemView.findViewById(R.id.id_genre_name_tv);
            stationDetails = itemView.findViewById(R.id.id_country_station_count_tv);
            stationCountry_tv = itemView.findViewById(R.id.id_custom_layout_station_country);

            stationImg_iv = itemView.findViewById(R.id.id_genre_icon_iv);

            stationMore = itemView.findViewById(R.id.id_more_option_ib);

            itemView.setOnClickListener(this);
            stationMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A click with no adapter position is dropped. The more-options click skips the size
            // and type checks and passes only the position, so that listener must look the item up
            // itself.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            if (v.getId() == R.id.id_more_option_ib) {
                if (mChildListener != null) {
                    mChildListener.onSearchedItemChildClicked(v, getAdapterPosition());
                }
            } else {
                // Row clicks reach mListener only for an in-bounds StationModel, with the clicked
                // view, the station and its position.
                if (mStationDataList.size() > pos && mStationDataList.get(pos) instanceof StationModel) {
                    StationModel stationModel = (StationModel) mStationDataList.get(getAdapterPosition());
                    if (mListener != null) {
                        mListener.onSearchedItemClicked(v, stationModel, getAdapterPosition());
                    }
                }
            }

        }
    }

    /**
     * Google native ad row; the ad is requested once, when the holder is constructed, through
     * NativeAdLoader.loadHomeNativeAd, and populateNativeAdView fills the frame when it arrives.
     */
    private class GoogleAdViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout frameLayout;

        public GoogleAdViewHolder(View itemView) {
            super(itemView);

            frameLayout = itemView.findViewById(R.id.native_ad_parent);
            NativeAdLoader.getInstance().loadHomeNativeAd(context, new NativeAdLoader.OnNativeAdListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    populateNativeAdView(nativeAd);
                }
            });
        }

        private void populateNativeAdView(NativeAd nativeAd) {
            // Inflated with no parent and added to frameLayout by hand. Headline, body and
            // call-to-action views get the ad's text and are registered with the NativeAdView
            // before setNativeAd ties the ad to them.
            NativeAdView adView = (NativeAdView) context.getLayoutInflater()
                    .inflate(R.layout.layout_native_ad_view_item, null);

            TextView nativeAdHeaderTV = adView.findViewById(R.id.native_ad_title);
            nativeAdHeaderTV.setText(nativeAd.getHeadline());
            adView.setHeadlineView(nativeAdHeaderTV);

            TextView nativeAdBodyTV = adView.findViewById(R.id.native_ad_body);
            nativeAdBodyTV.setText(nativeAd.getBody());
            adView.setBodyView(nativeAdBodyTV);

            Button nativeAdCallToActionBTN = adView.findViewById(R.id.native_ad_call_to_action);
            nativeAdCallToActionBTN.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(nativeAdCallToActionBTN);

            MediaView nativeAdIconIV = adView.findViewById(R.id.native_ad_icon);
            adView.setMediaView(nativeAdIconIV);

            adView.setNativeAd(nativeAd);

            nativeAdHeaderTV.setBackgroundColor(Color.TRANSPARENT);
            nativeAdBodyTV.setBackgroundColor(Color.TRANSPARENT);
            nativeAdIconIV.setBackgroundColor(Color.TRANSPARENT);

            // When the frame has a parent, earlier ad views are cleared first, so a repeated
            // callback replaces the ad instead of stacking.
            if (frameLayout.getParent() != null) {
                frameLayout.removeAllViews();
            }

            frameLayout.addView(adView);
        }
    }

    // Joins genre and region with ", " by stripping the brackets of Set.toString()
    private String getStationDetailsText(StationModel stationModel) {
        // LinkedHashSet keeps genre first and drops a region equal to the genre: genre "Jazz",
        // region "Goa" give "Jazz, Goa"; both "Jazz" give "Jazz"; both empty give "".
        Set<String> stringSet = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(stationModel.getStationGenre())) {
            stringSet.add(stationModel.getStationGenre());
        }
        if (!TextUtils.isEmpty(stationModel.getStationRegion())) {
            stringSet.add(stationModel.getStationRegion());
        }
        if (stringSet.isEmpty()) {
            return "";
        } else {
            String result = stringSet.toString();
            result = result.substring(1, result.length() - 1);
            return result;
        }
    }

    /**
     * Receives clicks on a station row itself, with the station and its adapter position.
     */
    public interface SearchedItemClickedListener {
        void onSearchedItemClicked(View v, StationModel stationModel, int pos);
    }

    /**
     * Receives more-options clicks with only the view and adapter position; the button's tag holds
     * the bound StationModel.
     */
    public interface SearchedItemChildClickedListener {
        void onSearchedItemChildClicked(View v, int pos);
    }

    /**
     * Each setter keeps one listener and replaces any earlier one; with none set, that kind of
     * click is ignored.
     */
    public void setSearchedItemClickListener(SearchedItemClickedListener listener) {
        mListener = listener;
    }

    public void setSearchedItemChildClickListener(SearchedItemChildClickedListener childListener) {
        mChildListener = childListener;
    }
}
