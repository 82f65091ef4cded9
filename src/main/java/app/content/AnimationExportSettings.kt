/*
 * Carries an integer that Gson maps to the animation_export key, along with the inherited country
 * field.
 */
package app.content

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class AnimationExportSettings : ExportSettings() {
    @SerializedName("animation_export")
    private val animationExport = -1

    fun getAnimationExport(): Int {
        return animationExport
    }
}
