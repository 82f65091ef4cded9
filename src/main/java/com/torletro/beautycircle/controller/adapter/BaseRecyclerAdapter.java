/*
 * Base RecyclerView adapter that builds view holders from a list of factories and gives each new
 * holder click and long-click actions, looked up by the same integer that picked its factory. Each
 * holder routes clicks through one inner listener to its current ClickAction. A missing action is
 * replaced by NO_ACTION, so performClick and performLongClick never meet null. Selection is an
 * insertion-ordered set of positions, and updateSelectedState activates a row only when its index
 * equals the first selected position. Actions are copied into a holder only when it is created, so
 * they must be registered before holders of that type exist.
 */
package com.torletro.beautycircle.controller.adapter;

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

/**
 * V is bound to BaseViewHolder so onCreateViewHolder can hand each new holder its actions without
 * a cast.
 */
public abstract class BaseRecyclerAdapter<V extends BaseRecyclerAdapter.BaseViewHolder> extends RecyclerView.Adapter<V> {
    public final Activity activity;
    // view holder factories
    public final List<? extends ViewHolderFactory<V>> factories;
    // selections and focuses
    public final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet<>();
    // POSITION-BASED click actions
    public final SparseArray<ClickAction> clickActions = new SparseArray<>();
    /**
     * Looked up in onCreateViewHolder like clickActions; a missing key yields null, which the
     * holder setter turns into NO_ACTION.
     */
    public final SparseArray<ClickAction> longClickActions = new SparseArray<>();

    public BaseRecyclerAdapter(@NonNull final Activity activity,
                                  @NonNull final List<? extends ViewHolderFactory<V>> factories) {
        // Preconditions2.checkNotNull returns the value it checks, and that value is what gets
        // stored.
        this.activity = Preconditions2.checkNotNull(activity);
        this.factories = Preconditions2.checkNotNull(factories);
    }

    /**
     * Sets click action for all possible positions.
     */
    public final void setAllClickActions(@Nullable ClickAction clickAction) {
        // Covers keys 0 to factories.size()-1, one per factory; passing null or NO_ACTION clears
        // them all instead. Holders already created keep their old action.
        for (int i = 0; i < factories.size(); i++) {
            putClickAction(i, clickAction);
        }
    }

    /**
     * Factory method.
     */
    @NonNull
    @Override
    public V onCreateViewHolder(ViewGroup parent, int position) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // RecyclerView passes the view type as this second argument, so the view type indexes
        // factories; a type with no factory makes List.get throw IndexOutOfBoundsException.
        final V holder = factories.get(position).create(layoutInflater, parent);
        // Actions are copied here once per holder; later changes to the maps do not reach holders
        // that already exist.
        holder.setClickAction(getClickAction(position));
        holder.setLongClickAction(getLongClickAction(position));
        return holder;
    }

    // Utilities

    /**
     * Sets click action.
     */
    public final void putClickAction(final int position, @Nullable ClickAction clickAction) {
        // Removing instead of storing NO_ACTION keeps the map to real actions, so getClickAction
        // returns null in both cases.
        if (isNoAction(clickAction)) {
            clickActions.remove(position);
        } else {
            clickActions.put(position, clickAction);
        }
    }

    /**
     * The NO_ACTION test is by identity, so a different do-nothing action counts as a real one.
     */
    public static boolean isNoAction(ClickAction clickAction) {
        return clickAction == null || clickAction == ClickAction.NO_ACTION;
    }

    /**
     * Tool method, allow {@code null} set to {@link ClickAction#NO_ACTION}.
     */
    public static ClickAction nullToNoAction(ClickAction clickAction) {
        return clickAction == null ? ClickAction.NO_ACTION : clickAction;
    }

    /**
     * Returns position of first selected item.
     */
    public final int getSelectedPosition() {
        // Example: after 4 and then 2 are added, returns 4. Returns -1 when the set is empty,
        // which no bound index equals.
        return selectedPositions.isEmpty() ? -1 : selectedPositions.iterator().next();
    }

    /**
     * Gets current click action.
     */
    @Nullable
    public final ClickAction getClickAction(final int position) {
        return clickActions.get(position);
    }

    /**
     * Gets current long click action.
     */
    @Nullable
    public final ClickAction getLongClickAction(final int position) {
        return longClickActions.get(position);
    }

    /**
     * Updates current selection and/or focus(activation) state.
     */
    @CallSuper
    public void updateSelectedState(V holder, int dataIndex) {
        // Only one index is activated, the first selected one, even when the set holds several;
        // overrides must call this because of @CallSuper.
        holder.itemView.setActivated(dataIndex == getSelectedPosition());
    }

    /**
     * <p> {@link RecyclerView.ViewHolder} with basic functions: click actions, etc. </p>
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull final View itemView) {
            this(itemView, true);
        }

        public BaseViewHolder(@NonNull final View itemView, boolean attachListener) {
            super(itemView);
            if (attachListener) {
                // Id 0 makes attachListeners use itemView itself.
                attachListeners(0);
            }
        }

        public void attachListeners(@IdRes int viewId) {
            // A positive id attaches the listener to that child view instead of the root.
            final View view = viewId <= 0 ? itemView : findView(viewId);
            view.setOnClickListener(listener);
            view.setOnLongClickListener(listener);
        }

        /**
         * The cast is unchecked: the caller's target type decides V, and a mismatch fails with
         * ClassCastException where the result is assigned. Returns null when no view has the id.
         */
        @SuppressWarnings("unchecked")
        @Nullable
        public final <V extends View> V findView(@IdRes int viewId) {
            return (V) itemView.findViewById(viewId);
        }

        public boolean performClick() {
            // clickAction is never null, because the field starts as NO_ACTION and the setter
            // converts null.
            return clickAction.perform(this);
        }

        public boolean performLongClick() {
            return longClickAction.perform(this);
        }

        public final void setClickAction(@Nullable ClickAction clickAction) {
            this.clickAction = nullToNoAction(clickAction);
        }

        public final void setLongClickAction(@Nullable ClickAction longClickAction) {
            this.longClickAction = nullToNoAction(longClickAction);
        }

        public ClickAction clickAction = ClickAction.NO_ACTION;
        public ClickAction longClickAction = ClickAction.NO_ACTION;
        public final ClickListener listener = new ClickListener();

        public class ClickListener implements View.OnClickListener, View.OnLongClickListener {
            @Override
            public void onClick(final View v) {
                // getAdapterPosition is negative (NO_POSITION) when the holder is not tied to a
                // current adapter position, such as after removal or before layout; the click is
                // dropped then.
                if (getAdapterPosition() < 0) {
                    // view holder has been screwed up
                    return;
                }
                performClick();
            }

            @Override
            public boolean onLongClick(final View v) {
                if (getAdapterPosition() < 0) {
                    // view holder has been screwed up
                    return false;
                }
                // The action's return value tells the view whether the long press was consumed.
                return performLongClick();
            }
        }
    }

    /**
     * <p> Factory for view holders. </p>
     */
    public interface ViewHolderFactory<V> {
        @NonNull
        V create(LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * <p> Click actions for {@link RecyclerView.ViewHolder} </p>
     */
    public interface ClickAction {
        boolean perform(BaseViewHolder holder);

        // shared implementations
        ClickAction NO_ACTION = new ClickAction() {
            // Shared instance that isNoAction compares by identity; returning false leaves a long
            // click unconsumed.
            @Override
            public boolean perform(final BaseViewHolder holder) {
                // do nothing
                return false;
            }
        };
    }
}
