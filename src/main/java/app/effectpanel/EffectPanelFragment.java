/*
 * Drives a horizontal list of effect packs and their effects in a photo editor panel. It turns
 * taps, long presses, flings on the photo and seek bar drags into effect settings, which are
 * rendered by building Stylist style tasks and passing them to beautifyInternal. EffectAdapter
 * asks loadItems to turn pack ids into collection rows whose children are effect rows, optionally
 * followed by a divider. Work that has to wait for the list to reload is parked in pendingApply.
 * onItemsLoaded consumes it once the target row is present, opening the pack and, after the item
 * animator finishes, selecting and optionally applying the child. Packs that are not available are
 * downloaded and stay marked as loading in the adapter until the download ends, after which the
 * list is reloaded.
 */
package app.effectpanel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectsPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.SubscriptionPanelEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.effectPack.EffectPackOrderUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.JsonUtils;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.SimplePanZoomListener;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import app.editflow.MoreButtonPanel;
import app.editflow.ScrollHelper;

import intents.ActivityLauncher;
import app.ids.YmkDatabase;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.ErrorConsumers;

import app.effect.EffectPackInfo;
import app.effect.EffectPackItemInfo;
import app.effect.EffectPackItemMetadata;
import app.effect.EffectPackMetadata;

import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import app.content.RotatingItemAnimator;

import analytics2.FeatureRoomPageViewEvent2;

import w.dialogs.AlertDialog;
import w.paging.PagingUtils;


import app.beautifier.EditingSessionPanel;

import app.effects.EffectPackHelper;

import app.futures.DefaultFutureCallback;

/**
 * Panel fragment for the color effect mode. It also acts as the paged loader that builds rows for
 * item ids and as the listener for page results, which it only logs.
 */
public class EffectPanelFragment extends EditingSessionPanel implements PagingUtils.PagedItemListLoader<String, EffectItem.BaseEffectItem>, PagingUtils.PageListener<String ,EffectItem.BaseEffectItem> {
    /**
     * Looked up in onActivityCreated. The fling handler and the animator helpers post deferred
     * work to its message queue.
     */
    public RecyclerView recyclerView;
    /**
     * Created in onActivityCreated with itemListener. Most methods assume it is non-null; only the
     * fling handler checks for null.
     */
    public EffectAdapter<?> adapter;
    /**
     * Intensity slider, shown only after a store item is applied. It is built in initSeekBar with
     * a starting value of 100.
     */
    public SeekBarUnit seekBar;
    public MoreButtonPanel moreButton;

    /**
     * A selection to carry out after the next item load. onItemsLoaded clears it only when it
     * could act on it, so it stays set while the target row is missing or the pack is not yet
     * available.
     */
    public PendingApply pendingApply;
    /**
     * guid names the row to find (a pack or the none entry), itemId names the child to select
     * inside it, and needToApply says whether to render it or only highlight it.
     */
    public static class PendingApply {
        public String guid;
        public String itemId;
        public boolean needToApply;

        /**
         * Leaves needToApply false, so the row is only selected and not rendered.
         */
        public PendingApply(String guid, String itemId) {
            this.guid = guid;
            this.itemId = itemId;
        }

        public PendingApply(String guid, String itemId, boolean needToApply) {
            this.guid = guid;
            this.itemId = itemId;
            this.needToApply = needToApply;
        }
    }

    /**
     * Adapter position that flings step from. It is updated by updateSelectedPosition and
     * selectAt, and can differ from the adapter's own selected position.
     */
    public int selectedPosition;
    /**
     * One worker with a 5 second keep-alive and an unbounded queue. Tasks the pool rejects are
     * dropped silently by DiscardPolicy.
     */
    public ThreadPoolExecutor executor;
    /**
     * True from a user slider change until that render's cleanup or a synchronous failure.
     */
    public boolean applying;

    /**
     * Installed on the adapter in onActivityCreated; it tells a short tap from a long press on a
     * row.
     */
    public final EffectAdapter.TouchListener touchListener = new EffectTouchListener(this);
    /**
     * A release within DELAY milliseconds of the press counts as a tap and goes to
     * selectPositionFor. A longer hold lets PressRunnable run, which can offer the arc menu for
     * deleting a pack.
     */
    private static class EffectTouchListener implements EffectAdapter.TouchListener {
        /**
         * Milliseconds a press must last to count as a long press. The same value is the tap
         * cutoff on release.
         */
        private static final int DELAY = 250;

        private final EffectPanelFragment fragment;
        private final Runnable longPressRunnable;
        /**
         * Time of the latest ACTION_DOWN, in wall-clock milliseconds.
         */
        private long pressTime;
        /**
         * Row of the most recent touch event, or -1 before the first one.
         */
        private int pendingPosition = -1;
        /**
         * Own copy of the latest event. PressRunnable reads its times and coordinates after the
         * original has been delivered.
         */
        private MotionEvent lastEvent;

        private EffectTouchListener(EffectPanelFragment fragment) {
            this.fragment = fragment;
            this.longPressRunnable = new PressRunnable(this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event, int position) {
            // Recycles the previous copy before taking a new one, so at most one obtained event is
            // held at a time.
            if (this.lastEvent != null) { this.lastEvent.recycle(); }
            this.lastEvent = MotionEvent.obtain(event);
            this.pendingPosition = position;

            // DOWN starts the long-press timer and claims the gesture by returning true. Every
            // other action returns false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressTime = System.currentTimeMillis();
                view.postDelayed(longPressRunnable, DELAY);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Example: a release 180 ms after DOWN is under 250, so the pending long press is
                // cancelled and the row is handled as a tap. At 300 ms the runnable has already
                // run and the release does nothing here.
                if (System.currentTimeMillis() - pressTime < DELAY) { // click event
                    view.removeCallbacks(longPressRunnable);
                    final EffectItem.BaseEffectItem item = fragment.adapter.getItem(position);
                    fragment.selectPositionFor(position, item);
                }
            } else {
                // Any other action, such as a move, cancels the long press only once the pointer
                // leaves the view grown by the touch slop on every side.
                if (!isWithinBounds(view, event.getX(), event.getY(),
                        ViewConfiguration.get(view.getContext()).getScaledTouchSlop())) {
                    view.removeCallbacks(longPressRunnable);
                }
            }
            return false;
        }

        /**
         * Coordinates are relative to the view, so the box runs from 0 to width and 0 to height,
         * widened by slop on each side. Example: with width 100 and slop 8, x from -8 up to but
         * not including 108 is inside.
         */
        private boolean isWithinBounds(View view, float rawX, float rawY, float slop) {
            return rawX >= -slop && rawY >= -slop &&
                    rawX < (view.getRight() - view.getLeft() + slop)
                    && rawY < (view.getBottom() - view.getTop() + slop);
        }

        /**
         * Long-press action, run through the view's handler DELAY ms after DOWN unless a tap or
         * move removed it first.
         */
        private static class PressRunnable implements Runnable {
            private final EffectTouchListener touchListener;

