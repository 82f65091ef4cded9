/*
 * Reads the environment name from TestConfigHelper once, at construction. Only when it is
 * non-empty does it inflate the notice stub and put the name into the text view, which must exist
 * after inflation.
 */
package app.editflow

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper

/*
 * Shows the configured server environment name, if any, in a notice view.
 */
internal class ServerEnvNotice(scope: Activity) {
    init {
        val envName = TestConfigHelper.getInstance().envName
        if (!envName.isNullOrEmpty()) {
            scope.findViewById<ViewStub>(R.id.server_env_notice_text).inflate()
            scope.findViewById<TextView>(R.id.server_env_text).apply {
                text = envName
                visibility = View.VISIBLE
            }
        }
    }
}
