/*
 * Keeps one event's campaign settings in a singleton: mode flag, event id, page and story ids,
 * share type, slogan, button text, hash tag and look ids. Every access is ordered by the static
 * pendingTask. Getters block on it, setters subscribe to it so the write runs once it completes,
 * and startLoading replaces it with a cached clearing task. saveEvent writes a whole event and
 * handleUri writes a URI's look ids, both queued behind the same task. The read lock inherited
 * from CopyOncePreferences is held around reads, event writes and clears, so the store chosen by
 * isCopied can't switch midway.
 */
package app.preferences;

import android.net.Uri;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit;

import app.util.PreferencesWrapper;
import app.util.StringUtils2;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.ImmutableSet;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import rx.CompletableObservers;

/**
 * Campaign settings that live in the general PreferenceHelper store until copied once into their
 * own store. Every getter calls pendingTask.blockingAwait() before taking the read lock.
 */
public final class BrandCampaignPreferences extends CopyOncePreferences {

    private static final String IS_BRAND_CAMPAIGN_MODE = "IS_BRAND_CAMPAIGN_MODE";
    private static final String BRAND_CAMPAIGN_LOOK_ID = "BRAND_CAMPAIGN_LOOK_ID";
    private static final String BRAND_CAMPAIGN_EVENT_ID = "BRAND_CAMPAIGN_EVENT_ID";
    private static final String BRAND_CAMPAIGN_FACEBOOK_PAGE_ID = "BRAND_CAMPAIGN_FACEBOOK_PAGE_ID";
    private static final String BRAND_CAMPAIGN_FACEBOOK_STORY_ID = "BRAND_CAMPAIGN_FACEBOOK_STORY_ID";
    private static final String BRAND_CAMPAIGN_SHARE_TYPE = "BRAND_CAMPAIGN_SHARE_TYPE";
    private static final String BRAND_CAMPAIGN_EVENT_SLOGAN = "BRAND_CAMPAIGN_EVENT_SLOGAN";
    private static final String BRAND_CAMPAIGN_SHARE_BUTTON_TEXT = "BRAND_CAMPAIGN_SHARE_BUTTON_TEXT";
    private static final String BRAND_CAMPAIGN_HASH_TAG = "BRAND_CAMPAIGN_HASH_TAG";

    /**
     * This one set is both the copy list for CopyOncePreferences and the removal list in
     * clearPreferences. A key left out of it is neither moved to the new store nor cleared.
     */
    public static final Set<String> keys = ImmutableSet.of(
        IS_BRAND_CAMPAIGN_MODE,
        BRAND_CAMPAIGN_LOOK_ID,
        BRAND_CAMPAIGN_EVENT_ID,
        BRAND_CAMPAIGN_FACEBOOK_PAGE_ID,
        BRAND_CAMPAIGN_FACEBOOK_STORY_ID,
        BRAND_CAMPAIGN_SHARE_TYPE,
        BRAND_CAMPAIGN_EVENT_SLOGAN,
        BRAND_CAMPAIGN_SHARE_BUTTON_TEXT,
        BRAND_CAMPAIGN_HASH_TAG);

    /**
     * Starts as an already-completed Completable. Before startLoading, getters don't block, and
     * each setter's action runs at once on the caller's thread during subscribe.
     */
    public static io.reactivex.Completable pendingTask = io.reactivex.Completable.complete();

    /**
     * Holder idiom: INSTANCE is created when this nested class is first loaded, which getInstance
     * triggers.
     */
    public static final class InstanceHolder {
        public static final BrandCampaignPreferences INSTANCE = new BrandCampaignPreferences();

        public static BrandCampaignPreferences getInstance() {
            return INSTANCE;
        }
    }

    private BrandCampaignPreferences() {
        super(new PreferencesBuilder()
            .setOldPreferences(PreferenceHelper.getPreferences())
            .setNewPreferences(new PreferencesWrapper("BrandCampaignPreferences"))
            .setCopyOnceFlagPreferences(new PreferencesWrapper("BrandCampaignCopyOnceFlagPreferences"))
            .setKeysForCopying(keys));
    }

    public static BrandCampaignPreferences getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isBrandCampaignMode() {
        pendingTask.blockingAwait();
        lockRead();
        try {
            // Reads false when the key has never been written or was cleared.
            return getBoolean(IS_BRAND_CAMPAIGN_MODE, false);
        } finally {
            unlockRead();
        }
    }

    private void writeBrandCampaignMode(boolean brandCampaignMode) throws Exception {
        setBoolean(IS_BRAND_CAMPAIGN_MODE, brandCampaignMode);
    }

    public final void setBrandCampaignModeAsync(final boolean brandCampaignMode) {
        // The write runs when pendingTask completes. While a startLoading clear is still running,
        // the write waits and then runs on the thread that completes the task; otherwise it runs
        // immediately on the caller's thread.
        pendingTask.subscribe(CompletableObservers.forAction(() -> writeBrandCampaignMode(brandCampaignMode)));
    }


