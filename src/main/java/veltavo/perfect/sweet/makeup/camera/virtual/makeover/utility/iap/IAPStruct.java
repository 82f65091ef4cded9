/*
 * JSON message shapes passed between the app and the in-app store page, each a Model subclass with
 * public fields. Incoming ones, such as ItemMetaData requests and UseItemResponse or
 * FreeTryResponse, are read by IAPWebStoreHelper. Outgoing replies are wrapped in an envelope,
 * BCEventAppRequest, that pairs an event id (eid) with a payload such as PayloadDownload,
 * PayloadIapPurchase or PayloadIapRestore, and IAPWebStoreHelper dispatches it to the store
 * listeners. Several constructors turn null or empty strings into "", so those fields reach the
 * page as empty strings rather than null.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import android.text.TextUtils;
import com.renvivel.model.Model;
import java.util.ArrayList;
import java.util.List;

/**
 * The JSON shapes the in-app store page and the app exchange: the app and device info, purchase
 * and restore states, preview and download requests, and the replies the page sends back.
 */
public final class IAPStruct {

    /**
     * Only a field holder with no constructor, so each field keeps its Java default (null, 0 or
     * false) until a caller sets it.
     */
    public static final class AppInfo extends Model {
        public String sr;
        public String phoneid;
        public String version;
        public String resolution;
        public String vendor;
        public String versiontype;
        public int osversion;
        public String platform;
        public String product;
        public String model;
        public boolean iap;
        public int iap_retain_days;
        public String support_func;
        public String subscribeVer;
        public String templateVer;
        public String adUnitContetVer;
        public String umaId;
        public String buildType;
        public String build_in_color;
        public String appversion;
        public String country;
        public String lang;
        public String hwid;
        public String timezone;
        /**
         * A boxed Long, so an unset value stays null and can be told apart from 0.
         */
        public Long iap_newbie_time;
    }

    /**
     * The reply envelope IAPWebStoreHelper dispatches: eid names the event, and payload can be any
     * Model, for example a PayloadDownload after a download or a PayloadIapPurchase after a
     * purchase.
     */
    public static final class BCEventAppRequest extends Model {
        public Model payload;
        public String eid;
    }

    /**
     * The same envelope shape, but its payload is a list of per-item states instead of one Model.
     */
    public static final class BCEventItemInfoRequest extends Model {
        public List<PayloadItemInfo> payload;
        public String eid;
    }

    public static final class DownloadItemResponse extends Model {
        public String eid;
        public String category;
        public String itemGUID;
        public String type;
        public String item;
        public String itemType;
    }

    /**
     * The preview item the page asked for; sendPreviewDownloadResult and onPreviewApplied send an
     * empty guid when item is null.
     */
    public static final class DownloadPreviewItem extends Model {
        public String eid;
        public PreviewInfoItem item;
    }

    /**
     * sendCountlyEvent builds one from a non-empty event id and only writes it to the log.
     */
    public static final class EventSendCountly extends Model {
        public String status;

        public EventSendCountly(String status) {
            this.status = status;
        }
    }

    /**
     * openFreeTryItem and openFreeTryEffect read itemGUID and mode from this to build the try-on
     * link.
     */
    public static final class FreeTryResponse extends Model {
        public String eid;
        public String type;
        public String sourceType;
        public String itemGUID;
        public String mode;
        public IAPWebStoreHelper.ItemMetaData item;
        public List<IAPWebStoreHelper.ItemMetaData> itemList;
    }

    public static final class IapInfoRequest extends Model {
        public List<PayloadIapInfo> payload;
        public String eid;
    }

    /**
     * One product id; PurchaseState wraps each cached purchase SKU in one of these to build its
     * PidList.
     */
    public static final class IapItem extends Model {
        public String pid;

        public IapItem () {
        }

        public IapItem(String pid) { this.pid = pid; }
    }

    /**
     * startSubscriptionPurchase fills status with "success" or "fail" and pid with the bought or
     * requested product.
     */
    public static final class IapPurchase extends Model {
        public String pid;
        public String status;

