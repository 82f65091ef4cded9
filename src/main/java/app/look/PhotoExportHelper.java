/*
 * Saves the current makeup as a custom look and moves it through template export and import. Each
 * save path first picks a thumbnail: a face thumbnail built from the first detected face, or a
 * center crop when no face was found. It then stores the thumbnail through
 * PanelDataCenter.saveCustomLook and yields the new look guid as a Guava future or an RxJava
 * Single. The one-on-one save exports that look to a zip with LookTemplateExporter, unzips it into
 * the import task folder, parses makeup_template.xml and writes the result to the database in a
 * transaction, then hands off to the caller's ExportCallback. Album export may save a face look
 * first, then runs the free-trial, cache and preload steps before exporting. Several paths write
 * shared state in LiveSettings, ShareLookTemplates and the passed MakeupLookSettings.
 */
package app.look;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.beauty.settings.BeautyEffectBuilder;
import app.content.FileDownloadUtils;
import app.content.dao.CursorUtils;
import app.futures.ChainedFuture;
import app.ids.YmkDatabase;
import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.FileUtils2;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.CloudAlbumExporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.ShareLookTemplates;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.DetailDialog;

import cache.CacheInitializer;

import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.functions.Consumer;

import face.FaceData;

import favorite.look.db.FavoriteLookInfo;
import favorite.look.db.FavoriteLookInfoDao;
import look.LookInfo;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import makeup.state.BeautifierStateHelper;

import preload.ResourcePreloader;

