/*
 * Opens the app's Instagram or YouTube page, preferring the installed app and falling back to the
 * web page when launching fails. Both Instagram addresses are chosen by the device country, with
 * one profile each for four countries and a default for all others.
 */
package app.content

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.NonNull
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log

object SocialMediaUtils {

    @JvmStatic
    fun openInstagram(@NonNull context: Context) {

        // The web address is fetched first so the catch block below can fall back to it.
        val igUrl: String = getInstagramUrl()
        var intent: Intent?

        if (PackageUtils.isPackageEnabled(context, "com.instagram.android")) {
            // Open Instagram with deeplink.
            val igDeepLinkUrl: String = getInstagramDeeplinkUrl()
            Log.debug("SocialMediaUtils", "openInstagram igDeepLinkUrl: $igDeepLinkUrl")
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(igDeepLinkUrl))
            // Pins the deep link to the Instagram package so only that app may handle it; the
            // fallback intent carries no package.
            intent.setPackage("com.instagram.android")
        } else {
            // User's phone can't see Instagram app.
            Log.debug("SocialMediaUtils", "openInstagram url: $igUrl")
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(igUrl))
        }

        try {
            // Any exception here triggers one retry with the web address; the retry catches only
            // ActivityNotFoundException, so other failures propagate to the caller.
            context.startActivity(intent)
        } catch (e: Exception) {
            // If try to open Instagram failed, fallback to Instagram web page.
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(igUrl))
            try {
                context.startActivity(intent)
            } catch (ex: android.content.ActivityNotFoundException) {
                Log.errorThrowable("SocialMediaUtils", "Navigate to instagram failed: ${ex.message}", ex)
            }
        }
    }

    @JvmStatic
    fun openYoutube(@NonNull context: Context) {

        val youtubeUrl: String = getYoutubeUrl()
        var intent: Intent?

        if (PackageUtils.isPackageEnabled(context, "com.google.android.youtube")) {
            // Both branches build the same intent from the same address; the installed check
            // changes only whether a line is logged.
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl))
        } else {
            Log.debug("SocialMediaUtils", "openInstagram url: $youtubeUrl")
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl))
        }

        try {
            // A failure retries the same address once; only ActivityNotFoundException is caught on
            // that retry.
            context.startActivity(intent)
        } catch (e: Exception) {
            // If try to open youtube failed, fallback to youtube web page.
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl))
            try {
                context.startActivity(intent)
            } catch (ex: android.content.ActivityNotFoundException) {
                Log.errorThrowable("SocialMediaUtils", "Navigate to youtube failed: ${ex.message}", ex)
            }
        }
    }

    fun getInstagramDeeplinkUrl(): String {
        val countryCode: String = LocaleHelper.getCountry()
        Log.debug("SocialMediaUtils", "getInstagramDeeplinkUrl countryCode: $countryCode")

        // Country codes match ignoring case, so "jp" selects the JP profile; any other or empty
        // code gets the default profile, all through the _u/ path.
        return when {
            "JP".equals(countryCode, true) -> "https://instagram.com/_u/sampleprofilejp/"
            "FR".equals(countryCode, true) -> "https://instagram.com/_u/sampleprofile.fr/"
            "KR".equals(countryCode, true) -> "https://instagram.com/_u/sampleprofile.kr/"
            "TW".equals(countryCode, true) -> "https://instagram.com/_u/sampleprofile.tw/"
            else -> "https://instagram.com/_u/sampleprofile/"
        }
    }

    fun getInstagramUrl(): String {
        val countryCode: String = LocaleHelper.getCountry()
        Log.debug("SocialMediaUtils", "getInstagramUrl countryCode: $countryCode")

        return when {
            "JP".equals(countryCode, true) -> "https://www.instagram.com/sampleprofilejp/"
            "FR".equals(countryCode, true) -> "https://www.instagram.com/sampleprofile.fr/"
            "KR".equals(countryCode, true) -> "https://www.instagram.com/sampleprofile.kr/"
            "TW".equals(countryCode, true) -> "https://www.instagram.com/sampleprofile.tw/"
            else -> "https://www.instagram.com/sampleprofile/"
        }
    }

    fun getYoutubeUrl(): String {
        return "https://youtube.com/c/SampleChannel"
    }

}
