package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import app.makeup.background.FaceArtParams;
import app.makeup.background.IntensityHolder;
import app.makeup.background.OffIntensity;
import app.makeup.background.ZeroIntensity;
import imaging.BitmapLoader;
import profiling.Profiler;
import app.util.CollectionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.Object3dModelLoader;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;
import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import face.DecodeResult;
import scheduling.Scheduler;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Builds the per-feature configurations for live makeup. Every call into the shared engine is made
 * while holding engineLock.
 */
public final class ApplyEffectCtrl {

    public static final TimeUnit timeUnit;
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;
    public static final Set<BeautyMode> lipAndFaceArtModes;
    public static final Set<BeautyMode> accessoryModes;
    public static final Set<BeautyMode> noPrimaryColorModes;
    public static final Object sharedLock;
    public final LiveLookRenderer owner;
    public final int count;

    public String currentPattern;
    public PointF[] points;
    public VN_EyebrowMode eyebrowMode;

    /**
     * All instances use the one engine from VenusLiveHolder, so the lock taken from it on the next
     * line is shared by every caller of that engine.
     */
    public final BaseVenusLive engine = VenusLiveHolder.getInstance();
    public final ReentrantLock engineLock = engine.getLock();
    public final CLMakeupLiveFilter liveFilter;

    public final Object lock = new Object();
    public final Scheduler scheduler;
    public final Buffers buffers = new Buffers();

    /**
     * Base for features that need no face setup and push nothing to the filter, so setupFace and
     * applyIndices do nothing.
     */
    public abstract class EmptyFeature extends FeatureConfiguration {
        public EmptyFeature(BeautyMode mode, MakeupCameraController controller, ConfigurationBase configuration) {
            super(ApplyEffectCtrl.this, mode, configuration, controller);
        }
        @Override
        public void setupFace(MakeupCameraController controller, int roundIndex) throws Exception {

        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {

        }
    }

    /**
     * A no-op feature whose only job is to run the ModeEffectTask check during validation.
     */
    public final class ModeEffectLoader extends EmptyFeature {

        public ModeEffectLoader(BeautyMode mode, MakeupCameraController controller) {
            super(mode, controller, new ModeEffectTask(mode));
        }
    }

    public static final class ModeEffectTask extends ConfigurationBase {

        public final BeautyMode mode;

        public ModeEffectTask(BeautyMode mode) {
            super(mode);
            this.mode = mode;
        }

        /**
         * Reads face 0 whatever roundIndex is. Settings that are not OffIntensity always pass.
         */
        @Override
        public void validate(MakeupCameraController controller, int roundIndex) {
            final Object setting = controller.getFaceDetail(0).setting;
            if (setting instanceof OffIntensity) {
                IntensityHolder offset = (OffIntensity) setting;
                // Passes only when the intensity is above -1000 and not 0. For example, 0 or -1000
                // throws, while -999 or 50 passes.
                if (offset.getIntensity() > -1000 && offset.getIntensity() != 0) {
                    return;
                }
                throw new IllegalArgumentException("Reshape Configuration: " + mode);
            }
        }
    }

    public final class FoundationFeature extends FeatureConfiguration {

        public final int[] toneChannels;
        public int toneLevel;

        public FoundationFeature(MakeupCameraController controller) {
            super(ApplyEffectCtrl.this,
                    BeautyMode.SKIN_TONER,
                    new PaletteOnlyConfiguration(BeautyMode.SKIN_TONER),
                    controller,
                    CLMakeupLiveFilter.MakeupLiveFeatures.FOUNDATION);
            // One slot each for red, green and blue, filled in setupFace.
            this.toneChannels = new int[3];
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            primaryInfo = createProfiler("----- FOUNDATION configure spend time:: ").start();
            getMakeupFilter(ApplyEffectCtrl.this).B1(toneChannels);
            getMakeupFilter(ApplyEffectCtrl.this).D1(toneLevel);
            getMakeupFilter(ApplyEffectCtrl.this).C1(0F);
            primaryInfo.stop();
        }

