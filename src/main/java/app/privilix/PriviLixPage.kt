/*
 * Runs a slider-driven photo edit page. After the activity is created, it builds a
 * CoverImageLoader over the GL view and loads the scaled original as the cover. It also keeps a
 * hidden duplicate clip, which the panel's enable toggle shows or hides. The child
 * SingleLayerPanelFragment is wired to a SeekBarListener: a slider move by the user asks the host
 * fragment for a payload preview. On start, the listener applies the premium action, or exports
 * the edit and logs a tryout while the gate is locked. Each async job holds an editing session and
 * is tracked as a named disposable.
 */
package app.privilix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import app.ids.PriviLixFragment
import app.effect.slider.CoverImageLoader
import app.effect.slider.LayerImageHelper
import app.effect.slider.SeekBarListener
import app.effect.slider.SingleLayerPanelFragment
import app.beauty.feature.PriviLixGate
import app.ui.ToastHelper
import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CloudExportHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youperfect.pfphotoedit.PhotoClip
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.PriviLixSingleLayerPanel
import com.google.common.base.Stopwatch
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKFeatures
import app.base.BaseFragment
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView
import java.util.concurrent.TimeUnit

class PriviLixPage : BaseFragment() {
  /**
   * Must be set through setParentFragment before any listener callback runs, or this lateinit
   * access throws.
   */
  private lateinit var hostFragment: PriviLixFragment

  fun setParentFragment(fragment: PriviLixFragment) {
    hostFragment = fragment
  }

  /**
   * Stays null when the attached child is not a SingleLayerPanelFragment, and then no listener is
   * wired.
   */
  var panel: SingleLayerPanelFragment? = null
  private lateinit var imageHelper: LayerImageHelper
  private var coverClip: PhotoClip? = null
  /**
   * Looked up again on each access, and requireView throws outside the span when the view exists.
   */
  private val photoEditView: GLPhotoEditView
    get() = requireView().findViewById(R.id.photoEditView)

  private val panelListener = object : SeekBarListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
      // Only drags by the user request a preview; progress set from code does not.
      if (fromUser) {
        val dialogInfo = PayloadPreviewInfo().apply {
          type = "BodyReshape"
          sourceType = "photoedit_body_tuner_panel"
          backAction = "hide"
          limit_times = CloudExportHelper.priviLixExportValue
        }

        hostFragment.applyPayloadPreview(dialogInfo)
      }
    }

    override fun onEnabledChanged(on: Boolean) {
      setPreviewVisible(on)
    }

    override fun onStart() {
      // A missing panel counts as not ready, so the page just closes.
      if (isPanelReady()) {
        if (!PriviLixGate.isFeatureUnlocked()) {
          onTryoutClicked()
          return
        }
        hostFragment.applyPremiumAction(null)
      } else {
        dismissPanel()
      }
    }

    override fun onStop() {
      dismissPanel()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.page_body_tuner_view, container, false)

  override fun onPanelFragmentAttached(childFragment: Fragment?) {
    panel = childFragment as? SingleLayerPanelFragment
    panel?.setListener(panelListener)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    photoEditView.setBackgroundColor(ResourceUtils.getColor(R.color.main_activity_background))
    // Requires the hosting activity to be an EditViewActivity, since the cast throws otherwise;
    // loadCoverImage and createApplyTask need imageHelper set here first.
    imageHelper = CoverImageLoader(activity as EditViewActivity, photoEditView, 1600)
    loadCoverImage()

    (panel as? PriviLixSingleLayerPanel)?.setImageHelper(getImageHelper())
  }

  // Sets the cover bitmap on the GL view and adds a copy of it as a clip that is hidden until the preview is enabled.
  fun loadCoverImage() {
    val sw = Stopwatch.createStarted()
    // The session stays open for the whole load and is closed in doFinally on success or error.
    val session = (activity as EditViewActivity).openSession(0, 0)
    addDisposable(
        imageHelper.loadScaledOriginal(sw)
            .flatMap { bitmap ->
              val setCover = photoEditView.createCoverCompletable(bitmap, false)
              Log.debug(TAG, "[loadCoverImage][setCover] Time: " + sw.elapsed(TimeUnit.MILLISECONDS))
              // Waits for the cover to be set, then passes the same bitmap on for the duplicate
              // clip.
              setCover.toSingle { bitmap }
            }
            .doOnSuccess { bitmap ->
              coverClip = photoEditView.coverClip?.rect?.let { rect ->
                PhotoClip(requireContext(), rect).apply {
                  setImage(bitmap, false)
                  // Hidden at first; setPreviewVisible clears this when the panel is enabled.
                  setSkipDraw(true)
                  photoEditView.addRectangle(this)
                }
              }
            }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally {
              session.close()
              // The key must match the one given to addDisposable below.
              removeDisposable("loadCoverImage")
            }
            .subscribe(
                { panel?.onCoverLoaded(photoEditView) },
                { e -> Log.errorThrowable(TAG, e.message, e) }),
        "loadCoverImage"
    )
  }

  private fun onTryoutClicked() {
    applyEdits()
    // Besides applying the edit, this records a tryout use for the body tuner panel and sends it.
    var event: YMKApplyBaseEvent = YMKTryoutEvent(YMKFeatures.EventFeature.PriviLix, YMKTryoutEvent.Page.FEATURE_ROOM)
    YMKApplyBaseEvent.addUse(PriviLixSingleLayerPanel.BODY_TUNER_EDIT_PANEL, event)
    event.submit().send()
  }

  private fun applyEdits() {
    // The slider drops its changes until onApplyFinished below.
    panel?.busy = true
    val session = (activity as EditViewActivity).openSession(0, 0)
    addDisposable(
        createApplyTask()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally {
              session.close()
              // Same key as the addDisposable call that registers this job.
              removeDisposable("onApplyPositive")
            }
            .subscribe(
                {
                  Log.debug(TAG, "finish apply")
                  // On success the panel is closed; on error it stays open, but onApplyFinished is
                  // still called in both cases.
                  dismissPanel()
                  panel?.onApplyFinished()
                },
                { e ->
                  if (e is OutOfMemoryError) {
                    ToastHelper.showText(ResourceUtils.getString(R.string.CAF_Message_Info_Out_Of_Memory))
                  }
                  Log.errorThrowable(TAG, e.message, e)
                  panel?.onApplyFinished()
                },
            ),
        "onApplyPositive"
    )
  }

  private fun dismissPanel(): Boolean {
    hostFragment.closePanel()
    // Always returns true.
    return true
  }

  /**
   * Exports with a null argument and returns the helper's async result, which applyEdits
   * subscribes to.
   */
  fun createApplyTask() = imageHelper.exportImage(null)

  fun isPanelReady() = panel?.isApplyEnabled() ?: false

  fun getImageHelper(): CoverImageLoader {
    // The cast holds once onActivityCreated has run, since that is where imageHelper gets a
    // CoverImageLoader.
    return imageHelper as CoverImageLoader
  }

  private fun setPreviewVisible(visible: Boolean) {
    coverClip?.setSkipDraw(!visible)
    // A render is requested so the new skip flag takes effect at once.
    photoEditView.requestRender()
  }

  companion object {
    private const val TAG = "PriviLixPage"
  }
}
