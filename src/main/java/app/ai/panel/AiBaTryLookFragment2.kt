/*
 * Shows a list of recommended looks built from a stored analysis response, applies the chosen look
 * to the camera and slides a large preview panel in and out. onCreateView binds the views, then
 * onActivityCreated resolves baseSupport and starts loadSimilarLooks, which builds LookItem
 * entries on the io scheduler through SimilarLooksLoader. Back on the main thread it creates the
 * adapter, selects the initial look, builds the slide animators and wires the panel click, in that
 * order. applyLook downloads the look through the adapter, then shows its preview and applies it
 * with cameraCtrl. setCameraCtrl must run before a download succeeds, or the lateinit cameraCtrl
 * throws.
 */
package app.ai.panel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.content.AiBaUtils
import app.editflow.ScrollHelper
import app.colorlist.SelectableAdapter
import app.share.FullCameraCtrl
import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.AiBaTryLookAdapter
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.pf.common.utility.Log
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import w.dialogs.AlertDialog
import io.reactivex.Single
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

open class AiBaTryLookFragment2 : Fragment() {
    private lateinit var rootView: View
    lateinit var lookRecyclerView: RecyclerView
    private lateinit var cameraCtrl: FullCameraCtrl
    lateinit var baseSupport: BaseFragmentActivity.Support
    lateinit var adapter: AiBaTryLookAdapter

    private lateinit var largeLookContainer: View
    private lateinit var largeLook: View
    lateinit var largeLookImage: ImageView
    private lateinit var openImageBtn: View
    private lateinit var closeImageBtn: View
    private lateinit var closeAnimation: ObjectAnimator
    private lateinit var openAnimation: ObjectAnimator

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onActivityCreated(b: Bundle?) {
        super.onActivityCreated(b)

        // A host that is not a BaseFragmentActivity gets a fresh Support wrapping the activity, so
        // addDisposable is always available.
        baseSupport = if (activity is BaseFragmentActivity) {
            (activity as BaseFragmentActivity).support
        } else {
            BaseFragmentActivity.Support.expiredWebOpened
            BaseFragmentActivity.Support(activity!!);
        }

        // Runs here because loadSimilarLooks needs baseSupport, and the views bound in
        // onCreateView already exist.
        loadSimilarLooks()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.ai_ba_try_look_fragment_layout, container, false)
        lookRecyclerView = rootView.findViewById(R.id.aiBaTryLookRecyclerView)

        largeLookContainer = rootView.findViewById(R.id.largeLookContainer)
        largeLook = rootView.findViewById(R.id.largeLook)
        largeLookImage = rootView.findViewById(R.id.largeLookImage)
        openImageBtn = rootView.findViewById(R.id.openImageBtn)
        closeImageBtn = rootView.findViewById(R.id.closeImageBtn)