            private PressRunnable(EffectTouchListener listener) {
                this.touchListener = listener;
            }

            @Override
            public void run() {
                // Only pack rows react to a long press. The position is checked again because the
                // list may have changed during the delay.
                if (!isPositionValid()) { return; }
                final EffectItem.BaseEffectItem item = touchListener.fragment.adapter.getItem(touchListener.pendingPosition);
                if (touchListener.pendingPosition != -1 && item != null) {
                    // The fragment or its activity may have gone away during the delay, and the
                    // synthetic events below need a live activity.
                    if (!HangupListeners.isActivityAlive(touchListener.fragment.getActivity()) ||
                            !HangupListeners.isFragmentAlive(touchListener.fragment)) { return; }
                    final Activity activity = touchListener.fragment.getActivity();
                    // release the current touch before the arc menu opens, press again afterwards
                    activity.dispatchTouchEvent(MotionEvent.obtain(
                            touchListener.lastEvent.getDownTime(),
                            touchListener.lastEvent.getEventTime(),
                            MotionEvent.ACTION_UP,
                            touchListener.lastEvent.getX(),
                            touchListener.lastEvent.getY(),
                            touchListener.lastEvent.getMetaState()
                    ));

                    // The menu is offered only for available packs that are not built in, and only
                    // for free packs unless the user is subscribed. The synthetic UP and DOWN
                    // around it are sent in every case.
                    if (item.isExpandable() && item.getType() != EffectItem.Type.BUILD_IN && item.isAvailable()) {
                        if (IAPInfo.getInstance().isSubscribed() || item.getType() == EffectItem.Type.FREE) {
                            openArcDialog(64, item);
                        }
                    }

                    activity.dispatchTouchEvent(MotionEvent.obtain(
                            touchListener.lastEvent.getDownTime(),
                            touchListener.lastEvent.getEventTime(),
                            MotionEvent.ACTION_DOWN,
                            touchListener.lastEvent.getX(),
                            touchListener.lastEvent.getY(),
                            touchListener.lastEvent.getMetaState()
                    ));
                }
            }

            /**
             * True only when pendingPosition is non-negative and the row there still exists and is
             * expandable.
             */
            private boolean isPositionValid() {
                if (touchListener.pendingPosition >= 0) {
                    EffectItem.BaseEffectItem item = touchListener.fragment.adapter.getItem(touchListener.pendingPosition);
                    return item != null && item.isExpandable();
                }
                return false;
            }

            /**
             * Only an EditViewActivity host can show the menu. With any other host the long press
             * has no effect.
             */
            private void openArcDialog(int effectId, EffectItem item) {
                if (touchListener.fragment.getActivity() instanceof EditViewActivity) {
                    ((EditViewActivity) touchListener.fragment.getActivity()).showArcMenu(false, effectId, new ArcDeleteCallback(this, item));
                }
            }

            /**
             * Arc menu results for one pack row. Add and hide are only logged; delete removes the
             * pack.
             */
            private static class ArcDeleteCallback implements EditViewActivity.ArcMenuListener {
                private final PressRunnable pressRunnable;
                private final EffectItem item;

                private ArcDeleteCallback(PressRunnable pressRunnable, EffectItem item) {
                    this.pressRunnable = pressRunnable;
                    this.item = item;
                }

                @Override
                public void onArcAdd() {
                    Log.info("EditEffectPanel", "onArcAdd");
                }

                @Override
                public void onArcHide() {
                    Log.info("EditEffectPanel", "onArcHide");
                }

                @Override
                public void onArcDelete() {
                    Log.info("EditEffectPanel", "onArcDelete");
                    // Only pack rows carry the guid to delete. The item guids are read on the
                    // query scheduler, then confirmation runs on the main thread, and errors are
                    // logged.
                    if (item instanceof EffectItem.ExpandableItem) {
                        final String packId = ((EffectItem.ExpandableItem) item).getGuid();
                        pressRunnable.touchListener.fragment.addDisposable(io.reactivex.Single
                                .fromCallable(() -> packItemGuids(packId)).subscribeOn(YmkDatabase.queryScheduler)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(itemList -> confirmDelete(packId, itemList),
                                        ErrorConsumers.errorLogger));
                    }
                }

                /**
                 * If the activity is gone or the pack has no item records, the pack is deleted
                 * with an empty item list and no dialog. Otherwise a yes/no dialog guards the
                 * deletion, and no does nothing.
                 */
                private void confirmDelete(String packId, List<String> itemList) throws Exception {
                    if (!HangupListeners.isActivityAlive(pressRunnable.touchListener.fragment.getActivity()) || CollectionUtils.isEmpty(itemList)) {
                        deleteEffectPack(packId, Collections.emptyList());
                        return;
                    }

                    new AlertDialog.StyledBuilder(pressRunnable.touchListener.fragment.getActivity()).useDefaultStyle().setMessage(R.string.beautifier_download_delete_warning)
                            .setPositiveButton(R.string.btn_yes, (dialog, which) -> onDeleteConfirmed(packId, itemList, dialog, which))
                            .setNegativeButton(R.string.btn_no, null)
                            .show();
                }

                private void onDeleteConfirmed(String packId, List<String> itemList, DialogInterface dialog, int which) {
                    deleteEffectPack(packId, itemList);
                }

                /**
                 * The database removal runs on the query scheduler, then the adapter reloads its
                 * packs. Only after both finish is the current selection checked against the
                 * removed pack.
                 */
                private void deleteEffectPack(String packId, List<String> itemList) {
                    pressRunnable.touchListener.fragment.addDisposable(io.reactivex.Completable.fromRunnable(() -> saveEffectPack(packId, itemList))
                            .subscribeOn(YmkDatabase.queryScheduler)
                            .andThen(pressRunnable.touchListener.fragment.adapter.subscribePacks())
                            .subscribe(() -> resetIfSelected(packId), ErrorConsumers.errorLogger));
                }

                /**
                 * Removes the pack and the given item guids through PanelDataCenter, then records
                 * the pack among the ones the user removed (PreferenceHelper's hated packs).
                 */
                private static void saveEffectPack(String packId, List<String> effectPackItems) {
                    final android.database.sqlite.SQLiteDatabase database = YmkDatabase.getWritableDatabase();
                    PanelDataCenter.deleteEffectPacks(database, Collections.singletonList(packId));
                    // The item guids go through the same deletion call as the pack id.
                    PanelDataCenter.deleteEffectPacks(database, effectPackItems);
                    app.effect.EffectPackItemInfoDao.INSTANCE.deleteByPackGuids(database, Collections.singletonList(packId));

                    PreferenceHelper.addHatedEffectPack(packId);
                }

