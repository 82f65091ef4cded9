/*
 * Factory that builds a PromotePremiumFeatureDialog for the background feature. It sets an HTML
 * description, a premium store URL built with a fixed source string, an optional subscribe-now
 * label, and an image when a path is given.
 */
package app.dialogs

import android.app.Activity
import android.text.Html
import android.text.Spanned
import android.text.TextUtils

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper

import app.util.ResourceUtils

class PromoteBackgroundDialogs {

    companion object {
        @JvmStatic
        fun create(activity: Activity, imagePath: String): PromotePremiumFeatureDialog {
            val dialog = PromotePremiumFeatureDialog(activity, R.layout.promote_premium_background_dialog)
            val msg: Spanned = Html.fromHtml(ResourceUtils.getString(R.string.background_dialog_message))
            dialog.setDescription(msg)
            dialog.setIapUrl(IAPWebStoreHelper.buildPremiumPageUrl("photoedit_background_photo_popup"))
            if (IAPUtils.shouldShowSubscribeNow()) {
                // Only when IAPUtils.shouldShowSubscribeNow is true. Otherwise the button keeps
                // its layout text.
                dialog.setStartTrialText(ResourceUtils.getString(R.string.iap_subscribe_now))
            }
            // An empty path skips loading, leaving the image view as the layout defines it.
            if (!TextUtils.isEmpty(imagePath)) {
                dialog.loadImage(imagePath)
            }
            return dialog
        }
    }
}
