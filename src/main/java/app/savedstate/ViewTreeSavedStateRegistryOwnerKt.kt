package app.savedstate

import android.view.View

/**
 * Sets the [SavedStateRegistryOwner] of the given [View] by storing it as a view tag.
 */
fun View.setSavedStateRegistryOwner(owner: SavedStateRegistryOwner?) {
    // Passing null stores null under this key, replacing any earlier owner.
    setTag(ViewTreeResources.view_tree_saved_state_registry_owner, owner)
}
