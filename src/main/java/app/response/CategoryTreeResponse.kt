/*
 * Holds a nullable list of tree categories read from a tree key.
 */
package app.response


import com.pf.common.gson.Gsonlizable

@Gsonlizable
class CategoryTreeResponse: GsonBaseResponse() {
    var tree: ArrayList<TreeResponse.TreeCategory>? = null
}
