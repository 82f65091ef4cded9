/*
 * Keeps a text-bubble layer that owns up to two child clips: a text clip showing the model's
 * rendered text bitmap and a rotatable bubble clip showing the template's bubble image, while this
 * clip's own image comes from the model's bubble bitmap. applyTemplate resizes the clip rect for
 * the template ratio, then updates, creates or releases each child; creation and release of
 * children go through runOnDraw, so their GL work happens inside the next draw. Size changes,
 * pinch scaling, rect moves and undo/redo states feed the TextBubbleModel, and refreshImage and
 * refreshTexture push its bitmaps back into the textures and request a render. The object
 * registers with the font registry when built and unregisters in onRelease.
 */
package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import common.Clearable;
import app.common.DialogManager;
import app.common.FloatSize;
import app.common.ImageUtils2;
import app.common.IntSize;
import app.effect.slider.TextBubbleModel;
import app.gl2.TextureFramebuffer;
import app.layer.LayerListener;
import app.layer.ObjectState;
import app.util.ResourceUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.torletro.youperfect.pfphotoedit.datastruct.IconPosition;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import com.torletro.youperfect.textbubble.utility.TextBubbleParser;
import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import app.font.FontRegistry;

import org.jetbrains.annotations.NotNull;

import datastruct.PositionState;
import datastruct.SavedObjectInfo;
import datastruct.TextState;

public class TextBubbleClip extends PhotoClip implements FontRegistry.Listener {
    public boolean needsRefresh;
    public boolean showCancel = true;
    public boolean isOriginalRatio;
    /**
     * Is 2 for the default layout and 1 when the template's ratio is exactly 1.0; updateClipRect
     * sets it, and the sizing, pinch and icon code branch on these two values.
     */
    public double templateRatio = 2;
    /**
     * Horizontal scale handed to the model; applyPinchScale keeps it between 0.1 and 4, and
     * updateClipRect resets it to 1.
     */
    public float mScale = 1F;
    /**
     * Follows whether the template names a bubble image path, even when that bitmap then proves
     * unusable.
     */
    public boolean hasBubbleImage;

    public final TemplateResourceHolder resourceHolder = new TemplateResourceHolder();
    public final Matrix mRectMatrix = new Matrix();
    public final TextBubbleModel mTemplateEditor = new TextBubbleModel();

    public final FloatSize mFrameSize;
    public final FloatSize mOriginalSize;

    public TextBubbleClip(Context context, RectF rect, FloatSize frameSize, FloatSize originalSize) {
        super(context, rect);
        mFrameSize = frameSize;
        mOriginalSize = originalSize;
        FontRegistry.getInstance().register(this);
    }

    public PhotoClip textClip;
    public RotatablePhotoClip bubbleClip;

    private void initTextClip(){
        textClip = new PhotoClip(mContext, mClipRect);
        textClip.init(mProjectionRect);
    }

    /**
     * Runs from a runOnDraw task inside draw, and the control object is laid out on the bubble's
     * rect rather than on this clip's rect.
     */
    private void initBubbleClip(RectF rect, Bitmap bitmap, float rotation){
        bubbleClip = new RotatablePhotoClip(mContext, rect);
        bubbleClip.init(mProjectionRect);
        bubbleClip.setImage(bitmap, true);
        bubbleClip.setOffset(rotation);
        if(mControlObject != null) {
            mControlObject.setLayout(bubbleClip.mClipRect, bubbleClip.mClipFactors, isHighlight());
        }
    }

    /**
     * Callback of the input dialog: the entered string becomes the model's source text, and
     * showCancel is cleared before later dialogs receive it.
     */
    private boolean applyTemplatePath(LayerListener listener, String path) {
        mTemplateEditor.setSourceText(path);
        refreshImage();
        showCancel = false;
        if (listener != null)
            listener.onLayerChanged(this);
        return true;
    }

    public final void updateIconState() {
        if (mControlObject != null) {
            // Edges depend on the default ratio 2 and on having no bubble image, and the LB icon
            // is enabled only for ratio-1 templates that have a bubble bitmap.
            mControlObject.setEdgeVisibility(templateRatio == 2, !hasBubbleImage);
            mControlObject.setIconEnabled(IconPosition.LB, isOriginalRatio);
        }
    }

