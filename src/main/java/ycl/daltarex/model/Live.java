/*
 * Data holders for the live-streaming feature: a Live record plus nested response types for
 * listings, room info, gifts, viewers, captions, replays, polls, quizzes and notifications. Most
 * types extend Model either directly or through one of two bases. BaseResponse carries status and
 * error text, and LiveResponse carries expiry and an error id; paged lists extend the generic
 * ListResult. Fields are nullable by default, so boxed values need null checks. The exceptions are
 * fields that a constructor or initializer fills, as in GetLiveInfoResponse, MessageOffset and the
 * SKU and shop types.
 */
package ycl.daltarex.model;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import app.util.BooleanUtils;

import ycl.daltarex.pages.live.LiveRoomInfo;
import ycl.socket.msg.HostMessage;

@FieldsAreNullableByDefault
public class Live extends Model {
    public Long brandId;
    public Long liveId;
    public Long creatorId;
    public Long userId;

    public String creatorName;
    public String creatorCover;
    public Integer roomId;
    public String title;
    public String liveName;
    public String lookId;

    public Integer slot;
    public Long length;
    public Integer expireTime;
    public Uri pushAddr;

    /**
     * 推流位址
     */
    public Uri pushUrl;

    /**
     * 直播播放點位置
     */
    public Uri streamAddr;

    public Uri shareAddr;
    public Uri lookbackAddr;
    public String createTime;
    /**
     * Java treats Status and status as two separate fields: this boxed one can be null, while the
     * int below starts at 0.
     */
    public Integer Status;

    public int status;

    public String comment;

    /**
     * 在列表中顯示
     */
    public int visible;
    public java.lang.Long livetotalticket;
    public Integer onlineUsers;
    public Integer totalUsers;
    public Integer totalTickets;

    public String imageUrls;
    public String liveCity;

    /**
     * Returns liveId unchanged, so the result is null whenever liveId is.
     */
    public Long d() {
        return liveId;
    }


    /**
     * Gift here is the nested Live.Gift, not the top-level ycl.daltarex.model.Gift.
     */
    public static class GiftListEx extends ListResult<Gift>{}
    /**
     * Generic page of results. Subclasses that declare their own results or totalSize hide these
     * fields rather than replace them, so which field is read depends on the static type of the
     * reference.
     */
    public static class ListResult<T extends Model> extends BaseResponse {
        public ArrayList<T> results;
        public Integer totalSize;
    }


    public static class StreamStatusResponse extends Model {
        public int accumulate_down;
        public int threshold;
    }

    public static class ListLauncherBannerResponse extends Model {
        public String _status;
        public ArrayList<GetLiveInfoResponse> results;
    }

    public static class CaptionOffsetResponse extends Model {
        public String _status;
        public int captionOffset;
    }

    /**
     * Adds a gold amount to LiveResponse's expiry and error fields; gold is boxed and may be null.
     */
    public static class GiftResponse extends LiveResponse {
        public Integer gold;
    }

    public static class UserList extends LiveResponse {
        public ArrayList<User> users;
    }

    /** A user in a live's user list. */
    public static class User extends Model {
        public Long userId;
        public String displayName;
        public String avatarUrl;
    }

    /** The pixel size of an image. */
    public static class Size extends Model {
        public Integer width;
        public Integer height;
    }

    public static class GiftList extends LiveResponse {
        public ArrayList<Gift> gifts;
    }


    /**
     * Gifts sort by gold ascending, and a null gold on either side makes the two tie. Equality
     * uses id only, so two gifts with the same id but different gold are equal yet compare as
     * unequal.
     */
    public static class Gift extends Model  implements Comparable<Gift> {
        public Integer id;
        public Integer type;
        public Integer gold;
        public Integer exp;

        public String name;
        public String icon;
        public String image;
        public ArrayList<Integer> cl;


