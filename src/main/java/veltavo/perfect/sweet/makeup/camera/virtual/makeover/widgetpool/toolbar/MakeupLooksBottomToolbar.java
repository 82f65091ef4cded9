package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import app.content.LookApplyHelper;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.renretor.LookImageViewHolder;
import app.renretor.LooksImageAdapter;
import scheduler.SchedulerProvider;
import app.tracing.TraceSections;
import app.util.HangupListeners;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;
import rx.ErrorConsumers;
import makeup.state.BeautifierStateHelper;

public class MakeupLooksBottomToolbar extends BaseBottomToolbar<LooksImageAdapter, MakeupLooksItemData, MakeupLooksImageViewHolder> {

    /**
     * Runs on the background executor. The cancel/alive check and the submit happen under the
     * toolbar lock, so no other holder of that lock can run between them. A cancelled toolbar or a
     * dead activity submits nothing.
     */
    private static class ApplyLookTask implements Runnable {
        final LookLoadCallback loadCallback;
        final Stylist.StyleTask styleTask;
        final MakeupLookSettings settings;

        ApplyLookTask(LookLoadCallback loadCallback, Stylist.StyleTask styleTask, MakeupLookSettings settings) {
            this.loadCallback = loadCallback;
            this.styleTask = styleTask;
            this.settings = settings;
        }

        @Override
        public void run() {
            // Skip the apply once the toolbar is cancelled or its activity is gone
            synchronized (loadCallback.seekListener.outer.getLock()) {
                if (loadCallback.seekListener.outer.isCancelled() ||
                        !HangupListeners.isActivityAlive(loadCallback.seekListener.outer.getEditActivity())) {
                    return;
                }
                ListenableFuture<BeautifierTaskInfo> f = Stylist.getInstance().submit(styleTask);
                BeautifierCallback callback = new ApplyResultCallback(this, f);
                FutureCallbacks.addCallback(f, callback);
            }
        }
    }

    private static class ApplyResultCallback extends BeautifierCallback {
        final ApplyLookTask applyTask;

        ApplyResultCallback(ApplyLookTask applyTask, ListenableFuture<?> future) {
            // BeautifierCallback is an inner class, so this static nested class must name its
            // enclosing instance explicitly in the superclass constructor call.
            applyTask.loadCallback.seekListener.outer.super(true, future);
            this.applyTask = applyTask;
        }

        @Override
        public void onSuccess(@NonNull BeautifierTaskInfo taskInfo) {
            // The style choices and source id from the current settings overwrite the ones in the
            // scaled look settings before the look is reported as applied.
            applyTask.settings.setLipstickStyle(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getLipstickStyle());
            applyTask.settings.setFoundationStyle(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getFoundationStyle());
            applyTask.settings.setBlushStyle(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getBlushStyle());
            applyTask.settings.setSourceId(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getSourceId());
            EventHelper.setSourceId(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getSourceId());
            applyTask.loadCallback.seekListener.outer.onLookApplied(applyTask.settings);
            // A null template GUID leaves the activity's existing template GUID in place.
            if (applyTask.loadCallback.seekListener.outer.getCurrentSettings().getTemplateGuid() != null) {
                applyTask.loadCallback.seekListener.outer.getEditActivity().setTemplateGuid(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getTemplateGuid());
            }

            BeautifierStateHelper.INSTANCE.setDataEditCenter(applyTask.loadCallback.seekListener.outer.getCurrentSettings());
            // The base callback runs only after every field above is updated.
            super.onSuccess(taskInfo);
        }
    }

    /**
     * Finishes a look load. The look is applied only if it is still the one selected in the
     * adapter, so a load that completes after the user picked another look is dropped.
     */
    private static class LookLoadCallback extends DefaultFutureCallback<MakeupLookSettings> {
        private final LookSeekListener seekListener;
        private final int intensity;
        private final boolean premium;
        private final HangupListeners.ActivityHandle handle;

        LookLoadCallback(LookSeekListener seekListener, int intensity, boolean premium, HangupListeners.ActivityHandle handle) {
            this.seekListener = seekListener;
            this.intensity = intensity;
            this.premium = premium;
            this.handle = handle;
        }