    /**
     * Order matters: updateClipRect sets mClipRect and templateRatio before the text and bubble
     * steps size their children from mClipRect, and isOriginalRatio is computed afterwards from
     * the new templateRatio.
     */
    public void applyTemplate(@Nullable TextBubbleTemplate template, boolean refresh) {
        if (template == null) {
            template = TextBubbleParser.getDefaultTemplate();
        }
        mTemplateEditor.setTemplate(template);
        updateClipRect(template);
        updateTextTemplate(template);
        updateBubbleTemplate(template);
        if (refresh) {
            refreshImage();
            refreshTexture();
        }
        isOriginalRatio = mTemplateEditor.hasBubbleBitmap() && templateRatio == 1;
        updateIconState();
    }

    public void refreshImage() {
        setImage(mTemplateEditor.getBubbleBitmap(), true);
        stretch();
        requestRender();
    }

    // Maps the rect through the matrix with its y axis flipped.
    public final void mapFlippedRect(RectF rect, Matrix matrix) {
        // Negating top and bottom lets Matrix.mapRect work on a y-down rect; mapRect returns a
        // sorted rect, so negating again puts top back above bottom in this y-up layout.
        rect.top *= -1;
        rect.bottom *= -1;
        matrix.mapRect(rect);
        rect.top *= -1;
        rect.bottom *= -1;
    }

    public void applyScaleByDistance(float dim, float distance) {
        float w = Math.abs(mClipRect.width());
        float h = Math.abs(mClipRect.height());
        // Sets the target pixel size to the clip's longer side divided by dim and multiplied by
        // distance, capped at half the multilayer texture limit; for example, a 400-wide clip with
        // dim 200 and distance 300 gives 600.
        int outcome = (int) Math.min(PhotoQuality.getMaxTextureSize(PhotoQuality.TextureType.MULTILAYER) / 2, (Math.max(w, h) / dim * distance));
        // A result below 1 truncates to zero or less and skips both the resize and the refresh.
        if (outcome > 0) {
            if (templateRatio == 1) {
                mTemplateEditor.setSize(outcome, outcome);
            } else {
                float ratio = mTemplateEditor.getSizeRatio();
                // The longer side gets outcome; for example, outcome 600 with ratio 2 sets 600 by
                // 300, and with ratio 0.5 sets 300 by 600.
                if (ratio > 1) {
                    mTemplateEditor.setSize(outcome, (int) (outcome / ratio));
                } else {
                    mTemplateEditor.setSize((int) (outcome * ratio), outcome);
                }
            }
            refreshImage();
            refreshTexture();
        }
    }

    public void applyPinchScale(float dim, float distance, float pinchScale) {
        // Square templates ignore pinch scaling.
        if (templateRatio == 1)
            return;
        float w = Math.abs(mClipRect.width());
        float h = Math.abs(mClipRect.height());
        int outcome = (int) Math.min(PhotoQuality.getMaxTextureSize(PhotoQuality.TextureType.MULTILAYER) / 2, (Math.max(w, h) / dim * distance));
        if (outcome > 0) {
            // The compound assignment first stores the unclamped product in mScale, and the clamp
            // to 0.1 to 4 then overwrites it.
            mScale = Math.min(4, Math.max(0.1F, mScale*=pinchScale));
            mTemplateEditor.setHorizontalScale(mScale);
            // Takes the aspect from the frame size stretched by mScale, not from the model; for
            // example, a 200 by 100 frame at scale 1.5 gives a ratio of 3.
            float ratio = mFrameSize.getWidth() * mScale / mFrameSize.getHeight();
            if (ratio > 1) {
                mTemplateEditor.setSize(outcome, (int) (outcome / ratio));
            } else {
                mTemplateEditor.setSize((int) (outcome * ratio), outcome);
            }
        }
        // Refreshes even when outcome is not positive, unlike applyScaleByDistance.
        refreshImage();
        refreshTexture();
    }

