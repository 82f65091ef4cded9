/*
 * Carries the selected tool id read from a Bundle. fromBundle overrides the default only when
 * selected_tool_id is present, and a null bundle yields the defaults.
 */
package privilix

import android.os.Bundle
import app.makeup.tools.ToolPresets

data class PriviLixArgs(
    var selectedToolId: Int = ToolPresets.firstTool.id.toInt() - 1
) {
    companion object {
        fun fromBundle(bundle: Bundle?): PriviLixArgs {
            val args = PriviLixArgs()
            if (bundle != null) {
                bundle.classLoader = PriviLixArgs::class.java.classLoader
                if (bundle.containsKey("selected_tool_id")) {
                    args.selectedToolId = bundle.getInt("selected_tool_id")
                }
            }
            return args
        }
    }
}
