package app.savedstate;

import androidx.annotation.IdRes;

/**
 * Resource id of the view tree's saved state registry owner tag.
 */
public final class ViewTreeResources {
    /**
     * Tag lookups only match while this equals the id the resource table assigns.
     */
    @IdRes
    public static final int view_tree_saved_state_registry_owner = 2131367443;
}
