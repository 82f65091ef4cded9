/*
 * Builds and runs an ordered chain of body-reshaping GPU filters over one image. Callers supply a
 * PoseEstimator and parameter objects. Each strength or params setter passes the intensity to its
 * filter and flags any change to its enabled state. onPrepareDraw then rebuilds the chain before
 * the next draw. The arm, leg and waist filters are made by the create methods, which seed them
 * with pose joints, swap them in and release the old one through runOnDraw. The enhancer and slim
 * filters are created lazily on first use. setInputBitmap uploads one mask texture that all
 * filters share, and the getters turn the pose into regions and readiness flags.
 */
package com.torletro.youperfect.kernelctrl.gpuimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.opengl.GLES20
import app.gl.GlUtils
import app.gl2.ArmShaperFilter
import app.gl2.BodyEnhancerFilter
import app.gl2.FilterGroup
import app.gl2.LimbFilter
import app.gl2.SlimFilter
import body.tuner.Arm
import body.tuner.Arms
import body.tuner.PriviLixAutoArmParam
import body.tuner.PriviLixAutoLegParam
import body.tuner.PriviLixAutoWaistParam
import body.tuner.PriviLixControlViewParam
import body.tuner.PriviLixEnhanceParam
import body.tuner.Leg
import body.tuner.Legs
import body.tuner.ShapeParams
import com.torletro.clgpuimage.fxlib.PoseEstimator

class PriviLixFilterGroup(val context: Context) : FilterGroup(null, false) {
    /**
     * Lazy, so the GL filter is built only when first used, e.g. by setEnhanceParams, a size
     * change or a rebuild of the chain.
     */
    private val enhanceFilter: BodyEnhancerFilter by lazy { BodyEnhancerFilter(context, isBodyDebugEnabled) }
    private val slimFilter: SlimFilter by lazy { SlimFilter(context).apply { setDraw(isBodyDebugEnabled) } }

    /**
     * These three stay null until their create method runs; every use of them checks for null.
     */
    private var priviLixFilter: ArmShaperFilter? = null
    private var limbFilter: LimbFilter? = null
    private var shapeFilter: SlimFilter? = null

    private var poseEstimation: PoseEstimator? = null
    /**
     * 0 means no mask texture has been uploaded yet; it is checked before deleting or attaching
     * the texture.
     */
    private var inputTextureId: Int = 0

    private var enhanceEnabled = false
    private var slimEnabled = false
    private var shapeEnabled = false
    private var tunerEnabled = false
    private var limbEnabled = false

    /**
     * Sticky flag: setters only OR into it, and onPrepareDraw clears it after rebuilding the
     * chain.
     */
    private var paramsChanged: Boolean = false

    /**
     * Always false; it is passed to setDraw on every filter this group builds.
     */
    private val isBodyDebugEnabled: Boolean by lazy { false }

    /** Some body effect is on. */
    fun isEnabled(): Boolean = enhanceEnabled || slimEnabled || shapeEnabled || tunerEnabled || limbEnabled

    /** No body effect is on: the photo shows as it is. */
    fun isDefault(): Boolean = !isEnabled()

    /** An effect was switched on or off since the chain was last built. */
    fun isChanged(): Boolean = paramsChanged

    /** The body enhancer (the group's beauty effect) is on. */
    fun hasBeautyEffect(): Boolean = enhanceEnabled

    /**
     * Builds both arms from the pose's upper-arm, elbow and forearm points, left arm first; with
     * no pose an empty Arms is returned.
     */
    fun getEnhanceRegions(): Arms {
        return if (poseEstimation != null) {
            Arms(
                    Arm(PointF(poseEstimation!!.leftUpperArmPointX, poseEstimation!!.leftUpperArmPointY),
                            PointF(poseEstimation!!.leftElbowX, poseEstimation!!.leftElbowY),
                            PointF(poseEstimation!!.leftForearmPointX, poseEstimation!!.leftForearmPointY)),
                    Arm(PointF(poseEstimation!!.rightUpperArmPointX, poseEstimation!!.rightUpperArmPointY),
                            PointF(poseEstimation!!.rightElbowX, poseEstimation!!.rightElbowY),
                            PointF(poseEstimation!!.rightForearmPointX, poseEstimation!!.rightForearmPointY))
            )
        } else {
            Arms()
        }
    }

