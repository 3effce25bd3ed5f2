/*
 * Shows a playlist of stations mixed with native banner ad rows in one RecyclerView. The list
 * holds plain Objects: a NativeAdTempModel element becomes an ad row, and every other element
 * becomes a station row, which is filled only when it is a StationModel. A station row shows name,
 * genre, country, image and a favourite heart. It is highlighted when its id matches the current
 * station id, and shows an animated indicator while the app reports playback. Heart taps toggle
 * the app's favourites, while other taps go to the listener given to the constructor; callers load
 * data with addList and may then insert an ad slot with addAdView.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.NativeAdTempModel;
import in.live.radiofm.remote.model.StationModel;

import java.util.ArrayList;
import java.util.List;

public class PlaylistStationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed contents: StationModel elements for stations and NativeAdTempModel placeholders for ad
     * rows.
     */
    private List<Object> mList;
    private Context mContext;
    private OnListItemClickListener onListItemClickListener;
    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    /**
     * Compared case-insensitively with each station's id to choose the highlighted row.
     */
    private String mCurrentStationId;
    //for facebook network banner
    private NativeBannerAd mNativeBannerAd;

    public PlaylistStationsAdapter(Context context, OnListItemClickListener listItemClickListener) {
        // Starts empty, so nothing is shown until addList is called.
        this.mList = new ArrayList<>();
        this.onListItemClickListener = listItemClickListener;
        this.mContext = context;
        // The highlighted station starts as the app's current model when the adapter is created.
        // setCurrentStationId changes it later.
        this.mCurrentStationId = AppApplication.getInstance().getCurrentModel().getStationId();

    }

    public void addList(List<Object> list) {
        // Replaces the whole contents, so an ad slot inserted earlier is dropped and addAdView has
        // to be called again.
        this.mList.clear();
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    public void addAdView(int adPosition) {
        // The slot is inserted only when adPosition is below the current size and not -1. With 10
        // items, 3 puts the ad before the fourth station and the list grows to 11, while 10 or -1
        // changes nothing.
        if (mList.size() > adPosition && adPosition != -1) {
            mList.add(adPosition, new NativeAdTempModel());
            notifyItemInserted(adPosition);
        }
    }

    public void setCurrentStationId(String currentStationId) {
        this.mCurrentStationId = currentStationId;
        // Every row is redrawn because both the old and the new highlighted rows change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Ad rows use the ad template layout and every other type uses the recent-station item
        // layout.
        if (type == VIEW_TYPE_ADS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_playlist_template_ad_facebook, viewGroup, false);
            return new AdHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_recent_stations, viewGroup, false);
            return new StationsListVH(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type depends only on the element's class at that position.
        if (mList.get(position) instanceof NativeAdTempModel) {
            return VIEW_TYPE_ADS;
        }else{
            return VIEW_TYPE_LIST_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Ad rows load their banner when their holder is created. Only StationModel elements
        // fill in the station views.
        if (position != RecyclerView.NO_POSITION && getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
            if (mList.get(position) instanceof StationModel) {
                StationModel mModel = (StationModel) mList.get(position);
                StationsListVH holder = (StationsListVH) viewHolder;
                if (mModel != null) {
                    holder.mStationName_tv.setText(mModel.getStationName());
                    holder.mStationGenre_tv.setText(mModel.getStationGenre());
                    holder.mStationCountry_tv.setText(mModel.getStationCountryName());
                    // Image is centre-cropped with 8-pixel rounded corners, and the default
                    // station icon shows while loading and on failure.
                    Glide.with(mContext).load(mModel.getStationImage()).dontAnimate()
                            .transform(new CenterCrop(), new RoundedCorners(8))
                            .apply(new RequestOptions().error(R.drawable.ic_station_default).placeholder(R.drawable.ic_station_default)).into(holder.mStationImage_iv);
                    // The heart reflects the app's favourites at bind time.
                    if (AppApplication.getInstance().isStationInFavorite(mModel)) {
                        holder.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_filled_24dp);
                    } else {
                        holder.mStationFavourite_iv.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                    }

                    // When the saved theme mode is "dark" in any letter case, the heart is tinted
                    // white.
                    if (PreferenceHelper.getPrefAppThemeMode(mContext).equalsIgnoreCase("dark")) {
                        holder.mStationFavourite_iv.setColorFilter(ContextCompat.getColor(mContext, R.color.white_color));
                    }

                    /*Current Player indicator */
                    if (mModel.getStationId().equalsIgnoreCase(mCurrentStationId)) {
                        holder.mParent_cl.setBackgroundColor(Color.parseColor("#335661a9"));
                        // The indicator is shown only while the app reports playback, and is
                        // loaded from a raw resource through Glide.
                        if (AppApplication.getInstance().isPlaying()) {
                            holder.mCurrentPlaying_iv.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(R.raw.current_playing).into(holder.mCurrentPlaying_iv);
                        } else {
                            holder.mCurrentPlaying_iv.setVisibility(View.GONE);

                        }
                    } else {
                        holder.mCurrentPlaying_iv.setVisibility(View.GONE);
                        holder.mParent_cl.setBackgroundColor(Color.TRANSPARENT);
                    }

                    /// Weekly Paid Background
                    if (mModel.getPaidStation() != null && mModel.getPaidStation().equalsIgnoreCase("Y")) {
                        holder.mParent_cl.setBackgroundResource(R.drawable.ic_station_paid_weekly_bg);
                    }
                    // Stores the position at bind time on the row's parent layout.
                    holder.mParent_cl.setTag(position);
                }
            }
        }
    }

    public class StationsListVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mStationName_tv;
        private TextView mStationGenre_tv;
        private TextView mStationCountry_tv;
        private ImageButton mStationFavourite_iv;
        private ImageView mStationImage_iv, mCurrentPlaying_iv;
        private ConstraintLayout mParent_cl;

        public StationsListVH(@NonNull View itemView) {
            super(itemView);
            mParent_cl = itemView.findViewById(R.id.parent);
            mStationName_tv = itemView.findViewById(R.id.station_name_tv);
            mStationGenre_tv = itemView.findViewById(R.id.station_genre_tv);
            mStationCountry_tv = itemView.findViewById(R.id.station_region_tv);
            mStationImage_iv = itemView.findViewById(R.id.station_icon_iv);
            mStationFavourite_iv = itemView.findViewById(R.id.favorite_ib);
            mCurrentPlaying_iv = itemView.findViewById(R.id.current_playing_iv);
            // The heart and the whole row share this listener, and onClick tells them apart by
            // view id.
            mStationFavourite_iv.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();

            // Guards against a row that is being removed or a position past the list's end.
            if (position != RecyclerView.NO_POSITION && mList.size() > position) {
                switch (v.getId()) {
                    case R.id.favorite_ib: {
                        if (mList.get(position) instanceof StationModel) {
                            StationModel mModel = (StationModel) mList.get(position);
                            if (AppApplication.getInstance().isStationInFavorite(mModel)) {
                                AppApplication.getInstance().removeStationFromFavorite(mModel);
                            } else {
                                AppApplication.getInstance().addToFavorite(mModel);
                            }
                            // Only this row is redrawn, which is enough to refresh its heart icon.
                            notifyItemChanged(position);
                        }
                        break;
                    }
                    default: {

                        // Taps on the row outside the heart reach the listener only for
                        // StationModel elements.
                        if (mList.get(position) instanceof StationModel) {
                            StationModel mModel = (StationModel) mList.get(position);
                            if (onListItemClickListener != null) {
                                onListItemClickListener.onListItemClick(mModel, position);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each created ad holder starts its own banner load in its constructor and stores that ad in
     * the adapter's shared mNativeBannerAd field. Binding does not load again, so a recycled ad
     * holder keeps its first banner.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        LinearLayout nativeBannerAdContainer;

        public AdHolder(@NonNull View itemView) {
            super(itemView);
            nativeBannerAdContainer = itemView.findViewById(R.id.native_ad_container);
            initNativeAd();
        }

        private void initNativeAd() {
            // The ad placement id is read from the playlist_native_banner_ad string resource.
            mNativeBannerAd = new NativeBannerAd(mContext, mContext.getString(R.string.playlist_native_banner_ad));
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    // Inflate Native Banner Ad into Container
                    View adView = NativeBannerAdView.render(mContext, mNativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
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
            // Builds the load config with the listener attached and starts the load; the banner is
            // added later from onAdLoaded.
            mNativeBannerAd.loadAd(mNativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
        }
    }

    /**
     * Receives the tapped station and its index in the mixed list, ad slots included.
     */
    public interface OnListItemClickListener {
        void onListItemClick(StationModel stationModel, int position);
    }
}
