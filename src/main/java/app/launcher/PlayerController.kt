/*
 * Decides which registered player holders play, based on how much of each holder's root view is on
 * screen, within a shared pool of player resources. refreshPlayback measures every holder, sorts
 * them largest visible area first, and pauses holders that are off screen or ranked past the
 * pool's maxSize. It then returns surplus players to the pool, starting from the smallest-area
 * end, and plays the visible holders in the top slots. Holders borrow and return pooled players
 * through acquireResource and releaseResource. topOffset and bottomOffset trim the usable screen
 * band.
 */
package app.launcher

import app.appinfo.PfCommons
import com.google.common.base.Optional
import com.pf.common.android.DeviceUtils
import kotlin.math.abs

class PlayerController {
    val playerHolders: MutableList<PlayerHolder> = mutableListOf()
    /**
     * The pool's maxSize sets how many top-ranked holders may hold and play a player at once.
     */
    private val resourcePool: ResourcePool<ResourcePool.Poolable> =
        ResourcePool(
            ExoPlayerResourceFactory(PfCommons.getContext()),
            1
        )

    /**
     * Marked volatile so writes from any thread are seen by refreshPlayback; it is subtracted only
     * when a view runs off the top edge.
     */
    @Volatile
    var topOffset: Int = 0

    /**
     * Subtracted only when a view runs past the bottom edge of the screen.
     */
    @Volatile
    var bottomOffset: Int = 0

    fun refreshPlayback() {
        for (holder in this.playerHolders) {
            var area = 0
            val locations = IntArray(2)
            holder.rootView.getLocationOnScreen(locations)
            // A location of exactly (0,0) is treated as not shown, so the area stays 0.
            if (locations[0] != 0 || locations[1] != 0) {
                val screenW = DeviceUtils.getScreenWidth()
                val screenH = DeviceUtils.getScreenHeight()
                val orgW = holder.rootView
                    .width
                val orgH = holder.rootView
                    .height
                val w =
                    if (locations[0] + orgW > screenW) screenW - locations[0] else orgW
                // Example: with orgH=400 at y=1800, screenH=2000 and bottomOffset=100, h is 100.
                // That is 25% of the height, below the 33% threshold, so the area stays 0.
                val h =
                    if (locations[1] + orgH > screenH) screenH - locations[1] - this.bottomOffset else orgH
                val visibleW =
                    if (locations[0] < 0) orgW + locations[0] else w
                // Example: with orgH=400 at y=-100 and topOffset=50, visibleH is 250. That is
                // 62.5% of the height, so the view counts.
                val visibleH =
                    if (locations[1] < 0) orgH + locations[1] - this.topOffset else h
                // Guards the division below against a zero height.
                if (screenW > 0 && screenH > 0.toDouble() && orgH > 0.toDouble()) {
                    val percentageInScreen = visibleH.toFloat() / orgH.toFloat() * 1.0f
                    // Only the visible share of the height is tested here; width affects only the
                    // area.
                    if (percentageInScreen >= 0.33f) {
                        area = visibleW * visibleH
                    }
                }
            }
            holder.visibleArea = area
        }
        if (this.playerHolders.size > 1) {
            // After sorting, list index is playback priority, because AreaComparator orders
            // holders by descending area.
            this.playerHolders.sortWith(AreaComparator())
        }
        val maxSize = this.resourcePool.maxSize
        var idleCount = 0
        var playingCount = 0
        this.playerHolders.forEachIndexed { index, playerHolder ->
            if (playerHolder.visibleArea <= 0) {
                playerHolder.pause()
            }
            // Holders inside the first maxSize slots are counted as needing a player (idle) or
            // already holding one (playing). Holders past that are paused but still counted if
            // they keep a player.
            if (index < maxSize) {
                if (!playerHolder.hasPlayer()) {
                    idleCount += 1
                } else {
                    playingCount += 1
                }
            } else {
                playerHolder.pause()
                if (playerHolder.hasPlayer()) {
                    playingCount += 1
                }
            }
        }
        // A negative result means more slots are claimed than the pool holds. Example: with
        // maxSize 1, top holder A has no player and lower holder B has one, so 1-1-1=-1, and B is
        // recycled.
        var numberToCut = (maxSize - playingCount - idleCount)
        if (numberToCut < 0) {
            var cutDone = 0
            // The walk goes from the smallest area upward and recycles only holders that have a
            // player, stopping after |numberToCut| of them.
            for (playerHolder in this.playerHolders.reversed()) {
                if (playerHolder.hasPlayer()) {
                    playerHolder.recycle()
                    cutDone++
                }
                if (cutDone == abs(numberToCut)) {
                    break
                }
            }
        }
        // Only top-ranked holders with a visible area are started; play may still find the pool
        // empty.
        for (holder in this.playerHolders
            .take(maxSize)
            .filter { holder -> holder.visibleArea > 0 }) {
            holder.play()
        }
    }

    fun pauseAll() {
        for (holder in this.playerHolders) {
            holder.pause()
        }
    }


    /**
     * Each holder is recycled before the list is cleared, so its player goes back to the pool.
     */
    fun releaseAll() {
        for (holder in playerHolders) {
            holder.recycle()
        }
        this.playerHolders.clear()
    }

    fun addHolder(playerHolder: PlayerHolder) {
        this.playerHolders.add(playerHolder)
    }

    fun removeHolder(playerHolder: PlayerHolder) {
        // Recycling first returns the holder's player to the pool before the controller stops
        // tracking it.
        playerHolder.recycle()
        this.playerHolders.remove(playerHolder)
    }

    fun acquireResource(): Optional<ResourcePool.Poolable> {
        return this.resourcePool.acquire()
    }

    fun releaseResource(resource: ResourcePool.Poolable) {
        this.resourcePool.release(resource)
    }

    class AreaComparator : Comparator<PlayerHolder> {
        /**
         * The arguments are swapped, so holders with larger areas sort first.
         */
        override fun compare(lhs: PlayerHolder, rhs: PlayerHolder): Int {
            return compareValues(
                rhs.visibleArea,
                lhs.visibleArea
            )
        }
    }
}
