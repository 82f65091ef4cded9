/*
 * Draws a square magnifier over an image: the area around a touched spot is zoomed from the input
 * texture, framed by a border texture, and overlaid with small sprites that mark feature points.
 * onInit sizes the magnifier from the display width, builds a second shader program for the point
 * sprites, loads every texture, and then creates an offscreen framebuffer of that size. Callers
 * move the square with updatePointVertices, choose the zoomed area with updateTextureCoords and
 * supply point positions with fillPointBuffer. Each onDraw first paints the points into the
 * offscreen framebuffer, then draws input, border and points together as one quad in the output.
 */
package app.gpu.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import app.gl.GlUtils;
import app.gltexture.FrameBuffer;
import texture.TextureCoordinates;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.QuadGeometry;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.pf.common.opengl.GLMoreUtils;

import opengl2.GLES20DebugWrapper;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;
import java.util.Objects;

public class FeaturePointFilter extends EffectFilter {
    /**
     * Side of the magnifier square in output pixels, and also the size of the offscreen point
     * framebuffer; it stays 180 until updateSizeFromDisplay rescales it.
     */
    public float pointSize;
    public FloatBuffer pointVertices;
    /**
     * Gap in pixels kept between the touch point and the edge of the magnifier.
     */
    public float verticalOffset;
    /**
     * Top-left corner of the magnifier in output pixels, with y growing downward; only
     * clampPosition writes it.
     */
    public PointF position;
    public int program;
    public int pointCoordAttrib;
    public int featurePointTextureLoc;
    public int bluePointTextureLoc;
    public int touchedPointTextureLoc;
    public int touchedBluePointTextureLoc;
    public int zoomTexture;
    public int featurePointTexture;
    public int bluePointTexture;
    public int touchedPointTexture;
    public int touchedBluePointTexture;
    /**
     * Offscreen square pointSize pixels wide: drawFeaturePoints renders into it and renderOutput
     * samples its texture.
     */
    public FrameBuffer frameBuffer;
    /**
     * Number of points that pointVertices was last sized for; a different map size causes a new
     * allocation.
     */
    public int pointCount;
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer textureBuffer;
    /**
     * Border coordinates are filled once and never changed, so the border and point textures
     * always span the whole quad, while textureBuffer is rewritten to pick the zoomed area.
     */
    public final FloatBuffer borderTextureBuffer;

    public FeaturePointFilter() {
        super(
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "attribute vec4 inputBorderTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 borderTextureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "    borderTextureCoordinate = inputBorderTextureCoordinate.xy;\n" +
                        "}",
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "varying vec2 borderTextureCoordinate;\n" +
                        "\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "uniform sampler2D borderTexture;\n" +
                        "uniform sampler2D pointTexture;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    vec4 borderColor = texture2D(borderTexture, borderTextureCoordinate);\n" +
                        "    vec4 imageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    vec4 featurePointColor = texture2D(pointTexture, borderTextureCoordinate);\n" +
                        "    if (borderColor.r == 0.0 && borderColor.a == 1.0) { \n" +
                        "\t    if ( textureCoordinate.x > 1.0 || textureCoordinate.x < 0.0 || textureCoordinate.y > 1.0 || textureCoordinate.y < 0.0 ) {\n" +
                        "\t\t    gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);\n" +
                        "       }" +
                        "       else { \n" +
                        "           if (featurePointColor.r != 0.0 || featurePointColor.g != 0.0 || featurePointColor.b != 0.0) {\n" +
                        "               gl_FragColor = featurePointColor; \n" +
                        "           }\n" +
                        "           else {\n" +
                        "\t\t        gl_FragColor = imageColor;\n" +
                        "           }\n" +
                        "       }\n" +
                        "    }\n" +
                        "    else \n" +
                        "\t\tgl_FragColor = borderColor;\n" +
                        "}"
        );
        pointSize = 180.0f;
        position = new PointF();
        program = 0;
        featurePointTextureLoc = -1;
        bluePointTextureLoc = -1;
        touchedPointTextureLoc = -1;
        touchedBluePointTextureLoc = -1;
        zoomTexture = -1;
        featurePointTexture = -1;
        bluePointTexture = -1;
        touchedPointTexture = -1;
        touchedBluePointTexture = -1;
        pointCount = 0;

        vertexBuffer = ByteBuffer.allocateDirect(QuadGeometry.VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(QuadGeometry.VERTICES).position(0);
        float[] textureCoords = TextureCoordinates.forRotation(Rotation.NORMAL, false, true);
        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textureCoords).position(0);

        borderTextureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        borderTextureBuffer.put(textureCoords).position(0);
    }

