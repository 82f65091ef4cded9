/*
 * A mutable integer width and height, changed in place by setSize and copyFrom and converted to
 * FloatSize for fractional math.
 */
package app.common

data class IntSize(var width: Int = 0, var height: Int = 0) {
    /**
     * Width is converted to Float first so the division is not integer, e.g. 1920 by 1080 gives
     * about 1.78. A zero height gives Infinity or NaN.
     */
    val aspectRatio: Float
        get() = width.toFloat() / height

    fun setSize(newWidth: Int, newHeight: Int) {
        width = newWidth
        height = newHeight
    }

    fun copyFrom(size: IntSize) {
        width = size.width
        height = size.height
    }

    fun readWidth(): Int = width
    fun readHeight(): Int = height

    fun toFloatSize(): FloatSize = FloatSize(width.toFloat(), height.toFloat())

    override fun toString(): String = "Size(width=$width, height=$height)"
}
