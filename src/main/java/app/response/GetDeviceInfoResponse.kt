/*
 * Models a JSON reply whose deviceInfo lists bound devices, each with a numeric id, a deviceName
 * and a deviceId; being data classes, they compare and print by value.
 */
package app.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
data class GetDeviceInfoResponse(
        val deviceInfo: DeviceInfo = DeviceInfo()
) : GsonBaseResponse() {
    @Gsonlizable
    data class DeviceInfo(
            val bindDevices: List<BindDevice> = emptyList()
    )

    @Gsonlizable
    data class BindDevice(
            val id: Int = 0,
            val deviceName: String = "",
            val deviceId: String = ""
    )
}
