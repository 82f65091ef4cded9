/*
 * Shows the favorite looks panel and, each time it resumes, reports how many favorite looks there
 * are and how they split by source. loadFavoriteCounts takes the look names from PanelDataCenter
 * and passes them to countLooksByType, which tallies them into a LookCount. logFavoriteCounts then
 * writes a debug log and sends a tab-page-show event with the three totals. Load failures only
 * reach the error log.
 */
package app.livepreview

import android.os.Bundle
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import io.reactivex.Single
class FavoriteLookEffectPanel : LookEffectPanel() {


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initPanel()
    }


    override fun onResume() {
        super.onResume()

        // Counting runs on every resume rather than once, so the event is sent again each time the
        // panel comes back.
        loadFavoriteCounts()
    }

    fun loadFavoriteCounts() {
        // The subscription goes to addDisposable. observeOn moves logging and event sending to the
        // Android main thread, while counting happens inside flatMap before that switch.
        addDisposable(
                PanelDataCenter.observeAllLookNames()
                        .flatMap({ ln: List<String> -> countLooksByType(this@FavoriteLookEffectPanel, ln) })
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                { lookCount: LookCount? -> logFavoriteCounts(this@FavoriteLookEffectPanel, lookCount!!) },
                                { error: Throwable? -> logLoadError(error) }
                        )
        )
    }

    override fun setVisibilityState(visible: Boolean) {
        // This panel always passes false, whatever the caller asks for
        super.setVisibilityState(false)
    }

    override fun supportsEmptyState(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the three totals. It is an inner class, so it can only be built through a panel
     * instance, which is why the companion helpers take one.
     */
    inner class LookCount(private val favoriteTotal: Int, private val pfLookTotal: Int, private val myLookTotal: Int) {

        fun favoriteTotal(): Int = favoriteTotal
        fun pfLookTotal(): Int = pfLookTotal
        fun myLookTotal(): Int = myLookTotal
    }


    companion object {

        private fun countLooksByType(panel: FavoriteLookEffectPanel, guids: List<String>): Single<LookCount?> {
            // favoriteTotal is the GUID count, and each GUID adds one to exactly one of the other
            // two totals, so pfLookTotal + myLookTotal equals favoriteTotal. Example: 5 GUIDs with
            // 2 custom gives 5, 3 and 2.
            var favoriteTotal = guids.size
            var pfLookTotal = 0
            var myLookTotal = 0

            var colorSetSourceType: YMKPrimitiveData.SourceType?
            for (guid: String in guids) {
                colorSetSourceType = PanelDataCenter.getColorSetSource(guid).getSourceType()
                // Every look that is not a custom one counts as a PF look
                if (colorSetSourceType == YMKPrimitiveData.SourceType.CUSTOM) ++myLookTotal
                else ++pfLookTotal

            }

            // The counts are computed before the Single is built, and Single.just only wraps the
            // result. An empty list gives 0, 0, 0.
            return Single.just(panel.LookCount(favoriteTotal, pfLookTotal, myLookTotal))
        }

        private fun logFavoriteCounts(panel: FavoriteLookEffectPanel, lookCount: LookCount) {
            Log.debug("FavoriteLookEffectPanel", "getMakeupCamFavoriteLookGuids succeed with favoriteTotal: " +
                    "${lookCount.favoriteTotal()}, pfLookTotal: ${lookCount.pfLookTotal()}, myLookTotal: ${lookCount.myLookTotal()}"
            )
            // Camera mode and tab category are read from the panel's cameraCtrl at send time.
            YMKLiveCamEvent(YMKLiveCamEvent.Operation.TAB_PAGE_SHOW, panel.cameraCtrl.getLiveCamMode(), panel.cameraCtrl.getTabCategory())
                    .putLookCounts(lookCount.favoriteTotal(), lookCount.pfLookTotal(), lookCount.myLookTotal())
                    .send()
        }

        private fun logLoadError(error: Throwable?) {
            Log.errorThrowable("FavoriteLookEffectPanel", "getMakeupCamFavoriteLookGuids error: ", error)
        }
    }
}
