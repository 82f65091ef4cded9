/*
 * Receives a pair of strings, an error, or completion.
 */
package app.share

interface StringPairListener {
    fun onComplete()
    fun onResult(firstString: String, secondString: String)
    fun onError(throwable: Throwable)
}
