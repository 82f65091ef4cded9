/*
 * Builds every service address from one base. getApiDomain returns the domain stored by the init
 * handler, or the primary server until init has given one, and serviceUrl appends SERVICE_PATH and
 * the service name. Because of this, each URL getter reflects the state at the moment it is
 * called, so a URL built before init points at the server and one built after points at the
 * domain. The primary and fallback servers are resolved once and cached until resetServerUrl. The
 * parameter helpers add the current task context, and a few also add the language or the phone id;
 * leaveConsole sends a request of its own and turns its answer into a future.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetworkUtils;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;

import network.NetworkTaskProvider;
import network.ServerUrlResolver;

/**
 * Where the app's services are and what every request to them carries. The server is the one
 * ServerUrlResolver names (a test environment from TestConfigHelper when one is set); after init,
 * the domain the init response gives. Each service is at {domain}/service/V2/{name}.
 */
public final class YMKNetworkAPI {
    /**
     * serviceUrl concatenates domain, this path and the name with no normalising, so a domain
     * ending in "/" would give a double slash before "service".
     */
    public static final String SERVICE_PATH = "/service/V2/";

    /**
     * The status a service answers in its "status" field.
     */
    public enum ResponseStatus {
        /**
         * leaveConsole compares against this constant by identity: any status other than OK is
         * treated as a failure.
         */
        OK,
        ERROR,
        NOTFOUND,
        INVALIDFACE,
        EXPIRED,
        EXCEEDLIMITATION,
        NOTALLOWED,
        UNKNOWN_STATUS
    }

    /**
     * These exceptions are unchecked, so they can leave lambdas and callers need not declare them.
     * Apart from the ones that take a message, they carry no data.
     */
    public static class TemplateNotFoundException extends RuntimeException {
        public TemplateNotFoundException() {
        }

        public TemplateNotFoundException(String message) {
            super(message);
        }
    }

    public static class TemplateNotSupportException extends RuntimeException {
        public TemplateNotSupportException(String message) {
            super(message);
        }
    }

    public static class TemplateVersionTooLowException extends RuntimeException {
    }

    public static class TemplateOutOfDateException extends RuntimeException {
    }

    public static class DownloadFailedException extends RuntimeException {
    }

    public static class NoConnectionException extends RuntimeException {
    }

    public static class StatusErrorException extends RuntimeException {
    }

    public static class IdSystemDataNotFoundException extends RuntimeException {
        public IdSystemDataNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * A thumbnail to download: the item (guid) it belongs to, the key (folder) it is kept under,
     * an optional variant that replaces the key, and where it is.
     */
    public static final class ThumbnailInfo {
        public final String guid;
        public final String key;
        public final String variant;
        public final URI uri;

        /**
         * variant may be null; both shorter constructors pass null for it.
         */
        public ThumbnailInfo(String guid, String key, String variant, URI uri) {
            this.guid = guid;
            this.key = key;
            this.variant = variant;
            this.uri = uri;
        }

        public ThumbnailInfo(String guid, String key, URI uri) {
            this(guid, key, null, uri);
        }

        /**
         * The numeric id becomes its decimal string, so 42 is stored as guid "42".
         */
        public ThumbnailInfo(long id, String key, URI uri) {
            this(String.valueOf(id), key, null, uri);
        }

        public String getGuid() {
            return guid;
        }

        public String getKey() {
            return key;
        }

        public String getVariant() {
            return variant;
        }

        public URI getUri() {
            return uri;
        }

        /**
         * The remote file (its path names the local copy).
         */
        public URI getFile() {
            // Returns the same URI as getUri; no separate file location is kept.
            return uri;
        }
    }

    /**
     * An item's file to download: the item (guid), the category it is kept under, and where it is;
     * it is kept at DownloadFolderHelper.getItemThumbnailPath.
     */
    public static final class DownloadInfo {
        public final String guid;
        public final String category;
        public final URI uri;

        public DownloadInfo(String guid, String category, URI uri) {
            this.guid = guid;
            this.category = category;
            this.uri = uri;
        }