    /**
     * Builds both legs from the thigh, knee and lower-leg points, left leg first; with no pose an
     * empty Legs is returned.
     */
    fun getSlimRegions(): Legs {
        return if (poseEstimation != null) {
            Legs(
                    Leg(PointF(poseEstimation!!.leftThighPointX, poseEstimation!!.leftThighPointY),
                            PointF(poseEstimation!!.leftKneeX, poseEstimation!!.leftKneeY),
                            PointF(poseEstimation!!.leftLowerLegPointX, poseEstimation!!.leftLowerLegPointY)),
                    Leg(PointF(poseEstimation!!.rightThighPointX, poseEstimation!!.rightThighPointY),
                            PointF(poseEstimation!!.rightKneeX, poseEstimation!!.rightKneeY),
                            PointF(poseEstimation!!.rightLowerLegPointX, poseEstimation!!.rightLowerLegPointY))
            )
        } else {
            Legs()
        }
    }

    /**
     * Uses the torso center as the center, roiCenter as the end point and the torso angle; default
     * parameters are returned when no pose is set.
     */
    val reshapeParams: PriviLixControlViewParam
        get() {
            return if (poseEstimation != null) {
                val center = poseEstimation!!.torsoCenter()
                val endPoint = poseEstimation!!.roiCenter
                PriviLixControlViewParam(PointF(center.x, center.y),
                        endPoint.x,
                        endPoint.y,
                        poseEstimation!!.torsoAngle())
            } else {
                PriviLixControlViewParam()
            }
        }

    /**
     * Without a pose the new filter gets no joint data. Release of the replaced filter is queued
     * on the GL thread. updateFilterChain runs before the image size is set.
     */
    fun createPriviLixFilter() {
        val filter = ArmShaperFilter(context).also {
            it.setDraw(isBodyDebugEnabled)
        }
        val oldFilter = priviLixFilter
        priviLixFilter = filter
        poseEstimation?.let { pe ->
            filter.setRightShoulderPos(pe.rightUpperArmPointX, pe.rightUpperArmPointY)
            filter.setRightElbowPos(pe.rightElbowX, pe.rightElbowY)
            filter.setRightWristPos(pe.rightForearmPointX, pe.rightForearmPointY)
            filter.setLeftShoulderPos(pe.leftUpperArmPointX, pe.leftUpperArmPointY)
            filter.setLeftElbowPos(pe.leftElbowX, pe.leftElbowY)
            filter.setLeftWristPos(pe.leftForearmPointX, pe.leftForearmPointY)
            filter.setRightShoulderVisibility(pe.rightShoulderVisibility)
            filter.setRightElbowVisibility(pe.rightElbowVisibility)
            filter.setRightWristVisibility(pe.rightWristVisibility)
            filter.setLeftShoulderVisibility(pe.leftShoulderVisibility)
            filter.setLeftElbowVisibility(pe.leftElbowVisibility)
            filter.setLeftWristVisibility(pe.leftWristVisibility)
            // The warp range comes from the pose's upper-body score.
            filter.setWarpRange((pe.upperBodyScore()))
        }
        runOnDraw { oldFilter?.release() }
        // If no bitmap has been uploaded yet, setInputBitmap attaches the texture later, because
        // it updates every non-null filter.
        if (inputTextureId != 0) {
            filter.setMaskTexture(inputTextureId)
        }
        updateFilterChain()
        // Uses the group's current output size; later size changes reach this filter through
        // onOutputSizeChanged.
        filter.setImgSize(outputWidth.toFloat(), outputHeight.toFloat())
    }

    /**
     * Same swap, release and chain-update order as createPriviLixFilter, fed with leg joints and
     * the lower-body score.
     */
    fun createLimbFilter() {
        val filter = LimbFilter(context).also {
            it.setDraw(isBodyDebugEnabled)
        }
        val oldFilter = limbFilter
        limbFilter = filter
        poseEstimation?.let { pe ->
            filter.setRightThighPos(pe.rightThighPointX, pe.rightThighPointY)
            filter.setRightKneePos(pe.rightKneeX, pe.rightKneeY)
            filter.setRightLowerLegPos(pe.rightLowerLegPointX, pe.rightLowerLegPointY)
            filter.setLeftThighPos(pe.leftThighPointX, pe.leftThighPointY)
            filter.setLeftKneePos(pe.leftKneeX, pe.leftKneeY)
            filter.setLeftLowerLegPos(pe.leftLowerLegPointX, pe.leftLowerLegPointY)
            filter.setRightHipVisibility(pe.rightHipVisibility)
            filter.setRightKneeVisibility(pe.rightKneeVisibility)
            filter.setRightAnkleVisibility(pe.rightAnkleVisibility)
            filter.setLeftHipVisibility(pe.leftHipVisibility)
            filter.setLeftKneeVisibility(pe.leftKneeVisibility)
            filter.setLeftAnkleVisibility(pe.leftAnkleVisibility)
            filter.setLowerBodyScore(pe.lowerBodyScore())
        }
        runOnDraw { oldFilter?.release() }
        if (inputTextureId != 0) {
            filter.setMaskTexture(inputTextureId)
        }
        updateFilterChain()
        filter.setImgSize(outputWidth.toFloat(), outputHeight.toFloat())
    }

