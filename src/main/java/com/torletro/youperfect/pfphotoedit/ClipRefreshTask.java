/*
 * Wraps one call to TextureRectangle.applyPerspectiveEffectFilter as a Runnable. The clip, both
 * parameter objects and the highlight flag are fixed at construction, so the call can be queued
 * and run later by anything that runs Runnables.
 */
package com.torletro.youperfect.pfphotoedit;

import perspective.PerspectiveParam;

import editoptions.PerspectiveOptions;

public final class ClipRefreshTask implements Runnable {

    public final TextureRectangle clip;
    public final boolean highlight;
    private final PerspectiveParam listener;
    private final PerspectiveOptions similarListener;

    public ClipRefreshTask(TextureRectangle clip, PerspectiveParam listener, boolean highlight, PerspectiveOptions similarListener) {
        this.clip = clip;
        this.highlight = highlight;
        this.listener = listener;
        this.similarListener = similarListener;
    }

    @Override
    public final void run() {
        // Passes the captured arguments in the order the static method takes them, which differs
        // from the constructor's order: highlight comes third here, not last.
        TextureRectangle.applyPerspectiveEffectFilter(this.clip, this.listener, this.highlight, this.similarListener);
    }
}
