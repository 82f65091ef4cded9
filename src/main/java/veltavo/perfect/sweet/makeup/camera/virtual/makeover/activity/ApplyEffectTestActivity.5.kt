package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.graphics.Bitmap
import android.opengl.GLES20
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.google.common.util.concurrent.Uninterruptibles
import com.pf.common.gson.Gsonlizable
import com.pf.common.opengl.GLMoreUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import java.util.concurrent.ExecutionException
import proguard.annotation.KeepPublicClassMembers
import render.EffectController
import app.makeup.background.IntensityHolder
import app.makeup.background.OffIntensity

class ApplyEffectTestActivity : BaseFragmentActivity() {
    @JvmField
    val lazyValue: Lazy<*>

    @JvmField
    val lazyInstance: Lazy<*>

    @JvmField
    val lazyResource: Lazy<*>

    companion object

    class EffectApplier constructor(
        private val tag: String,
        private val onError: (Int, Int, String) -> Unit,
        private val onProgress: (Int, Int) -> Unit,
        private val onBitmapReady: (Bitmap) -> Unit,
        private val effectCtrl: EffectController
    ) {

        companion object {

            fun getLogTag(): String {
                val logTag: String = EffectApplier.getLogTagValue()
                return logTag
            }

            fun getEffectDirName(): String {
                val effectDirName: String = EffectApplier.getOutputDirectoryValue()
                return effectDirName
            }

            fun getEffectResultName(): String {
                val effectResultName: String = EffectApplier.getResultNameValue()
                return effectResultName
            }

            fun checkGlError(message: String) {
                var error = 0
                // Drains every queued GL error, since glGetError reports one flag per call and
                // stale flags would be blamed on the next check.
                while (GLES20.glGetError().also {
                        error = it
                    } != GLES20.GL_NO_ERROR) {
                    // Out-of-memory throws at once and leaves any later flags in the queue; other
                    // errors are only logged.
                    if (error == GLES20.GL_OUT_OF_MEMORY) {
                        throw OutOfMemoryError("[GL error][OOM] $message")
                    }
                    Log.error("EffectApplier", "[GL error] " +
                            message + " error=0x" + Integer.toHexString(error) + ' ' + GLMoreUtils.getErrorString(error))
                }
            }
        }

        @Gsonlizable
        class TestCase {
            var effects: List<EffectItem2>? = null
            var testId: String? = null
        }

        @Gsonlizable
        class EffectTestResult {
            /**
             * Starts as "Failure", so a result whose status is never updated reports failure.
             */
            var applyEffectStatus = "Failure"
            var testCase: TestCase? = null

            var outputImageName: String? = null

            var throwable: String? = null
        }

        @KeepPublicClassMembers
        enum class Type {
            LOOK,
            EYESHADOW,
            EYELINER,
            EYELASHES,
            EYEBROW,
            BLUSH,
            FOUNDATION,
            FACE_CONTOUR,
            EYE_COLOR,
            LIPSTICK,
            HAIR_DYE,
            SMILE,

            FACE_RESHAPE,
            CHIN_RESHAPE,
            CHIN_LENGTH,
            FACE_WIDTH,
            APPLE_CHEEK,
            FACE_CHEEKBONE,
            FACE_JAW,
            FACE_FOREHEAD,
            NOSE_SIZE,
            NOSE_LENGTH,
            NOSE_BRIDGE,
            NOSE_TIP,
            NOSE_WING,
            NOSE_WIDTH,
            EYE_SIZE,
            EYE_WIDTH,
            EYE_HEIGHT,
            EYE_DISTANCE,
            EYE_SLANT,
            LIP_SIZE,
            LIP_WIDTH,
            LIP_HEIGHT,
            LIP_PEAK,
            LIP_PLUMPER,
            LIP_WRINKLE,
            SKIN_SMOOTHER,
            TEETH_WHITENER;

            @Throws(ExecutionException::class)
            abstract fun prepare(
                effect: EffectItem2,
                settings: MakeupLookSettings
            )

            /**
             * Does nothing by default; a type that needs extra settings overrides the form for the
             * builder it uses.
             */
            @Throws(ExecutionException::class)
            internal open fun setupParameters(
                effect: EffectItem2,
                builder: ApplyEffectCtrl.EffectConfig.Builder
            ) {
            }

            internal open fun setupParameters(
                effect: EffectItem2,
                builder: ApplyEffectCtrl.ConfigurationBuilder
            ) {
            }

            /**
             * LOOK and null have no beauty mode and throw IllegalArgumentException.
             */
            internal fun toBeautyMode(type: Type?): BeautyMode = when (type) {
                EYESHADOW -> BeautyMode.EYE_SHADOW
                EYELINER -> BeautyMode.EYE_LINES
                EYELASHES -> BeautyMode.EYE_LASHES
                EYEBROW -> BeautyMode.EYE_BROW
                BLUSH -> BeautyMode.BLUSH
                FOUNDATION -> BeautyMode.SKIN_TONER
                FACE_CONTOUR -> BeautyMode.FACE_CONTOUR
                EYE_COLOR -> BeautyMode.EYE_CONTACT
                LIPSTICK -> BeautyMode.LIP_STICK
                HAIR_DYE -> BeautyMode.HAIR_DYE
                SMILE -> BeautyMode.SMILE

                FACE_RESHAPE -> BeautyMode.FACE_RESHAPE
                CHIN_RESHAPE -> BeautyMode.CHIN_RESHAPE
                CHIN_LENGTH -> BeautyMode.CHIN_LENGTH
                FACE_WIDTH -> BeautyMode.FACE_WIDTH
                APPLE_CHEEK -> BeautyMode.APPLE_CHEEK
                FACE_CHEEKBONE -> BeautyMode.FACE_CHEEKBONE
                FACE_JAW -> BeautyMode.FACE_JAW
                FACE_FOREHEAD -> BeautyMode.FACE_FOREHEAD
                NOSE_SIZE -> BeautyMode.NOSE_SIZE
                NOSE_LENGTH -> BeautyMode.NOSE_LENGTH
                NOSE_BRIDGE -> BeautyMode.NOSE_BRIDGE
                NOSE_TIP -> BeautyMode.NOSE_TIP
                NOSE_WING -> BeautyMode.NOSE_WING
                NOSE_WIDTH -> BeautyMode.NOSE_WIDTH
                EYE_SIZE -> BeautyMode.EYE_SIZE
                EYE_WIDTH -> BeautyMode.EYE_WIDTH
                EYE_HEIGHT -> BeautyMode.EYE_HEIGHT
                EYE_DISTANCE -> BeautyMode.EYE_DISTANCE
                EYE_SLANT -> BeautyMode.EYE_SLANT
                LIP_SIZE -> BeautyMode.LIP_SIZE
                LIP_WIDTH -> BeautyMode.LIP_WIDTH
                LIP_HEIGHT -> BeautyMode.LIP_HEIGHT
                LIP_PEAK -> BeautyMode.LIP_PEAK
                LIP_PLUMPER -> BeautyMode.LIP_PLUMPER
                LIP_WRINKLE -> BeautyMode.LIP_WRINKLE
                SKIN_SMOOTHER -> BeautyMode.SKIN_SMOOTHER
                TEETH_WHITENER -> BeautyMode.TEETH_WHITENER
                else -> throw IllegalArgumentException("Unsupported effect type $type")
            }

            /**
             * Returns the receiver either way, so it can sit in the middle of a builder chain.
             */
            internal fun <T> T.applyIf(condition: Boolean, block: (T) -> Unit): T {
                if (condition) {
                    block.invoke(this)
                }
                return this
            }

            @Throws(ExecutionException::class)
            internal open fun getConfiguration(effect: EffectItem2, applyEffectCtrl: ApplyEffectCtrl): ApplyEffectCtrl.EffectFeature {
                val beautyMode = toBeautyMode(effect.type)
                val temp = ApplyEffectCtrl.EffectConfig.Builder()
                        .setMode(beautyMode)
                        .setName(effect.palette)
                        .setCategory(effect.pattern)
                // Subclass parameters go to both builders: this one feeds the effect handle, and
                // the later one feeds the applied configuration.
                setupParameters(effect, temp)
                val rawConfig = temp.create()
                val effectHandle = PanelDataCenter.getEffectHandlerWith(rawConfig, NetworkTaskHelper.defaultPriority())
                // Throws NullPointerException when palette or intensity is null.
                val colors = getMakeupColors(effect.palette!!)
                // One intensity per color, given as a comma-separated list
                val customIntensityList: List<Int> = effect.intensity!!.run {
                    split(",").map {
                        it.trim().toInt()
                    }
                }
                colors.forEachIndexed { i, colorData ->
                    colorData.setIntensity(customIntensityList.getOrNull(i) ?: colorData.getIntensity())
                }
                val builder = applyEffectCtrl.builder(beautyMode)
                        .palette(effect.palette)
                        .pattern(effect.pattern)
                        .colors(colors)
                    .apply {
                        setupParameters(effect, this)
                    }.payload(effectHandle)
                // Records the first color after the custom intensities are set, so the panel's
                // current color carries the overridden intensity.
                PanelDataCenter.updateCurrentColor(beautyMode, builder.colorAt(0), NetworkTaskHelper.defaultPriority())
                val config = builder.build()
                return config
            }

            internal fun getRetouchConfiguration(effect: EffectItem2, applyEffectCtrl: ApplyEffectCtrl): ApplyEffectCtrl.EffectFeature {
                val beautyMode = toBeautyMode(effect.type)
                // Only modes in the retouch set are accepted; any other mapped type is rejected
                // here rather than when the configuration is built.
                if (!ApplyEffectCtrl.RETOUCH_MODES.contains(beautyMode)) {
                    throw UnsupportedOperationException("Unsupported effect type ${effect.type}")
                }
                // Retouch intensity must be one plain integer, not the comma list used for colors.
                // A list or blank value throws NumberFormatException.
                return createRetouchConfiguration(beautyMode, effect.intensity!!.toInt(), applyEffectCtrl)
            }

            internal fun createRetouchConfiguration(
                    beautyMode: BeautyMode, intensity: Int, applyEffectCtrl: ApplyEffectCtrl
            ): ApplyEffectCtrl.EffectFeature {
                val payload: IntensityHolder = OffIntensity.OffIntensityDefault()
                payload.setIntensity(intensity)
                return applyEffectCtrl.builder(beautyMode)
                        .payload(payload)
                        .build()
            }

            /**
             * Blocks the calling thread until the palette masks load and ignores interrupts while
             * waiting. A failed load surfaces as ExecutionException.
             */
            @Throws(ExecutionException::class)
            internal fun getMakeupColors(paletteGuid: String): List<YMKPrimitiveData.ColorData> =
                    Uninterruptibles.getUninterruptibly(
                        PanelDataCenter.loadMasksAsync(
                        PanelDataCenter.getPalette(paletteGuid, false, NetworkTaskHelper.defaultPriority()), NetworkTaskHelper.defaultPriority()).toFuture())
        }
    }

    /**
     * Applies the look first and then the optional filter over it. Validity and the reported
     * effect come from the look alone, so a filter never makes the pair invalid.
     */
    class CombinedConfig(
            private val lookConfiguration: ApplyEffectCtrl.EffectFeature,
            private val effectFilterConfiguration: ApplyEffectCtrl.EffectFeature?) : ApplyEffectCtrl.EffectFeature {
        override fun getEffect(): YMKPrimitiveData.LookData? {
            return lookConfiguration.getEffect()
        }

        override fun isValid(): Boolean {
            return lookConfiguration.isValid()
        }

        override fun apply() {
            lookConfiguration.apply()
            effectFilterConfiguration?.apply()
        }
    }

}
