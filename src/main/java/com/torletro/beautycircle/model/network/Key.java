/*
 * Defines the client identity values sent at initialisation and the shape of the init response,
 * which lists server endpoint strings grouped by feature. ClientInfo captures app, library and
 * device values when it is constructed. ensureInit creates one instance and keeps it in the static
 * Init.info, which getVersion reads. Response nests one Model subclass per feature group.
 * CampaignGroupLoader reads campaign.listGroup from an instance held in FeatureFlags.response.
 * Fields are nullable by default, so any group or value may be absent.
 */
package com.torletro.beautycircle.model.network;

import android.os.Build;

import com.torletro.beautycircle.BcLib;
import com.renvivel.model.Model;
import com.pf.common.android.DeviceUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.annotation.FieldsAreNullableByDefault;

import metrics.analytics.UmaIdHelper;
import app.appinfo.PfCommons;

import java.util.ArrayList;

@FieldsAreNullableByDefault
public class Key {
    /**
     * Groups the outgoing client description and the incoming response type for the init exchange,
     * plus the shared ClientInfo instance.
     */
    public static class Init {
        /**
         * Every field is final and set by its initializer, so all values are captured once, when
         * ensureInit first builds the instance; later changes in package or device state are not
         * reflected.
         */
        public static class ClientInfo {
            /**
             * A fixed literal that Key.getVersion returns once info exists.
             */
            public final String version = "8.4";
            public final String appVersion = PackageUtils.getPlatformCode();
            public final String libId = BcLib.getShortVersionName();
            public final String platform = "ForAndroid";
            public final String libKey = BcLib.getVersionName();
            /**
             * Needs PfCommons.getAppContext() to be available when the object is built, because
             * the device id is read during construction.
             */
            public final String deviceId = UmaIdHelper.getDeviceId(PfCommons.getAppContext());
            public final String model = Build.MODEL;
            public final String manufacturer = Build.MANUFACTURER;
            public final String deviceInfo = DeviceUtils.getDeviceInfo();
            /**
             * pushChannel and userAgent are constants sent unchanged on every device.
             */
            public final String pushChannel = "gcm";
            public final String userAgent = "Mozilla/5.0";
        }

        /**
         * Holds one nested object per feature group. A group missing from the init data leaves its
         * field null, so readers check each level before use, as CampaignGroupLoader does with
         * response, campaign and listGroup.
         */
        public static class Response extends Model {
            public static class Campaign extends Model {
                /**
                 * CampaignGroupLoader uses this value directly as the request URL for paging
                 * campaign groups; when it is null, that loader fails with notInitialized.
                 */
                public String listGroup;
            }

            /**
             * Store group: twenty String fields, one per store operation, each null when the
             * response does not supply it.
             */
            public static class Store extends Model {
                public String orderTracking;
                public String profile;
                public String orderlist;
                public String addProduct;
                public String queryShoppingCart;
                public String checkout;
                public String wishlist;
                public String search;
                public String queryProduct;
                public String queryProductByLook;
                public String queryProductByLooks;
                public String listSkincareProducts;
                public String listSkincareProducts4Acne;
                public String queryProductById;
                public String queryProductByIds;
                public String queryProductBySku;
                public String queryProductBySkus;
                public String home;
                public String looks;
                public String perfectcolor;
            }

            /**
             * Event group: String values only, including several page URL entries alongside the
             * operation names.
             */
            public static class Event extends Model {
                public String getBrandEventInfo;
                public String listBrandEvent;
                public String listChallenge;
                public String getChallengeInfo;
                public String joinEvent;
                public String listBeautyBuzz;
                public String getBeautyBuzzInfo;
                public String listEventUser;
                public String joinChallenge;
                public String getReceiveUserInfo;
                public String redeemEventProd;
                public String getHowToSetting;
                public String loadFreeGiftAddressInputPage;
                public String challengeListPageUrl;
                public String challengeDetailPageUrl;
                public String viewEventDetail;
            }

            /**
             * Live, MakeUpChat and Message each declare their own domainUrl, so the value must be
             * read through the matching group field: live, makeupChat or message.
             */
            public static class Live extends Model {
                public String domainUrl;
            }

            public static class MakeUpChat extends Model {
                public String domainUrl;
            }

            /**
             * Besides its domainUrl, Message carries three broadcast message entries.
             */
            public static class Message extends Model {
                public String domainUrl;
                public String listBroadcastMessages;
                public String heartbeatOfBroadcastMessages;
                public String queryBroadcastMessages;
            }

            /**
             * Social group: three String entries.
             */
            public static class Social extends Model {
                public String getBanner;
                public String userHomepage;
                public String findingPage;
            }

