/*
 * Encodes a sequence of bitmaps into an MP4 video file on a dedicated recording thread. The
 * caller's thread starts recording and blocks until the H.264 encoder, its EGL input surface and
 * the muxer exist. After that, queued frames go through handler messages to the recording thread,
 * which draws each bitmap onto the encoder's input surface and moves encoded output into the
 * muxer. The muxer's single track is added only after the encoder reports its output format, so
 * earlier output is copied and held until then. Stopping drains the encoder, releases everything
 * in order and then completes a Completable.
 */
package app.media2

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLExt
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.view.Surface
import app.gl.GlUtils
import app.util.Exceptions
import com.torletro.clgpuimage.Rotation
import com.pf.common.utility.Log
import texture.TextureCoordinates
import io.reactivex.subjects.CompletableSubject
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.FutureTask
import io.reactivex.Completable
/**
 * Public entry point: call start once, then queueFrame for each frame, then stop; queueFrame and
 * stop dereference the encoder with !!, so calling them before start throws.
 */
class VideoEncoder {
    /**
     * Immutable snapshot of a ConfigBuilder, plus the encoder's real frame size, which is filled
     * in later by the recording thread.
     */
    class EncodingConfig(builder: VideoEncoder.ConfigBuilder) {
        val outputPath: String = builder.outputPath
        val mimeType: String = builder.mimeType
        val bitRate: Int = builder.bitRate
        val frameRate: Int = builder.frameRate
        val iFrameInterval: Int = builder.iFrameInterval
        val width: Int = builder.width
        val height: Int = builder.height
        val orientationHint: Int = builder.orientation
        /**
         * Set from the configured MediaFormat in createEncoder, or to -1 when encoder creation
         * fails; 0 means no attempt has finished yet.
         */
        private var actualWidth = 0
        private var actualHeight = 0

        fun setActualWidth(i: Int) {
            actualWidth = i
        }

        fun setActualHeight(j: Int) {
            actualHeight = j
        }
    }

    /**
     * Mutable defaults for an EncodingConfig; width and height stay 0 unless setSize is called,
     * and that size is later rounded down to a multiple of 16.
     */
    class ConfigBuilder {
        var outputPath: String
        /**
         * Fixed to H.264; it is used both for the MediaFormat and to pick the encoder by type.
         */
        val mimeType = "video/avc"
        var width: Int = 0
        var height: Int = 0
        /**
         * Bits per second (3,000,000 is 3 Mbit/s); the frame rate is in frames per second.
         */
        var bitRate = 3000000
        var frameRate = 24
        /**
         * Seconds between key frames, as MediaFormat.KEY_I_FRAME_INTERVAL defines it.
         */
        var iFrameInterval = 1
        var orientation: Int = 0

        init {
            // Default output file in the root of external storage; setOutputPath replaces it.
            outputPath = File(Environment.getExternalStorageDirectory(), "Aging.mp4").absolutePath
        }

        fun setOutputPath(path: String) = apply { this.outputPath = path }

        fun setBitRate(videoBitRate: Int) = apply { bitRate = videoBitRate }

        fun setSize(encodeWidth: Int, encodeHeight: Int) = apply {
            width = encodeWidth
            height = encodeHeight
        }

        fun build() = EncodingConfig(this)
    }

    /**
     * A bitmap plus its timestamp in microseconds; the renderer multiplies it by 1000 to get the
     * nanoseconds EGL expects.
     */
    class VideoSample(val bitmap: Bitmap, val presentationTimeUs: Long)

    /**
     * Owns an EGL display, context and window surface bound to the encoder's input Surface, plus a
     * pass-through textured-quad shader that copies a bitmap onto that surface.
     */
    class GlRenderer() {
        var display = EGL14.EGL_NO_DISPLAY
        var context = EGL14.EGL_NO_CONTEXT
        var surface = EGL14.EGL_NO_SURFACE
        var config: EGLConfig? = null

        var outputSurface: Surface? = null
        var program: Int = 0
        var positionLocation: Int = 0
        var texCoordLocation: Int = 0
        var textureLocation: Int = 0

        var vertexBuffer: FloatBuffer? = null // Vertex coordinate buffer.
        var texCoordBuffer : FloatBuffer? = null // Texture coordinate buffer.
        var textureId: Int = 0


