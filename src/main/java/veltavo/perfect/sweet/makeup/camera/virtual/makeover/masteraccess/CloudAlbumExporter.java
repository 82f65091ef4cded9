/*
 * Exports an edited photo to its final brand or default path and writes a cloud-album record next
 * to it in metadataDir: a copy of the unedited image, the applied look file and a JSON description
 * of the visible makeup and reshape settings. exportInApp renders a buffer and hands it to
 * exportImageBuffer, and the in-service large-photo route writes a file and hands it to
 * exportImageFile. Both stage an image, resolve ExportParams through a future chain, save the
 * record keyed by the staged file's base name, then copy the staged file to the final path. The
 * FeatureSerializers classes turn a MakeupLookSettings into CloudAlbumDetailMetadata fields, one
 * writer per BeautyMode, and buildMetadataString drives them. The tasks started here share one
 * four-thread executor, and the singleton's currentTemplateId is read and then cleared by the save
 * steps. ensureDirectories wipes the staging folder, so exportPhoto and exportBitmap call it
 * before anything is staged.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;

import app.beauty.LookVersionRegistry;
import makeup.state.BeautifierStateHelper;
import checks.Preconditions2;

import com.torletro.beautycircle.model.CloudAlbumDetailMetadata;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageFormat;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.CloudAlbumFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.TempFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.content.dao.ImageFile;
import app.content.dao.PhotoDatabase;
import app.content.dao.MediaRecord;
import exif.ExifWriter;
import app.futures.ChainedFuture;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.imagecodec.EncodeParams;
import app.imagecodec.ImageCodec;
import app.imagecodec.ImageMetaHolder;
import app.content.LocationCache;
import app.ids.MediaStoreHelper;
import schedulers.IoScheduler;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadChecks;
import app.threading.ThreadFactories;
import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.FileUtils2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds the encoder, executor, media lookup and template id that every export path here uses.
 * getInstance returns the one instance kept in SingletonHolder; the public constructor can still
 * build others, and each gets its own four-thread pool and its own template id.
 */
public class CloudAlbumExporter {
    /**
     * Staging folder under the temp folder, resolved once when the class loads. ensureDirectories
     * deletes it with its contents and recreates it, so nothing left in it survives the start of
     * an exportPhoto or exportBitmap call.
     */
    public static final String photoSaveDir = TempFolderHelper.getTempFolder() + "/save_photo";
    /**
     * Cloud-album record folder. For a staged file with base name B, the save methods write B.jpg
     * (the original), B.mklk (the look) and B.json (the description) here, and
     * deleteMetadataByGuid removes entries by base name. ensureDirectories creates it when missing
     * but never clears it.
     */
    public static final String metadataDir = CloudAlbumFolderHelper.getCloudAlbumFolder() + "/metadata";

    /**
     * to encode buffer
     */
    public final ImageCodec imageEncoder = new ImageCodec();
    /**
     * Fixed pool of four named threads. Every AsyncTask started here, both export task classes and
     * the observeOn step in exportLargePhotoInService run on it, so at most four of these jobs run
     * at once and the rest wait in its queue.
     */
    public final ExecutorService executor = PfThreadPoolExecutor.newFixedThreadPool(4, ThreadFactories.named("CloudAlbumExporter"));
    /**
     * Template id read by saveCloudAlbumDataFromBitmap to find the look file, which then resets it
     * to the empty string. The file-based exports take a templateId argument instead and also
     * clear this field after saving, through clearTemplateId. Set it with setCurrentTemplateId
     * before a bitmap export reaches its save step.
     */
    public String currentTemplateId = "";
    /**
     * Resolves an image id to its ImageFile for exportImageFile and exportImageBuffer; a null
     * result fails those exports at once with FileNotFound.
     */
    public final PhotoDatabase repository = MediaStoreHelper.getInstance();

    /**
     * Static forwarders to instance members. The anonymous tasks and future callbacks below call
     * them with CloudAlbumExporter.this, so they act exactly like the instance methods they wrap.
     */
    public static void clearTemplateId(CloudAlbumExporter exporter) {
        exporter.clearCurrentTemplateId();
    }

    /**
     * Forwards to renderAndExport; exportPhoto calls it once the render request has produced a
     * buffer.
     */
    public static ListenableFuture exportWithOrientation(CloudAlbumExporter exporter, long imageID, UIImageOrientation orientation, String lookGuid, ImageBufferWrapper imageBuffer, boolean withLocation, String templateId) {
        return exporter.renderAndExport(imageID, orientation, lookGuid, imageBuffer, withLocation, templateId);
    }

    public static String getPhotoSaveDir() {
        return photoSaveDir;
    }

    public static ImageCodec getImageEncoder(CloudAlbumExporter exporter) {
        return exporter.imageEncoder;
    }

    /**
     * Forwards to saveCloudAlbumDataFromBitmap, which logs and swallows its own failures rather
     * than rethrowing them.
     */
    public static void saveBitmapAlbumData(CloudAlbumExporter exporter, Bitmap bitmap, File file, long width, long height, String lookGuid, MakeupLookSettings session, ExportParams exportParams) throws Throwable {
        exporter.saveCloudAlbumDataFromBitmap(bitmap, file, width, height, lookGuid, session, exportParams);
    }

    /**
     * Forwards to exportImageBuffer; exportInApp uses it with the buffer from the render request.
     */
    public static ListenableFuture exportFromBuffer(CloudAlbumExporter exporter, long imageID, String lookGuid, ImageBufferWrapper imageBuffer, String templateId) {
        return exporter.exportImageBuffer(imageID, lookGuid, imageBuffer, templateId);
    }

    /**
     * Forwards to cleanupAndFail, which deletes both files and returns a future that has already
     * failed with the given code.
     */
    public static ListenableFuture failExportWith(CloudAlbumExporter exporter, File file, File otherFile, ImageBufferWrapper imageBuffer, UIImageCodecErrorCode errorCode) {
        return exporter.cleanupAndFail(file, otherFile, imageBuffer, errorCode);
    }

    /**
     * Forwards to the static saveCloudAlbumDataFromFile from inside the export future chains,
     * where the declared Throwable is wrapped with Exceptions.toUnchecked.
     */
    public static void saveFileAlbumData(long imageID, File file, long width, long height, String lookGuid, ExportParams exportParams, String templateId) throws Throwable {
        saveCloudAlbumDataFromFile(imageID, file, width, height, lookGuid, exportParams, templateId);
    }

    /**
     * Singleton exporter for cloud album
     */
    public static class SingletonHolder {
        /**
         * Built when SingletonHolder is first used, which is the first getInstance call; Java
         * class initialization runs this exactly once, even with concurrent callers.
         */
        public static final CloudAlbumExporter INSTANCE = new CloudAlbumExporter();

        public static CloudAlbumExporter getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Options resolved for one export. In exportImageFile and exportImageBuffer they come from the
     * look's metadata name, the purchase availability of the last makeup state and two NFT checks
     * on that same state.
     */
    public static final class ExportParams {
        /**
         * When true, buildMetadataString sets actionType to NFT, and the save methods skip the
         * .mklk look file.
         */
        public final boolean nft;
        /**
         * Its hasCollection flag decides whether collection version, collection guid and premium
         * pattern ids go into the metadata.
         */
        public final IAPUtils.AvailabilityResult purchaseInfo;
        /**
         * Stored as filterGuid in the metadata. saveCloudAlbumDataFromBitmap also uses it to pick
         * the template path: SupportMode.ALL when it is empty, LIVE otherwise.
         */
        public final String filterGuid;
        /**
         * When true, no original copy and no look file are saved, and the look guid is recorded as
         * null. The export chains fill it from hasUnpurchasedNftEffects on the last makeup state.
         */
        public final boolean skipExport;

        public ExportParams(String filterGuid, IAPUtils.AvailabilityResult purchaseInfo, boolean nft, boolean skipExport) {
            this.filterGuid = filterGuid;
            this.purchaseInfo = purchaseInfo;
            this.nft = nft;
            this.skipExport = skipExport;
        }
    }

    // 序列化所有能夠被記錄的bean資訊
    public static class FeatureSerializers {
        /**
         * Returns, in input order, every serializer whose getMode equals mode, so one mode can
         * yield several. FACE_CONTOUR, for example, yields FaceContourAltSerializer and then
         * FaceContourSerializer, because both report that mode. Throws
         * UnsupportedOperationException when none match; fillAllMetadata catches it and skips the
         * mode.
         */
        public static List<FeatureSerializer> findSerializers(Iterable<FeatureSerializer> serializers, BeautyMode mode) {
            List<FeatureSerializer> ret = new ArrayList<>();
            for (FeatureSerializer serializer : serializers) {
                if (serializer.getMode() == mode) {
                    ret.add(serializer);
                }
            }
            if (CollectionUtils.isEmpty(ret)) {
                throw new UnsupportedOperationException("Can't find a FeatureSerializer");
            }
            return ret;
        }

        /**
         * Must run off the main thread, which is asserted at entry. Every serializer writes into
         * the same result object, and only the modes returned by session.getVisibleModes are
         * filled, so settings for hidden features never reach the metadata.
         */
        @WorkerThread
        public static void fillAllMetadata(MakeupLookSettings session, CloudAlbumDetailMetadata result) {
            ThreadChecks.assertWorkerThread();

            // Order matters only where several serializers share a mode, since they then run in
            // list order. All are built up front, so BlushSerializer's SKU lookup runs even when
            // blush is not a visible mode.
            Iterable<FeatureSerializer> visibleSerializers = ImmutableList.of(
                    new BlushSerializer(session, result),
                    new SkinTonerSerializer(session, result),
                    new EyeShadowSerializer(session, result),
                    new AlmeZaSerializer(session, result),
                    new EyeBrowSerializer(session, result),
                    new EyeLinesSerializer(session, result),
                    new EyeLashesSerializer(session, result),
                    new EyeLashesSerializer(session, result),
                    new LipStickSerializer(session, result),
                    new LipArtSerializer(session, result),
                    new WigSerializer(session, result),
                    new PeltaRelSerializer(session, result),
                    new EyeWearSerializer(session, result),
                    new VelleZoSerializer(session, result),
                    new NecklaceSerializer(session, result),
                    new EarringsSerializer(session, result),
                    new HatSerializer(session, result),
                    new FaceContourAltSerializer(session, result),
                    new FaceContourSerializer(session, result),
                    new FaceArtSerializer(session, result),
                    new DoubleEyelidSerializer(session, result),
                    new FaceReshapeSerializer(session, result),
                    new ChinReshapeSerializer(session, result),
                    new ChinLengthSerializer(session, result),
                    new FaceWidthSerializer(session, result),
                    new AppleCheekSerializer(session, result),
                    new FaceCheekboneSerializer(session, result),
                    new FaceJawSerializer(session, result),
                    new FaceForeheadSerializer(session, result),
                    new ContourNoseSerializer(session, result),
                    new NoseSizeSerializer(session, result),
                    new NoseLengthSerializer(session, result),
                    new NoseBridgeSerializer(session, result),
                    new NoseTipSerializer(session, result),
                    new NoseWingSerializer(session, result),
                    new NoseWidthSerializer(session, result),
                    new LipSizeSerializer(session, result),
                    new LipWidthSerializer(session, result),
                    new LipHeightSerializer(session, result),
                    new LipPeakSerializer(session, result),
                    new EyeSizeSerializer(session, result),
                    new EyeWidthSerializer(session, result),
                    new EyeHeightSerializer(session, result),
                    new EyeDistanceSerializer(session, result),
                    new EyeSlantSerializer(session, result)
            );
            for (BeautyMode mode : session.getVisibleModes()) {
                // The try covers one mode at a time. A mode with no serializer, or an exception
                // thrown by any fill such as a null setting, ends that mode only; other modes
                // still run. A feature object already created by getFeature before the failure
                // stays in result.
                try {
                    List<FeatureSerializer> serializers = findSerializers(visibleSerializers, mode);
                    for (FeatureSerializer serializer : serializers) {
                        serializer.fillMetadata();
                    }
                } catch (Throwable tr) {
                    // suppress
                }
            }
        }