        public IapPurchase () {
        }

        public IapPurchase (String pid, String status) {
            this.pid = pid;
            this.status = status;
        }
    }

    public static final class IapStateItem extends Model {
        /**
         * "package" is a Java keyword and cannot name a field, so the field is packageName and the
         * annotation carries the name "package" as its replacement.
         */
        @ReservedWord(replaceName = "package")
        public String packageName;
        public boolean highlight;
        public List<PurchaseId> purchaseIds;
    }

    public static final class InitObject extends Model {
        public String status;
        public int pollMins;
        public String adDomain;
        public String adTestbedDomain;
        public String appVersion;
        public int adHours;
        public String perfectcorpdomain;
        public String perfectcorptestbeddomain;
        public String testbeddomain;
        public String productiondomain;
        public String countryCode;
        public String feedbackdomain;
        public int allowNotifyStartHour;
        public int allowNotifyEndHour;
        public String feedbacktestbeddomain;
        public String sendFeedback;
        public String heServerDomain;
        public String amazonCDNDomain;
    }

    public static final class PayloadAppInfo extends Model {
        public AppInfo appInfo;
        public InitObject initObj;
    }

    /**
     * A null or empty contentTitle is stored as "", so the title field is never null after this
     * constructor.
     */
    public static final class PayloadDeeplinkPreviewInfo extends Model {
        public String contentTitle;
        public int itemSize;
        public int selectedIndex;

