package app.lantetor

/**
 * Adds nothing to LookCategoryCache; all behavior is inherited.
 */
object LocalLookCategoryHelper :
    LookCategoryCache()
