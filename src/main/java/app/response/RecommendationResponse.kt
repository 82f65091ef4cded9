/*
 * Models a JSON reply with a base path and a list of recommendations, each carrying post id,
 * thumbnail, similarity and zip URL strings.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class RecommendationResponse(
        @SerializedName(value = "base_path")
        val basePath: String = "",
        val recommendations: List<Recommendation> = emptyList()
) : GsonBaseResponse() {

    /**
     * id defaults to -1 while every other field defaults to an empty string, and similarity is
     * kept as a String rather than a number.
     */
    @Gsonlizable
    data class Recommendation(
            val id: Int = -1,
            @SerializedName(value = "postid")
            val postId: String = "",
            @SerializedName(value = "large_thumbnail")
            val largeThumbnail: String = "",
            val similarity: String = "",
            @SerializedName(value = "small_thumbnail")
            val smallThumbnail: String = "",
            @SerializedName(value = "zip_url")
            val zipUrl: String = ""
    )
}
