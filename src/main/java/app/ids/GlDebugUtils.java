/*
 * Logs a draw call at verbose level with the texture id and the full contents of the vertex and
 * texture-coordinate buffers.
 */
package app.ids;

import com.pf.common.utility.Log;

import java.nio.FloatBuffer;

public final class GlDebugUtils {

    public static void logDraw(String method,
                         int texture,
                         FloatBuffer cubeBuffer,
                         FloatBuffer textureBuffer) {
        Log.verbose(method,
            "onDraw texture:" + texture
                + " cubeBuffer:" + FloatBufferFormatter.format(cubeBuffer)
                + " textureBuffer:" + FloatBufferFormatter.format(textureBuffer));
    }

    public static final class FloatBufferFormatter {

        /**
         * Reads by absolute index up to capacity, ignoring position and limit and leaving them
         * unchanged; zero capacity gives "[]", and three values give "[a,b,c]".
         */
        public static String format(FloatBuffer buf) {
            StringBuilder s = new StringBuilder("[");
            if (0 < buf.capacity()) {
                s.append(buf.get(0));
                for (int i = 1; i < buf.capacity(); i++) {
                    s.append(',');
                    s.append(buf.get(i));
                }
            }
            return s.append(']').toString();
        }
    }
}
