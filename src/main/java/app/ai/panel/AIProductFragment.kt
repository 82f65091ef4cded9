/*
 * Panel that shows a list of recommended products, ordered eye shadow, lipstick, then blush. A tap
 * on any product selects every item and records the items' palette ids in appliedProducts. It then
 * runs startLoading on an I/O thread and stopLoading on the main thread once that completes.
 */
package app.ai.panel

import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.colorlist.SelectableAdapter
import rx.ErrorConsumers
import io.reactivex.android.schedulers.AndroidSchedulers as SchedulerProvider
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers as IoScheduler
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.AIProductAdapter
import com.pf.ymk.model.BeautyMode

/**
 * <code>AIProductFragment</code>
 */
class AIProductFragment : AIProductBasePanel() {

    override val isMultiProductMode: Boolean
        get() = false

    override val isPatternButtonVisible: Boolean
        get() = false

    @get:WorkerThread
    override val recommendedProducts get() =
        arrayOf(BeautyMode.EYE_SHADOW, BeautyMode.LIP_STICK, BeautyMode.BLUSH).run {
            (loadRecommendedProducts().toMutableList())
                .apply { sortWith(compareByOrder(this@run)) }
        }

    override fun bindProductClicks() {
        productAdapter?.setClickActionForAll { onAdapterUpdated(it) }
    }

    private fun startLoading() {
        applyRecommendedEffects(true)
    }

    private fun stopLoading() {
        setPerfectColorSelected(false)
    }

    // Selects all products and applies them unless they are already selected
    private fun onAdapterUpdated(holder: SelectableAdapter.SelectableViewHolder): Boolean {
        // If productAdapter is null, both sides of the comparison are null and equal, so this
        // returns before the non-null assertion below.
        val selectedCount = productAdapter?.selectedPositions?.size
        if (selectedCount == productAdapter?.itemCount)
            return true

        val positions = mutableListOf<Int>()
        val adapter = productAdapter!!

        for (pos in 0 until adapter.itemCount) {
            positions.add(pos)

            val productItem = productAdapter?.getItem(pos) as AIProductAdapter.ProductItem?
            val paletteId = productItem?.paletteId ?: ""
            // Empty palette ids are skipped, and an id already in appliedProducts is not added
            // twice.
            if (!TextUtils.isEmpty(paletteId) && !appliedProducts.contains(paletteId))
                appliedProducts.add(paletteId)
        }
        // Skips re-applying when the selection already holds at least as many positions as the
        // adapter has items; the palette ids collected above are kept.
        if (!CollectionUtils.isEmpty(productAdapter!!.selectedPositions) &&
            productAdapter!!.selectedPositions.size >= positions.size)
            return true

        productAdapter!!.setSelectedPositions(positions)
        addDisposable(
            Completable.fromAction(::startLoading)
                .subscribeOn(IoScheduler.io())
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(::stopLoading, ErrorConsumers.LOG))
        return true
    }

    private fun compareByOrder(order: Array<BeautyMode>) =
        Comparator with@{ a: AIProductAdapter.ProductItem,
                                   b: AIProductAdapter.ProductItem ->
            if (order.indexOf(a.beautyMode) > order.indexOf(b.beautyMode))
                return@with 1
            return@with if (order.indexOf(a.beautyMode) < order.indexOf(b.beautyMode))
                -1 else 0
        }
}
