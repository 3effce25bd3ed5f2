/*
 * Shows a RecyclerView list of favourite stations mixed with native ad slots, and picks the layout
 * from each entry's type. Station rows show the name, a genre and region line, the country in a
 * separate field, an image, and a highlight for the current station. Ad rows request an ad when
 * their holder is built and place it in their frame when the loader calls back. setDataList
 * replaces the shown entries with a copy and refreshes the whole list. Taps are reported to
 * listeners as positions only.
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

public class FavoriteStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    /**
     * Entries shown. The constructor keeps the caller's list itself, and setDataList replaces it
     * with a copy.
     */
    private List<Object> mStationDataList;

    /**
     * A copy of the same entries, assigned in setDataList.
     */
    private List<Object> mFullStationList;
    private static final int VIEW_TYPE_GOOGLE_ADS = 11100;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;

    public FavoriteStationAdapter(Activity context, List<Object> mStationDataList) {
        this.mStationDataList = mStationDataList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_GOOGLE_ADS) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_ad_container, viewGroup, false);
            return new GoogleAdViewHolder(layoutView);
        }
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_recommended_list_item, viewGroup, false);
        return new StationAdapterViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Only station entries are bound, and unlike the country list there is no exception guard
        // around binding.
        if (mStationDataList.get(position) instanceof StationModel) {
            final StationModel data = (StationModel) mStationDataList.get(position);
            StationAdapterViewHolder mVh = (StationAdapterViewHolder) holder;
            if (data != null) {
                mVh.stationName.setText(data.getStationName());
                mVh.stationDetails.setText(getStationDetailsText(data));
                // The country goes in its own field, which is why getStationDetailsText below
                // leaves it out.
                mVh.stationCountry_tv.setText(data.getStationCountryName());
                mVh.stationMore.setTag(data);
                if (TextUtils.isEmpty(data.getStationImage())) {
                    mVh.stationImg_iv.setImageResource(R.drawable.ic_station_default);
                } else {
                    Glide.with(context).load(data.getStationImage()).dontAnimate().transform(new CenterCrop(), new RoundedCorners(12)).
                            apply(new RequestOptions().error(R.drawable.ic_station_default).
                            placeholder(R.drawable.ic_station_default)).into(mVh.stationImg_iv);
                }

                // The tint and indicator rules are the same as in the country list, but there is
                // no paid-station background here.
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
            }
        }
    }

    @Override
    public int getItemCount() {
        return mStationDataList.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (mStationDataList.get(position) instanceof GoogleNativeAdModel) {
            return VIEW_TYPE_GOOGLE_ADS;
        }

        return VIEW_TYPE_LIST_ITEM;
    }

    /**
     * Both lists are built as fresh copies so that the caller's list is not shared, and then every
     * row is refreshed.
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

        private TextView stationName, stationDetails, stationCountry_tv;
        private ImageView stationImg_iv;
        private ImageButton stationMore;

        public StationAdapterViewHolder(View itemView) {
            super(itemView);
            mParent_cl = itemView.findViewById(R.id.parent);
            mCurrentPlaying_iv = itemView.findViewById(R.id.current_playing_iv);
            stationName = itemView.findViewById(R.id.id_genre_name_tv);
            stationDetails = itemView.findViewById(R.id.id_country_station_count_tv);
            // This row layout has a separate country text view, filled in onBindViewHolder.
            stationCountry_tv = itemView.findViewById(R.id.id_custom_layout_station_country);
            stationImg_iv = itemView.findViewById(R.id.id_genre_icon_iv);
            stationMore = itemView.findViewById(R.id.id_more_option_ib);

            itemView.setOnClickListener(this);
            stationMore.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Both listeners get the adapter position exactly as returned, with no NO_POSITION or
            // bounds check here, so any lookup of the entry is left to the listener.
            if (view.getId() == R.id.id_more_option_ib) {
                if (mChildListener != null) {
                    mChildListener.onSearchedItemChildClicked(view, getAdapterPosition());
                }
            } else {
                if (mListener != null) {
                    mListener.onSearchedItemClicked(view, getAdapterPosition());
                }
            }
        }
    }

    private class GoogleAdViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout frameLayout;

        public GoogleAdViewHolder(View view) {
            super(view);
            frameLayout = view.findViewById(R.id.native_ad_parent);
            // The ad is requested once per holder creation, not on each bind, so a recycled ad row
            // keeps the ad it already shows.
            NativeAdLoader.getInstance().loadHomeNativeAd(context, new NativeAdLoader.OnNativeAdListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAds) {
                    populateNativeAdView(nativeAds);
                }
            });
        }

        private void populateNativeAdView(NativeAd nativeAds) {
            // The view is inflated without a parent because it is added to the frame below.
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

            // The asset views are registered before the ad is attached, so it connects to them.
            nativeAdView.setNativeAd(nativeAds);

            titleTv.setBackgroundColor(Color.TRANSPARENT);
            bodyTv.setBackgroundColor(Color.TRANSPARENT);
            mediaView.setBackgroundColor(Color.TRANSPARENT);

            // The old content is cleared before adding, so only one ad view is present.
            if (frameLayout.getParent() != null)
                frameLayout.removeAllViews();
            frameLayout.addView(nativeAdView);
        }
    }

    /**
     * Joins the non-empty genre and region, dropping a duplicate. For example, "Jazz" and "Goa"
     * gives "Jazz, Goa", "Goa" and "Goa" gives "Goa", and both empty gives "".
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
        if (set.isEmpty())
            return result;
        // The set's toString gives "[Jazz, Goa]", and the substring removes the brackets.
        result = set.toString();
        return result.substring(1, result.length() - 1);
    }

    /**
     * Fired for taps on the more button, with the position only.
     */
    public interface SearchedItemChildClickedListener {
        void onSearchedItemChildClicked(View view, int position);
    }

    private SearchedItemChildClickedListener mChildListener;

    /**
     * Fired for taps on the row, with the position only and no StationModel, unlike the country
     * list's version.
     */
    public interface SearchedItemClickedListener {
        void onSearchedItemClicked(View view, int position);
    }

    private SearchedItemClickedListener mListener;

    public void setSearchedItemClickListener(SearchedItemClickedListener listener) {
        mListener = listener;
    }

    public void setSearchedItemChildClickListener(SearchedItemChildClickedListener listener) {
        mChildListener = listener;
    }
}
