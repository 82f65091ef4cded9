/*
 * Hosts a web share page and answers its commands through a JavaScript bridge, handing it share
 * photos, a look-detail image and product data. onCreate reads intent flags, then starts two
 * cached Completables: one produces the share photos and one renders the look-detail JPEG while
 * filling productList. The photos come either from a single dump of the current image buffer or
 * from collages built by the pager adapter. The bridge's action method dispatches each page
 * command; most handlers subscribe to those cached sources, or to the collageDone and detailDone
 * subjects, and reply through postJsEvent once preparation has finished. Combined share images are
 * built once per index and kept in imageFutures, and onDestroy deletes the files the activity
 * produced.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.print.PrintHelper;

import analytics2.PhotoDetailEvent;

import makeup.state.BeautifierStateHelper;
import app.util.BitmapUtils;
import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.FileUtils2;
import app.util.HangupListeners;
import app.util.Iterables2;
import app.util.LocaleUtils2;
import app.util.StringUtils2;
import app.beauty2.JsCommands;
import network.NetworkTaskProvider;
import app.ui.PrivacyRegionUtils;
import app.editflow.Session;
import app.response.ProductResponse;
import app.response.UuidResponse;
import rx.ListenableFutures;
import rx.SingleObservers;
import app.threading.ThreadChecks;
import app.concurrent.MainThread;
import w.dialogs.AlertDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKGetPhotoEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.BitmapCombiner;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.CollageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationShareImageUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook.DetailAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook.collage.CollagePagerAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.LookDetailRenderer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.brandcampaign.ShareUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.collageBasicView.CollageTemplateSource;

import com.torletro.beautycircle.utility.js.JSEventHandler;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.SendEmailRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.TempFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.AspectRatio;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * handleBackPressed reads the boolean flags below in a fixed order. Intent extras set them in
 * onCreate, and bridge commands set them just before they call back navigation.
 */
public class SharePageWebViewActivity extends WebViewerExActivity {
    private static final String TAG = "SharePageWebViewActivity";
    /**
     * Static, so it is shared by every instance: the next back press on any instance fires it once
     * with a null dialog and then clears it.
     */
    public static DialogInterface.OnDismissListener dismissListener;

    /**
     * Passed unchanged to addCollages, so new collages are always added at the front of the pager
     * adapter.
     */
    public final CollagePagerAdapter.AddDirection addDirection = CollagePagerAdapter.AddDirection.Front;

    /**
     * Set only by bridge commands, right before they call handleBackPressed; while either is true
     * the WebView's own history is skipped.
     */
    public boolean backToCamera = false;
    public boolean backToLauncher = false;
    /**
     * fromCamera, finishAllWhenBack, hideTopBar, backTargetFinish and hairCamMode are read from
     * intent extras in onCreate and keep their false default when there is no intent.
     */
    public boolean fromCamera = false;
    public boolean finishAllWhenBack = false;
    public boolean backTargetFinish = false;
    public boolean hideTopBar = false;
    public boolean hairCamMode = false;
    /**
     * Read from the EVENT_PREFIX extra and may be null; notifyEventPrefix sends it to the page
     * only when it is non-empty.
     */
    public String eventPrefix;
    /**
     * Created in onCreate before prepareShareImages, because the collage source registers its
     * ready listener on this adapter.
     */
    public CollagePagerAdapter collagePagerAdapter;
    /**
     * Completes when the adapter reports at least one collage and errors when it reports none. A
     * subject keeps its terminal state, so handlers that subscribe later still see the result. It
     * is only terminated on the collage path, never in photo-only mode.
     */
    public final CompletableSubject collageDone = CompletableSubject.create();
    /**
     * Assigned once in prepareShareImages and cached, so every bridge handler that subscribes
     * shares one run and its outcome instead of building again.
     */
    public Completable collageSource;
    public Completable detailImageSource;
    /**
     * Completed by renderDetailImage right after the products are collected and before the bitmap
     * is drawn, so waiters on it see a filled productList but not yet a written outputImage.
     */
    public final CompletableSubject detailDone = CompletableSubject.create();
    public final ConsultationShareImageUnit shareImageUnit = ConsultationShareImageUnit.newInstance();
    /**
     * Filled by collectDetailProducts on the main thread; bridge handlers read it only after
     * detailDone or the detail source has completed.
     */
    public final List<ShareProduct> productList = Lists.newArrayList();
    /**
     * Written on an io thread by the detail source and read from the main thread and combine
     * threads; it stays null until the JPEG has been written.
     */
    public volatile File outputImage;
    /**
     * Holds only the most recently combined image file, since every image future overwrites it on
     * success; onDestroy deletes only this one.
     */
    public volatile File exportedFile;
    /**
     * mailRequested is set as soon as a sendMail command arrives and mailSent only when that flow
     * completes; together they decide in onDestroy whether exportedFile is deleted.
     */
    public volatile boolean mailRequested;
    public volatile boolean mailSent;
    /**
     * Holds the path of the image-buffer dump used instead of collages when the brand setting is
     * photo-only.
     */
    public final ShareImageState imageHolder = new ShareImageState();

    /**
     * Picks collage filters from the size of the image buffer at that fixed id: a size matching
     * 4:3 adds the brand filter and one matching 16:9 adds the SKU filter. The two checks are
     * independent, and when no buffer exists both sizes are -1 and are passed on as they are.
     */
    public static SingleSource<List<CollageTemplateSource.CollageTemplate>> createCollageTemplates() {
        CollageUnit.CollageLoader loader = new CollageUnit.CollageLoader();
        ImageBufferWrapper bufferWrapper = ViewEngine.getInstance().getImageBuffer(-11L);
        long width = bufferWrapper != null ? bufferWrapper.getWidth() : -1;
        long height = bufferWrapper != null ? bufferWrapper.getHeight() : -1;
        if (AspectRatio.RATIO_4_TO_3.matches((int) width, (int) height)) {
            loader.withBrandFilter();
        }

        if (AspectRatio.RATIO_16_TO_9.matches((int) width, (int) height)) {
            loader.withSkuFilter();
        }

        return loader.loadFilteredCollages();
    }

    /**
     * Resets the status manager's image id list to the two fixed ids; createCollageSource runs
     * this first so template loading starts from that list.
     */
    public static void clearCollageStatus() {
        ImmutableList<Long> all = ImmutableList.of(Long.valueOf(-10L), Long.valueOf(-11L));
        StatusManager.getDefault().setImageIds(all);
    }

    /**
     * Runs through doOnError after observeOn(main), so the dialog is built on the main thread. It
     * is skipped once the activity is no longer alive, and the throwable itself is not shown.
     */
    private void showNoCollageDialog(Throwable throwable) throws Exception {
        if (HangupListeners.of(this).isAlive()) {
            new AlertDialog.Builder(this)
                    .noTitle().setMessage(R.string.consultation_no_collage)
                    .setPositiveButton(R.string.dialog_Ok,
                            HangupListeners.filterDialogClick(HangupListeners.of(this), this::onNoCollageDismiss))
                    .show();
        }
    }

    /**
     * Pressing OK on the no-collage dialog leaves the page with the usual back handling.
     */
    private void onNoCollageDismiss(DialogInterface dialog, int w) {
        handleBackPressed();
    }

    /**
     * Order matters: products are collected and detailDone completes before the bitmap is
     * rendered. If collection throws, detailDone errors and the exception is rethrown so the
     * detail Single fails too.
     */
    private Bitmap renderDetailImage(DetailAdapter detailAdapter) throws Exception {
        try {
            collectDetailProducts(detailAdapter);
            detailDone.onComplete();
            return LookDetailRenderer.render(this, detailAdapter);
        } catch (Throwable throwable) {
            detailDone.onError(throwable);
            throw Exceptions.propagate(throwable);
        }
    }

    /**
     * Recording the JPEG lets print and share combine it as a side bitmap and lets onDestroy
     * delete it.
     */
    private void setOutputImage(File outputImg) throws Exception {
        outputImage = outputImg;
    }

    /**
     * The ready listener is set before collages are added, so the adapter's callback cannot fire
     * unheard. The result is collageDone rather than a completed signal, so flatMapCompletable
     * waits for that callback and not just for addCollages to return.
     */
    public final CompletableSource startCollageCombine(@NonNull List<CollageTemplateSource.CollageTemplate> templates) {
        collagePagerAdapter.setOnCollageReadyListener(this::completeCollageSubject);

        MakeupLookSettings makeupLookSettings = BeautifierStateHelper.getLastMakeupState();
        // && binds tighter than ||, so the flag is (consultation mode and store mode) or the
        // look's app-ad setting. Example: consultation mode off and app ad enabled in the look
        // gives true.
        boolean useAppAd = QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationMode()
                && ConsultationModeUnit.isStoreMode() || makeupLookSettings.isAppAdEnabled();

        collagePagerAdapter.addCollages(
                addDirection, templates, useAppAd);
        return collageDone;
    }

    /**
     * Does nothing once the activity is no longer alive, which leaves collageDone pending;
     * otherwise a zero collage count turns into an error on collageDone.
     */
    private void completeCollageSubject() {
        if (!HangupListeners.of(this).isAlive()) {
            return;
        }

        if (collagePagerAdapter.getCollageCount() > 0) {
            collageDone.onComplete();
        } else {
            RuntimeException err = new RuntimeException("collagePagerAdapter return empty collage");
            collageDone.onError(err);
        }
    }

    /**
     * True means photo-only mode: every share path here then uses the single buffer dump in
     * imageHolder instead of collage images.
     */
    public final boolean checkBrandSetting(@NonNull ConsultationModeUnit.BrandSetting brandSetting) {
        return brandSetting.isPhotoOnlyVisible();
    }

