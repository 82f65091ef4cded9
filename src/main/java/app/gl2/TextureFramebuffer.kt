/*
 * Wraps a GL texture with a framebuffer that renders into it. The constructor calls initialize,
 * which allocates an empty RGBA texture at the given size, sets its sampling filter, creates a
 * framebuffer and attaches the texture as color attachment 0. It restores whatever framebuffer and
 * texture were bound before. The ids are readable but only set here, and release or deleteTexture
 * set them back to 0.
 */
package app.gl2

import android.opengl.GLES20
import com.pf.common.opengl.GLMoreUtils
import com.pf.common.utility.Log

/**
 * A texture-backed FBO.
 *
 * Limitation: EGLContext has to be ready before we create an instance of this class.
 */
class TextureFramebuffer(private var width: Int, private var height: Int, enableNearest: Boolean) {

    // =========================================================================
    // Public properties
    // =========================================================================

    var framebufferId: Int = 0
        /**
         * 0 means no framebuffer exists, either before initialize or after release.
         */
        private set

    var textureId: Int = 0
        private set

    // =========================================================================
    // Constructors
    // =========================================================================

    constructor(width: Int, height: Int) : this(width, height, false)

    /**
     * Runs after the constructor properties are assigned, so initialize receives the same size
     * that it then stores again.
     */
    init {
        initialize(width, height, enableNearest)
    }

    // =========================================================================
    // Public methods
    // =========================================================================

    fun release() {
        // The texture goes first, then the framebuffer; because both ids are reset to 0, a second
        // call does nothing.
        deleteTexture()

        if (framebufferId != 0) {
            val values = IntArray(1)
            values[0] = framebufferId
            GLES20.glDeleteFramebuffers(1, values, 0)

            framebufferId = 0
        }
    }

    /**
     * Deletes the backing texture.
     */
    fun deleteTexture() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            textureId = 0
        }
    }

    /**
     * Create texture and framebuffer.
     */
    fun initialize(width: Int, height: Int, enableNearest: Boolean) {
        this.width = width
        this.height = height

        val textures = IntArray(1)
        // Drains a pending error before each binding query, so an old error is not mixed up with
        // the query itself.
        GLES20.glGetError()
        val lastFramebuffer = GLMoreUtils.getFramebufferBinding()
        GLES20.glGetError()
        val lastTexture = GLMoreUtils.getTextureBinding()
        // The finally block puts back the caller's framebuffer and texture bindings even when a GL
        // call throws.
        try {
            GLES20.glGenTextures(1, textures, 0)
            textureId = textures[0]
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            // Empties the error queue so the check below reflects only glTexImage2D.
            clearGlError()
            // Null data allocates width * height RGBA bytes with undefined contents.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            val err = GLES20.glGetError()
            if (err != GLES20.GL_NO_ERROR) {
                // A failure is only logged; the object is still built with this texture id.
                Log.info("glTextImage2D", "Use GL_RGBA width: " + this.width + " ; height: " + this.height + " ; glError: " + err)
            }
            // Nearest sampling keeps hard pixel edges when the texture is scaled, while linear
            // sampling blends neighboring texels.
            val samplingMethod = if (enableNearest) { GLES20.GL_NEAREST } else { GLES20.GL_LINEAR }
            GLMoreUtils.setTextureFilter(GLES20.GL_TEXTURE_2D, samplingMethod, samplingMethod)

            // Reuses the one-element array to receive the framebuffer id.
            GLES20.glGenFramebuffers(1, textures, 0)
            framebufferId = textures[0]
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureId, 0)
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, lastFramebuffer)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lastTexture)
        }
    }

    fun clearGlError() {
        // Loops because GL can hold several error flags, and each glGetError call returns and
        // clears only one.
        while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
        }
    }

    companion object
}
