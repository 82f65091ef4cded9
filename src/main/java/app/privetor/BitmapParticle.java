/*
 * Draws a bitmap that rises up the view while swaying sideways and fading out, one instance per
 * particle. setSize places the path from the view size, getAnimator builds a 5 to 11 second
 * animator, and applyAnimation turns each frame's fraction and play time into the translation
 * matrix and the paint alpha that draw uses. When the animator ends it lowers the static particle
 * count shared with PriveTorController.
 */
package app.privetor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import java.security.SecureRandom;

import ui.animation.MatrixAnimationTarget;

import interpolator.Interpolators;

import app.util.RandomSource;

public class BitmapParticle extends MatrixAnimationTarget {
    public static final SecureRandom random = RandomSource.create();
    public static final Interpolator interpolator = Interpolators.FADE;
    /**
     * Random value in [0, 1), fixed per particle, that scales the sway width in setSize.
     */
    public final float swayScale;
    public final double phaseOffset;
    public final Paint paint;
    public float baseX;
    public float travelHeight;
    public float swayAmplitude;
    public Bitmap bitmap;

    public BitmapParticle(Bitmap bitmap) {
        swayScale = random.nextFloat();
        phaseOffset = random.nextDouble();
        paint = new Paint();
        this.bitmap = bitmap;
    }

    @Override
    public void applyAnimation(ValueAnimator animation, Matrix matrix) {
        float n = animation.getAnimatedFraction();

        // cos(π·t/2000) repeats every 4000 ms of play time, and phaseOffset in [0, 1) shifts the
        // start by up to 2000 ms.
        double period = 2000.0;
        // Horizontal sway over play time, shifted by this particle's phase
        float cos = (float) Math.cos(((animation.getCurrentPlayTime() / period) + phaseOffset) * Math.PI);

        // Example: a 1000×2000 view gives x between 800 − 200·swayScale and 800 + 200·swayScale,
        // and y falling from 1700 at the start to 0 at the end.
        matrix.setTranslate(baseX + (swayAmplitude * cos), travelHeight * (1 - n));

        paint.setAlpha(Math.round((1f - interpolator.getInterpolation(n)) * 255));
    }

    @Override
    public ValueAnimator getAnimator() {
        ValueAnimator animator = ValueAnimator
                .ofFloat(0f, 1f)
                .setDuration(5000 + random.nextInt(6001));
        animator.setInterpolator(Interpolators.MOVE);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                PriveTorController.particleCount--;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {}
        });
        return animator;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);

        this.baseX = width * .8f;
        this.travelHeight = height * .85f;
        this.swayAmplitude = swayScale * width * .2f;
    }

    public static BitmapParticle create(Bitmap bitmap) {
        return new BitmapParticle(bitmap);
    }

    @Override
    public void draw(Canvas canvas, @Nullable Paint p) {
        // Uses this particle's own paint, whose alpha applyAnimation sets each frame, and ignores
        // the paint passed in.
        canvas.drawBitmap(bitmap, getMatrix(), paint);
    }
}