    /**
     * Same swap, release and chain-update order as the other create methods, seeded from the torso
     * center and roiCenter.
     */
    fun createShapeFilter() {
        val filter = SlimFilter(context).also {
            it.setDraw(isBodyDebugEnabled)
        }
        val oldFilter = shapeFilter
        shapeFilter = filter
        poseEstimation?.let { pe ->
            val torsoCenter = pe.torsoCenter()
            val roiCenter = pe.roiCenter
            val torsoAngle = pe.torsoAngle()
            filter.setCenter(torsoCenter.x, torsoCenter.y)
            filter.setEndPoint(roiCenter.x, roiCenter.y)
            filter.setRadius(torsoAngle)
        }
        runOnDraw { oldFilter?.release() }
        if (inputTextureId != 0) {
            filter.setMaskTexture(inputTextureId)
        }
        updateFilterChain()
        filter.setImgSize(outputWidth.toFloat(), outputHeight.toFloat())
    }

    /**
     * Zero intensity turns the effect off. Example: off, then 0.5, marks a change; 0.5 then 0.7
     * does not. If the filter does not exist yet, the intensity is lost but the flag still
     * changes.
     */
    fun setPriviLixStrength(params: PriviLixAutoArmParam) {
        priviLixFilter?.setIntensity(params.intensity)
        val enable = params.intensity != 0f
        paramsChanged = paramsChanged || tunerEnabled != enable
        tunerEnabled = enable
    }

    fun setLimbStrength(params: PriviLixAutoLegParam) {
        limbFilter?.setIntensity(params.intensity)
        val enable = params.intensity != 0f
        paramsChanged = paramsChanged || limbEnabled != enable
        limbEnabled = enable
    }

    fun setShapeStrength(params: PriviLixAutoWaistParam) {
        shapeFilter?.setIntensity(params.intensity)
        val enable = params.intensity != 0f
        paramsChanged = paramsChanged || shapeEnabled != enable
        shapeEnabled = enable
    }

    /**
     * Unlike the create-method filters, the enhancer always exists, so every value reaches it.
     */
    fun setEnhanceParams(params: PriviLixEnhanceParam) {
        enhanceFilter.setCenter(params.center.x, params.center.y)
        enhanceFilter.setAngle(params.angle)
        enhanceFilter.radius = params.radius
        enhanceFilter.intensity = params.intensity
        enhanceFilter.setAspectRatio(params.axisRatio)
        val enable = params.intensity != 0f
        paramsChanged = paramsChanged || enhanceEnabled != enable
        enhanceEnabled = enable
    }

    /**
     * Like setEnhanceParams, applied to the lazily created slim filter.
     */
    fun setSlimParams(params: ShapeParams) {
        slimFilter.setCenter(params.center.x, params.center.y)
        slimFilter.setRadius(params.radius)
        slimFilter.setEndPoint(params.endPoint.x, params.endPoint.y)
        slimFilter.intensity = params.intensity
        val enable = params.intensity != 0f
        paramsChanged = paramsChanged || slimEnabled != enable
        slimEnabled = enable
    }

    /**
     * A null bitmap is ignored. The upload runs on the GL thread and deletes the previous texture
     * first, so only one mask texture is held at a time.
     */
    fun setInputBitmap(inputBitmap: Bitmap?) {
        if (inputBitmap != null) {
            runOnDraw {
                if (inputTextureId != 0) {
                    GLES20.glDeleteTextures(1, intArrayOf(inputTextureId), 0)
                }
                inputTextureId = GlUtils.loadBitmapTexture(inputBitmap, -1, false)

                enhanceFilter.setMaskTexture(inputTextureId)
                slimFilter.setMaskTexture(inputTextureId)

                shapeFilter?.setMaskTexture(inputTextureId)
                priviLixFilter?.setMaskTexture(inputTextureId)
                limbFilter?.setMaskTexture(inputTextureId)
            }
        }
    }

