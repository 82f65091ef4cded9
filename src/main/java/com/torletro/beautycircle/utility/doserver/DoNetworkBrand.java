/*
 * Builds the brand requests of the consultation server and declares the model classes their
 * replies are read into. Each request method passes DoNetworkManager.call an endpoint name, a
 * lambda that adds the query parameters, and a parser. The parser is either DoNetworkManager.model
 * for a bare object or ResultBase.one or ResultBase.list for a reply wrapped in Result. listBrand
 * and getBrand take the country from AccountManager.getCountryCode(), while listBrands takes it as
 * an argument. The only instance method, queryServiceHours, wraps getBrand as a Single, and it is
 * reached through the single instance from getInstance.
 */
package com.torletro.beautycircle.utility.doserver;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.pf.common.utility.PromisedTask;

import java.util.List;

import io.reactivex.Single;

/**
 * The brand requests of the consultation server: the brands a country can call (and the default
 * one), a brand's info and service hours, and the products its advisors show.
 */
public final class DoNetworkBrand {
    /**
     * Created eagerly when the class loads; with the private constructor it is the only
     * DoNetworkBrand object there is, and it exists only so queryServiceHours can be called.
     */
    private static final DoNetworkBrand instance = new DoNetworkBrand();

    /** How much of each brand listBrand answers. */
    public enum ListBrandRequestType {
        /**
         * listBrand sends type.name() as the "type" parameter, so these constant names are the
         * exact strings the server receives; renaming one changes the request.
         */
        SIMPLE, FULL
    }

    /**
     * Built through the constructor reference Result<...>::new that ResultBase.one and
     * ResultBase.list take; it is a separate type from DoNetworkBA.Result even though both only
     * extend ResultBase.
     */
    public static class Result<T> extends ResultBase<T> {
    }

    /** A brand's name and logo. */
    public static class Info extends Model {
        /** The channel the products list was made for. */
        public String platform;
        public String product;
        public String version;
        public String versionType;
        public boolean isEcLinkSupported;
        public Long id;
        public String name;
        public String brandName;
        public String logoUrl;
        public Long calledLength;
        public boolean isShimmerSupported;

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public Long getCalledLength() {
            return calledLength;
        }

        public boolean isShimmerSupported() {
            return isShimmerSupported;
        }

        public String getPlatform() {
            return platform;
        }

        public String getProduct() {
            return product;
        }

        public String getVersion() {
            return version;
        }

        public String getVersionType() {
            return versionType;
        }

        /** The brand's products may link to its online store (EC links). */
        public boolean isEcLinkSupported() {
            return isEcLinkSupported;
        }
    }

    /** How a brand's consultation page looks. */
    public static class ExtraInfo extends Model {
        public boolean isPoc;
        public String oneBrandImage;
        public String twoBrandImage;
        public String theme;
        public String liveChatUrl;
        /**
         * Boxed, so a caller that unboxes it into an int gets a NullPointerException when it holds
         * null.
         */
        public Integer weight;
        public String tag;
        /** The brand has beauty advisors to call. */
        public boolean hasBA;
        /** The brand is on a trial. */
        public boolean isTrial;

        public boolean isPoc() {
            return isPoc;
        }

        public boolean hasBA() {
            return hasBA;
        }

        public boolean isTrial() {
            return isTrial;
        }

        public String getOneBrandImage() {
            return oneBrandImage;
        }

        public String getTwoBrandImage() {
            return twoBrandImage;
        }

        public String getTheme() {
            return theme;
        }

        public String getLiveChatUrl() {
            return liveChatUrl;
        }

        public Integer getWeight() {
            return weight;
        }

        public String getTag() {
            return tag;
        }
    }

    /** Whether the brand's calls are a free trial. */
    public static class TrialInfo extends Model {
        public boolean isTrial;

        public boolean isTrial() {
            return isTrial;
        }
    }

    /** How the brand's service hours are given. */
    public static class Schedule extends Model {
        public String dataType;

        public String getDataType() {
            return dataType;
        }
    }

    /** Weekly hours (days 1..7). */
    public static class NormalServiceHour extends Model {
        /**
         * A row such as startDay 1, endDay 5, 9:00 to 18:30 is carried as six separate Integers;
         * nothing in this class orders or checks them, and unboxing any that is null throws
         * NullPointerException.
         */
        public Integer startDay;
        public Integer endDay;
        public Integer startHour;
        public Integer startMinute;
        public Integer endHour;
        public Integer endMinute;

        public Integer getStartDay() {
            return startDay;
        }

        public Integer getEndDay() {
            return endDay;
        }

        public Integer getStartHour() {
            return startHour;
        }

        public Integer getStartMinute() {
            return startMinute;
        }

        public Integer getEndHour() {
            return endHour;
        }

        public Integer getEndMinute() {
            return endMinute;
        }
    }

    /** Hours on given dates. */
    public static class SpecialServiceHour extends Model {
        /**
         * Start and end are each a month plus a date with no year field, so a span like month 12
         * date 24 to month 1 date 2 is only these numbers; any wrap across the year is left to
         * whoever reads them.
         */
        public Integer startMonth;
        public Integer startDate;
        public Integer endMonth;
        public Integer endDate;
        public Integer startHour;
        public Integer startMinute;
        public Integer endHour;
        public Integer endMinute;

