package com.pf.common.view.particle;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import ui.animation.AnimationTarget;

/**
 * A view that draws the particles of its ParticleSystem (computed off the main thread) and
 * redraws as they move; the particles are sized to the view. Leaving the window cancels them.
 */
public class ParticleView extends View {
    public final ParticleSystem particleSystem = new ParticleSystem();

    public ParticleView(Context context) {
        this(context, null);
    }

    public ParticleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        particleSystem.setUpdateListener(ParticleSystem.UpdateListener.ViewInvalidator.forView(this));
    }

    public void addParticle(AnimationTarget particle) {
        addParticleDelayed(particle, 0L);
    }

    public void addParticleDelayed(AnimationTarget particle, long delayMs) {
        particleSystem.addParticle(particle, delayMs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        particleSystem.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        particleSystem.draw(canvas, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        particleSystem.cancel();
        super.onDetachedFromWindow();
    }
}
