/*
 * Base fragment for on/off beauty effects. Subclasses supply the feature, the task info and how
 * the effect is read from and written into the makeup state. A toggle marks a save change, stores
 * the switch state and lets the subclass write it into editData. It then runs an auto-applied
 * styling task built from editData and finally calls onTryoutEnded. Finished image-state events
 * resync the switch through onEffectApplied or onEffectRemoved. A status flag listener, added at
 * activity creation and removed at view destruction, disables the switch while loading. Views are
 * fetched through a per-id cache emptied by clearViewCache.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.toggle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.beautifier.EditingSessionPanel
import app.editflow.SwitchButtonController
import intents.ActivityLauncher
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo
import com.torletro.youcammakeup.kernelctrl.Stylist
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.google.common.util.concurrent.ListenableFuture
import w.dialogs.BusyIndicatorDialog

abstract class BeautySwitchPanel : EditingSessionPanel() {
    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()

    /**
     * Resolved on first access, which needs the view to exist. A tap opens the IAP web store with
     * getFreeTrialMessage, which is an empty string by default.
     */
    val freeTrialFakeToastContainer: LinearLayout by lazy {
        val layout = findViewById(R.id.freeTrialFakeToastContainer) as LinearLayout
        layout.setOnClickListener { v: View? ->
            ActivityLauncher.startIapWebStore(
                activity,
                getFreeTrialMessage()
            )
        }
        layout
    }

    val freeTrialFakeToastTextView: TextView by lazy {
        findViewById(R.id.freeTrialFakeToastTextView) as TextView
    }

    val mEditViewTouchStatusListener: TouchStatusListener by lazy { TouchStatusListener() }

    abstract val feature: Stylist.BeautifierFeature

    open fun getFreeTrialMessage(): String? {
        return ""
    }

    abstract val editingButtonVisibility: Int

    abstract fun createTaskInfo(): BeautifierTaskInfo

    open fun setupEditingButton() {
        // Subclasses pick VISIBLE, INVISIBLE or GONE for the manual editing button.
        findViewById(R.id.editingManualButton).visibility = editingButtonVisibility
    }

    abstract fun isEffectApplied(makeupState: MakeupLookSettings?): Boolean

    abstract fun onEffectRemoved(makeupState: MakeupLookSettings?)

    abstract fun onEffectApplied(makeupState: MakeupLookSettings?)

    abstract fun onSwitchChanged(
        makeupState: MakeupLookSettings?,
        isChecked: Boolean
    )

    /** The view with this id in the panel's view, kept once found until clearViewCache. */
    fun findViewById(id: Int): View {
        // The first lookup per id calls requireView, which throws IllegalStateException when no
        // view exists. getOrPut treats a stored null as absent, so an id not found in the layout
        // is searched again on each call and then fails the !! with a NullPointerException.
        return viewCache.getOrPut(id) { requireView().findViewById(id) }!!
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Every SKU change is forwarded to the subclass's logTryoutEvent.
     */
    private val skuPanelListener: SkuPanel.SkuCallback = object : SkuPanel.SkuCallbackAdapter() {
        override fun onSkuChanged() {
            logTryoutEvent()
        }
    }
    override fun getSkuPanelState(): SkuPanel.SkuCallback
        = skuPanelListener

    abstract fun logTryoutEvent()

    /**
     * Written only by the switch's onToggled callback.
     */
    private var isSwitchButtonChecked = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.panel_beautify_switch, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupEditingButton()
        registerStatusListener()
        // The switch is synced from editData on creation. When the effect counts as applied,
        // onTryoutEnded also runs here, not only after a toggle.
        if (isEffectApplied(editData)) {
            onEffectApplied(editData)
            onTryoutEnded()
        } else {
            onEffectRemoved(editData)
        }
    }

    override fun onDestroyView() {
        // The flag listener is removed before the superclass tears down, and the view cache is
        // emptied after it.
        unregisterStatusListener()
        super.onDestroyView()
        clearViewCache()
    }

    open fun setSwitchButtonChecked(checked: Boolean) {
        mSwitchButtonUnit.setChecked(checked)
    }

    val mSwitchButtonUnit: SwitchButtonController by lazy {
        // The order matters: the subclass must write the new state into editData before
        // applyMakeup builds its task from editData, and onTryoutEnded runs only after the task
        // has been submitted.
        object : SwitchButtonController(findViewById(R.id.unit_switch_button_container)) {
            override fun onToggled(isOn: Boolean) {
                logEvent()
                this@BeautySwitchPanel.isSwitchButtonChecked = isOn
                onSwitchChanged(editData, this@BeautySwitchPanel.isSwitchButtonChecked)
                applyMakeup()
                onTryoutEnded()
            }
        }
    }

    open fun onTryoutEnded() {}

    override fun onImageStateChanged(event: ImageStateChangedEvent) {
        super.onImageStateChanged(event)
        val editState = event.sessionState
        // Events still in progress are ignored. Only finished ones resync the switch.
        if (!event.isFinished) return
        // The test reads the event's session data, but the resync acts on editData. A finished
        // event without a session state fails the !! with a NullPointerException.
        if (!isEffectApplied(editState!!.dataEditCenter)) {
            onEffectRemoved(editData)
        } else {
            onEffectApplied(editData)
        }
    }

    fun applyMakeup() {
        // Builds a new MakeupLookSettings from editData, auto-applies the result and shows the
        // processing message while the task runs.
        beautifyFromStylist(
            Stylist.StyleTask.StyleTaskBuilder(MakeupLookSettings(editData), createTaskInfo())
                .setAutoApply(true)
                .setMessage(BusyIndicatorDialog.Text.PROCESSING.stringResId)
                .setFeature(feature)
                .build()
        )
    }

    override fun getTaskFuture(): ListenableFuture<BeautifierTaskInfo> {
        // The modified flag is cleared before the superclass supplies the task future.
        editData.setModified(false)
        return super.getTaskFuture()
    }

    fun setSwitchButtonEnabled(enable: Boolean) {
        mSwitchButtonUnit.setClickableState(enable)
    }

    inner class TouchStatusListener : StatusManager.FlagListener {
        override fun onLoadingChanged(state: Boolean) {
            // Loading true disables the switch, and loading false enables it again.
            setSwitchButtonEnabled(!state)
        }
    }

    fun registerStatusListener() {
        StatusManager.getInstance().addFlagListener(mEditViewTouchStatusListener)
    }

    fun unregisterStatusListener() {
        StatusManager.getInstance().removeFlagListener(mEditViewTouchStatusListener)
    }

    companion object {
        /**
         * Kept in the companion so the anonymous switch controller can call it without an outer
         * instance.
         */
        fun logEvent() {
            YMKApplyBaseEvent.markSaveChanged()
        }
    }
}
