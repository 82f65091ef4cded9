/*
 * Runs VideoFrameDecoder through an RxJava Completable that decodes a video file on a new thread
 * and forwards each decoded frame to a FrameListener. The decoder calls back through onFrame,
 * where two sentinel arrays, compared by reference, become onEos and onShutdown. start and stop
 * share lock, so only one decoder is held at a time; start asks any running decoder to stop before
 * creating a new one. Metadata is read once, at construction, through MediaMetadataRetriever.
 */
package videoframe;

import android.graphics.ImageFormat;
import android.media.MediaMetadataRetriever;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import com.google.common.base.Throwables;

import checks.Preconditions2;

public final class FrameGenerator implements VideoFrameDecoder.FrameSink {
    public final FrameListener listener;
    public final File file;
    public final VideoMetadata metadata;
    public final Object lock = new Object();
    /**
     * Guarded by lock; null before start and after stop.
     */
    public VideoFrameDecoder decoder;

    public FrameGenerator(Builder builder) throws IOException {
        this.listener = Preconditions2.checkNotNull(builder.listener);
        this.file = Preconditions2.checkNotNull(builder.file);
        // Reading metadata here makes build fail when the file's metadata cannot be read, before
        // any decoding starts.
        this.metadata = new VideoMetadata(file);
    }

    public VideoMetadata getMetadata() {
        return metadata;
    }

    @Override
    public void onFrame(byte[] frame, int frameIndex) {
        // The comparison is by reference: both markers are empty arrays, so comparing contents
        // could not tell them apart.
        if (frame == VideoFrameDecoder.EOS_MARKER) {
            Log.debug("FrameGenerator", "onEOS");
            listener.onEos();
        } else if (frame == VideoFrameDecoder.SHUTDOWN_MARKER) {
            Log.debug("FrameGenerator", "onShutdown");
            listener.onShutdown();

        } else {
            listener.onFrame(frame, frameIndex);
        }
    }

    public void stop() {
        synchronized (lock) {
            if (decoder != null) {
                // requestStop only sets a flag; the decoding thread sees it on its next loop pass
                // and sends the shutdown marker, so onShutdown arrives later on that thread.
                decoder.requestStop();
                decoder = null;
            }
        }
    }

    public io.reactivex.Completable start() {
        synchronized (lock) {
            // The old decoder is stopped the same way stop does it, and it shares this sink, so
            // the listener can still get its onShutdown while the new decoder runs.
            if (decoder != null) {
                decoder.requestStop();
                decoder = null;
            }

            // Decode the given video file
            decoder = new VideoFrameDecoder(file.getAbsolutePath(), this);

            // Run the decoder on its own thread
            return io.reactivex.Completable.fromRunnable(decoder)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Log.debug("FrameGenerator", "onError throwable:" + throwable);
                            // Errors from run arrive here after run has logged and rethrown them;
                            // doOnError still passes them on to the subscriber.
                            listener.onError(throwable);
                        }
                    });
        }
    }

    /**
     * All callbacks arrive on the decoder's thread, not on the thread that called start.
     */
    public interface FrameListener {
        void onFrame(byte[] frame, int frameIndex);
        void onEos();
        void onShutdown();
        void onError(Throwable throwable);
    }

    public static class Builder {
        public FrameListener listener;
        public File file;

        public Builder() {
        }

        public Builder setListener(FrameListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public FrameGenerator build() throws IOException {
            return new FrameGenerator(this);
        }
    }

    public static final class VideoMetadata {
        public final int format;
        public final int width;
        public final int height;
        public final int rotation;
        public final long frameDurationNanos;
        public final int fps;
        public final int frameCount;

        public VideoMetadata(File file) throws IOException {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(file.getAbsolutePath());

                // The format is fixed here, not read from the file.
                format = ImageFormat.NV21;
                // extractMetadata returns null for an absent key, and parseInt then throws; the
                // catch below logs and rethrows.
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                frameCount = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));

                int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int frames = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
                if (duration == 0 || frames == 0) {
                    // Unknown duration or frame count: fall back to 30 ms per frame.
                    frameDurationNanos = TimeUnit.MILLISECONDS.toNanos(30);
                } else {
                    long durationNanos = TimeUnit.MILLISECONDS.toNanos(duration);
                    // Example: a 10000 ms video with 300 frames gives 10,000,000,000 ns / 300 =
                    // 33,333,333 ns per frame.
                    frameDurationNanos = durationNanos / frames;
                }

                // Continuing the example, 1e9 / 33,333,333 is about 30.0, so fps is 30; the 30 ms
                // fallback gives about 33.3, rounded to 33.
                fps = Math.round((float) TimeUnit.SECONDS.toNanos(1) / (float) frameDurationNanos);

                Log.debug("FrameGenerator", "[Info] format:" + format + ", width:" + width + ", height:" + height + ", rotation:" + rotation + ", frameDuration:" + frameDurationNanos + ", fps:" + fps);
            } catch (Throwable e) {
                Log.errorThrowable("FrameGenerator", "[Info] failed", e);
                // Throwables.propagate rethrows unchecked exceptions and errors unchanged and
                // wraps checked ones in RuntimeException.
                throw Throwables.propagate(e);
            } finally {
                if (retriever != null) {
                    retriever.release();
                }
            }
        }
    }
}