            /**
             * Contest group: deletePost here is separate from Post.deletePost, so each group keeps
             * its own value under the same name.
             */
            public static class Contest extends Model {
                public String contestList;
                public String contestInfo;
                public String queryVoteStatus;
                public String createSubmission;
                public String votePost;
                public String sharePost;
                public String reportPost;
                public String deletePost;
                public String votePageURL;
            }

            /**
             * Look group: four String entries.
             */
            public static class Look extends Model {
                public String listLookType;
                public String listLookByUser;
                public String tryLook;
                public String createLook;
            }

            /**
             * Cloud group: getUploadUrl here is separate from File.getUploadUrl.
             */
            public static class Cloud extends Model {
                public String getConfig;
                public String listFiles;
                public String listLog;
                public String createFile;
                public String getUploadUrl;
                public String deleteFile;
                public String getFileDetail;
            }

            /**
             * Misc mixes types: Strings, boxed Integers, two FbAd objects and a list of strings.
             * Because sku and credit are Integer, an absent value stays null, and unboxing it into
             * an int throws NullPointerException.
             */
            public static class Misc extends Model {
                public String listDyTxt;
                public String listEditorPicks;
                public String qrCode;
                public Integer sku;
                public String acne;
                public String postLocale;
                public String universalLink;
                public Integer credit;
                /**
                 * fbAd and fbAd_01 share the FbAd type but are two independent settings; either
                 * may be null on its own.
                 */
                public FbAd fbAd;
                public FbAd fbAd_01;
                @Deprecated
                public String deeplink;
                public String getServerTime;
                public String listTile;
                public String userTab;
                public String bcwMKDPromotionUrl;
                public String bcWebsiteUrl;
                /**
                 * A list that may be null when absent, so callers check it before iterating.
                 */
                public ArrayList<String> chatType;
            }

            /**
             * Both values are boxed Integers and are null when missing, never defaulted to 0.
             */
            public static class FbAd extends Model {
                public Integer adLimit;
                public Integer adOffset;
            }

            /**
             * Trace group: three String entries.
             */
            public static class Trace extends Model {
                public String sendRpEvent;
                public String sendRtEvent;
                public String sendReEvent;
            }

            /**
             * Product group: createComment, listComment, updateComment and deleteComment also
             * exist in Post, and each group holds its own values.
             */
            public static class Product extends Model {
                public String listBrandIndexs;
                public String listBrands;
                public String queryProdStore;
                public String getSkuInfo;
                public String queryProdInfo;
                public String queryProdInfoByBarcode;
                public String userCollection;
                public String addToCollection;
                public String removeFromCollection;
                public String updateRating;
                public String listComment;
                public String createComment;
                public String updateComment;
                public String deleteComment;
                public String reportProdComment;
                public String listProducts;
                public String listProdByText;
                public String listProductFeatureByUser;
                public String listSkuType;
                public String listTypes;
                public String listSku;
                public String listAllSkuId;
                public String trySku;
                public String listPriceRange;
                public String listPriceRangAndName;
            }

            /**
             * Post group: the largest set of String entries, covering posts, sub-posts, comments
             * and likes.
             */
            public static class Post extends Model {
                public String createPost;
                public String createPosts;
                public String updatePost;
                public String updatePosts;
                public String deletePost;
                public String queryPostById;
                public String queryCompletePostById;
                public String createComment;
                public String listComment;
                public String listPostByCircle;
                public String listRecircleIn;
                public String listTrending;
                public String listRelatedPost;
                public String listHoroscope;
                public String listPostByHoroscope;
                public String listCircleIn;
                public String circleInPost;
                public String createSubPost;
                public String listSubPost;
                public String updateSubPost;
                public String deleteSubPost;
                public String listPostByUser;
                public String deleteComment;
                public String updateComment;
                public String listLike;
                public String like;
                public String unlike;
                public String listLikedTarget;
                public String reportInappropriate;
                public String listPostByTopKeyword;
                public String listPostByLookType;
                public String listPostByLookAct;
                public String listLookPostByUser;
                public String listPostByPoolType;
                public String shareOutToFacebook;
                public String listPostBySpecEvt;
                public String listPostBySku;
                public String listPostPhoto;
            }

            /**
             * Search group: thirteen String entries.
             */
            public static class Search extends Model {
                public String searchPost;
                public String searchPostByTag;
                public String listPeopleSuggestion;
                public String listCircleSuggestion;
                public String listTopPostKeyword;
                public String listPostKeywordSuggestion;
                public String listTopPostTag;
                public String listPostTagSuggestion;
                public String listRecentKeywordByUserId;
                public String removeRecentKeywordByUserId;
                public String searchCircle;
                public String searchPeople;
                public String searchSku;
            }

