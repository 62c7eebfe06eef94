package app.otpkey.ui;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Moving an item reports source and target adapter positions; swiping reports one position; both
 * go to the listener.
 */
public final class SwipeCallback extends androidx.recyclerview.widget.n_2.d {
    public final ItemTouchListener callback;

    @Override
    public final void e(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
    }

    @Override
    public final boolean h(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder,
                           RecyclerView.b0_2 target) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        // Returning true tells the touch helper the move was accepted.
        this.callback.onItemMoved(viewHolder.e(), target.e());
        return true;
    }

    @Override
    public final void i(RecyclerView.b0_2 viewHolder) {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");
        this.callback.onItemSwiped(viewHolder.e());
    }

    public SwipeCallback(ItemTouchListener callback) {
        this.callback = callback;
    }
}
