/*
 * Drives a leg-reshaping fragment shader read from GLSL/LimbFragment.glsl, paired with a
 * pass-through vertex shader. Each setter stores its value in a field, then sends it through
 * setFloat or setFloatVec2 at a location looked up in onInit. onInitialized sends every stored
 * value again, so a rebuilt program receives the latest values. The mask id is changed only inside
 * a runOnDraw task and is bound just before each draw.
 */
package app.gl2;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlUtils;

/**
 * Leg lengthening and slimming along the thigh, knee and lower-leg points of both legs, weighted by each joint's visibility and the lower body score.
 * Like ArmShaperFilter: every uniform value is kept in a field so onInitialized() can send it
 * again, and the body mask (from the pose estimate) is bound to texture unit 3.
 */
public class LimbFilter extends com.torletro.clgpuimage.EffectFilter {
    public float intensity;
    /**
     * Location fields hold the Java default 0 until onInit fills them. They hold -1 if the shader
     * has no uniform of that name, and GL ignores uniform calls at -1.
     */
    public int intensityLoc;
    public float lowerBodyScore;
    public int lowerBodyScoreLoc;
    public float rightHipVisibility;
    public int rightHipVisibilityLoc;
    public float rightKneeVisibility;
    public int rightKneeVisibilityLoc;
    public float rightAnkleVisibility;
    public int rightAnkleVisibilityLoc;
    public float leftHipVisibility;
    public int leftHipVisibilityLoc;
    public float leftKneeVisibility;
    public int leftKneeVisibilityLoc;
    public float leftAnkleVisibility;
    public int leftAnkleVisibilityLoc;
    /**
     * Each point setter overwrites this same two-float array, so the field always holds the last
     * point sent.
     */
    public float[] rightThighPos = new float[2];
    public int rightThighPosLoc;
    public float[] rightKneePos = new float[2];
    public int rightKneePosLoc;
    public float[] rightLowerLegPos = new float[2];
    public int rightLowerLegPosLoc;
    public float[] leftThighPos = new float[2];
    public int leftThighPosLoc;
    public float[] leftKneePos = new float[2];
    public int leftKneePosLoc;
    public float[] leftLowerLegPos = new float[2];
    public int leftLowerLegPosLoc;
    /**
     * 1.0 after setDraw(true) and 0.0 otherwise; it is a float because it feeds a float uniform.
     */
    public float isDraw = 0.0f;
    public int isDrawLoc;
    /**
     * Becomes 1.0 on the first setMaskTexture; no method here sets it back to 0.
     */
    public float freeze = 0.0f;
    public int freezeLoc;
    public float[] imgSize = new float[2];
    public int imgSizeLoc;
    /** -1 until a mask is set. */
    public int maskTexture = -1;
    public int maskLoc;

    public LimbFilter(final Context context) {
        // The vertex shader passes position and texture coordinate through unchanged. The fragment
        // source comes from assets and is null when readShaderFromAssets cannot read it.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtils.readShaderFromAssets(context, "GLSL/LimbFragment.glsl"));
    }

    public void setImgSize(float width, float height) {
        imgSize[0] = width;
        imgSize[1] = height;
        // For example, setImgSize(1080, 1920) stores [1080, 1920] and sends it as one vec2.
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
        // The id is assigned inside a task run on the draw thread. onDrawArraysPre reads the id on
        // that thread, so the change lands in order with the other queued tasks.
        runOnDraw(() -> maskTexture = inputTexture);
    }

    /**
     * This setter and each one below follow the same pattern: store the value in its field, then
     * send it at its location.
     */
    public void setIntensity(float value) {
        intensity = value;
        setFloat(intensityLoc, intensity);
    }

    public void setLowerBodyScore(float value) {
        lowerBodyScore = value;
        setFloat(lowerBodyScoreLoc, lowerBodyScore);
    }

    public void setRightHipVisibility(float value) {
        rightHipVisibility = value;
        setFloat(rightHipVisibilityLoc, rightHipVisibility);
    }

    public void setRightKneeVisibility(float value) {
        rightKneeVisibility = value;
        setFloat(rightKneeVisibilityLoc, rightKneeVisibility);
    }

    public void setRightAnkleVisibility(float value) {
        rightAnkleVisibility = value;
        setFloat(rightAnkleVisibilityLoc, rightAnkleVisibility);
    }

    public void setLeftHipVisibility(float value) {
        leftHipVisibility = value;
        setFloat(leftHipVisibilityLoc, leftHipVisibility);
    }

    public void setLeftKneeVisibility(float value) {
        leftKneeVisibility = value;
        setFloat(leftKneeVisibilityLoc, leftKneeVisibility);
    }

    public void setLeftAnkleVisibility(float value) {
        leftAnkleVisibility = value;
        setFloat(leftAnkleVisibilityLoc, leftAnkleVisibility);
    }

