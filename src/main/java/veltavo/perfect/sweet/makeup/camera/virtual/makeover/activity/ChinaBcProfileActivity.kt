/*
 * Shows the signed-in user's avatar and display name, lets the user choose a new avatar, and signs
 * the user out. An avatar click records a new file path and opens a photo picker with two request
 * codes. Each of those codes returns through onActivityResult, and each ends by opening the crop
 * screen with request code 48135. Logout stops the cloud album service, clears its cache entries
 * and calls goOffline. Whether that call succeeds or fails, signOut runs next, clears the account
 * and closes the dialog kept in progressDialog.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import app.util.ActivityUtils
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.beautycircle.BcLib
import com.torletro.beautycircle.Intents
import intents.ActivityLauncher
import com.torletro.beautycircle.controller.activity.CropImageActivity
import com.torletro.beautycircle.model.network.NetworkUser
import com.torletro.beautycircle.service.CloudAlbumService
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.beautycircle.utility.DialogUtils
import com.torletro.beautycircle.utility.doserver.DoNetworkBA
import com.torletro.beautycircle.utility.doserver.DoNetworkManager
import com.pf.common.database.CacheStore
import com.pf.common.utility.Log
import com.pf.common.utility.PromisedTask
import photo.PhotoPaths
import app.editflow.Session
import w.dialogs.AlertDialog
import java.io.File
import java.util.ArrayList

class ChinaBcProfileActivity : BaseFragmentActivity() {

    /**
     * These views are looked up lazily on first access, so nothing may touch them before
     * setContentView runs in onCreate.
     */
    private val avatarView by lazy { findViewById<ImageView>(R.id.profileAvatar) }
    private val userNameView by lazy { findViewById<TextView>(R.id.userNameItem) }
    private val editUserNameView by lazy { findViewById<View>(R.id.editUserName) }
    private val logOutButtonView by lazy { findViewById<View>(R.id.logOutButton) }
    private val backButtonView by lazy { findViewById<View>(R.id.topToolBarBackBtn) }
    /**
     * Set when the user confirms logout and closed later from the signOut callbacks on the UI
     * thread; while it is null there is nothing to close.
     */
    private var progressDialog: Session? = null
    /**
     * A new path is recorded on each avatar click, and the camera branch (48134) reads it back, so
     * it must still hold that path when onActivityResult runs.
     */
    private var imagePath: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_china_bc_profile)
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // The profile is reloaded on every resume, so changes made on the edit-profile screen show
        // once the user comes back.
        refreshProfileInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The image was written to imagePath
            48134 -> {
                if (resultCode == RESULT_OK) {
                    // If no path was recorded, no crop is started.
                    val path = imagePath ?: return
                    // Registers the written file with the media store so other apps can find it.
                    MediaScannerConnection.scanFile(this, arrayOf(path), null, null)
                    val imageUris = ArrayList<Uri>()
                    val uri = if (Uri.parse(imagePath).scheme == "content") {
                        Uri.parse(imagePath)
                    } else {
                        Uri.fromFile(File(imagePath!!))
                    }
                    if (uri != null) imageUris.add(uri)
                    Intents.startCropImage(this, imageUris, CropImageActivity.CropSettings.Avatar, 48135)
                }
            }
            // The image comes back as the result intent's data
            48133 -> {
                // A cancelled pick or a result without an intent starts no crop.
                if (resultCode == RESULT_OK && data != null) {
                    val imageUris = ArrayList<Uri>()
                    val uri = data.data
                    // A null data URI leaves the list empty, and the crop screen is still opened
                    // with that empty list.
                    if (uri != null) imageUris.add(uri)
                    Intents.startCropImage(this, imageUris, CropImageActivity.CropSettings.Avatar, 48135)
                }
            }
        }
    }

    private fun setupListeners() {
        avatarView.setOnClickListener { v ->
            imagePath = PhotoPaths.createPhotoPath(v.context)
            // The picker reports back through whichever of the two codes matches the source used,
            // and the path tells it where a captured image goes.
            DialogUtils.showPhotoPicker(this@ChinaBcProfileActivity, 48133, 48134, imagePath)
        }

        editUserNameView.setOnClickListener {
            // The request code 2 gets no handling in onActivityResult; the new name appears
            // through the refresh in onResume instead.
            Intents.startEditProfile(this, 2)
        }

        logOutButtonView.setOnClickListener {
            AlertDialog.StyledBuilder(this@ChinaBcProfileActivity)
                .setNoTitle()
                .setNegativeButtonRes(R.string.bc_user_log_out_btn, { dialog, _ ->
                    progressDialog = createAction(0L, 0)
                    CloudAlbumService.stop({
                        // Removes every cache entry whose key starts with this prefix, before the
                        // account goes offline.
                        CacheStore.getInstance().removeByPrefix("CloudAlbumService-")
                        goOffline(
                            AccountManager.getUserId(),
                            AccountManager.getAccountToken(),
                            AccountManager.getApnsToken(),
                            AccountManager.getLocale()
                        )
                    })
                })
                .setPositiveButtonRes(R.string.bc_dialog_button_no, null)
                .setMessageRes(R.string.bc_user_log_out_title_description)
                .show()
        }

        backButtonView.setOnClickListener {
            closeProfile()
        }

        refreshProfileInfo()
    }

    private fun goOffline(userId: Long?, accountToken: String?, apnsToken: String?, locale: String) {
        DoNetworkBA.goOffline(accountToken, apnsToken, locale).chainTo(
            object : PromisedTask.VoidResultTask<Void>() {
                // Success and error both call signOut, so a failed offline request still ends in
                // sign-out.
                override fun onResult(result: Void?) {
                    signOut()
                    val tag = "SettingActivity"
                    val message = "BA " + userId + " go offline successful"
                    DoNetworkManager.getInstance().log(tag, message)
                    Log.debug(tag, message)
                }

                override fun onError(error: PromisedTask.TaskError) {
                    signOut()
                    DoNetworkManager.getInstance().logError(
                        "SettingActivity",
                        "[onError] BA go offline:$error"
                    )
                    val errorMsg =
                        "${error.errorCode} ${error.message}"
                    Log.debug("SettingActivity", "BA go offline:$errorMsg")
                }
            }
        )
    }

    private fun signOut() {
        // The local signed-in flag is cleared before the network sign-out request is made.
        NetworkUser.setSignedIn(false)
        NetworkUser.signOut(AccountManager.getAccountToken())
            .setNext(
                object : PromisedTask<Void, Void?, Void>() {
                    override fun doWork(param: Void?): Void? {
                        try {
                            // get() waits for the account clearing to finish, so closeProfile only
                            // runs after it completes; an exception is logged and navigation still
                            // happens.
                            AccountManager.clearAccount(
                                true,
                                false,
                                BcLib.getSavedServerMode()
                            ).get()
                        } catch (e: Exception) {
                            Log.errorThrowable("SettingActivity", "", e)
                        }
                        runOnUiThread {
                            val progressDialog = progressDialog
                            progressDialog?.close()
                            closeProfile()
                        }
                        return null
                    }

                    // On an error code the account is still cleared and the dialog closed, but the
                    // profile screen stays open.
                    override fun onErrorCode(err: Int) {
                        Log.errorArgs("Force signOut, error: ", err)
                        try {
                            AccountManager.clearAccount(
                                true,
                                false,
                                BcLib.getSavedServerMode()
                            ).get()
                        } catch (e: Exception) {
                            Log.errorThrowable("SettingActivity", "", e)
                        }
                        runOnUiThread {
                            val progressDialog = progressDialog
                            progressDialog?.close()
                        }
                    }

                    // Cancelling only closes the progress dialog, without clearing the account.
                    override fun cancel() {
                        runOnUiThread { progressDialog?.close() }
                    }
                }
            )
    }

    private fun refreshProfileInfo() {
        // The views are updated only when ActivityUtils reports the activity as alive.
        if (ActivityUtils.isActivityAlive(this)) {
            val info = AccountManager.getUserInfo()
            val avatarUrl = info?.avatarUrl
            // Missing user info leaves the name empty and passes a null avatar URI.
            val displayName = info?.displayName ?: ""
            if (avatarView != null) {
                avatarView.setImageURI(avatarUrl)
            }
            if (userNameView != null) {
                userNameView.text = displayName
            }
        }
    }

    private fun closeProfile() {
        // The launcher is started before finish, so back, logout and the toolbar button all lead
        // there rather than to the previous screen.
        ActivityLauncher.startLauncher(this)
        finish()
    }

    /**
     * The back press goes through the same path as the toolbar back button.
     */
    public override fun handleBackPress() {
        closeProfile()
    }
}