        /**
         * Base for the per-feature writers. A subclass names the setting it reads (getSelection),
         * the object it fills inside metadata (getFeature, created on first call), the mode it
         * serves and where its SKU item id comes from; fillMetadata then copies ids, patterns and
         * colors across.
         */
        public abstract static class FeatureSerializer {
            public final MakeupLookSettings session;
            public final CloudAlbumDetailMetadata metadata;

            public FeatureSerializer(MakeupLookSettings makeupLookSettings, CloudAlbumDetailMetadata cloudAlbumDetailMetadata) {
                this.session = makeupLookSettings;
                this.metadata = cloudAlbumDetailMetadata;
            }

            /**
             * Writes in this order: SKU guid and item id unless the setting uses the default SKU,
             * then the pattern id as a one-element list or null when empty, then the colors.
             * Colors are written only when entries exist and the target is a ColorFeature, so
             * plain Feature targets such as hat or necklace never get colors.
             */
            public void fillMetadata() {
                MakeupLookSettings.BaseSetting selection = getSelection();
                CloudAlbumDetailMetadata.Feature feature = getFeature();
                if (!isDefaultSku()) {
                    feature.skuId = selection.getMetadata().getSkuGuid();
                    feature.skuItemId = getSkuItemId();
                }
                feature.patternGuids = !TextUtils.isEmpty(selection.getPatternId()) ? Lists.newArrayList(selection.getPatternId()) : null;
                // The color list is rebuilt from scratch on every fill. An empty or null color
                // collection leaves colors on the feature untouched.
                if (!CollectionUtils.isEmpty(getColorEntries()) && (feature instanceof CloudAlbumDetailMetadata.ColorFeature)) {
                    CloudAlbumDetailMetadata.ColorFeature colorFeature = (CloudAlbumDetailMetadata.ColorFeature) feature;
                    colorFeature.colors = new ArrayList<>();
                    for (YMKPrimitiveData.ColorData colorData : getColorEntries()) {
                        CloudAlbumDetailMetadata.Color color = new CloudAlbumDetailMetadata.Color();
                        color.rgb = TemplateUtils.toRgbInt(colorData.getRgb());
                        // Strength is truncated to int and passed as the user intensity, so the
                        // palette's own intensity is kept only when strength is -1. Shimmer is
                        // stored as 1 or 0.
                        color.intensity = computeIntensity((int) selection.getStrength(), colorData.getIntensity());
                        color.shimmer = colorData.isShimmer() ? 1 : 0;
                        colorFeature.colors.add(color);
                    }
                }
            }

            public abstract BeautyMode getMode();

            /**
             * Default color source is the setting's own color list. Blush swaps in palette
             * entries, and the two face-contour writers swap in one indexed color.
             */
            public Collection<YMKPrimitiveData.ColorData> getColorEntries() {
                return getSelection().getColors();
            }

            public abstract MakeupLookSettings.BaseSetting getSelection();

            /**
             * A user intensity of -1 means unset. With palette 80, user -1 gives 80 and user 60
             * gives 60. WigSerializer overrides this to store the complement against 100.
             */
            public int computeIntensity(int userIntensity, int paletteIntensity) {
                return userIntensity == -1 ? paletteIntensity : userIntensity;
            }

            public abstract String getSkuItemId();

            public abstract CloudAlbumDetailMetadata.Feature getFeature();

            /**
             * True when SkuManager2 treats the setting's metadata as the perfect SKU; fillMetadata
             * then writes no SKU ids for the feature.
             */
            public boolean isDefaultSku() {
                return SkuManager2.isPerfectSku(getSelection().getMetadata());
            }
        }

        // ================ 序列化器 =====================

        /**
         * 皮膚調色
         */
        public static class SkinTonerSerializer extends FeatureSerializer {

            public SkinTonerSerializer(MakeupLookSettings makeupLookSettings, CloudAlbumDetailMetadata cloudAlbumDetailMetadata) {
                super(makeupLookSettings, cloudAlbumDetailMetadata);
            }

            /**
             * Creates skin_toner on first use and returns the same object afterwards, so the
             * several getFeature calls in one fill all write into one object. Every color writer
             * below follows this pattern for its own field.
             */
            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if(this.metadata.skin_toner == null){
                    this.metadata.skin_toner = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return this.metadata.skin_toner;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.SKIN_TONER;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return this.session.getSkinToner();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getSkuItemId();
            }
        }

        /**
         * 腮紅序列化
         */
        public static class BlushSerializer extends FeatureSerializer{
            /**
             * SKU info looked up once at construction from the blush setting's SKU guid; the
             * perfect-SKU info is used when the session has no blush. getColorEntries expands the
             * palette from it.
             */
            public final SkuInfo skuInfo;

            public BlushSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);

                MakeupLookSettings.BaseSetting blush = session.getBlush();
                if (blush != null){
                    this.skuInfo = SkuManager2.getSkuDao().getSkuInfo(blush.getMetadata().getSkuGuid(), false);
                }else{
                    this.skuInfo = SkuManager2.perfectSkuInfo;
                }
            }

            /**
             * Replaces the stored blush colors with the palette entries for the chosen SKU item,
             * or returns an empty list when the setting has no colors. Each entry takes the
             * intensity of the setting's first color before computeIntensity applies strength. A
             * three-shade palette with a first color at 70 and strength -1 records three colors,
             * each at 70.
             */
            @Override
            public Collection<YMKPrimitiveData.ColorData> getColorEntries() {
                MakeupLookSettings.BaseSetting blush = getSelection();
                if (CollectionUtils.isEmpty(blush.getColors())) {
                    return Collections.emptyList();
                }
                List<YMKPrimitiveData.ColorData> paletteItems = new SkuUnit2.PaletteItem(skuInfo, blush.getSkuItemId()).getItems();
                for (YMKPrimitiveData.ColorData colorData : paletteItems) {
                    colorData.setIntensity(((YMKPrimitiveData.ColorData) blush.getColors().get(0)).getIntensity());
                }
                return paletteItems;
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if(metadata.blush == null){
                    metadata.blush = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.blush;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.BLUSH;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getBlush();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getSkuItemId();
            }
        }

        /**
         * 眼影
         */
        public static class EyeShadowSerializer extends FeatureSerializer{
            /**
             * Uses the inherited fill unchanged: eye_shadow as a ColorFeature, colors from the
             * setting, item id from the setting's SKU item id.
             */
            public EyeShadowSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_shadow == null){
                    metadata.eye_shadow = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.eye_shadow;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_SHADOW;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getEyeShadow();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getSkuItemId();
            }
        }

        /**
         * Same inherited fill as eye shadow, reading getEyeLiner and writing eye_line.
         */
        public static class EyeLinesSerializer extends FeatureSerializer{

