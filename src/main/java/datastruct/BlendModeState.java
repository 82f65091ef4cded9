package datastruct;

import app.layer.ObjectState;

/** How a layer blends with the ones under it (the renderer's blend mode number). */
public class BlendModeState implements ObjectState {
    private int blendMode;

    public int getBlendMode() {
        return blendMode;
    }

    public BlendModeState setBlendMode(int blendMode) {
        this.blendMode = blendMode;
        return this;
    }
}