    /**
     * Asserts it runs off the main thread, since each product triggers SKU lookups. Products whose
     * SKU guid is in the current AI recommendation go to products and the rest to mayAlsoLikes,
     * each list in input order. Example: AI guids [A] and input [A, B] give products [A] and
     * mayAlsoLikes [B].
     */
    @WorkerThread
    public final CollageSharePayload buildSharePayload(Iterable<ProductResponse.Product2> productList, List<String> photoURL) {
        ThreadChecks.assertWorkerThread();
        List<ShareProduct> ai = Lists.newArrayList();
        List<ShareProduct> others = Lists.newArrayList();
        List<String> aiSkuGuids = ConsultationModeUnit.AiRecommendHelper.getCurrent().getSkuGuids();
        for (ProductResponse.Product2 p : productList) {
            BeautyMode beautyMode = SkuTemplateUtils.getBeautyMode(p.getType());

            SkuInfo si = SkuManager2.getInstance().getSkuInfo(p.getSkuGuid(), SkuUnit2.defaultQuery());
            // The item may be absent, in which case the shade id and item guid below fall back to
            // "".
            SkuMetadata.SkuItem sii = si.findItem(p.getSkuGuid());

            YMKFeatures.EventFeature feature = YMKFeatures.getEventFeature(beautyMode,
                    ItemSubType.fromName(beautyMode, si.getSubType()));

            ShareProduct shareProduct = new SharePageWebViewActivity.ShareProduct(
                p.getSkuType(),
                sii != null ? sii.getShadeId() : "",
                p.getImageUrl(),
                si.getBrandName(),
                !TextUtils.isEmpty(si.getLocalizedName()) ? si.getLocalizedName() : si.getProductName(),
                getSkuName(p.getSkuGuid(), beautyMode, si),
                si.getGuid(),
                sii != null ? sii.getItemGuid() : "",
                feature.getName(),
                getProductUrl(si.getGuid(), sii),
                getProductCropRule(p.getType()),
                    p.getHexColorCodes()
            );

            if (aiSkuGuids.contains(p.getSkuGuid())) {
                ai.add(shareProduct);
            } else {
                others.add(shareProduct);
            }
        }
        return new CollageSharePayload(photoURL, ai, others);
    }

    /**
     * Crops eye shadow images to the top 70% and everything else to the top 75%. Example:
     * EYE_SHADOW gives "(0.0,0.0):(1.0,0.7)".
     */
    public final String getProductCropRule(String productType) {
        BeautyMode beautyMode = SkuTemplateUtils.getBeautyMode(productType);
        Pair<PointF, PointF> cropRule;
        switch (beautyMode) {
            case EYE_SHADOW:
                cropRule = Pair.create(new PointF(0.0f, 0.0f), new PointF(1.0f, 0.7f));
                break;
            default:
                cropRule = Pair.create(new PointF(0.0f, 0.0f), new PointF(1.0f, 0.75f));
                break;
        }

        return ShareProduct.formatCropRule(cropRule.first, cropRule.second);
    }

    /**
     * Returns "" when there is no palette data for the guid. Otherwise it uses the item name for
     * the palette guid, falling back to the palette name for eye shadow and to the palette data's
     * own name for other modes.
     */
    public static String getSkuName(String skuGUID, BeautyMode beautyMode, SkuInfo si) {
        YMKPrimitiveData.PaletteData pg = PanelDataCenter.getPrimitiveGroup(skuGUID);
        if (pg == null) {
            return "";
        }

        String skuName = si.getItemName(pg.getPaletteGuid());
        if (TextUtils.isEmpty(skuName)) {
            switch (beautyMode) {
                case EYE_SHADOW:
                    skuName = si.getPaletteName(pg.getPaletteGuid());
                    break;
                default:
                    skuName = pg.getName();
                    break;
            }
        }
        return skuName;
    }

    /**
     * Resolves the item's link against the given default (callers pass the SKU guid). When the
     * link carries a RedirectUrl query parameter, that value is resolved through ActionUrlHelper
     * instead. Example: a link ending in ?RedirectUrl=x resolves x. A null item or an empty link
     * gives "".
     */
    public static String getProductUrl(String defautLink, SkuMetadata.SkuItem sii) {
        String url = sii != null ? sii.resolveUri(defautLink).toString() : "";
        if (!TextUtils.isEmpty(url)) {
            String t = Uri.parse(url).getQueryParameter("RedirectUrl");
            return TextUtils.isEmpty(t) ? url : ActionUrlHelper.resolveRedirectUrl(Uri.parse(url).getQueryParameter("RedirectUrl"));
        } else {
            return "";
        }
    }

