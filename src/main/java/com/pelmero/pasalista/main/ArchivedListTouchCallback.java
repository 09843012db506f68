/*
 * Turns ItemTouchHelper drag events on the archived list cards into ArchivedListTouchListener
 * calls. moveItem gets the adapter positions at each step, onItemSelected gets the lifted holder
 * when a drag begins, and onItemReleased gets it back once the drag ends. Movement is vertical
 * only. Swipe and long-press dragging are disabled, so dragging starts only on an explicit request
 * to the helper.
 */
package com.pelmero.pasalista.main;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag up and down of the archived list cards. The drag starts from the card badge, never from a
 * long press, and ad rows do not move.
 */
public class ArchivedListTouchCallback extends ItemTouchHelper.Callback {

    private final ArchivedListTouchListener listener;

    public ArchivedListTouchCallback(ArchivedListTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Dropping is allowed only over a ListsAdapter.ListViewHolder; holders of other types are
        // never chosen as targets.
        return target instanceof ListsAdapter.ListViewHolder;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true confirms the move to ItemTouchHelper; the listener is expected to reorder
        // its data for the two positions.
        listener.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // The cast requires the dragged holder to be a ListViewHolder.
            listener.onItemSelected((ListsAdapter.ListViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called after the superclass clears the drag state, so the listener can restore the
        // card's normal look.
        listener.onItemReleased((ListsAdapter.ListViewHolder) viewHolder);
    }

    public interface ArchivedListTouchListener {
        void moveItem(int fromPosition, int toPosition);

        void onItemSelected(ListsAdapter.ListViewHolder viewHolder);

        void onItemReleased(ListsAdapter.ListViewHolder viewHolder);
    }
}
