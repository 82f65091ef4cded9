package app.layer

/**
 * A saved part of a layer's state (its position, blend mode, alpha, border, order, or all of
 * them), what an undo or redo step puts back.
 */
interface ObjectState
