/*
 * Reduces an image to a mask by writing its alpha into the red channel and zero elsewhere, the
 * same red-channel layout that BorderFilter reads. Before each draw it scales the quad's vertex
 * positions about the origin by scale, then hands the scaled copy to the base filter.
 */
package app.gl2

import com.torletro.clgpuimage.EffectFilter
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class ScaledCubeFilter : EffectFilter(
    """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}""",
    """ precision mediump float;

 varying highp vec2 textureCoordinate;
 uniform sampler2D inputImageTexture;

 void main()
 {
    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(textureColor.a, 0.0, 0.0, 0.0);
}""") {
    /**
     * With 1.0 the quad is unchanged; values below 1 shrink it toward the center of clip space.
     */
    private var scale: Float = 1.0f

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer, textureBuffer: FloatBuffer) {
        // Only the first eight floats are read, meaning four 2D vertices; with scale 0.5 the
        // corner (-1, -1) becomes (-0.5, -0.5).
        val array = floatArrayOf(
            cubeBuffer.get(0) * scale,
            cubeBuffer.get(1) * scale,
            cubeBuffer.get(2) * scale,
            cubeBuffer.get(3) * scale,
            cubeBuffer.get(4) * scale,
            cubeBuffer.get(5) * scale,
            cubeBuffer.get(6) * scale,
            cubeBuffer.get(7) * scale )
        // Shadows the parameter, so the base filter gets this new direct buffer in native byte
        // order, the form GL needs for client-side arrays.
        val cubeBuffer =
            ByteBuffer.allocateDirect(array.size *
                    java.lang.Float.SIZE / java.lang.Byte.SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer()
        // Resetting the position to 0 makes GL read the coordinates from the first vertex.
        cubeBuffer.put(array).position(0)
        super.onDraw(textureId, cubeBuffer, textureBuffer)
    }

    fun setScale(scale: Float) {
        this.scale = scale
    }
}
