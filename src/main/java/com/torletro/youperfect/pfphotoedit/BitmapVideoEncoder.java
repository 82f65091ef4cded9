/*
 * Turns a sequence of bitmaps into a video through a fixed call order that shares one codec, one
 * muxer and a frame counter. start configures the codec and opens the output file, each
 * encodeFrame converts one bitmap into the codec's input image and then drains any ready output,
 * and finish queues an end-of-stream buffer and drains until it comes out. The muxer track is
 * added and started only when the codec reports its output format, and samples are written only
 * after that. release stops and frees both objects and resets the track state, so start can be
 * called again afterwards.
 */
package com.torletro.youperfect.pfphotoedit;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes bitmaps into an H.264 MP4 file at FRAME_RATE frames a second: each bitmap becomes one
 * YUV 4:2:0 frame (scaled to the video size) fed to the platform encoder, whose output goes to a
 * MediaMuxer. start, then encodeFrame per frame, then finish (which also frees the encoder).
 */
public final class BitmapVideoEncoder {
    private static final String TAG = "BitmapVideoEncoder";
    private static final String MIME_TYPE = "video/avc";
    public static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL_S = 1;
    /**
     * Each dequeue waits at most 10 ms, which bounds both the wait for a free input buffer and
     * each poll for output.
     */
    private static final long TIMEOUT_US = 10000;
    private static final int MAX_IDLE_TRIES = 200;

    private MediaCodec codec;
    private MediaMuxer muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track = -1;
    private boolean muxerStarted;
    /**
     * Counts queued frames; it sets the timestamp of the next frame and of the end-of-stream
     * buffer.
     */
    private long frameIndex;
    private int width;
    private int height;

    /** Opens the encoder and the output file; false (and nothing held) when the device can't. */
    public boolean start(int width, int height, int bitRate, File output) {
        this.width = width;
        this.height = height;
        // Reset so that a restarted encoder's timestamps begin again at zero.
        frameIndex = 0;
        try {
            final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // With the flexible format the codec picks the plane layout, which is why fillYuv
            // reads the row and pixel strides from the Image instead of assuming them.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_S);
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // Opened after the codec has started; if this throws, release in the catch still frees
            // the started codec.
            muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.errorThrowable(TAG, "encoder start failed", e);
            release();
            return false;
        }
    }

    public void encodeFrame(Bitmap bitmap) {
        if (codec == null) {
            throw new IllegalStateException("encoder not started");
        }
        final Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int index;
        // While no input buffer is free, draining the output lets the codec finish pending frames
        // and hand back input buffers.
        while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drain(false);
        }
        final Image image = codec.getInputImage(index);
        if (image != null) {
            fillYuv(frame, image);
        }
        // The size is the Y plane plus two quarter-size chroma planes; for 720x1280 that is 921600
        // + 2 * 230400 = 1382400 bytes.
        codec.queueInputBuffer(index, 0, width * height * 3 / 2, presentationTimeUs(frameIndex++), 0);
        drain(false);
    }

    /** Ends the stream, writes what the encoder still holds and closes the file. */
    public void finish() {
        if (codec == null) {
            return;
        }
        try {
            int index;
            while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drain(false);
            }
            // An empty buffer that carries only the end-of-stream flag, stamped one frame after
            // the last real frame.
            codec.queueInputBuffer(index, 0, 0, presentationTimeUs(frameIndex), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // Polls until the end-of-stream buffer comes out or the idle limit is reached.
            drain(true);
        } catch (RuntimeException e) {
            Log.errorThrowable(TAG, "encoder finish failed", e);
        } finally {
            // Runs on success and on failure, so the file is closed and the codec is freed either
            // way.
            release();
        }
    }

    private static long presentationTimeUs(long frame) {
        // Frame n is shown at n/30 s; for example, frame 3 maps to 3 * 1000000 / 30 = 100000 µs.
        return frame * 1000000L / FRAME_RATE;
    }

    private void drain(boolean endOfStream) {
        int idleTries = 0;
        while (true) {
            final int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At the end, wait for the end-of-stream buffer, but not forever (about 2 s).
                if (!endOfStream || ++idleTries > MAX_IDLE_TRIES) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Reported once, before the first encoded sample; the muxer can only take a track
                // and start after this.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                final ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0; // sent to the muxer with the format
                }
                if (info.size > 0 && muxerStarted && data != null) {
                    // Position and limit narrow the buffer to this sample's valid bytes before it
                    // is written.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                // Each output buffer is returned to the codec whether or not it was written;
                // otherwise the codec runs out of output buffers.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** ARGB to YUV 4:2:0 (BT.601, video range); chroma from the top-left pixel of each 2x2 block. */
    private void fillYuv(Bitmap frame, Image image) {
        final int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer yPlane = planes[0].getBuffer();
        final ByteBuffer uPlane = planes[1].getBuffer();
        final ByteBuffer vPlane = planes[2].getBuffer();
        final int yRow = planes[0].getRowStride();
        final int yPixel = planes[0].getPixelStride();
        final int uRow = planes[1].getRowStride();
        final int uPixel = planes[1].getPixelStride();
        final int vRow = planes[2].getRowStride();
        final int vPixel = planes[2].getPixelStride();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int c = argb[y * width + x];
                final int r = (c >> 16) & 0xFF;
                final int g = (c >> 8) & 0xFF;
                final int b = c & 0xFF;
                // White (255, 255, 255) gives (220 * 255 + 128) >> 8 = 219, plus 16 = 235; black
                // gives 16.
                yPlane.put(y * yRow + x * yPixel, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                // Chroma is written once per 2x2 block, at even x and y only, into the half-size
                // planes.
                if ((x & 1) == 0 && (y & 1) == 0) {
                    // For any grey, such as white, the weights sum to zero, so U and V come out as
                    // 128.
                    uPlane.put((y / 2) * uRow + (x / 2) * uPixel, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    vPlane.put((y / 2) * vRow + (x / 2) * vPixel, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
    }

    private void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException ignored) {
                // not started
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                // The muxer is stopped only if it was started, because stop on a muxer that never
                // started throws.
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (RuntimeException e) {
                Log.errorThrowable(TAG, "muxer stop failed", e);
            }
            muxer.release();
            muxer = null;
        }
        // Cleared so that the next start waits for a new output format before writing any samples.
        muxerStarted = false;
        track = -1;
    }
}
