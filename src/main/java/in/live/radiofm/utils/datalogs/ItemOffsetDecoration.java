/*
 * Gives every RecyclerView item the same spacing on all four sides, taken either as a pixel count
 * or from a dimension resource.
 */
package in.live.radiofm.utils.datalogs;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        // getDimensionPixelSize converts the resource to whole pixels before delegating.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Each side gets the full offset, so neighbouring items end up twice the offset apart; 8
        // pixels gives a 16-pixel gap.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
