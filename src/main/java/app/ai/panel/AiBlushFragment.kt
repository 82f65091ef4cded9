/*
 * Applies the blush effect for the AI product panel on a worker thread. It collects SKU guids (all
 * of them or only the selected ones), turns each into color data and takes the selected pattern's
 * id. It records that id in PanelDataCenter, builds a configuration tagged "ai_product" and blocks
 * until the camera finishes. It returns without applying anything when there are no guids, no
 * valid selected position or no pattern id.
 */
package app.ai.panel

import android.view.View
import androidx.annotation.WorkerThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.AIPatternAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import app.threading.ThreadChecks
import app.util.CollectionUtils
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import java.util.concurrent.ExecutionException

class AiBlushFragment : AIProductBasePanel()  {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    @WorkerThread
    override fun onApplyEffects(selectAll: Boolean) {
        // Enforced because the task's get() below blocks until the effect is applied.
        ThreadChecks.checkWorkerThread()
        val skuGuids: List<String> =
            if (selectAll) {
                getAllSkuGuids(getBeautyMode())
            } else {
                getSelectedSkuGuids(getBeautyMode())
            }

        if (CollectionUtils.isEmpty(skuGuids)) {
            return
        }

        // A missing adapter yields -1, and isValidPosition then gives null instead of true, so the
        // method returns early.
        val i = patternAdapter?.firstSelectedPosition ?: -1
        if (patternAdapter?.isValidPosition(i) != true) {
            return
        }

        val guids = arrayListOf<YMKPrimitiveData.ColorData>()
        for (guide in skuGuids) {
            // Produces one ColorData per guid, in the same order as skuGuids.
            guids.add(getColorData(getBeautyMode(), guide))
        }

        // nothing is applied without a selected pattern
        var aiPatternItemSelected:AIPatternAdapter.PatternItem? = null
        aiPatternItemSelected = patternAdapter?.selectedItem
        val styleId = aiPatternItemSelected?.pattern?.getPatternId()?:return
        PanelDataCenter.applyModeItem(getBeautyMode(), styleId)

        val task = CameraCtrl.getInstance()!!.getApplyEffectCtrl().newConfiguration(getBeautyMode())
                .setPatternGuid(styleId)
                .withTag("ai_product")
                .setColors(guids)
                .build()

        // Interruption restores the thread's interrupt flag; a failed apply is rethrown.
        try {
            // Waits for the apply task, so the caller's worker thread blocks until the camera
            // reports completion.
            CameraCtrl.getInstance()!![task].get()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        } catch (e: ExecutionException) {
            throw RuntimeException(e.cause ?: e)
        }
    }


    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.BLUSH
    }

    override fun clearCachedViews() {
        viewCache.clear();
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