    /**
     * Steps run in a fixed order: the dismiss listener fires, then WebView history is tried, then
     * the WebView is cleared. After that, backToLauncher wins over backTargetFinish, which wins
     * over fromCamera, and anything else goes to the superclass. backToCamera on its own only
     * bypasses history; it does not pick a destination.
     */
    @Override
    public boolean handleBackPressed() {
        if (dismissListener != null) {
            // Listeners receive a null dialog and are cleared, so each one fires at most once.
            dismissListener.onDismiss(null);
            dismissListener = null;
        }
        if (webView != null) {
            // Going back inside the page consumes the press and skips everything below, unless a
            // bridge command has asked to leave.
            if (webView.canGoBack() && !backToCamera && !backToLauncher) {
                webView.goBack();
                return true;
            } else {
                // Once the page is being left, the cache and history are cleared and a blank page
                // is loaded.
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearView();
                webView.loadUrl("about:blank");
            }
        }

        // This does not return, so the destination branches below still run after all activities
        // have been asked to finish.
        if (finishAllWhenBack) {
            Globals.finishAllActivities();
        }

        if (backToLauncher) {
            // NEW_TASK together with CLEAR_TASK starts the launcher as the root of a fresh task.
            startActivity(new Intent(getApplicationContext(), LauncherActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return true;
        } else if (backTargetFinish) {
            finish();
            return true;
        } else if (fromCamera) {
            Intent intent = new Intent(getApplicationContext(), CameraActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Hair-cam mode is passed back to the camera through the same extra name it arrived
            // with.
            if (hairCamMode) {
                intent.putExtra("HairCamMode", true);
            }

            startActivity(intent);
            finish();
            return true;
        }

        return super.handleBackPressed();
    }

    /**
     * Page commands for this screen go through ShareJsBridge rather than the base bridge.
     */
    @Override
    public WebViewerExActivity.JsBridge createJsBridge(@NonNull WebView webView) {
        return new ShareJsBridge(this, webView);
    }

    @Override
    public String getPageName() {
        return "SharePageWebViewActivity";
    }

    /**
     * The intent flag forces the top bar hidden whatever the URI is; otherwise the superclass
     * decides.
     */
    @Override
    public boolean shouldHideTopBar(Uri uri) {
        return hideTopBar || super.shouldHideTopBar(uri);
    }

    /**
     * Replaces any listener not yet fired; whichever instance handles a back press next consumes
     * it.
     */
    public static void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Parsed from page params by Gson. A missing targetid keeps the "" default, because Gson can
     * call the no-argument constructor and so runs the field initializers.
     */
    @Gsonlizable
    public static final class TargetRequest {
        @SerializedName("targetid")
        private String targetId = "";

        private TargetRequest() {
            // no-op
        }
    }

    /**
     * A missing photonumber stays 0, so the request then refers to the first collage.
     */
    @Gsonlizable
    public static final class UploadRequest {
        @SerializedName("targetid")
        private String targetId = "";
        @SerializedName("photonumber")
        private int photoNumber;
        @SerializedName("pageindex")
        private String pageIndex = "";

        private UploadRequest() {
            // no-op
        }
    }

    @Gsonlizable
    public static final class ShareRequest {
        /**
         * Keys are upper case; resolveTarget upper-cases the page's value with Locale.US, so "fb"
         * and "FB" map to the same target. Unknown names give null, and shareTo then does nothing.
         */
        public static final Map<String, ShareUtils.Target> targetMap = ImmutableMap.<String, ShareUtils.Target>builder()
                .put("FB", ShareUtils.Target.FACEBOOK_ME)
                .put("IG", ShareUtils.Target.INSTAGRAM)
                .put("U", ShareUtils.Target.U)
                .put("WECHAT", ShareUtils.Target.WECHAT)
                .put("WECHATMOMENTS", ShareUtils.Target.WECHAT_MOMENT)
                .put("TWITTER", ShareUtils.Target.TWITTER)
                .put("WEIBO", ShareUtils.Target.WEIBO)
                .put("EMAIL", ShareUtils.Target.EMAIL)
                .build();
        @SerializedName("targetmedia")
        private String targetMedia = "";
        @SerializedName("photonumber")
        private int photoNumber;
        @SerializedName("pageindex")
        private String pageIndex = "";

        private ShareRequest() {
            // no-op
        }

        @Nullable
        public final ShareUtils.Target resolveTarget() {
            return targetMap.get(targetMedia.toUpperCase(Locale.US));
        }
    }

    /**
     * email has no SerializedName, so the page must send it under the key "email".
     */
    @Gsonlizable
    public static final class MailRequest {
        @SerializedName("photonumber")
        private int photoNumber;
        @SerializedName("receiveflag")
        private boolean receiveFlag;
        private String email;

        private MailRequest() {
            // no-op
        }
    }

    /**
     * The fields start at -1 and "" from the constructor, and Gson overwrites whichever keys are
     * present.
     */
    @Gsonlizable
    public static final class PhotoIndexRequest {
        @SerializedName("uiid")
        private final String uiId;
        @SerializedName("photonumber")
        private final int photoNumber;
        @SerializedName("photoindex")
        private final int photoIndex;

        private PhotoIndexRequest() {
            uiId = "";
            photoIndex = -1;
            photoNumber = -1;
        }

        /**
         * Prefers photoindex when it is zero or more and falls back to photonumber. Examples:
         * {"photonumber":2} gives 2, {"photoindex":0,"photonumber":2} gives 0, and an empty object
         * gives -1.
         */
        public final int resolvePhotoIndex() {
            return photoIndex >= 0 ? photoIndex : photoNumber;
        }
    }

    /**
     * Keys match the field names as written, including getPhotoURL, except receiveflag.
     */
    @Gsonlizable
    public static final class SendMailRequest {
        @SerializedName("receiveflag")
        public boolean receiveFlag;
        public String getPhotoURL = "";
        public String email = "";
        public String smtpServer = "";
    }

    /**
     * Serialized with a default Gson, which leaves out null fields, so a group product appears
     * with only skuType and subProducts.
     */
    @Gsonlizable
    public static final class ProductPhotoPayload {
        private final String photoURL;
        private final List<ShareProduct> products;

        public ProductPhotoPayload(List<ShareProduct> products, String photoURL) {
            this.products = products;
            this.photoURL = photoURL;
        }

        public String getPhotoUrl() {
            return photoURL;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Each helper returns only the JSON array of url objects, not the wrapper. Example: ["a","b"]
     * gives [{"url":"a"},{"url":"b"}].
     */
    @Gsonlizable
    public static final class PhotoUrlList {
        private List<UrlEntry> urls = new ArrayList<>();

        private PhotoUrlList() {
        }

        @NonNull
        public static String ofUrls(@NonNull Iterable<String> srcList, @NonNull Gson gson) {
            List<UrlEntry> photoList = new ArrayList<>();
            for (String photoUrl : srcList) {
                // Null and empty strings are dropped, so the array can be shorter than the input.
                if (!TextUtils.isEmpty(photoUrl)) {
                    UrlEntry photo = new UrlEntry();
                    photo.url = photoUrl;
                    photoList.add(photo);
                }
            }

            PhotoUrlList payload = new PhotoUrlList();
            payload.urls = photoList;
            return gson.toJsonTree(payload).getAsJsonObject().get("urls").toString();
        }

        /**
         * Returns "" rather than "[]" when no collage has a path; prepareProductPrint then sends
         * nothing.
         */
        @NonNull
        public static String ofCollage(@NonNull CollagePagerAdapter collagePagerAdapter, @NonNull Gson gson) {
            List<UrlEntry> photoList = collageEntries(collagePagerAdapter);
            if (CollectionUtils.isEmpty(photoList)) {
                return "";
            }

            PhotoUrlList payload = new PhotoUrlList();
            payload.urls = photoList;
            return gson.toJsonTree(payload).getAsJsonObject().get("urls").toString();
        }

        public static String ofPath(@NonNull String localKey, @NonNull Gson gson) {
            List<UrlEntry> photoList = new ArrayList<>();
            UrlEntry urlEntry = new UrlEntry();
            urlEntry.url = localKey;
            photoList.add(urlEntry);
            PhotoUrlList payload = new PhotoUrlList();
            payload.urls = photoList;
            return gson.toJsonTree(payload).getAsJsonObject().get("urls").toString();
        }

        @NonNull
        public static List<UrlEntry> collageEntries(@NonNull CollagePagerAdapter collagePagerAdapter) {
            List<UrlEntry> photoList = new ArrayList<>();
            for (int i = 0; i < collagePagerAdapter.getCollageCount(); i++) {
                String srcImg = collagePagerAdapter.getImagePath(i);
                if (!TextUtils.isEmpty(srcImg)) {
                    UrlEntry photo = new UrlEntry();
                    photo.url = "file://" + srcImg;
                    photoList.add(photo);
                }
            }
            return photoList;
        }

        @NonNull
        public static List<String> collageUrls(@NonNull CollagePagerAdapter collagePagerAdapter) {
            List<String> photoList = new ArrayList<>();
            for (int i = 0; i < collagePagerAdapter.getCollageCount(); i++) {
                String srcImg = collagePagerAdapter.getImagePath(i);
                if (!TextUtils.isEmpty(srcImg)) {
                    photoList.add("file://" + srcImg);
                }
            }
            return photoList;
        }

        @Gsonlizable
        public static final class UrlEntry {
            private String url = "";

            private UrlEntry() {
            }
        }
    }

    /**
     * pendingPath holds at most one dump path: save sets it and release takes and clears it.
     */
    public static final class ShareImageState {
        public final AtomicReference<String> pendingPath = new AtomicReference<>();

        public ShareImageState() {
        }

        /**
         * getAndSet(null) means a path is handled once even if release runs twice.
         */
        public void release() {
            String pre = this.pendingPath.getAndSet(null);
            if (!TextUtils.isEmpty(pre)) {
                File file = new File(pre);
                // Deleted when the process exits.
                file.deleteOnExit();
            }
        }

        /**
         * cache() makes the dump run once however many times the Completable is subscribed, and
         * later subscribers get the same result. The work runs on the subscriber's thread, which
         * is io when started from prepareShareImages.
         */
        @NonNull
        public Completable save() {
            return Completable.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    ImageBufferWrapper bufferWrapper = ViewEngine.getInstance().getImageBuffer(-11L);
                    // A millisecond-resolution timestamp names the file inside the temp share
                    // folder.
                    String postfix = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(System.currentTimeMillis());
                    String filePath = TempFolderHelper.getTempFolder() + "/share/";
                    File folder = new File(filePath);
                    // The share folder is created if needed before the buffer is written into it.
                    folder.mkdirs();
                    String fileName = filePath + postfix + ".jpg";
                    bufferWrapper.dumpToFile(fileName);
                    ShareImageState.this.pendingPath.set(fileName);
                }
            }).cache();
        }

        /**
         * Null until save has run, and again after release.
         */
        @Nullable
        public String getPath() {
            return this.pendingPath.get();
        }
    }

    /**
     * brandId, storeId and storeName are read from ConsultationModeUnit when the payload is
     * constructed, not when it is serialized.
     */
    @Gsonlizable
    public static final class ConsultationPayload {
        private final String brandId = ConsultationModeUnit.getBrandId();
        private final String storeId = ConsultationModeUnit.getStoreId();
        private final String storeName = ConsultationModeUnit.getStoreName();
        private final List<String> sources;
        private final List<ShareProduct> products;

        public ConsultationPayload(List<String> sources, List<ShareProduct> products) {
            this.sources = sources;
            this.products = products;
        }
    }

    /**
     * Sent to the page when AI recommendation is off or has no current setting.
     */
    @Gsonlizable
    public static final class ProductPayload {
        private final List<ShareProduct> products;
        private final List<String> photoURL;

        public ProductPayload(List<ShareProduct> products, List<String> photoURL) {
            this.products = products;
            this.photoURL = photoURL;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * products holds the AI-recommended entries and mayAlsoLikes holds the rest, as split by
     * buildSharePayload.
     */
    @Gsonlizable
    public class CollageSharePayload {
        private final List<String> photoURL;
        private final List<ShareProduct> products;
        private final List<ShareProduct> mayAlsoLikes;

        public CollageSharePayload(List<String> photoURL, List<ShareProduct> products, List<ShareProduct> mayAlsoLikes) {
            this.photoURL = photoURL;
            this.products = products;
            this.mayAlsoLikes = mayAlsoLikes;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }

    /**
     * Describes either a single product (first constructor, subProducts null) or a group (second
     * constructor, with only skuType and subProducts). productIcon is the only mutable field, so
     * uploaded icon URLs can be swapped in on copies.
     */
    @Gsonlizable
    public static final class ShareProduct {
        private final String skuType;
        private final String shadeId;
        private final String brandName;
        private final String productName;
        private final String shadeName;
        private final String skuGUID;
        private final String skuItemGUID;
        private final String featureType;
        private final String shopURL;
        private final String cropRule;
        private final List<ShareProduct> subProducts;
        private final List<String> hexColorCodes;
        private String productIcon;

        /**
         * productType is stored as featureType; hair colour sub-products pass a null skuType and a
         * single-entry hex list.
         */
        public ShareProduct(@Nullable String skuType,
                     String shadeId,
                     String productIcon,
                     String brandName,
                     String productName,
                     String shadeName,
                     String skuGuid,
                     String skuItemGuid,
                     String productType,
                     String shopUrl,
                     String cropRule,
                     @Nullable List<String> hex) {
            this.skuType = skuType;
            this.shadeId = shadeId;
            this.productIcon = productIcon;
            this.brandName =brandName;
            this.productName = productName;
            this.shadeName = shadeName;
            this.skuGUID = skuGuid;
            this.skuItemGUID = skuItemGuid;
            this.featureType = productType;
            this.shopURL = shopUrl;
            this.cropRule = cropRule;
            this.hexColorCodes = hex;
            this.subProducts = null;
        }

        /**
         * The group form used for multi-colour hair dye: every field except skuType and
         * subProducts is null.
         */
        public ShareProduct(String skuType, List<ShareProduct> subProducts) {
            this.skuType = skuType;
            this.shadeId = null;
            this.productIcon = null;
            this.brandName = null;
            this.productName = null;
            this.shadeName = null;
            this.skuGUID = null;
            this.skuItemGUID = null;
            this.featureType = null;
            this.shopURL = null;
            this.cropRule = null;
            this.hexColorCodes = null;
            this.subProducts = subProducts;
        }

        /**
         * Deep-copies the hex list and the sub-products, so pairProducts can change icons on the
         * copy without touching entries in productList.
         */
        public ShareProduct(ShareProduct src) {
            this.skuType = src.skuType;
            this.shadeId = src.shadeId;
            this.productIcon = src.productIcon;
            this.brandName =src.brandName;
            this.productName = src.productName;
            this.shadeName = src.shadeName;
            this.skuGUID = src.skuGUID;
            this.skuItemGUID = src.skuItemGUID;
            this.featureType = src.featureType;
            this.shopURL = src.shopURL;
            this.cropRule = src.cropRule;
            this.hexColorCodes = src.hexColorCodes != null ? Lists.newArrayList(src.hexColorCodes) : null;
            this.subProducts = src.subProducts != null ? new ArrayList<>() : null;
            if (src.subProducts != null) {
                for (ShareProduct p : src.subProducts) {
                    subProducts.add(new ShareProduct(p));
                }
            }
        }

        /**
         * Joins two points with a colon. Example: (0,0) and (1,0.75) give "(0.0,0.0):(1.0,0.75)".
         */
        public static String formatCropRule(PointF origin, PointF extent) {
            return formatPoint(origin) + ":" + formatPoint(extent);
        }

        public String getProductIcon() {
            return productIcon;
        }

        public void setProductIcon(String productIcon) {
            this.productIcon = productIcon;
        }

        public List<ShareProduct> getSubProducts() {
            return subProducts;
        }

        /**
         * Uses Java's float-to-string form, so whole numbers keep ".0"; for example 1f prints as
         * "1.0".
         */
        public static String formatPoint(PointF pt) {
            return "(" + pt.x + "," + pt.y + ")";
        }
    }

    /**
     * The only error handler for the merged preparation, so a failure there is logged and nothing
     * else is done.
     */
    public static void logPrepareFailure(Throwable throwable) throws Exception {
        Log.errorThrowable("SharePageWebViewActivity", "prepare image failed", throwable);
    }


    public static void closeSession(Session session) throws Exception {
        session.close();
    }

    /**
     * Both sources are stored in fields before anything subscribes, because bridge handlers use
     * them directly. mergeArrayDelayError lets each source finish even if the other fails. The
     * session opened here is closed in doFinally once both have terminated or the subscription is
     * disposed.
     */
    public final void prepareShareImages() {
        final Session session = support.createAction(0L, 0);
        collageSource = createShareSource();
        detailImageSource = createDetailImageSource();
        support.addDisposable(Completable.mergeArrayDelayError(collageSource, detailImageSource)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> closeSession(session))
                .subscribe(Functions.EMPTY_ACTION, SharePageWebViewActivity::logPrepareFailure)
        );

        // The source is cached, so this second subscription shares the run started above rather
        // than rendering again, and any error it gets is ignored.
        support.addDisposable(detailImageSource.subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    /**
     * Clears the status ids first, then loads templates and waits on collageDone through
     * startCollageCombine. Errors reach the no-collage dialog on the main thread. doOnError sits
     * before cache(), so the dialog shows once while every later subscriber still gets the error.
     */
    public final Completable createCollageSource() {
        return Completable.fromRunnable(SharePageWebViewActivity::clearCollageStatus)
                .andThen(createCollageTemplates()).flatMapCompletable(this::startCollageCombine)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::showNoCollageDialog)
                .cache();
    }

    /**
     * Chooses the source once, when preparation starts; the bridge handlers check the brand
     * setting again each time they run.
     */
    public final Completable createShareSource() {
        if (checkBrandSetting(ConsultationModeUnit.getBrandSetting())) {
            return imageHolder.save();
        }
        return createCollageSource();
    }

    /**
     * Loads the detail rows, then collects products and renders the bitmap on the main thread. It
     * then writes the bitmap on io as a JPEG at quality 90 to a fixed path and records that file.
     * The path is fixed, so each run replaces the previous image.
     */
    public final Completable createDetailImageSource() {
        DetailAdapter detailAdapter = new DetailAdapter(this, BeautifierStateHelper.getLastMakeupState());
        return detailAdapter.loadItems()
                .andThen(Single.fromCallable(() -> renderDetailImage(detailAdapter))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(Schedulers.io())
                        .map(new Function<Bitmap, File>() {
                            @Override
                            public File apply(@io.reactivex.annotations.NonNull Bitmap bitmap) {
                                File file = new File(path());
                                // A failed delete is only logged; the compress call below still
                                // writes to the same path.
                                if (file.exists() && !file.delete()) {
                                    Log.warn(SharePageWebViewActivity.TAG, "outputImage exists but delete failed. path: " + file.getAbsolutePath());
                                }

                                // Creates the parent folder, which may not exist before the first
                                // run.
                                file.getParentFile().mkdirs();
                                Bitmaps.BitmapCodec.JPEG_90.compressToFile(bitmap, file);
                                return file;
                            }

                            public final String path() {
                                return DownloadFolderHelper.getStorageRoot() + "/consultation_look_detail/look_detail.jpg";
                            }
                        })
                        .doOnSuccess(this::setOutputImage)
                        .ignoreElement())
                .cache();
    }

    /**
     * Extras are read before prepareShareImages, and the adapter is created before it, because the
     * collage path needs the adapter. The BACK_TARGET_FINISH key comes from a string resource
     * rather than a literal.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            fromCamera = intent.getBooleanExtra("INTENT_FROM_CAMERA", false);
            finishAllWhenBack = intent.getBooleanExtra("FINISH_ALL_WHEN_BACK", false);
            hideTopBar = intent.getBooleanExtra("HideTopBar", false);
            backTargetFinish = intent.getBooleanExtra(this.getString(R.string.BACK_TARGET_FINISH), false);
            hairCamMode = intent.getBooleanExtra("HairCamMode", false);
            eventPrefix = intent.getStringExtra("EVENT_PREFIX");
        }
        collagePagerAdapter = new CollagePagerAdapter(this);
        prepareShareImages();
    }

    /**
     * Deletes the detail JPEG and marks the buffer dump for deletion at exit. The exported file is
     * deleted unless a mail was requested and not confirmed: mailRequested true with mailSent
     * false keeps it. Its media store entry is removed only if the file delete succeeded.
     */
    @Override
    public void onDestroy() {
        collagePagerAdapter.release();
        if (outputImage != null) {
            FileUtils2.delete(outputImage);
        }
        if (exportedFile != null) {
            if (!mailRequested || mailSent) {
                if (FileUtils2.delete(exportedFile)) {
                    Exporter.deleteFromMediaStore(Globals.getInstance().getContentResolver(), exportedFile);
                }
            }
        }
        imageHolder.release();
        super.onDestroy();
    }

    /**
     * Only PRODUCT and PRODUCTS rows add entries, in adapter order, appended to productList
     * without clearing it first.
     */
    public final void collectDetailProducts(DetailAdapter detailAdapter) {
        for (int i = 0; i < detailAdapter.getItemCount(); i++) {
            DetailAdapter.ViewItem item = detailAdapter.getItem(i);
            switch (item.viewType) {
                case PRODUCT:
                case PRODUCTS:
                    BeautyMode beautyMode = item.item.getBeautyMode();
                    switch (beautyMode) {
                        case HAIR_DYE:
                            // Hair-dye rows carry this setting type; more than one item guid means
                            // several colours, which are grouped under one entry.
                            MakeupLookSettings.PeltaRelSetting peltaRelSetting =
                                    (MakeupLookSettings.PeltaRelSetting) item.item.getSetting();
                            if (peltaRelSetting.getItemGuids().size() > 1) {
                                addHairColorProducts(peltaRelSetting, item);
                            } else {
                                addProductInfo(beautyMode, item);
                            }
                            break;
                        default:
                            addProductInfo(beautyMode, item);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the entry from the row's own display fields, with the row name as skuType, no hex
     * codes, and the row's image region as crop rule.
     */
    public final void addProductInfo(BeautyMode beautyMode, DetailAdapter.ViewItem item) {
        SkuMetadata sourceInfo = item.item.getSkuMetadata();
        SkuMetadata.SkuItem itemInfo = item.item.getSkuItem();
        Pair<PointF, PointF> cropRule = item.item.getImageRegion();
        SharePageWebViewActivity.ShareProduct shareProduct = new SharePageWebViewActivity.ShareProduct(
                item.item.getName(),
                itemInfo != null ? itemInfo.getShadeId() : "",
                item.item.getImagePath(),
                item.item.getBrandName(),
                item.item.getProductName(),
                item.item.getShadeName(),
                sourceInfo.getGuid(),
                itemInfo != null ? itemInfo.getItemGuid() : "",
                beautyMode.getEventFeature().getName(),
                getProductUrl(sourceInfo.getGuid(), itemInfo),
                ShareProduct.formatCropRule(cropRule.first, cropRule.second),
                null);
        productList.add(shareProduct);
    }

    /**
     * Builds one sub-product per item guid, using index i in both the guid list and the colour
     * list, so the two lists are expected to match in length. Each sub-product reuses the row's
     * image region, and the group label is the localized hair colour string upper-cased.
     */
    public final void addHairColorProducts(MakeupLookSettings.PeltaRelSetting settings, DetailAdapter.ViewItem item) {
        List<ShareProduct> list = new ArrayList<>();
        for (int i = 0; i < settings.getItemGuids().size(); i++) {
            String guid = settings.getItemGuids().get(i);
            SkuInfo si = item.item.getSkuInfoFor(guid);
            SkuMetadata.SkuItem sii = si.findItem(guid);
            Pair<PointF, PointF> cropRule = item.item.getImageRegion();
            SharePageWebViewActivity.ShareProduct subProduct = new SharePageWebViewActivity.ShareProduct(
                    null,
                    sii != null ? sii.getShadeId() : "",
                    si.getIconUrl(),
                    si.getBrandName(),
                    !TextUtils.isEmpty(si.getLocalizedName()) ? si.getLocalizedName() : si.getProductName(),
                    getSkuName(guid, BeautyMode.HAIR_DYE, si),
                    si.getGuid(),
                    sii != null ? sii.getItemGuid() : "",
                    BeautyMode.HAIR_DYE.getEventFeature().getName(),
                    getProductUrl(si.getGuid(), sii),
                    ShareProduct.formatCropRule(cropRule.first, cropRule.second),
                    Collections.singletonList(String.format("%06X", settings.getColors().get(i).getColor() & 0xFFFFFF)));
            list.add(subProduct);
        }
        String desc = this.getString(R.string.beautifier_hair_color).toUpperCase(Locale.US);
        SharePageWebViewActivity.ShareProduct p = new SharePageWebViewActivity.ShareProduct(desc, list);
        this.productList.add(p);
    }

    /**
     * Answers page commands for this activity. Replies go through postJsEvent, and combined images
     * are cached per index in imageFutures.
     */
    public class ShareJsBridge extends WebViewerExActivity.BaseJsBridge {
        private final Gson gson = json.GsonHelper.gson;
        public final SparseArray<Single<File>> imageFutures = new SparseArray<>();
        /**
         * Only this bridge's own actions; getActions appends them after the base actions.
         */
        public final List<WebViewerExActivity.JsAction> actions;

        public ShareJsBridge(@NonNull Activity activity, WebView webView) {
            super(activity, webView);
            this.actions = Lists.newArrayList(
                    new WebViewerExActivity.JsAction("setCollage"),
                    new WebViewerExActivity.JsAction("setAllCollage"),
                    new WebViewerExActivity.JsAction("setLookDetail"),
                    new WebViewerExActivity.JsAction("backToCamera"),
                    new WebViewerExActivity.JsAction("backToLauncher"),
                    new WebViewerExActivity.JsAction("shareTo"),
                    new WebViewerExActivity.JsAction("uploadCollage"),
                    new WebViewerExActivity.JsAction("sendMail"),
                    new WebViewerExActivity.JsAction("print"),
                    new WebViewerExActivity.JsAction("isEU"),
                    new WebViewerExActivity.JsAction("setLookDetailWithJSON"),
                    new WebViewerExActivity.JsAction("setProductInfo"),
                    new WebViewerExActivity.JsAction("sendMailForWebGetPhoto"),
                    new WebViewerExActivity.JsAction("showWebPageQRCode"),
                    new WebViewerExActivity.JsAction("returnAIPage"),
                    new WebViewerExActivity.JsAction("getEventPrefix"),
                    new WebViewerExActivity.JsAction("genericSendMail"),
                    new WebViewerExActivity.JsAction("setLookDetailWithJSONOnline"),
                    new WebViewerExActivity.JsAction("setAllCollageOnline")
            );
        }

        /**
         * Called from JavaScript on a WebView background thread, not the main thread. Commands
         * match case-insensitively, and unknown ones fall through to the base bridge. Several
         * commands ignore params.
         */
        @Override
        @JavascriptInterface
        public void action(String command, String params) {
            Log.debug("SharePageWebViewActivity", "action command " + command + " params " + params);
            if ("setCollage".equalsIgnoreCase(command)) {
                setCollage(params);
            } else if ("setAllCollage".equalsIgnoreCase(command)) {
                setAllCollage(params);
            } else if ("setLookDetail".equalsIgnoreCase(command)) {
                setLookDetail(params);
            } else if ("backToCamera".equalsIgnoreCase(command)) {
                backToCamera();
            } else if ("shareTo".equalsIgnoreCase(command)) {
                shareTo(params);
            } else if ("uploadCollage".equalsIgnoreCase(command)) {
                uploadCollage(params);
            } else if ("sendMail".equalsIgnoreCase(command)) {
                sendMail(params);
            } else if ("print".equalsIgnoreCase(command)) {
                printCollage(params);
            } else if ("backToLauncher".equalsIgnoreCase(command)) {
                backToLauncher();
            } else if ("isEU".equalsIgnoreCase(command)) {
                checkEuStatus(params);
            } else if ("setLookDetailWithJSON".equalsIgnoreCase(command)) {
                setLookDetailFlow();
            } else if ("setProductInfo".equalsIgnoreCase(command)) {
                setProductInfo();
            } else if ("sendMailForWebGetPhoto".equalsIgnoreCase(command)) {
                sendPhotoByMailRequest(params);
            } else if ("showWebPageQRCode".equalsIgnoreCase(command)) {
                showWebPageQrCode(params);
            } else if ("returnAIPage".equalsIgnoreCase(command)) {
                returnToQrCode();
            } else if ("getEventPrefix".equalsIgnoreCase(command)) {
                notifyEventPrefix();
            } else if ("genericSendMail".equalsIgnoreCase(command)) {
                sendGenericMailRequest(params);
            } else if ("setLookDetailWithJSONOnline".equalsIgnoreCase(command)) {
                setOnlineDetail();
            } else if ("setAllCollageOnline".equalsIgnoreCase(command)) {
                setAllCollageOnline(params);
            } else {
                super.action(command, params);
            }
        }


        /**
         * Setting backToCamera first makes handleBackPressed skip WebView history and leave the
         * page.
         */
        private void onPrintBackPlaceholder() {
            backToCamera = true;
            handleBackPressed();
        }

        /**
         * With backToLauncher set, handleBackPressed starts the launcher in a fresh task and
         * finishes.
         */
        private void finishToLauncher() {
            backToLauncher = true;
            handleBackPressed();
        }

        /**
         * Uses each collage's sourceUrl, not its local image path, together with the current
         * productList.
         */
        private JSEventHandler.JsEvent buildPrintRequest() throws Exception {
            List<String> collages = Lists.newArrayList();
            for (int i = 0; i < collagePagerAdapter.getCollageCount(); i++) {
                String path = collagePagerAdapter.getCollage(i).sourceUrl;
                collages.add(path);
            }

            ConsultationPayload payload = new ConsultationPayload(collages, productList);
            return JsCommands.setLookDetail(gson.toJson(payload));
        }

        /**
         * Posted to the main thread because the JavaScript thread must not touch the WebView or
         * run back navigation.
         */
        public final void backToCamera() {
            MainThread.post(this::onPrintBackPlaceholder);
        }

        public final void backToLauncher() {
            MainThread.post(this::finishToLauncher);
        }

        @Override
        public List<WebViewerExActivity.JsAction> getActions() {
            return Lists.newArrayList(Iterables2.concatPair(super.getActions(), actions));
        }

        private void onCollageAndDetailDone() throws Exception {
            postJsEvent(this::buildPrintRequest);
        }

        /**
         * Replies only after both collageDone and detailDone complete. Errors are ignored, so a
         * failure of either leaves the page without a reply, and in photo-only mode collageDone
         * never terminates.
         */
        public final void setLookDetailFlow() {
            SharePageWebViewActivity.this.support.addDisposable(Completable.mergeArrayDelayError(collageDone, detailDone)
                    .doOnComplete(this::onCollageAndDetailDone)
                    .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer())
            );
        }

        /**
         * Waits for the share source, uploads the collages or the buffer dump, then sends the
         * remote URLs as a JSON array. Any failure sends the failure event instead.
         */
        public final void setAllCollageOnline(String params) {
            TargetRequest request = gson.fromJson(params, TargetRequest.class);
            SharePageWebViewActivity.this.support.addDisposable(collageSource.subscribeOn(Schedulers.io())
                    .andThen(Single.defer(this::collectCollageUris))
                    .doOnSuccess((data) -> onCollageUrisReady(request, data))
                    .subscribe(Functions.emptyConsumer(),
                            this::onAllCollageOnlineFailed));
        }

        /**
         * Photo-only mode contributes the single dump path; collage mode contributes every adapter
         * image path in index order.
         */
        private SingleSource<List<String>> collectCollageUris() throws Exception {
            Collection<String> paths = new ArrayList<>();
            if (!checkBrandSetting(ConsultationModeUnit.getBrandSetting())) {
                for (int i = 0; i < collagePagerAdapter.getCollageCount(); i++) {
                    String path = collagePagerAdapter.getImagePath(i);
                    paths.add(path);
                }
            } else {
                paths.add(imageHolder.getPath());
            }

            return ListenableFutures.fromListenableFuture(collectProductUris(paths), CallingThread.ANY);
        }

        private void onCollageUrisReady(TargetRequest request, List<String> uri) throws Exception {
            final String params = PhotoUrlList.ofUrls(uri, gson);
            postJsEvent(() -> buildAllCollageOnlineResult(params, request));
        }

        private void onAllCollageOnlineFailed(Throwable throwable) throws Exception {
            postJsEvent(JsCommands::setAllCollageOnlineFailure);
        }

        /**
         * Waits for the share source; errors are ignored, so a failed source gives no reply.
         */
        public final void setCollage(String params) {
            UploadRequest request = gson.fromJson(params, UploadRequest.class);
            SharePageWebViewActivity.this.support.addDisposable(collageSource.subscribe(
                    () -> loadCardPhoto(request),
                    Functions.emptyConsumer()));
        }

        /**
         * photoNumber indexes the adapter in collage mode and is ignored in photo-only mode; an
         * empty path sends no reply.
         */
        private void loadCardPhoto(UploadRequest request) throws Exception {
            String path;
            if (!checkBrandSetting(ConsultationModeUnit.getBrandSetting())) {
                path = collagePagerAdapter.getImagePath(request.photoNumber);
            } else {
                path = imageHolder.getPath();
            }

            if (!TextUtils.isEmpty(path)) {
                postJsEvent(() -> buildPhotoRequest(request, path));
            }
        }

        private JSEventHandler.JsEvent buildPhotoRequest(UploadRequest request, String path) throws Exception {
            String photoGuid = getCollagePath(request.photoNumber);

            if (!TextUtils.isEmpty(photoGuid)) {
                new YMKGetPhotoEvent.GetPhotoBuilder(YMKGetPhotoEvent.Type.CARD_SHOW)
                        .setCardId(photoGuid)
                        .send();
            }

            JSEventHandler.JsEvent result = JsCommands.setImage("file://" + path, request.targetId);
            return result;
        }

        public final void setAllCollage(String params) {
            final TargetRequest request = gson.fromJson(params, TargetRequest.class);
            SharePageWebViewActivity.this.support.addDisposable(collageSource.subscribe(() -> prepareProductPrint(request),
                    Functions.emptyConsumer()));
        }

        /**
         * In photo-only mode with no saved path it throws instead of replying. An empty collage
         * payload also sends nothing.
         */
        private void prepareProductPrint(TargetRequest request) throws Exception {
            String photoPayload;
            if (!checkBrandSetting(ConsultationModeUnit.getBrandSetting())) {
                photoPayload = PhotoUrlList.ofCollage(collagePagerAdapter, gson);
            } else if (!StringUtils2.isEmpty(imageHolder.getPath())) {
                photoPayload = PhotoUrlList.ofPath(imageHolder.getPath(), gson);
            } else {
                throw new IllegalArgumentException("image path is empty");
            }

            if (!StringUtils2.isEmpty(photoPayload)) {
                final String payload = photoPayload;
                postJsEvent(() -> buildAllCollageResult(payload, request));
            }
        }

        /**
         * Waits on collageSource rather than collageDone, which only terminates on the collage
         * path, and on detailDone. It then moves to io because buildSharePayload asserts a worker
         * thread.
         */
        public final void setProductInfo() {
            SharePageWebViewActivity.this.support.addDisposable(Completable.mergeArrayDelayError(collageSource, detailDone)
                    .observeOn(Schedulers.io())
                    .subscribe(this::sendCollagePayload, Functions.emptyConsumer())
            );
        }

        /**
         * Waits for collages and products, uploads each product's icon on io, puts the returned
         * URLs onto the products, and replies with the collage source URLs. Any failure sends the
         * failure event.
         */
        public final void setOnlineDetail() {
            SharePageWebViewActivity.this.support.addDisposable(Completable.mergeArrayDelayError(collageDone, detailDone)
                    .subscribeOn(Schedulers.io())
                    .andThen(Single.defer(this::buildCollageSource))
                    .doOnSuccess(this::updateProductIcons)
                    .subscribe(Functions.emptyConsumer(), this::onSharePayloadError));
        }

        /**
         * Contributes one entry per productList item; group entries have no icon and contribute
         * null.
         */
        private SingleSource<List<String>> buildCollageSource() throws Exception {
            Collection<String> sources = new ArrayList<>();
            for (ShareProduct source : productList) {
                sources.add(source.getProductIcon());
            }
            return ListenableFutures.fromListenableFuture(collectProductUris(sources), CallingThread.ANY);
        }

        /**
         * The list is copied but its elements are not, so setting icons here also changes the
         * entries in productList. The i-th URL goes to the i-th product.
         */
        private void updateProductIcons(List<String> localUrls) throws Exception {
            List<ShareProduct> orderedProductList = new ArrayList<>(productList);
            for (int i = 0; i < localUrls.size(); i++) {
                orderedProductList.get(i).setProductIcon(localUrls.get(i));
            }

            List<String> collages = Lists.newArrayList();
            for (int i = 0; i < collagePagerAdapter.getCollageCount(); i++) {
                String path = collagePagerAdapter.getCollage(i).sourceUrl;
                collages.add(path);
            }

            ConsultationPayload payload = new ConsultationPayload(collages, orderedProductList);
            postJsEvent(() -> buildSharePayloadRequest(payload));
        }

        private void onSharePayloadError(Throwable throwable) throws Exception {
            postJsEvent(JsCommands::setLookDetailOnlineFailure);
        }

        private JSEventHandler.JsEvent buildSharePayloadRequest(ConsultationPayload payload) throws Exception {
            return JsCommands.setLookDetailOnline(gson.toJson(payload));
        }

        /**
         * Photo-only mode needs a saved dump path and throws without one. The AI payload is used
         * only when AI recommendation is enabled and a setting is current; otherwise productList
         * is sent as is.
         */
        private void sendCollagePayload() throws Exception {
            if (checkBrandSetting(ConsultationModeUnit.getBrandSetting())) {
                if (TextUtils.isEmpty(imageHolder.getPath())) {
                    String message = "image path is empty";
                    throw new IllegalArgumentException(message);
                }
            }

            List<String> photoURL;
            if (checkBrandSetting(ConsultationModeUnit.getBrandSetting())) {
                photoURL = Collections.singletonList(imageHolder.getPath());
            } else {
                photoURL = PhotoUrlList.collageUrls(collagePagerAdapter);
            }

            String payload;
            if (ConsultationModeUnit.getBrandSetting().isAiRecommendEnabled()
                    && ConsultationModeUnit.AiRecommendHelper.getCurrent() != ConsultationModeUnit.AiRecommendHelper.AiSetting.EMPTY) {
                payload = buildSharePayload(ConsultationModeUnit.AiRecommendHelper.getCurrent().getProducts(), photoURL)
                        .toJson();
            } else {
                Log.debug(TAG, new ProductPayload(productList, photoURL).toJson());
                payload = new ProductPayload(productList, photoURL)
                        .toJson();
            }

            postJsEvent(() -> buildShareCollageUrl(payload));
        }

        private JSEventHandler.JsEvent buildShareCollageUrl(String payload) throws Exception {
            // The second argument is 1 for the staging server and 0 otherwise.
            return JsCommands.setProductInfo(payload, YMKNetworkAPI.isStagingServer() ? 1 : 0);
        }

        private JSEventHandler.JsEvent buildAllCollageResult(String payload, TargetRequest request) throws Exception {
            return JsCommands.setAllCollage(payload, request.targetId);
        }

        private JSEventHandler.JsEvent buildAllCollageOnlineResult(String payload, TargetRequest request) throws Exception {
            return JsCommands.setAllCollageOnline(payload, request.targetId);
        }

        /**
         * Builds or reuses the combined image for the index, uploads it, and replies with the
         * remote URL or with a failure carrying targetId. The fresh output file is used only if no
         * image is cached for that index yet.
         */
        public final void uploadCollage(String params) {
            UploadRequest request = gson.fromJson(params, UploadRequest.class);
            SharePageWebViewActivity.this.support.addDisposable(getOrLoadImage(request.photoNumber, createOutputFile())
                    .flatMap(shareImageUnit::uploadShareImage)
                    .subscribe(uri -> onUploadSuccess(request, uri),
                            throwable -> onUploadFailed(request, throwable)));
        }

        private void onUploadSuccess(UploadRequest request, Uri uri) throws Exception {
            postJsEvent(() -> buildUploadedRequest(uri, request));
        }

        private JSEventHandler.JsEvent buildUploadedRequest(Uri uri, UploadRequest request) throws Exception {
            Log.debug(TAG, "uploadCollage success url=" + uri + ", photo number=" + request.photoNumber);
            // The QR event is sent only while the activity is not paused; the reply is sent either
            // way.
            if (!support.isPaused()) {
                new YMKGetPhotoEvent.GetPhotoBuilder(YMKGetPhotoEvent.Type.QRCODE_SHOW)
                        .setOperation(YMKGetPhotoEvent.Operation.QRCODE_SHOW)
                        .setCardId(getCollagePath(request.photoNumber))
                        .send();
            }
            return JsCommands.setImage(uri.toString(), request.targetId);
        }

        private void onUploadFailed(UploadRequest request, Throwable throwable) throws Exception {
            Log.errorThrowable(TAG, "uploadCollage success failed", throwable);
            postJsEvent(() -> buildUploadFailedResult(request));
        }

        private JSEventHandler.JsEvent buildUploadFailedResult(UploadRequest request) throws Exception {
            return JsCommands.onFailed(request.targetId);
        }

        /**
         * Replies at once, without waiting for any preparation.
         */
        public final void checkEuStatus(String params) {
            TargetRequest request = gson.fromJson(params, TargetRequest.class);
            postJsEvent(() -> buildEuResult(request));
        }

        private JSEventHandler.JsEvent buildEuResult(TargetRequest request) throws Exception {
            Locale locale = LocaleUtils2.getLocale();
            // Falls back to the default locale when none is set, then checks the country code
            // against the EU list.
            String region = (locale == null ? LocaleUtils2.getDefaultLocale() : locale).getCountry();
            return JsCommands.isEU(request.targetId, PrivacyRegionUtils.isEuCountry(region));
        }

        /**
         * An unknown media name gives a null target, and nothing is shared; the work moves to the
         * main thread.
         */
        public final void shareTo(String params) {
            ShareRequest request = gson.fromJson(params, ShareRequest.class);
            ShareUtils.Target target = request.resolveTarget();
            getCollagePath(request.photoNumber);

            if (target != null) {
                MainThread.post(() -> shareToTarget(request, target));
            }
        }

        /**
         * A null file means the combined image goes to a new path in the export folder. The
         * session closes once the image finishes or fails, and the result is observed on the main
         * thread, where the share starts or the error dialog shows.
         */
        private void shareToTarget(ShareRequest request, ShareUtils.Target target) {
            Session session = SharePageWebViewActivity.this.support.createAction(0L, 0);
            SharePageWebViewActivity.this.support.addDisposable(getOrLoadImage(request.photoNumber, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doAfterTerminate(session::close)
                    .subscribe(file -> shareFile(target, file), this::logExportFailure));
        }

        private void shareFile(ShareUtils.Target target, File file) throws Exception {
            ShareUtils.ShareContent.ShareContentBuilder builder = new ShareUtils.ShareContent.ShareContentBuilder()
                    .setUri(Uri.fromFile(file))
                    .setTarget(target);
            // Only email shares get the brand's subject and body text.
            if (ShareUtils.Target.EMAIL == target) {
                builder.setSubject(ConsultationModeUnit.getBrandSetting().getEmailSubject())
                        .setContent(ConsultationModeUnit.getBrandSetting().getEmailContent());
            }
            ShareUtils.ShareContent info = builder.build();
            ShareUtils.share(SharePageWebViewActivity.this, info);
        }

        /**
         * mailRequested is set before anything else, so onDestroy keeps the exported file while
         * the mail is pending. The flow combines the image, sends the card event, collects SKU
         * info, uploads and mails, logs the result, then marks the mail sent. Errors are ignored,
         * so mailSent stays false.
         */
        public final void sendMail(String params) {
            mailRequested = true;
            MailRequest mailRequest = gson.fromJson(params, MailRequest.class);
            SharePageWebViewActivity.this.support.addDisposable(getOrLoadImage(mailRequest.photoNumber, createOutputFile())
                    .flatMapCompletable(new Function<File, CompletableSource>() {
                        // Reads only PRODUCT rows, and only when a product section exists; rows
                        // whose object comes out empty are skipped.
                        private JSONArray collectSkuInfo(DetailAdapter detailAdapter) throws Exception {
                            JSONArray jsonArray = new JSONArray();
                            if (detailAdapter.hasProductSection()) {
                                for (int i = 0; i < detailAdapter.getItemCount(); i++) {
                                    DetailAdapter.ViewItem item = detailAdapter.getItem(i);
                                    if (item.viewType == DetailAdapter.ViewType.PRODUCT && createSkuInfo(item.item).length() > 0) {
                                        jsonArray.put(createSkuInfo(item.item));
                                    }
                                }
                            }
                            return jsonArray;
                        }

                        @Override
                        public CompletableSource apply(File file) {
                            String photoGuid = getCollagePath(mailRequest.photoNumber);

                            if (!TextUtils.isEmpty(photoGuid)) {
                                new YMKGetPhotoEvent.GetPhotoBuilder(YMKGetPhotoEvent.Type.CARD_USED)
                                        .setCardId(photoGuid)
                                        .setOperation(YMKGetPhotoEvent.Operation.SEND)
                                        .send();
                            }

                            return loadSkuInfos()
                                    .flatMap(array -> sendMailWithSkuInfo(file, mailRequest, array))
                                    .doOnSuccess(content -> logMailEvent(content))
                                    .toCompletable();
                        }

                        // Takes the first non-empty link among the product, more-info and default
                        // links. Example: an empty product link with a set more-info link uses the
                        // more-info link. A link whose host matches the redirect host resource is
                        // replaced by its RedirectUrl parameter. Any exception is logged, and the
                        // partly filled object is returned.
                        public final JSONObject createSkuInfo(DetailAdapter.DetailItem item) {
                            JSONObject skuInfo = new JSONObject();
                            try {
                                skuInfo.put("product", item.getProductName());
                                skuInfo.put("shade", item.getShadeName());
                                SkuUnit2.SkuItem<?> skuItem = (SkuUnit2.SkuItem<?>) item.getSelectable();
                                String link = "";

                                if (skuItem.hasProductLink() && isValidUri(skuItem.getProductLink())) {
                                    link = skuItem.getProductLink().toString();
                                } else if (skuItem.hasMoreInfoLink() && isValidUri(skuItem.getMoreInfoLink())) {
                                    link = skuItem.getMoreInfoLink().toString();
                                } else if (skuItem.hasDefaultLink() && isValidUri(skuItem.getDefaultLink())) {
                                    link = skuItem.getDefaultLink().toString();
                                }

                                if (!TextUtils.isEmpty(link)) {
                                    Uri uri = Uri.parse(link);
                                    String host = uri.getHost();
                                    skuInfo.put("link", SharePageWebViewActivity.this.getString(R.string.host_redirect).equals(host) ? uri.getQueryParameter("RedirectUrl") : link);
                                }
                            } catch (Throwable t) {
                                Log.infoThrowable(TAG, "createSkuInfo exception", t);
                            }
                            return skuInfo;
                        }

                        // Uses a new adapter built from the last makeup state, separate from the
                        // one that rendered the detail image.
                        public final Single<JSONArray> loadSkuInfos() {
                            DetailAdapter detailAdapter = new DetailAdapter(SharePageWebViewActivity.this, BeautifierStateHelper.getLastMakeupState());
                            return detailAdapter.loadItems().andThen(Single.fromCallable(() -> collectSkuInfo(detailAdapter)));
                        }

                        private SingleSource<SendEmailRequest.EmailContent> sendMailWithSkuInfo(File file, MailRequest request, JSONArray skuInfo) throws Exception {
                            return shareImageUnit.uploadAndSendMail(file, request.email, skuInfo, request.receiveFlag);
                        }

                        private void logMailEvent(SendEmailRequest.EmailContent content) throws Exception {
                            new PhotoDetailEvent.PhotoDetailBuilder(content.mailId, content.mailType).send();
                        }

                        public final boolean isValidUri(URI uri) {
                            return uri != null && !uri.toString().isEmpty();
                        }
                    }).subscribe(this::markMailSent, Functions.emptyConsumer()));
        }

        private void markMailSent() throws Exception {
            mailSent = true;
        }

        private void onMailFailed(Throwable throwable) throws Exception {
            Log.debug(TAG, "Something wrong when sent photo");
        }

        private void onMailSent(String ignore) throws Exception {
            Log.debug(TAG, "Sent photo by email success");
        }

        /**
         * Mails the photo URL the page supplies, so no local image is combined; the request runs
         * on io and its result is only logged.
         */
        public final void sendPhotoByMailRequest(String params) {
            SendMailRequest request = gson.fromJson(params, SendMailRequest.class);
            SendEmailRequest.EmailContent content =
                    new SendEmailRequest.Builder(
                            request.email,
                            ConsultationModeUnit.getBrandSetting().getBrandId(),
                            request.getPhotoURL)
                            .setReceiveFlag(request.receiveFlag)
                            .setSmtpServer(request.smtpServer)
                            .build();
            SharePageWebViewActivity.this.support.addDisposable(RequestBuilderHelper.sendEmail(content)
                    .execute(NetworkTaskProvider.get(), Schedulers.io())
                    .subscribe(this::onMailSent,
                            this::onMailFailed)
            );
        }

        /**
         * A null file means the combined image goes to a new export-folder path when it is first
         * built.
         */
        public final void sendGenericMailRequest(String params) {
            ConsultationShareImageUnit.GenericSendMailParam param = gson.fromJson(params, ConsultationShareImageUnit.GenericSendMailParam.class);
            SharePageWebViewActivity.this.support.addDisposable(getOrLoadImage(param.getPhotoNumber(), null)
                    .flatMapCompletable(file -> scheduleCollageMail(param, file))
                    .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        }

        /**
         * The nanoTime folder gives each call its own path; the parent folder is created here
         * before the file is used.
         */
        public final File createOutputFile() {
            String path = DownloadFolderHelper.getStorageRoot() + "/consultation_share_image/" + System.nanoTime() + "/look_detail.jpg";
            File file = new File(path);
            file.getParentFile().mkdirs();
            return file;
        }

        /**
         * The file path is resolved first, and an empty path gives no reply. The chain then
         * uploads the image, builds an AI or product-icon payload from its URL, requests a uuid
         * and replies with the QR page data. aiFlag is fixed before the upload starts.
         */
        public final void showWebPageQrCode(String params) {
            PhotoIndexRequest request = gson.fromJson(params, PhotoIndexRequest.class);

            String filePath;
            if (!checkBrandSetting(ConsultationModeUnit.getBrandSetting())) {
                filePath = collagePagerAdapter.getImagePath(request.resolvePhotoIndex());
            } else {
                filePath = imageHolder.getPath();
            }

            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            final boolean aiFlag = ConsultationModeUnit.getBrandSetting().isAiRecommendEnabled()
                    && ConsultationModeUnit.AiRecommendHelper.getCurrent() != ConsultationModeUnit.AiRecommendHelper.AiSetting.EMPTY;
            SharePageWebViewActivity.this.support.addDisposable(shareImageUnit.uploadShareImage(new File(filePath))
                    .map(Uri::toString)
                    .flatMap((url) -> createUploadSource(aiFlag, url))
                    .flatMap((payload) -> createUuid(payload))
                    .subscribe((response) -> onPhotoUrlReady(request, response),
                            (e) -> onQrCodeError(request, e))
            );
        }

        private Single<UuidResponse> createUuid(String payload) throws Exception {
            return new Factory.UuidRequest(ConsultationModeUnit.getBrandSetting().getBrandId(), payload).request();
        }

        private void onPhotoUrlReady(PhotoIndexRequest request, UuidResponse response) throws Exception {
            Log.debug(TAG, "getPhotoWebPageURL: " + ConsultationModeUnit.getBrandSetting().getWebPageForGetPhotoUrl()
                    + "\nuuid: " + response.getUuid() + "\nuiId: " + request.uiId);
            postJsEvent(() -> buildPhotoRequestUrl(response, request));
        }

        /**
         * The staging flag is 1 for the staging server and 0 otherwise, as in the product info
         * reply.
         */
        private JSEventHandler.JsEvent buildPhotoRequestUrl(UuidResponse response, PhotoIndexRequest request) throws Exception {
            JSEventHandler.JsEvent result = JsCommands.showWebPageQRCode(
                    ConsultationModeUnit.getBrandSetting().getWebPageForGetPhotoUrl(), response.getUuid(), request.uiId,
                    YMKNetworkAPI.isStagingServer() ? 1 : 0);
            return result;
        }

        /**
         * Logs the error and answers the page's uiId with a failure.
         */
        private void onQrCodeError(PhotoIndexRequest request, Throwable throwable) throws Exception {
            Log.infoThrowable(TAG, "Something wrong when showWebPageQRCode", throwable);
            postJsEvent(() -> buildQrCodeFallback(request));
        }

        private JSEventHandler.JsEvent buildQrCodeFallback(PhotoIndexRequest request) throws Exception {
            JSEventHandler.JsEvent result = JsCommands.onFailed(request.uiId);
            return result;
        }

        /**
         * With the AI flag, the payload comes from the AI products; otherwise each entry in
         * productList has its icons uploaded.
         */
        private Single<String> createUploadSource(boolean isAiRecommend, String url) throws Exception {
            return isAiRecommend
                    ? buildAiPayload(ConsultationModeUnit.AiRecommendHelper.getCurrent().getProducts(), url)
                    : uploadProductIcons(productList, url);
        }

        /**
         * Runs on the JavaScript thread; it starts the promotion page with the return-to-QR flag
         * and finishes this activity.
         */
        public final void returnToQrCode() {
            Log.debug(TAG, "returnToQRCode");
            Intent intent = new Intent(SharePageWebViewActivity.this, PromotionWebViewerActivity.class)
                    .putExtra("AI_RECOMMEND_RETURN_TO_QR_CODE", true);
            SharePageWebViewActivity.this.startActivity(intent);
            SharePageWebViewActivity.this.finish();
        }

        public final void notifyEventPrefix() {
            if (!TextUtils.isEmpty(eventPrefix)) {
                postJsEvent(this::fetchEventPrefix);
            }
        }

        private JSEventHandler.JsEvent fetchEventPrefix() throws Exception {
            return JsCommands.setEventPrefix(eventPrefix);
        }

        /**
         * Waits for the whole detail source, so outputImage has been written by the time the reply
         * is built.
         */
        public final void setLookDetail(String params) {
            TargetRequest request = gson.fromJson(params, TargetRequest.class);
            SharePageWebViewActivity.this.support.addDisposable(detailImageSource.subscribe(() -> sendLookDetail(request), Functions.emptyConsumer()));
        }

        private void sendLookDetail(TargetRequest request) throws Exception {
            postJsEvent(() -> buildLookDetailResult(request));
        }

        private JSEventHandler.JsEvent buildLookDetailResult(TargetRequest request) throws Exception {
            return JsCommands.setImage(outputImage.getAbsolutePath(), request.targetId);
        }

        /**
         * Sends the print event with the page index when a guid exists for the index. It then
         * combines the image on io and prints it on the main thread; errors are ignored.
         */
        public final void printCollage(String params) {
            UploadRequest request = gson.fromJson(params, UploadRequest.class);
            String photoGuid = getCollagePath(request.photoNumber);

            if (!TextUtils.isEmpty(photoGuid)) {
                new YMKGetPhotoEvent.GetPhotoBuilder(YMKGetPhotoEvent.Type.CARD_USED)
                        .setCardId(photoGuid)
                        .setOperation(YMKGetPhotoEvent.Operation.PRINT)
                        .setPageIndex(request.pageIndex)
                        .send();
            }

            SharePageWebViewActivity.this.support.addDisposable(getCombinedBitmap(
                    request.photoNumber,
                    ConsultationModeUnit.getBrandSetting())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(this::saveCollageBitmap)
                    .subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer())
            );
        }

        /**
         * Deferred, so the collage path and brand settings are read when the Single is subscribed,
         * on io here.
         */
        public final Single<Bitmap> getCombinedBitmap(int photoIndex, ConsultationModeUnit.BrandSetting brandSetting) {
            return Single.defer(() -> createLookImage(photoIndex, brandSetting));
        }

        /**
         * Always uses the adapter's collage, even in photo-only mode. The brand size is applied
         * when valid, with the print border as padding, the logo at the bottom when enabled, and
         * the detail image at the side once it exists.
         */
        private SingleSource<Bitmap> createLookImage(int collageIndex, ConsultationModeUnit.BrandSetting brandSetting) throws Exception {
            String filePath = collagePagerAdapter.getImagePath(collageIndex);
            if (TextUtils.isEmpty(filePath)) {
                return Single.error(new RuntimeException("collage image path is empty"));
            }

            BitmapCombiner.Builder builder = null;
            if (brandSetting.hasValidSize()) {
                builder = new BitmapCombiner.Builder(
                        BitmapFactory.decodeFile(filePath),
                        brandSetting.getWidth(),
                        brandSetting.getHeight());
            } else {
                builder = new BitmapCombiner.Builder(BitmapFactory.decodeFile(filePath));
            }

            builder.setOrientation(brandSetting.isPortraitOrientation() ? BitmapCombiner.Orientation.PORTRAIT : BitmapCombiner.Orientation.LANDSCAPE)
                    .setPadding(brandSetting.getPrintBorderArea());
            if (brandSetting.isCoBrandingLogoVisible()) {
                String logoPath = QuickLaunchPreferenceHelper.ConsultationPrefs.getLogoPath();
                if (!TextUtils.isEmpty(logoPath)) {
                    builder.setBottomBitmap(BitmapFactory.decodeFile(logoPath));
                }
            }

            if (brandSetting.isProductDetailVisible() && outputImage != null) {
                builder.setSideBitmap(BitmapFactory.decodeFile(outputImage.getAbsolutePath()));
            }

            return builder.build()
                    .buildAsync();
        }

        private CompletableSource saveCollageBitmap(Bitmap bitmap) throws Exception {
            return Completable.fromRunnable(() -> saveCollageToGallery(bitmap));
        }

        /**
         * Prints the bitmap scaled to fit the page, and skips a bitmap that BitmapUtils reports
         * invalid.
         */
        private void saveCollageToGallery(Bitmap bitmap) {
            PrintHelper printHelper = new PrintHelper(SharePageWebViewActivity.this);
            printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);

            if (BitmapUtils.isValid(bitmap)) {
                printHelper.printBitmap("Perfect Sweet Makeup Collage", bitmap);
            }
        }

        /**
         * Runs on the main thread because of observeOn, so the error dialog can be shown directly.
         */
        private void logExportFailure(Throwable throwable) throws Exception {
            Log.errorThrowable(TAG, "export image failed", throwable);
            new AlertDialog.Builder(SharePageWebViewActivity.this)
                    .setMessage(R.string.more_error)
                    .show();
        }

        /**
         * Synchronized because it is called from the JavaScript thread and from Rx threads. An
         * empty brand setting returns an error that is not cached. Entries are keyed by index
         * alone, so the file argument matters only to the call that creates the entry.
         */
        public final synchronized Single<File> getOrLoadImage(int index, @Nullable File file) {
            ConsultationModeUnit.BrandSetting brandSetting = ConsultationModeUnit.getBrandSetting();
            if (ConsultationModeUnit.isEmpty(brandSetting)) {
                return Single.error(new RuntimeException("brand setting is empty!"));
            }

            Single<File> cache = imageFutures.get(index);
            if (cache == null) {
                cache = createImageFuture(index, brandSetting, file);
                imageFutures.append(index, cache);
            }

            return cache;
        }

        /**
         * Deferred and cached, so the image is combined once per index for all subscribers.
         * Success records exportedFile and failure removes the entry. Example: if index 2 fails,
         * the next request for index 2 builds it again.
         */
        @NonNull
        public final Single<File> createImageFuture(final int collageIndex, final ConsultationModeUnit.BrandSetting brandSetting, final @Nullable File file) {
            return Single.defer(() -> combineCollageImage(brandSetting, collageIndex, file))
                    .doOnSuccess(this::storeExportedFile)
                    .doOnError(throwable -> removeFailedImage(collageIndex, throwable))
                    .cache();
        }

        /**
         * Uses the dump path in photo-only mode and the adapter image otherwise. Unlike the print
         * image, it applies no brand size or padding, only orientation, logo and side detail.
         */
        private SingleSource<File> combineCollageImage(ConsultationModeUnit.BrandSetting brandSetting, int collageIndex, @Nullable File targetFile) throws Exception {
            String filePath;
            if (!checkBrandSetting(brandSetting)) {
                filePath = collagePagerAdapter.getImagePath(collageIndex);
            } else {
                filePath = imageHolder.getPath();
            }

            if (TextUtils.isEmpty(filePath)) {
                return Single.error(new RuntimeException("collage image path is empty"));
            }

            BitmapCombiner.Builder builder = new BitmapCombiner.Builder(BitmapFactory.decodeFile(filePath))
                    .setOrientation(brandSetting.isPortraitOrientation() ? BitmapCombiner.Orientation.PORTRAIT : BitmapCombiner.Orientation.LANDSCAPE);
            if (brandSetting.isCoBrandingLogoVisible()) {
                String logoPath = QuickLaunchPreferenceHelper.ConsultationPrefs.getLogoPath();
                if (!TextUtils.isEmpty(logoPath)) {
                    builder.setBottomBitmap(BitmapFactory.decodeFile(logoPath));
                }
            }

            if (brandSetting.isProductDetailVisible() && outputImage != null) {
                builder.setSideBitmap(BitmapFactory.decodeFile(outputImage.getAbsolutePath()));
            }

            return builder.build()
                    .buildAsync()
                    .map(bitmap -> saveUploadImage(targetFile, bitmap));
        }

        /**
         * A null target makes a new export path, creating the export folder first and throwing if
         * that fails. The bitmap is written as a JPEG at quality 90.
         */
        private File saveUploadImage(@Nullable final File targetFile, Bitmap combinedBitmap) throws Exception {
            final File file;
            if (targetFile == null) {
                final String path = Exporter.getExportFolder();
                final File output = new File(path);
                if (!Exporter.isExportFolderReady()) {
                    if (!Exporter.makeFolder(null, output)) {
                        throw new RuntimeException("Create out put folder failed");
                    }
                }

                file = new File(Exporter.createExportPath());
            } else {
                file = targetFile;
            }

            Log.debug(TAG, "save upload image at: " + file);
            Bitmaps.BitmapCodec.JPEG_90.compressToFile(combinedBitmap, file);
            return file;
        }

        private void storeExportedFile(File file) throws Exception {
            exportedFile = file;
        }

        private void removeFailedImage(int collageIndex, Throwable throwable) throws Exception {
            removeCachedImage(collageIndex);
        }

        public final synchronized void removeCachedImage(int collageIndex) {
            imageFutures.remove(collageIndex);
        }

        /**
         * fromCallable completes when sendCollageImage returns; the Completable that method
         * returns is not subscribed.
         */
        private CompletableSource scheduleCollageMail(ConsultationShareImageUnit.GenericSendMailParam param, File file) throws Exception {
            return Completable.fromCallable(() -> sendCollageImage(file, param));
        }

        /**
         * The mail is sent without waiting: this returns before the send finishes, and its result
         * is only logged.
         */
        private Object sendCollageImage(File file, ConsultationShareImageUnit.GenericSendMailParam param) throws Exception {
            final String path = file.getPath();
            if (StringUtils2.isEmpty(path)) {
                return Completable.complete();
            }

            String photoGuid = getCollagePath(param.getPhotoNumber());

            if (!TextUtils.isEmpty(photoGuid)) {
                new YMKGetPhotoEvent.GetPhotoBuilder(YMKGetPhotoEvent.Type.CARD_USED)
                        .setCardId(photoGuid)
                        .setOperation(YMKGetPhotoEvent.Operation.SEND)
                        .setPageIndex(param.getHtmlPageIndex())
                        .send();
            }

            shareImageUnit.sendGenericMail(param, path, productList)
                    .doOnSuccess(this::logMailSuccess)
                    .subscribe(SingleObservers.ignore());

            return Completable.complete();
        }

        private void logMailSuccess(SendEmailRequest.EmailContent content) throws Exception {
            Log.debug(TAG, "[sendGenericMailWithCache] - success with emailContent: " + content);
            new PhotoDetailEvent.PhotoDetailBuilder(content.mailId, content.mailType).send();
        }

        /**
         * Maps a collage index to the brand's card guid and returns "" when there are no guids or
         * the index is past the end.
         */
        public final String getCollagePath(int index) {
            List<String> path = ConsultationModeUnit.getBrandSetting().getCollageItemGuids();
            if (CollectionUtils.isEmpty(path) || index >= path.size()) {
                return "";
            } else {
                return path.get(index);
            }
        }

        /**
         * Each existing file is uploaded in parallel, and successfulAsList keeps order and gives
         * null for a failed upload instead of failing the list. Paths with no file contribute no
         * entry.
         */
        public final ListenableFuture<List<String>> collectProductUris(Iterable<String> paths) {
            final Collection<ListenableFuture<String>> futures = new ArrayList<>();
            for (String path : paths) {
                // A product with no icon of its own (the hair colour group) keeps its place with
                // no link.
                if (path == null) {
                    futures.add(Futures.immediateFuture(null));
                    continue;
                }
                File srcImg = new File(path);
                if (srcImg.exists()) {
                    futures.add(JdkFutureAdapters.listenInPoolThread(shareImageUnit.uploadShareImage(srcImg)
                            .map(Uri::toString)
                            .toFuture()));
                }
            }
            return Futures.successfulAsList(futures);
        }

        /**
         * A single product contributes its own icon; a group contributes its sub-products' icons
         * in order.
         */
        public final Single<Pair<ShareProduct, List<String>>> buildProductPair(final ShareProduct product) {
            Collection<String> sources = new ArrayList<>();
            if (CollectionUtils.isEmpty(product.getSubProducts())) {
                sources.add(product.getProductIcon());
            } else {
                for (ShareProduct subProduct : product.getSubProducts()) {
                    sources.add(subProduct.getProductIcon());
                }
            }

            return ListenableFutures.fromListenableFuture(collectProductUris(sources), CallingThread.ANY)
                    .zipWith(Single.just(product), (uris, item) -> createPair(uris, item));
        }

        /**
         * Works on a deep copy and assigns URLs by position: index 0 for a single product, one per
         * sub-product for a group.
         */
        public final ShareProduct pairProducts(Pair<ShareProduct, List<String>> item) {
            ShareProduct product = new ShareProduct(item.first);
            int index = 0;
            if (CollectionUtils.isEmpty(product.getSubProducts())) {
                product.setProductIcon(item.second.get(index));
            } else {
                for (ShareProduct subProduct : product.getSubProducts()) {
                    subProduct.setProductIcon(item.second.get(index++));
                }
            }

            return product;
        }

        private Pair<ShareProduct, List<String>> createPair(List<String> uris, ShareProduct product) throws Exception {
            return Pair.create(product, uris);
        }

        /**
         * flatMapSingle emits pairs as their uploads finish, so the product order in the JSON
         * follows completion order, not the input order.
         */
        public final Single<String> uploadProductIcons(Iterable<ShareProduct> products, String photoUrl) {
            return Observable.fromIterable(products)
                    .flatMapSingle(product -> buildProductPair(product))
                    .map(pair -> pairProducts(pair))
                    .toList()
                    .map(list -> buildProductPhotoJson(photoUrl, list));
        }

        private String buildProductPhotoJson(String photoUrl, List<ShareProduct> list) throws Exception {
            return new ProductPhotoPayload(list, photoUrl).toJson();
        }

        /**
         * The payload is built when this method is called, not when the Single is subscribed.
         */
        public final Single<String> buildAiPayload(Iterable<ProductResponse.Product2> products, String photoUrl) {
            return Single.just(buildSharePayload(products, Collections.singletonList(photoUrl)).toJson());
        }
    }
}