                /** The guids of the effects a downloaded pack holds. */
                private static List<String> packItemGuids(String packId) {
                    // Runs on the query scheduler. If the pack has no item records the list is
                    // empty, and confirmDelete then skips the dialog.
                    List<String> guids = new java.util.ArrayList<>();
                    for (app.effect.EffectPackItemInfo info : app.effect.EffectPackItemInfoDao.INSTANCE.getByPackGuids(
                            YmkDatabase.getReadableDatabase(), Collections.singletonList(packId))) {
                        guids.add(info.guid);
                    }
                    return guids;
                }

                /**
                 * When the removed pack is the one in the current effect setting, the none entry
                 * is queued with needToApply set, so the next onItemsLoaded selects it and renders
                 * the photo without the effect.
                 */
                private void resetIfSelected(String deletedEffectId) throws Exception {
                    final String currentGuid = pressRunnable.touchListener.fragment.getCurrentEffectGuid();
                    if (TextUtils.equals(deletedEffectId, currentGuid)) {
                        pressRunnable.touchListener.fragment.pendingApply =
                                new PendingApply("default_original_looks", null, true);
                    }
                }
            }
        }
    }

    /**
     * Runs after each adapter load and is the only consumer of pendingApply.
     */
    public final EffectAdapter.ItemsListener itemListener = new EffectAdapter.ItemsListener() {
        @Override
        public void onItemsLoaded(List<EffectItem.BaseEffectItem> subItemList) {
            if (pendingApply != null) {
                // An unknown guid gives a negative position, so nothing happens and pendingApply
                // waits for a later load.
                int expandPosition = adapter.findPosition(pendingApply.guid);
                Log.info("EditEffectPanel", "onItemUpdate. expandGuid:" + pendingApply.guid + " position:" + expandPosition);
                if (expandPosition >= 0 && adapter.getItemCount() > expandPosition) {
                    // The first row is selected directly, applied if asked, and the seek bar
                    // hidden. Any other row must be an available pack; it is opened and scrolled
                    // to, and its child is selected once the expand animation ends.
                    if (expandPosition == 0) {
                        EffectItem.BaseEffectItem effectItem = adapter.getItem(expandPosition);
                        setSelectedState(expandPosition, true);
                        if (pendingApply.needToApply && effectItem != null) {
                            applyItem(expandPosition, effectItem);
                        }
                        seekBar.setVisibility(View.GONE);
                        pendingApply = null;
                    } else {
                        final EffectItem.BaseEffectItem effectItem = adapter.getItem(expandPosition);
                        Log.info("EditEffectPanel", "onItemUpdate. expandGuid:" + pendingApply.guid + " itemId:" + pendingApply.itemId + " isNeedToApply:" + pendingApply.needToApply);
                        if (effectItem != null) {
                            Log.info("EditEffectPanel", "onItemUpdate isReady:" + effectItem.isAvailable());
                        }
                        // A pack that is not expandable or not yet available keeps pendingApply,
                        // so the load that follows its download can retry.
                        if (effectItem != null && effectItem.isExpandable() && effectItem.isAvailable()) {
                            adapter.expand(effectItem);
                            scrollToPosition(expandPosition);
                            // A null itemId reaches selectItem as empty, which only rebinds the
                            // list and leaves the open pack unselected.
                            scheduleScrollAnimation(pendingApply.itemId, pendingApply.needToApply);
                            pendingApply = null;
                        }
                    }
                }
            }
        }
    };

    /**
     * A fling on the photo steps the selection through the list. Left moves forward and right
     * moves backward, wrapping at both ends, and the reached row is applied.
     */
    public final GLPanZoomView.PanZoomTouchListener panZoomListener = new SimplePanZoomListener() {
        @Override
        public void onFlingDirection(FlingGestureListener.Direction direction) {
            // Ignored while the list is empty or the activity reports the panel as locked.
            if (adapter == null || adapter.isEmpty() || getEditActivity().isPanelLocked()) { return; }
            if (direction == FlingGestureListener.Direction.LEFT) {
                selectedPosition = findNextValidPosition(selectedPosition, 1);
            } else if (direction == FlingGestureListener.Direction.RIGHT) {
                selectedPosition = findNextValidPosition(selectedPosition, -1);
            }

            // Extra wrap guard. Example: with 10 rows, -1 becomes 9 and 10 becomes 0.
            if (selectedPosition < 0) { selectedPosition = adapter.getItemCount() - 1; }
            if (selectedPosition >= adapter.getItemCount()) { selectedPosition = 0; }

            // Landing on the row that is already selected does nothing.
            if (selectedPosition == adapter.getSelectedPosition()) { return; }
            EffectItem.BaseEffectItem effectItem = adapter.getItem(selectedPosition);
            // A closed pack reached by a fling is opened after closing all others. Its position is
            // looked up again by guid because the rows before it may have changed, and the
            // selection then jumps to its first or last usable child, depending on direction.
            if (effectItem instanceof EffectItem.ExpandableItem) {
                EffectItem.ExpandableItem item = (EffectItem.ExpandableItem) effectItem;
                if (!item.isExpanded()) {
                    adapter.collapseAll();
                    clearPreview();

                    selectedPosition = adapter.findPosition(effectItem.getGuid());
                    adapter.expand(selectedPosition);
                }

                int nextPos = findNextSelectable(item, direction);
                // A pack with no usable child returns the same position, so the fling ends here
                // without applying anything.
                if (selectedPosition == nextPos) { return; }
                selectedPosition = nextPos;
                effectItem = adapter.getItem(selectedPosition);
            }

            if (effectItem == null) { return; }

            // Premium items are selected right away, and so are all items when adapter.getSelectedPositions() is
            // empty. Otherwise selection waits a frame through recyclerView.post and finds the row
            // again by guid, since rows may move in between.
            if (effectItem.getType() == EffectItem.Type.PREMIUM || CollectionUtils.isEmpty(adapter.getSelectedPositions())) {
                setSelectedState(selectedPosition, true);
            } else {
                EffectItem.BaseEffectItem finalItem = effectItem;
                recyclerView.post(() -> {
                    selectedPosition = adapter.findPosition(finalItem.getGuid());
                    if (selectedPosition >= 0) {
                        setSelectedState(selectedPosition, true);
                    }
                });
            }

            // Runs straight away even when the highlight is deferred to the next frame. applyItem
            // also writes selectedPosition.
            applyItem(selectedPosition, effectItem);
        }
    };

    /**
     * Steps by increment with wraparound, skipping null rows, dividers, unavailable free or
     * premium items and packs that are already open. Example with 5 rows where row 3 is a divider:
     * from 2 with +1 it checks 3, skips it and returns 4. Stepping past the end returns 0 without
     * checking that row, while stepping below 0 goes to the last row and checks it.
     */
    public final int findNextValidPosition(int position, int increment) {
        int nextPos = position + increment;
        if (nextPos < 0) {
            nextPos = adapter.getItemCount() - 1;
        } else if (nextPos >= adapter.getItemCount()) {
            return 0;
        }

        EffectItem.BaseEffectItem item = adapter.getItem(nextPos);
        if (item == null || item.getType() == EffectItem.Type.DIVIDER
                || (item.getType() == EffectItem.Type.PREMIUM) && !item.isAvailable()
                || (item.getType() == EffectItem.Type.FREE) && !item.isAvailable()
                || item instanceof EffectItem.ExpandableItem && ((EffectItem.ExpandableItem) item).isExpanded()) {
            return findNextValidPosition(nextPos, increment);
        }

        return nextPos;
    }