        public PayloadDeeplinkPreviewInfo(String contentTitle, int itemSize, int selectedIndex) {
            this.contentTitle = TextUtils.isEmpty(contentTitle) ? "" : contentTitle;
            this.itemSize = itemSize;
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Both strings are stored as "" when null or empty. Download replies use "downloaded" or
     * "failed" as status, and preview replies use "success" or "fail".
     */
    public static final class PayloadDownload extends Model {
        public String guid;
        public String status;

        public PayloadDownload(String guid, String status) {
            this.guid = TextUtils.isEmpty(guid) ? "" : guid;
            this.status = TextUtils.isEmpty(status) ? "" : status;
        }
    }

    /**
     * Prices are carried twice, as display strings and as float values. The constructor takes
     * months last although it is the second field, so callers must keep to the argument order
     * rather than the field order.
     */
    public static final class PayloadIapInfo extends Model {
        public String pid;
        public int months;
        public String price;
        public String amount;
        public String discount;
        public String discountPrice;
        public float priceValue;
        public float amountValue;
        public float discountPriceValue;
        public boolean purchase;
        public boolean canTrial;

        public PayloadIapInfo(String pid, String price, String amount, boolean purchase, boolean canTrial, String discount, String discountPrice, float priceValue, float amountValue, float discountPriceValue, int months) {
            this.pid = pid;
            this.months = months;
            this.price = price;
            this.amount = amount;
            this.purchase = purchase;
            this.canTrial = canTrial;
            this.discount = discount;
            this.discountPrice = discountPrice;
            this.priceValue = priceValue;
            this.amountValue = amountValue;
            this.discountPriceValue = discountPriceValue;
        }
    }

    /**
     * dispatchPurchaseFlow builds this reply. After a purchase attempt, purchase is set and
     * restore holds the cached SKUs. After a restore, purchase is null. After a failed inventory
     * query in web-store mode, both are null.
     */
    public static final class PayloadIapPurchase extends Model {
        public PayloadIapState iapState;
        public IapPurchase purchase;
        public PidList restore;

        public PayloadIapPurchase() {
        }

        public PayloadIapPurchase (IapPurchase purchase, PidList restore, PayloadIapState iapState) {
            this.iapState = iapState;
            this.restore = restore;
            this.purchase = purchase;
        }
    }

    /**
     * restorePurchasesWithState passes an empty list in place of null pids, so pids is not null
     * when built there.
     */
    public static final class PayloadIapRestore extends Model {
        public ArrayList<IapItem> pids;
        public PayloadIapState iapState;
        public PayloadIapRestore() {
        }

        public PayloadIapRestore(ArrayList<IapItem> pids, PayloadIapState iapState) {
            this.pids = pids;
            this.iapState = iapState;
        }
    }

    /**
     * subscribed and pro mirror IAPInfo.isSubscribed and isProUser at the moment PurchaseState was
     * built.
     */
    public static final class PayloadIapState extends Model {
        public boolean subscribed;
        public boolean pro;
        public List<IapStateItem> items;

        public PayloadIapState(boolean subscribed, boolean pro, List<IapStateItem> items) {
            this.subscribed = subscribed;
            this.pro = pro;
            this.items = items;
        }
    }

    /**
     * The guid and download strings become "" when null or empty.
     */
    public static final class PayloadItemInfo extends Model {
        public String guid;
        public String download;
        public boolean purchase;

        public PayloadItemInfo(String guid, String download, boolean purchase) {
            this.guid = TextUtils.isEmpty(guid) ? "" : guid;
            this.download = TextUtils.isEmpty(download) ? "" : download;
            this.purchase = purchase;
        }
    }

    public static final class PayloadPreviewInfo extends Model {
        public int limit_times;
        public String type;
        public String guid;
        public String thumbnail;
        public String contentTitle;
        public String group;
        public int itemSize;
        public int selectedIndex;
        public String sourceType;
        public String backAction;
        public List<PreviewInfoItem> itemList;
    }

    public static final class PayloadPreviewInfoRequest extends Model {
        public String eid;
        public PayloadDeeplinkPreviewInfo payload;
    }

    /**
     * The no-argument constructor starts with an empty list, while the other keeps the given list
     * as it is, including null.
     */
    public static final class PidList extends Model {
        public ArrayList<IapItem> pids;

        public PidList() {
            pids = new ArrayList<>();
        }

        public PidList(ArrayList<IapItem> pids) {
            this.pids = pids;
        }
    }

    public static final class PreviewInfoItem extends Model {
        public String download;
        public String guid;
        public String thumbnail;
        public List<String> thumbnails;
        public String type;
    }

    public static final class ProList extends Model {
        public ArrayList<IapItem> pro;
    }

    /**
     * loadPromoteOrder fills list with the promoted guids in server order, with duplicates
     * removed, and sends it on as this object's string form.
     */
    public static final class PromoteOrFreeTryPackOrder extends Model {
        public ArrayList<String> list;
    }

    /**
     * expiredHours and freeTrialday are held as strings, not numbers.
     */
    public static final class PurchaseId extends Model {
        public String id;
        public boolean main;
        public boolean canTrial;
        public String expiredHours;
        public String freeTrialday;
    }

    public static final class SubscribedList extends Model {
        public ArrayList<IapItem> subscribe;
    }

    /**
     * The two-argument constructor leaves categoryVer at 0.
     */
    public static final class TemplateVerList extends Model {
        public String type;
        public float ver;
        public float categoryVer;

        public TemplateVerList(String type, float ver) {
            this.type = type;
            this.ver = ver;
        }

        public TemplateVerList(String type, float ver, float categoryVer) {
            this.type = type;
            this.ver = ver;
            this.categoryVer = categoryVer;
        }
    }

    /**
     * trialDay is boxed so that a missing value stays null; getTrialDay reports that case as 0.
     */
    public static final class TrialDay extends Model {
        public Integer trialDay;

        public Integer getTrialDay() {
            return trialDay == null ? 0 : trialDay;
        }
    }

    /**
     * useMakeupItem reads category, guid and mode; a category of exactly "look" sends the guid to
     * the camera looks link instead of the SKU link.
     */
    public static final class UseItemResponse extends Model {
        public String eid;
        public String category;
        public IAPWebStoreHelper.ItemMetaData item;
        public String type;
        public String mode;
        public String guid;
        public IAPWebStoreHelper.SubItemInfo subItem;
    }

    /**
     * An envelope like BCEventAppRequest whose payload is a plain boolean instead of a Model.
     */
    public static final class WebEventAppRequest extends Model {
        public boolean payload;
        public String eid;
    }
}
