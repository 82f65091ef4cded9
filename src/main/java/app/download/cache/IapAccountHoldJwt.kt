/*
 * Builds a signed JWT that describes the current account-hold purchase. createAccountHoldToken
 * gathers the purchase id, decoded token and optional order id from stored IAP preferences, sets a
 * fixed issuer, audience and subject, and signs with RS256 using the RSA private key that
 * loadPrivateKey rebuilds from a string resource.
 */
package app.download.cache

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import com.android.vending.billing.util.Base64
import inapp.billing.ApiKeyCodec
import app.util.ResourceUtils
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.security.Key
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Calendar
import java.util.HashMap

object IapAccountHoldJwt {
    fun createAccountHoldToken(): String {
        val nbf = Calendar.getInstance()
        nbf.add(Calendar.MINUTE, 10) // token will expire in 10
        val holdInfo =
            IAPPrefHelper.getAccountHoldInfo()
        val claims: MutableMap<String, Any> = HashMap()
        claims["packageName"] =
            "veltavo.perfect.sweet.makeup.camera.virtual.makeover"
        // Throws if no account hold info is stored, so a token can only be built after that info
        // has been saved.
        claims["subscriptionId"] = holdInfo!!.purchaseId
        claims["token"] = holdInfo.decodedToken
        if (IAPPrefHelper.getPurchaseOrderId() != null) {
            claims["orderId"] = IAPPrefHelper.getPurchaseOrderId()
        }
        return Jwts.builder()
            .setIssuer("ymk")
            .setAudience("acme")
            .setSubject("iap_account_hold")
            .setIssuedAt(Calendar.getInstance().time)
            .setExpiration(nbf.time)
            .addClaims(claims)
            .signWith(loadPrivateKey(), SignatureAlgorithm.RS256)
            .compact()
    }

    /**
     * The resource text goes through ApiKeyCodec and is then Base64-decoded into PKCS#8 bytes for
     * an RSA key; malformed bytes make generatePrivate throw.
     */
    fun loadPrivateKey(): Key {
        val keyData =
            Base64.decode(
                ApiKeyCodec.decode(
                    ResourceUtils.getString(R.string.iap_account_hold),
                    "YOUR_DECODE_KEY"
                )
            )

        val encodedKeySpec = PKCS8EncodedKeySpec(keyData)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePrivate(encodedKeySpec)
    }
}