    public void setRightThighPos(float x, float y) {
        rightThighPos[0] = x;
        rightThighPos[1] = y;
        setFloatVec2(rightThighPosLoc, rightThighPos);
    }

    public void setRightKneePos(float x, float y) {
        rightKneePos[0] = x;
        rightKneePos[1] = y;
        setFloatVec2(rightKneePosLoc, rightKneePos);
    }

    public void setRightLowerLegPos(float x, float y) {
        rightLowerLegPos[0] = x;
        rightLowerLegPos[1] = y;
        setFloatVec2(rightLowerLegPosLoc, rightLowerLegPos);
    }

    public void setLeftThighPos(float x, float y) {
        leftThighPos[0] = x;
        leftThighPos[1] = y;
        setFloatVec2(leftThighPosLoc, leftThighPos);
    }

    public void setLeftKneePos(float x, float y) {
        leftKneePos[0] = x;
        leftKneePos[1] = y;
        setFloatVec2(leftKneePosLoc, leftKneePos);
    }

    public void setLeftLowerLegPos(float x, float y) {
        leftLowerLegPos[0] = x;
        leftLowerLegPos[1] = y;
        setFloatVec2(leftLowerLegPosLoc, leftLowerLegPos);
    }

    @Override
    public void onDrawArraysPre() {
        // With no mask (-1), texture unit 3 and the mask sampler are left as they are.
        if (maskTexture != -1) {
            // The mask goes on texture unit 3 and the sampler uniform is set to 3. The active unit
            // stays at 3 after this call.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskLoc, 3);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLoc = GLES20.glGetUniformLocation(getProgram(), "intensity");
        lowerBodyScoreLoc = GLES20.glGetUniformLocation(getProgram(), "lowerBodyScore");
        rightHipVisibilityLoc = GLES20.glGetUniformLocation(getProgram(), "rightHipVisibility");
        rightKneeVisibilityLoc = GLES20.glGetUniformLocation(getProgram(), "rightKneeVisibility");
        rightAnkleVisibilityLoc = GLES20.glGetUniformLocation(getProgram(), "rightAnkleVisibility");
        leftHipVisibilityLoc = GLES20.glGetUniformLocation(getProgram(), "leftHipVisibility");
        leftKneeVisibilityLoc = GLES20.glGetUniformLocation(getProgram(), "leftKneeVisibility");
        leftAnkleVisibilityLoc = GLES20.glGetUniformLocation(getProgram(), "leftAnkleVisibility");
        // The shader names for the points drop the Pos suffix: rightThighPos goes to "rightThigh",
        // and so on for the other five points.
        rightThighPosLoc = GLES20.glGetUniformLocation(getProgram(), "rightThigh");
        rightKneePosLoc = GLES20.glGetUniformLocation(getProgram(), "rightKnee");
        rightLowerLegPosLoc = GLES20.glGetUniformLocation(getProgram(), "rightLowerLeg");
        leftThighPosLoc = GLES20.glGetUniformLocation(getProgram(), "leftThigh");
        leftKneePosLoc = GLES20.glGetUniformLocation(getProgram(), "leftKnee");
        leftLowerLegPosLoc = GLES20.glGetUniformLocation(getProgram(), "leftLowerLeg");
        isDrawLoc = GLES20.glGetUniformLocation(getProgram(), "isDraw");
        freezeLoc = GLES20.glGetUniformLocation(getProgram(), "freeze");
        imgSizeLoc = GLES20.glGetUniformLocation(getProgram(), "imgSize");
        // Only the sampler's location is found here; its unit is set on each draw in
        // onDrawArraysPre.
        maskLoc = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Every stored uniform is sent again. The mask is left out because onDrawArraysPre binds
        // it on each draw.
        setFloat(intensityLoc, intensity);
        setFloat(lowerBodyScoreLoc, lowerBodyScore);
        setFloat(rightHipVisibilityLoc, rightHipVisibility);
        setFloat(rightKneeVisibilityLoc, rightKneeVisibility);
        setFloat(rightAnkleVisibilityLoc, rightAnkleVisibility);
        setFloat(leftHipVisibilityLoc, leftHipVisibility);
        setFloat(leftKneeVisibilityLoc, leftKneeVisibility);
        setFloat(leftAnkleVisibilityLoc, leftAnkleVisibility);
        setFloatVec2(rightThighPosLoc, rightThighPos);
        setFloatVec2(rightKneePosLoc, rightKneePos);
        setFloatVec2(rightLowerLegPosLoc, rightLowerLegPos);
        setFloatVec2(leftThighPosLoc, leftThighPos);
        setFloatVec2(leftKneePosLoc, leftKneePos);
        setFloatVec2(leftLowerLegPosLoc, leftLowerLegPos);
        setFloat(isDrawLoc, isDraw);
        // freeze is resent too, so a mask set before a rebuild keeps the shader frozen.
        setFloat(freezeLoc, freeze);
        setFloatVec2(imgSizeLoc, imgSize);
    }
}
