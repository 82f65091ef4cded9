/*
 * Parses a Float from the string, or returns defaultValue on NumberFormatException.
 */
package app.common

@JvmOverloads
fun String.toFloatOrDefault(defaultValue: Float): Float {
    return try {
        toFloat()
    } catch (e: NumberFormatException) {
        defaultValue
    }
}
