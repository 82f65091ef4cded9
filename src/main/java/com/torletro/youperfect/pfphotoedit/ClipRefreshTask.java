package com.torletro.youperfect.pfphotoedit;

import effect.EffectListener;

import filter.FilterListener;

public final class ClipRefreshTask implements Runnable {

    public final TextureRectangle clip;
    public final boolean highlight;

    public ClipRefreshTask(TextureRectangle clip, EffectListener listener, boolean highlight, FilterListener similarListener) {
        this.clip = clip;
        this.highlight = highlight;
    }

    @Override
    public final void run() {
        TextureRectangle.applyPerspectiveEffectFilter(this.clip, null, this.highlight, null);
    }
}
