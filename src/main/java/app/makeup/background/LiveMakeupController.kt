/*
 * Runs live makeup on each camera frame. The native live engine tracks the frame, makeup
 * parameters are gathered from LiveSettings and applied, the filter's frame renderer draws the
 * frame, and the face feature points are returned. updateLayers stores earring data and a one-shot
 * setup task that the next extractFeaturePoints call uses up. setFrameSource and
 * releaseDrawProcessor drive a separate background renderer, which shares drawLockObject with the
 * frame path. Every direct call on baseVenusLive here is made while holding its lock. initEyeModel
 * sets a flag and wakes any thread blocked in release.
 */
package app.makeup.background

import android.graphics.PointF
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.LiveMetadataHolder
import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.torletro.clgpuimage.GPUImageBackgroundFilter
import com.torletro.clgpuimage.LiveFrameRenderer
import com.torletro.youcammakeup.jniproxy.CUIVenusLive
import com.google.common.collect.ImmutableSet
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.EarringObjectSettings
import com.pf.makeupcam.camera.FilterSettings
import com.pf.makeupcam.camera.LiveLookRenderer
import com.pf.makeupcam.camera.LiveMakeupCtrl
import com.pf.makeupcam.camera.LiveSettings
import com.pf.pfcamera.PfCamera
import com.pf.ymk.model.BeautyMode
import app.appinfo.PfCommons
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

