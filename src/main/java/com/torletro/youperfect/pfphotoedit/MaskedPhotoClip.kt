/*
 * A photo clip drawn from its own texture and alpha-blended over the scene. drawScene binds
 * texture units 0–4 (clip texture, its stroke mask, the source, the stencil and an optional mask
 * object's mask), points the vertex attributes at the clip's buffers, sets uniforms and draws the
 * scene triangles. A texture id of -1 means no texture. recycleTexture queues deletion on the draw
 * thread and resets the id at once. guid is passed to copies made by createInstance and is also
 * exposed as `name`.
 */
package com.torletro.youperfect.pfphotoedit

import android.content.Context
import android.graphics.RectF
import android.opengl.GLES20
import app.gl2.TextureFramebuffer

open class MaskedPhotoClip(context: Context?, rect: RectF?, var guid: String?) : PhotoClip(context, rect) {
    private var alphaValue = 1f
    private var frameIndex = 0
    /**
     * drawScene treats both -1 and 0 as no texture and draws nothing.
     */
    private var textureId = -1

    init {
        setStencilAlpha(0f)
    }

    /**
     * Red at 60% opacity, passed to the stroke highlight uniform.
     */
    private val strokeColor = floatArrayOf(1f, 0f, 0f, 0.6f)

    override fun createInstance(context: Context?): TextureRectangle? {
        return try {
            // Looks up a public (Context, RectF, String) constructor on the runtime class; if none
            // exists or it throws, a plain TextureRectangle is returned.
            javaClass.getConstructor(Context::class.java, RectF::class.java, String::class.java)
                .newInstance(context, rect, guid)
        } catch (e: Exception) {
            TextureRectangle(context, rect)
        }
    }

    override fun drawScene(srcTexture: Int, stencilBuffer: TextureFramebuffer) {
        if (textureId == -1 || textureId == 0) {
            return
        }
        // Standard alpha blending: result = src × srcAlpha + dst × (1 − srcAlpha).
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        val maskTexture = mStrokeMaskTextureId
        val strokeMode = mStrokeMode

        // Unit 2 holds the source texture and unit 3 the stencil. Unit 4 gets the mask object's
        // stroke mask, unit 1 this clip's stroke mask, and unit 0 the clip texture, which is left
        // active.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTexture)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stencilBuffer.textureId)

        if (mMaskObject != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskObject.mStrokeMaskTextureId)
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)

        if (mMaskObject != null) {
            // Mask coordinates are recomputed every draw relative to this clip's scene rect; if
            // they come back null, the previous buffer is kept.
            val maskTextureCoords = GLUtility.getRelativeVertices(mMaskObject.mSceneRect, mSceneRect)
            if (maskTextureCoords != null) {
                this.mMaskTextureVertexBuffer = GLUtility.toFloatBuffer(maskTextureCoords)
            }
        }

        TextureRectangle.setTextureVertexPtrArray(mMaskTextureCoordinatesHandle, mMaskTextureVertexBuffer)
        TextureRectangle.setTextureVertexPtrArray(mRenderTextureCoordinatesHandle, mRenderTextureVertexBuffer)
        TextureRectangle.setTextureVertexPtrArray(mTextureCoordinatesHandle, mTextureVertexBuffer)
        GLRenderObject.setPositionVertexPtrArray(mPositionHandle, mVertexBuffer)

        GLES20.glUniform1f(mIsAnimationHandle, if (mIsAnimation) 1.0f else 0.0f)
        GLES20.glUniform4fv(mColorHandle, 1, mColor, 0)
        // The alpha uniform is always 1 here; alphaValue is not used in this draw.
        GLES20.glUniform1f(mAlphaHandle, 1f)
        GLES20.glUniform1i(mStrokeModeHandle, strokeMode)
        GLES20.glUniform4fv(mStrokeHighlightColorHandle, 1, strokeColor, 0)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, mVertexInfo.sceneOffset, mVertexInfo.sceneCount)

        GLES20.glDisableVertexAttribArray(mPositionHandle)
        GLES20.glDisableVertexAttribArray(mTextureCoordinatesHandle)
        GLES20.glDisableVertexAttribArray(mRenderTextureCoordinatesHandle)

        GLES20.glDisable(GLES20.GL_BLEND)
    }

    open fun recycleTexture() {
        val tid = textureId
        // The id is captured before the reset so the deferred task deletes the old texture on the
        // draw thread.
        runOnDraw {
            deleteTexture(tid)
        }
        textureId = -1
    }

    override fun onRelease() {
        super.onRelease()
        val tids = intArrayOf(textureId)
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, tids, 0)
        }
    }

    /**
     * Readiness is taken directly from isContentReady.
     */
    override fun isSceneReady(): Boolean = isContentReady()

    var texture: Int
        get() = textureId
        set(value) {
            this.textureId = value
        }

    var frame: Int
        get() = frameIndex
        set(value) {
            this.frameIndex = value
        }

    var name: String?
        get() = guid
        set(value) {
            this.guid = value
        }

    /**
     * FilterAnimationClip divides its loop duration by this value. Java callers see it as
     * getClipAlpha/setClipAlpha.
     */
    @get:JvmName("getClipAlpha")
    @set:JvmName("setClipAlpha")
    var alpha: Float
        get() = alphaValue
        set(alpha) {
            this.alphaValue = alpha
        }

    /** An animated effect (FilterAnimationClip), as opposed to an animated sticker. */
    fun isAnimationClip(): Boolean = this is FilterAnimationClip

    /** A sticker clip that is drawn (not hidden, e.g. by compare mode). */
    val isVisibleMask: Boolean
        get() = !skipDraw() && !isAnimationClip()

    companion object {

        // Skips -1; any other id is deleted at once, so this must be called where the GL context
        // is current.
        fun deleteTexture(textureId: Int) {
            if (textureId != -1) {
                val tids = intArrayOf(textureId)
                GLES20.glDeleteTextures(1, tids, 0)
            }
        }
    }
}
