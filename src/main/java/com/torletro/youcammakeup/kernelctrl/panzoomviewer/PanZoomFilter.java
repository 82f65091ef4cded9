/*
 * Draws an image texture as a quad on the default framebuffer that is panned, zoomed and rotated,
 * can draw a horizontally clipped background texture over it, and then draws face feature points
 * as textured GL points. setImageMatrix, setImageSize, setFrameSize and setFeaturePoints store
 * their state at once. Background loading, resetting and offset changes are queued with runOnDraw
 * and take effect when drawFrame runs its pending tasks. onInit must run before drawing so the
 * transform uniform location exists, and onOutputSizeChanged rebuilds the image quad and the
 * rotation scaling. The GL overrides catch any Throwable and report it with a log entry and a
 * toast instead of rethrowing.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import app.gl.GlUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.QuadGeometry;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.pf.common.opengl.GLMoreUtils;
import com.pf.common.utility.Log;

import texture.TextureCoordinates;

import opengl2.GLES20DebugWrapper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

/**
 * Vertex shader for this filter only handle vertex transform.
 */

public final class PanZoomFilter extends EffectFilter
{
    /**
     * Shared identity 4x4 matrix, filled once in the static block and loaded as the transform
     * uniform by applyIdentityTransform.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Uniform location of transformMatrix in the main program, looked up in initLocations.
     */
    public int transformMatrixLocation;
    /**
     * Handle of the feature-point program; it is 0 until drawFeaturePoints compiles the program on
     * first use, and releaseProgram deletes it and sets it back to 0.
     */
    public int featurePointProgram = 0;
    /**
     * The texture and uniform handles below use -1 to mean "not created or looked up yet", which
     * is the value the lazy checks in drawFeaturePoints and releaseProgram test for.
     */
    public int featurePointTextureLocation = -1;
    public int bluePointTextureLocation = -1;
    public int featurePointCoordLocation;
    /**
     * Interleaved x, y and isBlue floats for each point, in GL clip units; null means there is
     * nothing to draw.
     */
    public FloatBuffer featurePointBuffer;
    public int pointCount = 0;

    public int featurePointTextureId = -1;
    public int bluePointTextureId = -1;

    /**
     * Android 3x3 pan/zoom matrix for the image, copied in by setImageMatrix and read by
     * updateTransform and fillFeaturePointBuffer.
     */
    public final android.graphics.Matrix imageMatrix = new android.graphics.Matrix();
    /**
     * Column-major GL matrix, set to identity in initLocations. After that, updateTransform
     * rewrites only the scale entries 0 and 5 and the translation entries 12 and 13.
     */
    public final float scaleMatrix[] = new float[16];

    public int imageWidth;
    public int imageHeight;
    public int frameWidth;
    public int frameHeight;
    /**
     * Extra per-axis scaling set by updateRotation; both values are 1 whenever the angle is a
     * multiple of 180 degrees.
     */
    public float scaleX = 1F;
    public float scaleY = 1F;
    public float rotationDegrees;
    /**
     * Rotation about the z axis, filled only by updateRotation; it holds zeros until
     * updateRotation runs with a nonzero output size.
     */
    public float[] rotationMatrix = new float[16];

    /**
     * Direct buffers in native order, as glVertexAttribPointer needs. The image and the background
     * each get their own vertex and texture-coordinate buffers because updateImageVertices and the
     * background updates overwrite them in place.
     */
    public final FloatBuffer imageTexCoordBuffer;
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer imageVertexBuffer;

    /**
     * Last computed image quad corners as x, y pairs (top-left, top-right, bottom-left,
     * bottom-right); updateBackgroundVertices copies its left x values and all its y values.
     */
    public float[] imageVertexCoords = new float[8];

    public final FloatBuffer backgroundTexCoordBuffer;
    public final FloatBuffer backgroundVertexBuffer;
    public int backgroundTextureId = -1;
    public boolean backgroundLoaded;
    /**
     * Fraction of the background's width that is shown, 0.5 by default; it changes only through
     * the queued setBackgroundOffset.
     */
    public float backgroundOffset = 0.5f;