            /**
             * Inside Response, the simple name File refers to this nested class, so the file field
             * below has this type and not java.io.File.
             */
            public static class File extends Model {
                public String getReqUrl;
                public String getUploadUrl;
                public String getExtUploadCn;
                public String getExtReqCn;
                public String uploadFile;
                public String uploadFileCN;
                public String downloadFile;
                public String initMultipartUpload;
                public String endMultipartUpload;
            }

            /**
             * Circle group: eleven String entries.
             */
            public static class Circle extends Model {
                public String listCircleType;
                public String listCircle;
                public String listCircleTagGroup;
                public String getCircleInfo;
                public String listCircleByUser;
                public String followCircle;
                public String unfollowCircle;
                public String deleteCircle;
                public String createCircle;
                public String listFollowerByCircle;
                public String updateCircle;
            }

            /**
             * User group: String entries for account, settings, social relation and skin-log
             * operations.
             */
            public static class User extends Model {
                public String signIn;
                public String signInCL;
                public String signOut;
                public String checkUniqueId;
                public String registerPage;
                public String updateUser;
                public String checkIAP;
                public String updateIAPReceipt;
                public String updateDevice;
                public String forgetPassword;
                public String changePassword;
                public String changeEmail;
                public String verifyMail;
                public String subscribeMail;
                public String getUsrInfos;
                public String createSkinLog;
                public String deleteSkinLog;
                public String listSkinLog;
                public String querySkinCareProduct;
                public String userInfo;
                public String updateSetting;
                public String getSetting;
                public String listBinding;
                public String bindAccount;
                public String unbindAccount;
                public String listBrandUser;
                public String listByType;
                public String listByBadgeType;
                public String listByLookSource;
                public String listFollowing;
                public String listFollower;
                public String listDefaultCover;
                public String follow;
                public String removeRecommendedUser;
                public String unfollow;
                public String recommandUser;
                public String deleteUser;
                public String listFriend;
                public String followUser;
                public String unfollowUser;
                public String reportUser;
                public String blockUser;
                public String unblockUser;
                public String listBlockedUser;
                public String querySocialRelation;
                public String getCLAccountToken;
                public String createCLAccount;
            }

            /**
             * Notify group: eight String entries.
             */
            public static class Notify extends Model {
                public String registerNotify;
                public String unregisterNotify;
                public String listNotify;
                public String listNotifyReference;
                public String checkNewNotify;
                public String setNotifyReaded;
                public String getNotifySetting;
                public String setNotifySetting;
            }

            /**
             * Credit group: a String-valued group, separate from Misc.credit, which is an Integer.
             */
            public static class Credit extends Model {
                public String listCoinGroup;
                public String types;
                public String useRed;
                public String listRedLog;
                public String listCouponDetail;
                public String claimRedLog;
                public String markRedLog;
                public String listActLog;
            }

            /**
             * Feed group: two String entries.
             */
            public static class Feed extends Model {
                public String listMyFeed;
                public String listFeedReact;
            }

            /**
             * A single tile entry with a name, a link and an image URL; the response carries a
             * list of these in the tile field.
             */
            public static class Tile extends Model {
                public String name;
                public String link;
                public String imgUrl;
            }

            /**
             * actionCode and discoverTab sit at the top level of the response rather than inside a
             * group.
             */
            public String actionCode;
            public ArrayList<String> discoverTab;
            public Misc misc;
            /**
             * A list of Tile objects that may be null when the response has no tiles.
             */
            public ArrayList<Tile> tile;
            public Live live;
            public MakeUpChat makeupChat;
            public Social social;
            public User user;
            public Circle circle;
            public Product product;
            public Post post;
            public Cloud cloud;
            /**
             * Typed as the nested Response.File group.
             */
            public File file;
            public Event event;
            public Look look;
            public Notify notify;
            public Message message;
            public Search search;
            public Contest contest;
            public Trace trace;
            public Credit credit;
            public Feed feed;
            public Store store;
            /**
             * The group that CampaignGroupLoader reads listGroup from.
             */
            public Campaign campaign;
        }
        /**
         * Process-wide static instance; null until ensureInit runs.
         */
        public static ClientInfo info;

        /**
         * Creates ClientInfo only on the first call; later calls keep the existing instance and
         * its captured values.
         */
        public static void ensureInit() {
            if (info == null) {
                info = new ClientInfo();
            }
        }
    }

    public static String getVersion() {
        // Returns the text "null", not a null reference, when info is unset: before ensureInit the
        // result is "null", and afterwards it is "8.4".
        return (Init.info != null) ? Init.info.version : "null";
    }
}
