/*
 * Subclass of GenericItemAction that sends the shopping cart, free sample and more info actions to
 * a QR code flow whenever a QR code page is available, and to the superclass otherwise. With a
 * brand launch URL configured, launchQrCode opens QRCodeWebViewActivity with a QR URL that carries
 * brand, session and SKU ids, plus a file URL to the local QR page. Without one, it opens the
 * item's deep link through an ACTION_VIEW intent, after signing non-app links and tagging the link
 * with its source.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.QRCodeWebViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.GenericItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

import com.pf.common.utility.ApiRequest;

import java.net.URI;

import util.SignatureUtils;

public class ConsultationQrCodeUnit extends GenericItemAction {
    public static Uri buildFeatureRoomUri(@NonNull SkuUnit2.SkuItem<?> skuItem, @NonNull String encodedDeepLinkUri) {
        return buildSourceUri(skuItem, encodedDeepLinkUri, "feature_room");
    }

    public static boolean isBrandSet() {
        return !TextUtils.isEmpty(ConsultationModeUnit.getCurrentBrandSetting().getLaunchUrl());
    }

    public static boolean isQrCodeEnabled() {
        return ConsultationWebPages.hasQrCodePage();
    }

    @Override
    public void openShoppingCart(Activity activity, SkuUnit2.SkuItem<?> skuItem) {
        // The three overrides differ only in the URI they pass on; each makes this same check.
        if (isQrCodeEnabled()) {
            launchQrCode(activity, skuItem, skuItem.getShoppingCartUri());
        } else {
            super.openShoppingCart(activity, skuItem);
        }
    }

    @Override
    public void openFreeSample(Activity activity, SkuUnit2.SkuItem<?> skuItem) {
        if (isQrCodeEnabled()) {
            launchQrCode(activity, skuItem, skuItem.getFreeSampleUri());
        } else {
            super.openFreeSample(activity, skuItem);
        }
    }

    @Override
    public void openMoreInfo(Activity activity, SkuUnit2.SkuItem<?> skuItem) {
        if (isQrCodeEnabled()) {
            launchQrCode(activity, skuItem, skuItem.getMoreInfoUri());
        } else {
            super.openMoreInfo(activity, skuItem);
        }
    }

    /**
     * The steps run in order: the link is signed or kept, then tagged with feature_room source
     * parameters, then its scheme is replaced. Only then does the system resolve an app for the
     * intent.
     */
    public static Intent createViewIntent(@NonNull SkuUnit2.SkuItem<?> skuItem, @NonNull URI deepLinkUri) {
        String deepLink = resolveUrl(deepLinkUri);
        Uri uri = buildFeatureRoomUri(skuItem, deepLink);
        Uri replaceYmkSchemeUri = ActionUrlHelper.replaceYmkSchemeUri(uri);
        return new Intent(Intent.ACTION_VIEW, replaceYmkSchemeUri);
    }


    public static void launchQrCode(@NonNull Activity activity,
                                    @NonNull SkuUnit2.SkuItem<?> skuItem,
                                    @NonNull URI deepLinkUri) {
        // The QR code page check is made by the callers; here only the brand launch URL decides
        // between the QR web view and the plain deep link.
        if (isBrandSet()) {
            Uri.Builder builder = Uri.parse(ConsultationModeUnit.getCurrentBrandSetting().getLaunchUrl()).buildUpon();
            // Each value is appended as an encoded query parameter after any parameters already in
            // the launch URL.
            builder.appendQueryParameter("BrandId", ConsultationModeUnit.getCurrentBrandSetting().getBrandId());
            builder.appendQueryParameter("StoreId", ConsultationModeUnit.getSavedBrandName());
            builder.appendQueryParameter("guideId", ConsultationModeUnit.getSavedSessionId());
            builder.appendQueryParameter("skuGUID", skuItem.getSkuId());
            builder.appendQueryParameter("itemGUID", skuItem.getItem().getGuid());
            String qrCodeUrl = builder.build().toString();
            String pageUri = ConsultationWebPages.getQrCodePagePath();
            // Empty when no local QR page path is known, otherwise a file URL to it.
            String redirectUrl = TextUtils.isEmpty(pageUri) ? "" : "file://" + pageUri;

            // The tracking event always records purchase, whichever of the three actions led here.
            Intent intent = new Intent(activity, QRCodeWebViewActivity.class)
                    .putExtra("HideTopBar", true)
                    .putExtra("QR_CODE_URL", qrCodeUrl)
                    .putExtra("CONSULTANT_NAME", ConsultationModeUnit.getSavedBrandId())
                    .putExtra("RedirectUrl", redirectUrl)
                    .putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO",
                            new YMKClickFeatureRoomPromotionButtonEvent.Builder(
                                    skuItem.getSkuId(),
                                    skuItem.getItem().getGuid(),
                                    "purchase"
                            ).build().toJson()
                    );
            activity.startActivity(intent);
        } else {
            activity.startActivity(createViewIntent(skuItem, deepLinkUri));
        }
    }

    public static Uri buildSourceUri(@NonNull SkuUnit2.SkuItem<?> skuItem, @NonNull String encodedDeepLinkUri, String sourceType) {
        // Adds four parameters to the given link: the source type, the SKU id, the item GUID and
        // openby=qrcode.
        String itemGuid = skuItem.getItem().getGuid();
        ApiRequest request = new ApiRequest(encodedDeepLinkUri);
        request.addParam("SourceType", sourceType);
        request.addParam("SkuId", skuItem.getSkuId());
        request.addParam("SkuItemGuid", itemGuid);
        request.addParam("openby", "qrcode");
        return Uri.parse(request.toUrl());
    }

    @NonNull
    public static String resolveUrl(@NonNull URI deepLinkUri) {
        String deepLink = deepLinkUri.toString();
        // Links already in the app's scheme are returned unchanged. Others are signed and put
        // behind the redirect prefix.
        if (!ActionUrlHelper.isAppSchemeName(deepLinkUri.getScheme())) {
            deepLink = ActionUrlHelper.appSchemeRedirectPrefix + SignatureUtils.sign(deepLink);
        }
        return deepLink;
    }
}
