/*
 * Binds a list of makeup product rows to per-row action buttons and shows a product info panel for
 * a row the user preselects. onCreateViewHolder gives each holder its reset handler.
 * onBindViewHolder then wires the click, long-click and close actions from the editing and
 * preselectMode flags and hands the holder to editingBinder. editingBinder is built with this
 * adapter as its binder, and bindState gates the cart, sample, info and preview buttons through an
 * ItemState snapshot. Changing either flag to a new value rebinds every row. activatedPosition is
 * static, so all instances share it.
 */
package app.colorlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageBridge;

import app.appinfo.PfCommons;
import app.colorlist.SelectableAdapter.ClickPredicate;
import app.colorlist.SelectableAdapter.SelectableViewHolder;
import app.content.SkuItemLoader;
import app.content.ToastUtils;
import app.editflow.BeautyModeSkuHelper;
import app.ids.YmkDatabase;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import w.BarrierView;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.google.common.annotations.Beta;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.io.File;
import java.util.AbstractList;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;

/**
 * Adapter that supports difference update
 *
 * @param <ITEM> item type
 * @param <VH> view holder type
 * @param <VH_DATA> item "state" model that supports difference update
 */
@UiThread
public abstract class SkuItemAdapter<
            ITEM extends SkuItemAdapter.EditingItem,
            VH extends SkuItemAdapter.ItemViewHolder,
            VH_DATA extends SkuItemAdapter.ItemState>

        extends ItemListAdapter<ITEM, VH>
        implements FaceContourPatternConfig.Binder<VH, VH_DATA> {

    /**
     * When true, bindPreselectedClick gives every row except the first selected one a preselect
     * action that opens the info panel. Change it through setPreselectMode so the rows are
     * rebound.
     */
    public boolean preselectMode;

    /**
     * Static, so a value set through any adapter instance is seen by all of them.
     */
    public static int activatedPosition = 0;

    /**
     * Maps a product id to its store response; bindPreselectedView reads the formatted selling
     * price from it. Set by setProductData.
     */
    public Map<String, QueryProductBySkuResponse> productMap;

    /**
     * Starts as the NOP bridge; onBarrierTouch asks it whether a message is still pending before
     * letting a tap inside the barrier dismiss the panel.
     */
    public MessageBridge productService = MessageBridge.NOP;
    /**
     * Passed to SkuItemLoader by fetchProduct; setProductData replaces it.
     */
    public NetworkTaskContext networkTaskManager = NetworkTaskHelper.create();

    /**
     * Chooses which of the two button sets bindButtons installs; change it only through setEditing
     * so the list rebinds.
     */
    public boolean editing;

    /**
     * Action slots all start as NONE, and their setters below turn null into the default action.
     * bindState wires secondaryAction to the cart button, preselectAction to the free sample,
     * thirdAction to more info and fourthAction to preview. bindButtons uses primaryAction as the
     * close action in editing mode.
     */
    public ClickPredicate secondaryAction = ClickPredicate.NONE;
    public ClickPredicate primaryAction = ClickPredicate.NONE;
    public ClickPredicate thirdAction = ClickPredicate.NONE;
    public ClickPredicate fourthAction = ClickPredicate.NONE;
    public ClickPredicate preselectAction = ClickPredicate.NONE;
    public ClickPredicate editAltAction = ClickPredicate.NONE;
    public ClickPredicate editAction = ClickPredicate.NONE;

    /**
     * Installed by bindButtons as the edit-alt action while editing. It leaves editing mode,
     * forwards to editAction and always reports the click as handled.
     */
    public final ClickPredicate editOnClick;
    /**
     * Installed by bindButtons as the long-click edit action outside editing mode. It reads the
     * items list and editAltAction at click time, so later changes to either take effect without a
     * rebind.
     */
    public final ClickPredicate editPreselectOnClick;

    /**
     * Cleared on every bind by onBindViewHolder and put back on the row in bindState, so a
     * recycled holder never keeps a listener from an earlier bind.
     */
    public View.OnTouchListener touchListener;
    /**
     * Built with this adapter as its binder; onBindViewHolder passes every bound holder to it, and
     * onSelectionChanged refreshes it.
     */
    public final FaceContourPatternConfig<VH, VH_DATA> editingBinder = new FaceContourPatternConfig<>(this);

    /**
     * Stored as each holder's editAction when it is created; bindEditState exposes it as the click
     * action only for preselected items. It returns false, so the click is not reported as
     * handled.
     */
    public final ClickPredicate itemClickHandler = holder -> resetItem(holder);

    /**
     * Only the first item is consulted. An empty list returns false before get(0) is reached.
     */
    public static boolean canPreselect(List<? extends SkuUnit2.SkuItem<?>> items) {
        return !items.isEmpty() && items.get(0).isPreselectEnabled();
    }

    public SkuItemAdapter(@NonNull Activity context,
                          @NonNull List<? extends SelectableAdapter.ViewHolderFactory<VH>> viewHolderFactories) {
        super(context, viewHolderFactories);

        // Unlike the predicates built inline in bindPreselectedClick, this one object is shared by
        // all holders.
        editOnClick = new ClickPredicate() {
            @Override
            public boolean accepts(SelectableViewHolder holder) {
                setEditing(false);
                editAction.accepts(holder);
                return true;
            }
        };
        // Stops at the first item that needs a purchase: it turns editing on, which rebinds all
        // rows if the flag changed, runs editAltAction and returns true. With an empty list, or no
        // such item, nothing changes and false is returned.
        editPreselectOnClick = new ClickPredicate() {
            @Override
            public boolean accepts(SelectableViewHolder holder) {
                for (ITEM item : items) {
                    if (item.needsPurchase()) {
                        setEditing(true);
                        editAltAction.accepts(holder);
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * The view argument is unused; the close button and the dismiss area both just run the dismiss
     * callback.
     */
    public static void onCloseClick(Runnable runDismiss, View v) {
        runDismiss.run();
    }

    public static void onAreaClick(Runnable runDismiss, View v) {
        runDismiss.run();
    }

    /**
     * Runs as a row's preselect click action; the log line records the bound position against the
     * current first selected position before the panel is built.
     */
    private boolean bindPreselected(int position, Activity activity, EditingItem item, ItemViewHolder holder, SelectableAdapter.SelectableViewHolder viewHolder) {
        Log.debug("EditingSessionAdapter", "bindPreselected inPreSelectedMode, position:" + position + ", ActivatedPosition:" + getFirstSelectedPosition());
        return bindPreselectedView(activity, item, holder);
    }

    /**
     * Success consumer of the detail fetch in bindPreselectedView: the item name goes into the
     * name view and the product name into the description view.
     */
    public static void setPriceTexts(TextView productNameView, TextView productDescView, SkuItemLoader.SkuItemDetails details) throws Exception {
        productNameView.setText(details.getItemName());
        productDescView.setText(details.getProductName());
    }

    /**
     * Error consumer of the same fetch: logs the throwable and blanks both texts.
     */
    public static void showPriceError(TextView productNameView, TextView productDescView, Throwable ex) throws Exception {
        Log.debugThrowable("EditingSessionAdapter", "", ex);
        productNameView.setText("");
        productDescView.setText("");
    }

    /**
     * Dismisses the panel: drops every barrier that was registered, hides the panel and hides the
     * row's preselected button, undoing the steps bindPreselectedView took to show them.
     */
    private void hidePreselectedInfo(BarrierView barrierView, View preselectedInfo, ItemViewHolder holder) {
        barrierView.resetBarriers();
        preselectedInfo.setVisibility(View.GONE);
        setPreselectedVisibility(holder, View.GONE);
    }

    /**
     * A tap inside a barrier view is refused with a toast while productService still has a pending
     * message. Otherwise the row loses its preselect action, so a later click does not reopen the
     * panel until the next bind, and the panel closes. A tap outside always closes it. The
     * listener always returns false.
     */
    private boolean onBarrierTouch(ItemViewHolder holder, Runnable runDismiss, View v, MotionEvent event, boolean touchedInBarrier) {
        if (touchedInBarrier) {
            if (productService.hasPendingMessage()) {
                ToastUtils.showRes(R.string.last_item_has_not_been_sent_yet);
            } else {
                ItemViewHolder.setPreselectActionOf(holder, ClickPredicate.NONE);
                runDismiss.run();
            }
        } else {
            runDismiss.run();
        }
        return false;
    }

    /**
     * Looks up the item by the holder's current adapter position, clears its preselected flag and
     * returns false.
     */
    private boolean resetItem(SelectableAdapter.SelectableViewHolder holder) {
        getItem(holder.getAdapterPosition()).reset();
        return false;
    }

    /**
     * super binds first; the steps below then overwrite the holder's actions. Order matters: the
     * touch listener is cleared before editingBinder runs, so only a row that goes through
     * bindState gets touchListener back.
     */
    public void onBindViewHolder(final VH holder, int position) {
        super.onBindViewHolder(holder, position);

        final EditingItem item = getItem(position);

        bindButtons(item, holder);
        bindPreselectedClick(item, holder, position);
        // Uses the holder's editAction, which onCreateViewHolder set to itemClickHandler, so
        // preselected rows reset their item on click.
        ItemViewHolder.bindEditStateOf(holder, item.isPreselected());
        ItemViewHolder.setItemTouchListenerOf(holder, null);
        editingBinder.bindHolder(getActivity(), position, holder);
    }

    /**
     * While editing, a plain click and a long click both reach editOnClick through editAltAction,
     * and the close icon shows primaryAction only for items needing purchase. Otherwise a long
     * click runs editPreselectOnClick and the close icon is hidden, because a NONE close action
     * makes it INVISIBLE.
     */
    public final void bindButtons(EditingItem item, ItemViewHolder holder) {
        if (isEditing()) {
            ItemViewHolder.setEditClickActionOf(holder, ClickPredicate.NONE);
            ItemViewHolder.setEditAltActionOf(holder, editOnClick);
            ItemViewHolder.setCloseActionOf(holder, item.needsPurchase() ? primaryAction : ClickPredicate.NONE);
        } else {
            ItemViewHolder.setEditClickActionOf(holder, editPreselectOnClick);
            ItemViewHolder.setEditAltActionOf(holder, ClickPredicate.NONE);
            ItemViewHolder.setCloseActionOf(holder, ClickPredicate.NONE);
        }
    }

    /**
     * The lambda captures position, activity and item as they are at bind time; they stay fixed
     * until the row is bound again. Rows failing any of the three tests get NONE, which also lets
     * bindState treat a selected row as selected.
     */
    public final void bindPreselectedClick(EditingItem item, ItemViewHolder holder, int position) {
        Activity activity = getActivity();
        if (preselectMode && position != getFirstSelectedPosition() && activity != null) {
            ItemViewHolder.setPreselectActionOf(holder, viewHolder -> bindPreselected(position, activity, item, holder, viewHolder));
        } else {
            Log.debug("EditingSessionAdapter", "bindPreselected NOT inPreSelectedMode, position:" + position + ", ActivatedPosition:" + getFirstSelectedPosition());
            ItemViewHolder.setPreselectActionOf(holder, SelectableAdapter.ClickPredicate.NONE);
        }
    }

    /**
     * Returns the row's own holder, so updateBarrier adds no extra barrier for it.
     */
    @Nullable
    public ItemViewHolder getPreselectHolder(Activity activity, @NonNull EditingItem item, ItemViewHolder originalHolder) {
        return originalHolder;
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast below is unchecked and holds only if every view holder factory builds a VH.
        // editAction is set once here, at creation, not on each bind.
        ItemViewHolder holder = super.onCreateViewHolder(parent, viewType);
        ItemViewHolder.setEditActionOf(holder, itemClickHandler);
        return (VH) holder;
    }

    @Override
    public void unbindState(VH holder) { }

    @CallSuper
    @Override
    public void bindState(VH holder, VH_DATA data) {
        // A row counts as selected only if its position is selected and it has no preselect
        // action. For example, in preselect mode a selected row at position 3 that is not the
        // first selected position still has a preselect action, so all of its buttons get NONE.
        boolean isSelected = isSelectedPosition(data.adapterPosition)
                && ItemViewHolder.getPreselectActionOf(holder) == ClickPredicate.NONE;

        // Selected items show only the preview button, which is active only while the row is
        // selected. All other items get the cart, sample and info buttons, each gated by selection
        // and its own flag. backgroundResId is passed on as the background resource id.
        if (data.selected) {
          ItemViewHolder.bindPreviewOf(holder, isSelected ? getFourthAction() : ClickPredicate.NONE, data.backgroundResId);
          ItemViewHolder.bindShoppingCartOf(holder, ClickPredicate.NONE, data.backgroundResId, data.buttonImage);
          ItemViewHolder.bindFreeSampleOf(holder, ClickPredicate.NONE, data.backgroundResId, data.buttonImage);
          ItemViewHolder.bindMoreInfoOf(holder, ClickPredicate.NONE, data.backgroundResId, data.buttonImage);
        } else {
          ItemViewHolder.bindShoppingCartOf(holder, isSelected && data.preselectable ? getSecondaryAction() : ClickPredicate.NONE, data.backgroundResId, data.buttonImage);
          ItemViewHolder.bindFreeSampleOf(holder, isSelected && data.purchasable ? getPreselectAction() : ClickPredicate.NONE, data.backgroundResId, data.buttonImage);
          ItemViewHolder.bindMoreInfoOf(holder, isSelected && data.removable ? getThirdAction() : ClickPredicate.NONE, data.backgroundResId, data.buttonImage);
          ItemViewHolder.bindPreviewOf(holder, ClickPredicate.NONE, data.backgroundResId);
        }

        // Installs touchListener here, after onBindViewHolder cleared it.
        ItemViewHolder.setItemTouchListenerOf(holder, touchListener);
    }

    /**
     * Besides storing the three references, this turns preselect mode on, which rebinds every row
     * if it was off.
     */
    public void setProductData(Map<String, QueryProductBySkuResponse> productMap, MessageBridge productService, NetworkTaskContext networkTaskManager) {
        this.productMap = productMap;
        this.productService = productService;
        this.networkTaskManager = networkTaskManager;
        setPreselectMode(true);
    }

    /**
     * Passes the newly selected position to editingBinder so it can refresh.
     */
    public void onSelectionChanged(int newPos) {
        editingBinder.refresh(newPos);
    }

    /**
     * Rebinds every row only if preselect mode was on.
     */
    public void disablePreselectMode() {
        setPreselectMode(false);
    }

    public static int getActivatedPosition() {
        return activatedPosition;
    }

    /**
     * Writes the static field, so the value changes for every adapter instance, not just this one.
     */
    public void setActivatedPosition(final int position) {
        activatedPosition = position;
    }

    /**
     * A snapshot of one row's state taken at construction, used for difference updates. backgroundResId is
     * the background resource id handed to the button binders.
     */
    public static class ItemState {
        /**
         * Copied once from the SkuItem in the constructor; later changes to the item are not
         * reflected until a new ItemState is built.
         */
        public final int adapterPosition;
        public final int backgroundResId;
        public final SkuInfo.ButtonImage buttonImage;
        public final boolean selected;
        public final boolean preselectable;
        public final boolean purchasable;
        public final boolean removable;

        /** The adapter position the state was loaded for (the panels' name for adapterPosition). */
        public final int position;

        /**
         * position and adapterPosition always hold the same value. The four flags and the room
         * button image are read from the item once, here.
         */
        public ItemState(int adapterPosition, SkuUnit2.SkuItem<?> item) {
            this.adapterPosition = adapterPosition;
            position = adapterPosition;
            backgroundResId = 0; // SKU items name no background resource: the preview keeps its default one
            buttonImage = item.getSkuInfo().getRoomButtonImage();
            selected = item.isSelected();
            preselectable = item.isPreselectable();
            purchasable = item.isPurchasable();
            removable = item.isRemovable();
        }

        /**
         * Returns the flag captured at construction.
         */
        public final boolean isPreselectable() {
            return preselectable;
        }

        public boolean isSelected() {
            return selected;
        }

        /** The adapter position the state was loaded for. */
        public final int getPosition() {
            // Returns adapterPosition, which equals position.
            return adapterPosition;
        }
    }

    /**
     * Holds one row's views and the predicate behind each button. Each click listener calls
     * whatever predicate is stored when the click happens, so rebinding only swaps fields and
     * never re-registers listeners. The three product button fields are not final because a
     * location button can replace them.
     */
    public static class ItemViewHolder extends SelectableAdapter.SelectableViewHolder {
        public final ImageView imageView;

        public final View newIcon;
        public final View buttonContainer;
        public View shoppingCartButton;
        public View freeSampleButton;
        public View moreInfoButton;
        public final View previewButton;

        public final View preselectedButton;
        public final View checkmarkIcon;
        public final View closeIcon;

        /**
         * All ten predicates are set to NONE in the constructor, so a click before the first bind
         * does nothing.
         */
        public ClickPredicate closeClickAction;
        public ClickPredicate editAction;
        public ClickPredicate preselectedClickAction;
        public ClickPredicate shoppingCartClickAction;
        public ClickPredicate freeSampleClickAction;
        public ClickPredicate moreInfoClickAction;
        public ClickPredicate previewClickAction;
        public ClickPredicate editAltAction;
        public ClickPredicate preselectAction;
        public ClickPredicate editClickAction;

        /**
         * Each background is captured the first time its button gets a custom background resource;
         * after that, a bind without one restores it.
         */
        public Drawable shoppingCartBackground;
        public Drawable freeSampleBackground;
        public Drawable moreInfoBackground;
        public Drawable previewBackground;

        /**
         * Rows are selectable by default.
         */
        public ItemViewHolder(View itemView) {
            this(itemView, true);
        }

        public ItemViewHolder(View itemView, boolean isDefaultSelectable) {
            super(itemView, isDefaultSelectable);

            closeClickAction = ClickPredicate.NONE;
            editAction = ClickPredicate.NONE;
            preselectedClickAction = ClickPredicate.NONE;
            shoppingCartClickAction = ClickPredicate.NONE;
            freeSampleClickAction = ClickPredicate.NONE;
            moreInfoClickAction = ClickPredicate.NONE;
            previewClickAction = ClickPredicate.NONE;
            editClickAction = ClickPredicate.NONE;
            editAltAction = ClickPredicate.NONE;
            preselectAction = ClickPredicate.NONE;

            // Every view below except checkmarkIcon and preselectedButton is dereferenced in this
            // constructor or in the bind methods without a null check, so the row layout must
            // contain them.
            imageView = (ImageView) findViewById2(R.id.panel_beautify_template_button_image);
            newIcon = findViewById2(R.id.panel_beautify_template_new_icon);
            preselectedButton = findViewById2(R.id.itemPreselectedButton);
            checkmarkIcon = findViewById2(R.id.checkmarkIcon);

            closeIcon = findViewById2(R.id.panel_beautify_template_close_icon);
            closeIcon.setOnClickListener(wrapClickListener(this::onCloseClick));

            buttonContainer = findViewById2(R.id.item_button_container);
            shoppingCartButton = findViewById2(R.id.item_shopping_cart_button);
            freeSampleButton = findViewById2(R.id.item_free_sample_button);
            moreInfoButton = findViewById2(R.id.item_more_info_button);
            previewButton = findViewById2(R.id.item_product_preview_button);

            // Each listener dispatches to the predicate field read at click time.
            shoppingCartButton.setOnClickListener(wrapClickListener(this::onShoppingCartClick));
            freeSampleButton.setOnClickListener(wrapClickListener(this::onFreeSampleClick));
            moreInfoButton.setOnClickListener(wrapClickListener(this::onMoreInfoClick));
            previewButton.setOnClickListener(wrapClickListener(this::onPreviewClick));
        }

        public static View getPreselectButtonOf(ItemViewHolder holder) {
            return holder.preselectedButton;
        }

        /**
         * Returns the predicate it just stored.
         */
        public static ClickPredicate setPreselectActionOf(ItemViewHolder holder, ClickPredicate preselectAction) {
            return holder.preselectAction = preselectAction;
        }

        public static ClickPredicate getPreselectActionOf(ItemViewHolder holder) {
            return holder.preselectAction;
        }

        public static void setItemTouchListenerOf(ItemViewHolder holder, View.OnTouchListener onTouchListener) {
            holder.setItemTouchListener(onTouchListener);
        }

        public static ClickPredicate setEditActionOf(ItemViewHolder holder, ClickPredicate editAction) {
            return holder.editAction = editAction;
        }

        public static ClickPredicate setEditClickActionOf(ItemViewHolder holder, ClickPredicate w) {
            return holder.editClickAction = w;
        }

        public static ClickPredicate setEditAltActionOf(ItemViewHolder holder, ClickPredicate w) {
            return holder.editAltAction = w;
        }

        /**
         * previewImage is forwarded as bindPreview's width argument, which is used as a background
         * resource id.
         */
        public static void bindPreviewOf(ItemViewHolder holder, ClickPredicate u, int previewImage) {
            holder.bindPreview(u, previewImage);
        }

        public static void setCloseActionOf(ItemViewHolder holder, ClickPredicate editCloseAction) {
            holder.setCloseAction(editCloseAction);
        }

        public static void bindFreeSampleOf(ItemViewHolder holder, ClickPredicate clickAction, int width, SkuInfo.ButtonImage buttonImage) {
            holder.bindFreeSample(clickAction, width, buttonImage);
        }

        public static void bindShoppingCartOf(ItemViewHolder holder, ClickPredicate clickAction, int width, SkuInfo.ButtonImage buttonImage) {
            holder.bindShoppingCart(clickAction, width, buttonImage);
        }

        public static void bindMoreInfoOf(ItemViewHolder holder, ClickPredicate clickAction, int width, SkuInfo.ButtonImage buttonImage) {
            holder.bindMoreInfo(clickAction, width, buttonImage);
        }

        private void onCloseClick(View v) {
            closeClickAction.accepts(this);
        }

        private void onShoppingCartClick(View v) {
            shoppingCartClickAction.accepts(this);
        }

        private void onFreeSampleClick(View v) {
            freeSampleClickAction.accepts(this);
        }

        private void onMoreInfoClick(View v) {
            moreInfoClickAction.accepts(this);
        }

        private void onPreviewClick(View v) {
            previewClickAction.accepts(this);
        }

        /**
         * Passing null removes the row's touch listener.
         */
        public final void setItemTouchListener(View.OnTouchListener onTouchListener) {
            itemView.setOnTouchListener(onTouchListener);
        }

        public static void bindEditStateOf(ItemViewHolder holder, boolean preselected) {
            holder.bindEditState(preselected);
        }

        /**
         * The image is cleared first, so a recycled row never shows an old image; an empty or null
         * path leaves it cleared. Asset paths become Android asset URIs. For files, the
         * last-modified time is the cache signature, so a file rewritten at the same path loads
         * again instead of coming from cache; a missing file has a time of 0.
         */
        public final void loadImage(String item) {
            imageView.setImageDrawable(null);
            if (!TextUtils.isEmpty(item)) {
                Context context = imageView.getContext();

                // skip loading when the hosting activity is no longer alive
                if (context instanceof Activity && !HangupListeners.activityAlive((Activity) context).isAlive()) {
                    // Glide is not asked to load into a view whose activity has already finished.
                    return;
                }

                com.bumptech.glide.RequestManager glide = com.bumptech.glide.Glide.with(context);
                com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request;

                if (AssetUtils.isAssetUri(item)) {
                    Uri uri = Uri.parse(AssetUtils.toAndroidAssetUri(item));
                    request = glide.load(uri);
                } else {
                    File file = new File(item);
                    request = glide.load(file)
                            .signature(new com.bumptech.glide.signature.ObjectKey(file.lastModified()));
                }
                request.into(imageView);
            }
        }

        @Deprecated
        public final void setCloseAction(ClickPredicate action) {
            // Null becomes the default action. With no action, the icon is INVISIBLE rather than
            // GONE, so the row keeps its layout space.
            closeClickAction = SelectableAdapter.orDefaultAction(action);
            closeIcon.setVisibility(SelectableAdapter.isNoAction(closeClickAction) ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * The checkmark may be absent from the layout, in which case this does nothing.
         */
        public final void setCheckmarkVisible(boolean visible) {
            if (checkmarkIcon != null) {
                checkmarkIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public final void bindEditState(boolean preselected) {
            // The new icon shows only when the item is preselected and the holder's editAction is
            // a real action.
            preselectedClickAction = preselected ? editAction : ClickPredicate.NONE;
            newIcon.setVisibility(SelectableAdapter.isNoAction(preselectedClickAction) ? View.INVISIBLE : View.VISIBLE);
        }

        public final void bindShoppingCart(ClickPredicate shoppingCartAction, int width, SkuInfo.ButtonImage buttonImage) {
            // The action is resolved before visibility is decided. The container is updated after
            // every button change, so it tracks the latest state.
            shoppingCartClickAction = SelectableAdapter.resolveAction(SelectableAdapter.orDefaultAction(shoppingCartAction));
            boolean enabled = !SelectableAdapter.isNoAction(shoppingCartClickAction);

            // When the image name is "location" and the layout has a location button, that view
            // replaces shoppingCartButton for every later bind of this holder. buttonImage must be non-null.
            if (findViewById2(R.id.item_location_button) != null && buttonImage.name.equals("location")) {
                shoppingCartButton = findViewById2(R.id.item_location_button);
            }
            shoppingCartButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            updateContainerVisibility();

            // With an action and a positive resource id, the original background is saved once and
            // the resource is applied. Otherwise the saved background, if any, is restored. For
            // example, ItemState always passes 0, which takes the restore branch.
            if (enabled && width > 0) {
                if (shoppingCartBackground == null) {
                    shoppingCartBackground = shoppingCartButton.findViewById(R.id.changeable_background_view).getBackground();
                }
                shoppingCartButton.findViewById(R.id.changeable_background_view).setBackgroundResource(width);
            } else if (shoppingCartBackground != null) {
                shoppingCartButton.findViewById(R.id.changeable_background_view).setBackground(shoppingCartBackground);
            }
        }

        public final void bindFreeSample(ClickPredicate freeSampleAction, int width, SkuInfo.ButtonImage buttonImage) {
            // Same steps as bindShoppingCart, for the free sample button and its own saved
            // background.
            freeSampleClickAction = SelectableAdapter.resolveAction(SelectableAdapter.orDefaultAction(freeSampleAction));
            boolean enabled = !SelectableAdapter.isNoAction(freeSampleClickAction);

            if (findViewById2(R.id.item_location_button) != null && buttonImage.name.equals("location")) {
                freeSampleButton = findViewById2(R.id.item_location_button);
            }
            freeSampleButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            updateContainerVisibility();

            if (enabled && width > 0) {
                if (freeSampleBackground == null) {
                    freeSampleBackground = freeSampleButton.findViewById(R.id.changeable_background_view).getBackground();
                }
                freeSampleButton.findViewById(R.id.changeable_background_view).setBackgroundResource(width);
            } else if (freeSampleBackground != null) {
                freeSampleButton.findViewById(R.id.changeable_background_view).setBackground(freeSampleBackground);
            }
        }

        public final void bindMoreInfo(ClickPredicate moreInfoAction, int width, SkuInfo.ButtonImage buttonImage) {
            // Same steps again, for the more info button.
            moreInfoClickAction = SelectableAdapter.resolveAction(SelectableAdapter.orDefaultAction(moreInfoAction));
            boolean enabled = !SelectableAdapter.isNoAction(moreInfoClickAction);

            if (findViewById2(R.id.item_location_button) != null && buttonImage.name.equals("location")) {
                moreInfoButton = findViewById2(R.id.item_location_button);
            }
            moreInfoButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            updateContainerVisibility();

            if (enabled && width > 0) {
                if (moreInfoBackground == null) {
                    moreInfoBackground = freeSampleButton.findViewById(R.id.changeable_background_view).getBackground();
                }
                moreInfoButton.findViewById(R.id.changeable_background_view).setBackgroundResource(width);
            } else if (moreInfoBackground != null) {
                moreInfoButton.findViewById(R.id.changeable_background_view).setBackground(moreInfoBackground);
            }
        }

        public final void bindPreview(ClickPredicate previewAction, int width) {
            // Same steps for the preview button, except that no location button can replace it.
            previewClickAction = SelectableAdapter.resolveAction(SelectableAdapter.orDefaultAction(previewAction));
            boolean enabled = !SelectableAdapter.isNoAction(previewClickAction);

            previewButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            updateContainerVisibility();

            if (enabled && width > 0) {
                if (previewBackground == null) {
                    previewBackground = freeSampleButton.findViewById(R.id.changeable_background_view).getBackground();
                }
                previewButton.findViewById(R.id.changeable_background_view).setBackgroundResource(width);
            } else if (previewBackground != null) {
                previewButton.findViewById(R.id.changeable_background_view).setBackground(previewBackground);
            }
        }

        public final void updateContainerVisibility() {
            // VISIBLE is 0, INVISIBLE 4 and GONE 8, so the AND is 0 unless every button shares a
            // set bit. All four INVISIBLE gives 4, so the container is GONE. One VISIBLE button
            // gives 0, so it is VISIBLE. A mix of INVISIBLE and GONE also gives 0, which makes the
            // container VISIBLE.
            buttonContainer.setVisibility((shoppingCartButton.getVisibility() & freeSampleButton.getVisibility() & moreInfoButton.getVisibility() & previewButton.getVisibility()) == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean runClickAction() {
            // The edit-alt, preselect and preselected-click actions are tried in that order before
            // the base click action; the base action runs only if none of them matches.
            return SelectableAdapter.matchesAny(this, editAltAction, preselectAction, preselectedClickAction) || super.runClickAction();
        }

        @Override
        public boolean runLongClickAction() {
            // A long click tries the edit-click action, then edit-alt, then falls back to the base
            // long-click handling.
            return SelectableAdapter.matchesAny(this, editClickAction, editAltAction) || super.runLongClickAction();
        }
    }

    /**
     * The model behind one row. preselected is the only mutable field; resetItem clears it.
     */
    public static class EditingItem implements ItemListAdapter.ListItem {
        public final String productId;
        public final LocalizedString displayName;
        public final String thumbnail;
        public final YMKPrimitiveData.SourceType sourceType;
        public final BeautyMode mode;

        public boolean preselected;

        /**
         * A shared placeholder with an empty id, thumbnail and display name, the default source
         * type and UNDEFINED mode.
         */
        public static final EditingItem EMPTY = new EditingItem();

        public EditingItem() {
            this.productId = "";
            this.displayName = new LocalizedString();
            this.thumbnail = "";
            this.sourceType = YMKPrimitiveData.SourceType.DEFAULT;
            this.mode = BeautyMode.UNDEFINED;
        }

        public EditingItem(
                @NonNull String productId,
                @NonNull LocalizedString displayName,
                @NonNull String thumbnail,
                @NonNull YMKPrimitiveData.SourceType sourceType,
                boolean preselected,
                @NonNull BeautyMode mode) {
            this.productId = productId;
            this.displayName = displayName;
            this.thumbnail = thumbnail;
            this.sourceType = sourceType;
            this.preselected = preselected;
            this.mode = mode;
        }

        public String getProductId() {
            return productId;
        }

        public final String getThumbnail() {
            return thumbnail;
        }

        /**
         * Returns whatever text the localized string holds, which may be null.
         */
        @Nullable
        public final String getDisplayName() {
            return displayName.getText();
        }

        public final YMKPrimitiveData.SourceType getSourceType() {
            return sourceType;
        }

        public final boolean isPreselected() {
            return preselected;
        }

        public final BeautyMode getBeautyMode() {
            return mode;
        }

        @WorkerThread
        public void reset() {
            preselected = false;
        }

        /**
         * Returns null in this class, so findPositionOf sees only null entries unless a subclass
         * returns real SKU items.
         */
        @Beta
        public SkuUnit2.SkuItem<?> getSkuItem() {
            return null;
        }

        /**
         * The checks run in order, and the first that matches decides. A product id that findSku
         * recognises gives false, then hair dye gives false, then lip art with checkPurchaseState
         * true gives true, then a downloaded or custom source gives true. For example, a lip art
         * item that is not found, with checkPurchaseState false and a DEFAULT source, gives false.
         */
        public boolean needsPurchase() {
            BeautyModeSkuHelper.SkuItem skuItem = BeautyModeSkuHelper.findSku(getProductId(), getBeautyMode());
            if (skuItem != null) {
                return false;
            }

            if (getBeautyMode() == BeautyMode.HAIR_DYE) {
                return false;
            }

            // special check for lip art
            if (getBeautyMode() == BeautyMode.LIP_ART) {
                if (IAPInfo.getInstance().checkPurchaseState()) {
                    return true; // IAP purchased
                }
            }

            boolean isDownloadedOrCustom = getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD
                    || getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
            if (isDownloadedOrCustom) {
                return true;
            }
            return false;
        }
    }

    /**
     * Runs on YmkDatabase.queryScheduler inside the Single in bindPreselectedView; any exception
     * it throws reaches showPriceError.
     */
    private SkuItemLoader.SkuItemDetails fetchProduct(EditingItem item) throws Exception {
        return SkuItemLoader.getSkuItemForChannel(item.getBeautyMode(), item.getProductId(), networkTaskManager);
    }

    public final void setEditing(boolean isEditing) {
        // Returning early on an unchanged value avoids a full rebind of the list.
        if (editing == isEditing) {
            return;
        }

        editing = isEditing;

        notifyDataSetChanged();
    }

    public final void setPreselectMode(boolean preselectMode) {
        // As in setEditing, an unchanged value causes no rebind.
        if (this.preselectMode == preselectMode) {
            return;
        }

        this.preselectMode = preselectMode;
        notifyDataSetChanged();
    }

    /**
     * Scans every item and calls needsPurchase on each one until it finds a match. An empty list
     * gives false.
     */
    public final boolean hasPendingItems() {
        for (int i = 0; i < getItemCount(); ++i) {
            if (getItem(i).needsPurchase()) {
                return true;
            }
        }

        return false;
    }

    /**
     * If the lookup returns this row's own holder, which the default findPreselectHolder always
     * does, nothing happens. A null result is looked up once more after 100 ms and clicked if
     * found; a second null is dropped. A different holder is clicked at once.
     */
    public final void showPreselected(Activity activity, @NonNull EditingItem item, ItemViewHolder holder) {
        ItemViewHolder preselectHolder = findPreselectHolder(activity, item, holder);
        if (preselectHolder == holder) { // do nothing
            return;
        }

        if (preselectHolder == null) {
            PfCommons.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ItemViewHolder viewHolder = findPreselectHolder(activity, item, holder);
                    if (viewHolder != null) {
                        viewHolder.runClickAction();
                    }
                }
            }, 100L);
        } else {
            preselectHolder.runClickAction();
        }
    }

    /**
     * Returns the passed holder. showPreselected treats that result as nothing to do.
     */
    @Nullable
    public ItemViewHolder findPreselectHolder(Activity activity, @NonNull EditingItem item, ItemViewHolder holder) {
        return holder;
    }

    public final boolean bindPreselectedView(Activity activity, @NonNull EditingItem item, ItemViewHolder holder) {
        // The panel is looked up in the activity, not in the row.
        View view = activity.findViewById(R.id.preselectedInfo);

        // No panel or an empty product id returns false and shows nothing.
        if (view == null || TextUtils.isEmpty(item.getProductId())) {
            return false;
        }

        // Rows without a preselected button hand off to showPreselected instead of filling the
        // panel, yet still report true.
        if (isPreselectInfoMissing(holder)) {
            showPreselected(activity, item, holder);
            return true;
        }

        View panelPreselected = view.findViewById(R.id.preselectedInfoArea);

        TextView priceView = view.findViewById(R.id.price);

        TextView productNameView = view.findViewById(R.id.productName);

        TextView productDescView = view.findViewById(R.id.productDescription);

        View dismissView = view.findViewById(R.id.reservedClickArea);
        View closeView = view.findViewById(R.id.btnClose);

        BarrierView barrierView = view.findViewById(R.id.barrierViewForPreselectedInfo);

        QueryProductBySkuResponse skuInfo = productMap.get(item.getProductId());
        // The price is hidden when the map is empty or has no entry for this product; otherwise
        // the formatted selling price is shown.
        if (CollectionUtils.isEmpty(productMap) || skuInfo == null) {
            priceView.setVisibility(View.GONE);
        } else {
            priceView.setText(skuInfo.formattedSellingPrice);
            priceView.setVisibility(View.VISIBLE);
        }

        // The detail fetch runs on YmkDatabase.queryScheduler and is tied to the activity's alive state
        // through RxHangUpSingle. On failure, both texts are cleared instead of keeping a previous
        // item's text.
        Single.fromCallable(() -> fetchProduct(item))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(RxHangUpSingle.hangUp(HangupListeners.activityAlive(activity)))
                .subscribe(new ConsumerSingleObserver<>(details -> setPriceTexts(productNameView, productDescView, details),
                        error -> showPriceError(productNameView, productDescView, error)));

        // Both the close button and the dismiss area run the same dismiss steps as
        // hidePreselectedInfo.
        Runnable runDismiss = () -> hidePreselectedInfo(barrierView, view, holder);
        closeView.setOnClickListener(v -> onCloseClick(runDismiss, v));
        dismissView.setOnClickListener(v -> onAreaClick(runDismiss, v));
        // setOnClickListener(null) still marks the area clickable, so taps on it are absorbed with
        // no action instead of being passed on.
        panelPreselected.setOnClickListener(null);

        // The tapped row always becomes a barrier; updateBarrier may add the row above it.
        barrierView.addBarrierView(holder.itemView);
        updateBarrier(barrierView, activity, item, holder);
        barrierView.setOnBarrierTouchListener((v, event, touchedInBarrier) -> onBarrierTouch(holder, runDismiss, v, event, touchedInBarrier));

        // The panel and the row's preselected button are shown only after all listeners and
        // barriers are in place.
        view.setVisibility(View.VISIBLE);
        setPreselectedVisibility(holder, View.VISIBLE);

        return true;
    }

    public final void setPreselectedVisibility(ItemViewHolder holder, int visibility) {
        // The preselected button may be missing from the layout, in which case nothing changes.
        if (ItemViewHolder.getPreselectButtonOf(holder) != null)
            ItemViewHolder.getPreselectButtonOf(holder).setVisibility(visibility);
    }

    public final void updateBarrier(BarrierView barrierView, Activity activity, @NonNull EditingItem item, ItemViewHolder holder) {
        // Another holder is added as a barrier only if it is non-null, differs from this row and
        // sits directly above it. With this row at 5, a preselect holder at 4 is added and one at
        // 3 is not.
        ItemViewHolder preselectHolder = getPreselectHolder(activity, item, holder);
        if (preselectHolder != holder && preselectHolder != null) {
            if (preselectHolder.getAdapterPosition() == holder.getAdapterPosition() - 1) {
                barrierView.addBarrierView(preselectHolder.itemView);
            }
        }
    }

    /**
     * Null becomes the default action. The setters below follow the same rule.
     */
    public final void setEditAction(@Nullable ClickPredicate action) {
        editAction = SelectableAdapter.orDefaultAction(action);
    }

    public final void setEditAltAction(@Nullable ClickPredicate action) {
        editAltAction = SelectableAdapter.orDefaultAction(action);
    }

    public final void setPreselectAction(@Nullable ClickPredicate action) {
        preselectAction = SelectableAdapter.orDefaultAction(action);
    }

    public final ClickPredicate getThirdAction() {
        return thirdAction;
    }

    public final ClickPredicate getPreselectAction() {
        return preselectAction;
    }

    public final void setThirdAction(@Nullable ClickPredicate action) {
        thirdAction = SelectableAdapter.orDefaultAction(action);
    }

    public final ClickPredicate getFourthAction() {
        return fourthAction;
    }

    public final void setFourthAction(@Nullable ClickPredicate action) {
        fourthAction = SelectableAdapter.orDefaultAction(action);
    }

    public final ClickPredicate getSecondaryAction() {
        return secondaryAction;
    }

    public final void setSecondaryAction(@Nullable ClickPredicate action) {
        secondaryAction = SelectableAdapter.orDefaultAction(action);
    }

    public final ClickPredicate getPrimaryAction() {
        return primaryAction;
    }

    public final void setPrimaryAction(@Nullable ClickPredicate action) {
        primaryAction = SelectableAdapter.orDefaultAction(action);
    }

    /**
     * Takes effect on each row the next time bindState runs for it.
     */
    public final void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public final void enableEditing() {
        setEditing(true);
    }

    public final void disableEditing() {
        setEditing(false);
    }

    public final boolean isEditing() {
        return editing;
    }

    /**
     * A row counts as missing preselect info when its layout has no preselected button.
     */
    public boolean isPreselectInfoMissing(@NonNull ItemViewHolder holder) {
        return ItemViewHolder.getPreselectButtonOf(holder) == null;
    }

    /**
     * Matches by SKU id through findPositionOf.
     */
    public int getItemPosition(SkuUnit2.SkuItem<?> gridItem) {
        return findPositionOf(gridItem.getSkuId());
    }

    public int findPositionOf(String skuId) {
        // A read-only live view over the adapter's items; nothing is copied, and each get asks
        // getSkuItem.
        List<SkuUnit2.SkuItem<?>> skuItemList = new AbstractList<SkuUnit2.SkuItem<?>>() {

            @Override
            public SkuUnit2.SkuItem<?> get(int index) {
                return getItem(index).getSkuItem();
            }

            @Override
            public int size() {
                return getItemCount();
            }
        };

        return SkuUnit2.indexOfSkuId(skuItemList, skuId);
    }

    /**
     * left must be non-null; keys are compared with equals.
     */
    public boolean isSameKey(Object left, Object right) {
        return left.equals(right);
    }

    @NonNull
    public Object getKey(int position) {
        // The product id is the row's key, so two items with the same id compare as the same key.
        return getItem(position).getProductId();
    }
}
