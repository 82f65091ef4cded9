/*
 * Animates an overscroll glow at one edge of a scrolling view. onPull, onAbsorb and onRelease each
 * set a start and end value for edge and glow alpha and scale, plus a start time and duration.
 * update, which draw calls first, blends between those values and moves the state along: ABSORB to
 * RELEASE, PULL to PULL_DECAY to RELEASE, and RELEASE to IDLE. setSize and setPosition must be
 * called before draw or getGlowBounds, because both read height, edgeX and edgeY.
 */
package w;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * 实现 EdgeEffect 的回弹效果，可根据里面的参数进行微调达到想要的效果
 * 空闲状态的时候draw()返回false
 */
public class OverscrollEffect {
    /**
     * State codes stored in state. Only IDLE makes draw return false and isFinished return true.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_RELEASE = 3;
    private static final int STATE_PULL_DECAY = 4;

    /** 拉力导致的偏移量累计 */
    public float pullDistance;
    public final Drawable edgeDrawable;
    public final Drawable glowDrawable;
    public final int edgeWidth;
    public final int glowWidth;
    public final int glowHeight;
    public final int maxGlowWidth;
    public final int minHeight;
    public final Interpolator interpolator;
    public final Rect bounds = new Rect();
    public int width;
    public int height;
    public int edgeX;
    public int edgeY;
    public long startTime;
    public float duration;

    /**
     * Each state has start and end values (the two groups below). update blends from start to end
     * over duration milliseconds, counted from startTime.
     */
    public int state = STATE_IDLE;
    public float edgeAlpha;
    public float edgeScale;
    public float glowAlpha;
    public float glowScale;

    public float startEdgeAlpha;
    public float startEdgeScale;
    public float startGlowAlpha;
    public float startGlowScale;

    public float endEdgeAlpha;
    public float endEdgeScale;
    public float endGlowAlpha;
    public float endGlowScale;

    public OverscrollEffect(Context context) {
        Resources r = context.getResources();
        edgeDrawable = r.getDrawable(R.drawable.overscroll_edge_h);
        glowDrawable = r.getDrawable(R.drawable.overscroll_glow_h);
        edgeWidth = edgeDrawable.getIntrinsicWidth();
        glowHeight = glowDrawable.getIntrinsicHeight();
        glowWidth = glowDrawable.getIntrinsicWidth();
        // Glow width that draw reaches at its largest glowScale of 4, rounded to the nearest
        // pixel. For example, with glowWidth 100 and glowHeight 50, the first term is 480 and the
        // cap is 400, so the result is 400.
        maxGlowWidth = (int) (Math.min(glowWidth * 4.0f * glowWidth / glowHeight * 0.6f, 4 * glowWidth) + .5f);
        // 300 dp in pixels. With density 2 this is 600.
        minHeight = (int) (300 * r.getDisplayMetrics().density + .5f);
        interpolator = new DecelerateInterpolator();
    }

    /**
     * 绘制回弹，如果正在进行回弹中则为 true，回弹结束则为 false
     *
     * @return false 回弹结束；true 正在进行回弹中
     */
    public boolean draw(Canvas canvas) {
        update();
        // Alpha is clamped to 0..1 before scaling to 0..255, because the interpolated values are
        // not bounded.
        float alpha = Math.max(0, Math.min(glowAlpha, 1)) * 0xFF;
        glowDrawable.setAlpha((int) alpha);
        float scale = glowWidth * glowScale * glowWidth / glowHeight * 0.6f;
        int gw = (int) Math.min(scale, glowWidth * 4);
        // For a view shorter than minHeight, top is negative, so the drawable is stretched to
        // minHeight and centred. For example, height 400 and minHeight 600 give top -100 and
        // bounds from -100 to 500.
        if (height < minHeight) {
            int top = (height - minHeight) / 2;
            glowDrawable.setBounds(0, top, gw, height - top);
        } else {
            glowDrawable.setBounds(0, 0, gw, height);
        }
        glowDrawable.draw(canvas);
        alpha = Math.max(0, Math.min(edgeAlpha, 1)) * 255;
        edgeDrawable.setAlpha((int) alpha);
        int sw = (int) (edgeWidth * edgeScale);
        if (height < minHeight) {
            int top = (height - minHeight) / 2;
            edgeDrawable.setBounds(0, top, sw, height - top);
        } else {
            edgeDrawable.setBounds(0, 0, sw, height);
        }
        edgeDrawable.draw(canvas);
        // Ends the release as soon as both drawn widths round down to zero, without waiting for
        // its full second.
        if (state == STATE_RELEASE && gw == 0 && sw == 0) {
            state = STATE_IDLE;
        }
        return state != STATE_IDLE;
    }

