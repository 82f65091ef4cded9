/*
 * Runs the input texture through a fragment shader, loaded from the ArmShaperFragment.glsl asset,
 * that is driven by six arm joints (shoulder, elbow and wrist on each side), each with a 2D
 * position and a visibility value, plus intensity, warp range, image size, a draw flag, a freeze
 * flag and an optional mask texture. Each setter stores its value in a field and passes it to
 * setFloat or setFloatVec2 using the location found in onInit. onInitialized uploads all stored
 * values again. onDraw draws a four-vertex quad with the input on texture unit 0 and the mask, if
 * any, on unit 3.
 */
package app.gl2;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlUtils;

import java.nio.FloatBuffer;

public class ArmShaperFilter extends com.torletro.clgpuimage.EffectFilter {
    /**
     * Each value field keeps the last value set, so onInitialized can upload it again once the
     * program exists. The paired Loc field holds the uniform location that onInit looked up by
     * name.
     */
    public float intensity = 0.0f;
    public int intensityLoc;
    /**
     * The draw flag is kept as a float because it is sent with setFloat. setDraw maps true to 1.0
     * and false to 0.0.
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
    /**
     * Starts at 0. In this class only setMaskTexture changes it, setting it to 1, and nothing here
     * sets it back.
     */
    public float freeze = 0.0f;
    public int freezeLoc;
    public float[] imgSize = new float[2];
    public int imgSizeLoc;
    /**
     * -1 means no mask is recorded. onDrawArraysPre skips binding unit 3 while the field holds it.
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
        // The inline vertex shader passes position through unchanged and hands
        // inputTextureCoordinate.xy to the fragment stage. The fragment source is read from assets
        // once, here, which is the only use of the context.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtils.readShaderFromAssets(context, "GLSL/ArmShaperFragment.glsl"));
    }

    /**
     * Only records the texture id. The texture is bound to unit 3 later, in onDrawArraysPre, on
     * every draw. Unit 3 stays the active unit for any GL calls that follow on this thread.
     */
    private void bindMaskTexture(int inputTexture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        maskTexture = inputTexture;
    }

