/*
 * Shows a share panel for a look, with a list of apps that can receive it and an optional share to
 * the in-app community. The view is inflated in onCreateView; onActivityCreated then picks the
 * throttle and support helpers and wires the views, and that order matters because these lateinit
 * fields are read there. Picking Instagram waits for the edit view, exports the look image and
 * shares that file. Picking any other app copies a link through the owning RenreTorFragment and
 * shares the link. An optional listener is told about each share click.
 */
package app.renretor

import android.app.Activity
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.content.ToastUtils
import app.ids.MediaStoreHelper
import app.util.ResourceUtils
import app.util.ViewThrottler
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.ShareDialogs
import com.torletro.beautycircle.controller.adapter.BaseRecyclerAdapter
import com.torletro.beautycircle.controller.adapter.ShareItemAdapter
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import rx.ErrorConsumers

class ShareLookFragment(
    private val activity: Activity,
    private val renreTorFragment: RenreTorFragment,
    private val shareLookLayout: View?,
    private val supportShareToYouCamCommunity: Boolean
) : Fragment() {
    private lateinit var rootView: View
    /**
     * Taken from the host when it is a BaseFragmentActivity; otherwise a new Support is built
     * around the activity. It owns the disposables and the busy indicator.
     */
    private lateinit var baseSupport: BaseFragmentActivity.Support
    /**
     * The host's click throttler is reused when there is one, so throttling is shared with the
     * rest of the activity.
     */
    private lateinit var throttle: ViewThrottler
    private lateinit var shareLookView: View
    private lateinit var closeShareLookView: View
    private lateinit var shareItemRecyclerView: RecyclerView
    private lateinit var shareItemAdapter: ShareItemAdapter
    private var listener: ShareLookListener? = null
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val logTag = "ShareLookFragment"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs before initViews because setupShareToYouCam needs throttle.
        if (activity is BaseFragmentActivity) {
            baseSupport = activity.support
            throttle = activity.clickThrottler
        } else {
            baseSupport = BaseFragmentActivity.Support(activity)
            throttle = ViewThrottler()
        }

        initViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.share_look_layout, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }


    fun setListener(listener: ShareLookListener?) {
        this.listener = listener
    }

    fun show() {
        // The panel is shown and hidden through the outer layout passed in, not through rootView,
        // and a null layout makes both calls no-ops.
        shareLookLayout?.visibility = View.VISIBLE
    }

    fun hideLookLayout() {
        shareLookLayout?.visibility = View.GONE
    }

    fun toImageUri(imageId: Long): Uri? {
        val srcFileId = MediaStoreHelper.getImageDao().getFileId(imageId)
        val registry = MediaStoreHelper.getFileDao()
        val shareFile = registry.getFileInfo(srcFileId)

        if (shareFile == null) {
            ToastUtils.show(ResourceUtils.getString(R.string.Message_Dialog_File_Not_Found))
            return null
        }

        return Uri.parse("file://" + shareFile.filePath)
    }

    fun initShareItems() {
        shareItemRecyclerView = rootView.findViewById<RecyclerView>(R.id.shareItemRecyclerView)

        // The adapter gets the negated community flag.
        shareItemAdapter = ShareItemAdapter(activity, !supportShareToYouCamCommunity)

        shareItemRecyclerView.adapter = shareItemAdapter
        shareItemAdapter.setAllClickActions { viewHolder -> onShareItemClick(viewHolder) }
    }

    private fun onShareItemClick(viewHolder: BaseRecyclerAdapter.BaseViewHolder): Boolean {
        listener?.onItemSelected()

        // The item at the holder's adapter position gives the ResolveInfo, and its package name
        // picks the share path.
        val info = shareItemAdapter.getItem(viewHolder.adapterPosition).resolveInfo
        val packageName = info.activityInfo.packageName
        // Instagram gets the exported look image instead of a copied link.
        if (TextUtils.equals(packageName, "com.instagram.android")) {
            // The export runs only once the edit view is ready, since the image comes from the
            // current edit.
            renreTorFragment.runWhenEditViewReady {
                fetchLinkAndShare(packageName)
            }
        } else {
            // The busy indicator is closed in doFinally, so it goes away after success or failure
            // alike.
            val session = baseSupport.showBusyIndicator(0L, 0)
            baseSupport.addDisposable(
                renreTorFragment.createCopyLinkSource()
                    .doFinally { session.close() }
                    .subscribe({ shortLink -> shareToResolvedApp(info, shortLink) }) { error -> onCopyLinkError(error) }
            )
        }

        // Returns true for every item click, whichever path was taken.
        return true
    }

    private fun fetchLinkAndShare(packageName: String) {
        // With no network, a toast is shown and no export starts.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(getString(R.string.bc_error_network_off))
            return
        }

        baseSupport.addDisposable(
            RenreTorFragment.createExportSource()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ result -> shareToPackage(packageName, result) }, ErrorConsumers.errorLogger)
        )
    }

    private fun shareToPackage(packageName: String, result: Exporter.ExportResult) {
        ShareDialogs.ShareDialogHelper.shareImageToPackage(
            activity,
            ShareActionProvider.Host(activity),
            packageName,
            toImageUri(result.imageId)
        )
    }

    private fun shareToResolvedApp(info: ResolveInfo, shortLink: String) {
        ShareActionProvider.shareLink(activity, info, shortLink)
    }

    private fun onCopyLinkError(error: Throwable) {
        // The failure is logged with its stack trace, and the user sees a generic copy-link error
        // toast.
        Log.errorThrowable(logTag, "copy link error", error)
        ToastUtils.show(getString(R.string.copy_link_error))
    }

    fun initViews() {
        shareLookView = rootView.findViewById(R.id.shareLookView)
        closeShareLookView = rootView.findViewById(R.id.closeButton)

        // The same listener is set on the close button and on the root.
        val closeButtonClickListener: View.OnClickListener? = View.OnClickListener { view -> onCloseClick(view) }
        closeShareLookView.setOnClickListener(closeButtonClickListener)
        rootView.setOnClickListener(closeButtonClickListener) // Intercept clicks that aren't consumed by the look share layout.
        setupShareToYouCam()
        initShareItems()
    }

    fun setupShareToYouCam() {
        val shareToYouCamView: View = shareLookView.findViewById(R.id.shareToYouCam)

        // When the community is not supported, the entry is removed from the layout and gets no
        // click handler.
        if (!supportShareToYouCamCommunity) {
            shareToYouCamView.visibility = View.GONE
            return
        }
        shareToYouCamView.visibility = View.VISIBLE

        ShareDialogs.ShareDialogHelper.setupShareItem(
            shareToYouCamView,
            R.drawable.bc_ico_sns_ymk,
            R.string.share_to_beauty_circle_look_sharing
        )
        // Throttled so that fast repeat taps do not start several community shares.
        shareToYouCamView.setOnClickListener(throttle.throttleClick { view -> onShareLookClick(view as View) })
    }

    private fun onCloseClick(view: View?) {
        hideLookLayout()
        // Rebinding the fragment's current renreTor resets the look panel after the share panel
        // closes.
        renreTorFragment.bindRenreTor(renreTorFragment.renreTor)
    }

    private fun onShareLookClick(view: View) {
        // The listener is told first, so the click is logged even if the share does nothing.
        listener?.onShareButtonClicked()

        renreTorFragment.shareToYouCamCommunity()
    }

    interface ShareLookListener {
        fun onShareButtonClicked()
        fun onItemSelected()
    }
}
