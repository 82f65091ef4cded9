/*
 * Wires SKU list adapters to item actions and panel behaviour. bindItem installs four ItemHolder
 * click handlers (more info, shopping cart, free sample, discover), and bindPanel installs
 * edit-mode handlers that hide the panel and delete items. A click goes into ItemHolder.accepts,
 * which reports to the panel's item listener, runs the optional callback, then, if the network or
 * a live consultation is available, calls the ItemAction chosen at construction. The shared
 * condition gates both the reporting and the launch. Deletion checks the item asynchronously, may
 * ask for confirmation, then fixes the selection, deletes from the data center and removes the
 * adapter row.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationQrCodeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

import app.colorlist.SelectableAdapter;
import app.colorlist.SkuItemAdapter;
import intents.ActivityLauncher;

import java.net.URI;

import w.BarrierView;
import w.dialogs.AlertDialog;

import io.reactivex.Observable;

/**
 * Bridge SkuPanel and SkuAdapters to modularize IAP actions
 */
public class SkuUnit {
    /** The index of the palette item with this palette (SKU item) id, or -1. */
    public static int indexOfSkuId(java.util.List<? extends SkuUnit2.PaletteItem> items, String skuId) {
        // A null id matches nothing; otherwise the first matching palette id wins, so duplicates
        // return the lowest index. Example: ids [a, b, a] with "a" give 0.
        if (skuId == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (skuId.equals(items.get(i).getPaletteId())) {
                return i;
            }
        }
        return -1;
    }


    /** The index of the palette item with item's palette id, or -1. */
    public static int indexOf(java.util.List<? extends SkuUnit2.PaletteItem> items, SkuUnit2.PaletteItem item) {
        return item == null ? -1 : indexOfSkuId(items, item.getPaletteId());
    }

    public interface ItemCondition {
        /**
         * Default gate that lets every action through; the lambda calls the static method of the
         * same name.
         */
        ItemCondition alwaysTrue = () -> alwaysTrue();

        static boolean alwaysTrue() {
            return true;
        }

        boolean check();
    }

    /**
     * Edit-mode panel used by bindPanel and ItemDeleter: it can be hidden, it tells after a
     * barrier touch whether editing continues, and it receives the barrier touch listener.
     */
    public interface ItemPanel {
        boolean shouldKeepEditing();

        void hide();

        void setBarrierListener(BarrierView.OnBarrierTouchListener listener);
    }

    public final SkuPanel panel;
    /**
     * Every trigger method delegates here; it is public and non-final, so it can be swapped after
     * construction.
     */
    public ItemAction action;
    /**
     * Checked before each ItemHolder reports to the item listener and again before it launches the
     * action.
     */
    public ItemCondition condition = ItemCondition.alwaysTrue;

    /**
     * A null action falls back to initAction, which picks the handler from the stored consultation
     * preferences.
     */
    public SkuUnit(SkuPanel panel, @Nullable ItemAction action) {
        this.panel = panel;
        if (action != null) {
            this.action = action;
        } else {
            initAction();
        }
    }

    public SkuUnit(SkuPanel panel) {
        this.panel = panel;
        initAction();
    }

    public <T extends SkuItemAdapter<?, ?, ?>> T bindItem(T adapter) {
        return bindItem(adapter, null, null, null);
    }

    public <T extends SkuItemAdapter<?, ?, ?>> T bindItemWithType(T adapter, ItemSubType type) {
        return bindItem(adapter, null, null, type);
    }

    public <T extends SkuItemAdapter<?, ?, ?>> T bindItemWithListener(T adapter, SelectableAdapter.ClickPredicate listener) {
        return bindItem(adapter, null, listener, null);
    }