    /**
     * Maps the clamped rectangle from pixels to clip space, with x running from -1 to 1 and y
     * flipped so pixel row 0 sits at +1. Example: output 1080x1920, pointSize 380, position (100,
     * 200) gives left -0.815, top 0.792, right -0.111, bottom 0.396. The corner order matches the
     * coordinate order written by updateTextureCoords.
     */
    public void updatePointVertices(final PointF touchPoint) {
        clampPosition(touchPoint);
        final float height = (float) outputHeight;
        final float left = position.x / (float) outputWidth * 2.0f + -1.0f;
        final float top = 1.0f - position.y / height * 2.0f;
        final float size = pointSize;
        final float right = left + size / (float) outputWidth * 2.0f;
        final float bottom = top - size / height * 2.0f;
        final float[] vertices = new float[]{left, top, right, top, left, bottom, right, bottom};
        vertexBuffer.put(vertices).position(0);
    }

    // Keeps the magnifier inside the output; moves it below the touch point when there is no room above.
    public final void clampPosition(final PointF pos) {
        final float x = pos.x;
        final float pointSize = this.pointSize;
        float topLeftX = x - pointSize / 2.0f;
        final float topRightX = topLeftX + pointSize;
        final float y = pos.y;
        final float verticalOffset = this.verticalOffset;
        float topLeftY = y - pointSize - verticalOffset;
        final float topRightY = y - verticalOffset;
        // Example: touch x 100 with pointSize 380 gives topLeftX -90, which is moved to 0.
        if (topLeftX < 0.0f) {
            topLeftX = 0.0f;
        } else if (topRightX > outputWidth) {
            topLeftX = outputWidth - pointSize;
        }
        // Example: touch y 300, pointSize 380, offset 50 gives -130, so the square instead starts
        // at 350, below the touch.
        if (topLeftY < 0.0f) {
            topLeftY = pos.y + verticalOffset;
            if (topLeftY < 0.0f) {
                topLeftY = 0.0f;
            }
        } else if (topRightY > outputHeight) {
            topLeftY = outputHeight - pointSize;
        }
        position.x = topLeftX;
        position.y = topLeftY;
    }

    /**
     * Picks the input area shown in the magnifier, centered on (centerX, centerY) in texture units
     * with y flipped. The displayed image size in pixels comes from the first corners of
     * cubeBuffer. The half-extent is pointSize divided by the matrix scale, halved, then divided
     * by that size. Example: cube x from -1 to 1 on a 1080-wide output gives displayWidth 1080,
     * and pointSize 380 at scale 1 gives a half-width of 0.176, so centerX 0.5 spans 0.324 to
     * 0.676.
     */
    public void updateTextureCoords(final float centerX, final float centerY, @NonNull final FloatBuffer cubeBuffer, @NonNull final Matrix matrix) {
        final float[] cube = new float[cubeBuffer.capacity()];
        try {
            // cubeBuffer has to be at position 0 with its full capacity left; otherwise get
            // underflows and the previous area stays. Resetting the position to 0 afterwards
            // leaves the buffer ready for its owner.
            cubeBuffer.get(cube).position(0);
        } catch (final BufferUnderflowException e) {
            return;
        }
        final float displayWidth = Math.abs(cube[0] - cube[2]) * (float) outputWidth / 2.0f;
        final float displayHeight = Math.abs(cube[3] - cube[5]) * (float) outputHeight / 2.0f;
        final float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale entry is read, and it serves both axes; the array is then reused to
        // hold the two half-extents and the flipped center y.
        final float scale = values[0];
        values[0] = pointSize / scale / 2.0f / displayWidth;
        values[1] = pointSize / scale / 2.0f / displayHeight;
        values[2] = 1.0f - centerY;
        final float left = centerX - values[0];
        final float bottom = values[2] - values[1];
        final float right = centerX + values[0];
        final float top = values[2] + values[1];
        final float[] coords = new float[]{left, top, right, top, left, bottom, right, bottom};
        try {
            textureBuffer.put(coords).position(0);
        } catch (final BufferOverflowException e) {
            // buffer too small; the previous coordinates stay in use
        }
    }

