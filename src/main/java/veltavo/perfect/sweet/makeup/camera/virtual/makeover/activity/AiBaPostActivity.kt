/*
 * Reuses PostActivity's whole post screen, but hides its general bottom bar once the parent has
 * built the views. The ?. call skips layouts that lack it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.os.Bundle
import android.view.View

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

import com.torletro.beautycircle.controller.activity.PostActivity

class AiBaPostActivity : PostActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(R.id.general_bottom_bar)?.visibility = View.GONE
    }
}
