/*
 * Drives the result page shown after a photo or video is saved: a thumbnail, a saved-to line,
 * share buttons, promotional cards, an optional premium banner and an optional native ad. The
 * constructor finds views, binds the navigation and share buttons, and builds the cards. The
 * caller then passes the saved media through setMedia, loadPreview or showMedia, which stores it
 * in media and hands its uri and thumbnail to the app cards. onStart logs the page, attaches an ad
 * controller and refreshes every card; onStop releases the controller. The fields shareStarted,
 * skipRefresh and adLoaded carry state between these callbacks and decide what is logged, rebound
 * or reloaded.
 */
package app.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CrossPromote;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKPromoteYCVEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKResultPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.PremiumUpgradeInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdEventListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import app.makeup.upgrade.PremiumUpgradeHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.common.GalleryHorizontalViewer;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ShareDialogs;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ShareDialogs.ShareDialogHelper;

import ad.dialog.BaseDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareActionType;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import app.appinfo.PfCommons;
import app.content.GalleryThumbnailLoader;
import app.content.RatingHelper;
import app.content.AppGuard;
import app.content.ToastUtils;
import app.cpu.DeviceCapabilities;
import app.dialogs.ShareDialogFragment;
import app.dialogs.ShareOptionsText;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import intents.ActivityLauncher;
import app.ids.MediaStoreHelper;
import app.ui.ToastHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import app.util.ViewThrottler;

import analytics.RegisterEvent;

import tracking.EventLogger;

import w.AutoResizeTextView;
import w.HorizontalScrollView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Of the AdEventListener callbacks, only onAdShow and onAdClick act; the others have empty bodies.
 */
public class ShareResultDialog extends BaseDialog implements AdEventListener {
    /**
     * Set true on each start and when the More sheet opens. recordShow sends it with the SHOW
     * event and then clears it, so only the first SHOW after either of those carries true.
     */
    public boolean shareStarted;
    /**
     * True while loadNativeAd holds a registered controller. onStop clears it only when
     * adController is still non-null.
     */
    public boolean adLoaded;
    /**
     * Set only by the home button, just before dismissing, and read through isSaved.
     */
    public boolean saved;
    /**
     * Set by bindAll so that the first refreshShareButtons call does not bind the share slots a
     * second time.
     */
    public boolean skipRefresh;
    /**
     * Chooses the image or video share provider, the MIME type used by the More sheet, and whether
     * the video-edit layout may be used. The one-argument constructor leaves it false.
     */
    public boolean isImage;

    public ImageView tipImage;
    public TextView savedToText;
    public View busyIndicator;
    public View shareLookView;
    public ShareCard ycpCard;
    public ShareCard ycnCard;
    public ShareAppCard fbCard;
    public ShareAppCard wechatCard;
    public ShareCard cloudCard;
    public AdController adController;
    public RelativeLayout nativeAdContainer;

    /**
     * Holds EMPTY until showMedia replaces it. The share handlers read media.uri directly, so a
     * click before showMedia passes EMPTY's uri.
     */
    public MediaSource media = MediaSource.EMPTY;

    public ShareResultDialog(Activity ownerActivity) {
        this(ownerActivity, false);
    }

    /**
     * Setup order matters here: views are found first, then buttons are bound, and the cards are
     * created last. showMedia and refreshCards use the cards, so they may only run after
     * construction.
     */
    public ShareResultDialog(Activity ownerActivity, boolean isImage) {
        super(ownerActivity, R.layout.dialog_video_navigator);
        this.isImage = isImage;
        findViews();
        bindNavButtons();
        createCards();
    }

    public final void findViews() {
        busyIndicator = findViewById(R.id.busyIndicator);
        tipImage = findViewById(R.id.sharePageTipImage);
        savedToText = findViewById(R.id.savedToTextView);
        nativeAdContainer = findViewById(R.id.camera_result_page_native_ad_container);
    }

    /**
     * Returns early when native ads are disabled, when there is no host activity, when a
     * controller is already attached, or when create yields null. Only on success does it wire the
     * container, register this dialog as listener and set adLoaded.
     */
    public final void loadNativeAd() {
        if (!AdController.isNativeAdEnabled()) {
            return;
        }
        Activity owner = getHostActivity();
        if (owner == null) {
            return;
        }

        // This guard keeps the dialog to one AdController and one listener registration at a time,
        // however many times it is started.
        if (adLoaded) {
            return;
        }

        adController = AdController.create(owner);
        if (adController == null) {
            return;
        }

        adController.setNativeAdView(nativeAdContainer, R.id.native_ad_media_container);
        adController.addListener(this);

        adLoaded = true;
    }

