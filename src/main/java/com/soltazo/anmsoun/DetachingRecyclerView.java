/*
 * A RecyclerView that clears its adapter every time it is detached from its window, so after
 * re-attaching it shows nothing until an adapter is set again.
 */
package com.soltazo.anmsoun;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // drop the adapter once the view leaves its window
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the views already shown rather than keeping them.
        swapAdapter(null, true);
    }
}
