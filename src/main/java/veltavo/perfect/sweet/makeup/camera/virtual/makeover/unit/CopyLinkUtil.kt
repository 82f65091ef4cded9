package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit

import app.network.request.LookShareInfo
import app.network.request.LookShareInfoRequest
import app.network.request.LookShareUrlRequest
import app.response.LookInfo
import io.reactivex.Single
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import zenlavia.ZenlaViaInfo

/**
 * Short share links for looks: the share server keeps a look's deep link (with its thumbnail) and
 * answers a short URL to copy or post; a share id from such a link gives the deep link back.
 */
object CopyLinkUtil {

    /**
     * The short link for [deeplink]. A look that already exists on the server (an official look)
     * needs only its guid; a user-created look can be shared only once its template is uploaded
     * (lookUrl set), else the link could not be opened by others.
     */
    fun createCopyLink(deeplink: String, lookInfo: ZenlaViaInfo, isExistingLook: Boolean): Single<String> {
        if (!isExistingLook && lookInfo.lookUrl.isNullOrEmpty()) {
            return Single.error(IllegalStateException("look not uploaded: $lookInfo"))
        }
        val thumbnail = lookInfo.lookThumbnailUrl ?: ""
        val data = LookShareInfo(deeplink, "", thumbnail).toJson()
        return Factory.submit(Factory.create(LookShareUrlRequest.createRequestTask(data, lookInfo.lookThumbnailUrl),
                LookShareUrlRequest.createResponseParser()))
                .map { info -> info.shareUrl.ifEmpty { throw IllegalStateException("no share url for $deeplink") } }
    }

    /** [createCopyLink] for a try-look link; official looks exist on the server. */
    fun createLinkSource(link: String, lookInfo: ZenlaViaInfo, isOfficial: Boolean): Single<String> =
            createCopyLink(link, lookInfo, isOfficial)

    /** The look (deep link, name, thumbnail) a shared link's share_id stands for. */
    fun queryShareLink(shareId: String): Single<LookInfo> =
            Factory.submit(Factory.create(LookShareInfoRequest.createRequestTask(shareId), LookShareInfoRequest.createResponseParser()))
}