    /**
     * Each call creates four new holders for this adapter, sharing one callback and subType. A
     * non-null listener takes the secondary slot in place of the shopping-cart holder.
     */
    public <T extends SkuItemAdapter<?, ?, ?>> T bindItem(T adapter, Runnable callback, SelectableAdapter.ClickPredicate listener, ItemSubType subType) {
        ItemHolder moreInfo = new ItemHolder(getActivity(), adapter, subType) {
            @Override
            public void onNeedDownload(SkuUnit2.SkuItem<?> sku) {
                if (condition.check()) {
                    // Sets EditViewActivity's keep-state flag before the action, which in the
                    // generic handler starts another activity.
                    EditViewActivity.setKeepState(true);
                    triggerMoreInfo(sku);
                }
            }

            @Override
            public void onAction(SkuUnit2.SkuItem<?> skuItem, YMKFeatures.EventFeature feature) {
                if (condition.check()) {
                    panel.getItemListener().onMoreInfo(skuItem, feature);
                }
            }
        };
        ItemHolder shoppingCart = new ItemHolder(getActivity(), adapter, subType) {
            @Override
            public void onNeedDownload(SkuUnit2.SkuItem<?> sku) {
                if (condition.check()) {
                    EditViewActivity.setKeepState(true);
                    triggerShoppingCart(sku);
                }
            }

            @Override
            public void onAction(SkuUnit2.SkuItem<?> skuItem, YMKFeatures.EventFeature feature) {
                if (condition.check()) {
                    panel.getItemListener().onShoppingCart(skuItem, feature);
                }
            }
        };
        ItemHolder freeSample = new ItemHolder(getActivity(), adapter, subType) {
            @Override
            public void onNeedDownload(SkuUnit2.SkuItem<?> sku) {
                if (condition.check()) {
                    EditViewActivity.setKeepState(true);
                    triggerFreeSample(sku);
                }
            }

            @Override
            public void onAction(SkuUnit2.SkuItem<?> skuItem, YMKFeatures.EventFeature feature) {
                if (condition.check()) {
                    panel.getItemListener().onFreeSample(skuItem, feature);
                }
            }
        };
        ItemHolder discover = new ItemHolder(getActivity(), adapter, subType) {
            @Override
            public void onNeedDownload(SkuUnit2.SkuItem<?> sku) {
                if (condition.check()) {
                    EditViewActivity.setKeepState(true);
                    triggerDiscover(sku);
                }
            }

            @Override
            public void onAction(SkuUnit2.SkuItem<?> skuItem, YMKFeatures.EventFeature feature) {
                if (condition.check()) {
                    panel.getItemListener().onDiscover(skuItem, feature);
                }
            }
        };

        moreInfo.setCallback(callback);
        shoppingCart.setCallback(callback);
        freeSample.setCallback(callback);
        discover.setCallback(callback);

        // The adapter's slots by the button each binds (SkuItemAdapter.bindState): third = more info,
        // secondary = shopping cart, preselect = free sample, fourth = preview (discover).
        adapter.setThirdAction(moreInfo);
        adapter.setSecondaryAction(listener != null ? listener : shoppingCart);
        adapter.setPreselectAction(freeSample);
        adapter.setFourthAction(discover);

        return adapter;
    }

    /**
     * panelCloser arms the barrier: an accepted edit-alt click hands the panel a touch listener,
     * and a later barrier touch that nothing consumed hides the panel and, unless the panel keeps
     * editing, turns off adapter editing. panelHider only hides the panel on an edit click; the
     * primary slot deletes the item.
     */
    public <T extends SkuItemAdapter<?, ?, ?>> T bindPanel(T adapter, ItemPanel panel) {

        SelectableAdapter.ClickPredicate panelCloser = new SelectableAdapter.ClickPredicate() {

            public final BarrierView.OnBarrierTouchListener listener = (v, event, dispatchResult) -> handleTouch(panel, adapter, v, event, dispatchResult);

            public static boolean handleTouch(ItemPanel panel, SkuItemAdapter<?, ?, ?> adapter, View v, MotionEvent event, boolean dispatchResult) {
                // A touch already consumed by the views below is left alone and reported as not
                // handled.
                if (dispatchResult) {
                    return false;
                }
                panel.hide();
                if (!panel.shouldKeepEditing()) {
                    adapter.disableEditing();
                }
                return true;
            }

            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
                // Each accept re-registers the same listener instance and never blocks the click.
                panel.setBarrierListener(listener);
                return true;
            }
        };

        SelectableAdapter.ClickPredicate panelHider = holder -> hidePanel(panel, holder);

        adapter.setEditAltAction(panelCloser);
        adapter.setEditAction(panelHider);
        adapter.setPrimaryAction(new ItemDeleter<>(adapter, panel));

