/*
 * Adapts ItemTouchHelper to an ItemTouchListener. Items can be dragged up or down, and each step
 * of a drag forwards the from and to adapter positions. Swipe directions are set to none, so
 * ItemTouchHelper starts no user swipes, although onSwiped would still forward a position.
 */
package app.otpkey.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SwipeCallback extends ItemTouchHelper.Callback {
    public final ItemTouchListener callback;

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed up and down; the swipe flags are 0.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                           RecyclerView.ViewHolder target) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        this.callback.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so it continues dragging
        // from the target position.
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        this.callback.onItemSwiped(viewHolder.getAdapterPosition());
    }

    public SwipeCallback(ItemTouchListener callback) {
        this.callback = callback;
    }
}
