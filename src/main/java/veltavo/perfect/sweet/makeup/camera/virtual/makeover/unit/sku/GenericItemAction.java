/*
 * Turns an SKU item's shopping-cart, free-sample and more-info links into Android intents and
 * starts them from the given activity; discover goes straight to Intents.startDiscover. The cart,
 * free-sample and more-info paths first drop a null or empty URI via isValidUri, then call
 * createIntent, which picks either the in-app try-it screen or a VIEW intent. The view path runs
 * resolveUrl to wrap non-app-scheme links in the app-scheme redirect, then buildSourceUri appends
 * SourceType, SkuId and SkuItemGuid. Intents from createIntent are pinned to this app's package
 * and carry a promotion-button tracking extra naming the pressed button.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SponsorConsultActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.DiscoverWebShopActivity;
import com.torletro.beautycircle.controller.activity.PfWebShopActivity;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import java.net.URI;

import util.SignatureUtils;

public class GenericItemAction implements ItemAction {

    /**
     * Chooses the try-it screen when featureRoom is set and the URI is absent or has a non-app
     * scheme; otherwise it builds a VIEW intent. Example: featureRoom true with an https URI gives
     * the try-it intent, and with an app-scheme URI it gives the view intent. setPackage keeps
     * resolution inside this app.
     */
    public static Intent createIntent(Activity activity, SkuUnit2.SkuItem<?> skuItem, URI uri, boolean featureRoom) {
        Intent intent = (featureRoom & (uri == null || !ActionUrlHelper.isAppSchemeName(uri.getScheme())))
                ? createTryItIntent(activity, skuItem) : createViewIntent(skuItem, uri);
        return intent.setPackage(activity.getPackageName());
    }

    public static Intent createViewIntent(SkuUnit2.SkuItem<?> skuItem, URI uri) {
        // resolveUrl wraps external links first, so the query parameters land on the redirect URL
        // rather than the raw link. The result then passes through replaceYmkSchemeUri before it
        // becomes the intent data.
        Uri source = buildFeatureRoomUri(skuItem, resolveUrl(uri));
        return new Intent(Intent.ACTION_VIEW, ActionUrlHelper.replaceYmkSchemeUri(source));
    }

    /**
     * Adds SourceType, SkuId (the SKU guid) and SkuItemGuid (the item info guid) as query
     * parameters through ApiRequest and parses the resulting URL; buildFeatureRoomUri passes
     * "feature_room" as the source type.
     */
    public static Uri buildSourceUri(SkuUnit2.SkuItem<?> skuItem, String iapLink, String sourceType) {

        final String skuGuid = skuItem.getItemInfo().getGuid();

        // Shop product links are marked as opened by the shop
        if (PackageUtils.isYmkPlatform()) {
            if (iapLink.contains("retail.example")) {
                if (iapLink.contains("product")) {
                    // Appended with a leading '&', so the link is expected to already carry a
                    // query string.
                    iapLink += "&openby=shop";
                }
            }
        }

        ApiRequest apiRequest = new ApiRequest(iapLink);
        apiRequest.addParam("SourceType", sourceType);
        apiRequest.addParam("SkuId", skuItem.getSkuGuid());
        apiRequest.addParam("SkuItemGuid", skuGuid);
        return Uri.parse(apiRequest.toUrl());
    }

    /**
     * Targets SponsorConsultActivity explicitly with a SkuTryItUrl extra built from the item's
     * try-it type, SKU guid and try-it guid; no URI is used on this path.
     */
    public static Intent createTryItIntent(Activity activity, SkuUnit2.SkuItem<?> skuItem) {
        return new Intent(activity, SponsorConsultActivity.class)
                .putExtra("URL_CONTENT", new SkuTemplateUtils.SkuTryItUrl(skuItem.getTryItType(), skuItem.getSkuGuid(), skuItem.getTryItGuid(), skuItem.getTryItGuid()));
    }

    /**
     * Returns an app-scheme URI as its string unchanged; any other scheme has its full string
     * encoded by SignatureUtils.encode and appended to appSchemeRedirectPrefix.
     */
    @NonNull
    public static String resolveUrl(URI uri) {
        String inputUrl = uri.toString();
        // Links outside the app schemes are wrapped into the app-scheme redirect
        if (!ActionUrlHelper.isAppSchemeName(uri.getScheme())) {
            String encodedUrl = SignatureUtils.encode(inputUrl);
            inputUrl = ActionUrlHelper.appSchemeRedirectPrefix + encodedUrl;
        }
        return inputUrl;
    }

    @Override
    public void openShoppingCart(Activity activity, SkuUnit2.SkuItem<?> skuItem) {
        // A missing or empty cart URI makes the button do nothing, without feedback.
        if (!isValidUri(skuItem.getShoppingCartUri())) {
            return;
        }
        // The current activity's launching intent tells whether the cart was opened from shop
        // camera mode.
        Intent intent = activity.getIntent();
        // Shop items with the shop enabled open in PfWebShopActivity, with the cart URI passed
        // through ApiRequest as RedirectUrl.
        if (skuItem.isPfShopItem() && skuItem.isPfShopEnabled()){
            Intent pfWebShopIntent = new Intent(activity, PfWebShopActivity.class);
            ApiRequest apiRequest = new ApiRequest(skuItem.getShoppingCartUri().toString());
            pfWebShopIntent.putExtra("RedirectUrl", apiRequest.toUrl());
            activity.startActivity(pfWebShopIntent);
        } else {
            // In shop camera mode the target URL is taken from the cart URI and opened in
            // DiscoverWebShopActivity, forwarding the caller's SourceType and keeping
            // ShopCameraMode on. A URI without a query, or one that yields no URL, opens nothing.
            if (intent != null && intent.getBooleanExtra("ShopCameraMode", false) == true ) {
                URI uri = skuItem.getShoppingCartUri();
                if( !TextUtils.isEmpty(uri.getQuery())){
                    ApiRequest apiRequest = new ApiRequest(uri.toString());
                    String urlStr = apiRequest.getParam("RedirectUrl");

                    if (TextUtils.isEmpty(urlStr)) {
                        // if there is no RedirectUrl in the query string, take it from the decoded URI
                        urlStr = UriUtils.getUrl(SignatureUtils.decode(uri.toString()));
                    }

                    if (!TextUtils.isEmpty(urlStr)) {
                        Intent discoverIntent = new Intent(activity, DiscoverWebShopActivity.class);
                        discoverIntent.putExtra("RedirectUrl", urlStr);
                        discoverIntent.putExtra("SourceType", intent.getStringExtra("SourceType"));
                        discoverIntent.putExtra("ShopCameraMode", true);
                        activity.startActivity(discoverIntent);
                    }
                }
            } else {

                // featureRoom false means this path always builds a view intent, never the try-it
                // screen.
                Intent startIntent = createIntent(activity, skuItem, skuItem.getShoppingCartUri(), false);

                startIntent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO",
                        new YMKClickFeatureRoomPromotionButtonEvent.Builder(skuItem.getSkuGuid(), skuItem.getItemInfo().getGuid(), "purchase")
                                .setEventFeature(SkuTemplateUtils.toBeautyMode(skuItem.getSkuTemplate().getType()).getEventFeature())
                                .build()
                                .getButtonInfo());

                // The resolved component is only logged; the activity is started either way.
                ComponentName info = startIntent.resolveActivity(Globals.getInstance().getPackageManager());
                Log.debug("FABRIC_173212_TAG", "GenericItemAction openShoppingCart - intent.resolveActivity" + info);
                activity.startActivity(startIntent);
            }
        }
    }

    @Override
    public void openFreeSample(Activity activity, SkuUnit2.SkuItem<?> skuItem) {
        if (!isValidUri(skuItem.getFreeSampleUri())) {
            return;
        }
        // Same flow as the generic cart path, with "free_sample" as the button name in the
        // tracking info.
        Intent startIntent = createIntent(activity, skuItem, skuItem.getFreeSampleUri(), false);

        startIntent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO",
                new YMKClickFeatureRoomPromotionButtonEvent.Builder(skuItem.getSkuGuid(), skuItem.getItemInfo().getGuid(), "free_sample")
                        .setEventFeature(SkuTemplateUtils.toBeautyMode(skuItem.getSkuTemplate().getType()).getEventFeature())
                        .build()
                        .getButtonInfo());

        activity.startActivity(startIntent);
    }

    @Override
    public void openMoreInfo(Activity activity, SkuUnit2.SkuItem<?> skuItem) {
        if (!isValidUri(skuItem.getMoreInfoUri())) {
            return;
        }
        // Of the open methods here, only more info passes featureRoom true, so a non-app-scheme
        // link opens the try-it screen instead of the link itself.
        Intent intent = createIntent(activity, skuItem, skuItem.getMoreInfoUri(), true);

        intent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO",
                new YMKClickFeatureRoomPromotionButtonEvent.Builder(skuItem.getSkuGuid(), skuItem.getItemInfo().getGuid(), "more_info")
                        .setEventFeature(SkuTemplateUtils.toBeautyMode(skuItem.getSkuTemplate().getType()).getEventFeature())
                        .build()
                        .getButtonInfo());

        activity.startActivity(intent);
    }

    public static Uri buildFeatureRoomUri(SkuUnit2.SkuItem<?> skuItem, String uri) {
        return buildSourceUri(skuItem, uri, "feature_room");
    }

    @Override
    public void openDiscover(Activity activity, SkuUnit2.SkuItem<?> skuItem) {
        // No URI check here; the discover info and item guid go straight to Intents.startDiscover.
        Intents.startDiscover(activity, skuItem.getDiscoverInfo(), skuItem.getItemInfo().getGuid(), true);
    }

    /**
     * True for a non-null URI whose string is non-empty, the same test as SkuUnit.isUsableUri.
     */
    public final boolean isValidUri(@Nullable URI uri) {
        return uri != null && !uri.toString().isEmpty();
    }
}
