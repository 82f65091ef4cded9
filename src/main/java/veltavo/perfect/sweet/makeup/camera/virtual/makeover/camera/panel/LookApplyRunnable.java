/*
 * Runs as PanelTouchListener's delayed long-press action, reading that listener's pending position
 * and last touch event. It checks the pending look item, wraps the handling in synthetic touch
 * events and picks an apply flag. It then hands the item to the camera controller's
 * applyWithCallback with an EffectApplyCallback, whose action button calls back into the favorite
 * operations through the static helpers. Each favorite change logs an analytics event, registers a
 * PanelDataCenter request with the panel, and updates the item, adapter and favorite tab on the
 * main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.utility.Log;

import schedulers.SchedulerProvider;

import favorite.look.db.FavoriteLookInfo;

import app.util.HangupListeners;

import rx.ErrorConsumers;

import io.reactivex.Single;

class LookApplyRunnable implements Runnable
{
    /**
     * The pending position and last event are set together in onItemTouch, so once the position is
     * not -1 the last event is available.
     */
    final PanelTouchListener touchListener;

    LookApplyRunnable(PanelTouchListener touchListener)
    {
        this.touchListener = touchListener;
    }

    /**
     * Static entry points that let EffectApplyCallback reach the private favorite operations.
     */
    static void removeFavoriteOf(LookApplyRunnable runnable, LookEffectItem item)
    {
        runnable.removeFromFavorite(item);
    }

    static void addFavoriteOf(LookApplyRunnable runnable, LookEffectItem item)
    {
        runnable.addToFavorite(item);
    }

    @Override
    public void run()
    {
        if (!isSelectionValid())
        {
            return;
        }

        final LookEffectItem.BaseLookItem item = LookEffectPanel.getAdapter(touchListener.panel).getItemAt(touchListener.getPendingPosition());
        int position = touchListener.getPendingPosition();

        if (position == -1 || item == null)
        {
            return;
        }

        // The runnable fires after a delay, so the activity or panel fragment may be gone by then.
        if (!HangupListeners.isActivityAlive(touchListener.panel.getActivity()) || !HangupListeners.isFragmentAlive(touchListener.panel))
        {
            return;
        }

        Activity activity = touchListener.panel.getActivity();

        // Send an ACTION_UP before handling the long press and an ACTION_DOWN after it.
        activity.dispatchTouchEvent(MotionEvent.obtain(touchListener.getLastEvent().getDownTime(), touchListener.getLastEvent().getEventTime(),
                                    MotionEvent.ACTION_UP, touchListener.getLastEvent().getX(), touchListener.getLastEvent().getY(),
                                    touchListener.getLastEvent().getMetaState()));

        // For user-owned looks opened outside an event intent, premium status is checked first.
        // That result arrives asynchronously on the main thread, so its applyLook can run after
        // the ACTION_DOWN below.
        if (item.isUserOwned() && !EventUnit.isFromEvent(activity.getIntent()))
        {
            touchListener.panel.addDisposable(item.observeLookData().firstOrError().map(look -> look.isPremium())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(isPremium -> onPremiumChecked(item, isPremium), ErrorConsumers.errorLogger));
        }
        else
        {
            // Looks still downloading are skipped; every other look in this branch is applied with
            // flag 32.
            if (!item.isDownloading())
            {
                applyLook(32, item);
            }
        }

        activity.dispatchTouchEvent(MotionEvent.obtain(touchListener.getLastEvent().getDownTime(), touchListener.getLastEvent().getEventTime(),
                                    MotionEvent.ACTION_DOWN, touchListener.getLastEvent().getX(), touchListener.getLastEvent().getY(),
                                    touchListener.getLastEvent().getMetaState()));
    }

    private void onPremiumChecked(LookEffectItem.BaseLookItem item, Boolean isPremium)
    {
        // A premium look is applied with flag 64 and any other with 96. Only the first emitted
        // look decides, and an empty stream goes to the error logger.
        applyLook(isPremium ? 64 : 96, item);
    }

    private boolean isSelectionValid()
    {
        // Rejects position -1, the listener's initial value, and position 0 as well.
        if (!(touchListener.getPendingPosition() != -1 && touchListener.getPendingPosition() != 0))
        {
            return false;
        }

        LookEffectItem.BaseLookItem item = LookEffectPanel.getAdapter(touchListener.panel).getItemAt(touchListener.getPendingPosition());

        if (item == null || !item.isLoaded())
        {
            return false;
        }

        return true;
    }

    private void onFavoriteRemoved(int position)
    {
        // Read before the row is removed so it can be compared: removing position 3 while 3 is
        // selected falls back to item 0.
        int mark = LookEffectPanel.getAdapter(touchListener.panel).getSelectedPosition();

        Log.debug("LookEffectPanel", "Favorite remove position:" + position + ", selected position:" + mark);

        try
        {
            LookEffectPanel.getAdapter(touchListener.panel).removeFavoriteAt(position);

            clearFavoriteStates();

            if (mark == position)
            {
                LookEffectPanel.selectItem(touchListener.panel, 0, false, true);
            }
        }
        catch (Throwable t)
        {
            Log.warnThrowable("LookEffectPanel", "onFavoriteRemoved error: ", t);
        }
        finally
        {
            // Runs even when the removal threw, so the panel never stays in favorite mode.
            if (LookEffectPanel.getAdapter(touchListener.panel).isFavoriteMode())
            {
                touchListener.panel.exitFavoriteMode();
            }
        }
    }

    private void removeFromFavorite(LookEffectItem item)
    {
        // The event is logged before the guid check, so it is recorded even when no request is
        // made.
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.REMOVE_FROM_FAVORITE, LookEffectPanel.getRemoveParams(touchListener.panel).getParams(), LookEffectPanel.getRemoveSession(touchListener.panel).getSessionId()).logSync();

        String guid = item.getGuid();
        if (!TextUtils.isEmpty(guid))
        {
            touchListener.panel.addDisposable(PanelDataCenter.checkTemplateStatus(guid)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(p -> onRemovedFromFavorite(item, p), LookApplyRunnable::logRemoveFavoriteError));
        }
    }

    private void onRemovedFromFavorite(LookEffectItem item, Pair<Boolean, Boolean> result) throws Exception
    {
        // First means the status check succeeded and second means the remote copy was deleted; a
        // null value counts as false.
        boolean success = result.first != null && result.first;
        boolean isRemoteDeleted = result.second != null && result.second;

        Log.debug("LookEffectPanel", "removeFromFavorite succeed: " + success);

        if (!success)
        {
            return;
        }

        item.setFavorite(false);

        // On the favorite tab the row itself is removed. Elsewhere, a remote deletion also hides
        // the favorite indicator; otherwise the list is only redrawn.
        if (touchListener.panel.isFavoriteTab())
        {
            onFavoriteRemoved(touchListener.getPendingPosition());
        }
        else if (isRemoteDeleted)
        {
            updateFavoriteState(false);
        }
        else
        {
            LookEffectPanel.getAdapter(touchListener.panel).notifyDataSetChanged();
        }

        LookEffectPanel.refreshFavorite(touchListener.panel, item);
    }

    private static void logRemoveFavoriteError(Throwable throwable) throws Exception
    {
        Log.errorThrowable("LookEffectPanel", "removeFromFavorite error: ", throwable);
    }

    /**
     * Sets the panel's favorite visibility to the argument and redraws the list; the add path
     * passes true and the remote-deletion path passes false.
     */
    private void updateFavoriteState(boolean success)
    {
        touchListener.panel.setFavoriteVisible(success);
        LookEffectPanel.getAdapter(touchListener.panel).notifyDataSetChanged();
    }

    private void applyLook(int flags, LookEffectItem item)
    {
        if (LookEffectPanel.getHost(touchListener.panel) instanceof CameraCtrl)
        {
            // Does nothing unless the panel's host is a CameraCtrl. This value is frozen into the
            // callback, so its action toggles from this state.
            final boolean alreadyOwn = item.isFavorite();

            ((CameraCtrl) LookEffectPanel.getHostCamera(touchListener.panel)).applyWithCallback(alreadyOwn, flags, new EffectApplyCallback(this, alreadyOwn, item), () -> applyOnRetry(item));
        }
    }

    private void applyOnRetry(final LookEffectItem item)
    {
        // Retry path from the camera controller. It stops if favorites are not allowed or the
        // activity is gone.
        if (!LookEffectPanel.isFavoriteAllowed(touchListener.panel) || !HangupListeners.activityAlive(touchListener.panel.getActivity()).isAlive())
        {
            return;
        }

        // The favorite lookup runs on the io scheduler and the hint is shown on the main thread.
        touchListener.panel.addDisposable(Single.fromCallable(() -> fetchFavoriteStatus(item))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showHintIfNotReady, ErrorConsumers.errorLogger));
    }

    private static Boolean fetchFavoriteStatus(LookEffectItem item) throws Exception
    {
        return PanelDataCenter.hasFavoriteInfo(item.getGuid());
    }

    private void showHintIfNotReady(Boolean isFavorite) throws Exception
    {
        if (!isFavorite)
        {
            LookEffectPanel.getHintController(touchListener.panel).show(touchListener.panel.getActivity(), 2000, false);
        }
    }

    private void addToFavorite(LookEffectItem item)
    {
        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.LONG_PRESS_TO_FAVORITE, LookEffectPanel.getFavoriteParams(touchListener.panel).getParams(), LookEffectPanel.getFavoriteSession(touchListener.panel).getSessionId()).logSync();

        String guid = item.getGuid();

        // As in removal, a null or empty guid skips the request, but the event has already been
        // logged.
        if (!TextUtils.isEmpty(guid))
        {
            touchListener.panel.addDisposable(PanelDataCenter.addFavoriteLook(guid)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(info -> onAddedToFavorite(item, info), thr -> logAddFavoriteError(thr)));
        }
    }

    private static void logAddFavoriteError(Throwable e) throws Exception
    {
        Log.errorThrowable("LookEffectPanel", "addToFavorite error: ", e);
    }

    private void onAddedToFavorite(LookEffectItem item, FavoriteLookInfo info) throws Exception
    {
        Log.debug("LookEffectPanel", "addToFavorite succeed favoriteLookInfo: " + info.getGuid());

        // Marks the item, shows the favorite indicator and refreshes, then turns on both favorite
        // red-dot preferences.
        item.setFavorite(true);
        updateFavoriteState(true);
        LookEffectPanel.refreshFavorite(touchListener.panel, item);

        setPreferenceFlags();
    }

    private void clearFavoriteStates()
    {
        LookEffectPanel.getFavoriteTab(touchListener.panel).setActive(false);
        LookEffectPanel.getFavoriteBadge(touchListener.panel).setActive(false);
    }

    private void setPreferenceFlags()
    {
        PreferenceHelper.setShowEditPageFavoriteRedDot(true);
        PreferenceHelper.setShowMakeupCamFavoriteRedDot(true);
    }
}