    /**
     * Children are taken to sit right after the pack at selectedPosition, so child i, counting
     * from 1, is at selectedPosition + i. Left picks the first child that is available and not a
     * divider, right picks the last such child. Example: a pack at 4 whose first of three children
     * is unavailable gives 6 for left and 7 for right. If no child qualifies, selectedPosition
     * comes back unchanged.
     */
    public final int findNextSelectable(EffectItem.ExpandableItem parent, FlingGestureListener.Direction direction) {
        int nextPos;
        List<EffectItem.BaseEffectItem> subItems = parent.getSubItems();
        if (direction == FlingGestureListener.Direction.LEFT) {
            for (int i = 1; i <= subItems.size(); i++) {
                EffectItem.BaseEffectItem subItem = subItems.get(i - 1);
                if (!subItem.isAvailable() || subItem.getType() == EffectItem.Type.DIVIDER) { continue; }
                nextPos = selectedPosition + i;
                return nextPos;
            }
        } else if (direction == FlingGestureListener.Direction.RIGHT) {
            for (int i = subItems.size(); i > 0; i--) {
                EffectItem.BaseEffectItem subItem = subItems.get(i - 1);
                if (!subItem.isAvailable() || subItem.getType() == EffectItem.Type.DIVIDER) { continue; }
                nextPos = selectedPosition + i;
                return nextPos;
            }
        }
        return selectedPosition;
    }

    public final SkuPanel.SkuCallback skuCallback = new SkuPanelCallback(this);
    /**
     * Sku panel hooks for this mode. There is no primary panel, showing does nothing, and hiding
     * sends a page-view event for the effect feature.
     */
    private static class SkuPanelCallback extends EditingSessionPanel.SkuPanelCallbacks {

        private SkuPanelCallback(EffectPanelFragment fragment) {
            // The qualified super call makes this fragment the enclosing instance of the inner
            // superclass.
            fragment.super();
        }

        @Override
        public SkuUnit2 getPrimaryPanel() {
            return null;
        }

        @Override
        public void onSkuShown() {

        }

        @Override
        public void onSkuHidden() {
            new FeatureRoomPageViewEvent2(YMKFeatures.EventFeature.Effect).send();
        }
    }

