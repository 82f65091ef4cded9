/*
 * Exposes the default tool list and its six entries by position. If the list ever held fewer than
 * six tools, first access would throw IndexOutOfBoundsException.
 */
package app.makeup.tools

object ToolPresets {
    val tools = defaultTools
    val allTools: List<Tool>
        get() = tools
    val firstTool = tools[0]
    val secondTool = tools[1]
    val thirdTool = tools[2]
    val fourthTool = tools[3]
    val fifthTool = tools[4]
    val sixthTool = tools[5]
}
