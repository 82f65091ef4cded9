package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import app.about.ProductInfo
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.google.common.base.Joiner
import com.pf.common.gson.Gsonlizable
import com.pf.common.opengl.GLMoreUtils
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.YMKPrimitiveData
import gson.GsonBuilder
import hangup.HangUp
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import threading.FragmentThreadPoolExecutor
import app.threading.ThreadFactories

class ApplyEffectTestActivity : BaseFragmentActivity() {
    private var currentPanel: FragmentThreadPoolExecutor? = null
    private val appVersionTextView by lazy { findViewById<TextView>(R.id.appVersionTextView) }
    private val helpButton by lazy { findViewById<View>(R.id.helpButton) }
    private val testJsonUrlEditText by lazy { findViewById<EditText>(R.id.testJsonUrlEditText) }
    private val resetButton by lazy { findViewById<View>(R.id.resetButton) }
    private val startButton by lazy { findViewById<View>(R.id.startButton) }
    private val imageCountTextView by lazy { findViewById<TextView>(R.id.imageCountTextView) }
    private val videoCountTextView by lazy { findViewById<TextView>(R.id.videoCountTextView) }
    private val testIdsTextView by lazy { findViewById<TextView>(R.id.testIdsTextView) }
    private val progressTextView by lazy { findViewById<TextView>(R.id.progressTextView) }
    private val imageView by lazy { findViewById<ImageView>(R.id.imageView) }
    private val statusTextView by lazy { findViewById<TextView>(R.id.statusTextView) }

    companion object {
        // Single-threaded scheduler shared by the test runs.
        private val scheduler: Scheduler = Schedulers.from(
            Executors.newSingleThreadExecutor(
                ThreadFactories.named("ApplyEffectTestThread")
            )
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before any lazy view property is first read; lazy caches whatever
        // findViewById returns, so an earlier read would keep a null view.
        setContentView(R.layout.activity_apply_effect_test)
        // One core and one max thread with an unbounded queue run submitted tasks one at a time in
        // submission order. The queue never fills, so DiscardPolicy only drops tasks that are
        // rejected for another reason, and it drops them silently.
        currentPanel = FragmentThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            ThreadFactories.named("ApplyEffectTestActivity"),
            ThreadPoolExecutor.DiscardPolicy(),
            this.supportFragmentManager
        )
        appVersionTextView.text = ProductInfo.getBuildNumber()
        val onHelpClick = View.OnClickListener {
            // The URL field drops focus before the dialog appears.
            testJsonUrlEditText.clearFocus()
            // Html.fromHtml collapses whitespace, so below every newline becomes <br> and the JSON
            // spaces become &nbsp; to keep the examples' line breaks and indentation.
            AlertDialog.Builder(this)
                .setMessage(
                    Html.fromHtml(
                        """
                                <b>Supported types:</b>
                                ${Joiner.on("\n").join(EffectApplier.Type.values())}

                                <b>Example (features):</b>
                                ${EffectApplier.featureTestJson.replace(" ", "&nbsp;")}

                                <b>Example (look):</b>
                                ${EffectApplier.lookTestJson.replace(" ", "&nbsp;")}
                                
                                <b>Example (shared look):</b>
                                ${EffectApplier.resultFileName.replace(" ", "&nbsp;")}

                                <b>Notes:</b>
                                1. Only use the first effect of each type.
                                2. Apply a look if it exist in the list.
                                """.trimIndent().replace("\n", "<br>")
                    )
                )
                .show()
        }
        helpButton.setOnClickListener(
            HangUp.wrap(HangUp.filter(this), throttle().wrap(onHelpClick))
        )
        // Shared by reset and start: it clears results and counters but leaves the URL field, so a
        // run can start again with the same URL.
        val resetUiStates = {
            testJsonUrlEditText.clearFocus()
            imageView.setImageBitmap(null)
            imageCountTextView.text = "0"
            videoCountTextView.text = "0"
            testIdsTextView.text = "N/A"
            progressTextView.text = "0/0"
            statusTextView.text = ""
        }
        val onResetClick = View.OnClickListener {
            resetUiStates()
            // Only an explicit reset clears the URL as well.
            testJsonUrlEditText.setText("")
        }
        resetButton
            .setOnClickListener(
                HangUp.wrap(HangUp.filter(this), throttle().wrap(onResetClick))
            )
        startButton
            .setOnClickListener(
                HangUp.wrap(HangUp.filter(this), throttle().wrap(ResetClickListener(resetUiStates, this)))
            )
    }

    internal class CombinedConfig(
        private val lookConfiguration: ApplyEffectCtrl.EffectFeature,
        private val effectFilterConfiguration: ApplyEffectCtrl.EffectFeature?
    ) : ApplyEffectCtrl.EffectFeature {

        /**
         * Only the look decides the effect and validity; the filter config is never consulted
         * here, so a null or invalid filter never makes this config invalid.
         */
        override fun getEffect(): YMKPrimitiveData.LookData? {
            return lookConfiguration.getEffect()
        }

        override fun isValid(): Boolean {
            return lookConfiguration.isValid()
        }

        /**
         * The look is applied before the optional filter, so the filter is layered on top of it;
         * swapping the two calls changes that order.
         */
        override fun apply2() {
            lookConfiguration.apply2()
            effectFilterConfiguration?.apply2()
        }

    }

