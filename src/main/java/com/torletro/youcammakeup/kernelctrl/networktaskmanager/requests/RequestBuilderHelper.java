/*
 * Builds typed RequestTask.Builder objects for the app's server calls, one static method per
 * endpoint, and hands each builder back to the caller instead of a response. Most methods pair a
 * ready-made task from a request class with that class's parser through Factory.create. The rest
 * build the request here: a lambda calls one of the buildXxxParams methods, which starts an
 * ApiRequest from a YMKNetworkAPI URL, adds shared parameters and then its own, while a converter
 * turns the JSON string into a response object. Those builders read language, locale and region
 * only when the lambda runs, and fetchAccount also updates CacheConfig.howToPostMapping after a
 * parse.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetAdsResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetLauncherFeedResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.ResponseConverter;
import app.collage.key.CollageKey;
import app.content.LocaleHelper;
import app.download.cache.ListJoiner;
import app.net.SneakyThrow;
import checks.Preconditions2;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.request.BannerRequests;
import app.network.request.GuidListRequests;
import app.network.request.ActCodeRequests;
import app.network.request.ContentVersionRequests;
import app.network.request.BrandSettingsRequests;
import app.network.request.CategoryRequests;
import app.network.request.TemplateRequests;
import app.network.request.ServerInfoRequests;
import app.network.request.MakeupItemRequests;
import app.network.request.StoreRequests;
import app.network.request.BarcodeRequest;
import app.network.request.MakeupItemListRequests;
import app.network.request.InitRequest;
import app.network.request.CategoryRequest;
import app.network.request.ZipUploadRequest;
import app.network.request.PayloadRequest;
import app.network.request.NoticeListRequests;
import app.network.request.SettingRequests;
import app.network.request.PagedRecordRequests;
import app.network.request.AdUnitRequest;
import app.network.request.CountryRequests;
import app.network.request.PromoteItemsRequest;
import app.network.request.AppInfoRequests;
import app.network.request.IdListRequests;
import app.network.request.ContentVersionRequests2;
import app.network.request.CustomerIdRequests;
import app.network.request.IdRequests;
import app.network.request.BrandRequest;
import app.network.request.AdUnitRequests;
import app.network.request.BrandEmailRequest;
import app.network.request.AiTransferRequests;
import app.network.request.MoreviewRequests;

import app.response.GetEventsResponse;
import app.response.PurchaseResponse;
import app.response.SkuListResponse;
import app.response.ApiResponse;
import app.response.TemplateListResponse;
import app.response.ItemListResponse;
import app.response.ItemListResponse2;
import app.response.GetTreeResponse;
import app.response.LuxuryStatus;
import app.response.ButtonPostResponse;
import app.response.AccountResponse;
import app.content.CacheConfig;
import response.HowToPostMappingResponse;
import app.response.MakeupItemListResponse;
import app.response.ItemsResponse2;
import app.response.ResultResponse;
import app.response.InitResponse;
import app.response.EffectTreeResponse;
import app.response.BeautyFilmListResponse;
import app.response.StoreSettingResponse;
import app.response.MessageGuidsResponse;
import app.response.PagedTemplateListResponse;
import app.response.ColorResponse;
import app.response.ContentListResponse;
import app.response.CategoryResponse;
import app.response.PageMapResponse;
import app.response.AdStatusResponse;
import app.response.PurchaseListResponse;
import app.response.NoticeListResponse;
import app.response.ShopItemListResponse;
import app.response.ContestListResponse;
import app.response.VendorListResponse;
import app.response.CustomerIconResponse;
import app.response.TemplateVersionResponse;
import app.response.BarcodeResponse;
import app.response.ProductLook;
import app.response.BrandSettingListResponse;
import app.response.CategoryListResponse2;
import app.response.SettingsResponse;
import app.response.IbonSettingResponse;
import app.response.CartSummary;

import app.skincare.BrandList;
import app.skincare.BrandResponse;
import app.skincare.ProductList;
import app.skincare.SkinCareListInfo;
import app.skincare.SkinCareApi;

/**
 * Final, with only static members and no fields, so it keeps no state between calls; the state it
 * reads lives in YMKNetworkAPI, Value, AccountManager, LocaleHelper and TemplateUtils.
 */
public final class RequestBuilderHelper {

    /**
     * Passes both strings unchanged, in the same order, to StoreRequests.storeTask and pairs that
     * task with StoreRequests' parser, so the builder yields a StoreSettingResponse.
     */
    @NonNull
    public static RequestTask.Builder<StoreSettingResponse> fetchByPair(@NonNull String first, @NonNull String second) {
        return Factory.create(StoreRequests.storeTask(first, second), StoreRequests.storeParser());
    }

    //=================================================
    // BannerRequests
    //=================================================

    public static RequestTask.Builder<ResultResponse> fetchBannerAd(BannerUtils.BannerAdUnitType type, 
                                                                     String first, String second) {
        // Forwards the ad unit type and both strings to BannerRequests.createBannerRequest and
        // decodes the reply with BannerRequests' parser into a ResultResponse.
        return Factory.create(BannerRequests.createBannerRequest(type, first, second), BannerRequests.bannerParser());
    }

    //=================================================
    // BrandSettingsRequests
    //=================================================

    @NonNull
    public static RequestTask.Builder<BrandSettingListResponse> fetchBrand(@NonNull String brandId) {
        // The id reaches BrandSettingsRequests.brandSettingsTask only after Preconditions2 has
        // checked it; the reply becomes a BrandSettingListResponse.
        Preconditions2.checkNotNull(brandId, "brandId must not be null");
        return Factory.create(BrandSettingsRequests.brandSettingsTask(brandId), BrandSettingsRequests.brandSettingsParser());
    }

    //=================================================
    // ActCodeRequests (Result Pages)
    //=================================================