    public String getEventId() {
        pendingTask.blockingAwait();
        lockRead();
        try {
            // The String getters all default to the empty string, so "" also means the value was
            // never set or was cleared.
            return getString(BRAND_CAMPAIGN_EVENT_ID, "");
        } finally {
            unlockRead();
        }
    }

    private void writeEventId(String eventId) throws Exception {
        setString(BRAND_CAMPAIGN_EVENT_ID, eventId);
    }

    public final void setEventIdAsync(final String eventId) {
        pendingTask.subscribe(CompletableObservers.forAction(() -> writeEventId(eventId)));
    }

    public String getEventSlogan() {
        pendingTask.blockingAwait();
        lockRead();
        try {
            return getString(BRAND_CAMPAIGN_EVENT_SLOGAN, "");
        } finally {
            unlockRead();
        }
    }

    private void writeEventSlogan(String eventSlogan) throws Exception {
        setString(BRAND_CAMPAIGN_EVENT_SLOGAN, eventSlogan);
    }

    public final void setEventSloganAsync(final String eventSlogan) {
        pendingTask.subscribe(CompletableObservers.forAction(() -> writeEventSlogan(eventSlogan)));
    }

    public String getFacebookPageId() {
        pendingTask.blockingAwait();
        lockRead();
        try {
            return getString(BRAND_CAMPAIGN_FACEBOOK_PAGE_ID, "");
        } finally {
            unlockRead();
        }
    }

    private void writeFacebookPageId(String facebookPageId) throws Exception {
        setString(BRAND_CAMPAIGN_FACEBOOK_PAGE_ID, facebookPageId);
    }

    public final void setFacebookPageIdAsync(final String facebookPageId) {
        pendingTask.subscribe(CompletableObservers.forAction(() -> writeFacebookPageId(facebookPageId)));
    }

    /**
     * Story id uses the same deferred-write pattern as the other setters.
     */
    private void writeFacebookStoryId(String storyId) throws Exception {
        setString(BRAND_CAMPAIGN_FACEBOOK_STORY_ID, storyId);
    }

    public final void setFacebookStoryIdAsync(final String storyId) {
        pendingTask.subscribe(CompletableObservers.forAction(() -> writeFacebookStoryId(storyId)));
    }

    public String getHashTag() {
        pendingTask.blockingAwait();
        lockRead();
        try {
            return getString(BRAND_CAMPAIGN_HASH_TAG, "");
        } finally {
            unlockRead();
        }
    }

    private void writeHashTag(String hashTag) throws Exception {
        setString(BRAND_CAMPAIGN_HASH_TAG, hashTag);
    }

    public final void setHashTagAsync(final String hashTag) {
        pendingTask.subscribe(CompletableObservers.forAction(() -> writeHashTag(hashTag)));
    }

    /**
     * The stored value is comma-separated. Ids PanelDataCenter.containsLook doesn't find are dropped,
     * and the rest come back in reverse order. For example, "a,b,c" with all valid gives [c, b,
     * a]. A missing or empty value gives an empty list.
     */
    public List<String> getLookIds() {
        pendingTask.blockingAwait();
        lockRead();
        try {
            String lookIdsCsv = getString(BRAND_CAMPAIGN_LOOK_ID, "");
            List<String> lookIds = new ArrayList<>();
            // A null or empty stored value skips the split entirely and yields an empty list.
            if (!StringUtils2.isEmpty(lookIdsCsv)) {
                // Filtering happens before reversing. For example, "a,x,c" where x is not a known
                // look gives [a, c], then [c, a].
                for (String csv : lookIdsCsv.split(",")) {
                    if (PanelDataCenter.containsLook(csv)) {
                        lookIds.add(csv);
                    }
                }
                Collections.reverse(lookIds);
            }
            return lookIds;
        } finally {
            unlockRead();
        }
    }

    /**
     * Runs getLookIds through pendingTask.toSingle, the same value the setters chain onto.
     */
    public io.reactivex.Single<List<String>> observeLookIds() {
        // toSingle captures pendingTask as it is at call time, but getLookIds reads the static
        // field again when it runs. A startLoading called in between is therefore still awaited.
        return pendingTask.toSingle(this::getLookIds);
    }

    private void writeLookIds(String lookIds) throws Exception {
        setString(BRAND_CAMPAIGN_LOOK_ID, lookIds);
    }

    public final void setLookIdsAsync(final String lookIds) {
        pendingTask.subscribe(CompletableObservers.forAction(() -> writeLookIds(lookIds)));
    }

    private void writeShareButtonText(String shareButtonText) throws Exception {
        setString(BRAND_CAMPAIGN_SHARE_BUTTON_TEXT, shareButtonText);
    }

