/*
 * Subscribe prompt that slides up from the bottom. Its window gets a slide animation and a
 * transparent background at construction, and the content view is given a slide-in animation in
 * onCreate. The description, button label and listeners are stored by setters and applied in
 * onCreate, so they must be set before the dialog is created. Each button dismisses first and then
 * calls its optional listener.
 */
package app.dialogs

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import ad.dialog.BaseDialog

import app.cpu.BaseAnimatedDialog

import app.ids.ViewIds

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

import w.AutoResizeTextView

class TryBuyingDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_try_buying) {
    /**
     * Assigned in init as a BaseAnimatedDialog whose window-animation override sets the share-page
     * animation on this TryBuyingDialog's window.
     */
    private val shareDialog: BaseAnimatedDialog
    private var description: String? = null
    private var subscribeText: String? = null
    private var subscribeClickListener: View.OnClickListener? = null
    private var closeClickListener: View.OnClickListener? = null

    fun bindClickListeners() {
        findViewById<AutoResizeTextView>(ViewIds.trySubscribeBtn).setOnClickListener {
            // Dismiss runs before the listener, so the listener's code executes after the dialog
            // has begun closing.
            dismiss()
            subscribeClickListener?.onClick(it)
        }
        findViewById<ImageView>(ViewIds.tryCloseBtn).setOnClickListener {
            dismiss()
            closeClickListener?.onClick(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView?.let { view ->
            val context = view.context.applicationContext
            // Attaches the slide-in-bottom animation to the content view, loading it with the
            // application context.
            view.animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
        }

        // Assigned unconditionally, so a description that was never set leaves the text null.
        contentView?.findViewById<TextView>(ViewIds.tryDescription)?.text = description
        // Without a custom label, the subscribe button keeps its layout text.
        if (subscribeText != null) {
            contentView?.findViewById<AutoResizeTextView>(ViewIds.trySubscribeBtn)?.text = subscribeText
        }

        bindClickListeners()
    }

    fun setSubscribeClickListener(subscribeClickListener: View.OnClickListener) {
        this.subscribeClickListener = subscribeClickListener
    }

    fun setCloseClickListener(closeClickListener: View.OnClickListener) {
        this.closeClickListener = closeClickListener
    }

    fun setDescription(description: String) {
        this.description = description
    }

    fun setSubscribeText(subscribeText: String) {
        this.subscribeText = subscribeText
    }

    /**
     * shareDialog has no initializer, so it must be assigned in this block. The window settings
     * here take effect before the dialog is first shown.
     */
    init {
        val window = window
        window?.setWindowAnimations(R.style.WindowSlideAnimation)
        // A transparent window background means only the layout's own drawing is visible around
        // the content.
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        shareDialog = object : BaseAnimatedDialog(activity) {
            override fun applyWindowAnimation() {
                val window = this@TryBuyingDialog.window
                window?.setWindowAnimations(R.style.SharePageDialogAnimation)
            }
        }
    }
}