    public final void bindNavButtons() {
        // The host activity must implement ViewThrottler.ThrottleHost; otherwise the cast throws
        // while the constructor is running. Each click handler is wrapped by the same throttler.
        ViewThrottler throttler = ((ViewThrottler.ThrottleHost) getHostActivity()).getThrottler();
        View homeButton = findViewById(R.id.homeButton);
        View captureButton = findViewById(R.id.captureButton);
        // The share, community, cloud and More buttons are bound here, before the navigation
        // buttons, and skipRefresh is set as part of that.
        bindAll(throttler);
        findViewById(R.id.continueEditing).setOnClickListener(throttler.throttleClick(this::onContinueEditClick));
        homeButton.setOnClickListener(throttler.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YMKResultPageEvent(YMKResultPageEvent.Operation.HOME, false).logSync();
                // NEW_TASK together with CLEAR_TASK makes the launcher the root of a fresh task,
                // discarding the activities behind this page.
                Intent intent = new Intent(getHostActivity(), LauncherActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getHostActivity().startActivity(intent);
                // saved is set before dismiss, so isSaved already reports true while the dialog is
                // being dismissed.
                saved = true;
                dismiss();
            }
        }));
        captureButton.setOnClickListener(throttler.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new YMKResultPageEvent(YMKResultPageEvent.Operation.CAMERA, false).logSync();
                // The host activity is finished before the dialog is dismissed, which returns the
                // user to the screen below it.
                getHostActivity().finish();
                dismiss();
            }
        }));
    }

    private void onContinueEditClick(View unused) {
        dismiss();
    }

    public boolean isVideo() {
        return !isImage;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * ContentResolver.loadThumbnail exists only on API 29 and later, which the annotation marks.
     * The 640x480 Size is the requested bound, and the method throws IOException when no thumbnail
     * can be made.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public static Bitmap loadVideoThumbnail(Uri videoUri) throws IOException {
        return Globals.getApp().getContentResolver().loadThumbnail(videoUri, new Size(640, 480), null);
    }

    /**
     * Passing a null bitmap makes showMedia derive a video thumbnail itself.
     */
    public void setMedia(@NonNull String videoFilePath, @NonNull Uri mediaUri) {
        showMedia(videoFilePath, mediaUri, null);
    }

    /**
     * Stores the media first, so the app cards share the new content uri even when the thumbnail
     * cannot be produced. It then shows the given bitmap or a derived one. The busy indicator and
     * the saved-to line are always updated at the end, whatever happened.
     */
    public final void showMedia(@NonNull String mediaFilePath, @NonNull Uri mediaUri, @Nullable Bitmap bitmap) {
        media = MediaSource.of(mediaUri, mediaFilePath);
        fbCard.setMediaUri(media.uri);
        wechatCard.setMediaUri(media.uri);
        try {
            // With no bitmap there are three paths. Under scoped storage with MediaStore export,
            // the thumbnail is looked up by MediaStore id. Under scoped storage without that
            // export, it comes from loadVideoThumbnail. Otherwise it is decoded from the file
            // path.
            if (bitmap == null) {
                if (DeviceCapabilities.isScopedStorage()) {
                    if (Exporter.isMediaStoreExport()) {
                        Uri androidUri = UriUtils.toContentUri(media.fileUri);
                        // A null id is unboxed into the long parameter of getThumbnail, which
                        // raises a NullPointerException. The Throwable catch below absorbs it.
                        Long id = MediaStoreHelper.getInstance().queryId(androidUri);
                        ContentResolver cr = PfCommons.getAppContext().getContentResolver();
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    } else {
                        bitmap = loadVideoThumbnail(mediaUri);
                    }
                } else {
                    // requireNonNull turns a fileUri with no path into an exception here instead
                    // of passing null on to ThumbnailUtils.
                    bitmap = ThumbnailUtils.createVideoThumbnail(Objects.requireNonNull(media.fileUri.getPath()), MediaStore.Images.Thumbnails.MINI_KIND);
                }
            }
            tipImage.setImageBitmap(bitmap);
            fbCard.setPhoto(bitmap);
            wechatCard.setPhoto(bitmap);
        } catch (Throwable e) {
            Log.errorThrowable("VideoNavigatorDialog", "afterDisplayImage exception", e);
        }
        hideBusyIndicator();
        updateSavedText();
    }

    /**
     * Decodes the saved file through Glide into tipImage and then routes the outcome through
     * showMedia. On success the decoded bitmap is used; on failure showMedia derives a thumbnail
     * itself. It does nothing once the host activity is no longer alive.
     */
    public void loadPreview(@NonNull String filePath, @NonNull Uri contentUri) {
        Activity owner = getHostActivity();
        if (!HangupListeners.isActivityAlive(getHostActivity())) {
            return;
        }
        Glide.with(owner)
                .asBitmap()
                .load(UriUtils.toContentUri(Uri.fromFile(new File(filePath))))
                .apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        showMedia(filePath, contentUri, resource);
                        // Returning false lets Glide also set the bitmap into tipImage, in
                        // addition to the set done by showMedia.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                        Log.errorThrowable("VideoNavigatorDialog", "onSaveImageSuccess: onLoadFailed", e);
                        // On failure the load falls back to the thumbnail paths in showMedia by
                        // passing a null bitmap.
                        showMedia(filePath, contentUri, null);
                        return false;
                    }
                }).into(tipImage);
    }

    /**
     * Clears the busy state before showing the toast.
     */
    public void showMessage(String message) {
        hideBusyIndicator();
        ToastUtils.show(message);
    }

    public final void updateSavedText() {
        // The format inserts a fixed display name into the saved-to string, and the album label is
        // then appended after a space.
        String text = String.format(Globals.getApp().getResources().getString(R.string.camera_navigator_saved_to), "Perfect Sweet Makeup");
        text = text + " " + Globals.getApp().getResources().getString(R.string.common_Album);
        savedToText.setText(text);
    }

    /**
     * Sets skipRefresh because the share slots are bound right here; the first refresh after
     * construction therefore has nothing new to bind.
     */
    public final void bindAll(@NonNull ViewThrottler throttler) {
        skipRefresh = true;
        bindShareLookView(throttler);
        bindShareButtons(throttler);
        bindCloudButton(throttler);
        bindMoreButton(throttler);
    }

    public final void refreshShareButtons() {
        // The buttons were just bound by bindAll, so the first refresh is skipped.
        if (skipRefresh) {
            skipRefresh = false;
            return;
        }
        // Every later call rebinds both share slots with a freshly built provider, replacing their
        // icons, labels and listeners.
        ViewThrottler throttler = ((ViewThrottler.ThrottleHost) getHostActivity()).getThrottler();
        bindShareButtons(throttler);
    }

    /**
     * Each card re-evaluates isReady and then shows or hides itself. After that, the share slots
     * and the premium banner are refreshed. This runs on every start and each time the More sheet
     * closes.
     */
    public void refreshCards() {
        ycpCard.refresh();
        ycnCard.refresh();
        fbCard.refresh();
        wechatCard.refresh();
        cloudCard.refresh();
        refreshShareButtons();
        updatePremiumBanner();
    }

    public final void updatePremiumBanner() {
        // Without IAP the banner is left exactly as the layout defines it.
        if (!IAPInfo.getInstance().isIapEnabled()) {
            return;
        }
        // Asks for fresh upgrade info once the stored timestamp is more than one day old. Either
        // way, the lines below read whatever info is stored at this moment.
        if (AppGuard.isExpired(IAPPrefHelper.getUpgradePremiumInfoUpdateTime(), java.util.concurrent.TimeUnit.DAYS.toMillis(1))) {
            PremiumUpgradeHelper.INSTANCE.fetchUpgradeInfo();
        }
        PremiumUpgradeInfo info = IAPPrefHelper.getPremiumUpgradeInfo();
        View banner = findViewById(R.id.premiumUpgradeBanner);
        // With a discount, the banner shows its value formatted into the hint and becomes
        // clickable; otherwise the banner is removed from the layout.
        if (ShareDialogs.hasDiscount(info)) {
            showPremiumBanner(banner, String.format(ResourceUtils.getString(R.string.share_discount_for_upgrade_yearly_plan),
                    info.discount));
            banner.setOnClickListener(this::onBannerClick);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * The hint text is converted to a Spanned so that markup inside it is rendered. BANNER_SHOW is
     * logged on every call, which means once per refresh that finds a discount.
     */
    public final void showPremiumBanner(View banner, String discountHint) {
        ((TextView) banner.findViewById(R.id.premiumUpgradeDiscountHint)).setText(StringUtils2.toSpanned(discountHint));
        banner.setVisibility(View.VISIBLE);
        new YMKResultPageEvent(YMKResultPageEvent.Operation.BANNER_SHOW, false).logSync();
    }

    /**
     * shareLookView is cached here for later use by the community share. Under the isChina store
     * the community button is hidden and given no listener.
     */
    public final void bindShareLookView(@NonNull ViewThrottler throttler) {
        View shareToYouCam = findViewById(R.id.shareToYouCam);
        shareLookView = findViewById(R.id.shareLookImageMessageView);
        if (StoreProvider.CURRENT.isChina()) {
            shareToYouCam.setVisibility(View.GONE);
        } else {
            shareToYouCam.setOnClickListener(throttler.throttleClick(this::onShareToCommunityClick));
        }
    }

    /**
     * Under the isChina store the cloud button is hidden and unbound; otherwise it gets its icon,
     * label and throttled click handler.
     */
    public final void bindCloudButton(@NonNull ViewThrottler throttler) {
        View cloudButton = findViewById(R.id.cloudAlbumBtn);
        if (StoreProvider.CURRENT.isChina()) {
            cloudButton.setVisibility(View.GONE);
        } else {
            ShareDialogHelper.setupButton(cloudButton, R.drawable.btn_ymk_cloud_pink, R.string.share_backup);
            cloudButton.setOnClickListener(throttler.throttleClick(this::onCloudBackupClick));
        }
    }

    public final void bindMoreButton(@NonNull ViewThrottler throttler) {
        View moreBtn = findViewById(R.id.sharePageContinueEditing);
        ShareDialogHelper.setupButton(moreBtn, R.drawable.btn_ymk_more_dots_dark, R.string.text_more);
        moreBtn.setOnClickListener(throttler.throttleClick(this::onMoreClick));
    }

    /**
     * The provider matches the media kind. The video-edit layout is chosen only when
     * VersionUtils.isPackageFlagged holds and the media is a video; every other combination uses
     * the two-slot image layout.
     */
    public final void bindShareButtons(@NonNull ViewThrottler throttler) {
        ShareActionProvider provider = isImage ? new ShareActionProvider.ImageProvider(getHostActivity()) : new ShareActionProvider.VideoProvider(getHostActivity());

        View editButton = findViewById(R.id.videoEditBtn);
        View share1 = findViewById(R.id.shareToApp1);
        View share2 = findViewById(R.id.shareToApp2);

        if (VersionUtils.isPackageFlagged() && isVideo()) {
            bindVideoShare(editButton, share1, share2, provider, throttler);
        } else {
            bindImageShare(share1, share2, provider, throttler);
        }
    }

    /**
     * In this layout the first share slot is replaced by the video-edit button. The second slot
     * shows the first available share type, or is hidden when resolveShareType returns OTHERS. The
     * edit button is not throttled.
     */
    public final void bindVideoShare(@NonNull View editButton, @NonNull View share1, @NonNull View share2, @NonNull ShareActionProvider provider, @NonNull ViewThrottler throttler) {
        editButton.setVisibility(View.VISIBLE);
        share1.setVisibility(View.GONE);
        ShareDialogHelper.setupButton(editButton, R.drawable.btn_share_ycv, R.string.animation_export_video);
        editButton.setOnClickListener(this::onVideoEditClick);

        ShareActionType shareType = resolveShareType(provider);
        if (ShareActionType.OTHERS != shareType) {
            bindShareButton(share2, provider, shareType, ShareDialogHelper.getAppName(provider, shareType), throttler);
        } else {
            share2.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the slots in list order. Three available types bind slots one and two and drop the
     * third. One type binds slot one and hides slot two. An empty list hides both. The video-edit
     * button is not touched here, so its visibility is whatever the layout gives it.
     */
    public final void bindImageShare(@NonNull View share1, @NonNull View share2, @NonNull ShareActionProvider provider, @NonNull ViewThrottler throttler) {
        List<ShareActionType> types = ShareDialogHelper.getAvailableShareTypes(provider, true);

        if (!CollectionUtils.isEmpty(types)) {
            ShareActionType t1 = types.get(0);
            bindShareButton(share1, provider, t1, ShareDialogHelper.getAppName(provider, t1), throttler);

            if (types.size() > 1) {
                ShareActionType t2 = types.get(1);
                bindShareButton(share2, provider, t2, ShareDialogHelper.getAppName(provider, t2), throttler);
            } else {
                share2.setVisibility(View.GONE);
            }
        } else {
            share1.setVisibility(View.GONE);
            share2.setVisibility(View.GONE);
        }
    }

    public final void bindShareButton(@NonNull View shareButton, @NonNull ShareActionProvider provider, @NonNull ShareActionType type, @NonNull String appName, @NonNull ViewThrottler throttler) {
        // Types matched by isFacebook or isInstagram get bundled drawables; every other type uses
        // the icon from the provider. All of them use the provider's label.
        if (ShareDialogHelper.isFacebook(type)) {
            ShareDialogHelper.setupIconButton(shareButton, ResourceUtils.getDrawable(R.drawable.btn_facebook_blue), type.getLabel(provider));
        } else if (ShareDialogHelper.isInstagram(type)) {
            ShareDialogHelper.setupIconButton(shareButton, ResourceUtils.getDrawable(R.drawable.btn_instagram_color), type.getLabel(provider));
        } else {
            ShareDialogHelper.setupIconButton(shareButton, type.getIcon(provider), type.getLabel(provider));
        }
        // The lambda captures type, provider and appName as they were at bind time. A later rebind
        // replaces the listener.
        shareButton.setOnClickListener(throttler.throttleClick((v) -> onShareAppClick(type, provider, appName, v)));
    }

    /**
     * Walks getShareTypes(true) in order and returns the first type the provider reports as
     * available. OTHERS serves as the "none found" result, and bindVideoShare treats it that way.
     */
    public static ShareActionType resolveShareType(@NonNull ShareActionProvider provider) {
        List<ShareActionType> allTypes = ShareDialogHelper.getShareTypes(true);
        for (ShareActionType type : allTypes) {
            if (type.isAvailable(provider)) {
                return type;
            }
        }
        return ShareActionType.OTHERS;
    }

    private void onVideoEditClick(View unused) {
        // The event is logged before the guards below, so a click that then bails out is still
        // counted.
        new YMKResultPageEvent(YMKResultPageEvent.Operation.YCV_EDIT, false).logSync();
        // EMPTY is compared by identity, which catches the default media until showMedia has
        // stored real media.
        if (this.media.uri == null || this.media == MediaSource.EMPTY) {
            return;
        }
        if (!HangupListeners.activityAlive(getHostActivity()).isAlive()) {
            return;
        }
        if (!(getHostActivity() instanceof FragmentActivity)) {
            return;
        }

        // When the editor package is enabled, the video is sent to it as an ACTION_SEND stream
        // with type video/mp4. If no activity accepts the intent, the store page for that package
        // opens instead.
        if (PackageUtils.isPackageEnabled(PfCommons.getAppContext(), "com.youcam.videoeditor.reface.makeup")) {
            Log.debug("VideoNavigatorDialog", "result page edit button onClick: YCVB has installed and is in AutoSaveMode");

            Intent videoEditIntent = new Intent();
            videoEditIntent.setPackage("com.youcam.videoeditor.reface.makeup");
            videoEditIntent.setAction(Intent.ACTION_SEND);
            videoEditIntent.putExtra(Intent.EXTRA_STREAM, this.media.uri);
            videoEditIntent.setType("video/mp4");
            try {
                getHostActivity().startActivity(videoEditIntent);
            } catch (ActivityNotFoundException failedToStart) {
                RatingHelper.openStorePage(getHostActivity(), "com.youcam.videoeditor.reface.makeup", CrossPromote.UtmSource.YMK_CROSS_PROMOTE.getType(), CrossPromote.UtmCampaign.YMK_RESULT_PAGE_ICON.getType());
            }
        } else {
            // When the package is not enabled, a "show" promotion event is logged and an install
            // dialog is offered. The same params map is handed to onTryNowClick, which overwrites
            // its operation key.
            HashMap<String, String> params = new HashMap<>();
            params.put("operation", "show");
            params.put("source", YMKPromoteYCVEvent.Source.RESULT_PAGE.getType());
            YMKPromoteYCVEvent.create(params).logSync();
            CrossPromote.showInstallDialog(getHostActivity(), ((dialog, which) -> onTryNowClick(params, dialog, which)), null);
        }
    }

    private void onTryNowClick(@NonNull HashMap<String, String> params, @NonNull DialogInterface dialog, int which) {
        // Mutating the shared map changes only the operation key; the source key set by the caller
        // is kept.
        params.put("operation", "try_now");
        YMKPromoteYCVEvent.create(params).logSync();
        RatingHelper.openStorePage(getHostActivity(), "com.youcam.videoeditor.reface.makeup", CrossPromote.UtmSource.YMK_CROSS_PROMOTE.getType(), CrossPromote.UtmCampaign.YMK_RESULT_PAGE_ICON.getType());
    }

    private void onShareAppClick(@NonNull ShareActionType type, @NonNull ShareActionProvider provider, @NonNull String appName, @NonNull View v) {
        // Only the Instagram-type path checks for a null host activity; the general share path
        // passes the host as it is.
        if (ShareDialogHelper.isInstagram(type)) {
            if (getHostActivity() != null) {
                ShareDialogHelper.shareToInstagram(getHostActivity(), provider, appName, media.uri);
            }
        } else {
            ShareDialogHelper.share(getHostActivity(), provider, type, appName, media.uri);
        }
    }

    /**
     * Marks that a share has started, logs LEAVE and SHARE, and then opens the share sheet. When
     * the sheet is dismissed, onShareDialogDismiss logs the page as shown again and refreshes it.
     * The arguments carry a MIME type chosen by isImage along with media.uri.
     */
    private void onMoreClick(View unused) {
        shareStarted = true;
        recordLeave();
        new YMKResultPageEvent(YMKResultPageEvent.Operation.SHARE, false).logSync();
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_TITLE", ShareOptionsText.shareOptionsText);
        args.putString("BUNDLE_KEY_MESSAGE", null);
        if (isImage) {
            args.putString("BUNDLE_KEY_SHARE_TYPE", "image/*");
        } else {
            args.putString("BUNDLE_KEY_SHARE_TYPE", "video/mp4");
        }
        args.putParcelable("BUNDLE_KEY_URI", media.uri);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        fragment.setOnDismissListener(this::onShareDialogDismiss);

        // The fragment is built and the events are logged before these checks, so a dead or
        // non-FragmentActivity host still produces the events but never shows a sheet.
        if (!HangupListeners.activityAlive(getHostActivity()).isAlive()) {
            return;
        }
        if (!(getHostActivity() instanceof FragmentActivity)) {
            return;
        }

        FragmentManager fm = ((FragmentActivity) getHostActivity()).getSupportFragmentManager();
        if (fm == null || fm.isDestroyed()) {
            return;
        }

        String tag = "ShareDialog";
        FragmentTransaction transaction = fm.beginTransaction();
        // A sheet still registered under the same tag is removed in the same transaction, so at
        // most one sheet carries this tag.
        Fragment oldFragment = fm.findFragmentByTag(tag);
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        // Checked before show, because show commits the transaction and committing after the state
        // is saved would throw.
        if (fm.isStateSaved()) {
            return;
        }
        // With the back stack entry, the back key pops the sheet's transaction.
        transaction.addToBackStack(null);
        fragment.show(transaction, tag);
    }

    private void onShareDialogDismiss(DialogInterface dialog) {
        // recordShow logs SHOW with shareStarted still true from onMoreClick and then clears it.
        // refreshCards picks up anything that changed while the sheet was open.
        recordShow();
        refreshCards();
    }

    private void onShareToCommunityClick(View unused) {
        // Share preparation starts first. The overlay view then gets the share_video label and is
        // made visible before the community share begins. A VideoProvider is used even when
        // isImage is true.
        new YMKResultPageEvent(YMKResultPageEvent.Operation.SHARE_BC_ICON, false).logSync();
        ShareDialogs.prepareShare(true, false).execute();
        ((TextView) shareLookView.findViewById(R.id.shareImageText)).setText(R.string.share_video);
        shareLookView.setVisibility(View.VISIBLE);
        ShareActionProvider.VideoProvider provider = new ShareActionProvider.VideoProvider(getHostActivity());
        ShareDialogs.shareToCommunity(getHostActivity(), provider, media.uri, shareLookView, false, PanelDataCenter.LookType.NONE.getKey(), true);
    }

    private void onCloudBackupClick(View unused) {
        // With a token present, the user goes straight to the ME tab. Without one, the user logs
        // in first, and only a successful login leads there. Failure and cancel only show debug
        // toasts.
        if (AccountManager.getAccountToken() != null) {
            Intents.startMainActivity(getHostActivity(), MainActivity.TabPage.ME);
        } else {
            AccountManager.login(new AccountManager.LoginRequest.Builder(getHostActivity(), new AccountManager.LoginCallback() {
                @Override
                public void onFail() {
                    ToastHelper.showDebug("Get AccountToken Fail");
                }

                @Override
                public void onCancel() {
                    ToastHelper.showDebug("Get AccountToken Cancel");
                }

                @Override
                public void onSuccess(String tokenType) {
                    // The login finishes asynchronously, so the host may be gone by then; in that
                    // case the navigation is skipped.
                    if (!HangupListeners.activityAlive(getHostActivity()).isAlive()) {
                        return;
                    }
                    Intents.startMainActivity(getHostActivity(), MainActivity.TabPage.ME);
                }
            }).setTitle(ResourceUtils.getString(R.string.bc_promote_register_title_auto_backup_to_cloud)).build());
        }
    }

    /**
     * The upgrade store opens with a fixed source tag, and BANNER_CLICK is logged only after the
     * store has been launched.
     */
    private void onBannerClick(View unused) {
        Activity activity = getHostActivity();
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }
        ActivityLauncher.startIapWebStore(activity, IAPWebStoreHelper.buildUpgradeUrl("result_page_banner"));
        new YMKResultPageEvent(YMKResultPageEvent.Operation.BANNER_CLICK, false).logSync();
    }

    /**
     * Releases and detaches the current controller and drops the reference, so resumeAd and onStop
     * then have nothing to act on.
     */
    @Override
    public void onServerCallback() {
        if (adController != null) {
            adController.release();
            adController.removeListener(this);
            adController = null;
        }
    }

    public final void hideBusyIndicator() {
        busyIndicator.setVisibility(View.GONE);
    }

    /**
     * A plain alias for showBusyIndicator; onStart calls this one.
     */
    public final void showBusy() {
        showBusyIndicator();
    }

    public final void showBusyIndicator() {
        busyIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing after logging means a second call without another start or share logs SHOW with
     * false.
     */
    public final void recordShow() {
        new YMKResultPageEvent(YMKResultPageEvent.Operation.SHOW, shareStarted).logSync();
        shareStarted = false;
    }

    /**
     * Static so that the host can log LEAVE without holding a dialog instance.
     */
    public static void recordLeave() {
        new YMKResultPageEvent(YMKResultPageEvent.Operation.LEAVE, false).logSync();
    }

    public static void onLeave() {
        recordLeave();
    }

    public void onShown() {
        // The start time is stamped before the SHOW event is logged, so that event and later ones
        // measure from this moment.
        YMKResultPageEvent.startTime = System.nanoTime();
        recordShow();
        resumeAd();
        refreshCards();
    }

    /**
     * Load failures and rejections are ignored; nothing is logged and no view changes.
     */
    @Override
    public void onAdLoadFailed(int index) {

    }

    @Override
    public void onRejectLoad(int index) {

    }

    /**
     * Flags the page as having an ad before logging, which undoes the reset done in onStart.
     */
    @Override
    public void onAdShow(int index) {
        YMKResultPageEvent.setHasAd(true);
        new YMKResultPageEvent(YMKResultPageEvent.Operation.NATIVE_AD_PROMOTION).logSync();
    }

    @Override
    public void onAdImpression() {

    }

    @Override
    public void onAdExpired(int index) {

    }

    @Override
    public void onAdLoaded(int index) {

    }

    /**
     * Logs the same operation as onAdShow, but through the two-argument constructor with false.
     */
    @Override
    public void onAdClick(int index) {
        new YMKResultPageEvent(YMKResultPageEvent.Operation.NATIVE_AD_PROMOTION, false).logSync();
    }

    @Override
    public void onStart() {
        // The order below matters. The ad flag is reset and shareStarted is set before onShown
        // logs SHOW, so that event reports true and no ad. The busy indicator stays up until
        // showMedia or showMessage hides it.
        super.onStart();
        YMKResultPageEvent.setHasAd(false);
        shareStarted = true;
        showBusy();
        // While a controller is held, adLoaded stays true, so later starts keep the
        // same controller and only resumeAd reaches it.
        loadNativeAd();
        onShown();
    }

    public final void resumeAd() {
        if (adController != null) {
            adController.resume();
        }
    }

    /**
     * Clearing adLoaded only in this branch means the next onStart attaches a new controller only
     * if a controller was still held here.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adController != null) {
            adController.release();
            adController.removeListener(this);
            adController = null;
            adLoaded = false;
        }
    }

    /**
     * All cards are constructed before any click is bound. Each constructor looks up its views
     * through the dialog, so the dialog's layout must already be set, which the superclass
     * constructor does.
     */
    public final void createCards() {
        ycpCard = new YcpCard(this);
        ycnCard = new YcnCard(this);
        fbCard = new FacebookCard(this);
        wechatCard = new WeChatCard(this);
        cloudCard = new CloudAlbumCard(this);

        ycpCard.bindClicks();
        ycnCard.bindClicks();
        fbCard.bindClicks();
        wechatCard.bindClicks();
        cloudCard.bindClicks();
    }

    /**
     * Base class for a promotional card tied to one package name. A card is shown when isReady
     * holds, and a click either launches the app or opens its store page. Subclasses supply show,
     * hide and bindClicks, and may redefine isReady.
     */
    public abstract static class ShareCard {
        /**
         * Despite its name, this field holds the dialog. The host activity is reached through
         * getActivity.
         */
        public final BaseDialog activity;
        public final String packageName;
        @NonNull
        public final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isReady()) {
                    launchApp();
                } else {
                    openStore();
                }
            }
        };

        public ShareCard(@NonNull BaseDialog dialog, @NonNull String packageName) {
            this.activity = dialog;
            this.packageName = packageName;
        }

        public abstract void show();

        /**
         * Calls exactly one of show and hide on each refresh; subclasses put their logging and
         * view updates there.
         */
        public final void refresh() {
            if (isReady()) {
                show();
            } else {
                hide();
            }
        }

        /**
         * The default readiness is whether the package is enabled on the device; subclasses may
         * replace this with other conditions.
         */
        public boolean isReady() {
            return PackageUtils.isPackageEnabled(Globals.getApp(), packageName);
        }

        public abstract void hide();

        public abstract void bindClicks();

        public final <V extends View> V findDialogView(@IdRes int viewId) {
            return activity.findViewById(viewId);
        }

        public static <V extends View> V findView(@NonNull View root, @IdRes int viewId) {
            return root.findViewById(viewId);
        }

        public final Activity getActivity() {
            return activity.getHostActivity();
        }

        public final String getString(@StringRes int stringId) {
            return activity.getContext().getString(stringId);
        }

        /**
         * The store page opens with fixed source and campaign tags, the same for every card that
         * does not override this.
         */
        public void openStore() {
            RatingHelper.openStorePage(getActivity(), packageName, "ymk", "result_page");
        }

        public void launchApp() {
            PackageUtils.launchApp(getActivity(), packageName);
        }
    }

    /**
     * A card that shows a thumbnail of the saved media and keeps its content uri. showMedia
     * supplies both after the dialog is built, so mediaUri is null until then.
     */
    public abstract static class ShareAppCard extends ShareCard {
        public final ImageView photoView;
        public final View cardView;
        public Uri mediaUri;

        public ShareAppCard(@NonNull BaseDialog dialog, @IdRes int cardId, @NonNull String packageName) {
            super(dialog, packageName);
            cardView = findDialogView(cardId);
            photoView = findView(cardView, R.id.shareCardPhoto);
        }

        @Override
        public void show() {
            cardView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            cardView.setVisibility(View.GONE);
        }

        /**
         * Has the same effect as hide but is a separate method, so subclasses can override hide
         * without changing this.
         */
        public void dismissCard() {
            cardView.setVisibility(View.GONE);
        }

        public void setPhoto(Bitmap bitmap) {
            photoView.setImageBitmap(bitmap);
        }

        public void setMediaUri(Uri mediaUri) {
            this.mediaUri = mediaUri;
        }
    }

    /**
     * Uses this app's own package name, so its readiness depends on that package check together
     * with the isChina test in isReady.
     */
    public static final class FacebookCard extends ShareAppCard {
        public final View button;
        public final AutoResizeTextView titleText;

        public FacebookCard(@NonNull BaseDialog dialog) {
            super(dialog, R.id.shareCardBc, Globals.getApp().getPackageName());
            button = findDialogView(R.id.shareFBCardBtn);
            titleText = findDialogView(R.id.shareFBCardTitle);
        }

        @Override
        public void show() {
            super.show();
            // SHARE_TO_SOCIAL is logged on every refresh that shows the card; the click handler
            // logs it again with the false flag.
            new YMKResultPageEvent(YMKResultPageEvent.Operation.SHARE_TO_SOCIAL).logSync();
        }

        @Override
        public void bindClicks() {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored until showMedia has set a uri on this card.
                    if (mediaUri == null) {
                        return;
                    }
                    ShareActionProvider.VideoProvider provider = new ShareActionProvider.VideoProvider(getActivity());
                    findDialogView(R.id.shareLookImageMessageView).setVisibility(View.VISIBLE);
                    ShareDialogs.prepareShare(true, false).execute();
                    ShareDialogs.shareToCommunity(getActivity(), provider, mediaUri, findDialogView(R.id.shareLookImageMessageView), false, PanelDataCenter.LookType.NONE.getKey(), true);
                    new YMKResultPageEvent(YMKResultPageEvent.Operation.SHARE_TO_SOCIAL, false).logSync();
                }
            });
            // The second string is wrapped in a font color tag, and Html.fromHtml renders it as
            // colored text.
            String message = getString(R.string.share_to) + "<font color=\"#A81944\">" + getString(R.string.common_youcam_community) + "</font>";
            titleText.setText(Html.fromHtml(message));
        }

        @Override
        public boolean isReady() {
            // Under the isChina store the card is always hidden, whatever the package check
            // returns.
            return super.isReady() && !StoreProvider.CURRENT.isChina();
        }
    }

    public static final class WeChatCard extends ShareAppCard {
        public final View button;

        public WeChatCard(@NonNull BaseDialog dialog) {
            super(dialog, R.id.shareCardWeChat, "com.tencent.mm");
            button = findDialogView(R.id.shareWeChatCardBtn);
        }

        @Override
        public void show() {
            super.show();
            new YMKResultPageEvent(YMKResultPageEvent.Operation.SHARE_TO_SOCIAL).logSync();
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void bindClicks() {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareActionProvider.VideoProvider provider = new ShareActionProvider.VideoProvider(getActivity());
                    // Shares a one-element list with the current mediaUri, which is null if
                    // showMedia has not run yet.
                    ShareActionType.WECHAT.share(provider, Collections.singletonList(mediaUri));
                    new YMKResultPageEvent(YMKResultPageEvent.Operation.SHARE_TO_SOCIAL, false).logSync();
                }
            });
        }
    }

    /**
     * Promotes the package named by getYcpPackageName. show switches the card to its installed
     * texts. hide switches it to the install pitch and fills a gallery preview, whose outcome can
     * show or remove the whole card.
     */
    public static final class YcpCard extends ShareCard {
        public final View cardView;
        public final ImageView iconView;
        public final TextView titleText;
        public final TextView descText;
        public final View editBtn;
        public final TextView freeBtnText;
        public final TextView editBtnText;
        public final GalleryHorizontalViewer galleryViewer;

        public YcpCard(@NonNull BaseDialog dialog) {
            super(dialog, PackageUtils.getYcpPackageName());
            cardView = findDialogView(R.id.sharePageCardYCP);
            iconView = findDialogView(R.id.sharePageYCPIcon);
            titleText = findDialogView(R.id.sharePageYCPTitle);
            descText = findDialogView(R.id.sharePageYCPDescription);
            editBtn = findDialogView(R.id.sharePageYCPEditBtn);
            freeBtnText = findDialogView(R.id.sharePageYCPFreeBtnText);
            editBtnText = findDialogView(R.id.sharePageYCPEditBtnText);
            galleryViewer = findDialogView(R.id.sharePageYCPGalleryViewer);
        }

        @Override
        public void show() {
            iconView.setVisibility(View.VISIBLE);
            titleText.setText(R.string.share_ycp_title_installed);
            titleText.setVisibility(View.VISIBLE);
            galleryViewer.setVisibility(View.GONE);
            descText.setText(R.string.share_ycp_description_installed);
            freeBtnText.setVisibility(View.GONE);
            editBtnText.setVisibility(View.VISIBLE);
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCP_USE).logSync();
        }

        @Override
        public void openStore() {
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCP_INSTALL, false).logSync();
            super.openStore();
        }

        @Override
        public void launchApp() {
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCP_USE, false).logSync();
            super.launchApp();
        }

        /**
         * Runs on every refresh while the package is missing, so the gallery is reloaded each
         * time. loadGallery may hide the whole card asynchronously.
         */
        @Override
        public void hide() {
            iconView.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            galleryViewer.setVisibility(View.VISIBLE);
            loadGallery();
            descText.setText(R.string.share_ycp_description);
            freeBtnText.setVisibility(View.VISIBLE);
            editBtnText.setVisibility(View.GONE);
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCP_INSTALL).logSync();
        }

        @Override
        public void bindClicks() {
            cardView.setOnClickListener(clickListener);
            editBtn.setOnClickListener(clickListener);
        }

        /**
         * A new callback and future are made on each call, because a SettableFuture can be
         * completed only once. The viewer reports through the callback. A count makes the card
         * visible, with the count formatted into the title; a failure removes the card. The result
         * is dropped if the activity is no longer alive.
         */
        public final void loadGallery() {
            YcpCard.GalleryCallback callback = new YcpCard.GalleryCallback();
            DefaultFutureCallback<Integer> futureCallback = new DefaultFutureCallback<Integer>() {
                @Override
                public void onSuccess(Integer value) {
                    cardView.setVisibility(View.VISIBLE);
                    titleText.setText(Html.fromHtml(String.format(getString(R.string.share_ycp_title), value)));
                    titleText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Throwable exception) {
                    cardView.setVisibility(View.GONE);
                }
            };
            FutureCallbacks.addCallback(callback.resultFuture, HangupListeners.filterFutureAction(HangupListeners.activityAlive(getActivity()), futureCallback));
            galleryViewer.setOnPrepareListener(callback);
            // A tap on a gallery image behaves like a card tap, launching the app or opening its
            // store page.
            galleryViewer.setOnImageClickListener(clickListener);
            galleryViewer.loadGalleryImages();
        }

        /**
         * Turns the viewer's callbacks into one future: a count completes it with that value, and
         * onNoImages completes it exceptionally.
         */
        public static final class GalleryCallback implements GalleryHorizontalViewer.OnPrepareListener {
            public final SettableFuture<Integer> resultFuture = SettableFuture.create();

            @Override
            public void onImageCount(int imageCount) {
                resultFuture.set(imageCount);
            }

            @Override
            public void onNoImages() {
                resultFuture.setException(new Exception("Query result is less than 3 and don't show Gallery view"));
            }
        }
    }

    /**
     * Promotes a second package. Every entry point returns early under the isChina store, so there
     * the card stays hidden and unbound for the life of the dialog.
     */
    public static final class YcnCard extends ShareCard {
        public final View cardView;
        public final ImageView iconView;
        public final TextView titleText;
        public final TextView descText;
        public final View editBtn;
        public final TextView freeBtnText;
        public final TextView editBtnText;
        public final HorizontalScrollView handsGallery;

        public YcnCard(@NonNull BaseDialog dialog) {
            super(dialog, "com.renvivel.ycn");
            cardView = findDialogView(R.id.sharePageCardYCN);
            iconView = findDialogView(R.id.sharePageYCNIcon);
            titleText = findDialogView(R.id.sharePageYCNTitle);
            descText = findDialogView(R.id.sharePageYCNDescription);
            editBtn = findDialogView(R.id.sharePageYCNEditBtn);
            freeBtnText = findDialogView(R.id.sharePageYCNFreeBtnText);
            editBtnText = findDialogView(R.id.sharePageYCNEditBtnText);
            handsGallery = findDialogView(R.id.sharePageYCNHandsGallery);

            // The card is hidden only at construction time; the show and hide methods below never
            // make it visible, only its inner views change.
            if (StoreProvider.CURRENT.isChina()) {
                cardView.setVisibility(View.GONE);
            }
        }

        @Override
        public void show() {
            if (StoreProvider.CURRENT.isChina()) {
                return;
            }
            iconView.setVisibility(View.VISIBLE);
            titleText.setText(R.string.share_ycn_title_installed);
            descText.setText(R.string.share_ycn_description_installed);
            freeBtnText.setVisibility(View.GONE);
            editBtnText.setVisibility(View.VISIBLE);
            handsGallery.setVisibility(View.GONE);
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCN_USE).logSync();
        }

        @Override
        public void openStore() {
            if (StoreProvider.CURRENT.isChina()) {
                return;
            }
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCN_INSTALL, false).logSync();
            super.openStore();
        }

        @Override
        public void launchApp() {
            if (StoreProvider.CURRENT.isChina()) {
                return;
            }
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCN_USE, false).logSync();
            super.launchApp();
        }

        @Override
        public void hide() {
            if (StoreProvider.CURRENT.isChina()) {
                return;
            }
            iconView.setVisibility(View.GONE);
            // The title string is parsed as HTML, so markup inside the resource is rendered.
            titleText.setText(Html.fromHtml(getString(R.string.share_ycn_title)));
            descText.setText(R.string.share_ycn_description);
            freeBtnText.setVisibility(View.VISIBLE);
            editBtnText.setVisibility(View.GONE);
            handsGallery.setVisibility(View.VISIBLE);
            new YMKResultPageEvent(YMKResultPageEvent.Operation.YCN_INSTALL).logSync();
        }

        @Override
        public void bindClicks() {
            if (StoreProvider.CURRENT.isChina()) {
                return;
            }
            cardView.setOnClickListener(clickListener);
            editBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * Offers to turn on cloud backup. Its readiness is defined by the isReady override below, not
     * by a package check, so the inherited clickListener is never bound; only the enable button
     * reacts to clicks.
     */
    public static final class CloudAlbumCard extends ShareCard {
        public final View cardView;
        public final TextView enableBackupBtn;

        /**
         * Makes sure the local thumbnails are loaded only on the first show, however many
         * refreshes follow.
         */
        public boolean firstShow = true;

        public CloudAlbumCard(@NonNull BaseDialog dialog) {
            super(dialog, Globals.getApp().getPackageName());
            cardView = findDialogView(R.id.shareCardCloudAlbum);
            enableBackupBtn = cardView.findViewById(R.id.enableBackupBtn);
        }

        @Override
        public void show() {
            if (firstShow) {
                loadPhotos();
                firstShow = false;
            }
            cardView.setVisibility(View.VISIBLE);
        }

        public final void loadPhotos() {
            LinearLayout photoList = cardView.findViewById(R.id.photoList);
            new GalleryThumbnailLoader().loadLocalThumbnails(getActivity(), photoList);
        }

        @Override
        public boolean isReady() {
            // Shown only while auto backup is off, no brand id is stored, and the store is not
            // isChina. Turning backup on elsewhere hides the card on the next refresh.
            return !CloudAlbumService.isAutoBackupOn() &&
                    !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() &&
                    !StoreProvider.CURRENT.isChina();
        }

        @Override
        public void hide() {
            cardView.setVisibility(View.GONE);
        }

        @Override
        public void bindClicks() {
            enableBackupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new YMKResultPageEvent(YMKResultPageEvent.Operation.CLOUD_ALBUM, false).logSync();
                    RegisterEvent.setSourceType("resultpage_cloudalbum");
                    // Logs the click and tags the registration source before requesting a token.
                    // Only a successful request logs the backup event and opens the ME tab;
                    // failure and cancel show debug toasts only.
                    AccountManager.requestAccountToken(getActivity(), ResourceUtils.getString(R.string.login_cloud_album), new AccountManager.LoginCallback() {
                        @Override
                        public void onFail() {
                            ToastHelper.showDebug("Get AccountToken Fail");
                        }

                        @Override
                        public void onCancel() {
                            ToastHelper.showDebug("Get AccountToken Cancel");
                        }

                        @Override
                        public void onSuccess(String token) {
                            EventLogger.logEvent("ymk_resultpage_backup", null);
                            Intents.startMainActivity(getActivity(), MainActivity.TabPage.ME);
                        }
                    });
                }
            });
        }
    }

    /**
     * Pairs the content uri used for sharing with a file uri built from the saved path. The file
     * uri feeds the thumbnail paths in showMedia.
     */
    public static final class MediaSource {
        /**
         * A shared instance; onVideoEditClick detects "no media yet" by comparing references
         * against it.
         */
        public static final MediaSource EMPTY = empty();
        public final Uri fileUri;
        public final Uri uri;

        public MediaSource(@NonNull Uri uri, @NonNull Uri fileUri) {
            this.uri = uri;
            this.fileUri = fileUri;
        }

        @NonNull
        public static MediaSource of(@NonNull Uri uri, @NonNull String filePath) {
            Uri fileUri = fileUriOf(filePath);
            return new MediaSource(uri, fileUri);
        }

        @NonNull
        public static MediaSource empty() {
            return new MediaSource(Uri.parse(""), Uri.parse(""));
        }

        @NonNull
        public static Uri fileUriOf(@NonNull String filePath) {
            String s = "file://" + filePath;
            return Uri.parse(s);
        }
    }
}
