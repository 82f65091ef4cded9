/*
 * Shows a look's makeup in a dialog: a title that can be renamed for user-made looks, a list of
 * the look's items loaded asynchronously into a recycler, bottom buttons whose visibility depends
 * on builder flags and look type, and an optional before/after image pair. A Builder collects the
 * activity, look data and flags, and the constructor copies them into final fields. onCreate binds
 * the views and calls setupViews, which wires the title, how-to button, recycler and bottom
 * buttons. When the dialog is shown, the comparison bitmaps are rendered on a thread pool and the
 * two zoomable images are linked so they move together. Tapping an item dismisses the dialog and
 * then either launches the camera or opens the matching beauty mode in the editor.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import analytics.ShareThisLookEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LookSharingActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDetailPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook.DetailAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.GenericItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.ItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.SoftInputUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.lookspanel.MakeupStoreShoppingHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.touchview.TouchImageView;

import checks.Preconditions2;

import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import response.HowToPostMappingResponse;

import app.content.MakeupImageLoader;

import ad.dialog.BaseDialog;

import rx.ErrorConsumers;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import intents.ActivityLauncher;

import app.renretor.LooksImageAdapter;

import app.colorlist.SelectableAdapter;

import schedulers.SchedulerProvider;

import app.editflow.Session;

import makeup.state.BeautifierStateHelper;

import app.util.HangupListeners;
import app.util.ViewThrottler;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import w.dialogs.AlertDialog;

/**
 * A dialog to show detail of looks, effects.
 */
public final class DetailDialog extends BaseDialog {
    /**
     * The look whose items are listed; onCreate dismisses at once when it is null. Its GUID keys
     * the title lookup, the how-to map lookup, the share intent and the purchase-all link.
     */
    public final MakeupLookSettings lookData;
    /**
     * May be null; itemClickListener checks it before reporting the chosen beauty mode.
     */
    public final BeautyModeCallback callback;
    /**
     * When true, setupBottomButtons makes the home button visible, excludes purchase-all and
     * forces the bottom bar visible.
     */
    public final boolean homeHidden;
    /**
     * When true, the makeup-cam button is shown, purchase-all is excluded and the bottom bar is
     * forced visible.
     */
    public final boolean makeupCamEnabled;
    /**
     * Selects the camera-launch path in item clicks and the live-cam share bundle, and makes
     * face-art items ignore taps.
     */
    public final boolean cameraSetting;
    /**
     * Only half of the how-to gate; the look GUID must also appear in the loaded tutorial map.
     */
    public final boolean howToEnabled;
    /**
     * Filled from the builder's enableUsermade value; combined with a USERMADE look type, it shows
     * the share button.
     */
    public final boolean usermadeLook;
    /**
     * The builder defaults this to true; on show it chooses between loading the comparison images
     * and hiding their views.
     */
    public final boolean showBeforeAfter;
    public final boolean showAllProducts;
    /**
     * Filled from the builder's enableLookEditor value; when true, the adapter gets a reshape
     * listener and an enabled state.
     */
    public final boolean showLookEditor;
    /**
     * Assigned in onCreate. Its clickable flag gates item clicks and is cleared once an item is
     * picked; its enabled flag gates key handling.
     */
    public View backButton;
    public View rootView;
    public DetailAdapter adapter;
    /**
     * Computed in setupBottomButtons before the look-type subscription is registered, because that
     * callback reads it.
     */
    public boolean purchaseAllVisible;
    /**
     * Written only in the how-to map success callback.
     */
    public boolean tutorialAvailable;
    /**
     * Starts as an already-disposed instance so dismiss() can dispose it even before setupRecycler
     * replaces it with the item-loading subscription.
     */
    public io.reactivex.disposables.Disposable disposable = io.reactivex.disposables.Disposables.disposed();

    /**
     * Both bitmaps are written on a pool thread in loadImages, shown in setupZoomSync and recycled
     * in onStop.
     */
    public Bitmap afterBitmap;
    public Bitmap beforeBitmap;
    public TouchImageView afterImage;
    public TouchImageView beforeImage;

