package com.torletro.youperfect.pfphotoedit

import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.Matrix
import app.gl2.FrameBuffer
import app.gl2.TextureFramebuffer
import com.torletro.clgpuimage.EffectFilter
import com.torletro.clgpuimage.ImageRenderer
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationExporter
import java.nio.IntBuffer
import javax.microedition.khronos.opengles.GL10

/**
 * Draws every clip into one offscreen pass buffer, then draws that buffer into whichever
 * framebuffer was bound on entry through filter. filter is either a local EffectFilter or the
 * exporter's input filter.
 */
class ClipSceneRenderer : PhotoEditGlRenderer() {
    private var viewRect2: RectF? = null
    var filter: EffectFilter? = null
    var exporterReady = false
    private var exportCallback: ImageRenderer.FrameListener? = null
    private var filterInitialized: Boolean = false

    init {
        previewMode = true
    }

    override fun allocateFramebuffers(width: Int, height: Int) {
        // Old buffers are released first, so repeated calls do not keep stale GL objects.
        filterFramebuffers?.forEach { f -> f.release() }

        outputFramebuffer?.release()

        filterFramebuffers = FrameBuffer.createArray(1, width, height, true)
        outputFramebuffer = TextureFramebuffer(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        while (preDrawTasks.isNotEmpty()) {
            (preDrawTasks.poll())?.run()
        }

        // The bound framebuffer on entry need not be 0, so it is read back here and restored
        // before the final draw.
        val currentFB = IntBuffer.allocate(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, currentFB)

        // Stepped before the time is read. It only changes the reported time while the clock is
        // frozen.
        PlaybackClock.advanceOffset()

        val inputTextureId = bindFramebuffer(0)
        val timeStamp = PlaybackClock.getElapsedSeconds()

        val vm = FloatArray(16)

        val projection: FloatArray = projectionMatrix

        if (exporterReady) {
            // Nanoseconds with a 0.1 s lead: 2.5 s gives 2,600,000,000.
            exportCallback?.onFrameTimestamp(((0.1 + timeStamp) * 1000000000).toLong())
        }

        Matrix.multiplyMM(vm, 0, projection, 0, viewMatrix, 0)

        // Apply the projection and view transformation
        mainFilter?.draw(inputTextureId, projection, projection, previewMode, outputFramebuffer)

        if (!skipFilters) {
            var drawControl: GLRenderObject? = null

            // The control object is drawn after every other clip so it sits on top. Focused
            // objects are skipped here and drawn below with focusMatrix.
            for (vobj in filters) {
                if (vobj.isControl) {
                    drawControl = vobj
                    continue
                }

                if (mainFilter == vobj || vobj.isFocus) {
                    continue
                }

                vobj.timeStamp = timeStamp
                vobj.draw(inputTextureId, projection, vm, previewMode, outputFramebuffer)
            }

            drawControl?.draw(inputTextureId, projection, vm, previewMode, outputFramebuffer)
        }

        val fm = FloatArray(16)
        Matrix.multiplyMM(fm, 0, projection, 0, focusMatrix, 0)

        for (vx in filters) {
            if (vx.isFocus) {
                vx.draw(inputTextureId, projection, fm, previewMode, outputFramebuffer)
            }
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, currentFB[0])

        GLES20.glViewport(0, 0, viewWidth, viewHeight)

        // filter must be set by initFilter or setExporter before the first frame.
        filter!!.onDraw(inputTextureId, textureBuffer, vertexBuffer)
    }

    override fun bindFramebuffer(index: Int): Int {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, filterFramebuffers[index].framebuffer)
        // setViewRect must be called before drawing. Width and height, not right and bottom, are
        // passed as the viewport size.
        viewRect2!!.let { rect ->
            val l = rect.left.toInt()
            val t = rect.top.toInt()
            val r = rect.width().toInt()
            val b = rect.height().toInt()
            GLES20.glViewport(l, t, r, b)
        }
        return filterFramebuffers[index].texture
    }

    fun initFilter() {
        if (filter == null) {
            filter = EffectFilter()
            filter?.init()
        }
        filterInitialized = true
    }

    fun setExporter(exporter: AnimationExporter) {
        exportCallback = exporter.getRecorder().getInputFilter()
        filter = exporter.getRecorder().getInputFilter()
        exporterReady = true
    }

    fun setViewRect(rect: RectF?) {
        viewRect2 = rect
    }

}
