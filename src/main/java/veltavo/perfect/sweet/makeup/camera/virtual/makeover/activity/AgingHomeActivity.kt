/*
 * Shows the aging feature's landing page: a looping preview video with an age label on top, and a
 * chooser that opens either the photo picker or AgingCameraActivity. Data comes from
 * AgingHomeViewModel through LiveData. firstTimePhotoButton sets isClicked, and each item from
 * agingHomeItems is played by showCenterVideo, which positions yearOldTextView from the item's
 * ratio-based labels. Until the video renders, the static centerImage stays visible, with a label
 * placed by a one-shot layout listener. Views are looked up through findCachedView, which memoises
 * findViewById results in viewCache, and analytics events are sent on page view and on each entry
 * choice.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.aging.model.AgingHomeItem
import app.dialogs.AgingPhotoGuideDialog
import intents.ActivityLauncher
import aging.AgingHomeViewModelFactory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAgingLandingPageEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.network.dto.nonbc.AgingHomeResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.repository.nonbc.AgingHomeRepository
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel.AgingHomeViewModel
import com.pf.common.utility.Log

class AgingHomeActivity : BaseFragmentActivity() {

    /**
     * Created on first access, in observeViewModel during onCreate, through a factory that
     * receives the AgingHomeRepository object and the application.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            AgingHomeViewModelFactory(AgingHomeRepository, this.application)
        ).get(AgingHomeViewModel::class.java)
    }

    /**
     * Only non-null lookups are stored, so an id missing from the layout is searched again on
     * every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Stays false until firstTimePhotoButton emits; while false, the photo entry shows the guide
     * dialog instead of opening the picker.
     */
    private var isClicked = false

    //屏幕像素密度
    @get:JvmName("densityLazy")
    private val density by lazy {
        // The getter is renamed to densityLazy because its default JVM name would clash with the
        // explicit getDensity() function; the value is read once from the display metrics.
        this.resources.displayMetrics.density
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aging_home)
        observeViewModel()
        // The aging image folder is deleted on every creation, before the model download and the
        // first-click flag load are started.
        viewModel.deleteAgingImageFolder()
        viewModel.launchDownloadModel()
        viewModel.loadFirstClickPhotoButton()
        setupClickListeners()

    }

    private fun observeViewModel() {
        viewModel.firstTimePhotoButton.observe(this, Observer { clicked ->
            isClicked = clicked
        })

        // agingHomeItems carries a LiveData of items; each outer emission attaches a new inner
        // observer, and every inner value is passed to showCenterVideo.
        viewModel.agingHomeItems.observe(this, Observer { itemData ->
            itemData.observe(this, Observer<AgingHomeItem?> { item ->
                showCenterVideo(item)
            })
        })
    }

    private fun setupClickListeners() {

        // The !! lookups throw during onCreate if the layout lacks any of these ids.
        findViewById<View>(R.id.topToolBarBackBtn)!!.setOnClickListener {
            onBackClick(it)
        }

        findViewById<View>(R.id.enterPicker)!!.setOnClickListener {
            onEnterPickerClick(it)
        }

        // Places the label over the static center image once its first layout gives it a size,
        // using fixed default ratios and right alignment.
        findViewById<View>(R.id.centerImage)!!.addOnLayoutChangeListener(CenterImageLayoutListener(findViewById<View>(R.id.centerImage)!!, this))

        // One-shot: the listener removes itself, so entry alignment is computed only from the
        // chooser's first layout.
        findViewById<View>(R.id.chooseContainer)!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v?.removeOnLayoutChangeListener(this)
                updateEntryLayout()
            }
        })

        findViewById<View>(R.id.tryItButton)!!.setOnClickListener {
            onTryItClick(it)
        }

        findViewById<View>(R.id.barrierView)!!.setOnClickListener {
            onBarrierClick(it)
        }

        findViewById<View>(R.id.photoEntryClickRegion)!!.setOnClickListener {
            onPhotoClick(it)
        }

        findViewById<View>(R.id.cameraEntryClickRegion)!!.setOnClickListener {
            openCameraEntry(it)
        }
    }

    class CenterImageLayoutListener(private val view: View, private val activity: AgingHomeActivity) :
        View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            view.removeOnLayoutChangeListener(this)
            activity.layoutYearOldLabel(
                (activity.findCachedView(R.id.centerImage) as ImageView).width,
                (activity.findCachedView(R.id.centerImage) as ImageView).height,
                AgingHomeResponse.CustomLabel(0.6f, 0.912f, 0.367f, 0.052f, 0.043f, "right")
            )
        }
    }

    // Anchors the narrower entry container next to the wider one
    private fun updateEntryLayout() {
        // Equal widths fall into the else branch, anchoring the photo container to the camera
        // container. Setting leftToRight to -1 clears that constraint so only the left-edge
        // alignment applies, and reassigning layoutParams requests a new layout.
        if ((findCachedView(R.id.photoEntryContainer) as ConstraintLayout).width >
            (findCachedView(R.id.cameraEntryContainer) as ConstraintLayout).width
        ) {
            (findCachedView(R.id.cameraEntryContainer) as ConstraintLayout)
                .apply {
                    val params = this.layoutParams as ConstraintLayout.LayoutParams
                    params.leftToLeft = R.id.photoEntryContainer
                    params.leftToRight = -1
                    this.layoutParams = params
                }
        }
        else {
            (findCachedView(R.id.photoEntryContainer) as ConstraintLayout)
                .apply {
                    val params = this.layoutParams as ConstraintLayout.LayoutParams
                    params.leftToLeft = R.id.cameraEntryContainer
                    params.leftToRight = -1
                    this.layoutParams = params
                }
        }


    }

    private fun onTryItClick(view: View) {
        showChooseContainer()
    }

    private fun onBarrierClick(view: View) {
        hideChooseContainer()
    }

    private fun onPhotoClick(view: View) {
        openPhotoPicker()
    }

    private fun onEnterPickerClick(view: View) {
        openPhotoPicker()
    }

    private fun onBackClick(view: View){
        finish()
    }

    //打开照片
    private fun openPhotoPicker(){
        // The PHOTO event is sent on every tap, whether the picker or the guide dialog follows.
        YMKAgingLandingPageEvent.Builder(YMKAgingLandingPageEvent.Operation.PHOTO).send()
        //isClicked判断用户点击状态
        if (isClicked) {
            startActivity(
                ActivityLauncher.createAgingPickerIntent(
                    this,
                    null,
                    LibraryPickerActivity.State("editView")
                )
            )
            hideChooseContainer()
        } else {
            // isClicked is not changed here; it only flips when the view model emits a new
            // firstTimePhotoButton value.
            showDialog()
            viewModel.updateFirstClickPhotoButton()
        }
    }

    /**
     * Returns true for every info code, not only for rendering start.
     */
    private fun onCenterVideoInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // 用于检测 MEDIA_INFO_VIDEO_RENDERING_START
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // 当视频开始渲染时（画面开始显示），这时再将 ImageView 隐藏
            (findCachedView(R.id.centerImage) as ImageView).visibility =
                View.INVISIBLE
        }
        // 返回 true 表示已处理该事件
        return true
    }

    private fun showCenterVideo(item: AgingHomeItem?) {
        Log.debug("AgingHomeActivity", "itemFromDB = $item")

        // With no item, the view model is asked to refresh and the video view is left as it is.
        if (item == null) {
            viewModel.refreshAgingHomeData()
            return
        }

        val centerVideo = findCachedView(R.id.centerVideo) as VideoView
        centerVideo.visibility = View.VISIBLE

        val videoPath = item.landingVideoPath
        centerVideo.setVideoPath(videoPath)
        // Playback and label layout wait until the player is prepared; the sizes read then come
        // from the VideoView's current layout.
        centerVideo.setOnPreparedListener { mp ->
            // 设置视频信息监听，监听渲染开始等消息
            mp.setOnInfoListener { player, what, extra -> onCenterVideoInfo(player, what, extra) }
            // 视频准备完毕后开始播放
            centerVideo.start()
            // 设置视频循环播放
            mp.isLooping = true
            // 获取 VideoView 的宽高
            val viewWidth = centerVideo.width
            val viewHeight = centerVideo.height
            Log.debug("AgingHomeActivity", "centerVideo.width = $viewWidth")
            Log.debug("AgingHomeActivity", "centerVideo.height = $viewHeight")
            // Every label is written to the same yearOldTextView, so with several labels the last
            // one's position and style remain.
            item.labelList.forEachIndexed { _, label ->
                layoutYearOldLabel(viewWidth, viewHeight, label)
            }
        }
    }

    //计算标签位置与对齐
    private fun layoutYearOldLabel(viewWidth: Int, viewHeight: Int, label: AgingHomeResponse.CustomLabel) {
        // Both size ratios scale with the container width, and the vertical offset scales with its
        // height. Example with a 1000x1500 view, widthRatio 0.3, heightRatio 0.05, xOffsetRatio
        // 0.6 and yOffsetRatio 0.9: width 300, height 50, rightMargin 1000-600-300 = 100,
        // bottomMargin 1500-1350-100 = 50, and the text view gets height 100.
        val containerWidth = viewWidth.toFloat()

        val width = label.widthRatio * containerWidth
        val height = label.heightRatio * containerWidth

        val rightMargin = containerWidth - label.xOffsetRatio * containerWidth - width

        val containerHeight = viewHeight.toFloat()
        val bottomMargin = containerHeight - label.yOffsetRatio * containerHeight - 2 * height

        // fontSize is in pixels; dividing by density gives the value assigned to textSize, which
        // TextView reads as sp, so at a font scale of 1 the text is fontSize pixels.
        val fontSize = containerWidth * label.fontSizeRatio
        (findCachedView(R.id.yearOldTextView) as TextView).visibility = View.VISIBLE
        ((findCachedView(R.id.yearOldTextView) as TextView).layoutParams as ConstraintLayout.LayoutParams).apply {
            this.width = width.toInt()
            // Truncation happens before doubling, so a height of 50.7 becomes 100, not 101.
            this.height = height.toInt() * 2
            this.rightMargin = rightMargin.toInt()
            this.bottomMargin = bottomMargin.toInt()
        }.also {
            (findCachedView(R.id.yearOldTextView) as TextView).layoutParams = it
        }
        //屏幕密度
        (findCachedView(R.id.yearOldTextView) as TextView).textSize = fontSize / this@AgingHomeActivity.getDensity()
        (findCachedView(R.id.yearOldTextView) as TextView).gravity = alignmentToGravity(label.textAlignment)
    }

    //屏幕密度
    private fun getDensity(): Float {
        return density
    }

    /**
     * Null, or any string other than right or left, centres the text.
     */
    private fun alignmentToGravity(align: String?): Int = when (align) {
        "right" -> Gravity.RIGHT
        "left" -> Gravity.LEFT
        else -> Gravity.CENTER
    }


    /**
     * Hides the chooser and its barrier together; it runs after either entry launches its screen.
     */
    fun hideChooseContainer() {
        (findCachedView(R.id.chooseContainer) as ConstraintLayout).visibility = View.GONE
        findCachedView(R.id.barrierView)!!.visibility = View.GONE
    }

    private fun showChooseContainer() {
        (findCachedView(R.id.chooseContainer) as ConstraintLayout).visibility = View.VISIBLE
        findCachedView(R.id.barrierView)!!.visibility = View.VISIBLE
    }

    private fun showDialog() {
        //自定义dialog
        AgingPhotoGuideDialog(this).show()
    }

    private fun findCachedView(@IdRes id: Int): View? = viewCache[id] ?: findViewById<View?>(id)?.also { viewCache[id] = it }

    /**
     * Runs the base back handling first, then starts the launcher only when checkActivityState
     * returns true.
     */
    override fun handleBackPress() {
        super.handleBackPress()
        if (this.checkActivityState()) {
            ActivityLauncher.startLauncher(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // A PAGE_VIEW event is sent on every resume, including returns from the picker or camera
        // screens.
        YMKAgingLandingPageEvent.Builder(YMKAgingLandingPageEvent.Operation.PAGE_VIEW).send()
    }

    /**
     * Sends the LIVECAM event and opens the camera screen without extras, so AgingCameraActivity
     * clears its buffer and sessions; the chooser is then hidden.
     */
    private fun openCameraEntry(it: View) {
        YMKAgingLandingPageEvent.Builder(YMKAgingLandingPageEvent.Operation.LIVECAM)
            .send()
        startActivity(Intent(this@AgingHomeActivity, AgingCameraActivity::class.java))
        hideChooseContainer()
    }
}
