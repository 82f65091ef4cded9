/*
 * Owns the live sticker setup for one camera filter. A StickerState built from the current
 * template holds frame decoders for face and scene stickers, each with its own engine slot, plus a
 * FaceDistortionHelper. setTemplate unloads the previous state and builds a new one.
 * commitStickers then pushes sticker geometry to the engine and loads the distortion models, and
 * applyStickerData forwards per-frame reset and display flags to the decoders. Engine calls hold
 * the engine's ReentrantLock, and sticker-feature filter changes hold the caller-supplied
 * syncLock.
 */
package app.makeup.background;

import android.content.Context;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLStickerLiveFilter;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.pf.common.utility.Log;
import com.pf.ymk.template.FunStickerTemplate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;

public final class FunStickerHelper {
    @NonNull
    public final Context context;
    @NonNull
    public final CLMakeupLiveFilter filter;
    @NonNull
    public final Object syncLock;
    @NonNull
    public final BaseVenusLive engine;
    @NonNull
    public final ReentrantLock lock;
    /**
     * Maximum detected face count from CUIVenusLive; it sizes the distortion slots and the
     * per-face arrays in pushToNative.
     */
    public final int faceCount;

    /**
     * Replaced whole on each setTemplate; it starts with the EMPTY template.
     */
    @NonNull
    public StickerState stickerState;

    /**
     * Keeps the application context rather than the passed one, and uses the engine's own lock for
     * every engine call.
     */
    public FunStickerHelper(@NonNull final Context context, @NonNull final CLMakeupLiveFilter filter, @NonNull final Object syncLock) {
        this.engine = VenusLiveHolder.getInstance();
        this.context = context.getApplicationContext();
        this.filter = filter;
        this.syncLock = syncLock;
        this.faceCount = CUIVenusLive.getMaxDetectedFaceCount();
        this.lock = engine.getLock();
        this.stickerState = new StickerState(FunStickerTemplate.EMPTY, this);
    }