        /**
         * Each setup step returns early on failure, leaving the later fields at their defaults
         * (for example program 0 or null buffers); a later drawBitmap then hits the !! on a null
         * buffer. The constructor must run on the thread that will draw, because eglMakeCurrent
         * binds the context to the calling thread.
         */
        constructor(sharedContext: EGLContext?, surface : Surface?) : this() {
            display = EGL14.eglGetDisplay (EGL14.EGL_DEFAULT_DISPLAY)
            if (display == EGL14.EGL_NO_DISPLAY) {
                return
            }

            if (!EGL14.eglInitialize(display, IntArray(1), 0, IntArray(1), 0)) {
                return
            }

            var configs = arrayOfNulls<EGLConfig>(1)
            // EGL_RECORDABLE_ANDROID asks for a config whose surfaces a video encoder can consume;
            // only the first matching config is used.
            val configAttrs = intArrayOf(
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID,    1,
                EGL14.EGL_NONE
            )
            val numConfigs = IntArray(1)
            if (!EGL14.eglChooseConfig(display, configAttrs, 0, configs, 0, 1, numConfigs, 0)) {
                return
            }

            val contextAttrs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
            // Sharing the caller's context lets GL objects from that context be used here;
            // EGL_NO_CONTEXT is also accepted and creates an unshared context.
            context = EGL14.eglCreateContext(display, configs[0], sharedContext, contextAttrs, 0)
            if (context == EGL14.EGL_NO_CONTEXT) {
                return
            }
            config = configs[0]

            val surfaceAttrs = intArrayOf(EGL14.EGL_NONE)
            // The window surface wraps the encoder's input Surface, so every swapBuffers submits
            // one frame to the encoder.
            this.surface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttrs, 0)
            if (this.surface == EGL14.EGL_NO_SURFACE) {
                return
            }
            this.outputSurface = surface

            if (!EGL14.eglMakeCurrent(display, this.surface, this.surface, context)) {
                return
            }

            // The vertex shader passes positions through unchanged and the fragment shader samples
            // one texture, so the bitmap is copied onto the surface unchanged.
            @Suppress("ConvertToStringTemplate")
            program = GlUtils.loadProgram(
                "" +
                    "attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}", "" +
                    "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}"
            )
            if (program == 0) return
            positionLocation = GLES20.glGetAttribLocation(program, "position")
            texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate")
            // This sampler uniform is never set, so it stays at its default unit 0, which matches
            // the GL_TEXTURE0 that drawBitmap activates.
            textureLocation = GLES20.glGetUniformLocation (program, "inputImageTexture");

            // Initialize vertex and texture coordinates (4 vertices, 2 coordinates per vertex).
            vertexBuffer = ByteBuffer
                .allocateDirect(FULL_QUAD_VERTICES.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
            // Resetting position to 0 after put lets glVertexAttribPointer read from the start of
            // the buffer.
            vertexBuffer!!.put(FULL_QUAD_VERTICES).position(0)

            texCoordBuffer = ByteBuffer
                    .allocateDirect(TextureCoordinates.DEFAULT_COORDINATES.size * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
            // Texture coordinates come from TextureCoordinates for Rotation.NORMAL with the given
            // flags; they pair vertex by vertex with FULL_QUAD_VERTICES.
            texCoordBuffer!!.put(TextureCoordinates.getRotation(Rotation.NORMAL, false, true)).position(0)

            // Generate texture
            val textures = IntArray(1)
            // Linear filtering and clamp-to-edge wrapping are set once here; drawBitmap only
            // replaces the image data.
            GLES20.glGenTextures(1, textures, 0)
            textureId = textures[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        }

        /**
         * Needs the EGL context from the constructor to be current on the calling thread; it draws
         * into the back buffer, and the frame reaches the encoder only on swapBuffers.
         */
        fun drawBitmap(bitmap : Bitmap) {
            GLES20.glUseProgram (program);

            GLES20.glActiveTexture (GLES20.GL_TEXTURE0);
            GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, textureId);
            // Uploads the whole bitmap again for every frame, re-specifying the texture at the
            // bitmap's size.
            GLUtils.texImage2D (GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

            vertexBuffer!!.position(0)
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
            GLES20.glEnableVertexAttribArray(positionLocation)

            texCoordBuffer!!.position(0)
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer)
            GLES20.glEnableVertexAttribArray(texCoordLocation)

            // Four vertices drawn as a triangle strip make two triangles that cover the full clip
            // space, from -1 to 1 on both axes.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

            GLES20.glDisableVertexAttribArray(positionLocation)
            GLES20.glDisableVertexAttribArray(texCoordLocation)

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        /**
         * Idempotent: each handle is reset to its EGL_NO_* value, so a second call (for example
         * from finalize) skips what is already gone.
         */
        @Synchronized
        fun release() {
            if (surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface)
                surface = EGL14.EGL_NO_SURFACE
            }

            // The context is unbound from this thread before it is destroyed, and the display is
            // terminated only when both the display and the context exist.
            if (display != EGL14.EGL_NO_DISPLAY && context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                EGL14.eglDestroyContext(display, context)
                EGL14.eglReleaseThread()
                EGL14.eglTerminate(display)
            }

            // Releases the encoder's input Surface, which this renderer took ownership of in its
            // constructor.
            outputSurface?.let { it.release(); outputSurface = null; }

            display = EGL14.EGL_NO_DISPLAY
            context = EGL14.EGL_NO_CONTEXT
            config = null
        }

        /**
         * Takes nanoseconds and tags the frame that the next swapBuffers submits; it does nothing
         * after release.
         */
        fun setPresentationTime(presentationTime: Long) {
            if (display == EGL14.EGL_NO_DISPLAY) return
            if (surface == EGL14.EGL_NO_SURFACE) return
            EGLExt.eglPresentationTimeANDROID(display, surface, presentationTime)
        }

        /**
         * Returns false without calling EGL once the display or surface is gone.
         */
        fun swapBuffers () : Boolean {
            if (display == EGL14.EGL_NO_DISPLAY) return false
            if (surface == EGL14.EGL_NO_SURFACE) return false
            return EGL14.eglSwapBuffers (display, surface)
        }

        @Throws(Throwable::class)
        protected fun finalize() {
            release();
        }

        companion object {
            /**
             * Clip-space x, y pairs in strip order: top-left, top-right, bottom-left,
             * bottom-right.
             */
            val FULL_QUAD_VERTICES =
                floatArrayOf(-1.0f, 1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f)
        }
    }

