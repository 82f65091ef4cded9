/*
 * Base RecyclerView adapter that keeps a set of selected positions, click handlers stored by key,
 * and a list of view holder factories. onCreateViewHolder uses the view type as an index into the
 * factory list, creates the holder and copies in the click and long-click handlers stored under
 * that same key. Selection changes replace the whole set and call notifyDataSetChanged;
 * updateActivated then marks only the first selected position as activated. BaseViewHolder routes
 * view clicks to its two handlers, which hold ClickHandler.NONE rather than null.
 */
package ycl.daltarex.pages.live.adapter;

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

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class SelectableAdapter<VH extends SelectableAdapter.BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    public interface ClickHandler {
        /**
         * NONE consumes nothing and returns false. It serves as the non-null "no handler" value,
         * so holders never need a null check before calling handle.
         */
        ClickHandler NONE = new ClickHandler() {
            @Override
            public boolean handle(@NonNull final BaseViewHolder argument) {
                return false;
            }
        };

        boolean handle(@NonNull final BaseViewHolder holder);
    }

    public interface ViewHolderFactory<VH> {
        VH createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup container);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        public ClickHandler leftClick = ClickHandler.NONE;

        @NonNull
        public ClickHandler longClick = ClickHandler.NONE;

        public class ClickListener implements View.OnClickListener, View.OnLongClickListener {
            @Override
            public void onClick(final View v) {
                // When the holder has no adapter position, such as RecyclerView.NO_POSITION, the
                // click is dropped and the long click reports itself as not consumed.
                if (getAdapterPosition() < 0) {
                    return;
                }
                performClick();
            }

            @Override
            public boolean onLongClick(final View v) {
                if (getAdapterPosition() < 0) {
                    return false;
                }
                return performLongClick();
            }
        }

        public final ClickListener listener = new ClickListener();

        public BaseViewHolder(@NonNull final View itemView) {
            this(itemView, true);
        }

        /**
         * An id of zero or below wires the whole itemView; otherwise the child with that id is
         * wired. If no child has that id, targetView is null and setOnClickListener throws.
         */
        public void setupClickable(@IdRes final int id) {
            final View targetView = id <= 0 ? itemView : this.<View>findView(id);
            targetView.setOnClickListener(listener);
            targetView.setOnLongClickListener(listener);
        }

        /**
         * Passing false skips the default wiring, so a subclass can call setupClickable with a
         * child id instead of making the whole row clickable.
         */
        public BaseViewHolder(@NonNull final View itemView, final boolean setupClickable) {
            super(itemView);
            if (setupClickable) {
                this.setupClickable(0);
            }
        }

        public final <V extends View> V findView(@IdRes final int id) {
            return itemView.findViewById(id);
        }

        public boolean performClick() {
            return leftClick.handle(this);
        }

        public boolean performLongClick() {
            return longClick.handle(this);
        }

        public final void setLeftClick(@Nullable final ClickHandler leftClick) {
            this.leftClick = orNone(leftClick);
        }

        public final void setLongClick(@Nullable final ClickHandler longClick) {
            this.longClick = orNone(longClick);
        }
    }


    public final Activity activity;

    /**
     * LinkedHashSet keeps insertion order, so getFirstSelected returns the earliest added
     * position. For example, setSelectedPositions on the list [4, 2] makes 4 the first selected.
     */
    public final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet<>();

    public final SparseArray<ClickHandler> clickHandlers = new SparseArray<>();

    public final SparseArray<ClickHandler> longClickHandlers = new SparseArray<>();

    public final List<? extends ViewHolderFactory<VH>> items;

    public SelectableAdapter(@NonNull final Activity activity, @NonNull final List<? extends ViewHolderFactory<VH>> items) {
        this.activity = Preconditions2.checkNotNull(activity);
        this.items = Preconditions2.checkNotNull(items);
    }

    public static boolean isNoneHandler(@Nullable final ClickHandler handler) {
        return handler == null || handler == ClickHandler.NONE;
    }

    public static ClickHandler orNone(@Nullable final ClickHandler handler) {
        return handler == null ? ClickHandler.NONE : handler;
    }

    public final int getFirstSelected() {
        return selectedPositions.isEmpty() ? RecyclerView.NO_POSITION : selectedPositions.iterator().next();
    }

    /**
     * NO_POSITION clears the selection; any other value becomes the only selected position.
     * Returns true only when the selection actually changed.
     */
    public final boolean setSelected(final int position) {
        return position == RecyclerView.NO_POSITION
                ? clearSelection()
                : setSelectedPositions(Collections.singleton(position));
    }

    public final boolean setSelectedPositions(@NonNull final Collection<Integer> positions) {
        // Equality is decided by positions.equals. A Set with the same members, such as the
        // singleton from setSelected, is a no-op, while a List argument never equals the set and
        // always triggers a redraw.
        if (positions.equals(selectedPositions)) {
            return false;
        }
        selectedPositions.clear();
        selectedPositions.addAll(positions);
        notifyDataSetChanged();
        return true;
    }

    @Nullable
    public final ClickHandler getClickHandler(final int position) {
        return clickHandlers.get(position);
    }

    @Nullable
    public final ClickHandler getLongClickHandler(final int position) {
        return longClickHandlers.get(position);
    }

    /**
     * Null or NONE removes the entry, so the array holds only real handlers and lookups return
     * null otherwise. setLeftClick later turns that null back into NONE.
     */
    public final void putClickHandler(final int position, @Nullable final ClickHandler handler) {
        if (isNoneHandler(handler)) {
            clickHandlers.remove(position);
        } else {
            clickHandlers.put(position, handler);
        }
    }

    /**
     * Iterates over the factory list, not the data items, so it covers keys 0 to factories-1,
     * which are the view types onCreateViewHolder looks up.
     */
    public final void setClickHandlerForAll(@Nullable final ClickHandler handler) {
        for (int position = 0; position < items.size(); ++position) {
            putClickHandler(position, handler);
        }
    }

    public final boolean clearSelection() {
        if (selectedPositions.isEmpty()) {
            return false;
        }

        selectedPositions.clear();
        notifyDataSetChanged();
        return true;
    }

    @CallSuper
    public void updateActivated(@NonNull final VH holder, final int position) {
        // NOTE: "position == getFirstSelected()" means current holder/position is "activated"
        holder.itemView.setActivated(position == getFirstSelected());
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull final ViewGroup container, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());

        // viewType must be a valid index into the factory list, from 0 to items.size()-1.
        final ViewHolderFactory<VH> factory = items.get(viewType);

        final VH holder = factory.createViewHolder(inflater, container);

        // Handlers are copied when the holder is created, so a later putClickHandler does not
        // reach holders that already exist.
        holder.setLeftClick(getClickHandler(viewType));

        holder.setLongClick(getLongClickHandler(viewType));

        return holder;
    }

}
