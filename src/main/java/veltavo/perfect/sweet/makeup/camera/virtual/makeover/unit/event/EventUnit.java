/*
 * Carries event context (contest, brand campaign, free gift) from screen to screen as intent
 * extras, and builds the before and after images of the share collage. queryEventInfo reads
 * EventId and EventType from an intent and fetches the event on an IO scheduler. Brand-campaign
 * events are saved to preferences with the look GUID, and contest events are written back into the
 * intent as the "EVENT_INFO" parcelable, which the many is* and get* helpers read. The collage
 * helpers turn session or live image buffers into bitmaps and store them in the shared view engine
 * under two fixed ids, which hasCollageBefore and clearCollageBuffers read and clear. Event and
 * ShareTo are Parcelable records built from JSON, and their string type keys map
 * case-insensitively to enums that fall back to NONE.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.ImageBufferBridge;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.brandcampaign.ShareUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.SaveMyLookCollageShareDialog;

import com.torletro.beautycircle.Intents;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import app.preferences.BrandCampaignPreferences;

import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.ResourceUtils;

import app.content.AiBaUtils;

import makeup.state.BeautifierStateHelper;

import network.NetworkTaskProvider;

import app.response.GetEventsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class EventUnit {
    private static final String TAG = "EventUnit";
    /**
     * Process-wide rather than per instance; volatile, so a value written by setFromCamera on one
     * thread is seen by isFromCamera on another. It is false until setFromCamera is first called.
     */
    private static volatile boolean fromCamera;
    /**
     * The only id sent in the fetch request, and the key used to pick this event out of the
     * response map.
     */
    public final String eventId;
    /**
     * May be null; it is used only when a brand-campaign event is saved to preferences in
     * loadEvent.
     */
    public final String lookGuid;

    /**
     * Instances exist only to run queryEvent; every other helper in this class is static and does
     * not touch these fields.
     */
    public EventUnit(@NonNull String eventId, @Nullable String lookGuid) {
        this.eventId = eventId;
        this.lookGuid = lookGuid;
    }

    /** Whether the save-look, ibon or share page now opening was opened from the camera. */
    public static void setFromCamera(boolean fromCamera) {
        EventUnit.fromCamera = fromCamera;
    }

    public static boolean isFromCamera() {
        return fromCamera;
    }

    /** The share page opens for a look tried on: YMK_Sharing_Looks "share". */
    public static void logSharePage() {
        new veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent(
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent.Operation.SHARE.getName()).send();
    }

    /** The same, for a look tried on in a consultation (the brand's consultation source). */
    public static void logConsultationSharePage() {
        new veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent(
                new veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent.ShareLooksBuilder()
                        .operation(veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent.Operation.SHARE.getName())
                        .put("source", "consultation")).send();
    }

    /** A look tried on in the AI BA editor is saved to share: YMK_Sharing_Looks "share" from the user's photo. */
    public static void logSaveLook() {
        new veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent(
                new veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent.ShareLooksBuilder()
                        .operation(veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent.Operation.SHARE.getName())
                        .put("chosen_photo", veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent.Face_Photo.User_Photo.getName())).send();
    }

    // -10 holds the collage "before" image, -11 the collage "after" image
    public static void clearCollageBuffers() {
        // Both slots are cleared, so hasCollageBefore returns false until a setupCollageBefore
        // call stores a new before image.
        ViewEngine.getInstance().clearBuffer(-10L, false);
        ViewEngine.getInstance().clearBuffer(-11L, false);
    }

    /**
     * For BC_CONTEST the id comes from the intent's EVENT_INFO extra, which is Event.EMPTY with id
     * "" when absent. For BRAND_CAMPAIGN it comes from the saved preference, and any other mode
     * gives "".
     */
    public static String getEventId(Activity activity, SaveMyLookCollageShareDialog.Mode mode) {
        switch (mode) {
            case BC_CONTEST:
                Event event = EventUnit.getEventInfo(activity.getIntent());
                return event == null ? "" : event.getEventId();
            case BRAND_CAMPAIGN:
                return BrandCampaignPreferences.getInstance().getEventId();
            default:
                return "";
        }
    }

    public static Event getEventInfo(Intent intent) {
        // Checking the extra first makes a missing or null intent yield Event.EMPTY instead of
        // null, so callers can chain getType() or hasCollage() without checks.
        if (intent == null || intent.getParcelableExtra("EVENT_INFO") == null) {
            return Event.EMPTY;
        }
        return intent.getParcelableExtra("EVENT_INFO");
    }

    public static boolean isContestMode(Intent intent) {
        // In brand-campaign mode this is true whatever the intent holds. Otherwise it is true only
        // when the intent's event has type BC_CONTEST, so a FREE_GIFT or BRAND_CAMPAIGN event on
        // the intent alone does not count.
        return BrandCampaignPreferences.getInstance().isBrandCampaignMode() ||
                (getEventInfo(intent).getType() == Event.Type.BC_CONTEST);
    }

    public static boolean isChallengeEvent(@NonNull Intent intent) {
        // Compares the raw EventType extra with a localized string resource, not with the fixed
        // keys that Event.Type.fromKey uses. A missing or empty extra returns false before the
        // resource is read.
        final String eventType = intent.getStringExtra("EventType");
        return !TextUtils.isEmpty(eventType) && ResourceUtils.getString(R.string.a_challenge).equals(eventType);
    }

    /** The intent carries an event whose entries are collages (the camera goes on to the collage page). */
    public static boolean isCollageIntent(Intent intent) {
        return getEventInfo(intent).hasCollage();
    }

    public static boolean isEventActivity(Activity activity) {
        // A finishing or destroyed activity gives false even when its intent carries a contest
        // event.
        return HangupListeners.isActivityAlive(activity) && EventUnit.isContestMode(activity.getIntent());
    }

    // The names the camera and panels use for the same two checks and the event lookup.
    public static boolean isEventIntent(Intent intent) {
        return isContestMode(intent);
    }

    public static boolean hasEvent(Intent intent) {
        return isContestMode(intent);
    }

    public static boolean isLaunchedByEvent(Intent intent) {
        return isContestMode(intent);
    }

    public static boolean isFromEvent(Intent intent) {
        return isContestMode(intent);
    }

    /**
     * Unlike the Intent overload, this one also requires the activity to be alive.
     */
    public static boolean isFromEvent(Activity activity) {
        return isEventActivity(activity);
    }

    public static boolean isEventMode(Activity activity) {
        return isEventActivity(activity);
    }

    public static boolean isEventActive(Activity activity) {
        return isEventActivity(activity);
    }

    public static Event getEvent(Intent intent) {
        return getEventInfo(intent);
    }

    public static Event eventFromIntent(Intent intent) {
        return getEventInfo(intent);
    }

    public static boolean hasCollageBefore() {
        // True from the moment setupCollageBefore stores a wrapper in slot -10 until
        // clearCollageBuffers runs.
        return ViewEngine.getInstance().getBuffer(-10L) != null;
    }

    /**
     * The before image here is the current session state's buffer, not the session's original
     * image that setupCollageBeforeFromSession uses. The after image is the shared cached bitmap
     * from AiBaUtils.
     */
    public static void prepareCollage() {
        long sessionId = StatusManager.getDefault().getImageId();
        // Throws if the current state's buffer is null, because setupCollageBefore reads the
        // wrapper without a check.
        setupCollageBefore(StatusManager.getDefault().getOrCreateSession(sessionId).getCurrentSessionState().getImageBuffer());

        ImageBufferWrapper bufferWrapper = new ImageBufferWrapper();
        bufferWrapper.setSource(AiBaUtils.getCachedBitmapShared());
        setupCollageAfter(bufferWrapper);
    }

    /**
     * The live buffer goes straight into slot -11 without a bitmap conversion or a null check,
     * unlike setupCollageAfter.
     */
    public static void prepareCollageAfterFromLive() {
        setupCollageBeforeFromSession();

        ImageBufferWrapper bufferWrapper = new ImageBufferWrapper();
        bufferWrapper.setSource(LiveMakeupCtrl.getLiveBuffer());
        ViewEngine.getInstance().setBuffer(-11L, bufferWrapper);
    }

    public static void restoreCollage() {
        restoreCollage(false);
    }

    /**
     * A cancelled edit, or settings that shouldSkipCollage flags, takes the after image from the
     * live buffer. Otherwise the after image is the session's current state. In both branches the
     * before image is the session's original image and is set first.
     */
    public static void restoreCollage(final boolean cancelled) {
        if (cancelled || shouldSkipCollage(BeautifierStateHelper.getLastMakeupState())) {
            prepareCollageAfterFromLive();
        } else {
            setupCollageBeforeFromSession();
            long sessionId = StatusManager.getDefault().getImageId();
            setupCollageAfter(StatusManager.getDefault().getOrCreateSession(sessionId).getCurrentSessionState().getImageBuffer());
        }
    }

    /** Reads the event the intent names (see queryEventInfo); onDone runs when it is known. */
    public static void handle(final Intent intent, @Nullable final Runnable onDone) {
        queryEventInfo(intent, onDone);
    }

    public static void queryEventInfo(final Intent intent, @Nullable final Runnable onDone) {
        // With no intent or no extras it returns at once, and onDone is never run.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // Read from the intent rather than the bundle; used only when a brand-campaign event is
        // saved.
        String lookGuid = intent.getStringExtra("LookGUIDForBrandCampaign");
        Bundle bundle = intent.getExtras();
        final String eventId = bundle.getString("EventId");
        String eventType = bundle.getString("EventType");
        // The match is case-insensitive, and a null or unknown EventType gives NONE, so only
        // FREE_GIFT is handled below.
        Event.Type type = Event.Type.fromKey(eventType);
        switch (type) {
            case FREE_GIFT:
                // A FREE_GIFT event is built locally with an empty slogan and share button, no
                // collage, and the create_my_look string as post title. The network query below
                // still runs if an EventId is present.
                putEventInfo(intent,
                        new Event(eventId, eventType, "", "",
                                Globals.getAppContext().getString(R.string.create_my_look), false));
                if (onDone != null) {
                    // For FREE_GIFT, onDone runs only here, not again once the query below
                    // finishes.
                    onDone.run();
                }
                break;
            default:
                break;
        }

        // With no EventId there is nothing to query, so onDone runs at once (unless FREE_GIFT
        // already ran it above) and no request is made.
        if (TextUtils.isEmpty(eventId)) {
            if (onDone != null && type != Event.Type.FREE_GIFT) {
                onDone.run();
            }
            return;
        }

        // Results are observed on the main thread. doFinally runs after either success or error,
        // so onDone runs exactly once for every type other than FREE_GIFT.
        new EventUnit(eventId, lookGuid).queryEvent()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        if (onDone != null && type != Event.Type.FREE_GIFT) {
                            onDone.run();
                        }
                    }
                })
                .subscribe(new Consumer<Event>() {
                    @Override
                    public void accept(Event event) throws Exception {
                        // Only contest events are written into the intent; brand-campaign events
                        // were already saved to preferences inside queryEvent. Event.EMPTY has
                        // type "" and maps to NONE, so it is skipped.
                        if (event != null && event.getType() == Event.Type.BC_CONTEST) {
                            attachEventInfo(intent, event);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network and save failures are only logged; the intent keeps whatever it
                        // held before.
                        Log.errorThrowable(TAG, "queryEvents onFailure", throwable);
                    }
                });
    }

    public static void putBackTargetFinish(@NonNull Activity activity, @NonNull Intent intent) {
        // The flag is added only when the current screen came from a challenge event and is not
        // the root of its task. The extra key itself is a string resource.
        if (EventUnit.isChallengeEvent(activity.getIntent()) && !activity.isTaskRoot()) {
            intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
        }
    }

    /**
     * The dialog's arguments carry the mode's key set to true and the event id for that mode. It
     * is shown only if the activity is alive, is a FragmentActivity, and its fragment manager has
     * not saved state; otherwise this returns without showing anything.
     */
    public static void showSaveMyLookDialog(Activity activity, PanelDataCenter.LookType lookType, SaveMyLookCollageShareDialog.Mode mode, DialogInterface.OnDismissListener onDismissListener) {
        SaveMyLookCollageShareDialog saveMyLookCollageShareDialog = new SaveMyLookCollageShareDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(mode.getKey(), true);
        bundle.putString("eventId", getEventId(activity, mode));
        saveMyLookCollageShareDialog.setLookType(lookType);
        saveMyLookCollageShareDialog.setArguments(bundle);
        saveMyLookCollageShareDialog.startLoading();
        saveMyLookCollageShareDialog.setDismissListener(onDismissListener);
        if (HangupListeners.activityAlive(activity).get()) {
            if (activity instanceof FragmentActivity) {
                FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
                if (manager != null && !manager.isStateSaved()) {
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    // Any dialog with the same tag is removed in the same transaction, so at most
                    // one copy is on screen.
                    Fragment prev = manager.findFragmentByTag("SaveMyLookCollageShareDialog");
                    if (prev != null) {
                        fragmentTransaction.remove(prev);
                    }
                    // Returns after beginning the transaction but before it is committed, so the
                    // removal above does not happen either.
                    if (manager.isDestroyed()) {
                        return;
                    }
                    // DialogFragment.show(transaction, tag) adds the dialog and commits the
                    // transaction; the back-stack entry lets Back pop the dialog.
                    fragmentTransaction.addToBackStack(null);
                    saveMyLookCollageShareDialog.show(fragmentTransaction, "SaveMyLookCollageShareDialog");
                }
            }
        }
    }

    public static void shareToBeautyCircle(@NonNull Activity activity, @NonNull String title, @NonNull String content) {
        Intent intent = activity.getIntent();
        // The event id is the current screen's raw EventId extra, which may be null, and is not
        // taken from the parsed EVENT_INFO.
        Intents.openPostPhotoToChallenge(activity, title, content, null, intent.getStringExtra("EventId"));
    }

    public static boolean shouldSkipCollage(@NonNull MakeupLookSettings settings) {
        // Consultation mode skips the collage regardless of the settings; otherwise a look overlay
        // or hasPeltaRelOrMask() does.
        return ConsultationModeUnit.isConsultationReady() || settings.hasLookOverlay() || settings.hasPeltaRelOrMask();
    }

    /** Whether the settings carry any makeup (a look, a feature or a changed intensity). */
    public static boolean isMakeupApplied(@Nullable MakeupLookSettings settings) {
        return settings != null && !settings.isDefault();
    }

    public final Single<Event> queryEvent() {
        // The request asks for this single id and is submitted on the RxJava IO scheduler.
        return RequestBuilderHelper.fetchEvents(Collections.singleton(eventId))
                .submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                .map(new Function<GetEventsResponse, Event>() {
                    @Override
                    public Event apply(@io.reactivex.annotations.NonNull GetEventsResponse response) throws Exception {
                        Log.debug(TAG, "queryEvents onSuccess");
                        Map<String, Event> events = response.getEvents();
                        // If the response lacks the requested id, the result is Event.EMPTY, whose
                        // type maps to NONE.
                        return events.containsKey(eventId) ? events.get(eventId) : Event.EMPTY;
                    }
                }).flatMap(
                        event -> loadEvent(event)
                );
    }

    private SingleSource<Event> loadEvent(Event event) throws Exception {
        // Events of any other type pass through unchanged. A brand-campaign event is emitted only
        // after its save completes, and a failed save turns the whole Single into an error.
        if (event.getType() != Event.Type.BRAND_CAMPAIGN) {
            return Single.just(event);
        }
        return BrandCampaignPreferences.getInstance()
                .saveEvent(event, lookGuid).toSingleDefault(event);
    }

    public static void attachEventInfo(Intent intent, Event event) {
        putEventInfo(intent, event);
    }

    /** The screen the activity was opened for an event passes that event on to the next one. */
    public static void attachEventInfo(Activity activity, Intent intent) {
        // Copies the source screen's event, or Event.EMPTY when it has none, onto the next
        // screen's intent.
        putEventInfo(intent, getEventInfo(activity.getIntent()));
    }


    public static void putEventInfo(Intent intent, Event event) {
        // Overwrites any EVENT_INFO already on the intent.
        intent.putExtra("EVENT_INFO", event);
    }

    /** The screen is done with its event: the event info goes from its intent. */
    public static void clear(Intent intent) {
        if (intent == null) {
            return;
        }
        // Afterwards getEventInfo returns Event.EMPTY, and isContestMode depends only on the
        // brand-campaign preference.
        intent.removeExtra("EVENT_INFO");
    }

    public static void removeLookGuid(Intent intent) {
        if (intent == null) {
            return;
        }
        // A later queryEventInfo on this intent then passes a null look GUID to the brand-campaign
        // save.
        intent.removeExtra("LookGUIDForBrandCampaign");
    }

    /**
     * @return the image after makeup, which is "After makeup" in the collage
     */
    @Nullable
    public static Bitmap setupCollageAfter(ImageBufferWrapper bufferWrapper) {
        // A null wrapper or a null inner buffer returns null without touching slot -11, so any
        // earlier after image stays in place.
        if (bufferWrapper == null) {
            return null;
        }

        CImageBuffer bufferAfter = bufferWrapper.getBuffer();
        if (bufferAfter == null) {
            return null;
        }

        Bitmap bitmapAfter = ImageBufferBridge.toBitmap(bufferAfter);
        // A failed conversion is logged, but the wrapper is still stored and null is returned.
        if(bitmapAfter == null) {
            Log.wtf(TAG, "setupAndReturnCollageBeforeBitmap", new OutOfMemoryError("bitmap == null"));
        }
        ViewEngine.getInstance().setBuffer(-11L, bufferWrapper);
        return bitmapAfter;
    }

    /**
     * @return the image before makeup, which is "Before makeup" in the collage
     */
    @Nullable
    public static Bitmap setupCollageBeforeFromSession() {
        long sessionId = StatusManager.getDefault().getImageId();
        SessionManager session = StatusManager.getDefault().getOrCreateSession(sessionId);
        ImageBufferWrapper bufferWrapper = null;
        // Uses the session's original image rather than the current edited state; a session with
        // no original image returns null and leaves slot -10 unchanged.
        if (session.getOriginalImage() != null) {
            bufferWrapper = session.getOriginalImage().getImageBuffer();
        }
        if (bufferWrapper == null) {
            return null;
        }

        return setupCollageBefore(bufferWrapper);
    }

    @Nullable
    public static Bitmap setupCollageBefore(ImageBufferWrapper bufferWrapper) {
        // The wrapper must be non-null. A null bitmap is only logged, and the wrapper is stored in
        // slot -10 whatever the outcome.
        Bitmap bitmap = ImageBufferBridge.toBitmap(bufferWrapper.getBuffer());
        if (bitmap == null) {
            Log.wtf(TAG, "setupAndReturnCollageBeforeBitmap", new OutOfMemoryError("bitmap == null"));
        }
        ViewEngine.getInstance().setBuffer(-10L, bufferWrapper);
        return bitmap;
    }

    /**
     * One share destination of an event; getType combines its type and pageId strings to choose
     * the target.
     */
    public static class ShareTo implements Parcelable {
        public static final Creator<ShareTo> CREATOR;
        /**
         * One shared instance with empty strings, returned by empty() and by Event.getFirstShareTo
         * when an event lists no destinations.
         */
        public static final ShareTo EMPTY = new ShareTo("", "", "", "", "");
        public String contestId = "";
        public String hashTag = "";
        public String pageId = "";
        public String storyId = "";
        public String type = "";

        public enum PageIdType {
            ME("me"),
            NONE("none");

            private final String key;

            PageIdType(String key) {
                this.key = key;
            }

            public static PageIdType of(String key) {
                return fromKey(key);
            }

            /**
             * A case-insensitive match on "me" or "none" wins first. Otherwise an empty or null id
             * gives NONE and any other text gives ME, so "me" and "12345" both give ME while ""
             * gives NONE.
             */
            public static PageIdType fromKey(String key) {
                PageIdType pageIdType;
                for (PageIdType pageIdType2 : values()) {
                    if (pageIdType2.key.equalsIgnoreCase(key)) {
                        return pageIdType2;
                    }
                }
                if (TextUtils.isEmpty(key)) {
                    pageIdType = NONE;
                } else {
                    pageIdType = ME;
                }
                return pageIdType;

            }

        }

        /**
         * A match needs both the key and the page-id type. "twitter" with an empty pageId gives
         * TWITTER, "FBPost" with an empty pageId gives NONE because FACEBOOK_ME needs ME, and
         * "Twitter" with pageId "me" also gives NONE.
         */
        public enum Type {
            FACEBOOK_ME("FBPost", ShareUtils.Target.FACEBOOK_ME, PageIdType.ME),
            TWITTER("Twitter", ShareUtils.Target.TWITTER, PageIdType.NONE),
            INSTAGRAM("Instagram", ShareUtils.Target.INSTAGRAM, PageIdType.NONE),
            WECHAT("WeChat", ShareUtils.Target.WECHAT, PageIdType.NONE),
            WECHAT_MOMENT("WeChatMoments", ShareUtils.Target.WECHAT_MOMENT, PageIdType.NONE),
            NONE("None", ShareUtils.Target.NONE, PageIdType.NONE);

            private final PageIdType pageIdType;
            private final String key;
            private final ShareUtils.Target target;


            Type(String key, ShareUtils.Target target, PageIdType pageIdType) {
                this.key = key;
                this.target = target;
                this.pageIdType = pageIdType;
            }

            public static Type fromKeyAndPageId(String key, PageIdType pageIdType) {
                for (Type type : values()) {
                    if (type.key.equalsIgnoreCase(key) && pageIdType == type.pageIdType) {
                        return type;
                    }
                }
                return NONE;
            }

            public String getKey() {
                return key;
            }

            public ShareUtils.Target getTarget() {
                return target;
            }
        }

        public int describeContents() {
            return 0;
        }

        static {
            // Android looks up this CREATOR field to rebuild instances, and createFromParcel must
            // read fields in the order writeToParcel writes them.
            CREATOR = new Creator<ShareTo>() {

                public ShareTo createFromParcel(Parcel source) {
                    return new ShareTo(source);
                }

                public ShareTo[] newArray(int size) {
                    return new ShareTo[size];
                }
            };
        }

        public ShareTo(String type, String pageId, String storyId, String contestId, String hashTag) {
            this.type = type;
            this.pageId = pageId;
            this.storyId = storyId;
            this.contestId = contestId;
            this.hashTag = hashTag;
        }

        public ShareTo(JSONObject jsonObject) {
            // optString returns "" for a missing key, so absent JSON fields become empty strings.
            this(jsonObject.optString("type"), jsonObject.optString("pageId"), jsonObject.optString("storyId"), jsonObject.optString("contestId"), jsonObject.optString("hashTag"));
        }

        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads back in this order: type, pageId, storyId, contestId,
            // hashTag.
            dest.writeString(this.type);
            dest.writeString(this.pageId);
            dest.writeString(this.storyId);
            dest.writeString(this.contestId);
            dest.writeString(this.hashTag);
        }

        public ShareTo(Parcel in) {
            // The empty defaults are overwritten at once by the reads below, which return null
            // wherever null was written.
            this.type = "";
            this.pageId = "";
            this.storyId = "";
            this.contestId = "";
            this.hashTag = "";
            this.type = in.readString();
            this.pageId = in.readString();
            this.storyId = in.readString();
            this.contestId = in.readString();
            this.hashTag = in.readString();
        }

        public static ShareTo empty() {
            return EMPTY;
        }

        public String getPageId() {
            return this.pageId;
        }

        public String getContestId() {
            return this.contestId;
        }

        public String getHashTag() {
            return this.hashTag;
        }

        public String getStoryId() {
            return this.storyId;
        }

        public Type getType() {
            // Worked out on each call from the stored strings, so any later change to type or
            // pageId changes the result.
            return Type.fromKeyAndPageId(this.type, PageIdType.fromKey(this.pageId));
        }
    }

    public static class Event implements Parcelable {
        public static final Creator<Event> CREATOR;
        /**
         * Its id is "", so isActive() is false, and its type "" maps to Type.NONE; NONE below is
         * the same instance.
         */
        public static final Event EMPTY = new Event("", "", "", "", "", false);
        public static final Event NONE = EMPTY;

        public String getId() {
            return eventId;
        }

        /** The title a post shared from the event starts with. */
        public String getTitle() {
            return defaultPostTitle;
        }
        public final boolean hasCollage;
        public String defaultPostTitle;
        public String eventId;
        public String shareButton;
        public String slogan;
        /**
         * The main constructor sets an empty immutable list, the JSON constructor a fresh
         * ArrayList, and the Parcel constructor a fixed-size list backed by an array.
         */
        public List<ShareTo> shareTos;
        public String type;


        public enum Type {
            BC_CONTEST("BCContest"), BRAND_CAMPAIGN("BrandCampaign"), FREE_GIFT("FreeGift"), NONE("None");
            private final String key;

            Type(String key) {
                this.key = key;
            }

            /**
             * Matching ignores case, so "bccontest" gives BC_CONTEST, and null or an unknown key
             * gives NONE.
             */
            public static Type fromKey(String key) {
                for (Type type : values()) {
                    if (type.key.equalsIgnoreCase(key)) {
                        return type;
                    }
                }
                return NONE;
            }

        }

        public String getDefaultPostTitle() {
            return this.defaultPostTitle;
        }

        public String getDefaultTitle() {
            return getDefaultPostTitle();
        }

        public String getEventId() {
            return this.eventId;
        }

        public String getSlogan() {
            return this.slogan;
        }

        public Type getType() {
            return Type.fromKey(this.type);
        }

        public int describeContents() {
            return 0;
        }

        public Event(String eventId, String type, String slogan, String shareButton, String defaultPostTitle, boolean hasCollage) {
            this.eventId = eventId;
            this.type = type;
            this.slogan = slogan;
            this.shareButton = shareButton;
            this.defaultPostTitle = defaultPostTitle;
            this.hasCollage = hasCollage;
            this.shareTos = Collections.emptyList();
        }

        static {
            CREATOR = new Creator<Event>() {

                public Event createFromParcel(Parcel parcel) {
                    return new Event(parcel);
                }

                public Event[] newArray(int size) {
                    return new Event[size];
                }
            };
        }

        public Event(JSONObject jsonObject) throws JSONException {
            // Missing scalar keys default to "" or false, but getJSONArray throws JSONException
            // when "shareTo" is absent or is not an array.
            this(jsonObject.optString("eventId"), jsonObject.optString("type"), jsonObject.optString("eventSlogan"), jsonObject.optString("shareButton"), jsonObject.optString("defaultPostTitle"), jsonObject.optBoolean("hasCollage", false));
            JSONArray jsonArray = jsonObject.getJSONArray("shareTo");
            this.shareTos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                this.shareTos.add(new ShareTo(jsonArray.getJSONObject(i)));
            }
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.eventId);
            dest.writeString(this.type);
            dest.writeString(this.slogan);
            dest.writeString(this.shareButton);
            dest.writeString(this.defaultPostTitle);
            // The boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte
            // as true.
            dest.writeByte((byte) (this.hasCollage ? 1 : 0));
            Object[] objArr = this.shareTos.toArray();
            // writeParcelableArray needs a typed array, so the list's Object[] is copied into a
            // ShareTo[] before writing.
            dest.writeParcelableArray(!CollectionUtils.isEmpty(objArr) ? Arrays.copyOf(objArr, objArr.length, ShareTo[].class) : null, flags);
        }

        public Event(Parcel in) {
            this.eventId = "";
            this.type = "";
            this.slogan = "";
            this.shareButton = "";
            this.defaultPostTitle = "";
            this.eventId = in.readString();
            this.type = in.readString();
            this.slogan = in.readString();
            this.shareButton = in.readString();
            this.defaultPostTitle = in.readString();
            this.hasCollage = in.readByte() != (byte) 0;
            // ShareTo's class loader is passed so that each element's CREATOR can be found when
            // reading.
            Parcelable[] parcelables = in.readParcelableArray(ShareTo.class.getClassLoader());
            if (parcelables != null) {
                this.shareTos = Arrays.asList(Arrays.copyOf(parcelables, parcelables.length, ShareTo[].class));
            } else {
                // an empty list is written as null
                this.shareTos = Collections.emptyList();
            }
        }

        public ShareTo getFirstShareTo() {
            // Returns the first listed destination, or the shared ShareTo.EMPTY when the event has
            // none.
            return this.shareTos.isEmpty() ? ShareTo.empty() : (ShareTo) this.shareTos.get(0);
        }

        public String getShareButton() {
            return this.shareButton;
        }

        public boolean hasCollage() {
            return this.hasCollage;
        }

        /** The intent carries an event (Event.EMPTY, for none, has no id). */
        public boolean isActive() {
            return !TextUtils.isEmpty(this.eventId);
        }
    }
}
