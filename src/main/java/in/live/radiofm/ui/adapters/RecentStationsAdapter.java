/*
 * Feeds a RecyclerView of recently played stations mixed with two kinds of ad rows, all held in
 * one List<Object>. getItemViewType picks the row kind from each element's class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only station rows,
 * since ad rows fetch and insert their own ads when their holders are built. Each station bind
 * reads shared state from AppApplication (favorites, current station, playing flag) and the theme
 * preference. Clicks are handled in the holder: the heart toggles the favorite and rebinds the
 * row, and any other click goes to the listener set with setItemClickListener.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.GoogleNativeAdModel;
import in.live.radiofm.remote.model.NativeAdTempModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.utils.adshelper.NativeAdLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecentStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType; only their distinctness matters, because
     * onCreateViewHolder compares against them to choose a layout and holder.
     */
    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_GOOGLE_ADS = 11100;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;

    /**
     * Kept as an Activity because populateNativeAdView calls its getLayoutInflater; it also backs
     * Glide, resources and both ad requests.
     */
    private Activity context;
    private ItemClickedListener mListener;
    /**
     * Shared by every StationAdViewHolder: each new holder replaces it in initNativeAd, and
     * onAdLoaded renders whatever this field holds when the callback runs.
     */
    private NativeBannerAd mNativeBannerAd;

    /**
     * Mixed list of StationModel, NativeAdTempModel and GoogleNativeAdModel items; an element of
     * any other class gets a station row that onBindViewHolder leaves unfilled.
     */
    private List<Object> mStationDataList;

    public RecentStationsAdapter(Activity context, List<Object> stationList) {
        // The caller's list is kept, not copied, so it must be non-null for getItemCount, and
        // later edits to it are seen by the adapter directly.
        this.mStationDataList = stationList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad holders are built here but never bound in onBindViewHolder. Each requests its ad in
        // its own constructor.
        if (viewType == VIEW_TYPE_ADS) {
            //nativeBannerAd
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist_template_ad_facebook, parent, false);
            return new StationAdViewHolder(v);
        } else if (viewType == VIEW_TYPE_GOOGLE_ADS) {
            // google native ad
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ad_container, parent, false);
            return new GoogleAdViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_recent_stations, parent, false);
        return new StationAdapterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as a null station id reaching equalsIgnoreCase below,
        // is caught and printed, and the row keeps what it showed from its last bind.
        try {
            if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
                if (mStationDataList.get(position) instanceof StationModel) {
                    StationModel stationModel = (StationModel) mStationDataList.get(position);
                    StationAdapterViewHolder stationViewHolder = (StationAdapterViewHolder) holder;

                    if (stationModel != null) {
                        stationViewHolder.stationName_tv.setText(stationModel.getStationName());
                        stationViewHolder.stationGenre_tv.setText(getStationDetailsText(stationModel));
                        stationViewHolder.stationCountry_tv.setText(stationModel.getStationCountryName());
                        // Favorite state is read from AppApplication on every bind, so after a
                        // toggle a notifyItemChanged is enough to swap the heart icon.
                        if (AppApplication.getInstance().isStationInFavorite(stationModel)) {
                            stationViewHolder.stationFavorite_ib.setImageResource(R.drawable.ic_heart_filled_24dp);
                        } else {
                            stationViewHolder.stationFavorite_ib.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                        }
                        // In dark mode the heart is tinted white; equalsIgnoreCase means "Dark" or
                        // "DARK" match as well.
                        if (PreferenceHelper.getPrefAppThemeMode(context).equalsIgnoreCase("dark")) {
                            stationViewHolder.stationFavorite_ib.setColorFilter(ContextCompat.getColor(context, R.color.white_color));
                        }
                        // The tag carries the bound StationModel on the heart button, while
                        // onClick looks the station up by adapter position.
                        stationViewHolder.stationFavorite_ib.setTag(stationModel);

                        // With no image URL the default drawable is set directly and no Glide
                        // request is made; otherwise that drawable is the placeholder and the
                        // error image.
                        if (TextUtils.isEmpty(stationModel.getStationImage())) {
                            stationViewHolder.stationImg_iv.setImageResource(R.drawable.ic_station_default);
                        } else {
                            Glide.with(context).load(stationModel.getStationImage())
                                    .dontAnimate()
                                    .transform(new CenterCrop(), new RoundedCorners(12))
                                    .apply(new RequestOptions().error(R.drawable.ic_station_default)
                                            .placeholder(R.drawable.ic_station_default))
                                    .into(stationViewHolder.stationImg_iv);
                        }

                        // Highlights the station AppApplication reports as current: a matching id,
                        // compared ignoring case, gets a tinted background, and the animated
                        // current_playing resource shows only while playback is on. Other rows are
                        // reset to transparent with the indicator hidden, clearing state a
                        // recycled holder may carry. With no current model neither branch runs.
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

                        // Runs last so the paid background replaces whichever background was set
                        // above; only "Y" in any case qualifies, and a null value is skipped.
                        if (stationModel.getPaidStation() != null) {
                            if (stationModel.getPaidStation().equalsIgnoreCase("Y")) {
                                stationViewHolder.mParent_cl.setBackgroundResource(R.drawable.ic_station_paid_weekly_bg);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts ad rows too, since they share the one list with stations.
        return mStationDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // NativeAdTempModel selects the Facebook banner row, GoogleNativeAdModel the Google native
        // row, and anything else a station row.
        if (mStationDataList.get(position) instanceof NativeAdTempModel) {
            return VIEW_TYPE_ADS;
        } else if (mStationDataList.get(position) instanceof GoogleNativeAdModel) {
            return VIEW_TYPE_GOOGLE_ADS;
        }
        return VIEW_TYPE_LIST_ITEM;
    }

    /**
     * Replaces the list with a fresh copy, so later edits to stationList do not reach the adapter,
     * then redraws every row.
     */
    public void setDataList(List<Object> stationList) {
        this.mStationDataList = new ArrayList<Object>();
        this.mStationDataList.addAll(stationList);
        notifyDataSetChanged();
    }

    /**
     * Station row holder; the row and the heart button share one onClick and are told apart by
     * view id.
     */
    private class StationAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ConstraintLayout mParent_cl;
        private ImageView mCurrentPlaying_iv;
        private TextView stationName_tv;
        private TextView stationGenre_tv, stationCountry_tv;
        private ImageView stationImg_iv;
        private ImageButton stationFavorite_ib;

        public StationAdapterViewHolder(View itemView) {
            super(itemView);
            mParent_cl = itemView.findViewById(R.id.parent);
            mCurrentPlaying_iv = itemView.findViewById(R.id.current_playing_iv);
            stationName_tv = itemView.findViewById(R.id.station_name_tv);
            stationGenre_tv = itemView.findViewById(R.id.station_genre_tv);
            stationCountry_tv = itemView.findViewById(R.id.station_region_tv);

            stationImg_iv = itemView.findViewById(R.id.station_icon_iv);

            stationFavorite_ib = itemView.findViewById(R.id.favorite_ib);

            itemView.setOnClickListener(this);
            stationFavorite_ib.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder is not tied to a current item, so the click is dropped;
            // the size check guards against a list that shrank since layout.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;

            if (mStationDataList.size() > pos) {
                // Heart click toggles membership in AppApplication favorites, then
                // notifyItemChanged reruns onBindViewHolder for this row so the icon shows the new
                // state.
                if (v.getId() == R.id.favorite_ib) {
                    if (mStationDataList.get(pos) instanceof StationModel) {
                        StationModel stationModel = (StationModel) mStationDataList.get(pos);
                        if (AppApplication.getInstance().isStationInFavorite(stationModel)) {
                            AppApplication.getInstance().removeStationFromFavorite(stationModel);
                        } else {
                            AppApplication.getInstance().addToFavorite(stationModel);
                        }
                        notifyItemChanged(pos);
                    }
                } else {
                    // Any other click passes the station to the listener if one is set;
                    // non-station items are ignored.
                    if (mStationDataList.get(pos) instanceof StationModel) {
                        StationModel stationModel = (StationModel) mStationDataList.get(pos);
                        if (mListener != null) {
                            mListener.onItemClicked(v, getAdapterPosition(), stationModel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Facebook native banner row; the request fires from the constructor, so one ad is requested
     * per holder created, not per bind.
     */
    private class StationAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nativeBannerAdContainer;

        public StationAdViewHolder(View itemView) {
            super(itemView);
            nativeBannerAdContainer = itemView.findViewById(R.id.native_ad_container);
            initNativeAd();
        }

        private void initNativeAd() {
            // Placement id is read from the playlist_native_banner_ad string resource.
            mNativeBannerAd = new NativeBannerAd(context, context.getString(R.string.playlist_native_banner_ad));
            NativeAdListener nativeAdListener = new NativeAdListener() {

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                }

                // On success the banner is rendered at the HEIGHT_100 type and appended to the
                // container; onError does nothing, so a failed load leaves the container as
                // inflated.
                @Override
                public void onAdLoaded(final Ad ad) {
                    // Add the Ad view into the ad container.
                    View adView = NativeBannerAdView.render(context, mNativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
                    nativeBannerAdContainer.addView(adView);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                }
            };

            // Request an ad
            mNativeBannerAd.loadAd(
                    mNativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build()
            );
        }

    }

    /**
     * Google native ad row; it asks NativeAdLoader for an ad once, when constructed, and fills its
     * frame from the callback.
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
            // Inflated with a null parent because it is added to frameLayout by hand below.
            // Headline, body and call-to-action views get the ad's text and are registered with
            // the NativeAdView, and setNativeAd comes after registration to tie the ad to them.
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
            // callback replaces the ad instead of stacking a second one.
            if (frameLayout.getParent() != null) {
                frameLayout.removeAllViews();
            }

            frameLayout.addView(adView);
        }
    }

    // Joins genre and region with ", " by stripping the brackets of Set.toString()
    private String getStationDetailsText(StationModel stationModel) {
        // LinkedHashSet keeps genre before region and drops a region equal to the genre. Example:
        // genre "Pop", region "Kerala" gives "[Pop, Kerala]", trimmed to "Pop, Kerala"; both "Pop"
        // give "Pop"; both empty give "".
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
     * Receives row clicks other than the heart, with the clicked view, its adapter position and
     * the station.
     */
    public interface ItemClickedListener {
        void onItemClicked(View v, int pos, StationModel stationModel);
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops row clicks from being
     * reported.
     */
    public void setItemClickListener(ItemClickedListener listener) {
        mListener = listener;
    }
}