    @NonNull
    public static RequestTask.Builder<GetResultPagesResponse> fetchResultPages(@NonNull Collection<String> actions) {
        // The whole collection of action codes is handed to ActCodeRequests.actCodeTask as one
        // argument; an empty collection is not rejected here, only a null one is checked.
        Preconditions2.checkNotNull(actions, "action must not be null");
        return Factory.create(ActCodeRequests.actCodeTask(actions), ActCodeRequests.resultPagesParser());
    }

    //=================================================
    // BrandEmailRequest
    //=================================================

    @Nonnull
    public static RequestTask.Builder<String> submitEmailPayload(@NonNull String brandId, @NonNull String email, @NonNull String payload) {
        // The reply is not parsed into an object: BrandEmailRequest's string parser makes the
        // builder's result the raw String body.
        Preconditions2.checkNotNull(brandId, "brandId must not be null");
        Preconditions2.checkNotNull(email, "email must not be null");
        Preconditions2.checkNotNull(payload, "payload must not be null");
        return Factory.create(BrandEmailRequest.createBrandEmailTask(brandId, email, payload), BrandEmailRequest.stringResponseParser());
    }

    //=================================================
    // CategoryRequest
    //=================================================

    @NonNull
    public static RequestTask.Builder<CategoryResponse> fetchCategories(@NonNull Collection<Long> categories) {
        // Category ids are Longs; the collection goes to CategoryRequest.createCategoryTask and
        // the reply is read as a CategoryResponse.
        Preconditions2.checkNotNull(categories, "categories must not be null");
        return Factory.create(CategoryRequest.createCategoryTask(categories), CategoryRequest.categoryResponseParser());
    }

    /**
     * Takes no input: both the task and the parser come from CategoryRequests, and the decoded
     * type is EffectTreeResponse.
     */
    @NonNull
    public static RequestTask.Builder<EffectTreeResponse> fetchCategoryList() {
        return Factory.create(CategoryRequests.categoryTask(), CategoryRequests.categoryParser());
    }

    /**
     * Builds ContentVersionRequests2's content-version task, takes no arguments, and decodes the
     * reply as a PurchaseResponse.
     */
    @NonNull
    public static RequestTask.Builder<PurchaseResponse> fetchRecentItems() {
        return Factory.create(ContentVersionRequests2.contentVersionTask(), ContentVersionRequests2.contentVersionParser());
    }

    /**
     * The domain string is the only input to InitRequest.createInitTask; the parsed result is an
     * InitResponse.
     */
    @NonNull
    public static RequestTask.Builder<InitResponse> fetchDomain(@NonNull String domain) {
        Preconditions2.checkNotNull(domain, "domain must not be null");
        return Factory.create(InitRequest.createInitTask(domain), InitRequest.initResponseParser());
    }

    //=================================================
    // CountryRequests
    //=================================================

    @NonNull
    public static RequestTask.Builder<MessageGuidsResponse> fetchSimpleList() {
        // CountryRequests supplies both the task and the converter; the reply is read as a
        // MessageGuidsResponse.
        return Factory.create(CountryRequests.countryTask(), CountryRequests.countryResponseParser());
    }

    /**
     * Uses IdListRequests.idsLangTask with idsLangParser, giving a PageMapResponse;
     * fetchReplacedLinks takes the same kind of id collection through IdListRequests.idsTask and a
     * different parser.
     */
    @NonNull
    public static RequestTask.Builder<PageMapResponse> fetchIdsVariant(@NonNull Collection<String> ids) {
        Preconditions2.checkNotNull(ids, "ids must not be null");
        return Factory.create(IdListRequests.idsLangTask(ids), IdListRequests.idsLangParser());
    }

    /**
     * Accepts any Iterable, not only a Collection, and passes it straight to
     * AdUnitRequests.adUnitsTask; the reply is read as an AdStatusResponse.
     */
    @NonNull
    public static RequestTask.Builder<AdStatusResponse> fetchByIterable(@NonNull Iterable<String> ids) {
        return Factory.create(AdUnitRequests.adUnitsTask(ids), AdUnitRequests.adUnitsParser());
    }

    /**
     * The boolean is passed through as createAdUnitTask's second argument without being read here;
     * the reply becomes an ItemListResponse.
     */
    @NonNull
    public static RequestTask.Builder<ItemListResponse> fetchAdsByUnitIds(@NonNull Iterable<String> adUnitIds, boolean flag) {
        Preconditions2.checkNotNull(adUnitIds, "adUnitIDs must not be null");
        return Factory.create(AdUnitRequest.createAdUnitTask(adUnitIds, flag), AdUnitRequest.adUnitResponseParser());
    }

    /**
     * guids and brandId are checked but extra is passed on as given; all three go to
     * PagedRecordRequests.guidsForBrandTask in the order guids, brandId, extra.
     */
    @NonNull
    public static RequestTask.Builder<TemplateListResponse> fetchGuidsForBrand(@NonNull List<String> guids, 
                                                                                 @NonNull String brandId, @NonNull String extra) {
        Preconditions2.checkNotNull(guids, "guids must not be null");
        Preconditions2.checkNotNull(brandId, "brandId must not be null");
        return Factory.create(PagedRecordRequests.guidsForBrandTask(guids, brandId, extra), PagedRecordRequests.guidsForBrandParser());
    }

    /**
     * Same id-collection input as fetchIdsVariant, but through IdListRequests.idsTask, with
     * replacedLinkParser producing a GetReplacedECLinkResponse.
     */
    @NonNull
    public static RequestTask.Builder<GetReplacedECLinkResponse> fetchReplacedLinks(@NonNull Collection<String> ids) {
        Preconditions2.checkNotNull(ids, "ids must not be null");
        return Factory.create(IdListRequests.idsTask(ids), IdListRequests.replacedLinkParser());
    }

    /**
     * IdRequests supplies both the ids task and its parser; the reply is kept as a general
     * ApiResponse.
     */
    @NonNull
    public static RequestTask.Builder<ApiResponse> fetchItemInfo(@NonNull Collection<String> ids) {
        Preconditions2.checkNotNull(ids, "ids must not be null");
        return Factory.create(IdRequests.idsTask(ids), IdRequests.idsParser());
    }

