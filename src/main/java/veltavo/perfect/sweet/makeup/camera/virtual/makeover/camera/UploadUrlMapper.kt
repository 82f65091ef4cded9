/*
 * Maps a product response to a Single that emits, at once, a pair of the fixed upload URL and that
 * response.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera

import io.reactivex.functions.Function
import io.reactivex.Single
import app.response.ProductResponse

class UploadUrlMapper(private val uploadUrl: String) :
        Function<ProductResponse, Single<Pair<String, ProductResponse>>> {
    @Throws(Exception::class)
    override fun apply(productResponse: ProductResponse): Single<Pair<String, ProductResponse>> {
        return Single.just(Pair(uploadUrl, productResponse))
    }
}