    /**
     * Runs on the recording thread's looper and owns the codec, muxer and renderer; all encoder
     * work must happen here because the renderer's EGL context is current only on this thread. A
     * null looper throws at construction because of looper!!.
     */
    class RecordingHandler(looper: Looper?, val mEncodingConfig: EncodingConfig) : Handler(looper!!) {

        private var videoEncoder: MediaCodec? = null
        private var muxer: MediaMuxer? = null
        private var outputFormat: MediaFormat? = null
        private var muxerStarted = false
        private var renderer : GlRenderer? = null

        private var recording = false
        /**
         * Encoded output copied while the muxer is not yet started; startMuxer writes it out in
         * arrival order.
         */
        private val pendingFrames: Queue<EncodedFrame> = LinkedList()
        /**
         * Stays -1 until startMuxer adds the track.
         */
        var trackIndex = -1
        /**
         * Completes after MSG_STOP_RECORDING has released everything; stop returns it to callers.
         */
        var completion : CompletableSubject = CompletableSubject.create()

        /**
         * Configures the codec, records the real frame size, creates the renderer on the codec's
         * input surface and then starts the codec; the input surface has to be created after
         * configure and before start. On failure the size is set to -1, the codec is released and
         * the error is rethrown.
         */
        @Throws(Exception::class)
        fun createEncoder(fmt: MediaFormat, sharedContext: EGLContext?): MediaCodec {
            var encoder : MediaCodec? = null
            try {
                encoder = MediaCodec.createEncoderByType(mEncodingConfig.mimeType)
                encoder.configure(fmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)

                mEncodingConfig.setActualWidth(fmt.getInteger(MediaFormat.KEY_WIDTH))
                mEncodingConfig.setActualHeight(fmt.getInteger(MediaFormat.KEY_HEIGHT))

                renderer = GlRenderer (sharedContext, encoder.createInputSurface())
                encoder.start()
                return encoder
            } catch (e : Exception) {
                Log.errorThrowable(TAG, "createEncoder", e)
                mEncodingConfig.setActualWidth (-1)
                mEncodingConfig.setActualHeight (-1)
                encoder?.release()
                throw Exceptions.of (e)
            }
        }

        /**
         * Creates an MPEG-4 muxer at the configured path; setOrientationHint must be called before
         * the muxer starts, which happens later in startMuxer.
         */
        @Throws(Exception::class)
        private fun createMuxer(): MediaMuxer {
            var mediaMuxer: MediaMuxer? = null
            try {
                mediaMuxer = MediaMuxer(
                    mEncodingConfig.outputPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
                )
                mediaMuxer.setOrientationHint(mEncodingConfig.orientationHint)
                return mediaMuxer
            } catch (e: Throwable) {
                Log.errorThrowable(TAG, "createMuxer", e)
                mediaMuxer?.let {
                    try {
                        it.release()
                    } catch (t: Throwable) {
                        Log.errorThrowable (TAG, "createMuxer MediaMuxer.release()", t )
                    }
                }
                throw Exceptions.of (e)
            }
        }