    public final void updateClipRect(@Nullable TextBubbleTemplate template) {
        double ratio = 2d;
        // Only an exact ratio of 1.0 selects the square layout; any other value, or a null
        // template, keeps 2.
        if (template != null && template.ratio == 1.0) {
            ratio = 1;
        }
        float centerX = mClipRect.centerX();
        float centerY = mClipRect.centerY();
        float width;
        float height;
        if (ratio == 1) {
            width = mOriginalSize.getWidth();
            height = mOriginalSize.getHeight();
        } else if (mTemplateEditor.hasNoFrame()) {
            width = mFrameSize.getWidth();
            height = mFrameSize.getHeight();
        } else {
            float originalRatio = mTemplateEditor.getAspectRatio();
            // Half the frame's longer side becomes the half-width, and the height follows the
            // model's aspect ratio; for example, a 300 by 200 frame with aspect 1.5 gives
            // half-sizes 150 and 100.
            width = Math.max(mFrameSize.getWidth(), mFrameSize.getHeight()) / 2F;
            height = width / originalRatio;
        }
        // Width and height are half-extents around the old center, and the rect is kept y-up with
        // top above bottom, so the full clip is twice each value.
        mClipRect.set(new RectF(-width + centerX, height + centerY, width + centerX, -height + centerY));
        mScale = 1F;
        templateRatio = ratio;
    }

    @Override
    public void applyObjectInfo(@NotNull SavedObjectInfo savedObjectInfo) {
        if (savedObjectInfo instanceof TextState) {
            TextState state = (TextState) savedObjectInfo;
            applyTemplate(state.getTemplate(), false);
            // The saved model state is applied after the template, so the template's resets of
            // size and scale do not overwrite it.
            mTemplateEditor.applyState(state.getState());
        }
        super.applyObjectInfo(savedObjectInfo);
    }

    @Override
    public TextureRectangle createInstance(Context context) {
        try {
            // Reflection finds the runtime class's public constructor with this signature so
            // copies keep their type; if none exists or it throws, a plain TextureRectangle of the
            // same rect is returned.
            Constructor<?> constructor = getClass().getConstructor(Context.class, RectF.class, FloatSize.class, FloatSize.class);
            return (TextureRectangle) constructor.newInstance(context, getRect(), mFrameSize, mOriginalSize);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException ignored) {

        }
        return new TextureRectangle(context, getRect());
    }

    @Override
    public void setControlObject(@Nullable GLControlObject controlObject) {
        super.setControlObject(controlObject);
        updateIconState();
    }

    public final void updateTextTemplate(@Nullable TextBubbleTemplate template) {
        // With non-empty text, an existing text clip only gets its rect updated in the next draw;
        // otherwise the clip is created and filled there.
        if (template != null && !TextUtils.isEmpty(template.text)) {
            if(textClip != null) {
                runOnDraw(this::updateTextRect);
            } else {
                runOnDraw(() -> {
                    initTextClip();
                    refreshTexture();
                });
            }
            // Also runs right away, but changes a texture only if the text clip already exists; a
            // new clip gets its texture from the queued task.
            refreshTexture();
        } else if (textClip != null) {
            // Clears the field now and defers release to draw, so the next draw no longer draws
            // this child and its GL deletion happens during drawing.
            GLRenderObject textClip = this.textClip;
            this.textClip = null;
            runOnDraw(textClip::release);
        }
    }

