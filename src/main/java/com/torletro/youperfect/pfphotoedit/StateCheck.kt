package com.torletro.youperfect.pfphotoedit

/**
 * Interface of an arbitrary condition checker.
 */
interface StateCheck {
    /**
     * Is the condition checked by the checker valid or not now?
     */
    val isValid: Boolean
}
