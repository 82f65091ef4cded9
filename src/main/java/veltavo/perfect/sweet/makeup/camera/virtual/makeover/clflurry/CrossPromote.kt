/*
 * Records which screen opened the library picker and turns it into the campaign tags used when
 * sharing to, or promoting, one hard-coded target package. Callers set the picker source first,
 * and the two campaign mappers read it later; the default OTHERS maps to NONE. shareVideo checks
 * whether the target package is enabled. If it is, shareVideo sends the video straight to that
 * package. If it is not, shareVideo shows an install dialog whose positive button opens the store
 * page. Store links always carry the cross-promote source and the caller's campaign.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil
import com.pf.common.android.PackageUtils
import app.appinfo.PfCommons
import w.dialogs.AlertDialog

class CrossPromote {
    /**
     * Screens that can open the picker, stored by setPickerSource and read back by
     * getPreviewCampaign and getModeCampaign.
     */
    enum class LibraryPickerSource {
        LOBBY, LIVE_CAM_PHOTO, LIVE_CAM_VIDEO, RESULT_PAGE, OTHERS
    }

    /**
     * Its type string is the source argument of every store-page call here.
     */
    enum class UtmSource(val type: String) {
        YMK_CROSS_PROMOTE("ymk_xpromo")
    }

    enum class UtmCampaign(val type: String) {
        YMK_LAUNCHER_TITLE("ymk_launcher_tile"),
        YMK_LAUNCHER_TITLE_NEW("ymk_launcher_tile_new"),
        YMK_LIVE_CAM_ICON("ymk_livecam_icon"),
        YMK_RESULT_PAGE_ICON("ymk_resultpage_icon"),
        YMK_LOBBY_ICON("ymk_lobby_icon"),
        YMK_LOBBY_BANNER("ymk_lobby_banner"),

        YMK_LAUNCHER_SOCIAL_KIT("ymk_launcher_social_kit"),

        YMK_LOBBY_VIDEO("ymk_lobby_video"),//lobby video
        YMK_LIVE_CAM_VIDEOPREVIEW("ymk_livecam_videopreview"),//livecam video
        YMK_RESULTPAGE_PHOTOPICKER_VIDEO("ymk_resultpage_photopicker_video"),

        YMK_LIVECAM_PHOTOMODE("ymk_livecam_photomode"),//livecam photo
        YMK_LIVECAM_VIDEOMODE("ymk_livecam_videomode"),//livecam video

        NONE("")

    }

    companion object {

        /**
         * Held once for the whole process and kept until the next set, so a value set by one
         * screen still applies after leaving it; nothing synchronizes access.
         */
        private var pickerSource = LibraryPickerSource.OTHERS

        fun getPickerSource() = pickerSource


        @JvmStatic
        fun setPickerSource(source: LibraryPickerSource) {
            pickerSource = source
        }

        /**
         * Both live-cam sources share one preview tag, e.g. LIVE_CAM_PHOTO gives
         * YMK_LIVE_CAM_VIDEOPREVIEW; OTHERS falls through to NONE.
         */
        @JvmStatic
        fun getPreviewCampaign(): UtmCampaign {
            when (getPickerSource()) {
                LibraryPickerSource.LOBBY -> return UtmCampaign.YMK_LOBBY_VIDEO
                LibraryPickerSource.LIVE_CAM_PHOTO, LibraryPickerSource.LIVE_CAM_VIDEO ->
                    return UtmCampaign.YMK_LIVE_CAM_VIDEOPREVIEW
                LibraryPickerSource.RESULT_PAGE ->
                    return UtmCampaign.YMK_RESULTPAGE_PHOTOPICKER_VIDEO
                else -> {}
            }
            return UtmCampaign.NONE
        }

        /**
         * Same as getPreviewCampaign except that live-cam photo and video are split, e.g.
         * LIVE_CAM_VIDEO gives YMK_LIVECAM_VIDEOMODE.
         */
        @JvmStatic
        fun getModeCampaign(): UtmCampaign {
            when (getPickerSource()) {
                LibraryPickerSource.LOBBY -> return UtmCampaign.YMK_LOBBY_VIDEO
                LibraryPickerSource.LIVE_CAM_PHOTO -> return UtmCampaign.YMK_LIVECAM_PHOTOMODE
                LibraryPickerSource.LIVE_CAM_VIDEO -> return UtmCampaign.YMK_LIVECAM_VIDEOMODE
                LibraryPickerSource.RESULT_PAGE ->
                    return UtmCampaign.YMK_RESULTPAGE_PHOTOPICKER_VIDEO
                else -> {}
            }
            return UtmCampaign.NONE
        }

        /**
         * Returns the raw type string, choosing the _NEW tile tag only when LauncherUtil reports
         * the second launcher fragment.
         */
        @JvmStatic
        fun getLauncherUtmCampaign(): String {
            return (if (LauncherUtil.isUsingLauncherFragment2()) UtmCampaign.YMK_LAUNCHER_TITLE_NEW else UtmCampaign.YMK_LAUNCHER_TITLE).type
        }

        /**
         * The positive button runs the caller's install listener; the negative listener may be
         * null.
         */
        @JvmStatic
        fun showInstallDialog(activity: Activity,
                              onInstallClickListener: DialogInterface.OnClickListener,
                              listener: DialogInterface.OnClickListener?) {
            val builder = AlertDialog.StyledBuilder(activity)
                    .setTitleRes(R.string.ycvb_promotion_title)
                    .setPositiveButtonRes(R.string.ycvb_promotion_install, onInstallClickListener)
                    .setNegativeButtonRes(R.string.dialog_Cancel, listener)
                    .setNegativeButtonTextColor(Color.parseColor("#b1b1b1"))
                    .setMessageRes(R.string.ycvb_promotion_content)

            builder.show10()
        }

        /**
         * Opens the target package's store page tagged with the cross-promote source and the given
         * campaign.
         */
        private fun openStore(activity: Activity, utmCampaign: UtmCampaign, di: DialogInterface, i: Int) {
            PackageUtils.openStorePage(activity, "com.youcam.videoeditor.reface.makeup",
                    UtmSource.YMK_CROSS_PROMOTE.type,
                    utmCampaign.type)
        }

        @JvmStatic
        fun shareVideo(contentUri: Uri, activity: Activity, utmCampaign: UtmCampaign) {
            // The enabled check uses the application context, not the passed activity.
            val context = PfCommons.getAppContext()
            if (PackageUtils.isPackageEnabled(context, "com.youcam.videoeditor.reface.makeup")) {
                val share = Intent()
                // Setting the package sends the intent only to the target app, so no chooser is
                // shown.
                share.`package` = "com.youcam.videoeditor.reface.makeup"
                share.action = Intent.ACTION_SEND
                share.putExtra(Intent.EXTRA_STREAM, contentUri)
                share.type = "video/mp4"
                // An enabled package can still lack an ACTION_SEND video handler; startActivity
                // then throws, and the same store page opens instead.
                try {
                    activity.startActivity(share)
                } catch (e: ActivityNotFoundException) {
                    PackageUtils.openStorePage(activity, "com.youcam.videoeditor.reface.makeup",
                            UtmSource.YMK_CROSS_PROMOTE.type, utmCampaign.type)
                }

            } else {
                // When the check fails, the user must confirm installing; cancelling does nothing
                // further because its listener is null.
                showInstallDialog(activity,
                        DialogInterface.OnClickListener { di, i ->
                            openStore(activity, utmCampaign, di, i)
                        }, null)
            }

        }
    }
}