    /**
     * Builds the events request here instead of in a request class: the provider's lambda calls
     * buildEventParams, which adds one eventIds parameter per id, and the anonymous converter
     * wraps the JSON in a GetEventsResponse.
     */
    @NonNull
    public static RequestTask.Builder<GetEventsResponse> fetchEvents(@NonNull Collection<String> eventIds) {
        Preconditions2.checkNotNull(eventIds, "eventIds must not be null");
        // eventIds is checked here, but the parameters are built only when NetworkRequestProvider invokes
        // the lambda. The lambda holds the caller's collection itself, not a copy, so changes made
        // to it before then show up in the request.
        return Factory.create(new NetworkRequestProvider(() -> buildEventParams(eventIds)), new ResponseConverter<GetEventsResponse>() {
            @Override
            public GetEventsResponse convert(String json) {
                // Any Throwable from the response constructor, checked or unchecked, goes through
                // SneakyThrow.rethrow, and that result is passed to Preconditions2.propagate and
                // thrown, so a bad reply surfaces as a thrown error rather than a null result; the
                // other anonymous converters below repeat this pattern.
                try {
                    return new GetEventsResponse(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * exclusiveId is captured by the lambda and read only when buildExclusiveParams runs; the
     * reply stays a generic ApiResponse.
     */
    @NonNull
    public static RequestTask.Builder<ApiResponse> fetchExclusive(@NonNull String exclusiveId) {
        Preconditions2.checkNotNull(exclusiveId, "exclusiveId must not be null");
        return Factory.create(new NetworkRequestProvider(() -> buildExclusiveParams(exclusiveId)), new ResponseConverter<ApiResponse>() {
            @Override
            public ApiResponse convert(String json) {
                try {
                    return new ApiResponse(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * Only type, eventId and brandId are checked; offset, limit, time, flag and extra go to
     * PagedRecordRequests.pagedRecordsTask unchanged, with no range check here, so offset 20 and
     * limit 10 reach the task exactly as 20 and 10.
     */
    @NonNull
    public static RequestTask.Builder<PagedTemplateListResponse> fetchPagedRecords(@NonNull CollageKey type, int offset, int limit, 
                                                                                long time, boolean flag, @NonNull String eventId, 
                                                                                @NonNull String brandId, @NonNull String extra) {
        Preconditions2.checkNotNull(type, "type must not be null");
        Preconditions2.checkNotNull(eventId, "eventId must not be null");
        Preconditions2.checkNotNull(brandId, "brandId must not be null");
        return Factory.create(
            PagedRecordRequests.pagedRecordsTask(type, offset, limit, time, flag, eventId, brandId, extra),
            PagedRecordRequests.pagedRecordsParser()
        );
    }

    /**
     * Serves as submitPayloadEnv's converter. Unlike the other parse helpers here, the caught
     * Throwable goes straight through SneakyThrow.rethrow without Preconditions2.propagate.
     */
    public static ApiResponse parseBeanResponse(String json) {
        try {
            return new ApiResponse(json);
        } catch (Throwable e) {
            throw SneakyThrow.rethrow(e);
        }
    }

    /**
     * The id collection and the extra string go to BarcodeRequest.createBarcodeTask as given;
     * BarcodeRequest's parser yields a BarcodeResponse.
     */
    @NonNull
    public static RequestTask.Builder<BarcodeResponse> fetchTemplatesByIds(@NonNull Collection<String> ids, String extra) {
        return Factory.create(BarcodeRequest.createBarcodeTask(ids, extra), BarcodeRequest.barcodeResponseParser());
    }

    //=================================================
    // Item list requests
    //=================================================

    public static RequestTask.Builder<ItemListResponse2> fetchSimpleRequest() {
        // Creates the builder with the RequestTask.Builder constructor directly rather than
        // through Factory.create, pairing ContentVersionRequests' content-version task and parser;
        // the decoded type is ItemListResponse2.
        return new RequestTask.Builder<>(ContentVersionRequests.contentVersionTask(), ContentVersionRequests.contentVersionParser());
    }

    /**
     * Only the order's name field reaches MakeupItemListRequests.create, together with extra and
     * the task context; the result type comes from MakeupItemListRequests.responseType.
     */
    @NonNull
    public static RequestTask.Builder<ItemsResponse2> fetchOrderedItems(@NonNull GetMakeupItemList.Order order, @NonNull String extra, 
                                                                         @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        Preconditions2.checkNotNull(order, "order must not be null");
        return Factory.create(MakeupItemListRequests.create(order.name, extra, context), MakeupItemListRequests.responseType());
    }

    /**
     * guids and relation are checked, then all five arguments go to
     * GetMakeupItemByGuids.createTask in the same order, and its parser yields a
     * MakeupItemListResponse.
     */
    @NonNull
    public static RequestTask.Builder<MakeupItemListResponse> fetchMakeupItemsByGuids(@NonNull Collection<String> guids, 
                                                                                       boolean flag, @NonNull GetMakeupItemByGuids.Relation relation, 
                                                                                       boolean secondFlag, NetworkTaskHelper.NetworkTaskContext context) {
        Preconditions2.checkNotNull(guids, "guids must not be null");
        Preconditions2.checkNotNull(relation, "relation must not be null");
        return Factory.create(GetMakeupItemByGuids.createTask(guids, flag, relation, secondFlag, context), GetMakeupItemByGuids.responseParser());
    }

    /**
     * The tids collection is captured by the lambda; buildTidParams joins it into one tids
     * parameter when the provider calls it, and the reply is returned as the raw String.
     */
    @NonNull
    public static RequestTask.Builder<String> fetchTidsByIds(@NonNull Collection<Long> tids) {
        Preconditions2.checkNotNull(tids, "tids must not be null");
        return Factory.create(new NetworkRequestProvider(() -> buildTidParams(tids)), new ResponseConverter.StringConverter());
    }

    /**
     * Same input type as fetchTidsByIds, but buildMakeupIdParams sends each id as its own mkIds
     * parameter instead of one joined value; the reply is a raw String.
     */
    @NonNull
    public static RequestTask.Builder<String> fetchByMakeupIds(@NonNull Collection<Long> tids) {
        Preconditions2.checkNotNull(tids, "tids must not be null");
        return Factory.create(new NetworkRequestProvider(() -> buildMakeupIdParams(tids)), new ResponseConverter.StringConverter());
    }

    /**
     * categoryId, offset and limit go to GetMakeupItemList.createTask as given, followed by the
     * checked order; GetMakeupItemList's parser yields a MakeupItemListResponse.
     */
    @NonNull
    public static RequestTask.Builder<MakeupItemListResponse> fetchMakeupItemList(long categoryId, int offset, int limit, 
                                                                                   @NonNull GetMakeupItemList.Order order) {
        Preconditions2.checkNotNull(order, "order must not be null");
        return Factory.create(
            GetMakeupItemList.createTask(categoryId, offset, limit, order),
            GetMakeupItemList.responseParser()
        );
    }

    /**
     * id, offset and limit go to MoreviewRequests.categoryMoreviewTask and decode to a
     * BeautyFilmListResponse; fetchPagedItems uses the same class's moreviewTask with offset and
     * limit only.
     */
    @NonNull
    public static RequestTask.Builder<BeautyFilmListResponse> fetchItemsPagedByLong(long id, int offset, int limit) {
        return Factory.create(MoreviewRequests.categoryMoreviewTask(id, offset, limit), MoreviewRequests.categoryMoreviewParser());
    }

    /**
     * The Long ids feed TemplateRequests.templateTask, and TemplateRequests' parser yields a
     * MakeupItemListResponse.
     */
    @NonNull
    public static RequestTask.Builder<MakeupItemListResponse> fetchItemsByIds(Collection<Long> ids) {
        Preconditions2.checkNotNull(ids, "ids must not be null");
        return Factory.create(TemplateRequests.templateTask(ids), TemplateRequests.templateParser());
    }

    //=================================================
    // MakeupItemTreeManager tasks
    //=================================================

    @NonNull
    public static RequestTask.Builder<GetTreeResponse> fetchDisplayItems(@NonNull String brandId, long id, 
                                                                          @NonNull MakeupItemTreeManager.DisplayMakeupType displayType) {
        // brandId and displayType are checked; the numeric id is a primitive long, so it cannot be
        // null and goes through as is. MakeupItemRequests' parser yields a GetTreeResponse.
        Preconditions2.checkNotNull(brandId, "brandId must not be null");
        Preconditions2.checkNotNull(displayType, "displayType must not be null");
        return Factory.create(MakeupItemRequests.makeupItemTask(brandId, id, displayType), MakeupItemRequests.makeupItemParser());
    }

    //=================================================
    // MoreviewRequests
    //=================================================

    @NonNull
    public static RequestTask.Builder<CategoryListResponse2> fetchPagedItems(int offset, int limit) {
        // Takes only offset and limit, with no id, and decodes the reply into a
        // CategoryListResponse2.
        return Factory.create(MoreviewRequests.moreviewTask(offset, limit), MoreviewRequests.moreviewParser());
    }

    /**
     * beginDate is checked, then passed with offset and limit to
     * NoticeListRequests.noticeListTask; the parser yields a NoticeListResponse.
     */
    @NonNull
    public static RequestTask.Builder<NoticeListResponse> fetchByDate(@NonNull Date beginDate, int offset, int limit) {
        Preconditions2.checkNotNull(beginDate, "beginDate must not be null");
        return Factory.create(NoticeListRequests.noticeListTask(beginDate, offset, limit), NoticeListRequests.noticeListParser());
    }

    /**
     * No arguments; SettingRequests provides the task and the parser for a SettingsResponse.
     */
    @NonNull
    public static RequestTask.Builder<SettingsResponse> fetchSettings() {
        return Factory.create(SettingRequests.settingTask(), SettingRequests.settingParser());
    }

    //=================================================
    // PayloadRequest
    //=================================================

    @NonNull
    public static RequestTask.Builder<ApiResponse> submitPayloadWithScale(@NonNull String payload, @NonNull String env, float scale) {
        // payload and env are checked; the float scale has no check here, so any value, including
        // 0 or a negative number, reaches PayloadRequest.createPayloadTask. submitPayloadEnv
        // builds a payload request in this class without a scale.
        Preconditions2.checkNotNull(payload, "payload must not be null");
        Preconditions2.checkNotNull(env, "env must not be null");
        return Factory.create(PayloadRequest.createPayloadTask(payload, env, scale), PayloadRequest.payloadResponseParser());
    }

    //=================================================
    // ZipUploadRequest
    //=================================================

    @NonNull
    public static RequestTask.Builder<ApiResponse> uploadZipFile(@NonNull String secretId, @NonNull File zipFile, 
                                                                  @NonNull String name, @NonNull String guid) {
        // All four arguments are checked before ZipUploadRequest.createUploadTask sees them; this
        // method does not test whether zipFile exists or can be read.
        Preconditions2.checkNotNull(secretId, "secretId must not be null");
        Preconditions2.checkNotNull(zipFile, "zipFile must not be null");
        Preconditions2.checkNotNull(name, "name must not be null");
        Preconditions2.checkNotNull(guid, "guid must not be null");
        return Factory.create(ZipUploadRequest.createUploadTask(secretId, zipFile, name, guid), ZipUploadRequest.uploadResponseParser());
    }

    /**
     * The context and both strings go to PromoteItemsRequest.createRequestTask in the same order;
     * the reply is read as a ContentListResponse.
     */
    @NonNull
    public static RequestTask.Builder<ContentListResponse> fetchByAccount(NetworkTaskHelper.NetworkTaskContext context, 
                                                                           String first, 
                                                                           String second) {
        return Factory.create(PromoteItemsRequest.createRequestTask(context, first, second), PromoteItemsRequest.createResponseParser());
    }

    /**
     * Builds AppInfoRequests' app-info task with its parser, producing an IbonSettingResponse; it
     * takes no arguments.
     */
    @NonNull
    public static RequestTask.Builder<IbonSettingResponse> fetchTemplates() {
        return Factory.create(AppInfoRequests.appInfoTask(), AppInfoRequests.appInfoResponseParser());
    }

    /**
     * buildAppInfoParams targets the launcher-feed URL and sends fixed product, version and
     * platform strings plus the current locale and app version, all read when the provider calls
     * it.
     */
    @NonNull
    public static RequestTask.Builder<GetLauncherFeedResponse> fetchLauncherFeed() {
        return Factory.create(new NetworkRequestProvider(() -> buildAppInfoParams()), new ResponseConverter<GetLauncherFeedResponse>() {
            @Override
            public GetLauncherFeedResponse convert(String json) {
                try {
                    return new GetLauncherFeedResponse(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * Like fetchAdConfigs, forwards an id collection to SkinCareApi (brandListTask here,
     * productListTask there); fetchAdConfig and fetchAdInfo instead use SkinCareApi's country
     * tasks and take no arguments. The result here is a BrandList.
     */
    @NonNull
    public static RequestTask.Builder<BrandList> fetchAdUnits(@NonNull Collection<String> ids) {
        return Factory.create(SkinCareApi.brandListTask(ids), SkinCareApi.brandListType());
    }

    /**
     * No input: SkinCareApi.brandCountryTask paired with brandResponseType, giving a
     * BrandResponse.
     */
    @NonNull
    public static RequestTask.Builder<BrandResponse> fetchAdConfig() {
        return Factory.create(SkinCareApi.brandCountryTask(), SkinCareApi.brandResponseType());
    }

    /**
     * Same shape as fetchAdUnits but with SkinCareApi.productListTask and productListType, giving
     * a ProductList.
     */
    @NonNull
    public static RequestTask.Builder<ProductList> fetchAdConfigs(@NonNull Collection<String> ids) {
        return Factory.create(SkinCareApi.productListTask(ids), SkinCareApi.productListType());
    }

    /**
     * No input: SkinCareApi.productCountryTask paired with skinCareListType, giving a
     * SkinCareListInfo.
     */
    @NonNull
    public static RequestTask.Builder<SkinCareListInfo> fetchAdInfo() {
        return Factory.create(SkinCareApi.productCountryTask(), SkinCareApi.skinCareListType());
    }

    /**
     * Builds ServerInfoRequests' task and parser; the reply has the same type, VendorListResponse,
     * as fetchVendors, which instead builds its request in this class through buildDefaultParams.
     */
    @NonNull
    public static RequestTask.Builder<VendorListResponse> fetchDefaultTemplates() {
        return Factory.create(ServerInfoRequests.serverInfoTask(), ServerInfoRequests.serverInfoParser());
    }

    /**
     * guids and brandId go to GuidListRequests.createGuidListTask as given; the parser yields a
     * PurchaseListResponse.
     */
    public static RequestTask.Builder<PurchaseListResponse> fetchByGuidAndBrand(@NonNull List<String> guids, @NonNull String brandId) {
        return Factory.create(GuidListRequests.createGuidListTask(guids, brandId), GuidListRequests.guidListParser());
    }

    /**
     * The single id goes to BrandRequest.createRequest, and BrandRequest.createParser yields a
     * SkuListResponse.
     */
    @NonNull
    public static RequestTask.Builder<SkuListResponse> fetchBySingleId(String id) {
        return Factory.create(BrandRequest.createRequest(id), BrandRequest.createParser());
    }

    /**
     * Passes plain lambdas straight to Factory.create rather than wrapping the request side in
     * NetworkRequestProvider; buildContestParams runs when the request lambda is invoked and
     * parseContestResponse decodes the reply.
     */
    public static RequestTask.Builder<ContestListResponse> fetchContests(@NonNull List<String> guids, 
                                                                          @NonNull ContestType type) {
        return Factory.create(() -> buildContestParams(guids, type), json -> parseContestResponse(json));
    }

    /**
     * Both strings are checked now but only packed into JSON when buildTemplateVerParams runs, so
     * type "lip" and version "2" become a templateVer value that is a one-element array such as
     * [{"type":"lip","ver":"2"}].
     */
    @NonNull
    public static RequestTask.Builder<TemplateVersionResponse> fetchTemplateVersion(@NonNull String type, 
                                                                                     @NonNull String version) {
        Preconditions2.checkNotNull(type, "type must not be null");
        Preconditions2.checkNotNull(version, "version must not be null");
        return Factory.create(new NetworkRequestProvider(() -> buildTemplateVerParams(type, version)), new ResponseConverter<TemplateVersionResponse>() {
            @Override
            public TemplateVersionResponse convert(String json) {
                try {
                    return new TemplateVersionResponse(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * Only the attachment is checked; the three strings go to AiTransferRequests.aiTransferTask in
     * order with the file last, and the reply is a ProductLook.
     */
    @NonNull
    public static RequestTask.Builder<ProductLook> uploadAiTransferFile(String first, 
                                                                         String second, 
                                                                         String third, 
                                                                         @NonNull NetworkFile.AttachmentFile file) {
        Preconditions2.checkNotNull(file, "Ai transfer file must not be null");
        return Factory.create(AiTransferRequests.aiTransferTask(first, second, third, file), AiTransferRequests.aiTransferParser());
    }

    /**
     * The email content is checked, then SendEmailRequest builds both the task and the parser; the
     * result is the reply as a String.
     */
    @Nonnull
    public static RequestTask.Builder<String> sendEmail(@NonNull SendEmailRequest.EmailContent emailContent) {
        Preconditions2.checkNotNull(emailContent, "emailContent must not be null");
        return Factory.create(SendEmailRequest.createTask(emailContent), SendEmailRequest.responseParser());
    }

    /**
     * buildBaseParams adds language and region after the basic parameters; the JSON reply becomes
     * a ColorResponse.
     */
    @NonNull
    public static RequestTask.Builder<ColorResponse> fetchColors() {
        return Factory.create(new NetworkRequestProvider(() -> buildBaseParams()), new ResponseConverter<ColorResponse>() {
            @Override
            public ColorResponse convert(String json) {
                try {
                    return new ColorResponse(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * buildDefaultParams adds only the common parameters to the vendor URL; the reply becomes a
     * VendorListResponse.
     */
    @NonNull
    public static RequestTask.Builder<VendorListResponse> fetchVendors() {
        return Factory.create(new NetworkRequestProvider(() -> buildDefaultParams()), new ResponseConverter<VendorListResponse>() {
            @Override
            public VendorListResponse convert(String json) {
                try {
                    return new VendorListResponse(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * One film id is sent per request, as the filmIds parameter set by buildFilmParams; the reply
     * is returned as the raw String.
     */
    @NonNull
    public static RequestTask.Builder<String> fetchFilms(long filmId) {
        return Factory.create(new NetworkRequestProvider(() -> buildFilmParams(filmId)), new ResponseConverter.StringConverter());
    }

    /**
     * The customer id collection is checked and handed to CustomerIdRequests.customerIdsTask; the
     * reply becomes a CustomerIconResponse.
     */
    @NonNull
    public static RequestTask.Builder<CustomerIconResponse> fetchCustomers(@NonNull Collection<String> customerIds) {
        Preconditions2.checkNotNull(customerIds, "customerIds must not be null");
        return Factory.create(CustomerIdRequests.customerIdsTask(customerIds), CustomerIdRequests.customerIdsParser());
    }

    /**
     * buildSimpleParams sends only the common parameters to the luxury-status URL; the reply is
     * read as a LuxuryStatus.
     */
    @NonNull
    public static RequestTask.Builder<LuxuryStatus> fetchLuxuryStatus() {
        return Factory.create(new NetworkRequestProvider(() -> buildSimpleParams()), new ResponseConverter<LuxuryStatus>() {
            @Override
            public LuxuryStatus convert(String json) {
                try {
                    return new LuxuryStatus(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * buildLocalizedParams adds language and region to the common parameters; the reply becomes a
     * CartSummary.
     */
    @NonNull
    public static RequestTask.Builder<CartSummary> fetchCartSummary() {
        return Factory.create(new NetworkRequestProvider(() -> buildLocalizedParams()), new ResponseConverter<CartSummary>() {
            @Override
            public CartSummary convert(String json) {
                try {
                    return new CartSummary(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * The boolean is captured by the lambda and written by buildPhoneParams as the on parameter,
     * "True" for true and "False" for false.
     */
    @NonNull
    public static RequestTask.Builder<ApiResponse> submitPhoneSetting(boolean on) {
        return Factory.create(new NetworkRequestProvider(() -> buildPhoneParams(on)), new ResponseConverter<ApiResponse>() {
            @Override
            public ApiResponse convert(String json) {
                try {
                    return new ApiResponse(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * Both strings are checked, then request building and decoding are passed as lambdas directly
     * to Factory.create; parseBeanResponse turns the reply into a plain ApiResponse.
     */
    @NonNull
    public static RequestTask.Builder<ApiResponse> submitPayloadEnv(@NonNull String payload, @NonNull String env) {
        Preconditions2.checkNotNull(payload, "payload must not be null");
        Preconditions2.checkNotNull(env, "env must not be null");
        return Factory.create(() -> buildPayloadParams(payload, env), json -> parseBeanResponse(json));
    }

    /**
     * buildAdUnitParams sends a fixed list of ad unit ids, so this call takes no input; the reply
     * becomes a GetAdsResponse.
     */
    @NonNull
    public static RequestTask.Builder<GetAdsResponse> fetchAds() {
        return Factory.create(new NetworkRequestProvider(() -> buildAdUnitParams()), new ResponseConverter<GetAdsResponse>() {
            @Override
            public GetAdsResponse convert(String json) {
                try {
                    return new GetAdsResponse(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * This method and fetchAccount send the same request built by buildAccountParams; only the
     * decoding differs, giving an AccountResponse here.
     */
    public static RequestTask.Builder<AccountResponse> fetchAccountInfo() {
        return Factory.create(() -> buildAccountParams(), json -> parseAccountResponse(json));
    }

    /**
     * The how-to post of each look (MakeupImageLoader): the same getAccount request as
     * fetchAccountInfo, read as the look-to-post mapping and kept in its cache for the next load.
     */
    public static RequestTask.Builder<HowToPostMappingResponse> fetchAccount() {
        // Decodes the reply as a HowToPostMappingResponse, then calls removeObject on
        // CacheConfig.howToPostMapping with that response's JSON and then reset, in that order,
        // before returning it. If parsing throws, neither cache call runs and the error leaves
        // convert.
        return Factory.create(() -> buildAccountParams(), json -> {
            HowToPostMappingResponse response = parseHowToPostMapping(json);
            CacheConfig.howToPostMapping.removeObject(response.toJson());
            CacheConfig.howToPostMapping.reset();
            return response;
        });
    }

    /**
     * Used by fetchAccount; any failure of the HowToPostMappingResponse constructor is rethrown
     * the same way as in the anonymous converters.
     */
    public static HowToPostMappingResponse parseHowToPostMapping(String json) {
        try {
            return new HowToPostMappingResponse(json);
        } catch (Throwable e) {
            throw Preconditions2.propagate(SneakyThrow.rethrow(e));
        }
    }

    /**
     * Parameters are built only when the lambda runs, so language and region are read at that
     * moment; context, type and inplace are passed to buildContentParams as given.
     */
    @NonNull
    public static RequestTask.Builder<ShopItemListResponse> fetchShopItems(@NonNull String type, NetworkTaskHelper.NetworkTaskContext context, 
                                                                            boolean inplace) {
        return Factory.create(() -> buildContentParams(context, type, inplace), json -> parseShopItemResponse(json));
    }

    @NonNull
    public static RequestTask.Builder<ButtonPostResponse> fetchLangInfo() {
        NetworkTaskHelper.NetworkTaskContext context = YMKNetworkAPI.getTaskContext();
        // The task context is read once, when the builder is created, and the same instance goes
        // to both the lambda and NetworkRequestProvider. The language, by contrast, is read later, when
        // buildLangParams runs.
        return Factory.create(new NetworkRequestProvider(() -> buildLangParams(context), context), new ResponseConverter<ButtonPostResponse>() {
            @Override
            public ButtonPostResponse convert(String json) {
                try {
                    return new ButtonPostResponse(json);
                } catch (Throwable e) {
                    throw Preconditions2.propagate(SneakyThrow.rethrow(e));
                }
            }
        });
    }

    /**
     * Basic parameters go first, then lang from Value.getLanguage, then the device region under
     * the name country through LocaleHelper.
     */
    public static ApiRequest buildBaseParams() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getColorUrl());
        YMKNetworkAPI.addBasicParams(request);
        request.addParam("lang", Value.getLanguage());
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    /**
     * All guids travel in one guid parameter joined by ListJoiner, and the enum type is sent
     * lower-cased, so COLLAGE becomes "collage"; Locale.ENGLISH keeps that lower-casing
     * independent of the device locale.
     */
    public static ApiRequest buildContestParams(List guids, ContestType type) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getContestUrl());
        YMKNetworkAPI.addStandardParams(request);
        request.addParam("guid", ListJoiner.join(guids));
        request.addParam("type", type.toString().toLowerCase(Locale.ENGLISH));
        request.addParam("bcLocale", AccountManager.getLocale());
        return request;
    }

    /**
     * Converter for fetchContests; a failure in the ContestListResponse constructor is rethrown
     * through SneakyThrow.rethrow and Preconditions2.propagate.
     */
    public static ContestListResponse parseContestResponse(String json) {
        try {
            return new ContestListResponse(json);
        } catch (Throwable e) {
            throw Preconditions2.propagate(SneakyThrow.rethrow(e));
        }
    }

    /**
     * Only the common parameters are added to the vendor URL; this request carries no language or
     * region of its own.
     */
    public static ApiRequest buildDefaultParams() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getVendorUrl());
        YMKNetworkAPI.addCommonParams(request);
        return request;
    }

    /**
     * Each id becomes a separate eventIds parameter, so ids "a" and "b" give two eventIds entries;
     * an empty collection adds none but the request is still built. The raw Collection is cast to
     * Collection<String>, so its elements must be Strings.
     */
    public static ApiRequest buildEventParams(Collection eventIds) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getEventsUrl());
        YMKNetworkAPI.addBasicParams(request);
        for (String eventId : (Collection<String>) eventIds) {
            request.addParam("eventIds", eventId);
        }
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    /**
     * The version and id parameters are added before the basic parameters, whereas the other
     * builders here add shared parameters first; String.valueOf(4.0F) sends skuFormatVer as "4.0".
     */
    public static ApiRequest buildExclusiveParams(String exclusiveId) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getExclusiveUrl());
        request.addParam("makeupVer", String.valueOf(TemplateUtils.makeupVersion));
        request.addParam("skuFormatVer", String.valueOf(4.0F));
        request.addParam("exclusiveId", exclusiveId);
        YMKNetworkAPI.addBasicParams(request);
        return request;
    }

    /**
     * After the standard parameters, the product, version, versiontype and platform values are
     * constant on every call, while locale and appVersion are read afresh each time the method
     * runs.
     */
    public static ApiRequest buildAppInfoParams() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getLauncherFeedUrl());
        YMKNetworkAPI.addStandardParams(request);
        request.addParam("product", "Perfect Sweet Makeup");
        request.addParam("version", "1.0");
        request.addParam("versiontype", "for Android");
        request.addParam("platform", "Android");
        request.addParam("locale", AccountManager.getLocale());
        request.addParam("appVersion", Value.getAppVersion());
        return request;
    }

    /**
     * Same shape as buildDefaultParams, only against the luxury-status URL.
     */
    public static ApiRequest buildSimpleParams() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getLuxuryStatusUrl());
        YMKNetworkAPI.addCommonParams(request);
        return request;
    }

    /**
     * Like buildBaseParams, adds lang and the region as country, but on top of addCommonParams
     * instead of addBasicParams.
     */
    public static ApiRequest buildLocalizedParams() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getCartSummaryUrl());
        YMKNetworkAPI.addCommonParams(request);
        request.addParam("lang", Value.getLanguage());
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    /**
     * YMKNetworkAPI.getMid() is turned into a string with String.valueOf, and all tids are sent as
     * one tids parameter built by ListJoiner.
     */
    public static ApiRequest buildTidParams(Collection tids) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getTidsUrl());
        YMKNetworkAPI.addStandardParams(request);
        request.addParam("mid", String.valueOf(YMKNetworkAPI.getMid()));
        request.addParam("tids", ListJoiner.join(tids));
        return request;
    }

    /**
     * One mkIds parameter per id, so ids 7 and 9 give two mkIds entries with values "7" and "9";
     * the raw Collection is cast to Collection<Long>.
     */
    public static ApiRequest buildMakeupIdParams(Collection ids) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getMakeupIdsUrl());
        YMKNetworkAPI.addStandardParams(request);
        for (Long id : (Collection<Long>) ids) {
            request.addParam("mkIds", String.valueOf(id));
        }
        return request;
    }

    /**
     * Sends the single film id as filmIds in decimal form, so 42 becomes "42".
     */
    public static ApiRequest buildFilmParams(long filmId) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getFilmUrl());
        YMKNetworkAPI.addStandardParams(request);
        request.addParam("filmIds", String.valueOf(filmId));
        return request;
    }

    /**
     * Context parameters from the caller's task context go first; the shop-items request then gets
     * language, content version, type, the inplace flag and region.
     */
    public static ApiRequest buildContentParams(NetworkTaskHelper.NetworkTaskContext context, String type, boolean inplace) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getShopItemsUrl());
        YMKNetworkAPI.addContextParams(request, context);
        request.addParam("lang", Value.getLanguage());
        // contentVer depends on type: when Preconditions2.equal finds it equal to
        // Value.VersionType.MAKEUP_COLLECTION, the constant Value.ContentVersion.MAKEUP_COLLECTION
        // is sent; any other type sends the current TemplateUtils.makeupVersion as a string.
        request.addParam("contentVer",
                Preconditions2.equal(type, Value.VersionType.MAKEUP_COLLECTION) ? Value.ContentVersion.MAKEUP_COLLECTION : String.valueOf(TemplateUtils.makeupVersion));
        request.addParam("type", type);
        // Boolean.toString gives lower-case "true" or "false", unlike the capitalised
        // "True"/"False" in buildPhoneParams.
        request.addParam("inplace", Boolean.valueOf(inplace).toString());
        LocaleHelper.addRegionTo(request, "country");
        return request;
    }

    /**
     * Converter for fetchShopItems; a constructor failure is rethrown through SneakyThrow.rethrow
     * and Preconditions2.propagate.
     */
    public static ShopItemListResponse parseShopItemResponse(String json) {
        try {
            return new ShopItemListResponse(json);
        } catch (Throwable e) {
            throw Preconditions2.propagate(SneakyThrow.rethrow(e));
        }
    }

    /**
     * Parameters from the task context captured in fetchLangInfo go on first, then the standard
     * parameters, then the lang value.
     */
    public static ApiRequest buildLangParams(NetworkTaskHelper.NetworkTaskContext context) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getLangInfoUrl());
        YMKNetworkAPI.addContextParams(request, context);
        YMKNetworkAPI.addStandardParams(request);
        String locale = AccountManager.getLocale();
        // Falls back to the device language when no account locale is set
        request.addParam("lang", TextUtils.isEmpty(locale) ? Value.getLanguage() : locale);
        return request;
    }

    /**
     * Builds a one-element JSON array holding one object with type and ver; because the object is
     * new, accumulate simply sets each key once. Any JSON error is rethrown through
     * SneakyThrow.rethrow and Preconditions2.propagate.
     */
    public static ApiRequest buildTemplateVerParams(String type, String version) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getTemplateVersionUrl());
        YMKNetworkAPI.addBasicParams(request);
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.accumulate("type", type);
            object.accumulate("ver", version);
            array.put(object);
            request.addParam("templateVer", array.toString());
            return request;
        } catch (Throwable e) {
            throw Preconditions2.propagate(SneakyThrow.rethrow(e));
        }
    }

    /**
     * Shares the fixed product, version, versiontype and platform values with buildAppInfoParams,
     * adds the phone id, and writes the flag as "True" or "False" with a capital letter.
     */
    public static ApiRequest buildPhoneParams(boolean on) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getPhoneSettingUrl());
        YMKNetworkAPI.addStandardParams(request);
        request.addParam("product", "Perfect Sweet Makeup");
        request.addParam("version", "1.0");
        request.addParam("versiontype", "for Android");
        request.addParam("platform", "Android");
        request.addParam("phoneId", Value.getPhoneId());
        request.addParam("on", on ? "True" : "False");
        return request;
    }

    /**
     * payload and env are sent unchanged under the names payload and env, after the standard
     * parameters.
     */
    public static ApiRequest buildPayloadParams(String payload, String env) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getPayloadUrl());
        YMKNetworkAPI.addStandardParams(request);
        request.addParam("payload", payload);
        request.addParam("env", env);
        return request;
    }

    public static ApiRequest buildAdUnitParams() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getAdsUrl());
        YMKNetworkAPI.addBasicParams(request);
        // contentVer is passed as the number 9.0 rather than a string, so this call uses an
        // addParam overload that accepts a number.
        request.addParam("contentVer", 9.0);
        // Thirteen ad unit ids follow, each added separately under the same adUnitIDs name, so the
        // request carries one entry per id in this order.
        request.addParam("adUnitIDs", "ymk_android_result_page_ad8");
        request.addParam("adUnitIDs", "ymk_android_launcher_tile_ad5");
        request.addParam("adUnitIDs", "ymk_android_leaveapp_ad7");
        request.addParam("adUnitIDs", "ymk_android_launcher_banner_ad4");
        request.addParam("adUnitIDs", "ymk_android_photopicker_ad7");
        request.addParam("adUnitIDs", "ymk_android_launcher_card_ad1");
        request.addParam("adUnitIDs", "ymk_android_result_page_interstitial_ad3");
        request.addParam("adUnitIDs", "ymk_android_live_cam_interstitial_ad3");
        request.addParam("adUnitIDs", "ymk_android_photopicker_interstitial_ad1");
        request.addParam("adUnitIDs", "ymk_android_open_ad_ad1");
        request.addParam("adUnitIDs", "ymk_Android_launcher_flat_banner_ad_relayout");
        request.addParam("adUnitIDs", "ymk_android_aging_result_banner_ad1");
        request.addParam("adUnitIDs", "ymk_android_aging_share_banner_ad1");
        return request;
    }

    /**
     * Shared by fetchAccountInfo and fetchAccount; lang comes straight from
     * AccountManager.getLocale, with no fallback to Value.getLanguage as buildLangParams has.
     */
    public static ApiRequest buildAccountParams() {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getAccountUrl());
        YMKNetworkAPI.addStandardParams(request);
        request.addParam("lang", AccountManager.getLocale());
        return request;
    }

    /**
     * Converter for fetchAccountInfo; a constructor failure is rethrown through
     * SneakyThrow.rethrow and Preconditions2.propagate.
     */
    public static AccountResponse parseAccountResponse(String json) {
        try {
            return new AccountResponse(json);
        } catch (Throwable e) {
            throw Preconditions2.propagate(SneakyThrow.rethrow(e));
        }
    }

    /**
     * Contest kinds for fetchContests; buildContestParams sends the constant name lower-cased,
     * "look" or "collage".
     */
    public enum ContestType {
        LOOK,
        COLLAGE,
    }

}
