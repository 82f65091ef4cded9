package app.gl2;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlUtils;

/**
 * Waist slimming: pulls the region around center (radii radius, or one radius for both) toward endPoint by intensity.
 * Like ArmShaperFilter: every uniform value is kept in a field so onInitialized() can send it
 * again, and the body mask (from the pose estimate) is bound to texture unit 3.
 */
public class SlimFilter extends com.torletro.clgpuimage.EffectFilter {
    public float intensity;
    public int intensityLoc;
    public float[] center = new float[2];
    public int centerLoc;
    public float[] radius = new float[2];
    public int radiusLoc;
    public float[] endPoint = new float[2];
    public int endPointLoc;
    public float isDraw = 0.0f;
    public int isDrawLoc;
    public float freeze = 0.0f;
    public int freezeLoc;
    public float[] imgSize = new float[2];
    public int imgSizeLoc;
    /** -1 until a mask is set. */
    public int maskTexture = -1;
    public int maskLoc;

    public SlimFilter(final Context context) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtils.readShaderFromAssets(context, "GLSL/SlimFragment.glsl"));
    }

    public void setImgSize(float width, float height) {
        imgSize[0] = width;
        imgSize[1] = height;
        setFloatVec2(imgSizeLoc, imgSize);
    }

    public void setDraw(boolean draw) {
        isDraw = draw ? 1.0f : 0.0f;
        setFloat(isDrawLoc, isDraw);
    }

    /** Freezes the pose (the mask now decides the region) and binds the mask on the GL thread. */
    public void setMaskTexture(int inputTexture) {
        freeze = 1.0f;
        setFloat(freezeLoc, freeze);
        runOnDraw(() -> maskTexture = inputTexture);
    }

    public void setIntensity(float value) {
        intensity = value;
        setFloat(intensityLoc, intensity);
    }

    public void setCenter(float x, float y) {
        center[0] = x;
        center[1] = y;
        setFloatVec2(centerLoc, center);
    }

    public void setEndPoint(float x, float y) {
        endPoint[0] = x;
        endPoint[1] = y;
        setFloatVec2(endPointLoc, endPoint);
    }

    public void setRadius(android.graphics.PointF value) {
        radius[0] = value.x;
        radius[1] = value.y;
        setFloatVec2(radiusLoc, radius);
    }

    /** The same radius on both axes. */
    public void setRadius(float value) {
        setRadius(new android.graphics.PointF(value, value));
    }

    @Override
    public void onDrawArraysPre() {
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskLoc, 3);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLoc = GLES20.glGetUniformLocation(getProgram(), "intensity");
        centerLoc = GLES20.glGetUniformLocation(getProgram(), "center");
        radiusLoc = GLES20.glGetUniformLocation(getProgram(), "radius");
        endPointLoc = GLES20.glGetUniformLocation(getProgram(), "endPoint");
        isDrawLoc = GLES20.glGetUniformLocation(getProgram(), "isDraw");
        freezeLoc = GLES20.glGetUniformLocation(getProgram(), "freeze");
        imgSizeLoc = GLES20.glGetUniformLocation(getProgram(), "imgSize");
        maskLoc = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(intensityLoc, intensity);
        setFloatVec2(centerLoc, center);
        setFloatVec2(radiusLoc, radius);
        setFloatVec2(endPointLoc, endPoint);
        setFloat(isDrawLoc, isDraw);
        setFloat(freezeLoc, freeze);
        setFloatVec2(imgSizeLoc, imgSize);
    }
}
