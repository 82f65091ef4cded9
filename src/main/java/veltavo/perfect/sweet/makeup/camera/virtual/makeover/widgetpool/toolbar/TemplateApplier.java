/*
 * Chooses which makeup panel the toolbar opens, from three sources checked in order: a downloaded
 * UseTemplate, a SKU try-it url and color picker params. If the face scan is not done yet (no
 * image state, or the face index is -2), it defers the choice to a one-shot scan listener. If the
 * requested modes already match StatusManager's current modes, it only closes the loading dialog.
 * With no source at all, it falls back to the lipstick panel.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import android.content.Intent;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.ColorPickerUnit;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import io.reactivex.functions.Consumer;

import rx.ErrorConsumers;

import java.util.concurrent.atomic.AtomicReference;

import app.sku.SkuRepository;

import io.reactivex.Single;

public class TemplateApplier implements Consumer<AtomicReference<DownloadUseUtils.UseTemplate>> {

    public final MakeupMenuBottomToolbar toolbar;

    public final SkuTemplateUtils.SkuTryItUrl url;

    public final ColorPickerUnit.PickerParams pickerParams;

    public final ImageStateInfo imageState;

    public final EditViewActivity activity;

    /**
     * Its dialog is closed on the paths that leave the current panel as it is, and when the url
     * subtype lookup fails.
     */
    public final EditViewActivity.LoadingDialogHolder loadingHolder;

    public TemplateApplier(MakeupMenuBottomToolbar makeupMenuBottomToolbar, SkuTemplateUtils.SkuTryItUrl skuTryItUrl, ColorPickerUnit.PickerParams pickerParams, ImageStateInfo imageStateInfo, EditViewActivity editViewActivity, EditViewActivity.LoadingDialogHolder loadingDialogHolder) {
        this.toolbar = makeupMenuBottomToolbar;
        this.url = skuTryItUrl;
        this.pickerParams = pickerParams;
        this.imageState = imageStateInfo;
        this.activity = editViewActivity;
        this.loadingHolder = loadingDialogHolder;
    }

    @Override
    public void accept(AtomicReference<DownloadUseUtils.UseTemplate> atomicReference) throws Exception {
        // The reference is read once here, and this value is used below and handed to
        // TemplateScanListener.
        DownloadUseUtils.UseTemplate useTemplate = atomicReference.get();
        // This branch handles the case where no source was given.
        if (useTemplate == null && this.url == null && this.pickerParams == null) {
            // -2: the face scan has not finished yet, so wait for it
            if (this.imageState != null && this.imageState.selectedFaceIndex != -2) {
                // The lipstick panel opens only when both toolbar checks are false; otherwise the
                // busy session is closed.
                if (!MakeupMenuBottomToolbar.isLooksBlockingOf(this.toolbar, this.activity) && !MakeupMenuBottomToolbar.isFeatureUnlockedOf(this.toolbar, this.activity)) {
                    this.toolbar.enterPanelDefault(MakeupMode.MOUTH, BeautyMode.LIP_STICK);
                } else {
                    MakeupMenuBottomToolbar.closeBusySessionOf(this.toolbar);
                }
            } else {
                this.activity.addScanFaceCompleteListener(new DefaultScanListener(this));
            }
        } else if (this.imageState != null && this.imageState.selectedFaceIndex != -2) {
            MakeupMode makeupMode = StatusManager.getDefault().getMakeupMode();
            BeautyMode beautyMode = StatusManager.getDefault().getBeautyMode();
            ItemSubType itemSubType = StatusManager.getDefault().getItemSubType();
            if (useTemplate != null) {
                // Any one difference among makeup mode, beauty mode and subtype re-enters the
                // panel. For example, the current state MOUTH, LIP_STICK, NONE against a template
                // with the same modes but another subtype still calls applyMode.
                if (makeupMode != useTemplate.makeupMode || useTemplate.beautyMode != beautyMode || useTemplate.itemSubType != itemSubType) {
                    applyMode(useTemplate.makeupMode, useTemplate.beautyMode, useTemplate.itemSubType);
                } else {
                    Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 1");
                    this.loadingHolder.dialog.close();
                }
            } else if (this.url != null) {
                Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 2");
                MakeupMode makeupMode2 = SkuTemplateUtils.toBeautyMode(this.url.type).getMakeupMode();
                BeautyMode beautyMode2 = SkuTemplateUtils.toBeautyMode(this.url.type);
                if (makeupMode == makeupMode2 && beautyMode == beautyMode2) {
                    Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
                    this.loadingHolder.dialog.close();
                    return;
                }
                EditViewActivity editViewActivity = this.activity;
                // The subtype lookup can read the intent and the SKU store, so it runs in this
                // chain. The chain is registered with the activity, and errors are logged and close
                // the loading dialog.
                editViewActivity.addDisposable(Single.fromCallable(() -> resolveSubType(editViewActivity, beautyMode2, this.url))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(subType -> applyMode(makeupMode2, beautyMode2, subType), throwable -> {
                            ErrorConsumers.errorLogger.accept(throwable);
                            this.loadingHolder.dialog.close();
                        }));
            } else {
                // The picker path opens the panel with enterPanelDefault, with no subtype lookup.
                Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
                MakeupMode makeupMode3 = this.pickerParams.getMode().getMakeupMode();
                BeautyMode mode = this.pickerParams.getMode();
                if (makeupMode == makeupMode3 && beautyMode == mode) {
                    Log.debug("MakeupMenuBottomToolbar_#141656", "enterPanel()::else 3");
                    this.loadingHolder.dialog.close();
                    return;
                }
                this.toolbar.enterPanelDefault(makeupMode3, mode);
            }
        } else {
            // The scan listener gets the template value read above, while the url and picker
            // params are read later through this applier.
            this.activity.addScanFaceCompleteListener(new TemplateScanListener(this, useTemplate));
        }
    }

    /**
     * An explicit "subType" intent extra takes precedence over the SKU's stored metadata. With
     * neither, the result is NONE. For example, with no extra and a non-empty skuGuid, the subtype
     * name comes from the SKU metadata and is matched against beautyMode. Exceptions from the SKU
     * lookup reach the caller; in the Rx chain above they go to its error consumer.
     */
    public static ItemSubType resolveSubType(EditViewActivity editViewActivity, BeautyMode beautyMode, SkuTemplateUtils.SkuTryItUrl skuTryItUrl) throws Exception {
        Intent intent = editViewActivity.getIntent();
        ItemSubType itemSubType = ItemSubType.NONE;
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("subType"))) {
            itemSubType = ItemSubType.fromName(beautyMode, intent.getStringExtra("subType"));
        } else if (!TextUtils.isEmpty(skuTryItUrl.skuGuid)) {
            SkuRepository dao = SkuManager2.getSkuDao();
            String skuGuid = skuTryItUrl.skuGuid;
            itemSubType = ItemSubType.fromName(beautyMode, dao.getSkuMetadata(skuGuid, false).getSubType());
        }
        return itemSubType;
    }

    /**
     * Both the template path and the resolved url path enter the panel through this method.
     */
    private void applyMode(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType itemSubType) throws Exception {
        this.toolbar.enterPanelWithSubType(makeupMode, beautyMode, itemSubType);
    }
}
