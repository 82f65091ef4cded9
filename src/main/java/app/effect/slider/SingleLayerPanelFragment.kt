/*
 * A base edit panel that hosts a single value slider. It inflates its layout at an overridable
 * height, places the slider fragment from createPanel into panelContainer, and wires apply, close
 * and the seek bar in bindToolbar. Seek bar events go first to the overridable onSeek hooks, then
 * progress also goes to the host's SeekBarListener, and all are dropped while busy is true. Apply
 * calls the listener's onStart and close calls its onStop. onCoverLoaded and onApplyFinished set
 * busy back to false.
 */
package app.effect.slider

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import app.ui.binding.PanelLayoutBinding
import app.util.ResourceUtils
import com.torletro.youperfect.pfphotoedit.view.PFGLPhotoEditLiteView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.youperfect.widgetpool.panel.addphotopanel.EditPanel

open class SingleLayerPanelFragment : EditPanel() {

    /**
     * Each callback returns at once while busy, so neither the subclass hooks nor the host
     * listener see input then. A progress change reaches the subclass hook before the host
     * listener.
     */
    val seekListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (busy) {
                return;
            }
            onSeekProgressChanged(seekBar, progress, fromUser)
            seekBarListener()?.onProgressChanged(seekBar, progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            if (busy) {
                return;
            }
            onSeekStart(seekBar)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            if (busy) {
                return;
            }
            onSeekStop(seekBar)
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * This class only clears it, in onCoverLoaded and onApplyFinished, and while it is true the
     * seek listener ignores every event.
     */
    var busy = false;
    open fun getLayoutResId(): Int {
        return R.layout.panel_single_layer;
    }

    open fun getPanelHeight() : Int {
        return ResourceUtils.getPixelSize(R.dimen.t110dp)
    }

    open fun isApplyEnabled() : Boolean {
        return false
    }

    open fun isSingleLayerOnly() : Boolean {
        return false
    }

    open fun onSeekProgressChanged(bar : SeekBar?, progress : Int, fromUser : Boolean) {
    }

    open fun onSeekStop(bar : SeekBar?) {
    }

    open fun onSeekStart(bar : SeekBar?) {
    }

    override fun bindToolbar() {
        super.bindToolbar()
        // Both buttons go through ListenerUtils.wrapClick, and apply passes no follow-up action to
        // applyChange.
        rootView!!.findViewById<View>(R.id.toolBarApplyBtn).setOnClickListener(ListenerUtils.wrapClick { view: View -> onApplyClicked(view) })
        rootView!!.findViewById<View>(R.id.toolBarCloseBtn).setOnClickListener(ListenerUtils.wrapClick { view: View -> onCloseClicked(view) })
        ListenerUtils.bindSeekBar(seekBar, seekListener)
    }

    private fun onApplyClicked(view : View) {
        applyChange(null)
    }

    private fun onCloseClicked(view : View) {
        onBackPressed()
    }

    /**
     * Tells the host to stop and then always reports the back press as handled; the close button
     * takes this path too.
     */
    override fun onBackPressed(): Boolean {
        seekBarListener()?.onStop()
        return true;
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val binding: PanelLayoutBinding = DataBindingUtil.inflate(
            inflater,
            getLayoutResId(),
            container,
            false
        )
        rootView = binding.root
        // The height comes from getPanelHeight so subclasses can change it, while the width fills
        // the parent.
        rootView!!.layoutParams =
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getPanelHeight())
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val slider = createPanel()
        // replace drops any slider already in the container, and panel then points at the new one,
        // so seekBar resolves through it. The commit is asynchronous, so the slider's views may
        // not exist right after this line.
        childFragmentManager.beginTransaction().replace(R.id.panelContainer, slider).commit()
        panel = slider
    }

    open fun createPanel() : ValueSliderFragment {
        return ValueSliderFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    var panel : BaseSliderFragment? = null;

    private var listener: SeekBarListener? = null

    /** The host's listener: slider moves, apply (onStart), close (onStop) and the compare toggle. */
    fun setListener(listener: SeekBarListener?) {
        this.listener = listener
    }

    fun seekBarListener(): SeekBarListener? = listener

    /** The slider's seek bar, once the slider fragment has bound its views. */
    val seekBar: SeekBar?
        get() = panel?.seekBar

    /** Apply: the host runs the edit (onStart); onApplied runs after it was handed over. */
    open fun applyChange(onApplied: Runnable?) {
        seekBarListener()?.onStart()
        onApplied?.run()
    }

    /** The cover image is on the view: the slider takes input from now on. */
    open fun onCoverLoaded(view: PFGLPhotoEditLiteView) {
        busy = false
    }

    /** The host finished (or failed) applying the edit. */
    open fun onApplyFinished() {
        busy = false
    }
}