class LiveMakeupController(
    private val baseVenusLive: BaseVenusLive,
    private val filter: CLMakeupLiveFilter
) : LiveLookRenderer {

    override fun getFilter(): CLMakeupLiveFilter = filter

    /**
     * Stays false here and is passed unchanged to setMakeupParameters.
     */
    private var peltaRelSwitch: Boolean = false

    /**
     * Volatile so that getCamera, possibly on another thread, sees the size last written by
     * setFrameSize.
     */
    @Volatile
    private var frameWidth: Int = 0

    @Volatile
    private var frameHeight: Int = 0
    /**
     * Number of valid earring slots, from 0 to 20. updateLayers sets it, and it is passed along
     * with the earring arrays.
     */
    private var earringCount: Int = 0

    /**
     * Maximum detected face count; it sizes the per-face arrays anchorObjects, skinTonerFlags,
     * layerIndexes and featureFlags.
     */
    private val venusHandle: Int = CUIVenusLive.getMaxDetectedFaceCount()
    val applyEffectCtrl: ApplyEffectCtrl = ApplyEffectCtrl(this, venusHandle, null)

    /**
     * One-shot task stored by updateLayers. The next extractFeaturePoints runs it and clears it
     * while holding the engine lock.
     */
    private var setupTask: Runnable? = null

    val renderer: LiveFrameRenderer

    /**
     * True once initEyeModel has finished; it is also the monitor that release waits on.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Its params supply the eyebrow values in applyMakeupParams; they are read after update() has
     * refreshed them.
     */
    private val emptyAnchor: FilterSettings.ProcessingQuality = FilterSettings.ProcessingQuality.DEFAULT

    private var almeZaFlag = false
    /**
     * Fixed buffers for up to 20 earrings with 10 object settings each. They are reused across
     * updateLayers calls, which rewrite only the first earringCount entries.
     */
    private val anchorBaseList = arrayOfNulls<FilterSettings.AnchorBase>(20)
    private val innerAnchorList = arrayOfNulls<FilterSettings.AnchorBase>(20)
    private val earboneIndexes = IntArray(20)
    private val earboneAlignIndexes = IntArray(20)
    private val earringVersions = FloatArray(20)
    private val earringSettings = Array<Array<EarringObjectSettings?>>(20) {
        arrayOfNulls(
            10
        )
    }

    /**
     * Shared with drawProcessor; per-frame advances are made while holding it.
     */
    private val drawLockObject = Any()

    private val anchorObjects: Array<FilterSettings.AnchorObject> =
        Array(venusHandle) { FilterSettings.AnchorObject.NULL }

    /**
     * Refreshed at the start of every applyMakeupParams. Because it is a set, identical entries
     * such as the repeated NULL anchors collapse, so each distinct object is updated once.
     */
    private val anchorCollection: Collection<FilterSettings> = ImmutableSet.builder<FilterSettings>().apply {
        add(emptyAnchor)
        for (anchor in anchorObjects) {
            add(anchor)
        }
    }.build()

    /**
     * One flag per face, all set to the same SKIN_TONER state on each frame.
     */
    private val skinTonerFlags = BooleanArray(venusHandle)


    /**
     * Reset to 0 for every face on each frame before being passed to the engine.
     */
    private val layerIndexes = IntArray(venusHandle)

    override fun getCamera(): PfCamera.CameraSize = PfCamera.CameraSize(this.frameWidth, this.frameHeight)

    val backgroundFilter: GPUImageBackgroundFilter = GPUImageBackgroundFilter(true, false)
    val backgroundFilterAlt: GPUImageBackgroundFilter =
        GPUImageBackgroundFilter(false, false)

    /**
     * Background renderer that setFrameSource configures and that is advanced once per tracked
     * frame.
     */
    private val drawProcessor =
        BackgroundRenderer.create(
            PfCommons.getAppContext(),
            backgroundFilter, backgroundFilterAlt, drawLockObject
        )

    private val liveMetadataCtrl = LiveMetadataHolder(baseVenusLive, filter, backgroundFilter)

    private val featureFlags = BooleanArray(venusHandle)

    class FrameData(
        val data: ByteArray,
        val width: Int,
        val height: Int,
        val rotation: Int
    ) {

        // Rotation is not carried into the render frame; only trackYUV420Biplanar uses it.
        fun toRenderFrame(): LiveFrameRenderer.Frame {
            return LiveFrameRenderer.Frame.builder().data(data).width(width).height(height).build()
        }
    }

    /**
     * The config is always forwarded, null included, but a render starts only for a non-null
     * config.
     */
    override fun setFrameSource(config: BackgroundConfig?) {
        drawProcessor.setSetting(config)
        if (config != null) {
            drawProcessor.render()
        }
    }

    /**
     * The other lists must hold at least as many entries as earringCount, or indexing them throws.
     */
    override fun updateLayers(
        earringAnchorBaseList: List<FilterSettings.AnchorBase>,
        earringInnerAnchorList: List<FilterSettings.AnchorBase>,
        earringEarboneIndexList: List<Int>,
        earringEarboneAlignIndexList: List<Int>,
        earringVersionList: List<Float>,
        earringObjectSettingLists: List<List<EarringObjectSettings>>,
        setupFilterTask: Runnable
    ) {
        // For example, 25 setting lists give earringCount 20, and entries past index 19 are
        // ignored.
        this.earringCount = Math.min(earringObjectSettingLists.size, 20)

        for (i in 0 until this.earringCount) {
            this.anchorBaseList[i] = earringAnchorBaseList[i]
            this.innerAnchorList[i] = earringInnerAnchorList[i]
            this.earboneIndexes[i] = earringEarboneIndexList[i]
            this.earboneAlignIndexes[i] = earringEarboneAlignIndexList[i]
            this.earringVersions[i] = earringVersionList[i].toFloat()
            val earringObjectSettingsList: List<EarringObjectSettings> = earringObjectSettingLists[i]
            // For example, a list of 3 fills slots 0 to 2, and slots 3 to 9 are invalidated or
            // created empty.
            val innerSize: Int = Math.min(earringObjectSettingsList.size, 10)
            for (j in 0 until innerSize) {
                this.earringSettings[i][j] = earringObjectSettingsList[j]
            }
            for (j in innerSize until 10) {
                val settings = this.earringSettings[i][j]
                if (settings != null) {
                    // An existing slot object is kept but flagged invalid rather than replaced.
                    settings.is_valid = false
                } else {
                    this.earringSettings[i][j] = EarringObjectSettings()
                }
            }
        }
        // Runs later on the tracking path, not here, so it takes effect on the next processed
        // frame.
        this.setupTask = setupFilterTask
    }

    override fun setRenderMode(i: Int) {
        // Any positive level turns smoothing on and is also passed as its strength; 0 or less
        // turns it off.
        val smoothingOn = i > 0
        this.baseVenusLive.lock.lock()
        try {
            this.baseVenusLive.setSkinSmoothFilterStatus(smoothingOn, i.toFloat())
        } finally {
            this.baseVenusLive.lock.unlock()
        }
        // The filter flag is toggled after the engine lock is released.
        filter.enableFeature(CLMakeupLiveFilter.MakeupLiveFeatures.SMOOTH, smoothingOn)
    }

    fun setFrameSize(width: Int, height: Int) {
        this.frameWidth = width
        this.frameHeight = height
    }

    /**
     * Order per frame: apply parameters, track, run the pending setup task once, draw, update face
     * metadata, advance the background renderer, then return the points. All of it happens while
     * holding the engine lock.
     */
    fun extractFeaturePoints(frameData: FrameData): List<PointF> {
        this.baseVenusLive.lock.lock()
        try {
            applyMakeupParams()
            this.baseVenusLive.trackYUV420Biplanar(frameData.data, frameData.width, frameData.height, frameData.rotation, false, false)
            this.liveMetadataCtrl.isAllReady()
            if (this.setupTask != null) {
                this.setupTask?.run()
                this.setupTask = null
            }
            renderer.drawFrame(frameData.toRenderFrame(), null, null)
            this.liveMetadataCtrl.applyFaceDetected()
            // Taken so the advance does not overlap background rendering that uses the same lock
            // object.
            synchronized(this.drawLockObject) { this.drawProcessor.advanceFrames() }
            return liveMetadataCtrl.getFeaturePoints()
        } finally {
            this.baseVenusLive.lock.unlock()
        }
    }

    // Blocks until the eye model has been initialized
    override fun release() {
        // Waits until initEyeModel has finished. The loop rechecks the flag after every wake-up,
        // and stops waiting if the thread is interrupted, keeping the interrupt status set.
        if (!this.initialized.get()) {
            synchronized(this.initialized) {
                while (!this.initialized.get()) {
                    try {
                        (this.initialized as Object).wait()
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        return
                    }
                }
            }
        }
    }

    /**
     * Runs the eye model setup only while the flag is false, then sets the flag and notifies under
     * its monitor so release waiters wake.
     */
    fun initEyeModel() {
        try {
            if (!this.initialized.get()) {
                this.baseVenusLive.lock.lock()
                try {
                    LiveMakeupCtrl.initEyeModel(this.baseVenusLive, getCamera())
                } finally {
                    this.baseVenusLive.lock.unlock()
                }
                synchronized(this.initialized) {
                    this.initialized.set(true)
                    (this.initialized as Object).notifyAll()
                }
            }
        } catch (oom: OutOfMemoryError) {
            // On OutOfMemoryError the flag stays false, so release keeps waiting and a later call
            // tries again.
            Log.errorThrowable("NonUiLiveMakeupCtrl", "Out of memory when init eye model", oom)
        }
    }

    /**
     * Gathers the current LiveSettings modes and the refreshed anchor settings into one
     * setMakeupParameters call on the engine.
     */
    fun applyMakeupParams() {
        val makeupSettings: LiveSettings = LiveSettings.getInstance()
        for (settings in anchorCollection) {
            settings.update()
        }


        // Save toner data
        Arrays.fill(this.skinTonerFlags, makeupSettings.isModeActive(BeautyMode.SKIN_TONER))

        Arrays.fill(this.layerIndexes, 0)
        // Read after the anchor update loop, so it reflects this frame's refreshed values.
        val processingQuality: FilterSettings.ProcessingQuality.Params = emptyAnchor.params
        this.baseVenusLive.lock.lock()
        try {
            // Eyebrow shape and colour are pushed only while EYE_BROW is active.
            if (makeupSettings.isModeActive(BeautyMode.EYE_BROW)) {
                this.baseVenusLive.setEyebrowShape(processingQuality.getShapeData())
                this.baseVenusLive.setEyebrowColor(processingQuality.getColorData())
            }
            val beautyMode: BeautyMode = BeautyMode.LIP_ART
            // The payload must be a FlagPair or null; any other type makes this cast throw.
            val flagPair: FlagPair? = LiveSettings.getInstance().getSecondaryPayload(beautyMode) as FlagPair?
            val lipArtVisible: Boolean =
                makeupSettings.isModeActive(beautyMode) && flagPair != null && flagPair.isVisible()
            // A visible lip art turns on both face art layers. Earrings are enabled only if the
            // mode is active and at least one earring slot was stored.
            this.baseVenusLive.setMakeupParameters(
                makeupSettings.isModeActive(BeautyMode.EYE_BROW),
                processingQuality.browModel,
                processingQuality.browColor,
                processingQuality.browIntensity,
                processingQuality.browThickness,
                processingQuality.browCurvature,
                processingQuality.browDefinition,
                processingQuality.browHeadPosition,
                processingQuality.browTailPosition,
                processingQuality.browArchPosition,
                processingQuality.browOffset,
                makeupSettings.isModeActive(BeautyMode.EYE_CONTACT),
                this.almeZaFlag,
                this.skinTonerFlags,
                this.layerIndexes,
                this.featureFlags,
                this.anchorObjects,
                makeupSettings.hasActiveLiveMode(),
                makeupSettings.isModeActive(BeautyMode.FACE_ART) || lipArtVisible,
                makeupSettings.isModeActive(BeautyMode.FACE_ART_LAYER_2) || lipArtVisible,
                makeupSettings.isModeActive(BeautyMode.HAIR_DYE),
                this.peltaRelSwitch,
                makeupSettings.isModeActive(BeautyMode.FACE_CONTOUR),
                false,
                makeupSettings.isModeActive(BeautyMode.TEETH_WHITENER),
                makeupSettings.isModeActive(BeautyMode.BACKGROUND),
                false,
                false,
                false,
                makeupSettings.isModeActive(BeautyMode.EARRINGS) && this.earringCount > 0,
                this.anchorBaseList,
                this.innerAnchorList,
                this.earboneIndexes,
                this.earboneAlignIndexes,
                this.earringVersions,
                this.earringSettings,
                this.earringCount
            )
        } finally {
            this.baseVenusLive.lock.unlock()
        }
    }

    init {
        // Created from the same filter that getFilter returns, after the other properties are
        // initialized.
        this.renderer = LiveFrameRenderer.create(this.filter)
    }

    fun releaseDrawProcessor() {
        this.drawProcessor.refresh()
    }

    companion object
}