        public String getGuid() {
            return guid;
        }

        public String getCategory() {
            return category;
        }

        public URI getUri() {
            return uri;
        }

        public URI getFile() {
            return uri;
        }

        /**
         * Not cached: the path is computed by DownloadFolderHelper from this object on every call.
         */
        public String getLocalPath() {
            return DownloadFolderHelper.getItemThumbnailPath(this);
        }
    }

    /**
     * A file to download into a folder under a name.
     */
    public static final class PathInfo {
        public final String folder;
        public final String fileName;
        public final URI uri;

        public PathInfo(String folder, String fileName, URI uri) {
            this.folder = folder;
            this.fileName = fileName;
            this.uri = uri;
        }

        public String getFolder() {
            return folder;
        }

        public String getFileName() {
            return fileName;
        }

        public URI getUri() {
            return uri;
        }
    }

    /**
     * The context (product, version, channel) requests speak for now.
     */
    public static NetworkTaskHelper.NetworkTaskContext getTaskContext() {
        // Read at call time, so a request built later may carry a different context than one built
        // earlier.
        return NetworkTaskHelper.currentContext();
    }

    /**
     * This device's id (the phone id), as the template services take it.
     */
    public static String getMid() {
        // Value.getPhoneId creates and stores the id on its first call, so this may write
        // preferences once.
        return Value.getPhoneId();
    }

    public static String getCollageTemplatesUrl() {
        return serviceUrl("getCollageTemplates");
    }

    /**
     * Volatile pair: first is the primary server and second is the fallback list. null means it
     * has not been resolved yet, or it was reset.
     */
    public static volatile Pair<String, List<String>> serverUrls;

    /**
     * The primary server, resolved once from the settings.
     */
    public static String getServerUrl() {
        // The field is read into a local once, so a concurrent reset cannot turn it null between
        // the check and the return. Two threads that both see null each resolve, and the later
        // write stays.
        Pair<String, List<String>> urls = serverUrls;
        if (urls == null) {
            urls = ServerUrlResolver.resolveServerUrls();
            serverUrls = urls;
        }
        return urls.first;
    }

    public static List<String> getFallbackServerUrls() {
        // Called only for its side effect: it fills serverUrls before second is read.
        getServerUrl();
        return serverUrls.second;
    }

    /**
     * Forgets the resolved server, so a changed test environment takes effect.
     */
    public static void resetServerUrl() {
        // Only the server cache is cleared; a domain already stored by init keeps being used by
        // getApiDomain.
        serverUrls = null;
    }

    /**
     * The domain the init response names, or the server itself before init.
     */
    public static String getApiDomain() {
        // Null and empty are treated alike. Before init the domain is null, so
        // serviceUrl("getBanner") gives {server}/service/V2/getBanner; after init it gives
        // {domain}/service/V2/getBanner.
        String domain = YMKInitDomainHandler.getDomain();
        return TextUtils.isEmpty(domain) ? getServerUrl() : domain;
    }

    public static String serviceUrl(String name) {
        return getApiDomain() + SERVICE_PATH + name;
    }

    /**
     * Done when init has answered; its value is the domain.
     */
    public static ListenableFuture<String> getReady() {
        // The future comes from the task manager's key resolution and is not cached here, so each
        // call asks it again.
        return NetworkTaskProvider.getTaskManager().resolveKey();
    }

    /**
     * Asks the server for init again (after a failure, or to refresh it).
     */
    public static ListenableFuture<String> requestInit() {
        // The pending future must be cleared first; otherwise the handler's resolve would return
        // the last successful init instead of starting a new one.
        YMKInitDomainHandler.invalidate();
        return getReady();
    }

    public static void resetOnLocaleChange() {
        // Only the pending future is dropped. The stored response and domain stay until the next
        // init succeeds, and that init runs on the next resolve.
        YMKInitDomainHandler.invalidate();
    }

