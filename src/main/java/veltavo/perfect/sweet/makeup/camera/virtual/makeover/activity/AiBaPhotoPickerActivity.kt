/*
 * Shows a three-column grid of downloaded sample photos and opens the scan screen for whichever
 * photo is tapped. When a consultation brand ID is set, onCreate first runs loadConsultationData,
 * which may show a BIPA announce dialog. Agreeing, failure or missing page data all lead to
 * init(). Declining closes the activity. init() builds the grid through bindViews, and then wires
 * the back button, which bindViews must have assigned first. onDestroy clears the forced-BIPA flag
 * again for brand sessions.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter
import app.ids.BaseDialogFragment
import app.util.HangupListeners
import app.util.StringUtils2

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationBipaAnnounceDialogFragment
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.ConsultationBipaDataModel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.debug.MemoryDumper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.pf.common.utility.Log

import consent.BipaConsentManager

import java.io.File
import java.io.FilenameFilter

import io.reactivex.Single
class AiBaPhotoPickerActivity : BaseFragmentActivity() {

    class PhotoAdapter(activity: Activity, items: List<PhotoAdapter.PhotoItem>) :
        ItemListAdapter<PhotoAdapter.PhotoItem, PhotoAdapter.PhotoViewHolder>(activity, PhotoAdapter.ViewType.values().toList()) {
        /**
         * Holds one grid cell and loads its image asynchronously with Glide, which ties the
         * request to the activity's lifecycle.
         */
        open class PhotoViewHolder(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView) {
            val photoView: ImageView = itemView.findViewById(R.id.samplePhoto)

            open fun bindPhoto(activity: Activity, item: PhotoItem) {
                val options = RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)

                Glide.with(activity)
                    .asBitmap()
                    .load(item.imagePath)
                    .apply(options)
                    .into(photoView)
            }
        }

        /**
         * One grid entry; imagePath is an absolute path to a thumbnail file.
         */
        class PhotoItem(val imagePath: String) : ItemListAdapter.ListItem

        enum class ViewType : SelectableAdapter.ViewHolderFactory<PhotoViewHolder> {
            PHOTO {
                override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PhotoViewHolder {
                    // The passed inflater is ignored and one is taken from the parent's context;
                    // attachToRoot is false because RecyclerView attaches the view itself.
                    return PhotoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_aiba_sample_photo, parent, false))
                }
            }
        }

        init {
            // The adapter is filled at construction, so the grid content is fixed once
            // setupAdapter runs.
            setItems(items)
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // Both states are reset on every bind because recycled views would otherwise keep a
            // previous cell's selection look.
            holder.itemView.isActivated = isSelectedPosition(position)
            holder.itemView.isSelected = isSelectedPosition(position)
            holder.bindPhoto(activity, getItem(position))
        }
    }

    lateinit var backButton: View
    lateinit var photoAdapter: PhotoAdapter
    lateinit var photosDisplayRecyclerView: RecyclerView

    override fun onDestroy() {
        // Only brand sessions set the flag, so it is reset only for them.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            ConsultationBipaDataModel.setForceBipa(false)
        }
        super.onDestroy()
    }

    fun listPhotoPaths(): List<String> {
        val directory = File(photoDirectory)
        // Keeps only non-empty files whose name contains "s.jpg", then sorts them by path so the
        // grid order stays stable between launches. A folder not yet downloaded lists nothing.
        return directory.listFiles(FilenameFilter { _, filename -> return@FilenameFilter File(directory, filename).length() > 0 && filename.contains("s.jpg") })
            .orEmpty()
            .also { it.sort() }
            .map {
                // The thumbnail file "01s.jpg" is kept, while "01.jpg" fails the "s.jpg" test and
                // is skipped.
                it.absolutePath
            }
    }

    fun toPhotoItems(photos: List<String>) : List<PhotoAdapter.PhotoItem> {
        return photos.map {
            PhotoAdapter.PhotoItem(it)
        }
    }

    fun setupRecyclerView() {
        // Three columns per row.
        val layoutManager = GridLayoutManager(this, 3)

        photosDisplayRecyclerView = findViewById<RecyclerView>(R.id.photosDisplayRecyclerView).also {
            // With no animator, rebinds such as selection changes redraw in place.
            it.itemAnimator = null

            it.layoutManager = layoutManager
        }
    }

    fun setupAdapter(photos: List<String>) {
        photoAdapter = PhotoAdapter(this, toPhotoItems(photos))

        // Adapter should be created from the photos list
        photoAdapter.also {
            it.setClickActionForAll { holder ->
                openScanner(this, photoAdapter.getItem(holder.adapterPosition).imagePath)
                true
            }
        }

        photosDisplayRecyclerView.adapter = photoAdapter
    }

    fun bindViews() {
        backButton = findViewById(R.id.btnBack)

        setupRecyclerView()
        // Must follow setupRecyclerView, because setupAdapter writes into the lateinit
        // photosDisplayRecyclerView.
        setupAdapter(listPhotoPaths())
    }

    fun loadConsultationData() {
        if (MemoryDumper.instance.isEnabled) {
            // With memory dumping enabled, the consultation dialog flow is skipped entirely.
            init()
        } else if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            // The session is closed in doFinally, so it ends on success and on error alike.
            val session = createEmptyAction()
            val disposable = Single.fromCallable {
                ConsultationBipaDataModel.getSelectedState()
            }.flatMapCompletable { isOn ->
                val regionCode = QuickLaunchPreferenceHelper.getInitResponseCountryCode()
                val brandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId()
                // A null selected state makes the !! throw, which sends the chain down the error
                // path: doOnError runs init() and the subscriber logs the error.
                ConsultationBipaDataModel.triggerPrepareBipaDialogData(regionCode, isOn!!, brandId)
            }.subscribeOn(io.reactivex.schedulers.Schedulers.io()).andThen(
                ConsultationBipaDataModel.getPagePaths()
            ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doFinally {
                session.close()
            }.doOnError {
                init()
            }.subscribe({ data ->
                val webPageUrl = data.first
                val bipaPath = data.second
                // The dialog needs both the web page URL (first) and the privacy page path
                // (second). If either is empty, the grid is shown directly.
                if (!StringUtils2.isEmpty(webPageUrl) && !StringUtils2.isEmpty(bipaPath)) {
                    showFragment(
                        ConsultationBipaAnnounceDialogFragment(
                            // Consent is marked agreed only once the user agrees.
                            { BipaConsentManager().setAgreed(true); init() },
                            { exitActivity() }
                        ).also {
                            // insert data into fragment
                            val bundle = Bundle()
                            // These keys must match the ones the dialog fragment reads its
                            // arguments with.
                            bundle.putString("WebViewFragment_PARAM_WEB_URL", webPageUrl)
                            bundle.putString("bipa_privacy_page_path", bipaPath)
                            it.arguments = bundle
                        },
                        "BipaAnnounceFragment"
                    )
                } else {
                    init()
                }
            }) {
                Log.errorThrowable("AiBaPhotoPickerActivity", "Consultation bipa error!", it)
            }

            // The subscription is handed to addDisposable rather than kept in a field.
            addDisposable(disposable)
        }
    }

    fun init() {
        bindViews()
        // Runs after bindViews because backButton is assigned there.
        setupBackButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before either branch, since both end in findViewById calls.
        setContentView(R.layout.activity_ai_ba_select_photo)

        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            loadConsultationData()
        } else {
            init()
        }
    }

    fun setupBackButton() {
        backButton.setOnClickListener {
            // A tap after the activity is no longer alive does nothing.
            HangupListeners.activityAlive(this@AiBaPhotoPickerActivity).isValid().let {
                if (it) {
                    finish()
                }
            }
        }
    }

    fun showFragment(dialog: BaseDialogFragment, tag: String) {
        HangupListeners.activityAlive(this).isValid().let {
            if (!it) {
                // Nothing is shown for an activity that is no longer alive.
                return
            }

            // Create FragmentTransaction from FragmentManager
            val fm = supportFragmentManager

            if (fm.isDestroyed()) {
                return
            }

            val ft = fm.beginTransaction()
            val prev = fm.findFragmentByTag(tag)
            // An earlier dialog with the same tag is removed in the same transaction, so repeated
            // calls leave only one.
            if (prev != null) {
                ft.remove(prev)
            }

            // Committing after state is saved throws IllegalStateException, so the dialog is
            // dropped instead. The pending removal above is discarded with it.
            if (fm.isStateSaved()) {
                return
            }

            dialog.apply {
                // With the back stack entry, the back key pops the dialog. show() commits the
                // transaction.
                ft.addToBackStack(null)
                show(ft, tag)
            }
        }
    }

    fun exitActivity() {
        // Used as the decline callback of the BIPA dialog.
        finish()
    }

    companion object {
        /**
         * Computed once, when the companion is first initialised, so the brand's promotion ID at
         * that moment fixes the folder for the rest of the process.
         */
        val photoDirectory: String = (DownloadFolderHelper.getDownloadFolder() +
                "/consultation_promotion_page/" +
                ActionUrlHelper.getPromotionId(ConsultationModeUnit.getCurrentBrandSetting().getPromotionPageUrl()) +
                "/assets/images/aiba/")

        private fun openScanner(activity: Activity, path: String) {
            HangupListeners.activityAlive(activity).isValid().let {
                if (it) {
                    Intent(activity, AiBaPhotoScanActivity::class.java).also { intent ->
                        intent.putExtra("AI_BA_IMAGE_PATH", path.replace("s.jpg", ".jpg"))
                        intent.putExtra("AI_BA_IS_SAMPLE_PHOTO", true)
                        // This flag tells the scan screen it need not show BIPA again.
                        intent.putExtra("CONSULTATION_AI_BA_NO_NEED_TO_SHOW_BIPA", true)
                    }.also {
                        activity.startActivity(it)
                    }
                }
            }
        }
    }
}
