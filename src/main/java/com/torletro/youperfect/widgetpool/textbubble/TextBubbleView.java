/*
 * Draws and edits a stack of TextBubbleRenderer objects inside an aspect-fitted area of the view.
 * updateContentPosition computes fitRect in view coordinates, and contentRect and contentRadius in
 * fitRect-local coordinates; onDraw and onTouch both shift into that local space, so drawing and
 * hit tests agree. The bubbles list is the drawing order, last on top. On ACTION_DOWN the topmost
 * hit bubble becomes selectedBubble, and later events go to that bubble and to a GestureDetector
 * that handles taps on its handles and frame. The getCurrent* methods read values from the bubble
 * chosen by selectedIndex, falling back to the last bubble.
 */
package com.torletro.youperfect.widgetpool.textbubble;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youperfect.utility.CommonUtils;
import com.pf.common.utility.Log;

import app.appinfo.PfCommons;
import app.common.DialogManager;
import app.common.ImageFitUtils;
import app.common.ImageUtils2;
import app.textbubble.TextBubbleRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TextBubbleView extends View implements View.OnTouchListener {

    /**
     * Pixel inset of contentRect from each edge of fitRect; if the resource lookup throws, the
     * built-in default stays.
     */
    public static final int bubbleMargin;

    static {
        int margin = 0x1e;
        try {
            margin = PfCommons.getAppContext().getResources().getDimensionPixelSize(R.dimen.text_bubble_margin);
        } catch (Exception e) {
            // keep the default margin
        }
        bubbleMargin = margin;
    }

    /**
     * Starts at 320 and is replaced by half the shorter side of fitRect once updateContentPosition
     * succeeds.
     */
    public float contentRadius = 320.0F;
    /**
     * Area in view coordinates where bubbles are drawn and touched; its left and top are the
     * offset for local coordinates.
     */
    public RectF fitRect;
    public RectF contentRect;
    public Bitmap rotateIcon;
    public Bitmap flipVerticalIcon;
    public Bitmap flipHorizontalIcon;
    public Bitmap deleteIcon;

    public TextBubbleRenderer selectedBubble = null;
    /**
     * Index into bubbles used by the getCurrent* methods; -1 means none, and then the last bubble
     * is used.
     */
    public int selectedIndex = -1;
    /**
     * Order is drawing order: later entries are drawn over earlier ones and win hit tests in
     * onTouch.
     */
    public List<TextBubbleRenderer> bubbles;
    public AnimatorSet animator = null;
    public String lastText = null;
    /**
     * Read by getCurrentFontName with the current bubble as key; a bubble with no entry gives
     * null.
     */
    public Map<TextBubbleRenderer, String> bubbleFonts; // font name of each bubble
    public Map<String, ArrayList<TextBubbleRenderer>> fontBubbles;

    public GestureDetector gestureDetector;
    public int aspectWidth;
    public int aspectHeight;
    public int maxBubbleCount = 1;
    public boolean reorderZIndex = false;
    /**
     * When true, tapping a selected bubble's frame does not open the text dialog.
     */
    public boolean isSticker = false;

    public TextBubbleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Return the current edited bubble to let outer function to do changes.
     */
    private TextBubbleRenderer getCurrentTextBubble() {
        // An out-of-range selectedIndex is reset to -1 here, so later calls go straight to the
        // fallback: the last, topmost bubble, or null if the list is empty.
        final int size = bubbles.size();
        if (selectedIndex >= 0 && selectedIndex < size) {
            return bubbles.get(selectedIndex);
        } else {
            selectedIndex = -1;
            return size > 0 ? bubbles.get(size - 1) : null;
        }
    }

    /**
     * Gives -1 both when nothing is selected and when selectedBubble is no longer in the list.
     */
    private int getCurrentTextBubbleIndex(){
        if(selectedBubble == null){
            return -1;
        }
        return bubbles.indexOf(selectedBubble);
    }

    private void loadIcons() throws Exception {
        Resources res = getResources();
        rotateIcon = ImageUtils2.decodeResource(res, R.drawable.btnl_rotate_control_n);
        flipVerticalIcon = ImageUtils2.decodeResource(res, R.drawable.btnl_flip_control_n);
        flipHorizontalIcon = ImageUtils2.decodeResource(res, R.drawable.btnl_flip_control_n);
        deleteIcon = ImageUtils2.decodeResource(res, R.drawable.btnl_del_contro_n);
    }

    /**
     * Always returns true, so the dialog's validator accepts any text, an empty string included.
     */
    private boolean applyText(TextBubbleRenderer bubble, String text) {
        lastText = text;
        bubble.setText(text, true, false);
        invalidate();
        return true;
    }

    public void updateContentPosition() {
        // Needs a laid-out view and a positive aspect; otherwise it only logs and leaves the
        // earlier rectangles in place.
        if (getWidth() > 0 && getHeight() > 0 && aspectWidth > 0 && aspectHeight > 0) {
            fitRect = ImageFitUtils.fitRectInside(getWidth(), getHeight(), aspectWidth, aspectHeight);
            // contentRect is local to fitRect, inset by bubbleMargin; e.g. a 600x400 fitRect with
            // margin 30 gives (30, 30, 570, 370) and contentRadius 200.
            contentRect.set(bubbleMargin, bubbleMargin, fitRect.width() - bubbleMargin, fitRect.height() - bubbleMargin);
            // When fitRect is narrower than two margins, left exceeds right, e.g. width 40 with
            // margin 30 gives 30..10; sort swaps them to 10..30.
            contentRect.sort();
            contentRadius = Math.min(fitRect.width(), fitRect.height()) / 2.0f;
            invalidate();
        } else {
            Log.error("TextBubbleView", "calculateContentPosition() some parameter is <= 0.");
        }
    }

    public int getCurrentBgOpacity() {
        TextBubbleRenderer bubble = getCurrentTextBubble();
        if (bubble == null) {
            return 100;
        }
        // Scales a 0 to 255 value to a percent, truncating; e.g. 128 gives 50. The same scaling is
        // used by the two text opacity getters below.
        return (int) (bubble.getLayoutGravity() / 255.0 * 100);
    }

    public int getCurrentFillColor() {
        TextBubbleRenderer bubble = getCurrentTextBubble();
        if (bubble == null) {
            return Color.TRANSPARENT;
        }
        return bubble.getBlendMode();
    }

    public String getCurrentFontName() {
        TextBubbleRenderer bubble = getCurrentTextBubble();
        if (bubble == null) {
            return null;
        }
        return bubbleFonts.get(bubble);
    }

    public int getCurrentStrokeColor() {
        TextBubbleRenderer bubble = getCurrentTextBubble();
        if (bubble == null) {
            return Color.TRANSPARENT;
        }
        return bubble.getShadowMode();
    }

    public String getCurrentTemplateName() {
        TextBubbleRenderer bubble = getCurrentTextBubble();
        if (bubble == null) {
            return null;
        }
        return bubble.getFontPath();
    }


    public int getCurrentTextFillOpacity() {
        TextBubbleRenderer bubble = getCurrentTextBubble();
        if (bubble == null) {
            return 100;
        }
        return (int) (bubble.getFontSize() / 255.0 * 100);
    }

    public int getCurrentTextStrokeOpacity() {
        TextBubbleRenderer bubble = getCurrentTextBubble();
        if (bubble == null) {
            return 100;
        }
        return (int) (bubble.getBackgroundColor() / 255.0 * 100);
    }

    /**
     * Does nothing unless an animation is running; onTouch passes false, so a touch stops the
     * animation but keeps the selection.
     */
    public final void cancelAnimation(boolean cancelSelectedObject) {
        if (animator != null) {
            animator.cancel();
            animator = null;
            finishEditing(cancelSelectedObject);
        }
    }

    /**
     * Clears the selected flag on every bubble and selectedBubble, but leaves selectedIndex
     * unchanged.
     */
    public final void deselectAll() {
        selectedBubble = null;
        for (TextBubbleRenderer bubble : bubbles) {
            bubble.setSelected(false);
        }
    }

    /**
     * Uses the same fallback as getCurrentTextBubble, so with no valid selectedIndex the topmost
     * bubble gets selected.
     */
    public final void selectCurrentBubble() {
        selectedBubble = getCurrentTextBubble();
        if (selectedBubble != null) {
            selectedBubble.setSelected(true);
            invalidate();
        }
    }

    public final void init() {
        // In the layout editor nothing is created; onDraw also returns early there, so the null
        // fields are never read.
        if (isInEditMode()) {
            return;
        }

        fitRect = new RectF();
        contentRect = new RectF();
        bubbles = new LinkedList<>();

        loadIconsAsync();

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Tap coordinates are made local to fitRect to match the bubble's hit tests.
                float x = e.getX() - fitRect.left;
                float y = e.getY() - fitRect.top;

                if (selectedBubble != null) {
                    // A tap on the extra handle removes the selected bubble, then falls through to
                    // return false.
                    if (selectedBubble.isInsideExtraHandle(x, y)) {
                        removeCurrentBubble();
                    } else if (selectedBubble.isInsideBottomLeftHandle(x, y)) {
                        selectedBubble.toggleMirrored();
                        invalidate();
                        return true;
                    } else if (selectedBubble.isInsideFrame(x, y) && !isSticker) {
                        showTextEditDialog(selectedBubble);
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });
        bubbleFonts = new HashMap<>();
        fontBubbles = new HashMap<>();

        setOnTouchListener(this);
    }

    /**
     * Checks only the three handles of the selected bubble, not its frame.
     */
    public final boolean isTouchingSelected(float x, float y) {
        return selectedBubble != null
                && (selectedBubble.isInsideTopRightHandle(x, y)
                || selectedBubble.isInsideBottomLeftHandle(x, y)
                || selectedBubble.isInsideExtraHandle(x, y));
    }

    /**
     * The frame test runs only when no handle is hit.
     */
    public final boolean isTouchingAnyBubble(float x, float y) {
        return isTouchingSelected(x, y) || selectedBubble.isInsideFrame(x, y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }

        // Clipping to fitRect and translating to its corner lets each bubble draw in the same
        // local coordinates used for touches.
        canvas.save();
        canvas.clipRect(fitRect);
        canvas.translate(fitRect.left, fitRect.top);
        for (TextBubbleRenderer bubble : bubbles) {
            bubble.draw(canvas, false);
        }
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateContentPosition();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch event stops a running animation first, keeping the current selection.
        cancelAnimation(false);

        float x = event.getX() - fitRect.left;
        float y = event.getY() - fitRect.top;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            TextBubbleRenderer previousSelectedBubble = selectedBubble;

            if (fitRect.contains(event.getX(), event.getY())) {
                int targetBubbleIndex = -1;
                // This local shadows the field; it is the position of selectedBubble in the list,
                // while the field is written below through this.selectedIndex.
                int selectedIndex = getCurrentTextBubbleIndex();
                // Computed before deselectAll clears selectedBubble, so handle hits on the
                // previous selection still count.
                boolean touchingSelected = isTouchingSelected(x, y);
                // Scans from the top of the stack down so the first hit is the visible one; only
                // the selected bubble also counts a hit on its handles.
                for (int i = bubbles.size() - 1; i >= 0; i--) {
                    TextBubbleRenderer bubble = bubbles.get(i);
                    if (i > selectedIndex) {
                        if (bubble.isInsideFrame(x, y)) {
                            targetBubbleIndex = i;
                            break;
                        }
                    } else if (i == selectedIndex) {
                        if (bubble.isInsideFrame(x, y) || touchingSelected) {
                            targetBubbleIndex = i;
                            break;
                        }
                    } else {
                        if (bubble.isInsideFrame(x, y)) {
                            targetBubbleIndex = i;
                            break;
                        }
                    }
                }

                // Flags are cleared on all bubbles, but selectedBubble is restored so the
                // comparison with the hit bubble below still works.
                deselectAll();
                selectedBubble = previousSelectedBubble;

                // A tap on empty space selects the fallback bubble only if nothing was selected
                // before; otherwise it clears the selection.
                if (targetBubbleIndex == -1) {
                    if (previousSelectedBubble == null) {
                        selectCurrentBubble();
                    } else {
                        // Clean all selected bubble when the previous selected bubble exists
                        // and we didn't click any bubble under the ACTION_DOWN.
                        selectedBubble = null;
                        invalidate();
                    }
                } else {
                    if (bubbles.get(targetBubbleIndex) != previousSelectedBubble) {
                        // With reordering, the hit bubble moves to the end and thus to the top;
                        // e.g. tapping B in [A, B, C] gives [A, C, B] and index 2.
                        if (reorderZIndex) {
                            selectedBubble = bubbles.remove(targetBubbleIndex);
                            bubbles.add(selectedBubble);
                            targetBubbleIndex = bubbles.size() - 1;
                        }
                        selectedBubble = bubbles.get(targetBubbleIndex);
                        this.selectedIndex = targetBubbleIndex;
                        invalidate();
                    }

                    if (isTouchingAnyBubble(x, y)) {
                        dispatchTouchToBubble(event, x, y);
                    }
                    // The selected flag is set again here because deselectAll cleared it for the
                    // bubble that was already selected.
                    selectedBubble.setSelected(true);
                }
            } else {
                // A touch outside fitRect selects the fallback bubble when none is selected;
                // otherwise it deselects all.
                if (selectedBubble == null) {
                    selectCurrentBubble();
                } else {
                    deselectAll();
                    if (previousSelectedBubble != null) {
                        invalidate();
                    }
                }
            }
        } else {
            // Move, up and other events go to the selected bubble with no new hit test.
            dispatchTouchToBubble(event, x, y);
        }
        // Returning false when nothing is selected means no later events of the gesture are
        // delivered to this listener.
        return (selectedBubble != null);
    }

    public final void dispatchTouchToBubble(MotionEvent event, float x, float y) {
        if (selectedBubble != null) {
            // The bubble gets the raw event plus the fitRect offset and contentRect.
            selectedBubble.onTouch(TextBubbleView.this, event, fitRect.left, fitRect.top, contentRect);
            // Hits on the top-right handle are not passed to the gesture detector, so no tap
            // actions fire there.
            if (selectedBubble.isInsideFrame(x, y)
                    || selectedBubble.isInsideBottomLeftHandle(x, y)
                    || selectedBubble.isInsideExtraHandle(x, y)) {
                gestureDetector.onTouchEvent(event);
            }
        }
    }

    /**
     * If nothing is selected, the list is unchanged; the last bubble becomes selectedBubble
     * without its selected flag, and selectedIndex becomes -1 when the list is empty.
     */
    public final void removeCurrentBubble() {
        bubbles.remove(selectedBubble);
        selectLastBubble();
        selectedIndex = bubbles.size() - 1;
        invalidate();
    }

    public final void finishEditing(boolean cancelSelectedObject) {
        if (selectedBubble == null) {
            return;
        }

        // Restores full opacity on the selected bubble; cancelSelectedObject decides whether it
        // also loses its selection.
        selectedBubble.setAlpha(0xff);
        if (cancelSelectedObject) {
            selectedBubble.setSelected(false);
            selectedBubble = null;
        }
        invalidate();
    }

    public final void showTextEditDialog(final TextBubbleRenderer bubble) {
        final String defaultTextIfNotSet = PfCommons.getAppContext().getResources().getString(R.string.scene_template_default_string);
        // The bubble's text is used as the starting text only once it is marked dirty; otherwise
        // the dialog starts empty and is given the default scene string.
        String textToEdit = bubble.isDirty() ? bubble.getText() : "";
        DialogManager.showInputDialog(getContext(), textToEdit, defaultTextIfNotSet, getResources().getString(R.string.dialog_Ok),
                new DialogManager.InputValidator() {
                    @Override
                    public boolean validate(String text) {
                        return applyText(bubble, text);
                    }
                }, false);
    }

    /**
     * Sets only selectedBubble; the bubble's selected flag and selectedIndex are left to the
     * caller.
     */
    public final void selectLastBubble() {
        if (!bubbles.isEmpty()) {
            selectedBubble = bubbles.get(bubbles.size() - 1);
        } else {
            selectedBubble = null;
        }
    }

    public void loadIconsAsync() {
        // loadIcons declares a checked Exception, so it is wrapped in a lambda handed to
        // CommonUtils.runSafely.
        CommonUtils.runSafely(() -> loadIcons());
    }

    public void setIsSticker(boolean isSticker) {
        this.isSticker = isSticker;
    }

    public void setMaxBubbleCount(int maxBubbleCount) {
        this.maxBubbleCount = maxBubbleCount;
    }

    public void setReorderZIndex(boolean reorderZIndex) {
        this.reorderZIndex = reorderZIndex;
    }
}
