package com.torletro.youperfect.pfphotoedit;

import perspective.PerspectiveParam;

import editoptions.PerspectiveOptions;

public final class ClipRefreshTask implements Runnable {

    public final TextureRectangle clip;
    public final boolean highlight;

    public ClipRefreshTask(TextureRectangle clip, PerspectiveParam listener, boolean highlight, PerspectiveOptions similarListener) {
        this.clip = clip;
        this.highlight = highlight;
    }

    @Override
    public final void run() {
        TextureRectangle.applyPerspectiveEffectFilter(this.clip, null, this.highlight, null);
    }
}