    /**
     * Ignores the geometry and coordinates passed in and draws with its own buffers. The points
     * must be drawn into the framebuffer before renderOutput samples it.
     */
    @Override
    public void onDraw(final int input, final FloatBuffer cubeBuffer, final FloatBuffer textureCoordBuffer) {
        runPendingOnDrawTasks();
        drawFeaturePoints();
        renderOutput(input);
    }

    @Override
    public void onInit() {
        super.onInit();

        // The size must be known before the framebuffer below is created, because its dimensions
        // come from pointSize; when there is no context the default of 180 is kept.
        updateSizeFromDisplay();
        initProgram();
        loadZoomTexture();

        frameBuffer = new FrameBuffer((int) pointSize, (int) pointSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the border texture and the four sprite textures in a single call.
        GLES20.glDeleteTextures(5, new int[]{zoomTexture, featurePointTexture, bluePointTexture, touchedPointTexture, touchedBluePointTexture}, 0);
        deleteProgram();
        frameBuffer.release();
    }

    /**
     * Packs each point into pointVertices as x, y and a type code, 3 floats of 4 bytes each, in
     * clip space centered on the touched point. Positions are taken relative to the touched point
     * and divided by half the magnifier size in image units, so the touched point lands at (0, 0).
     * Example: scale 2 and pointSize 380 give halfWidth 95, so a point 47.5 units right of the
     * touched one gets x 0.5; points beyond 95 fall outside -1..1 and are clipped.
     */
    public void fillPointBuffer(final Map<FeaturePointsDef.FeaturePoints, PointF> points, final FeaturePointsDef.FeaturePoints touchedPoint, @NonNull final Matrix matrix) {
        if (pointCount != points.size()) {
            pointCount = points.size();
            // Allocated again only when the count changes; the absolute puts below fill it without
            // moving its position.
            pointVertices = ByteBuffer.allocateDirect(pointCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        final float[] values = new float[9];
        matrix.getValues(values);
        final float scale = values[0];
        final float offsetX = scale * values[2];
        final float offsetY = scale * values[5];
        final PointF center = points.get(touchedPoint);
        final float centerX = center.x + offsetX;
        final float centerY = center.y + offsetY;
        final float halfWidth = pointSize / scale / 2.0f;
        final float halfHeight = pointSize / scale / 2.0f;
        int index = 0;

        for (final Map.Entry<FeaturePointsDef.FeaturePoints, PointF> entry : points.entrySet()) {
            final PointF pointF = entry.getValue();
            final float x = pointF.x + offsetX;
            final float y = pointF.y + offsetY;
            pointVertices.put(index, (x - centerX) / halfWidth);
            index++;
            pointVertices.put(index, (y - centerY) / halfHeight);
            index++;
            pointVertices.put(index, getPointType(entry.getKey(), touchedPoint));
            index++;
        }
    }

    /**
     * The code travels as the z component and selects which sprite texture the point shader
     * samples; that shader tests 1, 2 and 3 exactly and sends any other value to the plain feature
     * texture.
     */
    public final float getPointType(FeaturePointsDef.FeaturePoints key, FeaturePointsDef.FeaturePoints touchedPoint) {
        boolean isBlue = FeaturePointsDef.isBluePoint(key);
        boolean isTouched = (key == touchedPoint);

        if (isBlue) {
            return isTouched ? 3.0f : 1.0f; // touched or normal blue point
        } else {
            return isTouched ? 2.0f : 0.0f; // touched or normal feature point
        }
    }


    /**
     * Renders the points as sprites into the offscreen framebuffer. It clears to transparent black
     * first so that points from the previous call vanish and empty pixels read as zero color in
     * renderOutput's shader. Nothing happens until fillPointBuffer has run.
     */
    public final void drawFeaturePoints() {
        if (pointVertices == null) {
            return;
        }
        GLES20DebugWrapper.glBindFramebuffer(36160, frameBuffer.getFramebuffer());
        GLES20DebugWrapper.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20DebugWrapper.glClear(16384);
        // A viewport that matches the framebuffer square makes clip space -1..1 cover the whole
        // magnifier.
        GLES20.glViewport(0, 0, (int) pointSize, (int) pointSize);
        GLES20DebugWrapper.glUseProgram(program);
        // Each sprite texture gets its own unit, 0 to 3; a texture still at -1 stays unbound.
        if (bluePointTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bluePointTexture);
            GLES20.glUniform1i(bluePointTextureLoc, 0);
        }
        if (featurePointTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, featurePointTexture);
            GLES20.glUniform1i(featurePointTextureLoc, 1);
        }
        if (touchedPointTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, touchedPointTexture);
            GLES20.glUniform1i(touchedPointTextureLoc, 2);
        }
        if (touchedBluePointTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, touchedBluePointTexture);
            GLES20.glUniform1i(touchedBluePointTextureLoc, 3);
        }
        pointVertices.position(0);
        GLES20.glVertexAttribPointer(pointCoordAttrib, 3, GLES20.GL_FLOAT, false, 0, pointVertices);
        GLES20.glEnableVertexAttribArray(pointCoordAttrib);
        GLES20DebugWrapper.glDrawArrays(0, 0, pointCount);
        GLES20.glDisableVertexAttribArray(pointCoordAttrib);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Binding framebuffer 0 sends renderOutput's draw to the default framebuffer.
        GLES20DebugWrapper.glBindFramebuffer(36160, 0);
    }


    /**
     * Draws the magnifier quad. Where the border texture is opaque black, the fragment shows a
     * point sprite if the point texture has any color there, and otherwise the zoomed input;
     * coordinates outside 0..1 turn black. All other fragments take the border color, and blending
     * by source alpha lets transparent border pixels show what is already drawn. Attribute and
     * uniform locations are looked up on every call.
     */
    public final void renderOutput(final int inputTexture) {
        GLES20DebugWrapper.glViewport(0, 0, outputWidth, outputHeight);
        GLES20.glUseProgram(programId);

        final int positionAttrib = GLES20DebugWrapper.glGetAttribLocation(programId, "position");
        final int textureCoordAttrib = GLES20DebugWrapper.glGetAttribLocation(programId, "inputTextureCoordinate");
        final int borderTextureCoordAttrib = GLES20DebugWrapper.glGetAttribLocation(programId, "inputBorderTextureCoordinate");
        final int inputImageTextureLoc = GLES20DebugWrapper.glGetUniformLocation(programId, "inputImageTexture");
        final int borderTextureLoc = GLES20DebugWrapper.glGetUniformLocation(programId, "borderTexture");
        final int pointTextureLoc = GLES20DebugWrapper.glGetUniformLocation(programId, "pointTexture");
        vertexBuffer.position(0);
        GLES20DebugWrapper.glVertexAttribPointer(positionAttrib, 2, 5126, false, 0, vertexBuffer);
        GLES20DebugWrapper.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GLES20DebugWrapper.glVertexAttribPointer(textureCoordAttrib, 2, 5126, false, 0, textureBuffer);
        GLES20DebugWrapper.glEnableVertexAttribArray(textureCoordAttrib);
        // Full-texture border coordinates line up the border and the point framebuffer one to one
        // with the quad.
        borderTextureBuffer.position(0);
        GLES20DebugWrapper.glVertexAttribPointer(borderTextureCoordAttrib, 2, 5126, false, 0, borderTextureBuffer);
        GLES20DebugWrapper.glEnableVertexAttribArray(borderTextureCoordAttrib);
        GLES20DebugWrapper.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20DebugWrapper.glUniform1i(inputImageTextureLoc, 0);
        GLES20DebugWrapper.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
        GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, zoomTexture);
        GLES20DebugWrapper.glUniform1i(borderTextureLoc, 1);
        GLES20DebugWrapper.glActiveTexture(GLES20.GL_TEXTURE0 + 2);
        GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, frameBuffer.getTexture());
        GLES20DebugWrapper.glUniform1i(pointTextureLoc, 2);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20DebugWrapper.glDrawArrays(5, 0, 4);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20DebugWrapper.glDisableVertexAttribArray(positionAttrib);
        GLES20DebugWrapper.glDisableVertexAttribArray(textureCoordAttrib);
        GLES20DebugWrapper.glDisableVertexAttribArray(borderTextureCoordAttrib);
        GLES20DebugWrapper.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Scales sizes linearly against a 1080-pixel-wide display: a 1440-pixel display gives ratio
     * 1.333, a pointSize of 506 after truncation, and a verticalOffset of 66.7.
     */
    public final void updateSizeFromDisplay() {
        final Context context = PfCommons.getContext();
        if (context == null) {
            return;
        }
        final DisplayMetrics metrics = new DisplayMetrics();
        Objects.requireNonNull((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        final float ratio = (float) metrics.widthPixels / 1080.0f;
        pointSize = (int) (380.0f * ratio);
        verticalOffset = 50.0f * ratio;
    }

    /**
     * Builds the sprite program: each vertex's x and y become its position, the sprite size is
     * fixed at 25 pixels, and z selects the texture. The locations are stored for
     * drawFeaturePoints, and the four sprite bitmaps are uploaded here as well.
     */
    public final void initProgram() {
        program = GlUtils.createProgram("precision mediump float;\nattribute vec3 featurePointCoordinate;\nvarying vec3 outputFeaturePoint;\nvoid main()\n{\n    gl_Position = vec4(featurePointCoordinate.x, featurePointCoordinate.y, 0.0, 1.0);\n    gl_PointSize = 25.0; \n    outputFeaturePoint = featurePointCoordinate; \n}", "precision mediump float;\nvarying vec3 outputFeaturePoint;\nuniform sampler2D featurePointTexture;\nuniform sampler2D bluePointTexture;\nuniform sampler2D touchedPointTexture;\nuniform sampler2D touchedBluePointTexture;\nvoid main() {\n\tif (outputFeaturePoint.z == 1.0)\n     gl_FragColor = texture2D(bluePointTexture, gl_PointCoord);\n\telse if (outputFeaturePoint.z == 2.0)\n     gl_FragColor = texture2D(touchedPointTexture, gl_PointCoord);\n\telse if (outputFeaturePoint.z == 3.0)\n     gl_FragColor = texture2D(touchedBluePointTexture, gl_PointCoord);\n\telse\n     gl_FragColor = texture2D(featurePointTexture, gl_PointCoord);\n}");
        featurePointTextureLoc = GLES20.glGetUniformLocation(program, "featurePointTexture");
        GLMoreUtils.checkGlError("glGetUniformLocation");
        bluePointTextureLoc = GLES20.glGetUniformLocation(program, "bluePointTexture");
        GLMoreUtils.checkGlError("glGetUniformLocation");
        touchedPointTextureLoc = GLES20.glGetUniformLocation(program, "touchedPointTexture");
        GLMoreUtils.checkGlError("glGetUniformLocation");
        touchedBluePointTextureLoc = GLES20.glGetUniformLocation(program, "touchedBluePointTexture");
        GLMoreUtils.checkGlError("glGetUniformLocation");
        pointCoordAttrib = GLES20.glGetAttribLocation(program, "featurePointCoordinate");
        GLMoreUtils.checkGlError("glGetAttribLocation");
        featurePointTexture = GlUtils.loadTexture(Globals.getInstance().getFeaturePointBitmap(), featurePointTexture, true);
        bluePointTexture = GlUtils.loadTexture(Globals.getInstance().getBluePointBitmap(), bluePointTexture, true);
        touchedPointTexture = GlUtils.loadTexture(Globals.getInstance().getTouchedPointBitmap(), touchedPointTexture, true);
        touchedBluePointTexture = GlUtils.loadTexture(Globals.getInstance().getTouchedBluePointBitmap(), touchedBluePointTexture, true);
    }

    public final void deleteProgram() {
        // Setting program back to 0 makes a second call do nothing.
        if (program != 0) {
            GLES20DebugWrapper.glDeleteProgram(program);
            program = 0;
        }
    }

    public final void loadZoomTexture() {
        // The border image frames the magnifier, and its opaque black pixels mark the interior
        // that renderOutput fills.
        zoomTexture = GlUtils.loadTexture(BitmapFactory.decodeResource(PfCommons.getContext().getResources(), R.drawable.zoom_new), zoomTexture, true);
    }
}
