package app.textbubble;

import app.appinfo.PfCommons;
import app.common.ImageUtils2;
import app.content.dao.MediaItem;
import app.typeset.FittedText;
import app.typeset.MatrixFactory;
import app.util.ResourceUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.view.MotionEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import com.torletro.youperfect.utility.CommonUtils;
import com.torletro.youperfect.widgetpool.textbubble.TextBubbleView;
import com.pf.common.utility.Log;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Renderer that draws a text bubble: its cached text, bitmaps, frame and handles.
 */
public class TextBubbleRenderer {

    // The name is used for TAG.
    private static final String TAG = "TextBubbleRenderer";

    // The buffer size limit of the bitmap data.
    public static final int maxBufferWidth;
    public static final int maxBufferHeight;

    // The size limit of the text cache bitmap.
    public static final int maxBufferSide;
    /**
     * Always equal to maxBufferSide.
     */
    public static final int maxBufferSideLimit;

    // The minimum rectangular dimension limit of the text bubble view.
    public static final int minBubbleWidth;
    public static final int minBubbleHeight;

    // The offset of a handle from the corner of the frame.
    public static final int handlePadding = ResourceUtils.getDimensionPixelSize(R.dimen.t12dp); // 12dp

    // The size of the handle graphics.
    public static final int handleSize = handlePadding * 2;

    // The cached rendering of the text.
    public Bitmap cacheBitmap;

    // android canvas elements for drawing.
    public Matrix contentMatrix, rotateMatrix, flipMatrix, translateMatrix, inverseMatrix;

    public Bitmap extraHandleBitmap, handleBitmap, bottomLeftHandleBitmap, baseBitmap, shadowBitmap;
    public RectF frameRect, topRightHandleRect, bottomLeftHandleRect, extraHandleRect;

    public Paint handlePaint, shadowPaint;

    public Paint boxPaint, boxPaintSelected;

    public Paint cachePaint;

    public float shadowRadius, shadowDx, shadowDy;
    public int shadowColor, blendMode, shadowMode;
    public Paint basePaint, outlinePaint, primaryTextPaint, secondaryTextPaint;

    // The flag to decide if the shadow is enabled.
    public boolean shadowEnabled;

    // The layout element for showing text.
    public FittedText textLayout;

    // The rectangular of the text box.
    public RectF textBox;
    // The rectangular of the mirror text box.
    public RectF mirrorTextBox;
    // The text information data.
    public String text, fontPath;
    // The typeface of the text.
    public Typeface typeface;
    // The size of the text.
    public int fontSize;
    // The gravity of the text layout.
    public int layoutGravity;

    // The matrix of the text.
    public Matrix textMatrix,mirrorMatrix;

    // The background color.
    public int backgroundColor;

    // The flag to decide if text is dirty or not.
    public boolean textDirty;

    // The mirrored flag to decide if text is mirrored.
    public boolean mirrored;

    // The flag to decide if the layout of text is dirty.
    public boolean layoutDirty;

    // The unscaled width of the bubble.
    public float baseWidth;
    // The unscaled height of the bubble.
    public float baseHeight;
    // The unscaled left position of the bubble.
    public float left;
    // The unscaled top position of the bubble.
    public float top;

    // The rotation value.
    public float rotation;
    // The scale value for changing size.
    public float scale;
    // The flag to decide if selected or not.
    public boolean selected;
    // The flag to decide if the rotation is locked or not.
    public boolean rotationLocked;
    // The flag to decide if the display of the additional handle is allowed.
    public boolean extraHandleEnabled;


    static {
        // Get screen size (w,h)
        int[] screenSize = CommonUtils.getScreenSize(PfCommons.getContext());
        // Twice the shorter screen side, e.g. a 1080x2340 screen gives 2160.
        int side = Math.min(screenSize[0], screenSize[1]) * 2;

        // Example: getMaxSize() 1600 and side 2160 give 1600; side 800 gives 800, then raised to
        // 1000 below.
        int bmpSide = Math.min(PhotoQuality.getMaxSize(), side);
        maxBufferWidth = Math.max(bmpSide, 1000);
        // The buffer is square.
        maxBufferHeight = maxBufferWidth;

        // Never smaller than MediaItem.getSizeLimit().
        maxBufferSide = Math.max(bmpSide, MediaItem.getSizeLimit());
        maxBufferSideLimit = maxBufferSide;

        // Resources are read during class initialization, so PfCommons.getContext() must be
        // available before this class is first used.
        minBubbleWidth = PfCommons.getContext().getResources().getDimensionPixelSize(R.dimen.text_bubble_min_width);
        minBubbleHeight = PfCommons.getContext().getResources().getDimensionPixelSize(R.dimen.text_bubble_min_height);
    }