    /**
     * The view from onCreateView exists by now, so views are looked up here. The seek bar and
     * adapter must exist before the pan-zoom listener is registered, because a fling applies items
     * and changes the seek bar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        executor = new PfThreadPoolExecutor(
                1, 1,
                5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), ThreadFactories.named("PAGING_UTILS_IO_EXECUTOR"),
                new ThreadPoolExecutor.DiscardPolicy(),
                getChildFragmentManager());

        initMoreButton();

        recyclerView = (RecyclerView) findViewByIdCompat(R.id.effectRecyclerView);
        final RotatingItemAnimator ra = new RotatingItemAnimator(new LinearInterpolator());
        recyclerView.setItemAnimator(ra);
        adapter = new EffectAdapter<>(this, itemListener);
        recyclerView.setAdapter(adapter);
        adapter.setTouchListener(touchListener);
        adapter.setMode(1);

        initSeekBar();

        // Registered here and removed again in onDestroy.
        setPanZoomListenerEnabled(true);
    }

    /**
     * Unregisters the fling listener so the photo view stops calling into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setPanZoomListenerEnabled(false);
    }

    @Override
    public void onPageLoaded(Map<String, EffectItem.BaseEffectItem> map) {
        Log.info("EditEffectPanel", "onPageLoaded");
    }

    @Override
    public void onPageFailed(PagingUtils.PageFailedException exception) {
        Log.errorThrowable("EditEffectPanel", "onPageFailed", exception);
    }

    @NonNull
    @Override
    public Map<String, EffectItem.BaseEffectItem> loadItems(List<String> itemIds) {
        return buildEffectMap(itemIds, adapter);
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.COLOR_EFFECT;
    }

    @Override
    public SkuPanel.SkuCallback getSkuPanelState() {
        return skuCallback;
    }

    @Override
    public void onSkuChanged() {
        onStyleChanged();
    }

    /**
     * A subscribed user, while the activity is alive and not applying from the sku panel, only
     * gets the panel refreshed from the current settings. In all other cases the row with this id
     * is looked up and applied on the main thread.
     */
    @Override
    public void onSkuSelected(String itemId) {
        if (IAPInfo.getInstance().isSubscribed() && (HangupListeners.isActivityAlive(getEditActivity()) && !getEditActivity().isApplyingFromSku())) {
            onStyleChanged();
            return;
        }

        addDisposable(io.reactivex.Completable.fromRunnable(() -> selectItemById(itemId))
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
    }

    /**
     * Closes every pack and drops the highlight. The effect already in the edit data is left as it
     * is.
     */
    public final void clearPreview() {
        adapter.collapseAll();
        adapter.clearSelection();
    }

    /**
     * Tap handler. Tapping a row other than the selected one applies it. Tapping the selected row
     * again matters only for a premium item without a subscription, where the subscribe panel
     * opens if the activity allows it and an event is sent.
     */
    public final void selectPositionFor(int position, EffectItem effectItem) {
        if (effectItem == null) { return; }
        if (position == adapter.getSelectedPosition()) {
            if (!IAPInfo.getInstance().isSubscribed() && effectItem.getType() == EffectItem.Type.PREMIUM) {
                EditViewActivity activity = getEditActivity();
                if (HangupListeners.isActivityAlive(activity) && activity.canShowSubscribePanel()) {
                    activity.showSubscribePanel(null);
                    new SubscriptionPanelEvent.Builder()
                            .withPage("photoedit_effect_panel")
                            .send();
                }
            }
        } else {
            applyItem(position, effectItem);
        }
    }

    /**
     * An available pack is toggled: opening closes the others first, scrolls to it and prefetches
     * the next two packs, while a second tap closes it. An unavailable pack is downloaded as the
     * selected pack, so it opens when done, and the next two packs are prefetched as well.
     */
    public final void clickEffectPack(EffectItem effectItem, int position) {
        Log.info("EditEffectPanel", "clickEffectPack");
        if (effectItem.isAvailable()) {
            Log.info("EditEffectPanel", "clickEffectPack isReady");
            // An expandable row is cast to ExpandableItem here.
            final EffectItem.ExpandableItem item = (EffectItem.ExpandableItem) effectItem;
            if (!item.isExpanded()) {
                clearPreview();
                adapter.expand(item);
                scrollToPosition(adapter.findPosition(item.getGuid()));
                downloadFollowingPacks(position, 2, adapter);
            } else {
                clearPreview();
            }
            // Re-syncs the highlight with the current effect once the expand or collapse animation
            // has run.
            resetAnimator();
        } else {
            Log.info("EditEffectPanel", "clickEffectPack downloadPack");
            downloadPack(effectItem.getGuid(), true);
            downloadFollowingPacks(position, 2, adapter);
        }
    }

    /**
     * Highlights the row, then builds and renders its effect setting.
     */
    public final void clickEffectPackItem(int position, EffectItem effectItem) {
        Log.info("EditEffectPanel", "clickEffectPackItem");
        adapter.selectPosition(position);
        applyEffectItem(effectItem);
    }

    /**
     * Dispatches by row kind. Packs are toggled or downloaded; the none entry closes packs,
     * refreshes the highlight and is applied; other rows are highlighted and applied. A store item
     * also gets the purchase preview, which showPurchasedPack limits to paid packs.
     */
    public final void applyItem(int position, EffectItem effectItem) {
        updateSelectedPosition(position);

        if (effectItem.isExpandable()) {
            clickEffectPack(effectItem, position);
        } else if (TextUtils.equals("default_original_looks", effectItem.getGuid())) {
            clearPreview();
            resetAnimator();
            clickEffectPackItem(position, effectItem);
        } else {
            setSelectedState(position, true);
            clickEffectPackItem(position, effectItem);

            if (effectItem instanceof EffectItem.StoreItem) {
                showPurchasedPack((EffectItem.StoreItem) effectItem);
            }
        }
    }

    /**
     * Only user changes reach the effect: the intensity is written into the edit data and rendered
     * again. While the thumb is being dragged a light effect-only render runs; on release a full
     * render runs.
     */
    public final void initSeekBar() {
        seekBar = new SeekBarUnit.FirstSeekBarUnit(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isTracking) {
                Log.debug("EditEffectPanel", "[onProgressChanged] progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);
                // Changes that did not come from the user are ignored here.
                if (!fromUser) { return; }
                final MakeupLookSettings.EffectSetting setting = getEditData().getEffectSetting();
                if (setting != null) {
                    // Set before rendering so isBusy reports the bar as busy until the render's
                    // cleanup clears it.
                    applying = true;
                    setting.setIntensity(progress);
                    getEditData().setEffectSetting(setting);
                    applyStyle(!isTracking, true, getEditData());
                }
            }

            // Busy while a user-driven render is in flight, in addition to the base class's own
            // state.
            @Override
            public boolean isBusy() {
                return super.isBusy() ||  applying;
            }
        };

        seekBar.setProgressValue(100);
    }

    /**
     * A store item with both pack and item info gets a new effect setting at default intensity,
     * and the seek bar is shown. Any other row hides the bar and stores a null setting. A store
     * item missing either info returns without changing anything.
     */
    public final void applyEffectItem(EffectItem effectItem) {
        MakeupLookSettings.EffectSetting setting = null;
        if (effectItem instanceof EffectItem.StoreItem) {
            EffectItem.StoreItem storeItem = (EffectItem.StoreItem) effectItem;
            EffectPackInfo packInfo = storeItem.collection;
            if (packInfo == null) { return; }
            EffectPackItemInfo itemInfo = storeItem.effect;
            if (itemInfo == null) { return; }

            setting = new MakeupLookSettings.EffectSetting(packInfo, itemInfo);
            int initialIntensity = getDefaultIntensity(storeItem.effect.templateFormat);
            setting.setIntensity(initialIntensity);
            seekBar.setProgressValue(initialIntensity);
            seekBar.setVisibility(View.VISIBLE);
            // The setting takes its intensity from the bar after the bar has been set.
            setting.setIntensity(seekBar.getProgress());
        } else {
            seekBar.setVisibility(View.GONE);
        }

        getEditData().setEffectSetting(setting);
        applyStyle(true, false, getEditData());
    }

    /**
     * Cancels pending style tasks before queuing this one. A full apply reloads with effect and
     * mask, a partial one redoes only the effect, and outside high-quality mode a preview is
     * added. Example: a slider drag passes fullApply false and needSaveViewState true, so outside
     * high-quality mode the result buffer is drawn straight onto the GL view; every other case
     * goes through applyInfoWithGroup.
     */
    public final void applyStyle(boolean fullApply, boolean needSaveViewState, final MakeupLookSettings makeupLookSettings) {
        try {
            Stylist.getInstance().cancelPendingTasks();
            final BeautifierTaskInfo.TaskInfoBuilder taskInfoBuilder = fullApply
                    ? BeautifierTaskInfo.builder().withReload().withEffect().withMask()
                    : BeautifierTaskInfo.builder().withEffect();
            boolean update = !getEditActivity().isHighQualityMode();
            if (update) {
                taskInfoBuilder.withPreview();
            }

            beautifyInternal(
                    new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(makeupLookSettings), taskInfoBuilder.build())
                            .setHandler(Stylist.getInstance().defaultApplyStyleHandler)
                            .setForceUpdate(true)
                            .build(),
                    new DefaultFutureCallback<BeautifierTaskInfo>() {
                        @Override
                        public void onSuccess(BeautifierTaskInfo info) {
                            // The GL view is looked up in the activity for each result.
                            final GLImageView glImageView = (GLPanZoomView) getActivity().findViewById(R.id.glPanZoomViewer);
                            if (needSaveViewState && !fullApply && update) {
                                glImageView.showBuffer(info.getResultBuffer());
                            } else {
                                applyInfoWithGroup(info, null);
                            }
                        }

                        @Override
                        public void cleanup() {
                            // Runs after success or failure and ends the busy state started by a
                            // slider change.
                            applying = false;
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            Log.errorArgs("EditEffectPanel", "DEFAULT_APPLY_STYLE_HANDLER", throwable);
                        }
                    }
            );
        } catch (Throwable e) {
            // A synchronous failure clears the flag here so the seek bar is not left busy.
            applying = false;
            android.util.Log.wtf("EditEffectPanel", "updatePreview", e);
        }
    }

    /**
     * Returns 100 for every format.
     */
    public static int getDefaultIntensity(int format) {
        return 100;
    }

    /**
     * Uses the pack metadata and member list when both are present. Otherwise the task is built
     * from the pack id alone. In both cases the download key is the pack id.
     */
    public static JsonUtils.DownloadTask createDownloadTask(String packId, @Nullable EffectPackOrderUnit.PackOrderResult.PackUnit packUnit, List<EffectPackItemMetadata> memberList) {
        final EffectPackMetadata pack = packUnit != null ? packUnit.getPackMetadata() : null;
        return pack != null && !CollectionUtils.isEmpty(memberList)
                ? new JsonUtils.TaskBuilder(DownloadKey.StringKey.of(packId), pack, memberList).build()
                : new JsonUtils.TaskBuilder(DownloadKey.StringKey.of(packId), packId).build();
    }

