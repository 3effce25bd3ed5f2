/*
 * Shows sort options as single-choice rows, where a row's radio button is checked only when its
 * position equals the stored selected position. Tapping the radio button or the row's parent
 * layout stores that position, marks its model selected, passes the position to the listener if
 * one is set, and rebinds every row so that only the new choice shows as checked.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import in.live.radiofm.R;
import in.live.radiofm.media.models.SortingModel;

import java.util.ArrayList;
import java.util.List;

public class SortingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Index of the checked row; a value that matches no position, such as -1, leaves every radio
     * button unchecked.
     */
    private int mSelectedPosition = -1;
    private List<SortingModel> mDataList;
    private ItemClickedListener mClickListener;

    public SortingListAdapter(Context context,
                              int selectedPosition,
                              List<SortingModel> dataList) {
        this.mContext = context;
        this.mSelectedPosition = selectedPosition;
        this.mDataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_single_selector_list, parent, false);
        return new SortingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SortingModel model = mDataList.get(position);
        SortingViewHolder itemviewHolder = (SortingViewHolder) holder;
        // A null entry skips binding entirely, so that row keeps whatever text and checked state
        // its recycled views last showed.
        if (model != null) {
            itemviewHolder.sortOptionName_tv.setText(model.getSortOptionName());
            // The checked state is recomputed on every bind, so a recycled view does not carry
            // another row's check.
            itemviewHolder.sortingSelect_rb.setChecked(position == mSelectedPosition);

            // Both handlers capture this bind's position; because each click rebinds every row,
            // the captured positions are refreshed afterwards.
            itemviewHolder.sortingSelect_rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedPosition = position;
                    model.setSelected(true);
                    if (mClickListener != null)
                        mClickListener.onItemClicked(mSelectedPosition);

                    // The full rebind is what unchecks the previously chosen row; without it the
                    // old and new radio buttons would both stay checked.
                    notifyDataSetChanged();
                }
            });
            itemviewHolder.mParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedPosition = position;
                    model.setSelected(true);
                    if (mClickListener != null)
                        mClickListener.onItemClicked(mSelectedPosition);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Copies the entries into a new list, so later changes to the caller's list are not shown
     * here; a null argument throws in addAll.
     */
    public void setDataList(List<SortingModel> dataList) {
        mDataList = new ArrayList<>();
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickedListener clickListener) {
        this.mClickListener = clickListener;
    }

    private class SortingViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mParent;
        private TextView sortOptionName_tv;
        private RadioButton sortingSelect_rb;

        public SortingViewHolder(@NonNull View itemView) {
            super(itemView);
            mParent = itemView.findViewById(R.id.clItemParent);
            sortOptionName_tv = itemView.findViewById(R.id.tvItemName);
            sortingSelect_rb = itemView.findViewById(R.id.rdItemSelector);
        }
    }

    /**
     * Receives the index of the tapped row, which is the same value stored as the selected
     * position.
     */
    public interface ItemClickedListener {
        void onItemClicked(int position);
    }
}