    /**
     * Passes the builder's activity and the dialog layout to the base dialog; the dismiss listener
     * may be null when none was set.
     */
    public DetailDialog(@NonNull Builder builder) {
        super(Builder.getActivity(builder), R.layout.detail_dialog);
        setOnDismissListener(Builder.getDismissListener(builder));
        callback = Builder.getCallback(builder);
        lookData = Builder.getLookData(builder);
        howToEnabled = Builder.isEnableHowTo(builder);
        usermadeLook = Builder.isEnableLookEditor(builder);
        makeupCamEnabled = Builder.isMakeupCamEnabled(builder);
        homeHidden = Builder.isHomeHidden(builder);
        showLookEditor = Builder.isShowLookEditor(builder);
        cameraSetting = Builder.isCameraSetting(builder);
        showBeforeAfter = Builder.isBeforeAfter(builder);
        showAllProducts = Builder.isAllProducts(builder);
    }

    /**
     * True until an item tap or a reshape action clears it, so item taps arriving after the first
     * one are swallowed.
     */
    public final boolean isBackClickableNow() {
        return backButton.isClickable();
    }

    public final void applyBackClickable(boolean clickable) {
        backButton.setClickable(clickable);
    }

    /**
     * Both methods read the last makeup state kept by BeautifierStateHelper and return
     * hasAnyMakeup of it.
     */
    public static boolean isMakeupModifiedNow() {
        return hasAnyMakeup(BeautifierStateHelper.getLastMakeupState());
    }

    public static boolean isMakeupModified() {
        return hasAnyMakeup(BeautifierStateHelper.getLastMakeupState());
    }

    /**
     * Null gives false. Otherwise the result is true as soon as one per-feature setting passes
     * isValidSetting, the blemish flag is set, or one of the four reshape groups below reports a
     * value; the chain stops at the first hit.
     */
    public static boolean hasAnyMakeup(MakeupLookSettings lookData) {
        if (lookData == null) {
            return false;
        }

        return MakeupLookSettings.isValidSetting(lookData.getFoundationSetting())
                || MakeupLookSettings.isValidSetting(lookData.getBlushSetting()) || lookData.hasBlemishSetting()
                || MakeupLookSettings.isValidSetting(lookData.getEyeShadowSetting())
                || MakeupLookSettings.isValidSetting(lookData.getEyeLinerSetting())
                || MakeupLookSettings.isValidSetting(lookData.getEyelashSetting())
                || MakeupLookSettings.isValidSetting(lookData.getEyebrowSetting())
                || MakeupLookSettings.isValidSetting(lookData.getLipstickSetting())
                || MakeupLookSettings.isValidSetting(lookData.getLipArtSetting())
                || MakeupLookSettings.isValidSetting(lookData.getConcealerSetting())
                || MakeupLookSettings.isValidSetting(lookData.getWigSetting())
                || MakeupLookSettings.isValidSetting(lookData.getPeltaRelSetting())
                || MakeupLookSettings.isValidSetting(lookData.getAlmeZa())
                || MakeupLookSettings.isValidSetting(lookData.getDoubleEyelidSetting())
                || MakeupLookSettings.isValidSetting(lookData.getContourSetting())
                || MakeupLookSettings.isValidSetting(lookData.getHighlightSetting())
                || MakeupLookSettings.isValidSetting(lookData.getBronzerSetting())
                || MakeupLookSettings.isValidSetting(lookData.getFaceArtSetting())
                || MakeupLookSettings.isValidSetting(lookData.getMustacheSetting())
                || MakeupLookSettings.isValidSetting(lookData.getEyewearSetting())
                || MakeupLookSettings.isValidSetting(lookData.getEarringsSetting())
                || MakeupLookSettings.isValidSetting(lookData.getNecklaceSetting())
                || MakeupLookSettings.isValidSetting(lookData.getHeadbandSetting())
                || hasLipMakeup(lookData)
                || hasFaceMakeup(lookData)
                || hasNailMakeup(lookData)
                || hasEyeMakeup(lookData);
    }