    public PanZoomFilter(int width, int height, float rotationDegrees) {
        super(
                // Vertex shader
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = (transformMatrix * position);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                // FragmentShader
                "" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
        imageWidth = width;
        frameWidth = width;
        imageHeight = height;
        frameHeight = height;

        FloatBuffer b;
        // Each float takes 4 bytes, so every buffer is sized as element count times 4 and rewound
        // to position 0 after it is filled.
        float[] textureCoord = TextureCoordinates.DEFAULT;
        b = ByteBuffer.allocateDirect(textureCoord.length * 4)
           .order(ByteOrder.nativeOrder())
           .asFloatBuffer();
        b.put(textureCoord).position(0);
        imageTexCoordBuffer = b;

        float[] vertexCoords = QuadGeometry.VERTICES;
        b = ByteBuffer.allocateDirect(vertexCoords.length * 4)
           .order(ByteOrder.nativeOrder())
           .asFloatBuffer();
        b.put(vertexCoords).position(0);
        vertexBuffer = b;

        b = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        b.put(vertexCoords).position(0);
        imageVertexBuffer = b;

        b = ByteBuffer.allocateDirect(textureCoord.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        b.put(textureCoord).position(0);
        backgroundTexCoordBuffer = b;

        b = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        b.put(vertexCoords).position(0);
        backgroundVertexBuffer = b;

        // Kept so that setFrameSize, setImageSize and output size changes can rerun updateRotation
        // with the same angle.
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Loads the background image. A bitmap with an odd width is scaled to an even
     * width before it is uploaded as a texture.
     */
    public void setBackgroundBitmap(@NonNull final Bitmap bitmap) {
        // Queued so the texture upload runs at the next drawFrame. A second call is ignored while
        // a background is loaded, so resetBackground must run first to replace it.
        runOnDraw(() -> {
            if (backgroundLoaded) {
                return;
            }

            Bitmap tmpBitmap = null;
            // A bitmap 101 pixels wide, for example, is uploaded as 102 wide with the same height.
            // Only the scaled copy is recycled after upload; the caller's bitmap is left alone.
            if (bitmap.getWidth() % 2 == 1) {
                tmpBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + 1, bitmap.getHeight(), false);
            }
            backgroundTextureId = GlUtils.loadBitmapTexture((tmpBitmap != null ? tmpBitmap : bitmap), backgroundTextureId, true);
            if (tmpBitmap != null) {
                tmpBitmap.recycle();
            }
            // If the loader returns -1, backgroundLoaded stays false and drawBackground skips
            // drawing.
            backgroundLoaded = backgroundTextureId != -1;
        });
    }

    public void resetBackground() {
        // Queued like the load, and does nothing when no background is loaded.
        runOnDraw(() -> {
            if (backgroundLoaded) {
                backgroundLoaded = false;
                GLES20.glDeleteTextures(1, new int[] { backgroundTextureId }, 0);
                backgroundTextureId = -1;
            }
        });
    }

    /**
     * Shows the error text and the reporting name as a long toast in the Globals context; if
     * showing the toast fails, the failure is only logged.
     */
    public static void showError(final Throwable ex, final String name) {
        try {
            final Context context = Globals.getInstance();
            Toast.makeText(context, ex.getLocalizedMessage() + " (" + name + ")", Toast.LENGTH_LONG).show();
        } catch (Exception err) {
            Log.errorThrowable("GPUImagePanZoomFilter", "notifyError::runOnUiThread", err);
        }
    }

    public static void notifyError(final String name, final Throwable ex) {
        Log.errorThrowable("GPUImagePanZoomFilter", "notifyError", ex);
        // The toast is posted to the UI thread, so it is shown there whichever thread reports the
        // error.
        PfCommons.runOnUiThread(() -> showError(ex, name));
    }

    /**
     * Each handle goes back to its sentinel after deletion, so a second call deletes nothing
     * twice. The base filter is destroyed last.
     */
    public void releaseProgram() {
        if (featurePointProgram != 0) {
            GLES20DebugWrapper.glDeleteProgram(featurePointProgram);
            featurePointProgram = 0;
        }
        if (featurePointTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[] { featurePointTextureId }, 0);
            featurePointTextureId = -1;
        }
        if (bluePointTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[] { bluePointTextureId }, 0);
            bluePointTextureId = -1;
        }
        if (backgroundTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[] { backgroundTextureId }, 0);
            backgroundTextureId = -1;
        }
        backgroundLoaded = false;
        super.onDestroy();
    }

    public void drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20DebugWrapper.glUseProgram(programId);
        // Pending tasks run after the program is bound and before the readiness check, so queued
        // background loads, resets and offset changes are applied before this frame. The image
        // quad is drawn first, then the background over it, then the feature points on top.
        runPendingOnDrawTasks();
        if (!isReady()) {
            return;
        }

        // Draw image
        applyIdentityTransform();
        GLMoreUtils.checkGlError("GPUImagePanZoomFilter");
        drawImage(textureId);
        drawBackground();
        applyIdentityTransform();
        drawFeaturePoints();
    }

    public void initLocations() {
        // The base init runs before the lookup, which reads programId. The scale matrix starts as
        // identity so that the partial writes in updateTransform sit on an identity base.
        super.onInit();
        transformMatrixLocation = GLES20DebugWrapper.glGetUniformLocation(programId, "transformMatrix");
        Matrix.setIdentityM(scaleMatrix, 0);
    }

    public void updateOutputSize(int width, int height) {
        super.onOutputSizeChanged(width, height);
        GLMoreUtils.logGlError("GPUImagePanZoomFilter.onOutputSizeChanged.BackgroundImage");
        // The image quad depends on the output size, so it is rebuilt from the new width and
        // height right after the base filter records them.
        updateImageVertices(width, height);
    }

    private void applyBackgroundOffset(float offset) {
        backgroundOffset = offset;
    }

    public void updateBackgroundVertices() {
        // posX is the background's right edge in clip units: the ratio of image width to output
        // width times (offset - 0.5) * 2. With imageWidth 500, outputWidth 1000 and offset 0.75
        // this gives 0.5 * 0.5 = 0.25, and offset 0.5 gives 0, the center.
        float posX = ((float)imageWidth / (float)outputWidth);
        posX = ((backgroundOffset - 0.5f) * 2.0f) * posX;

        // The left x values and all y values come from the image quad, so the background spans
        // from the image's left edge to posX.
        float[] background = new float[] {imageVertexCoords[0], imageVertexCoords[1],
                                         posX,                  imageVertexCoords[3],
                                          imageVertexCoords[4], imageVertexCoords[5],
                                          posX,                 imageVertexCoords[7],};
        backgroundVertexBuffer.put(background).position(0);
    }

    public static float oneIfZero(float value) {
        // Returns 1 for 0 and 0 for any other value, which swaps 0 and 1 in the y texture
        // coordinates.
        return (value == 0.0f) ? 1.0f : 0.0f;
    }

    public void updateBackgroundTexCoords() {
        // The u range runs from 0 to backgroundOffset to match the clipped quad. With offset 0.75
        // the final coordinates are (0,0), (0.75,0), (0,1), (0.75,1).
        float[] coords = new float[] { 0.0f, 1.0f,
                                       backgroundOffset, 1.0f,
                                       0.0f, 0.0f,
                                       backgroundOffset, 0.0f,};
        // Swap 0 and 1 in the y coordinates
        float[] textureCoords = new float[] { 0.0f, oneIfZero(1.0f),
                                              coords[2], oneIfZero(coords[3]),
                                              coords[4], oneIfZero(coords[5]),
                                              coords[6], oneIfZero(coords[7]),};

        backgroundTexCoordBuffer.put(textureCoords).position(0);
    }

    public void updateImageVertices(int outputWidth, int outputHeight) {
        // Each dimension starts as its ratio to the output size. A square frame keeps these
        // ratios, and so does a 0x0 frame, because NaN fails both comparisons.
        float ratio1 = (float) imageWidth / (float) outputWidth;
        float ratio2 = (float) imageHeight / (float) outputHeight;

        // A landscape frame sizes the quad from the image width and takes the height from the
        // frame's aspect; a portrait frame does the reverse. With frame 1000x500, imageWidth 1000
        // and output 1000x1000, ratio1 is 1.0 and ratio2 is 1000 * 0.5 / 1000 = 0.5, a full-width,
        // half-height quad.
        if (((float)frameWidth / (float)frameHeight) > 1.0f) {
            ratio1 = (float)imageWidth / (float)outputWidth;
            ratio2 = (float) imageWidth * ((float) frameHeight / (float) frameWidth) / (float) outputHeight;
        } else if (((float)frameWidth / (float)frameHeight) < 1.0f) {
            ratio1 = (float) imageHeight * ((float) frameWidth / (float) frameHeight) / (float) outputWidth;
            ratio2 = (float) imageHeight / (float) outputHeight;
        }

        // Corners in triangle-strip order (top-left, top-right, bottom-left, bottom-right), scaled
        // from the full [-1, 1] quad.
        imageVertexCoords = new float[]
                {
                        -1.0f * ratio1, 1.0f * ratio2,
                        1.0f * ratio1, 1.0f * ratio2,
                        -1.0f * ratio1, -1.0f * ratio2,
                        1.0f * ratio1,  -1.0f * ratio2,
                };

        imageVertexBuffer.put(imageVertexCoords).position(0);
        // The background buffer is also reset to the full image quad; drawBackground narrows it
        // again through updateBackgroundVertices.
        backgroundVertexBuffer.put(imageVertexCoords).position(0);
    }

    public void clearFeaturePoints() {
        // A null buffer makes drawFeaturePoints skip drawing, and a count of 0 makes the next
        // non-empty fill allocate a new buffer.
        pointCount = 0;
        featurePointBuffer = null;
    }

    public void drawBackground() {
        if (backgroundLoaded) {
            updateBackgroundVertices();
            updateBackgroundTexCoords();
            super.onDraw(backgroundTextureId, backgroundVertexBuffer, backgroundTexCoordBuffer);
        }
    }

    public void drawImage(int textureId) {
        GLES20DebugWrapper.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20DebugWrapper.glViewport(0, 0, outputWidth, outputHeight);

        // Update scale matrix
        updateTransform();
        super.onDraw(textureId, imageVertexBuffer, imageTexCoordBuffer);
    }

    public void drawFeaturePoints() {
        // Nothing is drawn until fillFeaturePointBuffer has produced a buffer. The program and
        // textures below are created on the first draw that gets past this check.
        if (featurePointBuffer == null)
            return;
        if (featurePointProgram == 0) {
            // Points are 20 pixels across. The z component carries the isBlue flag to the fragment
            // shader, which uses it to pick the blue sprite or the normal sprite.
            String vertexShader =
                "precision mediump float;\n" +
                "attribute vec3 featurePointCoordinate;\n" +
                "varying vec3 outputFeaturePoint;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vec4(featurePointCoordinate.x, featurePointCoordinate.y, 0.0, 1.0);\n" +
                "    gl_PointSize = 20.0; \n" +
                "    outputFeaturePoint = featurePointCoordinate; \n" +
                "}";

            String fragmentShader =
                "precision mediump float;\n" +
                "varying vec3 outputFeaturePoint;\n" +
                "uniform sampler2D featurePointTexture;\n" +
                "uniform sampler2D bluePointTexture;\n" +
                "void main() {\n" +
                "\tif (outputFeaturePoint.z == 1.0)\n" + // blue point
                "     gl_FragColor = texture2D(bluePointTexture, gl_PointCoord);\n" +
                "\telse\n" +
                "     gl_FragColor = texture2D(featurePointTexture, gl_PointCoord);\n" +
                "}";

            featurePointProgram = GlUtils.loadProgram(vertexShader, fragmentShader);
        }
        GLES20DebugWrapper.glUseProgram(featurePointProgram);
        if (featurePointTextureLocation < 0) {
            featurePointTextureLocation = GLES20.glGetUniformLocation(featurePointProgram, "featurePointTexture");
            GLMoreUtils.checkGlError("glGetUniformLocation");
        }
        if (bluePointTextureLocation < 0) {
            bluePointTextureLocation = GLES20.glGetUniformLocation(featurePointProgram, "bluePointTexture");
            GLMoreUtils.checkGlError("glGetUniformLocation");
        }
        if (featurePointCoordLocation < 0) {
            featurePointCoordLocation = GLES20.glGetAttribLocation(featurePointProgram, "featurePointCoordinate");
            GLMoreUtils.checkGlError("glGetAttribLocation");
        }

        // The sprite bitmaps come from Globals and are uploaded once. The blue sprite goes to
        // texture unit 0 and the normal sprite to unit 1, matching the sampler values set here.
        if (bluePointTextureId == -1) {
            bluePointTextureId =
                GlUtils.loadBitmapTexture(Globals.getInstance().getBluePointBitmap(), bluePointTextureId, true);
        }
        if (bluePointTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bluePointTextureId);
            GLES20.glUniform1i(bluePointTextureLocation, 0);
        }

        if (featurePointTextureId == -1) {
            featurePointTextureId =
                GlUtils.loadBitmapTexture(Globals.getInstance().getFeaturePointBitmap(), featurePointTextureId, true);
        }
        if (featurePointTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, featurePointTextureId);
            GLES20.glUniform1i(featurePointTextureLocation, 1);
        }

        GLES20DebugWrapper.glViewport(0, 0, outputWidth, outputHeight);

        // Rewound before being handed to GL, because the attribute pointer reads from the buffer's
        // current position.
        featurePointBuffer.position(0);
        GLES20.glVertexAttribPointer(featurePointCoordLocation, 3, GLES20.GL_FLOAT, false, 0, featurePointBuffer);
        GLMoreUtils.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(featurePointCoordLocation);
        GLMoreUtils.checkGlError("glEnableVertexAttribArray");

        // Blending by source alpha lets the transparent parts of the sprites show what lies
        // beneath; blending is turned off again after the draw so later draws are not affected.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLMoreUtils.checkGlError("GL_BLEND");
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,  GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLMoreUtils.checkGlError("glBlendFunc");
        GLES20DebugWrapper.glDrawArrays(GLES20.GL_POINTS, 0, pointCount);

        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glDisableVertexAttribArray(featurePointCoordLocation);

        // Unbinds the texture on whichever unit was made active last.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void updateTransform() {
        // scaleMatrix uses column-major order.
        float[] val = new float[9];
        imageMatrix.getValues(val);
        // The scale is the length of the matrix's first row (a, b), which gives the zoom factor
        // even when the Android matrix also rotates.
        float imageScale = (float) Math.sqrt(val[0] * val[0] + val[1] * val[1]);
        scaleMatrix[0] = scaleX * imageScale;
        scaleMatrix[5] = scaleY * imageScale;
        // Size and position of the image in pixels; the translations from val[2] and val[5] are
        // also multiplied by the scale.
        float w = imageWidth * imageScale;
        float h = imageHeight * imageScale;
        float x = val[2] * imageScale;
        float y = val[5] * imageScale;
        // Translation takes units in [-1, 1]. The x=0,y=0 in android coordinates is at top-left of canvas.
        // In GL space, it should be (-1, 1) top-left. Thus the android (0,0) => (-1, 1) in GL space.
        float xScale = 2F / outputWidth;
        float yScale = 2F / outputHeight;
        // The translation is 2 / output size times the image's center in pixels, with y negated.
        // With outputWidth 1000, imageWidth 400, scale 1 and val[2] 100: x = 100, w = 400, so
        // entry 12 = 0.002 * 300 = 0.6.
        scaleMatrix[12] = xScale * (x + w / 2F);
        scaleMatrix[13] = yScale * (-(y + h / 2F));

        // Apply rotation
        float[] transform = new float[16];
        // scaleMatrix times rotationMatrix, so vertices are rotated first, then scaled and
        // translated.
        Matrix.multiplyMM(transform, 0, scaleMatrix, 0, rotationMatrix, 0);
        setUniformMatrix4f(transformMatrixLocation, transform);
    }

    public void applyIdentityTransform() {
        setUniformMatrix4f(transformMatrixLocation, IDENTITY_MATRIX);
    }

    /* APIs */
    public void setImageMatrix(android.graphics.Matrix matrix) {
        // Copied into the filter's own matrix, so later changes to the caller's matrix have no
        // effect. Not queued, so the next updateTransform or fillFeaturePointBuffer reads it.
        this.imageMatrix.set(matrix);
    }

    public void setBackgroundOffset(float offsetInRatio) {
        // Queued, so the offset changes between frames and not during one.
        runOnDraw(() -> applyBackgroundOffset(offsetInRatio));
    }

    public void updateRotation(float degrees) {
        // Skipped until the output size is known, which avoids dividing by zero;
        // onOutputSizeChanged calls this again once the size is set.
        if (outputWidth == 0 || outputHeight == 0) {
            return;
        }
        // Multiples of 180 degrees need no compensation. Otherwise scaleY is the output's
        // (width/height)^2, and both axes grow further when the image is wider in aspect than the
        // output. Output 1000x500 gives scaleY 4; an image of 2000x500 (aspect 4 against 2) then
        // doubles both, giving scaleX 2 and scaleY 8.
        if (degrees % 180 == 0) {
            scaleX = 1.0f;
            scaleY = 1.0f;
        }
        else {
            scaleX = 1.0f;
            scaleY = (float) Math.pow(((float) outputWidth / (float) outputHeight), 2.0);

            float tempProportion = ((float) imageWidth / (float) imageHeight);
            float rendererProportion = ((float) outputWidth / (float) outputHeight);
            if (tempProportion > rendererProportion) {
                scaleX = scaleX * (tempProportion / rendererProportion);
                scaleY = scaleY * (tempProportion / rendererProportion);
            }
        }

        // Rotation by the negated angle about z; updateTransform combines it with scaleMatrix.
        Matrix.setRotateM(rotationMatrix, 0, -degrees, 0f, 0f, 1f);
    }

    public void setFrameSize(final int width, final int height) {
        // The frame size is read by updateImageVertices, which runs on output size changes; the
        // call here only rederives the rotation scaling.
        frameWidth = width;
        frameHeight = height;
        updateRotation(rotationDegrees);
    }

    public void setFeaturePoints(Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> featurePoints) {
        // A null map clears the points, so drawFeaturePoints skips them.
        if (featurePoints != null) {
            fillFeaturePointBuffer(featurePoints);
        } else {
            clearFeaturePoints();
        }
    }

    public void setImageSize(final int width, final int height) {
        // The image size feeds the aspect comparison in updateRotation as well as updateTransform
        // and updateBackgroundVertices.
        imageWidth = width;
        imageHeight = height;
        updateRotation(rotationDegrees);
    }

    public void fillFeaturePointBuffer(Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> featurePoints) {

        // The buffer is reallocated only when the point count changes, at 3 floats of 4 bytes
        // each. An empty map right after a clear leaves the buffer null, because the count stays
        // 0.
        if (pointCount != featurePoints.size()) {
            // x, y and isBlue for each point
            pointCount = featurePoints.size();
            featurePointBuffer =
                ByteBuffer.allocateDirect(pointCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        int i = 0;
        for (Map.Entry<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> feature : featurePoints.entrySet()) {
            GLImageView.FeaturePointData data = feature.getValue();
            float xCenter = (float) outputWidth / 2f;
            float yCenter = (float) outputHeight / 2f;

            float[] v = new float[9];
            imageMatrix.getValues(v);

            //android's matrix is row-major order.
            float scaleRatio = v[0]; //scale in 0, anchor point x in 2, anchor point y in 5
            float anchorPointX = v[2];
            float anchorPointY = v[5];

            // The point's pixel offset is divided by half the output size, with y negated for GL.
            // With outputWidth 1000, translation 0, scale 1 and point x 250, fx is 250 / 500 =
            // 0.5. Only v[0] is used as the scale here.
            float fx = ((anchorPointX * scaleRatio) + data.getPoint().x) / xCenter;
            float fy = ((anchorPointY * scaleRatio) + data.getPoint().y) * (-1f) / yCenter;

            // Absolute puts with a running index leave the buffer position untouched;
            // drawFeaturePoints rewinds the buffer in any case.
            featurePointBuffer.put(i++, fx); // x
            featurePointBuffer.put(i++, fy); // y
            featurePointBuffer.put(i++, FeaturePointsDef.isBluePoint(feature.getKey()) ? (float) 1 : (float) 0); // isBlue
        }
    }

    /* Interface */
    public void handleOutputSizeChange(int width, int height) {
        // Same steps as onOutputSizeChanged: a failed resize is reported, and updateRotation still
        // runs outside the try, so an exception from it propagates.
        try {
            updateOutputSize(width, height);
        } catch (Throwable ex) {
            notifyError("onOutputSizeChanged", ex);
        }
        updateRotation(rotationDegrees);
    }

    @Override
    public void onDestroy() {
        // A GL failure during cleanup is reported through notifyError instead of being thrown to
        // the caller.
        try {
            releaseProgram();
        } catch (Throwable ex) {
            notifyError("onDestroy", ex);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Each GL-facing override sends any Throwable to notifyError, so a failing frame is
        // reported rather than rethrown.
        try {
            drawFrame(textureId, cubeBuffer, textureBuffer);
        } catch (Throwable ex) {
            notifyError("onDraw", ex);
        }
    }

    @Override
    public void onInit() {
        try {
            initLocations();
        } catch (Throwable ex) {
            notifyError("onInit", ex);
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        try {
            updateOutputSize(width, height);
        } catch (Throwable ex) {
            notifyError("onOutputSizeChanged", ex);
        }
        updateRotation(rotationDegrees);
    }
}
