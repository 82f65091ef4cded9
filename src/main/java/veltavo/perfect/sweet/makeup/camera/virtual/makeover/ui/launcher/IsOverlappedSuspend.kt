/*
 * Decides whether a launcher item's view overlaps the visible area of a target view; it runs as a
 * suspend function and ignores its coroutine scope. It reads the target's drawing rectangle and
 * sums the item's y offsets up the parent chain. It then asks the view model's checkWithinBounds
 * for either a focus test or a half-height test.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import android.graphics.Rect
import android.view.View
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher.LauncherViewItem
import kotlinx.coroutines.CoroutineScope
import app.launcher2.LauncherViewHolder

/**
 * Tells whether a launcher item lies within the visible area of [targetView].
 */
class IsOverlappedSuspend(
    private val targetView: View,
    private val viewType: LauncherViewHolder,
    private val model: LauncherViewModel,
    private val isFocusBased: Boolean
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val targetRect = Rect()
        targetView.getDrawingRect(targetRect)
        // Sum the item's y offset through its parent views
        var dy: Float = viewType.view.getY()
        var parentAsView: View? = viewType.view.getParent() as? View
        // Stops at the target view or at the first parent that is not a View, so dy is relative to
        // the target when the target is an ancestor.
        while (parentAsView != null && parentAsView != targetView) {
            dy += parentAsView.getY()
            parentAsView = parentAsView.getParent() as? View
        }
        val bottomY: Float = viewType.view.getHeight() + dy
        // Integer division: a 101 px item gives a half of 50 before dy is added.
        val centerY: Float = viewType.view.getHeight() / 2 + dy
        val targetTopY: Float = targetRect.top.toFloat()
        // With a target from 0 to 1000, the bands are 200, 400, 600 and 800.
        val top20: Float = targetRect.height() * 0.2f + targetTopY
        val top40: Float = targetRect.height() * 0.4f + targetTopY
        val top60: Float = targetRect.height() * 0.6f + targetTopY
        val top80: Float = targetRect.height() * 0.8f + targetTopY
        val targetBottomY: Float = targetRect.bottom.toFloat()
        // Banners always pass; any other item passes only if its full span from dy to bottomY lies
        // within the target.
        val overlappedTopBottomFullHeight: Boolean = !(viewType.viewItem != LauncherViewItem.BANNER && (viewType.viewItem == LauncherViewItem.BANNER || !model.checkWithinBounds(dy to bottomY, targetTopY, targetBottomY)))
        val overlappedTopBottomHalfHeight: Boolean = model.checkWithinBounds(dy to centerY, targetTopY, targetBottomY) ||
                model.checkWithinBounds(centerY to bottomY, targetTopY, targetBottomY)
        val overlappedBottomTopPoints: Boolean = model.checkWithinBounds(bottomY to dy, top20, top40) ||
                model.checkWithinBounds(bottomY to dy, top60, top80)
        return if (isFocusBased) overlappedTopBottomFullHeight && overlappedBottomTopPoints else overlappedTopBottomHalfHeight
    }
}
