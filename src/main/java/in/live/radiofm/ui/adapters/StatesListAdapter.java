/*
 * Lists state names as tappable rows, each given a background from the gradient list at the row's
 * position. getFilter does a case-insensitive substring match over the full list and swaps in the
 * result when it is published, and an empty query brings back the full list. A tap reports the
 * row's position and its model, both taken from the currently shown list, to the registered
 * listener.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.remote.helper.Constants;
import in.live.radiofm.remote.model.StatesListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the states list that keeps the full list (mStatesDataList) and a filtered view of it
 * (mFilteredList), which is what gets shown and counted.
 */
public class StatesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context mContext;
    private List<StatesListModel> mStatesDataList;
    private List<StatesListModel> mFilteredList;
    private StateClickListener mListener;
    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    /**
     * Backgrounds are picked by row position, not by state, so a state's colour changes when
     * filtering moves it to another row.
     */
    private List<Integer> mColorList;


    public StatesListAdapter(Context context, List<StatesListModel> dataList) {
        this.mContext = context;
        this.mStatesDataList = dataList;
        // Both fields start as the same list, so before any filtering every state is shown.
        this.mFilteredList = dataList;
        mColorList = Constants.getGradientDrawable();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_states_list_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // If mColorList has fewer entries than there are rows, get throws here; the catch prints
        // the trace, and the text set just before stays in place.
        try {
            final StatesListModel model = mFilteredList.get(position);
            ItemViewHolder itemviewHolder = (ItemViewHolder) holder;
            if (model != null) {
                itemviewHolder.itemName.setText(model.getStateName());
                itemviewHolder.itemName.setBackgroundResource(mColorList.get(position));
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
                // Lowercasing both the query and each name makes the match case-insensitive, and
                // contains matches anywhere in the name: "ALA" becomes "ala" and matches "Kerala".
                String charText = charSequence.toString().toLowerCase();
                List<StatesListModel> shownList;
                if (charText.isEmpty()) {
                    // An empty query reuses the full list instance itself rather than a copy.
                    shownList = mStatesDataList;
                } else {
                    List<StatesListModel> filteredList = new ArrayList<>();
                    for (int i = 0; i < mStatesDataList.size(); i++) {
                        StatesListModel row = mStatesDataList.get(i);
                        if (row.getStateName().toLowerCase().contains(charText)) {
                            filteredList.add(row);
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
                // Replacing the shown list here keeps getItemCount, binding and clicks all working
                // on the same filtered entries.
                mFilteredList = (ArrayList<StatesListModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_LIST_ITEM;
    }

    /**
     * Two separate copies are made, so a later filter result can replace mFilteredList without
     * touching the full list.
     */
    public void setDataList(List<StatesListModel> dataList) {
        mStatesDataList = new ArrayList<>();
        mFilteredList = new ArrayList<>();
        mStatesDataList.addAll(dataList);
        mFilteredList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void setStateClickListener(StateClickListener listener) {
        this.mListener = listener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView itemName;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.state_name_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is unknown while a data change is still waiting for layout, and
            // indexing the list with it would throw.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            if (mListener != null) {
                // The model is read from mFilteredList so that it matches the row the user
                // actually sees.
                mListener.onStateClicked(view, getAdapterPosition(), mFilteredList.get(getAdapterPosition()));
            }
        }
    }

    public interface StateClickListener {
        void onStateClicked(View view, int position, StatesListModel model);
    }
}