            public EyeLinesSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_line == null){
                    metadata.eye_line = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.eye_line;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_LINES;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getEyeLiner();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getSkuItemId();
            }
        }

        /**
         * Same inherited fill, reading getEyeLashes and writing eye_lash.
         */
        public static class EyeLashesSerializer extends FeatureSerializer{

            public EyeLashesSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_lash == null){
                    metadata.eye_lash = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.eye_lash;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_LASHES;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getEyeLashes();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getSkuItemId();
            }
        }

        /**
         * 唇膏
         */
        public static class LipStickSerializer extends FeatureSerializer{
            public LipStickSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.lipstick == null){
                    // Creates a Lipstick object, which is why the cast in getLipstick holds.
                    metadata.lipstick = new CloudAlbumDetailMetadata.Lipstick();
                }
                return metadata.lipstick;
            }

            /**
             * After the common fill, records the lipstick style. The setting's style id is used
             * when present; otherwise the style whose name equals the SKU item id is looked up,
             * and its guid is stored, or null when no such style exists.
             */
            @Override
            public void fillMetadata() {
                super.fillMetadata();
                MakeupLookSettings.BaseSetting setting = getSelection();
                CloudAlbumDetailMetadata.Lipstick lipstick = this.getLipstick();
                String styleId = setting.getStyleId();
                if (TextUtils.isEmpty(styleId)){
                    YMKPrimitiveData.LipstickStyle lipstickStyle = PanelDataCenter.getLipstickStyleByName(setting.getSkuItemId());
                    styleId = (lipstickStyle != null) ? lipstickStyle.getGuid() : null;
                }
                lipstick.styleGuid = styleId;
            }

            public final CloudAlbumDetailMetadata.Lipstick getLipstick() {
                return (CloudAlbumDetailMetadata.Lipstick) this.getFeature();
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.LIP_STICK;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getLipstick();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getSkuItemId();
            }
        }

        /**
         * 唇彩
         */
        public static class LipArtSerializer extends FeatureSerializer{
            /**
             * Fills lip_art as a Lipstick object. After the common fill, its pattern list may come
             * from the face-art part of the lip-art setting.
             */
            public LipArtSerializer(MakeupLookSettings makeupLookSettings, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(makeupLookSettings, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.lip_art == null){
                    metadata.lip_art = new CloudAlbumDetailMetadata.Lipstick();
                }
                return metadata.lip_art;
            }

            @Override
            public void fillMetadata() {
                super.fillMetadata();
                // When the lip-art setting or its face-art part is null, the single pattern id
                // from the common fill stays in place.
                if(session.getLipArt() != null && session.getLipArt().getFaceArtSetting() != null) {
                    MakeupLookSettings.FaceArtSetting faceArtSetting = session.getLipArt().getFaceArtSetting();
                    // This replaces the single pattern guid set by super.fillMetadata with the
                    // face-art list. The cast requires getMaterialIds to return an ArrayList, and
                    // an empty list records null.
                    getFeature().patternGuids = !CollectionUtils.isEmpty(faceArtSetting.getMaterialIds()) ? (ArrayList) faceArtSetting.getMaterialIds() : null;
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.LIP_ART;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getLipArt();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getSkuItemId();
            }
        }

        /**
         * 假髮
         */
        public static class WigSerializer extends FeatureSerializer{

            /**
             * Wig writes into a ColorFeature and uses the pattern id as its SKU item id.
             */
            public WigSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if(this.metadata.wig == null){
                    this.metadata.wig = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return this.metadata.wig;
            }

            @Override
            public void fillMetadata() {
                super.fillMetadata();
                MakeupLookSettings.BaseSetting wigSetting = getSelection();
                getFeature();
                PanelDataCenter.getPaletteDefault(wigSetting.getPatternId());
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.WIG;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getWig();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getPatternId();
            }

            /**
             * Stores the complement against 100: strength 30 gives 70, and strength -1 with
             * palette 25 gives 75.
             */
            @Override
            public int computeIntensity(int userIntensity, int paletteIntensity) {
                return 100 - (userIntensity == -1 ? paletteIntensity : userIntensity);
            }
        }

        /**
         * 染髮
         */
        public static class PeltaRelSerializer extends FeatureSerializer{

            /**
             * Hair dye replaces the common fill, because it can record several palette items
             * instead of one SKU pair, and it may reverse the color order.
             */
            public PeltaRelSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.hair_dye == null){
                    metadata.hair_dye = new CloudAlbumDetailMetadata.PeltaRel();
                }
                return metadata.hair_dye;
            }

            @Override
            public void fillMetadata() {
                // The setting is cast to PeltaRelSetting; any other setting type throws, and
                // fillAllMetadata then skips HAIR_DYE.
                MakeupLookSettings.PeltaRelSetting setting = (MakeupLookSettings.PeltaRelSetting) getSelection();
                CloudAlbumDetailMetadata.PeltaRel peltaRel = this.getPeltaRel();
                if (!isDefaultSku()){
                    // With a second pattern id, that id is stored along with one item per palette
                    // id. Each item's SKU id and item id are taken from
                    // PanelDataCenter.getBeautyGroup. Without one, the single SKU guid and item id
                    // are stored instead. Neither branch runs for the default SKU.
                    if (!TextUtils.isEmpty(setting.getPattern2Id())) {
                        peltaRel.dalveTroId = setting.getPattern2Id();
                        peltaRel.items = new ArrayList<>();
                        for (String skuItemId : setting.getPaletteIds()) {
                            YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.getBeautyGroup(skuItemId);
                            CloudAlbumDetailMetadata.Item item = new CloudAlbumDetailMetadata.Item();
                            item.skuId = paletteData.getSkuId();
                            item.skuItemId = paletteData.getSkuItemId();
                            peltaRel.items.add(item);
                        }
                    }else {
                        peltaRel.skuId = setting.getMetadata().getSkuGuid();
                        peltaRel.skuItemId = getSkuItemId();
                    }
                }
                // Pattern handling matches the base fill: one id in a list, or null when empty.
                peltaRel.patternGuids =!TextUtils.isEmpty(setting.getPatternId()) ? Lists.newArrayList(setting.getPatternId()) : null;
                if (!CollectionUtils.isEmpty(getColorEntries())) {
                    peltaRel.colors = new ArrayList<>();
                    List<YMKPrimitiveData.ColorData> colorEntries = (List<YMKPrimitiveData.ColorData>) getColorEntries();
                    // When isColorReversed is true, colors are written back to front, so three
                    // entries are read at indices 2, 1, 0. Intensity still goes through
                    // computeIntensity, and shimmer is always 0 for hair dye.
                    boolean bUserDefined = setting.isColorReversed();
                    for (int i = 0; i < colorEntries.size(); i++) {
                        int index = bUserDefined ? (colorEntries.size() - 1 - i) : i;
                        YMKPrimitiveData.ColorData colorData = colorEntries.get(index);
                        CloudAlbumDetailMetadata.Color color = new CloudAlbumDetailMetadata.Color();
                        color.rgb = TemplateUtils.toRgbInt(colorData.getRgb());
                        color.intensity = computeIntensity((int) setting.getStrength(), colorData.getIntensity());
                        color.shimmer = 0;
                        peltaRel.colors.add(color);
                    }
                }
            }

            public final CloudAlbumDetailMetadata.PeltaRel getPeltaRel() {
                return (CloudAlbumDetailMetadata.PeltaRel) getFeature();
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.HAIR_DYE;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return this.session.getPeltaRel();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getSkuItemId();
            }
        }

        /**
         * 眉毛
         */
        public static class EyeBrowSerializer extends FeatureSerializer{

            public EyeBrowSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_brow == null){
                    metadata.eye_brow = new CloudAlbumDetailMetadata.Eyebrow();
                }
                return metadata.eye_brow;
            }

            /**
             * hiddenIntensity is copied on every fill. The five brow shape values are copied only
             * under the reshape check; without it they keep whatever the Eyebrow object already
             * held.
             */
            @Override
            public void fillMetadata() {
                super.fillMetadata();
                getEyebrow().hiddenIntensity = session.getEyebrow().getHiddenIntensity();
                // 使用者自訂的眉型才填寫
                if (session.getEyebrow().hasReshape()) {
                    getEyebrow().browdefinition = session.getEyebrow().getBrowDefinition();
                    getEyebrow().browcurvature = session.getEyebrow().getBrowCurvature();
                    getEyebrow().browthickness = session.getEyebrow().getBrowThickness();
                    getEyebrow().browpositionx = session.getEyebrow().getBrowPositionX();
                    getEyebrow().browpositiony = session.getEyebrow().getBrowPositionY();
                }
            }

            public final CloudAlbumDetailMetadata.Eyebrow getEyebrow() {
                return (CloudAlbumDetailMetadata.Eyebrow) getFeature();
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_BROW;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getEyebrow();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getSkuItemId();
            }
        }

        /**
         * 隱形眼鏡
         */
        public static class AlmeZaSerializer extends FeatureSerializer{

            public AlmeZaSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if(metadata.eye_contact == null){
                    metadata.eye_contact = new CloudAlbumDetailMetadata.AlmeZa();
                }
                return metadata.eye_contact;
            }

            /**
             * Adds the lens radius after the common fill. getSkuItemId returns the pattern id, so
             * a non-default SKU records the pattern as its item id.
             */
            @Override
            public void fillMetadata() {
                super.fillMetadata();
                getAlmeZa().radius = session.getAlmeZa().getRadius();
            }

            public final CloudAlbumDetailMetadata.AlmeZa getAlmeZa() {
                return (CloudAlbumDetailMetadata.AlmeZa) getFeature();
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_CONTACT;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getAlmeZa();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getPatternId();
            }
        }

        public static class FaceArtSerializer extends FeatureSerializer{

            public FaceArtSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.face_art == null){
                    metadata.face_art = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.face_art;
            }

            /**
             * Replaces the patternGuids set by the common fill with the face-art material id list,
             * or null when that list is empty. The raw cast needs getMaterialIds to return an
             * ArrayList.
             */
            @Override
            public void fillMetadata() {
                super.fillMetadata();
                MakeupLookSettings.FaceArtSetting faceArtSetting = session.getFaceArt();
                CloudAlbumDetailMetadata.Feature feature = getFeature();
                feature.patternGuids = !CollectionUtils.isEmpty(faceArtSetting.getMaterialIds()) ? (ArrayList) faceArtSetting.getMaterialIds() : null;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.FACE_ART;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getFaceArt();
            }

            /**
             * Face art has no SKU item id, so a non-default SKU records an empty string.
             */
            @Override
            public String getSkuItemId() {
                return "";
            }
        }

        /**
         * Inherited fill into eye_lid with an empty SKU item id.
         */
        public static class DoubleEyelidSerializer extends FeatureSerializer{
            public DoubleEyelidSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_lid == null){
                    metadata.eye_lid = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.eye_lid;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.DOUBLE_EYELID;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getDoubleEyelid();
            }

            @Override
            public String getSkuItemId() {
                return "";
            }
        }

        /**
         * 臉部輪廓
         */
        public static class FaceContourSerializer extends FeatureSerializer{

            public FaceContourSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata) {
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.face_highlight == null) {
                    metadata.face_highlight = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.face_highlight;
            }

            /**
             * Repeats the common fill with two differences: each color keeps its own intensity,
             * since strength is ignored, and shimmer is forced to 0.
             */
            @Override
            public void fillMetadata() {
                MakeupLookSettings.BaseSetting selection = getSelection();
                CloudAlbumDetailMetadata.Feature feature = getFeature();
                if(!isDefaultSku()) {
                    feature.skuId = selection.getMetadata().getSkuGuid();
                    feature.skuItemId = getSkuItemId();
                }
                feature.patternGuids =!TextUtils.isEmpty(selection.getPatternId()) ? Lists.newArrayList(selection.getPatternId()) : null;
                if (!CollectionUtils.isEmpty(getColorEntries()) && (feature instanceof CloudAlbumDetailMetadata.ColorFeature)) {
                    CloudAlbumDetailMetadata.ColorFeature colorFeature = (CloudAlbumDetailMetadata.ColorFeature) feature;
                    colorFeature.colors = new ArrayList<>();
                    for (YMKPrimitiveData.ColorData colorData : getColorEntries()) {
                        CloudAlbumDetailMetadata.Color color = new CloudAlbumDetailMetadata.Color();
                        color.rgb = TemplateUtils.toRgbInt(colorData.getRgb());
                        color.intensity = colorData.getIntensity();
                        color.shimmer = 0;
                        colorFeature.colors.add(color);
                    }
                }
            }

            /**
             * Returns at most one color, the one at getIdx. An index of -1 gives an empty list, so
             * no colors are written. An index beyond the list throws, and fillAllMetadata drops
             * the rest of the mode.
             */
            @Override
            public Collection<YMKPrimitiveData.ColorData> getColorEntries() {
                Collection<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
                final int idx = session.getFaceContour().getIdx();
                if (!CollectionUtils.isEmpty(session.getFaceContour().getColors()) && (idx >= 0)) {
                    colors.add((YMKPrimitiveData.ColorData) session.getFaceContour().getColors().get(idx));
                }
                return colors;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.FACE_CONTOUR;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getFaceContour();
            }

            @Override
            public String getSkuItemId() {
                return this.getSelection().getSkuItemId();
            }
        }

        /**
         * 臉部輪廓
         */
        public static class FaceContourAltSerializer extends FeatureSerializer{

            /**
             * Same logic as FaceContourSerializer, but it reads getFaceContourAlt and writes
             * face_contour, while the other writes face_highlight.
             */
            public FaceContourAltSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata) {
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.face_contour == null) {
                    metadata.face_contour = new CloudAlbumDetailMetadata.ColorFeature();
                }
                return metadata.face_contour;
            }

            @Override
            public void fillMetadata() {
                MakeupLookSettings.BaseSetting selection = getSelection();
                CloudAlbumDetailMetadata.Feature feature = getFeature();
                if(!isDefaultSku()) {
                    feature.skuId = selection.getMetadata().getSkuGuid();
                    feature.skuItemId = getSkuItemId();
                }
                feature.patternGuids =!TextUtils.isEmpty(selection.getPatternId()) ? Lists.newArrayList(selection.getPatternId()) : null;
                if (!CollectionUtils.isEmpty(getColorEntries()) && (feature instanceof CloudAlbumDetailMetadata.ColorFeature)) {
                    CloudAlbumDetailMetadata.ColorFeature colorFeature = (CloudAlbumDetailMetadata.ColorFeature) feature;
                    colorFeature.colors = new ArrayList<>();
                    for (YMKPrimitiveData.ColorData colorData : getColorEntries()) {
                        CloudAlbumDetailMetadata.Color color = new CloudAlbumDetailMetadata.Color();
                        color.rgb = TemplateUtils.toRgbInt(colorData.getRgb());
                        color.intensity = colorData.getIntensity();
                        color.shimmer = 0;
                        colorFeature.colors.add(color);
                    }
                }
            }

            @Override
            public Collection<YMKPrimitiveData.ColorData> getColorEntries() {
                Collection<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
                final int idx = session.getFaceContourAlt().getIdx();
                if (!CollectionUtils.isEmpty(session.getFaceContourAlt().getColors()) && (idx >= 0)) {
                    colors.add((YMKPrimitiveData.ColorData) session.getFaceContourAlt().getColors().get(idx));
                }
                return colors;
            }

            /**
             * Reports FACE_CONTOUR like FaceContourSerializer, so both run when that mode is
             * visible, this one first by list order.
             */
            @Override
            public BeautyMode getMode() {
                return BeautyMode.FACE_CONTOUR;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getFaceContourAlt();
            }

            @Override
            public String getSkuItemId() {
                return this.getSelection().getSkuItemId();
            }
        }

        /**
         * 帽子
         */
        public static class HatSerializer extends FeatureSerializer{

            /**
             * Plain Feature with no colors. The pattern id serves as the SKU item id, as it does
             * for earrings, necklace, hair band and eye wear below.
             */
            public HatSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.hat == null){
                    metadata.hat = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.hat;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.HAT;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getHat();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getPatternId();
            }
        }

        /**
         * 耳環
         */
        public static class EarringsSerializer extends FeatureSerializer {

            /**
             * Same plain-Feature pattern as hat, writing earrings.
             */
            public EarringsSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.earrings == null){
                    metadata.earrings = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.earrings;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EARRINGS;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getEarrings();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getPatternId();
            }
        }

        /**
         * 項鍊
         */
        public static class NecklaceSerializer extends FeatureSerializer{

            /**
             * Same plain-Feature pattern, writing necklace.
             */
            public NecklaceSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.necklace == null){
                    metadata.necklace = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.necklace;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.NECKLACE;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getNecklace();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getPatternId();
            }
        }

        /**
         * 頭髮飾
         */
        public static class VelleZoSerializer extends FeatureSerializer{

            /**
             * Same plain-Feature pattern for HAIR_BAND, reading getVelleZo and writing hair_band.
             */
            public VelleZoSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.hair_band == null){
                    metadata.hair_band = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.hair_band;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.HAIR_BAND;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return session.getVelleZo();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getPatternId();
            }
        }

        /**
         * 眼鏡
         */
        public static class EyeWearSerializer extends FeatureSerializer{

            /**
             * Same plain-Feature pattern, writing eye_wear.
             */
            public EyeWearSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(session, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                if (metadata.eye_wear == null){
                    metadata.eye_wear = new CloudAlbumDetailMetadata.Feature();
                }
                return metadata.eye_wear;
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_WEAR;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return this.session.getEyeWear();
            }

            @Override
            public String getSkuItemId() {
                return getSelection().getPatternId();
            }
        }

        // ================= 臉部輪廓 ===========================

        /**
         * 臉寬
         */
        public static class FaceWidthSerializer extends ReshapeSerializer{
            public FaceWidthSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Creates and fills face_width only when the session value passes isIntSetNonZero.
             * Otherwise the field stays null and is left out of the JSON. Each reshape writer
             * below follows this rule for its own field.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getFaceWidth())){
                    if (metadata.face_width == null){
                        metadata.face_width = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.face_width.intensity = session.getFaceWidth();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.FACE_WIDTH;
            }
        }

        /**
         * 蘋果肌
         */
        public static class AppleCheekSerializer extends ReshapeSerializer{
            public AppleCheekSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Uses isNonZero rather than isIntSetNonZero, as do the cheekbone, jaw and
             * contour-nose writers. Apple cheek is written to face_cheek.
             */
            @Override
            public void fillMetadata() {
                if (MakeupLookSettings.isNonZero(session.getAppleCheek())) {
                    if (metadata.face_cheek == null) {
                        metadata.face_cheek = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.face_cheek.intensity = session.getAppleCheek();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.APPLE_CHEEK;
            }
        }

        /**
         * 顴骨
         */
        public static class FaceCheekboneSerializer extends ReshapeSerializer{
            public FaceCheekboneSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Cheekbone intensity, gated by isNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isNonZero(session.getFaceCheekbone())){
                    if (metadata.face_cheekbone == null){
                        metadata.face_cheekbone = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.face_cheekbone.intensity = session.getFaceCheekbone();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.FACE_CHEEKBONE;
            }
        }

        /**
         * 下顎
         */
        public static class FaceJawSerializer extends ReshapeSerializer{
            public FaceJawSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Jaw intensity, gated by isNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isNonZero(session.getFaceJaw())){
                    if (metadata.face_jaw == null){
                        metadata.face_jaw = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.face_jaw.intensity = session.getFaceJaw();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.FACE_JAW;
            }
        }

        /**
         * 額頭
         */
        public static class FaceForeheadSerializer extends ReshapeSerializer{
            public FaceForeheadSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Forehead intensity, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getFaceForehead())){
                    if (metadata.face_forehead == null){
                        metadata.face_forehead = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.face_forehead.intensity = session.getFaceForehead();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.FACE_FOREHEAD;
            }
        }

        /**
         * 下巴長度
         */
        public static class ChinLengthSerializer extends ReshapeSerializer{
            public ChinLengthSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Chin length, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getChinLength())){
                    if (metadata.chin_length == null){
                        metadata.chin_length = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.chin_length.intensity = session.getChinLength();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.CHIN_LENGTH;
            }
        }

        /**
         * 下巴形狀
         */
        public static class ChinReshapeSerializer extends ReshapeSerializer{
            public ChinReshapeSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Center, left and right values are checked and written on their own, so any subset of
             * chin_reshape, chin_reshape_left and chin_reshape_right may appear.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero( session.getChinReshape())){
                    if (metadata.chin_reshape == null){
                        metadata.chin_reshape = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.chin_reshape.intensity = session.getChinReshape();
                }

                if(MakeupLookSettings.isIntSetNonZero(session.getChinReshapeLeft())){
                    if(metadata.chin_reshape_left == null){
                        metadata.chin_reshape_left = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.chin_reshape_left.intensity = session.getChinReshapeLeft();
                }
                if(MakeupLookSettings.isIntSetNonZero(session.getChinReshapeRight())){
                    if(metadata.chin_reshape_right == null){
                        metadata.chin_reshape_right = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.chin_reshape_right.intensity = session.getChinReshapeRight();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.CHIN_RESHAPE;
            }
        }

        /**
         * 臉型
         */
        public static class FaceReshapeSerializer extends ReshapeSerializer{
            public FaceReshapeSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Same three independent checks as the chin writer; the fields are face_reshaper,
             * face_reshaper_left and face_reshaper_right.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getFaceReshape())){
                    if(metadata.face_reshaper == null){
                        metadata.face_reshaper = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.face_reshaper.intensity = session.getFaceReshape();
                }
                if(MakeupLookSettings.isIntSetNonZero(session.getFaceReshapeLeft())){
                    if(metadata.face_reshaper_left == null){
                        metadata.face_reshaper_left = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.face_reshaper_left.intensity = session.getFaceReshapeLeft();
                }
                if(MakeupLookSettings.isIntSetNonZero(session.getFaceReshapeRight())){
                    if(metadata.face_reshaper_right == null){
                        metadata.face_reshaper_right = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.face_reshaper_right.intensity = session.getFaceReshapeRight();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.FACE_RESHAPE;
            }
        }

        /**
         * Base for reshape writers that store one intensity straight on metadata. Its getFeature,
         * getSelection and getSkuItemId return null, so every subclass overrides fillMetadata, and
         * the inherited fill, which would call them, is never reached.
         */
        public abstract static class ReshapeSerializer extends FeatureSerializer{

            public ReshapeSerializer(MakeupLookSettings makeupLookSettings, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){
                super(makeupLookSettings, cloudAlbumDetailMetadata);
            }

            @Override
            public CloudAlbumDetailMetadata.Feature getFeature() {
                return null;
            }

            @Override
            public MakeupLookSettings.BaseSetting getSelection() {
                return null;
            }

            @Override
            public String getSkuItemId() {
                return null;
            }
        }

        /**
         * 鼻子修容序列化器
         */
        public static class ContourNoseSerializer extends ReshapeSerializer{
            public ContourNoseSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * The value is cast to int before both the check and the store, so any fraction is
             * dropped; 0.7 becomes 0 and is not recorded. It is written to nose_enhancement.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isNonZero((int) session.getContourNose())){
                    if(metadata.nose_enhancement == null){
                        metadata.nose_enhancement = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.nose_enhancement.intensity = (int) session.getContourNose();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.CONTOUR_NOSE;
            }
        }

        /**
         * 鼻子大小序列化器
         */
        public static class NoseSizeSerializer extends ReshapeSerializer{
            public NoseSizeSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Nose size, gated by isIntSetNonZero, written to nose_size.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getNoseSize())){
                    if(metadata.nose_size == null){
                        metadata.nose_size = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.nose_size.intensity = session.getNoseSize();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.NOSE_SIZE;
            }
        }

        /**
         * 鼻子長度序列化器
         */
        public static class NoseLengthSerializer extends ReshapeSerializer{
            public NoseLengthSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * NOSE_LENGTH is written to nose_lift.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getNoseLength())){
                    if(metadata.nose_lift == null){
                        metadata.nose_lift = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.nose_lift.intensity = session.getNoseLength();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.NOSE_LENGTH;
            }
        }

        /**
         * 鼻樑序列化器
         */
        public static class NoseBridgeSerializer extends ReshapeSerializer{
            public NoseBridgeSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Nose bridge, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getNoseBridge())){
                    if(metadata.nose_bridge == null){
                        metadata.nose_bridge = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.nose_bridge.intensity = session.getNoseBridge();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.NOSE_BRIDGE;
            }
        }

        /**
         * 鼻頭序列化器
         */
        public static class NoseTipSerializer extends ReshapeSerializer{
            public NoseTipSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Nose tip, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getNoseTip())){
                    if (metadata.nose_tip == null){
                        metadata.nose_tip = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.nose_tip.intensity = session.getNoseTip();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.NOSE_TIP;
            }
        }

        /**
         * 鼻翼寬度
         */
        public static class NoseWingSerializer extends ReshapeSerializer{
            public NoseWingSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Nose wing, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getNoseWing())){
                    if (metadata.nose_wing == null){
                        metadata.nose_wing = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.nose_wing.intensity = session.getNoseWing();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.NOSE_WING;
            }
        }

        /**
         * 鼻型寬度
         */
        public static class NoseWidthSerializer extends ReshapeSerializer{
            public NoseWidthSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Nose width, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getNoseWidth())){
                    if (metadata.nose_width == null){
                        metadata.nose_width = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.nose_width.intensity = session.getNoseWidth();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.NOSE_WIDTH;
            }
        }

        // ============ ^ 臉部輪廓 ^ ==========================

        /**
         * 眼睛大小
         */
        public static class EyeSizeSerializer extends ReshapeSerializer{
            public EyeSizeSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * EYE_SIZE reads getEyeEnlarger and the two per-side sizes, each checked on its own,
             * and writes eye_enlarge, eye_enlarge_left and eye_enlarge_right.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getEyeEnlarger())){
                    if (metadata.eye_enlarge == null){
                        metadata.eye_enlarge = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.eye_enlarge.intensity = session.getEyeEnlarger();
                }
                if(MakeupLookSettings.isIntSetNonZero(session.getEyeSizeLeft())){
                    if (metadata.eye_enlarge_left == null){
                        metadata.eye_enlarge_left = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.eye_enlarge_left.intensity = session.getEyeSizeLeft();
                }
                if(MakeupLookSettings.isIntSetNonZero(session.getEyeSizeRight())){
                    if (metadata.eye_enlarge_right == null){
                        metadata.eye_enlarge_right = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.eye_enlarge_right.intensity = session.getEyeSizeRight();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_SIZE;
            }
        }

        /**
         * 眼睛寬度
         */
        public static class EyeWidthSerializer extends ReshapeSerializer{
            public EyeWidthSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Eye width, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getEyeWidth())){
                    if (metadata.eye_width == null){
                        metadata.eye_width = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.eye_width.intensity = session.getEyeWidth();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_WIDTH;
            }
        }

        /**
         * 眼睛高度
         */
        public static class EyeHeightSerializer extends ReshapeSerializer{
            public EyeHeightSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Eye height, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getEyeHeight())){
                    if (metadata.eye_height == null){
                        metadata.eye_height = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.eye_height.intensity = session.getEyeHeight();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_HEIGHT;
            }
        }

        /**
         * 眼睛距離
         */
        public static class EyeDistanceSerializer extends ReshapeSerializer{
            public EyeDistanceSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Eye distance, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getEyeDistance())){
                    if (metadata.eye_distance == null){
                        metadata.eye_distance = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.eye_distance.intensity = session.getEyeDistance();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_DISTANCE;
            }
        }

        /**
         * 眼睛角度
         */
        public static class EyeSlantSerializer extends ReshapeSerializer{
            public EyeSlantSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * EYE_SLANT reads getEyeAngle and writes eye_slant.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getEyeAngle())){
                    if (metadata.eye_slant == null){
                        metadata.eye_slant = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.eye_slant.intensity = session.getEyeAngle();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.EYE_SLANT;
            }
        }

        /**
         * 嘴巴大小
         */
        public static class LipSizeSerializer extends ReshapeSerializer{
            public LipSizeSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * LIP_SIZE is written to lip_reshape.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getLipSize())){
                    if (metadata.lip_reshape == null){
                        metadata.lip_reshape = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.lip_reshape.intensity = session.getLipSize();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.LIP_SIZE;
            }
        }

        /**
         * 嘴巴寬度
         */
        public static class LipWidthSerializer extends ReshapeSerializer{
            public LipWidthSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Lip width, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getLipWidth())){
                    if (metadata.lip_width == null){
                        metadata.lip_width = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.lip_width.intensity = session.getLipWidth();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.LIP_WIDTH;
            }
        }

        /**
         * 嘴巴高度
         */
        public static class LipHeightSerializer extends ReshapeSerializer{
            public LipHeightSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Overall, upper and lower lip height are checked on their own, so any subset of the
             * three fields may appear.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getLipHeight())){
                    if (metadata.lip_height == null){
                        metadata.lip_height = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.lip_height.intensity = session.getLipHeight();
                }
                if(MakeupLookSettings.isIntSetNonZero(session.getLipHeightUpper())){
                    if (metadata.lip_height_upper == null){
                        metadata.lip_height_upper = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.lip_height_upper.intensity = session.getLipHeightUpper();
                }
                if(MakeupLookSettings.isIntSetNonZero(session.getLipHeightLower())){
                    if (metadata.lip_height_lower == null){
                        metadata.lip_height_lower = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.lip_height_lower.intensity = session.getLipHeightLower();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.LIP_HEIGHT;
            }
        }

        /**
         * 嘴巴突起
         */
        public static class LipPeakSerializer extends ReshapeSerializer{
            public LipPeakSerializer(MakeupLookSettings session, CloudAlbumDetailMetadata cloudAlbumDetailMetadata){super(session, cloudAlbumDetailMetadata);}
            /**
             * Lip peak, gated by isIntSetNonZero.
             */
            @Override
            public void fillMetadata() {
                if(MakeupLookSettings.isIntSetNonZero(session.getLipPeak())){
                    if (metadata.lip_peak == null){
                        metadata.lip_peak = new CloudAlbumDetailMetadata.Reshape();
                    }
                    metadata.lip_peak.intensity = session.getLipPeak();
                }
            }

            @Override
            public BeautyMode getMode() {
                return BeautyMode.LIP_PEAK;
            }
        }

        // ================ ^序列化器 =====================
    }

    /**
     * Sets the id that the next saveCloudAlbumDataFromBitmap uses to find the look file. That call
     * clears it, and the file export chains clear it as well.
     */
    public void setCurrentTemplateId(String templateId) {
        this.currentTemplateId = templateId;
    }

    public String getCurrentTemplateId() {
        return this.currentTemplateId;
    }

    /**
     * Installs an ExportStreamFactory bound to this exporter on imageEncoder, before any encode in
     * this class can run.
     */
    public CloudAlbumExporter() {
        imageEncoder.setOutputStreamFactory(new ExportStreamFactory(this));
    }

    public static CloudAlbumExporter getInstance() {
        return CloudAlbumExporter.SingletonHolder.getInstance();
    }

    public final void clearCurrentTemplateId() {
        this.currentTemplateId = "";
    }

    /**
     * Deletes the staging folder and all its contents, then recreates it, and creates the metadata
     * folder if absent. The short-circuits skip mkdirs when a folder already exists. Returns false
     * when either folder still cannot be made, which callers turn into a MakeDirs error.
     */
    public static boolean ensureDirectories() {
        File toSaveDir = new File(photoSaveDir);
        File metaDataDir = new File(metadataDir);

        // 刪除掉暫存空間
        FileUtils2.deleteRecursively(toSaveDir);
        return ((toSaveDir.exists() || toSaveDir.mkdirs())
                && (metaDataDir.exists() || metaDataDir.mkdirs()));
    }

    public static void deleteMetadataByGuid(@NonNull final String guid) {
        FilenameFilter fileFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Matches on base name ignoring case, so for guid B the files B.jpg, B.mklk and
                // B.json all match; directories are removed recursively.
                return guid.equalsIgnoreCase(
                        FileUtils2.getBaseName(new File(name)));
            }
        };

        File metaDataDir = new File(metadataDir);
        File[] toDeletes = metaDataDir.listFiles(fileFilter);
        // listFiles returns null when the folder is missing or cannot be read, and then nothing is
        // deleted.
        if (toDeletes == null) {
            return;
        }
        for (File toDelete : toDeletes) {
            FileUtils2.deleteRecursively(toDelete);
        }
    }

    /**
     * Builds the JSON description for one export. Order matters: the collection branch may set
     * actionType to MkCollection, then NFT overwrites it, then the feature serializers, color
     * effect and background are added before toString produces the string.
     */
    @WorkerThread
    public static String buildMetadataString(
            final MakeupLookSettings session,
            @Nullable final String lookGuid,
            @NonNull final ExportParams toExport, long width, long height) {
        ThreadChecks.assertWorkerThread();

        CloudAlbumDetailMetadata result = new CloudAlbumDetailMetadata();
        // makeupVer and lookGuid come from a lookGuid that may be null; skipExport exports pass
        // null here.
        result.makeupVer = LookVersionRegistry.formatLookVersion(lookGuid);
        result.lookGuid = lookGuid;
        result.filterGuid = toExport.filterGuid;
        // photoInfo and its after block must already exist on a new CloudAlbumDetailMetadata. Only
        // width and height are set here, cast from long to int.
        Preconditions2.checkNotNull(result.photoInfo);
        Preconditions2.checkNotNull(result.photoInfo.after);
        CloudAlbumDetailMetadata.PhotoInfo.After after = result.photoInfo.after;
        after.width = (int) width;
        after.height = (int) height;

        final IAPUtils.AvailabilityResult purchaseInfo = toExport.purchaseInfo;
        // Collection fields are added only for a collection purchase. CoGuid and premiumPatterns
        // stay unset when their sources are empty.
        if (purchaseInfo.hasCollection) {
            result.CoVer = LookVersionRegistry.formatCachedVersion(lookGuid);
            result.actionType = "MkCollection";
            if (!TextUtils.isEmpty(purchaseInfo.collectionGuid)) {
                result.CoGuid = purchaseInfo.collectionGuid;
            }
            List<String> allPatternIds = IAPUtils.getAvailableEffectIds(session);
            if (!CollectionUtils.isEmpty(allPatternIds)) {
                result.premiumPatterns = allPatternIds;
            }
        }

        // Checked after the collection branch, so an NFT export records NFT even when a collection
        // is also present.
        if (toExport.nft) {
            result.actionType = "NFT";
        }

        FeatureSerializers.fillAllMetadata(session, result);
        // Pack guid is recorded only when pack info exists; the item guid may still be null.
        if (session.getColorEffect() != null && session.getColorEffect().getPackInfo() != null){
            result.packGuid = session.getColorEffect().getPackInfo().guid;
            result.itemGuid = session.getColorEffect().getItemInfo() != null ? session.getColorEffect().getItemInfo().guid : null;
        }
        if (session.getBackground() != null && session.getBackground().getBackgroundInfo() != null){
            result.bgGuid = session.getBackground().getBackgroundInfo().guid;
            // bgVer is the string form of the float 2, which is "2.0".
            result.bgVer = String.valueOf(2f);
        }

        return result.toString();
    }

    /**
     * Saves the cloud-album record for a staged file, using the last makeup state. It writes B.jpg
     * from the original image and B.mklk from the template file unless skipped, then B.json with
     * the ExtraUploadDesc holding paths and metadata. Any failure is logged and swallowed, so
     * callers see a normal return.
     */
    @WorkerThread
    public static void saveCloudAlbumDataFromFile(final long imageId,
                                                  final File srcFile,
                                                  long width,
                                                  long height,
                                                  @Nullable String lookGuid,
                                                  @NonNull final ExportParams exportParams,
                                                  @Nullable String templateId) throws Throwable {
        try {
            CloudAlbumService.ExtraUploadDesc extra = new CloudAlbumService.ExtraUploadDesc();
            final String srcPath = srcFile.getPath();
            // Every record file is named after this base name, so a later export whose staged file
            // has the same name overwrites the earlier record.
            final String baseName = FileUtils2.getBaseNameFromPath(srcPath);
            final MakeupLookSettings session = BeautifierStateHelper.getLastMakeupState();
            final String appliedLookGuid;
            // A skipped export saves no original and records a null look guid, which also rules
            // out the look file below.
            if (exportParams.skipExport) {
                appliedLookGuid = null;
            } else {
                final String origPath = metadataDir + "/" + baseName + ".jpg";
                extra.origPath = origPath;
                // Waits up to 10 seconds for the original copy. A timeout or copy failure throws,
                // which skips the look file and the JSON.
                saveOriginalImage(imageId, origPath).get(10, TimeUnit.SECONDS);
                appliedLookGuid = lookGuid;
            }
            // 有套用妝容且非NFT、非略過匯出時，才需要儲存look檔案
            if (!TextUtils.isEmpty(appliedLookGuid)
                    && !exportParams.nft
                    && !exportParams.skipExport) {
                // Moves the template's look file into metadataDir as B.mklk. The template path is
                // looked up with no SupportMode and the given templateId; the rename result is not
                // checked.
                File file = new File(TemplateUtils.getTemplatePath(session, null, templateId));
                File dest = new File(metadataDir, baseName + ".mklk");
                file.renameTo(dest);
                extra.lookPath = dest.getPath();
            }

            // width and height are the staged image's size and end up in photoInfo.after.
            String metadata = buildMetadataString(session, appliedLookGuid, exportParams, width, height);
            extra.metadata = metadata;

            File metadataFile = new File(metadataDir, baseName + ".json");
            // The JSON is written last, so an exception in any earlier step leaves no B.json.
            Files.asCharSink(metadataFile, Charsets.UTF_8).write(extra.toString());
        } catch (Throwable tr) {
            Log.errorThrowable("CloudAlbumExporter", "saveCloudAlbumData", tr);
        }
    }

    /**
     * Bitmap counterpart of saveCloudAlbumDataFromFile. The caller supplies the session, the
     * original is encoded from the given bitmap, and the look file path comes from
     * currentTemplateId. As in the file variant, failures are logged and not rethrown.
     */
    @WorkerThread
    public final void saveCloudAlbumDataFromBitmap(Bitmap bitmap, final File srcFile, long width, long height, @Nullable String lookGuid, MakeupLookSettings session,
                                                   @NonNull final ExportParams exportParams) throws Throwable {
        try {
            CloudAlbumService.ExtraUploadDesc extra = new CloudAlbumService.ExtraUploadDesc();
            final String srcPath = srcFile.getPath();
            final String baseName = FileUtils2.getBaseNameFromPath(srcPath);
            final String appliedLookGuid;
            if (exportParams.skipExport) {
                appliedLookGuid = null;
            } else {
                final String origPath = metadataDir + "/" + baseName + ".jpg";
                extra.origPath = origPath;
                // 儲存原始圖片
                saveBitmapToFile(bitmap, origPath).get(10, TimeUnit.SECONDS);
                appliedLookGuid = lookGuid;
            }
            // 有套用妝容且非NFT、非略過匯出時，才需要儲存look檔案
            if (!TextUtils.isEmpty(appliedLookGuid)
                    && !exportParams.nft
                    && !exportParams.skipExport) {
                // SupportMode is ALL when no filter guid was given and LIVE otherwise, combined
                // with the current template id.
                File file = new File(TemplateUtils.getTemplatePath(session,
                        TextUtils.isEmpty(exportParams.filterGuid) ? PanelDataCenter.SupportMode.ALL : PanelDataCenter.SupportMode.LIVE,
                        getCurrentTemplateId()));
                // Cleared as soon as the path is built, so the next bitmap export starts from the
                // empty id unless it is set again.
                clearCurrentTemplateId();
                File dest = new File(metadataDir, baseName + ".mklk");
                file.renameTo(dest);
                extra.lookPath = dest.getPath();
            }

            String metadata = buildMetadataString(session, appliedLookGuid, exportParams, width, height);
            extra.metadata = metadata;

            File metadataFile = new File(metadataDir, baseName + ".json");
            Files.asCharSink(metadataFile, Charsets.UTF_8).write(extra.toString());
        } catch (Throwable tr) {
            Log.errorThrowable("CloudAlbumExporter", "saveCloudAlbumData", tr);
        }
    }

    /**
     * Writes the unedited image to savePath. With no live edit session for imageID, the
     * media-store file is copied synchronously and an already completed future is returned; a
     * failed copy throws IOException. Otherwise the current session's buffer is exported through
     * the app Exporter, and the future completes from its callback.
     */
    public static ListenableFuture<File> saveOriginalImage(long imageID, String savePath) throws IOException {
        SettableFuture<File> future = SettableFuture.create();

        if (!ViewEngine.ImageSessions.hasImage(imageID)) {
            File srcFile = new File(MediaStoreHelper.getInstance().getImagePath(imageID));
            File toDest = new File(savePath);
            FileUtils2.copyFile(srcFile, toDest);
            return Futures.immediateFuture(toDest);
        }

        SessionState current = StatusManager.getDefault().getCurrentSession().getCurrentSessionState();
        ImageStateInfo imageStateInfo = current != null ? current.getImageStateInfo() : null;
        ImageBufferWrapper sourceBuffer = current != null ? current.getImageBuffer() : null;
        // The current session must have image state and a buffer with native data; otherwise this
        // throws directly instead of failing the future.
        if (imageStateInfo == null || sourceBuffer == null || sourceBuffer.getBuffer() == null) {
            throw new IllegalStateException("Buffer of CompareState is null");
        }
        // The request uses the current session's image id, not the imageID argument.
        Exporter.ExportRequest request = ViewEngine.getInstance().createExportRequest(imageStateInfo.imageId);
        FutureCallbacks.addCallback(Globals.getInstance().getExporter().export(imageStateInfo.orientation, sourceBuffer, savePath, request), new FutureCallback<Exporter.ExportResult>() {
            @Override
            public void onSuccess(Exporter.ExportResult result) {
                future.set(result.getFile());
            }

            @Override
            public void onFailure(Throwable t) {
                // Any export failure completes the future with an IOException carrying the cause's
                // text.
                String errorMsg = "saveOriginalImageToSandbox get error, error: " + t;
                future.setException(new IOException(errorMsg));
            }
        });
        return future;
    }

    /**
     * Encodes a bitmap on the shared executor as a quality-100 JPEG with no rotation. Returns a
     * future that completes with the file, or with an IOException naming the codec error code.
     */
    public final ListenableFuture<File> saveBitmapToFile(Bitmap toSave, String savePath) throws IOException {
        SettableFuture<File> future = SettableFuture.create();
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... v) {
                ImageBufferWrapper wrapper = new ImageBufferWrapper();
                wrapper.setBitmap(toSave);

                CImageBuffer buffer = wrapper.getBuffer();
                EncodeParams encodeParams = new EncodeParams(100, UIImageOrientation.ImageRotate0);
                File destFile = new File(savePath);
                ExifWriter writer = null;
                // Location EXIF is added only when the camera GPS setting is on and a cached
                // location exists; otherwise writer stays null and no EXIF is written.
                if (QuickLaunchPreferenceHelper.isCameraSettingGps()) {
                    Location loc = LocationCache.getInstance().getLastLocation();
                    if (loc != null) {
                        final Exporter.GpsInfo gpsInfo = new Exporter.GpsInfo();
                        gpsInfo.hasGps = true;
                        gpsInfo.latitude = loc.getLatitude();
                        gpsInfo.longitude = loc.getLongitude();
                        writer = new ExifWriter();
                        writer.setSource(Exporter.SOURCE_TAG);
                        writer.setLocation(loc.getLatitude(), loc.getLongitude());
                    }
                }
                UIImageCodecErrorCode error =  getImageEncoder(CloudAlbumExporter.this).saveBuffer(destFile.getPath(), buffer, encodeParams, writer);
                if (error != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                    String errorMsg = "saveOriginalImageToSandbox get error, error: " + error;
                    future.setException(new IOException(errorMsg));
                } else {
                    future.set(destFile);
                }
                return null;
            }
        }.executeOnExecutor(executor);
        return future;
    }

    /**
     * Continues the in-service route: the file written by the service step is exported through
     * exportImageFile, and the outer future follows that result.
     */
    private void exportAndBind(final SettableFuture<Exporter.ExportResult> future, long imageID, String lookGuid, String templateId, File toDest) throws Exception {
        ListenableFuture<Exporter.ExportResult> result = exportImageFile(imageID, toDest, lookGuid, templateId);
        future.setFuture(result);
    }

    /**
     * Used by exportLargePhoto when the in-service export fails; it restarts the export in the app
     * process through exportInApp.
     */
    private ListenableFuture fallbackToApp(long imageID, String lookGuid, String templateId, Exporter.ExportOptions options, Throwable t) throws Exception {
        return exportInApp(imageID, lookGuid, templateId, options);
    }

    /**
     * Has Exporter.exportToFile write the image into photoSaveDir under the file name of the final
     * brand or default path. It then moves to the shared executor and passes that file to
     * exportImageFile. Errors from the first step fail the returned future directly.
     */
    public final ListenableFuture<Exporter.ExportResult> exportLargePhotoInService(long imageID, String lookGuid, @Nullable String templateId, @Nullable Exporter.ExportOptions options) {
        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        // The brand path is used when a consultation brand id is set; only its file name matters
        // here.
        final String defaultPath = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? Exporter.getBrandPath() : Exporter.getDefaultPath();
        final File sourceFile = new File(defaultPath);
        final String destPath =  new File(photoSaveDir, sourceFile.getName()).getAbsolutePath();
        Exporter.exportToFile(imageID, options, null, destPath)
                .observeOn(IoScheduler.executorOf(executor))
                .subscribe(destFile -> this.exportAndBind(future, imageID, lookGuid, templateId, destFile), future::setException);
        return future;
    }

    /**
     * Starts a CloudAlbumRetryExportTask on the shared executor with the rendered buffer,
     * orientation, location flag, look guid and template id, and gives it the future that is
     * returned.
     */
    @SuppressLint("StaticFieldLeak")
    public final ListenableFuture<Exporter.ExportResult> renderAndExport(long imageID, UIImageOrientation orientation, @Nullable String lookGuid, ImageBufferWrapper imageBuffer, boolean withLocation, @Nullable String templateId) {
        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        new CloudAlbumRetryExportTask(this, future, imageBuffer, orientation, withLocation, lookGuid, imageID, templateId)
                .executeOnExecutor(executor);
        return future;
    }

    /**
     * Finishes an export from an already encoded temporary file. The chain resolves ExportParams,
     * saves the record keyed by tmpFile, copies tmpFile to the final path, then calls
     * finishExport. A copy that returns false deletes both files and fails with DISK_FULL; an
     * error before the chain is built fails with OutOfMemory.
     */
    @SuppressLint("StaticFieldLeak")
    public final ListenableFuture<Exporter.ExportResult> exportImageFile(long imageID, File tmpFile, @Nullable String lookGuid, @Nullable final String templateId) {
        ImageFile imageFile = repository.getImageFile(imageID);
        SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        // A missing image file fails at once with FileNotFound, and no task is started.
        if (imageFile == null) {
            future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.FileNotFound)));
            return future;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... v) {
                // 先預留空間在export
                final String tempPath = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? Exporter.getBrandTempPath() : Exporter.getDefaultTempPath();
                File tempFile = new File(tempPath);
                // Space is reserved at the temp path first; when tryReserve reports failure, the
                // task stops here.
                if (!Exporter.tryReserve(future, tempFile)) {
                    return null;
                }
                final MediaRecord mediaItem = MediaStoreHelper.getInstance().getById(imageID);
                final ImageStateInfo imageStateInfo = StatusManager.getDefault().getImageStateOf(imageID);
                // Orientation falls back from the edit state to the media record and finally to
                // ImageRotate0.
                UIImageOrientation orientation = (imageStateInfo != null) ? imageStateInfo.orientation : (mediaItem != null)
                        ? mediaItem.getOrientation() : UIImageOrientation.ImageRotate0;
                String path = imageFile.getPath();

                // EXIF is read from the source image's path. If that fails, the error is logged
                // and the export goes on with a null EXIF writer, so no GPS info follows.
                ExifWriter writer = new ExifWriter();
                writer.setSource(Exporter.SOURCE_TAG);
                ExifWriter exifWriter = null;
                try {
                    writer.setSourcePath(path);
                    exifWriter = Exporter.toExifWriter(writer);
                } catch (Throwable tr) {
                    Log.errorThrowable("CloudAlbumExporter", "", tr);
                }

                try {
                    ImageMetaHolder metaHolder = new ImageMetaHolder();
                    // Reads the temporary file's header to get the width and height stored in the
                    // metadata.
                    getImageEncoder(CloudAlbumExporter.this).readOrientation(tmpFile.getAbsolutePath(), metaHolder);
                    // 取得path
                    final String toExportFile = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? Exporter.getBrandPath() : Exporter.getDefaultPath();
                    File toSaveFile = new File(toExportFile);
                    // Here recoverDest is the temporary file and toSaveFile the final path, the
                    // reverse of the naming in exportImageBuffer.
                    File recoverDest = tmpFile;
                    final ExifWriter gpsSource = exifWriter;
                    // Chain steps: the look's metadata name becomes filterGuid, then the purchase
                    // availability and NFT flags of the last makeup state complete ExportParams,
                    // then the record is saved and the file copied, and the last step turns the
                    // copy result into the export result.
                    future.setFuture(
                            ChainedFuture.wrap(PanelDataCenter.getMetadataNameAsync(lookGuid))
                                    .transformAsync(s -> ChainedFuture.wrap(IAPUtils.getAvailability(BeautifierStateHelper.getLastMakeupState()))
                                            .transform(m -> new ExportParams(s, m, NftUtils.INSTANCE.isNftLookApplied(BeautifierStateHelper.getLastMakeupState()), NftUtils.INSTANCE.hasUnpurchasedNftEffects(BeautifierStateHelper.getLastMakeupState()))))
                                    .<Boolean>transform(exportParams -> {
                                        try {
                                            Preconditions2.checkNotNull(exportParams);
                                            // The record is keyed by tmpFile's base name, and the
                                            // template id is cleared afterwards so a later export
                                            // does not pick it up.
                                            saveFileAlbumData(imageID, recoverDest, metaHolder.getMeta().getWidth(), metaHolder.getMeta().getHeight(), lookGuid, exportParams, templateId);
                                            clearTemplateId(CloudAlbumExporter.this);
                                            return Exporter.copyFile(recoverDest.getPath(), toSaveFile.getPath(), "image/*");
                                        } catch (Throwable tr) {
                                            throw Exceptions.toUnchecked(tr);
                                        }
                                    })
                                    .transformAsync(new AsyncFunction<Boolean, Exporter.ExportResult>() {
                                        @Override
                                        public ListenableFuture<Exporter.ExportResult> apply(Boolean success) throws Exception {
                                            Preconditions2.checkNotNull(success);
                                            // On success, finishExport reports the final file with
                                            // no codec error and the GPS info taken from the EXIF
                                            // writer.
                                            if (success) {
                                                Exporter.GpsInfo gpsInfo = Exporter.toGpsInfo(gpsSource);
                                                return Exporter.finishExport(imageID, toSaveFile, UIImageCodecErrorCode.UIIMGCODEC_NOERROR, null, orientation, gpsInfo);
                                            } else {
                                                return failExportWith(CloudAlbumExporter.this, recoverDest, toSaveFile, null, UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL);
                                            }
                                        }
                                    })
                    );

                } catch (Throwable tr) {
                    // Any error while reading the header or building the chain is reported as
                    // OutOfMemory.
                    Log.errorThrowable("CloudAlbumExporter", "", tr);
                    future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                }
                return null;
            }
        }.executeOnExecutor(executor);
        return future;
    }

    /**
     * Finishes an export from a rendered buffer. It encodes the buffer as JPEG into photoSaveDir
     * under the final file's name, resolves ExportParams, saves the record keyed by that staged
     * file, copies it to the final path and calls finishExport. A null buffer or missing image
     * file fails at once; an encode error or failed copy deletes both files.
     */
    @SuppressLint("StaticFieldLeak")
    public final ListenableFuture<Exporter.ExportResult> exportImageBuffer(final long imageID, @Nullable String lookGuid, final ImageBufferWrapper buffer, @Nullable final String templateId) {
        final ImageFile imageFile = repository.getImageFile(imageID);
        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        if (buffer == null) {
            future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.InvalidBuffer)));
            return future;
        }

        if (imageFile == null) {
            future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.FileNotFound)));
            return future;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... v) {
                // 先預留空間在export
                final String tempPath = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? Exporter.getBrandTempPath() : Exporter.getDefaultTempPath();
                File tempFile = new File(tempPath);
                // Same space reservation as exportImageFile; a failed reservation ends the task.
                if (!Exporter.tryReserve(future, tempFile)) {
                    return null;
                }
                final MediaRecord mediaItem = MediaStoreHelper.getInstance().getById(imageID);
                final ImageStateInfo imageStateInfo = StatusManager.getDefault().getImageStateOf(imageID);
                // Orientation uses the same fallback chain as exportImageFile and is also passed
                // to the encoder.
                UIImageOrientation orientation = (imageStateInfo != null) ? imageStateInfo.orientation : (mediaItem != null)
                        ? mediaItem.getOrientation() : UIImageOrientation.ImageRotate0;

                // SMART_HD 下，buffer 比原圖略小（1.3 倍以內）時放大回原圖尺寸
                ImageBufferWrapper finalBuffer = buffer;
                if (mediaItem != null) {
                    // Long edges of source and buffer decide the SMART_HD upscale. Source 4000
                    // with buffer 3200: 3200 < 4000 and 3200 × 1.3 = 4160 > 4000, so the buffer is
                    // scaled by 4000 / 3200 = 1.25. A buffer of 3000 gives 3900, which is not
                    // above 4000, so it is kept.
                    final int targetPictureLength = Math.max(mediaItem.getSourceWidth(), mediaItem.getSourceHeight());
                    final int bufferLength = Math.max((int) buffer.getWidth(), (int) buffer.getHeight());
                    PhotoQuality photoQuality = PreferenceHelper.getPhotoQuality();
                    if (bufferLength < targetPictureLength && (bufferLength * 1.3) > targetPictureLength && PhotoQuality.SMART_HD == photoQuality) {
                        finalBuffer = ViewEngine.getInstance().scaleWrapper(buffer, (float) targetPictureLength / bufferLength);
                    }
                }
                // The possibly upscaled buffer is what gets encoded; the original wrapper is still
                // the one passed to finishExport and cleanupAndFail.
                final CImageBuffer imageBuffer = finalBuffer.getBuffer();
                // 儲存類型為.jpg
                final EncodeParams encodeParams = new EncodeParams(100, orientation);
                String path = imageFile.getPath();
                ExifWriter writer = new ExifWriter();
                writer.setSource(Exporter.SOURCE_TAG);
                ExifWriter exifWriter = null;
                try {
                    writer.setSourcePath(path);
                    exifWriter = Exporter.toExifWriter(writer);
                } catch (Throwable tr) {
                    Log.errorThrowable("CloudAlbumExporter", "", tr);
                }
                try {
                    final String toExportFile = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ? Exporter.getBrandPath() : Exporter.getDefaultPath();
                    // Only JPEG output is accepted. Any other format in the encode parameters
                    // fails with UnsupportExportFormat before anything is written.
                    if (encodeParams.getFormat() != UIImageFormat.FORMAT_JPEG) {
                        future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.UnsupportExportFormat)));
                        return null;
                    }
                    File recoverDest = new File(toExportFile);
                    // toSaveFile is the staged copy in photoSaveDir and recoverDest the final
                    // path; both the record and the final copy are made from the staged copy.
                    File toSaveFile = new File(getPhotoSaveDir(), recoverDest.getName());
                    // Encode errors send both files to cleanupAndFail, which deletes them and
                    // fails with the codec's own error code.
                    UIImageCodecErrorCode error = getImageEncoder(CloudAlbumExporter.this).saveBuffer(toSaveFile.getPath(), imageBuffer, encodeParams, exifWriter);
                    if (error != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                        future.setFuture(failExportWith(CloudAlbumExporter.this, toSaveFile, recoverDest, buffer, error));
                        return null;
                    }

                    final ExifWriter gpsSource = exifWriter;
                    future.setFuture(
                            ChainedFuture.wrap(PanelDataCenter.getMetadataNameAsync(lookGuid))
                                    .transformAsync(s -> ChainedFuture.wrap(IAPUtils.getAvailability(BeautifierStateHelper.getLastMakeupState()))
                                            .transform(m -> new ExportParams(s, m, NftUtils.INSTANCE.isNftLookApplied(BeautifierStateHelper.getLastMakeupState()), NftUtils.INSTANCE.hasUnpurchasedNftEffects(BeautifierStateHelper.getLastMakeupState()))))
                                    .<Boolean>transform(exportParams -> {
                                        try {
                                            Preconditions2.checkNotNull(exportParams);
                                            // The recorded size is the encoded buffer's size,
                                            // after any SMART_HD upscale.
                                            saveFileAlbumData(imageID, toSaveFile, imageBuffer.getWidth(), imageBuffer.getHeight(), lookGuid, exportParams, templateId);
                                            clearTemplateId(CloudAlbumExporter.this);
                                            return Exporter.copyFile(toSaveFile.getPath(), recoverDest.getPath(), "image/*");
                                        } catch (Throwable tr) {
                                            throw Exceptions.toUnchecked(tr);
                                        }
                                    })
                                    .transformAsync(new AsyncFunction<Boolean, Exporter.ExportResult>() {
                                        @Override
                                        public ListenableFuture<Exporter.ExportResult> apply(Boolean success) throws Exception {
                                            Preconditions2.checkNotNull(success);
                                            if (success) {
                                                // error is NOERROR here, because the earlier branch
                                                // returned on any other code.
                                                return Exporter.finishExport(imageID, recoverDest, error, buffer, orientation, Exporter.toGpsInfo(gpsSource));
                                            } else {
                                                return failExportWith(CloudAlbumExporter.this, toSaveFile, recoverDest, buffer, UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL);
                                            }
                                        }
                                    })
                    );
                } catch (Throwable tr) {
                    // Any error while encoding or building the chain is reported as OutOfMemory.
                    Log.errorThrowable("CloudAlbumExporter", "", tr);
                    future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                }
                return null;
            }
        }.executeOnExecutor(executor);
        return future;
    }


    /**
     * Deletes both files without checking the results, and returns a future already failed with an
     * Exporter error for the given code.
     */
    public final ListenableFuture<Exporter.ExportResult> cleanupAndFail(File toSaveFile, File recoverDest, ImageBufferWrapper finalBuffer, UIImageCodecErrorCode error) {
        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        recoverDest.delete();
        toSaveFile.delete();
        future.setException(Exporter.toException(new Exporter.Error(error)));
        return future;
    }

    /**
     * Main export entry. It clears the staging folder first. An image with a live edit session is
     * then rendered through Exporter.createRequest and passed to renderAndExport with rotation 0;
     * any other image goes through exportLargePhoto.
     */
    public ListenableFuture<Exporter.ExportResult> exportPhoto(final long imageID, String lookGuid, @Nullable final String templateId, @Nullable Exporter.ExportOptions options) {
        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        if (!ensureDirectories()) {
            future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.MakeDirs)));
            return future;
        }

        if (ViewEngine.ImageSessions.hasImage(imageID)) {
            FutureCallbacks.addCallback(Exporter.createRequest(imageID, options), new DefaultFutureCallback<BeautifierTaskInfo>() {
                @Override
                public void onSuccess(BeautifierTaskInfo value) {
                    // Location is attached only when the image id is -7 and the camera GPS setting
                    // is on.
                    final boolean withLocation = imageID == -7L && QuickLaunchPreferenceHelper.isCameraSettingGps();
                    future.setFuture(exportWithOrientation(CloudAlbumExporter.this, imageID, UIImageOrientation.ImageRotate0, lookGuid, value.getBuffer(), withLocation, templateId));
                }

                @Override
                public void onFailure(Throwable t) {
                    // Any render failure is reported as OutOfMemory.
                    future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                }
            });
        } else {
            future.setFuture(exportLargePhoto(imageID, lookGuid, templateId, options));
        }
        return future;
    }

    /**
     * Exports an already rendered bitmap. It clears the staging folder, then runs a
     * CloudAlbumExportTask on the shared executor with the thumbnail, result bitmap, look guid and
     * session, and gives it the returned future.
     */
    @SuppressLint("StaticFieldLeak")
    public ListenableFuture<Exporter.ExportResult> exportBitmap(Bitmap resultBitmap, Bitmap thumbBitmap, @Nullable final String lookGuid, MakeupLookSettings session) {
        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        if (!ensureDirectories()) {
            future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.MakeDirs)));
            return future;
        }
        final CloudAlbumExportTask task = new CloudAlbumExportTask(this, future, thumbBitmap, lookGuid, session, resultBitmap);

        task.executeOnExecutor(executor);
        return future;
    }

    /**
     * Renders the image in the app through Exporter.createRequest and exports the resulting buffer
     * with exportImageBuffer. A null task info and a render failure both fail with OutOfMemory.
     */
    public final ListenableFuture<Exporter.ExportResult> exportInApp(long imageID, String lookGuid, @Nullable String templateId, @Nullable Exporter.ExportOptions options) {
        final SettableFuture<Exporter.ExportResult> future = SettableFuture.create();
        FutureCallbacks.addCallback(Exporter.createRequest(imageID, options), new FutureCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(@Nullable BeautifierTaskInfo info) {
                if (info == null) {
                    future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
                    return;
                }
                ImageBufferWrapper imageBuffer = info.getBuffer();
                future.setFuture(exportFromBuffer(CloudAlbumExporter.this, imageID, lookGuid, imageBuffer, templateId));
            }

            @Override
            public void onFailure(Throwable t) {
                future.setException(Exporter.toException(new Exporter.Error(Exporter.Error.JavaError.OutOfMemory)));
            }
        });
        return future;
    }

    /**
     * Large photos are exported in a separate service when the A/B flag is on, falling back to
     * exportInApp on any failure; otherwise they go to exportInApp directly. Photos that are not
     * large always use exportInApp and log no A/B events.
     */
    public final ListenableFuture<Exporter.ExportResult> exportLargePhoto(long imageID, String lookGuid, @Nullable String templateId, @Nullable Exporter.ExportOptions options) {
        if (PhotoQuality.isLargePhoto(imageID)) {
            // The flag is refreshed before every check.
            ABTestController.ExportLargePhotoInService.refresh();
            if (ABTestController.isExportLargePhotoInServiceEnabled()) {
                ABTestController.ExportLargePhotoInService.IN_SERVICE.logEvent();
                ChainedFuture serviceFuture = ChainedFuture.wrap(exportLargePhotoInService(imageID, lookGuid, templateId, options));
                // 服務中匯出失敗時，改在主程序匯出
                AsyncFunction fallback = (AsyncFunction<Throwable, Object>) t -> fallbackToApp(imageID, lookGuid, templateId, options, t);
                // The success callback is attached after the fallback, so IN_SERVICE_SUCCESS is
                // logged whether the service or the fallback produced the result.
                return serviceFuture.catchingAsync(Throwable.class, fallback).addCallback(new DefaultFutureCallback<Exporter.ExportResult>() {
                    @Override
                    public void onSuccess(Exporter.ExportResult result) {
                        Log.info("CloudAlbumExporter", "[saveFileAndCloudAlbumData] - exportLargePhotoInService succeed.");
                        ABTestController.ExportLargePhotoInService.IN_SERVICE_SUCCESS.logEvent();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.errorThrowable("CloudAlbumExporter", "[saveFileAndCloudAlbumData] - exportLargePhotoInService failure: ", t);
                    }
                });
            }
            // Reached only when the service route is off; it logs IN_APP on start and
            // IN_APP_SUCCESS on completion.
            ABTestController.ExportLargePhotoInService.IN_APP.logEvent();
            ListenableFuture<Exporter.ExportResult> future = exportInApp(imageID, lookGuid, templateId, options);
            FutureCallbacks.addCallback(future, new DefaultFutureCallback<Exporter.ExportResult>() {
                @Override
                public void onSuccess(Exporter.ExportResult result) {
                    Log.info("CloudAlbumExporter",
                            "[saveFileAndCloudAlbumData] - export large photo in main process succeed.");
                    ABTestController.ExportLargePhotoInService.IN_APP_SUCCESS.logEvent();
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.errorThrowable("CloudAlbumExporter",
                            "[saveFileAndCloudAlbumData] - export large photo in main process failure: ", t);
                }
            });
            return future;
        }
        return exportInApp(imageID, lookGuid, templateId, options);
    }
}
