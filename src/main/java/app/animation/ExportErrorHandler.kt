/*
 * Declares one callback for export failures; the Throwable argument may be null.
 */
package app.animation

interface ExportErrorHandler {
    fun onError(error: Throwable?)
}
