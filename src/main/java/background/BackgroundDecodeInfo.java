/*
 * Decodes one frame of an image file through a native sticker decoder into an ARGB_8888 Bitmap.
 * The constructor takes a decoder slot from the shared context and starts an asynchronous decode
 * that reports the image size. toBitmap then polls the decoder, stepping frames until the wanted
 * index is reached, copies the last frame written into the direct buffer, and hands the slot back.
 * toBitmap is the only place the slot is released, so every instance must reach one toBitmap call
 * to free it.
 */
package background;

import android.graphics.Bitmap;

import com.pf.common.utility.Log;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.StaticContextHolder;

import decoding.NativeStickerDecoder;

import face.DecodeResult;

import java.nio.ByteBuffer;

public class BackgroundDecodeInfo {

    /**
     * Direct buffer of width*height*4 bytes, one 4-byte pixel per ARGB_8888 entry; getNextImage
     * writes each frame into it.
     */
    public final ByteBuffer pixelBuffer;
    public final int width;
    public final int height;
    /**
     * Target image index: toBitmap stops once the decoder's next index reaches this value.
     * StickerFrameProvider passes its best frame index here.
     */
    public int maxAttempts;

    public final NativeStickerDecoder decoder;
    public final int decoderIndex;
    public final boolean started;

    /**
     * Returns null when decoding never started or getNextImage throws. In every case, the
     * decoder and its index are released before returning.
     */
    public Bitmap toBitmap() {
        // Without a started decode, width and height are 0 and Bitmap.createBitmap rejects a zero
        // size, so this path returns before building a bitmap but still frees the slot.
        if (!started) {
            decoder.release(decoderIndex);
            StaticContextHolder.getContext().releaseDecoderIndex(decoderIndex);
            return null;
        }

        boolean decodeFailed = false;
        try {
            // Step through the decoded images until the image index reaches maxAttempts or the decoder reports the end (-1)
            int imageIndex = 0;
            // With maxAttempts 0 or less the loop never runs, and the bitmap is built from the
            // untouched buffer, which allocateDirect fills with zeros.
            while (imageIndex < maxAttempts) {
                boolean getNextImageSuccess;
                DecodeResult imageResult = new DecodeResult();
                DecodeResult nextImageIndex = new DecodeResult();
                DecodeResult extraResult = new DecodeResult();
                try {
                    getNextImageSuccess = decoder.getNextImage(decoderIndex, pixelBuffer, width, height, imageResult, nextImageIndex, extraResult);
                } catch (Throwable t) {
                    Log.errorThrowable("BackgroundDecodeInfo", "Call getNextImage() failed", t);
                    decodeFailed = true;
                    break;
                }

                // A false result leaves imageIndex unchanged, so the loop waits 10 ms and asks
                // again. With maxAttempts 3, the loop ends after the call that reports next index
                // 3, and the buffer keeps the image written by that call.
                if (getNextImageSuccess) {
                    if (nextImageIndex.value == -1) {
                        break;
                    } else {
                        // Moves the position back to 0 so the next call writes from the buffer's
                        // start.
                        pixelBuffer.rewind();
                        imageIndex = nextImageIndex.value;
                        Log.verbose("BackgroundDecodeInfo", "Success! next image index=" + nextImageIndex.value);
                    }
                }

                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            // An interrupt ends polling early but is not a decode failure: the flag is restored
            // for the caller, and a bitmap is still built from whatever the buffer holds.
            Thread.currentThread().interrupt();
        }

        decoder.release(decoderIndex);
        StaticContextHolder.getContext().releaseDecoderIndex(decoderIndex);
        if (decodeFailed) {
            return null;
        }

        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the current position, so the position is reset to 0
        // after the decode calls.
        pixelBuffer.position(0);
        ret.copyPixelsFromBuffer(pixelBuffer);
        return ret;
    }

    public BackgroundDecodeInfo(String backgroundPath, int maxAttempts) {
        this.maxAttempts = maxAttempts;
        decoder = NativeStickerDecoder.DecoderFactory.create(StaticContextHolder.getContext());
        decoderIndex = StaticContextHolder.getContext().acquireDecoderIndex();
        Log.debug("BackgroundDecodeInfo", "decoderIndex=" + decoderIndex + ", backgroundPath=" + backgroundPath);
        DecodeResult newWidth = new DecodeResult();
        DecodeResult newHeight = new DecodeResult();
        started = decoder.asyncDecode(decoderIndex, backgroundPath, false, newWidth, newHeight);
        if (started) {
            width = newWidth.value;
            height = newHeight.value;
        } else {
            Log.warn("BackgroundDecodeInfo", "Call asyncDecode() failed!!! backgroundPath=" +backgroundPath);
            width = 0;
            height = 0;
        }
        // Example: a 1080x1920 image gets 8,294,400 bytes; a failed start gives a 0-byte buffer.
        pixelBuffer = ByteBuffer.allocateDirect(width*height*4);
    }
}
