/*
 * Drives one animated sticker. The constructor opens the file with a native decoder and sizes a
 * direct RGBA buffer from the reported dimensions. Each decodeNextFrame call pulls the next frame
 * once it is due and hands it to the owning renderer's primary or secondary filter. Frame timing
 * is kept in lastDecodeTime, which each frame's delay advances. Rendering holds the lock on the
 * renderer's host object, so frame uploads are serialised with other code that locks it.
 */
package app.makeup.background;

import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.pf.common.utility.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import decoding.NativeStickerDecoder;
import face.DecodeResult;

public abstract class BackgroundDecodeInfo {
    public final BackgroundRenderer owner;
    public final String backgroundPath;
    public final NativeStickerDecoder decoder;
    public final int originX;
    public final int originY;
    public final int width;
    public final int height;
    public final ByteBuffer buffer;
    public final boolean isReady;
    public String alignMode;
    /**
     * Wall-clock time in ms when the next frame is due. Zero or less means the animation has not
     * started.
     */
    public long lastDecodeTime;

    public void decodeNextFrame() {
        long current = System.currentTimeMillis();
        // The first call starts the clock at now, so the first frame decodes immediately.
        if (lastDecodeTime <= 0)
            lastDecodeTime = current;
        // The frame is not yet due, so the frame on screen stays until its delay runs out.
        if (current < lastDecodeTime)
            return;

        DecodeResult intDelay = new DecodeResult();
        DecodeResult intWidth = new DecodeResult();
        DecodeResult intHeight = new DecodeResult();
        if (this.decoder.getNextImage(this.originX, this.buffer, this.width, this.height, intDelay, intWidth, intHeight)) {
            ((Buffer) buffer).rewind();
            synchronized (owner.host) {
                renderFrame();
            }
            // Example: with lastDecodeTime 1000, delay 40 and current 2000, the due time becomes
            // 1040, and the clamp below then raises it to 1500. A stalled animation therefore
            // resumes from about now instead of decoding dozens of catch-up frames in a burst.
            lastDecodeTime += intDelay.value;
            // never let the next decode time fall more than 500 ms behind now
            lastDecodeTime = Math.max(current - 500, lastDecodeTime);
        } else {
          Log.warn("BackgroundDecodeInfo", "Call getNextImage() failed!!!");
        }
    }

    public abstract void renderFrame();

    public void prepare() {
        // Points the decoder at this sticker's slot. It is called before the decode is set up, and
        // the renderer calls it again on refresh and before release.
        decoder.setOriginX(originX);
    }

    /**
     * layerInfo becomes originX, the slot allocated by the engine, and position becomes originY,
     * the sticker's index in its list.
     */
    private BackgroundDecodeInfo(BackgroundRenderer owner, BackgroundConfig.BackgroundSticker sticker, String directory, int layerInfo, int position) {
        this.owner = owner;
        this.originX = layerInfo;
        this.originY = position;
        backgroundPath = directory + "/" + sticker.fileName;
        isReady = false;
        alignMode = sticker.alignMode;
        decoder = NativeStickerDecoder.DecoderFactory.create(owner.engine);
        DecodeResult intWidth = new DecodeResult();
        DecodeResult intHeight = new DecodeResult();
        prepare();
        // If asyncDecode fails, width and height stay zero and the buffer gets zero capacity.
        if (decoder.asyncDecode(originX, backgroundPath, false, intWidth, intHeight)) {
            this.width = intWidth.value;
            this.height = intHeight.value;
        } else {
            Log.warn("BackgroundDecodeInfo", "Call asyncDecode() failed!!! backgroundPath=" + backgroundPath);
            this.width = 0;
            this.height = 0;
        }
        // Four bytes per pixel, so a 320x240 sticker gets 307,200 bytes.
        buffer = ByteBuffer.allocateDirect(width * height * 4);
    }

    public static final class PrimaryBackgroundDecodeInfo extends BackgroundDecodeInfo {
        public PrimaryBackgroundDecodeInfo(BackgroundRenderer owner, BackgroundConfig.BackgroundSticker sticker, String directory, int layerInfo, int position) {
            super(owner, sticker, directory, layerInfo, position);
        }

        @Override
        public void renderFrame() {
            owner.primaryFilter.setForegroundImage(buffer, width, height, TextureAlignmentUtil.AlignMode.fromName(alignMode), false);
        }
    }

    public static final class SecondaryBackgroundDecodeInfo extends BackgroundDecodeInfo {
        public SecondaryBackgroundDecodeInfo(BackgroundRenderer owner, BackgroundConfig.BackgroundSticker sticker, String directory, int layerInfo, int position) {
            super(owner, sticker, directory, layerInfo, position);
        }

        @Override
        public void renderFrame() {
            owner.secondaryFilter.setForegroundImage(buffer, width, height, TextureAlignmentUtil.AlignMode.fromName(alignMode), false);
        }
    }
}
