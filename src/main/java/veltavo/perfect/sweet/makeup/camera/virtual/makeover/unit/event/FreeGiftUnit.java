/*
 * Reuses the contest look-posting chain for free-gift events. shareFreeGift requests an account
 * token with a FreeGiftLookPoster. The poster overrides the two ends of the chain: startLookPost,
 * which decides how to get the look, and shareToContest, which builds the share-in request with an
 * event id in place of a contest id. The steps in between, namely URL building, uploads and
 * copy-link creation, are inherited, and through dynamic dispatch they end in this class's
 * shareToContest.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event;

import android.app.Activity;
import android.text.TextUtils;

import app.editflow.Session;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.LookPostMaker;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

import makeup.state.BeautifierStateHelper;

import rx.CompletableObservers;

import zenlavia.ZenlaViaInfo;

import java.util.ArrayList;

public class FreeGiftUnit {


    public static class FreeGiftLookPoster extends ContestUnit.ContestLookPoster {
        public FreeGiftLookPoster(Activity activity, String lookGuid, PanelDataCenter.LookType type, String packGuid, String itemGuid, String backgroundGuid) {
            super(activity, lookGuid, type, packGuid, itemGuid, backgroundGuid);
        }


        /**
         * Differs from the contest version in three ways. The title falls back to the event's
         * title from getEvent, eventId is set in place of contestId, and backToLauncher is not
         * set. Sub images and the YMK_LOOK type are still added only when extLookUrl is non-null.
         */
        @Override
        public void shareToContest(String extLookUrl, String copyLink, ZenlaViaInfo lookInfo) {
            final EventUnit.Event event = EventUnit.getEvent(this.activity.getIntent());
            String imageURI = this.activity.getIntent().getStringExtra("ImageURI");
            String title = this.activity.getIntent().getStringExtra("ContestTitle");
            String description = this.activity.getIntent().getStringExtra("ContestDescription");
            ShareInActivity.ShareInParam shareInParam = new ShareInActivity.ShareInParam();
            shareInParam.title = TextUtils.isEmpty(title) ? event.getTitle() : title;
            shareInParam.description = description;
            // this.lookInfo must already have been set by startLookPost, even on the direct path.
            shareInParam.imageUri = TextUtils.isEmpty(imageURI) ? this.lookInfo.sampleImagePath : imageURI;
            shareInParam.subImageUriList = new ArrayList<>();
            shareInParam.postType = "NORMAL";
            if (copyLink != null) {
                shareInParam.copyLink = copyLink;
            }
            if (lookInfo != null) {
                shareInParam.srcPost = lookInfo.getPostId();
                shareInParam.userId = lookInfo.getAuthorUserId();
            }
            // If the event id is non-numeric, is outside the int range, or the event lookup
            // failed, the error is logged and eventId keeps its default.
            try {
                shareInParam.eventId = Integer.parseInt(event.getEventId());
            } catch (Exception e) {
                Log.error("FreeGiftUnit", "eventID =" + event.getEventId() + " parse to int failed");
            }
            if (extLookUrl != null) {
                addSubImage(shareInParam, this.lookInfo.productDetailsImagePath);
                addSubImage(shareInParam, this.lookInfo.lookDetailsImagePath);
                shareInParam.extLookUrl = extLookUrl;
                shareInParam.postType = "YMK_LOOK";
            }
            shareInParam.categoryType = "SELFIE";
            shareInParam.noResizeSubPost = true;
            Intents.startShareIn(this.activity, null, shareInParam, true, null);
        }


        /**
         * Returns before opening any session if the activity is already gone. Unlike the contest
         * version, it opens its session with createDefaultAction.
         */
        @Override
        public void startLookPost() {
            if (!HangupListeners.activityAlive(activity).isAlive()) {
                return;
            }
            final Session session = ((BaseFragmentActivity) this.activity).createDefaultAction();
            final ListenableFuture<LookPostMaker.LookPostInfo> makeLookFuture = LookPostMaker.buildLookPost(
                    lookGuid, lookType, activity, BeautifierStateHelper.getLastMakeupState(), null
            );

            FutureCallbacks.addCallback(makeLookFuture, HangupListeners.filterFutureAction(
                    HangupListeners.activityAlive(activity),
                    new DefaultFutureCallback<LookPostMaker.LookPostInfo>() {

                        @Override
                        public void cleanup() {
                            session.close();
                        }


                        @Override
                        public void onSuccess(LookPostMaker.LookPostInfo lookPostInfo) {
                            // Stored first, because shareToContest and buildLookUrl read this
                            // field on every route.
                            lookInfo = lookPostInfo;
                            // The contest-activity check is left out here. Only not being logged in
                            // or having the default look skips the look URL.
                            boolean directToContest = !ContestUnit.isLoggedIn() || ContestUnit.isDefaultLook(lookGuid);
                            if (directToContest) {
                                shareToContest(null, null, null);
                            } else if (lookInfo.isLocked ||
                                    lookInfo.nftEnabled ||
                                    lookInfo.isAvailable()) {
                                fetchLookThenPost(lookGuid);
                            } else {
                                PanelDataCenter
                                        .loadLook(lookGuid)
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .flatMapCompletable(zenlaViaInfo -> processZenlaVia(zenlaViaInfo))
                                        .subscribe(CompletableObservers.empty());
                            }
                        }


                        // Same rule as the contest poster: an incomplete ZenlaViaInfo is uploaded
                        // first, and a complete one is posted with forceCopy false.
                        private io.reactivex.CompletableSource processZenlaVia(ZenlaViaInfo zenlaViaInfo) throws Exception {
                            if (!zenlaViaInfo.isComplete()) {
                                uploadLookFile();
                            } else {
                                postLook(zenlaViaInfo, false);
                            }
                            return io.reactivex.Completable.complete();
                        }


                        @Override
                        public void onFailure(Throwable throwable) {
                            // Failure is only logged under this class's tag, and nothing is
                            // posted.
                            Log.errorThrowable("FreeGiftUnit", "makeLookPost", throwable);
                        }
                    }));
        }
    }


    /**
     * The poster starts the post only from its onSuccess, once the token is granted. Its onFail
     * and onCancel only log.
     */
    public static void shareFreeGift(Activity activity, String lookGuid, PanelDataCenter.LookType type,
                                     String packGuid, String itemGuid, String backgroundGuid) {
        AccountManager.requestAccountToken(activity, new FreeGiftLookPoster(activity, lookGuid, type, packGuid, itemGuid, backgroundGuid));
    }
}
