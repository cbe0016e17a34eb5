/*
 * Adds equal vertical spacing above and below every RecyclerView item and none at the sides.
 */
package com.velmelor.app;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
    private int mItemOffset;

    public ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    /**
     * Resolves a dimension resource to whole pixels and delegates to the pixel constructor.
     */
    public ItemOffsetDecoration(Context context, int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state){
        super.getItemOffsets(outRect, view, parent, state);
        // Because both top and bottom get the offset, neighbouring items end up 2×offset apart;
        // for example, an offset of 8 gives a 16 px gap.
        outRect.set(0,mItemOffset,0,mItemOffset);
    }
}
