/*
 * Records the filter's rendered frames into an MP4 video while still drawing them to the screen.
 * While recording, each input frame is drawn into one of a small pool of offscreen texture slots,
 * and the slot is handed to a dedicated looper thread. That thread draws the slot into the
 * MediaCodec encoder's input surface, drains the encoded output and writes it through MediaMuxer,
 * queueing samples until the muxer has a track format. The GL thread and the encoder thread share
 * slots through per-slot busy flags, and each hand-off blocks the GL thread until the encoder
 * thread acknowledges it. startRecording must come first: it spawns the thread and queues encoder
 * setup on the GL thread, and stopRecording drains, releases and joins it.
 */
package com.torletro.youperfect.kernelctrl.gpuimage;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.ImageRenderer;
import com.pf.common.utility.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import egl.EncoderInputSurface;

@SuppressWarnings("deprecation")
public class PfGPUBufferToVideoEncodedFilter extends EffectFilter implements ImageRenderer.FrameListener {

    /**
     * Stored in the filter as its ordinal inside an AtomicInteger; RUNNING is the only state in
     * which onDraw feeds frames to the encoder.
     */
    public enum RECORDING_STATE {
        RUNNING, PAUSE, STOP
    }

    /**
     * A self-contained copy of one encoded buffer, kept while the muxer has not started yet. The
     * bytes must be copied because the codec's output buffer goes back to the codec right after
     * writeSampleData returns.
     */
    public static class EncodedSample {
        public MediaCodec.BufferInfo info;
        public ByteBuffer data;

        public EncodedSample(ByteBuffer buf, MediaCodec.BufferInfo info) {
            // A fresh BufferInfo is built so later changes to the caller's reused BufferInfo do
            // not alter the queued sample.
            this.info = new MediaCodec.BufferInfo();
            this.info.flags = info.flags;
            // End-of-stream buffers carry no payload, so a one-byte placeholder with size 0 and
            // time 0 is stored instead of the codec data.
            if ((this.info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                data = ByteBuffer.allocateDirect(1);
                this.info.offset = 0;
                this.info.size = 0;
                this.info.presentationTimeUs = 0;
            } else {
                // The copy starts at offset 0 of its own buffer, so only size and time are carried
                // over from the source info.
                this.info.offset = 0;
                this.info.size = info.size;
                this.info.presentationTimeUs = info.presentationTimeUs;
                data = ByteBuffer.allocateDirect(this.info.size);
                data.position(0);
                data.limit(this.info.size);
                // The source buffer's position and limit are narrowed to the encoded range for the
                // bulk put, then restored so the caller sees the buffer unchanged.
                int orgPosition = buf.position();
                int orgLimit = buf.limit();
                buf.position(info.offset);
                buf.limit(info.offset + info.size);
                data.put(buf);
                buf.position(orgPosition);
                buf.limit(orgLimit);
            }
        }
    }

    /**
     * One offscreen render target shared between the GL thread, which draws into it, and the
     * encoder thread, which draws its texture into the encoder surface.
     */
    public static class FrameSlot {
        public int framebuffer = -1; // frame buffer
        public int texture = -1; // texture id
        /**
         * Capture time in microseconds, copied from the filter's timestamp when the slot is
         * filled.
         */
        public long timestampUs = 0;
        public AtomicBoolean busy = new AtomicBoolean(false);
        // The flag of this slot being held by EGL or the video encoder.
        // Before rendering a new frame into this slot, it should wait for the flag to become false

        public FrameSlot() {
        }
    }

    /**
     * Runs on the recording thread's looper and owns every encoder object: codec, muxer, EGL input
     * surface and the queue of early samples. The GL thread talks to it only through messages and
     * the two wait/notify handshakes on lock and frameWritten.
     */
    public static class EncoderHandler extends Handler {

        public MediaCodec codec = null;
        public MediaMuxer muxer = null;
        /**
         * The encoder's output format, needed by startMuxer before a track can be added.
         */
        public MediaFormat format = null;
        /**
         * Samples produced before the muxer started; flushed in arrival order by startMuxer.
         */
        public Queue<EncodedSample> pending = new LinkedList<>();
        public final Object lock = new Object();
        public boolean muxerStarted = false;
        public int trackIndex = -1;
        /**
         * Largest presentation time written so far, used to keep sample times from going
         * backwards.
         */
        public long lastPts = 0;
        public RecordingConfig settings = null;
        public EncoderInputSurface eglWindow = null;
        public Listener listener = null;
        /**
         * Set only when configuration succeeded; gates MESSAGE_ENCODE and MESSAGE_RENDER_FRAME.
         */
        public boolean ready = false;
        /**
         * Set after configuration whether it succeeded or not, so a blocked configure() caller
         * always wakes up.
         */
        @GuardedBy("lock")
        public boolean readyLocked = false;
        /**
         * The last requested rotation and flip, remembered so prepare can apply them to a surface
         * created later.
         */
        public Integer pendingParam = null;
        public boolean pendingFlag = false;
        /**
         * Handshake flag: the GL thread waits on it in ensureWriteSampleData until the encoder
         * thread has written a sample or given up on the frame.
         */
        public final AtomicBoolean frameWritten = new AtomicBoolean(false);

