package app.gl2;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlUtils;

import java.nio.FloatBuffer;

/**
 * Arm reshaping filter. Every uniform value is also kept in a field so p() can send it again.
 * Locations are looked up in o().
 */
public class ArmShaperFilter extends com.torletro.clgpuimage.l_2 {
    public float intensity = 0.0f;
    public int intensityLoc;
    /**
     * Kept as a float because setDraw stores true as 1.0 and false as 0.0.
     */
    public float isDraw = 0.0f;
    public int isDrawLoc;
    public float[] rightShoulderPos = new float[2];
    public int rightShoulderLoc;
    public float[] rightElbowPos = new float[2];
    public int rightElbowLoc;
    public float[] rightWristPos = new float[2];
    public int rightWristLoc;
    public float[] leftShoulderPos = new float[2];
    public int leftShoulderLoc;
    public float[] leftElbowPos = new float[2];
    public int leftElbowLoc;
    public float[] leftWristPos = new float[2];
    public int leftWristLoc;
    public float freeze = 0.0f;
    public int freezeLoc;
    public float[] imgSize = new float[2];
    public int imgSizeLoc;
    /**
     * -1 means no mask has been set; n() binds the mask only after it changes.
     */
    public int maskTexture = -1;
    public int maskLoc;
    public float warpRange;
    public int warpRangeLoc;
    public float rightShoulderVisibility;
    public int rightShoulderVisLoc;
    public float leftShoulderVisibility;
    public int leftShoulderVisLoc;
    public float rightElbowVisibility;
    public int rightElbowVisLoc;
    public float leftElbowVisibility;
    public int leftElbowVisLoc;
    public float rightWristVisibility;
    public int rightWristVisLoc;
    public float leftWristVisibility;
    public int leftWristVisLoc;

    public ArmShaperFilter(final Context context) {
        // The vertex shader passes position and the xy of the texture coordinate through
        // unchanged. The fragment asset must declare the uniform names that o() looks up.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtils.readShaderFromAssets(context, "GLSL/ArmShaperFragment.glsl"));
    }

    /**
     * Only records the texture id. The texture is bound to unit 3 in n() on every draw.
     */
    private void bindMaskTexture(int inputTexture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        maskTexture = inputTexture;
    }

    /**
     * Like the joint setters, this stores the pair first so p() can send it again later.
     */
    public void setImgSize(float width, float height) {
        imgSize[0] = width;
        imgSize[1] = height;
        v(imgSizeLoc, imgSize);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        t(intensityLoc, this.intensity);
    }

    public void setDraw(boolean draw) {
        isDraw = draw ? 1.0f : 0.0f;
        t(isDrawLoc, isDraw);
    }

    public void setLeftElbowPos(float x, float y) {
        leftElbowPos[0] = x;
        leftElbowPos[1] = y;
        v(leftElbowLoc, leftElbowPos);
    }

    public void setLeftElbowVisibility(float visibility) {
        leftElbowVisibility = visibility;
        t(leftElbowVisLoc, leftElbowVisibility);
    }

    public void setLeftShoulderPos(float x, float y) {
        leftShoulderPos[0] = x;
        leftShoulderPos[1] = y;
        v(leftShoulderLoc, leftShoulderPos);
    }

    public void setLeftShoulderVisibility(float visibility) {
        leftShoulderVisibility = visibility;
        t(leftShoulderVisLoc, leftShoulderVisibility);
    }

    public void setLeftWristPos(float x, float y) {
        leftWristPos[0] = x;
        leftWristPos[1] = y;
        v(leftWristLoc, leftWristPos);
    }

    public void setLeftWristVisibility(float visibility) {
        leftWristVisibility = visibility;
        t(leftWristVisLoc, leftWristVisibility);
    }

    public void setMaskTexture(int inputTexture) {
        // Freeze is set to 1 immediately. The mask id is recorded inside the runnable passed to r.
        freeze = 1.0f;
        t(freezeLoc, freeze);
        r(() -> {
            bindMaskTexture(inputTexture);
        });
    }

    public void setRightElbowPos(float x, float y) {
        rightElbowPos[0] = x;
        rightElbowPos[1] = y;
        v(rightElbowLoc, rightElbowPos);
    }

    public void setRightElbowVisibility(float visibility) {
        rightElbowVisibility = visibility;
        t(rightElbowVisLoc, rightElbowVisibility);
    }

    public void setRightShoulderPos(float x, float y) {
        rightShoulderPos[0] = x;
        rightShoulderPos[1] = y;
        v(rightShoulderLoc, rightShoulderPos);
    }

