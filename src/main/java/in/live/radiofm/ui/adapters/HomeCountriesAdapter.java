/*
 * Shows countries with a flag, a name and a station count in a RecyclerView, narrowed by a
 * case-insensitive name filter. mDataList holds every country and mFilteredList holds the rows
 * shown. The filter builds a new shown list from the full one, and publishResults swaps it in and
 * redraws. Taps pass the country at the tapped position of the shown list to one listener.
 * getItemViewType always returns the list-item type, so rows are always created as country
 * holders.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.remote.helper.ImageHelper;
import in.live.radiofm.remote.model.CountryListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose : Used along with {@link androidx.recyclerview.widget.RecyclerView}
 */

@SuppressWarnings("unchecked")
public class HomeCountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;

    /**
     * The constructor points both lists at the caller's list; setDataList replaces them with
     * separate copies.
     */
    private List<CountryListData> mDataList;
    private List<CountryListData> mFilteredList;
    private ItemClickedListener mClickListener;
    private Context mContext;
    private boolean isSearching;

    public HomeCountriesAdapter(Context context, List<CountryListData> countryModels, boolean isSearching) {
        this.mContext = context;
        this.mDataList = countryModels;
        this.mFilteredList = countryModels;
        this.isSearching = isSearching;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The ad type gets a container holder with its ad frame; any other type gets a country
        // row.
        if(viewType == VIEW_TYPE_ADS){
            View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_adview_container, parent, false);
            return new CountryAdViewHolder(adView);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_country_list_item, parent, false);
            return new CountryViewHolder(view);

        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            // Binding reads the shown list. A holder of another class fails the cast, and the
            // outer catch prints the error and leaves the row unbound.
            CountryListData countryListData = mFilteredList.get(position);
            CountryViewHolder countryViewHolder = (CountryViewHolder) holder;

            if (countryListData != null) {

                // An empty flag URL, or an exception from the image helper, leaves the default
                // flag in place.
                try {
                    if(TextUtils.isEmpty(countryListData.getCountryFlagImage())){
                        countryViewHolder.flagImage.setImageResource(R.drawable.ic_flag_default);
                    }else{
                        ImageHelper.getInstance().displayImage(countryListData.getCountryFlagImage(),R.drawable.ic_flag_default,countryViewHolder.flagImage);
                    }
                }catch (Exception ex){
                    countryViewHolder.flagImage.setImageResource(R.drawable.ic_flag_default);
                }

                countryViewHolder.countryName.setText(countryListData.getCountryName());

                // The count is wrapped in brackets, so 42 stations show as "(42)".
                String count = "(" + countryListData.getCountryStationCount() + ")";
                countryViewHolder.stationCount.setText(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Copies the input into both lists, which resets any active filter until it runs again.
     */
    public void setDataList(List<CountryListData> dataList) {
        mDataList = new ArrayList<>();
        mFilteredList = new ArrayList<>();

        mDataList.addAll(dataList);
        mFilteredList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // The query is not trimmed, so leading or trailing spaces are part of the match.
                // For "ind", a country named "India" matches because the name is lower-cased as
                // well.
                String searchString = charSequence.toString().toLowerCase();

                // Create a FilterResults object
                FilterResults results = new FilterResults();
                List<CountryListData> shownList;

                // If there is no search value, then add all original list items to filter list
                if (searchString.isEmpty()) {
                    // An empty query shows the full list object itself, not a copy.
                    shownList = mDataList;
                } else {
                    // Iterate in the original List and add it to filter list...
                    List<CountryListData> filterList = new ArrayList<>();
                    for (int i = 0; i < mDataList.size(); i++) {

                        CountryListData countryListData = mDataList.get(i);

                        if (countryListData.getCountryName().toLowerCase().contains(searchString)) {
                            filterList.add(countryListData);
                        }
                    }

                    shownList = filterList;
                }

                results.values = shownList;
                return results;
            }

            // Runs on the main thread after filtering, replacing the shown list and redrawing all
            // rows.
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Notify about filtered list to ui
                mFilteredList = (ArrayList<CountryListData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    private class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView flagImage;
        private TextView countryName;
        private TextView stationCount;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);

            flagImage = itemView.findViewById(R.id.id_country_flag_iv);
            countryName = itemView.findViewById(R.id.id_country_name_tv);
            stationCount = itemView.findViewById(R.id.id_country_station_count_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A tap on a holder with no current position is dropped; otherwise the listener
            // receives the tapped country, typed as Object.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            if (mClickListener != null) {
                mClickListener.onItemClicked(mFilteredList.get(getAdapterPosition()));
            }
        }
    }

    public void setClickListener(ItemClickedListener clickListener) {
        this.mClickListener = clickListener;
    }

    public interface ItemClickedListener {
        void onItemClicked(Object model);
    }

    /**
     * Holds the ad frame of the ad layout; nothing in this adapter fills it.
     */
    private class CountryAdViewHolder extends RecyclerView.ViewHolder{

        FrameLayout adContainer;

        public CountryAdViewHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.search_ad_view_container);

        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_LIST_ITEM;
    }

}