    /**
     * Only stores the pose; filters already built keep their old joints until their create method
     * runs again.
     */
    fun setPoseEstimation(poseEstimation: PoseEstimator) {
        this.poseEstimation = poseEstimation
    }

    val isPriviLixReady: Boolean
        get() = priviLixFilter?.isReady() ?: false

    /**
     * Returns the estimator's isUpperBodyMissing as it stands, and true when no pose is set.
     */
    val isPoseLeftValid: Boolean
        get() = if (poseEstimation != null) {
            poseEstimation!!.isUpperBodyMissing
        } else {
            true
        }

    /**
     * Returns isLowerBodyMissing, and true when no pose is set.
     */
    val isPoseRightValid: Boolean
        get() = if (poseEstimation != null) {
            poseEstimation!!.isLowerBodyMissing
        } else {
            true
        }

    /**
     * Returns isTorsoMissing, and true when no pose is set.
     */
    val isPoseTopValid: Boolean
        get() = if (poseEstimation != null) {
            poseEstimation!!.isTorsoMissing
        } else {
            true
        }

    /**
     * False when no pose is set.
     */
    val isPoseVisible: Boolean
        get() = poseEstimation?.multiPerson ?: false

    val isLimbFilterReady: Boolean
        get() = limbFilter?.isReady() ?: false

    val isShapeFilterReady: Boolean
        get() = shapeFilter?.isReady() ?: false

    /**
     * With every effect off and a chain already built, the chain is kept as it is. Otherwise the
     * chain is rebuilt in order: enhance, slim, waist, arm, leg. The enhancer is also added when
     * nothing else is on, so the chain is never empty. Example: only legs on gives [limb].
     */
    override fun updateFilterChain() {
        if (!enhanceEnabled &&
                !slimEnabled &&
                !shapeEnabled &&
                !limbEnabled &&
                !tunerEnabled &&
                filters.isNotEmpty()) {
            return
        }
        filters.clear()
        if (enhanceEnabled || !(slimEnabled || shapeEnabled || limbEnabled || tunerEnabled)) {
            filters.add(enhanceFilter)
        }
        if (slimEnabled) {
            filters.add(slimFilter)
        }
        if (shapeFilter != null && shapeEnabled) {
            filters.add(shapeFilter!!)
        }
        if (priviLixFilter != null && tunerEnabled) {
            filters.add(priviLixFilter!!)
        }
        if (limbFilter != null && limbEnabled) {
            filters.add(limbFilter!!)
        }
        // The output size is pushed again so that filters just added to the chain get the current
        // size.
        super.updateFilterChain()
        super.onOutputSizeChanged(outputWidth, outputHeight)
    }

    /**
     * The texture delete is queued before the parent's destroy runs.
     */
    override fun onDestroy() {
        runOnDraw {
            if (inputTextureId != 0) {
                GLES20.glDeleteTextures(1, intArrayOf(inputTextureId), 0)
            }
        }
        super.onDestroy()
    }

    override fun onRelease() {
        super.onRelease()
        // Accessing these lazy filters creates them if they were never used, just so they can be
        // released.
        enhanceFilter.release()
        slimFilter.release()
        updateFilterChain()
    }

    /**
     * Example: 1080x1920 gives the enhancer an image ratio of 0.5625; each filter that exists also
     * gets the size in floats.
     */
    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        val mWidth = width.toFloat()
        val mHeight = height.toFloat()
        enhanceFilter.onOutputSizeChanged(width, height)
        enhanceFilter.imageRatio = mWidth / mHeight
        slimFilter.onOutputSizeChanged(width, height)
        slimFilter.setImgSize(mWidth, mHeight)
        if (shapeFilter != null) {
            shapeFilter!!.onOutputSizeChanged(width, height)
            shapeFilter!!.setImgSize(mWidth, mHeight)
        }
        if (priviLixFilter != null) {
            priviLixFilter!!.onOutputSizeChanged(width, height)
            priviLixFilter!!.setImgSize(mWidth, mHeight)
        }
        if (limbFilter != null) {
            limbFilter!!.onOutputSizeChanged(width, height)
            limbFilter!!.setImgSize(mWidth, mHeight)
        }
    }

    /**
     * Rebuilds at most once per batch of setter calls, just before drawing.
     */
    override fun onPrepareDraw() {
        super.onPrepareDraw()
        if (paramsChanged) {
            updateFilterChain()
            paramsChanged = false
        }
    }
}