    public final void setShareButtonTextAsync(final String shareButtonText) {
        pendingTask.subscribe(CompletableObservers.forAction(() -> writeShareButtonText(shareButtonText)));
    }

    public String getShareButtonText() {
        pendingTask.blockingAwait();
        lockRead();
        try {
            return getString(BRAND_CAMPAIGN_SHARE_BUTTON_TEXT, "");
        } finally {
            unlockRead();
        }
    }

    private void writeShareType(EventUnit.ShareTo.Type shareType) throws Exception {
        // Only the type's key string is stored, so getShareType returns that key, not the enum.
        setString(BRAND_CAMPAIGN_SHARE_TYPE, shareType.getKey());
    }

    public final void setShareTypeAsync(final EventUnit.ShareTo.Type shareType) {
        pendingTask.subscribe(CompletableObservers.forAction(() -> writeShareType(shareType)));
    }

    public String getShareType() {
        pendingTask.blockingAwait();
        lockRead();
        try {
            // Returns the raw key written by writeShareType, or "" if none.
            return getString(BRAND_CAMPAIGN_SHARE_TYPE, "");
        } finally {
            unlockRead();
        }
    }

    public io.reactivex.Completable saveEvent(EventUnit.Event event, String lookIds) {
        // The Completable is cold: nothing is written until it is subscribed, and then applyEvent
        // runs only after pendingTask completes.
        return pendingTask
            .andThen(io.reactivex.Completable.fromRunnable(() -> applyEvent(event, lookIds)));
    }

    private void applyEvent(EventUnit.Event event, String lookIds) {
        // The read lock keeps copyIfNeeded, which needs the write lock, from running between these
        // nine writes, so all of them go to the same store. Each setter subscribes to pendingTask
        // again. If that field still holds the task this call was chained on, the task is complete
        // and the write happens at once on this thread.
        lockRead();
        try {
            // The mode flag is true only for BRAND_CAMPAIGN events. The page, story, share type
            // and hash tag all come from the event's first share target.
            setBrandCampaignModeAsync(event.getType() == EventUnit.Event.Type.BRAND_CAMPAIGN);
            setEventIdAsync(event.getEventId());
            setFacebookPageIdAsync(event.getFirstShareTo().getPageId());
            setFacebookStoryIdAsync(event.getFirstShareTo().getStoryId());
            setEventSloganAsync(event.getSlogan());
            setShareButtonTextAsync(event.getShareButton());
            setShareTypeAsync(event.getFirstShareTo().getType());
            setHashTagAsync(event.getFirstShareTo().getHashTag());
            setLookIdsAsync(lookIds);
        } finally {
            unlockRead();
        }
    }

    public void handleUri(final Uri uri) {
        // Deferred like the setters: the URI is applied only after pendingTask completes.
        pendingTask.subscribe(CompletableObservers.forAction(() -> applyUri(uri)));
    }

    private void applyUri(Uri uri) throws Exception {
        lockRead();
        try {
            // The store is cleared before anything is written. Uri.getQueryParameter returns null
            // when Guid is absent, and that null is what is then passed on as the look ids.
            clearAndCommit();
            setLookIdsAsync(uri.getQueryParameter("Guid"));
        } finally {
            unlockRead();
        }
    }

    public void startLoading() {
        // fromAction is lazy, so building the task clears nothing. onErrorResumeNext turns a
        // failed clear into a logged completion, so blockingAwait in the getters won't rethrow it.
        // cache runs the clear at most once and replays its completion to every later subscriber.
        pendingTask = io.reactivex.Completable.fromAction(this::clearPreferences).onErrorResumeNext(BrandCampaignPreferences::onClearFailed).cache();
        // The first subscription starts the clear on the io scheduler. Getters called before it
        // ends block in blockingAwait, and setters wait until it completes.
        pendingTask.subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(CompletableObservers.empty());
    }

    /**
     * Returns io.reactivex.Completable.complete(), the same value pendingTask starts with.
     */
    public static io.reactivex.CompletableSource onClearFailed(Throwable throwable) throws Exception {
        // The error is logged and swallowed; nothing retries the clear.
        Log.errorThrowable("BrandCampaignPreferences", "clear failed!", throwable);
        return io.reactivex.Completable.complete();
    }

    private void clearPreferences() throws Exception {
        lockRead();
        try {
            // After the copy, the new store holds only campaign keys and can be wiped whole.
            // Before it, the data still sits in the shared general store, so only the campaign
            // keys are removed and other settings there survive.
            if (isCopied()) {
                newPreferences.clearAndCommit();
            } else {
                for (String key : keys) {
                    oldPreferences.removeKey(key);
                }
            }
        } finally {
            unlockRead();
        }
    }
}
