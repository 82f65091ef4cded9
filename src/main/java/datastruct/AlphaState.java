/*
 * Holds one opacity value that starts fully opaque; the setter returns this for chaining.
 */
package datastruct;

import app.layer.ObjectState;

/** A layer's opacity, 0..1. */
public class AlphaState implements ObjectState {
    private float alpha = 1f;

    public float getAlpha() {
        return alpha;
    }

    public AlphaState setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }
}
