/*
 * Image layer drawn with OpenGL ES 2.0 in the photo editor. It owns the layer's main texture and
 * can add effect, temporary-adjust, stroke-mask, border and stencil resources, all composited by
 * one shader program in onDraw. Geometry lives in three rect/transform pairs (scene, clip and
 * stencil), which convertCoordinates packs into one vertex buffer while VertexInfo records where
 * each range starts. Stroke-mask edits run on mStrokeDataScheduler against mStrokeData and
 * mStrokeMask, and GL changes are handed to runOnDraw followed by requestRender. applyResult bakes
 * the current look into a new texture by rendering a temporary export-mode copy offscreen;
 * applyCutout, applyEraser, applyEffect and applyAdjust build on it.
 */
package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import app.gl.GlUtils;
import com.torletro.clgpuimage.FilterGroup;
import app.gl2.FrameBuffer;
import app.gl2.TextureFramebuffer;
import app.common.FloatSize;
import app.common.IntSize;
import app.imagecodec.PixelBufferReader;
import app.layer.ImageLayer;
import app.layer.ObjectState;
import editoptions.PerspectiveOptions;
import app.ui.ToastHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.IBeautyFilter2;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.StrengthFilter;
import com.torletro.ycpclgpuimage.CLBlurEffectFilter;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.StrokeHelper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youperfect.utility.CommonUtils;
import com.pf.common.utility.Log;

import texture.TextureCoordinates;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import stencil.StencilProgram;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import perspective.PerspectiveParam;

import schedulers.IoScheduler;

import border.BorderParam;
import border.BorderProcessor;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import datastruct.AlphaState;
import datastruct.BlendModeState;
import datastruct.BorderState;
import datastruct.LayerOrderState;
import datastruct.PositionState;
import datastruct.SavedObjectInfo;
import datastruct.ViewTransform;

@Keep
public class TextureRectangle extends GLRenderObject implements ImageLayer {
    /**
     * getBorderRectF scales the scene rect by this factor about its center, so a scene rect from
     * -1 to 1 on both axes becomes -1.25 to 1.25.
     */
    private static final float BORDER_SCALE = 1.25f;
    public static final int COORDINATES_PER_TEXTURE_VERTEX = 2;

    /**
     * Main image texture. The annotation makes initTexture generate its id in onInit and list it
     * in mTextures for onRelease. setImage fills it and applyResult replaces it.
     */
    @TextureId
    private int mTextureId = 0;
    public int mRenderTextureHandle;
    /**
     * Texture holding an externally supplied adjusted image from setImageBufferToEffectTexture.
     * While it is non-zero and compare mode is off, drawScene draws it instead of the main
     * texture, using stroke mode 8. Zero means there is none.
     */
    private int mTempTextureId = 0;
    public int mTextureCoordinatesHandle;
    public int mRenderTextureCoordinatesHandle;
    public int mMaskTextureCoordinatesHandle;
    public int mStencilTextureHandle;
    public int mMaskTextureHandle;
    public FloatBuffer mTextureVertexBuffer;
    public FloatBuffer mRoundedTextureVertexBuffer;
    public FloatBuffer mRenderTextureVertexBufferForBorder;
    public FloatBuffer mRenderTextureVertexBuffer;
    public FloatBuffer mMaskTextureVertexBuffer;
    public FloatBuffer mEffectFilterTextureVertexBuffer;
    private FloatBuffer mEffectFilterTextureVertexBufferFlip;
    public FloatBuffer mEffectFilterCubeVertexBuffer;
    /**
     * Framebuffer left attached to the texture baked by applyResult. It is deleted on the next
     * bake or in onRelease; zero means there is none.
     */
    private int mFrameBufferId = 0;
    public float mTextureRatio = 1f;
    /**
     * Solid color as RGBA floats in 0..1, sent to the shader's vColor. When all four are zero and
     * the image is hidden, drawScene skips the layer.
     */
    public final float[] mColor = {0f, 0f, 0f, 0.f};
    public int mTextureHandle;
    public int mStrokeMaskTextureHandle;
    public int mStrokeMaskTextureId;
    public int mColorHandle;
    private float mAlpha = 1.0f;
    /**
     * Stencil alpha used in preview while the stencil is on. onDraw sends 1.0 instead when
     * exporting or when the stencil is off.
     */
    private float mStencilAlpha = 0.6f;
    private boolean mEnableOpacity = true;
    private final float[] mStencilColor = new float[]{1f, 0f, 0f, 1.f};
    private boolean mIsSelected = false;
    /**
     * Scratch buffers that save the current viewport (x, y, width, height) and framebuffer binding
     * before an offscreen pass, so both can be restored afterwards. Several methods reuse them, so
     * each save/restore pair must finish before the next one begins.
     */
    public final IntBuffer mVPBuffer = IntBuffer.allocate(4);
    public final IntBuffer mFBBuffer = IntBuffer.allocate(1);
    private EffectFilter mEffectFilter;
    /**
     * Offscreen target for the effect filter, sized to mImageSize. updateEffectTexture creates it
     * lazily, and it is always torn down together with mEffectTextureId.
     */
    private int mEffectFrameBufferId = 0;
    public int mEffectTextureId = 0;
    private int mEffectStrength = 100;
    private boolean mFocusMode;
    public IntSize mImageSize = new IntSize(0, 0);
    public int mStrokeMode = 0;
    /**
     * Stroke mode that drawScene uses while an effect texture is shown. The default 8 is the same
     * mode used for the temporary texture.
     */
    public int mEffectStrokeMode = 8;
    public final float[] mStrokeHighlightColor = {1f, 0f, 0f, 1.f};
    public int mStrokeModeHandle;
    public Bitmap mStrokeMask;
    /**
     * Per-pixel stroke state kept alongside mStrokeMask. beginStrokeMode allocates it with four
     * bytes per image pixel, and the methods below change it only from tasks on
     * mStrokeDataScheduler.
     */
    public byte[] mStrokeData;
    public int mStrokeHighlightColorHandle;
    private boolean mEnableStencil = false;
    /**
     * Set only on the temporary copy made by applyResult. It stops the drawing code from enabling
     * and disabling GL blending, and it forces the stencil alpha to 1.
     */
    private boolean mIsExport = false;
    private boolean mCompareMode = false;
    private boolean mShowProtectMaskMode = false;
    private boolean mIsAutoTone = false;
    private boolean enableNearestSampling = false;

    public int mBlendModeHandle;
    private int mBlendMode = 0;
    public int mAlphaHandle;
    public int mIsAnimationHandle;
    public boolean mIsAnimation = false;
    public int mStencilAlphaHandle;
    /**
     * Identifier used in layer ordering. It starts as the instance's hashCode and can be replaced
     * with setObjectId.
     */
    private int objectId;
    private int downLayerObjectId;
    /**
     * Identity of the current texture contents. setImage and applyResult assign a new random value
     * whenever they replace the texture, and saveObjectInformation stores it.
     */
    private UUID textureUUID;
    /**
     * Start and count of each range in the packed vertex buffer. convertCoordinates rewrites it on
     * every geometry update; drawScene draws the scene range and drawStencil the stencil range.
     */
    public final VertexInfo mVertexInfo = new VertexInfo();
    /**
     * Transform of the image inside the layer (rotation, mirror, scale and translation), paired
     * with mSceneRect.
     */
    public final ViewTransform mSceneFactors = new ViewTransform();
    /**
     * Transform of the visible layer frame. transform and setClipRotation shift the scene rotation
     * by any change in its rotation.
     */
    public final ViewTransform mClipFactors = new ViewTransform();
    /** The control frame drawn around this layer while it is selected; null when not selected. */
    @Nullable
    public GLControlObject mControlObject;
    public final ViewTransform mStencilFactors = new ViewTransform();
    /**
     * Snapshot taken by saveInformation at the start of an edit. While it is set, savePosition
     * returns a copy of it and the getOrigin methods read from it.
     */
    public PositionState mOldTransformStatus;
    /**
     * Rect covered by the full image, in the same y-up space as mClipRect (top greater than
     * bottom). resize derives it from mClipRect and mTextureRatio.
     */
    public final RectF mSceneRect;
    /**
     * Visible frame of the layer. It is also used for hit testing, and its center is the pivot for
     * both scene and clip vertices.
     */
    public final RectF mClipRect;
    /**
     * Area of the stencil shape. When the stencil is enabled, drawStencil renders it into the
     * output target before the scene is drawn.
     */
    public final RectF mStencilRect;
    public TextureRectangle mMaskObject;
    private float boxWidth, boxHeight, cornerRadius;

