package viewmodel

abstract class CreationExtras {

    val store: MutableMap<Key<*>, Any?> = mutableMapOf()

    /** Interface for keys for extras passed to [get] method */
    interface Key<T>

    /** Returns an element associated with the given key. */
    abstract operator fun <T> get(key: Key<T>): T?

    object EmptyCreationExtras : CreationExtras() {
        // Always returns null for any key, even if its store has been written to.
        override fun <T> get(key: Key<T>): T? {
            return null
        }
    }
}