        @Override
        public void onSuccess(MakeupLookSettings result) {
            seekListener.outer.setPendingSettings(result);
            // Reads the field back after the setter, so everything below works on whatever the
            // setter stored.
            final MakeupLookSettings lookSettings = seekListener.outer.pendingSettings;

            // GUIDs are compared ignoring case. A null look GUID or no selected look applies
            // nothing.
            if (lookSettings.getLookGuid() != null && seekListener.outer.getLooksAdapter().getSelectedLook() != null
                    && lookSettings.getLookGuid().equalsIgnoreCase(seekListener.outer.getLooksAdapter().getSelectedLook().getGuid())) {
                final UILookParameters uiParameters = VenusHelper.toUILookParameters(lookSettings);
                // The seek bar intensity scales the look's UI parameters, and the result is mapped
                // back onto a copy of the settings.
                final UILookParameters scaledParameters = VenusHelper.getProcessor().process(uiParameters, intensity);

                final MakeupLookSettings scaledSettings = VenusHelper.applyParameters(lookSettings, scaledParameters);
                scaledSettings.setLookName(seekListener.outer.getCurrentSettings().getLookName());
                scaledSettings.setIntensity(intensity);

                // Drop the palette unless the switch is checked
                if (scaledSettings.getPaletteGuid() != null && !seekListener.outer.getSwitchButton().isChecked()) {
                    scaledSettings.setPaletteGuid(null);
                }

                // premium is the isFreeIntensity flag from applyPendingLook, i.e. true when the
                // seek change was not restricted. Both task variants are global.
                BeautifierTaskInfo info = premium
                        ? BeautifierTaskInfo.builder().withPremium().withGlobal().build()
                        : BeautifierTaskInfo.builder().withGlobal().build();
                Stylist.StyleTask task = new Stylist.StyleTask.StyleTaskBuilder(scaledSettings, info).build();

                // The runnable only runs while the handle is alive. ApplyLookTask checks
                // cancellation again under the lock.
                seekListener.outer.getBackgroundExecutor().execute(HangupListeners.filterRunnable(handle, new ApplyLookTask(this, task, scaledSettings)));
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // A failed load is rethrown as an AssertionError rather than handled.
            throw new AssertionError(t);
        }
    }

    private static class LookSeekListener extends SeekBarUnit.LooksSeekBarUnit {
        private final MakeupLooksBottomToolbar outer;

        LookSeekListener(MakeupLooksBottomToolbar outer, View view) {
            super(view);
            this.outer = outer;
        }

        /**
         * Requires pendingSettings to be non-null. The source is chosen in this order: reload the
         * current look when its GUID differs from the pending one; else load the pending
         * template's look when the pending settings have no look GUID; else reuse the pending
         * settings as they are.
         */
        public final void applyPendingLook(int intensity, final boolean isFreeIntensity) {
            outer.setBusy(true);
            final MakeupLookSettings originalSettings = outer.pendingSettings;
            final String currentLookGuid = outer.getCurrentSettings().getLookGuid();
            ListenableFuture<MakeupLookSettings> settingsFuture;
            // This comparison is case-sensitive, so a GUID that differs only in case causes a
            // reload.
            if (!TextUtils.isEmpty(currentLookGuid) && !currentLookGuid.equals(originalSettings.getLookGuid())) {
                settingsFuture = LookApplyHelper.loadOriginalLookAsync(currentLookGuid);
            } else if (!TextUtils.isEmpty(outer.pendingTemplateGuid) && TextUtils.isEmpty(originalSettings.getLookGuid())) {
                settingsFuture = LookApplyHelper.loadOriginalLookAsync(outer.pendingTemplateGuid);
            } else {
                settingsFuture = Futures.immediateFuture(originalSettings);
            }

            // The handle stays alive only while both the fragment and its activity are alive. The
            // same handle gates the load callback and the later apply runnable.
            final HangupListeners.ActivityHandle handle = HangupListeners.allOf(
                    HangupListeners.fragmentAlive(outer),
                    HangupListeners.activityAlive(outer.getActivity())
            );

            FutureCallbacks.addCallback(settingsFuture, HangupListeners.filterFutureAction(handle,
                    new LookLoadCallback(this, intensity, isFreeIntensity, handle)));
        }

        @Override
        public void onProgressApplied(int progress, boolean fromUser, boolean restricted) {
            // Only user-driven progress applies a look; programmatic seek changes do nothing. A
            // restricted change is applied as non-free intensity.
            if (fromUser) {
                YMKApplyBaseEvent.beginApply();
                applyPendingLook(progress, !restricted);
            }
        }

