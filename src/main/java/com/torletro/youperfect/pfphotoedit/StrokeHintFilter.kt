/*
 * Draws a brush hint over a quad sized to the view's aspect ratio, using the stroke-hint shader
 * pair. onInit looks up the uniform and attribute locations in mProgram. The setters only store
 * color, sharpness, stroke size and visibility on the CPU side, and onDraw uploads them and draws
 * through GLRenderObject with alpha blending. onInit must run before onDraw so the stored
 * locations refer to the program, and nothing is drawn until show is called.
 */
package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import app.gl2.TextureFramebuffer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class StrokeHintFilter(context: Context, viewWidth: Int, viewHeight: Int) :
    GLRenderObject(
        context, vertexCoordinates(viewWidth, viewHeight)
    ) {
    private var colorValue: Int = Color.WHITE
    private var colorLocation: Int = 0
    private var glassColorValue: Int = Color.WHITE
    private var glassColorLocation: Int = 0
    private var textureCoordinateLocation = 0
    /**
     * Texture coordinates extend past 0..1 on the longer side: for a 1200x800 view the ratio is
     * (1.5 - 1) / 2 = 0.25, so x runs from -0.25 to 1.25.
     */
    private val vertexBuffer =
        GLUtility.generateVertexBuffer(textureCoordinates(viewWidth, viewHeight))
    private val colorRgba = floatArrayOf(1f, 1f, 1f, 1f)
    /**
     * The glass color defaults to black at 40% opacity, and the main color defaults to opaque
     * white.
     */
    private val glassColorRgba = floatArrayOf(0f, 0f, 0f, 0.4f)
    private var alphaLocation: Int = 0
    private var sharpnessLocation: Int = 0
    private var strokeSizeLocation: Int = 0
    /**
     * Sent as the alpha uniform; show sets it to 1, and hide sets it to 0, which also skips the
     * draw.
     */
    private var visible: Float = 0f
    private var sharpness: Float = 0f
    private var strokeSize: Float = 0f

    override fun getVertexShaderCode(): String {
        return readShaderFromResource(R.raw.shader_stroke_hint_vertex)
    }

    override fun getFragmentShaderCode(): String {
        return readShaderFromResource(R.raw.shader_stroke_hint_fragment)
    }

    override fun onRelease() {}

    override fun onDraw(
        textureHandle: Int,
        isMirror: Boolean,
        stencilBuffer: TextureFramebuffer
    ) {
        if (visible <= 0) {
            return
        }
        // A stride of 8 is two floats of 4 bytes each, matching the two values per texture
        // coordinate.
        GLES20.glVertexAttribPointer(
            textureCoordinateLocation,
            2,
            GLES20.GL_FLOAT,
            false,
            8,
            vertexBuffer
        )
        GLES20.glUniform4fv(colorLocation, 1, colorRgba, 0)
        GLES20.glUniform4fv(glassColorLocation, 1, glassColorRgba, 0)
        GLES20.glUniform1f(alphaLocation, visible)
        GLES20.glUniform1f(sharpnessLocation, sharpness)
        GLES20.glUniform1f(strokeSizeLocation, strokeSize)

        // Enable vertex array to opengl shader
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation)

        // Set blending mode
        GLES20.glEnable(GLES20.GL_BLEND)
        // Blending is enabled only around the parent draw and disabled after it, so later draws
        // are not blended.
        GLES20.glBlendFunc(
            GLES20.GL_SRC_ALPHA,
            GLES20.GL_ONE_MINUS_SRC_ALPHA
        )

        super.onDraw(textureHandle, isMirror, stencilBuffer)

        // Reset blending mode
        GLES20.glDisable(GLES20.GL_BLEND)

        // Disable vertex array to opengl shader
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation)
    }

    override fun onInit() {
        colorLocation =
            GLES20.glGetUniformLocation(mProgram, "color")
        glassColorLocation =
            GLES20.glGetUniformLocation(mProgram, "glassColor")
        alphaLocation =
            GLES20.glGetUniformLocation(mProgram, "alpha")
        sharpnessLocation =
            GLES20.glGetUniformLocation(mProgram, "sharpness")
        strokeSizeLocation =
            GLES20.glGetUniformLocation(mProgram, "strokeSize")
        textureCoordinateLocation =
            GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate")
    }

    fun setGlassColor(color: Int) {
        glassColorValue = color
        // Channels are normalized to 0..1; for example 0x80FF0000 gives alpha 128 / 255 ≈ 0.502,
        // red 1, green 0 and blue 0.
        glassColorRgba[3] = Color.alpha(color) / 255f
        glassColorRgba[0] = Color.red(color) / 255f
        glassColorRgba[1] = Color.green(color) / 255f
        glassColorRgba[2] = Color.blue(color) / 255f
    }

    fun setColor(color: Int) {
        colorValue = color
        colorRgba[3] = Color.alpha(color) / 255f
        colorRgba[0] = Color.red(color) / 255f
        colorRgba[1] = Color.green(color) / 255f
        colorRgba[2] = Color.blue(color) / 255f
    }

    fun hide() {
        visible = 0f
    }

    fun setSharpness(f: Float) {
        sharpness = f
    }

    fun setStrokeSize(f: Float) {
        strokeSize = f
    }

    fun show() {
        visible = 1f
    }
}