    public static Paint createTextPaint(Paint.Style style) {
        final Paint paint = ImageUtils2.createPaint();
        paint.setStyle(style);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public final void rebuildTextLayout() {
        // With missing input, the previous textLayout is kept, but the matrices and cache are
        // still refreshed.
        if (textBox == null || text == null || typeface == null) {
            updateMatrices(true);
            return;
        }
        // updateMatrices must pick the same box for the same mirrored state.
        RectF realFittedBox  = mirrored ? mirrorTextBox : textBox;
        // Example: a box height of 100 gives minSize 20 and maxSize 42; a height of 300 gives 42
        // and 63. maxSize is never below minSize.
        float minSize = Math.min(42f, realFittedBox.height() / 5f);
        float maxSize = Math.max(42f, minSize * 1.5f);
        Log.debug(TAG, "createTextLayoutStatic, minSize (" + minSize + ") textMirrorBox(" + realFittedBox.height() + ")");
        // The layout is fitted in a 320x320 reference square; updateMatrices scales that square
        // back to the bubble size.
        textLayout = FittedText.create(320, 320, realFittedBox, text, typeface, maxSize, minSize, Layout.Alignment.ALIGN_CENTER);
        updateMatrices(true);
    }

    public void drawBitmapAt(Canvas canvas, Bitmap targetBitmap, Paint paint, float portraitWidth, float portraitHeight) {
        if (canvas == null || !ImageUtils2.isUsable(targetBitmap)) return;

        final Matrix matrix = MatrixFactory.centerRectMatrix(targetBitmap.getWidth(),
                targetBitmap.getHeight(),
                portraitWidth,
                portraitHeight);
        canvas.drawBitmap(targetBitmap, matrix, paint);
    }

    public final void renderWithShadow(Canvas canvas, RectF targetBox, Matrix localMatrix) {
        if (canvas == null || targetBox == null || textLayout == null) return;

        // Shadow layers persist on the Paint objects, so every call sets or clears both paints;
        // otherwise a shadow from an earlier state would remain.
        if (isShadowOnly()) {
            // Without shadow and base bitmaps, the shadow is set on a single paint.
            if (shadowMode == 0) {
                secondaryTextPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                primaryTextPaint.clearShadowLayer();
            } else {
                secondaryTextPaint.clearShadowLayer();
                primaryTextPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }
        } else {
            // Otherwise, we remove all shadow effects.
            secondaryTextPaint.clearShadowLayer();
            primaryTextPaint.clearShadowLayer();
        }

        // save/restore keeps localMatrix from leaking into the caller's canvas.
        canvas.save();
        canvas.concat(localMatrix);

        // outlinePaint is drawn after primaryTextPaint so it lands on top of the fill.
        if (blendMode == 0) {
            textLayout.draw(canvas, primaryTextPaint);
            textLayout.draw(canvas, outlinePaint);
        } else {
            if (shadowMode == 0) {
                textLayout.draw(canvas, secondaryTextPaint);
            } else {
                textLayout.draw(canvas, primaryTextPaint);
                textLayout.draw(canvas, outlinePaint);
                textLayout.draw(canvas, secondaryTextPaint);
            }
        }

        canvas.restore();
    }

    public boolean isInsideFrame(float localX, float localY) {
        final float[] pts = {localX, localY};
        // Undoes the rotation only; frameRect and the handle rects are stored in scaled, unrotated
        // coordinates that already include the left/top offset.
        inverseMatrix.mapPoints(pts);
        return frameRect.contains(pts[0], pts[1]);
    }

    public boolean isInsideTopRightHandle(float localX, float localY) {
        final float[] pts = {localX, localY};
        inverseMatrix.mapPoints(pts);
        return topRightHandleRect.contains(pts[0], pts[1]);
    }

    public boolean isInsideBottomLeftHandle(float localX, float localY) {
        final float[] pts = {localX, localY};
        inverseMatrix.mapPoints(pts);
        // Only counts when a base bitmap exists, matching what draw() shows.
        return bottomLeftHandleRect.contains(pts[0], pts[1]) && ImageUtils2.isUsable(baseBitmap);
    }

    public boolean isInsideExtraHandle(float localX, float localY) {
        if (extraHandleEnabled) {
            final float[] pts = {localX, localY};
            inverseMatrix.mapPoints(pts);
            return extraHandleRect.contains(pts[0], pts[1]) && ImageUtils2.isUsable(extraHandleBitmap);
        } else {
            return false;
        }
    }

    /**
     * Outer save applies rotation and inner save applies translation. The flip covers only the
     * shadow and base bitmaps, because mirroring of the cache comes from mirrorMatrix. Frame and
     * handles are drawn after the inner restore, in rotated space.
     */
    public void draw(Canvas canvas, boolean hideBorder) {

        canvas.save();
        canvas.concat(rotateMatrix);
        canvas.save();
        canvas.concat(translateMatrix);

        if (mirrored) {
            canvas.save();
            canvas.concat(flipMatrix);
        }

        if (isShadowBitmapVisible()) {
            drawBitmapAt(canvas, shadowBitmap, shadowPaint, baseWidth * scale, baseHeight * scale);
        }
        if (ImageUtils2.isUsable(baseBitmap)) {
            drawBitmapAt(canvas, baseBitmap, basePaint, baseWidth * scale, baseHeight * scale);
        }

        if (mirrored) {
            canvas.restore();
        }

        // If the text or the layout of this text bubble item is dirty, or the border is shown.
        if ((textDirty || layoutDirty || !hideBorder) && ImageUtils2.isUsable(cacheBitmap)) {
            drawBitmapAt(canvas, cacheBitmap, cachePaint, baseWidth * scale, baseHeight * scale);
        }

        canvas.restore();

        if (selected && !hideBorder) {
            // Float remainder: 180 gives 0, 90.5 gives 0.5, and -90 gives -0.0, which equals 0.
            boolean drawHighlight = rotationLocked && (rotation % 90 == 0);
            canvas.drawRect(frameRect, drawHighlight ? boxPaintSelected : boxPaint);
            // Handles are hidden while rotation is locked.
            if (!rotationLocked && extraHandleEnabled && ImageUtils2.isUsable(extraHandleBitmap)) {
                canvas.drawBitmap(extraHandleBitmap, null, extraHandleRect, handlePaint);
            }
            if (!rotationLocked && ImageUtils2.isUsable(handleBitmap)) {
                canvas.drawBitmap(handleBitmap, null, topRightHandleRect, handlePaint);
            }
            if (!rotationLocked && ImageUtils2.isUsable(baseBitmap) && ImageUtils2.isUsable(bottomLeftHandleBitmap)) {
                canvas.drawBitmap(bottomLeftHandleBitmap, null, bottomLeftHandleRect, handlePaint);
            }
        }

        canvas.restore();
    }

    public void onTouch(TextBubbleView textBubbleView, MotionEvent ev, float x, float y, RectF imageRect) {
        throw null;
    }

    public void setAlpha(int alpha) {
        // Example: 300 becomes 255 and -5 becomes 0.
        alpha = clampAlpha(alpha);
        boxPaint.setAlpha(alpha);
        boxPaintSelected.setAlpha(alpha);
        handlePaint.setAlpha(alpha);
    }

    public final boolean isShadowBitmapVisible() {
        return shadowEnabled && ImageUtils2.isUsable(shadowBitmap);
    }

    public final boolean isShadowOnly() {
        // True when a shadow is wanted but no shadow or base bitmap exists, so renderWithShadow
        // draws it as a paint shadow layer.
        return shadowEnabled && !ImageUtils2.isUsable(shadowBitmap) && !ImageUtils2.isUsable(baseBitmap);
    }

    public static int clampAlpha(int alpha) {
        if (alpha < 0) alpha = 0;
        else if (alpha > 255) alpha = 255;
        return alpha;
    }

    public int getLayoutGravity() {
        return layoutGravity;
    }

    public String getFontPath() {
        return fontPath;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public String getText() {
        return text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getShadowMode() {
        return shadowMode;
    }

    public boolean isDirty() {
        return textDirty || layoutDirty;
    }

    public void setText(String text, boolean isDirty, boolean clearChanges) {
        // Null becomes "", so rebuildTextLayout still builds a layout instead of skipping it.
        this.text = text == null ? "" : text;
        // clearChanges overrides isDirty; otherwise textDirty can only become true here, never
        // false.
        if (clearChanges) {
            textDirty = false;
        } else {
            textDirty = textDirty || isDirty;
        }
        rebuildTextLayout();
    }

    public void toggleMirrored() {
        mirrored = !mirrored;
        // Rebuilt because the fitted box switches between textBox and mirrorTextBox.
        rebuildTextLayout();
    }

    /**
     * Update the frame and handle rectangles and the drawing matrices, and optionally redraw the text cache.
     */
    public void updateMatrices(boolean updateCache) {
        float scaledInitX = this.left * scale;
        float scaledInitY = this.top * scale;
        float scaledWidth = this.baseWidth * scale;
        float scaledHeight = this.baseHeight * scale;

        frameRect.set(scaledInitX, scaledInitY, scaledInitX + scaledWidth, scaledInitY + scaledHeight);

        // Square of side handleSize centered on the frame's bottom-right corner; with
        // handlePadding 12 it spans corner-12 to corner+12.
        topRightHandleRect.set(scaledInitX + scaledWidth - handlePadding, scaledInitY + scaledHeight - handlePadding, scaledInitX + scaledWidth - handlePadding + handleSize, scaledInitY + scaledHeight - handlePadding + handleSize);
        // Centered on the frame's bottom-left corner.
        bottomLeftHandleRect.set(scaledInitX - handlePadding, scaledInitY + scaledHeight - handlePadding, scaledInitX - handlePadding + handleSize, scaledInitY + scaledHeight - handlePadding + handleSize);
        if (extraHandleEnabled) {
            // Centered on the top-left corner; while the extra handle is disabled, the rect keeps
            // its previous value.
            extraHandleRect.set(scaledInitX - handlePadding, scaledInitY - handlePadding, scaledInitX - handlePadding + handleSize, scaledInitY - handlePadding + handleSize);
        }
        if (textLayout != null) {
            // Resulting order: fit the layout into the 320 square, move the box center to the
            // origin, apply text or mirror matrix, move back, then scale 320 to the bubble size.
            contentMatrix.reset();
            if (mirrored) {
                contentMatrix.postConcat(mirrorMatrix);
            } else {
                contentMatrix.postConcat(textMatrix);
            }
            float centerTextX,centerTextY;
            if (mirrored) {
                centerTextX = mirrorTextBox.left + mirrorTextBox.width() / 2f;
                centerTextY = mirrorTextBox.top + mirrorTextBox.height() / 2f;
            }else {
                centerTextX = textBox.left + textBox.width() / 2f;
                centerTextY = textBox.top + textBox.height() / 2f;
            }
            // Text translation.
            final Matrix translateMatrix = MatrixFactory.centerRectMatrix(textLayout.getMaxWidth(), textLayout.getMaxHeight(), 320, 320);
            // Centering on the text box lets textMatrix or mirrorMatrix act about the box center.
            translateMatrix.postTranslate(-centerTextX, -centerTextY);
            contentMatrix.preConcat(translateMatrix);
            // Scale back to the bubble's width and height.
            final Matrix restoreMatrix = MatrixFactory.centerRectMatrix(320, 320, baseWidth * scale, baseHeight * scale);
            restoreMatrix.preTranslate(centerTextX, centerTextY);
            contentMatrix.postConcat(restoreMatrix);
        }

        final float halfWidth = baseWidth * scale / 2;
        final float halfHeight = baseHeight * scale / 2;
        final float initX = left * scale;
        final float initY = top * scale;

        // Create rotation matrix and inverse matrix.
        final float centerRotationX = initX + halfWidth;
        final float centerRotationY = initY + halfHeight;

        // Rotates about the bubble center: move the center to the origin, rotate, move back.
        rotateMatrix.reset();
        rotateMatrix.postTranslate(-centerRotationX, -centerRotationY);
        rotateMatrix.postRotate(rotation);
        rotateMatrix.postTranslate(centerRotationX, centerRotationY);

        flipMatrix.reset();
        // Uses half sizes rather than the rotation center because the flip is applied after
        // translateMatrix, in the bubble's own 0..width space.
        flipMatrix.postTranslate(-halfWidth, -halfHeight);
        flipMatrix.postScale(-1f, 1f);
        flipMatrix.postTranslate(halfWidth, halfHeight);

        // Exact inverse of rotateMatrix; the two must change together or hit tests drift.
        inverseMatrix.reset();
        inverseMatrix.postTranslate(-centerRotationX, -centerRotationY);
        inverseMatrix.postRotate(-rotation);
        inverseMatrix.postTranslate(centerRotationX, centerRotationY);

        // This is the field; the local of the same name above is scoped to the textLayout block.
        translateMatrix.reset();
        translateMatrix.postTranslate(initX, initY);

        // Create text cache
        if (   !updateCache
                || baseWidth <= 0
                || baseHeight <= 0
                || scale <= 0)
            return;

        // Truncated toward zero, e.g. 100.7 becomes 100.
        final int bw = (int)(baseWidth * scale);
        final int bh = (int)(baseHeight * scale);

        // At or above the limit, no new cache is made and the previous cacheBitmap stays.
        if (bw >= maxBufferSideLimit || bh >= maxBufferSide) {

            return;
        }
        ImageUtils2.recycleSafely(cacheBitmap);
        // Cleared first so a failing allocation never leaves a reference to the recycled bitmap.
        cacheBitmap = null;
        cacheBitmap = ImageUtils2.createBitmapSafe(bw, bh, Bitmap.Config.ARGB_8888);
        if (mirrored) {
            Canvas canvas = new Canvas(cacheBitmap);
            // Uses the contentMatrix built above; if textLayout is null, renderWithShadow returns
            // early and the cache stays blank.
            renderWithShadow(canvas, mirrorTextBox, contentMatrix);
        } else {
            Canvas canvas = new Canvas(cacheBitmap);
            renderWithShadow(canvas, textBox, contentMatrix);
        }
    }
}
