/*
 * Models a JSON reply carrying an aging result: a base path and list of photo strings, a list of
 * ages, single age, gender and agdIdx values, an error code, a request id and four Float timing
 * fields. Each property takes its value from the JSON key named in its SerializedName, not from
 * its Kotlin name.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class AgingResponse(
        @SerializedName(value = "aws_base_path")
        val awsBasePath: String = "",
        @SerializedName(value = "list_of_photos")
        val photos: List<String> = emptyList(),
        @SerializedName(value = "list_of_ages")
        val ages: List<Int> = emptyList(),
        @SerializedName(value = "agd_idx")
        val agdIdx: Int = 0,
        @SerializedName(value = "age")
        val age: Int = 0,
        @SerializedName(value = "gender")
        val gender: Int = 0,
        @SerializedName(value = "err_code")
        val errorCode: Int = 0,
        @SerializedName(value = "request_id")
        val requestId: String = "",
        @SerializedName(value = "T_aging")
        val tAging: Float = 0F,
        @SerializedName(value = "T_postprocess")
        val tPostprocess: Float = 0F,
        @SerializedName(value = "T_preprocess")
        val tPreprocess: Float = 0F,
        @SerializedName(value = "T_upload")
        val tUpload: Float = 0F
) : GsonBaseResponse()
