package app.sku;

/**
 * Items are identified by getKey, which must be unique among loadable objects. The state flags are
 * queried separately.
 */
public interface LoadableItem {
    /**
     * Unique key for each loadable object.
     *
     * @return Unique key
     */
    String getKey();

    /**
     * Get visible state
     *
     * @return True if item is visible to users
     */
    boolean isVisible();

    /**
     * Get enabled state
     *
     * @return True if item is available to use
     */
    boolean isEnabled();

    /**
     * Get locked state
     *
     * @return True if item is locked.
     */
    boolean isLocked();

    /**
     * Get downloaded state
     *
     * @return True if item data is fully loaded.
     */
    boolean isLoaded();

    void refresh();

    /** Starts loading the item's data (in the background). */
    void loadAsync();

}
