/*
 * Decodes every frame of a video file into byte arrays. run first reads width, height and rotation
 * through MediaMetadataRetriever and passes them to the info listener. It then opens an extractor,
 * picks the first video track and configures a decoder for flexible YUV 420 output. After that it
 * alternates feeding one sample and draining one output until the decoder signals end of stream or
 * the thread is interrupted. Each decoded image is converted with ImageUtils2.toBytes and passed
 * to the frame callback, and EMPTY_FRAME marks the end. Failures are logged and rethrown wrapped,
 * and the codec and extractor are released in every case.
 */
package app.media2;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import app.camera2.ImageUtils2;

import app.util.Exceptions;

import com.pf.common.utility.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public final class VideoFrameDecodeTask implements Runnable {

  /**
   * Wait for each buffer dequeue: 10 ms expressed as 10000 µs, so the loop polls instead of
   * blocking.
   */
  public static final long TIMEOUT_US = TimeUnit.MILLISECONDS.toMicros(10);
  /**
   * Zero-length end marker sent after the last frame; callbacks can recognise it by its length of
   * 0.
   */
  public static final byte[] EMPTY_FRAME = new byte[0];

  public final String path;
  public final VideoInfoListener infoListener;
  public final FrameCallback frameCallback;
  /**
   * Counts every output buffer drainOutput releases, including empty ones; it is never reset, so a
   * second run keeps counting.
   */
  public int frameIndex;

  public VideoFrameDecodeTask(String path, VideoInfoListener infoListener,
      FrameCallback frameCallback) {
    this.path = path;
    this.infoListener = infoListener;
    this.frameCallback = frameCallback;
  }

  /**
   * Selecting the track makes readSampleData return only that track's samples. If configure or the
   * capability lookup throws, the decoder is released before rethrowing, so the caller only
   * receives a configured decoder and must start it.
   */
  public static MediaCodec createVideoDecoder(MediaExtractor extractor, int videoTrack)
      throws IOException {
    MediaFormat format = extractor.getTrackFormat(videoTrack);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

    String mime = format.getString(MediaFormat.KEY_MIME);
    Log.debug("VideoFrameDecodeTask",
        "Video width=" + format.getInteger(MediaFormat.KEY_WIDTH) +
            ", height=" + format.getInteger(MediaFormat.KEY_HEIGHT) +
            ", duration=" + format.getLong(MediaFormat.KEY_DURATION));

    extractor.selectTrack(videoTrack);
    MediaCodec decoder = MediaCodec.createDecoderByType(mime);
    try {
      decoder.configure(format, null, null, 0);

      MediaCodecInfo.CodecCapabilities vdc = decoder.getCodecInfo().getCapabilitiesForType(mime);
      logCodecCapabilities(vdc);
    } catch (RuntimeException | Error ex) {
      decoder.release();
      throw ex;
    }
    return decoder;
  }

  /**
   * Returns the index of the first track whose MIME starts with "video/", or -1; with audio at 0
   * and video at 1 it returns 1.
   */
  public static int findVideoTrack(MediaExtractor extractor) {
    int trackCount = extractor.getTrackCount();
    for (int i = 0; i < trackCount; i++) {
      MediaFormat format = extractor.getTrackFormat(i);
      String mime = format.getString(MediaFormat.KEY_MIME);
      if (mime.startsWith("video/")) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Queues at most one sample per call. It also returns false when no input buffer freed up within
   * the timeout, so only true means end of stream was queued.
   */
  public static boolean feedInput(MediaExtractor extractor, MediaCodec decoder) {
    boolean eosExtractor = false;

    int inIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
    if (inIndex >= 0) {
      ByteBuffer buffer = decoder.getInputBuffer(inIndex);
      int sampleSize = extractor.readSampleData(buffer, 0 /* offset */);
      // A negative size means no samples remain; an empty buffer flagged end of stream lets the
      // decoder flush its remaining frames.
      if (sampleSize < 0) {
        eosExtractor = true;
        decoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        Log.debug("VideoFrameDecodeTask", "video EOS");
      } else {
        decoder.queueInputBuffer(inIndex, 0 /* offset */, sampleSize, extractor.getSampleTime(), 0);
        // Advances only after queueing, so getSampleTime above refers to the queued sample.
        extractor.advance();
      }
    }
    return eosExtractor;
  }

  public static void logCodecCapabilities(MediaCodecInfo.CodecCapabilities vdc) {
    StringBuilder sb = new StringBuilder("Supported color formats:\n");
    for (int fmt : vdc.colorFormats) {
      sb.append(fmt).append(" (0x").append(Integer.toHexString(fmt)).append(")\n");
    }
    Log.debug("VideoFrameDecodeTask", sb.toString());
  }

  /**
   * Any missing or non-numeric value, or a failure in the listener, is logged and rethrown
   * wrapped, which aborts run before decoding starts.
   */
  public final void decodeVideoInfo(String path) {
    String width;
    String height;
    String rotation;
    MediaMetadataRetriever retriever = null;
    try {
      retriever = new MediaMetadataRetriever();
      retriever.setDataSource(path);
      width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
      infoListener.onVideoInfo(
          Integer.parseInt(width),
          Integer.parseInt(height),
          Integer.parseInt(rotation)
      );
    } catch (Throwable ex) {
      Log.errorThrowable("VideoFrameDecodeTask", "[decodeVideoInfo] failed", ex);
      throw Exceptions.wrap(ex);
    } finally {
      if (retriever != null) {
        try {
          retriever.release();
        } catch (java.io.IOException ignored) {
          // Nothing is left to free.
        }
      }
    }
  }

  /**
   * Returns false only once the decoder reports end of stream; status codes and ordinary frames
   * return true and keep the loop going.
   */
  public final boolean drainOutput(MediaCodec decoder, MediaCodec.BufferInfo info) {
    boolean eosDecoder;
    int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
    switch (outIndex) {
      case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
        Log.debug("VideoFrameDecodeTask", "output buffers changed");
        break;

      case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
        MediaFormat newFormat = decoder.getOutputFormat();
        Log.debug("VideoFrameDecodeTask", "output format changed : " + newFormat);
        break;

      case MediaCodec.INFO_TRY_AGAIN_LATER:
        Log.debug("VideoFrameDecodeTask", "try again later");
        break;

      default:
        // The end flag can arrive on a buffer that still holds data, so that frame is delivered
        // before the end marker.
        eosDecoder = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        // Zero-size buffers, such as a bare end-of-stream buffer, give no callback but are still
        // counted.
        if (info.size > 0) {
          Image image = decoder.getOutputImage(outIndex);
          byte[] data = ImageUtils2.toBytes(image);
          frameCallback.onFrame(data);
          image.close();
        }
        decoder.releaseOutputBuffer(outIndex, false);
        frameIndex++;
        Log.debug("VideoFrameDecodeTask", "frameIndex " + frameIndex);
        if (eosDecoder) {
          Log.debug("VideoFrameDecodeTask", "decoder EOS");
          frameCallback.onFrame(EMPTY_FRAME);
          return false;
        }
    }
    return true;
  }

  @Override
  public void run() {
    // Metadata is read first, so the listener learns the dimensions before any frame arrives.
    decodeVideoInfo(path);

    MediaExtractor extractor = null;
    MediaCodec decoder = null;
    boolean eosExtractor = false;

    try {
      extractor = new MediaExtractor();
      extractor.setDataSource(path);

      int videoTrack = findVideoTrack(extractor);
      if (videoTrack >= 0) {
        decoder = createVideoDecoder(extractor, videoTrack);

        decoder.start();

        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        do {
          // Thread.interrupted clears the flag; breaking here skips the end marker.
          if (Thread.interrupted()) {
            break;
          }
          // After input reaches end of stream the loop keeps draining until the decoder itself
          // reports the end.
          if (!eosExtractor) {
            eosExtractor = feedInput(extractor, decoder);
          }
        } while (drainOutput(decoder, info));
      } else {
        // Without a video track nothing is decoded and no end marker is sent.
        Log.debug("VideoFrameDecodeTask", "MediaCodec null");
      }
    } catch (Throwable ex) {
      Log.errorThrowable("VideoFrameDecodeTask", "[run] failed", ex);
      throw Exceptions.wrap(ex);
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

  @FunctionalInterface
  public interface FrameCallback {
    void onFrame(byte[] data);
  }

  @FunctionalInterface
  public interface VideoInfoListener {
    /**
     * An ExecutionException thrown here is wrapped by decodeVideoInfo and ends the run.
     */
    void onVideoInfo(int width, int height, int rotation) throws ExecutionException;
  }
}
