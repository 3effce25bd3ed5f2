/*
 * Shows languages in a RecyclerView, one text label per row, with each label's background set from
 * that language's own colour. Rows can be narrowed by a case-insensitive substring search on the
 * language name. Two lists are kept: the full set and the shown set. Row count, binding and clicks
 * all read the shown set, while the filter scans the full set and swaps in a new shown set when it
 * publishes. Clicks go to an optional listener registered with setLanguageClickListener.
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
 * Adapter for the language list with a search filter. mLanguageDataList holds the full set and
 * mFilteredList holds the rows currently shown.
 */
public class LanguagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private List<LanguageListData> mLanguageDataList;
    private List<LanguageListData> mFilteredList;
    private LanguageClickListener mListener;
    /**
     * The only view type; getItemViewType returns it for every row.
     */
    private static final int VIEW_TYPE_LIST_ITEM = 11102;

    /**
     * Both fields start as the very same list object, so the shown and full sets are one list
     * until setDataList or a filter run replaces them.
     */
    public LanguagesAdapter(Context context, List<LanguageListData> mLanguageDataList) {
        this.mLanguageDataList = mLanguageDataList;
        this.mFilteredList = mLanguageDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the genre list item layout, whose id_genre_name_tv TextView carries the
        // language name.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_genre_list_item, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and the row keeps whatever it showed before; one
        // example is a colour string that Color.parseColor cannot read.
        try {
            LanguageListData model = mFilteredList.get(position);
            LanguageViewHolder mViewHolder = (LanguageViewHolder) holder;

            if (model != null) {
                mViewHolder.languageName.setText(model.getLanguageName());
                mViewHolder.languageName.setBackgroundColor(Color.parseColor(model.getLanguageColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shown set, so the row count follows the last published filter.
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<LanguageListData> shownList;
                // An empty query hands back the full list object itself rather than a copy.
                if (charString.isEmpty()) {
                    shownList = mLanguageDataList;
                } else {
                    List<LanguageListData> filteredList = new ArrayList<>();
                    // Lowercasing both the query and each name makes the match case-insensitive:
                    // "Tam" becomes "tam", which is contained in "tamil", so Tamil is kept.
                    String query = charString.toLowerCase();

                    // Always filter from the full list so a shorter query widens the results again
                    for (int i = 0; i < mLanguageDataList.size(); i++) {
                        LanguageListData model = mLanguageDataList.get(i);
                        String languageName = model.getLanguageName();
                        if (languageName.toLowerCase().contains(query)) {
                            filteredList.add(model);
                        }
                    }
                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after performFiltering; it replaces the shown set and redraws every row.
                mFilteredList = (ArrayList<LanguageListData>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    private class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView languageName;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            languageName = itemView.findViewById(R.id.id_genre_name_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or laid out, so the click is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            if (mListener != null) {
                // The position indexes the shown set, so the listener gets the model on screen and
                // its index within the filtered rows, not within the full list.
                mListener.onLanguageClicked(v, getAdapterPosition(), mFilteredList.get(getAdapterPosition()));
            }
        }
    }


    /**
     * Copies the input into two new lists, so later changes to the caller's list do not reach the
     * adapter, and any active filter is cleared.
     */
    public void setDataList(List<LanguageListData> list) {
        mLanguageDataList = new ArrayList<>();
        mFilteredList = new ArrayList<>();
        mLanguageDataList.addAll(list);
        mFilteredList.addAll(list);
        notifyDataSetChanged();
    }

    public void setLanguageClickListener(LanguageClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int i) {
        return VIEW_TYPE_LIST_ITEM;
    }

    public interface LanguageClickListener {
        void onLanguageClicked(View v, int position, LanguageListData mModel);
    }


}
