/*
 * Shows a share page for an edited photo, with a preview, back, home and save buttons, and a list
 * of share targets. onCreate finds the views, wires throttled click handlers, attaches the share
 * adapter and subscribes to refresh events. Saving and sharing both go through saveImage. It
 * checks the look settings on a pool thread, exports both bitmaps, records the new image id and
 * caches the result, then shows a saved notice on the main thread. The share path then builds a
 * file Uri from the current image id and hands it to the adapter. Controls stay disabled while a
 * save runs, and the event listener registered in bindClickListeners is removed in dismiss.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.BeautyModeSource
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFaceAttributeSharePageEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import ad.dialog.BaseDialog
import com.torletro.beautycircle.model.BCMTriggerParam
import com.torletro.beautycircle.utility.DialogUtils
import com.torletro.beautycircle.utility.PointActionSetting
import com.torletro.beautycircle.utility.PointHelper
import com.torletro.you.UModuleEventManager
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.ListenableFutureTask
import com.renvivel.model.Model
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.Log
import app.ids.ActivityHost
import app.ids.MediaStoreHelper
import app.content.dao.ImageFile
import app.beauty.settings.BeautyEffectBuilder
import app.futures.DefaultFutureCallback
import app.futures.FutureCallbacks
import app.look.PhotoExportHelper
import app.editflow.WindowController
import share.ui.ShareListAdapter
import app.content.IbonSupport
import app.content.ToastUtils
import app.util.ResourceUtils
import app.util.ViewThrottler
import w.dialogs.AlertDialog

/**
 * The constructor is private, so instances come only from Builder.build(), and every field below
 * is copied from the builder once, at construction.
 */
