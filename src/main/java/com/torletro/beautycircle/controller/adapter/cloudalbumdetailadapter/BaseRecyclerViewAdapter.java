/*
 * Base RecyclerView adapter that builds each row through a factory chosen by view type and wires
 * click and long-click handling into the holder. onCreateViewHolder uses viewType as an index into
 * viewHolderFactories. It then copies the action registered for that type from clickActions or
 * longClickActions into the new holder, and a missing action becomes NO_OP. The holder's
 * ItemListener ignores events once the holder has no adapter position and otherwise runs its
 * stored action. Selection is kept in selectedPositions, and setActivatedState marks the row whose
 * position comes first in that set.
 */
package com.torletro.beautycircle.controller.adapter.cloudalbumdetailadapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import checks.Preconditions2;

import java.util.LinkedHashSet;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<V extends BaseRecyclerViewAdapter.ViewHolder> extends RecyclerView.Adapter<V> {

    public final Activity activity;
    public final List<? extends ViewHolderFactory<V>> viewHolderFactories;
    /**
     * Insertion order matters, because getSelectedPosition reports the earliest added position
     * still in the set.
     */
    public final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet<>();
    public final SparseArray<ViewHolderAction> clickActions = new SparseArray<>();
    public final SparseArray<ViewHolderAction> longClickActions = new SparseArray<>();

    public BaseRecyclerViewAdapter(@NonNull Activity activity, @NonNull List<? extends ViewHolderFactory<V>> viewHolderFactories) {
        this.activity = Preconditions2.checkNotNull(activity);
        this.viewHolderFactories = Preconditions2.checkNotNull(viewHolderFactories);
    }

    public interface ViewHolderFactory<V> {
        V createViewHolder(LayoutInflater inflater, ViewGroup parent);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final ItemListener clickListener = new ItemListener();
        public ViewHolderAction clickAction = ViewHolderAction.NO_OP;
        public ViewHolderAction longClickAction = ViewHolderAction.NO_OP;

        public ViewHolder(View view) {
            this(view, /* autoClicks */ true);
        }

        public ViewHolder(View view, boolean autoClicks) {
            super(view);
            if (autoClicks) {
                // With autoClicks the whole itemView receives both listeners, while passing false
                // leaves the wiring to the subclass.
                setClickListeners(0);
            }
        }

        public void setClickListeners(@IdRes int  id) {
            // An id of zero or less means the item root. A positive id must exist in the layout,
            // since the listeners are then set on the result of findViewById.
            View viewToClick = id <= 0 ? itemView : this.findView(id);
            viewToClick.setOnClickListener(clickListener);
            viewToClick.setOnLongClickListener(clickListener);
        }

        public final <V extends View> V findView(@IdRes int id) {
            return this.itemView.findViewById(id);
        }

        public boolean invokeClick() {
            return clickAction.invoke(this);
        }

        public boolean invokeLongClick() {
            return longClickAction.invoke(this);
        }

        public final void setClickAction(@Nullable ViewHolderAction clickAction) {
            this.clickAction = orNoOp(clickAction);
        }

        public final void setLongClickAction(@Nullable ViewHolderAction longClickAction) {
            this.longClickAction = orNoOp(longClickAction);
        }

        public class ItemListener implements View.OnClickListener, View.OnLongClickListener {

            public ItemListener() {
            }

            @Override
            public void onClick(View v) {
                // A negative adapter position means the holder is no longer bound to a row, so the
                // tap is ignored.
                if (getAdapterPosition() < 0/* detached */) {
                    return;
                }
                invokeClick();
            }

            @Override
            public boolean onLongClick(View v) {
                if (getAdapterPosition() < 0/* detached */) {
                    return false;
                }
                // The returned flag tells the view whether the long press was consumed. NO_OP
                // returns false, so the default handling still happens.
                return invokeLongClick();
            }

        }

    }

    public interface ViewHolderAction {

        /**
         * A shared do-nothing action used in place of null, so holders can always call invoke.
         */
        ViewHolderAction NO_OP = new ViewHolderAction() {
            @Override
            public boolean invoke(ViewHolder viewHolder) {
                return false;
            }
        };

        boolean invoke(ViewHolder viewHolder);

    }

    public static boolean isNoOp(ViewHolderAction action) {
        return action == null || action == ViewHolderAction.NO_OP;
    }
    public static ViewHolderAction orNoOp(ViewHolderAction action) {
        return action == null ? ViewHolderAction.NO_OP : action;
    }

    /**
     * Set/unset the click action for the viewHolderType, null for unset.
     */
    public final void putClickAction(int viewHolderType, @Nullable ViewHolderAction action) {
        // Storing null or NO_OP removes the entry, so the map holds only real actions and a lookup
        // miss yields null.
        if (isNoOp(action)) {
            clickActions.remove(viewHolderType);
        } else {
            clickActions.put(viewHolderType, action);
        }
    }
    public final void setAllClickActions(@Nullable ViewHolderAction action) {
        // Assumes the view types are exactly the factory indices, from 0 to size minus one.
        for (int viewType = 0; viewType < viewHolderFactories.size(); ++viewType) {
            putClickAction(viewType, action);
        }
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType outside the range of the factory list makes get throw
        // IndexOutOfBoundsException.
        V holder = viewHolderFactories.get(viewType).
                createViewHolder(LayoutInflater.from(parent.getContext()), parent);
        // Actions are copied when the holder is created, so holders made before a later
        // putClickAction keep their earlier action.
        holder.setClickAction(getClickAction(viewType));
        holder.setLongClickAction(getLongClickAction(viewType));
        return holder;
    }

    /** Get the selected position, -1 if no item is selected. */
    public final int getSelectedPosition() {
        return !selectedPositions.isEmpty() ? selectedPositions.iterator().next() : -1;
    }

    @CallSuper
    public void setActivatedState(V holder, int position) {
        holder.itemView.setActivated(position == getSelectedPosition());
    }

    public final Activity getActivity() {
        return activity;
    }

    public final ViewHolderAction getClickAction(int viewHolderType) {
        return clickActions.get(viewHolderType);
    }

    public final ViewHolderAction getLongClickAction(int viewHolderType) {
        return longClickActions.get(viewHolderType);
    }

}