        return adapter;
    }

    /**
     * Read from the panel on each call rather than stored.
     */
    public final Activity getActivity() {
        return panel.getHostActivity();
    }

    public static boolean hidePanel(@NonNull ItemPanel panel, SelectableAdapter.SelectableViewHolder holder) {
        panel.hide();
        return true;
    }

    public static boolean isUsableUri(URI uri) {
        return uri != null && !uri.toString().isEmpty();
    }

    /**
     * Called after a row is removed; a no-op here that subclasses can override.
     */
    public void onItemsChanged(boolean needChangeColor, String guid) {
    }

    /**
     * Chooses which PanelDataCenter checks ItemDeleter uses; true here, so deletion uses
     * getSupportedAsync and createBooleanTask(true, ...) unless overridden.
     */
    public boolean isOnline() {
        return true;
    }

    public final void openIapWebStoreDefault(CategoryType categoryType, String cateName, String cateId) {
        openIapWebStore(categoryType, cateName, cateId, false);
    }

    /**
     * Notifies the item listener first, then builds an intent for the category's live-preview or
     * edit store URL and adds download extras: the category id from CategoryType.getCategoryId,
     * the name and type, and back-to-main and hide-new-tab both off. The panel, not the activity,
     * starts it.
     */
    public final void openIapWebStore(CategoryType categoryType, String cateName, String cateId, boolean livePreview) {
        panel.getItemListener().onOpenWebStore();

        long categoryIdLong = CategoryType.getCategoryId(categoryType);

        Log.debug("ItemActionUnit", "startIAPWebViewActivity. category:" + cateName);

        Intent intent = ActivityLauncher.createEditOrExtraIntent(getActivity(),
                livePreview
                        ? IAPWebStoreHelper.buildLivePreviewUrl(categoryType.categoryName, cateId)
                        : IAPWebStoreHelper.buildEditUrlForCategory(categoryType.categoryName, cateId),
                false);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", categoryIdLong);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", cateName);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", categoryType);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB", false);
        DownloadUseUtils.setDownloadUse(intent, true);

        panel.startIntent(intent);
    }

    public void setCondition(ItemCondition condition) {
        this.condition = condition;
    }

    /** The camera panels' names: the gate for item actions, and the store page of a category. */
    public void setShowCondition(ItemCondition condition) {
        setCondition(condition);
    }

    /**
     * showCategory and openStore both forward their arguments unchanged to openIapWebStore.
     */
    public final void showCategory(CategoryType categoryType, String cateName, String cateId, boolean livePreview) {
        openIapWebStore(categoryType, cateName, cateId, livePreview);
    }

    public final void openStore(CategoryType categoryType, String cateName, String cateId, boolean livePreview) {
        openIapWebStore(categoryType, cateName, cateId, livePreview);
    }

    /**
     * Click handler for one adapter slot: accepts resolves the clicked row's SKU item and event
     * feature, and subclasses supply what to report (onAction) and what to launch
     * (onNeedDownload).
     */
    public abstract static class ItemHolder implements SelectableAdapter.ClickPredicate {

        public final Activity activity;

        public final SkuItemAdapter<?, ?, ?> adapter;

        public final ItemSubType subType;

        /**
         * Optional; when set it runs after onAction on each performed action.
         */
        public Runnable callback;

        public ItemHolder(Activity activity, SkuItemAdapter<?, ?, ?> adapter, ItemSubType subType) {
            this.activity = activity;
            this.adapter = adapter;
            this.subType = subType;
        }

        public abstract void onNeedDownload(SkuUnit2.SkuItem<?> sku);

        public abstract void onAction(SkuUnit2.SkuItem<?> skuItem, YMKFeatures.EventFeature feature);

        public void setCallback(@Nullable Runnable callback) {
            this.callback = callback;
        }

        @Override
        public final boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
            // A holder with no adapter position (-1) rejects the click, so getItem never sees -1.
            if (holder.getAdapterPosition() == -1)
                return false;

            SkuUnit2.SkuItem<?> skuItem = getSkuItem(holder);
            YMKFeatures.EventFeature feature = getEventFeature(holder);

            // Shop items with the shop enabled skip the item-info check; others act only when
            // isSkuValid passes, yet the click counts as handled either way.
            if (skuItem.isPfShopItem() && skuItem.isPfShopEnabled()) {
                performAction(skuItem, feature);
                return true;
            }

            if (isSkuValid(skuItem)) {
                performAction(skuItem, feature);
            }

            return true;
        }

        public static boolean isSkuValid(SkuUnit2.SkuItem<?> skuItem) {
            // A missing item info is logged with a throwable for its stack trace and blocks the
            // action, since the actions read getItemInfo().getGuid().
            if (skuItem.getItemInfo() == null) {
                Log.wtf("ItemActionUnit", "SkuUnit.ItemHolder.getSkuItem() is null! It might be database/template broken issue. skuGUID=" + skuItem.getSkuGuid(),
                        new Throwable("Sku item is null."));
                return false;
            } else {
                return true;
            }
        }

        public final void runCallback() {
            if (callback != null) {
                callback.run();
            }
        }

        public final SkuUnit2.SkuItem<?> getSkuItem(SelectableAdapter.SelectableViewHolder holder) {
            // Each adapter row must be a SkuItemAdapter.EditingItem; another type fails the cast.
            return ((SkuItemAdapter.EditingItem) adapter.getItem(holder.getAdapterPosition())).getSkuItem();
        }

        public final YMKFeatures.EventFeature getEventFeature(SelectableAdapter.SelectableViewHolder holder) {
            BeautyMode mode = ((SkuItemAdapter.EditingItem) adapter.getItem(holder.getAdapterPosition())).getBeautyMode();
            // Face contour and eye lashes report the bound sub-type's feature when
            // bindItemWithType supplied one, otherwise the beauty mode's own feature.
            if (mode == BeautyMode.FACE_CONTOUR || mode == BeautyMode.EYE_LASHES) {
                if (subType != null)
                    return subType.getEventFeature();
            }
            return mode.getEventFeature();
        }

        public final void performAction(SkuUnit2.SkuItem<?> skuItem, YMKFeatures.EventFeature feature) {
            // Reporting and the callback happen before the network check, so they run even when
            // the launch is held back offline.
            onAction(skuItem, feature);
            runCallback();
            showNetworkCheck(skuItem);
        }

        public final void showNetworkCheck(SkuUnit2.SkuItem<?> skuItem) {
            // A ready live consultation counts as online. Otherwise a dialog offers Retry, which
            // reruns this same check, or Cancel, which drops the launch; the dialog takes its
            // rotation from the current brand setting.
            if (YMKNetworkAPI.isNetworkAvailable() || ConsultationModeUnit.isLiveReady()) {
                onNeedDownload(skuItem);
            } else {
                new AlertDialog.StyledBuilder(activity)
                        .setNoTitle()
                        .setMessageRes(R.string.network_not_available)
                        .setPositiveButtonRes(R.string.more_retry, (dialog, which) -> onRetry(skuItem, dialog, which))
                        .setNegativeButtonRes(R.string.dialog_Cancel, null)
                        .setRotation(ConsultationModeUnit.getCurrentBrandSetting().getRotation())
                        .show();
            }
        }

        private void onRetry(SkuUnit2.SkuItem<?> skuItem, DialogInterface dialog, int which) {
            showNetworkCheck(skuItem);
        }
    }

    /**
     * Primary edit-mode action that deletes the clicked row; as an inner class it reaches
     * isOnline, getActivity and onItemsChanged of the enclosing SkuUnit.
     */
    public final class ItemDeleter<T extends SkuItemAdapter<?, ?, ?>> implements SelectableAdapter.ClickPredicate {

        public final T adapter;
        public final ItemPanel panel;

        public ItemDeleter(T adapter, ItemPanel panel) {
            this.adapter = adapter;
            this.panel = panel;
        }

        @Override
        public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {
            if (holder.getAdapterPosition() == -1)
                return false;
            // This product id keys every later step: the check, the confirmation, the database
            // task and the adapter lookup.
            String pandaId = ((SkuItemAdapter.EditingItem) adapter.getItem(holder.getAdapterPosition())).getProductId();
            // isOnline selects which PanelDataCenter check runs; its Boolean decides whether to
            // ask first. The result is handled on the main thread because it may show a dialog and
            // changes the adapter, and errors are only logged.
            Observable<Boolean> async =
                    SkuUnit.this.isOnline()
                            ? PanelDataCenter.getSupportedAsync(pandaId)
                            : PanelDataCenter.checkItemAsync(pandaId);
            async
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(confirm -> confirmDelete(pandaId, confirm), rx.ErrorConsumers.errorLogger);
            return true;
        }

        private void confirmDelete(String pandaId, Boolean shouldConfirm) throws Exception {
            // True asks with a Yes/No dialog, where No keeps the item; false deletes at once.
            if (shouldConfirm) {
                new AlertDialog.StyledBuilder(getActivity())
                        .setNoTitle()
                        .setMessageRes(R.string.beautifier_download_delete_warning)
                        .setPositiveButtonRes(R.string.btn_yes, (dialog, which) -> confirmDeleteYes(pandaId, dialog, which))
                        .setNegativeButtonRes(R.string.btn_no, null)
                        .show();
            } else {
                deleteItem(pandaId);
            }
        }

        private void confirmDeleteYes(String pandaId, DialogInterface dialog, int which) {
            deleteItem(pandaId);
        }

        public final void deleteItem(String pandaId) {
            removeFromList(pandaId);
            // If the adapter is still editing and has nothing pending after the removal, the panel
            // hides and editing turns off.
            if (adapter.isEditing() && !adapter.hasPendingItems()) {
                panel.hide();
                adapter.disableEditing();
            }
        }

        public final void removeFromList(final String pandaId) {
            // Selection is adjusted before the row goes: removing a row at or above the selected
            // index moves the selection up one, clamped at 0. Example: selected 3, removing 1
            // selects 2; selected 0, removing 0 gives -1, clamped to 0. With no selection it is
            // cleared. An id not in the adapter stops here, before the database task.
            int previousSelectPosition = adapter.getFirstSelectedPosition();
            int position = adapter.findPositionOf(pandaId);
            if (position == -1) {
                return;
            }
            boolean selectedChange = previousSelectPosition == position;
            if (previousSelectPosition == -1) {
                adapter.clearSelection();
            } else {
                if (position >= 0 && previousSelectPosition >= position) {
                    previousSelectPosition--;
                }
                adapter.setSelectedPosition((previousSelectPosition < 0) ? 0 : previousSelectPosition);
            }

            // The database delete result is only logged, and the row is removed without waiting
            // for it.
            PanelDataCenter.createBooleanTask(SkuUnit.this.isOnline(), pandaId)
                    .subscribe(result -> logDeleteResult(pandaId, result), rx.ErrorConsumers.errorLogger);

            onItemRemoved(position, selectedChange, pandaId);
        }

        public static void logDeleteResult(String pandaId, Boolean result) throws Exception {
            Log.debug("ItemActionUnit", "deleteFromDb " + pandaId + ": " + result);
        }

        /**
         * Removes the row, then tells the unit whether the removed row was the selected one.
         */
        public void onItemRemoved(int position, boolean selectedChange, String pandaId) {
            adapter.removeAt(position);
            Log.debug("OnItemDeleted", " deletePosition: " + position);
            SkuUnit.this.onItemsChanged(selectedChange, pandaId);
        }
    }

    /**
     * A stored consultation brand id selects the QR-code unit; otherwise the generic action is
     * used.
     */
    public final void initAction() {
        this.action = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                ? new ConsultationQrCodeUnit()
                : new GenericItemAction();
    }

    /**
     * Each trigger forwards to the current action with the panel's host activity.
     */
    public final void triggerShoppingCart(SkuUnit2.SkuItem<?> skuItem) {
        action.openShoppingCart(getActivity(), skuItem);
    }

    public final void triggerFreeSample(SkuUnit2.SkuItem<?> skuItem) {
        action.openFreeSample(getActivity(), skuItem);
    }

    public final void triggerDiscover(SkuUnit2.SkuItem<?> skuItem) {
        action.openDiscover(getActivity(), skuItem);
    }

    public final void triggerMoreInfo(SkuUnit2.SkuItem<?> skuItem) {
        action.openMoreInfo(getActivity(), skuItem);
    }
}
