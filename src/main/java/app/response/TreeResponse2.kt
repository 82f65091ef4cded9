package app.response


import com.pf.common.gson.Gsonlizable

@Gsonlizable
class TreeResponse2: GsonBaseResponse() {
    /**
     * Null until set, which is distinct from an empty tree list.
     */
    var tree: ArrayList<TreeResponse.TreeCategory>? = null
}
