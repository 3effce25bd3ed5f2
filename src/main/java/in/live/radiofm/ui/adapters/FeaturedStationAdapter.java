/*
 * Shows a list that mixes radio stations and native-ad slots in a RecyclerView, choosing one of
 * two row layouts from each item's runtime class. setDataList keeps two copies of the items.
 * mStationDataList is what the rows show, and mFullStationList is the unfiltered source that
 * searchFor filters by station name or detail text. The filter result is applied to the shown list
 * through per-item remove, insert and move calls, so RecyclerView can animate the change. Station
 * rows highlight the station AppApplication reports as current, and row taps and more-button taps
 * go to two separately set listeners.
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

import androidx.annotation.NonNull;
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

/**
 * Purpose : Used along with {@link androidx.recyclerview.widget.RecyclerView}
 */
public class FeaturedStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_GOOGLE_ADS = 11100;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;

    /**
     * Items currently shown, in row order. The constructor keeps the caller's list itself, while
     * setDataList and the search helpers replace or edit an adapter-owned copy.
     */
    private List<Object> mStationDataList;
    /**
     * Unfiltered search source. It is only assigned in setDataList, so that call must come before
     * searchFor.
     */
    private List<Object> mFullStationList;

    private SearchedItemClickedListener mListener;
    private SearchedItemChildClickedListener mChildListener;

    private Activity context;

    public FeaturedStationAdapter(Activity context, List<Object> stationDataList) {
        this.mStationDataList = stationDataList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad slots get an ad container whose holder starts its own ad load; every other type gets
        // a station row.
        if (viewType == VIEW_TYPE_GOOGLE_ADS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ad_container, parent, false);
            return new GoogleAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommended_list_item, parent, false);
            return new StationAdapterViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, including a holder of the wrong class, is printed and the
        // row is left as it was.
        try {
            // Only StationModel items are bound here; ad items need no binding because their
            // holder fills itself when its ad arrives.
            if(mStationDataList.get(position) instanceof StationModel){

                StationModel stationModel = (StationModel) mStationDataList.get(position);
                StationAdapterViewHolder stationAdapterViewHolder =  (StationAdapterViewHolder) holder;

                if (stationModel != null) {

                    stationAdapterViewHolder.stationName.setText(stationModel.getStationName());
                    stationAdapterViewHolder.stationDetails.setText(getStationDetailsText(stationModel));
                    stationAdapterViewHolder.stationCountry_tv.setText(stationModel.getStationCountryName());
                    // The model is stored as the more button's tag, so a handler that receives
                    // only the view can still read the station.
                    stationAdapterViewHolder.stationMore.setTag(stationModel);

                    // With no image URL the default icon is set directly; otherwise Glide loads
                    // the image center-cropped with 12-pixel rounded corners and uses the default
                    // icon as placeholder and on error.
                    if (TextUtils.isEmpty(stationModel.getStationImage())) {
                        stationAdapterViewHolder.stationImg_iv.setImageResource(R.drawable.ic_station_default);
                    } else {
                        Glide.with(context)
                                .load(stationModel.getStationImage())
                                .dontAnimate()
                                .transform(new CenterCrop(), new RoundedCorners(12))
                                .apply(new RequestOptions().error(R.drawable.ic_station_default).placeholder(R.drawable.ic_station_default))
                                .into(stationAdapterViewHolder.stationImg_iv);
                    }

                    if(AppApplication.getInstance().getCurrentModel() != null){
                        String currentStationId = AppApplication.getInstance().getCurrentModel().getStationId();

                        // Station ids are compared ignoring case. The match gets a tinted
                        // background, and the animated playing indicator only while playback is
                        // on.
                        if (stationModel.getStationId().equalsIgnoreCase(currentStationId)){
                            stationAdapterViewHolder.mParent_cl.setBackgroundColor(Color.parseColor("#335661a9"));

                            if (AppApplication.getInstance().isPlaying()){
                                stationAdapterViewHolder.mCurrentPlaying_iv.setVisibility(View.VISIBLE);
                                Glide
                                        .with(context)
                                        .load(R.raw.current_playing)
                                        .into(stationAdapterViewHolder.mCurrentPlaying_iv);
                            } else {
                                stationAdapterViewHolder.mCurrentPlaying_iv.setVisibility(View.GONE);
                            }

                        }
                        else{
                            stationAdapterViewHolder.mCurrentPlaying_iv.setVisibility(View.GONE);
                            stationAdapterViewHolder.mParent_cl.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                    // Runs after the highlight step, so a station whose paid flag is "Y" in any
                    // case shows the paid background even when it is also the current station.
                    if (stationModel.getPaidStation() != null && stationModel.getPaidStation().equalsIgnoreCase("Y")){
                        stationAdapterViewHolder.mParent_cl.setBackgroundResource(R.drawable.ic_station_paid_weekly_bg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Object> getDataList() { return mStationDataList; }

    @Override
    public int getItemCount() {
        return mStationDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(mStationDataList.get(position) instanceof GoogleNativeAdModel){
            return VIEW_TYPE_GOOGLE_ADS;
        }else {
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    /**
     * Copies the input into two fresh lists, so later searching edits the adapter's own shown list
     * and never the caller's, then redraws everything.
     */
    public void setDataList(List<Object> stationDataList) {
        mStationDataList = new ArrayList<>();
        mFullStationList = new ArrayList<>();

        mStationDataList.addAll(stationDataList);
        mFullStationList.addAll(stationDataList);

        notifyDataSetChanged();
    }

    private class StationAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView stationName, stationCountry_tv, stationDetails;
        private ImageView stationImg_iv, mCurrentPlaying_iv;
        private ImageButton stationMore;
        private LinearLayout mParent_cl;

        public StationAdapterViewHolder(@NonNull View itemView) {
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

            // A holder whose row is being removed or is not yet laid out has no position, so the
            // tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            // The more button reports only the view and position. A row tap also passes the
            // StationModel, after checking that the position is still inside the list and that the
            // item is a station.
            if (v.getId() == R.id.id_more_option_ib) {
                if (mChildListener != null) {
                    mChildListener.onSearchedItemChildClicked(v, getAdapterPosition());
                }
            } else {
                if(mStationDataList.size() > getAdapterPosition()){
                    if(mStationDataList.get(getAdapterPosition()) instanceof StationModel){
                        StationModel stationModel = (StationModel) mStationDataList.get(getAdapterPosition());
                        if (mListener != null) {
                            mListener.onSearchedItemClicked(v, stationModel, getAdapterPosition());
                        }
                    }

                }

            }

        }
    }

    /**
     * Builds the secondary line from genre and region, skipping empty ones; the LinkedHashSet
     * keeps insertion order and drops an equal duplicate. For genre "Pop" and region "Delhi" the
     * set prints as "[Pop, Delhi]", and cutting the brackets gives "Pop, Delhi"; with both equal
     * to "Pop" the result is "Pop".
     */
    private String getStationDetailsText(StationModel stationModel) {

        Set attr = new LinkedHashSet<String>();

        if (!TextUtils.isEmpty(stationModel.getStationGenre())) {
            attr.add(stationModel.getStationGenre());
        }
        if (!TextUtils.isEmpty(stationModel.getStationRegion())) {
            attr.add(stationModel.getStationRegion());
        }

        if (attr.isEmpty()) {
            return "";
        }

        String names = attr.toString();
        return names.substring(1, names.length() - 1);

    }

    public void searchFor(String newText) {
        final List<Object> filteredModelList = getFilteredList(newText);
        animateTo(filteredModelList);
    }

    /**
     * An empty or all-blank query returns every item, ads included. Otherwise only stations whose
     * name or detail text contains the trimmed, lower-cased query are kept, so ad items drop out.
     * For the query " Rock ", a station named "Classic Rock FM" matches on "rock".
     */
    private List<Object> getFilteredList(String query) {

        final List<Object> filteredModelList = new ArrayList<>();

        if (!TextUtils.isEmpty(query)) {

            final String lowerCaseQuery = query.trim().toLowerCase();

            final int count = mFullStationList.size();
            if (lowerCaseQuery.length() == 0) {
                filteredModelList.addAll(mFullStationList);
            } else {
                for (int i = 0; i < count; i++) {

                    if(mFullStationList.get(i) instanceof StationModel){
                        final StationModel model = (StationModel) mFullStationList.get(i);
                        String name = model.getStationName();
                        // A missing name counts as empty, so only the detail text can match.
                        if (TextUtils.isEmpty(name)) {
                            name = "";
                        }
                        String stationDetails = getStationDetailsText(model);
                        if (name.toLowerCase().contains(lowerCaseQuery.trim().toLowerCase()) || stationDetails.toLowerCase().contains(lowerCaseQuery.trim().toLowerCase())) {
                            filteredModelList.add(model);
                        }

                    }

                }
            }
        } else {
            filteredModelList.addAll(mFullStationList);
        }

        return filteredModelList;
    }

    /**
     * Order matters. Removals first leave only kept items, additions then insert missing ones at
     * their target index, and moves last put the rest in target order. For shown [A, B, C] and
     * target [C, A], B is removed giving [A, C], nothing is added, and A moves from 0 to 1 giving
     * [C, A].
     */
    public void animateTo(List<Object> filteredModelList) {
        //RECYCLER VIEW ANIMATED
        applyAndAnimateRemovals(filteredModelList);
        applyAndAnimateAdditions(filteredModelList);
        applyAndAnimateMovedItems(filteredModelList);
    }

    /**
     * Walks from the end so that removing an item does not shift indexes still to be visited;
     * membership uses the models' equals.
     */
    private void applyAndAnimateRemovals(List<Object> filteredModelList) {
        for (int i = mStationDataList.size() - 1; i >= 0; i--) {
            final Object model = mStationDataList.get(i);
            if (!filteredModelList.contains(model)) {
                removeItem(i);
            }
        }
    }

    /**
     * Each missing item is inserted at its target index. That index is valid because every earlier
     * target item is already in the shown list, so the list is at least that long.
     */
    private void applyAndAnimateAdditions(List<Object> filteredModelList) {
        for (int i = 0, count = filteredModelList.size(); i < count; i++) {
            final Object model = filteredModelList.get(i);
            if (!mStationDataList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    /**
     * Walks the target from the end, moving each item found at another index into its target
     * position.
     */
    private void applyAndAnimateMovedItems(List<Object> filteredModelList) {
        for (int toPosition = filteredModelList.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = filteredModelList.get(toPosition);
            final int fromPosition = mStationDataList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * These three edit the shown list and send the matching fine-grained notification; callers
     * must pass indexes valid for the current shown list.
     */
    public Object removeItem(int position) {
        final Object model = mStationDataList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Object model) {
        mStationDataList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Object model = mStationDataList.remove(fromPosition);
        mStationDataList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }


    public interface SearchedItemClickedListener {
        void onSearchedItemClicked(View view, StationModel stationModel, int pos);
    }

    public void setSearchedItemClickListener(SearchedItemClickedListener listener) {
        this.mListener = listener;
    }

    public interface SearchedItemChildClickedListener {
        void onSearchedItemChildClicked(View view, int pos);
    }

    public void setSearchedItemChildClickListener(SearchedItemChildClickedListener listener) {
        this.mChildListener = listener;
    }

    /**
     * Ad row holder. The ad request starts once, when the holder is created, and the loaded ad is
     * placed in its frame when the callback fires; rebinding a recycled holder does not request a
     * new ad.
     */
    private class GoogleAdViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout frameLayout;

        public GoogleAdViewHolder(@NonNull View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.native_ad_parent);

            NativeAdLoader.getInstance().loadHomeNativeAd(context, new NativeAdLoader.OnNativeAdListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    populateNativeAdView(ad);
                }
            });

        }

        private void populateNativeAdView(NativeAd ad) {

            // Inflates a fresh native ad layout with no parent, fills the headline, body and
            // button text, and registers each asset view with the NativeAdView before the ad is
            // attached to it.
            NativeAdView adView = (NativeAdView)  context.getLayoutInflater().inflate(R.layout.layout_native_ad_view_item, null);

            // Set other ad assets.
            TextView headlineView = adView.findViewById(R.id.native_ad_title);
            headlineView.setText(ad.getHeadline());
            adView.setHeadlineView(headlineView);

            TextView bodyView = adView.findViewById(R.id.native_ad_body);
            bodyView.setText(ad.getBody());
            adView.setBodyView(bodyView);

            Button callToActionView = adView.findViewById(R.id.native_ad_call_to_action);
            callToActionView.setText(ad.getCallToAction());
            adView.setCallToActionView(callToActionView);

            MediaView mediaView = adView.findViewById(R.id.native_ad_icon);
            adView.setMediaView(mediaView);

            adView.setNativeAd(ad);

            headlineView.setBackgroundColor(Color.TRANSPARENT);
            bodyView.setBackgroundColor(Color.TRANSPARENT);
            mediaView.setBackgroundColor(Color.TRANSPARENT);

            // Clears any ad view already in the frame, so a repeated callback replaces the ad
            // instead of stacking a second one.
            if (frameLayout.getParent() != null) {
                frameLayout.removeAllViews();
            }

            frameLayout.addView(adView);

        }
    }
}
