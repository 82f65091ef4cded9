package filter;

import android.content.Context;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the GL grid program (a shader built from a blend-mode source) the photo editor's
 * grid effect draws with; the GL library is not served. No GL: nothing is compiled or drawn, the
 * program only keeps the uniforms it is handed (for reading back) and its life cycle.
 */
public class Landmark {
    public final String shaderSource;
    public final Map<String, Object> uniforms = new HashMap<>();
    public boolean initialized;

    public Landmark(Context context, String shaderSource) {
        this.shaderSource = shaderSource;
    }

    public void initialize() {
        initialized = true;
    }

    public void destroy() {
        initialized = false;
        uniforms.clear();
    }

    public void render(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureCoordBuffer) {
    }

    public void setIntensity(float value) { uniforms.put("intensity", value); }

    public void setGridSize(float value) { uniforms.put("gridSize", value); }

    public void setGridColors(float[] value) { uniforms.put("gridColors", value); }

    public void setGridOffsets(float[] value) { uniforms.put("gridOffsets", value); }

    public void setGridSpacing(float value) { uniforms.put("gridSpacing", value); }

    public void setGridRotation(float value) { uniforms.put("gridRotation", value); }

    public void setGridOpacity(float value) { uniforms.put("gridOpacity", value); }

    public void setGridBorder(float value) { uniforms.put("gridBorder", value); }

    public void setGridVertices(float[] value) { uniforms.put("gridVertices", value); }

    public void setGridTransform(float[] value) { uniforms.put("gridTransform", value); }

    public void setGridAlpha(float value) { uniforms.put("gridAlpha", value); }
}
