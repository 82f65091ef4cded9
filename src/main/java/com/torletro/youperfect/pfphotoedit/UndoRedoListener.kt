package com.torletro.youperfect.pfphotoedit

/**
 * Listener for undo/redo state changes.
 */
interface UndoRedoListener {

    /**
     * fromStroke defaults to false when a caller passes no argument.
     */
    fun onUndoRedoChanged(fromStroke: Boolean = false)

    fun onUndoRedoStatus(fromStroke: Boolean,
                         /* The caller effect */ effect: GLRenderObject?)

}
