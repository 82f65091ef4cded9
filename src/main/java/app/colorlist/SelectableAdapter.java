/*
 * A base RecyclerView adapter that keeps a set of selected positions and routes row clicks to
 * predicates chosen per view type. View types index the factories list: onCreateViewHolder builds
 * a holder from factories.get(viewType) and gives it that type's click and long-click predicates,
 * which the holder's ClickHandler runs on tap. Selection lives in an insertion-ordered set guarded
 * by lock, and each change triggers rebinding; onBindViewHolder then marks only the first selected
 * position as selected and activated. setPendingPosition arms a one-shot accessibility
 * announcement, which fires when the matching selected row is attached.
 */
package app.colorlist;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.GuardedBy;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;
import checks.Preconditions2;
import app.content.AccessibilityUtils;
import app.util.Iterables2;
import app.util.ViewThrottler;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SelectableAdapter<VH extends SelectableAdapter.SelectableViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Every method here that reads or changes selectedPositions holds this lock.
     */
    public final Object lock = new Object();

    /**
     * Indexed by view type, so view types must run from 0 to size minus one.
     */
    public final List<? extends ViewHolderFactory<VH>> factories;

    @GuardedBy("lock")
    public final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet<>();

    /**
     * Keyed by view type. A missing key returns null, which holders turn into NONE.
     */
    public final SparseArray<ClickPredicate> clickActions = new SparseArray<>();
    public final SparseArray<ClickPredicate> longClickActions = new SparseArray<>();

    public final Activity activity;

    /**
     * Starts at -1. A negative value means no focus announcement is pending.
     */
    public final AtomicInteger pendingFocusPosition = new AtomicInteger(-1);

    public SelectableAdapter(@NonNull Activity activity,
                             @NonNull List<? extends ViewHolderFactory<VH>> viewHolderFactories) {
        this.activity = Preconditions2.checkNotNull(activity);
        factories = Preconditions2.checkNotNull(viewHolderFactories);
    }

    /**
     * Skips null and NONE entries and returns true at the first predicate that accepts the holder.
     * An empty iterable gives false.
     */
    public static boolean anyActionMatches(SelectableViewHolder viewHolder, Iterable<ClickPredicate> predicates) {
        for (ClickPredicate predicate : predicates) {
            if (isNoAction(predicate)) {
                continue;
            }
            if (predicate.accepts(viewHolder)) {
                return true;
            }
        }
        return false;
    }

    public final Activity getActivity() {
        return activity;
    }

    public static ClickPredicate resolveAction(final ClickPredicate action) {
        // The action passes through when no consultation brand id is stored or when the current
        // brand setting is activated. Otherwise clicks are disabled by returning NONE.
        return !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() || ConsultationModeUnit.getCurrentBrandSetting().isActivated()
                ? action : ClickPredicate.NONE;
    }

    public static boolean isNoAction(ClickPredicate action) {
        return action == null || action == ClickPredicate.NONE;
    }

    public static ClickPredicate orDefaultAction(@Nullable ClickPredicate predicate) {
        return predicate == null ? ClickPredicate.NONE : predicate;
    }

    public static boolean matchesAny(SelectableViewHolder viewHolder, ClickPredicate ... predicates) {
        return anyActionMatches(viewHolder, Arrays.asList(predicates));
    }

    public final ClickPredicate getClickAction(int viewType) {
        return clickActions.get(viewType);
    }

    public final ClickPredicate getLongClickAction(int viewType) {
        return longClickActions.get(viewType);
    }

    public final boolean isValidPosition(int pos) {
        // Valid positions run from 0 to itemCount minus one, so NO_POSITION (-1) is never valid.
        return 0 <= pos && pos < getItemCount();
    }

    public final boolean isSelectedPosition(int position) {
        synchronized (lock) {
            return selectedPositions.contains(position);
        }
    }

    @CallSuper
    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Only the first selected position is shown as activated and selected, so in a
        // multi-selection the other positions look unselected.
        holder.itemView.setActivated(position == getFirstSelectedPosition());

        holder.itemView.setSelected(position == getFirstSelectedPosition());
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Throws when viewType falls outside the factories list.
        final ViewHolderFactory<VH> factory = factories.get(viewType);
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        VH holder = factory.createViewHolder(inflater, parent);
        // Actions are copied when the holder is created, so later setClickAction calls only reach
        // holders created afterwards.
        holder.setClickAction(getClickAction(viewType));
        holder.setLongClickAction(getLongClickAction(viewType));

        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        int position = pendingFocusPosition.get();
        // Proceeds only when a position is pending, this holder is at that position and the holder
        // is already marked selected.
        if (position < 0 || holder.getAdapterPosition() != position || !holder.itemView.isSelected()) {
            return;
        }

        // Reset before announcing, so the announcement fires only once.
        pendingFocusPosition.set(-1);

        AccessibilityUtils.sendFocusEvent(holder.itemView);
        // The announcement is the selected label followed by the row's content description.
        AccessibilityUtils.announce(holder.itemView, PfCommons.getAppContext().getResources().getString(R.string.accessibility_selected) + holder.itemView.getContentDescription());
    }

    public final boolean deselectPosition(int position) {
        synchronized (lock) {
            // Returns whether the position was selected. A removal rebinds the whole list.
            if(selectedPositions.remove(Integer.valueOf(position))) {
                notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }
    }

    public final boolean selectPosition(int position) {
        synchronized (lock) {
            // An out-of-range or already selected position returns false without notifying.
            // Otherwise the position joins the selection, and earlier selections are kept.
            if (0 <= position && position < getItemCount()) {
                if (selectedPositions.add(position)) {
                    notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        }
    }

    public final boolean setSelectedPosition(int position) {
        // NO_POSITION clears the selection. Any other value replaces the whole selection with that
        // single position.
        if (position == RecyclerView.NO_POSITION) {
            return clearSelection();
        }

        return setSelectedPositions(Collections.singleton(position));
    }

    public final boolean setSelectedPositions(@NonNull Collection<Integer> positions) {
        synchronized (lock) {
            // The early exit happens only when positions is a Set with the same members, since a
            // List is never equal to a Set.
            if(positions.equals(selectedPositions)) {
                return false;
            }

            // Both the previously and the newly selected positions need a rebind.
            List<Integer> changedPositions = ImmutableList.copyOf(Iterables2.concatPair(selectedPositions, positions));

            // The old positions were copied above before this clear, so they still get notified.
            // For example, with {5} selected and {2} passed, rows 5 and 2 are both rebound.
            selectedPositions.clear();
            selectedPositions.addAll(positions);

            for(int position : changedPositions) {
                notifyItemChanged(position);
            }

            return true;
        }
    }

    public final void setClickAction(int viewType, @Nullable ClickPredicate action) {
        // Both null and NONE remove the entry, so the map holds only real actions.
        if (isNoAction(action)) {
            clickActions.remove(viewType);
        } else {
            clickActions.put(viewType, action);
        }
    }

    public final void setClickActionForAll(@Nullable ClickPredicate action) {
        // Covers every view type that has a factory.
        for (int viewType = 0; viewType < factories.size(); ++viewType) {
            setClickAction(viewType, action);
        }
    }

    public final void setLongClickAction(int viewType, @Nullable ClickPredicate action) {
        if (isNoAction(action)) {
            longClickActions.remove(viewType);
        } else {
            longClickActions.put(viewType, action);
        }
    }

    public final boolean clearSelection() {
        synchronized (lock) {
            // Returns false and skips the rebind when nothing was selected.
            if (selectedPositions.isEmpty()) {
                return false;
            }
            selectedPositions.clear();
            notifyDataSetChanged();

            return true;
        }
    }

    public final int getSelectedCount() {
        synchronized (lock) {
            return selectedPositions.size();
        }
    }

    /** True while at least one position is selected. */
    public final boolean hasSelection() {
        return getSelectedCount() > 0;
    }

    public final boolean allSelectedValid() {
        synchronized (lock) {
            // An empty selection counts as invalid. Otherwise every selected position must lie
            // within the current item count, which can shrink after a position was selected.
            if (selectedPositions.isEmpty()) {
                return false;
            }
            for (int position : selectedPositions) {
                if (!isValidPosition(position)) {
                    return false;
                }
            }
            return true;
        }
    }

    public final int getFirstSelectedPosition() {
        synchronized (lock) {
            // Returns the earliest-added position that is still selected, or NO_POSITION (-1) when
            // the selection is empty.
            return selectedPositions.isEmpty() ? RecyclerView.NO_POSITION : selectedPositions.iterator().next();
        }
    }

    /** The selected position of a single-selection list (the first one), or NO_POSITION. */
    public int getSelectedPosition() {
        return getFirstSelectedPosition();
    }

    public final Set<Integer> getSelectedPositions() {
        synchronized (lock) {
            // A read-only view of the live set, not a copy: it reflects later changes, and
            // iterating it happens outside the lock.
            return Collections.unmodifiableSet(selectedPositions);
        }
    }

    /**
     * Arms the announcement in onViewAttachedToWindow; a negative value disarms it.
     */
    public void setPendingPosition(int position) {
        pendingFocusPosition.set(position);
    }

    public interface ViewHolderFactory<VH> {
        VH createViewHolder(LayoutInflater inflater, ViewGroup parent);
    }

    /**
     * Run on click with the tapped holder. For long clicks, its result tells the view whether the
     * event was consumed.
     */
    public interface ClickPredicate {
        ClickPredicate NONE = new ClickPredicate() {
            @Override
            public boolean accepts(SelectableViewHolder target) {
                return false;
            }
        };

        boolean accepts(SelectableViewHolder target);
    }

    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        public ClickPredicate clickAction = ClickPredicate.NONE;
        public ClickPredicate longClickAction = ClickPredicate.NONE;
        public final ClickHandler handler = new ClickHandler();

        public SelectableViewHolder(View itemView) {
            this(itemView, true);
        }

        /**
         * Passing false leaves the holder without listeners, so a subclass can call
         * bindClickListeners itself with a child view id.
         */
        public SelectableViewHolder(View itemView, boolean boundHandlesClick) {
            super(itemView);

            if (boundHandlesClick) {
                bindClickListeners(0);
            }
        }

        public void bindClickListeners(@IdRes int clickableId) {
            // An id of 0 or NO_ID makes the whole row the clickable view.
            final View clickableView = clickableId == 0 || clickableId == View.NO_ID?
                    itemView : findViewById(clickableId);
            clickableView.setOnClickListener(wrapClickListener(handler));
            clickableView.setOnLongClickListener(wrapLongClickListener(handler));
        }

        @Nullable
        public final ViewThrottler getViewThrottler() {
            Context context = itemView.getContext();
            // Throttling applies only when the view's context implements ThrottleHost; otherwise
            // listeners are used unwrapped.
            return context instanceof ViewThrottler.ThrottleHost ? ((ViewThrottler.ThrottleHost) context).getThrottler() : null;
        }

        public final View.OnClickListener wrapClickListener(View.OnClickListener original) {
            ViewThrottler throttler = getViewThrottler();
            return throttler != null ? throttler.throttleClick(original) : original;
        }

        public final View.OnLongClickListener wrapLongClickListener(View.OnLongClickListener original) {
            ViewThrottler throttler = getViewThrottler();
            return throttler != null ? throttler.throttleLongClick(original) : original;
        }

        public final <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        /** The same lookup as findViewById (the name several adapters use). */
        public final <V extends View> V findViewById2(@IdRes int id) {
            return itemView.findViewById(id);
        }

        public final void setDescription(String description) {
            itemView.setContentDescription(description);
        }

        /** Marks the row selected (the selector drawables of the item layouts follow it). */
        public void setItemSelected(boolean selected) {
            itemView.setSelected(selected);
        }

        public final void setClickAction(@Nullable ClickPredicate clickAction) {
            this.clickAction = orDefaultAction(clickAction);
        }

        public final void setLongClickAction(@Nullable ClickPredicate longClickAction) {
            this.longClickAction = orDefaultAction(longClickAction);
        }

        public boolean runClickAction() {
            return clickAction.accepts(this);
        }

        public boolean runLongClickAction() {
            return longClickAction.accepts(this);
        }

        public class ClickHandler implements View.OnClickListener, View.OnLongClickListener {
            @Override
            public void onClick(View v) {
                // A holder that is being removed or is not yet bound reports a negative position.
                // Such clicks are dropped, and such long clicks report that they were not
                // consumed.
                if (getAdapterPosition() < 0) {
                    return;
                }

                runClickAction();
            }

            @Override
            public boolean onLongClick(View v) {
                if (getAdapterPosition() < 0) {
                    return false;
                }

                return runLongClickAction();
            }
        }
    }
}
