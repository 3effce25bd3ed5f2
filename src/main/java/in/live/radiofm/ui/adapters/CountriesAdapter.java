/*
 * Shows countries in a RecyclerView, each row with a flag image, the country name and the station
 * count in parentheses, and filters them by a case-insensitive substring of the name. mDataList
 * holds the full set and mFilteredList what is shown. Item count, binding and clicks all read
 * mFilteredList, so a clicked position maps to the filtered row. The Filter builds a new list in
 * performFiltering and swaps it in with a full refresh in publishResults. getItemViewType returns
 * the list-item type for every position, so every row is created and bound as a country row.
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

public class CountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private List<CountryListData> mDataList;
    private Context mContext;
    /**
     * Distinct view-type ids that onCreateViewHolder and onBindViewHolder switch on.
     */
    private static final int VIEW_TYPE_ADS = 11101;
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private ItemClickedListener mClickListener;
    // Currently shown (possibly filtered) subset of mDataList
    private List<CountryListData> mFilteredList;

    /**
     * Both lists start as the same object the caller passed in, so caller changes to it show until
     * setDataList or a filter result replaces mFilteredList.
     */
    public CountriesAdapter(Context context, List<CountryListData> dataList) {
        mContext = context;
        this.mDataList = dataList;
        this.mFilteredList = dataList;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Any type other than the ad type, known or not, falls through to a country row.
        switch (viewType) {
            case VIEW_TYPE_ADS:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_adview_container, parent, false);
                return new CountryAdViewHolder(itemView);
            case VIEW_TYPE_LIST_ITEM:
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_country_list_item, parent, false);
                return new CountryViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception during binding is printed and swallowed, so the row keeps whatever it
        // showed before rather than crashing the list.
        try {
            CountryListData countryListData = mFilteredList.get(position);
            switch (getItemViewType(position)) {
                case VIEW_TYPE_ADS:
                    break;
                case VIEW_TYPE_LIST_ITEM:
                default:
                    CountryViewHolder viewHolder = (CountryViewHolder) holder;
                    if (countryListData != null) {
                        try {
                            // TextUtils.isEmpty is true for both null and "", and either case
                            // shows the default flag without calling ImageHelper.
                            if (TextUtils.isEmpty(countryListData.getCountryFlagImage())) {
                                viewHolder.flagImage.setImageResource(R.drawable.ic_flag_default);
                            } else {
                                ImageHelper.getInstance().displayImage(countryListData.getCountryFlagImage(), R.drawable.ic_flag_default, viewHolder
                                        .flagImage);
                            }
                        } catch (Exception e) {
                            // If image loading throws, the default flag is set instead.
                            viewHolder.flagImage.setImageResource(R.drawable.ic_flag_default);
                        }

                        viewHolder.countryName.setText(countryListData.getCountryName());
                        // A count of 42 is shown as "(42)".
                        String count = "(" + countryListData.getCountryStationCount() + ")";
                        viewHolder.stationCount.setText(count);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_LIST_ITEM;
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    /**
     * Copies into two new ArrayLists, so later changes to the caller's list do not reach the
     * adapter. Any active filter result is dropped: the full list shows until the filter runs
     * again.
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
        // Each call returns a new Filter that reads the adapter's current mDataList when it runs.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Both the query and each name are lowercased in the default locale, so "ind"
                // matches "India".
                String charString = charSequence.toString().toLowerCase();
                List<CountryListData> shownList;
                if (charString.isEmpty()) {
                    // An empty query shows the full list again: the same object as mDataList, not
                    // a copy.
                    shownList = mDataList;
                } else {
                    List<CountryListData> list = new ArrayList<>();
                    for (int i = 0; i < mDataList.size(); i++) {
                        CountryListData data = mDataList.get(i);
                        if (data.getCountryName().toLowerCase().contains(charString)) {
                            list.add(data);
                        }
                    }
                    shownList = list;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                mFilteredList = (ArrayList<CountryListData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public void setClickListener(ItemClickedListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Receives the clicked CountryListData item, typed as Object.
     */
    public interface ItemClickedListener {
        void onItemClicked(Object data);
    }

    private class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView flagImage;
        private TextView countryName;
        private TextView stationCount;

        public CountryViewHolder(View itemView) {
            super(itemView);
            flagImage = itemView.findViewById(R.id.id_country_flag_iv);
            countryName = itemView.findViewById(R.id.id_country_name_tv);
            stationCount = itemView.findViewById(R.id.id_country_station_count_tv);

            // The whole row is clickable.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is not currently bound to a position, so there is nothing to
            // report.
            if (getAdapterPosition() == RecyclerView.NO_POSITION){
                return;
            }
            if (mClickListener != null) {
                // Reads mFilteredList so that, after filtering, the reported item is the one shown
                // in the tapped row.
                mClickListener.onItemClicked(mFilteredList.get(getAdapterPosition()));
            }

        }
    }

    /**
     * Holds the ad container from custom_search_adview_container; binding writes nothing into it.
     */
    private class CountryAdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adContainer;

        public CountryAdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.search_ad_view_container);
        }
    }
}
