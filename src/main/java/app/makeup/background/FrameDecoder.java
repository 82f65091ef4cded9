/*
 * Plays back one sticker frame by frame. The constructor builds a native decoder from the session
 * engine, prepares it, asks asyncDecode for the sticker size and allocates one frame buffer. Each
 * setActive(true) call decodes the next image once it is due, then, under the session's sync lock,
 * hands the buffer to the subclass render() and calls detachLayer(). setActive(false) or a failed
 * decode calls attachLayer() instead. DecoderParams gathers the inputs and chooses the subclass.
 */
package app.makeup.background;

import com.pf.common.utility.Log;
import com.pf.ymk.template.FunStickerTemplate;
import decoding.NativeStickerDecoder;
import face.DecodeResult;

import java.nio.ByteBuffer;

public abstract class FrameDecoder {
    public final NativeStickerDecoder decoder;
    public final ByteBuffer frameBuffer;

    public final FunStickerHelper renderSession;
    public final FaceDistortionHelper nativeRenderer;

    public final int stickerId, mode, layer;
    public final int width, height;
    public final boolean hasOverlay;

    /**
     * Wall-clock millis at which the next frame is due; zero or less means no frame has been shown
     * yet.
     */
    public long lastFrameTime;

    public FrameDecoder(DecoderParams params) {
        this.renderSession = DecoderParams.getRenderSession(params);
        this.nativeRenderer = DecoderParams.getNativeRenderer(params);
        this.stickerId = DecoderParams.getStickerId(params);
        this.mode = DecoderParams.getMode(params);
        this.layer = DecoderParams.getLayer(params);

        decoder = NativeStickerDecoder.DecoderFactory.create(DecoderParams.getRenderSession(params).engine);
        hasOverlay = DecoderParams.getHasOverlay2(params);

        final DecodeResult width = new DecodeResult();
        final DecodeResult height = new DecodeResult();

        prepare();

        if (decoder.asyncDecode(
                stickerId, DecoderParams.getStickerPath(params), DecoderParams.getHasAnimation(params), width, height)) {
            this.width = width.value;
            this.height = height.value;
        } else {
            Log.warn(
                    "DecodeInfo",
                    "Call asyncDecode() failed!!! stickerPath=" + DecoderParams.getStickerPath(params));
            // On failure the size is 0 by 0, so the buffer below gets zero capacity.
            this.width = 0;
            this.height = 0;
        }

        // Four bytes per pixel: a 256 by 256 sticker takes 262144 bytes.
        frameBuffer = ByteBuffer.allocateDirect(this.width * this.height * 4);
    }

    public void prepare() {
        decoder.prepare(stickerId);
    }

    public final void attachLayer() {
        // Only stickers with an overlay touch the renderer: attachLayer disables this layer's slot
        // and detachLayer enables it.
        if (hasOverlay) {
            nativeRenderer.disableSlot(layer);
        }
    }

    public final void detachLayer() {
        if (hasOverlay) {
            nativeRenderer.enableSlot(layer);
        }
    }

    public void reset() {
        decoder.release(stickerId);
        // With lastFrameTime at zero, the next active call counts as a first frame.
        lastFrameTime = 0;
    }

    public abstract void render();

    public void setActive(boolean active) {
        if (!active) {
            attachLayer();
            return;
        }

        final long curTime = System.currentTimeMillis();
        if (lastFrameTime <= 0) {
            // first time to render
            lastFrameTime = curTime;
        }

        // Example: if lastFrameTime is 1040 and now is 1030, the frame is not due, so nothing is
        // decoded and the slot stays as it is.
        if (curTime >= lastFrameTime) {
            final DecodeResult nextFrameDuration = new DecodeResult();
            final DecodeResult width = new DecodeResult();
            final DecodeResult height = new DecodeResult();

            final boolean res =
                    decoder.getNextImage(
                            stickerId, frameBuffer, this.width, this.height, nextFrameDuration, width, height);
            if (res) {

                // Rewinds to position 0 so render() reads the frame from its start.
                frameBuffer.rewind();
                // Rendering and enabling the slot happen in one block, so other code synchronizing
                // on syncLock never sees one without the other.
                synchronized (renderSession.syncLock) {
                    render();
                    detachLayer();
                }
                // never let the next frame time fall more than 500 ms behind now
                lastFrameTime = Math.max(curTime - 500, lastFrameTime + (long) nextFrameDuration.value);
            } else {
                Log.warn("DecodeInfo", "Call getNextImage() failed!!!");
                attachLayer();
            }
        }
    }

    /**
     * SimpleDecoder passes only size and mode; OffsetDecoder below also passes layer through
     * setLayeredStickerImage.
     */
    public static final class SimpleDecoder extends FrameDecoder {
        public SimpleDecoder(DecoderParams params) {
            super(params);
        }

        @Override
        public void render() {
            renderSession.filter.setStickerImage(frameBuffer, width, height, mode);
        }
    }

    public static final class OffsetDecoder extends FrameDecoder {
        public OffsetDecoder(DecoderParams params) {
            super(params);
        }

        @Override
        public void render() {
            renderSession.filter.setLayeredStickerImage(frameBuffer, width, height, mode, layer);
        }
    }

    public static final class DecoderParams {
        public final FunStickerHelper renderSession;
        public final FaceDistortionHelper nativeRenderer;
        public final int stickerId, mode, layer;
        public final String stickerPath;
        public final boolean hasAnimation, hasOverlay2;

        public DecoderParams(
                FunStickerHelper session,
                FaceDistortionHelper renderer,
                FunStickerTemplate.BaseSticker sticker,
                String sticker_root_path,
                int stickerId,
                int mode,
                int layer) {
            this.renderSession = session;
            this.nativeRenderer = renderer;
            this.stickerId = stickerId;
            this.mode = mode;
            this.layer = layer;
            // The path is the sticker's file name resolved against sticker_root_path; hasOverlay2
            // is true whenever the sticker reports an overlay.
            this.stickerPath = sticker.withFileName(sticker_root_path);
            this.hasAnimation = sticker.isAnimated();
            this.hasOverlay2 = sticker.getOverlay() != null;
        }

        public static FunStickerHelper getRenderSession(DecoderParams params) {
            return params.renderSession;
        }

        public static FaceDistortionHelper getNativeRenderer(DecoderParams params) {
            return params.nativeRenderer;
        }

        public static int getStickerId(DecoderParams params) {
            return params.stickerId;
        }

        public static int getMode(DecoderParams params) {
            return params.mode;
        }

        public static int getLayer(DecoderParams params) {
            return params.layer;
        }

        public static boolean getHasOverlay2(DecoderParams params) {
            return params.hasOverlay2;
        }

        public static String getStickerPath(DecoderParams params) {
            return params.stickerPath;
        }

        public static boolean getHasAnimation(DecoderParams params) {
            return params.hasAnimation;
        }

        public FrameDecoder newOffsetDecoder() {
            return new OffsetDecoder(this);
        }

        public FrameDecoder newSimpleDecoder() {
            return new SimpleDecoder(this);
        }
    }
}