    internal class EffectApplier(
        private val testJsonUrl: String,
        private val testInfoCallback: (Int, Int, String) -> Unit,
        private val progressCallback: (Int, Int) -> Unit,
        private val imageCallback: (Bitmap) -> Unit,
        private val executor: FragmentThreadPoolExecutor,
    ) {
        /**
         * Every field defaults to null, so each getter returns null for anything the loaded config
         * leaves out, and callers must handle that.
         */
        @Gsonlizable
        class EffectTestConfig {
            private var testImageZipUrl: String? = null
            private var testVideoZipUrl: String? = null

            private var uploadResultUrl: String? = null
            private var testCases: List<TestCase>? = null
            private var videoStep: Int? = null

            fun getTestImageZipUrl(): String? {
                return testImageZipUrl
            }

            fun getTestVideoZipUrl(): String? {
                return testVideoZipUrl
            }

            fun getUploadResultUrl(): String? {
                return uploadResultUrl
            }

            fun getTestCases(): List<TestCase>? {
                return testCases
            }

            fun getVideoStep(): Int? {
                return videoStep
            }
        }



        companion object {
            private val gson = GsonBuilder().create()
            val featureTestJson =
                """
{
    "testId": "TF001",
    "effects": [
        {
            "type": "FOUNDATION",
            "palette": "#db9c82",
            "intensity": "90"
        },
        {
            "type": "EYE_COLOR",
            "palette": "almeza_palette_160816_02",
            "pattern": "patten_almeza_03",
            "intensity": "100",
            "sizeIntensity": "70"
        },
        {
            "type": "BLUSH",
            "skuGuid": "BCC-32030_20200920_BL_04",
            "palette": "BCC-32030_20200920_BL_04_02",
            "pattern": "patten_blush_01",
            "intensity": "80"
        },
        {
            "type": "EYESHADOW",
            "skuGuid": "BCC-32030_20200920_SD_01",
            "palette": "BCC-32030_20200920_SD_01_01",
            "pattern": "patten_eyeshadow_mbl_04_01",
            "paletteColorIndexes": "0,1,2,3",
            "intensity": "50,25,35,25"
        },
        {
            "type": "EYELINER",
            "palette": "torvarix_palette_160816_01",
            "pattern": "patten_torvarix_20140210_02_01",
            "intensity": "90"
        },
        {
            "type": "EYELASHES",
            "palette": "eyelash_palette_01_09",
            "pattern": "patten_eyelash_20150210_02_02",
            "intensity": "100"
        },
        {
            "type": "LIPSTICK",
            "palette": "lipstick_palette_02_15",
            "pattern": "pattern_lipstick_holographic",
            "intensity": "100"
        },
        {
            "type": "EYEBROW",
            "palette": "eyebrow_palette_01_16",
            "pattern": "3D_Eyebrow_10",
            "intensity": "100",
            "shapeIntensity": "70", // 2D trim; 3D definition
            "archIntensity": "0", // 3D curvature
            "thicknessIntensity": "0", // 3D
            "positionHorizontalIntensity": "0", // 3D positionX
            "positionVerticalIntensity": "0" // 3D positionY
        },
        {
            "type": "FACE_CONTOUR",
            "palette": "palettes_face_contour_palette_asia_01",
            "pattern": "face_contour_pattern_09",
            "paletteColorIndexes": "0,1",
            "intensity": "50,50"
        },
        {
            "type": "HAIR_DYE",
            "palette": "peltarel_palette_two_color_16",
            "pattern": "peltarel_pattern_01",
            "paletteColorIndexes": "0,1",
            "intensity": "80,80",
            "shineIntensity": "50,50",
            "coverageIntensity": "0.3",
            "blendIntensity": "0.2"
        },
        {
            "type": "SKIN_SMOOTHER",
            "intensity": "90"
        },
        {
            "type": "TEETH_WHITENER",
            "intensity": "90"
        }
    ]
}
            """.trimIndent()
            val lookTestJson =
                """
{
    "testId": "TL001",
    "effects": [
        {
            "type": "LOOK",
            "lookGuid": "sum_thumb_4"
        }
    ]
}
            """.trimIndent()
            val resultFileName =
                """
{
    "testId": "TL001",
    "effects": [
        {
          "type": "LOOK",
          "lookGuid": "e28e91c1-9c0d-4796-9425-f0d3eec77c14_1641972251262",
          "downloadUrl": "https://cdn.sample.example/Look/171/3157418171/689/3f7d0908-16e8-45ee-8679-179058e86ef4.mklk",
          "contentVersion" : "45.0"
        }
    ]
}
            """.trimIndent()

            // Drains pending GL errors, logging each one; GL_OUT_OF_MEMORY is rethrown as OutOfMemoryError.
            fun checkGlError(message: String) {
                // glGetError returns one recorded flag per call and clears it, so this loops until
                // GL_NO_ERROR to report every pending error, not just the first.
                var error = GLES20.glGetError()
                while (error != GLES20.GL_NO_ERROR) {
                    if (error == GLES20.GL_OUT_OF_MEMORY) {
                        // Out-of-memory ends the drain at once; any flags still pending after it
                        // are left for the next glGetError call.
                        throw OutOfMemoryError("[GL error][OOM] $message")
                    }
                    Log.error(
                        "EffectApplier",
                        "[GL error] $message error=0x${error.toString(16)} ${GLMoreUtils.errorString(error)}"
                    )
                    error = GLES20.glGetError()
                }
            }
        }


    }
}
