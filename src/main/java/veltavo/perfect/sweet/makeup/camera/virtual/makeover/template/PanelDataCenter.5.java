package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import app.content.dao.CursorUtils;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.zendemex.ZendeMex;
import zendemex.ColorSetItem;
import app.zendemex.LookParams;
import app.ids.YmkDatabase;
import app.sku2.SkuSelection;
import app.futures.ChainedFuture;
import app.futures.FutureCallbacks;
import app.store.CheckPurchaseTask;
import app.util.CollectionUtils;
import app.util.Exceptions;
import eventtemplate.EventTemplateDao;
import eventtemplate.EventTemplateItem;
import app.effect.EffectPackItemInfoDao;
import background.BackgroundInfo;
import background.BackgroundInfoDao;
import favorite.FavoriteLookDao;
import favorite.SavedLook;
import makeup.collection.MakeupCollectionSubItem;
import makeup.pattern.PatternLookup;
import makeup.state.BeautifierStateHelper;
import filerecord.SimpleFileRecord;
import colorset.ColorSetDao;
import colorlist.ColorListDao;
import download.DownloadStatusDao;
import json.GsonHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.CloudAlbumExporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.InplaceHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.PromotionHelper;

import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.youcammakeup.jniproxy.UIEyebrowMode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class PanelDataCenter {

    private static final String TAG = "PanelDataCenter";

    public static final YMKPrimitiveData.EyebrowMode defaultEyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;

    public static class ColoredMaskList {
        private final List<Pair<YMKPrimitiveData.Mask, List<YMKPrimitiveData.ColorData>>> colored = new ArrayList<>();

        /**
         * An out-of-range position returns null instead of throwing, so callers must check for
         * null.
         */
        public List<YMKPrimitiveData.ColorData> getColors(int pos) {
            if (isValidationIndex(pos)) {
                return colored.get(pos).second;
            }
            return null;
        }

        public YMKPrimitiveData.Mask getMask(int pos) {
            if (isValidationIndex(pos)) {
                return colored.get(pos).first;
            }
            return null;
        }

        public void add(YMKPrimitiveData.Mask mask, List<YMKPrimitiveData.ColorData> colors) {
            colored.add(Pair.create(mask, colors));
        }

        public int size() {
            return colored.size();
        }

        public boolean isValidationIndex(int pos) {
            return pos >= 0 && pos < size();
        }
    }

    @NonNull
    public static ListenableFuture<String> saveThumbnailAsync(final String destFolder,
                                                              final String lookTitle,
                                                              Bitmap fullImage,
                                                              final SupportMode supportMode,
                                                              final MakeupLookSettings lookSettings,
                                                              final UIImageOrientation orientation,
                                                              final boolean needSaveEffectsSnapshotFile) {
        // All later reads and edits use lookSettings2, not the caller's lookSettings. The async
        // chain below also captures this instance.
        final MakeupLookSettings lookSettings2 = new MakeupLookSettings(lookSettings);
        if (lookSettings2.getBackgroundEffect() != null) {
            String backgroundId = lookSettings2.getBackgroundEffect().getInfo().guid;
            // A custom background image is saved only when the caller asked for the effects
            // snapshot. Any other background id is skipped.
            if (TextUtils.equals(backgroundId, "Background_custom_image") && needSaveEffectsSnapshotFile) {
                saveCustomBackground(backgroundId, lookSettings2);
            }
        }
        final List<YMKPrimitiveData.Effect> effects = ShareLookTemplates.collectEffects(lookSettings2);
        final LocalizedString title = new LocalizedString();
        title.setDefault(lookTitle);

        // scale to thumbnail size
        int width = fullImage.getWidth();
        int height = fullImage.getHeight();
        // The thumbnail is scaled to cover at least 172x211 and keep its aspect ratio, so one side
        // may be larger. For example, 1000x1000 gives scaleW 0.172 and scaleH 0.211, so the scale
        // is 0.211 and the result is 211x211. 2000x1000 gives a scale of 0.211 and a 422x211
        // result. The (int) casts truncate the size rather than round it.
        double scaleW = 172.0 / width, scaleH = 211.0 / height;
        double scale = Math.max(scaleW, scaleH);
        fullImage = Bitmap.createScaledBitmap(fullImage, (int) (width * scale), (int) (height * scale), false);
        final String thumbName = Exporter.generateFileName();
        final ImageBufferWrapper thumbImage = new ImageBufferWrapper();
        thumbImage.loadBitmap(fullImage);
        // From here fullImage is the scaled copy, and this recycle frees it. The caller's original
        // bitmap is left alone unless createScaledBitmap returned that same object, which can
        // happen when the size does not change.
        fullImage.recycle();

        // Export the thumbnail image
        final ListenableFuture<Exporter.ExportResult> future = Globals.getInstance().getExporter().exportImage(
                orientation,
                thumbImage,
                thumbName,
                ViewEngine.getInstance().getExifData(BeautifierStateHelper.statusManager.getImageId())
        );
        // The promise is always completed, by exactly one of the two callbacks. thumbImage is
        // released on both paths, so it must not be used after either callback runs.
        final SettableFuture<String> promise = SettableFuture.create();
        FutureCallbacks.addCallback(ChainedFuture.wrap(future)
                        .transformAsync(exportResult -> getDataEditFuture(lookSettings2,
                                exportResult)),
                new FutureCallback<SavedLook>() {
                    @Override
                    public void onSuccess(SavedLook result) {
                        // If the data-edit step yields no SavedLook, an empty guid is passed to
                        // persistTemplate.
                        String guid = "";
                        try {
                            if (CloudAlbumService.isEnabled()) {
                                // Remember the thumbnail id for the cloud album
                                CloudAlbumExporter.getInstance().setCurrentTemplateId(thumbName);
                            }
                            if (result != null) {
                                guid = result.getGuid();
                            }
                            String folderName = persistTemplate(destFolder,
                                                                title,
                                                                thumbName,
                                                                supportMode,
                                                                effects,
                                                                guid,
                                                                needSaveEffectsSnapshotFile);
                            promise.set(folderName);
                        } catch (Throwable e) {
                            promise.setException(e);
                        } finally {
                            thumbImage.release();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // The original failure cause is dropped here. Callers only ever see this
                        // generic message.
                        promise.setException(new Exception("Failed to save thumbnail."));
                        thumbImage.release();
                    }
                });
        return promise;
    }

    /**
     * Make sure that not UI thread for the network behavior.
     */
    @NonNull
    @WorkerThread
    public static ColoredMaskList getColoredMasks(@NonNull final String lookGuid,
                                                  @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        ColoredMaskList coloredMasks = new ColoredMaskList();
        List<ColorSetItem> colorSetItems = ColorSetDao.findColorSets(YmkDatabase.getReadableDatabaseFor(context), lookGuid);
        // Color sets with an empty id or with no colors are logged and skipped. Because of this,
        // positions in the returned list need not match positions in colorSetItems.
        for (ColorSetItem colorSetItem : colorSetItems) {
            if (TextUtils.isEmpty(colorSetItem.getColorSetId())) {
                Log.error(TAG, "getColoredMask(String). colorSetID is invalid. colorSetID=" +
                        colorSetItem.getColorSetId());
                continue;
            }

            List<LookParams> colorParamsList = ColorListDao.findColors(YmkDatabase.getReadableDatabaseFor(context),
                    colorSetItem.getColorSetId());
            if (colorParamsList.isEmpty()) {
                Log.error(TAG, "getColoredMask(String). colorList is empty. colorSetID=" +
                        colorSetItem.getColorSetId());
                continue;
            }

            coloredMasks.add(TemplateUtils.toMask(colorSetItem), TemplateUtils.toColorDataList(colorParamsList));
        }

        return coloredMasks;
    }

    @NonNull
    public static Single<List<String>> loadMaskIdsAsync(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        return Single.fromCallable(() -> getSupportedNames(context)).e0(YmkDatabase.queryScheduler);
    }

    public static BackgroundInfo getTemplateById(NetworkTaskHelper.NetworkTaskContext context, String guid) throws Exception {
        List<BackgroundInfo> results = BackgroundInfoDao.INSTANCE.getByGuids(YmkDatabase.getReadableDatabaseFor(context), Collections.singletonList(guid));
        // This throws IndexOutOfBoundsException when no row matches guid. If several rows match,
        // only the first is used.
        return results.get(0);
    }

    public static ListenableFuture<FunStickerTemplate> loadFunStickerAsync(
            final String guid, final int level,
            final NetworkTaskHelper.NetworkTaskContext context) {
        ListenableFutureTask<FunStickerTemplate> task =
                ListenableFutureTask.create(() -> loadFunStickerTemplate(context, guid, level));

        YmkDatabase.queryExecutor.submit(task);

        return task;
    }

    @NonNull
    public static ListenableFuture<String> saveThumbnailWithCurrentOrientation(
            final String destFolder,
            final String lookTitle,
            final Bitmap fullImage,
            final SupportMode supportMode,
            final MakeupLookSettings lookSettings,
            final boolean needSaveEffectsSnapshotFile) {
        long imageId = StatusManager.getDefault().getImageId();
        ImageStateInfo info = StatusManager.getDefault().getImageStateOf(imageId);
        // If the current image has no state info, rotation 0 is used.
        UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
        if (info != null) {
            orientation = info.orientation;
        }
        return PanelDataCenter.saveThumbnailAsync(
                destFolder,
                lookTitle,
                fullImage,
                supportMode,
                lookSettings,
                orientation,
                needSaveEffectsSnapshotFile);
    }

    @NonNull
    public static Single<List<Integer>> loadMaskIndicesAsync(final String lookGuid,
            final String category,
            final NetworkTaskHelper.NetworkTaskContext context) {
        return Single.fromCallable(() -> getPaletteGroupIds(lookGuid, category, context)).e0(YmkDatabase.queryScheduler);
    }

    /**
     * Every failure, including a bad metadata string, a template parse error and a non-numeric
     * categoryId, is logged and swallowed. Because of this, a caller's transaction lambda always
     * returns normally.
     */
    public static void restoreDownloadTemplate(String metadataStr, SQLiteDatabase db, File file, String categoryId) {
        try {
            MakeupItemMetadata metadata = new MakeupItemMetadata(new JSONObject(metadataStr));

            TemplateUtils.TemplateResult templateResult = addMakeupTemplate(db,
                    file.getAbsolutePath() + "/", "makeup_template.xml",
                    YMKPrimitiveData.SourceType.DOWNLOAD);
            if (templateResult.getError() != null) {
                throw Exceptions.wrap(templateResult.getError());
            }

            SimpleFileRecord downloadFile = new SimpleFileRecord(file.getAbsoluteFile(), 0);
            // Long.valueOf throws NumberFormatException for an empty or non-numeric id, and the
            // catch below handles it.
            CategoryType tabType = CategoryType.fromId(Long.valueOf(categoryId));
            // The saved item is stamped with the restore time in epoch milliseconds, not a time
            // taken from the metadata.
            long currentTs = new Date().getTime();
            EventTemplateDao.save(db, new EventTemplateItem(
                    metadata.getGuid(),
                    metadata.getName(),
                    currentTs,
                    downloadFile,
                    tabType,
                    metadata.getSourceType(),
                    metadata.getVersion(),
                    false,
                    SkuSelection.DEFAULT.getId(),
                    ""));
        } catch (Throwable e) {
            Log.wtf(TAG, "restoreDownloadTemplates(String folder)", e);
        }
    }

    public static ListenableFuture<SavedLook> loadTemplateAsync2(String guid) {
        ListenableFutureTask<SavedLook> task =
                ListenableFutureTask.create(() -> getSkuInfo(guid));
        YmkDatabase.queryExecutor.submit(task);
        return task;
    }

    @NonNull
    @WorkerThread
    public static String persistTemplate(String destFolder,
                                         LocalizedString title,
                                         String thumbName,
                                         final SupportMode supportMode,
                                         final Iterable<YMKPrimitiveData.Effect> effects,
                                         final String originGuid,
                                         final boolean needSaveEffectsSnapshotFile) {
        // A null folder is replaced by the default folder. That folder is returned even when
        // nothing is written.
        destFolder = (destFolder != null) ? destFolder : TemplateUtils.getDefaultFolder();

        if (!needSaveEffectsSnapshotFile) {
            return destFolder;
        }

        final String dstFolder = destFolder;
        final String dstThumbName = thumbName;
        final LocalizedString localizedTitle = title;

        final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();

        // Saving the user-made look runs inside one transaction on the writable database.
        CursorUtils.runInTransaction(db, () -> {
            PanelDataCenter.saveUserMadeLook(
                    dstFolder,
                    effects,
                    db,
                    localizedTitle,
                    dstThumbName,
                    supportMode,
                    originGuid);
        });

        return destFolder;
    }

    @WorkerThread
    public static List<YMKPrimitiveData.ColorData> getMaskList(@NonNull String guid,
            NetworkTaskHelper.NetworkTaskContext context) {
        List<LookParams> colorParams = ColorListDao.findColors(YmkDatabase.getReadableDatabaseFor(context), guid);
        return TemplateUtils.toColorDataList(colorParams);
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> getMasksForMode(@NonNull BeautyMode beautyMode, String major_key,
            NetworkTaskHelper.NetworkTaskContext context) {
        List<YMKPrimitiveData.Mask> masks;

        // These accessory modes have no key of their own to fall back on. They use the first
        // default palette id, and if there is none they load with the empty key.
        if (TextUtils.isEmpty(major_key)
                && (beautyMode == BeautyMode.WIG
                    || beautyMode == BeautyMode.DOUBLE_EYELID
                    || beautyMode == BeautyMode.EYE_CONTACT
                    || beautyMode == BeautyMode.EYE_WEAR
                    || beautyMode == BeautyMode.HAIR_BAND
                    || beautyMode == BeautyMode.NECKLACE
                    || beautyMode == BeautyMode.EARRINGS
                    || beautyMode == BeautyMode.HAT)) {
            //get default value for these modes
            List<String> palette = PanelDataCenter.getPaletteIds(beautyMode, YMKPrimitiveData.SourceType.DEFAULT);
            if (CollectionUtils.isEmpty(palette)) {
                masks = loadMasksFromPath(major_key, context);
            } else {
                masks = loadMasksFromPath(palette.get(0), context);
            }
        } else {
            masks = loadMasksFromPath(major_key, context);
        }

        return masks;
    }

    @NonNull
    public static Single<List<Integer>> loadMaskIndicesFromDbAsync(final String lookGuid,
            final String category,
            final String colorSetID) {
        return Single.fromCallable(() -> getColorSetGroup(lookGuid, category, colorSetID)).e0(YmkDatabase.queryScheduler);
    }

    public static List loadEffectMasks(YMKPrimitiveData.PaletteData data,
            NetworkTaskHelper.NetworkTaskContext context) throws Exception {
        List<YMKPrimitiveData.ColorData> colors = getMaskList(data.getGuid(), context);
        data.setColors(colors);
        // The caller gets a read-only view, but data keeps the same list. Later changes made
        // through data are visible in the returned list.
        return Collections.unmodifiableList(colors);
    }

    public static void removeEffects(YMKPrimitiveData.LookData data, Collection<YMKPrimitiveData.Effect> effects) {
        List<YMKPrimitiveData.Effect> list = data.getEffects();
        // removeAll drops every element equal to any of the given effects, not just the first
        // match. Nothing happens if either side is empty.
        if (!CollectionUtils.isEmpty(list) && !CollectionUtils.isEmpty(effects)) {
            list.removeAll(effects);
        }
    }

    @WorkerThread
    public static void addPalette(final SQLiteDatabase db,
            final ZendeMex look,
            final Collection<LookParams> colors,
            final ZendeMex.ColorSettings colorItemsIndexMap) {
        try {
            // Failures are logged and not rethrown, so callers cannot tell whether the palette was
            // saved.
            CursorUtils.runInTransaction(db, () -> saveCustomPattern(db, look, colors, colorItemsIndexMap));
        } catch (Throwable e) {
            Log.wtf(TAG, "addFakePalette", e);
        }
    }

    @WorkerThread
    public static List<YMKPrimitiveData.Mask> toMasks(Iterable<ColorSetItem> colorSetItems) {
        List<YMKPrimitiveData.Mask> items = new ArrayList<>();
        for (ColorSetItem i : colorSetItems) {
            items.add(TemplateUtils.toMask(i));
        }
        return items;
    }

    @WorkerThread
    public static boolean allDownloaded(Iterable<String> guids, SQLiteDatabase db) {
        // An empty guids collection counts as all downloaded.
        for (String g : guids) {
            if (!DownloadStatusDao.isDownloaded(db, g)) {
                return false;
            }
        }
        return true;
    }

    //read and save the download template
    public static void readDownloadTemplate(SQLiteDatabase db, File templateFile) {
        String metaDataJson = null;
        File folder_tmp = new File(templateFile.getParent() + "/");
        String categoryId = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(folder_tmp + "/makeup_metadata.json"));
            //load metadata json
            String jsonStr;
            StringBuilder jsonLines = new StringBuilder();
            while ((jsonStr = br.readLine()) != null) {
                jsonLines.append(jsonStr);
                // Metadata lines keep their line breaks. The category id and backup JSON lines
                // below are joined without any separator. So a category file holding "12" on one
                // line yields "12".
                jsonLines.append("\n");
            }
            // The reader variable is reused for three files. Each one is closed before the next is
            // opened, and the finally block closes whichever was opened last.
            IO.closeQuietly(br);

            metaDataJson = jsonLines.toString();
            //load category id
            br = new BufferedReader(new FileReader(folder_tmp + "/makeup_category_id"));
            StringBuilder categoryIdStr = new StringBuilder();
            while ((jsonStr = br.readLine()) != null) {
                categoryIdStr.append(jsonStr);
            }
            categoryId = categoryIdStr.toString();

            IO.closeQuietly(br);

            br = new BufferedReader(new FileReader(folder_tmp + "/data_backup.json"));
            StringBuilder json_BackupBuilder = new StringBuilder();
            while ((jsonStr = br.readLine()) != null) {
                json_BackupBuilder.append(jsonStr);
            }
            DownloadMakeupHelper.SourceTypeHolder typeHolder = GsonHelper.codec.fromJson(json_BackupBuilder.toString(),
                    DownloadMakeupHelper.SourceTypeHolder.class);
            // SourceType.valueOf throws IllegalArgumentException for an unknown name. Both that
            // and a non-DOWNLOAD source end up in the catch, so nothing is written to the
            // database.
            if (YMKPrimitiveData.SourceType.valueOf(typeHolder.sourceType) != YMKPrimitiveData.SourceType.DOWNLOAD) {
                throw new UnsupportedOperationException("Only support for restoring programs downloaded in the store");
            }
        } catch (Throwable e) {
            Log.errorThrowable(TAG, e.getMessage(), e);
            return;
        } finally {
            IO.closeQuietly(br);
        }

        final String finalMetaDataJson = metaDataJson;
        final File finalFolder_tmp = folder_tmp;
        final String finalCategoryId = categoryId;
        // This point is reached only when all three files were read and the source type is
        // DOWNLOAD.
        CursorUtils.runInTransaction(db, () -> restoreDownloadTemplate(finalMetaDataJson, db, finalFolder_tmp, finalCategoryId));
    }

    public static Completable prepareAsync(@NonNull IAPWebStoreHelper.Payload payload) {
        return Completable.fromRunnable(() -> savePayload(payload)).R(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    @NonNull
    public static List<YMKPrimitiveData.ColorData> getOrLoadMasks(@NonNull YMKPrimitiveData.PaletteData data,
                                                                  NetworkTaskHelper.NetworkTaskContext context) {
        // This is an identity check against the shared EMPTY instance. An equal but distinct
        // PaletteData is still looked up.
        if (data == YMKPrimitiveData.PaletteData.EMPTY) {
            return Collections.emptyList();
        }

        List<YMKPrimitiveData.ColorData> colors = data.getColors();
        // Colors are loaded once and cached on data. If the database returns no colors, the lookup
        // repeats on every call.
        if (CollectionUtils.isEmpty(colors)) {
            colors = getMaskList(data.getGuid(), context);
            data.setColors(colors);
        }

        return colors;
    }

    public static Single<List<MakeupCollectionSubItem>> loadAllTemplatesAsync() {
        return Single.zip(
                loadCollectionSubItems(),
                InplaceHelper.syncAndNotify().e(PromotionHelper.getCollectionTask()).g(Single.fromCallable(PanelDataCenter::getIapProductIds)),
                PanelDataCenter::excludeOwned);
    }

    @WorkerThread
    public static int getStoredInt(@NonNull String parentGuid, @NonNull String key,
            NetworkTaskHelper.NetworkTaskContext context) {
        final String value = PatternLookup.getValue(YmkDatabase.getReadableDatabaseFor(context), parentGuid, key);
        // A missing or empty value gives -1. A non-numeric value throws NumberFormatException.
        if (value != null && !value.isEmpty()) {
            return Integer.parseInt(value);
        }
        return -1;
    }

    public static List getEffectFilterIds(final String effectGuid) throws Exception {
        Collection<Pair<String, String>> pairs = FavoriteLookDao.queryPairs(YmkDatabase.getReadableDatabase2(), "effect_filter");
        List ids = new ArrayList();
        for (Pair<String, String> p : pairs) {
            ZendeMex.ColorSettings filter = ZendeMex.ColorSettings.fromJson(p.second);
            if (filter != null &&
                    TextUtils.equals(effectGuid, filter.getPackGuid())) {
                ids.add(p.first);
            }
        }
        return ids;
    }

    //Restore  download templates
    public static void restoreDownloadTemplates2(SQLiteDatabase db, String path) {
        // listFiles returns null when path is not a directory or cannot be read. The search
        // recurses through all subfolders and handles each makeup_template.xml it finds on its
        // own.
        File[] files = new File(path).listFiles();
        if (null == files) {
            Log.debug(TAG, "restoreDownloadTemplates no download templates under path: " + path);
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                restoreDownloadTemplates2(db, file.getAbsolutePath());
            } else if ("makeup_template.xml".equals(file.getName())) {
                readDownloadTemplate(db, file);
            }
        }
    }

    public static Completable applyPayloadAsync(IAPWebStoreHelper.Payload payload, String collectionAndPurchaseId) {
        return Completable.fromRunnable(() -> saveSubItemAsync(payload, collectionAndPurchaseId)).R(YmkDatabase.queryScheduler);
    }

    @WorkerThread
    @NonNull
    public static List<YMKPrimitiveData.ColorData> getSourceMasks(@NonNull BeautyMode mode) {
        final ImmutableList<YMKPrimitiveData.SourceType> downloadTypes = ImmutableList.of(
                YMKPrimitiveData.SourceType.DEFAULT,
                YMKPrimitiveData.SourceType.DOWNLOAD,
                YMKPrimitiveData.SourceType.MAKEUP_COLLECTION,
                YMKPrimitiveData.SourceType.MAKEUP_PREMIUM);

        // Only these four source types are included. Colors from other sources are never returned.
        return TemplateUtils.toColorDataList(ColorListDao.queryByTypes(YmkDatabase.getReadableDatabase2(),
                TemplateConsts.toTagName(mode),
                Lists.transform(downloadTypes, Enum::name).toArray(new String[0])));
    }

    public static String getGuid(final String productId) throws Exception {
        // This throws IndexOutOfBoundsException when no effect pack matches productId. Only the
        // first match's guid is returned.
        return EffectPackItemInfoDao.INSTANCE
                .getByPackGuids(YmkDatabase.getReadableDatabase2(), Collections.singleton(productId))
                .get(0).guid;
    }

    public static void applyTemplateChanges(final List<String> lookGuids,
            final List<String> packGuids,
            final List<String> colorSetGuids,
            final List<String> skuGuids,
            NetworkTaskHelper.NetworkTaskContext context) {
        // The look order is saved before any palettes or patterns are removed. The SKU step is
        // skipped when the list is empty.
        saveLookOrder(lookGuids);

        for (String guid : packGuids) {
            removePaletteById(guid);
        }

        for (String guid : colorSetGuids) {
            removePatternById(guid);
        }

        if (!CollectionUtils.isEmpty(skuGuids)) {
            SkuManager2.unmarkSkusDeleted(skuGuids, context);
        }
    }

    @NonNull
    public static Completable finalizePayloadAsync(@NonNull IAPWebStoreHelper.Payload payload) {
        return Completable.fromRunnable(() -> saveCollectionAsync(payload)).R(YmkDatabase.queryScheduler);
    }

    @NonNull
    public static Single<List<YMKPrimitiveData.ColorData>> loadMasksAsync(@NonNull YMKPrimitiveData.PaletteData data,
            NetworkTaskHelper.NetworkTaskContext context) {
        // If colors are already cached, they are returned at once. Otherwise they are loaded and
        // then stored on data by loadEffectMasks.
        final List<YMKPrimitiveData.ColorData> colors = data.getColors();
        if (!CollectionUtils.isEmpty(colors)) {
            return Single.just(colors);
        }

        return Single.fromCallable(() -> loadEffectMasks(data, context));
    }

    @WorkerThread
    public static boolean anyMaskUnsupported(@NonNull String lookGuid) {
        // This returns true at the first mask whose source is not the default type. An empty mask
        // list gives false.
        List<String> maskList = getNamesByKey(lookGuid);
        for (String maskId : maskList) {
            YMKPrimitiveData.LookData lookData = getColorSetSource(maskId);
            if (!isDefaultSourceType(lookData)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static SingleSource loadPairsAsync(Collection<String> addedCollection, List<String> iapArrayList, YMKPrimitiveData.SourceType[] values) throws Exception {

        return CheckPurchaseTask.instance.getCompletable()
                .W(buildPairs(addedCollection, iapArrayList, values));
    }

    public static void applyTemplateChangesSafely(final List<String> lookGuids,
            final List<String> packGuids,
            final List<String> colorSetGuids,
            final List<String> skuGuids,
            NetworkTaskHelper.NetworkTaskContext context) {
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase2();
        try {
            // All template changes run inside one transaction, and any failure is only logged.
            CursorUtils.runInTransaction(db, () -> applyTemplateChanges(lookGuids, packGuids, colorSetGuids, skuGuids, context));
        } catch (Throwable e) {
            Log.wtfThrowable(TAG, e);
        }
    }

    @WorkerThread
    public static boolean isOriginalEyebrowMode(float strength, @NonNull String palette) {
        // Strengths above 17 never count as the original eyebrow mode. A palette with no default
        // pattern does not count either.
        if (strength > 17.0F) {
            return false;
        }
        YMKPrimitiveData.PatternData data = getPaletteDefault(palette);
        if (data == null) {
            return false;
        }
        return data.getLook().getEyebrowMode() == UIEyebrowMode.EYEBROW_ORIGINAL_MODE;
    }

    @WorkerThread
    @NonNull
    public static TemplateUtils.TemplateResult addMakeupTemplate(final SQLiteDatabase db, final String folderPath, final String templateFile, final YMKPrimitiveData.SourceType sourceType) {

        final TemplateUtils.TemplateInput input = new TemplateUtils.TemplateInput();
        input.sourceType = sourceType;
        input.folderPath = folderPath;
        input.fileName = templateFile;
        final TemplateUtils.TemplateResult result = new TemplateUtils.TemplateResult();

        TemplateParser parser = new TemplateParser(db, input, result);
        parser.parse();

        // When parsing fails, the result is returned without finishTemplate, so callers must check
        // the error on the result.
        if (result.exception != null) {
            String msg = "addMakeupTemplate, folderPath=" + folderPath + ", sourceType=" + sourceType;
            Log.errorThrowable(TAG, msg, result.exception);
            return result;
        }

        return TemplateUtils.finishTemplate(db, result);
    }

    @WorkerThread
    public static String getCustomBackgroundPath(final YMKPrimitiveData.LookData look) {
        List<YMKPrimitiveData.Effect> effects = getEffectsForSource(look);
        for (YMKPrimitiveData.Effect effect : effects) {
            if (effect.getMode() == BeautyMode.BACKGROUND) {
                if (TextUtils.equals(effect.getItem().getGuid(), "Background_custom_image")) {
                    return effect.getItem().getPath();
                }
            }
        }
        // This returns an empty string, never null, when the look has no custom background effect.
        return "";
    }

    public enum SupportMode {
        EDIT("Edit"), LIVE("Live"), ALL("All");
        private final String xml;

        private SupportMode(String xml) {
            this.xml = xml;
        }

        /**
         * Matching ignores case. A null or unknown value falls back to EDIT.
         */
        public static SupportMode fromXml(String value) {
            for (SupportMode mode : values()) {
                if (mode.xml.equalsIgnoreCase(value)) {
                    return mode;
                }
            }
            return EDIT;
        }

        public String getXml() {
            return xml;
        }
    }
}