        @Override
        public void setupFace(MakeupCameraController controller, int roundIndex) {
            primaryInfo = createProfiler("----- FOUNDATION prepare spend time:: ").start();
            // colors.get(0) of face 0 relies on PaletteOnlyConfiguration.validate having rejected
            // a null or empty color list.
            final YMKPrimitiveData.ColorData colorData = controller.getFaceDetail(0).colors.get(0);
            toneChannels[0] = colorData.getRed();
            toneChannels[1] = colorData.getGreen();
            toneChannels[2] = colorData.getBlue();
            toneLevel = colorData.getIntensity();
            primaryInfo.stop();
        }
    }

    public abstract class FaceArtBase extends FeatureConfiguration {

        public CLMakeupLiveFilter.LiveFaceArtTemplate template;

        public FaceArtBase(MakeupCameraController controller, BeautyMode mode, CLMakeupLiveFilter.MakeupLiveFeatures feature) {
            super(ApplyEffectCtrl.this, mode, new FaceArtConfiguration(mode), controller, feature);
        }

        @Override
        public void setupFace(MakeupCameraController controller, int roundIndex) throws Exception {
            primaryInfo = createProfiler("----- FACE_ART prepare spend time:: ").start();
            secondaryInfo = createProfiler("----- FACE_ART setupFaceArtTattooProfile spend time:: ").start();
            List<String> data = controller.getFaceDetail(roundIndex).patternIds;
            // An empty or null patternIds list falls back to the single patternId, so one pattern
            // still produces masks.
            data = CollectionUtils.isEmpty(data) ?
                    Collections.singletonList(controller.getFaceDetail(roundIndex).patternId) :
                    data;
            final FaceArtParams[] faceArtParams = toFaceArtArray(data);
            secondaryInfo.close();

            secondaryInfo = createProfiler("----- FACE_ART setupLiveFaceArtTemplate spend time:: ").start();
            this.template = buildTemplate(faceArtParams);
            secondaryInfo.close();
            primaryInfo.stop();
        }

        @Nullable
        public final FaceArtParams[] toFaceArtArray(List<String> data) {
            List<YMKPrimitiveData.Mask> masks = new ArrayList<>();
            for (String str : data) {
                masks.addAll(LiveSettings.getInstance().getMasks(str));
            }

            // Returns null when no pattern yields a mask. buildTemplate turns null into an empty
            // template.
            if (masks.isEmpty()) {
                return null;
            }

            FaceArtParams[] faceArtParams = new FaceArtParams[masks.size()];

            // Every slot is created before any bitmap is loaded, so all entries are non-null
            // before the filling loop runs.
            for (int i = 0; i < masks.size(); ++i) {
                faceArtParams[i] = new FaceArtParams();
            }

            for (int i = 0; i < masks.size(); ++i) {
                final Bitmap load = BitmapLoader.load(PfCommons.getAppContext(), masks.get(i).getImagePath());
                faceArtParams[i].intensity = 100;
                faceArtParams[i].width = load.getWidth();
                faceArtParams[i].height = load.getHeight();
                // Assumes four bytes per pixel. For example, a width of 256 gives a row stride of
                // 1024 bytes.
                faceArtParams[i].stride = faceArtParams[i].width * 4;
                faceArtParams[i].data = LiveMakeupCtrl.bitmapToBytes(load);
                faceArtParams[i].face_art_roi.x = masks.get(i).getPosition().x;
                faceArtParams[i].face_art_roi.y = masks.get(i).getPosition().y;
            }

            return faceArtParams;
        }