        /**
         * Builds the encoder format from the given size and the config's rate settings.
         * COLOR_FormatSurface makes the codec take its input from a Surface instead of byte
         * buffers.
         */
        @Throws(Exception::class)
        fun onStartRecording(sharedContext: EGLContext?, width: Int, height: Int) {
            Log.debug(TAG, "onStartRecording ${width}x${height}")
            val format = MediaFormat.createVideoFormat(mEncodingConfig.mimeType, width, height)
            format.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
            )
            format.setInteger(MediaFormat.KEY_BIT_RATE, mEncodingConfig.bitRate)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mEncodingConfig.frameRate)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mEncodingConfig.iFrameInterval)

            videoEncoder = createEncoder(format, sharedContext)
            // The muxer is created right away, but it is started only after the encoder reports an
            // output format.
            muxer = createMuxer()
        }

        /**
         * Stopping here drains pending encoder output into the muxer first. Each step is caught
         * separately so that the later releases still run.
         */
        fun onStopRecording() {
            // Passing null drains with end-of-stream, so frames still inside the codec reach the
            // muxer before the codec stops.
            videoEncoder?.let {
                try { onVideoSampleAvailable(null) }
                catch (e : Throwable) {
                    Log.errorThrowable(TAG, "onStopRecording signalEndOfInputStream", e )
                }

                try {
                    it.stop()
                } catch (t: Throwable) {
                    Log.errorThrowable (TAG, "onStopRecording stop", t)
                }

                it.release()
                videoEncoder = null
            }

            // MediaMuxer.stop throws IllegalStateException if the muxer was never started, for
            // example when no output format ever arrived.
            muxer?.let {
                // Avoid application crash if this occurs:
                // java.lang.IllegalStateException: Can't stop due to wrong state.
                try {
                    it.stop()
                } catch (e: IllegalStateException) {
                    Log.errorThrowable(TAG, "MediaMuxer.stop(): Muxer doesn't have any data?", e)
                }

                try {
                    it.release()
                } catch (e: IllegalStateException) {
                    Log.errorThrowable(TAG, "MediaMuxer.release(): Muxer doesn't have any data?", e)
                }

                muxer = null
            }

            // Released last because the renderer also releases the codec's input Surface.
            renderer?.let { it.release(); renderer = null; }
        }

        /**
         * Collects the output of earlier frames first, then draws the new frame. Each frame's
         * encoded output is therefore collected on a later call, and the last frames are collected
         * by the null call from onStopRecording.
         */
        @Throws(Exception::class)
        fun onVideoSampleAvailable(sample : VideoSample?) {
            var outputBuffers = videoEncoder!!.outputBuffers
            val bufferInfo = MediaCodec.BufferInfo()

            // A null sample means end of stream; on a Surface-input codec this is signalled with
            // signalEndOfInputStream rather than a flagged input buffer.
            val endOfStream = (sample === null)
            if (endOfStream) {
                try { videoEncoder!!.signalEndOfInputStream() }
                catch (e : IllegalStateException) {
                    Log.errorThrowable(TAG, "onVideoSampleAvailable", e )
                }
            }

            var done = false
            while (!done) {
                // Timeouts are in microseconds: 1 ms per dequeue during recording, so the loop
                // never blocks for long, and 3 s at end of stream to wait for the final output.
                val timeout = if (endOfStream) 3000000L else 1000L
                val index = videoEncoder!!.dequeueOutputBuffer(bufferInfo, timeout)

                when (index) {
                    // When no output is ready the loop ends; at end of stream this also ends the
                    // drain if 3 s pass with no end-of-stream buffer.
                    MediaCodec.INFO_TRY_AGAIN_LATER -> {
                        // No output available yet.
                        done = true
                        continue
                    }
                    // Status codes are not buffer indices, so continue skips releaseOutputBuffer
                    // for them.
                    MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                        outputBuffers = videoEncoder!!.outputBuffers
                        continue
                    }
                    // The stored format is what startMuxer needs to add the track.
                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        outputFormat = videoEncoder!!.outputFormat
                        continue
                    }
                }

                // The end-of-stream buffer ends the drain; it is still released below, but its
                // data is not written.
                if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    done = true
                } else {
                    if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // The codec config data was pulled out and fed to the muxer when we got
                        // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                        bufferInfo.size = 0
                    }

                    if (bufferInfo.size != 0) {
                        val data = outputBuffers[index]
                        data.position(bufferInfo.offset)
                        data.limit(bufferInfo.offset + bufferInfo.size)

                        // Before the muxer starts, the data is copied because the codec reuses the
                        // buffer after releaseOutputBuffer.
                        if (muxerStarted) {
                            muxer!!.writeSampleData(trackIndex, data, bufferInfo)
                        } else {
                            // Keep a copy until the muxer has been started.
                            pendingFrames.offer(EncodedFrame(data, bufferInfo))
                        }
                    }
                }

                // Returns the buffer to the codec; false means it is not rendered anywhere.
                videoEncoder!!.releaseOutputBuffer(index, false)
            }

            // Runs after every drain, so the muxer starts on the first call after the format
            // change and then writes out any held frames.
            startMuxer ()

            if (sample != null) {
                renderer!!.drawBitmap (sample.bitmap)
                // Example: 40,000 µs becomes 40,000,000 ns, the unit eglPresentationTimeANDROID
                // takes.
                renderer!!.setPresentationTime (sample.presentationTimeUs * 1000)
                renderer!!.swapBuffers ()
            }
        }

        /**
         * Does nothing until both the muxer and the output format exist, and runs at most once. It
         * adds the single track, starts the muxer and then empties pendingFrames into it.
         */
        private fun startMuxer() {
            if (muxerStarted) return
            muxer?.let {
                outputFormat?.let { fmt ->
                    trackIndex = it.addTrack(fmt)
                    it.start()
                    muxerStarted = true

                    while (!pendingFrames.isEmpty()) {
                        val sample = pendingFrames.poll()
                        // Skips any entry whose buffer is null, so a bad entry cannot stop the
                        // flush.
                        if (sample == null || sample.buffer == null) continue
                        it.writeSampleData(trackIndex, sample.buffer!!, sample.bufferInfo)
                    }
                }
            }
        }

        /**
         * Clears recording first, so samples are ignored unless this start succeeds. Only with
         * bStarted true does success enable recording and failure rethrow; with false, success
         * leaves recording off and errors are only logged.
         */
        fun startRecording(sharedContext: EGLContext?, width: Int, height: Int, bStarted: Boolean) {
            recording = false
            try {
                onStartRecording (sharedContext, width, height)
                if (bStarted)
                    recording = true
            } catch (e: Throwable) {
                Log.errorThrowable(TAG, "onStartRecording ", e)
                if (bStarted) throw e
            }
        }

        /**
         * Dispatches the message codes from the companion object; any other code is ignored.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_START_RECORDING -> startRecording(msg.obj as EGLContext, msg.arg1, msg.arg2, false)

                MSG_VIDEO_SAMPLE_AVAILABLE -> {
                    // Samples that arrive while recording is off are dropped. Only
                    // IllegalStateException is caught, so other errors propagate to the looper.
                    if (recording) {
                        val sample = msg.obj as VideoSample
                        try {
                            onVideoSampleAvailable(sample)
                        } catch (e: IllegalStateException) {
                            Log.errorThrowable(TAG, "onVideoSampleAvailable error", e)
                        }
                    }
                }

                MSG_STOP_RECORDING -> {
                    onStopRecording()
                    completion.onComplete ()
                    // Ends the recording thread; messages posted after this are not handled.
                    Looper.myLooper()!!.quit()
                }
            }
        }
    }

    /**
     * Caller-side wrapper that posts commands and blocking tasks to the RecordingHandler.
     */
    class EncoderHandler(looper: Looper?, encodingConfig: EncodingConfig) {

        private val encoderHandler: RecordingHandler = RecordingHandler(looper, encodingConfig)

        fun sendCommand(what: Int) {
            encoderHandler.sendMessage(encoderHandler.obtainMessage(what))
        }

        fun sendCommandWithData(what: Int, data: Any?) {
            encoderHandler.sendMessage(encoderHandler.obtainMessage(what, data))
        }

        /**
         * Runs startRecording on the recording thread and blocks the caller until it finishes;
         * task.get wraps the task's exception, and it is rethrown here through Exceptions.of.
         */
        fun startRecordingBlocking(surfaceWidth: Int, surfaceHeight: Int, sharedContext: EGLContext?) {
            val task = FutureTask<Any?> (Runnable { startRecording (sharedContext, surfaceWidth, surfaceHeight) }, null)
            encoderHandler.post (task)

            try { task.get () }
            catch (t : Throwable) {
                throw Exceptions.of (t)
            }
        }

        /**
         * Calls the handler directly on the current thread, so it is meant to run on the recording
         * thread, as startRecordingBlocking arranges.
         */
        fun startRecording(sharedContext: EGLContext?, surfaceWidth: Int, surfaceHeight: Int) {
            encoderHandler.startRecording (sharedContext, surfaceWidth, surfaceHeight, true)
        }

        val completion: CompletableSubject
            get() = encoderHandler.completion
    }

    /**
     * Copies one encoded output buffer so it outlives the codec buffer it came from.
     */
    class EncodedFrame(byteBuf: ByteBuffer, bufferInfo: MediaCodec.BufferInfo) {
        var buffer: ByteBuffer? = null
        val bufferInfo = MediaCodec.BufferInfo ()

        init {
            this.bufferInfo.flags = bufferInfo.flags
            if (this.bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM == 0) {
                this.bufferInfo.offset = 0
                this.bufferInfo.size = bufferInfo.size
                this.bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs

                // Fresh direct buffer sized to the payload, with offset 0 relative to it.
                val buffer = ByteBuffer.allocateDirect(this.bufferInfo.size)
                this.buffer = buffer
                buffer.position (0)
                buffer.limit (this.bufferInfo.size)

                // The source's position and limit are restored after the copy, so the caller's
                // view of the codec buffer is left as it was.
                val orgPosition = byteBuf.position ()
                val orgLimit = byteBuf.limit ()
                byteBuf.position (bufferInfo.offset)
                byteBuf.limit (bufferInfo.offset + bufferInfo.size)
                buffer.put(byteBuf)
                byteBuf.position(orgPosition)
                byteBuf.limit(orgLimit)
            } else {
                // End-of-stream frames keep only the flags, with a placeholder 1-byte buffer and
                // zero size and time.
                buffer = ByteBuffer.allocateDirect(1)
                this.bufferInfo.offset = 0
                this.bufferInfo.size = 0
                this.bufferInfo.presentationTimeUs = 0
            }
        }
    }

    private var config : EncodingConfig? = null
    private var encoder : EncoderHandler? = null

    /**
     * Creates the recording thread, then starts the encoder synchronously; the Runnable is called
     * with run(), so initEncoder executes on the caller's thread.
     */
    @Throws(Throwable::class)
    fun start(config : EncodingConfig) {
        this.config = config

        val thread = HandlerThread("Recording")
        thread.start()

        encoder = EncoderHandler(thread.looper, config)
        Runnable {
            initEncoder (config.width, config.height)
        }.run ()
    }

    /**
     * Posts the stop command and returns the Completable that completes after the recording thread
     * has released everything and quit.
     */
    @Throws(Throwable::class)
    fun stop() : Completable {
        encoder!!.sendCommand (MSG_STOP_RECORDING)
        return encoder!!.completion
    }

    /**
     * Rounds down to a multiple of 16, for example 1080 gives 1072 and 720 stays 720.
     */
    @Throws(Throwable::class)
    private fun alignTo16(width: Int) = width - (width % 16)

    /**
     * Queues the frame without blocking; the bitmap is drawn later on the recording thread, so it
     * must stay valid until then.
     */
    @Throws(Throwable::class)
    fun queueFrame(bitmap : Bitmap, presentationTimeUs : Long) {
        encoder!!.sendCommandWithData(MSG_VIDEO_SAMPLE_AVAILABLE, VideoSample(bitmap, presentationTimeUs))
    }

    @Throws(Throwable::class)
    private fun initEncoder (width: Int, height: Int) {
        val width = this.alignTo16 (width)
        val height = this.alignTo16 (height)
        // Shares the EGL context current on the calling thread, or EGL_NO_CONTEXT if there is
        // none.
        encoder!!.startRecordingBlocking (width, height, EGL14.eglGetCurrentContext())
    }

    companion object {
        private const val TAG = "VideoEncoder"


        // Message codes handled by the recording thread.
        private const val MSG_START_RECORDING = 0
        /**
         * MSG_START_RECORDING is handled with bStarted false, so it does not turn recording on.
         */
        private const val MSG_STOP_RECORDING = 1
        private const val MSG_VIDEO_SAMPLE_AVAILABLE = 2
    }
}
