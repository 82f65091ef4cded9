package app.lantetor

/**
 * Adds nothing to BitmapLoader; all behavior is inherited.
 */
object LocalLookCategoryHelper :
    BitmapLoader()
