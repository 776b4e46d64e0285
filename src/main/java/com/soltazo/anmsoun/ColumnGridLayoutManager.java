/*
 * A GridLayoutManager that raises its column count so each column comes close to a reference width
 * from DisplayUtils. The count callers set is kept in the spanCount field as a base, and the
 * computed count goes through super.setSpanCount, so each recalculation starts from the base. When
 * the RecyclerView has no width yet, a one-shot layout listener repeats the calculation after
 * layout.
 */
package com.soltazo.anmsoun;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int spanCount;
    /**
     * Weak so the manager does not keep a detached RecyclerView alive; cleared on detach, after
     * which calculateSpanCount returns the base unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Tries the base plus 0 to 8 and keeps the count whose column width is nearest the reference
     * width divided by the base. For width 1200, reference 600 and base 2, the target is 300;
     * counts 2, 3, 4, 5 give 600, 400, 300, 240, with differences 300, 100, 0, 60, so the loop
     * stops at 5 and returns 4.
     */
    protected final int calculateSpanCount(int spanCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return spanCount;
        }
        if (recyclerView.getWidth() == 0) {
            // width not set yet
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new GridSpanUpdater(recyclerView));
            return spanCount;
        }
        else {
            final Context context = recyclerView.getContext();
            if (DisplayUtils.shouldAdjustColumns(context)) {
                final int recyclerViewWidth = recyclerView.getWidth();
                int targetColumnWidth = DisplayUtils.getReferenceWidth(context) / spanCount;
                int candidateSpanCount = spanCount;
                int candidateWidthDiff = Integer.MAX_VALUE;
                int previousWidthDiff = Integer.MAX_VALUE;
                // try larger span counts until the column width stops getting closer to the reference width
                for (int i = 0; i < 9; i++) {
                    int adjustedSpanCount = spanCount + i;
                    int adjustedWidth = recyclerViewWidth / adjustedSpanCount;
                    int widthDiff = Math.abs(adjustedWidth - targetColumnWidth);
                    if (widthDiff < candidateWidthDiff) {
                        candidateWidthDiff = widthDiff;
                        candidateSpanCount = adjustedSpanCount;
                    }
                    else {
                        if (widthDiff > previousWidthDiff) {
                            break;
                        }
                    }
                    previousWidthDiff = widthDiff;
                }
                return candidateSpanCount;
            }
            else {
                return spanCount;
            }
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
        final int updatedSpanCount = calculateSpanCount(spanCount);
        super.setSpanCount(updatedSpanCount);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class GridSpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public GridSpanUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            final int updatedSpanCount =
                    calculateSpanCount(ColumnGridLayoutManager.this.spanCount);
            ColumnGridLayoutManager.super.setSpanCount(updatedSpanCount);
        }
    }
}
