/*
 * Shows a RecyclerView list that mixes station rows with native ad slots, and picks each row's
 * layout from the type of its entry. setDataList copies the given entries into two lists:
 * mStationDataList is what is displayed and edited, and mFullStationList keeps the unfiltered set
 * that searchFor filters against. A search builds a filtered list, and animateTo then reshapes the
 * displayed list in place through removals, insertions and moves. Each of these steps is paired
 * with the matching notify call so the RecyclerView can animate it. Taps on a row or on its more
 * button are passed to listeners that the host registers.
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

public class CountryStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;

    /**
     * Entries currently shown. The constructor keeps the caller's list object itself, while
     * setDataList swaps in a private copy that removeItem, addItem and moveItem then change in
     * place.
     */
    private List<Object> mStationDataList;

    /**
     * Unfiltered source for searches. It is assigned only in setDataList, so searchFor needs
     * setDataList to have been called first.
     */
    private List<Object> mFullStationList;

    /**
     * Arbitrary ids that getItemViewType returns and onCreateViewHolder compares against; they
     * only need to differ from each other.
     */
    private static final int VIEW_TYPE_GOOGLE_ADS = 11100;

    private static final int VIEW_TYPE_LIST_ITEM = 11102;

    public CountryStationAdapter(Activity context, List<Object> mStationDataList) {
        this.mStationDataList = mStationDataList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Ad entries get the bare ad container, and the holder fills it itself once an ad arrives.
        if (viewType == VIEW_TYPE_GOOGLE_ADS) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ad_container, viewGroup, false);
            return new GoogleAdViewHolder(layoutView);
        }
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recommended_list_item, viewGroup, false);
        return new StationAdapterViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // Only StationModel entries are bound here. Ad rows are filled by their holder's
            // constructor instead. Any exception while binding is printed rather than allowed to
            // leave this method.
            if (mStationDataList.get(position) instanceof StationModel) {
                final StationModel data = (StationModel) mStationDataList.get(position);
                StationAdapterViewHolder mVh = (StationAdapterViewHolder) holder;
                if (data != null) {
                    mVh.stationName.setText(data.getStationName());
                    mVh.stationDetails.setText(getStationDetailsText(data));
                    // The more button carries its station as a tag, so a handler that receives
                    // only the view can still find the entry.
                    mVh.stationMore.setTag(data);
                    // With no image URL, the default icon is set directly. Otherwise Glide shows
                    // the same icon as placeholder and on error, cropped with 12-pixel rounded
                    // corners.
                    if (TextUtils.isEmpty(data.getStationImage())) {
                        mVh.stationImg_iv.setImageResource(R.drawable.ic_station_default);
                    } else {
                        Glide.with(context).load(data.getStationImage()).dontAnimate().transform(new CenterCrop(), new RoundedCorners(12)).
                                apply(new RequestOptions().error(R.drawable.ic_station_default).
                                placeholder(R.drawable.ic_station_default)).into(mVh.stationImg_iv);
                    }

                    // The row is tinted only when its id matches the application's current
                    // station, compared without case. The animated indicator is shown only while
                    // playback is also running.
                    if (AppApplication.getInstance().getCurrentModel() != null) {
                        String station_id = AppApplication.getInstance().getCurrentModel().getStationId();
                        if (data.getStationId().equalsIgnoreCase(station_id)) {
                            mVh.mParent_cl.setBackgroundColor(Color.parseColor("#335661a9"));
                            if (AppApplication.getInstance().isPlaying()) {
                                mVh.mCurrentPlaying_iv.setVisibility(View.VISIBLE);
                                Glide.with(context).load(R.raw.current_playing).into(mVh.mCurrentPlaying_iv);
                            } else {
                                mVh.mCurrentPlaying_iv.setVisibility(View.GONE);
                            }
                        } else {
                            mVh.mCurrentPlaying_iv.setVisibility(View.GONE);
                            mVh.mParent_cl.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }

                    // This check runs after the highlight, so a paid station ("Y" in any case)
                    // gets the drawable background even when it is the current one, and the
                    // drawable replaces the tint.
                    if (data.getPaidStation() != null && data.getPaidStation().equalsIgnoreCase("Y")) {
                        mVh.mParent_cl.setBackgroundResource(R.drawable.ic_station_paid_weekly_bg);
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
        // The count covers ad entries as well as stations, because both occupy rows.
        return mStationDataList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only GoogleNativeAdModel entries become ad rows. Every other entry, including anything
        // that is not a StationModel, gets the station layout, but onBindViewHolder skips binding
        // it.
        if (mStationDataList.get(position) instanceof GoogleNativeAdModel) {
            return VIEW_TYPE_GOOGLE_ADS;
        }

        return VIEW_TYPE_LIST_ITEM;
    }

    /**
     * Both lists are fresh copies, so later filtering and moves never change the caller's list. A
     * full refresh follows because every position may have changed.
     */
    public void setDataList(List<Object> stationList) {
        mStationDataList = new ArrayList<>();
        mFullStationList = new ArrayList<>();
        mStationDataList.addAll(stationList);
        mFullStationList.addAll(stationList);
        notifyDataSetChanged();
    }

    private class StationAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mParent_cl;
        private ImageView mCurrentPlaying_iv;
        private TextView stationName, stationDetails;
        private ImageView stationImg_iv;
        private ImageButton stationMore;

        public StationAdapterViewHolder(View itemView) {
            super(itemView);
            mParent_cl = itemView.findViewById(R.id.parent);
            mCurrentPlaying_iv = itemView.findViewById(R.id.current_playing_iv);
            stationName = itemView.findViewById(R.id.id_genre_name_tv);
            stationDetails = itemView.findViewById(R.id.id_country_station_count_tv);
            stationImg_iv = itemView.findViewById(R.id.id_genre_icon_iv);
            stationMore = itemView.findViewById(R.id.id_more_option_ib);

            itemView.setOnClickListener(this);
            stationMore.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the holder is detached or a data change is still
            // pending; taps in that state are ignored.
            int position =  getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The more button reports only its position. A tap anywhere else on the row passes
                // the StationModel found at that position.
                if (view.getId() == R.id.id_more_option_ib) {
                    if (mChildListener != null) {
                        mChildListener.onSearchedItemChildClicked(view, getAdapterPosition());
                    }
                } else {
                    // The size check keeps a stale position from reading past the end of a list
                    // that shrank during filtering.
                    if (mStationDataList.size() > position) {
                        Object item = mStationDataList.get(getAdapterPosition());
                        if (item instanceof StationModel) {
                            StationModel station = (StationModel) item;
                            if (mListener != null) {
                                mListener.onSearchedItemClicked(view, station, getAdapterPosition());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder for ad rows. Its container stays empty until the loader calls back.
     */
    private class GoogleAdViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout frameLayout;

        public GoogleAdViewHolder(View view) {
            super(view);
            frameLayout = view.findViewById(R.id.native_ad_parent);
            // The ad is requested when the holder is constructed, not when it is bound, so each
            // created ad holder loads one ad and keeps it through recycling.
            NativeAdLoader.getInstance().loadHomeNativeAd(context, new NativeAdLoader.OnNativeAdListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAds) {
                    populateNativeAdView(nativeAds);
                }
            });
        }

        private void populateNativeAdView(NativeAd nativeAds) {
            // The view is inflated without a parent because it is attached to the frame by hand
            // below.
            NativeAdView nativeAdView = (NativeAdView) context.getLayoutInflater().inflate(R.layout.layout_native_ad_view_item, null);

            TextView titleTv = nativeAdView.findViewById(R.id.native_ad_title);
            titleTv.setText(nativeAds.getHeadline());
            nativeAdView.setHeadlineView(titleTv);

            TextView bodyTv = nativeAdView.findViewById(R.id.native_ad_body);
            bodyTv.setText(nativeAds.getBody());
            nativeAdView.setBodyView(bodyTv);

            Button button = nativeAdView.findViewById(R.id.native_ad_call_to_action);
            button.setText(nativeAds.getCallToAction());
            nativeAdView.setCallToActionView(button);

            MediaView mediaView = nativeAdView.findViewById(R.id.native_ad_icon);
            nativeAdView.setMediaView(mediaView);

            // The headline, body, call-to-action and media views are registered before
            // setNativeAd, so the ad object is connected to the views that show its assets.
            nativeAdView.setNativeAd(nativeAds);

            titleTv.setBackgroundColor(Color.TRANSPARENT);
            bodyTv.setBackgroundColor(Color.TRANSPARENT);
            mediaView.setBackgroundColor(Color.TRANSPARENT);

            // Any previously shown ad view is cleared first, so the frame holds at most one ad
            // view.
            if (frameLayout.getParent() != null)
                frameLayout.removeAllViews();
            frameLayout.addView(nativeAdView);
        }
    }

    /**
     * Joins the non-empty genre, region and country in that order, dropping duplicates. For
     * example, "Pop", "India", "India" becomes "Pop, India", and all three empty gives "".
     */
    private String getStationDetailsText(StationModel stationModel) {
        String result = "";
        Set<String> set = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(stationModel.getStationGenre())) {
            set.add(stationModel.getStationGenre());
        }
        if (!TextUtils.isEmpty(stationModel.getStationRegion())) {
            set.add(stationModel.getStationRegion());
        }
        if (!TextUtils.isEmpty(stationModel.getStationCountryName())) {
            set.add(stationModel.getStationCountryName());
        }
        if (set.isEmpty())
            return result;
        // LinkedHashSet.toString gives "[Pop, India]"; the substring removes the brackets and
        // keeps the ", " separators.
        result = set.toString();
        return result.substring(1, result.length() - 1);
    }

    /**
     * Fired for taps on a row's more button, with only the adapter position.
     */
    public interface SearchedItemChildClickedListener {
        void onSearchedItemChildClicked(View view, int position);
    }

    private SearchedItemChildClickedListener mChildListener;

    /**
     * Fired for taps on the row body, with the StationModel at that position.
     */
    public interface SearchedItemClickedListener {
        void onSearchedItemClicked(View view, StationModel stationModel, int position);
    }

    private SearchedItemClickedListener mListener;

    public void setSearchedItemClickListener(SearchedItemClickedListener listener) {
        mListener = listener;
    }

    public void setSearchedItemChildClickListener(SearchedItemChildClickedListener listener) {
        mChildListener = listener;
    }

    /**
     * Filters the full list and animates the displayed list toward the result, without a full
     * refresh.
     */
    public void searchFor(String text) {
        final List<Object> filteredModelList = getFilteredList(text);
        animateTo(filteredModelList);
    }

    /**
     * A null or empty query returns every entry, including ads. A non-empty query keeps only
     * stations whose name or details text contains it, ignoring case.
     */
    private List<Object> getFilteredList(String query) {
        final List<Object> filteredModelList = new ArrayList<>();
        if (!TextUtils.isEmpty(query)) {
            query = query.trim().toLowerCase();
            final int length = query.length();
            // This is reached when the query was only whitespace, which trims to length 0; the
            // full list is returned in that case too.
            if (length == 0) {
                filteredModelList.addAll(mFullStationList);
            } else {
                for (int i = 0; i < mFullStationList.size(); i++) {
                    // Ad entries are never kept in a non-empty search result.
                    if (mFullStationList.get(i) instanceof StationModel) {
                        StationModel model = (StationModel) mFullStationList.get(i);
                        String channelName = model.getStationName();
                        if (TextUtils.isEmpty(channelName))
                            channelName = "";

                        String desc = getStationDetailsText(model);

                        // With the query " Delhi ", which becomes "delhi", a station whose region
                        // is "Delhi" matches through its details text even when its name does not
                        // contain it.
                        if (channelName.toLowerCase().contains(query.trim().toLowerCase()) ||
                                desc.toLowerCase().contains(query.trim().toLowerCase())) {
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
     * Removals run first so that the indexes used by the additions refer to the target list, and
     * moves then fix the order of entries that survived. Matching uses equals on the entries.
     */
    public void animateTo(List<Object> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<Object> newModels) {
        // Iterating from the end keeps the indexes of entries not yet visited valid after each
        // removal.
        for (int i = mStationDataList.size() - 1; i >= 0; i--) {
            final Object model = mStationDataList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<Object> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            if (!mStationDataList.contains(model)) {
                // Inserting at the entry's index in the target list keeps the new entries close to
                // their final place before moves run.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<Object> newModels) {
        // After removals and additions both lists hold the same entries, so indexOf finds every
        // entry, and only those out of place are moved.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = mStationDataList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each of these three edits the displayed list first and then notifies with the same index, so
     * the adapter and the RecyclerView stay in step.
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
}
