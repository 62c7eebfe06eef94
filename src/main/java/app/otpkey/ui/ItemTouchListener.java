/*
 * Receives list reorder and swipe events, expressed as adapter positions.
 */
package app.otpkey.ui;

public interface ItemTouchListener {
    void onItemMoved(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
