/*
 * Renders the body-tuning edits onto an export-sized bitmap for the cover image loader. process
 * builds its own filter group from the view model's pose estimator and source bitmap, scales the
 * incoming bitmap and renders it through an export renderer attached to an offscreen pixel buffer.
 * It then replays the view model's record history onto that group and reads the buffer back. The
 * renderer and buffer are released on both the normal and the out-of-memory path.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.app.Application
import android.graphics.Bitmap
import android.opengl.GLES20

import com.torletro.youcammakeup.kernelctrl.BodyModelLoader
import com.torletro.youperfect.kernelctrl.gpuimage.PriviLixFilterGroup
import com.torletro.youperfect.pfphotoedit.render.GLPhotoExportRenderer
import com.pf.common.utility.Log

import app.common.IntSize

import app.effect.slider.CoverImageLoader

import app.gl.PixelBuffer

import java.util.UUID

import javax.microedition.khronos.egl.EGL10

class ExportBitmapProvider(
    private val application: Application,
    private val model: PriviLixViewModel
) : CoverImageLoader.BitmapProcessor {

    override fun process(src: Bitmap, exportSize: IntSize): Bitmap? {
        val baseContext = application.baseContext

        // A new group per call, separate from the view model's priviLixFilterGroup. The
        // pose-driven filters are created only when the body model is loaded and the view model
        // already holds a pose estimator; otherwise only the input bitmap is set.
        val filterGroup = PriviLixFilterGroup(baseContext).apply {
            if (BodyModelLoader.isReady()) {
                model.poseEstimator?.let {
                    setPoseEstimation(it)
                    createShapeFilter()
                    createPriviLixFilter()
                    createLimbFilter()
                }
            }
            setInputBitmap(model.getSourceBitmap())
        }

        var currImageId: UUID

        // When recordHistory is null or empty, this scaled bitmap is the return value; otherwise
        // the pixel buffer read-back replaces it.
        var outputBitmap: Bitmap? = Bitmap.createScaledBitmap(
            src,
            exportSize.readWidth(),
            exportSize.readHeight(),
            true
        )
        val renderer = GLPhotoExportRenderer(filterGroup)
        renderer.renderBitmap(outputBitmap!!, false)

        // Offscreen buffer of the export size with no shared EGL context; the renderer must be
        // attached before any frame is drawn.
        val disposable = PixelBuffer(
            exportSize.readWidth(), exportSize.readHeight(), EGL10.EGL_NO_CONTEXT
        )
        disposable.setRenderer(renderer)

        // Records are replayed in order, and each one overwrites the group's parameters, so the
        // read-back carries the last record. A frame is drawn only when the image id changes,
        // using the parameters set before the change: for A and B on image 1 then C on image 2,
        // the frame at C uses B's values.
        model.recordHistory?.let { recordHistory ->
            if (recordHistory.isNotEmpty()) {
                currImageId = recordHistory.first().imageId
                for (curr in recordHistory) {
                    if (curr.imageId != currImageId) {
                        renderer.clearSource()
                        disposable.renderFrame()
                        currImageId = curr.imageId
                        Log.verbose(
                            "PriviLixViewModel",
                            "replace image source done"
                        )
                    }

                    val enhanceParam = curr.enhanceParams
                    Log.verbose(
                        "PriviLixViewModel",
                        "Export enhance:" + enhanceParam.intensity
                    )
                    filterGroup.setEnhanceParams(enhanceParam)

                    val waistParam = curr.shapeParams
                    Log.verbose(
                        "PriviLixViewModel",
                        "Export waist:" + waistParam.intensity
                    )
                    filterGroup.setSlimParams(waistParam)

                    val autoWaistParam = curr.autoWaistParams
                    Log.verbose(
                        "PriviLixViewModel",
                        "Export waist:" + autoWaistParam.intensity
                    )
                    filterGroup.setShapeStrength(autoWaistParam)

                    val autoArmParam = curr.autoArmParams
                    Log.verbose(
                        "PriviLixViewModel",
                        "Export arms:" + autoArmParam.intensity
                    )
                    filterGroup.setPriviLixStrength(autoArmParam)

                    val autoLegParam = curr.autoLegParams
                    Log.verbose(
                        "PriviLixViewModel",
                        "Export legs:" + autoLegParam.intensity
                    )
                    filterGroup.setLimbStrength(autoLegParam)
                }
                outputBitmap = disposable.bitmap

                // Drains the GL error queue and drops every error except out-of-memory, which
                // releases the GL objects first and then reaches the caller as OutOfMemoryError.
                var error = GLES20.glGetError()
                while (error != GLES20.GL_NO_ERROR) {
                    if (error == GLES20.GL_OUT_OF_MEMORY) {
                        releaseResource(renderer, disposable)
                        throw OutOfMemoryError(error.toString())
                    } else {
                        error = GLES20.glGetError()
                    }
                }
            }
        }

        releaseResource(renderer, disposable)

        return outputBitmap
    }

    /**
     * Failures are logged and swallowed; if renderer.release throws, the pixel buffer is not
     * released by this call.
     */
    fun releaseResource(renderer: GLPhotoExportRenderer, pixelBuffer: PixelBuffer) {
        try {
            renderer.release()
            pixelBuffer.release()
        } catch (ex: java.lang.Exception) {
            Log.error("LayerImageHelper", "releaseResource : $ex")
        }
    }
}
