/*
 * Holds the body tuner's editing state: five parameter sets (enhance, shape, auto waist, auto arm,
 * auto leg) that slider and gesture input change and that are pushed into the shared
 * PriviLixFilterGroup. While suspendDepth is above zero those pushes are held back, and a change
 * is marked pending only when the render is dirty. Edits become PriviLixRecord snapshots in
 * PriviLixRedoUndoCtrl. Undo, redo and restore copy a record back on the main dispatcher, load its
 * cached image on the IO dispatcher and publish both through LiveData. initToolList must run
 * before the calls that read toolList.value!!, and a tool must be selected before records are
 * built or slider input arrives.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent

import body.tuner.Arms
import body.tuner.Legs
import body.tuner.PriviLixAutoArmParam
import body.tuner.PriviLixAutoLegParam
import body.tuner.PriviLixAutoWaistParam
import body.tuner.PriviLixControlViewParam
import body.tuner.PriviLixEnhanceParam
import body.tuner.PriviLixRecord
import body.tuner.ShapeParams

import com.torletro.clgpuimage.fxlib.PoseEstimator
import com.torletro.youcammakeup.kernelctrl.BodyModelLoader
import com.torletro.youcammakeup.kernelctrl.ModelHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youperfect.kernelctrl.gpuimage.PriviLixFilterGroup
import com.torletro.youperfect.pfphotoedit.Stroke
import com.torletro.youperfect.widgetpool.priviLix.record.PriviLixRedoUndoCtrl
import com.torletro.youperfect.widgetpool.priviLix.record.task.PriviLixRecordTask
import com.pf.common.utility.Log

import app.common.LinearMapping

import app.effect.slider.CoverImageLoader
import app.effect.slider.LayerImageHelper

import app.makeup.tools.Tool
import app.makeup.tools.defaultTools
import app.makeup.tools.ToolPresets

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

class PriviLixViewModel(_priviLixFilterGroup: PriviLixFilterGroup, application: Application) : AndroidViewModel(application) {

    /**
     * Nesting counter for deferred filter updates; increaseSuspendDepth and decreaseSuspendDepth
     * must be paired, because pushes resume only when it is back at exactly zero.
     */
    var suspendDepth: Int = 0
        private set
    /**
     * When set, a change made while suspended marks its tool's flag below; when clear, such a
     * change is neither pushed nor marked.
     */
    private var dirty = false
    /**
     * Each flag is true only while its tool holds a change deferred under suspension. Its
     * apply*State method clears it on an actual push, and applyStrictDefaultsIfNeeded zeroes every
     * tool whose flag is false.
     */
    private var shapeApplied = false
    private var autoWaistApplied = false
    private var autoArmApplied = false
    private var autoLegApplied = false
    private var enhanceApplied = false

    private var multiFaceDetected: Boolean = false

    var enabledStrokeId: Stroke? = null
        private set

    private var sourceBitmap: Bitmap? = null

    internal var poseEstimator: PoseEstimator? = null
        private set

    private var sessionRestored: Boolean = false

    var selectTool: Tool? = null
        private set

    /**
     * Number of touches currently down, kept by onGestureTouch.
     */
    private var gestureCount: Int = 0

    val priviLixFilterGroup: PriviLixFilterGroup = _priviLixFilterGroup

    /**
     * Live parameter objects that slider and gesture edits mutate in place; records are given
     * copy() results instead of these instances.
     */
    private var enhanceParams = PriviLixEnhanceParam()
    private var shapeParams = ShapeParams()
    private var autoWaistParam = PriviLixAutoWaistParam()
    private var autoArmParam = PriviLixAutoArmParam()
    private var autoLegParam = PriviLixAutoLegParam()

    private val redoUndoCtrl = PriviLixRedoUndoCtrl()
    /**
     * Baseline record seeded into the history by initRecord; syncCurrentRecord later rewrites its
     * toolId in place.
     */
    private val currentRecord = PriviLixRecord(UUID.randomUUID(), ToolPresets.firstTool.toolId)

    /**
     * Runs at this point in declaration order, so it may use only properties declared above it:
     * the five parameter sets, redoUndoCtrl and currentRecord are ready, but the LiveData fields
     * below are not.
     */
    init {
        initRecord()
    }

    val toolList = MutableLiveData<List<Tool>>()
    val selectedTool = MutableLiveData<Tool>()

    /**
     * Only EDITABLE maps to true; UN_EDITABLE and the EDIT value set by undo and redo both read as
     * false.
     */
    val _undoEnabled = MutableLiveData<EditStatus>(EditStatus.UN_EDITABLE)
    val undoEnabled: LiveData<Boolean> =
        _undoEnabled.map { it == EditStatus.EDITABLE }

    val _redoEnabled = MutableLiveData<EditStatus>(EditStatus.UN_EDITABLE)
    val redoEnabled: LiveData<Boolean> =
        _redoEnabled.map { it == EditStatus.EDITABLE }

    val boolLive = MutableLiveData<Boolean>(false)

    val bitmapLive = MutableLiveData<Bitmap?>(null)

    val recordLive = MutableLiveData<PriviLixRecord?>(null)

    /**
     * Each range pairs the signed progress -100..100 produced by decreaseProgress with an
     * intensity. Enhance pairs -100 with -0.3, while the shape and auto ranges pair -100 with a
     * positive and 100 with a negative intensity.
     */
    private val enhanceRange =
        LinearMapping(PointF(-100f, -0.3f), PointF(100f, 0.3f))

    private val shapeRange =
        LinearMapping(PointF(-100f, 0.5f), PointF(100f, -0.5f))

    private val autoWaistRange =
        LinearMapping(PointF(-100f, 0.5f), PointF(100f, -0.5f))

    private val autoArmRange =
        LinearMapping(PointF(-100f, 0.85f), PointF(100f, -0.85f))

    private val autoLegRange =
        LinearMapping(PointF(-100f, 0.85f), PointF(100f, -0.85f))

    /**
     * Image id of the record whose image is shown now; processRecordTask compares each record's
     * imageId with it to decide whether a cached image must be loaded.
     */
    var activeRecordId: UUID = UUID.randomUUID()
    /**
     * Incremented by every processRecordTask call, so a running coroutine can tell that a later
     * restore began during its image load.
     */
    private var processGeneration = 0
    private var visibleFlag = true
    private var autoAdjustFlag = true
    private var beautyFlag = true

    private val progressRange =
        LinearMapping(PointF(0f, 10f), PointF(99f, 81f))

    /**
     * Gets this view model before construction finishes; ExportBitmapProvider only stores it and
     * reads the parameters and history when process runs.
     */
    val transformListener: CoverImageLoader.BitmapProcessor =
        ExportBitmapProvider(application, this)

    fun isSelectedTool(tool: Tool?): Boolean =
        tool?.toolId == selectedTool.value?.toolId

    fun updateSelectedParam(param: PriviLixControlViewParam) {
        // Tool ids double as 1-based positions in toolList, so secondTool's entry sits at toolId -
        // 1; this throws if toolList has no value yet.
        toolList.value!!.get(ToolPresets.secondTool.toolId.toInt() - 1)
            .extraParams = param
    }

    val isRestored: Boolean
        get() = sessionRestored

    /**
     * multiFaceDetected changes only when detectMultiFace runs.
     */
    val hasMultiFaceOrBeauty: Boolean
        get() = multiFaceDetected || priviLixFilterGroup.hasBeautyEffect()

    fun getSelectedProgress(): Int = selectedTool.value!!.seekBarProgress

    fun getSelectedProgressText(): String =
        selectedTool.value!!.seekBarProgress.toString()

    fun ensureAutoAdjust(flag: Boolean) {
        // Does nothing while toolList is unset; like the flag setters below, it targets the entry
        // at a preset's toolId - 1.
        toolList.value?.get((ToolPresets.thirdTool.toolId - 1).toInt())?.flagged = flag
    }

    val hasActiveGesture: Boolean
        get() = gestureCount > 0

    /**
     * Progress 0 is shown as 1.
     */
    fun formatProgress(value: Int): String =
        (value + 1).toString()

    fun toSliderValue(progress: Int): Int = progressRange.roundedYAt(progress)

    // Returns the first tool other than the selected one whose intensity is not zero.
    fun findNextTool(): Tool? =
        when (selectedTool.value) {
            // Candidates are checked in list order 0 to 4, skipping the selected tool's own slot;
            // sixthTool has no slot and checks all five. Each branch indexes toolList.value!!, so
            // initToolList must have run.
            ToolPresets.firstTool -> when {
                shapeParams.intensity != 0f -> toolList.value!![1]
                autoWaistParam.intensity != 0f -> toolList.value!![2]
                autoArmParam.intensity != 0f -> toolList.value!![3]
                autoLegParam.intensity != 0f -> toolList.value!![4]
                else -> null
            }
            ToolPresets.secondTool -> when {
                enhanceParams.intensity != 0f -> toolList.value!![0]
                autoWaistParam.intensity != 0f -> toolList.value!![2]
                autoArmParam.intensity != 0f -> toolList.value!![3]
                autoLegParam.intensity != 0f -> toolList.value!![4]
                else -> null
            }
            ToolPresets.thirdTool -> when {
                enhanceParams.intensity != 0f -> toolList.value!![0]
                shapeParams.intensity != 0f -> toolList.value!![1]
                autoArmParam.intensity != 0f -> toolList.value!![3]
                autoLegParam.intensity != 0f -> toolList.value!![4]
                else -> null
            }
            ToolPresets.fourthTool -> when {
                enhanceParams.intensity != 0f -> toolList.value!![0]
                shapeParams.intensity != 0f -> toolList.value!![1]
                autoWaistParam.intensity != 0f -> toolList.value!![2]
                autoLegParam.intensity != 0f -> toolList.value!![4]
                else -> null
            }
            ToolPresets.fifthTool -> when {
                enhanceParams.intensity != 0f -> toolList.value!![0]
                shapeParams.intensity != 0f -> toolList.value!![1]
                autoWaistParam.intensity != 0f -> toolList.value!![2]
                autoArmParam.intensity != 0f -> toolList.value!![3]
                else -> null
            }
            ToolPresets.sixthTool -> when {
                enhanceParams.intensity != 0f -> toolList.value!![0]
                shapeParams.intensity != 0f -> toolList.value!![1]
                autoWaistParam.intensity != 0f -> toolList.value!![2]
                autoArmParam.intensity != 0f -> toolList.value!![3]
                autoLegParam.intensity != 0f -> toolList.value!![4]
                else -> null
            }
            else -> null
        }

    fun setBeautyFlag(flag: Boolean) {
        beautyFlag = flag
    }

    fun applyBeautyFlag(flag: Boolean) {
        toolList.value?.get((ToolPresets.fifthTool.toolId - 1).toInt())?.flagged = flag
    }

    fun setShapeFlag(flag: Boolean) {
        toolList.value?.get((ToolPresets.fourthTool.toolId - 1).toInt())?.flagged = flag
    }

    fun setAutoArmFlag(flag: Boolean) {
        toolList.value?.get((ToolPresets.sixthTool.toolId - 1).toInt())?.flagged = flag
    }

    fun onSliderProgress(progress: Int) {
        // The dead zone is applied first, and seekBarProgress stores the signed result, not the
        // raw slider value: raw 150 stores 30 and raw 40 stores -60. Throws if no tool is
        // selected.
        val newProgress = decreaseProgress(progress)
        selectedTool.value?.seekBarProgress = newProgress
        val value = progressToIntensity(newProgress, selectedTool.value!!)
        applyToolIntensity(selectedTool.value, value)
    }

    /**
     * A tool counts as empty only at exactly 0f intensity; checkNoEdits relies on this.
     */
    fun isAllEmpty(): Boolean =
        shapeParams.intensity == 0f &&
                enhanceParams.intensity == 0f &&
                autoWaistParam.intensity == 0f &&
                autoLegParam.intensity == 0f &&
                autoArmParam.intensity == 0f

    // Resets every tool that has no pending change to zero intensity.
    fun applyStrictDefaultsIfNeeded() {
        if (!enhanceApplied) {
            applyToolIntensity(ToolPresets.firstTool, 0f)
            // The seek bar is reset on defaultTools at the matching position, not on toolList.
            defaultTools[0].seekBarProgress = 0
        }
        if (!shapeApplied) {
            applyToolIntensity(ToolPresets.secondTool, 0f)
            defaultTools[1].seekBarProgress = 0
        }
        if (!autoWaistApplied) {
            applyToolIntensity(ToolPresets.thirdTool, 0f)
            defaultTools[2].seekBarProgress = 0
        }
        if (!autoArmApplied) {
            applyToolIntensity(ToolPresets.fourthTool, 0f)
            defaultTools[3].seekBarProgress = 0
        }
        if (!autoLegApplied) {
            applyToolIntensity(ToolPresets.fifthTool, 0f)
            defaultTools[4].seekBarProgress = 0
        }
    }

    fun applyToolIntensity(tool: Tool?, intensity: Float) {
        // A null tool falls back to the selected one; a tool matching none of the five presets,
        // such as sixthTool, changes nothing.
        val targetTool = tool ?: selectedTool.value

        when (targetTool) {

            ToolPresets.firstTool -> {
                enhanceParams.intensity = intensity
                applyEnhanceState()
            }

            ToolPresets.secondTool -> {
                shapeParams.intensity = intensity
                applyShapeState()
            }

            ToolPresets.thirdTool -> {
                // Without a loaded body model the auto intensities are dropped, not stored, so
                // loading the model later does not bring them back.
                if (BodyModelLoader.isReady()) {
                    autoWaistParam.intensity = intensity
                    applyAutoWaistState()
                }
            }

            ToolPresets.fourthTool -> {
                if (BodyModelLoader.isReady()) {
                    autoArmParam.intensity = intensity
                    applyAutoArmState()
                }
            }

            ToolPresets.fifthTool -> {
                if (BodyModelLoader.isReady()) {
                    autoLegParam.intensity = intensity
                    applyAutoLegState()
                }
            }
        }
    }

    fun applyUpdate(
        center: PointF?,
        radius: Float?,
        angle: Float?,
        axisRatio: Float?
    ) {
        // A null argument keeps the current value, so a gesture can change just some fields before
        // a single push or deferral.
        center?.let { enhanceParams.center = it }
        radius?.let { enhanceParams.radius = it }
        angle?.let { enhanceParams.angle = it }
        axisRatio?.let { enhanceParams.axisRatio = it }
        applyEnhanceState()
    }

    fun applyWaistUpdate(
        center: PointF?,
        radius: PointF?,
        angle: Float?
    ) {
        center?.let { shapeParams.center = it }
        radius?.let { shapeParams.radius = it }
        angle?.let { shapeParams.angle = it }
        applyShapeState()
    }

    fun applyEnhanceState(forceImmediate: Boolean = false) {
        // Pushes when not suspended or when forced, and clears the pending flag. Under suspension,
        // only a dirty render marks the change pending; otherwise it stays only in the parameter
        // object. The four methods below follow the same rule.
        if (suspendDepth == 0 || forceImmediate) {
            enhanceApplied = false
            priviLixFilterGroup.setEnhanceParams(enhanceParams)
        } else if (dirty) {
            enhanceApplied = true
        }
    }

    fun applyShapeState(forceImmediate: Boolean = false) {
        if (suspendDepth == 0 || forceImmediate) {
            shapeApplied = false
            priviLixFilterGroup.setSlimParams(shapeParams)
        } else if (dirty) {
            shapeApplied = true
        }
    }

    fun applyAutoWaistState(forceImmediate: Boolean = false) {
        if (suspendDepth == 0 || forceImmediate) {
            autoWaistApplied = false
            priviLixFilterGroup.setShapeStrength(autoWaistParam)
        } else if (dirty) {
            autoWaistApplied = true
        }
    }

    fun applyAutoArmState(forceImmediate: Boolean = false) {
        if (suspendDepth == 0 || forceImmediate) {
            autoArmApplied = false
            priviLixFilterGroup.setPriviLixStrength(autoArmParam)
        } else if (dirty) {
            autoArmApplied = true
        }
    }

    fun applyAutoLegState(forceImmediate: Boolean = false) {
        if (suspendDepth == 0 || forceImmediate) {
            autoLegApplied = false
            priviLixFilterGroup.setLimbStrength(autoLegParam)
        } else if (dirty) {
            autoLegApplied = true
        }
    }

    fun applyAll(forceImmediate: Boolean = false) {
        // Shape is applied before enhance; a forced call pushes all five sets even while
        // suspended.
        applyShapeState(forceImmediate)
        applyEnhanceState(forceImmediate)
        applyAutoWaistState(forceImmediate)
        applyAutoArmState(forceImmediate)
        applyAutoLegState(forceImmediate)
    }

    fun detectMultiFace() {
        val sessionManager = StatusManager.getDefault().currentSession
        // With no session image state available the previous result stays; more than one face
        // counts as multi-face.
        sessionManager?.currentSessionState?.imageStateInfo?.let { info ->
            multiFaceDetected = info.faceList.size > 1
        }
    }

    fun isBeautyFlag(): Boolean = beautyFlag

    fun isVisible(): Boolean = visibleFlag

    fun isAutoAdjust(): Boolean = autoAdjustFlag

    fun setSmoothingMode(flag: Boolean) { autoAdjustFlag = flag }
    fun setVisible(flag: Boolean) { visibleFlag = flag }
    fun setRecordStroke(stroke: Stroke?) { enabledStrokeId = stroke }
    fun setSessionRestored(flag: Boolean) { sessionRestored = flag }
    fun setRenderDirty(flag: Boolean) { dirty = flag }

    val isDirty: Boolean
        get() = dirty

    fun increaseSuspendDepth() {
        suspendDepth++
    }

    fun decreaseSuspendDepth() {
        suspendDepth--
    }

    fun onGestureTouch(isTouching: Boolean) {
        Log.infoArgs("on Gesture Touch: $isTouching")
        // Touch-down and touch-up calls must pair; hasActiveGesture stays true while downs
        // outnumber ups.
        if (isTouching) gestureCount++ else gestureCount--
    }

    fun setRedoEditable() {
        _redoEnabled.value = EditStatus.EDITABLE
    }

    fun setRedoUneditable() {
        _redoEnabled.value = EditStatus.UN_EDITABLE
    }

    fun redo() {
        // Nothing happens when the controller returns no task or the task has no record. Otherwise
        // the event is sent, the record is restored, and redoEnabled then reads false until
        // refreshUndoRedoState runs.
        redoUndoCtrl.redoTask()?.let { task ->
            task.record?.let { record ->
                YMKFeatureRoomOperationEvent.FeatureRoomBuilder(YMKFeatureRoomOperationEvent.Operation.REDO).send()
                restoreRecord(record)
                _redoEnabled.value = EditStatus.EDIT
            }
        }
    }

    fun setUndoUneditable() {
        _undoEnabled.value = EditStatus.UN_EDITABLE
    }

    fun setUndoEditable() {
        _undoEnabled.value = EditStatus.EDITABLE
    }

    /**
     * Recomputes both enabled states from redoUndoCtrl; addControlViewRecord calls it after each
     * new step.
     */
    fun refreshUndoRedoState() {
        if (redoUndoCtrl.canRedo()) {
            setUndoEditable()
        } else {
            setUndoUneditable()
        }

        if (redoUndoCtrl.hasRedoHistory()) {
            setRedoEditable()
        } else {
            setRedoUneditable()
        }
    }

    fun undo() {
        // Same flow as redo, and undoEnabled reads false afterwards until refreshUndoRedoState
        // runs.
        redoUndoCtrl.undoTask()?.let { task ->
            task.record?.let { record ->
                YMKFeatureRoomOperationEvent.FeatureRoomBuilder(YMKFeatureRoomOperationEvent.Operation.UNDO).send()
                restoreRecord(record)
                _undoEnabled.value = EditStatus.EDIT
            }
        }
    }

    fun buildCurrentRecord(): PriviLixRecord {

        // Tagged with activeRecordId and the selected tool, which must exist. Each parameter goes
        // through copy() rather than storing the live objects that later edits mutate.
        val record = PriviLixRecord(activeRecordId, selectedTool.value!!.toolId)
        record.enhanceParams = enhanceParams.copy()
        record.shapeParams = shapeParams.copy()
        record.autoWaistParams = autoWaistParam.copy()
        record.autoArmParams = autoArmParam.copy()
        record.autoLegParams = autoLegParam.copy()

        return record
    }

    fun addControlViewRecord(controlViewParam: PriviLixControlViewParam) {
        val record = buildCurrentRecord()
        // The snapshot becomes a new history step, and both enabled states are refreshed right
        // after.
        record.controlViewParam = controlViewParam
        saveRecord(record)
        refreshUndoRedoState()
    }

    fun checkNoEdits(): Boolean {
        // Returns false early when redoUndoCtrl.canRedo() is true; otherwise it syncs the baseline
        // record's tool and answers from the intensities alone.
        if (redoUndoCtrl.canRedo()) {
            return false
        }
        syncCurrentRecord()
        return isAllEmpty()
    }

    fun getSourceBitmap(): Bitmap? = sourceBitmap

    fun setSourceBitmap(bitmap: Bitmap?) {
        // Null input is ignored and keeps the previous bitmap. The copy is made before the old one
        // is recycled. The view model owns the copy and recycles it on the next call and in
        // onCleared, while the caller keeps the bitmap it passed.
        bitmap?.let {
            val safeBitmap = copyWithBackground(it)
            sourceBitmap?.recycle()
            sourceBitmap = safeBitmap
            priviLixFilterGroup.setInputBitmap(safeBitmap)
        }
    }

    // Draws the bitmap over an opaque red background.
    fun copyWithBackground(src: Bitmap): Bitmap {
        // Same size and config as src; pixels transparent in src come out opaque, because src is
        // drawn over a fully filled bitmap.
        val result = Bitmap.createBitmap(src.width, src.height, src.config)
        result.eraseColor(-65536)
        Canvas(result).drawBitmap(src, 0f, 0f, null)
        return result
    }

    fun selectTool(tool: Tool) {

        // Only the matching tool is marked selected; the previous selection is kept in the
        // selectTool property before the LiveData moves on.
        toolList.value?.forEach {
            it.selected = (it.toolId == tool.toolId)
        }

        selectTool = selectedTool.value

        selectedTool.value = tool
    }

    fun saveRecord(record: PriviLixRecord) {
        val task = PriviLixRecordTask()
        task.record = record
        redoUndoCtrl.addTask(task)
    }

    fun saveImage(record: PriviLixRecord, bitmap: Bitmap) {
        redoUndoCtrl.cacheImage(record, bitmap)
    }

    fun restoreRecord(record: PriviLixRecord) {
        // processRecordTask only schedules the parameter copy on the main dispatcher. So, when
        // called on the main thread, the strict defaults and the tool selection below run first,
        // while the parameters from before this record are still in place.
        processRecordTask(record)
        applyStrictDefaultsIfNeeded()

        sessionRestored = true

        when (record.toolId) {

            // seekBarProgress is set from the record's own intensity, in the same signed scale
            // that onSliderProgress stores, before the tool is selected.
            ToolPresets.firstTool.toolId -> {
                val tool = toolList.value!![0]
                tool.seekBarProgress =
                    toProgress(record.enhanceParams.intensity, ToolPresets.firstTool)
                selectTool(tool)
            }

            ToolPresets.secondTool.toolId -> {
                val tool = toolList.value!![1]
                tool.seekBarProgress =
                    toProgress(record.shapeParams.intensity, ToolPresets.secondTool)
                selectTool(tool)
            }

            ToolPresets.thirdTool.toolId -> {
                val tool = toolList.value!![2]
                tool.seekBarProgress =
                    toProgress(record.autoWaistParams.intensity, ToolPresets.thirdTool)
                selectTool(tool)
            }

            ToolPresets.fourthTool.toolId -> {
                val tool = toolList.value!![3]
                tool.seekBarProgress =
                    toProgress(record.autoArmParams.intensity, ToolPresets.fourthTool)
                selectTool(tool)
            }

            ToolPresets.fifthTool.toolId -> {
                val tool = toolList.value!![4]
                tool.seekBarProgress =
                    toProgress(record.autoLegParams.intensity, ToolPresets.fifthTool)
                selectTool(tool)
            }
        }
    }

    fun initToolList() {
        // Resets each preset tool in place, then publishes the list from ToolPresets.allTools; it
        // must run before anything that reads toolList.value!!.
        val tools = ToolPresets.allTools
        for (tool in tools) {
            tool.seekBarProgress = 0
            tool.extraParams = PriviLixControlViewParam()
        }
        toolList.value = tools
    }

    fun initRecord() {
        // Seeds the history with a baseline of the current parameters marked as saved; when called
        // from init, all five sets are still freshly constructed.
        val task = PriviLixRecordTask()
        currentRecord.enhanceParams = enhanceParams.copy()
        currentRecord.shapeParams = shapeParams.copy()
        currentRecord.autoWaistParams = autoWaistParam.copy()
        currentRecord.autoArmParams = autoArmParam.copy()
        currentRecord.autoLegParams = autoLegParam.copy()
        currentRecord.saved = true
        task.record = currentRecord
        redoUndoCtrl.addTask(task)
    }

    fun syncCurrentRecord() {
        currentRecord.toolId = selectedTool.value!!.toolId
    }

    fun ensureFilterInitialized() {
        // Works once per view model: after the first call, the stored estimator returns early.
        // initModels and detectPose are called on the caller's thread. With no preview bitmap,
        // detection runs without setInputImage having been called.
        if (poseEstimator != null) return
        val cloud = PoseEstimator(ModelHelper.priviLixModelDir)
        LayerImageHelper.loadCurrentPreviewBitmap(false)?.let {
            cloud.setInputImage(it)
        }
        cloud.initModels()
        cloud.detectPose()
        // The filter group gets the estimator before poseEstimator is set; ExportBitmapProvider
        // builds its pose filters only once poseEstimator is non-null.
        priviLixFilterGroup.setPoseEstimation(cloud)
        poseEstimator = cloud
    }

    fun progressToIntensity(progress: Int, tool: Tool): Float =
        when (tool.toolId) {
            ToolPresets.firstTool.toolId -> enhanceRange.yAt(progress)
            ToolPresets.thirdTool.toolId -> autoWaistRange.yAt(progress)
            ToolPresets.fourthTool.toolId -> autoArmRange.yAt(progress)
            ToolPresets.fifthTool.toolId -> autoArmRange.yAt(progress)
            else -> shapeRange.yAt(progress)
        }

    val isFilterDefault: Boolean
        get() = priviLixFilterGroup.isDefault()

    val isFilterEnabled: Boolean
        get() = priviLixFilterGroup.isEnabled()

    fun hasFilterChanges(): Boolean = priviLixFilterGroup.isChanged()

    fun canUndo(): Boolean = redoUndoCtrl.canRedo()
    fun canRedo(): Boolean = redoUndoCtrl.canUndo()

    fun getCurrentTask(): PriviLixRecordTask? = redoUndoCtrl.currentTask()

    val recordHistory: List<PriviLixRecord>?
        get() = redoUndoCtrl.records

    fun getEnhanceControlParam(): Arms = priviLixFilterGroup.getEnhanceRegions()

    fun getWaistControlParam(): Legs = priviLixFilterGroup.getSlimRegions()

    fun getControlViewParam(): PriviLixControlViewParam = priviLixFilterGroup.reshapeParams

    fun processRecordTask(record: PriviLixRecord) {
        // Each call takes a new generation. The launched body copies the record's parameters over
        // the live ones and reapplies all five, subject to suspension.
        val generation = ++processGeneration
        viewModelScope.launch(Dispatchers.Main) {

            shapeParams = record.shapeParams.copy()
            enhanceParams = record.enhanceParams.copy()
            autoWaistParam = record.autoWaistParams.copy()
            autoArmParam = record.autoArmParams.copy()
            autoLegParam = record.autoLegParams.copy()

            applyEnhanceState()
            applyShapeState()
            applyAutoWaistState()
            applyAutoArmState()
            applyAutoLegState()

            // When this image is already shown, bitmapLive is set to null instead of loading the
            // image again.
            if (record.imageId == activeRecordId) {
                bitmapLive.value = null
            } else {
                activeRecordId = record.imageId

                val bitmap = loadCachedImage(record)
                // A later step owns the state now; it posted no image of its own when it found
                // this one already active, so only then is this load still shown.
                if (generation != processGeneration) {
                    if (record.imageId == activeRecordId) bitmapLive.value = bitmap
                    return@launch
                }

                bitmapLive.value = bitmap
            }

            // Reached on the same-image path and by a load that is still current; a superseded
            // load returns above without posting the record.
            recordLive.value = record
        }
    }

    private suspend fun loadCachedImage(record: PriviLixRecord): Bitmap? =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher. A default image comes from the current preview; otherwise
            // the cached bitmap is looked up by image id and size, and a record without a size
            // yields null.
            if (record.isDefaultImage) {
                LayerImageHelper.loadCurrentPreviewBitmap(true)
            } else {
                val size = record.imageSize
                size?.let {
                    redoUndoCtrl.loadCachedBitmap(
                        record.imageId,
                        it.readWidth(),
                        it.readHeight()
                    )
                }
            }
        }

    // Slider values 100..119 form a dead zone that maps to zero.
    fun decreaseProgress(progress: Int): Int = when {
        // Worked values: raw 40 gives -60, raw 110 gives 0, raw 130 gives 10; the result is the
        // signed progress fed to progressToIntensity.
        progress < 100 -> progress - 100
        progress < 120 -> 0
        else -> progress - 100 - 20
    }

    fun increaseProgress(value: Int): Int {
        // Inverse of decreaseProgress: 0 maps to 110, the middle of the dead zone, 10 maps to 130
        // and -60 to 40, so decreaseProgress(increaseProgress(v)) returns v.
        var progress = value + 100
        if (progress >= 100) {
            progress = if (progress == 100) 110 else progress + 20
        }
        return progress
    }

    /**
     * Turns a stored intensity back into signed progress, rounded to the nearest integer;
     * restoreRecord uses it to put seek bars back where a record left them.
     */
    fun toProgress(intensity: Float, tool: Tool): Int = when (tool.toolId) {
        ToolPresets.firstTool.toolId -> enhanceRange.xAt(intensity).roundToInt()
        ToolPresets.thirdTool.toolId -> autoWaistRange.xAt(intensity).roundToInt()
        ToolPresets.fourthTool.toolId -> autoLegRange.xAt(intensity).roundToInt()
        ToolPresets.fifthTool.toolId -> autoArmRange.xAt(intensity).roundToInt()
        else -> shapeRange.xAt(intensity).roundToInt()
    }

    override fun onCleared() {
        // Destroys the shared filter group, recycles the source copy this view model owns and
        // frees the pose estimator.
        super.onCleared()
        priviLixFilterGroup.destroy()
        sourceBitmap?.recycle()
        poseEstimator?.releaseResources()
    }

    companion object
}
