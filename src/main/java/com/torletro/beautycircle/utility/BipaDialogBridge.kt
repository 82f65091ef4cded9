/*
 * Adapts ConsentListener events to a BipaDialogCallback. Cancel, agree and show each send a
 * BipaDialogEvent. Skip, cancel and agree are forwarded to the callback. The privacy-policy link
 * opens in a web view on the held activity.
 */
package com.torletro.beautycircle.utility

import android.app.Activity
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.clflurry.BipaDialogEvent
import consent.ConsentListener

internal class BipaDialogBridge(private val activity: Activity, private val callback: BipaDialogCallback) :
    ConsentListener {
    override fun onSkipped() {
        callback.onSkipped()
    }

    override fun onCancel() {
        val event = BipaDialogEvent(BipaDialogEvent.Operation.cancel)
        event.send()
        callback.onCancel()
    }

    override fun onAgree() {
        BipaDialogEvent(BipaDialogEvent.Operation.agree).send()
        callback.onAgree()
    }

    /**
     * Only logged; the callback is not told.
     */
    override fun onShow() {
        BipaDialogEvent(BipaDialogEvent.Operation.show).send()
    }

    override fun onOpenPrivacyPolicy(title: String, url: String) {
        Intents.openWebView(activity, url, 0, 0L, title, false)
    }
}