        public Integer getStartMonth() {
            return startMonth;
        }

        public Integer getStartDate() {
            return startDate;
        }

        public Integer getEndMonth() {
            return endMonth;
        }

        public Integer getEndDate() {
            return endDate;
        }

        public Integer getStartHour() {
            return startHour;
        }

        public Integer getStartMinute() {
            return startMinute;
        }

        public Integer getEndHour() {
            return endHour;
        }

        public Integer getEndMinute() {
            return endMinute;
        }
    }

    /** When the brand's advisors take calls. */
    public static class ServiceHours extends Model {
        /**
         * Both getters hand back the list object held in the field, so either may be null and a
         * caller that changes the list changes this model.
         */
        public List<NormalServiceHour> normalServiceHours;
        public List<SpecialServiceHour> specialServiceHours;

        public List<NormalServiceHour> getNormalServiceHours() {
            return normalServiceHours;
        }

        public List<SpecialServiceHour> getSpecialServiceHours() {
            return specialServiceHours;
        }
    }

    /** A brand users can call. */
    public static class BrandResult extends Model {
        public Long id;
        public Long brandId;
        public Info info;
        public ExtraInfo extraInfo;
        public ServiceHours serviceHours;
        public Schedule schedule;
        public TrialInfo trialInfo;
        /**
         * Boxed Longs, like the price fields below them: any one can be null, and a caller must
         * check it before unboxing.
         */
        public Long onlineCount;
        public Long availableCount;
        public Integer cost;
        public Integer coinPerMin;
        public Integer feePerMin;
        public Integer price;
        public String serviceTime;
        public String serviceTimeText;

        public Long getId() {
            return id;
        }

        public Long getBrandId() {
            return brandId;
        }

        public Info getInfo() {
            return info;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }

        public ServiceHours getServiceHours() {
            return serviceHours;
        }

        public Schedule getSchedule() {
            return schedule;
        }

        public TrialInfo getTrialInfo() {
            return trialInfo;
        }

        public Long getOnlineCount() {
            return onlineCount;
        }

        public Long getAvailableCount() {
            return availableCount;
        }

        public Integer getCost() {
            return cost;
        }

        public Integer getCoinPerMin() {
            return coinPerMin;
        }

        public Integer getFeePerMin() {
            return feePerMin;
        }

        public Integer getPrice() {
            return price;
        }

        public String getServiceTime() {
            return serviceTime;
        }

        public String getServiceTimeText() {
            return serviceTimeText;
        }
    }

    /** The brands a country can call. */
    public static class ListBrandResult extends Model {
        /**
         * Read from the reply apart from the brands list, so it may be a brand that is also in
         * that list or one that is not; this class does not relate the two.
         */
        public BrandResult defaultBrand;
        public List<BrandResult> brands;
        /**
         * Taken from the reply as given and not worked out from brands.size(), so the two can
         * differ, for example when a page holds fewer brands than the total.
         */
        public Integer count;

        /** The brands of the list. */
        public List<BrandResult> getResults() {
            // Returns the very same list as getBrands; both read the brands field.
            return brands;
        }

        public BrandResult getDefaultBrand() {
            return defaultBrand;
        }

        public List<BrandResult> getBrands() {
            return brands;
        }

        public Integer getCount() {
            return count;
        }
    }

    /** The service hours of brands. */
    public static class GetServiceHoursResult extends Model {
        /**
         * Each entry is a whole BrandResult, and the hours are in its serviceHours (and schedule)
         * rather than in a field of this class.
         */
        public List<BrandResult> brandResults;

        public List<BrandResult> getBrandResults() {
            return brandResults;
        }
    }

    /** A look a BA can show. */
    public static class Look extends Model {
        public String guid;
        public String name;
        public String thumbnail;

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }

    /** A product (SKU) a BA can show. */
    public static class Sku extends Model {
        public List<String> itemGuids;
        public String guid;
        public String skuGuid;
        public String itemGuid;

        public String getGuid() {
            return guid;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public String getItemGuid() {
            return itemGuid;
        }

        public List<String> getItemGuids() {
            return itemGuids;
        }
    }

    /** A skin-care product a BA can show. */
    public static class SkinCare extends Model {
        public String productId;
        public String guid;
        public String name;

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public String getProductId() {
            return productId;
        }
    }

    /** A makeup tool a BA can show. */
    public static class Tool extends Model {
        public String productId;
        public String guid;
        public String name;

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public String getProductId() {
            return productId;
        }
    }

    /** What a BA shows in a call. */
    public static class ProductObjects extends Model {
        public List<Look> looks;
        public List<Sku> skus;
        public List<SkinCare> skinCares;
        public List<Tool> tools;

        public List<Look> getLooks() {
            return looks;
        }

        public List<Sku> getSkus() {
            return skus;
        }

        public List<SkinCare> getSkinCares() {
            return skinCares;
        }

        public List<Tool> getTools() {
            return tools;
        }
    }

