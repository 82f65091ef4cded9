/*
 * Runs the input texture through the BodyEnhancerFragment.glsl shader, driven by center, radius,
 * intensity, angle, aspect ratio, image ratio, a step count, a draw-circle flag, a freeze flag and
 * an optional mask texture. When asked, the constructor also splices code into the fragment source
 * that outlines the ellipse in red. The constructor sets default values. Setters store a value and
 * send it through setFloat. onInit looks up locations, and onInitialized uploads every stored
 * value. The draw path and the mask handling work as in ArmShaperFilter: the input is on unit 0
 * and the mask on unit 3.
 */
package app.gl2;

import android.content.Context;
import android.opengl.GLES20;

import app.gl.GlUtils;

import java.nio.FloatBuffer;

public class BodyEnhancerFilter extends com.torletro.clgpuimage.EffectFilter {
    public float[] center = new float[2];
    public int centerLoc;
    public float radius;
    public int radiusLoc;
    public float intensity;
    public int intensityLoc;
    public float freeze;
    public int freezeLoc;
    public float aspectRatio;
    public int aspectRatioLoc;
    public float angle;
    public int angleLoc;
    public float drawCircle;
    public int drawCircleLoc;
    public float imageRatio;
    public int imageRatioLoc;
    public int steps;
    public int stepsLoc;

    public int maskTexture = -1;
    public int maskLoc;

    /**
     * drawEllipse is unboxed at the if, so passing null throws a NullPointerException.
     */
    public BodyEnhancerFilter(Context context, Boolean drawEllipse) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GlUtils.readShaderFromAssets(context, "GLSL/BodyEnhancerFragment.glsl"));

        if (drawEllipse) {
            // Replaces the marker line "// Add Ellipse\n" with ellipse code; if the marker is
            // missing, replace leaves the source unchanged. The injected code uses sdEllipse,
            // rotationMat and outputColor, so the asset must declare them. It paints red where 1 -
            // smoothstep(0, 0.005, abs(d)) is at least 0.5, which is where abs(d) <= 0.0025, and
            // blends that in scaled by drawCircle, so drawCircle 0 hides the outline.
            setShaders("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                    GlUtils.readShaderFromAssets(context, "GLSL/BodyEnhancerFragment.glsl").replace("// Add Ellipse\n",
                            "// Get the ellipse value\n" +
                                    "    vec2 position = textureCoordinate - center;\n" +
                                    "    position.y /= imageRatio; \n" +
                                    "    position = rotationMat * position;\n" +
                                    "    float d = sdEllipse(position, vec2(radius, radius / aspectRatio));\n" +
                                    " \n" +
                                    "    // The frame of the ellipse\n" +
                                    "    vec4 circle = vec4(1.0, 0.0, 0.0, step(0.5, 1.0-smoothstep(0.0,0.005,abs(d))));\n" +
                                    " \n" +
                                    "    // Draw the ellipse\n" +
                                    "    outputColor = mix(outputColor, circle, circle.a * drawCircle);\n"));
        }

        // Defaults are kept only in fields here and are uploaded by onInitialized. The center
        // (0.5, 0.5) is the middle of the image in texture coordinates.
        center[0] = 0.5f;
        center[1] = 0.5f;
        radius = 0.15f;
        intensity = 0.25f;
        angle = 0.0f;
        freeze = 0.0f;
        steps = 10;
        drawCircle = 1.0f;
        imageRatio = 1.0f;
        aspectRatio = 1.0f;
    }

    /**
     * Only records the id. onDrawArraysPre binds it to unit 3 on each draw.
     */
    private void bindMaskTexture(int inputTexture) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        maskTexture = inputTexture;
    }

    public void setAngle(float angle) {
        // Flips the sign and turns degrees into a fraction of a turn. For example, 90 becomes
        // -0.25 and 360 becomes -1.
        this.angle = -angle / 360;
        setFloat(angleLoc, this.angle);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioLoc, this.aspectRatio);
    }

    public void setCenter(float x, float y) {
        center[0] = x;
        center[1] = y;
        setFloatVec2(centerLoc, center);
    }

    public void setImageRatio(float imageRatio) {
        this.imageRatio = imageRatio;
        setFloat(imageRatioLoc, this.imageRatio);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        setFloat(intensityLoc, this.intensity);
    }

    public void setMaskTexture(int inputTexture) {
        // The freeze flag is sent at once. The mask id is set only inside the task handed to
        // runOnDraw, which onDraw runs via runPendingOnDrawTasks before reading it.
        freeze = 1.0f;
        setFloat(freezeLoc, freeze);
        runOnDraw(() -> {
            bindMaskTexture(inputTexture);
        });
    }

    public void setRadius(float radius) {
        this.radius = radius;

        // Radius is clamped to a minimum of 0.01, so 0 or -0.2 becomes 0.01. NaN fails the
        // comparison and is sent unchanged.
        if (this.radius < 0.01f) {
            this.radius = 0.01f;
        }

        setFloat(radiusLoc, this.radius);
    }

    @Override
    public void onDraw(int textureId, final FloatBuffer vertexBuffer, final FloatBuffer textureBuffer) {
        // The program is made current before the pending tasks run, so their uniform calls target
        // it. When not initialized, nothing is drawn.
        GLES20.glUseProgram(programId);
        runPendingOnDrawTasks();

        if (isInitialized()) {
            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(attribPosition);
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
            onDrawArraysPre();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(attribPosition);
            GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
            // This unbinds on the active unit, which is unit 3 if a mask was bound and unit 0
            // otherwise.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public void onDrawArraysPre() {
        // Binding is skipped while maskTexture is -1.
        if (maskTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
            GLES20.glUniform1i(maskLoc, 3);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        // Names must match BodyEnhancerFragment.glsl. A missing name gives location -1, and GL
        // ignores uniform calls at -1.
        centerLoc = GLES20.glGetUniformLocation(getProgram(), "center");
        radiusLoc = GLES20.glGetUniformLocation(getProgram(), "radius");
        intensityLoc = GLES20.glGetUniformLocation(getProgram(), "intensity");
        aspectRatioLoc = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        angleLoc = GLES20.glGetUniformLocation(getProgram(), "angle");
        drawCircleLoc = GLES20.glGetUniformLocation(getProgram(), "drawCircle");
        imageRatioLoc = GLES20.glGetUniformLocation(getProgram(), "imageRatio");
        freezeLoc = GLES20.glGetUniformLocation(getProgram(), "freeze");
        stepsLoc = GLES20.glGetUniformLocation(getProgram(), "steps");
        maskLoc = GLES20.glGetUniformLocation(getProgram(), "inputImageTextureMask");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec2(centerLoc, center);
        setFloat(radiusLoc, radius);
        setFloat(intensityLoc, intensity);
        setFloat(aspectRatioLoc, aspectRatio);
        setFloat(angleLoc, angle);
        setFloat(imageRatioLoc, imageRatio);
        setFloat(drawCircleLoc, drawCircle);
        setFloat(freezeLoc, freeze);
        // steps is sent as an integer uniform, and this is the only place it is sent. No setter
        // exists for it, so its value at init time is what the shader gets.
        setInteger(stepsLoc, steps);
    }
}