    /**
     * Uploads mStrokeMask into mStrokeMaskTextureId using the current sampling mode;
     * uploadStrokeMask passes this same instance to runOnDraw every time. The upload is skipped
     * when the mask is null or recycled, for example after finishStrokeMode.
     */
    private Runnable mUploadStrokeMaskTask = () -> {
        if (mStrokeMask != null && !mStrokeMask.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mStrokeMaskTextureId);
            final int sampling = enableNearestSampling ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
            GLUtility.setTextureFilter(GLES20.GL_TEXTURE_2D, sampling, sampling);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mStrokeMask, 0);
            requestRender();
        }
    };

    private Runnable mUpdateEffectTexture = TextureRectangle.this::updateEffectTexture;
    private boolean mIsImageVisible = true;
    /**
     * Every stroke-mask and stroke-data edit in this class runs as a task on this scheduler; the
     * GL uploads are then queued separately through runOnDraw.
     */
    private Scheduler mStrokeDataScheduler = IoScheduler.get();
    @Nullable
    private FrameBuffer borderFrameBuffer = null;
    @Nullable
    private BorderProcessor borderProcessor = null;
    @Nullable
    private FloatBuffer borderVertexBuffer = null;
    /**
     * Border color and strength. A strength of 0 means no border, and updateBorderEffect responds
     * to it by releasing the border resources.
     */
    private BorderParam borderParam = new BorderParam(Color.WHITE, 0);
    public float borderRadius = 0.0f;

    /**
     * All three rects start as copies of rect, so scene, clip and stencil coincide until resize,
     * stretch or setStencilRect change them. The superclass gets vertices built without factors or
     * VertexInfo; onInit rebuilds them through resizeImmediately.
     */
    public TextureRectangle(Context context, RectF rect) {
        super(context, convertCoordinates(rect, rect, rect, null, null, null, null, null, null, null));
        mSceneRect = new RectF(rect);
        mClipRect = new RectF(rect);
        mStencilRect = new RectF(rect);
        // Default render coordinates: two triangles mapping the whole 0..1 range. They are used
        // until computeRenderCoordinates supplies coordinates for the actual on-screen position.
        mRenderTextureVertexBuffer = GLUtility.createFloatBuffer(
            new float[] {
               0f, 0f, 0f, 1f, 1f, 1f,
               0f, 0f, 1f, 1f, 1f, 0f});
        objectId = this.hashCode();
    }

    /**
     * Builds one vertex array holding scene, clip, stencil and the optional extra vertices, in
     * that order, and records each range in vertexInfo when one is given. Null pivots default to
     * the rect centers. The scene vertices rotate about the clip pivot rather than the scene
     * center, so the image turns with the frame. Offsets count vertices: if each list held 6
     * vertices, scene would start at 0, clip at 6, stencil at 12 and the extra vertices at 18.
     */
    private static float[] convertCoordinates(RectF sceneRect, RectF clipRect, RectF stencilRect,
                                              ViewTransform sceneFactors, ViewTransform clipFactors, ViewTransform stencilFactors,
                                              VertexInfo vertexInfo, GLUtility.VertexList additionalZeroSceneVertices,
                                              @Nullable PointF clipPivot, @Nullable PointF stencilPivot) {
        if (clipPivot == null) {
            clipPivot = new PointF(clipRect.centerX(), clipRect.centerY());
        }
        if (stencilPivot == null) {
            stencilPivot = new PointF(stencilRect.centerX(), stencilRect.centerY());
        }
        GLUtility.VertexList scene = GLUtility.createVertexList(sceneRect, sceneFactors, clipPivot.x, clipPivot.y);
        GLUtility.VertexList clip = GLUtility.createVertexList(clipRect, clipFactors, clipPivot.x, clipPivot.y);
        GLUtility.VertexList stencil = GLUtility.createVertexList(stencilRect, stencilFactors, stencilPivot.x, stencilPivot.y);

        // Update vertexInfo
        if (vertexInfo != null) {
            vertexInfo.sceneOffset = 0;
            vertexInfo.clipOffset = vertexInfo.sceneOffset + (vertexInfo.sceneCount = scene.count());
            vertexInfo.stencilOffset = vertexInfo.clipOffset + (vertexInfo.clipCount = clip.count());
            vertexInfo.additionalOffset = vertexInfo.stencilOffset + (vertexInfo.stencilCount = stencil.count());
            vertexInfo.additionalCount = additionalZeroSceneVertices == null ? 0 : additionalZeroSceneVertices.count();
        }

        return scene.append(clip)
                    .append(stencil)
                    .append(additionalZeroSceneVertices)
                    .toArray();
    }

    /**
     * The shader sources come from raw resources. Every attribute and uniform name that onInit
     * looks up must exist in them.
     */
    @Override
    public String getVertexShaderCode() {
        return readShaderFromResource(R.raw.shader_texture_rectangle_vertex);
    }

    @Override
    public String getFragmentShaderCode() {
        return readShaderFromResource(R.raw.shader_texture_rectangle_fragment);
    }

    /**
     * Creates the effect framebuffer with an RGBA texture of mImageSize as its color attachment,
     * first deleting any previous pair. Texture filtering follows enableNearestSampling. The
     * framebuffer binding that was current on entry is restored at the end, so calling this
     * mid-frame leaves the active target unchanged.
     */
    private void createEffectFramebuffer() {
        destroyEffectFramebuffer();
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        mEffectFrameBufferId = ids[0];

        GLES20.glGenTextures(1, ids, 0);
        mEffectTextureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mImageSize.getWidth(), mImageSize.getHeight(),
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        final int sampling = enableNearestSampling ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
        GLUtility.setTextureFilter(GLES20.GL_TEXTURE_2D, sampling, sampling);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFBBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mEffectFrameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                mEffectTextureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBBuffer.get(0));
    }

    /**
     * Deletes the effect framebuffer and texture if present and zeroes both ids. drawScene then
     * stops using the effect texture, and updateEffectTexture recreates the pair on demand.
     */
    private void destroyEffectFramebuffer() {
        if (mEffectFrameBufferId != 0) {
            int[] ids = new int[]{mEffectFrameBufferId};
            GLES20.glDeleteFramebuffers(1, ids, 0);
            mEffectFrameBufferId = 0;
        }
        if (mEffectTextureId != 0) {
            int[] ids = new int[]{mEffectTextureId};
            GLES20.glDeleteTextures(1, ids, 0);
            mEffectTextureId = 0;
        }
    }

    /**
     * Draws the processed border texture on texture unit 0 over the enlarged border quad, with
     * stroke mode 0. It does nothing until updateBorderTexture has produced a framebuffer texture
     * and prepareBorderVertexAndTextureCoordinate has set borderVertexBuffer.
     */
    private void drawBorder() {
        if (borderFrameBuffer == null ||
                borderVertexBuffer == null ||
                borderFrameBuffer.getTexture() == 0) {
            return;
        }

        int textureId = borderFrameBuffer.getTexture();

        if (!mIsExport) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Preprocess
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The border quad uses its own render coordinates, computed for the 1.25x rect, while the
        // image coordinates reuse mTextureVertexBuffer.
        setTextureVertexPtrArray(mRenderTextureCoordinatesHandle, mRenderTextureVertexBufferForBorder);
        setTextureVertexPtrArray(mTextureCoordinatesHandle, mTextureVertexBuffer);
        GLRenderObject.setPositionVertexPtrArray(mPositionHandle, borderVertexBuffer);
        GLES20.glUniform1i(mStrokeModeHandle, 0);

        // The count assumes three floats per vertex, so an 18-float buffer draws 6 vertices, which
        // is two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, borderVertexBuffer.limit() / 3);
        GLES20.glDisableVertexAttribArray(mTextureCoordinatesHandle);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mRenderTextureCoordinatesHandle);

        if (!mIsExport) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Draws the layer's scene range with the current color, alpha, blend mode and stroke settings,
     * after first drawing the border when one exists and focus mode is off. Texture units: 0 is
     * the displayed image, 1 the stroke mask or original image, 2 mThumbnailTexture and 3 the
     * destination texture, matching the samplers assigned in onDraw.
     */
    public void drawScene(int mThumbnailTexture, TextureFramebuffer dstTexture) {
        // A hidden image whose color is zero in every channel has nothing to draw, so the method
        // returns before touching any GL state.
        if (!mIsImageVisible &&
            mColor[0] == 0.0f && mColor[1] == 0.0f && mColor[2] == 0.0f && mColor[3] == 0.0f) {
            return;
        }

        // Set color
        GLES20.glUniform4fv(mColorHandle, 1, mColor, 0);

        // Set Alpha
        GLES20.glUniform1f(mAlphaHandle, mEnableOpacity ? mAlpha : 1.0f);

        // Set blender mode
        GLES20.glUniform1i(mBlendModeHandle, isFocus() ? 0 : mBlendMode);

        if (isBorderEnable() && !mFocusMode) {
            // Set input texture id and output texture id
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mThumbnailTexture);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dstTexture.getTextureId());

            drawBorder();
        }

        // Choose what to sample. An effect texture wins unless compare mode is on or the stroke
        // mode is 12; the original then goes to unit 1 and mEffectStrokeMode is used. Next, the
        // temporary adjust texture wins unless compare mode is on, with mode 8. Last, showing the
        // protect mask displays the effect texture with the normal stroke setup. For example,
        // compare on with an effect present and protect mask off draws the plain main texture.
        int textureId = mTextureId;
        int strokeTextureId = mStrokeMaskTextureId;
        int strokeMode = mStrokeMode;

        if (mEffectTextureId != 0 && !mCompareMode && strokeMode != 12) {
            textureId = mEffectTextureId;
            strokeTextureId = mTextureId;
            strokeMode = mEffectStrokeMode;
        } else if (mTempTextureId != 0 && !mCompareMode) {
            textureId = mTempTextureId;
            strokeTextureId = mTextureId;
            strokeMode = 8;
        } else if (mShowProtectMaskMode && mEffectTextureId != 0) {
            textureId = mEffectTextureId;
        }

        if (!mIsExport) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        // A nearest-sampled texture is switched to linear filtering only for this draw when it is
        // magnified, and set back to nearest afterwards.
        boolean drawWithLinearSampling = drawWithLinearSampling();
        if (drawWithLinearSampling) {
            GlUtils.setTextureFilter(textureId, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        }

        // Set input texture id and output texture id
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, strokeTextureId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mThumbnailTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, dstTexture.getTextureId());

        // Preprocess
        setTextureVertexPtrArray(mMaskTextureCoordinatesHandle, mMaskTextureVertexBuffer);
        setTextureVertexPtrArray(mRenderTextureCoordinatesHandle, mRenderTextureVertexBuffer);
        setTextureVertexPtrArray(mTextureCoordinatesHandle, mTextureVertexBuffer);
        GLRenderObject.setPositionVertexPtrArray(mPositionHandle, mVertexBuffer);
        GLES20.glUniform1i(mStrokeModeHandle, strokeMode);
        GLES20.glUniform4fv(mStrokeHighlightColorHandle, 1, mStrokeHighlightColor, 0);

        // Main
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, mVertexInfo.sceneOffset, mVertexInfo.sceneCount);

        // Postprocess
        GLES20.glDisableVertexAttribArray(mTextureCoordinatesHandle);
        GLES20.glDisableVertexAttribArray(mRenderTextureCoordinatesHandle);
        GLES20.glDisableVertexAttribArray(mPositionHandle);

        if (!mIsExport) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        if (drawWithLinearSampling) {
            GlUtils.setTextureFilter(textureId, GLES20.GL_NEAREST, GLES20.GL_NEAREST);
        }
    }

    // Linear sampling is used when nearest sampling is enabled and the image is drawn larger than its size
    private boolean drawWithLinearSampling() {
        if (!enableNearestSampling) {
            return false;
        }
        // Compares the on-screen size in pixels (half the viewport times the rect extent in
        // normalized units) with the image size. In a 1080x1920 viewport, a clip rect 2 units tall
        // with mMvpMatrix[5] = 1 covers 1920 pixels, so a 1000-pixel-tall image gives true. Only
        // the longer viewport axis is multiplied by the matrix scale.
        IntBuffer viewport = IntBuffer.allocate(4);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport);
        float viewportWidth = viewport.get(2);
        float viewportHeight = viewport.get(3);
        if (viewportWidth > viewportHeight) {
            float scaledWidth = Math.abs(mClipRect.width()) * mMvpMatrix[0];
            float height = Math.abs(mClipRect.height());
            return viewportWidth / 2.0f * scaledWidth > mImageSize.getWidth()
                    || viewportHeight / 2.0f * height > mImageSize.getHeight();
        }
        float scaledHeight = Math.abs(mClipRect.height()) * mMvpMatrix[5];
        float width = mClipRect.width();
        return viewportHeight / 2.0f * scaledHeight > mImageSize.getHeight()
                || viewportWidth / 2.0f * width > mImageSize.getWidth();
    }

    /**
     * Scales sceneRect by borderScale about its center by mapping its two corners. The signs of
     * top and bottom are kept, so a y-up rect stays y-up.
     */
    private static RectF getBorderRectF(RectF sceneRect, float borderScale) {
        float[] src = new float[4];
        src[0] = sceneRect.left;
        src[1] = sceneRect.top;
        src[2] = sceneRect.right;
        src[3] = sceneRect.bottom;

        Matrix mapMatrix = new Matrix();
        mapMatrix.preScale(borderScale, borderScale, sceneRect.centerX(), sceneRect.centerY());
        mapMatrix.mapPoints(src);

        RectF borderRectF = new RectF(src[0], src[1], src[2], src[3]);
        return borderRectF;
    }

    /**
     * Draws the stencil vertex range with the stencil program, using the rounded-box coordinates
     * from setBoxSize and the corner radius derived there. StencilProgram has its own program, so
     * this layer's program must be made current again before drawScene sets uniforms.
     */
    private void drawStencil() {
        stencilProgram.setVertexOffset(mVertexInfo.stencilOffset);
        stencilProgram.setVertexCount(mVertexInfo.stencilCount);
        stencilProgram.setBoxWidth(this.boxWidth);
        stencilProgram.setBoxHeight(this.boxHeight);
        stencilProgram.setCornerRadius(this.cornerRadius);
        stencilProgram.setColor(mStencilColor);
        stencilProgram.setTextureCoordinates(mRoundedTextureVertexBuffer);
        stencilProgram.draw(mMvpMatrix, mVertexBuffer);

        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mVPBuffer);
        // back to TextureRectangle program
        GLES20.glUseProgram(mProgram);
    }

    /**
     * Created and initialised in onInit; onRelease releases it if present.
     */
    private StencilProgram stencilProgram;

    @Override
    public void onInit() {
        // This must come first so that mTextureId holds a generated id before anything binds it.
        initTexture();
        mTextureCoordinatesHandle = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        mRenderTextureCoordinatesHandle = GLES20.glGetAttribLocation(mProgram, "inputRenderTextureCoordinate");
        mMaskTextureCoordinatesHandle = GLES20.glGetAttribLocation(mProgram, "inputMaskTextureCoordinate");

        // Two copies of the 0..1 quad mapping: 12 vertices of two floats each.
        mTextureVertexBuffer = GLUtility.createFloatBuffer(new float[] {
                0f, 0f, 0f, 1f, 1f, 1f,
                0f, 0f, 1f, 1f, 1f, 0f,
                0f, 0f, 0f, 1f, 1f, 1f,
                0f, 0f, 1f, 1f, 1f, 0f});

        mRoundedTextureVertexBuffer = GLUtility.createFloatBuffer(new float[] {
                0f, 0f, 0f, 1f, 1f, 1f,
                0f, 0f, 1f, 1f, 1f, 0f,
                0f, 0f, 0f, 1f, 1f, 1f,
                0f, 0f, 1f, 1f, 1f, 0f});

        mMaskTextureVertexBuffer = GLUtility.createFloatBuffer(new float[] {
                0f, 0f, 0f, 1f, 1f, 1f,
                0f, 0f, 1f, 1f, 1f, 0f});

        // Full-image coordinates for filter passes. The flipped variant is used only by getImage
        // to read the texture back.
        mEffectFilterTextureVertexBuffer = GLUtility.createFloatBuffer(TextureCoordinates.DEFAULT_TEXTURE_COORDINATES);
        mEffectFilterTextureVertexBufferFlip = GLUtility.createFloatBuffer(TextureCoordinates.forRotation(Rotation.NORMAL, false, true));
        // Quad covering all of clip space as four corners (top-left, top-right, bottom-left,
        // bottom-right), the order a triangle strip needs.
        mEffectFilterCubeVertexBuffer = GLUtility.createFloatBuffer(new float[] {
                -1f, 1f, 1f, 1f,
                -1f, -1f, 1f, -1f});

        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "u_texture");
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
        mStrokeHighlightColorHandle = GLES20.glGetUniformLocation(mProgram, "strokeHighlightColor");
        mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "uAlpha");
        mStrokeMaskTextureHandle = GLES20.glGetUniformLocation(mProgram, "strokeMaskTexture");
        mStrokeModeHandle = GLES20.glGetUniformLocation(mProgram, "strokeMode");
        mRenderTextureHandle = GLES20.glGetUniformLocation(mProgram, "u_render_texture");
        mStencilTextureHandle = GLES20.glGetUniformLocation(mProgram, "stencilTexture");
        mMaskTextureHandle = GLES20.glGetUniformLocation(mProgram, "maskTexture");
        mBlendModeHandle = GLES20.glGetUniformLocation(mProgram, "blendMode");
        mIsAnimationHandle = GLES20.glGetUniformLocation(mProgram, "isAnimation");
        mStencilAlphaHandle = GLES20.glGetUniformLocation(mProgram, "stencilAlpha");
        stencilProgram = new StencilProgram();
        stencilProgram.init();

        resizeImmediately();
    }

    /**
     * Clears the output target to transparent and, when the stencil is enabled, draws the stencil
     * shape into it. drawScene then samples that same output texture on unit 3 as stencilTexture.
     * The binding that was current on entry is restored before the scene is drawn.
     */
    @Override
    public void onDraw(int mThumbnailTexture, boolean isLastRenderObject, TextureFramebuffer output) {
        // draw stencil into the output framebuffer
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFBBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.getFramebufferId());
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mEnableStencil) {
            drawStencil();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBBuffer.get(0));

        // set mask texture 0 as u_texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(mTextureHandle, 0);

        // set mask texture 1 as stroke Mask Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glUniform1i(mStrokeMaskTextureHandle, 1);

        // set mask texture 2 as RenderTexture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glUniform1i(mRenderTextureHandle, 2);

        // set mask texture 3 as stencil Mask Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glUniform1i(mStencilTextureHandle, 3);

        // set mask texture 4 as Mask Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glUniform1i(mMaskTextureHandle, 4);

        // Preview shows the stencil at mStencilAlpha (0.6 by default); exports and layers without
        // a stencil use 1.
        GLES20.glUniform1f(mStencilAlphaHandle, !mIsExport && mEnableStencil ? mStencilAlpha : 1.0f);
        drawScene(mThumbnailTexture, output);
    }

    /**
     * Recomputes the screen-space render coordinates of the scene rect and of the enlarged border
     * rect for the new matrix. A null result from computeRenderCoordinates keeps the previous
     * buffer.
     */
    @Override
    public void onMVPMatrixChange(float[] mvMatrix) {
        float[] bufRenderForBorder = GLUtility.computeRenderCoordinates(getBorderRectF(mSceneRect, BORDER_SCALE), mSceneFactors, mvMatrix);
        if (bufRenderForBorder != null) {
            mRenderTextureVertexBufferForBorder = GLUtility.createFloatBuffer(bufRenderForBorder);
        }
        float[] bufRender = GLUtility.computeRenderCoordinates(mSceneRect, mSceneFactors, mvMatrix);
        if (bufRender != null) {
            mRenderTextureVertexBuffer = GLUtility.createFloatBuffer(bufRender);
        }
    }

    /**
     * Every id generated by initTexture, in field order. onRelease deletes them all, and
     * applyResult swaps in the new main texture id so that deletion still covers it.
     */
    private int[] mTextures;

    // Generates a texture for every field annotated with @TextureId in this class hierarchy
    private void initTexture() {
        // Walks from the runtime class up to TextureRectangle itself, so @TextureId fields
        // declared in subclasses get textures too. One glGenTextures call then fills mTextures,
        // and each id is written into its field by reflection.
        List<Field> textureFields = new ArrayList<>();
        {
            Class<?> objectClass = getClass();
            while (objectClass != null && TextureRectangle.class.isAssignableFrom(objectClass)) {
                for (Field field : objectClass.getDeclaredFields()) {
                    if (field.getAnnotation(TextureId.class) != null) {
                        textureFields.add(field);
                    }
                }
                objectClass = objectClass.getSuperclass();
            }
        }

        mTextures = new int[textureFields.size()];
        GLES20.glGenTextures(mTextures.length, mTextures, 0);
        for (int i = 0; i < textureFields.size(); i++) {
            Field field = textureFields.get(i);
            field.setAccessible(true);
            try {
                // An inaccessible field keeps its old value, while its generated id stays in
                // mTextures.
                field.set(this, mTextures[i]);
            } catch (IllegalAccessException e) {
                // ignored
            }
        }
    }

    /**
     * Frees the GL objects the layer may hold: the generated textures, the baked framebuffer, the
     * effect filter and its target, the stencil program, the border resources, and the temporary
     * and stroke-mask textures. Single ids are reset to 0 and the border objects to null, so later
     * checks treat them as gone.
     */
    @Override
    public void onRelease() {
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
        if (mFrameBufferId != 0) {
            int[] ids = new int[]{mFrameBufferId};
            GLES20.glDeleteFramebuffers(1, ids, 0);
            mFrameBufferId = 0;
        }
        if (mEffectFilter != null) {
            mEffectFilter.destroy();
            mEffectFilter = null;
        }
        mIsAutoTone = false;
        destroyEffectFramebuffer();
        if (stencilProgram != null) {
            stencilProgram.release();
        }
        if (borderFrameBuffer != null) {
            borderFrameBuffer.release();
            borderFrameBuffer = null;
        }
        if (borderProcessor != null) {
            borderProcessor.destroy();
            borderProcessor = null;
        }
        if (mTempTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mTempTextureId}, 0);
            mTempTextureId = 0;
        }
        if (mStrokeMaskTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mStrokeMaskTextureId}, 0);
            mStrokeMaskTextureId = 0;
        }
    }

    /**
     * Restores the clip and scene transforms and the clip rect from the snapshot taken by
     * saveInformation, then drops the snapshot. setRect recomputes the scene rect from the clip
     * rect through resize; the stencil state is left as it is. Without a snapshot it does nothing.
     */
    public void recoverInformation() {
        if (mOldTransformStatus != null) {
            mClipFactors.copyFrom(mOldTransformStatus.getClipFactors());
            mSceneFactors.copyFrom(mOldTransformStatus.getSceneFactors());
            setRect(mOldTransformStatus.getClipRect());
            mOldTransformStatus = null;
        }
    }

    public void saveInformation() {
        mOldTransformStatus = null;
        // Clearing first matters because savePosition copies an existing snapshot when one is set;
        // without it, a second call would keep the older state instead of the live one.
        mOldTransformStatus = savePosition();
    }

    /**
     * Fits the scene rect around the clip rect so the image keeps mTextureRatio and covers the
     * whole frame, growing one axis symmetrically. Heights are top minus bottom, which is positive
     * in this y-up space. With a 2x2 clip from -1 to 1 and ratio 2, yDiff is (2*2-2)/2 = 1, so the
     * scene spans -2..2 horizontally. With ratio 0.5, xDiff is 1 and the scene spans -2..2
     * vertically.
     */
    public void resize() {
        final float width = mClipRect.right - mClipRect.left;
        final float height = mClipRect.top - mClipRect.bottom;

        float xDiff;
        float yDiff;

        if (mTextureRatio > width / height) {
            xDiff = 0.0f;
            yDiff = (mTextureRatio * height - width) / 2.0f;
        } else {
            xDiff = (width / mTextureRatio - height) / 2.0f;
            yDiff = 0.0f;
        }

        mSceneRect.left = mClipRect.left - yDiff;
        mSceneRect.right = mClipRect.right + yDiff;
        mSceneRect.top = mClipRect.top + xDiff;
        mSceneRect.bottom = mClipRect.bottom - xDiff;

        updateVertexCoordinates();
    }

    /**
     * Does the same work as updateVertexCoordinatesImp but applies the buffers directly instead of
     * through runOnDraw. onInit and the applyResult callbacks use it because they render right
     * away.
     */
    private void resizeImmediately() {
        setVertexCoordinates(convertCoordinates(
            mSceneRect, mClipRect, mStencilRect,
            mSceneFactors, mClipFactors, mStencilFactors,
            mVertexInfo,
            getAdditionalVertexList(),
            getClipPivot(), getStencilPivot()));
        if (isBorderEnable()) {
            prepareBorderVertexAndTextureCoordinate(true);
        }
        float[] bufRender = GLUtility.computeRenderCoordinates(mSceneRect, mSceneFactors, mMvpMatrix);
        if (bufRender != null) {
            mRenderTextureVertexBuffer = GLUtility.createFloatBuffer(bufRender);
        }
    }

    /**
     * Sets the clip rotation and shifts the scene rotation by the same change, so the image keeps
     * its angle relative to the frame: a clip going from 10 to 30 degrees with a scene at 5 gives
     * a scene at 25. The mirror is set absolutely, and the new rect is stretched rather than
     * aspect-fitted.
     */
    public void transform(float rotation, @NonNull RectF rect, float scaleX) {
        mSceneFactors.rotation += rotation - mClipFactors.rotation;
        mSceneFactors.mirrorX = scaleX;
        mClipFactors.rotation = rotation;
        setRectWithStretch(rect);
    }

    public void setRectWithStretch(RectF rect) {
        mClipRect.set(rect);
        stretch();
    }

    /**
     * Makes the texture ratio match the clip rect and sets the scene equal to it, so the image is
     * stretched to fill the frame. The minus sign is needed because height is negative in this
     * y-up space: a clip of (-1, 1, 2, -1) gives 3 / 2 = 1.5.
     */
    public void stretch() {
        mTextureRatio = mClipRect.width() / -mClipRect.height();
        mSceneRect.set(mClipRect);
        updateVertexCoordinates();
    }

    /**
     * Turns a drag of (dx, dy) into a scene translation in the image's own frame: the offset is
     * mirrored, rotated back by the scene rotation and divided by the scale before being
     * subtracted. With rotation 90, no mirroring, scale 2 and a drag of (1, 0), the angle is -90
     * degrees, so offsetX is 0, offsetY is -1, and translateY grows by 0.5.
     */
    public void offsetScene(float dx, float dy) {
        float scaledX = dx * mSceneFactors.mirrorX;
        float scaledY = dy * mSceneFactors.mirrorY;
        double distance = Math.hypot(scaledX, scaledY);
        double angle = Math.atan2(scaledY, scaledX) - Math.toRadians(mSceneFactors.rotation);
        float offsetX = (float) (Math.cos(angle) * distance);
        float offsetY = (float) (distance * Math.sin(angle));
        mSceneFactors.translateX -= offsetX / mSceneFactors.scale;
        mSceneFactors.translateY -= offsetY / mSceneFactors.scale;
        updateVertexCoordinates();
    }

    public EffectFilter getEffectFilter() {
        return mEffectFilter;
    }

    public int getEffectStrength() {
        return mEffectStrength;
    }

    /**
     * Converts the float color back to an ARGB int by truncation, so a channel of 0.5 becomes 127,
     * not 128.
     */
    public int getColor() {
        int a = (int) (mColor[3] * 255.0f);
        int r = (int) (mColor[0] * 255.0f);
        int g = (int) (mColor[1] * 255.0f);
        int b = (int) (mColor[2] * 255.0f);
        return Color.argb(a, r, g, b);
    }

    /**
     * Hook that runs before each vertex update; it is empty in this class.
     */
    public void preUpdateVertexCoordinates() {
    }

    /**
     * Runs the rebuild through CommonUtils.execute; the buffer swaps inside it are queued with
     * runOnDraw.
     */
    public void updateVertexCoordinates() {
        preUpdateVertexCoordinates();
        CommonUtils.execute(this::updateVertexCoordinatesImp);
    }

    /**
     * Packs new vertices from the current rects and factors and hands the buffer swap to
     * runOnDraw. It refreshes the border geometry when a border exists and recomputes render
     * coordinates for the current mMvpMatrix before requesting a render. The arrays are built
     * before queuing, so later changes to the rects do not alter an update that is already queued.
     */
    public void updateVertexCoordinatesImp() {
        final float[] vbData = convertCoordinates(
            mSceneRect, mClipRect, mStencilRect,
            mSceneFactors, mClipFactors, mStencilFactors,
            mVertexInfo,
            getAdditionalVertexList(),
            getClipPivot(), getStencilPivot());
        runOnDraw(() -> setVertexCoordinates(vbData));
        if (isBorderEnable()) {
            prepareBorderVertexAndTextureCoordinate(false);
        }

        float[] bufRender = GLUtility.computeRenderCoordinates(mSceneRect, mSceneFactors, mMvpMatrix);
        if (bufRender != null) {
            runOnDraw(() -> mRenderTextureVertexBuffer = GLUtility.createFloatBuffer(bufRender));
        }
        requestRender();
    }

    /**
     * Builds the border quad from the 1.25x scene rect, rotated about that rect's own center,
     * together with its render coordinates. When immediately is false, the buffers are swapped
     * through runOnDraw.
     */
    private void prepareBorderVertexAndTextureCoordinate(boolean immediately) {
        RectF borderRectF = getBorderRectF(mSceneRect, BORDER_SCALE);
        float[] borderVertices = GLUtility.createVertexList(borderRectF, mSceneFactors,
                borderRectF.centerX(), borderRectF.centerY()).toArray();
        float[] bufRenderForBorder = GLUtility.computeRenderCoordinates(borderRectF, mSceneFactors, mMvpMatrix);
        Runnable runnable = () -> {
            setBorderVertexCoordinates(borderVertices);
            if (bufRenderForBorder != null) {
                mRenderTextureVertexBufferForBorder = GLUtility.createFloatBuffer(bufRenderForBorder);
            }
        };
        if (immediately) {
            runnable.run();
        } else {
            runOnDraw(runnable);
            requestRender();
        }
    }

    private void setBorderVertexCoordinates(float[] vertices) {
        borderVertexBuffer = GLUtility.createFloatBuffer(vertices);
    }

    public PointF getClipPivot() {
        return new PointF(mClipRect.centerX(), mClipRect.centerY());
    }

    public PointF getStencilPivot() {
        return new PointF(mStencilRect.centerX(), mStencilRect.centerY());
    }

    /**
     * Extra vertices appended after the stencil range. This class has none, so additionalCount is
     * 0.
     */
    public GLUtility.VertexList getAdditionalVertexList() {
        return null;
    }

    public Bitmap getCurrentStrokeMask() {
        return mStrokeMask;
    }

    public Bitmap getMaskBitmap() {
        return mStrokeMask;
    }

    /**
     * Prepares the mask for painting, with mStrokeMode held at 0 until the queued task sets the
     * new mode. When subscribed, the Completable runs on mStrokeDataScheduler. With reset, or when
     * they are missing, it allocates width*height*4 bytes of data (80,000 for 200x100) and an
     * opaque black mask. Without reset, the data goes through StrokeHelper.prepareStrokeData and
     * is written to the mask. Recycling a replaced mask and creating the texture lazily happen
     * through runOnDraw.
     */
    public Completable beginStrokeMode(int strokeMode, boolean reset) {
        mStrokeMode = 0;
        return Completable.fromAction(() -> {
            Bitmap oldStrokeMask = mStrokeMask;
            if (reset || mStrokeData == null) {
                mStrokeData = new byte[mImageSize.getWidth() * mImageSize.getHeight() * 4];
            }
            if (reset || mStrokeMask == null || mStrokeMask.isRecycled()) {
                mStrokeMask = Bitmap.createBitmap(mImageSize.getWidth(), mImageSize.getHeight(), Bitmap.Config.ARGB_8888);
                mStrokeMask.eraseColor(Color.argb(0xff, 0, 0, 0));
            }
            if (!reset) {
                StrokeHelper.prepareStrokeData(mStrokeData);
                new StrokeMaskCacheUtil().writeToMask(mStrokeData, mStrokeMask);
            }
            runOnDraw(() -> {
                mStrokeMode = strokeMode;
                if (reset && oldStrokeMask != null) {
                    oldStrokeMask.recycle();
                }
                if (mStrokeMaskTextureId == 0) {
                    int[] ids = new int[1];
                    GLES20.glGenTextures(1, ids, 0);
                    mStrokeMaskTextureId = ids[0];
                }
            });
            requestRender();
        }).subscribeOn(mStrokeDataScheduler);
    }

    /**
     * Ends painting: the mode goes to 0 at once, and a task on mStrokeDataScheduler drops the mask
     * and data. The old bitmap is recycled and the mask texture deleted through runOnDraw, after
     * which mUploadStrokeMaskTask skips uploads because the mask is null.
     */
    public void finishStrokeMode() {
        mStrokeMode = 0;
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            Bitmap oldStrokeMask = mStrokeMask;
            mStrokeMask = null;
            mStrokeData = null;
            runOnDraw(() -> {
                if (oldStrokeMask != null) {
                    oldStrokeMask.recycle();
                }
                if (mStrokeMaskTextureId != 0) {
                    GLES20.glDeleteTextures(1, new int[]{mStrokeMaskTextureId}, 0);
                    mStrokeMaskTextureId = 0;
                }
            });
            requestRender();
        });
    }

    /**
     * Paints one segment into both mStrokeMask and mStrokeData on mStrokeDataScheduler, then
     * queues an upload. Without startPoint, only a dot is drawn at endPoint. Otherwise a line is
     * drawn and the start point is drawn again with the opposite mode. The brush radius is passed
     * as strokeId and the sharpness as strokeWH. Nothing happens while no live mask exists.
     */
    public void addStrokePoints(boolean drawMode, @Nullable StrokePoint startPoint, @NonNull StrokePoint endPoint) {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            if (mStrokeMask != null && !mStrokeMask.isRecycled()) {
                short strokeId = endPoint.getBrush().getRadius();
                float strokeWH = endPoint.getBrush().getSharpness();
                if (startPoint == null) {
                    StrokeHelper.drawPoint(mStrokeMask,
                        mStrokeData, strokeId, strokeWH,
                        endPoint.getX(), endPoint.getY(), drawMode);
                } else {
                    StrokeHelper.drawLine(mStrokeMask,
                        mStrokeData, strokeId, strokeWH,
                        startPoint.getX(), startPoint.getY(),
                        endPoint.getX(), endPoint.getY(),
                        drawMode);
                    StrokeHelper.drawPoint(mStrokeMask,
                        mStrokeData, strokeId, strokeWH,
                        startPoint.getX(), startPoint.getY(), !drawMode);
                }
                uploadStrokeMask();
            }
        });
    }

    /**
     * Fill and clear both reset the bitmap to opaque black. They differ only in the data: every
     * byte is set to 1 here and to 0 in clearStrokeData.
     */
    public void fillStokeMask() {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            if (mStrokeMask != null && !mStrokeMask.isRecycled()) {
                mStrokeMask.eraseColor(Color.argb(0xff, 0, 0, 0));
                Arrays.fill(mStrokeData, (byte) 1);
                uploadStrokeMask();
            }
        });
    }

    public void clearStrokeData() {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            if (mStrokeMask != null && !mStrokeMask.isRecycled()) {
                mStrokeMask.eraseColor(Color.argb(0xff, 0, 0, 0));
                Arrays.fill(mStrokeData, (byte) 0);
                uploadStrokeMask();
            }
        });
    }

    /**
     * Maps a touch point into the rectangle's unrotated frame. Pre-operations apply to points in
     * reverse order, so the point is first shifted by -offset, then rotated by minus the clip
     * rotation about the clip center, and, only with originTransform, mirrored about that center.
     * With a clip center of (0, 0), rotation 90 and no offset, (1, 0) maps to (0, -1).
     */
    @NonNull
    public float[] fitTouchPointWithRectangle(@NonNull PointF point, PointF offset, boolean originTransform) {
        Matrix matrix = new Matrix();
        PointF rPivot = getClipPivot();
        if (originTransform) {
            matrix.preScale(mSceneFactors.mirrorX, mSceneFactors.mirrorY, rPivot.x, rPivot.y);
        }
        matrix.preRotate(-mClipFactors.rotation, rPivot.x, rPivot.y);
        matrix.preTranslate(-offset.x, -offset.y);
        float[] value = {point.x, point.y};
        matrix.mapPoints(value);

        return value;
    }

    /**
     * Bounding box of the mask pixels whose alpha is not 255, as inclusive pixel indices. The rect
     * starts inverted (left = width, right = 0), so if no such pixel exists it keeps a negative
     * width, which applyCutout rejects. A single such pixel at (3, 4) gives (3, 4, 3, 4), a width
     * of 0. mStrokeMask must be set.
     */
    @NotNull
    public Rect getNonAlphaRect() {
        int width = mStrokeMask.getWidth();
        int height = mStrokeMask.getHeight();
        Rect rect = new Rect(width, height, 0, 0);

        int[] pixels = new int[width * height];
        mStrokeMask.getPixels(pixels, 0, width, 0, 0, width, height);
        // Iterate over the bitmap pixels to find the bounds
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                if (Color.alpha(pixel) != 255) {
                    // Expand the rect to include the non-opaque pixel
                    rect.left = Math.min(rect.left, x);
                    rect.top = Math.min(rect.top, y);
                    rect.right = Math.max(rect.right, x);
                    rect.bottom = Math.max(rect.bottom, y);
                }
            }
        }
        return rect;
    }

    /**
     * Reads the mask pixel at the truncated coordinates; coordinates outside the bitmap make
     * getPixel throw. Without a mask, no point counts as transparent.
     */
    public boolean isPointTransparent(float x, float y) {
        if (mStrokeMask != null) {
            int pixel = mStrokeMask.getPixel((int) x, (int) y);
            return Color.alpha(pixel) == 0;
        }
        return false;
    }

    /**
     * Position is applied first, so any border geometry built inside setUpBorderStatus comes from
     * the restored scene rect.
     */
    @Override
    public void applyObjectInfo(@NonNull SavedObjectInfo objectInfo) {
        setUpPositionStatusImp(objectInfo.position);
        setUpBlendModeStatus(objectInfo.blendMode);
        setUpAlphaStatus(objectInfo.alpha);
        setUpBorderStatus(objectInfo.border);
        setTextureUUID(objectInfo.textureUuid);
        setDownLayerObjectId(objectInfo.layerOrder.getDownLayerObjectId());
    }

    @Override
    @NonNull
    public SavedObjectInfo saveObjectInformation() {
        SavedObjectInfo objectInfo = createRectangleObjectStatus();
        objectInfo.setAlpha(saveAlpha());
        objectInfo.setBlendMode(saveBlendMode());
        objectInfo.setBorder(saveBorderParam());
        objectInfo.setPosition(savePosition());
        objectInfo.setLayerOrder(new LayerOrderState(getDownLayerObjectId()));
        // The image size is copied into a new IntSize, so later size changes on this layer do not
        // alter the saved info.
        objectInfo.imageSize = new IntSize(mImageSize.getWidth(), mImageSize.getHeight());
        objectInfo.setNeedCacheTexture(needCacheTexture());
        objectInfo.setTextureUuid(textureUUID);
        return objectInfo;
    }

    /**
     * Replays a whole stroke into the mask and data, drawing the first point as a dot and each
     * later pair as a line plus the previous point with the opposite mode, then uploads once. The
     * stroke id is logged under an Undo label when drawMode is true and a Redo label otherwise.
     */
    public void applyStroke(Stroke stroke, boolean drawMode) {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            if (mStrokeMask != null && !mStrokeMask.isRecycled()) {
                Log.error(drawMode ? "[Undo] " : "[Redo] ", String.valueOf(stroke.getId()));
                short strokeId = stroke.getBrush().getRadius();
                float strokeWH = stroke.getBrush().getSharpness();
                StrokePoint startPoint = null;
                for (StrokePoint endPoint : stroke) {
                    if (startPoint == null) {
                        StrokeHelper.drawPoint(mStrokeMask,
                            mStrokeData, strokeId, strokeWH,
                            endPoint.getX(), endPoint.getY(), drawMode);
                    } else {
                        StrokeHelper.drawLine(mStrokeMask,
                            mStrokeData, strokeId, strokeWH,
                            startPoint.getX(), startPoint.getY(),
                            endPoint.getX(), endPoint.getY(),
                            drawMode);
                        StrokeHelper.drawPoint(mStrokeMask,
                            mStrokeData, strokeId, strokeWH,
                            startPoint.getX(), startPoint.getY(), !drawMode);
                    }
                    startPoint = endPoint;
                }
                uploadStrokeMask();
            }
        });
    }

    /**
     * Replays the stroke in draw mode, then merges strokeMask into the mask and data before
     * queuing an upload. drawInternalStroke goes in the argument where setStrokeMask passes erase,
     * and false goes in the GPU upload flag.
     */
    public void replaceStrokeWithMask(Stroke stroke, Bitmap strokeMask, boolean drawInternalStroke) {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            if (mStrokeMask != null && !mStrokeMask.isRecycled()) {
                boolean drawMode = true;
                short strokeId = stroke.getBrush().getRadius();
                float strokeWH = stroke.getBrush().getSharpness();
                StrokePoint startPoint = null;
                for (StrokePoint endPoint : stroke) {
                    if (startPoint == null) {
                        StrokeHelper.drawPoint(mStrokeMask,
                                mStrokeData, strokeId, strokeWH,
                                endPoint.getX(), endPoint.getY(), drawMode);
                    } else {
                        StrokeHelper.drawLine(mStrokeMask,
                                mStrokeData, strokeId, strokeWH,
                                startPoint.getX(), startPoint.getY(),
                                endPoint.getX(), endPoint.getY(),
                                drawMode);
                        StrokeHelper.drawPoint(mStrokeMask,
                                mStrokeData, strokeId, strokeWH,
                                startPoint.getX(), startPoint.getY(), !drawMode);
                    }
                    startPoint = endPoint;
                }
                StrokeHelper.mergeMask(mStrokeMask, mStrokeData, strokeMask, drawInternalStroke, false);
                uploadStrokeMask();
            }
        });
    }

    /**
     * Compresses the current stroke data into the stroke, as a task on the same scheduler as the
     * edits that change the data.
     */
    public void saveStrokeStatus(Stroke stroke) {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            stroke.compress(mStrokeData);
        });
    }

    /**
     * Decompresses saved data back into mStrokeData; the visible mask is rebuilt and uploaded only
     * when updateMask is set.
     */
    public void restoreStrokeStatus(Stroke stroke, boolean updateMask) {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            stroke.decompressTo(mStrokeData);
            if (updateMask) {
                StrokeHelper.syncMask(mStrokeMask, mStrokeData);
                uploadStrokeMask();
            }
        });
    }

    /**
     * The origin getters read the snapshot from saveInformation and fall back to null, rotation 0
     * and mirror 1 when there is none.
     */
    @Nullable
    public RectF getOriginRect() {
        return mOldTransformStatus != null ? mOldTransformStatus.getClipRect() : null;
    }

    public float getOriginRotation() {
        return mOldTransformStatus != null ? mOldTransformStatus.getClipFactors().rotation : 0f;
    }

    public float getOriginMirrorX() {
        return mOldTransformStatus != null ? mOldTransformStatus.getSceneFactors().mirrorX : 1f;
    }

    public float getRotation() {
        return mSceneFactors.rotation;
    }

    public float getMirrorX() {
        return mSceneFactors.mirrorX;
    }

    public float getScale() {
        return mSceneFactors.scale;
    }

    /**
     * Sets the frame and aspect-fits the image into it through resize, unlike setRectWithStretch.
     */
    public void setRect(RectF rect) {
        mClipRect.set(rect);
        resize();
    }

    /**
     * Expects left, top, right, bottom; a null array or one shorter than 4 is ignored.
     */
    public void setRect(float[] rect) {
        if (rect != null && rect.length >= 4) {
            setRect(new RectF(rect[0], rect[1], rect[2], rect[3]));
        }
    }

    public void setScale(float scale) {
        mSceneFactors.scale = scale;
        updateVertexCoordinates();
    }

    public void setRotation(float rotation) {
        mSceneFactors.rotation = rotation;
        updateVertexCoordinates();
    }

    /**
     * Follows the same rule as transform: the scene rotation changes by the same amount as the
     * clip rotation.
     */
    public void setClipRotation(float rotation) {
        mSceneFactors.rotation += rotation - mClipFactors.rotation;
        mClipFactors.rotation = rotation;
        updateVertexCoordinates();
    }

    @Keep
    public void setMirrorX(float mirrorX) {
        mSceneFactors.mirrorX = mirrorX;
        updateVertexCoordinates();
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public void setCompare(boolean compare) {
        mCompareMode = compare;
    }

    public void setShowProtectMaskMode(boolean showProtectMaskMode) {
        mShowProtectMaskMode = showProtectMaskMode;
    }

    public int getBlendMode() {
        return mBlendMode;
    }

    public void setBlendMode(int mode) {
        mBlendMode = mode;
    }

    /**
     * A point is inside when left <= x < right and bottom <= y < top, in the y-up space of
     * mClipRect; rotation is not considered. For a clip from -1 to 1, (1, 0) misses while (-1, -1)
     * hits.
     */
    public boolean testHit(float[] point) {
        boolean isHit = false;
        if (point[0] >= mClipRect.left) {
            if (point[0] < mClipRect.right) {
                if (point[1] >= mClipRect.bottom) {
                    if (point[1] < mClipRect.top) {
                        isHit = true;
                    }
                }
            }
        }

        return isHit;
    }

    /**
     * Queues the swap; the GL work runs in setEffectFilterImmediately.
     */
    public void setEffectFilter(@Nullable EffectFilter effectFilter, boolean enableAutoTone) {
        runOnDraw(() -> TextureRectangle.this.setEffectFilterImmediately(effectFilter, enableAutoTone));
        requestRender();
    }

    /**
     * Destroys the old filter, then initialises the new one at the image size, saving and
     * restoring the framebuffer binding around that setup, and renders the effect texture right
     * away. A null filter removes the effect target, so drawScene falls back to the main texture.
     */
    public void setEffectFilterImmediately(@Nullable EffectFilter effectFilter, boolean enableAutoTone) {
        if (mEffectFilter != null) {
            mEffectFilter.destroy();
        }
        mEffectFilter = effectFilter;
        mIsAutoTone = enableAutoTone;
        if (effectFilter != null) {
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFBBuffer);
            effectFilter.init();
            effectFilter.onOutputSizeChanged(mImageSize.getWidth(), mImageSize.getHeight());
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBBuffer.get(0));
            updateEffectTexture();
        }
        else {
            destroyEffectFramebuffer();
        }
    }

    public void setPerspectiveEffectFilter(@Nullable PerspectiveParam perspectiveStatus, boolean isAutoTune, PerspectiveOptions options) {
        runOnDraw(() -> applyPerspectiveEffectImmediately(perspectiveStatus, isAutoTune, options));
        requestRender();
    }

    /**
     * Re-renders the effect texture with the current filter settings, passing the shared
     * mUpdateEffectTexture instance to runOnDraw.
     */
    public void updateEffectFilter() {
        runOnDraw(mUpdateEffectTexture, true);
        requestRender();
    }

    /**
     * Only the border color changes; the border is re-rendered with the existing processor, and if
     * there is none, updateBorderTexture logs and skips.
     */
    public void updateColor(int color) {
        borderParam.setColor(color);
        runOnDraw(() -> updateBorderTexture());
        requestRender();
    }

    /**
     * Renders mTextureId through mEffectFilter into the effect texture at full image resolution,
     * creating the target first if needed. The viewport and framebuffer binding are saved and
     * restored, so it can run mid-frame. It returns at once when no filter is set.
     */
    public void updateEffectTexture() {
        if (mEffectFilter == null) {
            return;
        }

        if (mEffectFrameBufferId == 0 || mEffectTextureId == 0) {
            createEffectFramebuffer();
        }
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mVPBuffer);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFBBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mEffectFrameBufferId);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, mImageSize.getWidth(), mImageSize.getHeight());
        mEffectFilter.draw(mTextureId, mEffectFilterCubeVertexBuffer, mEffectFilterTextureVertexBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBBuffer.get(0));
        GLES20.glViewport(mVPBuffer.get(0), mVPBuffer.get(1), mVPBuffer.get(2), mVPBuffer.get(3));
    }

    /**
     * Uploads the buffer's pixels into mTempTextureId, allocating an id the first time, and
     * releases the wrapper even when the upload throws. drawScene shows this texture until
     * destroyTempTexture or applyAdjust clears it.
     */
    public void setImageBufferToEffectTexture(@NonNull ImageBufferWrapper imageBufferWrapper) {
        runOnDraw(() -> {
            try {
                if (mTempTextureId != 0) {
                    GLES20.glDeleteTextures(1, new int[]{mTempTextureId}, 0);
                } else {
                    int[] ids = new int[1];
                    GLES20.glGenTextures(1, ids, 0);
                    mTempTextureId = ids[0];
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTempTextureId);
                final int sampling = enableNearestSampling ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
                GLUtility.setTextureFilter(GLES20.GL_TEXTURE_2D, sampling, sampling);
                // position(0) rewinds the buffer so the upload reads from its first byte.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                        (int) imageBufferWrapper.getWidth(), (int) imageBufferWrapper.getHeight(),
                        0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, imageBufferWrapper.getByteBuffer().position(0));
            } catch (Exception e) {
                Log.errorArgs(e);
            } finally {
                imageBufferWrapper.release();
            }
        });
        requestRender();
    }

    public void destroyTempTexture() {
        runOnDraw(() -> {
            if (mTempTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{mTempTextureId}, 0);
                mTempTextureId = 0;
            }
        });
        requestRender();
    }

    /**
     * Replaces the layer image. A null bitmap leaves a transparent color layer and completes at
     * once. Otherwise the size, ratio and scene rect are updated on the calling thread, and the GL
     * upload runs through runOnDraw. With fastRecycle, the pixels are converted in place to RGBA
     * in the native buffer, uploaded from it, and the bitmap is then recycled; without it, they
     * are copied into an int array and the bitmap is kept. Errors go to onComplete, or to a toast
     * when none is given.
     */
    public void setImage(@Nullable Bitmap bitmap, boolean fastRecycle, @Nullable CompletableEmitter onComplete) {
        if (bitmap == null) {
            setColor(Color.TRANSPARENT);
            // Nudging red above zero means the color is no longer all zero, so drawScene does not
            // skip this layer when its image is hidden.
            mColor[0] = 0.001f;
            if (onComplete != null) {
                onComplete.onComplete();
            }
            return;
        }

        textureUUID = UUID.randomUUID();
        mImageSize.setWidth(bitmap.getWidth());
        mImageSize.setHeight(bitmap.getHeight());
        mTextureRatio = mImageSize.getAspectRatio();
        resize();
        runOnDraw(() -> {
            setColor(Color.TRANSPARENT);
            if (mEffectFilter != null) {
                // A filter sized for a different image would leave an effect texture of the wrong
                // size, so the target is dropped here and updateEffectTexture below recreates it.
                if (mEffectFilter.getOutputWidth() != bitmap.getWidth() || mEffectFilter.getOutputHeight() != bitmap.getHeight()) {
                    destroyEffectFramebuffer();
                }
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFBBuffer);
                mEffectFilter.onOutputSizeChanged(mImageSize.getWidth(), mImageSize.getHeight());
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBBuffer.get(0));
            }
            if (mTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            final int sampling = enableNearestSampling ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
            GLUtility.setTextureFilter(GLES20.GL_TEXTURE_2D, sampling, sampling);

            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            ImageBufferWrapper imageBufferWrapper = new ImageBufferWrapper();
            try {
                imageBufferWrapper.initFromBitmap(bitmap, false);
                IntBuffer intBuffer;
                if (fastRecycle) {
                    CImageBuffer.convertToRgba(imageBufferWrapper.getImageBuffer());
                    intBuffer = imageBufferWrapper.getByteBuffer().asIntBuffer();
                } else {
                    int[] pixels = new int[w * h];
                    imageBufferWrapper.getImageBuffer().copyToPixels(pixels, true);
                    intBuffer = IntBuffer.wrap(pixels);
                }
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                        w, h,
                        0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
            } catch (Throwable e) {
                Log.errorThrowable("Texture Rectangle", "Set Image Error", e);
                if (onComplete != null) {
                    onComplete.onError(e);
                } else {
                    int errorRes = e instanceof OutOfMemoryError ? R.string.CAF_Message_Info_Out_Of_Memory : R.string.more_error;
                    PfCommons.runOnUiThread(() -> ToastHelper.showResText(errorRes));
                }
                // On failure the bitmap is not recycled and the effect texture is not refreshed.
                return;
            } finally {
                imageBufferWrapper.release();
            }
            if (fastRecycle) {
                bitmap.recycle();
            }
            updateEffectTexture();
            if (onComplete != null) {
                onComplete.onComplete();
            }
        });
        requestRender();
    }

    public void setImage(@Nullable Bitmap bitmap, boolean fastRecycle) {
        setImage(bitmap, fastRecycle, null);
    }

    @Override
    public void uploadBitmap(@NonNull Bitmap bitmap) {
        setImage(bitmap, true, null);
    }

    /**
     * Bakes what this layer would draw into a new w x h texture that becomes mTextureId. A
     * temporary export-mode TextureRectangle covering -1..1 is added to its own renderer, and init
     * configures it; the callers below lend it this layer's textures. Inside runOnDraw, a fresh
     * framebuffer and texture are made, the renderer draws one frame into them with the given
     * scale and offset, and the temporary objects are released. The old texture and framebuffer
     * are then replaced, postRun runs, and the Completable completes. Nothing happens until it is
     * subscribed.
     */
    public Completable applyResult(int w, int h, float originalScale, PointF originalOffset, @NonNull Consumer<TextureRectangle> init, @Nullable Runnable postRun) {
        RectF finalRect = new RectF(-1f, 1f, 1f, -1f);
        final TextureRectangle rectangle = new TextureRectangle(mContext, finalRect);
        rectangle.mIsExport = true;
        final PhotoEditGlRenderer glPhotoEditRenderer = new PhotoEditGlRenderer();
        glPhotoEditRenderer.previewMode = true;
        glPhotoEditRenderer.addFilter(rectangle);

        return Completable.create(emitter -> {
            TextureRectangle.this.runOnDraw(() -> {
                glPhotoEditRenderer.postTask(() -> {
                    try {
                        init.accept(rectangle);
                    } catch (Throwable e) {
                        emitter.onError(e);
                    }
                });
                int[] ids = new int[1];
                // The caller's viewport and framebuffer binding are saved here and restored after
                // the offscreen frame.
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mVPBuffer);
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFBBuffer);
                GLES20.glGenFramebuffers(1, ids, 0);
                int framebufferId = ids[0];

                GLES20.glGenTextures(1, ids, 0);
                int textureId = ids[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                final int sampling = enableNearestSampling ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
                GLUtility.setTextureFilter(GLES20.GL_TEXTURE_2D, sampling, sampling);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);

                // draw bitmap by OpenGL without read pixel API
                glPhotoEditRenderer.onSurfaceChanged(null, w, h);
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                RectF newRect = new RectF(-1f, -1f, 1f, 1f);
                PhotoEditGlRenderer.applyProjectionScale(glPhotoEditRenderer, newRect);
                glPhotoEditRenderer.setViewMatrix(originalScale, originalOffset);
                glPhotoEditRenderer.onDrawFrame(null);

                // Stroke mask and temp textures given to the rectangle by init belong to this layer.
                rectangle.mStrokeMaskTextureId = 0;
                rectangle.mTempTextureId = 0;
                // onRelease deletes the ids listed in mTextures, and for the temporary rectangle
                // that list still holds the id from its own onInit, not the borrowed mTextureId.
                // This layer therefore deletes its old texture itself below.
                rectangle.release();
                glPhotoEditRenderer.releaseResources();

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBBuffer.get(0));
                GLES20.glViewport(mVPBuffer.get(0), mVPBuffer.get(1), mVPBuffer.get(2), mVPBuffer.get(3));

                // destroy old resource
                if (mTextureId != 0) {
                    GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                }
                if (mFrameBufferId != 0) {
                    GLES20.glDeleteFramebuffers(1, new int[]{mFrameBufferId}, 0);
                }

                // Keeps mTextures in step, so onRelease deletes the new texture rather than the
                // one already deleted.
                for (int i = 0; i < mTextures.length; i++) {
                    if (mTextures[i] == mTextureId) {
                        mTextures[i] = textureId;
                        break;
                    }
                }

                // A new UUID marks the contents as changed; getCacheKey also changes because
                // mTextureId changes.
                textureUUID = UUID.randomUUID();
                mTextureId = textureId;
                // The framebuffer stays attached to the new texture and is deleted on the next
                // bake or in onRelease.
                mFrameBufferId = framebufferId;
                if (postRun != null) {
                    postRun.run();
                }

                emitter.onComplete();
            });
            TextureRectangle.this.requestRender();
        });
    }

    @Override
    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int id) {
        objectId = id;
    }

    /**
     * Pushes the strength into the current filter, then re-renders the effect texture. In a
     * FilterGroup, IBeautyFilter2 members take the raw value and StrengthFilter members a
     * fraction, so 75 becomes 0.75; a CLBlurEffectFilter takes the raw value. Any other filter
     * type is only re-rendered.
     */
    public void setEffectStrength(int strength) {
        mEffectStrength = strength;
        runOnDraw(() -> {
            EffectFilter effectFilter = mEffectFilter;
            if (effectFilter == null) {
                return;
            }
            if (effectFilter instanceof FilterGroup) {
                for (Object filter : ((FilterGroup)effectFilter).getFilters()) {
                    if (filter instanceof IBeautyFilter2) {
                        ((IBeautyFilter2)filter).setStrength(strength);
                    } else if (filter instanceof StrengthFilter) {
                        ((StrengthFilter)filter).setStrength(strength / 100.f);
                    }
                }
            } else if (effectFilter instanceof CLBlurEffectFilter) {
                ((CLBlurEffectFilter)effectFilter).setStrength(strength);
            }

            updateEffectTexture();
        });
        requestRender();
    }

    /**
     * Stroke mode constants: applyEraser bakes with 1, 0 is the normal mode and 6 the eraser
     * highlight; drawScene also treats 8 and 12 specially.
     */
    public int getEraserMode() {
        return 1;
    }

    public int getNormalMode() {
        return 0;
    }

    public int getEraserHighLightMode() {
        return 6;
    }

    public void setStrokeMode(int strokeMode) {
        mStrokeMode = strokeMode;
    }

    @Nullable
    public void clearOriginRect() {
        mOldTransformStatus = null;
    }

    public final void setStencilAlpha(float alpha) {
        mStencilAlpha = alpha;
    }

    public IntSize getImageSize() {
        return mImageSize;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public void setEnableOpacity(boolean enableOpacity) {
        mEnableOpacity = enableOpacity;
    }

    public void setEffectStrokeMode(int mode) {
        mEffectStrokeMode = mode;
    }

    public void setFocusMode(boolean focusMode) {
        mFocusMode = focusMode;
    }

    /**
     * Changes only the alpha of the stroke highlight color that drawScene sends to the shader.
     */
    public void updateHighlightColorAlpha(float value) {
        mStrokeHighlightColor[3] = value;
        requestRender();
    }

    /**
     * Binds a buffer of two floats per vertex (an 8-byte stride) to the attribute and enables it.
     * position(0) makes GL read from the start of the buffer, wherever earlier reads left it.
     */
    public static void setTextureVertexPtrArray(int coordinateAttribute, FloatBuffer frameBufferInput) {
        frameBufferInput.position(0);
        GLES20.glVertexAttribPointer(coordinateAttribute, 2, GLES20.GL_FLOAT, false, 2 * 4, frameBufferInput);
        GLES20.glEnableVertexAttribArray(coordinateAttribute);
    }

    /**
     * Stroke edits end here, so the GPU copy is refreshed from the bitmap after each change.
     */
    public void uploadStrokeMask() {
        runOnDraw(mUploadStrokeMaskTask, true);
        requestRender();
    }

    public void clearStrokeCache() {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            new StrokeMaskCacheUtil().clearCache();
        });
    }

    /**
     * Checks for a cache on the calling thread, then loads it at the image size on
     * mStrokeDataScheduler and replaces both the data and the mask before uploading.
     */
    public void revertStrokeMaskIfHasCache() {
        StrokeMaskCacheUtil strokeMaskCacheUtil = new StrokeMaskCacheUtil();
        if (!strokeMaskCacheUtil.hasCache()) {
            return;
        }
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            strokeMaskCacheUtil.loadCache(mImageSize.getWidth(), mImageSize.getHeight());
            mStrokeData = strokeMaskCacheUtil.getStrokeData();
            mStrokeMask = strokeMaskCacheUtil.getStrokeMask();
            uploadStrokeMask();
        });
    }

    /**
     * Quad corners scaled by the scene mirror, so mirrorX -1 swaps left and right: the first
     * corner becomes (1, 1) instead of (-1, 1).
     */
    private FloatBuffer getFlipCubeBuffer() {
        float[] textureCord = new float[8];
        float left = -1 * mSceneFactors.mirrorX;
        float right = 1 * mSceneFactors.mirrorX;
        float bottom = -1 * mSceneFactors.mirrorY;
        float top = 1 * mSceneFactors.mirrorY;
        textureCord[0] = left;
        textureCord[1] = top;
        textureCord[2] = right;
        textureCord[3] = top;
        textureCord[4] = left;
        textureCord[5] = bottom;
        textureCord[6] = right;
        textureCord[7] = bottom;
        return GLUtility.createFloatBuffer(textureCord);
    }

    public void setStencilEnabled(boolean enable) {
        mEnableStencil = enable && mStencilRect != null;
    }

    @Override
    @NonNull
    public PositionState savePosition() {
        return mOldTransformStatus != null ?
                new PositionState(mOldTransformStatus) :
                new PositionState()
                        .setClipRect(mClipRect)
                        .setClipFactors(mClipFactors)
                        .setSceneRect(mSceneRect)
                        .setSceneFactors(mSceneFactors)
                        .setStencilRect(mStencilRect)
                        .setStencilFactors(mStencilFactors);
    }

    @Override
    @NonNull
    public AlphaState saveAlpha() {
        return new AlphaState().setAlpha(mAlpha);
    }

    @Override
    @NonNull
    public BlendModeState saveBlendMode() {
        return new BlendModeState().setBlendMode(getBlendMode());
    }

    @Override
    @NonNull
    public BorderState saveBorderParam() {
        return new BorderState()
                .setColor(borderParam.getColor())
                .setStrength(borderParam.getStrength());
    }

    /**
     * Applies color and strength, then rebuilds or releases the border through updateBorderEffect.
     */
    public void setUpBorderStatus(@NonNull BorderState borderState) {
        borderParam.applyState(borderState);
        updateBorderEffect(borderParam.getStrength());
    }

    @Override
    public void setDownLayerObjectId(int id) {
        downLayerObjectId = id;
    }

    @Override
    public int getDownLayerObjectId() {
        return downLayerObjectId;
    }

    @Override
    public boolean needCacheTexture() {
        return true;
    }

    /**
     * Reads the texture back at its full image size through getImage.
     */
    @Override
    @NonNull
    public Single<Bitmap> saveTextureToImage() {
        return getImage(mImageSize.getWidth(), mImageSize.getHeight());
    }

    @Override
    @NonNull
    public UUID getTextureUUID() {
        return textureUUID;
    }

    public void setTextureUUID(@NonNull UUID uuid) {
        textureUUID = uuid;
    }

    @NonNull
    public RectF getStencilRect() {
        return this.mStencilRect;
    }

    public ViewTransform getStencilFactors() {
        return this.mStencilFactors;
    }

    public float getBorderStrength() {
        return borderParam.getStrength();
    }

    public int getBorderColor() {
        return borderParam.getColor();
    }

    public FloatSize getBoxSize() {
        return new FloatSize(boxWidth, boxHeight);
    }

    /**
     * Queued through runOnDraw, and it does nothing if the size is unchanged. Otherwise it stores
     * the size, derives cornerRadius from borderRadius (200x100 with borderRadius 0.5 gives
     * 100/2*0.5 = 25), and rebuilds the rounded coordinates in box units, 0..width and 0..height
     * instead of 0..1. borderRadius is read when the task runs, so a new radius takes effect only
     * together with a new size.
     */
    public void setBoxSize(float width, float height) {
        runOnDraw(() -> {
            if (boxWidth == width && boxHeight == height) {
                return;
            }
            boxWidth = width;
            boxHeight = height;
            cornerRadius = Math.min(width, height) / 2.0f * borderRadius;
            mRoundedTextureVertexBuffer = GLUtility.createFloatBuffer(new float[] {
                    0f, 0f, 0f, height, width, height,
                    0f, 0f, width, height, width, 0f,
                    0f, 0f, 0f, height, width, height,
                    0f, 0f, width, height, width, 0f,
                    0f, 0f, 0f, height, width, height,
                    0f, 0f, width, height, width, 0f});
        });
        requestRender();
    }

    public boolean getStencilEnable() {
        return this.mEnableStencil;
    }

    /**
     * A layer is highlighted only while it is selected and not in focus mode.
     */
    public boolean isHighlight() {
        return this.mIsSelected && !this.mFocusMode;
    }

    @NonNull
    public RectF getRect() {
        return this.mClipRect;
    }

    /**
     * Reads mTextureId back into a new ARGB bitmap of width x height. The texture is drawn through
     * a plain EffectFilter with the flipped coordinates into a temporary framebuffer, read with
     * PixelBufferReader, and flipped vertically in place. All temporary GL objects are deleted and
     * the previous binding and viewport restored before emitting. Work starts only on subscription
     * and runs through runOnDraw.
     */
    public Single<Bitmap> getImage(int width, int height) {
        return Single.create(emitter -> {
            TextureRectangle.this.runOnDraw(() -> {
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mVPBuffer);
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFBBuffer);
                int[] framebufferIds = new int[1];
                GLES20.glGenFramebuffers(1, framebufferIds, 0);
                int framebufferId = framebufferIds[0];

                int[] textureIds = new int[1];
                GLES20.glGenTextures(1, textureIds, 0);
                int textureId = textureIds[0];
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                final int sampling = enableNearestSampling ? GLES20.GL_NEAREST : GLES20.GL_LINEAR;
                GLUtility.setTextureFilter(GLES20.GL_TEXTURE_2D, sampling, sampling);

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, textureId, 0);

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
                GLES20.glViewport(0, 0, width, height);
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                EffectFilter effectFilter = new EffectFilter();
                effectFilter.init();
                effectFilter.onOutputSizeChanged(width, height);
                effectFilter.draw(mTextureId, this.mEffectFilterCubeVertexBuffer, this.mEffectFilterTextureVertexBufferFlip);

                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                PixelBufferReader.readPixel(bmp);
                CImageBuffer imageBuffer = new CImageBuffer();
                try {
                    imageBuffer.attachBitmap(bmp);
                    CImageBuffer.flipVertical(imageBuffer);
                } catch (Exception e) {
                    Log.errorThrowable("Get Image", e.getLocalizedMessage(), e);
                } finally {
                    imageBuffer.detachBitmap();
                    imageBuffer.delete();
                }

                effectFilter.destroy();
                GLES20.glDeleteTextures(1, textureIds, 0);
                GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBBuffer.get(0));
                GLES20.glViewport(mVPBuffer.get(0), mVPBuffer.get(1), mVPBuffer.get(2), mVPBuffer.get(3));
                try {
                    emitter.onSuccess(bmp);
                } catch (Throwable e) {
                    emitter.onError(e);
                }
            });
            TextureRectangle.this.requestRender();
        });
    }

    /**
     * Undo and redo both apply the given state; the state object itself decides which property
     * changes.
     */
    @Override
    public void undo(@Nullable ObjectState status) {
        setUpRectangleStatus(status);
    }

    @Override
    public void redo(@Nullable ObjectState status) {
        setUpRectangleStatus(status);
    }

    /**
     * Dispatches on the state's type; null or any other type is ignored.
     */
    private void setUpRectangleStatus(@Nullable Object status) {
        if (status instanceof PositionState) {
            setUpPositionStatusImp((PositionState) status);
        } else if (status instanceof BlendModeState) {
            setUpBlendModeStatus((BlendModeState) status);
        } else if (status instanceof AlphaState) {
            setUpAlphaStatus((AlphaState) status);
        } else if (status instanceof BorderState) {
            setUpBorderStatus((BorderState) status);
        }
    }

    /**
     * Copies all three rects and factors from the saved state. mTextureRatio is not touched, so
     * later resize calls still use the current image ratio.
     */
    public void setUpPositionStatusImp(@NonNull PositionState status) {
        mClipRect.set(status.getClipRect());
        mSceneRect.set(status.getSceneRect());
        mStencilRect.set(status.getStencilRect());
        mClipFactors.copyFrom(status.getClipFactors());
        mSceneFactors.copyFrom(status.getSceneFactors());
        mStencilFactors.copyFrom(status.getStencilFactors());
        // The vertices are rebuilt from the restored rects and factors.
        updateVertexCoordinates();
    }

    private void setUpAlphaStatus(AlphaState state) {
        mAlpha = state.getAlpha();
    }

    private void setUpBlendModeStatus(BlendModeState state){
        mBlendMode = state.getBlendMode();
    }

    public void setStencilRect(RectF rect) {
        setStencilRect(rect, 0);
    }

    /**
     * A null or zero-area rect switches the stencil off and keeps the old stencil rect. Any other
     * rect switches it on, sets its rotation and triggers resize, which also rebuilds the
     * vertices.
     */
    public void setStencilRect(RectF rect, float rotation) {
        if (rect == null || rect.width() == 0 || rect.height() == 0) {
            mEnableStencil = false;
            return;
        }
        mEnableStencil = true;
        mStencilRect.set(rect);
        mStencilFactors.rotation = rotation;
        resize();
    }

    public void setImageVisible(boolean visible) {
        mIsImageVisible = visible;
    }

    /**
     * Replaces the mask reference directly on the calling thread, with no upload and no recycling.
     */
    public void setMaskBitmap(Bitmap bitmap) {
        mStrokeMask = bitmap;
    }

    public void setStrokeMask(Bitmap mask, boolean erase, boolean uploadToGpu) {
        setStrokeMask(mask, erase, uploadToGpu, false, null);
    }

    public void setStrokeMask(Bitmap mask, boolean erase, boolean uploadToGpu, boolean override) {
        setStrokeMask(mask, erase, uploadToGpu, override, null);
    }

    public void setStrokeMask(Bitmap mask, boolean erase, boolean uploadToGpu, Callback callback) {
        setStrokeMask(mask, erase, uploadToGpu, false, callback);
    }

    /**
     * Merges mask into the current mask and data on mStrokeDataScheduler; with override, both are
     * reset to empty first. When no live mask exists, everything is skipped, callback included.
     * The callback runs after the upload has been queued, not after it reaches the GPU.
     */
    public void setStrokeMask(Bitmap mask, boolean erase, boolean uploadToGpu, boolean override, Callback callback) {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            if (mStrokeMask == null || mStrokeMask.isRecycled()) return;
            if (override) {
                mStrokeMask.eraseColor(Color.argb(0xff, 0, 0, 0));
                Arrays.fill(mStrokeData, (byte) 0);
            }
            StrokeHelper.mergeMask(mStrokeMask, mStrokeData, mask, erase, uploadToGpu);
            uploadStrokeMask();
            if (callback != null) callback.invoke();
        });
    }

    /**
     * Inverts the mask and data together through StrokeHelper, keeping the two in step, then
     * uploads.
     */
    public void invertStrokeData() {
        CommonUtils.executeOn(mStrokeDataScheduler, () -> {
            if (mStrokeMask != null && !mStrokeMask.isRecycled()) {
                StrokeHelper.invert(mStrokeMask, mStrokeData);
                uploadStrokeMask();
            }
        });
    }

    public SavedObjectInfo createRectangleObjectStatus() {
        return new SavedObjectInfo();
    }

    /**
     * Creates an instance of the same class and copies geometry, color, alpha, blend mode, border
     * and stencil settings. The image is copied by blocking on getImage until its queued readback
     * runs, then uploaded with fastRecycle, which recycles that copy. mMvpMatrix is shared by
     * reference, not copied.
     */
    public TextureRectangle clone(Context context) {
        TextureRectangle sourceClass = TextureRectangle.this;
        TextureRectangle clipperInstance = sourceClass.createInstance(context);
        clipperInstance.setColor(this.getColor());
        clipperInstance.mClipRect.set(this.getRect());
        clipperInstance.mStencilRect.set(this.getStencilRect());
        clipperInstance.mSceneRect.set(sourceClass.mSceneRect);
        clipperInstance.mClipFactors.copyFrom(this.mClipFactors);
        clipperInstance.mSceneFactors.copyFrom(this.mSceneFactors);
        clipperInstance.mStencilFactors.copyFrom(this.mStencilFactors);
        Bitmap img = this.getImage(this.getImageSize().getWidth(), this.getImageSize().getHeight()).blockingGet();
        clipperInstance.setImage(img, true);
        clipperInstance.mTextureRatio = sourceClass.mTextureRatio;
        clipperInstance.mImageSize.copyFrom(sourceClass.mImageSize);
        clipperInstance.mMvpMatrix = this.mMvpMatrix;
        clipperInstance.setAlpha(sourceClass.mAlpha);
        clipperInstance.setBlendMode(sourceClass.mBlendMode);
        // copy with the first two components gives the clone a separate BorderParam, so border
        // changes on the clone do not affect this layer.
        clipperInstance.borderParam = this.borderParam.copy(borderParam.component1(), borderParam.component2());
        clipperInstance.updateBorderEffect(clipperInstance.borderParam.getStrength());
        clipperInstance.borderRadius = sourceClass.borderRadius;
        clipperInstance.setBoxSize(this.boxWidth, this.boxHeight);
        clipperInstance.mEnableStencil = this.mEnableStencil;
        return clipperInstance;
    }

    /**
     * Uses the runtime class's (Context, RectF) constructor; if the class has none or the call
     * fails, a plain TextureRectangle is returned instead.
     */
    public TextureRectangle createInstance(Context context) {
        try {
            return getClass().getConstructor(Context.class, RectF.class).newInstance(context, getRect());
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            return new TextureRectangle(context, getRect());
        }
    }

    /** Applies the perspective filter of the clip on the GL thread (ClipRefreshTask). */
    static void applyPerspectiveEffectFilter(TextureRectangle clip, PerspectiveParam perspectiveStatus, boolean isAutoTune, PerspectiveOptions options) {
        clip.applyPerspectiveEffectImmediately(perspectiveStatus, isAutoTune, options);
    }

    private void applyPerspectiveEffectImmediately(PerspectiveParam perspectiveStatus, boolean isAutoTune, PerspectiveOptions options) {
        setEffectFilterImmediately(perspectiveStatus, isAutoTune);
        throw null;
    }

    /**
     * Blend mode 0 means normal drawing.
     */
    public boolean isBlenderEnable() {
        return mBlendMode != 0;
    }

    public interface Callback {
        void invoke();
    }

    /**
     * Runtime retention lets initTexture find the annotated fields through reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface TextureId {
    }

    /**
     * Offsets and counts are in vertices, not floats. convertCoordinates fills every field except
     * reservedOffset and reservedCount.
     */
    public static class VertexInfo {
        public int sceneOffset;
        public int sceneCount;
        public int clipOffset;
        public int clipCount;
        public int stencilOffset;
        public int stencilCount;
        public int reservedOffset;
        public int reservedCount;
        public int additionalOffset;
        public int additionalCount;
    }

    /**
     * Rebuilds the border at its current strength, only when a border is active;
     * afterCutoutApplied and applyEraser call it after the image changes.
     */
    public void updateBorderEffect() {
        if (isBorderEnable()) {
            updateBorderEffect(borderParam.getStrength());
        }
    }

    /**
     * A positive strength creates the border processor for the image size, or resizes it and drops
     * the stale framebuffer when the image size has changed, then renders the border. When none
     * exist yet, the vertices are prepared first. Zero or less releases the processor, framebuffer
     * and vertices, so isBorderEnable becomes false and drawScene skips the border.
     */
    public void updateBorderEffect(float borderStrength) {
        if (borderStrength > 0.0f && borderVertexBuffer == null) {
            prepareBorderVertexAndTextureCoordinate(false);
        }
        borderParam.setStrength(borderStrength);
        runOnDraw(() -> {
            if (borderStrength > 0.0f) {
                if (borderProcessor == null) {
                    // Create border processor
                    borderProcessor = new BorderProcessor(mImageSize, 0.8f);
                    borderProcessor.init();
                    borderProcessor.onOutputSizeChanged(borderProcessor.getSize().getWidth(), borderProcessor.getSize().getHeight());
                } else if (!borderProcessor.matchesSize(mImageSize)) {
                    // Update Size, and release FrameBuffer if exists
                    borderProcessor.updateSize(mImageSize);
                    if (borderFrameBuffer != null) {
                        borderFrameBuffer.release();
                        borderFrameBuffer = null;
                    }
                }
            } else {
                // Release border processor and frame buffer
                if (borderFrameBuffer != null) {
                    borderFrameBuffer.release();
                }
                if (borderProcessor != null) {
                    borderProcessor.destroy();
                }
                borderFrameBuffer = null;
                borderProcessor = null;
                borderVertexBuffer = null;
            }

            updateBorderTexture();
        });
        requestRender();
    }

    /**
     * Renders the texture from getBorderTextureId through the border processor into
     * borderFrameBuffer, creating the framebuffer at the processor's size on first use. The
     * viewport and binding are saved and restored. When no processor exists, for example after the
     * strength was set to 0, it logs and returns.
     */
    private void updateBorderTexture() {
        if (borderProcessor == null) {
            Log.error("Border","Border processor is null");
            return;
        }
        if (borderFrameBuffer == null) {
            borderFrameBuffer = new FrameBuffer(
                    borderProcessor.getSize().getWidth(),
                    borderProcessor.getSize().getHeight());
        }
        borderProcessor.setBorderParam(borderParam);

        // Backup and change viewport
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mVPBuffer);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFBBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, borderFrameBuffer.getFramebuffer());
        GLES20.glViewport(0, 0, borderProcessor.getSize().getWidth(), borderProcessor.getSize().getHeight());

        borderProcessor.draw(getBorderTextureId(), mEffectFilterCubeVertexBuffer, mEffectFilterTextureVertexBuffer);

        // Restore framebuffer and viewport
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFBBuffer.get(0));
        GLES20.glViewport(mVPBuffer.get(0), mVPBuffer.get(1), mVPBuffer.get(2), mVPBuffer.get(3));
    }

    /**
     * Source texture for the border; a subclass can supply another one.
     */
    public int getBorderTextureId() {
        return mTextureId;
    }

    public boolean isBorderEnable() {
        return borderFrameBuffer != null && borderFrameBuffer.getTexture() != 0;
    }

    /**
     * Runs after the cutout is baked. It shrinks the snapshot's clip rect on one axis to the cut
     * region's ratio, then adopts the region's size as the image size and ratio and calls resize.
     * With a 2x2 clip and a 200x100 region, boundRatio 2 exceeds clipRatio 1, so diff is (2 -
     * 2/2)/2 = 0.5 and top and bottom move in to 0.5 and -0.5. A snapshot from saveInformation
     * must exist.
     */
    public void afterCutoutApplied(Rect newBound) {
        float boundRatio = 1.f * newBound.width() / newBound.height();
        RectF clipRect = mOldTransformStatus.getClipRect();
        float clipRatio = clipRect.width() / Math.abs(clipRect.height());
        if (boundRatio > clipRatio) {
            float diff = (Math.abs(clipRect.height()) - clipRect.width() / boundRatio) / 2f;
            clipRect.set(
                clipRect.left,
                clipRect.top - diff,
                clipRect.right,
                clipRect.bottom + diff);
        } else {
            float diff = (clipRect.width() - Math.abs(clipRect.height()) * boundRatio) / 2f;
            clipRect.set(
                clipRect.left + diff,
                clipRect.top,
                clipRect.right - diff,
                clipRect.bottom);
        }

        mImageSize.setWidth(newBound.width());
        mImageSize.setHeight(newBound.height());
        mTextureRatio = mImageSize.getAspectRatio();

        resize();
        updateBorderEffect();
    }

    /**
     * Crops the layer to the non-opaque part of the stroke mask, failing when the bound comes back
     * inverted. The full image is placed so the bound maps onto -1..1, then baked at the bound's
     * size with stroke mode 3 and this layer's mask. For a 400x300 image and bound (100, 50, 300,
     * 150): x1 = -1 - 100*2/200 = -2, y1 = 1 + 50*2/100 = 2, x2 = -2 + 800/200 = 2 and y2 = 2 -
     * 600/100 = -4, so pixel x 100 lands at -1 and pixel x 300 at 1.
     */
    public Completable applyCutout() {
        // Cutout result and get bounding
        return Single.fromCallable(() -> {
            final Rect newBound = getNonAlphaRect();
            if (newBound.width() < 0 || newBound.height() < 0) {
                Log.error("Cutout boundary rect is invalid. Rect:", String.valueOf(newBound));
                throw new Exception("Cutout boundary rect is invalid");
            }
            return newBound;
        }).flatMapCompletable(newBound -> {
            float x1 = -1.f - (newBound.left * 2.f / newBound.width());
            float y1 = 1.f + (newBound.top * 2.f / newBound.height());
            float x2 = x1 + (mImageSize.getWidth() * 2.f / newBound.width());
            float y2 = y1 - (mImageSize.getHeight() * 2.f / newBound.height());
            RectF finalRect = new RectF(x1, y1, x2, y2);
            return applyResult(newBound.width(), newBound.height(), 1f, new PointF(0, 0), objectStatus -> {
                    // use boundRect instead of current clip rect.
                    GLES20.glDeleteTextures(1, new int[]{objectStatus.mTextureId}, 0);
                    objectStatus.resetRect(finalRect);
                    objectStatus.mTextureId = mTextureId;
                    objectStatus.mStrokeMaskTextureId = mStrokeMaskTextureId;
                    objectStatus.mStrokeMode = 3;
                    objectStatus.mImageSize = mImageSize;
                    objectStatus.mEnableStencil = false;
                    objectStatus.resizeImmediately();
                },
                    () -> afterCutoutApplied(newBound));
        });
    }

    /**
     * Works like stretch but does not queue a vertex update; its callers rebuild the vertices
     * themselves afterwards.
     */
    private void resetRect(RectF rect) {
        mClipRect.set(rect);
        mSceneRect.set(mClipRect);
        mTextureRatio = mClipRect.width() / -mClipRect.height();
    }

    /**
     * Bakes the erased result at the image size: the temporary rectangle draws this layer's
     * texture with stroke mode 1 and this layer's mask. Ratio 1 with the -1..1 rect makes resize
     * leave the scene equal to the clip. The border is refreshed afterwards.
     */
    public Completable applyEraser() {
        return applyResult(mImageSize.getWidth(), mImageSize.getHeight(), 1f, new PointF(0, 0), objectStatus -> {
            GLES20.glDeleteTextures(1, new int[]{objectStatus.mTextureId}, 0);
            objectStatus.mTextureId = mTextureId;
            objectStatus.mStrokeMaskTextureId = mStrokeMaskTextureId;
            objectStatus.mStrokeMode = 1;
            objectStatus.mImageSize = mImageSize;
            objectStatus.mTextureRatio = 1f;
            objectStatus.mEnableStencil = false;
            objectStatus.resize();
        }, this::updateBorderEffect);
    }

    /**
     * Bakes the effect into the main texture. The temporary rectangle gets the effect texture, and
     * because its stroke mode is 0, drawScene picks that texture with mEffectStrokeMode.
     * Afterwards this layer's effect texture, framebuffer and filter are deleted and auto tone is
     * cleared, so drawScene goes back to the plain main texture.
     */
    public Completable applyEffect() {
        return applyResult(mImageSize.getWidth(), mImageSize.getHeight(), 1f, new PointF(0, 0), objectStatus -> {
            GLES20.glDeleteTextures(1, new int[]{objectStatus.mTextureId}, 0);
            objectStatus.mTextureId = mTextureId;
            objectStatus.mEffectTextureId = mEffectTextureId;
            objectStatus.mImageSize = mImageSize;
            objectStatus.mTextureRatio = 1f;
            objectStatus.mEnableStencil = false;
            objectStatus.resizeImmediately();
        }, () -> {
            if (mEffectTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{mEffectTextureId}, 0);
            }
            if (mEffectFrameBufferId != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{mEffectFrameBufferId}, 0);
            }
            mEffectTextureId = 0;
            mEffectFrameBufferId = 0;
            if (mEffectFilter != null) {
                mEffectFilter.destroy();
                mEffectFilter = null;
            }
            mIsAutoTone = false;
        });
    }

    /**
     * Bakes the temporary adjust texture, which the temporary rectangle draws with stroke mode 8,
     * then deletes this layer's copy. applyResult zeroes the rectangle's mTempTextureId first, so
     * only this layer deletes it.
     */
    public Completable applyAdjust() {
        return applyResult(mImageSize.getWidth(), mImageSize.getHeight(), 1f, new PointF(0, 0), objectStatus -> {
            GLES20.glDeleteTextures(1, new int[]{objectStatus.mTextureId}, 0);
            objectStatus.mTextureId = mTextureId;
            objectStatus.mTempTextureId = mTempTextureId;
            objectStatus.mImageSize = mImageSize;
            objectStatus.mTextureRatio = 1f;
            objectStatus.mEnableStencil = false;
            objectStatus.resizeImmediately();
        }, () -> {
            if (mTempTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{mTempTextureId}, 0);
            }
            mTempTextureId = 0;
        });
    }

    public void setColor(int color) {
        convertColor(mColor, color);
    }

    /**
     * The key changes whenever mTextureId changes, for instance after applyResult.
     */
    public String getCacheKey() {
        return this.getClass().getSimpleName() + "_" + hashCode() + "_" + mTextureId;
    }

    /**
     * A non-null control frame is laid out at once from the clip rect and clip factors.
     */
    public void setControlObject(@Nullable GLControlObject controlObject) {
        mControlObject = controlObject;
        if (controlObject != null) {
            controlObject.setLayout(mClipRect, mClipFactors, false);
        }
    }
}
