/*
 * Decodes the first video track of a file with MediaExtractor and MediaCodec, turns each output
 * image into a packed YUV byte array and hands it to a FrameSink with a running frame index. Each
 * pass of run checks for interruption or a stop request, feeds one input sample until the
 * extractor runs dry, then drains one output buffer; the loop ends when drainOutput sees end of
 * stream. Two distinct empty arrays, sent through the same sink, mark end of stream and shutdown.
 * run's finally block releases the codec and the extractor.
 */
package videoframe;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import androidx.annotation.RequiresApi;

import com.pf.common.utility.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import com.google.common.base.Throwables;

public final class VideoFrameDecoder implements Runnable {
    /**
     * Both dequeue calls wait at most 10 ms, so the loop checks stopRequested often.
     */
    public static final long TIMEOUT_US = TimeUnit.MILLISECONDS.toMicros(10);
    /**
     * The two markers are separate instances so that receivers can tell them apart by reference.
     */
    public static final byte[] EOS_MARKER = new byte[0];
    public static final byte[] SHUTDOWN_MARKER = new byte[0];
    public final String path;
    public final FrameSink sink;
    /**
     * Counts output buffers, not delivered frames: it also goes up for empty buffers, so the
     * indexes passed to the sink can skip values.
     */
    public int frameIndex;
    /**
     * volatile because requestStop is called from a different thread than the one running run.
     */
    public volatile boolean stopRequested;

    public VideoFrameDecoder(String path, FrameSink sink) {
        this.path = path;
        this.sink = sink;
    }

    /**
     * Selects the given track and returns a decoder configured for it.
     */
    public static MediaCodec createDecoder(MediaExtractor extractor, int trackIndex) throws IOException {
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        // Ask the decoder for flexible YUV 4:2:0 output.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        String mime = format.getString(MediaFormat.KEY_MIME);
        Log.debug("VideoFrameDecodeRunnable", "Video width=" + format.getInteger(MediaFormat.KEY_WIDTH) + ", height=" + format.getInteger(MediaFormat.KEY_HEIGHT) + ", duration=" + format.getLong(MediaFormat.KEY_DURATION));

        // The track must be selected before readSampleData returns its samples.
        extractor.selectTrack(trackIndex);

        MediaCodec decoder = MediaCodec.createDecoderByType(mime);
        try {
            decoder.configure(format, null /* surface */, null /* crypto */, 0 /* flags */);
        } catch (RuntimeException e) {
            decoder.release();
            throw e;
        }

        MediaCodecInfo.CodecCapabilities caps = decoder.getCodecInfo().getCapabilitiesForType(mime);
        logColorFormats(caps);

        return decoder;
    }

