/*
 * Places the top view only by scale and translation, never by resizing it, and tracks its state in
 * the maximized, hiddenLeft and hiddenRight flags. The setters must run before initView, which
 * builds the two frames, adds the fragments in one immediate transaction and attaches the touch
 * handler. moveTo and refreshDraggedView place the view at once, while expand animates it back to
 * full size and reports through the callback. The touch handler moves the minimized window and
 * decides on release whether it lies past a side.
 */
package com.torletro.beautycircle.view.widgetpool.common.draggablepanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The live show's draggable panel: a top (dragged) view holding the show's page over a bottom view.
 * Maximized, the top view fills the panel; minimized, it is scaled down (getXScaleRatio/
 * getYScaleRatio) to a floating window the user drags around; dragged past a side it hides there.
 * Taps on the top view go to the gesture detector the host sets.
 */
public class DraggableLivePanel extends FrameLayout {

    /** Told once an expand (maximize) animation ended. */
    public interface AnimationCompleteCallback {
        void onComplete();
    }

    /**
     * Both axes use this factor, so the floating window is half the top view's width and half its
     * height.
     */
    private static final float SCALE_RATIO = 0.5f;
    private static final long ANIMATION_MS = 250L;

    @LayoutRes
    private int layoutId;
    private FragmentManager fragmentManager;
    private Fragment topFragment;
    private Fragment bottomFragment;
    /**
     * Height given to the top frame when initView adds it; MATCH_PARENT by default.
     */
    private int topViewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private GestureDetector gestureDetector;
    private FrameLayout draggedView;
    private FrameLayout bottomView;
    /**
     * Set once initView has run; the other methods check draggedView for null instead of this
     * flag.
     */
    private boolean initialized;
    private boolean topFragmentResize;
    private boolean scalingAnimation = true;
    /**
     * Gap refreshDraggedView keeps between the floating window and the panel's right edge;
     * marginBottom does the same for the bottom edge.
     */
    private int marginRight;
    private int marginBottom;
    /**
     * Starts true, so the top view is shown at full size until it is moved.
     */
    private boolean maximized = true;
    private boolean hiddenLeft;
    private boolean hiddenRight;
    @Nullable
    private AnimationCompleteCallback animationCompleteCallback;
    /**
     * Last raw finger position, so each move adds only the distance since the previous event.
     */
    private float touchX;
    private float touchY;

    public DraggableLivePanel(Context context) {
        super(context);
    }

    public DraggableLivePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableLivePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTopFragment(Fragment fragment) {
        topFragment = fragment;
    }

    public void setBottomFragment(Fragment fragment) {
        bottomFragment = fragment;
    }

    public void setTopViewHeight(int height) {
        topViewHeight = height;
        // Before initView there is no frame yet; the stored height is used when the frame is
        // built.
        if (draggedView != null) {
            draggedView.getLayoutParams().height = height;
            draggedView.requestLayout();
        }
    }

