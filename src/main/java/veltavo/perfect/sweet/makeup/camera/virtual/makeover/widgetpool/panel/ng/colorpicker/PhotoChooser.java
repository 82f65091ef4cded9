/*
 * Keeps a process-wide photo list behind a thumbnail strip where the user adds photos with a
 * picker dialog, taps a thumbnail to edit that photo, and removes unlocked photos once a swipe
 * puts the strip into selection mode. Each adapter is built from a snapshot of the shared list,
 * and removals are made in both at the same position, so the two must keep the same order.
 * Choosing a photo calls prepareEditSession, which points the status manager at the new image,
 * records the makeup settings in edit history and hands off to StyleApplier. StyleApplier chains a
 * permission check, face detection, face data setup and a style task, and emits absent on success
 * or the makeup settings on any failure. applyEffectToNewPhoto uses that result to fall back to
 * the previously selected photo.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;
import checks.Preconditions2;
import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;
import rx.ListenableFutures;
import app.editflow.ScrollHelper;
import app.editflow.Session;
import face.FaceData;
import io.reactivex.functions.Consumer;
import app.futures.ChainedFuture;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.imagecache.PeltaRelCache;
import com.bumptech.glide.Glide;
import app.content.dao.ImageFile;
import app.content.dao.MediaRecord;
import androidx.core.content.ContextCompat;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import schedulers.SchedulerProvider;
import makeup.state.BeautifierStateHelper;
import app.threading.ThreadChecks;
import app.content.ToastUtils;
import app.util.Exceptions;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.ViewThrottler;
import w.BarrierView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.photopicker.PhotoPickerDialog;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;

import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

public final class PhotoChooser
{
    /**
     * Shared by every adapter and listener here. Single calls such as add and remove lock by
     * themselves, but iteration and multi-step changes need an explicit synchronized (photos)
     * block, as in replacePhotos and getPhotosAndSelectedIndex.
     */
    public static final List<PhotoItem> photos = Collections.synchronizedList(new ArrayList<>());

    /**
     * Replaces the contents under one lock, so code that also locks photos never sees the list
     * empty between the clear and the addAll.
     */
    public static void replacePhotos(@NonNull List<PhotoItem> newPhotos)
    {
        synchronized (photos) {
            photos.clear();
            photos.addAll(newPhotos);
        }
    }

    // Copies the photo list and finds the index of the photo with the given image id (-1 if none).
    public static Pair<List<PhotoItem>, Integer> getPhotosAndSelectedIndex(long imageId)
    {
        final List<PhotoItem> items = new ArrayList<>();
        int selectedIndex;
        // Iterating a synchronized list requires holding its monitor, so the copy is made inside
        // the lock and the adapter gets a snapshot it can own. The loop does not break, so a
        // repeated id selects its last match. For example, row ids [5, 9, 12] and imageId 9 give
        // index 1, and imageId 7 gives -1.
        synchronized (photos) {
            int index = 0;
            selectedIndex = -1;
            for (PhotoItem item : photos) {
                items.add(item);
                if (item.record.getRowId() == imageId) {
                    selectedIndex = index;
                }
                index++;
            }
        }
        return Pair.create(items, selectedIndex);
    }

    /**
     * Creates a new adapter on each call and replaces the RecyclerView's adapter. It runs on first
     * setup and again after photos are added. The same snapshot index drives both the selection
     * and the initial scroll position.
     */
    public static void buildPhotoRecycler(
        @NonNull final Activity activity,
        @NonNull final RecyclerView currentPhotoRecyclerView,
        long currentImageId)
    {
        final PhotoAdapter currentPhotoAdapter = new PhotoAdapter(activity);

        final Pair<List<PhotoItem>, Integer> itemsAndSelectedPosition = getPhotosAndSelectedIndex(currentImageId);
        currentPhotoAdapter.setItems(itemsAndSelectedPosition.first);
        currentPhotoAdapter.setSelectedPosition(itemsAndSelectedPosition.second);
        // THUMBNAIL is the only view type, so this action covers every item tap.
        currentPhotoAdapter.setClickAction(
            PhotoAdapter.ViewType.THUMBNAIL.ordinal(),
            holder -> onThumbnailClicked(currentPhotoAdapter, activity, holder));
        // Swipe, selection-mode and delete handling are wired only for EditViewActivity, because
        // they need its panel and barrier APIs. Any other activity gets tap-to-select only.
        if (activity instanceof EditViewActivity) {
            final EditViewActivity editViewActivity = (EditViewActivity) activity;
            final EditActivityHost host = new EditActivityHost(editViewActivity, currentPhotoRecyclerView);
            setupAdapterListeners(
                currentPhotoAdapter, host, new SwipeDeleteListener(currentPhotoAdapter, host) {
                    @Override
                    public void onRemoved(boolean isCurrent) {
                        // updateSelection has already moved the selection before onRemoved runs.
                        // When the removed photo was the one being edited, the effect is
                        // re-applied to the newly selected photo, but only if its file still
                        // exists on disk.
                        if (isCurrent && currentPhotoAdapter.allSelectedValid()) {
                            PhotoItem selected = currentPhotoAdapter.getSelectedItem();
                            String photoPath = selected.file.getPath();
                            File file = new File(photoPath);
                            if (file.exists()) {
                                applyEffectToSelected(activity, currentPhotoAdapter, selected.record.getRowId());
                            }
                        }
                    }
                });
        }

        currentPhotoRecyclerView.setAdapter(currentPhotoAdapter);
        // The scroll uses the same index the selection was set from, so the selected thumbnail is
        // brought into view.
        ScrollHelper.postScrollIntoViewDefault(currentPhotoRecyclerView, itemsAndSelectedPosition.second);
    }

    /**
     * The first selection swipe enters selection mode and arms a barrier on the panel: a touch
     * outside the strip hides the panel and leaves selection mode. A normal swipe only hides the
     * panel, and delete handling is whatever predicate the caller passes.
     */
    public static void setupAdapterListeners(@NonNull PhotoAdapter currentPhotoAdapter, @NonNull SkuUnit.ItemPanel panel, @NonNull SelectableAdapter.ClickPredicate onRemoved)
    {
        currentPhotoAdapter.setSelectionSwipeListener(
            new SelectableAdapter.ClickPredicate() {
                // Created once for each predicate, so every selection swipe registers this same
                // listener instance again. A touch inside the barrier returns false, leaving it
                // unconsumed.
                private final BarrierView.OnBarrierTouchListener touchListener = (view, event, viewInside) -> {
                    if (viewInside) {
                        return false;
                    }
                    panel.hide();
                    currentPhotoAdapter.exitSelectionMode();
                    return true;
                };

                @Override
                public boolean accepts(@NonNull SelectableAdapter.SelectableViewHolder holder)
                {
                    panel.setBarrierListener(touchListener);
                    return true;
                }
            });
        currentPhotoAdapter.setNormalSwipeListener(
            holder -> onPhotoAction(panel, holder));
        currentPhotoAdapter.setDeleteListener(onRemoved);
    }

    /**
     * The spacing decoration is added here rather than in setupRecyclerView, because
     * AddPhotoClickListener calls setupRecyclerView again after each pick. Adding it there would
     * stack another decoration on every rebuild.
     */
    public static void initPhotoList(@NonNull final Activity activity, @NonNull View photoChooser)
    {
        final RecyclerView recyclerView = findPhotoRecyclerView(photoChooser);
        recyclerView.addItemDecoration(new SpacingDecoration());
        // The strip opens with the image the status manager is currently editing as its selection.
        long imageId = StatusManager.getDefault().getImageId();
        setupRecyclerView(activity, recyclerView, imageId);
    }

    public static void setupPhotoChooser(@NonNull final Activity activity, @NonNull View root)
    {
        // Returns before any view lookup or visibility change when the activity is no longer
        // alive.
        if (!HangupListeners.activityAlive(activity).isAlive()) {
            return;
        }
        final View photoChooser = root.findViewById(R.id.photoChooserContainer);
        photoChooser.setVisibility(View.VISIBLE);
        initPhotoList(activity, photoChooser);
        setupAddButton(activity, photoChooser);
    }

    public static void setupAddButton(@NonNull final Activity activity, @NonNull View photoChooser)
    {
        final View addButton = photoChooser.findViewById(R.id.addPhotoButton);
        // Throttling is optional and comes only from activities that implement ThrottleHost.
        // Without one, clicks pass straight to the listener.
        @Nullable ViewThrottler throttler;
        if (activity instanceof ViewThrottler.ThrottleHost) {
            throttler = ((ViewThrottler.ThrottleHost) activity).getThrottler();
        }
        else {
            throttler = null;
        }
        final RecyclerView recyclerView = findPhotoRecyclerView(photoChooser);
        View.OnClickListener listener = new AddPhotoClickListener(activity, recyclerView);
        if (throttler != null) {
            listener = throttler.throttleClick(listener);
        }
        // Wrapping order from outside in: the activity-alive filter, then the throttler if any,
        // then AddPhotoClickListener.
        addButton.setOnClickListener(
            HangupListeners.filterViewClick(HangupListeners.activityAlive(activity), listener));
    }

    public static RecyclerView findPhotoRecyclerView(View root)
    {
        return root.findViewById(R.id.photoRecyclerView);
    }

    /**
     * A thin entry point that both initial setup and the post-pick rebuild use. The id chooses
     * which photo starts selected.
     */
    public static void setupRecyclerView(@NonNull final Activity activity, @NonNull RecyclerView recyclerView, long initialImageId)
    {
        buildPhotoRecycler(activity, recyclerView, initialImageId);
    }

    // handle the new chosen photo.
    public static void applyEffectToNewPhoto(@NonNull final Activity activity, @NonNull final PhotoAdapter currentPhotoAdapter, long photoImageId)
    {
        // save previous-selected imageId, for fallback case
        final long previousImageId = StatusManager.getDefault().getImageId();
        // previousImageId must be read before this call, because prepareEditSession sets the
        // status manager's image id to photoImageId before returning its Single.
        startEditSession(activity, photoImageId).subscribe(
            new Consumer<Optional<MakeupLookSettings>>() {
                @Override
                public void accept(Optional<MakeupLookSettings> abortState)
                {
                    // A present value comes only from StyleApplier.onDetectFailed, so it means
                    // detection or styling failed. Absent covers both success and
                    // prepareEditSession's early returns, and both are logged as success.
                    if (abortState.isPresent()) {
                        Log.error(TAG, "#applyOnNewPhoto() failed.");
                        // This also changes the adapter's selection back to the previous photo, or
                        // to -1 when that photo is no longer in the adapter.
                        final PhotoItem previousItem = findSelectedItem(previousImageId);
                        if (previousItem != null) {
                            String photoPath = previousItem.file.getPath();
                            File photo = new File(photoPath);
                            if (photo.exists()) {
                                applyToPhoto(previousImageId);
                            }
                        }
                        else {
                            Log.error(TAG, "There's no lastItem to apply effect on previous photo.");
                        }
                    }
                    else {
                        Log.debug(TAG, "#applyOnNewPhoto() success.");
                    }
                }

                @Nullable
                private PhotoItem findSelectedItem(long previousImageId)
                {
                    // Linear search that stops at the first match. If nothing matches, pos stays
                    // -1 and that value is still set as the selection, so the returned item
                    // depends on allSelectedValid.
                    int pos = -1;
                    int count = currentPhotoAdapter.getItemCount();
                    for (int i = 0; i < count; ++i) {
                        if (currentPhotoAdapter.getItem(i).record.getRowId() == previousImageId) {
                            pos = i;
                            break;
                        }
                    }

                    currentPhotoAdapter.setSelectedPosition(pos);
                    return currentPhotoAdapter.allSelectedValid() ?
                        currentPhotoAdapter.getSelectedItem() :
                        null;
                }

                private void applyToPhoto(long imageId)
                {
                    // The fallback run only logs its outcome. A second failure does not start
                    // another fallback, so failures cannot loop between photos.
                    startEditSession(activity, imageId).subscribe(
                        abortState -> logApplyResult(abortState),
                        throwable -> logApplyError(throwable));
                }

                private void logApplyError(Throwable throwable) throws Exception
                {
                    Log.error(TAG, "There's a bug. Should not apply effect failed with exception. #applyOnPreviousPhoto() failed.");
                    Exceptions.propagate(throwable);
                }

                private void logApplyResult(Optional<MakeupLookSettings> abortState)
                    throws Exception
                {
                    if (abortState.isPresent()) {
                        Log.error(TAG, "#applyOnPreviousPhoto() failed.");
                    }
                    else {
                        Log.debug(TAG, "#applyOnPreviousPhoto() success.");
                    }
                }
            },
            throwable -> handleError(throwable));
    }

    /**
     * Logs the throwable, then rethrows it through Exceptions.propagate, so the failure is not
     * swallowed in the subscriber.
     */
    public static void handleError(Throwable throwable) throws Exception
    {
        Log.errorThrowable(TAG, "Shouldn't get exception!!!", throwable);
        throw Exceptions.propagate(throwable);
    }

    public static void prependPhotos(@NonNull Iterable<PhotoItem> newItems)
    {
        insertPhotosAtStart(newItems);
    }

    /**
     * Inserts at indexes 0, 1, 2 and so on, so the new items keep their order at the front. For
     * example, [A, B] with new [X, Y] becomes [X, Y, A, B]. Each add locks on its own, so the
     * batch as a whole is not atomic.
     */
    public static void insertPhotosAtStart(@NonNull Iterable<PhotoItem> newItems)
    {
        int position = 0;
        for (PhotoItem item : newItems) {
            photos.add(position++, item);
        }
    }

    public static void applyEffectToSelected(
        @NonNull final Activity activity,
        @NonNull final PhotoAdapter photoAdapter,
        long imageId)
    {
        applyEffectToNewPhoto(activity, photoAdapter, imageId);
    }

    public static void clearPhotos()
    {
        // Existing adapters hold their own snapshot copies, so they keep showing photos until they
        // are rebuilt.
        photos.clear();
    }

    public static List<PhotoItem> getPhotos()
    {
        // Returns the live synchronized list itself. SwipeDeleteListener.removePhoto removes from
        // it by adapter position, which relies on this list and the adapter having the same order.
        return photos;
    }

    /**
     * A photo entry pairing a database record with its file. isLocked hides the delete button in
     * selection mode and makes isDeletable false. Photos added from the picker are always
     * unlocked.
     */
    public static final class PhotoItem implements ItemListAdapter.ListItem
    {
        public final MediaRecord record;
        public final ImageFile file;
        public final boolean isLocked;

        public PhotoItem(MediaRecord record, ImageFile file, boolean isLocked)
        {
            this.record = record;
            this.file = file;
            this.isLocked = isLocked;
        }

        public MediaRecord getRecord()
        {
            return record;
        }
    }

    /**
     * Has two modes. In normal mode the left-swipe slot starts selection mode. In selection mode
     * the right-swipe slot leaves it, and unlocked items show a delete button. The three listener
     * fields start as NONE so they are never null.
     */
    public static final class PhotoAdapter extends ItemListAdapter<PhotoItem, PhotoAdapter.ThumbnailViewHolder>
    {
        @NonNull
        public SelectableAdapter.ClickPredicate normalSwipeListener = SelectableAdapter.ClickPredicate.NONE;
        @NonNull
        public SelectableAdapter.ClickPredicate selectionSwipeListener = SelectableAdapter.ClickPredicate.NONE;
        @NonNull
        public SelectableAdapter.ClickPredicate deleteListener = SelectableAdapter.ClickPredicate.NONE;

        /**
         * Should change only through setSelectionMode, which also rebinds every item so the swipe
         * slots and delete buttons match the mode.
         */
        public boolean inSelectionMode;

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<ThumbnailViewHolder>
        {
            THUMBNAIL {
                @Override
                public ThumbnailViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    // Builds an inflater from the parent's context instead of using the inflater
                    // passed in.
                    inflater = LayoutInflater.from(parent.getContext());
                    View itemView = inflater.inflate(R.layout.item_color_picker_photo_view, parent, false);
                    return new ThumbnailViewHolder(itemView);
                }
            },
        }

        public PhotoAdapter(@NonNull Activity activity)
        {
            // The enum's values are this adapter's view types, so each new enum constant becomes a
            // view type.
            super(activity, Arrays.asList(ViewType.values()));
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailViewHolder viewHolder, int position)
        {
            // The base-class binding runs first, and the thumbnail and mode-specific listeners are
            // attached after it.
            super.onBindViewHolder(viewHolder, position);
            final PhotoItem item = getItem(position);
            viewHolder.bindThumbnail(getActivity(), item);
            bindViewHolderState(item, viewHolder, position);
        }

        public final void bindViewHolderState(PhotoItem items, ThumbnailViewHolder viewHolder, int position)
        {
            // In selection mode, left is NONE, right is normalSwipeHandler, and delete is
            // deleteListener unless the item is locked. In normal mode, left is
            // selectionSwipeHandler, and right and delete are NONE. Delete visibility therefore
            // depends on the mode.
            if (isSelectionMode()) {
                // Disable the selection swipe in selection mode.
                ThumbnailViewHolder.setLeftSwipeListener(
                    viewHolder, SelectableAdapter.ClickPredicate.NONE);
                ThumbnailViewHolder.setRightSwipeListener(viewHolder, normalSwipeHandler);
                viewHolder.bindDeleteListener(items.isLocked ? SelectableAdapter.ClickPredicate.NONE : deleteListener);
            }
            else {
                ThumbnailViewHolder.setLeftSwipeListener(viewHolder, selectionSwipeHandler);
                ThumbnailViewHolder.setRightSwipeListener(
                    viewHolder, SelectableAdapter.ClickPredicate.NONE);
                viewHolder.bindDeleteListener(SelectableAdapter.ClickPredicate.NONE);
            }
        }

        public boolean isSelectionMode()
        {
            return inSelectionMode;
        }

        public final void setSelectionMode(boolean selectable)
        {
            // Returns early when the mode does not change, so repeated exitSelectionMode calls
            // from the barrier, the delete flow and normal swipes do not rebind every item each
            // time.
            if (inSelectionMode == selectable)
                return;
            inSelectionMode = selectable;
            // Update delete ability in association of selection mode.
            notifyDataSetChanged();
        }

        public final void exitSelectionMode()
        {
            setSelectionMode(false);
        }

        public void setDeleteListener(@Nullable SelectableAdapter.ClickPredicate deleteListener)
        {
            // The parameter may be null. It passes through orDefaultAction before being stored in
            // the @NonNull field. The other two setters work the same way.
            this.deleteListener = SelectableAdapter.orDefaultAction(deleteListener);
        }

        public void setSelectionSwipeListener(@Nullable SelectableAdapter.ClickPredicate selectionSwipeListener)
        {
            this.selectionSwipeListener = SelectableAdapter.orDefaultAction(selectionSwipeListener);
        }

        public void setNormalSwipeListener(@Nullable SelectableAdapter.ClickPredicate normalSwipeListener)
        {
            this.normalSwipeListener = SelectableAdapter.orDefaultAction(normalSwipeListener);
        }

        /**
         * Leaves selection mode before notifying the outer listener, so the listener already sees
         * normal mode. It always returns true, so the gesture is consumed.
         */
        public final SelectableAdapter.ClickPredicate normalSwipeHandler = new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(@NonNull SelectableAdapter.SelectableViewHolder holder)
            {
                setSelectionMode(false);
                normalSwipeListener.accepts(holder);
                return true;
            }
        };

        /**
         * Returns false without changing mode when nothing can be deleted, so the gesture is not
         * consumed. Otherwise it enters selection mode before the outer listener arms the barrier.
         */
        public final SelectableAdapter.ClickPredicate selectionSwipeHandler = new SelectableAdapter.ClickPredicate() {
            @Override
            public boolean accepts(@NonNull SelectableAdapter.SelectableViewHolder holder)
            {
                if (!hasDeletablePhotos()) {
                    return false;
                }
                setSelectionMode(true);
                selectionSwipeListener.accepts(holder);
                return true;
            }
        };

        /**
         * Needs at least two items and at least one unlocked item. For example, [locked, unlocked]
         * gives true, a single unlocked photo gives false, and [locked, locked] gives false. The
         * last remaining photo therefore can never be deleted.
         */
        public boolean hasDeletablePhotos()
        {
            if (items.size() <= 1) {
                return false;
            }
            for (PhotoItem item : items) {
                if (isDeletable(item)) {
                    return true;
                }
            }
            return false;
        }

        public static boolean isDeletable(PhotoItem item)
        {
            return !item.isLocked;
        }

        /**
         * Holds three predicates. swipeListener is the action for the delete button, and
         * leftSwipeListener and rightSwipeListener are consulted on long clicks and clicks.
         */
        public static final class ThumbnailViewHolder extends SelectableAdapter.SelectableViewHolder
        {
            public final ImageView thumbnail;
            public final View deleteButton;
            @NonNull
            public SelectableAdapter.ClickPredicate swipeListener = SelectableAdapter.ClickPredicate.NONE;
            @NonNull
            public SelectableAdapter.ClickPredicate leftSwipeListener = SelectableAdapter.ClickPredicate.NONE;
            @NonNull
            public SelectableAdapter.ClickPredicate rightSwipeListener = SelectableAdapter.ClickPredicate.NONE;

            public ThumbnailViewHolder(View itemView)
            {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.thumbnail);
                deleteButton = findViewById2(R.id.deletionButton);
                // The delete button is routed through wrapClickListener to onDeleteClicked, which
                // runs whatever predicate bindDeleteListener last stored.
                deleteButton.setOnClickListener(
                    wrapClickListener(view -> onDeleteClicked(view)));
            }

            public void bindDeleteListener(SelectableAdapter.ClickPredicate deleteListener)
            {
                // The button uses INVISIBLE rather than GONE, so it keeps its layout space and the
                // thumbnail does not shift when the mode changes.
                swipeListener = SelectableAdapter.orDefaultAction(deleteListener);
                deleteButton.setVisibility(
                    SelectableAdapter.isNoAction(swipeListener) ?
                        View.INVISIBLE :
                        View.VISIBLE);
            }

            public void bindThumbnail(Activity activity, PhotoItem item)
            {
                // Glide is bound to the activity, and the thumbnail is loaded from the file path.
                Glide.with(activity).load(item.file.getPath()).into(thumbnail);
            }

            /**
             * Static setters that return the listener they store. bindViewHolderState ignores the
             * return value.
             */
            public static SelectableAdapter.ClickPredicate setLeftSwipeListener(
                ThumbnailViewHolder viewHolder,
                SelectableAdapter.ClickPredicate listener)
            {
                viewHolder.leftSwipeListener = listener;
                return listener;
            }

            public static SelectableAdapter.ClickPredicate setRightSwipeListener(
                ThumbnailViewHolder viewHolder,
                SelectableAdapter.ClickPredicate listener)
            {
                viewHolder.rightSwipeListener = listener;
                return listener;
            }

            private void onDeleteClicked(View v)
            {
                swipeListener.accepts(this);
            }

            // Let the right-swipe listener consume the click before the default click action.
            @Override
            public boolean runClickAction()
            {
                return SelectableAdapter.matchesAny(this, rightSwipeListener) ||
                    super.runClickAction();
            }

            @Override
            public boolean runLongClickAction()
            {
                // After binding, at most one of the two listeners is non-NONE: left in normal mode
                // and right in selection mode. The same long click therefore toggles whichever
                // mode applies.
                return SelectableAdapter.matchesAny(this, leftSwipeListener, rightSwipeListener) ||
                    super.runLongClickAction();
            }
        }
    }

    public static final class SpacingDecoration extends RecyclerView.ItemDecoration
    {
        /**
         * The dimension is read once, when the decoration is created.
         */
        public final int spacing = ResourceUtils.getDimen(R.dimen.t2dp);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // Every item except the first gets a left gap. Position 0 and RecyclerView.NO_POSITION
            // (-1, for example a view being removed) get no offset.
            if (parent.getChildAdapterPosition(view) > 0)
                outRect.set(spacing, 0, 0, 0);
            else
                outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Adapts EditViewActivity to SkuUnit.ItemPanel. The barrier is attached to the photo
     * RecyclerView, so "inside" means a touch on the strip.
     */
    public static final class EditActivityHost implements SkuUnit.ItemPanel
    {
        public final EditViewActivity activity;
        public final View view;

        public EditActivityHost(@NonNull EditViewActivity activity, @NonNull View view)
        {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void setBarrierListener(BarrierView.OnBarrierTouchListener listener)
        {
            activity.setBarrierTouchListener(view, listener);
        }

        @Override
        public boolean shouldKeepEditing()
        {
            return activity.isEditing();
        }

        @Override
        public void hide()
        {
            activity.hideEditPanel();
        }
    }

    /**
     * The delete flow runs in this order: accepts, deleteAt, updateSelection, removePhoto, then
     * the subclass's onRemoved. Finally, selection mode is left if nothing more can be deleted.
     */
    public abstract static class SwipeDeleteListener implements SelectableAdapter.ClickPredicate
    {
        public final PhotoAdapter adapter;
        public final SkuUnit.ItemPanel panel;

        public SwipeDeleteListener(PhotoAdapter adapter, SkuUnit.ItemPanel panel)
        {
            this.adapter = adapter;
            this.panel = panel;
        }

        @Override
        public final boolean accepts(@NonNull SelectableAdapter.SelectableViewHolder holder)
        {
            deleteAt(holder.getAdapterPosition());
            return true;
        }

        public final void deleteAt(int position)
        {
            updateSelection(position);
            // Leave selection mode once nothing more can be deleted.
            if (adapter.isSelectionMode() && !adapter.hasDeletablePhotos()) {
                panel.hide();
                adapter.exitSelectionMode();
            }
        }

        public final void removePhoto(int position, boolean isCurrent)
        {
            // The same index is removed from the shared list and from the adapter, which keeps
            // them aligned only while both have the same order.
            PhotoChooser.getPhotos().remove(position);
            adapter.removeAt(position);
            onRemoved(isCurrent);
        }

        // Shifts the selection to account for the removed photo, then removes it.
        public final void updateSelection(int position)
        {
            // Selection is set in post-removal indexes before the removal. For example, selected 3
            // and delete 1 gives 2, the same photo. Selected 3 and delete 3 gives 2, the preceding
            // photo, and isCurrent is true. Selected 0 and delete 0 gives -1, clamped to 0, which
            // is the following photo. Selected 1 and delete 3 leaves 1.
            int selected = adapter.getFirstSelectedPosition();
            boolean isCurrent = selected == position;
            if (selected == -1) {
                adapter.clearSelection();
            }
            else {
                if (position >= 0 && selected >= position) {
                    selected--;
                }
                adapter.setSelectedPosition(selected >= 0 ? selected : 0);
            }
            removePhoto(position, isCurrent);
        }

        public abstract void onRemoved(boolean isCurrent);
    }

    public static final class AddPhotoClickListener implements View.OnClickListener
    {

        /**
         * Compares each picked path with every photo already in the shared list using isSamePath,
         * and drops matches. Picks are not compared with each other, so two picks with the same
         * path both pass.
         */
        public static List<PhotoItem> filterNewPhotos(Iterable<PhotoPickerDialog.SelectedPhoto> selected)
        {
            final List<PhotoItem> newPhotos = new ArrayList<>();
            for (PhotoPickerDialog.SelectedPhoto photo : selected) {
                boolean isNew = true;
                for (PhotoItem item : getPhotos()) {
                    if (Preconditions2.isSamePath(photo.photoInfo.getPath(), item.file.getPath())) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    newPhotos.add(new PhotoItem(photo.photo, photo.photoInfo, false));
                }
            }
            return newPhotos;
        }

        public final Activity activity;
        public final RecyclerView recyclerView;

        public AddPhotoClickListener(Activity activity, RecyclerView recyclerView)
        {
            this.activity = activity;
            this.recyclerView = recyclerView;
        }

        @Override
        public void onClick(View v)
        {
            // The dialog is shown with a listener that handles the photos the user picked.
            new PhotoPickerDialog(activity, true).setListener(selected -> onPhotosPicked(selected));
        }

        private void onPhotosPicked(List<PhotoPickerDialog.SelectedPhoto> selected)
        {
            Log.debug("AddPhotoClickListener", "pickPhoto success.");
            // New photos go to the front, which shifts old indexes. The adapter is then rebuilt
            // from the shared list using the old selection's row id. For example, with id 42
            // selected at index 0 and two photos added, the rebuilt adapter selects id 42 at index
            // 2.
            prependPhotos(filterNewPhotos(selected));
            // Reload the newly added photos and reselect the old selected item.
            PhotoAdapter adapter = (PhotoAdapter) recyclerView.getAdapter();
            // -1 is used when there is no adapter yet or its selection is not valid.
            long initialImageId = (adapter == null || !adapter.allSelectedValid()) ?
                -1 :
                adapter.getSelectedItem().record.getRowId();
            setupRecyclerView(activity, recyclerView, initialImageId);
        }
    }

    public static boolean onThumbnailClicked(
        @NonNull final PhotoAdapter photoAdapter,
        @NonNull final Activity activity,
        @NonNull final SelectableAdapter.SelectableViewHolder holder)
    {
        final int position = holder.getAdapterPosition();
        // Taps on a view with no position, or on the photo already selected, are consumed without
        // re-applying the effect.
        if (position < 0 || position == photoAdapter.getFirstSelectedPosition()) {
            return true;
        }
        PhotoItem item = photoAdapter.getItem(position);
        String photoPath = item.file.getPath();
        File photo = new File(photoPath);
        // A missing file leaves the selection unchanged. Every branch returns true, so the tap is
        // always consumed.
        if (!photo.exists()) {
            return true;
        }
        // The selection moves first so the strip reflects the tap at once. If styling fails,
        // applyEffectToNewPhoto moves it back to the previous photo.
        photoAdapter.setSelectedPosition(position);
        applyEffectToSelected(activity, photoAdapter, item.record.getRowId());
        return true;
    }

    public static boolean onPhotoAction(
        @NonNull SkuUnit.ItemPanel panel,
        @NonNull SelectableAdapter.SelectableViewHolder holder)
    {
        // Runs as the normal-swipe action, after normalSwipeHandler has already left selection
        // mode.
        panel.hide();
        return true;
    }

    public static Single<Optional<MakeupLookSettings>> startEditSession(Activity activity, long imageId)
    {
        // Delegates to prepareEditSession, which every apply path here goes through.
        return prepareEditSession(activity, imageId);
    }

    /**
     * Applies a makeup look to the newly chosen photo. It runs the permission, face and style
     * stages as one Single, and turns any failure into the makeup settings it was built with.
     */
    public static final class StyleApplier
    {
        public final EditViewActivity activity;
        @NonNull
        public final MakeupLookSettings makeupState;

        public StyleApplier(@NonNull EditViewActivity activity, @NonNull MakeupLookSettings makeupState)
        {
            this.activity = Preconditions2.checkNotNull(activity);
            this.makeupState = Preconditions2.checkNotNull(makeupState);
        }

        public Single<Optional<MakeupLookSettings>> applyStyle(long imageId)
        {
            // Carries the session opened partway through the chain to doFinally, which cannot
            // receive it as a stream value.
            AtomicReference<Session> sessionRef = new AtomicReference<>();
            // doFinally sits above detectHair, so the session's close is tied to the end of the
            // permission and face stages, not the style task. The final map discards the task
            // info, and onErrorReturn turns any failure (denial, cancel, empty list, false hair
            // result) into the makeup state.
            return Single
                .<Boolean>create(
                    emitter -> detectFaces(emitter))
                .flatMap(granted -> detectFace(sessionRef, granted))
                .flatMap(faceList -> applyFaceList(faceList))
                .subscribeOn(SchedulerProvider.io())
                .doFinally(() -> releaseDetector(sessionRef))
                .flatMap(forceApply -> detectHair(forceApply))
                .map(info -> Optional.<MakeupLookSettings>absent())
                .onErrorReturn(throwable -> onDetectFailed(throwable));
        }

        @NonNull
        private SingleSource<List<FaceData>> detectFace(AtomicReference<Session> sessionRef, Boolean granted)
            throws Exception
        {
            ThreadChecks.assertWorkerThread();
            // checkStoragePermission only ever emits true and reports denial as an error, so false
            // here is unexpected.
            if (!granted) {
                throw new AssertionError("Shouldn't get false.");
            }
            // Stored in sessionRef right away, so releaseDetector closes it even if a later stage
            // fails.
            Session sd = activity.openSession(0L, 0);
            sessionRef.set(sd);
            return Single.create(emitter -> detectFaceAndUpdate(emitter));
        }

        private void detectFaces(SingleEmitter<Boolean> emitter) throws Exception
        {
            // Only defers the permission check until the activity reports it is ready. Detection
            // itself starts in detectFace.
            activity.runWhenReady(() -> checkStoragePermission(emitter));
        }

        private void checkStoragePermission(SingleEmitter<Boolean> emitter)
        {
            // Checks the first of LibraryPickerActivity's required permissions. A denial shows a
            // toast and errors the emitter, so applyStyle emits the makeup state and the caller
            // falls back to the previous photo.
            if (ContextCompat.checkSelfPermission(
                activity, LibraryPickerActivity.getRequiredPermissions()[0]) !=
                PackageManager.PERMISSION_GRANTED) {
                Log.error(TAG, "No READ_EXTERNAL_STORAGE permission.");
                ToastUtils.createBuilder()
                    .center()
                    .text(PfCommons.getAppContext().getResources().getText(R.string.permission_storage_fail))
                    .show();
                emitter.onError(new SecurityException("No READ_EXTERNAL_STORAGE permission."));
                return;
            }

            emitter.onSuccess(true);
        }

        @NonNull
        private SingleSource<Boolean> applyFaceList(List<FaceData> faceList)
            throws Exception
        {
            ThreadChecks.assertWorkerThread();

            // validateFaceList returns true when the list or state is invalid, so true means
            // abort.
            if (validateFaceList(faceList)) {
                Log.error(TAG, "Invalid face list or state.");
                throw new IllegalStateException("Invalid face list or state.");
            }

            // Only the first detected face is applied. Validation has already rejected an empty
            // list, so get(0) has an element.
            applyFaceToEditCenter(faceList.get(0));

            // This Boolean result becomes detectHair's forceApply argument.
            return VenusHelper.getInstance().detectFaceList(HangupListeners.activityAlive(activity), true);
        }

        /**
         * Checks run in order: empty list, then a missing render buffer for the current image
         * (both show the no-face toast), then a dead activity (no toast). The first failure
         * returns true.
         */
        public final boolean validateFaceList(Collection<FaceData> faceList)
        {
            if (faceList.isEmpty()) {
                Log.error(TAG, "faceList is empty");
                showNoFaceWarning();
                return true;
            }

            if (ViewEngine.getInstance()
                .renderBuffer(BeautifierStateHelper.statusManager.getImageId(), 1.0, null) == null) {
                Log.error(TAG, "srcBuffer is null");
                showNoFaceWarning();
                return true;
            }

            if (!HangupListeners.activityAlive(activity).isAlive()) {
                Log.error(TAG, "Activity is dead.");
                return true;
            }

            return false;
        }

        // Closes the session opened in detectFace, if any.
        public static void releaseDetector(AtomicReference<Session> sessionRef) throws Exception
        {
            final Session session = sessionRef.get();
            if (session != null) {
                session.close();
            }
        }

        /**
         * Turns the face-detection callback into a Single. Cancellation becomes a
         * CancellationException, which onErrorReturn maps to the makeup state.
         */
        private void detectFaceAndUpdate(SingleEmitter<List<FaceData>> emitter)
        {
            StatusManager.getDefault().detectFaces(new VenusHelper.FaceListener() {
                @Override
                public void onDetected(List<FaceData> list)
                {
                    Log.debug(TAG, "detectFaceAndUpdateFaceInfo::faceList size=" + list.size());
                    emitter.onSuccess(list);
                }

                @Override
                public void onCancel()
                {
                    Log.error(TAG, "detectFaceAndUpdateFaceInfo::onCancel");
                    emitter.onError(new CancellationException("detectFaceAndUpdateFaceInfo::onCancel"));
                }
            });
        }

        @NonNull
        private SingleSource<BeautifierTaskInfo> detectHair(Boolean forceApply)
            throws Exception
        {
            // A false result throws, and onErrorReturn turns that into a failed apply.
            if (!forceApply) {
                throw new RuntimeException("Hair detect failed.");
            }

            // The style task's future is converted to a Single with CallingThread.MAIN, so the
            // chain completes when the style task completes.
            return ListenableFutures.fromListenable(
                createApplyStyleTask(), CallingThread.MAIN);
        }

        public static void showNoFaceWarning()
        {
            ToastUtils.createBuilder()
                .center()
                .text(PfCommons.getAppContext().getResources().getText(R.string.no_face_warning_picker))
                .show();
        }

        public static void applyFaceToEditCenter(FaceData face)
        {
            // Installs the face first in the status manager and the edit center, then passes hair,
            // shape and eye data to Stylist. refreshStyle and refreshPreview run last, after every
            // clear and cache reset, so they work from the newly set face data.
            StatusManager.getDefault().applyFaceSelection(face);
            StatusManager.getDefault().setFaces(Collections.singletonList(face));

            BeautifierEditCenter.getInstance().setFaceEnabled(false);
            BeautifierEditCenter.getInstance().setFaceData(
                face.getFaceId(), face.getRotation(), face.getBounds(),
                face.getLandmarks(), face.getFaceInfo().getShape());
            VenusHelper.getInstance().resetFaces();
            VenusHelper.getInstance().releaseFaceBuffers();
            Stylist.getInstance().setHairMask(face.getFaceInfo().getHairInfo().getMask());
            Stylist.getInstance().setFaceShape(face.getFaceInfo().getShape(), false);
            Stylist.getInstance().setEyeRegion(face.getFaceInfo().getEyes(), face.getFaceInfo()
                .getLips());

            Stylist.getInstance().clearHair();
            Stylist.getInstance().clearEyes();
            Stylist.getInstance().clearLips();
            Stylist.getInstance().clearSkin();
            Stylist.clearAll();
            Stylist.getInstance().clearFace();
            PeltaRelCache.resetCaches();

            FaceDataUnit.Cache.clear();
            FaceDataUnit.reset();

            Stylist.getInstance().refreshStyle();

            Stylist.getInstance().refreshPreview();
        }

        /**
         * Kicks off the auto-style process without waiting for it and sets
         * auto-apply to true once it succeeds.
         */
        @NonNull
        public final ListenableFuture<BeautifierTaskInfo> createApplyStyleTask()
        {
            // The task covers preview, global and makeup, and is forced to apply with the captured
            // makeup state.
            BeautifierTaskInfo taskInfo = BeautifierTaskInfo.builder()
                .withPreview()
                .withGlobal()
                .withMakeup()
                .build();
            Stylist.StyleTask task = new Stylist.StyleTask.StyleTaskBuilder(makeupState, taskInfo)
                .setForceApply(true)
                .build();

            // The returned future is the one detectHair waits on. The callback is filtered by the
            // activity's alive state.
            return FutureCallbacks.addCallback(
                activity.submitStyleTask(task),
                HangupListeners.filterFutureAction(
                    HangupListeners.activityAlive(activity),
                    new DefaultFutureCallback<BeautifierTaskInfo>() {

                        @Override
                        public void onSuccess(@NonNull BeautifierTaskInfo info)
                        {
                            Log.debug(TAG, "applyStyle success.");

                            ListenableFuture<ImageBufferWrapper> imageBufferFuture =
                                activity.renderImage(info.getBuffer(), false);

                            // Global history is saved only when the task info asks for it. Saving
                            // runs asynchronously on the main thread and only logs its result.
                            if (taskInfo.shouldSaveHistory()) {
                                FutureCallbacks.addCallbackOn(
                                    ChainedFuture.wrap(
                                        activity.applyImageState(
                                            false,
                                            ImageStateInfo.builder()
                                                .type(ImageStateInfo.Type.GLOBAL),
                                            info.getBuffer(),
                                            imageBufferFuture)),
                                    HangupListeners.filterFutureCallback(
                                        HangupListeners.activityAlive(activity),
                                        new DefaultFutureCallback<ImageStateInfo>() {
                                            @Override
                                            public void onSuccess(
                                                @NonNull ImageStateInfo result)
                                            {
                                                Log.debug(
                                                    "SaveGlobalHistory",
                                                    "save global history success");
                                            }

                                            @Override
                                            public void onFailure(Throwable cause)
                                            {
                                                Log.errorThrowable(
                                                    "SaveGlobalHistory",
                                                    "save global history failed",
                                                    cause);
                                            }
                                        }),
                                    CallingThread.MAIN);
                            }

                            // Auto-apply is set right after the history save starts, without
                            // waiting for that save to succeed.
                            BeautifierStateHelper.statusManager.setAutoApply(true);
                        }

                        @Override
                        public void onFailure(Throwable cause)
                        {
                            Log.errorThrowable(TAG, "applyStyle failed.", cause);
                        }
                    }));
        }

        private Optional<MakeupLookSettings> onDetectFailed(Throwable throwable)
            throws Exception
        {
            Log.errorThrowable(TAG, "Detect face or hair failed.", throwable);
            // Returning the makeup state rather than absent is what tells applyEffectToNewPhoto
            // the apply failed.
            return Optional.of(makeupState);
        }
    }

    public static Single<Optional<MakeupLookSettings>> prepareEditSession(
        Activity activity, long imageId)
    {
        // The first three early returns emit absent, which the caller logs as success, so no
        // fallback to the previous photo runs.
        if (!(activity instanceof EditViewActivity)) {
            Log.error(TAG, "activity is NOT EditViewActivity.");
            return Single.just(Optional.absent());
        }

        SessionState sessionState = StatusManager.getDefault().getCurrentSession().getCurrentSessionState();
        if (sessionState == null) {
            Log.error(TAG, "sessionState is null.");
            return Single.just(Optional.absent());
        }

        MakeupLookSettings makeup = sessionState.getDataEditCenter();
        if (makeup == null) {
            Log.error(TAG, "makeupState is null.");
            return Single.just(Optional.absent());
        }

        // These steps change global state before the permission check, so even on the permission
        // early return the status manager already points at imageId.
        StatusManager.getDefault().setImageId(imageId, null);
        BeautifierEditCenter.getInstance().reset();
        BeautifierManager.getInstance().refreshImage(imageId);
        final EditViewActivity editViewActivity = (EditViewActivity) activity;

        if (ContextCompat.checkSelfPermission(
            activity, LibraryPickerActivity.getRequiredPermissions()[0]) !=
            PackageManager.PERMISSION_GRANTED) {
            Log.error(TAG, "No READ_EXTERNAL_STORAGE permission.");
            ToastUtils.createBuilder()
                .center()
                .text(PfCommons.getAppContext().getResources().getText(R.string.permission_storage_fail))
                .show();
            return Single.just(Optional.absent());
        }
        editViewActivity.prepareForEdit();
        // The makeup state is recorded in the edit history before styling starts, and StyleApplier
        // applies that same object.
        StatusManager.getDefault().getCurrentSession().getCurrentSessionState().getEditHistory().getStack().record(makeup);

        return new StyleApplier(editViewActivity, makeup).applyStyle(imageId);
    }

    private static final String TAG = "PhotoChooser";
}