    public void setRightShoulderVisibility(float visibility) {
        rightShoulderVisibility = visibility;
        t(rightShoulderVisLoc, rightShoulderVisibility);
    }

    public void setRightWristPos(float x, float y) {
        rightWristPos[0] = x;
        rightWristPos[1] = y;
        v(rightWristLoc, rightWristPos);
    }

    public void setRightWristVisibility(float visibility) {
        rightWristVisibility = visibility;
        t(rightWristVisLoc, rightWristVisibility);
    }

    public void setWarpRange(float warpRange) {
        this.warpRange = warpRange;
        t(warpRangeLoc, this.warpRange);
    }

    @Override
    public void m(int textureId, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        // Nothing is drawn unless k() returns true.
        GLES20.glUseProgram(d);
        s();
        if (k()) {
            // Rewound because GL reads vertex data from the buffer's current position.
            vertexBuffer.position(0);
            // Two floats per vertex. The four-vertex triangle strip drawn below covers one quad.
            GLES20.glVertexAttribPointer(e_4, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(e_4);
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(g, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(g);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // The input image is sampled from unit 0. The mask must use a different unit, so it
            // goes on unit 3.
            GLES20.glUniform1i(f, 0);
            // Binds the mask after the input texture and before the draw, so both are bound when
            // drawing.
            n();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(e_4);
            GLES20.glDisableVertexAttribArray(g);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public void n() {
        // While no mask is set, the mask sampler is left as it is.
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskLoc, 3);
        }
    }

    @Override
    public void o() {
        super.o();
        // GL returns -1 for a name the shader lacks or has optimized out. Uniform calls with
        // location -1 are silently ignored.
        intensityLoc = GLES20.glGetUniformLocation(h(), "intensity");
        isDrawLoc = GLES20.glGetUniformLocation(h(), "isDraw");
        rightShoulderLoc = GLES20.glGetUniformLocation(h(), "rightShoulder");
        leftShoulderLoc = GLES20.glGetUniformLocation(h(), "leftShoulder");
        rightElbowLoc = GLES20.glGetUniformLocation(h(), "rightElbow");
        leftElbowLoc = GLES20.glGetUniformLocation(h(), "leftElbow");
        rightWristLoc = GLES20.glGetUniformLocation(h(), "rightWrist");
        leftWristLoc = GLES20.glGetUniformLocation(h(), "leftWrist");
        imgSizeLoc = GLES20.glGetUniformLocation(h(), "imgSize");
        maskLoc = GLES20.glGetUniformLocation(h(), "inputImageTextureMask");
        warpRangeLoc = GLES20.glGetUniformLocation(h(), "warpRange");
        rightShoulderVisLoc = GLES20.glGetUniformLocation(h(), "rightShoulderVisibility");
        leftShoulderVisLoc = GLES20.glGetUniformLocation(h(), "leftShoulderVisibility");
        rightElbowVisLoc = GLES20.glGetUniformLocation(h(), "rightElbowVisibility");
        leftElbowVisLoc = GLES20.glGetUniformLocation(h(), "leftElbowVisibility");
        rightWristVisLoc = GLES20.glGetUniformLocation(h(), "rightWristVisibility");
        leftWristVisLoc = GLES20.glGetUniformLocation(h(), "leftWristVisibility");
        freezeLoc = GLES20.glGetUniformLocation(h(), "freeze");
    }

    @Override
    public void p() {
        // Sends every stored value again, so values set through the setters are applied again
        // here.
        super.p();
        t(intensityLoc, intensity);
        t(isDrawLoc, isDraw);
        v(rightShoulderLoc, rightShoulderPos);
        v(leftShoulderLoc, leftShoulderPos);
        v(rightElbowLoc, rightElbowPos);
        v(leftElbowLoc, leftElbowPos);
        v(rightWristLoc, rightWristPos);
        v(leftWristLoc, leftWristPos);
        v(imgSizeLoc, imgSize);
        t(warpRangeLoc, warpRange);
        t(rightShoulderVisLoc, rightShoulderVisibility);
        t(leftShoulderVisLoc, leftShoulderVisibility);
        t(rightElbowVisLoc, rightElbowVisibility);
        t(leftElbowVisLoc, leftElbowVisibility);
        t(rightWristVisLoc, rightWristVisibility);
        t(leftWristVisLoc, leftWristVisibility);
        t(freezeLoc, freeze);
    }
}
