package viewmodel

class MutableCreationExtras(
    initialExtras: CreationExtras = CreationExtras.EmptyCreationExtras
) : CreationExtras() {

    init {
        // Copies entries once; later changes to initialExtras are not seen here.
        store.putAll(initialExtras.store)
    }

    /** Returns an element associated with the given key. */
    override fun <T> get(key: Key<T>): T? {
        return store[key] as T?
    }

    operator fun <T> set(key: Key<T>, t: T) {
        store[key] = t
    }
}
