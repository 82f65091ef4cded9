package decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import face.DecodeResult;

/**
 * Stand-in for the makeup engine's native animated-sticker decoder (JNI, not available here).
 * Each sticker is decoded once with BitmapFactory and its one frame is handed back on every
 * request, as RGBA rows, with a fixed frame delay; animation frames beyond the first are not read.
 */
public class NativeStickerDecoder {

    private static final int FRAME_DELAY_MS = 100;

    /** Makes a decoder bound to an engine (unused here). */
    public static final class DecoderFactory {
        private DecoderFactory() {
        }

        public static NativeStickerDecoder create(Object engine) {
            return new NativeStickerDecoder();
        }
    }

    private final Map<Integer, Bitmap> frames = new HashMap<>();
    private int originX;

    public void setOriginX(int originX) {
        this.originX = originX;
    }

    /** Decodes the sticker at path for slot id, scaled to width x height when both are positive. */
    public synchronized boolean asyncDecode(int id, String path, boolean animated, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        if (width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        frames.put(id, bitmap);
        return true;
    }

    /** Decodes the sticker at its own size and reports that size. */
    public synchronized boolean asyncDecode(int id, String path, boolean animated, DecodeResult width, DecodeResult height) {
        if (!asyncDecode(id, path, animated, 0, 0)) {
            return false;
        }
        Bitmap bitmap = frames.get(id);
        width.value = bitmap.getWidth();
        height.value = bitmap.getHeight();
        return true;
    }

    /** Copies the current frame of slot id into out (width x height RGBA) and reports its delay and size. */
    public synchronized boolean getNextImage(int id, ByteBuffer out, int width, int height,
                                             DecodeResult delay, DecodeResult frameWidth, DecodeResult frameHeight) {
        Bitmap bitmap = frames.get(id);
        if (bitmap == null || out == null) {
            return false;
        }
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (out.capacity() < bitmap.getByteCount()) {
            return false;
        }
        out.clear();
        bitmap.copyPixelsToBuffer(out);
        delay.value = FRAME_DELAY_MS;
        frameWidth.value = width;
        frameHeight.value = height;
        return true;
    }

    /** Starts slot id over from its first frame. */
    public void prepare(int id) {
    }

    public synchronized void release(int id) {
        frames.remove(id);
    }
}
