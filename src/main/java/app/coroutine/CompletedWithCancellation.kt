/*
 * Pairs a result with the callback to run if it is cancelled.
 */
package app.coroutine

data class CompletedWithCancellation(@JvmField val result: Any?, @JvmField val onCancellation: (cause: Throwable) -> Unit)