    /** The products of one consultation. */
    public static class Products extends Model {
        /**
         * Same shape as FormProducts; the class passed to ResultBase.one or list decides which one
         * a reply becomes.
         */
        public Info info;
        public ProductObjects productObjects;

        public Info getInfo() {
            return info;
        }

        public ProductObjects getProductObjects() {
            return productObjects;
        }
    }

    /** The products of a preview form. */
    public static class FormProducts extends Model {
        public Info info;
        public ProductObjects productObjects;

        public Info getInfo() {
            return info;
        }

        public ProductObjects getProductObjects() {
            return productObjects;
        }
    }

    /**
     * Private, so getInstance's instance is the only object, and every other member is reached
     * statically.
     */
    private DoNetworkBrand() {
    }

    /**
     * Needed only to reach queryServiceHours, the single non-static method; all other requests are
     * static.
     */
    public static DoNetworkBrand getInstance() {
        return instance;
    }

    /** The brands users of the country can call, a page (offset, limit) at a time. */
    public static PromisedTask<?, ?, ListBrandResult> listBrands(@Nullable String countryCode, long offset, int limit) {
        // Same endpoint as listBrand, but the country comes from the caller and may be null, and
        // no userId or type is sent. Offset 20 with limit 10 asks for the brands at positions 20
        // to 29, the third page of ten.
        return DoNetworkManager.call("listBrands", false, request -> {
            request.addParam("country", countryCode);
            request.addParam("offset", offset);
            request.addParam("limit", limit);
        }, DoNetworkManager.model(ListBrandResult.class));
    }

    /** The brands the user may call, with as much of each as type asks for. */
    public static PromisedTask<?, ?, ListBrandResult> listBrand(@Nullable Long userId, long offset, int limit, ListBrandRequestType type) {
        // Calls the same "listBrands" endpoint as listBrands, adding the userId (nullable) and
        // type.name(), and reads the country from AccountManager instead of an argument. A null
        // type throws NullPointerException at type.name() when the request is built.
        return DoNetworkManager.call("listBrands", false, request -> {
            request.addParam("userId", userId);
            request.addParam("country", AccountManager.getCountryCode());
            request.addParam("offset", offset);
            request.addParam("limit", limit);
            request.addParam("type", type.name());
        }, DoNetworkManager.model(ListBrandResult.class));
    }

    /** A brand's info (its name, advisors, service hours). */
    public static PromisedTask<?, ?, Result<BrandResult>> getBrandInfo(long brandId) {
        // Calls the same endpoint as getBrand but is keyed by brandId, and its reply is read
        // through ResultBase.one into a Result wrapper. getBrand reads its reply straight into a
        // BrandResult, so the two expect different reply shapes.
        return DoNetworkManager.call("getBrandInfo", false, request -> request.addParam("brandId", brandId),
                ResultBase.one(Result<BrandResult>::new, BrandResult.class));
    }

    /** The default brand of the user's country (whose service hours the launcher shows). */
    public static PromisedTask<?, ?, BrandResult> getBrand() {
        // Sends only the country from AccountManager.getCountryCode() and no brandId, and reads
        // the reply directly as a BrandResult without a Result wrapper.
        return DoNetworkManager.call("getBrandInfo", false, request -> request.addParam("country", AccountManager.getCountryCode()),
                DoNetworkManager.model(BrandResult.class));
    }

    /** getBrand() as a Single. */
    public Single<BrandResult> queryServiceHours() {
        // Each call starts a new getBrand request and turns it into a Single with
        // PromisedTask.toSingle. It yields the whole BrandResult, and the hours are then read
        // through its getServiceHours().
        return getBrand().toSingle();
    }

    /** The brand's service hours (its normal week and its special days). */
    public static PromisedTask<?, ?, GetServiceHoursResult> getServiceHours(String brandId) {
        // Takes the brand id as a String, unlike getBrandInfo's long, and returns the brands'
        // results as a list of BrandResult.
        return DoNetworkManager.call("getServiceHours", false, request -> request.addParam("brandId", brandId),
                DoNetworkManager.model(GetServiceHoursResult.class));
    }

    /** The products of the given consultations (product lists). */
    public static PromisedTask<?, ?, Result<List<Products>>> listProducts(List<Long> ids) {
        // Each id is added with appendParameter under the same "id" key in list order, so [3, 7]
        // sends two id parameters, 3 then 7. An empty list sends none, and a null list throws
        // NullPointerException in the loop.
        return DoNetworkManager.call("listProducts", false, request -> {
            for (Long id : ids) {
                request.appendParameter("id", id);
            }
        }, ResultBase.list(Result<List<Products>>::new, Products.class));
    }

    /** The products of a preview form (what the BA picked for the customer). */
    public static PromisedTask<?, ?, Result<FormProducts>> getFormProducts(String previewId) {
        // The preview is named by a String previewId, and the single FormProducts reply is
        // unwrapped through ResultBase.one into Result.
        return DoNetworkManager.call("getFormProducts", false, request -> request.addParam("previewId", previewId),
                ResultBase.one(Result<FormProducts>::new, FormProducts.class));
    }
}
