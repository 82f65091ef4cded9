package app.content

/**
 * Handle all clicks of a certain type
 */
class ClickHandler<T>(clickListener: (T) -> Unit) {

    private val listener: (T) -> Unit = clickListener

    /**
     * Every object is passed unchanged to the single listener given at construction.
     */
    fun dispatch(domainObject: T) {
        return listener.invoke(domainObject)
    }
}