class VellezoAISharePageDialog private constructor(builder: Builder) :
    BaseDialog(builder.activity, R.layout.dialog_vellezo_ai_share_photo) {

    // Notified when the home button leaves the share page.
    interface DismissListener {
        fun onDismissed()

        companion object {
            // No-op listener, used when the builder's setListener is never called.
            val DEFAULT: DismissListener = object : DismissListener {
                override fun onDismissed() {}
            }
        }
    }

    /**
     * Unedited bitmap; it goes to the export together with sharedImage.
     */
    private val originalImage: Bitmap = builder.originalImage
    /**
     * Bitmap shown in the preview and exported alongside originalImage.
     */
    private val sharedImage: Bitmap = builder.sharedImage
    private val enlargePreview: Boolean = builder.isEnlargedPreview
    private val dismissListener: DismissListener = builder.listener

    private lateinit var backButton: View
    private lateinit var homeButton: View
    private lateinit var savePhotoButton: View

    private lateinit var sharedImageView: ImageView
    private lateinit var shareMenu: ListView
    /**
     * Created in setupShareMenu and kept across calls, so it is null only before onCreate runs.
     */
    private var shareAdapter: ShareListAdapter? = null
    private var shareUri: Uri? = null
    /**
     * Last successful export; the share path reuses it instead of exporting again while
     * findSourceFile still resolves.
     */
    private var exportResult: Exporter.ExportResult? = null
    /**
     * Future of the most recent save or share; each click overwrites it.
     */
    private var saveFuture: ListenableFuture<Exporter.ExportResult>? = null

    class Builder(val activity: Activity, val originalImage: Bitmap, val sharedImage: Bitmap) {
        var listener: DismissListener = DismissListener.DEFAULT
            private set
        var isEnlargedPreview = false
            private set

        fun setListener(listener: DismissListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Makes bindViews call resizePreview before the bitmap is set.
         */
        fun enableEnlargedPreview(): Builder {
            isEnlargedPreview = true
            return this
        }

        // Creates the {@link VellezoAISharePageDialog} with the arguments supplied to this builder.
        fun build(): VellezoAISharePageDialog {
            return VellezoAISharePageDialog(this)
        }
    }

    /** The beauty circle event manager listener.  */
    private val bcMessageEventListener by lazy {
        // Parses the event's data as JSON into trigger parameters. Only SHARE events with parsed
        // parameters act: the dialog is shown on the UI thread, while markActionShown runs on the
        // listener's own thread with the current time.
        UModuleEventManager.EventListener { event: UModuleEventManager.Event? ->
            val params = Model.parseFromJSON<BCMTriggerParam?>(
                BCMTriggerParam::class.java,
                event!!.data.toString()
            )
            if (event.type != null && params != null) {
                if (event.type == UModuleEventManager.EventType.SHARE) {
                    Globals.runOnUiThread {
                        showBcDialog(this@VellezoAISharePageDialog, params)
                    }
                    PointHelper.INSTANCE.markActionShown(
                        PointActionSetting.SharePhoto,
                        System.currentTimeMillis(), false
                    )
                }
            }
        }
    }

    /**
     * Maps the globally stored current image id to a file id, then to a file record; returns null
     * when no record exists.
     */
    private fun findSourceFile(): ImageFile? {
        val id = MediaStoreHelper.getImageDao().getFileId(Globals.getInstance().getCurrentImageId())
        val imageFiles = MediaStoreHelper.getFileDao()
        val imageFile = imageFiles.getFile(id)
        return imageFile
    }

    private fun buildFileUri(): Uri? {
        val imageFile = findSourceFile()
        if (imageFile == null) {
            val notFound: String =
                activity.resources.getString(R.string.Message_Dialog_File_Not_Found)
            ToastUtils.show(notFound)
            return null
        }

        return Uri.parse("file://" + imageFile.getPath())
    }

    /**
     * Every handler is wrapped by the shared throttler. The event listener is registered here too,
     * so onCreate must run before dismiss unregisters it.
     */
    private fun bindClickListeners(throttle: ViewThrottler) {
        backButton.setOnClickListener(throttle.throttleClick {
            onBackClick(it)
        })
        homeButton.setOnClickListener(throttle.throttleClick {
            goHome(it)
        })
        savePhotoButton.setOnClickListener(throttle.throttleClick {
            onSaveClick(it)
        })
        // The list position counts header views. bindViews adds one header, so position 1 maps to
        // adapter index 0.
        shareMenu.onItemClickListener = throttle.throttleItemClick({ _, _, position: Int, _ ->
            setControlsEnabled(false)
            YMKFaceAttributeSharePageEvent(YMKFaceAttributeSharePageEvent.Operation.SHARE).send()
            // The default argument is false, so a cached export is reused when its file still
            // exists.
            saveFuture = saveImage()
            FutureCallbacks.addCallback(
                saveFuture,
                object : DefaultFutureCallback<Exporter.ExportResult?>() {
                    override fun onSuccess(exportResult: Exporter.ExportResult?) {

                        // A null result shares nothing, but cleanup still re-enables the controls.
                        if (exportResult != null) {
                            // The Uri is built after the save because a fresh save's onSuccess
                            // updates the current image id that findSourceFile reads.
                            shareUri = buildFileUri()
                            if (shareUri != null) {
                                val clickedPosition =
                                    position - shareMenu.headerViewsCount
                                shareAdapter?.shareAt(
                                    clickedPosition,
                                    listOf(shareUri!!)
                                )
                            }
                        }
                    }

                    override fun cleanup() {
                        setControlsEnabled(true)
                    }
                })
        })
        UModuleEventManager.getInstance().registerListener(bcMessageEventListener)
    }

    private fun setupShareMenu() {
        if (shareAdapter == null) {
            shareAdapter = ShareListAdapter(activity, "image/*")
        }
        shareMenu.adapter = shareAdapter
    }

    // Finds the views; the save button and preview image live in the share menu's header.
    private fun bindViews() {
        backButton = findViewById(R.id.backButton)
        homeButton = findViewById(R.id.homeButton)
        shareMenu = findViewById(R.id.shareMenu)

        // The header is inflated against shareMenu for layout params but not attached, because
        // addHeaderView attaches it below.
        val header = layoutInflater
            .inflate(R.layout.dialog_vellezo_ai_share_photo_header, shareMenu, false)
        savePhotoButton = header.findViewById(R.id.savePhotoButton)
        sharedImageView = header.findViewById(R.id.previewImage)
        // Resizing happens before the bitmap is set and before the header is added to the list.
        if (enlargePreview) {
            resizePreview()
        }
        sharedImageView.setImageBitmap(sharedImage)
        // The header is added as not selectable, so taps on it never reach the item click handler;
        // it is added before setupShareMenu sets the adapter.
        shareMenu.addHeaderView(header, null, false)
    }

    private fun resizePreview() {
        // The cast requires the preview's parent in the header layout to be a RelativeLayout.
        val layoutParams = sharedImageView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height =
            ResourceUtils.getDimensionPixelSize(R.dimen.t360dp) + ResourceUtils.getDimensionPixelSize(R.dimen.t79dp)
        sharedImageView.layoutParams = layoutParams
    }

    /**
     * Save the shared image. Unless alwaysSaveNewImage is true, the previous export result is
     * reused while its source file can still be found.
     */
    private fun saveImage(alwaysSaveNewImage: Boolean = false): ListenableFuture<Exporter.ExportResult> {
        // The cached path completes immediately, with no export and no saved notice.
        return if (!alwaysSaveNewImage && exportResult != null && findSourceFile() != null) {
            Futures.immediateFuture(exportResult)
        } else {
            // This action is held for the whole export and closed in cleanup.
            val lifetime = baseActivity.createEmptyAction()
            var settings = BeautyEffectBuilder.buildDefaultEffectSettings()

            // Checks the look settings on a worker thread before exporting.
            val saveTask = ListenableFutureTask.create { checkSaveNeeded(settings) }
            // The export is chained after saveTask on whichever thread completes it. If the check
            // throws, the export never runs. The check's Boolean is not passed to the export.
            val task = Futures.transformAsync(
                saveTask, {
                    PhotoExportHelper.exportLookWithAlbum(
                        settings, originalImage, sharedImage
                    )
                },
                CallingThread.ANY
            )
            // The task starts only after the chain above is in place.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(saveTask)
            val result = FutureCallbacks.addCallback(
                task, object : DefaultFutureCallback<Exporter.ExportResult?>() {
                    override fun onSuccess(exportResult: Exporter.ExportResult?) {
                        // Storing the new image id lets later findSourceFile and buildFileUri
                        // calls resolve the exported file.
                        Globals.getInstance().setCurrentImageId(exportResult!!.getImageId())
                        this@VellezoAISharePageDialog.exportResult = exportResult
                        // Reports the saved look settings only when a listener is set.
                        val benchmarkData = ShareActionProvider.shareLookInfoListener
                        benchmarkData?.onLookSaved(settings)
                    }

                    override fun cleanup() {
                        lifetime.close()
                    }

                    // Only logs here; user-facing messages come from the caller's own callback.
                    override fun onFailure(throwable: Throwable) {
                        Log.errorThrowable(
                            TAG,
                            "saveImage",
                            throwable
                        )
                    }
                })
            // The returned future completes only when the close task runs, so callers' callbacks,
            // including control re-enabling, wait until the notice closes.
            Futures.transformAsync(
                result,
                { result -> showSavedDialog(result!!) }, CallingThread.MAIN
            )
        }
    }

    // Used to disable share related controls while saving the image.
    @Synchronized
    private fun setControlsEnabled(enabled: Boolean) {
        backButton.isEnabled = enabled
        homeButton.isEnabled = enabled
        shareMenu.isEnabled = enabled
    }

    // Shows the saved notice in a busy session that is closed after a second.
    private fun showSavedDialog(
        exportResult: Exporter.ExportResult
    ): ListenableFuture<Exporter.ExportResult> {
        val context: Context = activity
        android.util.Log.d("I am here.. " + TAG, "I am here.. " + TAG)
        val customView =
            View.inflate(context, R.layout.image_share_photo_saved_dialog, null)
        val base = baseActivity
        // The action is cast to WindowController, so createAction must return one.
        val reference = base.createAction(0, 0)
        val windowController =
            reference as WindowController
        windowController.setView(customView)
        // The task completes with the same export result, which passes it on to the future
        // returned by saveImage.
        val closeTask = ListenableFutureTask.create(
            Runnable { closeSession(windowController) },
            exportResult
        )
        Globals.postDelayed(closeTask, 1000)
        return closeTask
    }

    /**
     * Unregisters the event listener and clears the settings after the base dismiss runs.
     */
    override fun dismiss() {
        super.dismiss()
        UModuleEventManager.getInstance().unregisterListener(bcMessageEventListener)
        IbonSupport.clearIbonSettings()
    }

    /**
     * Order matters: the lateinit views must be bound before the listeners use them, and the
     * header must be added before the adapter is set. The activity must implement ThrottleHost, or
     * the cast throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = activity as ViewThrottler.ThrottleHost
        val throttle = context.throttler
        bindViews()
        bindClickListeners(throttle)
        setupShareMenu()
        observeDataEvents()
        // Starts with the back, home and share controls enabled.
        setControlsEnabled(true)
    }

    // Dismiss dialog. Called by back button.
    private fun onBackClick(view: View) {
        dismiss()
    }

    // Go home. Called by home button.
    private fun goHome(view: View) {
        dismissListener.onDismissed()
        val intent = Intent(activity, LauncherActivity::class.java).setFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        activity.startActivity(intent)
    }

    // Save shared image. Called by save button.
    private fun onSaveClick(view: View) {
        setControlsEnabled(false)
        YMKFaceAttributeSharePageEvent(YMKFaceAttributeSharePageEvent.Operation.SAVE).send()
        // Passing true always forces a new export, so each save click writes another image.
        saveFuture = saveImage(true)
        FutureCallbacks.addCallback(
            saveFuture,
            object : DefaultFutureCallback<Exporter.ExportResult?>() {
                override fun onSuccess(result: Exporter.ExportResult?) {
                    super.onSuccess(result)
                }

                override fun onFailure(t: Throwable) {
                    // Either the disk-full or the file-not-found code text in the message leads to
                    // the same not-enough-space warning; other failures show nothing here.
                    if (t.message.orEmpty().contains(UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL.toString()) ||
                        t.message.orEmpty().contains(UIImageCodecErrorCode.UIIMGCODEC_FILE_NOT_FOUND.toString())
                    ) {
                        showNotEnoughSpaceWarning(R.string.save_my_look_not_enough_space_warning)
                    }
                }

                override fun cleanup() {
                    setControlsEnabled(true)
                }

                private fun showNotEnoughSpaceWarning(@StringRes msgId: Int) {
                    AlertDialog.StyledBuilder(activity)
                        .setNoTitle()
                        .setMessageRes(msgId)
                        .setPositiveButtonRes(R.string.dialog_Ok) { dialogInterface: DialogInterface, _: Int ->
                            dialogInterface.dismiss()
                        }
                        .show()
                }
            })
    }

    // Observe data event to update adapter.
    private fun observeDataEvents() {
        // Each emitted value goes to refreshShareAdapter, and errors only print their stack trace.
        IbonSupport
            .requestIbonSetting()
            .subscribe(
                { visible: Boolean -> refreshShareAdapter(visible) }
            ) { e: Throwable -> logError(e) }
    }

    /**
     * A false value is ignored, and so is a call made before the adapter exists.
     */
    private fun refreshShareAdapter(barVisible: Boolean) {
        if (barVisible) {
            if (shareAdapter != null) {
                shareAdapter?.refresh()
            }
        }
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Casts the activity to ActivityHost.
     * @return base activity
     */
    private val baseActivity: ActivityHost get() = activity as ActivityHost

    /**
     * Checks with BeautyModeSource whether the given look settings changed.
     */
    private fun checkSaveNeeded(settings: MakeupLookSettings): Boolean {
        return BeautyModeSource.hasChangedFromLook(settings, false)
    }

    companion object {
        private const val TAG = "VellezoAISharePageDialog"

        /**
         * Closes the session shown by showSavedDialog.
         */
        private fun closeSession(closeable: WindowController) {
            closeable.close()
        }

        /**
         * The trigger dialog is placed inside this dialog's content view, which must be a
         * ViewGroup.
         */
        private fun showBcDialog(dialog: VellezoAISharePageDialog, param: BCMTriggerParam) {
            val activity = dialog.activity
            val parentView = dialog.getContentView() as ViewGroup
            DialogUtils.showTriggerDialog(activity, parentView, param)
        }

    }
}
