/*
 * Shows the image from the "imageURL" extra on a GL canvas for trying looks. When the base class's
 * result callback fires, it attaches a try-look fragment and switches the makeup mode to looks.
 * Back and save are throttled click handlers that do nothing until the fragment reports its
 * default look as selected. Save loads the current look's bitmap and opens a share web page. A
 * failed load is logged and shows an alert only when the network is unavailable. Save
 * subscriptions are collected and disposed in onDestroy.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import app.content.AiBaUtils
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationWebPages
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.EventUnit
import canvas.ImageCanvas
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.pf.common.utility.Log
import com.pf.ymk.model.MakeupMode
import app.util.HangupListeners as ActivityChecker
import io.reactivex.functions.Consumer
import io.reactivex.disposables.CompositeDisposable
import app.ai.panel.AiBaTryLookFragment
import w.dialogs.AlertDialog

class AiBaEditViewActivity : EditViewActivity() {

    private lateinit var backButton: View
    private lateinit var saveButton: View

    /**
     * Created in initViews but committed to its container only in getResultCallback.
     */
    private lateinit var aiBaTryLookFragment: AiBaTryLookFragment

    /**
     * Holds the bitmap-loading subscriptions from save clicks; disposed before super.onDestroy.
     */
    private val saveDisposables = CompositeDisposable()

    companion object {
        private const val TAG = "AiBaEditViewActivity"
        private const val AI_BA_TRY_LOOK_ID = "AI_BA_TRY_LOOK_ID"
    }

    override fun handleBackPress() {
        // Back is ignored until the try-look fragment reports its default look as selected.
        if (!isTryLookReady()) return
        exitEditView()
    }
    private fun bindButtons() {
        backButton.setOnClickListener(getClickThrottler().wrap { _ ->
            if (ActivityChecker.activityAlive(this).isValid()) {
                handleBackPress()
            }
        })
        saveButton.setOnClickListener(getClickThrottler().wrap { _ ->
            if (!isTryLookReady()) return@wrap
            // Loads the bitmap for the current look URL and delivers it on the main thread; an
            // error goes to onSaveImageError.
            saveDisposables.add(AiBaUtils.loadBitmapFuture(
                this,
                AiBaUtils.getCurrentLookUrl()
            )
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { bitmap -> openSharePage(bitmap) },
                    { error -> onSaveImageError(error) }
                ))
        })
    }

    private fun openSharePage(bitmap: Bitmap) {
        // Logs the save event, then opens the share page with the top bar hidden, a redirect URL
        // and an event prefix.
        EventUnit.logSaveLook()
        startActivity(
            Intent(this, SharePageWebViewActivity::class.java)
                .putExtra("HideTopBar", true)
                .putExtra("RedirectUrl", ConsultationWebPages.getSharePageUrl())
                .putExtra("EVENT_PREFIX", "cosmetic")
        )
    }

    public override fun disableSave() {
        // The safe call skips this when there is no apply button.
        getApplyButton()?.setEnabled(false)
    }

    override fun initViews() {
        // Mode stays UNDEFINED until the result callback sets LOOKS.
        StatusManager.getDefault().setMakeupMode(MakeupMode.UNDEFINED, true)

        backButton = findViewById(R.id.backButton)
        saveButton = findViewById(R.id.saveButton)

        aiBaTryLookFragment = AiBaTryLookFragment()
        val lookId = intent.getStringExtra(AI_BA_TRY_LOOK_ID)
        val args = Bundle()
        // The look ID is forwarded only when non-empty; otherwise the fragment receives an empty
        // bundle.
        if(!TextUtils.isEmpty(lookId)) {
            args.putString(AI_BA_TRY_LOOK_ID, lookId)
        }
        aiBaTryLookFragment.arguments = args

        bindButtons()
        disableSave()
    }

    override fun onHookStart() {
    }

    override fun initCanvasView() {
        val glImageOptions: GLImageView.Options = GLImageView.Options()
        // Sets the fit option on the options passed into the ImageCanvas.
        glImageOptions.fitOption = GLImageView.FitOption.TOUCH_FROM_OUTSIDE
        imageCanvas = ImageCanvas(this, glImageOptions, StatusManager.getDefault().getImageId())
    }

    override fun getImageUrl(): String? {
        return getIntent().getStringExtra("imageURL");
    }

    private fun isTryLookReady(): Boolean {
        return aiBaTryLookFragment.isDefaultLookSelected()
    }

    override fun onHookEnd() {
    }

    override fun onDestroy() {
        saveDisposables.dispose()
        super.onDestroy()
    }

    override fun setLayout() {
        setContentView(R.layout.activity_edit_view_ai_ba)
    }

    override fun getResultCallback() : Consumer<Any> {
        // Closes both busy indicators, then puts the fragment in its container.
        // commitAllowingStateLoss avoids throwing if state was already saved, at the cost of the
        // commit possibly being lost.
        return Consumer { _ ->
            getBusyIndicatorHolder().loading.close()
            getBusyIndicatorHolder().dialog.close()
            supportFragmentManager.beginTransaction().replace(R.id.aiBaTryLookFragment, aiBaTryLookFragment).commitAllowingStateLoss()
            StatusManager.getDefault().setMakeupMode(MakeupMode.LOOKS, true)
        }
    }

    private fun onSaveImageError(throwable: Throwable) {
        Log.error(TAG, "save image error$throwable")
        // Only the offline case gets a dialog; any other save error is just logged.
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            AlertDialog.StyledBuilder(this)
                .setNoTitle()
                .setMessageRes(R.string.network_not_available)
                .setPositiveButtonRes(R.string.dialog_Ok, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .show()
        }
    }
}