    public static boolean isNetworkAvailable() {
        // This and the three aliases below all reduce to the same NetworkUtils check; none of them
        // tests any more than the others.
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isOnline() {
        return isNetworkAvailable();
    }

    public static boolean hasNetwork() {
        return isNetworkAvailable();
    }

    /**
     * Whether the services answer: the network is up and init has succeeded.
     */
    public static boolean isServiceAvailable() {
        // Once any init has succeeded the response stays non-null, so after that this depends on
        // the network check alone, even if a later init fails.
        return isNetworkAvailable() && YMKInitDomainHandler.getInitResponse() != null;
    }

    public static boolean isServerUnavailable() {
        return !isServiceAvailable();
    }

    public static boolean isWebStoreAvailable() {
        return isServiceAvailable();
    }

    /**
     * True when a test environment or the test server switch is set.
     */
    public static boolean isTestServer() {
        // Either the explicit switch or a non-empty environment name is enough to make this true.
        return TestConfigHelper.getInstance().isUseTestServer() || !TextUtils.isEmpty(TestConfigHelper.getInstance().getEnvName());
    }

    public static boolean isUsingTestServer() {
        return isTestServer();
    }

    public static boolean isTestbed() {
        // The check is a case-insensitive substring match. Locale.US keeps toLowerCase from
        // applying locale rules such as Turkish dotted and dotless i. For example, "QA-Testbed-2"
        // matches.
        return TestConfigHelper.getInstance().getEnvName().toLowerCase(Locale.US).contains("testbed");
    }

    public static boolean isTestBedServer() {
        return isTestbed();
    }

    public static boolean isStagingServer() {
        return TestConfigHelper.getInstance().getEnvName().toLowerCase(Locale.US).contains("staging");
    }

    public static NetworkTaskHelper.NetworkTaskContext getDefaultTaskContext() {
        return NetworkTaskHelper.getDefaultContext();
    }

    /**
     * The message to show for a failed request.
     */
    public static String getErrorMessage(Throwable t) {
        // For a null throwable the result is "" and never null.
        if (t == null) {
            return "";
        }
        // The exceptions above that have no message constructor give their simple class name; a
        // NoConnectionException, for example, yields "NoConnectionException".
        return t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage();
    }

    /**
     * product, version, versiontype and platform of the context.
     */
    public static void addContextParameters(@NonNull ApiRequest request, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // These four parameters, taken from the given context, are the whole of what every helper
        // below adds; the helpers differ only in name.
        request.addParameter("product", context.getProduct());
        request.addParameter("version", context.getVersion());
        request.addParameter("versiontype", context.getVersionType());
        request.addParameter("platform", context.getPlatform());
    }

    public static void addContextParams(@NonNull ApiRequest request, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        addContextParameters(request, context);
    }

    public static void appendContextParams(@NonNull ApiRequest request, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        addContextParameters(request, context);
    }

    public static void appendCommonParameters(@NonNull ApiRequest request, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        addContextParameters(request, context);
    }

    public static void addTaskParameters(@NonNull ApiRequest request, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        addContextParameters(request, context);
    }

    public static void addChannelParams(@NonNull ApiRequest request, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        addContextParameters(request, context);
    }

    public static void addChannelParameters(@NonNull ApiRequest request, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        addContextParameters(request, context);
    }

    public static void addSkuRequestParams(@NonNull ApiRequest request, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        addContextParameters(request, context);
    }

    /**
     * The context parameters of the context now current.
     */
    /**
     * What the subscription services take: the common set.
     */
    public static void addSubscriptionParameters(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void addCommonParameters(@NonNull ApiRequest request) {
        // The context is taken fresh on each call, so a request built now carries the product,
        // version and channel current now.
        addContextParameters(request, NetworkTaskHelper.currentContext());
    }

    public static void addCommonParams(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void appendCommonParameters(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void addStandardParams(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void addBasicParameters(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void addBasicParams(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void appendBasicParams(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void addBaseParameters(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void appendDefaultParams(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void addDefaultParams(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    public static void addClientParameters(@NonNull ApiRequest request) {
        addCommonParameters(request);
    }

    /**
     * The common parameters and the language the category names are wanted in.
     */
    public static void appendCategoryParams(@NonNull ApiRequest request) {
        addCommonParameters(request);
        // lang is language and region, such as "en_US", or the language alone, such as "en", when
        // the default locale has no country.
        request.addParameter("lang", Value.getLanguage());
    }

    /**
     * The common parameters and the install's id, which the AI services key their results by.
     */
    public static void addAiServiceParameters(@NonNull ApiRequest request) {
        addCommonParameters(request);
        // phoneid is the id Value keeps in preferences, so it stays the same across calls and
        // launches of one install.
        request.addParameter("phoneid", Value.getPhoneId());
    }

    public static String adUnitsUrl() {
        // None of the URL getters cache their result. Store the getter, not the string, if the URL
        // must follow the domain once init answers.
        return serviceUrl("getAdUnits");
    }

    public static String appInfoUrl() {
        return serviceUrl("getAppInfo");
    }

    public static String brandPayloadUrl() {
        return serviceUrl("getBrandPayload");
    }

    public static String contentVersionUrl() {
        // Gives the same address as getContentVersionUrl below.
        return serviceUrl("getContentVersion");
    }

    public static String countryRequestUrl() {
        return serviceUrl("getCountryRequest");
    }

    public static String customerIdsUrl() {
        return serviceUrl("getCustomerIds");
    }

    /**
     * Tells the server that the app leaves the brand console (SKU preview mode). Its answer names the SKU the
     * console session edited ("skuId"; "" when none); a status other than OK fails the future.
     */
    public static ListenableFuture<String> leaveConsole() {
        final com.google.common.util.concurrent.SettableFuture<String> future = com.google.common.util.concurrent.SettableFuture.create();
        // The request is built inside the supplier, so serviceUrl reads the domain when the
        // factory calls it, not when leaveConsole is called.
        veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory.create(() -> {
            ApiRequest request = new ApiRequest(serviceUrl("leaveConsole"));
            addStandardParams(request);
            return request;
        }, json -> {
            try {
                // Both a parse failure (JSONException) and a non-OK status end up in the same
                // catch.
                app.response.ApiResponse response = new app.response.ApiResponse(json);
                if (response.getStatus() != ResponseStatus.OK) {
                    throw new java.io.IOException("leaveConsole status " + response.getStatus());
                }
                return response.getJson().optString("skuId", "");
            } catch (java.io.IOException | org.json.JSONException e) {
                // The checked exception is wrapped so the lambda can throw it. It then reaches the
                // future through setException with the original as its cause.
                throw new IllegalStateException(e);
            }
        }).submit(NetworkTaskProvider.getTaskManager(), null).subscribe(future::set, future::setException);
        return future;
    }

    public static String getAccountUrl() {
        return serviceUrl("getAccount");
    }

    public static String getAdUnitUrl() {
        return serviceUrl("getAdUnit");
    }

    public static String getAdsUrl() {
        return serviceUrl("getAds");
    }

    public static String getAiRecommendProductsUrl() {
        return serviceUrl("getAiRecommendProducts");
    }

    public static String getAnimatedCategoryUrl() {
        return serviceUrl("getAnimatedCategory");
    }

    public static String getAnimationHotCategoryUrl() {
        return serviceUrl("getAnimationHotCategory");
    }

    public static String getAppSettingUrl() {
        return serviceUrl("getAppSetting");
    }

    public static String getBannerUrl() {
        return serviceUrl("getBanner");
    }

    public static String getBarcodeUrl() {
        return serviceUrl("getBarcode");
    }

    public static String getBipaInfoUrl() {
        return serviceUrl("getBipaInfo");
    }

    public static String getBrandActivationUrl() {
        return serviceUrl("getBrandActivation");
    }

    public static String getBrandCountryUrl() {
        return serviceUrl("getBrandCountry");
    }

    public static String getBrandEmailUrl() {
        return serviceUrl("getBrandEmail");
    }

    public static String getBrandListUrl() {
        return serviceUrl("getBrandList");
    }

    public static String getBrandSettingsUrl() {
        return serviceUrl("getBrandSettings");
    }

    public static String getBrandSwitchUrl() {
        return serviceUrl("getBrandSwitch");
    }

    public static String getBrandUrl() {
        return serviceUrl("getBrand");
    }

    public static String getCartSummaryUrl() {
        return serviceUrl("getCartSummary");
    }

    public static String getCaseResultUrl() {
        return serviceUrl("getCaseResult");
    }

    public static String getCategoriesUrl() {
        return serviceUrl("getCategories");
    }

    public static String getCategoryMoreviewUrl() {
        return serviceUrl("getCategoryMoreview");
    }

    public static String getCategoryTreeUrl() {
        return serviceUrl("getCategoryTree");
    }

    public static String getCategoryUrl() {
        return serviceUrl("getCategory");
    }

    public static String getChannelTypesUrl() {
        return serviceUrl("getChannelTypes");
    }

    public static String getCjEventUrl() {
        return serviceUrl("getCjEvent");
    }

    public static String getCjPurchaseUrl() {
        return serviceUrl("getCjPurchase");
    }

    public static String getCloudSettingsUrl() {
        return serviceUrl("getCloudSettings");
    }

    public static String getColorUrl() {
        return serviceUrl("getColor");
    }

    public static String getContentVersionUrl() {
        return serviceUrl("getContentVersion");
    }

    public static String getContestUrl() {
        return serviceUrl("getContest");
    }

    public static String getDalveTroUrl() {
        return serviceUrl("getDalveTro");
    }

    public static String getEnvsUrl() {
        return serviceUrl("getEnvs");
    }

    public static String getEventsUrl() {
        return serviceUrl("getEvents");
    }

    public static String getExclusiveUrl() {
        return serviceUrl("getExclusive");
    }

    public static String getFaceAgingApiKeyUrl() {
        return serviceUrl("getFaceAgingApiKey");
    }

    public static String getFaceAgingTokenUrl() {
        return serviceUrl("getFaceAgingToken");
    }

    public static String getFeatureNoticesUrl() {
        return serviceUrl("getFeatureNotices");
    }

    public static String getFilmUrl() {
        return serviceUrl("getFilm");
    }

    public static String getGuidListUrl() {
        return serviceUrl("getGuidList");
    }

    public static String getItemDetailUrl() {
        return serviceUrl("getItemDetail");
    }

    public static String getLangInfoUrl() {
        return serviceUrl("getLangInfo");
    }

    public static String getLauncherFeedUrl() {
        return serviceUrl("getLauncherFeed");
    }

    public static String getLookCategoryUrl() {
        return serviceUrl("getLookCategory");
    }

    public static String getLuxuryStatusUrl() {
        return serviceUrl("getLuxuryStatus");
    }

    public static String getMakeupIdsUrl() {
        return serviceUrl("getMakeupIds");
    }

    public static String getMakeupItemListUrl() {
        return serviceUrl("getMakeupItemList");
    }

    public static String getMakeupItemUrl() {
        return serviceUrl("getMakeupItem");
    }

    public static String getMoreviewUrl() {
        return serviceUrl("getMoreview");
    }

    public static String getNameListUrl() {
        return serviceUrl("getNameList");
    }

    public static String getOrderUrl() {
        return serviceUrl("getOrder");
    }

    public static String getPayloadUrl() {
        return serviceUrl("getPayload");
    }

    public static String getPhoneSettingUrl() {
        return serviceUrl("getPhoneSetting");
    }

    public static String getProductCountryUrl() {
        return serviceUrl("getProductCountry");
    }

    public static String getProductInfoUrl() {
        return serviceUrl("getProductInfo");
    }

    public static String getProductListUrl() {
        return serviceUrl("getProductList");
    }

    public static String getProductsByGuidsUrl() {
        return serviceUrl("getProductsByGuids");
    }

    public static String getProductsByTypeUrl() {
        return serviceUrl("getProductsByType");
    }

    public static String getPromoteItemsUrl() {
        return serviceUrl("getPromoteItems");
    }

    public static String getPromotionUpgradeUrl() {
        return serviceUrl("getPromotionUpgrade");
    }

    public static String getPurposeUrl() {
        return serviceUrl("getPurpose");
    }

    public static String getSendMessageUrl() {
        return serviceUrl("getSendMessage");
    }

    public static String getStatusUrl() {
        return serviceUrl("getStatus");
    }

    public static String getTaggingUrl() {
        return serviceUrl("getTagging");
    }

    public static String getShoppingLinkUrl() {
        return serviceUrl("getShoppingLink");
    }

    public static String getServerInfoUrl() {
        return serviceUrl("getServerInfo");
    }

    public static String getServerTimestampUrl() {
        return serviceUrl("getServerTimestamp");
    }

    public static String getShopItemsUrl() {
        return serviceUrl("getShopItems");
    }

    public static String getSkuByGuidsV2Url() {
        return serviceUrl("getSkuByGuidsV2");
    }

    public static String getSkuTreeUrl() {
        return serviceUrl("getSkuTree");
    }

    public static String getStickersUrl() {
        return serviceUrl("getStickers");
    }

    public static String getStoreUrl() {
        return serviceUrl("getStore");
    }

    public static String getSubscriptionDataUrl() {
        return serviceUrl("getSubscriptionData");
    }

    public static String getTemplateUrl() {
        return serviceUrl("getTemplate");
    }

    public static String getTemplateVersionUrl() {
        return serviceUrl("getTemplateVersion");
    }

    public static String getTidsUrl() {
        return serviceUrl("getTids");
    }

    public static String getToolInfoUrl() {
        return serviceUrl("getToolInfo");
    }

    public static String getUploadForAiUrl() {
        return serviceUrl("getUploadForAi");
    }

    public static String getUploadForAibaUrl() {
        return serviceUrl("getUploadForAiba");
    }

    public static String getVendorUrl() {
        return serviceUrl("getVendor");
    }

    public static String getWarmUpUrl() {
        return serviceUrl("getWarmUp");
    }

    public static String getZipUploadUrl() {
        return serviceUrl("getZipUpload");
    }

    public static String idsLangUrl() {
        // Like the other getters without a "get" prefix, this still names a service whose name
        // begins with "get".
        return serviceUrl("getIdsLang");
    }

    public static String idsUrl() {
        return serviceUrl("getIds");
    }

    public static String replacedEcLinkUrl() {
        return serviceUrl("getReplacedEcLink");
    }

    public static String subscriptionIdsUrl() {
        return serviceUrl("getSubscriptionIds");
    }

    public static String uploadFileUrl() {
        return serviceUrl("getUploadFile");
    }

    /**
     * allowRetry: whether a failed request may go again (to the fallback servers); the address
     * is the same.
     */
    public static String getSkuByGuidsUrl(boolean allowRetry) {
        // This uses a V3 path written in full rather than SERVICE_PATH, so a change to
        // SERVICE_PATH does not reach it or the method below.
        return getApiDomain() + "/service/V3/getSkuByGuids";
    }

    public static String getMainBodySkuByGuidsUrl(boolean allowRetry) {
        return getApiDomain() + "/service/V3/getMainBodySkuByGuids";
    }

    /**
     * A download link as the server gives it: absolute, or a path on the API domain.
     */
    public static String getDownloadUrl(String url) {
        // Null and empty input are returned unchanged, as is anything containing "://", which is
        // taken as already absolute.
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        // A missing leading slash is added, so "files/a.zip" and "/files/a.zip" both become
        // {domain}/files/a.zip without a double slash.
        return getApiDomain() + (url.startsWith("/") ? url : "/" + url);
    }

    public static String getUrlForFaceAging() {
        // This path lies outside SERVICE_PATH but is built on the same domain, so it too follows
        // the init domain once there is one.
        return getApiDomain() + "/api/aging";
    }
}
