/*
 * Slider panel offering brush, eraser, detect and smart-brush controls. It forwards user choices
 * to a ModeListener. On activity creation it starts brush stroke mode on textureRectangle and
 * shows a busy session until that finishes, then selects the brush button and wires the listeners.
 * Views are looked up by id through a cache that is cleared when the view is destroyed.
 */
package app.tuner.panel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import app.editflow.Session
import app.effect.slider.BaseSliderFragment
import app.ids.ActivityHost
import app.ids.ViewIds
import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import w.TintableImageView
import io.reactivex.android.schedulers.AndroidSchedulers
class PriviLixProtectFragment(private val callback: ModeListener) : BaseSliderFragment() {
  private val cachedViews: MutableMap<Int, View?> = LinkedHashMap<Int, View?>()

  interface ModeListener {
    fun onModeChanged(modeId: Int)

    fun onSmartBrushToggled(isChecked: Boolean)

    fun onDetect()
  }

  /**
   * Must run after the view exists; a missing view makes the casts throw.
   */
  fun bindListeners() {
    (findCachedView(ViewIds.brushBtn) as TintableImageView).setOnClickListener {
      updateSelectedIcon(it)
      callback.onModeChanged(getBrushModeId())
    }
    (findCachedView(ViewIds.eraserBtn) as TintableImageView).setOnClickListener {
      updateSelectedIcon(it)
      callback.onModeChanged(getEraserModeId())
    }
    (findCachedView(ViewIds.detectBtn) as TintableImageView).setOnClickListener { callback.onDetect() }
    (findCachedView(ViewIds.smartBrushSwitchBtn) as SwitchCompat).setSwitchMinWidth(ResourceUtils.getDimensionPixelSize(R.dimen.t50dp))
    (findCachedView(ViewIds.smartBrushSwitchBtn) as SwitchCompat).setOnCheckedChangeListener { _, isChecked -> callback.onSmartBrushToggled(isChecked) }
  }

  fun resetStrokeMode() {
    // Reverts any cached stroke mask before switching the stroke mode to 0.
    textureRectangle?.revertStrokeMaskIfHasCache()
    textureRectangle?.setStrokeMode(0)
  }

  fun selectBrushButton() {
    (findCachedView(ViewIds.brushBtn) as TintableImageView).setSelected(true)
  }

  fun updateSelectedIcon(selectedView: View) {
    // Marks only the clicked child as selected and deselects every other icon.
    val panelIconList = findCachedView(ViewIds.panelIconList) as LinearLayout
    for (i in 0 until panelIconList.childCount) {
      val view = panelIconList.getChildAt(i)
      view.setSelected(view == selectedView)
    }
  }

  override fun clearCachedViews() {
    cachedViews.clear()
  }

  fun clearStrokeCache() {
    textureRectangle?.clearStrokeCache()
  }

  /**
   * Only found views are cached, so a miss is looked up again next time. Before the view exists,
   * this returns null.
   */
  open fun findCachedView(id: Int): View? {
    var view = cachedViews[id]
    if (view == null) {
      val root = getView()
      if (root != null) {
        view = root.findViewById(id)
        if (view != null) {
          cachedViews[id] = view
          return view
        }
      }
    }
    return view
  }

  fun getBrushModeId(): Int {
    // Same mode value that onActivityCreated passes to beginStrokeMode.
    return 12
  }

  fun getEraserModeId(): Int {
    return 13
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Busy indicator shown while the stroke mode is being prepared
    var busySession: Session? = null
    val rectangle = textureRectangle
    if (rectangle != null) {
      // onErrorComplete turns errors into completion. The session acquired on subscribe is
      // therefore closed on success, failure or disposal. The host activity must implement
      // ActivityHost.
      rectangle.beginStrokeMode(12, false).onErrorComplete().observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
        busySession = (activity as ActivityHost).acquireSession()
      }.doFinally {
        busySession?.close()
      }.subscribe()
    }
    selectBrushButton()
    bindListeners()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view: View = inflater.inflate(R.layout.panel_body_tuner_protect, container, false)
    // Stored in mPanel before returning, so the base class can reach the panel root.
    this.mPanel = view
    return this.mPanel
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearCachedViews()
  }
}