        @Override
        public boolean isBusy() {
            return outer.isSwitchLocked();
        }
    }

    /**
     * Applies a style result on the UI side. Pending state is cleared and the data edit center
     * updated before onLookApplied and the base callback run. The buttons and palette are updated
     * after them.
     */
    private class StyleApplyCallback extends BeautifierCallback {
        final MakeupLookSettings settings;
        private final boolean skipUpdate;
        private final boolean showPremium;
        private final String templateGuid;

        StyleApplyCallback(ListenableFuture<?> future, MakeupLookSettings settings, boolean skipUpdate, boolean showPremium, String templateGuid) {
            super(future);
            this.settings = settings;
            this.skipUpdate = skipUpdate;
            this.showPremium = showPremium;
            this.templateGuid = templateGuid;
        }

        @Override
        public void onSuccess(@NonNull BeautifierTaskInfo taskInfo) {
            final TraceSections.TraceSection section = TraceSections.beginSection("MakeupLooksBottomToolbar", "applyLook(style)::onSuccess");

            // The display name loads asynchronously and may arrive after the rest of this method.
            subscribeToDisplayName();

            if (hasPendingStyle()) {
                clearPendingStyle();
            }

            LookApplyHelper.resetMakeupAccessories(settings);
            Stylist.getInstance().clearPending();
            StatusManager.getInstance().setDataEditCenter(settings);

            MakeupLooksBottomToolbar.this.onLookApplied(settings);

            super.onSuccess(taskInfo);
            // The trace section ends here, so the button, palette and collection updates below are
            // not part of it.
            section.close();
            // The buttons are always reset. With skipUpdate set they stay in the reset state.
            resetLookButtons();

            if (!skipUpdate) {
                updateLookButtons(showPremium, settings.getPaletteGuid() != null);
            }

            getEditActivity().showPalette(settings.getPaletteGuid());

            markTemplateSelected(templateGuid, true);

            // The index returned by selectCollection selects the look data shown in the info area.
            int index = selectCollection(templateGuid);
            updateLookInfo(adapter.getLookData(index));
        }

        private void subscribeToDisplayName() {
            addDisposableTo(MakeupLooksBottomToolbar.this, PanelDataCenter.getBeautyItemAsync(templateGuid)
                    .y0(SchedulerProvider.ioScheduler())
                    .G0(this::onLookLoaded, ErrorConsumers.errorLogger));
        }

        private void updateNameText(@NonNull YMKPrimitiveData.LookData lookData) {
            setLookNameText(PanelDataCenter.getDisplayName(lookData));
        }

        /**
         * Runs on the IO scheduler, so the text update is posted to the UI thread. Null data
         * leaves the current name unchanged.
         */
        private void onLookLoaded(YMKPrimitiveData.LookData lookData) throws Exception {
            if (null == lookData) {
                return;
            }
            Globals.runOnUiThread(() -> updateNameText(lookData));
        }
    }

    /**
     * Long-press detection. DOWN schedules the menu runnable after delayMs. An UP before then
     * cancels it and counts as a tap. Any other action cancels it once the pointer leaves the view
     * bounds widened by the touch slop. Returns false so the adapter's normal touch handling still
     * runs.
     */
    private static class LongPressTouchListener implements LooksImageAdapter.OnItemTouchListener {
        private long delayMs = 250l;
        private long downTime;
        private int position = -1;
        private MotionEvent lastEvent;
        private final MakeupLooksBottomToolbar outer;
        private final Runnable longPressRunnable = new LongPressRunnable(this);

        public LongPressTouchListener(MakeupLooksBottomToolbar outer) {
            this.outer = outer;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event, int position) {
            lastEvent = event;
            this.position = position;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                v.postDelayed(longPressRunnable, delayMs);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // An UP at or after delayMs is neither a tap nor a cancel, because the runnable
                // was due to have run.
                if (System.currentTimeMillis() - downTime < delayMs) {
                    v.removeCallbacks(longPressRunnable);
                    outer.onTapPosition(position);
                }
            } else {
                if (!isInside(v, event.getX(), event.getY(), ViewConfiguration.get(v.getContext()).getScaledTouchSlop())) {
                    v.removeCallbacks(longPressRunnable);
                }
            }

            return false;
        }

