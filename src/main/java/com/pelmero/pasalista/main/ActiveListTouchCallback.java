/*
 * Turns ItemTouchHelper drag events on the active list cards into calls on an
 * ActiveListTouchListener. Each step of a drag reports the from and to adapter positions, the
 * start of a drag hands over the lifted holder, and the release hands it back. Only vertical drags
 * exist. Swipes and long-press starts are turned off, so a drag begins only when the helper is
 * told to start one.
 */
package com.pelmero.pasalista.main;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag up and down of the active list cards. The drag starts from the card badge, never from a
 * long press, and ad rows do not move.
 */
public class ActiveListTouchCallback extends ItemTouchHelper.Callback {

    private final ActiveListTouchListener listener;

    public ActiveListTouchCallback(ActiveListTouchListener listener) {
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
        // Only another list card holder is a drop target; a holder of any other type is passed
        // over while dragging.
        return target instanceof SchoolListAdapter.ListItemHolder;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Positions are read at each step of the drag. Returning true tells the helper the move
        // took place, so it keeps tracking the dragged view from its new position.
        listener.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // The dragged holder must be a ListItemHolder, since it is cast here before the
            // listener sees it.
            listener.onRowSelected((SchoolListAdapter.ListItemHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Runs after the superclass has reset the view, once the drag and its settle animation
        // end, so the listener gets the card back in its resting state.
        listener.onRowClear((SchoolListAdapter.ListItemHolder) viewHolder);
    }

    public interface ActiveListTouchListener {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(SchoolListAdapter.ListItemHolder viewHolder);

        void onRowClear(SchoolListAdapter.ListItemHolder viewHolder);
    }
}
