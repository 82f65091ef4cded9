/*
 * Shows the consent dialog with a callback that sends a BipaDialogEvent for show, cancel and agree
 * and ignores skip. The privacy policy opens in a web view on the activity the dialog supplies.
 */
package com.torletro.beautycircle.utility

import android.app.Activity
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.clflurry.BipaDialogEvent
import com.torletro.you.utility.ConsentDialogs

object BipaDialogHelper {
    fun showBipaDialog() {
        ConsentDialogs.show(object : ConsentDialogs.Callback {
            override fun onSkipped() {
                // no-op
            }

            override fun onCancel() {
                BipaDialogEvent(BipaDialogEvent.Operation.cancel).send()
            }

            override fun onAgree() {
                BipaDialogEvent(BipaDialogEvent.Operation.agree).send()
            }

            override fun onShow() {
                BipaDialogEvent(BipaDialogEvent.Operation.show).send()
            }

            // Unlike BipaDialogBridge, the activity comes from the dialog rather than from a held
            // reference.
            override fun onOpenPrivacyPolicy(act: Activity, title: String, url: String) {
                Intents.openWebView(act, url, 0, 0L, title, false)
            }
        })
    }
}