        private boolean isInside(View view, float x, float y, float slop) {
            // Coordinates are relative to the view. For a view 100 px wide with a slop of 8, x
            // from -8 up to, but not including, 108 counts as inside.
            return x >= -slop
                    && y >= -slop
                    && x < view.getRight() - view.getLeft() + slop
                    && y < view.getBottom() - view.getTop() + slop;
        }

        /**
         * Shows the long-press menu for the touched position. It fakes an UP so the pressed item
         * releases, shows at most one menu, then replays a DOWN.
         */
        private static class LongPressRunnable implements Runnable {
            private final LongPressTouchListener touchListener;

            @Override
            public void run() {
                if (!canShowMenu()) {
                    return;
                }

                final LookImageViewHolder holder = LooksImageAdapter.findViewHolder(touchListener.outer.looksGrid, touchListener.position);
                final Activity activity = touchListener.outer.getActivity();
                // The holder is null when the position is not bound in the grid.
                if (holder == null ||
                        !HangupListeners.isActivityAlive(activity) ||
                        !HangupListeners.isFragmentAlive(touchListener.outer)) {
                    return;
                }
                final LooksImageAdapter.LookItem item = touchListener.outer.getLooksAdapter().getItem(touchListener.position);
                if (item == null || item.isSelectable()) {
                    return;
                }

                // release the hold of the view
                activity.dispatchTouchEvent(MotionEvent.obtain(
                        touchListener.lastEvent.getDownTime(),
                        touchListener.lastEvent.getEventTime(),
                        MotionEvent.ACTION_UP,
                        touchListener.lastEvent.getX(),
                        touchListener.lastEvent.getY(),
                        touchListener.lastEvent.getMetaState()));

                // When no branch matches, no menu is shown, but the synthetic UP is still paired
                // with the DOWN below.
                if (touchListener.outer.getLooksAdapter().isDownloadable(touchListener.position)) {
                    showMenu(!touchListener.outer.getLooksAdapter().isCustom(touchListener.position)
                            ? 96
                            : 64);
                } else if (item.requiresPurchase() && isLockedForUser(item)) {
                    showMenu(64);
                } else if (!holder.isDownloading() && (!item.isFreeSample() && !item.requiresPurchase() || IAPInfo.getInstance().checkPurchaseState())) {
                    showMenu(32);
                }

                // recover the state of the view
                activity.dispatchTouchEvent(MotionEvent.obtain(
                        touchListener.lastEvent.getDownTime(),
                        touchListener.lastEvent.getEventTime(),
                        MotionEvent.ACTION_DOWN,
                        touchListener.lastEvent.getX(),
                        touchListener.lastEvent.getY(),
                        touchListener.lastEvent.getMetaState()));
            }

            /**
             * Returns true whenever the purchase state check passes. Otherwise it returns true
             * only for a collection listed in the free makeup collections that has at least one
             * unlocked child. A non-collection item in that list gives false.
             */
            private boolean isLockedForUser(LooksImageAdapter.LookItem item) {
                if (IAPInfo.getInstance().checkPurchaseState()) {
                    return true;
                }

                if (PreferenceHelper.getFreeMakeupCollections().contains(item.getGuid())) {
                    if (item instanceof LooksImageAdapter.CollectionLookItem) {
                        for (LooksImageAdapter.LookItem look : ((LooksImageAdapter.CollectionLookItem) item).getChildren()) {
                            if (look.getData().isUnlocked()) {
                                return true;
                            }
                        }
                        return false;
                    }
                }
                return false;
            }

            private boolean canShowMenu() {
                // -1 is the value before any touch. Position 0 never gets a menu.
                final boolean allowedPosition = touchListener.position != -1 && touchListener.position != 0;
                if (!allowedPosition) {
                    return false;
                }

                final YMKPrimitiveData.LookData data =
                        touchListener.outer.getLooksAdapter().getLookData(touchListener.position);
                if (data.isPremium() && !data.isUnlocked()) {
                    return false;
                }

                LooksImageAdapter.LookItem lookItem = touchListener.outer.getLooksAdapter().getItem(touchListener.position);
                if (lookItem != null && lookItem.isCollectionMember() && !IAPInfo.getInstance().checkPurchaseState()) {
                    return false;
                }

                if (lookItem != null && lookItem.requiresPurchase()) {
                    return isLockedForUser(lookItem);
                }
                // A look that is not downloaded may show the menu. A downloaded one must be
                // unlocked.
                return !data.isDownloaded() || data.isUnlocked();
            }

