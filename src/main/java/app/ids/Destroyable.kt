/*
 * Declares one destroy() method for implementers to release their resources.
 */
package app.ids

interface Destroyable {
    fun destroy()
}