        public EncoderHandler(RecordingConfig config, Listener listener) {
            this.settings = config;
            this.listener = listener;
        }

        /**
         * Writes one encoded buffer to the muxer, or queues a copy if the muxer has not started.
         * End-of-stream and empty buffers are dropped, and codec-config buffers are forced to size
         * 0 so they are dropped too; the muxer receives the track format through addTrack instead.
         */
        public final void writeSampleData(@NonNull MediaCodec.BufferInfo bufferInfo, @NonNull ByteBuffer encodedData) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return;
            }

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                bufferInfo.size = 0;
            }

            if (bufferInfo.size == 0) {
                return;
            }

            encodedData.position(bufferInfo.offset);
            encodedData.limit(bufferInfo.offset + bufferInfo.size);

            // Correct PTS if it is needed
            bufferInfo.presentationTimeUs = Math.max(lastPts, bufferInfo.presentationTimeUs);

            if (muxerStarted) {
                muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
            } else {
                EncodedSample sample = new EncodedSample(encodedData, bufferInfo);
                pending.offer(sample);
            }
            lastPts = bufferInfo.presentationTimeUs;
        }

        /**
         * Draws a filled slot into the encoder's input surface on this thread and then frees the
         * slot for the GL thread; a null slot draws nothing.
         */
        public final void renderFrame(FrameSlot sl) {
            if (sl == null) {
                return;
            }
            // render
            eglWindow.drawTexture(sl.texture);
            // The slot time is in microseconds and is scaled by 1000 here, so 33,366 µs becomes
            // 33,366,000.
            eglWindow.setPresentationTime(sl.timestampUs * 1000);
            eglWindow.swapBuffers();
            // Waits for the GPU to finish reading the slot texture before the GL thread may draw
            // into it again.
            GLES20.glFinish();
            // Acknowledge other thread to the next frame buffer can be drawn on.
            synchronized (sl.busy) {
                sl.busy.set(false);
                sl.busy.notifyAll();
            }
        }

        /**
         * Creates and starts a surface-input encoder at the given size, wraps its input surface in
         * an EGL window sharing the given context, then creates the MP4 muxer. A codec failure is
         * rethrown to handleMessage, while muxer failures are only reported to the listener and
         * leave muxer as it was.
         */
        public final void prepare(EGLContext eglContext, int w, int h) throws IOException {
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(settings.mimeType, w, h);
            // Surface color format means frames arrive through the input surface created below
            // rather than through input byte buffers.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, settings.bitRate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, settings.frameRate);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, settings.iFrameInterval);

            try {
                codec = MediaCodec.createEncoderByType(settings.mimeType);
                codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // The actual encoded size is recorded in the shared config only once configure has
                // succeeded.
                settings.encodedWidth = w;
                settings.encodedHeight = h;
            } catch (IllegalStateException ise) {
                Log.warn("GPUImageRecordingFilter", "Failed to create Media Codec. Size:" + w + " x " + h);
                throw ise;
            }
            eglWindow = new EncoderInputSurface(eglContext, codec.createInputSurface());
            // Applies a rotation that arrived before the surface existed; the second argument is 0
            // here, whereas MESSAGE_CHANGE_ROTATION passes the configured orientation.
            if (pendingParam != null) {
                eglWindow.setRotation(pendingParam, 0, pendingFlag);
            }
            // The input surface has to be created after configure and before start, so this order
            // is required.
            codec.start();

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A file descriptor takes precedence over the path when this platform's
                    // constructor accepts one.
                    if (settings.fileDescriptor != null) {
                        muxer = new MediaMuxer(settings.fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    } else {
                        muxer = new MediaMuxer(settings.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    }
                } else {
                    muxer = new MediaMuxer(settings.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    // Native file descriptor only available after Android O
                    // Use reflection to workaround old version API
                    if (settings.fileDescriptor != null && TextUtils.equals(settings.outputPath, Builder.defaultPath())) {
                        try {
                            Method nativeReleaseMethod = MediaMuxer.class.getDeclaredMethod("nativeRelease", long.class);
                            nativeReleaseMethod.setAccessible(true);
                            Method nativeSetupMethod = MediaMuxer.class.getDeclaredMethod("nativeSetup", FileDescriptor.class, int.class);
                            nativeSetupMethod.setAccessible(true);
                            Field nativeObjField = MediaMuxer.class.getDeclaredField("mNativeObject");
                            nativeObjField.setAccessible(true);

                            // The native object opened on the path is released before a new one is
                            // set up on the descriptor, then the new handle is stored back into
                            // the muxer.
                            nativeReleaseMethod.invoke(muxer, nativeObjField.get(muxer)); // release origin
                            long newInst = (long) nativeSetupMethod.invoke(muxer, settings.fileDescriptor, 0);
                            nativeObjField.set(muxer, newInst);
                        } catch (Exception e) {
                            Log.warn("GPUImageRecordingFilter", "Reflection Exception" + e.toString());
                            if (listener != null) {
                                listener.onMuxerError(e);
                            }
                        }
                    }
                }
                // Applies the configured orientation hint; this must happen before the muxer is
                // started.
                muxer.setOrientationHint(settings.orientation);
            } catch (IOException e) {
                Log.warn("GPUImageRecordingFilter", "IOException" + e.toString());
                if (listener != null) {
                    listener.onMuxerError(e);
                }
            }
        }

        /**
         * Tears down on the encoder thread in a fixed order: the codec is signalled end of input
         * and stopped, then the muxer, then the EGL window. Each step tolerates an
         * IllegalStateException and still clears its field.
         */
        public final void release() {
            if (codec != null) {
                try {
                    codec.signalEndOfInputStream();
                    codec.stop();
                } catch (IllegalStateException ise) {
                    Log.warn("GPUImageRecordingFilter", ise.getMessage());
                } finally {
                    codec.release();
                    codec = null;
                }
            }
            if (muxer != null) {
                try {
                    // The muxer's stop throws if it was never started or received no samples; that
                    // is logged and release still runs.
                    muxer.stop();
                } catch (IllegalStateException ise) {
                    Log.warn("IllegalStateException: MediaMuxer.stop()", "Muxer doesn't have any data?");
                }
                try {
                    muxer.release();
                } catch (IllegalStateException ise) {
                    Log.warn("IllegalStateException: MediaMuxer.release()", "Muxer doesn't have any data?");
                }
                muxer = null;
            }
            if (eglWindow != null) {
                eglWindow.release();
                eglWindow = null;
            }
        }

        /**
         * Drains every output buffer that is ready, using the older indexed output-buffer array,
         * then starts the muxer if the format is known and renders the slot. Called with a null
         * slot by drain and stopRecording, so it only flushes output then.
         */
        public final void encode(FrameSlot sl) {
            ByteBuffer[] outputBuffers = codec.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean isStop = false;
            do {
                // The timeout is 1000 microseconds; INFO_TRY_AGAIN_LATER ends the loop, as does an
                // end-of-stream flag.
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    isStop = true;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // Not important for us, since we're using Surface
                    outputBuffers = codec.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    format = codec.getOutputFormat();
                } else if (outputBufferIndex > -1){
                    ByteBuffer buffer = outputBuffers[outputBufferIndex];
                    writeSampleData(bufferInfo, buffer);
                    codec.releaseOutputBuffer(outputBufferIndex, false);
                }
            } while (!isStop && ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0));

            // Starting the muxer here, after the loop, lets a format change seen during the loop
            // open the track, and also flushes the queued samples.
            startMuxer();
            renderFrame(sl);
        }

        /**
         * Renders the slot first, then pulls encoded output until none is ready. Each written
         * sample calls acknowledgeWriteSampleData, which releases the GL thread blocked in
         * encodeFrame.
         */
        public final void renderAndDrain(FrameSlot sl) {
            renderFrame(sl);
            // API 21+ new api
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean isStop = false;
            do {
                int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 1000);
                if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    isStop = true;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    format = codec.getOutputFormat();
                    // The muxer starts as soon as the format is known, so later samples go
                    // straight to the file instead of the pending queue.
                    startMuxer();
                } else {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                    if (outputBuffer != null) {
                        writeSampleData(bufferInfo, outputBuffer);
                        codec.releaseOutputBuffer(outputBufferIndex, false);
                        acknowledgeWriteSampleData();
                    }
                }

                // When no output is ready, a render message with no slot is posted, so the handler
                // keeps polling encoder output on later turns of the looper.
                if (isStop) {
                    sendMessage(this.obtainMessage(MESSAGE_RENDER_FRAME, null));
                    return;
                }
            } while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
        }

        /**
         * Adds the single video track and starts the muxer once both the muxer and the output
         * format exist, then flushes the queued samples in order; repeat calls do nothing.
         */
        public final void startMuxer() {
            if (muxerStarted) {
                return;
            }
            if (muxer != null && format != null) {
                trackIndex = muxer.addTrack(format);
                muxer.start();
                muxerStarted = true;

                while (!pending.isEmpty()) {
                    EncodedSample sample = pending.poll();
                    Objects.requireNonNull(sample);
                    muxer.writeSampleData(trackIndex, sample.data, sample.info);
                }
            }
        }

        /**
         * Signals that writing the sample data has finished.
         */
        public void acknowledgeWriteSampleData() {
            // Synchronizing on the same object the waiter uses ensures the notify cannot slip in
            // between the waiter's check and its wait.
            synchronized (frameWritten) {
                frameWritten.set(true);
                frameWritten.notifyAll();
            }
        }

        @Override
        public void handleMessage(Message inputMessage) {
            // Message conventions: CONFIG and PREPARE carry width in arg1, height in arg2 and the
            // EGLContext in obj; ENCODE and RENDER_FRAME carry a FrameSlot or null;
            // CHANGE_ROTATION carries the rotation in obj and the flip as arg1 nonzero.
            int what = inputMessage.what;
            switch (what) {
                // Unlike CONFIG, this leaves ready and readyLocked untouched, so frames are still
                // ignored afterwards.
                case MESSAGE_CODEC_PREPARE : {
                    try {
                        prepare((EGLContext) inputMessage.obj, inputMessage.arg1, inputMessage.arg2);
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onConfigureError(e);
                        }
                    }
                    break;
                }
                case MESSAGE_CODEC_CONFIG : {
                    try {
                        prepare((EGLContext) inputMessage.obj, inputMessage.arg1, inputMessage.arg2);
                        ready = true;
                    } catch (Exception e) {
                        if (listener != null) {
                            listener.onConfigureError(e);
                        }
                    }

                    // Runs even after a failure so a thread blocked in ensureConfigured does not
                    // wait forever.
                    synchronized (lock) {
                        readyLocked = true;
                        lock.notifyAll();
                    }
                    break;
                }
                case MESSAGE_CODEC_STOP : {
                    // Releases the encoder objects and then quits this looper, which lets
                    // RecordingTask.run finish and the stopping thread's join return.
                    release();
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    break;
                }
                case MESSAGE_ENCODE : {
                    if (ready) {
                        FrameSlot fs = (FrameSlot) inputMessage.obj;
                        try {
                            encode(fs);
                        } catch (IllegalStateException ise) {
                            if (listener != null) {
                                listener.onEncodeError(ise);
                            }
                            // On failure the slot is freed here, because renderFrame did not get
                            // the chance to clear its busy flag.
                            if (fs != null) {
                                synchronized (fs.busy) {
                                    fs.busy.set(false);
                                    fs.busy.notifyAll();
                                }
                            }
                        }
                    }
                    break;
                }
                case MESSAGE_RENDER_FRAME : {
                    // Clears the handshake before this frame is handled, so the GL thread waits
                    // for this frame's own acknowledgement.
                    synchronized (frameWritten) {
                        frameWritten.set(false);
                    }
                    if (ready) {
                        FrameSlot fs = (FrameSlot) inputMessage.obj;
                        try {
                            renderAndDrain(fs);
                        } catch (IllegalStateException ise) {
                            if (listener != null) {
                                listener.onEncodeError(ise);
                            }
                            // For preventing the drawing thread stuck.
                            acknowledgeWriteSampleData();
                            // Release the slot without rendering it.
                            if (fs != null) {
                                synchronized (fs.busy) {
                                    fs.busy.set(false);
                                    fs.busy.notifyAll();
                                }
                            }
                        }
                    } else {
                        // If configuration failed, the frame is dropped, but the GL thread and the
                        // slot are still released so drawing does not stall.
                        acknowledgeWriteSampleData();
                        FrameSlot fs = (FrameSlot) inputMessage.obj;
                        if (fs != null) {
                            synchronized (fs.busy) {
                                fs.busy.set(false);
                                fs.busy.notifyAll();
                            }
                        }
                    }
                    break;
                }
                case MESSAGE_CHANGE_ROTATION: {
                    pendingParam = (Integer) inputMessage.obj;
                    // Any nonzero arg1 means flipped.
                    pendingFlag = (inputMessage.arg1 == 0) ? false : true;
                    if (eglWindow != null) {
                        eglWindow.setRotation(pendingParam, settings.orientation, pendingFlag);
                    }
                    break;
                }
            }
        }

        /**
         * Make sure configure() is finished and ready to go.
         */
        public void ensureConfigured() {
            // Blocks the calling thread, which is the GL thread via configure, until
            // MESSAGE_CODEC_CONFIG has been handled; an interrupt only resumes the wait.
            synchronized (lock) {
                while (!readyLocked) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                }
            }
        }

        /**
         * Make sure write sample data is finished.
         */
        public void ensureWriteSampleData() {
            // Blocks the GL thread until the encoder thread signals frameWritten. An interrupt
            // makes it wait again; otherwise it returns after the first wake-up.
            synchronized (frameWritten) {
                while (!frameWritten.get()) {
                    try {
                        com.pf.common.utility.Log.debug("[Video Encoder]", "WriteSample wait enter");
                        frameWritten.wait();
                        com.pf.common.utility.Log.debug("[Video Encoder]", "WriteSample wait leave");
                    } catch (InterruptedException ex) {
                        Log.infoWithCode(ex);
                        continue;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runnable body of the "Recording" thread: it gives the thread a looper and an EncoderHandler,
     * and exposes thread-safe ways to post messages to it. All access to handler is under this
     * object's monitor, so sends after the looper quits are silently dropped.
     */
    public static class RecordingTask implements Runnable {

        public EncoderHandler handler = null;
        public RecordingConfig config;
        public Listener listener;

        public RecordingTask(RecordingConfig config, Listener listener) {
            this.config = config;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The handler must be created after Looper.prepare so it binds to this thread's
            // looper; notifyAll wakes startRecording waiting on this same monitor.
            synchronized (this) {
                Looper.prepare();
                this.handler = new EncoderHandler(config, listener);
                this.notifyAll();
            }
            // Runs until MESSAGE_CODEC_STOP quits the looper; clearing handler afterwards turns
            // later sends into no-ops.
            Looper.loop();
            synchronized (this) {
                handler = null;
            }
        }

        public boolean isReady() {
            synchronized (this) {
                return handler != null;
            }
        }

        public void send(int message) {
            synchronized (this) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(message));
                }
            }
        }

        public void send(int message, int param1, int param2, Object obj) {
            synchronized (this) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(message, param1, param2, obj));
                }
            }
        }

        public void send(int message, Object obj) {
            synchronized (this) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(message, obj));
                }
            }
        }

        /**
         * Synchronous: posts the configuration and blocks until the encoder thread has finished
         * it, whether or not it succeeded.
         */
        public void configure(int width, int height, EGLContext eglContext) {
            synchronized (this) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MESSAGE_CODEC_CONFIG, width, height, eglContext));
                    handler.ensureConfigured();
                }
            }
        }

        public void acknowledgeWriteSample() {
            synchronized (this) {
                if (handler != null) {
                    handler.acknowledgeWriteSampleData();
                }
            }
        }

        /**
         * Hands one filled slot to the encoder thread and blocks the caller until a sample is
         * written or the frame is given up, which limits how far the GL thread can run ahead.
         */
        public void encodeFrame(FrameSlot fs) {
            synchronized (this) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(MESSAGE_RENDER_FRAME, fs));
                    handler.ensureWriteSampleData();
                }
            }
        }
    }

    /**
     * Callbacks come from the encoder thread while it handles messages, not from the thread that
     * started recording.
     */
    public interface Listener {
        void onConfigureError(Exception e);

        void onEncodeError(Exception e);

        void onMuxerError(Exception e);
    }

    /**
     * Immutable recording parameters, except encodedWidth and encodedHeight, which prepare fills
     * in with the size the codec accepted.
     */
    public static class RecordingConfig {
        public final String outputPath;
        public final FileDescriptor fileDescriptor;
        public final String mimeType;
        public final int bitRate;
        public final int frameRate;
        public final int iFrameInterval;
        /**
         * A width or height of 0 or less makes applySize fall back to the filter's output size.
         */
        public final int width;
        public final int height;
        public int encodedWidth;
        public int encodedHeight;
        public final int orientation;
        public final int extra;

        public RecordingConfig(String outputPath, FileDescriptor fd, String mimeType, int bitRate,
                        int frameRate, int iFrameInterval,
                        int width, int height, int orientation, int extra){
            this.outputPath = outputPath;
            this.fileDescriptor = fd;
            this.mimeType = mimeType;
            this.bitRate = bitRate;
            this.frameRate = frameRate;
            this.iFrameInterval = iFrameInterval;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.extra = extra;
        }
    }

    /**
     * Default values: H.264 ("video/avc"), 3,000,000 bits per second, 30 frames per second and an
     * I-frame interval of 1 (MediaFormat measures this interval in seconds).
     */
    public static class Builder {
        /**
         * Computed once when the class loads, from the external storage directory.
         */
        public static String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath() + "/CLGPUImage.mp4";

        public String outputPath = DEFAULT_PATH;
        public FileDescriptor fileDescriptor = null;
        public String mimeType = "video/avc";
        public int bitRate = 3000000;
        public int frameRate = 30;
        public int iFrameInterval = 1;
        public int width = 0;
        public int height = 0;
        public int orientation;
        public int extra = 0;

        public Builder setOutputPath(String path) {
            this.outputPath = path;
            return this;
        }

        public Builder setBitRate(int bitRate) {
            this.bitRate = bitRate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * prepare compares outputPath with this value to decide whether the descriptor workaround
         * on older platforms applies.
         */
        public static String defaultPath() {
            return DEFAULT_PATH;
        }

        public RecordingConfig build() {
            return new RecordingConfig(outputPath, fileDescriptor, mimeType, bitRate, frameRate, iFrameInterval,
                    width, height, orientation, extra);
        }
    }

    /**
     * Message codes understood by EncoderHandler.handleMessage.
     */
    private static final int MESSAGE_CODEC_PREPARE = 0;
    private static final int MESSAGE_CODEC_CONFIG = 1;
    private static final int MESSAGE_CODEC_STOP = 2;
    private static final int MESSAGE_ENCODE = 3;
    private static final int MESSAGE_RENDER_FRAME = 4;
    private static final int MESSAGE_CHANGE_ROTATION = 6;

    public RecordingTask recordingTask = null;
    public Thread recordingThread = null;
    /**
     * Two slots let the GL thread fill one while the encoder thread is still reading the other.
     */
    public int slotCount = 2;
    /**
     * Index of the slot filled most recently; onDraw shows it again when every slot is busy.
     */
    public int currentSlot = -1;
    public int[] framebuffers = null;
    public int[] textures = null;
    /**
     * Latest frame time in microseconds; 0 means no frame time yet, and onDraw does not record
     * until it is positive.
     */
    public AtomicLong timestampUs = new AtomicLong(0);
    public final AtomicInteger state = new AtomicInteger(RECORDING_STATE.STOP.ordinal());
    public FrameSlot[] slots = null;
    public int rotation = 0;
    /**
     * Orientation taken from the config at start; it is added to rotation both for the encoded
     * size and for the surface rotation.
     */
    public int orientation;
    public boolean flipped = false;
    public ImageRenderer.FrameListener.SizeListener sizeListener;
    public Listener listener = null;

    /**
     * Passthrough shaders: the vertex shader forwards position and texture coordinate, and the
     * fragment shader samples the input texture unchanged.
     */
    public PfGPUBufferToVideoEncodedFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }

    /**
     * Runs on the GL thread through runOnDraw, so the current EGL context is the one passed to the
     * encoder thread for its input surface. Width and height are swapped when the total rotation
     * is 90 or 270 degrees: 1280×720 with rotation 90 and orientation 0 gives 90 % 180 ≠ 0, so the
     * encoder gets 720×1280.
     */
    private void applySize(int width, int height) {
        int outWidth = this.outputWidth;
        int outHeight = this.outputHeight;
        if (width <= 0 || height <= 0) {
            width = outWidth;
            height = outHeight;
        }
        // Swap the encoded size when the total rotation is 90 or 270 degrees.
        boolean upright = (rotation + orientation) % 180 == 0;
        int encodedWidth = upright ? width : height;
        int encodedHeight = upright ? height : width;
        ImageRenderer.FrameListener.SizeListener sizeListener = this.sizeListener;
        if (sizeListener != null) {
            // The size listener receives the unswapped size, while the encoder receives the
            // swapped one.
            sizeListener.onSizeChanged(width, height);
        }
        recordingTask.configure(encodedWidth, encodedHeight, EGL14.eglGetCurrentContext());
        // Called again after configure returns, so the rotation message reaches the EGL window
        // that now exists, together with the orientation.
        setRotation(rotation, flipped);
    }

    /**
     * Deletes the slot textures and framebuffers. It first waits for each slot's busy flag to
     * clear, since the encoder thread may still be drawing that texture; renderFrame and
     * stopRecording send the matching notify.
     */
    public final void releaseGl() {
        // Must wait until slot is unlocked, and then delete the resource
        if (this.slots != null) {
            for (int i = 0; i < slots.length; ++i) {
                synchronized (slots[i].busy) {
                    Log.warn("wait processing", String.valueOf(i) + ":" + slots[i].busy.get());
                    while (true) {
                        if (slots[i].busy.get()) {
                            try {
                                slots[i].busy.wait();
                            } catch (InterruptedException e) {
                                // ignore
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        if (textures != null) {
            GLES20.glDeleteTextures(this.textures.length, this.textures, 0);
            textures = null;
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(this.framebuffers.length, this.framebuffers, 0);
            framebuffers = null;
        }

        // Resetting currentSlot and slots means the slots must be rebuilt by onOutputSizeChanged
        // before the next recorded frame.
        currentSlot = -1;
        slots = null;
    }

    /**
     * Stores the raw rotation and sends the encoder the combined angle: rotation 270 with
     * orientation 180 gives (270 + 180) % 360 = 90. Sends nothing until a recording task exists.
     */
    public void setRotation(int rotation, boolean flipped) {
        this.rotation = rotation;
        this.flipped = flipped;
        rotation = (rotation + this.orientation) % 360;
        if (this.recordingTask != null) {
            this.recordingTask.send(MESSAGE_CHANGE_ROTATION, this.flipped ? 1 : 0, 0, rotation);
        }
    }

    public void startRecording(RecordingConfig config) {
        Log.verbose("GPUImageRecordingFilter", "enter");
        // Starts from STOP, or resumes from PAUSE. wait() releases the task monitor so run() can enter its
        // synchronized block and create the handler.
        synchronized (this.state) {
            // Each start from STOP creates a new task and thread, because the previous thread's
            // looper quit in stopRecording.
            if (this.state.get() == RECORDING_STATE.STOP.ordinal()) {
                this.orientation = config.orientation;
                this.recordingTask = new RecordingTask(config, this.listener);
                this.recordingThread = new Thread(this.recordingTask, "Recording");
                this.recordingThread.start();

                synchronized (this.recordingTask) {
                    while (!this.recordingTask.isReady()) {
                        try {
                            Log.verbose("GPUImageRecordingFilter", "mRecordingTask.wait enter");
                            this.recordingTask.wait();
                            Log.verbose("GPUImageRecordingFilter", "mRecordingTask.wait leave");
                        } catch (InterruptedException ex) {
                            // ignore
                        }
                    }
                }
                // Copied into locals so the lambda captures plain values; the actual configuration
                // happens later on the GL thread.
                int wi = config.width;
                int hi = config.height;
                this.state.set(RECORDING_STATE.RUNNING.ordinal());
                runOnDraw(() -> this.applySize(wi, hi));
            } else if (this.state.get() == RECORDING_STATE.PAUSE.ordinal()) {
                this.state.set(RECORDING_STATE.RUNNING.ordinal());
            }
        }
        Log.verbose("GPUImageRecordingFilter", "startRecording leave");
    }

    /** Frames stop going to the encoder until recording starts again; the encoder keeps its state. */
    public void pause() {
        synchronized (this.state) {
            if (this.state.get() == RECORDING_STATE.RUNNING.ordinal()) {
                this.state.set(RECORDING_STATE.PAUSE.ordinal());
            }
        }
    }

    /** Pushes the frames queued so far out of the encoder (a null-slot encode, as stopRecording does). */
    public void drain() {
        synchronized (this.state) {
            // Only flushes output when configuration succeeded, since MESSAGE_ENCODE is ignored
            // otherwise.
            if (this.recordingTask != null && this.state.get() != RECORDING_STATE.STOP.ordinal()) {
                this.recordingTask.send(MESSAGE_ENCODE, null);
            }
        }
    }

    /**
     * Sets STOP first so onDraw stops sending frames, then queues a final output drain followed by
     * release, and joins the recording thread before returning. The whole sequence holds the state
     * lock, so onDraw and onFrameTimestamp wait until it is done.
     */
    public void stopRecording() {
        synchronized (this.state) {
            Log.infoWithCode("Stop decode");
            if (this.state.get() == RECORDING_STATE.STOP.ordinal()) {
                return;
            }
            this.state.set(RECORDING_STATE.STOP.ordinal());
            if (this.recordingTask != null) {
                Log.infoWithCode("Force every thing out");
                // Message order matters: the drain must run before MESSAGE_CODEC_STOP releases the
                // codec and muxer.
                this.recordingTask.send(MESSAGE_ENCODE, null);
                this.recordingTask.send(MESSAGE_CODEC_STOP);
            }

            if (this.recordingThread != null) {
                while (true) {
                    try {
                        this.recordingThread.join();
                        break;
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                }
            }

            // Slots are freed here so a later releaseGl does not wait on a slot the stopped thread
            // will never release.
            if (this.slots != null) {
                for (int i = 0; i < slots.length; ++i) {
                    FrameSlot sl = slots[i];
                    if (sl != null && sl.busy != null) {
                        synchronized (sl.busy) {
                            this.slots[i].busy.set(false);
                            this.slots[i].busy.notifyAll();
                        }
                    }
                }
            }

            // A zero timestamp makes onDraw wait for a fresh frame time after the next start.
            timestampUs.set(0);
        }
    }

    @Override
    public void onFrameTimestamp(long nanoSec) {
        synchronized (this.state) {
            if (this.state.get() == RECORDING_STATE.STOP.ordinal() ||
                    this.state.get() == RECORDING_STATE.PAUSE.ordinal()) {
                return;
            }
            // Converts nanoseconds to microseconds: 33,366,000 ns becomes 33,366 µs.
            this.timestampUs.set(nanoSec / 1000L);
        }
    }

    @Override
    public void onDestroy() {
        // GL resources are freed first, waiting for busy slots, before the base filter tears
        // itself down.
        releaseGl();
        super.onDestroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        synchronized (this.state) {
            if (this.state.get() != RECORDING_STATE.RUNNING.ordinal() || timestampUs.get() <= 0) {
                super.onDraw(textureId, cubeBuffer, textureBuffer);
                return;
            }

            int tmpSlot = -1;
            // Find the next available frame buffer.
            for (int i = 0; i < slots.length; ++i) {
                if (!slots[i].busy.get()) {
                    tmpSlot = i;
                    currentSlot = i;
                    break;
                }
            }

            // Save the current viewport to restore it after drawing into the slot.
            IntBuffer vp = IntBuffer.allocate(4);
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, vp);

            // No slot is free, so this frame is shown on screen but not encoded.
            if (tmpSlot == -1) {
                // All of our slots are busy, draw the last used slot instead.
                GLES20.glViewport(vp.get(0), vp.get(1), vp.get(2), vp.get(3));
                super.onDraw(this.slots[currentSlot].texture, cubeBuffer, textureBuffer);
            } else {
                FrameSlot sl = slots[tmpSlot];
                int[] framebuffer = new int[1];
                // The current framebuffer binding is saved so the screen target can be restored
                // after drawing into the slot.
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebuffer, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, sl.framebuffer);
                GLES20.glViewport(0, 0, this.outputWidth, this.outputHeight);
                super.onDraw(textureId, cubeBuffer, textureBuffer);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
                GLES20.glViewport(vp.get(0), vp.get(1), vp.get(2), vp.get(3));
                super.onDraw(sl.texture, cubeBuffer, textureBuffer);
                // The slot must be fully drawn before another thread reads its texture, and busy
                // is set afterwards so only a finished slot is marked as held.
                GLES20.glFinish();
                sl.busy.set(true);
                sl.timestampUs = this.timestampUs.get();

                this.recordingTask.encodeFrame(sl);
            }
        }
    }

    @Override
    public void onOutputSizeChanged(int w, int h) {
        super.onOutputSizeChanged(w, h);
        releaseGl();

        // Create IO target
        this.framebuffers = new int[this.slotCount];
        this.textures = new int[this.slotCount];

        slots = new FrameSlot[this.slotCount];
        int[] framebuffer = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, framebuffer, 0);

        for (int i = 0; i < this.slotCount; ++i) {
            GLES20.glGenFramebuffers(1, this.framebuffers, i);
            GLES20.glGenTextures(1, this.textures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[i]);
            GLES20.glTexImage2D(
                    GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                    w, h,
                    0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[i]);
            GLES20.glFramebufferTexture2D(
                    GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // The framebuffer bound on entry is restored after each slot, so the caller's render
            // target is left unchanged.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, (int) framebuffer[0]);

            // Construct slot
            slots[i] = new FrameSlot();
            slots[i].framebuffer = this.framebuffers[i];
            slots[i].texture = this.textures[i];
            slots[i].timestampUs = 0;
            slots[i].busy.set(false);
        }
    }

    /**
     * Wakes a GL thread blocked in encodeFrame by signalling frameWritten directly.
     */
    public void finish() {
        recordingTask.acknowledgeWriteSample();
    }

    /**
     * Takes effect on the next start from STOP, because RecordingTask captures the listener when
     * it is created.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