    public final void disableSticker() {
        synchronized (syncLock) {
            filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, false);
            filter.setSceneStickerEnabled(false);
        }
    }

    /**
     * Rewinds all decoders, then unloads if either list has stickers. Unloading frees their engine
     * slots and marks the state dirty, so getFaceStates reports EMPTY_STATES until a new template
     * is set.
     */
    public void refreshStickers() {
        stickerState.resetDecoders();
        if (!stickerState.faceStickers.isEmpty() || !stickerState.sceneStickers.isEmpty()) {
            stickerState.unload(this);
        }
    }

    /**
     * The old state is always unloaded first, so its engine slots are toggled. An invalid template
     * also turns off both sticker features and falls back to an EMPTY state.
     */
    public void setTemplate(@NonNull final FunStickerTemplate template) {
        stickerState.unload(this);
        if (template.isValid()) {
            stickerState = new StickerState(template, this);
        } else {
            Log.warn("FunStickerHelper", "It's an invalid template. GUID=" + template.getGuid());
            disableSticker();
            stickerState = new StickerState(FunStickerTemplate.EMPTY, this);
        }
    }

    @NonNull
    public static FunStickerHelper create(@NonNull final Context ctx, @NonNull final CLMakeupLiveFilter filter, @NonNull final Object sync) {
        return new FunStickerHelper(ctx, filter, sync);
    }

    /**
     * All false when the template is invalid or the state was unloaded; otherwise the distortion
     * helper's live enabledStates array.
     */
    public boolean[] getFaceStates() {
        return stickerState.getActiveStates();
    }

    public boolean isValid() {
        return stickerState.template.isValid();
    }

    /**
     * List element i drives face group i, and element 0 also drives the scene stickers, so the
     * list must not be empty.
     */
    public void applyStickerData(@NonNull final List<CLStickerLiveFilter.StickerData> data) {
        stickerState.applyData(data);
    }

    public void commitStickers() {
        stickerState.commit();
    }

    public static final class StickerState {
        @NonNull
        public final FaceDistortionHelper distortion;
        @NonNull
        public final FunStickerTemplate template;
        public final FunStickerHelper host;

        @NonNull
        public final List<FrameDecoder> faceStickers = new ArrayList<>();
        @NonNull
        public final List<FrameDecoder> sceneStickers = new ArrayList<>();

        /**
         * Shared all-false array of length 3, returned in place of the distortion states.
         */
        public static final boolean[] EMPTY_STATES = new boolean[3];

        /**
         * Set once the stickers have been unloaded; the active states are then reported as empty.
         */
        public boolean dirty;

        /**
         * Building the decoders here allocates one engine slot per sticker; clearStickers toggles
         * those slots when the state is unloaded.
         */
        public StickerState(@NonNull final FunStickerTemplate template, final FunStickerHelper host) {
            this.template = template;
            this.host = host;
            this.distortion = new FaceDistortionHelper(host);
            buildStickers(host);
        }

        /**
         * reset and active are indexed by a sticker's position inside groupIndex, not in the whole
         * list. With layers [0,0,1,1,1] and groupIndex 1, the third decoder reads index 0 and the
         * fifth reads index 2. Decoders in other groups are left untouched.
         */
        public static void updateStates(
            @NonNull final Iterable<FrameDecoder> decoders,
            @NonNull final boolean[] reset,
            @NonNull final boolean[] active,
            final int groupIndex) {

            int i = 0;
            for (FrameDecoder frameDecoder : decoders) {
                // Scene stickers use group -1.
                if (frameDecoder.layer == groupIndex) {
                    if (reset[i]) {
                        frameDecoder.reset();
                    }
                    frameDecoder.setActive(active[i]);
                    ++i;
                }
            }
        }

        /**
         * Face decoders are appended group by group, each tagged with its position in its group
         * and with the group number as its layer. Scene decoders go into their own list with layer
         * -1. pushToNative relies on this flat order matching the template's group order.
         */
        public final void buildStickers(FunStickerHelper host) {
            // FaceStickers
            final Iterator element = template.getMultiFaceSlots().iterator();
            int layer = 0;
            while (element.hasNext()) {
                final FunStickerTemplate.MultiFaceSticker group = (FunStickerTemplate.MultiFaceSticker) element.next();

                int sticker = 0;
                for (FunStickerTemplate.FaceSticker faceSticker : group.getFaceStickers()) {
                    final int stickerId = host.engine.allocateSlot();
                    FrameDecoder.DecoderParams params = new FrameDecoder.DecoderParams(host, distortion, faceSticker, template.getFolderPath(), stickerId, sticker++, layer);
                    faceStickers.add(params.newOffsetDecoder());
                }
                ++layer;
            }
            // SceneStickers
            int sceneIndex = 0;
            for (FunStickerTemplate.BaseSticker sceneSticker : template.getSceneStickers()) {
                final int stickerId = host.engine.allocateSlot();
                final FrameDecoder.DecoderParams params = new FrameDecoder.DecoderParams(host, this.distortion, sceneSticker, template.getFolderPath(), stickerId, sceneIndex++, -1);
                sceneStickers.add(params.newSimpleDecoder());
            }
        }

        /**
         * Extra entries beyond the face group count match no decoder and change nothing; an empty
         * list throws at get(0).
         */
        public void applyData(@NonNull final List<CLStickerLiveFilter.StickerData> data) {
            int i = 0;
            for (CLStickerLiveFilter.StickerData datum : data) {
                resetFaceStickers(datum, i++);
            }
            resetSceneStickers(data.get(0));
        }

        /**
         * After this the state stays dirty; only a new StickerState reports distortion states
         * again.
         */
        public final void unload(@NonNull final FunStickerHelper host) {
            clearStickers(host);
            dirty = true;
        }

        /**
         * Each decoder is prepared before its engine slot is toggled. Both lists are then emptied,
         * so a second call does nothing.
         */
        public final void clearStickers(@NonNull final FunStickerHelper host) {
            for (FrameDecoder d : faceStickers) {
                d.prepare();
                host.engine.toggleSlot(d.stickerId);
            }
            faceStickers.clear();
            for (FrameDecoder d : sceneStickers) {
                d.prepare();
                host.engine.toggleSlot(d.stickerId);
            }
            sceneStickers.clear();
        }

        /**
         * Sticker info reaches the engine before the distortion models are loaded.
         */
        public final void commit() {
            pushToNative();
            setupFaceModel();
        }

        /**
         * Builds jagged per-face arrays (row = template face group, column = sticker in that
         * group) and flat scene arrays. It then resets the filter, sends everything to the engine
         * under the engine lock, and enables each filter feature only if its list is non-empty.
         * The template must have no more face groups than faceCount; rows past the group count
         * stay null, with a count of 0.
         */
        public final void pushToNative() {
            final int faceCount = host.faceCount;
            int[] stickerCountPerFace = new int[faceCount];
            int[][] stickerWidth = new int[faceCount][];
            int[][] stickerHeight = new int[faceCount][];
            PointF[][] offset = new PointF[faceCount][];
            float[][] offsetRatio = new float[faceCount][];
            float[][] rotationAngle = new float[faceCount][];
            PointF[][][] webbing = new PointF[faceCount][][];
            int[][] webbingCount = new int[faceCount][];
            int[][] clipTypes = new int[faceCount][];

            {
                // i is the group row and j walks the flat faceStickers list: with groups of 2 and
                // 3 stickers, sticker 0 of group 1 reads faceStickers[2].
                int i = 0;
                int j = 0;
                final Iterable<FunStickerTemplate.MultiFaceSticker> groups = template.getMultiFaceSlots();
                for (FunStickerTemplate.MultiFaceSticker group : groups) {
                    final List<FunStickerTemplate.FaceSticker> stickers = group.getFaceStickers();
                    final int stickerNumber = stickers.size();
                    stickerWidth[i] = new int[stickerNumber];
                    stickerHeight[i] = new int[stickerNumber];
                    offset[i] = new PointF[stickerNumber];
                    offsetRatio[i] = new float[stickerNumber];
                    rotationAngle[i] = new float[stickerNumber];
                    webbing[i] = new PointF[stickerNumber][];
                    webbingCount[i] = new int[stickerNumber];
                    clipTypes[i] = new int[stickerNumber];
                    stickerCountPerFace[i] = stickerNumber;
                    for (int k = 0; k < stickerNumber; ++k) {
                        final FrameDecoder decoder = faceStickers.get(j++);
                        stickerWidth[i][k] = decoder.width;
                        stickerHeight[i][k] = decoder.height;
                        final FunStickerTemplate.FaceSticker faceSticker = stickers.get(k);
                        offset[i][k] = faceSticker.getModelOffset();
                        offsetRatio[i][k] = faceSticker.getModelScaleRatio();
                        rotationAngle[i][k] = faceSticker.getModelDepthRatio();
                        final List<PointF> sticker = faceSticker.getImageAnchorPoints();
                        final int pointNum = sticker.size();
                        webbing[i][k] = sticker.toArray(new PointF[pointNum]);
                        webbingCount[i][k] = pointNum;
                        clipTypes[i][k] = faceSticker.getClipType();
                    }
                    ++i;
                }
            }

            final int sceneCount = template.getSceneStickers().size();
            final int[] sceneTypes = new int[sceneCount];
            final int[] sceneWidths = new int[sceneCount];
            final int[] sceneHeights = new int[sceneCount];
            final int[] sceneLefts = new int[sceneCount];
            final int[] sceneTops = new int[sceneCount];
            final int[] sceneBottoms = new int[sceneCount];

            for (int i = 0; i < sceneCount; ++i) {
                final FrameDecoder decoder = sceneStickers.get(i);
                final FunStickerTemplate.SceneSticker sceneSticker = (FunStickerTemplate.SceneSticker) template.getSceneStickers().get(i);
                sceneTypes[i] = sceneSticker.getAlignModeOrdinal();
                sceneWidths[i] = decoder.width;
                sceneHeights[i] = decoder.height;
                sceneLefts[i] = sceneSticker.getCapInsetLeft();
                sceneTops[i] = sceneSticker.getCapInsetTop();
                // Stored as a distance from the top: a height of 200 and a bottom inset of 30 give
                // 170.
                sceneBottoms[i] = decoder.height - sceneSticker.getCapInsetBottom();
            }

            synchronized (host.syncLock) {
                host.filter.resetStickers();
            }

            host.lock.lock();
            try {
                host.engine.setStickerInfo(stickerWidth, stickerHeight, offset,
                    offsetRatio, rotationAngle, webbing,
                    webbingCount, clipTypes, stickerCountPerFace,
                    sceneTypes, sceneWidths, sceneHeights, sceneLefts, sceneTops, sceneBottoms, sceneCount);

                // Only the first extra event is sent.
                if (!template.getExtraEvents().isEmpty()) {
                    final FunStickerTemplate.ExtraEvent event = (FunStickerTemplate.ExtraEvent) template.getExtraEvents().get(0);
                    host.engine.setEventInfo(event.getTrigger().toVN(), event.getReact().toVN());
                }
            } finally {
                host.lock.unlock();
            }

            synchronized (host.syncLock) {
                host.filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, !faceStickers.isEmpty());
                host.filter.setSceneStickerEnabled(!sceneStickers.isEmpty());
            }
        }

        public final void resetFaceStickers(@NonNull final CLStickerLiveFilter.StickerData data, final int groupIndex) {
            updateStates(this.faceStickers, data.reset_decoder, data.is_face_sticker_displayed, groupIndex);
        }

        public final void resetSceneStickers(@NonNull final CLStickerLiveFilter.StickerData data) {
            updateStates(this.sceneStickers, data.reset_scene_decoder, data.is_scene_displayed, -1);
        }

        public final void setupFaceModel() {
            distortion.setupModel(template);
        }

        public boolean[] getActiveStates() {
            if (!template.isValid() || dirty) {
                return EMPTY_STATES;
            }
            return distortion.getStates();
        }

        /**
         * Prepares every decoder without freeing slots or clearing the lists.
         */
        public void resetDecoders() {
            for (FrameDecoder decoder : faceStickers) {
                decoder.prepare();
            }
            for (FrameDecoder decoder : sceneStickers) {
                decoder.prepare();
            }
        }
    }
}
