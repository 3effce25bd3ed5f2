/*
 * Shows states as name tiles whose gradient background is picked by row position from a list of
 * drawable resources, and filters them by a case-insensitive substring of the state name. The
 * Filter from getFilter builds matches from the full list on its worker thread, and publishResults
 * installs them as the shown list and redraws every row. A tap hands the state at that shown
 * position to an optional listener.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.remote.helper.Constants;
import in.live.radiofm.remote.model.StatesListModel;

import java.util.ArrayList;
import java.util.List;

public class HomeStatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * A single view type for every row, so one layout is always inflated.
     */
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private Context mContext;
    private List<StatesListModel> mStatesDataList;
    private List<StatesListModel> mFilteredList;
    /**
     * Drawable resource ids indexed by shown position, read once in the constructor.
     */
    private List<Integer> mColorList;

    public HomeStatesAdapter(Context mContext, List<StatesListModel> mStatesDataList) {
        this.mContext = mContext;
        this.mStatesDataList = mStatesDataList;
        // Both fields share the caller's list until setDataList copies it or a filter replaces the
        // shown list.
        mFilteredList = mStatesDataList;

        mColorList = Constants.getGradientDrawable();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_states_list_item, parent, false);
        return new StateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // Positions index the shown list, which is what getItemCount counts.
            StatesListModel model = mFilteredList.get(position);
            final StateViewHolder stateadapterViewHolder = (StateViewHolder) holder;

            if (model != null) {
                stateadapterViewHolder.mStateName.setText(model.getStateName());
                // The background follows the row position, not the state, so after filtering the
                // first match takes entry 0 of the color list; that list needs an entry for every
                // shown position, and a shorter one throws here, which the catch logs.
                stateadapterViewHolder.mStateName.setBackgroundResource(mColorList.get(position));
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
                // Matching ignores case, so "KER" keeps "Kerala"; the query is not trimmed, so
                // spaces must match too.
                String charString = charSequence.toString().toLowerCase();
                List<StatesListModel> shownList;
                if (charString.isEmpty()) {
                    // An empty query restores all states.
                    shownList = mStatesDataList;
                } else {
                    List<StatesListModel> filteredList = new ArrayList<>();
                    for (int i = 0; i < mStatesDataList.size(); i++) {
                        StatesListModel listData = mStatesDataList.get(i);

                        if (listData.getStateName().toLowerCase().contains(charString)) {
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
                // query returns it; setDataList provides one.
                mFilteredList = (ArrayList<StatesListModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public void setDataList(List<StatesListModel> statesListModels) {

        // Copies the input into two new lists, so filtering never changes the caller's list and
        // any earlier filter is cleared.
        mStatesDataList = new ArrayList<>();
        mFilteredList = new ArrayList<>();
        mStatesDataList.addAll(statesListModels);
        mFilteredList.addAll(statesListModels);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_LIST_ITEM;
    }

    private class StateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mStateName;


        public StateViewHolder(View itemView) {
            super(itemView);

            mStateName = itemView.findViewById(R.id.state_name_tv);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap during a pending layout has no adapter position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            if (mListener != null) {
                // The state passed comes from the shown list, so it matches the tapped tile even
                // with a filter active.
                mListener.onStateClicked(view, getAdapterPosition(), mFilteredList.get(getAdapterPosition()));
            }
        }
    }


    /**
     * Replaces any earlier listener; null turns state clicks off.
     */
    public void setStateClickListener(StateClickListener listener) {
        mListener = listener;
    }


    public interface StateClickListener {
        public void onStateClicked(View v, int position, StatesListModel statesListModels);
    }


    private StateClickListener mListener;
}