    public final void updateBubbleTemplate(@Nullable TextBubbleTemplate template) {
        if (template != null && !TextUtils.isEmpty(template.bubbleImagePath)) {
            hasBubbleImage = true;
            Bitmap bitmap = template.getBubbleBitmap();
            if (!ImageUtils2.isUsable(bitmap)) {
                return;
            }
            // The box starts at 30% of the clip's width and height, and one side is then
            // recomputed from the bitmap's aspect ratio.
            float w = mClipRect.width() * 0.3F;
            float h = mClipRect.height() * 0.3F;
            float imageRatio = bitmap.getWidth() / (float) bitmap.getHeight();
            float boundaryRatio = w / h;
            if (imageRatio > boundaryRatio) {
                h = w / imageRatio;
            } else {
                w = h * imageRatio;
            }
            // Negates the template angle, adds 90 and adds 360 before the modulo to avoid a
            // negative remainder; for example, 30 gives 60 and 120 gives 330.
            float rotation = (-1 * template.bubbleRotation + 90 + 360) % 360;
            RectF rect = new RectF(-w / 2, h / 2, w / 2, -h / 2);
            // Centers the box horizontally on the clip and puts its top edge at the clip's center
            // y; preUpdateVertexCoordinates keeps this same anchoring when the clip moves.
            rect.offset(mClipRect.centerX(), mClipRect.centerY() - rect.top);
            if (bubbleClip != null) {
                bubbleClip.setRect(rect);
                // An existing bubble clip is updated immediately; only creation is deferred to
                // draw.
                bubbleClip.setImage(bitmap, true);
                bubbleClip.setOffset(rotation);
            } else {
                runOnDraw(() -> initBubbleClip(rect, bitmap, rotation));
            }
        } else {
            if (bubbleClip != null) {
                GLRenderObject bubbleClip = this.bubbleClip;
                this.bubbleClip = null;
                runOnDraw(bubbleClip::release);
            }
            hasBubbleImage = false;
        }
    }

