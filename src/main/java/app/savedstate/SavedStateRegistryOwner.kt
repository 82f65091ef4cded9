package app.savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * One owner supplies both a lifecycle and a saved-state registry.
 */
interface SavedStateRegistryOwner : LifecycleOwner {
    /**
     * The [SavedStateRegistry] owned by this class.
     *
     * @return [SavedStateRegistry]
     */
    val savedStateRegistry: SavedStateRegistry
}
