/*
 * A debug screen that grows memory use on demand: two buttons call leakMemory on CrashMaker's JAVA
 * and C entries, and the third asks the GL surface for a frame. TextureRenderer keeps one prebuilt
 * pixel buffer and uploads it into a newly generated 2048x1280 texture on every drawn frame.
 * Frames are drawn only on request, so each tap of the third button normally adds one more texture
 * to GPU memory.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

import com.pf.common.debug.CrashMaker
import com.pf.common.utility.Log

import java.nio.LongBuffer

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class TestAllocateMemoryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_memory_allocate)

        // setRenderer must run before renderMode is set, because GLSurfaceView creates its render
        // thread in setRenderer; the !! calls throw if the layout lacks these ids.
        val surfaceView: GLSurfaceView = findViewById<GLSurfaceView>(R.id.cameraGLSurfaceView)!!.apply {
            setRenderer(TextureRenderer())
            renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        }

        findViewById<View>(R.id.button1)!!.setOnClickListener { onJavaCrashClicked(it) }
        findViewById<View>(R.id.button2)!!.setOnClickListener { onNativeCrashClicked(it) }
        findViewById<View>(R.id.button3)!!.setOnClickListener { onRenderClicked(surfaceView, it) }
    }

    class TextureRenderer : GLSurfaceView.Renderer {
        // 1280 * 1024 longs fill exactly one 2048x1280 RGBA texture
        private val pixelBuffer: LongBuffer = LongBuffer.wrap(
            (0 until 1280 * 1024).map { 1L }.toLongArray()
        )

        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            Log.debug("TestAllocateMemoryActivity", "onSurfaceCreated")
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            Log.debug("TestAllocateMemoryActivity", "onSurfaceChanged")
        }

        // Every frame allocates a new texture that is never deleted
        override fun onDrawFrame(gl: GL10?) {
            // The upload reads from the buffer's current position, so rewinding makes every upload
            // start at element 0.
            pixelBuffer.rewind()

            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0])

            // Clamp-to-edge wrapping and non-mipmap filters keep this texture complete under GLES
            // 2.0, where its 1280 height is not a power of two.
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR.toFloat()
            )

            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR.toFloat()
            )

            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE.toFloat()
            )
            GLES20.glTexParameterf(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE.toFloat()
            )

            // Level 0 in RGBA with unsigned bytes takes 4 bytes per pixel: 2048 * 1280 * 4 =
            // 10,485,760 bytes copied from pixelBuffer on each call.
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D,
                0,
                GLES20.GL_RGBA,
                2048,
                1280,
                0,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                pixelBuffer
            )
        }
    }

    companion object {
        fun onJavaCrashClicked(view: View) {
            CrashMaker.JAVA.leakMemory()
        }

        fun onNativeCrashClicked(view: View) {
            CrashMaker.C.leakMemory()
        }

        /**
         * In RENDERMODE_WHEN_DIRTY this schedules one onDrawFrame on the GL thread, and so one
         * more texture.
         */
        fun onRenderClicked(surfaceView: GLSurfaceView, view: View) {
            surfaceView.requestRender()
        }
    }
}
