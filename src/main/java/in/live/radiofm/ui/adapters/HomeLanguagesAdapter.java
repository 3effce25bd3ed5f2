/*
 * Shows languages as colored name tiles and filters them by a case-insensitive substring of the
 * language name. The Filter from getFilter computes matches from the full list on its worker
 * thread, and publishResults makes them the shown list and redraws all rows. A tap hands the
 * language at that shown position to an optional listener. Each tile's background comes from a
 * color string carried by its model.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.remote.model.LanguageListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Language list with a filter. mLanguageDataList is the full list and mFilteredList is the shown
 * subset. The context argument is not kept.
 */
public class HomeLanguagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * A single view type for all rows, so onCreateViewHolder always inflates the language item.
     */
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private List<LanguageListData> mLanguageDataList;
    private List<LanguageListData> mFilteredList;

    /**
     * Both fields refer to the caller's list until setDataList copies it or a filter replaces the
     * shown list.
     */
    public HomeLanguagesAdapter(Context context, List<LanguageListData> languageDataList) {
        mLanguageDataList = languageDataList;
        mFilteredList = languageDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_language_list_item, parent, false);
        return new LanguageViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        try {
            // Positions index the shown list, matching getItemCount.
            LanguageListData model = mFilteredList.get(position);
            final LanguageViewHolder adapterViewHolder = (LanguageViewHolder) holder;

            if (model != null) {
                adapterViewHolder.languageName.setText(model.getLanguageName());
                // parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named color and
                // throws on anything else; setText has already run by then, so the name still
                // shows when the catch below logs the failure.
                adapterViewHolder.languageName.setBackgroundColor(Color.parseColor(model.getLanguageColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching ignores case, so the query "HIN" keeps "Hindi"; the query is not
                // trimmed, so surrounding spaces count as characters to match.
                String charString = charSequence.toString().toLowerCase();
                List<LanguageListData> shownList;
                if (charString.isEmpty()) {
                    // An empty query shows all languages.
                    shownList = mLanguageDataList;
                } else {
                    List<LanguageListData> filteredList = new ArrayList<>();
                    for (int i = 0; i < mLanguageDataList.size(); i++) {
                        LanguageListData listData = mLanguageDataList.get(i);

                        if (listData.getLanguageName().toLowerCase().contains(charString)) {
                            filteredList.add(listData);
                        }
                    }

                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast to ArrayList needs the full list to be an ArrayList whenever an empty
                // query returns it as is; setDataList provides one.
                mFilteredList = (ArrayList<LanguageListData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public void setDataList(List<LanguageListData> languageList) {

        // Fresh copies for both lists mean later filtering never changes the caller's list, and
        // any earlier filter is cleared.
        mLanguageDataList = new ArrayList<>();
        mFilteredList = new ArrayList<>();
        mLanguageDataList.addAll(languageList);
        mFilteredList.addAll(languageList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_LIST_ITEM;
    }

    private class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView languageName;


        public LanguageViewHolder(View itemView) {
            super(itemView);

            languageName = itemView.findViewById(R.id.language_name_tv);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap during a pending layout has no adapter position and is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            if (mListener != null) {
                // The listener gets the language from the shown list, so the item matches the
                // tapped tile even while filtered.
                mListener.onLanguageClicked(v, getAdapterPosition(), mFilteredList.get(getAdapterPosition()));
            }
        }
    }


    /**
     * Replaces any earlier listener; null turns clicks off.
     */
    public void setLanguageClickListener(LanguageClickListener listener) {
        mListener = listener;
    }

    public interface LanguageClickListener {
        public void onLanguageClicked(View v, int position, LanguageListData languageListModel);
    }


    private LanguageClickListener mListener;
}
