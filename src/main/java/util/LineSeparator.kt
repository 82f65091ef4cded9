/*
 * Publishes the system line separator as a static Java field.
 */
package util

object LineSeparator {
    @JvmField
    val LINE_SEPARATOR = System.getProperty("line.separator")!!
}