    /**
     * Keeps the request order through LinkedHashMap. Ids without a pack unit are skipped, except
     * the none entry. An id with a unit becomes, by the first matching test, a none row, a
     * built-in pack, a pack built from pack info, or a pack built from metadata. A unit with
     * neither info nor metadata gives no row.
     */
    public static Map<String, EffectItem.BaseEffectItem> buildEffectMap(List<String> itemIds, EffectAdapter<?> adapter) {
        Map<String, EffectItem.BaseEffectItem> map = new LinkedHashMap<>();
        for (String itemId : itemIds) {
            EffectPackOrderUnit.PackOrderResult.PackUnit packUnit = adapter.findPackUnit(itemId);
            if (packUnit == null) {
                if (TextUtils.equals(itemId, "default_original_looks")) {
                    map.put(itemId, new EffectItem.NoneEffectItem(itemId, true));
                }
                continue;
            }

            // Every pack except the last one gets a trailing divider child.
            boolean hasMore = !adapter.isLastPack(packUnit);
            if (TextUtils.equals(itemId, "default_original_looks")) {
                map.put(itemId, new EffectItem.NoneEffectItem(itemId, true));
            } else if (packUnit.getPackType() == EffectPackOrderUnit.EffectPackType.BUILD_IN) {
                map.put(itemId, createBuildInPack(itemId, hasMore));
            } else if (packUnit.getPackInfo() != null) {
                map.put(itemId, createPackItem(packUnit, hasMore, adapter.getPackLooks(itemId)));
            } else if (packUnit.getPackMetadata() != null) {
                map.put(itemId, createFeaturePackItem(packUnit, hasMore, adapter.getPackExtras(itemId)));
            }
        }
        return map;
    }

    /**
     * Paid packs get premium children and a premium collection row; all others get free ones. The
     * divider, when added, is always the last child.
     */
    public static EffectItem.ExpandableItem createPackItem(@NonNull EffectPackOrderUnit.PackOrderResult.PackUnit packUnit, boolean hasMore, Iterable<EffectPackItemInfo> collection) {
        List<EffectItem.BaseEffectItem> itemList = new ArrayList<>();
        EffectPackInfo pack = packUnit.getPackInfo();
        // Callers check getPackInfo before calling; a null here throws.
        Objects.requireNonNull(pack);
        for (EffectPackItemInfo item : collection) {
            itemList.add(pack.usageType == EffectUsageType.PURCHASE ? new EffectItem.PremiumItem(pack, item) : new EffectItem.FreeItem(pack, item));
        }
        if (hasMore) {
            itemList.add(new EffectItem.DividerItem());
        }
        return pack.usageType == EffectUsageType.PURCHASE ? new EffectItem.PremiumCollectionItem(pack, itemList) : new EffectItem.FreeCollectionItem(pack, itemList);
    }

    /**
     * Same shape as createPackItem, but built from metadata, for packs that have metadata and no
     * pack info.
     */
    public static EffectItem.ExpandableItem createFeaturePackItem(@NonNull EffectPackOrderUnit.PackOrderResult.PackUnit packUnit, boolean hasMore, Iterable<EffectPackItemMetadata> collection) {
        List<EffectItem.BaseEffectItem> itemList = new ArrayList<>();
        EffectPackMetadata pack = packUnit.getPackMetadata();
        Objects.requireNonNull(pack);
        for (EffectPackItemMetadata item : collection) {
            itemList.add(pack.usageType == EffectUsageType.PURCHASE ? new EffectItem.PremiumItem(item) : new EffectItem.FreeItem(item));
        }
        if (hasMore) {
            itemList.add(new EffectItem.DividerItem());
        }
        return pack.usageType == EffectUsageType.PURCHASE ? new EffectItem.PremiumCollectionItem(pack, itemList) : new EffectItem.FreeCollectionItem(pack, itemList);
    }

    /**
     * Maps each of five fixed pack ids to its built-in pack and effect list. An unknown id gives
     * the portrait pack with no effects, so its row holds only the divider when hasMore is set.
     */
    public static EffectItem.BuiltInCollectionItem createBuildInPack(String packId, boolean hasMore) {
        EffectPackInfo packInfo = EffectPackHelper.EffectPacks.portraitPack;
        List<EffectPackItemInfo> itemInfoList = Collections.emptyList();

        switch (packId) {
            case "6dbc84cd-2f68-4f57-90e0-3a620835a667":
                itemInfoList = EffectPackHelper.EffectCatalog.portraitEffects;
                break;
            case "5dd6d1ae-bd1a-4c92-9107-c571572a0585":
                packInfo = EffectPackHelper.EffectPacks.foodPack;
                itemInfoList = EffectPackHelper.EffectCatalog.foodEffects;
                break;
            case "f664950e-fb02-435d-b020-4a5802bf87e4":
                packInfo = EffectPackHelper.EffectPacks.scenryPack;
                itemInfoList = EffectPackHelper.EffectCatalog.sceneryEffects;
                break;
            case "c772069b-c9b6-4bff-acb3-89ef271eb5fe":
                packInfo = EffectPackHelper.EffectPacks.artisticPack;
                itemInfoList = EffectPackHelper.EffectCatalog.artisticEffects;
                break;
            case "88b51126-a7e6-4caa-87d8-998d56a60776":
                packInfo = EffectPackHelper.EffectPacks.moodPack;
                itemInfoList = EffectPackHelper.EffectCatalog.moodEffects;
                break;
        }

        List<EffectItem.BaseEffectItem> itemList = new ArrayList<>();
        for (EffectPackItemInfo itemInfo : itemInfoList) {
            itemList.add(new EffectItem.BuiltInItem(packInfo, itemInfo));
        }

        if (hasMore) {
            itemList.add(new EffectItem.DividerItem());
        }

        return new EffectItem.BuiltInCollectionItem(packInfo, itemList);
    }

    public final void updateSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * An offset of -1 makes selectAt center the row instead of scrolling it to a fixed offset.
     */
    public final void setSelectedState(int position, boolean ensureVisible) {
        selectAt(position, -1, ensureVisible);
    }

