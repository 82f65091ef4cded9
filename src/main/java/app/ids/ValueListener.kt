/*
 * Callback interface that receives a changed boolean value from its caller.
 */
package app.ids

interface ValueListener {

    fun onValueChanged(value: Boolean)

}