    @Override
    public void onDraw(int textureId, boolean needGlobalApply, TextureFramebuffer previewFBO) {
        // Draws the children first with this clip's stored matrix; each child's draw switches
        // program and disables its attribute, so this clip's own program, matrix and attribute are
        // bound again below.
        if (textClip != null) {
            textClip.draw(textureId, mMvpMatrix, mMvpMatrix, needGlobalApply, previewFBO);
        }
        // hasBubbleImage can already be true while bubbleClip is still null, until its queued
        // creation runs.
        if (hasBubbleImage && bubbleClip != null) {
            bubbleClip.draw(textureId, mMvpMatrix, mMvpMatrix, needGlobalApply, previewFBO);
        }

        GLES20.glUseProgram(mProgram);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMvpMatrix, 0);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDINATES_PER_VERTEX, GLES20.GL_FLOAT, false, VERTEX_STRIDE, mVertexBuffer);
        super.onDraw(textureId, needGlobalApply, previewFBO);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        if (textClip != null) {
            textClip.release();
            textClip = null;
        }
        if (bubbleClip != null) {
            bubbleClip.release();
            bubbleClip = null;
        }
        mTemplateEditor.recycleBitmaps();
        resourceHolder.clearResources();
        FontRegistry.getInstance().unregister(this);
    }

    // Sets mRectMatrix to map origin onto target with the y axis flipped.
    public final void mapRectTransform(RectF origin, RectF target) {
        mRectMatrix.reset();
        // Both rects are flipped into y-down form for setRectToRect and then flipped back, so
        // callers see them unchanged.
        origin.top *= -1;
        origin.bottom *= -1;
        target.top *= -1;
        target.bottom *= -1;
        mRectMatrix.setRectToRect(origin, target, Matrix.ScaleToFit.FILL);
        origin.top *= -1;
        origin.bottom *= -1;
        target.top *= -1;
        target.bottom *= -1;
    }

    @Override
    public void preUpdateVertexCoordinates() {
        super.preUpdateVertexCoordinates();
        if (mControlObject != null && bubbleClip != null) {
            // Re-anchors the bubble to the moved clip (centered in x, top edge at center y) and
            // copies this clip's rotation before the control object is laid out on the bubble.
            bubbleClip.mClipRect.offset(mClipRect.centerX() - bubbleClip.mClipRect.centerX(), mClipRect.centerY() - bubbleClip.mClipRect.top);
            bubbleClip.stretch();
            bubbleClip.setClipRotation(mClipFactors.rotation);
            mControlObject.setLayout(bubbleClip.mClipRect, bubbleClip.mClipFactors, isHighlight());
        }
        if (textClip != null) {
            textClip.setClipRotation(mClipFactors.rotation);
            textClip.setRectWithStretch(mClipRect);
        }
    }

    public void resetTemplate() {
        mTemplateEditor.reset();
        refreshImage();
    }

    @Override
    public void redo(@Nullable ObjectState state) {
        if(state instanceof TextState) {
            applyObjectInfo((TextState) state);
        } else {
            super.redo(state);
        }
    }

    @Override
    public @NotNull SavedObjectInfo saveObjectInformation() {
        TextState state = (TextState) super.saveObjectInformation();
        state.setTemplate(mTemplateEditor.getTemplate());
        state.setFrameSize(mFrameSize);
        state.setOriginalSize(mOriginalSize);
        state.setState(mTemplateEditor.getState());
        return state;
    }

    @Override
    public SavedObjectInfo createRectangleObjectStatus() {
        return new TextState();
    }

    @Override
    public @NonNull PositionState savePosition() {
        return new PositionState()
                .setScale(mScale)
                .setSize(mTemplateEditor.getSize())
                .setMirrored(mTemplateEditor.isMirrored())
                .setClipRect(mClipRect)
                .setClipFactors(mClipFactors)
                .setSceneRect(mSceneRect)
                .setSceneFactors(mSceneFactors)
                .setStencilRect(mStencilRect)
                .setStencilFactors(mStencilFactors);
    }

    @Override
    public void setRect(RectF rect) {
        // Computes the old-to-new matrix before super.setRect changes mClipRect, and moves the
        // bubble rect by it so the bubble keeps its relative place and size.
        mapRectTransform(mClipRect, rect);
        if (bubbleClip != null)
            mapFlippedRect(bubbleClip.mClipRect, mRectMatrix);
        super.setRect(rect);
    }

    @Override
    public void setRectWithStretch(RectF rect) {
        mapRectTransform(mClipRect, rect);
        if (bubbleClip != null)
            mapFlippedRect(bubbleClip.mClipRect, mRectMatrix);
        super.setRectWithStretch(rect);
    }

    @Override
    public void setUpPositionStatusImp(@NonNull PositionState status) {
        if (status instanceof PositionState) {
            PositionState state = (PositionState) status;
            setScaleValue(state.getScale());
            IntSize trustedSize = state.getSize();
            // Restores the size and mirroring before the parent applies the position and before
            // the refresh below, so the regenerated bitmaps use them.
            mTemplateEditor.setSize(trustedSize.readWidth(), trustedSize.readHeight());
            mTemplateEditor.setMirrored(state.isMirrored());
        }
        super.setUpPositionStatusImp(status);
        refreshImage();
        refreshTexture();
    }

    @Override
    public void undo(@Nullable ObjectState state) {
        if(state instanceof TextState) {
            applyObjectInfo((TextState) state);
        } else {
            super.undo(state);
        }
    }

    public void setScaleValue(float value) {
        mScale = value;
        mTemplateEditor.setHorizontalScale(mScale);
    }

    public void showTemplateDialog(@Nullable LayerListener listener) {
        String key = mTemplateEditor.hasText() ? mTemplateEditor.getText() : ResourceUtils.getString(R.string.scene_template_default_string);
        // Prefills the dialog with the current text, or with the default template string when the
        // model has none.
        DialogManager.showInputDialog(mContext, key,
                ResourceUtils.getString(R.string.scene_template_default_string),
                mContext.getString(R.string.dialog_Ok),
                x -> applyTemplatePath(listener, x),
                showCancel);
    }

    public void refreshTexture() {
        Bitmap bitmap = mTemplateEditor.getTextBitmap();
        if (bitmap != null && textClip != null) {
            textClip.setImage(bitmap, true);
            textClip.stretch();
        }
        // Requests a render even when there is no text bitmap or text clip.
        requestRender();
    }

    private void updateTextRect() {
        textClip.setRect(mClipRect);
    }

    public void applyTemplateAndRefresh(@Nullable TextBubbleTemplate template) {
        applyTemplate(template, true);
    }

    @Override
    public boolean needCacheTexture() {
        return false;
    }

    public RotatablePhotoClip getBubbleClip() {
        return bubbleClip;
    }

    /**
     * Holds subscriptions tied to this clip; clearResources disposes the composite and clears the
     * cache map under the holder's own lock, and onRelease calls it.
     */
    public static class TemplateResourceHolder implements Clearable {

        public CompositeDisposable disposable;
        public final Map<String, Disposable> cache = new HashMap<>();

        public synchronized void clearResources() {
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
            cache.clear();
        }
    }

    public boolean isFlagSet() {
        return needsRefresh;
    }
}
