/*
 * A sealed result with three forms: Failure carries only a throwable, Info carries optional data
 * and a message, and Success carries only data. The private constructor keeps every subclass
 * inside this class.
 */
package app.content

sealed class Result2<T : Any?> {
    val data: T?
    var message: String?
    val throwable: Throwable?

    private constructor(data: T?, message: String?, throwable: Throwable?) {
        this.data = data
        this.message = message
        this.throwable = throwable
    }

    class Failure<T : Any?> : Result2<T> {
        constructor(throwable: Throwable?) : super(null, null, throwable)
    }

    class Info<T : Any?> : Result2<T> {
        constructor(data: T? = null, message: String? = null) : super(data, message, null)
    }

    class Success<T : Any?> : Result2<T> {
        constructor(data: T) : super(data, null, null)
    }
}
