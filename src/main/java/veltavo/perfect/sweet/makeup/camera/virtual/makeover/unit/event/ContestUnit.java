/*
 * Posts a makeup look into a contest's share-in screen. The static helpers read the launching
 * activity's intent to tell whether it carries an active contest event, can fetch contest info and
 * copy its post description back into that intent, and then either show a collage dialog or
 * request an account token with a ContestLookPoster. Once the token arrives, the poster builds
 * look post info and picks a route: post at once without a look link, fetch look metadata from the
 * server, or load the look locally and upload its file and cover. Each route ends in buildLookUrl,
 * a copy-link request and shareToContest, which opens the share-in screen. The activity intent is
 * the shared state: shareToContest reads its extras at the end, so anything openContestInfo stores
 * must already be set by then.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import app.beauty.LookVersionRegistry;
import app.cpu.BaseAnimatedDialog;
import app.editflow.ActionFactory;
import app.editflow.Session;
import app.futures.CleanupFutureCallback;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.response.MakeupItemListResponse;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.LookPostMaker;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CopyLinkUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.SaveMyLookCollageShareDialog;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.beautycircle.model.Contest;
import com.torletro.beautycircle.model.network.NetworkContest;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import com.pf.common.network.NetworkResponse;
import makeup.state.BeautifierStateHelper;

import rx.CompletableObservers;
import rx.ListenableFutures;
import rx.SingleObservers;

import zenlavia.ZenlaViaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContestUnit {

    /**
     * Login callback that carries one look's identifiers through the whole posting chain. The
     * token from onSuccess and the LookPostInfo from startLookPost are kept in fields, and later
     * steps such as buildLookUrl, shareToContest and uploadLookFile read those fields rather than
     * taking them as arguments, so none of those steps may run before both fields are set.
     */
    public static class ContestLookPoster implements AccountManager.LoginCallback {
        public final Activity activity;
        public final String lookGuid;
        public final PanelDataCenter.LookType lookType;
        /**
         * Set only in onSuccess. uploadLookFile and uploadThumbnailThenPost pass it to their
         * upload-URL requests.
         */
        public String accessToken;
        /**
         * Assigned in startLookPost when the look-post future succeeds. buildLookUrl reads its
         * flags and shareToContest reads its image paths, and both dereference it without a null
         * check.
         */
        public LookPostMaker.LookPostInfo lookInfo;
        /**
         * This and the next two IDs are optional. buildLookUrl appends each one only when it is
         * non-empty.
         */
        public String packGuid;
        public String itemGuid;
        public String backgroundGuid;

        public ContestLookPoster(Activity activity, String lookGuid, PanelDataCenter.LookType type, String packGuid, String itemGuid, String backgroundGuid) {
            this.activity = activity;
            this.lookGuid = lookGuid;
            lookType = type;
            this.packGuid = packGuid;
            this.itemGuid = itemGuid;
            this.backgroundGuid = backgroundGuid;          }


        @Override
        public void onFail() {
            Log.warn("BCContestUnit", "Get AccountToken Fail");
        }


        @Override
        public void onCancel() {
            Log.debug("BCContestUnit", "Get AccountToken Cancel");
        }


        /**
         * The token is stored before the post starts so the upload steps further down the chain
         * can read it.
         */
        @Override
        public void onSuccess(String accessToken) {
            this.accessToken = accessToken;
            startLookPost();
        }


        /**
         * Builds the shared look URL, then asks for a copy link made from the edit-mode form of
         * that URL. Back on the main thread it hands both to uploadAndPost. forceCopy is passed
         * straight to createCopyLink: fetchAuthorAndPost passes true, and the local-look paths
         * pass false.
         */
        public void postLook(final ZenlaViaInfo lookInfo, final boolean forceCopy) {
            final String extLookUrl = buildLookUrl(lookInfo);
            // The editMode=Edit parameter is added only to the copy-link source. The extLookUrl
            // stored in the post does not carry it.
            CopyLinkUtil.INSTANCE
                    .createCopyLink(extLookUrl + "&editMode=Edit", lookInfo, forceCopy)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .flatMapCompletable(copyLink -> uploadAndPost(extLookUrl, lookInfo, copyLink))
                    .subscribe(CompletableObservers.empty());
        }


        /**
         * Calls shareToContest synchronously and returns an already-completed Completable, so the
         * flatMapCompletable in postLook completes as soon as the share screen has been started.
         */
        private io.reactivex.CompletableSource uploadAndPost(String extLookUrl, ZenlaViaInfo lookInfo, String copyLink) throws Exception {
            shareToContest(extLookUrl, copyLink, lookInfo);
            return io.reactivex.Completable.complete();
        }


        /**
         * Picks exactly one of four URL shapes from the flags on this.lookInfo, checked in this
         * order: NFT, coupon collection, locked, custom. The do-while(false) lets each branch
         * break out after it assigns. The flags come from the field, while the download URL,
         * thumbnail and author come from the ZenlaViaInfo parameter. Example for a custom look
         * with guid abc, version 3, pack p1 and no item, background, thumbnail or author:
         * version=3&guid=abc&downloadurl=<lookUrl>&packGuid=p1&packVer=9.0.
         */
        public String buildLookUrl(ZenlaViaInfo lookInfo) {
            // Both versions are computed up front, but only the collection branch and the custom
            // branch use them.
            final String mkVersion = LookVersionRegistry.formatLookVersion(lookGuid);
            final String coVersion = LookVersionRegistry.formatCachedVersion(lookGuid);
            String extLookUrl;
            do {
                // The NFT flag wins over every other flag, and its link carries only the guid.
                if (this.lookInfo.nftEnabled) {
                    extLookUrl = "ymk://action/trynftlook?guid=" + lookGuid;
                    break;
                }

                // Collection look
                if (this.lookInfo.hasCoupon) {
                    // With no coupon code the query starts straight at LkGuid. With a code, the
                    // code is sent as guid and the look's own guid goes in LkGuid.
                    String url = TextUtils.isEmpty(this.lookInfo.couponCode) ?
                            "ymk://action/tryMKCollection?"
                            : "ymk://action/tryMKCollection?guid=" + this.lookInfo.couponCode + "&";

                    extLookUrl =
                            url +
                                    "LkGuid=" + lookGuid +
                                    "&MkVer=" + mkVersion +
                                    "&CoVer=" + coVersion;


                    // In the collection branch, DlUrl is left out entirely when the download URL
                    // is null.
                    if(lookInfo.getLookUrl() != null) {
                        extLookUrl = extLookUrl + "&DlUrl=" + lookInfo.getLookUrl();
                    }
                    if (!TextUtils.isEmpty(packGuid)) {
                        extLookUrl = extLookUrl + "&packGuid=" + packGuid;
                        // A fixed pack version is always sent together with packGuid.
                        extLookUrl += "&packVer=9.0";
                    }
                    if (!TextUtils.isEmpty(itemGuid)) {
                        extLookUrl = extLookUrl + "&itemGuid=" + itemGuid;
                    }
                    if (!TextUtils.isEmpty(backgroundGuid)) {
                        extLookUrl = extLookUrl + "&bgGuid=" + backgroundGuid;
                        // A fixed background version is always sent together with bgGuid.
                        extLookUrl += "&bgVer=2.0";
                    }
                    if (!TextUtils.isEmpty(lookInfo.getLookThumbnailUrl())) {
                        extLookUrl = extLookUrl + "&lookThumbnailUrl=" + lookInfo.getLookThumbnailUrl();
                    }
                    if (lookInfo.getAuthorUserId() != null) {
                        extLookUrl = extLookUrl + "&authorUserId=" + lookInfo.getAuthorUserId();
                    }
                    // Only collection links get the enterPage parameter, and it is added whatever
                    // other parameters are present.
                    extLookUrl += "&enterPage=LiveOrPhoto";
                    break;
                }

                // Checked only after the coupon branch, so a locked collection look still gets the
                // collection URL.
                if (this.lookInfo.isLocked) {
                    extLookUrl = "ymk://action/tryofficiallooks?Guid=" + lookGuid;
                    break;
                }

                // Custom look
                extLookUrl =
                        "ymk://action_getShareLook/?" +
                                "version=" + mkVersion +
                                "&guid=" + lookGuid +
                                "&downloadurl=" + lookInfo.getLookUrl();

                // The custom branch appends the same optional parameters in the same order as the
                // collection branch, but without enterPage.
                if (!TextUtils.isEmpty(packGuid)) {
                    extLookUrl = extLookUrl + "&packGuid=" + packGuid;
                    extLookUrl += "&packVer=9.0";
                }
                if (!TextUtils.isEmpty(itemGuid)) {
                    extLookUrl = extLookUrl + "&itemGuid=" + itemGuid;
                }
                if (!TextUtils.isEmpty(backgroundGuid)) {
                    extLookUrl = extLookUrl + "&bgGuid=" + backgroundGuid;
                    extLookUrl += "&bgVer=2.0";
                }
                if (!TextUtils.isEmpty(lookInfo.getLookThumbnailUrl())) {
                    extLookUrl = extLookUrl + "&lookThumbnailUrl=" + lookInfo.getLookThumbnailUrl();
                }
                if (lookInfo.getAuthorUserId() != null) {
                    extLookUrl = extLookUrl + "&authorUserId=" + lookInfo.getAuthorUserId();
                }
            } while(false);
            return extLookUrl;
        }


        /**
         * Queries server metadata for this single guid. The chain continues in fetchAuthorAndPost
         * only when the query succeeds.
         */
        public void fetchLookThenPost(final String lookGuid) {
            new Factory.LookInfoRequest(Collections.singletonList(lookGuid), NetworkTaskHelper.getInstance())
                    .query()
                    .subscribe(SingleObservers.forSuccess(response -> fetchAuthorAndPost(lookGuid, response)));
        }


        /**
         * If the server returns no items, nothing is posted. Otherwise it requests user infos with
         * an empty id list and uses the official user's id as the author, or null when there is
         * none. The first item's thumbnail is used, and the download URL is left null.
         */
        private void fetchAuthorAndPost(String lookGuid, NetworkResponse<MakeupItemListResponse> response) throws Exception {
            final List<MakeupItemMetadata> items = response.getBody().getItems();
            if (!CollectionUtils.isEmpty(items)) {
                NetworkUser.listUserInfos(Collections.<Long>emptyList(), true)
                        .chainTo(new PromisedTask.ResultTask<NetworkUser.UsrInfosResult>() {
                            @Override
                            public void onResult(NetworkUser.UsrInfosResult result) {
                                Long authorId = null;
                                if (result != null && result.official != null) {
                                    authorId = result.official.id;
                                }
                                ZenlaViaInfo lookInfo = new ZenlaViaInfo(lookGuid,
                                        null,
                                        items.get(0).getThumbnailUrl(),
                                        authorId,
                                        null
                                );
                                // forceCopy is true on this server-metadata path, while the upload
                                // and local paths pass false.
                                postLook(lookInfo, true);
                            }
                        });
            }
        }


        /**
         * Fills a ShareInParam from the intent extras. An empty title falls back to the event's
         * default post title, and an empty image falls back to the look's sample image. A null
         * extLookUrl gives a NORMAL post with no sub images. A non-null one adds the product and
         * look detail images and marks the post YMK_LOOK.
         */
        public void shareToContest(String extLookUrl, String copyLink, ZenlaViaInfo lookInfo) {
            final EventUnit.Event event = EventUnit.getEventInfo(this.activity.getIntent());
            String imageURI = this.activity.getIntent().getStringExtra("ImageURI");
            String title = this.activity.getIntent().getStringExtra("ContestTitle");
            String description = this.activity.getIntent().getStringExtra("ContestDescription");
            ShareInActivity.ShareInParam shareInParam = new ShareInActivity.ShareInParam();
            shareInParam.title = TextUtils.isEmpty(title) ? event.getDefaultPostTitle() : title;
            // The description is not defaulted. It stays null unless openContestInfo stored one in
            // the intent.
            shareInParam.description = description;
            // this.lookInfo is dereferenced here even on the direct path, so startLookPost must
            // have set it first.
            shareInParam.imageUri = TextUtils.isEmpty(imageURI) ? this.lookInfo.sampleImagePath : imageURI;
            shareInParam.subImageUriList = new ArrayList<>();
            shareInParam.postType = "NORMAL";
            if (extLookUrl != null) {
                addSubImage(shareInParam, this.lookInfo.productDetailsImagePath);
                addSubImage(shareInParam, this.lookInfo.lookDetailsImagePath);
                shareInParam.extLookUrl = extLookUrl;
                shareInParam.postType = "YMK_LOOK";
            }
            if (copyLink != null) {
                shareInParam.copyLink = copyLink;
            }
            // Source post and author come from the ZenlaViaInfo parameter, not the field. On the
            // direct path, where that parameter is null, both stay unset.
            if (lookInfo != null) {
                shareInParam.srcPost = lookInfo.getPostId();
                shareInParam.userId = lookInfo.getAuthorUserId();
            }
            shareInParam.categoryType = "SELFIE";
            // Any failure here falls back to contest id 0. That covers a missing share target (a
            // NullPointerException, caught as Throwable) and id text that is not numeric.
            try {
                shareInParam.contestId = Long.valueOf(event.getFirstShareTo().getContestId());
            } catch (Throwable ignore) {
                shareInParam.contestId = Long.valueOf(0);
            }
            shareInParam.noResizeSubPost = true;
            // The free-gift variant does not set this flag.
            shareInParam.backToLauncher = true;
            Intents.startShareIn(this.activity, null, shareInParam, true, null);
        }


        /**
         * Skips null or empty paths, so the list holds only parsed URI strings. The order of the
         * calls sets the order of the sub images.
         */
        public static void addSubImage(ShareInActivity.ShareInParam param, String filePath) {
            if (!TextUtils.isEmpty(filePath)) {
                param.subImageUriList.add(Uri.parse(filePath).toString());
            }
        }


        /**
         * Opens a session, builds look post info from the last makeup state, and then routes the
         * post. The callback is filtered so it only acts while the activity is alive, and its
         * cleanup closes the session.
         */
        public void startLookPost() {
            // The cast requires the activity to be a BaseFragmentActivity. Any other activity
            // throws ClassCastException here.
            final Session session = ((BaseFragmentActivity) activity).createEmptyAction();
            final ListenableFuture<LookPostMaker.LookPostInfo> makeLookFuture = LookPostMaker.buildLookPost(
                    lookGuid, lookType, activity, BeautifierStateHelper.getLastMakeupState(), null
            );

            FutureCallbacks.addCallback(makeLookFuture, HangupListeners.filterFutureAction(HangupListeners.activityAlive(activity),
                    new DefaultFutureCallback<LookPostMaker.LookPostInfo>() {

                        @Override
                        public void cleanup() {
                            session.close();
                        }


                        @Override
                        public void onSuccess(LookPostMaker.LookPostInfo lookPostInfo) {
                            // Stored before the routing decision, because every route ends in
                            // shareToContest or buildLookUrl, and both read this field.
                            lookInfo = lookPostInfo;
                            // In a contest activity, when not logged in, or for the default look,
                            // the post is made directly with no look URL. Locked, NFT or available
                            // looks are taken from server metadata. Any other look is loaded
                            // locally.
                            boolean directToContest = isContestActivity(activity) ||
                                    !isLoggedIn() ||
                                    isDefaultLook(lookGuid);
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


                        // An incomplete ZenlaViaInfo sends the look through uploadLookFile, which
                        // builds a new ZenlaViaInfo from the upload results. A complete one is
                        // posted as it is, with forceCopy false.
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
                            // On failure the error is only logged, and no post is made.
                            Log.errorThrowable("BCContestUnit", "makeLookPost", throwable);
                        }
                    }));
        }


        /**
         * Treats lookInfo.templateId as a file path and uploads it as a zip share-look file. It
         * requests upload URLs with the stored token, uploads the file through getDownloadUrls,
         * and passes the URL results on to uploadThumbnailThenPost.
         */
        public void uploadLookFile() {
            final File file = new File(lookInfo.templateId);
            NetworkFile.UploadFileInfo uploadFileInfo = new NetworkFile.UploadFileInfo(file);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip");
            uploadFileInfo.setMimeType(mimeType);
            NetworkFile.getUploadUrls(
                    accessToken, Collections.singletonList(uploadFileInfo), NetworkFile.FileType.ShareLook.fileType
            ).toSingle()
                    .flatMap(results -> getDownloadUrls(results))
                    .subscribe(SingleObservers.forSuccess(
                            results -> uploadThumbnailThenPost(results)
                    ));
        }


        /**
         * Stops without posting when there are no URL results. If there is a cover path, it
         * requests a photo upload URL for the cover and continues in uploadThumbnail. If not, it
         * posts at once with the look's download URL, no thumbnail, and the signed-in user as
         * author.
         */
        private void uploadThumbnailThenPost(NetworkFile.GetUploadUrlResults getUploadUrlResults) throws Exception {
            if (getUploadUrlResults == null || CollectionUtils.isEmpty(getUploadUrlResults.results)) {
                return;
            }
            if (lookInfo.coverPath != null) {
                NetworkFile.getUploadUrls(
                        accessToken, Collections.singletonList(new NetworkFile.UploadFileInfo(new File(lookInfo.coverPath))), NetworkFile.FileType.Photo.fileType
                ).toSingle()
                        .subscribe(SingleObservers.forSuccess(result -> uploadThumbnail(getUploadUrlResults, result)));
            } else {
                // This local variable shadows the field. The field keeps the LookPostInfo that
                // buildLookUrl and shareToContest read.
                ZenlaViaInfo lookInfo = new ZenlaViaInfo(lookGuid,
                        getUploadUrlResults.results.get(0).download,
                        null,
                        AccountManager.getUserId(),
                        null
                );
                postLook(lookInfo, false);
            }
        }


        /**
         * Rejects empty thumbnail URL results with IllegalArgumentException. Otherwise it uploads
         * the cover and continues in finishCopyLook with both sets of results.
         */
        private void uploadThumbnail(NetworkFile.GetUploadUrlResults lookUploadResults, NetworkFile.GetUploadUrlResults thumbnailUploadResults) throws Exception {
            if (thumbnailUploadResults == null || CollectionUtils.isEmpty(thumbnailUploadResults.results)) {
                throw new IllegalArgumentException("thumbnailUploadResults is empty");
            }
            ListenableFutures.fromListenable(NetworkFile.uploadFiles(thumbnailUploadResults.results), CallingThread.ANY)
                    .subscribe(SingleObservers.forSuccess(result -> finishCopyLook(lookUploadResults, thumbnailUploadResults, result)));
        }


        /**
         * Builds the look info from the first download URL in each result list. The upload result
         * list itself is not read. fetchZenlaVia is subscribed separately, so postLook does not
         * wait for it.
         */
        private void finishCopyLook(NetworkFile.GetUploadUrlResults lookResults, NetworkFile.GetUploadUrlResults thumbnailResults, List result) throws Exception {
            ZenlaViaInfo lookInfo = new ZenlaViaInfo(lookGuid,
                    lookResults.results.get(0).download,
                    thumbnailResults.results.get(0).download,
                    AccountManager.getUserId(),
                    null
            );
            PanelDataCenter.fetchZenlaVia(lookInfo).subscribe(CompletableObservers.empty());
            postLook(lookInfo, false);
        }


        /**
         * Throws IllegalArgumentException on empty results before any upload starts. Otherwise it
         * uploads the files to the returned URLs and, once the upload future completes, emits the
         * same results object, so the caller can read the download URLs from it.
         */
        public static io.reactivex.SingleSource<NetworkFile.GetUploadUrlResults> getDownloadUrls(NetworkFile.GetUploadUrlResults getUploadUrlResults) throws Exception {
            if (CollectionUtils.isEmpty(getUploadUrlResults.results)) {
                throw new IllegalArgumentException("getUploadUrlResults is empty");
            }
            return ListenableFutures.fromListenable(NetworkFile.uploadFiles(getUploadUrlResults.results), CallingThread.ANY)
                    .map(result -> passUploadResults(getUploadUrlResults, result));
        }


        /**
         * Returns its first argument unchanged and drops the upload result list.
         */
        public static NetworkFile.GetUploadUrlResults passUploadResults(NetworkFile.GetUploadUrlResults getUploadUrlResults, List result) throws Exception {
            return getUploadUrlResults;
        }
    }


    /**
     * Opens a session that the dialog's cancel handler closes, then requests an account token with
     * a new ContestLookPoster. Only that poster's onSuccess goes on to start the post.
     */
    public static void launchLookShare(final Activity activity, final String lookGuid, final PanelDataCenter.LookType type,
                                       final String packGuid, final String itemGuid, final String backgroundGuid) {
        // The cast requires the activity to implement ActionFactory.
        final Session session = ((ActionFactory) activity).createAction(0L, 0);
        new BaseAnimatedDialog(activity) {
            @Override
            public void onCancelRequested() {
                closeDialog();
                session.close();
            }
        };
        AccountManager.requestAccountToken(activity, new ContestLookPoster(activity, lookGuid, type, packGuid, itemGuid, backgroundGuid));
    }


    /**
     * True only when the intent's event is of the contest type and is active.
     */
    public static boolean isContestEvent(Activity activity) {
        EventUnit.Event event = EventUnit.getEventInfo(activity.getIntent());
        return event.getType() == EventUnit.Event.Type.BC_CONTEST && event.isActive();
    }


    public static boolean isLoggedIn() {
        return AccountManager.isSignedIn();
    }


    /**
     * Fetches contest info and copies its descriptionForPost into the activity intent for
     * shareToContest to read. shareLook is started from cleanup, not from onSuccess, and onFailure
     * does nothing.
     */
    public static void openContestInfo(Activity activity,
                                       String lookGuid, PanelDataCenter.LookType type, String packGuid,
                                       String itemGuid, String backgroundGuid) {
        final Session session = ((ActionFactory) activity).createAction(0L, 0);

        loadContestInfo(activity, new DefaultFutureCallback<Contest.ContestInfoResult>() {
            @Override
            public void cleanup() {
                shareLook(activity, lookGuid, type, packGuid, itemGuid, backgroundGuid);
                session.close();
            }

            @Override
            public void onSuccess(Contest.ContestInfoResult result) {
                if (result != null && result.result != null) {
                    // Pass descriptionForPost on through the activity intent
                    Intent intentContestCategory = new Intent();
                    intentContestCategory.putExtras(activity.getIntent())
                            .putExtra("ContestDescription", result.result.descriptionForPost);
                    activity.setIntent(intentContestCategory);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Failure is ignored.
            }
        });
    }


    /**
     * Adapts the PromisedTask to a ListenableFuture. An error code becomes an Exception whose
     * message holds the code, for example code 404 gives "getContestInfo error 404".
     */
    public static ListenableFuture<Contest.ContestInfoResult> fetchContestInfo(long contestId) {
        final SettableFuture<Contest.ContestInfoResult> result = SettableFuture.create();
        NetworkContest.getContestInfo(contestId).chainTo(new PromisedTask.ResultTask<Contest.ContestInfoResult>() {
            @Override
            public void onResult(Contest.ContestInfoResult value) {
                result.set(value);
            }

            @Override
            public void onErrorCode(int errorCode) {
                result.setException(new Exception("getContestInfo error " + errorCode));
            }
        });
        return result;
    }


    /**
     * When the contest id is empty, the callback fails at once, outside the liveness filter.
     * Otherwise the id is parsed as a long, where non-numeric text throws NumberFormatException on
     * this call, and the result is delivered only while the activity is alive.
     */
    public static void loadContestInfo(Activity activity, CleanupFutureCallback<Contest.ContestInfoResult> callback) {
        final EventUnit.Event bcEvent = EventUnit.getEventInfo(activity.getIntent());
        if (TextUtils.isEmpty(bcEvent.getFirstShareTo().getContestId())) {
            callback.onFailure(new Throwable("activity no Event or no contest id"));
            return;
        }
        final ListenableFuture<Contest.ContestInfoResult> future = fetchContestInfo(Long.parseLong(bcEvent.getFirstShareTo().getContestId()));
        FutureCallbacks.addCallback(future, HangupListeners.filterFutureAction(HangupListeners.activityAlive(activity), callback));
    }


    /**
     * Takes the contest id directly and delivers the result only while the fragment is alive.
     */
    public static void loadContestInfoForFragment(Fragment fragment, long contestId, CleanupFutureCallback<Contest.ContestInfoResult> callback) {
        final ListenableFuture<Contest.ContestInfoResult> future = fetchContestInfo(contestId);
        FutureCallbacks.addCallback(future, HangupListeners.filterFutureAction(HangupListeners.fragmentAlive(fragment), callback));
    }


    public static void shareLook(Activity activity, String lookGuid, PanelDataCenter.LookType type, String packGuid, String itemGuid, String backgroundGuid) {
        shareContestLook(activity, lookGuid, type, packGuid, itemGuid, backgroundGuid);
    }


    /**
     * For an active contest event, prepares the collage buffers and shows the save-my-look dialog
     * in contest mode, clearing the buffers when it is dismissed. Otherwise it goes to
     * launchLookShare. The session is closed right after either branch returns.
     */
    public static void shareContestLook(Activity activity, String lookGuid, PanelDataCenter.LookType type, String packGuid, String itemGuid, String backgroundGuid) {
        final Session session = ((ActionFactory) activity).createAction(0L, 0);
        if (isContestEvent(activity)) {
            EventUnit.prepareCollage();
            EventUnit.showSaveMyLookDialog(activity, type, SaveMyLookCollageShareDialog.Mode.BC_CONTEST,
                    new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EventUnit.clearCollageBuffers();
                }
            });
        } else {
            launchLookShare(activity, lookGuid, type, packGuid, itemGuid, backgroundGuid);
        }
        session.close();
    }


    public static boolean isContestActivity(Activity activity) {
        return isContestEvent(activity);
    }


    /**
     * A null or empty guid counts as the default look, and so does the default id in any letter
     * case; for example DEFAULT_ORIGINAL_LOOKS returns true.
     */
    public static boolean isDefaultLook(String lookGuid) {
        return TextUtils.isEmpty(lookGuid) || "default_original_looks".equalsIgnoreCase(lookGuid);
    }
}
