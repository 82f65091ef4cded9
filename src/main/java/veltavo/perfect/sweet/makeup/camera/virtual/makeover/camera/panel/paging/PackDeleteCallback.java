/*
 * Delete action for the pack long-press menu. A click fetches the pack's templates, asks for
 * confirmation when there are any, then deletes the pack on the database scheduler. It also
 * records the pack as unwanted and reloads the panel's packs. When the deleted pack was the
 * current selection, the panel is pointed back at the original entry.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import app.ids.YmkDatabase;

import app.effect.EffectPackInfo;

import app.effectpanel.EffectPanelFragment;

import java.util.Collections;
import java.util.List;

import rx.ErrorConsumers;

import app.util.CollectionUtils;
import app.util.HangupListeners;

import w.dialogs.AlertDialog;

import io.reactivex.Completable;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PackDeleteCallback implements CameraCtrl.CameraCallback {
    public final LongPressRunnable longPressRunnable;
    public final EffectItem item;

    /**
     * Removes the pack and its templates, then adds its guid to the hated packs preference.
     */
    public static void deletePack(String guid, List templates) {
        PanelDataCenter.deletePacks(Collections.singletonList(guid), templates);
        PreferenceHelper.addHatedEffectPack(guid);
    }

    /**
     * Runs after the reload; the reset pendingApply makes itemsListener select and apply row 0.
     */
    private void resetIfSelected(String guid) throws Exception {
        Pair selected = EffectsPanel.accessCurrentSelection(longPressRunnable.touchListener.panel);
        if (selected != null && TextUtils.equals(guid, ((EffectPackInfo) selected.first).guid)) {
            EffectsPanel.accessSetPendingApply(longPressRunnable.touchListener.panel,
                    new EffectPanelFragment.PendingApply("default_original_looks", null, true));
        }
    }

    /**
     * Shows a yes/no dialog when the activity is alive and the pack has templates. Otherwise it
     * deletes at once with an empty template list.
     */
    private void confirmDelete(String guid, List templates) throws Exception {
        if (HangupListeners.isActivityAlive(longPressRunnable.touchListener.panel.getActivity())
                && !CollectionUtils.isEmpty(templates)) {
            new AlertDialog.StyledBuilder(longPressRunnable.touchListener.panel.getActivity())
                    .setNoTitle()
                    .setMessageRes(R.string.beautifier_download_delete_warning)
                    .setPositiveButtonRes(R.string.btn_yes, (dialog, which) -> onConfirmed(guid, templates, dialog, which))
                    .setNegativeButtonRes(R.string.btn_no, null)
                    .show();
        } else {
            // The fetched templates are not passed on here, even when the list is non-empty.
            deleteAndReload(guid, Collections.emptyList());
        }
    }

    /**
     * Only expandable pack items are deleted; other items do nothing.
     */
    @Override
    public void onActionClicked() {
        EffectItem item = this.item;
        if (item instanceof EffectItem.ExpandableItem) {
            String guid = ((EffectItem.ExpandableItem) item).collection.guid;
            longPressRunnable.touchListener.panel.addDisposable(PanelDataCenter.getPackTemplates(guid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(templates -> confirmDelete(guid, templates), ErrorConsumers.LOG));
        }
    }

    /**
     * Deletion, reload and selection reset run in order in one chain owned by the panel's
     * disposables.
     */
    public final void deleteAndReload(String guid, List<String> templates) {
        longPressRunnable.touchListener.panel.addDisposable(Completable.fromAction(() -> deletePack(guid, templates))
                .subscribeOn(YmkDatabase.queryScheduler)
                .andThen(longPressRunnable.touchListener.panel.adapter.subscribePacks())
                .subscribe(() -> resetIfSelected(guid), ErrorConsumers.LOG));
    }

    public PackDeleteCallback(
            LongPressRunnable longPressRunnable, EffectItem item) {
        this.longPressRunnable = longPressRunnable;
        this.item = item;
    }

    /**
     * The dialog and button index are not used.
     */
    private void onConfirmed(String guid, List templates, DialogInterface dialog, int which) {
        deleteAndReload(guid, templates);
    }

    @Override
    public void onMenuShown() {
    }

    @Override
    public void onMenuDismissed() {
    }
}