    /**
     * Width goes in imgSize[0] and height in imgSize[1], stored as given with no scaling.
     */
    public void setImgSize(float width, float height) {
        imgSize[0] = width;
        imgSize[1] = height;
        setFloatVec2(imgSizeLoc, imgSize);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLoc, this.intensity);
    }

    public void setDraw(boolean draw) {
        isDraw = draw ? 1.0f : 0.0f;
        setFloat(isDrawLoc, isDraw);
    }

    public void setLeftElbowPos(float x, float y) {
        leftElbowPos[0] = x;
        leftElbowPos[1] = y;
        setFloatVec2(leftElbowLoc, leftElbowPos);
    }

    public void setLeftElbowVisibility(float visibility) {
        leftElbowVisibility = visibility;
        setFloat(leftElbowVisLoc, leftElbowVisibility);
    }

    public void setLeftShoulderPos(float x, float y) {
        leftShoulderPos[0] = x;
        leftShoulderPos[1] = y;
        setFloatVec2(leftShoulderLoc, leftShoulderPos);
    }

    public void setLeftShoulderVisibility(float visibility) {
        leftShoulderVisibility = visibility;
        setFloat(leftShoulderVisLoc, leftShoulderVisibility);
    }

    public void setLeftWristPos(float x, float y) {
        leftWristPos[0] = x;
        leftWristPos[1] = y;
        setFloatVec2(leftWristLoc, leftWristPos);
    }

    public void setLeftWristVisibility(float visibility) {
        leftWristVisibility = visibility;
        setFloat(leftWristVisLoc, leftWristVisibility);
    }

    public void setMaskTexture(int inputTexture) {
        // The freeze flag is raised at once. The mask id is recorded only inside the task handed
        // to runOnDraw, so maskTexture keeps its old value until that task runs. onDraw calls
        // runPendingOnDrawTasks before onDrawArraysPre reads the field.
        freeze = 1.0f;
        setFloat(freezeLoc, freeze);
        runOnDraw(() -> {
            bindMaskTexture(inputTexture);
        });
    }

    public void setRightElbowPos(float x, float y) {
        rightElbowPos[0] = x;
        rightElbowPos[1] = y;
        setFloatVec2(rightElbowLoc, rightElbowPos);
    }

    public void setRightElbowVisibility(float visibility) {
        rightElbowVisibility = visibility;
        setFloat(rightElbowVisLoc, rightElbowVisibility);
    }

    public void setRightShoulderPos(float x, float y) {
        rightShoulderPos[0] = x;
        rightShoulderPos[1] = y;
        setFloatVec2(rightShoulderLoc, rightShoulderPos);
    }

    public void setRightShoulderVisibility(float visibility) {
        rightShoulderVisibility = visibility;
        setFloat(rightShoulderVisLoc, rightShoulderVisibility);
    }

    public void setRightWristPos(float x, float y) {
        rightWristPos[0] = x;
        rightWristPos[1] = y;
        setFloatVec2(rightWristLoc, rightWristPos);
    }

    public void setRightWristVisibility(float visibility) {
        rightWristVisibility = visibility;
        setFloat(rightWristVisLoc, rightWristVisibility);
    }

    public void setWarpRange(float warpRange) {
        this.warpRange = warpRange;
        setFloat(warpRangeLoc, this.warpRange);
    }

    @Override
    public void onDraw(int textureId, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        // The program is made current before the pending tasks run, so any glUniform call those
        // tasks make targets this program.
        GLES20.glUseProgram(programId);
        runPendingOnDrawTasks();
        // When the filter is not initialized, the program is still made current and pending tasks
        // still run, but nothing is drawn.
        if (isInitialized()) {
            // Each buffer is rewound because glVertexAttribPointer reads from the buffer's current
            // position. Each vertex has two floats, and stride 0 means the data is tightly packed.
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(attribPosition);
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
            // The input image goes on unit 0 and its sampler is told 0. The mask uses unit 3, so
            // the two bindings never share a unit.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
            onDrawArraysPre();
            // Four vertices drawn as a triangle strip form two triangles, which together cover the
            // quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(attribPosition);
            GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
            // This unbinds on whichever unit is active at this point: unit 3 after a mask was
            // bound, otherwise unit 0.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public void onDrawArraysPre() {
        // While no mask id is recorded, both the bind and the sampler assignment are skipped.
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskLoc, 3);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Each name must match a uniform in ArmShaperFragment.glsl. For a name the shader lacks or
        // optimizes away, glGetUniformLocation returns -1. GL ignores glUniform calls at location
        // -1, so a mismatch silently drops that value.
        intensityLoc = GLES20.glGetUniformLocation(getProgram(), "intensity");
        isDrawLoc = GLES20.glGetUniformLocation(getProgram(), "isDraw");
        rightShoulderLoc = GLES20.glGetUniformLocation(getProgram(), "rightShoulder");
        leftShoulderLoc = GLES20.glGetUniformLocation(getProgram(), "leftShoulder");
        rightElbowLoc = GLES20.glGetUniformLocation(getProgram(), "rightElbow");
        leftElbowLoc = GLES20.glGetUniformLocation(getProgram(), "leftElbow");
        rightWristLoc = GLES20.glGetUniformLocation(getProgram(), "rightWrist");
        leftWristLoc = GLES20.glGetUniformLocation(getProgram(), "leftWrist");
        imgSizeLoc = GLES20.glGetUniformLocation(getProgram(), "imgSize");
        maskLoc = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
        warpRangeLoc = GLES20.glGetUniformLocation(getProgram(), "warpRange");
        rightShoulderVisLoc = GLES20.glGetUniformLocation(getProgram(), "rightShoulderVisibility");
        leftShoulderVisLoc = GLES20.glGetUniformLocation(getProgram(), "leftShoulderVisibility");
        rightElbowVisLoc = GLES20.glGetUniformLocation(getProgram(), "rightElbowVisibility");
        leftElbowVisLoc = GLES20.glGetUniformLocation(getProgram(), "leftElbowVisibility");
        rightWristVisLoc = GLES20.glGetUniformLocation(getProgram(), "rightWristVisibility");
        leftWristVisLoc = GLES20.glGetUniformLocation(getProgram(), "leftWristVisibility");
        freezeLoc = GLES20.glGetUniformLocation(getProgram(), "freeze");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uploads every stored value, so values set before the program was built take effect. The
        // mask is not uploaded here because it is bound on each draw instead.
        setFloat(intensityLoc, intensity);
        setFloat(isDrawLoc, isDraw);
        setFloatVec2(rightShoulderLoc, rightShoulderPos);
        setFloatVec2(leftShoulderLoc, leftShoulderPos);
        setFloatVec2(rightElbowLoc, rightElbowPos);
        setFloatVec2(leftElbowLoc, leftElbowPos);
        setFloatVec2(rightWristLoc, rightWristPos);
        setFloatVec2(leftWristLoc, leftWristPos);
        setFloatVec2(imgSizeLoc, imgSize);
        setFloat(warpRangeLoc, warpRange);
        setFloat(rightShoulderVisLoc, rightShoulderVisibility);
        setFloat(leftShoulderVisLoc, leftShoulderVisibility);
        setFloat(rightElbowVisLoc, rightElbowVisibility);
        setFloat(leftElbowVisLoc, leftElbowVisibility);
        setFloat(rightWristVisLoc, rightWristVisibility);
        setFloat(leftWristVisLoc, leftWristVisibility);
        setFloat(freezeLoc, freeze);
    }
}