        return rootView
    }

    /**
     * Needs the adapter from showSimilarLooks and a position inside its list; selection and
     * scrolling happen at once, before the download finishes.
     */
    open fun applyLook(position: Int) {
        adapter.setSelectedPosition(position)
        val selectedItem = adapter.selectedItem

        ScrollHelper.postScrollIntoViewDefault(lookRecyclerView, position)

        showDebugLookId(selectedItem.lookId)

        // The subscription is added to baseSupport's disposables, and the progress listener holds
        // the RecyclerView only through a WeakReference.
        baseSupport.addDisposable(adapter.useLook(activity!!, selectedItem.lookId, selectedItem.zipUrl, adapter.WeakProgressListener(WeakReference(lookRecyclerView), selectedItem.lookId))
                .subscribe(object : Consumer<String> {
                    override fun accept(lookId: String?) {
                        // A null or empty look id from the download means nothing is previewed or
                        // applied.
                        if (!android.text.TextUtils.isEmpty(lookId)) {
                            Glide.with(activity!!)
                                    .load(selectedItem.imageUrl)
                                    .apply(RequestOptions().centerCrop())
                                    .into(largeLookImage);
                            Log.debug(_TAG, "use look with lookId: $lookId")
                            adapter.applyLook(activity!!, cameraCtrl, lookId!!)
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(throwable: Throwable?) {
                        Log.errorThrowable(_TAG, "use look error: ", throwable)
                        // Only a missing network reverts the selection to the stored default look
                        // and shows a dialog; other errors are just logged and the failed item
                        // stays selected.
                        if (!YMKNetworkAPI.isNetworkAvailable()) {
                            val position = adapter.indexOfLook(AiBaUtils.getLookId())
                            adapter.setSelectedPosition(position)
                            AlertDialog.StyledBuilder(activity!!)
                                    .setNoTitle()
                                    .setMessageRes(R.string.network_not_available)
                                    .setPositiveButtonRes(R.string.dialog_Ok) { dialog, which -> dialog.dismiss() }
                                    .show()
                        }
                    }
                }))
    }

    /**
     * Applies a look only when the tapped row differs from the first selected one, so re-tapping
     * the current look does nothing; always returns true.
     */
    private fun handleLookLongClick(fragment: AiBaTryLookFragment2, holder: SelectableAdapter.SelectableViewHolder): Boolean {
        if (fragment.adapter.firstSelectedPosition != holder.adapterPosition) {
            fragment.applyLook(holder.adapterPosition)
        }
        return true
    }

    open fun showSimilarLooks(similarLooks: List<AiBaTryLookAdapter.LookItem>) {
        // With no activity attached no adapter is created.
        if (activity != null) {
            adapter = AiBaTryLookAdapter(activity!!, similarLooks)
            adapter.setClickActionForAll(object : SelectableAdapter.ClickPredicate {
                override fun accepts(holder: SelectableAdapter.SelectableViewHolder): Boolean {
                    return handleLookLongClick(this@AiBaTryLookFragment2, holder)
                }
            })
            lookRecyclerView.adapter = adapter
        }
    }

    /**
     * Close slides the container from translationX 0 to -LARGE_LOOK_WIDTH and open reverses it,
     * each over 300 ms; with a width of W px the panel ends W px left of its place.
     */
    private fun createLargeLookAnimators() {
        closeAnimation = ObjectAnimator.ofFloat(largeLookContainer, "translationX", 0f, -LARGE_LOOK_WIDTH.toFloat())
        closeAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Button visibility is changed at the end of closing but at the start of opening,
                // and the container click handler reads it as the panel's state.
                openImageBtn.visibility = View.VISIBLE
                closeImageBtn.visibility = View.INVISIBLE
            }
        })
        closeAnimation.duration = 300
        openAnimation = ObjectAnimator.ofFloat(largeLookContainer, "translationX", -LARGE_LOOK_WIDTH.toFloat(), 0f)
        openAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator?) {
                openImageBtn.visibility = View.INVISIBLE
                closeImageBtn.visibility = View.VISIBLE
            }
        })
        openAnimation.duration = 300
    }

    /**
     * Defaults to the first look; the argument's look id wins only when the adapter finds it at a
     * non-negative index.
     */
    private fun selectInitialLook() {
        var index = 0
        if (arguments != null) {
            if (arguments!!.containsKey("AI_BA_TRY_LOOK_ID")) {
                val looId = arguments!!.getString("AI_BA_TRY_LOOK_ID")
                if (looId != null) {
                    val lookPosition = adapter.indexOfLook(looId)
                    if (lookPosition >= 0) {
                        index = lookPosition
                    }
                }
            }
        }
        applyLook(index)
    }

    private fun loadSimilarLooks() {
        // The callable runs on the io scheduler, and results are observed on the main thread
        // because the consumer touches views.
        baseSupport.addDisposable(prepareSimilarLooks().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : Consumer<List<AiBaTryLookAdapter.LookItem>> {
            override fun accept(similarLooks: List<AiBaTryLookAdapter.LookItem>) {
                Log.debug(_TAG, "prepare data success: $similarLooks")
                showSimilarLooks(similarLooks)
                // Must follow showSimilarLooks, since indexOfLook and applyLook need the adapter.
                selectInitialLook()
                // Built before the click listener below, which starts these animators.
                createLargeLookAnimators()

                largeLookContainer.setOnClickListener {
                    // A visible open button means the panel is closed, so a tap opens it;
                    // otherwise a tap closes it.
                    if (openImageBtn.visibility == View.VISIBLE) {
                        openAnimation.start()
                    } else {
                        closeAnimation.start()
                    }
                }
            }
        }, AiBaTryLookFragment2.PrepareErrorHandler())
        )
    }

    private fun prepareSimilarLooks(): Single<List<AiBaTryLookAdapter.LookItem>> {
        return Single.fromCallable<List<AiBaTryLookAdapter.LookItem>>(SimilarLooksLoader())
    }

    private fun clearViewCache() {
        viewCache.clear();
    }

    /**
     * Returns an empty list when the stored response equals the empty response; otherwise one item
     * per recommendation, in response order.
     */
    private class SimilarLooksLoader : Callable<List<AiBaTryLookAdapter.LookItem>> {
        override fun call(): List<AiBaTryLookAdapter.LookItem> {
            val similarLooks = arrayListOf<AiBaTryLookAdapter.LookItem>()
            val response = AiBaUtils.getResponse()
            if (response != AiBaUtils.getEmptyResponse()) {
                val result = response!!
                val basePath = result!!.basePath
                for (recommendation in result.recommendations) {
                    val id = recommendation!!.id
                    val id2 = id.toString()
                    // Similarity becomes a percent truncated toward zero: 0.876 gives 87.6, stored
                    // as 87.
                    val matchScore = (recommendation!!.similarity.toFloat() * 100).toInt()
                    val smallThumbnail = basePath + recommendation!!.smallThumbnail
                    // The item's image URL is basePath plus the recommendation's zipUrl, the same
                    // way the thumbnail is built.
                    val imageUrl = basePath + recommendation!!.zipUrl
                    similarLooks.add(AiBaTryLookAdapter.LookItem(id2, smallThumbnail, matchScore, imageUrl))
                }
            }
            return similarLooks
        }

    }

    /**
     * Errors are only logged, so the adapter is never created and the list stays empty.
     */
    private class PrepareErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            Log.errorThrowable(AiBaTryLookFragment2._TAG, "prepare data error: ", throwable)
        }
    }

    fun setCameraCtrl(cameraCtrl: FullCameraCtrl) {
        this.cameraCtrl = cameraCtrl
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * True when the selected item's look id equals the one stored in AiBaUtils.
     */
    fun isDefaultLookSelected(): Boolean {
        return AiBaUtils.getLookId() == adapter.selectedItem.lookId
    }

    fun showDebugLookId(lookId: String) {
        // With the debug flag off, the debug TextView is left untouched.
        if (!TestConfigHelper.getInstance().isShowSkuDebugInfo) {
            return
        }
        val txtSkuDebugMessage = rootView.findViewById<TextView>(R.id.debugMessage)
        txtSkuDebugMessage.visibility = View.VISIBLE
        txtSkuDebugMessage.text = "Look id: $lookId"
    }

    companion object {
        private val _TAG: String = "AiBaTryLookFragment"
        /**
         * Read once when the companion object is initialized and reused by both animators.
         */
        private val LARGE_LOOK_WIDTH = ResourceUtils.getDimensionPixelSize(R.dimen.t95dp)
    }

}