import rx.ListenableFutures;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class PhotoExportHelper {

    private static final String TAG = "PhotoExportHelper";

    /**
     * Parses makeup_template.xml in the unzipped folder as a CUSTOM source. A trailing separator
     * is added so the file name lands inside the folder: "/x/abc" becomes "/x/abc/". A parse error
     * carried inside the result is rethrown, so a returned result always has a null error.
     */
    public static TemplateUtils.ParseResult parseTemplate(final File zipRootDir) throws Exception {
        String folderName = zipRootDir.getAbsolutePath();
        TemplateUtils.ParseResult result = TemplateUtils.parseTemplate(folderName + File.separator, "makeup_template.xml", YMKPrimitiveData.SourceType.CUSTOM, true, null, null);
        Throwable throwable = result.getError();
        if (throwable != null) {
            throw Exceptions.propagate(throwable);
        }
        return result;
    }

    /**
     * Saves the thumbnail as a custom look in the custom category and returns PanelDataCenter's
     * future for it. A blank packName falls back to the category name. A null bitmap skips saving
     * and yields an immediate null, which applyImportedLook and exportLookWithAlbum treat as an
     * empty guid.
     */
    public static ListenableFuture buildPanelFuture(
            final MakeupLookSettings settings,
            final String packName,
            final boolean isFavorite,
            final Bitmap bitmap
    ) throws Exception {
        if (bitmap != null) {
            String categoryName = TemplateUtils.getCustomCategoryName();

            // Worked supportFlags cases: 5 (both bits) keeps ALL, 1 gives LIVE, 4 gives EDIT, and
            // 0 gives LIVE because the edit bit is tested first.
            PanelDataCenter.SupportMode mode = PanelDataCenter.SupportMode.ALL;
            if (settings.getLook() != null) {
                // Without flag 4 the look is limited to live mode, without flag 1 to edit mode.
                boolean hasEditFlag = (settings.getLook().getInfo().supportFlags & 4) > 0;
                boolean hasLiveFlag = (settings.getLook().getInfo().supportFlags & 1) > 0;

                if (!hasEditFlag) {
                    mode = PanelDataCenter.SupportMode.LIVE;
                } else if (!hasLiveFlag) {
                    mode = PanelDataCenter.SupportMode.EDIT;
                }
            }

            return PanelDataCenter.saveCustomLook(categoryName, TextUtils.isEmpty(packName) ? categoryName : packName, bitmap, mode, settings, UIImageOrientation.ImageRotate0, isFavorite);
        } else {
            return Futures.immediateFuture(null);
        }
    }

    /**
     * Performs the same save as buildPanelFuture, never as a favorite, adapted to an RxJava
     * Single. After the guid arrives, work moves to the io scheduler, where it clears the previous
     * share-look file and saves the thumbnail for that guid, emitting (guid, thumbnail path). A
     * null bitmap emits ("", ""), which saveCustomLookOneOnOne treats as nothing to export.
     */
    public static SingleSource createLookSingle(
            final MakeupLookSettings settings,
            final String packName,
            final Bitmap bitmap
    ) throws Exception {
        if (bitmap != null) {
            String categoryName = TemplateUtils.getCustomCategoryName();

            PanelDataCenter.SupportMode mode = PanelDataCenter.SupportMode.ALL;
            if (settings.getLook() != null) {
                boolean hasEditFlag = (settings.getLook().getInfo().supportFlags & 4) > 0;
                boolean hasLiveFlag = (settings.getLook().getInfo().supportFlags & 1) > 0;

                if (!hasEditFlag) {
                    mode = PanelDataCenter.SupportMode.LIVE;
                } else if (!hasLiveFlag) {
                    mode = PanelDataCenter.SupportMode.EDIT;
                }
            }

            ListenableFuture future = PanelDataCenter.saveCustomLook(categoryName, TextUtils.isEmpty(packName) ? categoryName: packName, bitmap, mode, settings, UIImageOrientation.ImageRotate0, false);
            Single source = ListenableFutures.fromListenable(future, CallingThread.ANY);
            final Bitmap thumbBitmap = bitmap;
            return source.observeOn(io.reactivex.schedulers.Schedulers.io()).map(guid -> {
                ShareLookTemplates.clearShareLookFile();
                return Pair.create(guid, ShareLookTemplates.saveThumbnail((String) guid, thumbBitmap));
            });
        } else {
            return Single.just(Pair.create("", ""));
        }
    }

    /**
     * Puts the freshly unzipped temp folder in place. When the destination is absent, the temp
     * folder is renamed to it, and a failed rename raises an IOException naming both paths. When
     * the destination already exists, the temp contents are copied recursively into it. Either way
     * the destination folder is returned, and deleting the temp folder is left to the caller.
     */
    public static File moveOrMergeFile(final File dstFolder, final File tempFolder, final String tempFolderPath, final String dstFolderPath,
                                        final File zipRootDir) throws Exception {
        if (!dstFolder.exists()) {
            if (!tempFolder.renameTo(dstFolder)) {
                throw new IOException(
                        "Can't rename src='" + tempFolderPath + "' to dst='" +
                                dstFolderPath + "'");
            }
        } else {
            FileUtils2.copyRecursively(tempFolder, dstFolder);
        }
        return dstFolder;
    }

    // Center-crops the bitmap to the thumbnail aspect ratio and scales it to 172x211.
    public static Bitmap cropToThumbnail(final Bitmap bitmap) {
        // 172 / 211 is about 0.8151659, so the crop already has the output's shape and the final
        // scale does not distort it.
        final float thumbnailAspectRatio = 0.8151659F;
        float originBitmapAspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();

        Bitmap croppedBitmap;
        // A bitmap narrower than the target keeps its width and loses rows at the top and bottom:
        // 600x1000 gives dstHeight about 736.05, cut from y=131. A wider one keeps its height and
        // loses columns at the sides: 1000x1000 gives dstWidth about 815.17, cut from x=92. The
        // int casts truncate both the offset and the size.
        if (thumbnailAspectRatio >= originBitmapAspectRatio) {
            float dstHeight = bitmap.getWidth() / thumbnailAspectRatio;
            croppedBitmap = Bitmap.createBitmap(bitmap, 0, (int) ((bitmap.getHeight() - dstHeight) / 2), bitmap.getWidth(), (int) dstHeight);
        } else {
            float dstWidth = bitmap.getHeight() * thumbnailAspectRatio;
            croppedBitmap = Bitmap.createBitmap(bitmap, (int) ((bitmap.getWidth() - dstWidth) / 2), 0, (int) dstWidth, bitmap.getHeight());
        }
        return Bitmap.createScaledBitmap(croppedBitmap, 172, 211, false);
    }

    /**
     * Caller hooks for saveCustomLookOneOnOne. createSaveFlow receives the (look guid, thumbnail
     * path) pair and runs only after the template import completes. onSuccess follows it, or is
     * called directly when no look was created. onFailure receives errors from either stage.
     */
    public interface ExportCallback {
        void onSuccess();

        void onFailure(Throwable error);

        io.reactivex.Completable createSaveFlow(Pair<String, String> pair);
    }

    public static Bitmap makeThumbnail(Bitmap sourceBitmap) throws Exception {
        return cropToThumbnail(sourceBitmap);
    }

    /**
     * Uses only the first FaceData. The list must not be empty, since get(0) on an empty list
     * throws IndexOutOfBoundsException.
     */
    public static Bitmap applyFaceStyle(Bitmap sourceBitmap, List<FaceData> faceDataList) throws Exception {
        return Stylist.createFaceThumbnail(sourceBitmap, faceDataList.get(0));
    }

    /**
     * Acts only when isPeltaRelTrialEligible holds and the hair-dye free-trial feature is
     * supported. Status "2" is written when the user is not subscribed and the trial is still
     * available; "1" is written in every other case, subscribers included.
     */
    public static void applyPeltaRelFreeTrial() {
        if(isPeltaRelTrialEligible()) {
            PremiumFeatureFreeTrialUtils.FreeTrialFeature freeTrialFeature = PremiumFeatureFreeTrialUtils.getFreeTrialFeature(BeautyMode.HAIR_DYE);
            if(freeTrialFeature == PremiumFeatureFreeTrialUtils.FreeTrialFeature.NOT_SUPPORT) {
                return;
            }

            if(!PremiumFeatureFreeTrialUtils.isSubscribed() && PremiumFeatureFreeTrialUtils.isFreeTrialAvailable(freeTrialFeature)) {
                PremiumFeatureFreeTrialUtils.updateFreeTrialStatus(freeTrialFeature, "2");
            } else {
                PremiumFeatureFreeTrialUtils.updateFreeTrialStatus(freeTrialFeature, "1");
            }
        }
    }

    /**
     * The writable database is fetched when the flow is built, but the inserts run only on
     * subscription, all inside a single CursorUtils.runInTransaction call.
     */
    public static io.reactivex.Completable createImportFlow(TemplateUtils.ParseResult parsedResult, NetworkTaskContext networkTaskContext) {
        SQLiteDatabase db = YmkDatabase.getWritableDatabaseFor(networkTaskContext);
        return io.reactivex.Completable.fromAction(() -> {
            CursorUtils.runInTransaction(db, () -> updateLookCategories(db, parsedResult, networkTaskContext));
        });
    }

    /**
     * Inserts the parsed templates, then for each parsed look marks every category containing that
     * look as new and adds a FavoriteLookInfo row for its guid. With no looks, only the parse
     * result itself is inserted. Runs on the caller's thread; createImportFlow and
     * importInTransaction wrap it in a transaction.
     */
    public static void updateLookCategories(SQLiteDatabase db, TemplateUtils.ParseResult parsedResult, NetworkTaskContext networkTaskContext) {
        TemplateUtils.insertParseResult(db, parsedResult);

        if (!CollectionUtils.isEmpty(parsedResult.getLooks())) {
            for (LookInfo look : parsedResult.getLooks()) {
                for (Long cid : LookCategoryUnit.getCategoryIdsByLook(look.getGuid(), networkTaskContext)) {
                    LookCategoryUnit.markCategoryNew(cid);
                }

                FavoriteLookInfoDao.insert(db, new FavoriteLookInfo.Builder(look.getGuid())
                        .build());
            }
        }
    }

    /**
     * Last step of unzipAndImportLook; the returned Completable does nothing until subscribed.
     */
    public static io.reactivex.CompletableSource importTemplate(NetworkTaskContext networkTaskContext, TemplateUtils.ParseResult result) throws Exception {
        return createImportFlow(result, networkTaskContext);
    }

    public static void logUnzipSuccess(String currentLookGuid, File file) throws Exception {
        Log.debug(TAG, "[unzipAndParse] succeeded. lookId: " + currentLookGuid);
    }

    /**
     * Unzips next to the final folder: guid "abc" unzips into abc_temp inside the task folder and
     * ends up in abc there. The move or merge runs on the io scheduler, and the emitted file is
     * the destination folder, not the unzipped root. doOnTerminate sits before doOnSuccess and
     * doOnError, so the zip file and temp folder are deleted before the success log or the failure
     * cleanup runs.
     */
    public static Single<File> unzipLookFile(File zipFile, String currentLookGuid, NetworkTaskContext networkTaskContext) {
        final String dstFolderPath = DownloadFolderHelper.getTaskFolder(networkTaskContext) + "/" + currentLookGuid;
        final String tempFolderPath = dstFolderPath + "_temp";
        final File dstFolder = new File(dstFolderPath);
        final File tempFolder = new File(tempFolderPath);
        return FileDownloadUtils.unzipAsync(zipFile, tempFolder).observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(zipRootDir -> moveOrMergeFile(dstFolder, tempFolder, tempFolderPath, dstFolderPath, zipRootDir))
                .doOnTerminate(() -> deleteTempFiles(zipFile, tempFolder))
                .doOnSuccess(zipRootDir -> logUnzipSuccess(currentLookGuid, zipRootDir))
                .doOnError(throwable -> handleUnzipFailure(currentLookGuid, dstFolder, throwable));
    }

    public static io.reactivex.Completable unzipAndImportLookFlow(File zipFile, String currentLookGuid, NetworkTaskContext networkTaskContext) {
        return unzipAndImportLook(zipFile, currentLookGuid, networkTaskContext);
    }

    /**
     * Chains unzip, parse and database import. Nothing runs until the Completable is subscribed,
     * and an error in any step ends the chain with that error.
     */
    public static io.reactivex.Completable unzipAndImportLook(
            final File zipFile, final String currentLookGuid, final NetworkTaskContext networkTaskContext) {
        return unzipLookFile(zipFile, currentLookGuid, networkTaskContext)
                .flatMap(zipRootDir -> parseTemplateAsync(zipRootDir))
                .flatMapCompletable(result -> importTemplate(networkTaskContext, result));
    }

    /**
     * Defers parsing to subscription, which here happens on the io thread that emits the unzipped
     * folder.
     */
    public static Single<TemplateUtils.ParseResult> parseTemplateAsync(
            @NonNull final File zipRootDir) {
        return Single.fromCallable(() -> parseTemplate(zipRootDir));
    }

    public static void deleteTempFiles(File zipFile, File tempFolder) throws Exception {
        FileUtils2.deleteRecursively(zipFile);
        FileUtils2.deleteRecursively(tempFolder);
    }

    /**
     * Performs the same transactional import as createImportFlow, but runs immediately on the
     * calling thread.
     */
    public static void importInTransaction(SQLiteDatabase db, TemplateUtils.ParseResult parsedResult, NetworkTaskContext networkTaskContext) throws Exception {
        CursorUtils.runInTransaction(db, () -> updateLookCategories(db, parsedResult, networkTaskContext));
    }

    public static void notifySaveFinished(ExportCallback callback) throws Exception {
        Log.debug(TAG, "[doSaveLookForOneOnOne] - saveCustomLookForOneOnOne onFinish");
        callback.onSuccess();
    }

    /**
     * Failure path of the first stage of saveCustomLookOneOnOne, before any template is built.
     */
    public static void handleSaveFailure(ExportCallback callback, Throwable throwable) throws Exception {
        Log.errorThrowable(TAG, "[doSaveLookForOneOnOne] - saveCustomLookForOneOnOne onFailure: ", throwable);
        callback.onFailure(throwable);
    }

    /**
     * First stage of the one-on-one save. On subscription it picks the thumbnail through
     * applyFaceOrCrop, then saves the custom look and emits (guid, thumbnail path).
     */
    public static Single<Pair<String, String >> prepareLookPair(MakeupLookSettings settings, Bitmap bitmap, String packName, List<FaceData> faceData) {
        Callable<Bitmap> faceCaptureTask = () -> applyFaceOrCrop(faceData, bitmap);

        return Single.fromCallable(faceCaptureTask).flatMap(modifiedBitmap -> createLookSingle(settings, packName, modifiedBitmap));
    }

    /**
     * A missing zip throws IllegalArgumentException; inside the flatMapCompletable of
     * saveCustomLookOneOnOne, this becomes an error of the save chain and reaches onFailure.
     */
    public static io.reactivex.CompletableSource importZipFile(String currentLookGuid, NetworkTaskContext networkTaskContext, String zipFilePath) throws Exception {
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            throw new IllegalArgumentException("zipFile doesn't exist.");
        }

        return unzipAndImportLookFlow(zipFile, currentLookGuid, networkTaskContext);
    }

    /**
     * Exports the look identified by guid as a template and returns the path of the resulting zip,
     * which importZipFile then reads. The guid is set on a new MakeupLookSettings built from
     * settings rather than on settings itself. The support mode follows the same supportFlags rule
     * as buildPanelFuture.
     */
    private static String buildLookTemplate(MakeupLookSettings settings, String guid, String thumbPath, String packName, NetworkTaskContext networkTaskContext) throws Exception {
        MakeupLookSettings cloned = new MakeupLookSettings(settings);
        cloned.setLookGuid(guid);

        PanelDataCenter.SupportMode mode = PanelDataCenter.SupportMode.ALL;
        if (cloned.getLook() != null) {
            boolean hasEditFlag = (cloned.getLook().getInfo().supportFlags & 4) > 0;
            boolean hasLiveFlag = (cloned.getLook().getInfo().supportFlags & 1) > 0;

            if (!hasEditFlag) {
                mode = PanelDataCenter.SupportMode.LIVE;
            } else if (!hasLiveFlag) {
                mode = PanelDataCenter.SupportMode.EDIT;
            }
        }
        return LookTemplateExporter.exportLookTemplate(cloned, mode, thumbPath, packName, networkTaskContext);
    }

    /**
     * Eligible only if hair dye is enabled, comes from the default SKU source (the app's own, Perfect), has a pattern type
     * other than NONE, and differs in color from the default dye. Without a selected product the
     * pattern is EMPTY. A null current or default dye counts as different.
     */
    public static boolean isPeltaRelTrialEligible() {
        LiveSettings liveSettings = LiveSettings.getInstance();
        BeautyMode grpName = BeautyMode.HAIR_DYE;
        String guidProduct = liveSettings.getPatternGuid(grpName);

        YMKPrimitiveData.PatternData selectedPatternData = !StringUtils2.isEmpty(guidProduct) ?
                LiveSettings.getInstance().getPatternData(guidProduct) :
                YMKPrimitiveData.PatternData.EMPTY;

        PeltaRel peltaRel = (PeltaRel) LiveSettings.getInstance().getPayload(grpName);
        PeltaRel resetPeltaRel = LiveSettings.getInstance().getDefaultPeltaRel();
        boolean isSamePeltaRelAsReset = peltaRel != null && resetPeltaRel != null && PeltaRel.isSameColors(peltaRel.getColors(), resetPeltaRel.getColors());
        return LiveSettings.getInstance().isModeActive(grpName)
               && SkuManager2.isPerfectId(liveSettings.getSkuGuid(grpName))
               && selectedPatternData.getPatternType() != YMKPrimitiveData.PeltaRelPatternType.NONE
               && !isSamePeltaRelAsReset;
    }

    /**
     * An empty face list gives a center crop scaled to 172x211; otherwise only the first face
     * feeds the face thumbnail.
     */
    public static Bitmap applyFaceOrCrop(List<FaceData> faceDataList, Bitmap bitmap) throws Exception {
        Bitmap cropped;
        if (faceDataList.isEmpty()) {
            Log.verbose("PhotoExportHelper", "[doSaveLook] faceData is empty");
            cropped = cropToThumbnail(bitmap);
        } else {
            cropped = Stylist.createFaceThumbnail(bitmap, faceDataList.get(0));
        }
        return cropped;
    }

    /**
     * Performs the same clear-then-save step as the map in createLookSingle, for a guid that is
     * already known.
     */
    public static Pair buildLookPair(Bitmap bitmap, String guid) throws Exception {
        ShareLookTemplates.clearShareLookFile();
        return Pair.create(guid, ShareLookTemplates.saveThumbnail(guid, bitmap));
    }

    /**
     * Runs after the temp files are already deleted, so a failed unzip leaves no folder for this
     * look in the task folder.
     */
    public static void handleUnzipFailure(String currentLookGuid, File dstFolder, Throwable throwable) throws Exception {
        Log.errorThrowable(TAG, "[unzipAndParse] failed. lookId: " + currentLookGuid, throwable);
        FileUtils2.deleteRecursively(dstFolder);
    }

    /**
     * Builds the thumbnail on AsyncTask.THREAD_POOL_EXECUTOR: a center crop when faceData is
     * empty, a face thumbnail otherwise. It then hands the bitmap to buildPanelFuture through
     * ChainedFuture.transformAsync, so the returned future carries the saved look's guid.
     */
    public static ListenableFuture<String> createLookFuture(MakeupLookSettings settings, Bitmap bitmap,
                                                             String packName, List<FaceData> faceData,
                                                             boolean isFavorite) {
        if (faceData.isEmpty()) {
            Log.verbose(TAG, "[doSaveLook] faceData is empty");
        }
        Callable<Bitmap> callable = faceData.isEmpty()
                ? () -> makeThumbnail(bitmap)
                : () -> applyFaceStyle(bitmap, faceData);
        final ListenableFutureTask<Bitmap> task = ListenableFutureTask.create(callable);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return ChainedFuture.wrap(task).transformAsync(faceBitmap -> buildPanelFuture(settings, packName, isFavorite, faceBitmap));
    }

    /**
     * Saves a favorite look under the custom category name (packName is empty), then makes it the
     * current look through applyImportedLook on the thread pool. The returned value is the guid
     * read back from PanelDataCenter's look data, not the saved guid itself.
     */
    public static ListenableFuture<String> saveLookWithId(final MakeupLookSettings settings, final Bitmap bitmap, final List<FaceData> faceData) {
        ListenableFuture<String> future = createLookFuture(settings, bitmap, "", faceData, true);
        final AsyncFunction<String, String> func = lookId -> applyImportedLook(settings, lookId);
        ListenableFuture result = ChainedFuture.wrap(future).transformAsyncOn(func, AsyncTask.THREAD_POOL_EXECUTOR);
        return result;
    }

    public static ListenableFuture<String> exportLookWithFaces(MakeupLookSettings settings, Bitmap bitmap, String packName, boolean isFavorite) {
        return createLookFuture(settings, bitmap, packName, StatusManager.getInstance().getFaceDataList(), isFavorite);
    }

    /**
     * For a non-empty guid, this makes it the current share look, loads its look data into
     * LiveSettings with the changed flag cleared, and marks settings as an unmodified custom look
     * with that guid. For a null or empty guid, nothing is changed and the guid of LookData.EMPTY
     * is returned.
     */
    public static ListenableFuture<String> applyImportedLook(MakeupLookSettings settings, String guid) throws Exception {
        YMKPrimitiveData.LookData lookData = YMKPrimitiveData.LookData.EMPTY;
        if (!TextUtils.isEmpty(guid)) {
            ShareLookTemplates.setCurrentLook(guid);
            LiveSettings.getInstance().setLookGuid(guid);
            lookData = PanelDataCenter.getLookData(guid);
            LiveSettings.getInstance().setLookData(lookData);
            LiveSettings.getInstance().setLookChanged(false);
            settings.setCustomLook(true);
            settings.setLookGuid(guid);
            settings.setModified(false);
        }

        return Futures.immediateFuture(lookData.getGuid());
    }

    /**
     * Saves a separate face look only when the settings hold makeup, are customized and at least
     * one face was detected. Otherwise the chain starts from an immediate null guid and settings
     * keep their look guid. The face list is read once here and reused for the exporter choice
     * below.
     */
    public static ListenableFuture<Exporter.ExportResult> exportLookWithAlbum(final MakeupLookSettings settings, Bitmap bitmap, Bitmap thumbnail) {
        List<FaceData> faceData = StatusManager.getInstance().getFaceDataList();
        boolean exportWithFaceAlbum = DetailDialog.hasAnyMakeup(settings) && settings.isCustomized() && !faceData.isEmpty();
        ListenableFuture future = Futures.immediateFuture(null);
        ChainedFuture<String> faceFuture = ChainedFuture.wrap(exportWithFaceAlbum ? exportLookWithFaces(settings, thumbnail, "", false) : future);
        return faceFuture.transformAsync(new AsyncFunction<String, Exporter.ExportResult>() {
            @Override
            public ListenableFuture<Exporter.ExportResult> apply(@Nullable String guid) throws Exception {
                // These steps run on every export, whether or not a face look was saved.
                applyPeltaRelFreeTrial();
                CacheInitializer.init();
                ResourcePreloader.preload();
                if (!TextUtils.isEmpty(guid)) {
                    ShareLookTemplates.setCurrentLook(guid);
                    settings.setCustomLook(true);
                    settings.setLookGuid(guid);
                    settings.setModified(false);
                }

                Exporter.ExportRequest request = ViewEngine.getInstance().createExportRequest(BeautifierStateHelper.statusManager.getImageId());
                // Cloud album export requires the service and at least one face, and it receives
                // both bitmaps together with the current look guid. Otherwise only the thumbnail
                // goes to Exporter, with a request for the current image id.
                return CloudAlbumService.isAvailable() && !faceData.isEmpty()
                        ? CloudAlbumExporter.getInstance().exportBitmap(bitmap, thumbnail, settings.getLookGuid(), settings)
                        : Exporter.export(thumbnail, request);
            }
        });
    }

    /**
     * Runs in two stages. The first picks a thumbnail and saves the custom look on the io
     * scheduler, delivering (guid, thumbnail path) on the main thread. The second exports that
     * look as a template zip with networkTaskContext, unzips and imports it with
     * importNetworkTaskContext, then runs callback.createSaveFlow, again on io with results on the
     * main thread.
     */
    public static void saveCustomLookOneOnOne(final MakeupLookSettings settings,
                                              final Bitmap thumbnail, final String lookName,
                                              final NetworkTaskContext networkTaskContext, final NetworkTaskContext importNetworkTaskContext,
                                              final ExportCallback callback) {
        List<FaceData> faceDataList = StatusManager.getInstance().getFaceDataList();
        prepareLookPair(settings, thumbnail, lookName, faceDataList).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ConsumerSingleObserver<>(new Consumer<Pair<String, String>>() {
                    @Override
                    public void accept(final Pair<String, String> pair) throws Exception {
                        // A missing guid or thumbnail path, as produced from a null bitmap, ends
                        // the save as a success without building a template.
                        if (pair != null && !StringUtils2.isEmpty(pair.first) && !StringUtils2.isEmpty(pair.second)) {
                            final String lookGuid = pair.first;
                            final String thumbnailPath = pair.second;
                            // buildLookTemplate runs on io at subscription. Its zip path feeds
                            // importZipFile, and createSaveFlow is subscribed only after the
                            // import completes.
                            Single.fromCallable(() -> buildLookTemplate(settings, lookGuid, thumbnailPath, lookName, networkTaskContext))
                                    .flatMapCompletable(zipPath -> importZipFile(lookGuid, importNetworkTaskContext, zipPath))
                                    .andThen(callback.createSaveFlow(pair)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new CallbackCompletableObserver(failure -> logSaveFailure(callback, failure), () -> { logSaveFinished(); notifySaveFinished(callback); }));
                        } else {
                            notifySaveFinished(callback);
                        }
                    }

                    private static void logSaveFailure(ExportCallback callback, Throwable throwable) throws Exception {
                        Log.errorThrowable(TAG, "[doSaveLookForOneOnOne] - failed: ", throwable);
                        callback.onFailure(throwable);
                    }

                    private static void logSaveFinished() throws Exception {
                        Log.debug(TAG, "[doSaveLookForOneOnOne] - finished.");
                    }
                }, error -> { handleSaveFailure(callback, error); }));
    }
}
