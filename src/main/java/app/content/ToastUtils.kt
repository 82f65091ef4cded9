/*
 * Shows toasts with one shared look: every call goes through createBuilder, which sets white text
 * and a background drawable chosen by device model. The centered variants add Gravity.CENTER, and
 * the Res variants resolve the string through the app context's resources. builder, showText,
 * showToast and showMessage only forward to createBuilder, show, show and showRes.
 */
package app.content

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import androidx.annotation.StringRes
import app.appinfo.PfCommons
import app.ui.ToastHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DeviceInfo

object ToastUtils {
    @JvmStatic
    fun createBuilder(): ToastHelper.ToastBuilder = ToastHelper.ToastBuilder()
        .setTextColor(Color.WHITE)
        .setBackgroundRes(getBackgroundDrawableResourceId())

    @JvmStatic
    fun getBackgroundDrawableResourceId(): Int {
        // Only a device whose model name equals this literal gets the with_padding drawable; any
        // other model, including a null name, gets the plain one.
        return if (TextUtils.equals(DeviceInfo.DeviceModel.device.modelName, "Redmi Note 7")) {
            R.drawable.toast_background_plum_with_padding_radius_10
        } else {
            R.drawable.toast_background_plum_radius_10
        }
    }

    @JvmStatic
    fun showCenteredRes(@StringRes resId: Int) {
        createBuilder()
            .setGravity(Gravity.CENTER)
            .setMessage(PfCommons.getAppContext().getResources().getText(resId))
            .show()
    }

    @JvmStatic
    fun showCentered(message: CharSequence) {
        createBuilder()
            .setGravity(Gravity.CENTER)
            .setMessage(message)
            .show()
    }

    @JvmStatic
    fun showRes(@StringRes resId: Int) {
        createBuilder()
            .setMessage(PfCommons.getAppContext().getResources().getText(resId))
            .show()
    }

    @JvmStatic
    fun show(message: CharSequence) {
        createBuilder()
            .setMessage(message)
            .show()
    }

    @JvmStatic
    fun builder(): ToastHelper.ToastBuilder = createBuilder()

    @JvmStatic
    fun showText(message: CharSequence) = show(message)

    @JvmStatic
    fun showToast(message: CharSequence) = show(message)

    @JvmStatic
    fun showMessage(@StringRes resId: Int) = showRes(resId)
}
