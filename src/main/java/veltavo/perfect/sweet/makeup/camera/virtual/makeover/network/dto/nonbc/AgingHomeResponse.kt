/*
 * Models a JSON settings reply read with Moshi: result holds settings for a landing page and a
 * time-travel screen, each naming a zip file and a video, plus a list of files described by URL,
 * checksum, size and name.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class AgingHomeResponse(
    val result: Setting,
    val status: String,
) {
    @Keep
    data class Setting(
        val settings: SettingContent,
        val files: List<SettingFile>,
    )

    @Keep
    data class SettingContent(
        @Json(name = "landing_page") val landingPage: LandingPage,
        @Json(name = "time_travel") val timeTravel: TimeTravel,
    )

    @Keep
    data class LandingPage(
        val zipFileName: String,
        val videoName: String,
        val customLabelList: List<CustomLabel>
    )

    @Keep
    data class CustomLabel(
        val xOffsetRatio: Float,
        val yOffsetRatio: Float,
        val widthRatio: Float,
        val heightRatio: Float,
        val fontSizeRatio: Float,
        val textAlignment: String,
    )

    @Keep
    data class TimeTravel(
        val zipFileName: String,
        val videoName: String,
    )

    @Keep
    data class SettingFile(
        val URL: String,
        val checkSum: String,
        val fileSize: Long,
        val fileName: String,
    )
}
