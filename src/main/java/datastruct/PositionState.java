/*
 * Keeps a layer's placement as a value: setters copy each passed rectangle and transform into this
 * state's own final objects, and the size into a new IntSize, so the caller keeps its argument.
 * The copy constructor duplicates every field the same way, which lets a saved state survive later
 * edits to the layer it was taken from.
 */
package datastruct;

import android.graphics.RectF;

import app.common.IntSize;
import app.layer.ObjectState;

/**
 * Where a layer is: its clip, scene and stencil rectangles with their transforms, and for text
 * bubbles the scale, the bubble size and the mirroring. The rectangles and transforms are
 * copied in, so later changes to the layer don't reach a saved state.
 */
public class PositionState implements ObjectState {
    private final RectF clipRect = new RectF();
    private final RectF sceneRect = new RectF();
    private final RectF stencilRect = new RectF();
    private final ViewTransform clipFactors = new ViewTransform();
    private final ViewTransform sceneFactors = new ViewTransform();
    private final ViewTransform stencilFactors = new ViewTransform();
    private float scale = 1f;
    /**
     * Starts at 0 by 0 and is replaced on each set rather than changed in place.
     */
    private IntSize size = new IntSize(0, 0);
    private boolean mirrored;

    public PositionState() {
    }

    /**
     * Deep copy: rectangles go through RectF.set and transforms through copyFrom into this
     * instance's own objects, and the size gets a new IntSize, so later changes to the other
     * state's rectangles and transforms don't reach this one.
     */
    public PositionState(PositionState other) {
        clipRect.set(other.clipRect);
        sceneRect.set(other.sceneRect);
        stencilRect.set(other.stencilRect);
        clipFactors.copyFrom(other.clipFactors);
        sceneFactors.copyFrom(other.sceneFactors);
        stencilFactors.copyFrom(other.stencilFactors);
        scale = other.scale;
        size = new IntSize(other.size.getWidth(), other.size.getHeight());
        mirrored = other.mirrored;
    }

    /**
     * Getters return the held objects themselves, not copies, so changing a returned RectF or
     * ViewTransform changes this state.
     */
    public RectF getClipRect() { return clipRect; }
    public RectF getSceneRect() { return sceneRect; }
    public RectF getStencilRect() { return stencilRect; }
    public ViewTransform getClipFactors() { return clipFactors; }
    public ViewTransform getSceneFactors() { return sceneFactors; }
    public ViewTransform getStencilFactors() { return stencilFactors; }
    public float getScale() { return scale; }
    public IntSize getSize() { return size; }
    public boolean isMirrored() { return mirrored; }

    /**
     * Each setter copies into the existing object and returns this, so calls chain, e.g. new
     * PositionState().setScale(2f).setMirrored(true).
     */
    public PositionState setClipRect(RectF rect) { clipRect.set(rect); return this; }
    public PositionState setSceneRect(RectF rect) { sceneRect.set(rect); return this; }
    public PositionState setStencilRect(RectF rect) { stencilRect.set(rect); return this; }
    public PositionState setClipFactors(ViewTransform t) { clipFactors.copyFrom(t); return this; }
    public PositionState setSceneFactors(ViewTransform t) { sceneFactors.copyFrom(t); return this; }
    public PositionState setStencilFactors(ViewTransform t) { stencilFactors.copyFrom(t); return this; }
    public PositionState setScale(float scale) { this.scale = scale; return this; }
    public PositionState setSize(IntSize size) { this.size = new IntSize(size.getWidth(), size.getHeight()); return this; }
    public PositionState setMirrored(boolean mirrored) { this.mirrored = mirrored; return this; }
}