    /**
     * 获取辉光动画所在的边界
     * @param leftOrTop true 时边界向左偏移 maxGlowWidth
     */
    public Rect getGlowBounds(boolean leftOrTop) {
        // Rectangle as wide as the largest glow, at the edge position. It is shifted left by its
        // own width when leftOrTop is true, so it lies on the other side of edgeX.
        bounds.set(0, 0, maxGlowWidth, height);
        bounds.offset(edgeX - (leftOrTop ? maxGlowWidth : 0), edgeY);
        return bounds;
    }

    /**
     * 在 fling 时释放动画
     *
     * @param velocity fling 速度
     */
    public void onAbsorb(int velocity) {
        state = STATE_ABSORB;
        // Speeds below 100 are raised to 100. For that minimum, duration is 0.1 + 100 * 0.03 = 3.1
        // ms.
        velocity = Math.max(100, Math.abs(velocity));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 0.1f + (velocity * 0.03f);
        // 初始值
        startEdgeAlpha = 0;
        startEdgeScale = 0;
        edgeScale = 0;
        startGlowAlpha = 0.5f;
        startGlowScale = 0;

        // 目标值，速度越大目标值越大
        endEdgeAlpha = Math.max(0, Math.min(velocity * 8, 1));
        endEdgeScale = Math.max(0.5f, Math.min(velocity * 8, 1f));
        // velocity / 100 uses integer division. For example, at 1000 this gives 0.025 + 10 * 1000
        // * 0.00015 = 1.525, which is below the 1.75 cap.
        endGlowScale = Math.min(0.025f + (velocity / 100 * velocity * 0.00015f), 1.75f);
        endGlowAlpha = Math.max(startGlowAlpha, Math.min(velocity * 16 * .00001f, 1));
    }

    /**
     * 绘制拖动回弹
     *
     * @param deltaDistance 偏移距离
     */
    public void onPull(float deltaDistance) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        // Pulls are ignored while a decay that started less than duration ago is still running.
        if (state == STATE_PULL_DECAY && now - startTime < duration) {
            return;
        }
        if (state != STATE_PULL) {
            // A new pull starts its glow scale from 1. Later pulls in the same gesture build on
            // the current value.
            glowScale = 1;
        }
        state = STATE_PULL;
        startTime = now;
        duration = 167.0f;


        pullDistance += deltaDistance;

        float distance = Math.abs(pullDistance);
        // For example, an accumulated pullDistance of 0.1 gives edgeAlpha max(0.6, 0.1) = 0.6 and
        // edgeScale max(0.5, 0.7) = 0.7.
        edgeAlpha = startEdgeAlpha = Math.max(0.6f, Math.min(distance, 1.f));
        edgeScale = startEdgeScale = Math.max(0.5f, Math.min(distance * 7, 1.f));

        glowAlpha = startGlowAlpha = Math.min(1.f, glowAlpha + (Math.abs(deltaDistance) * 1.1f));

        distance = Math.abs(deltaDistance);
        // The step keeps its size. It is negative only when this step is positive while the total
        // pull is negative, and positive in every other case.
        deltaDistance = deltaDistance > 0 && pullDistance < 0 ? -distance : distance;
        if (pullDistance == 0) {
            glowScale = 0;
        }
        float stationaryEdgeOffset = 1.f * deltaDistance;
        glowScale = glowScale + stationaryEdgeOffset * 7.f;
        glowScale = startGlowScale = Math.min(4f, Math.max(0, glowScale));