        @Override
        public int compareTo(@NonNull Gift gift) {
            if (gold != null && gift.gold != null) {
                return gold.compareTo(gift.gold);
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object obj) {
            // A null id makes this gift equal to nothing, not even itself.
            if (obj instanceof Gift && id != null && id.equals(((Gift) obj).id)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The hash depends only on id, matching equals.
            return BooleanUtils.hashCodeOf(id);
        }
    }


    /**
     * Static data for one live: the download and replay locations, slides, products, SKUs, shop
     * links, message history, captions, remaining gifts and target-product metadata. Nested
     * classes describe the list entries, such as RemainGift, HistoryMsg and Slide. They also
     * describe the keyed maps of looks, slides and products.
     */
    public static class GetStaticLiveInfoResponse extends BaseResponse {
        public Uri downloadUrl;
        public String brandLogo;
        public String replayLookMap;
        public Uri replayMsgMap;
        public Uri replayProductMap;
        public String replaySlideMap;
        public SlideInfo slideInfo;
        public ArrayList<Sku> skus;
        public List<String> productIds;
        public List<ShopInfo> shopInfo;
        public List<SkuItem> skuItems;
        public List<HistoryMsg> historyMsg;
        public SpeechCaption speechCaption;
        public List<RemainGift> remainGifts;
        public Metadata metadata;
        public String surveyUrl;
        /**
         * Boxed, so it can be null as well as true or false, and callers must handle all three.
         */
        public Boolean enableGift;

        public static class Metadata extends Model{
            public List<TargetProducts> targetProducts;
        }

        public static class TargetProducts extends Model {
            public String product;
            public String versionType;
            public String version;
            public String platform;
        }

        public static class LookInfo extends Model {
            public String lookGUID;
            public String imageUrl;
            public String downloadUrl;
            /**
             * Each Makeup entry ties a pattern to a SKU and SKU item by GUID, with its type and
             * subtype.
             */
            public ArrayList<Makeup> makeups;
            public String currentType;
        }


        public static class TryLookMap extends Model {
            /**
             * Maps keys to LookInfo entries, each holding a look's image, download location and
             * makeups.
             */
            public Model.JSONMap<LookInfo> lookGUIDs;
        }

        public static class SlideMap extends Model {
            public Model.JSONMap<String> slides;
        }

        public static class ReplayProductMap extends Model {
            public Model.JSONMap<String> products;
        }

        public static class SlideInfo extends Model {
            public String domain;
            public ArrayList<Slide> slides;
        }

        /**
         * Both fields are primitives, so an entry never holds a null id or count; each defaults to
         * 0 until assigned.
         */
        public static class RemainGift extends Model {
            public long id;
            public int remain;
        }

        public static class Slide extends Model {
            public String path;
            public Long fileId;
        }

        public static class Makeup extends Model {
            public String patternGuid;
            public String type;
            public String subtype;
            public String skuGuid;
            public String skuItemGuid;
        }

        /**
         * One past message: a type string, plus data holding a HostMessage.Info and an action.
         */
        public static class HistoryMsg extends Model {
            public String type;
            public MsgData data;
        }

        public static class MsgData extends Model {
            public HostMessage.Info info;
            public String action;
        }
    }


    /**
     * Its totalSize is a Long, unlike the Integer in ListResult, and each result is a
     * BrandLiveInfo.
     */
    public static class ListBrandLiveResponse extends BaseResponse {
        public ArrayList<BrandLiveInfo> results;
        public Long totalSize;
    }

    public static class ListVideoWallResponse extends BaseResponse {
        public String testCase;
        /**
         * A primitive int that defaults to 0 until assigned.
         */
        public int featuredVideoCount;
        public Long totalSize;
        public ArrayList<VideoWallLiveInfo> results;
    }

    /**
     * Redeclares totalSize as Long and results as ArrayList<GetLiveInfoResponse>, hiding the
     * inherited Integer totalSize and ArrayList<Live> results. Code that holds this object as a
     * ListResult<Live> reads the inherited, separate fields.
     */
    public static class ListLiveResponse extends ListResult<Live> {
        public Long totalSize;
        public ArrayList<GetLiveInfoResponse> results;
    }

    /**
     * Its implicit constructor calls GetLiveInfoResponse's, so the inherited defaults hold; the
     * four fields added here start null.
     */
    public static class BrandLiveInfo extends GetLiveInfoResponse {
        public Size hostAvatarSize;
        public Long createdTime;
        public Long lastModified;
        public Size snapshotSize;
    }

    /**
     * Field initializers run after the superclass constructor. A new instance therefore keeps
     * GetLiveInfoResponse's defaults, with hostAvatarLarge empty and both flags false.
     */
    public static class VideoWallLiveInfo extends GetLiveInfoResponse {
        public String hostAvatarLarge = "";
        public Boolean isHot = false;
        public Boolean isScheduleEntry = false;
    }

    /**
     * The STATE constants name the three poll states as strings; nothing here checks status
     * against them.
     */
    public static class Poll extends Model {
        public static final String STATE_PENDING = "Pending";
        public static final String STATE_STARTED = "Started";
        public static final String STATE_END = "Ended";
        public Long id;
        public String title;
        public String status;
        public Boolean done;
        public Long answerCount;
    }

    public static class GetLiveInfoResponse extends Model {
        /**
         * The annotation is not enforced at runtime; the constructor gives liveId 0L so that a new
         * instance starts non-null.
         */
        @NonNull
        public Long liveId;
        public Long hostId;
        public String hostName;
        public String hostAvatarSmall;
        public String hostAvatar;
        public Long brandId;
        public String circleType;
        public String title;
        public String description;
        public String startTime;
        public String endTime;
        public String status;
        public String type;
        public String pullUrl;
        public String pullUrlSecure;
        public Long postId;
        public Long totalViewers;
        public Long currentViewers;
        public Long totalHearts;
        public Long duration;
        public Long brandUserId;
        public Boolean remindMe;
        public String replayUrl;
        public Boolean isBannerPromote;
        public Boolean isTrendingPromote;
        public Boolean enableCaption;

        public ArrayList<Poll> polls;
        public ArrayList<Sku> skus;

        public ArrayList<String> snapshots;
        public ArrayList<String> snapshotsV2;

        public String quizUrl;
        public String pollUrl;
        public boolean doneSurvey;
        public boolean hasSurvey;
        public Quiz quiz;
        /**
         *  Live 是否是高延遲的 True/ False
         */
        public boolean highLatency;

        /**
         * Most strings start empty and counts start at 0, so a freshly built response reads
         * without null checks on those fields. The three URL fields start as
         * LiveRoomInfo.INVALID_URL_STRING instead of empty. Fields not set here remain null:
         * brandUserId, enableCaption, polls, skus, snapshots, snapshotsV2, quizUrl, pollUrl and
         * quiz. The primitive flags doneSurvey, hasSurvey and highLatency start false.
         */
        public GetLiveInfoResponse() {
            this.liveId = 0L;
            this.hostId = 0L;
            this.hostName = "";
            this.hostAvatarSmall = "";
            this.hostAvatar = "";
            this.brandId = 0L;
            this.circleType = "";
            this.title = "";
            this.description = "";
            this.startTime = "";
            this.endTime = "";
            this.status = "";
            this.type = "";
            this.pullUrl = LiveRoomInfo.INVALID_URL_STRING;
            this.pullUrlSecure = LiveRoomInfo.INVALID_URL_STRING;
            this.postId = 0L;
            this.totalViewers = 0L;
            this.currentViewers = 0L;
            this.totalHearts = 0L;
            this.duration = 0L;
            this.remindMe = false;
            this.replayUrl = LiveRoomInfo.INVALID_URL_STRING;
            this.isBannerPromote = false;
            this.isTrendingPromote = false;
        }
    }

    /**
     * Status and timing are plain Strings, and the constants name the states and timings as
     * strings. answerCount starts at 0L, while the other fields start null.
     */
    public static class Quiz extends Model{
        public static final String QUIZ_STATE_PENDING = "Pending";
        public static final String QUIZ_STATE_STARTED = "Started";
        public static final String QUIZ_STATE_END = "Ended";

        public static final String QUIZ_TIMING_AFTERSESSION = "AfterSession";
        public static final String QUIZ_TIMING_BEFOREEXPIRED = "BeforeExpired";
        public static final String QUIZ_TIMING_TRAINERCONTROL = "TrainerControl";

        public Boolean hasQuiz;
        public Boolean doneQuiz;
        public Long answerCount = 0L;
        public String quizExpireTime;
        public String quizTiming;
        public String quizStatus;
    }

    /**
     * Wraps a status and a list of per-brand results, each with like images under a domain, a
     * brand user id and a font path.
     */
    public static class BrandInfo extends Model {
        public String _status;
        public ArrayList<BrandInfoResult> result;

        public static class BrandInfoResult extends Model {
            public LikeInfo likeInfo;
            public String brandUserId;
            public String fontPath;
        }

        public static class LikeInfo extends Model {
            public String domain;
            public ArrayList<String> images;
        }
    }

    public static class Snapshot extends Model{
        public Long fileId;
        public String originalUrl;
    }

    public static class ShopInfo extends Model {
        /**
         * Each string starts empty, so an instance built without data holds "" rather than null
         * until it is assigned.
         */
        public String image = "";
        public String url = "";
        public String text = "";
    }

    public static class SkuItem extends Model {
        /**
         * Starts with empty GUIDs and shade id rather than null.
         */
        public String skuGUID = "";
        public String itemGUID = "";
        public String shadeId = "";
    }

    public static class Sku extends Model {
        /**
         * Every string starts empty, so readers of a bare instance get "" rather than null.
         */
        public String skuGUID = "";
        public String type = "";
        public String skuName = "";
        public String vendor = "";
        public String actionUrl = "";
        public String imageUrl = "";
    }

    public static class ListLiveViewerResponse extends BaseResponse {
        public List<Viewer> results;
    }

    public static class Viewer extends Model {
        public Long userId;
        public String avatarUrl;
        public String displayName;
    }


    /**
     * Adds lives next to the inherited results; the two are separate ArrayList<Live> fields, and
     * filling one leaves the other untouched.
     */
    public static class LiveList extends ListResult<Live> {
        public ArrayList<Live> lives;
    }

    /**
     * Wraps a status and a list of notifications, each naming a live, its host and brand user, a
     * title, a message, a start time and an offset.
     */
    public static class ListNotificationResponse extends Model {
        public String _status;
        public ArrayList<Notification> notifications;
    }

    public static class Notification extends Model {
        public Long brandUserId;
        public Long hostId;
        public Long liveId;
        public String title;
        public Long notifyOffset;
        public String notifyMsg;
        public String startTime;
    }

    public static class HeartBeatResponse extends BaseResponse {
        /**
         * Boxed, so it can be null when no timeout is present.
         */
        public Integer nextTimeout;
    }

    public static class CaptionDownloadResponse extends Model {
        public String videoTime;
        public String text;
    }

    /**
     * Join result: a download location, a pull URL, the message offsets to resume from and the
     * caption settings.
     */
    public static class JoinLiveResponse extends BaseResponse {
        public String downloadUrl;
        public String pullUrl;
        public MessageOffset msgOffset;
        public SpeechCaption speechCaption;
    }

    public static class StartLiveResponse extends BaseResponse {
        public String pullUrl;
    }

    public static class BaseResponse extends Model{
        public String _status;
        public String errorCode;
        public String errorMessage;
    }

    public static class ReplayCaptionOffset extends Model {
        public Integer offset;
    }

    /**
     * Caption settings: an offset, replay file and map, a download URL, language choices with a
     * default, and live caption languages with a prefix.
     */
    public static class SpeechCaption extends Model {
        public Integer offset;
        public String replayFileName;
        public Uri replayMap;
        public String captionDownloadUrl;
        public Lang lang;
        public CaptionLive live;

        public static class CaptionLive extends Model {
            public List<String> langs;
            public Integer offset;
            public String prefix;
        }

        public static class Lang extends Model {
            public List<String> langs;
            public String def;
        }

    }

    /**
     * hi, me and lo are marked non-null by annotation only, and the constructor sets all three to
     * 0L to match; totalHearts has no default and starts null.
     */
    public static class MessageOffset extends Model {

        /**
         * 貢獻的愛心數
         */
        public Long totalHearts;

        /**
         * message hi
         */
        @Nonnull
        public Long hi;

        /**
         * message me
         */
        @Nonnull
        public Long me;

        /**
         * message lo
         */
        @Nonnull
        public Long lo;

        public MessageOffset() {
            this.hi = 0L;
            this.me = 0L;
            this.lo = 0L;
        }
    }

    /**
     * Base for the gift, user-list and gift-list responses; expireTime and errorId are boxed and
     * may be null.
     */
    public static class LiveResponse extends Model {
        public Integer expireTime;
        public String errorMsg;
        public Integer errorId;
    }
}