        public final CLMakeupLiveFilter.LiveFaceArtTemplate buildTemplate(FaceArtParams[] faceArtParams) {

            CLMakeupLiveFilter.LiveFaceArtTemplate mTemplate = new CLMakeupLiveFilter.LiveFaceArtTemplate();

            // With no params the template keeps no bitmap and zero texture size, and the engine is
            // not called.
            if (faceArtParams == null || faceArtParams.length == 0) {
                return mTemplate;
            }

            FaceArtParams faceArt = new FaceArtParams();
            FaceArtParams faceArtTattoo = new FaceArtParams();
            FaceArtParams faceArtMask = new FaceArtParams();
            FaceArtParams hairParams = new FaceArtParams();
            FaceArtParams hairMask = new FaceArtParams();
            FaceArtParams earring = new FaceArtParams();
            FaceArtParams earringMask = new FaceArtParams();
            FaceArtParams necklace = new FaceArtParams();
            FaceArtParams necklaceMask = new FaceArtParams();

            Profiler.TraceSection guard = createProfiler("applyEffect FACE_ART kernel.UpdateFaceArtAndTattooTexture time:: ").start();
            // The engine is shared, so the call is made under its lock. Unlocking in finally keeps
            // the lock from being left held if the engine throws.
            getEngineLock(ApplyEffectCtrl.this).lock();
            try {
                // The engine fills the out-parameters. Only faceArt is read afterwards. The hair,
                // earring, necklace, mask and tattoo outputs are dropped.
                getEngine(ApplyEffectCtrl.this).updateFaceArtAndTattooTexture(faceArtParams, hairParams, hairMask, earring, earringMask, necklace, necklaceMask, faceArtMask, faceArtTattoo, faceArt);
            } finally {
                getEngineLock(ApplyEffectCtrl.this).unlock();
            }
            guard.close();

            // If the engine produced no face-art data, the template is returned without a bitmap.
            if (faceArt.data != null) {
                final ByteBuffer buffer = ByteBuffer.wrap(faceArt.data);
                // ARGB_8888 uses 4 bytes per pixel. copyPixelsFromBuffer throws if faceArt.data is
                // shorter than width × height × 4, for example 100×50 needs 20000 bytes.
                mTemplate.faceart_template = Bitmap.createBitmap(faceArt.width, faceArt.height, Bitmap.Config.ARGB_8888);
                mTemplate.faceart_template.copyPixelsFromBuffer(buffer);
                mTemplate.texture_width = faceArt.width;
                mTemplate.texture_height = faceArt.height;
            }

            return mTemplate;
        }
    }

    public final class FaceArtLayer2Effect extends FaceArtBase {

        public FaceArtLayer2Effect(MakeupCameraController controller) {
            super(controller, BeautyMode.FACE_ART_LAYER_2, CLMakeupLiveFilter.MakeupLiveFeatures.FACEART_LAYER2);
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            primaryInfo = createProfiler("----- FACE_ART_LAYER_2 configure spend time:: ").start();
            getMakeupFilter(ApplyEffectCtrl.this).t1(template);
            primaryInfo.stop();
        }
    }

    public final class FaceArtEffect extends FaceArtBase {

        public FaceArtEffect(MakeupCameraController controller) {
            super(controller, MakeupCameraController.getFaceArtMode(controller), CLMakeupLiveFilter.MakeupLiveFeatures.FACEART);
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            primaryInfo = createProfiler("----- FACE_ART configure spend time:: ").start();
            getMakeupFilter(ApplyEffectCtrl.this).u1(template);
            primaryInfo.stop();
        }
    }

    public final class TeethWhitenFeature extends FeatureConfiguration {

        /**
         * -1 means no level has been read yet. The field is volatile so a value written in
         * setupFace is seen by a later applyIndices on another thread.
         */
        public volatile int whitenLevel = -1;

        public TeethWhitenFeature(MakeupCameraController controller) {
            super(ApplyEffectCtrl.this,
                    BeautyMode.TEETH_WHITENER,
                    new TeethWhitenConfiguration(),
                    controller,
                    CLMakeupLiveFilter.MakeupLiveFeatures.TEETH_WHITEN);
        }

        @Override
        public void setupFace(MakeupCameraController controller, int roundIndex) {
            final Object setting = controller.getFaceDetail(roundIndex).setting;
            // Any other setting type leaves the previous level in place.
            if (setting instanceof ZeroIntensity) {
                ZeroIntensity whiten = (ZeroIntensity) setting;
                this.whitenLevel = whiten.getIntensity();
            }
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            // The -1 sentinel is sent as 0 so the filter never receives a negative level.
            getMakeupFilter(ApplyEffectCtrl.this).L1(whitenLevel > -1 ? whitenLevel : 0F, -1);
        }
    }

    public static class PaletteOnlyConfiguration extends ConfigurationBase {

        public PaletteOnlyConfiguration(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate(MakeupCameraController controller, int roundIndex) {
            // Checks face 0 only. apply below depends on this to make colors.get(0) valid.
            if (controller.getFaceDetail(0).paletteIds == null || controller.getFaceDetail(0).colors == null || controller.getFaceDetail(0).colors.isEmpty()) {
                throw new IllegalArgumentException("PaletteOnlySetting");
            }
        }

        @Override
        public void apply(MakeupCameraController controller, int roundIndex) {
            // Queued on the executor rather than applied inline.
            applyColorOnWorker(controller, roundIndex, controller.getFaceDetail(0).colors.get(0));
        }
    }

