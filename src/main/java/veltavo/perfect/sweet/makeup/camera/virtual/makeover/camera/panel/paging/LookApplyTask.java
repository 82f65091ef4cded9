/*
 * Runs as the delayed long-press action that LookTouchHandler posts. When the press lasts past the
 * timeout, it checks that the pending item can be used and ends the current press with an up
 * event. It then asks the camera controller to show the look options menu, with a flag chosen from
 * the item's kind, and replays the press as a down event. The LookSelectionCallback it builds
 * calls back into addToFavorite or removeFromFavorite, which send an analytics event, update the
 * favorite store and report to the panel on the main thread. All state comes from the shared touch
 * handler, and every subscription is handed to the panel through addDisposable.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import favorite.look.db.FavoriteLookInfo;
import rx.ErrorConsumers;
import executor.AppSchedulers;
import app.util.HangupListeners;
import io.reactivex.Single;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.utility.Log;

public class LookApplyTask implements Runnable {

    /**
     * Shared with the handler that posts this task, so pendingPosition and lastEvent are read when
     * the task runs, not when it was created.
     */
    public final LookTouchHandler touchHandler;

    public LookApplyTask(LookTouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    /**
     * Error handler for addToFavorite's subscription. It only logs, and the panel is not told.
     */
    public static void logAddToFavoriteError(Throwable th) throws Exception {
        Log.errorThrowable("LookEffectPanel", "addToFavorite error: ", th);
    }

    public static void logRemoveFromFavoriteError(Throwable th) throws Exception {
        Log.errorThrowable("LookEffectPanel", "removeFromFavorite error: ", th);
    }

    /**
     * Runs on the main thread after the store has saved the look. The panel is told with the guid
     * captured when the request started, not the one in the returned info.
     */
    private void handleFavoriteAdded(String guid, FavoriteLookInfo favoriteLookInfo) throws Exception {
        Log.debug("LookEffectPanel", "addToFavorite succeed favoriteLookInfo: " + favoriteLookInfo.getGuid());
        this.touchHandler.panel.onFavoriteAdded(guid);
    }

    /**
     * A false result means the look is not purchased, and the panel's tip is then shown for 2000
     * ms. A true result does nothing.
     */
    private void handlePurchaseChecked(Boolean bool) throws Exception {
        if (!bool.booleanValue()) {
            PagingPanel.getTipHelper(this.touchHandler.panel).show(this.touchHandler.panel.getActivity(), 2000, false);
        }
    }

    /**
     * Passed to showLookOptions as the menu's extra action. It does nothing unless looks are
     * enabled and the activity is alive. Otherwise the blocking purchase query runs on the
     * background scheduler and its answer is handled on the main thread.
     */
    private void verifyLookPurchase(LookEffectItem lookEffectItem) {
        if (PagingPanel.isLookEnabled(this.touchHandler.panel) && HangupListeners.activityAlive(this.touchHandler.panel.getActivity()).get()) {
            this.touchHandler.panel.addDisposable(Single.fromCallable(() -> isLookPurchased(lookEffectItem))
                    .subscribeOn(AppSchedulers.BACKGROUND)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(purchased -> handlePurchaseChecked(purchased), ErrorConsumers.DEFAULT));
        }
    }

    /**
     * Receives the premium flag of a downloaded look. A premium look opens the options with flags
     * 64, any other with 96, and the press is then replayed as a down event.
     */
    private void handleLookAccess(LookEffectItem.BaseItem baseItem, Activity activity, Boolean bool) throws Exception {
        openLookOptions(bool.booleanValue() ? 64 : 96, baseItem);
        dispatchDown(activity);
    }

    /**
     * The pair holds two optional booleans: first is whether the look was removed, second whether
     * a red dot should show. A null in either slot counts as false, so (true, null) reports
     * removed with no red dot.
     */
    private void handleFavoriteRemoved(String guid, Pair pair) throws Exception {
        boolean showRedDot = false;
        boolean removed = pair.first != null && ((Boolean) pair.first).booleanValue();
        if (pair.second != null && ((Boolean) pair.second).booleanValue()) {
            showRedDot = true;
        }
        Log.debug("LookEffectPanel", "removeFromFavorite succeed: " + removed);
        this.touchHandler.panel.onFavoriteRemoved(guid, removed, showRedDot);
    }

    // Replays the stored touch as a new down event.
    public final void dispatchDown(Activity activity) {
        // Copies the stored event's times, position and meta state, so the new down lands where
        // the finger was. onTouch sets lastEvent before posting this task.
        activity.dispatchTouchEvent(MotionEvent.obtain(this.touchHandler.lastEvent.getDownTime(), this.touchHandler.lastEvent.getEventTime(), MotionEvent.ACTION_DOWN, this.touchHandler.lastEvent.getX(), this.touchHandler.lastEvent.getY(), this.touchHandler.lastEvent.getMetaState()));
    }

    /**
     * Acts only when the panel's host is a CameraCtrl; otherwise nothing is shown. The favorite
     * state is read once here and kept in the callback, so the menu's action toggles from that
     * snapshot.
     */
    public final void openLookOptions(int flags, LookEffectItem lookEffectItem) {
        if (PagingPanel.getHost(this.touchHandler.panel) instanceof CameraCtrl) {
            boolean isFavorite = lookEffectItem.isFavorite();
            ((CameraCtrl) PagingPanel.getCameraCtrl(this.touchHandler.panel)).showLookOptions(isFavorite, flags, new LookSelectionCallback(this, isFavorite, lookEffectItem), () -> verifyLookPurchase(lookEffectItem));
        }
    }

    /**
     * Blocks the calling thread until the purchase check emits. verifyLookPurchase therefore calls
     * it on the background scheduler.
     */
    public static Boolean isLookPurchased(LookEffectItem lookEffectItem) throws Exception {
        return PanelDataCenter.checkPurchasedItem(lookEffectItem.getGuid(), null).blockingGet();
    }

    public final void addToFavorite(LookEffectItem lookEffectItem) {
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.LONG_PRESS_TO_FAVORITE, PagingPanel.getHost(this.touchHandler.panel).getMode(), PagingPanel.getHost(this.touchHandler.panel).getTabCategory2()).send();
        String guid = lookEffectItem.getGuid();
        // The analytics event above is sent even for a null or empty guid; only the store update
        // is skipped.
        if (!TextUtils.isEmpty(guid)) {
            this.touchHandler.panel.addDisposable(PanelDataCenter.addFavoriteLook(guid)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(info -> handleFavoriteAdded(guid, info), th -> logAddToFavoriteError(th)));
        }
    }

    /**
     * Same flow as addToFavorite with the remove operation. The result pair is unpacked by
     * handleFavoriteRemoved.
     */
    public final void removeFromFavorite(LookEffectItem lookEffectItem) {
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.REMOVE_FROM_FAVORITE, PagingPanel.getHost(this.touchHandler.panel).getMode(), PagingPanel.getHost(this.touchHandler.panel).getTabCategory2()).send();
        String guid = lookEffectItem.getGuid();
        if (!TextUtils.isEmpty(guid)) {
            this.touchHandler.panel.addDisposable(PanelDataCenter.removeFavoriteLook(guid)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(pair -> handleFavoriteRemoved(guid, pair), th -> logRemoveFromFavoriteError(th)));
        }
    }

    /**
     * When the purchase state checks true, every item is usable. Otherwise the item must be a
     * collection whose guid is in the free collections preference and that has at least one loaded
     * child. An empty children list gives false.
     */
    public final boolean isCollectionUsable(LookEffectItem.BaseItem baseItem) {
        if (IAPInfo.getInstance().checkPurchaseState()) {
            return true;
        }
        if (PreferenceHelper.getFreeMakeupCollections().contains(baseItem.getGuid()) && (baseItem instanceof LookEffectItem.CollectionItem)) {
            for (LookEffectItem.BaseItem child : ((LookEffectItem.CollectionItem) baseItem).children) {
                if (child.isLoaded()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final boolean canApply() {
        // Position -1 means no pending touch, and position 0 is also refused, so neither can open
        // the options.
        if (this.touchHandler.pendingPosition != -1 && this.touchHandler.pendingPosition != 0) {
            LookEffectItem.BaseItem lookAt = this.touchHandler.panel.lookSource.getLookAt(this.touchHandler.pendingPosition);
            // An item showing the new badge is refused unless the purchase state checks true.
            // Otherwise collections go through isCollectionUsable and other kinds must be loaded;
            // a null item gives false.
            if (lookAt == null || !lookAt.shouldShowNewBadge() || IAPInfo.getInstance().checkPurchaseState()) {
                return lookAt != null && lookAt.type == LookType.MAKEUP_COLLECTION ? isCollectionUsable(lookAt) : lookAt != null && lookAt.isLoaded();
            }
            return false;
        }
        return false;
    }

    @Override
    public void run() {
        // Runs on the main thread from the view's postDelayed after the long-press timeout.
        if (!canApply()) {
            return;
        }
        LookEffectItem.BaseItem lookAt = this.touchHandler.panel.lookSource.getLookAt(this.touchHandler.pendingPosition);
        // Checked again here because the activity or fragment may have ended while the task
        // waited.
        if (this.touchHandler.pendingPosition == -1 || lookAt == null || !HangupListeners.isActivityAlive(this.touchHandler.panel.getActivity()) || !HangupListeners.isFragmentAlive(this.touchHandler.panel)) {
            return;
        }
        // NFT looks get no options menu.
        if (lookAt.type != LookType.NFT) {
            Activity activity = this.touchHandler.panel.getActivity();
            // Ends the current press before the options are shown.
            activity.dispatchTouchEvent(MotionEvent.obtain(this.touchHandler.lastEvent.getDownTime(), this.touchHandler.lastEvent.getEventTime(), 1, this.touchHandler.lastEvent.getX(), this.touchHandler.lastEvent.getY(), this.touchHandler.lastEvent.getMetaState()));
            // Downloaded looks need their premium flag first, so the menu opens later on the main
            // thread. Under an event intent this branch is skipped and the checks below decide.
            if (lookAt.isDownloadedLook() && !EventUnit.isEventIntent(activity.getIntent())) {
                this.touchHandler.panel.addDisposable(lookAt.getLookObservable().map(look -> look.isPremium())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(granted -> handleLookAccess(lookAt, activity, granted), ErrorConsumers.DEFAULT));
            } else if (lookAt.type == LookType.MAKEUP_COLLECTION && isCollectionUsable(lookAt) && !EventUnit.isEventIntent(activity.getIntent())) {
                // A usable collection outside an event intent opens with flags 64 at once.
                openLookOptions(64, lookAt);
                dispatchDown(activity);
            } else if (!lookAt.isDownloading() && ((lookAt.type != LookType.PREMIUM && lookAt.type != LookType.MAKEUP_COLLECTION) || IAPInfo.getInstance().checkPurchaseState())) {
                // Reached for an item that is not downloading and is neither premium nor a
                // collection, or any such item once the purchase state checks true. These open
                // with flags 32.
                openLookOptions(32, lookAt);
                dispatchDown(activity);
            }
        }
    }
}
