package com.pelmero.pasalista.main;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a list card ask its page to start dragging the card.
 */
public interface ViewHolderActionListener {
    /**
     * The holder passed is the card the page should start dragging.
     */
    void onItemAction(RecyclerView.ViewHolder viewHolder);
}