    public static final class Contour3dCheckConfiguration extends ConfigurationBase {
        public Contour3dCheckConfiguration(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate(MakeupCameraController controller, int roundIndex) {
            // Runs tryApplyFace before the 3D checks.
            super.validate(controller, roundIndex);
            // A setting that is not a HighlightContour throws ClassCastException here. A null
            // setting passes.
            HighlightContour setting = (HighlightContour) controller.getFaceDetail(roundIndex).setting;
            if (setting == null) {
                return;
            }

            if (setting.getHighlight() != null && !LiveSettings.getInstance().getAnalysisByKey(setting.getHighlight().getItemId()).getFeatureInfo().is3d()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                // If failConfiguration returns, the contour check below still runs, so it can be
                // called twice in one round.
                FeatureConfiguration.failConfiguration(controller, roundIndex, null);
            }
            if (setting.getContour() != null && !LiveSettings.getInstance().getAnalysisByKey(setting.getContour().getItemId()).getFeatureInfo().is3d()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.failConfiguration(controller, roundIndex, null);
            }
        }
    }

    public class FaceContourFeature extends FeatureConfiguration {

        public int highlightWidth;
        public int highlightHeight;
        public int contourWidth;
        public int contourHeight;
        public int contourIntensity;
        public int contourStride;
        public Point startPoint;
        public Point contourStart;
        public Bitmap contourMask;
        @Nullable
        public Bitmap contourBitmap;
        @Nullable
        public Bitmap highlightMask;

        public FaceContourFeature(MakeupCameraController controller) {
            super(ApplyEffectCtrl.this,
                BeautyMode.FACE_CONTOUR,
                new Contour3dCheckConfiguration(BeautyMode.FACE_CONTOUR),
                controller,
                CLMakeupLiveFilter.MakeupLiveFeatures.FACE_CONTOUR);
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            primaryInfo = createProfiler("----- FACE CONTOUR configure spend time:: ").start();
            // Reads startPoint and contourStart, so setupFace must have run first. The highlight
            // mask is the engine output, while contourMask is the alpha bitmap loaded from the
            // highlight item.
            getMakeupFilter(ApplyEffectCtrl.this).v1(contourIntensity,
                    highlightWidth,
                    highlightHeight,
                    startPoint.x,
                    startPoint.y,
                    0,
                    highlightMask, contourMask,
                    contourWidth,
                    contourHeight,
                    contourStart.x,
                    contourStart.y,
                    contourBitmap);
            primaryInfo.stop();
        }

        @Override
        public void setupFace(MakeupCameraController controller, int roundIndex) throws Exception {
            // Applied before the profiled section, so its cost is not part of the prepare timing.
            FeatureConfiguration.tryApplyFace(controller, roundIndex);
            primaryInfo = createProfiler("----- FACE CONTOUR prepare spend time:: ").start();

            HighlightContour setting = (HighlightContour) controller.getFaceDetail(roundIndex).setting;
            final HighlightContour.ItemConfig high = setting.getHighlight();
            final HighlightContour.ItemConfig shadow = setting.getContour();

            contourIntensity = setting.getStrength();

            highlightWidth = ImageUtils2.getCurrentValue(high);
            highlightHeight = ImageUtils2.getCurrentAlpha(high);
            contourStride = ImageUtils2.getCurrentIntensity(high);
            contourMask = ImageUtils2.loadAlphaBitmap(high);
            startPoint = ImageUtils2.getMaskOrigin(high);

            contourWidth = ImageUtils2.getCurrentValue(shadow);
            contourHeight = ImageUtils2.getCurrentAlpha(shadow);
            contourBitmap = ImageUtils2.loadAlphaBitmap(shadow);
            contourStart = ImageUtils2.getMaskOrigin(shadow);

            // Both profiles are built from the loaded bitmaps and origins before contourBitmap and
            // contourStart are overwritten with the engine results below.
            final FaceContourProfile profile = ImageUtils2.buildContourProfile(contourMask, startPoint);
            final FaceContourProfile contourProfile = ImageUtils2.buildContourProfile(contourBitmap, contourStart);

            final FaceContourProfile highlight = new FaceContourProfile();
            final FaceContourProfile contour = new FaceContourProfile();

            // Profile creation on the shared engine, guarded like every other engine call.
            getEngineLock(ApplyEffectCtrl.this).lock();
            try {
                getEngine(ApplyEffectCtrl.this).createFaceContourProfiles(profile, contourProfile, highlight, contour);
            } finally {
                getEngineLock(ApplyEffectCtrl.this).unlock();
            }

            // record highlight mask
            ByteBuffer byteBuffer = ByteBuffer.wrap(highlight.m_data);
            // Width is taken from m_stride, not m_width. ALPHA_8 is one byte per pixel, so any row
            // padding becomes extra columns and the buffer size matches exactly.
            highlightMask = Bitmap.createBitmap(highlight.m_stride, highlight.m_height, Bitmap.Config.ALPHA_8);
            highlightMask.copyPixelsFromBuffer(byteBuffer);

            // record contour mask
            byteBuffer = ByteBuffer.wrap(contour.m_data);
            // Uses m_width. m_data must hold at least m_width × m_height bytes, or the copy
            // throws.
            contourBitmap = Bitmap.createBitmap(contour.m_width, contour.m_height, Bitmap.Config.ALPHA_8);
            contourBitmap.copyPixelsFromBuffer(byteBuffer);
            // Updates the existing Point in place rather than replacing it.
            contourStart.set(contour.m_roi_start.x, contour.m_roi_start.y);
            primaryInfo.stop();
        }
    }

