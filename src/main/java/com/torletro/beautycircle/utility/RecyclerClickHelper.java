package com.torletro.beautycircle.utility;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// A helper class with declared simple OnClick and OnLongClick listeners. These listeners are added to a RecyclerView
// and bind to all of its item views. It provides the adapter position of the clicked item to the listener.
public class RecyclerClickHelper {

    //The RecyclerView being monitored
    public final RecyclerView recyclerView;

    //OnItemClickListener
    public OnItemClickListener itemClickListener;

    //OnItemLongClickListener
    public OnItemLongClickListener itemLongClickListener;

    //Click listener that will be added to each item view in the RecyclerView
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // Runs only when an item listener is set at click time. Clearing the listener
                // later silences clicks without detaching anything.
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // The adapter position is negative while the item is removed or adapter updates
                // are pending, and such clicks are dropped.
                if (holder.getAdapterPosition() >= 0) {
                    itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), view);
                }
            }
        }
    };

    //Long click listener that will be added to each item view in the RecyclerView
    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder.getAdapterPosition() >= 0) {
                    return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), view);
                }
            }
            // Returning false leaves the long press unconsumed, so the normal click can still run
            // when the touch is released.
            return false;
        }
    };

    //Listener to add the click listeners to a view when it is attached to the RecyclerView
    public final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Each listener is attached only if it is already set when the view attaches. Views
            // attached earlier get nothing until they reattach.
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, int position, View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, int position, View view);
    }

    /**
     * Item views already attached before this runs get no listeners until they are reattached.
     */
    public RecyclerClickHelper(RecyclerView view) {
        recyclerView = view;
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Set the listener before items attach. It returns this so calls can be chained.
     */
    public RecyclerClickHelper setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }
}
