/*
 * Carries an optional result listing NFT tokens, each linking a guid to a contract address and
 * token id.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class NftInfoResponse : GsonBaseResponse() {
    var result: NftInfoResult? = null

    @Gsonlizable
    class NftInfoResult {
        val nftInfo: List<NftToken> = Collections.emptyList()
    }

    @Gsonlizable
    class NftToken {
        val contractAddress: String = ""
        val tokenId: String = ""
        val guid: String = ""
    }
}