    public static int findVideoTrack(MediaExtractor extractor) {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // Returns the first video track and ignores all other tracks; -1 when there is none.
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    public static boolean feedInput(MediaExtractor extractor, MediaCodec decoder) {
        boolean endOfStream = false;

        // A negative index means no input buffer was free within the timeout; the sample stays in
        // the extractor for the next call.
        int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex >= 0) {
            ByteBuffer buffer = decoder.getInputBuffer(inputIndex);
            int sampleSize = extractor.readSampleData(buffer, 0);
            if (sampleSize < 0) {
                // An empty buffer with the end-of-stream flag tells the codec that input is
                // finished; run stops calling feedInput after this.
                decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                endOfStream = true;
                Log.debug("VideoFrameDecodeRunnable", "video EOS");
            } else {
                decoder.queueInputBuffer(inputIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                extractor.advance();
            }
        }

        return endOfStream;
    }

    public static void logColorFormats(MediaCodecInfo.CodecCapabilities caps) {
        StringBuilder sb = new StringBuilder("Supported color formats:\n");
        for (int colorFormat : caps.colorFormats) {
            sb.append(colorFormat);
            sb.append(" (0x");
            sb.append(Integer.toHexString(colorFormat));
            sb.append(")\n");
        }
        Log.debug("VideoFrameDecodeRunnable", sb.toString());
    }

    public final boolean drainOutput(MediaCodec decoder, MediaCodec.BufferInfo info) {
        boolean continueLoop = true;

        int outputIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
        // Only the default branch handles real buffers; the three INFO codes leave continueLoop
        // true, so the loop keeps polling.
        switch (outputIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                Log.debug("VideoFrameDecodeRunnable", "output buffers changed");
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                Log.debug("VideoFrameDecodeRunnable", "output format changed : " + decoder.getOutputFormat());
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                Log.debug("VideoFrameDecodeRunnable", "try again later");
                break;
            default:
                boolean endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Zero-size buffers, such as one that carries only the end-of-stream flag, are
                // released without reaching the sink.
                if (info.size > 0) {
                    Image image = decoder.getOutputImage(outputIndex);
                    byte[] data = ImageConverter.toYuvBytes(image);
                    sink.onFrame(data, frameIndex);
                    // The image is closed once the sink returns; the sink gets a newly allocated
                    // copy, not the codec's memory.
                    image.close();
                }
                decoder.releaseOutputBuffer(outputIndex, false /* render */);
                frameIndex++;
                if (endOfStream) {
                    Log.debug("VideoFrameDecodeRunnable", "decoder EOS");
                    continueLoop = false;
                    // The EOS marker carries the index after the last buffer; after buffers 0 to
                    // 99 it carries 100.
                    sink.onFrame(EOS_MARKER, frameIndex);
                }
                break;
        }

        return continueLoop;
    }

    @Override
    public void run() {
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);

            int videoTrack = findVideoTrack(extractor);
            if (videoTrack >= 0) {
                decoder = createDecoder(extractor, videoTrack);
                decoder.start();

                boolean inputDone = false;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                do {
                    // Thread.interrupted clears the flag, and leaving this way sends neither
                    // marker to the sink.
                    if (Thread.interrupted()) {
                        break;
                    }

                    if (stopRequested) {
                        // The shutdown marker goes out before the codec is stopped in finally.
                        sink.onFrame(SHUTDOWN_MARKER, frameIndex);
                        break;
                    }

                    // Once input has hit end of stream, only draining continues, until the codec
                    // emits its own end-of-stream buffer.
                    if (!inputDone) {
                        inputDone = feedInput(extractor, decoder);
                    }
                } while (drainOutput(decoder, info));
            } else {
                // With no video track, run returns without sending any marker, so the listener
                // gets no callback.
                Log.debug("VideoFrameDecodeRunnable", "MediaCodec null");
            }
        } catch (Throwable e) {
            Log.errorThrowable("VideoFrameDecodeRunnable", "[run] failed", e);
            throw Throwables.propagate(e);
        } finally {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    public void requestStop() {
        stopRequested = true;
    }

    @FunctionalInterface
    public interface FrameSink {
        void onFrame(byte[] data, int frameIndex);
    }

    @RequiresApi
    public static final class ImageConverter {
        /**
         * The size follows the format's bits per pixel; at 12 bits for YUV 4:2:0, a 640x480 crop
         * needs 640*480*12/8 = 460,800 bytes.
         */
        public static byte[] createYuvBuffer(Image image) {
            Rect crop = image.getCropRect();
            int format = image.getFormat();
            return new byte[crop.width() * crop.height() * ImageFormat.getBitsPerPixel(format) / 8];
        }

        public static byte[] createRowBuffer(Image image) {
            Image.Plane[] planes = image.getPlanes();
            // Sized to plane 0's row stride; copyPlanes reads each strided row into it, using
            // (planeWidth - 1) * pixelStride + 1 bytes.
            return new byte[planes[0].getRowStride()];
        }

        public static byte[] copyPlanes(Image image, byte[] yuv, byte[] rowBuffer) {
            Rect crop = image.getCropRect();
            int width = crop.width();
            int height = crop.height();

            Image.Plane[] planes = image.getPlanes();
            int offset = 0;
            int outputStride = 1;
            for (int planeIndex = 0; planeIndex < planes.length; ++planeIndex) {
                // Output layout: the full Y plane, then chroma interleaved from width*height, with
                // plane 2 on the even bytes and plane 1 on the odd ones, the NV21 order that
                // FrameGenerator reports.
                switch (planeIndex) {
                    case 0:
                        offset = 0;
                        outputStride = 1;
                        break;
                    case 1:
                        offset = width * height + 1;
                        outputStride = 2;
                        break;
                    case 2:
                        offset = width * height;
                        outputStride = 2;
                        break;
                }

                ByteBuffer buffer = planes[planeIndex].getBuffer();
                int rowStride = planes[planeIndex].getRowStride();
                int pixelStride = planes[planeIndex].getPixelStride();

                // Chroma planes are half size in both directions, so width, height and crop origin
                // are shifted right by one; a 640x480 crop gives 320x240 chroma.
                int planeCrop = planeIndex == 0 ? 0 : 1;
                int planeWidth = width >> planeCrop;
                int planeHeight = height >> planeCrop;

                int rowSkip = (crop.top >> planeCrop) * rowStride;
                // The start position skips the crop's top rows and left columns within this plane.
                int columnSkip = (crop.left >> planeCrop) * pixelStride;

                // Begin copy
                ((Buffer) buffer).position(rowSkip + columnSkip);

                for (int row = 0; row < planeHeight; row++) {
                    int length;
                    // A tightly packed row going into packed output is copied in one call;
                    // otherwise each sample is picked every pixelStride bytes and written
                    // outputStride bytes apart.
                    if (pixelStride == 1 && outputStride == 1) {
                        length = planeWidth;
                        buffer.get(yuv, offset, planeWidth);
                        offset += length;
                    } else {
                        // Reads only up to the row's last sample; for example, 320 samples at
                        // pixelStride 2 take 639 bytes.
                        length = (planeWidth - 1) * pixelStride + 1;
                        buffer.get(rowBuffer, 0, length);

                        for (int col = 0; col < planeWidth; col++) {
                            yuv[offset] = rowBuffer[col * pixelStride];
                            offset += outputStride;
                        }
                    }

                    // Skips the rest of the stride to reach the next row; this is left out after
                    // the last row, so the position never moves past it.
                    if (row < planeHeight - 1) {
                        ((Buffer) buffer).position(buffer.position() + rowStride - length);
                    }
                }
                // End copy
            }

            return yuv;
        }

        public static byte[] toYuvBytes(Image image) {
            byte[] yuvBuffer = createYuvBuffer(image);
            byte[] rowBuffer = createRowBuffer(image);
            return copyPlanes(image, yuvBuffer, rowBuffer);
        }
    }
}