        // Start and end values are equal, so update holds the pulled look steady for 167 ms. After
        // that it switches to PULL_DECAY.
        endEdgeAlpha = edgeAlpha;
        endEdgeScale = edgeScale;
        endGlowAlpha = glowAlpha;
        endGlowScale = glowScale;
    }

    /** 恢复 */
    public void onRelease() {
        // pullDistance is cleared on every call. The fade-out starts only from PULL or PULL_DECAY,
        // so an absorb or an idle effect goes on as before.
        pullDistance = 0;
        if (state != STATE_PULL && state != STATE_PULL_DECAY) {
            return;
        }
        state = STATE_RELEASE;
        startEdgeAlpha = edgeAlpha;
        startEdgeScale = edgeScale;
        startGlowAlpha = glowAlpha;
        startGlowScale = glowScale;

        // 恢复值
        endEdgeAlpha = 0;
        endEdgeScale = 0;
        endGlowAlpha = 0;
        endGlowScale = 0;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        duration = 1000;
    }

    public void reset() {
        // Only the state changes here. The stored alpha, scale and timing values are kept.
        state = STATE_IDLE;
    }

    public boolean isFinished() {
        return state == STATE_IDLE;
    }

    public void setPosition(int x, int y) {
        edgeX = x;
        edgeY = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void update() {
        long time = AnimationUtils.currentAnimationTimeMillis();
        // The elapsed time as a fraction of duration is capped at 1 and then eased by the
        // decelerate interpolator. Every value is blended with that same eased fraction.
        float u = (time - startTime) / duration;
        float t = u > 1 ? 1 : u;
        u = interpolator.getInterpolation(t);
        edgeAlpha = startEdgeAlpha + (endEdgeAlpha - startEdgeAlpha) * u;
        edgeScale = startEdgeScale + (endEdgeScale - startEdgeScale) * u;
        glowAlpha = startGlowAlpha + (endGlowAlpha - startGlowAlpha) * u;
        glowScale = startGlowScale + (endGlowScale - startGlowScale) * u;
        // State changes happen only once the animation has reached the end of its duration.
        if (t < 0.999f) {
            return;
        }
        switch (state) {
            // An absorb that has finished starts a one-second fade of all four values to zero.
            case STATE_ABSORB:
                state = STATE_RELEASE;
                startTime = AnimationUtils.currentAnimationTimeMillis();
                duration = 1000;
                startEdgeAlpha = edgeAlpha;
                startEdgeScale = edgeScale;
                startGlowAlpha = glowAlpha;
                startGlowScale = glowScale;

                endEdgeAlpha = 0;
                endEdgeScale = 0;
                endGlowAlpha = 0;
                endGlowScale = 0;
                break;
            // A pull that has been held for its full duration starts a one-second fade to zero as
            // PULL_DECAY. During that fade, onPull ignores new pulls.
            case STATE_PULL:
                state = STATE_PULL_DECAY;
                startTime = AnimationUtils.currentAnimationTimeMillis();
                duration = 1000;
                startEdgeAlpha = edgeAlpha;
                startEdgeScale = edgeScale;
                startGlowAlpha = glowAlpha;
                startGlowScale = glowScale;

                endEdgeAlpha = 0;
                endEdgeScale = 0;
                endGlowAlpha = 0;
                endGlowScale = 0;
                break;
            // Once the decay has finished, edgeScale is recomputed and the effect moves to
            // RELEASE. A later update that also reaches the end turns it IDLE.
            case STATE_PULL_DECAY:
                float si = 1 / (endGlowScale * endGlowScale);
                if (endGlowScale == 0) {
                    si = Float.MAX_VALUE;
                }
                edgeScale = startEdgeScale + (endEdgeScale - startEdgeScale) * u * si;
                state = STATE_RELEASE;
                break;
            case STATE_RELEASE:
                state = STATE_IDLE;
                break;
        }
    }
}