            private void addToFavorite() {
                new YMKSavingPageEvent(YMKSavingPageEvent.Operation.LONG_PRESS_TO_FAVORITE).submit();
                // The GUID comes from the listener's position when the menu action fires, which
                // every later touch overwrites.
                final String lookGuid = touchListener.outer.getLooksAdapter().getLookData(touchListener.position).getGuid();
                if (!TextUtils.isEmpty(lookGuid)) {
                    addDisposableTo(touchListener.outer, PanelDataCenter.addFavoriteLook(lookGuid)
                            .Q(SchedulerProvider.ioScheduler())
                            .c0(d -> {
                                Log.debug("MakeupLooksBottomToolbar", "addToFavorite succeed favoriteLookInfo: " + d.getGuid());
                                touchListener.outer.removeFavorite(lookGuid);
                            }, throwable -> {
                                Log.errorThrowable("MakeupLooksBottomToolbar", "addToFavorite error: ", throwable);
                            }));
                }
            }

            private void removeFromFavorite() {
                new YMKSavingPageEvent(YMKSavingPageEvent.Operation.REMOVE_FROM_FAVORITE).submit();
                final String lookGuid = touchListener.outer.getLooksAdapter().getLookData(touchListener.position).getGuid();
                if (!TextUtils.isEmpty(lookGuid)) {
                    addDisposableTo(touchListener.outer, PanelDataCenter.checkTemplateStatus(lookGuid)
                            .Q(SchedulerProvider.ioScheduler())
                            .c0(result -> {
                                        // Either flag may be null, and null counts as false.
                                        boolean isFavorite = false;
                                        if (result.first != null && result.first) {
                                            isFavorite = true;
                                        }
                                        boolean isFavoriteWithFile = false;
                                        if (result.second != null && result.second) {
                                            isFavoriteWithFile = true;
                                        }
                                        Log.debug("MakeupLooksBottomToolbar", "removeFromFavorite succeed: " + isFavorite);

                                        touchListener.outer.onFavoriteRemoved(lookGuid, isFavorite, isFavoriteWithFile);
                                    },
                                    throwable -> Log.errorThrowable("MakeupLooksBottomToolbar", "removeFromFavorite error: ", throwable)));
                }
            }

            public LongPressRunnable(LongPressTouchListener longPressTouchListener) {
                this.touchListener = longPressTouchListener;
            }

            // A callback for executing the action when user chose the favorite menu item
            private static class EditViewCallback implements EditViewActivity.OverlayCallback {
                private final LongPressRunnable pressRunnable;
                private final boolean favorite;

                public EditViewCallback(LongPressRunnable pressRunnable, boolean favorite) {
                    this.pressRunnable = pressRunnable;
                    this.favorite = favorite;
                }

                @Override
                public void onHide() {
                    if (pressRunnable.touchListener.outer.getLooksAdapter().isCompact()) {
                        pressRunnable.touchListener.outer.getLooksAdapter().setCompact(false);
                    }
                }

                @Override
                public void onShow() {
                    // The look is applied only when switching into compact mode, so a repeated
                    // show applies nothing.
                    if (pressRunnable.touchListener.outer.adapter.isCompact()) {
                        return;
                    }
                    pressRunnable.touchListener.outer.adapter.setCompact(true);
                    pressRunnable.touchListener.outer.applyLookAtPos(pressRunnable.touchListener.position);
                }

                @Override
                public void onFavoriteAction() {
                    if (favorite) {
                        pressRunnable.removeFromFavorite();
                    } else {
                        pressRunnable.addToFavorite();
                    }
                }
            }

            private void showMenu(int category) {
                // Outside EditViewActivity no menu appears, though the synthetic UP/DOWN events
                // are still dispatched.
                if (touchListener.outer.getActivity() instanceof EditViewActivity) {
                    final boolean isFavorite = touchListener.outer.getLooksAdapter().isHiddenAt(touchListener.position);
                    final EditViewCallback viewCallback = new EditViewCallback(this, isFavorite);
                    ((EditViewActivity) touchListener.outer.getActivity()).showLongPressMenu(isFavorite, category, viewCallback);
                }
            }
        }
    }
}