    public void setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
    }

    public void setTopFragmentResize(boolean resize) {
        topFragmentResize = resize;
    }

    public void setEnableScalingAnimation(boolean enable) {
        scalingAnimation = enable;
    }

    public void setTopFragmentMarginRight(int margin) {
        marginRight = margin;
    }

    public void setTopFragmentMarginBottom(int margin) {
        marginBottom = margin;
    }

    /** The floating window's margins from the right and bottom edges. */
    public void setTopViewMargin(int right, int bottom) {
        marginRight = right;
        marginBottom = bottom;
        // A maximized view ignores the margins, so only a minimized one is repositioned now.
        if (!maximized) {
            refreshDraggedView();
        }
    }

    /** Builds the top and bottom views (from the layout, if one was set) and puts the fragments in them. */
    public void initView() {
        if (layoutId != 0) {
            // Inflated content is added before the two frames, so the frames draw above it.
            LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        }
        bottomView = new FrameLayout(getContext());
        // Generated ids let the fragment transaction target these frames, which come from no
        // layout.
        bottomView.setId(View.generateViewId());
        addView(bottomView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        draggedView = new FrameLayout(getContext());
        draggedView.setId(View.generateViewId());
        addView(draggedView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topViewHeight));
        // A top-left pivot makes scaling shrink toward that corner, so the translation equals the
        // window's top-left position in the panel.
        draggedView.setPivotX(0f);
        draggedView.setPivotY(0f);
        draggedView.setOnTouchListener(this::onDraggedViewTouch);
        if (fragmentManager != null) {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (topFragment != null) {
                transaction.replace(draggedView.getId(), topFragment);
            }
            if (bottomFragment != null) {
                transaction.replace(bottomView.getId(), bottomFragment);
            }
            // Committed at once so the fragments' views exist when initView returns; allowing
            // state loss lets it also run after the state was saved.
            transaction.commitNowAllowingStateLoss();
        }
        initialized = true;
    }

    public void initializeView() {
        initView();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public View getDraggedView() {
        return draggedView;
    }

    public float getXScaleRatio() {
        return SCALE_RATIO;
    }

    public float getYScaleRatio() {
        return SCALE_RATIO;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public boolean isMinimized() {
        return !maximized;
    }

    public boolean isHiddenLeft() {
        return hiddenLeft;
    }

    public boolean isHiddenRight() {
        return hiddenRight;
    }

    public void setAnimationCompleteCallback(@Nullable AnimationCompleteCallback callback) {
        animationCompleteCallback = callback;
    }

    /** Minimizes the top view to a floating window with its top-left corner at (x, y). */
    public void moveTo(int x, int y) {
        if (draggedView == null) {
            return;
        }
        // Clears the hidden flags, because an explicit move puts the window back in view.
        maximized = false;
        hiddenLeft = false;
        hiddenRight = false;
        draggedView.setScaleX(SCALE_RATIO);
        draggedView.setScaleY(SCALE_RATIO);
        draggedView.setTranslationX(x);
        draggedView.setTranslationY(y);
    }

    /** Puts the top view back where its state says: full size, or the floating window at the bottom right. */
    public void refreshDraggedView() {
        if (draggedView == null) {
            return;
        }
        if (maximized) {
            draggedView.setScaleX(1f);
            draggedView.setScaleY(1f);
            draggedView.setTranslationX(0f);
            draggedView.setTranslationY(0f);
        } else {
            // Bottom-right placement: in a 1080×1920 panel with zero margins, x = 1080 - 540 = 540
            // and y = 1920 - 960 = 960; the margins pull the window further in.
            moveTo((int) (getWidth() - getWidth() * SCALE_RATIO - marginRight),
                    (int) (getHeight() - getHeight() * SCALE_RATIO - marginBottom));
        }
    }

    /** Maximizes the top view (animated unless scaling animation is off), then tells the callback. */
    public void expand() {
        // The flags change before the animation starts, so isMaximized is already true while the
        // view is still growing.
        maximized = true;
        hiddenLeft = false;
        hiddenRight = false;
        if (draggedView == null) {
            // With no view built, the callback still runs, so a caller waiting on it can go on.
            notifyAnimationComplete();
            return;
        }
        if (!scalingAnimation) {
            refreshDraggedView();
            notifyAnimationComplete();
            return;
        }
        draggedView.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(ANIMATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is removed so it does not fire again when later animations
                        // on this view end.
                        draggedView.animate().setListener(null);
                        notifyAnimationComplete();
                    }
                }).start();
    }

    private void notifyAnimationComplete() {
        if (animationCompleteCallback != null) {
            animationCompleteCallback.onComplete();
        }
    }

    /** Taps go to the gesture detector; a minimized window follows the finger and hides past a side. */
    private boolean onDraggedViewTouch(View view, MotionEvent event) {
        if (gestureDetector != null) {
            // The detector sees every event in both states, before any dragging is handled.
            gestureDetector.onTouchEvent(event);
        }
        if (maximized) {
            // While maximized, touches are consumed without moving the view.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's travel since the last event in raw screen coordinates, so
                // moving the view does not shift the reference point.
                view.setTranslationX(view.getTranslationX() + event.getRawX() - touchX);
                view.setTranslationY(view.getTranslationY() + event.getRawY() - touchY);
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Width of the scaled window, whose centre lies at translationX + width / 2. A
                // 1080 px view scales to 540; dragged to translationX -300, its centre is at -30,
                // so hiddenLeft becomes true.
                float width = view.getWidth() * SCALE_RATIO;
                hiddenLeft = view.getTranslationX() + width / 2 < 0;
                // Hidden right once the centre passes the panel's right edge; both flags are
                // recomputed on each release, so dragging the window back clears them.
                hiddenRight = view.getTranslationX() + width / 2 > getWidth();
                break;
            default:
                break;
        }
        // Always consumed so the frame receives the rest of the gesture.
        return true;
    }
}
