package app.textbubble

/**
 * Model information under text bubble.
 */
data class TextBubbleModelInfo(
    val backgroundAlpha: Int = 0,
    val fontName: String? = null,
    val fontFolder: String? = null,
    val fillColor: Int = 0,
    val textFillAlpha: Int = 0,
    val strokeColor: Int = 0,
    val textStrokeAlpha: Int = 0,
    val inputString: String? = null,
    val enableShadow: Boolean = false,
    val isTextTypefaceChanged: Boolean = false,
    val isTextFillColorChanged: Boolean = false,
    val isTextStrokeColorChanged: Boolean = false,
)