    /**
     * True when any of the eight lip values passes isIntSetNonZero.
     */
    public static boolean hasLipMakeup(@NonNull MakeupLookSettings makeupLook) {
        return MakeupLookSettings.isIntSetNonZero(makeupLook.getLipSize())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getLipWidth())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getLipHeight())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getLipHeightUpper())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getLipHeightLower())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getLipPeak())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getLipPlumper())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getLipWrinkle());
    }

    /**
     * True when any of the seven eye values passes isIntSetNonZero.
     */
    public static boolean hasEyeMakeup(@NonNull MakeupLookSettings makeupLook) {
        return MakeupLookSettings.isIntSetNonZero(makeupLook.getEyeEnlarger())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getEyeSizeLeft())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getEyeSizeRight())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getEyeWidth())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getEyeHeight())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getEyeDistance())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getEyeAngle());
    }

    /**
     * Tests nose values. The contour-nose value is cast to int and checked with isIntSet, while
     * the six nose shape values use isIntSetNonZero.
     */
    public static boolean hasNailMakeup(@NonNull MakeupLookSettings makeupLook) {
        return MakeupLookSettings.isIntSet((int) makeupLook.getContourNose())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getNoseSize())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getNoseLength())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getNoseBridge())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getNoseTip())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getNoseWing())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getNoseWidth());
    }

    /**
     * Most face and chin values use isIntSetNonZero; the apple-cheek, cheekbone and jaw values use
     * isIntSet instead.
     */
    public static boolean hasFaceMakeup(@NonNull MakeupLookSettings makeupLook) {
        return MakeupLookSettings.isIntSetNonZero(makeupLook.getFaceReshape())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getFaceReshapeLeft())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getFaceReshapeRight())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getChinReshape())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getChinReshapeLeft())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getChinReshapeRight())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getChinLength())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getFaceWidth())
                || MakeupLookSettings.isIntSet(makeupLook.getAppleCheek())
                || MakeupLookSettings.isIntSet(makeupLook.getFaceCheekbone())
                || MakeupLookSettings.isIntSet(makeupLook.getFaceJaw())
                || MakeupLookSettings.isIntSetNonZero(makeupLook.getFaceForehead());
    }

    /**
     * Collects the dialog options. The activity and look are fixed at construction, before/after
     * defaults to true, the other flags default to false, and the callback and dismiss listener
     * default to null.
     */
    public static final class Builder {
        public final Activity activity;
        public final MakeupLookSettings lookData;
        public BeautyModeCallback callback;
        public boolean makeupCamEnabled;
        public boolean enableHowTo;
        public boolean enableUsermade;
        public boolean enableLookEditor;
        public boolean homeHidden;
        public boolean cameraSetting;
        public boolean beforeAfter = true;
        public boolean allProducts;
        public DialogInterface.OnDismissListener dismissListener;

        public Builder(@NonNull Activity activity, @NonNull MakeupLookSettings lookData) {
            this.activity = activity;
            this.lookData = lookData;
        }

        public Builder enableMakeupCam(boolean enable) {
            makeupCamEnabled = enable;
            return this;
        }

        public Builder hideHomeButton(boolean enable) {
            homeHidden = enable;
            return this;
        }

        public Builder enableHowTo(boolean enable) {
            enableHowTo = enable;
            return this;
        }

        /**
         * Stored as enableUsermade, which the dialog reads into usermadeLook through
         * isEnableLookEditor.
         */
        public Builder enableUsermade(boolean enable) {
            enableUsermade = enable;
            return this;
        }

        public Builder setCameraSetting(boolean enable) {
            cameraSetting = enable;
            return this;
        }

        /**
         * Stored as enableLookEditor, which the dialog reads into showLookEditor through
         * isShowLookEditor.
         */
        public Builder enableLookEditor(boolean enable) {
            enableLookEditor = enable;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setCallback(BeautyModeCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setBeforeAfter(boolean enable) {
            beforeAfter = enable;
            return this;
        }

        public Builder setAllProducts(boolean enable) {
            allProducts = enable;
            return this;
        }

        /**
         * Only constructs the dialog; the views are bound later, in onCreate.
         */
        public DetailDialog build() {
            return new DetailDialog(this);
        }

        /**
         * Static accessors that the dialog constructor uses to read the builder's fields.
         */
        public static DialogInterface.OnDismissListener getDismissListener(Builder builder) {
            return builder.dismissListener;
        }

        public static BeautyModeCallback getCallback(Builder builder) {
            return builder.callback;
        }

        public static MakeupLookSettings getLookData(Builder builder) {
            return builder.lookData;
        }

        public static boolean isMakeupCamEnabled(Builder builder) {
            return builder.makeupCamEnabled;
        }

        public static boolean isEnableHowTo(Builder builder) {
            return builder.enableHowTo;
        }

        /**
         * Returns enableUsermade; the DetailDialog constructor assigns the result to usermadeLook.
         */
        public static boolean isEnableLookEditor(Builder builder) {
            return builder.enableUsermade;
        }

        public static boolean isHomeHidden(Builder builder) {
            return builder.homeHidden;
        }

        /**
         * Returns enableLookEditor; the DetailDialog constructor assigns the result to
         * showLookEditor.
         */
        public static boolean isShowLookEditor(Builder builder) {
            return builder.enableLookEditor;
        }


        public static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        public static boolean isCameraSetting(Builder builder) {
            return builder.cameraSetting;
        }

        public static boolean isAllProducts(Builder builder) {
            return builder.allProducts;
        }

        public static boolean isBeforeAfter(Builder builder) {
            return builder.beforeAfter;
        }
    }

    /**
     * Receives the tapped item's beauty mode before the dialog dismisses itself.
     */
    @FunctionalInterface
    public interface BeautyModeCallback {
        void onBeautyModeSelected(@NonNull BeautyMode mode);
    }

    /**
     * Registered for PRODUCT rows. The row's visible button picks the analytics operation:
     * purchase first, then more-info. When neither button is visible it returns false and does
     * nothing.
     */
    public final SelectableAdapter.ClickPredicate purchaseItemListener = new SelectableAdapter.ClickPredicate() {
        @Override
        public boolean accepts(SelectableAdapter.SelectableViewHolder viewHolder) {
            YMKDetailPageEvent.Builder builder;
            if (isViewVisible(viewHolder, R.id.details_purchase)) {
                builder = new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.PURCHASE);
            } else if (isViewVisible(viewHolder, R.id.details_more_info)) {
                builder = new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.MORE_INFO);
            } else {
                return false;
            }

            // Product rows hold SKU items, so the selectable is cast to SkuItem; its GUID tags the
            // event before it is sent.
            DetailAdapter.ViewItem vi = adapter.getItem(viewHolder.getAdapterPosition());
            SkuUnit2.SkuItem<?> skuItem = (SkuUnit2.SkuItem<?>) vi.item.getSelectable();
            builder.withItemGuid(skuItem.getGuid()).send();

            // Opens only the first action the SKU offers, checked in this order: discover,
            // shopping cart, more info, free sample. If none is offered, the click is still
            // consumed.
            final ItemAction action = new GenericItemAction();
            if (skuItem.hasDiscover()) {
                action.openDiscover(getActivity2(), skuItem);
            } else if (skuItem.hasShoppingCart()) {
                action.openShoppingCart(getActivity2(), skuItem);
            } else if (skuItem.hasMoreInfo()) {
                action.openMoreInfo(getActivity2(), skuItem);
            } else if (skuItem.hasFreeSample()) {
                action.openFreeSample(getActivity2(), skuItem);
            }

            return true;
        }

        // Null-safe, so a row layout without the button counts as not visible.
        boolean isViewVisible(SelectableAdapter.SelectableViewHolder viewHolder, int id) {
            View view = viewHolder.itemView.findViewById(id);
            return view != null && view.getVisibility() == View.VISIBLE;
        }

    };

    /**
     * Consumes every click. It exits early while back is not clickable, which means an item was
     * already chosen, and for face-art items in camera mode.
     */
    public final SelectableAdapter.ClickPredicate itemClickListener = new SelectableAdapter.ClickPredicate() {
        @Override
        public boolean accepts(SelectableAdapter.SelectableViewHolder viewHolder) {
            if (!isBackClickableNow()) {
                return true;
            }
            if (isFaceArtItem(viewHolder)) {
                return true;
            }
            DetailAdapter.ViewItem vi = adapter.getItem(viewHolder.getAdapterPosition());
            DetailAdapter.DetailItem item = vi.item;

            // The callback runs first, then the dialog is dismissed, and back is made unclickable
            // so repeated taps hit the guard above.
            if (callback != null) {
                callback.onBeautyModeSelected(item.getBeautyMode());
            }
            dismiss();
            setBackClickable(false);
            // Camera mode starts CameraActivity with the item's SKU type and GUID and asks it to
            // keep the current setting.
            if (isCameraLaunchEnabled()) {
                Intent intent = new Intent(getActivity2(), CameraActivity.class);
                intent.putExtra("SkuType", item.getSkuMetadata().getType());
                intent.putExtra("SkuGuid", item.getSkuMetadata().getGuid());
                intent.putExtra("KEEP_CURRENT_SETTING", true);
                getActivity2().startActivity(intent);
            } else if (getActivity2() instanceof EditViewActivity) {
                EditViewActivity activity = (EditViewActivity) getActivity2();
                activity.getThrottler().tryThrottle(ViewThrottler.DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS, null);
                activity.setControlsEnabled(false);
                activity.openBeautyMode(item.getBeautyMode().getMakeupMode(), item.getBeautyMode(), item.getSelectable());
            }
            return true;
        }

        // Always false when camera launch is off; otherwise true only for FACE_ART items.
        private boolean isFaceArtItem(SelectableAdapter.SelectableViewHolder viewHolder) {
            DetailAdapter.ViewItem vi = adapter.getItem(viewHolder.getAdapterPosition());
            DetailAdapter.DetailItem item = vi.item;
            return !isCameraLaunchEnabled() ? false : item.getBeautyMode() == BeautyMode.FACE_ART;
        }
    };

    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The share event is logged before the network check, so it is also recorded when
            // sharing is refused offline.
            new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.SHARE_LOOK).send();
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                new AlertDialog.StyledBuilder(getActivity2())
                        .setNoTitle()
                        .setMessageRes(R.string.network_not_available)
                        .setPositiveButtonRes(R.string.dialog_Ok, null)
                        .show10();
                return;
            }

            // The host activity's extras are carried over, then the look GUID and a live-cam or
            // photo-edit analytics bundle are added.
            Intent intent = new Intent(getActivity2(), LookSharingActivity.class);
            intent.putExtras(getActivity2().getIntent());
            intent.putExtra("Guid", lookData.getLookGuid());
            if (isCameraLaunchEnabled()) {
                intent.putExtra("ExtraBundle", ShareThisLookEvent.bundleForLivecam());
            } else {
                intent.putExtra("ExtraBundle", ShareThisLookEvent.bundleForEditPhoto());
            }
            getActivity2().startActivity(intent);
        }
    };

    /**
     * The button is shown only when MakeupStoreShoppingHelper reports a link for the look, so
     * getLink is called for GUIDs that have one.
     */
    public final View.OnClickListener purchaseAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.PURCHASE_ALL).send();
            Log.debug("DetailDialog", "startWebViewerActivity");
            Intent intent = new Intent(getActivity2(), WebViewerExActivity.class);
            intent.putExtra("RedirectUrl", MakeupStoreShoppingHelper.getLink(lookData.getLookGuid()));
            getActivity2().startActivity(intent);
        }
    };

    /**
     * Set on the back button; the key listener also reaches it through performClick.
     */
    public final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Starts the camera from the host's intent and finishes the host activity.
     */
    public final View.OnClickListener makeupCamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.startCameraFromIntent(getActivity2());
            getActivity2().finish();
        }
    };

    /**
     * CLEAR_TOP returns to an existing launcher instance above the back stack, and the host
     * activity is finished as well.
     */
    public final View.OnClickListener homeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = getActivity2();
            activity.startActivity(
                    new Intent(activity, LauncherActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
        }
    };

    /**
     * Called once at the end of onCreate.
     */
    public static void logShow() {
        new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.SHOW).send();
    }

    /**
     * While the back button is disabled, every key is consumed. Back on ACTION_UP is routed
     * through the back button click, so the key does what tapping back does; other keys fall
     * through.
     */
    public final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {
            if (!backButton.isEnabled()) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                backButton.performClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Without look data, the dialog logs the problem, dismisses and returns before any view is
     * bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (lookData == null) {
            Log.wtf("DetailDialog", "mMakeupState == null", new NullPointerException("mMakeupState == null"));
            dismiss();
            return;
        }

        rootView = getContentView();
        backButton = rootView.findViewById(R.id.details_back_button);
        beforeImage = (TouchImageView) rootView.findViewById(R.id.details_before_image);
        afterImage = (TouchImageView) rootView.findViewById(R.id.details_after_image);
        backButton.setOnClickListener(closeClickListener);
        setOnKeyListener(keyListener);

        // SOFT_INPUT_ADJUST_NOTHING keeps the dialog layout from resizing when a soft keyboard
        // appears.
        final Window window = Preconditions2.checkNotNull(getWindow());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setupViews();
        logShow();
    }

    /**
     * Image loading goes into the show listener so it starts only once the dialog is actually
     * displayed, not while it is being created.
     */
    public final void setupViews() {
        setupHowToButton();
        setupTitle();
        setupRecycler();
        setupBottomButtons();
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showBeforeAfter) {
                    loadImages();
                } else {
                    hideCompareViews();
                }
            }
        });
    }


    /**
     * Visibility is set here for purchase-all, makeup-cam and home. The bottom bar and share
     * button wait for the asynchronous look type. Example: makeupCamEnabled false, homeHidden
     * false, a look present and a store link gives purchase-all VISIBLE.
     */
    public final void setupBottomButtons() {
        final View bottomButton = rootView.findViewById(R.id.details_bottom_button);
        final View shareButton = rootView.findViewById(R.id.details_share_btn);

        final View purchaseButton = rootView.findViewById(R.id.details_purchase_all_btn);
        final View makeupCamButton = rootView.findViewById(R.id.details_makeup_cam_btn);
        final View homeButton = rootView.findViewById(R.id.details_home_btn);

        purchaseAllVisible = !makeupCamEnabled && !homeHidden && lookData.hasLook() && MakeupStoreShoppingHelper.hasLink(lookData.getLookGuid());

        PanelDataCenter.subscribeLookType(lookData.getLookGuid(), type -> {
            updateUsermadeButtons(bottomButton, shareButton, type);
        });

        purchaseButton.setVisibility(purchaseAllVisible ? View.VISIBLE : View.GONE);
        purchaseButton.setOnClickListener(purchaseAllClickListener);

        makeupCamButton.setVisibility(makeupCamEnabled ? View.VISIBLE : View.GONE);
        makeupCamButton.setOnClickListener(makeupCamClickListener);

        homeButton.setVisibility(homeHidden ? View.VISIBLE : View.GONE);
        homeButton.setOnClickListener(homeClickListener);
    }

    public final boolean isUsermadeLook(PanelDataCenter.LookType type) {
        return type == PanelDataCenter.LookType.USERMADE;
    }

    /**
     * The bar shows if any of four conditions holds. Example: usermadeLook true but the type is
     * not USERMADE, no purchase link, no cam, homeHidden false gives the bar GONE and the share
     * button GONE.
     */
    private void updateUsermadeButtons(View bottomButton, View shareButton, PanelDataCenter.LookType type) {
        boolean usermade = usermadeLook && isUsermadeLook(type);

        bottomButton.setVisibility(purchaseAllVisible || usermade || makeupCamEnabled || homeHidden ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(usermade ? View.VISIBLE : View.GONE);

        shareButton.setOnClickListener(shareClickListener);
    }

    /**
     * Exits early for an empty GUID or the China store, leaving the button as the layout defines
     * it. Map keys are compared against the lowercased GUID.
     */
    public final void setupHowToButton() {
        if (TextUtils.isEmpty(lookData.getLookGuid()) || StoreProvider.CURRENT.isChina()) {
            return;
        }
        final View howToButton = rootView.findViewById(R.id.details_how_to_btn);

        FutureCallbacks.addCallback(
                MakeupImageLoader.loadMakeupItemMap(),
                new DefaultFutureCallback<Map<String, HowToPostMappingResponse.Entry>>() {
                    @Override
                    public void onSuccess(final Map<String, HowToPostMappingResponse.Entry> map) {
                        tutorialAvailable = isHowToEnabled() && map.containsKey(lookData.getLookGuid().toLowerCase());
                        howToButton.setVisibility(isTutorialAvailable() ? View.VISIBLE : View.GONE);
                        // The listener is attached even when the button is hidden. The entry is
                        // looked up again at click time and a missing entry is ignored.
                        howToButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.TUTORIAL).send();
                                final HowToPostMappingResponse.Entry entry = map.get(lookData.getLookGuid().toLowerCase());
                                if (entry != null) {
                                    ActivityLauncher.startYmkHowTo(getActivity2(), entry.tutorialLink);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * A reshape listener exists only when showLookEditor is set. Once the items finish loading,
     * setupAdapter runs on the main thread and errors are only logged. The subscription is kept so
     * dismiss() cancels a pending load.
     */
    public final void setupRecycler() {
        final RecyclerView recycler = rootView.findViewById(R.id.look_details);

        final DetailAdapter.ReshapeListener reshapeListener = showLookEditor ?
                (beautyItem, opposite) -> applyLookToEditor(beautyItem, opposite) : null;

        adapter = new DetailAdapter(getActivity2(), lookData, showAllProducts, reshapeListener);

        disposable = adapter.loadItems().observeOn(SchedulerProvider.mainThread()).subscribe(() -> {
                    setupAdapter(recycler);
                },
                ErrorConsumers.errorLogger);
    }

    /**
     * The adapter is attached only after its items are loaded. Click actions are keyed by
     * view-type ordinal: PRODUCT gets the purchase listener, then the loop assigns
     * itemClickListener to every view type.
     */
    private void setupAdapter(RecyclerView recycler) {
        adapter.setEnabledState(showLookEditor);
        recycler.setAdapter(adapter);
        adapter.setClickAction(DetailAdapter.ViewType.PRODUCT.ordinal(), purchaseItemListener);
        for (DetailAdapter.ViewType each : DetailAdapter.ViewType.values()) {
            adapter.setClickAction(each.ordinal(), itemClickListener);
        }
    }

    /**
     * Skipped when the look GUID is not a known item, leaving the title views untouched. Otherwise
     * the look is fetched asynchronously and bound on the main thread.
     */
    public final void setupTitle() {
        if (!PanelDataCenter.itemExists(lookData.getLookGuid())) {
            return;
        }
        final View container = rootView.findViewById(R.id.details_title_container);
        final TextView titleText = (TextView) rootView.findViewById(R.id.details_title);
        final View editPen = rootView.findViewById(R.id.details_title_edit_pen);
        final View baseline = rootView.findViewById(R.id.details_title_edit_baseline);
        PanelDataCenter.getBeautyItemAsync(lookData.getLookGuid())
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(look -> {
                    bindTitle(titleText, editPen, baseline, container, look);
                }, ErrorConsumers.errorLogger);
    }

    /**
     * The title is set only when the settings hold a look; the look type then decides whether
     * renaming is offered.
     */
    private void bindTitle(TextView titleText, View editPen, View baseline, View container, YMKPrimitiveData.LookData look) {
        if (lookData.hasLook()) {
            titleText.setText(PanelDataCenter.getDisplayName(look));
            PanelDataCenter.subscribeLookType(lookData.getLookGuid(), type -> {
                setupTitleEditor(editPen, baseline, look, titleText, container, type);
            });
        }
    }

    /**
     * Only USERMADE looks show the edit pen and baseline. The cast on the container click means
     * the host activity must implement ViewThrottler.ThrottleHost.
     */
    private void setupTitleEditor(View editPen, View baseline, YMKPrimitiveData.LookData look, TextView titleText, View container, PanelDataCenter.LookType type) {
        if (isUsermadeLook(type)) {
            editPen.setVisibility(View.VISIBLE);
            baseline.setVisibility(View.VISIBLE);

            SoftInputUtils.Callback saver = new LooksImageAdapter.SaveLookNameValidator(look) {
                @Override
                public void saveName(String name) {
                    // After the base validator handles the name, the visible title is updated and
                    // an editor host is told which look GUID was renamed.
                    super.saveName(name);
                    titleText.setText(name);

                    if (getActivity2() instanceof EditViewActivity) {
                        ((EditViewActivity) getActivity2()).onLookNameChanged(DetailDialog.this.lookData.getLookGuid());
                    }
                }
            };
            container.setOnClickListener(((ViewThrottler.ThrottleHost) getActivity2()).getThrottler().throttleClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftInputUtils.showInputDialog(getActivity2(), PanelDataCenter.getDisplayName(look), saver);
                }
            }));
        }
    }

    /**
     * Reshape path from the adapter. It mirrors the editor branch of item clicks but opens with
     * the other item's selectable, and it has no camera branch.
     */
    private void applyLookToEditor(DetailAdapter.DetailItem beautyItem, DetailAdapter.DetailItem othersItem) {
        dismiss();
        setBackClickable(false);

        if (getActivity2() instanceof EditViewActivity) {
            EditViewActivity activity = (EditViewActivity) getActivity2();
            activity.getThrottler().tryThrottle(ViewThrottler.DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS, null);
            activity.setControlsEnabled(false);
            activity.openBeautyMode(beautyItem.getBeautyMode().getMakeupMode(), beautyItem.getBeautyMode(), othersItem.getSelectable());
        }
    }

    /**
     * Runs on the AsyncTask thread pool. When local changes exist, the after image comes from the
     * local session; otherwise it comes from the get-or-create session. The before image always
     * comes from the original image of the get-or-create session.
     */
    public final void loadImages() {
        ListenableFutureTask<Void> futureTask = ListenableFutureTask.create(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final long lsid = StatusManager.getDefault().getImageId();
                final SessionManager session = StatusManager.getDefault().hasLocalChanges() ?
                        StatusManager.getDefault().getLocalSession(lsid) :
                        StatusManager.getDefault().getOrCreateSession(lsid);

                beforeBitmap = toStylizedBitmap(StatusManager.getDefault().getOrCreateSession(lsid).getOriginalImage().getImageBuffer());
                afterBitmap = toStylizedBitmap(session.getCurrentSessionState().getImageBuffer());
                return null;
            }

            // Copies the buffer into a new ARGB_8888 bitmap of the buffer's size, then recycles
            // that copy after stylizing, so the stylized result must be a separate bitmap.
            Bitmap toStylizedBitmap(ImageBufferWrapper buffer) {
                Bitmap bitmap = Bitmaps.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
                buffer.copyToBitmap(bitmap);

                Bitmap stylized = Stylist.stylize(bitmap, true, true);
                bitmap.recycle();
                return stylized;
            }
        });
        // The host activity must be a BaseFragmentActivity. The session opened here is closed in
        // the callback's cleanup.
        final Session session = ((BaseFragmentActivity) getActivity2()).openSession();

        DefaultFutureCallback<Void> callback = new DefaultFutureCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // A missing bitmap is treated like a failure, and the dialog closes instead of
                // showing an empty comparison.
                if (beforeBitmap != null && afterBitmap != null) {
                    setupZoomSync();
                } else {
                    dismiss();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.errorThrowable("DetailDialog", "initImage()", t);
                dismiss();
            }

            @Override
            public void cleanup() {
                session.close();
            }
        };
        // The callback is filtered by HangupListeners.activityAlive, so results for a host that is
        // no longer alive are filtered out.
        FutureCallbacks.addCallback(futureTask,
                HangupListeners.filterFutureAction(HangupListeners.activityAlive(getActivity2()), callback));
        AsyncTask.THREAD_POOL_EXECUTOR.execute(futureTask);

    }

    /**
     * Each image forwards its view and matrix changes to the other, so zooming or panning one
     * mirrors it on the other. The event barrier is removed only after the listeners are in place,
     * and then the bitmaps are set.
     */
    public final void setupZoomSync() {
        beforeImage.setOnTouchListener((v, event) -> handleBeforeTouch(v, event));
        beforeImage.setTouchLSyncListener(new TouchImageView.TouchSyncListener() {
            @Override
            public void onSyncView(TouchImageView tiv) {
                afterImage.syncView(tiv);
            }

            @Override
            public void onSyncMatrix(Matrix matrix) {
                afterImage.syncMatrix(matrix);
            }
        });
        afterImage.setOnTouchListener((v, event) -> handleAfterTouch(v, event));
        afterImage.setTouchLSyncListener(new TouchImageView.TouchSyncListener() {
            @Override
            public void onSyncView(TouchImageView tiv) {
                beforeImage.syncView(tiv);
            }

            @Override
            public void onSyncMatrix(Matrix matrix) {
                beforeImage.syncMatrix(matrix);
            }
        });

        rootView.findViewById(R.id.event_barrier).setVisibility(View.GONE);
        beforeImage.setImageBitmap(beforeBitmap);
        afterImage.setImageBitmap(afterBitmap);
    }

    /**
     * The mask strips the pointer index: a second finger lifting gives 0x0106 & 0xff = 6
     * (ACTION_POINTER_UP), not 1 (ACTION_UP), so the before image is marked released only when the
     * last finger lifts. It returns true.
     */
    private boolean handleAfterTouch(View v, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        beforeImage.setTouchReleased(action == MotionEvent.ACTION_UP);
        return true;
    }

    /**
     * Same as handleAfterTouch, with the roles swapped: touches on the before image set the after
     * image's released state.
     */
    private boolean handleBeforeTouch(View v, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        afterImage.setTouchReleased(action == MotionEvent.ACTION_UP);
        return true;
    }

    /**
     * Used when before/after is off. It also removes the event barrier that setupZoomSync would
     * otherwise remove.
     */
    public final void hideCompareViews() {
        rootView.findViewById(R.id.before_after_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.event_barrier).setVisibility(View.GONE);
    }


    /**
     * Every dismiss logs a BACK event, including dismisses caused by item selection and image
     * failures. It then cancels any pending item load.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        new YMKDetailPageEvent.Builder(YMKDetailPageEvent.Operation.BACK).send();
        disposable.dispose();
    }

    /**
     * The bitmaps are detached from the views before they are recycled, and the fields are set to
     * null so a later stop skips them.
     */
    @Override
    public void onStop() {
        beforeImage.setImageBitmap(null);
        afterImage.setImageBitmap(null);
        if (beforeBitmap != null) {
            beforeBitmap.recycle();
            beforeBitmap = null;
        }
        if (afterBitmap != null) {
            afterBitmap.recycle();
            afterBitmap = null;
        }
        super.onStop();

    }

    private void setBackClickable(boolean value) {
        applyBackClickable(value);
    }

    /**
     * Reads cameraSetting, which chooses between camera and editor behavior for taps and sharing.
     */
    private boolean isCameraLaunchEnabled() {
        return cameraSetting;
    }

    private boolean isTutorialAvailable() {
        return tutorialAvailable;
    }

    private boolean isHowToEnabled() {
        return howToEnabled;
    }
}