    /**
     * Runs after the expand animation. It highlights the row, scrolling only when the row is not
     * fully visible, then either applies the row or shows the seek bar at the intensity already in
     * the edit data. An empty id only rebinds the list.
     */
    private void selectItem(String itemId, boolean isNeedToApply) {
        if (!TextUtils.isEmpty(itemId)) {
            final int mPos = adapter.findPosition(itemId);
            EffectItem.BaseEffectItem itemToSelect = adapter.getItem(mPos);

            Log.info("EditEffectPanel", "selectItem. position:" + mPos + " , itemId:" + itemId);

            // expectation visible
            final boolean ensureVisible = !ScrollHelper.isItemFullyVisible(recyclerView, mPos);
            setSelectedState(mPos, ensureVisible);
            if (isNeedToApply && itemToSelect != null) {
                Log.info("EditEffectPanel", "selectItem. isNeedToApply");
                applyItem(mPos, itemToSelect);
            } else {

                // reset seekbar bar value
                MakeupLookSettings.IntensitySetting s = getEditData().getEffectSetting();
                // Restores the stored intensity instead of the default, because the item is shown
                // and not applied again.
                if (itemToSelect != null && s != null) {
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setProgressValue(s.getIntensity());
                }
            }
        } else {
            Log.info("EditEffectPanel", "itemId is empty");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls to the pack and rebinds every row so the pack's new state is drawn.
     */
    private void refreshItem(String packId, List extras) throws Exception {
        final int position = adapter.findPosition(packId);
        adapter.scrollToItem(position);
        // trigger onBindViewHolder to update
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows that cannot be found are ignored; a found row goes through applyItem like a tap.
     */
    private void selectItemById(String itemId) {
        final int mPos = adapter.findPosition(itemId);
        EffectItem.BaseEffectItem itemToSelect = adapter.getItem(mPos);
        if (itemToSelect != null) {
            applyItem(mPos, itemToSelect);
        }
    }

    /**
     * Highlights the row and records it as selectedPosition. Only when ensureVisible is set does
     * the list scroll: an offset of -1 centers the row, and any other value places it that many
     * pixels from the start.
     */
    public final void selectAt(int pos, int offsetPx, boolean ensureVisible) {
        adapter.selectPosition(pos);
        updateSelectedPosition(pos);
        if (ensureVisible) {
            if (offsetPx != -1) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, offsetPx);
            } else {
                ScrollHelper.scrollToCenterItem(recyclerView, pos);
            }
        }
    }

    /**
     * Clicks pass through the click guard before reaching onDownloadClicked.
     */
    public final void initMoreButton() {
        moreButton = new MoreButtonPanel(findViewByIdCompat(R.id.moreButtonView), getBeautyMode());
        moreButton.setClickListener(getClickGuard().wrap(this::onDownloadClicked));
    }

    /**
     * Opens the store page for effects, with extras telling it not to go back to the main screen
     * after a download, and logs the download operation.
     */
    private void onDownloadClicked(View view) {
        if (!HangupListeners.isFragmentAlive(this)) { return; }

        Intent intent = createIapIntent();
        intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
        DownloadUseUtils.putDownloadUseExtras(intent, true);
        startActivity(intent);
        new YMKFeatureRoomOperationEvent.SimpleOperationEvent(YMKFeatureRoomOperationEvent.Operation.DOWNLOAD).send();
    }

    /**
     * Throws if the fragment has no activity.
     */
    public final Intent createIapIntent() {
        Log.info("EditEffectPanel", "startIAPWebViewActivity");
        return ActivityLauncher.createIapWebViewIntent(
                (Activity) Objects.requireNonNull(getActivity()),
                IAPWebStoreHelper.buildStoreUrl(CategoryType.EFFECTS.categoryName, "photoedit_effect"),
                false);
    }

    /**
     * The animator is read now, its listener is attached on the next frame, and once the running
     * animations end the selection is posted again. The child is therefore selected in its final
     * place after the pack opens.
     */
    public final void scheduleScrollAnimation(@Nullable String itemId, boolean isNeedToApply) {
        final RotatingItemAnimator itemAnimator = (RotatingItemAnimator) recyclerView.getItemAnimator();
        recyclerView.post(() -> scheduleItemAnimation(itemAnimator, itemId, isNeedToApply));
    }

    /**
     * If the list has no item animator, the selection is never made.
     */
    private void scheduleItemAnimation(RotatingItemAnimator originalAnimator, String itemId, boolean isNeedToApply) {
        // select once the running animations have finished
        if (originalAnimator == null) { return; }
        originalAnimator.addListener(() -> postSelectItem(itemId, isNeedToApply));
    }

    private void postSelectItem(String itemId, boolean isNeedToApply) {
        recyclerView.post(() -> selectItem(itemId, isNeedToApply));
    }

    /**
     * Same sequence as scheduleScrollAnimation, but it ends in refreshSelection instead of
     * selectItem.
     */
    public final void resetAnimator() {
        final RotatingItemAnimator itemAnimator = (RotatingItemAnimator) recyclerView.getItemAnimator();
        recyclerView.post(() -> scheduleAnimatorReset(itemAnimator));
    }

    private void scheduleAnimatorReset(RotatingItemAnimator originalAnimator) {
        if (originalAnimator == null) { return; }
        originalAnimator.addListener(this::scheduleRefreshSelection);
    }

    private void scheduleRefreshSelection() {
        recyclerView.post(this::refreshSelection);
    }

    /**
     * Highlights the row of the current effect item, or row 0 when there is no effect. If that row
     * is not selectable, the list is only rebound.
     */
    public final void refreshSelection() {
        MakeupLookSettings.EffectSetting s = getEditData().getEffectSetting();
        int position = s != null ? adapter.findPosition(s.getItemInfo().guid) : 0;

        if (adapter.isSelectable(position)) {
            adapter.selectPosition(position);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Negative positions are clamped to 0, and the row is placed a small fixed dimension from the
     * start of the list.
     */
    public final void scrollToPosition(int position) {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(
                    Math.max(position, 0),
                    ResourceUtils.getDimensionPixelSize(R.dimen.t2dp));
        }
    }

    /**
     * Walks the rows after currentPos, counting packs until limit is reached, and downloads the
     * unavailable ones; available packs still count. Example: with limit 2 and the rows item, pack
     * A (available), pack B (not available), B is downloaded and the loop stops. A negative
     * currentPos does nothing.
     */
    public final void downloadFollowingPacks(int currentPos, int limit, FlexibleAdapter adapter) {
        int count = 0;
        for (int i = currentPos + 1; currentPos >= 0 && i < adapter.getItemCount(); i++) {
            eu.davidea.flexibleadapter.items.IFlexible item = adapter.getItem(i);
            if (item instanceof EffectItem) {
                EffectItem temp = ((EffectItem) item);
                if (temp.isExpandable()) {
                    count++;
                    if (!temp.isAvailable()) {
                        downloadPack(temp.getGuid(), false);
                    }
                    if (count >= limit) { break; }
                }
            }
        }
    }

    /**
     * Completion and progress are wired up before the task starts, both keyed by packId.
     * isSelected decides whether the pack opens when the download finishes.
     */
    public final void downloadPack(String packId, boolean isSelected) {
        if (adapter.isLoading(packId)) {
            return;
        }

        final JsonUtils.DownloadTask task = createDownloadTask(
                packId,
                adapter.findPackUnit(packId),
                adapter.getPackExtras(packId));

        task.completion()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new CallbackCompletableObserver(throwable -> {
                    adapter.unmarkLoading(packId);
                    onDownloadError(throwable);
                }, () -> onDownloadComplete(packId, isSelected)));
        addDisposable(task.subscribeProgress(progress -> onDownloadProgress(packId, progress)));
        JsonUtils.start(task);
        // Once marked, a repeat call returns at the isLoading check until the download completes
        // or fails, which unmarks the pack.
        adapter.markLoading(packId);
    }

    public static void onDownloadError(Throwable throwable) throws Exception {
        Log.errorArgs("EditEffectPanel", "failed", throwable);
    }

    /**
     * A pack the user tapped is reloaded and queued in pendingApply, so onItemsLoaded opens it. A
     * prefetched pack only has its row redrawn after the packs reload on the query scheduler.
     */
    private void onDownloadComplete(String packId, boolean isSelected) throws Exception {
        adapter.unmarkLoading(packId);
        if (isSelected) {
            addDisposable(adapter.subscribePacks().subscribe(() -> setPendingGuid(packId), ErrorConsumers.errorLogger));
        } else {
            addDisposable(adapter.loadPacks()
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(extras -> refreshItem(packId, extras)));
        }
    }

    private void setPendingGuid(String packId) throws Exception {
        // needToApply stays false, so the pack opens and nothing is rendered.
        pendingApply = new PendingApply(packId, null);
    }

    private void onDownloadProgress(String packId, double progress) {
        Log.verbose("EditEffectPanel", "[1] progress=" + progress);
        // Passes the progress as the change payload, so only that row is rebound with it.
        adapter.notifyItemChanged(adapter.findPosition(packId), progress);
    }

    @Override
    public io.reactivex.Completable createTemplateObservable(MakeupSetting makeupSetting) {
        final MakeupLookSettings.EffectSetting setting = getEditData().getEffectSetting();
        if (makeupSetting != null) {
            boolean needToApply = setting == null
                    ? !TextUtils.isEmpty(makeupSetting.getThumbnailUrl()) && !TextUtils.isEmpty(makeupSetting.getLabel())
                    : !TextUtils.equals(makeupSetting.getThumbnailUrl(), setting.getPackInfo().guid)
                            || !TextUtils.equals(makeupSetting.getLabel(), setting.getItemInfo().guid);
            String packId = !TextUtils.isEmpty(makeupSetting.getThumbnailUrl())
                    ? makeupSetting.getThumbnailUrl()
                    : "default_original_looks";
            pendingApply = new PendingApply(packId, makeupSetting.getLabel(), needToApply);
            return adapter.subscribePacks();
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * Rebuilds pendingApply from the edit data, then reloads the packs so onItemsLoaded can act on
     * it. Errors are logged.
     */
    @Override
    public void onStyleChanged() {
        addDisposable(buildPanelDataObservable()
                .andThen(adapter.subscribePacks())
                .subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.errorLogger));
    }

    /**
     * With an effect setting, whether its pack still exists is checked on the query scheduler and
     * the choice is made on the main thread. Without one, the none entry is queued without
     * applying.
     */
    public final io.reactivex.Completable buildPanelDataObservable() {
        final MakeupLookSettings.EffectSetting setting = getEditData().getEffectSetting();
        if (setting != null) {
            return PanelDataCenter.effectPackExistsAsync(setting.getPackInfo().guid, false)
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMapCompletable(useRemoteOrder -> resolveSelection(setting, useRemoteOrder));
        } else {
            return io.reactivex.Completable.fromRunnable(this::setDefaultPending);
        }
    }

    /**
     * A pack that exists, or one of the default packs, is reselected with its stored intensity and
     * not rendered again. Any other pack is replaced by applying the none entry.
     */
    private io.reactivex.CompletableSource resolveSelection(MakeupLookSettings.EffectSetting setting, Boolean useRemoteOrder) throws Exception {
        if (useRemoteOrder || EffectPackOrderUnit.defaultPackIds.contains(setting.getPackInfo().guid)) {
            this.pendingApply = new PendingApply(setting.getPackInfo().guid, setting.getItemInfo().guid);
            seekBar.setProgressValue(setting.getIntensity());
        } else {
            this.pendingApply = new PendingApply("default_original_looks", null, true);
        }
        return io.reactivex.Completable.complete();
    }

    private void setDefaultPending() {
        pendingApply = new PendingApply("default_original_looks", null);
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        MakeupLookSettings.EffectSetting oldSetting = event.getOldState().getDataEditCenter().getEffectSetting();
        MakeupLookSettings.EffectSetting newSetting = event.getNewState().getDataEditCenter().getEffectSetting();

        // If there is no effect after the change, the panel returns to the first row with
        // nothing open and the seek bar hidden. Otherwise, when the effect changed, the pack of
        // the new setting is reopened and its item selected without applying.
        if (newSetting == null) {
            clearPreview();
            resetAnimator();
            adapter.selectPosition(0);
            scrollToPosition(0);
            seekBar.setVisibility(View.GONE);
        } else if (!newSetting.isSameAs(oldSetting)) {
            String packId = newSetting.getPackInfo().guid;
            String itemId = newSetting.getItemInfo().guid;
            int packPosition = adapter.findPosition(packId);
            EffectItem.BaseEffectItem expandItem = adapter.getItem(packPosition);

            // Only an available pack found in the list is reopened. Otherwise the list stays as it
            // is.
            if (expandItem != null && expandItem.isExpandable() && expandItem.isAvailable()) {
                adapter.expand(expandItem);
                scrollToPosition(packPosition);
                // false means the item is highlighted and the seek bar set from the edit data,
                // without rendering again.
                scheduleScrollAnimation(itemId, false);
            }
        }
    }

    /**
     * Pack guid of the current effect, or null when no effect is set.
     */
    @Nullable
    public final String getCurrentEffectGuid() {
        final MakeupLookSettings.EffectSetting setting = getEditData().getEffectSetting();
        if (setting != null) {
            return setting.getPackInfo().guid;
        }
        return null;
    }

    /**
     * Only for paid packs, and only while the panel is unlocked. It shows the activity's preview
     * for this item within its pack row.
     */
    public final void showPurchasedPack(EffectItem.StoreItem storeItem) {
        if (storeItem.collection != null && !getEditActivity().isPanelLocked()) {
            String packId = storeItem.collection.guid;
            int mPosition = adapter.findPosition(packId);
            EffectItem.BaseEffectItem eItem = adapter.getItem(mPosition);
            if (eItem != null && eItem.isExpandable()) {
                EffectItem.ExpandableItem expandableItem = ((EffectItem.ExpandableItem) eItem);
                if (expandableItem.collection.usageType != EffectUsageType.PURCHASE) { return; }
                getEditActivity().showPayloadPreview(EffectsPanel.buildPreviewInfo(adapter, expandableItem, storeItem, false));
            }
        }
    }

    /**
     * The photo view lives in the activity's layout. If it is absent, nothing is registered or
     * removed.
     */
    public final void setPanZoomListenerEnabled(boolean enabled) {
        final GLPanZoomView panZoomView = (GLPanZoomView) getActivity().findViewById(R.id.glPanZoomViewer);
        if (panZoomView != null) {
            if (enabled) {
                panZoomView.addPanZoomListener(panZoomListener);
            } else {
                panZoomView.removePanZoomListener(panZoomListener);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the views looked up in onActivityCreated come from this
        // layout.
        return inflater.inflate(R.layout.panel_effects, container, false);
    }
}
