/*
 * Renders a red-channel mask as a soft-edged border in one color. onInit looks up the uniform
 * locations once the program exists, and each onDraw clears the target and uploads the strength,
 * the color and a zero blend flag before the base filter draws. Pixels whose red is at least 0.05
 * become fully opaque border color. Pixels between the strength-dependent lower threshold and 0.05
 * fade in linearly, and all other pixels are transparent.
 */
package app.gl2

import android.opengl.GLES20
import com.torletro.clgpuimage.EffectFilter
import java.nio.FloatBuffer

/**
 * Draws a colored border from the red channel of the input texture; the border strength sets
 * the lower threshold of the soft edge.
 */
class BorderFilter : EffectFilter(
    """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}""",
    """precision mediump float;
 
 varying vec2 textureCoordinate;
 
 uniform sampler2D inputImageTexture;
 uniform sampler2D sourceImageTexture;
 uniform vec3 borderColor;
 uniform int blendWithSource;
 uniform float borderStrength;
 
 void main()
 {
    vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
    vec4 textureColor2 = texture2D(sourceImageTexture, textureCoordinate);
    
    float thresholdUp = 0.05;
    float thresholdDown = 0.045 - ((1.0 - borderStrength * borderStrength) / 1.0 * 0.01);
    
    if (textureColor.r != 0.0 && textureColor.r >= thresholdUp) {
        textureColor = vec4(borderColor.rgb, 1.0);
    } else if (textureColor.r >= thresholdDown && textureColor.r < thresholdUp) {
        textureColor = vec4(borderColor.rgb, (textureColor.r - thresholdDown) / (thresholdUp - thresholdDown));
    } else {
        textureColor = vec4(borderColor.rgb, 0.0);
    }
    
    if (blendWithSource == 1)
        gl_FragColor = mix (textureColor, textureColor2, textureColor2.a);
    else
        gl_FragColor = textureColor;
}"""
) {
    /**
     * These stay -1 until onInit runs, and GL ignores uniform uploads to location -1.
     */
    private var sourceTextureLocation = -1
    private var blendWithSourceLocation = -1
    private var borderStrengthLocation = -1
    private var borderColorLocation = -1
    /**
     * Sets the fade band: 0.5 gives thresholdDown = 0.045 - 0.75 * 0.01 = 0.0375, so red 0.04375
     * gets alpha 0.5; 1.0 gives 0.045 and 0.0 gives 0.035.
     */
    private var borderStrength = 0.5f
    private var borderColor = floatArrayOf(0.0f, 1.0f, 0.0f)

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        GLES20.glUseProgram(getProgram())
        // Starts from transparent black, so pixels the shader leaves at alpha 0 show nothing from
        // earlier frames.
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // Always 0, so the shader outputs the thresholded border color without mixing in
        // sourceImageTexture.
        GLES20.glUniform1i(blendWithSourceLocation, 0)
        GLES20.glUniform1f(borderStrengthLocation, borderStrength)
        // glUniform3fv reads three floats from offset 0, so the array must hold at least three.
        GLES20.glUniform3fv(borderColorLocation, 1, borderColor, 0)
        super.onDraw(textureId, cubeBuffer, textureBuffer)
    }

    override fun onInit() {
        super.onInit()
        sourceTextureLocation = GLES20.glGetUniformLocation(getProgram(), "sourceImageTexture")
        blendWithSourceLocation = GLES20.glGetUniformLocation(getProgram(), "blendWithSource")
        borderStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "borderStrength")
        borderColorLocation = GLES20.glGetUniformLocation(getProgram(), "borderColor")
    }

    fun setBorderColor(borderColor: FloatArray) {
        // The array is stored by reference, so later edits by the caller change the next draw.
        this.borderColor = borderColor
    }

    fun setBorderStrength(borderStrength: Float) {
        this.borderStrength = borderStrength
    }
}