    public static final class Object3dConfiguration extends ConfigurationBase {
        public Object3dConfiguration(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate(MakeupCameraController controller, int roundIndex) {
            // setupFace takes masks.get(0).getModelPath() without checks. These two throws
            // guarantee both are present.
            if (TextUtils.isEmpty(controller.getFaceDetail(roundIndex).patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(controller.getFaceDetail(roundIndex).patternId);
            if (CollectionUtils.isEmpty(masks) || TextUtils.isEmpty(masks.get(0).getModelPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

    public abstract class ModeFeature extends FeatureConfiguration {
        public ModeFeature(BeautyMode mode, MakeupCameraController controller) {
            super(ApplyEffectCtrl.this, mode, new Object3dConfiguration(mode), controller);
        }

        public YMKPrimitiveData.Mask mask;
        public final List<CLMakeupLiveFilter.LiveObject3DModel> models = new ArrayList<>();
        public final List<CLMakeupLiveFilter.LiveObject3DModel> occluderModels = new ArrayList<>();
        public final Map<String, Bitmap> textures = new HashMap<>();
        public final Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrData = new HashMap<>();
        public final DecodeResult qualityOptions = new DecodeResult();
        public final boolean useTextures = true;
        public final boolean useHdr = true;
        public final boolean useOccluder = true;
        public final int defaultDepth = 70;
        public boolean textureChanged = false;

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            primaryInfo = createProfiler("----- OBJECT_3D configure spend time:: ").start();
            // When the pattern differs from the stored primary color for this mode, the previous
            // object is cleared first, the same call reset makes.
            if (textureChanged) {
                getMakeupFilter(ApplyEffectCtrl.this).V0(mode.name());
            }
            getMakeupFilter(ApplyEffectCtrl.this).D(
                    mode.name(),
                    models,
                    textures,
                    occluderModels,
                    qualityOptions.value,
                    getDepth(),
                    hdrData);
            primaryInfo.stop();
        }

        @Override
        public void setupFace(MakeupCameraController controller, int roundIndex) throws Exception {
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(controller.getFaceDetail(roundIndex).patternId);
            // Safe index because Object3dConfiguration.validate requires a non-empty mask list.
            this.mask = masks.get(0);
            this.textureChanged = !TextUtils.equals(controller.getFaceDetail(roundIndex).patternId, LiveSettings.getInstance().getPrimaryColor(mode));
            primaryInfo = createProfiler("----- OBJECT_3D prepare spend time:: ").start();
            File modelPath = new File(mask.getModelPath());
            if(modelPath.exists()) {
                // Keeps the text before the first dot. For example, "hat.v2.obj" gives "hat".
                String name = modelPath.getName().split("\\.")[0] ;
                loadObject3dModel(modelPath.getParent(), name, models, false, true, qualityOptions);
                // Textures, HDR data and occluders are loaded only when the model load produced at
                // least one object.
                if (!models.isEmpty()) {
                    secondaryInfo = createProfiler("----- OBJECT_3D loadTextureBitmaps spend time:: ").start();
                    ModelTextureLoader.loadModelTextures(modelPath.getParent(), models, textures);
                    secondaryInfo.close();
                    secondaryInfo = createProfiler("----- OBJECT_3D loadHDRData spend time:: ").start();
                    ModelTextureLoader.addHdrTextures(getEngine(ApplyEffectCtrl.this), modelPath.getParent(), models, hdrData);
                    secondaryInfo.close();
                    secondaryInfo = createProfiler("----- OBJECT_3D loadOccluder spend time:: ").start();
                    loadOccluder(masks);
                    secondaryInfo.close();
                }
            }
            primaryInfo.stop();
        }

        // The depth value only applies in quality mode 2; a negative mask value falls back to the default.
        public final int getDepth() {
            // For example, quality value 2 with mask depth -1 gives 70, value 2 with depth 30
            // gives 30, and value 1 gives 0.
            return qualityOptions.value != 2
                    ? 0
                    : mask == null || mask.getDepth() < 0
                    ? defaultDepth
                    : mask.getDepth();
        }

        public final void loadObject3dModel(String modelFolder, String modelName, List<CLMakeupLiveFilter.LiveObject3DModel> objects, boolean v2, boolean isPrimaryColorMesh, DecodeResult qualityOptions) {
            Profiler.TraceSection guard = createProfiler("----- OBJECT_3D kernel.LoadObject3DModel spend time:: ").start();
            getEngineLock(ApplyEffectCtrl.this).lock();
            try {
                getEngine(ApplyEffectCtrl.this).loadObject3DModel(modelFolder, modelName, objects, v2, isPrimaryColorMesh, qualityOptions);
            } finally {
                getEngineLock(ApplyEffectCtrl.this).unlock();
            }
            guard.close();
        }

        public final void loadOccluder(List<YMKPrimitiveData.Mask> data) {
            if (CollectionUtils.isEmpty(data)) {
                return;
            }
            // A missing path, or a path whose file does not exist, falls back to the bundled
            // mean-face occluder.
            final String name = data.get(0).getOccluderPath();
            if (TextUtils.isEmpty(name)) {
                loadMeanFaceOccluder();
                return;
            }
            File file = new File(name);
            if (file.exists()) {
                // A fresh DecodeResult keeps the occluder load from changing qualityOptions, which
                // getDepth and applyIndices read.
                loadObject3dModel(file.getParent(), file.getName().split("\\.")[0], occluderModels, true, true, new DecodeResult());
            } else {
                loadMeanFaceOccluder();
            }
        }

        @Override
        public void reset() {
            // Clears this mode's object from the filter by mode name.
            getMakeupFilter(ApplyEffectCtrl.this).V0(mode.name());
        }

        public final void loadMeanFaceOccluder() {
            loadObject3dModel(Object3dModelLoader.ensureObject3dModel(), "mean_face_occluder", occluderModels, true, true, new DecodeResult());
        }

    }

    public interface EffectFeature {
        void apply();
        @Nullable YMKPrimitiveData.LookData getEffect();
        boolean isValid();
    }

    public static class ConfigurationBase {

        public final ConfigurationExecutor executor;

        public ConfigurationBase(BeautyMode mode) {
            this.executor = new ConfigurationExecutor(mode);
        }

        public void apply(MakeupCameraController controller, int roundIndex) {
            applyFace(controller, roundIndex);
        }

        public void validate(MakeupCameraController controller, int roundIndex) {
            FeatureConfiguration.tryApplyFace(controller, roundIndex);
        }

        public final void applyFace(
                MakeupCameraController controller, int roundIndex) {
            // The work is queued and runs later on the executor, not inside this call.
            executor.enqueue(() -> executor.applyTo(controller, roundIndex));
        }

        public final void applyColorOnWorker(
                MakeupCameraController controller,
                int roundIndex,
                YMKPrimitiveData.ColorData colorData
        ) {
            executor.enqueue(() -> executor.applyWithData(controller, roundIndex, colorData));
        }

        public final void release() {
            // Runs everything still queued on this configuration's executor.
            executor.runAll();
        }
    }
}
