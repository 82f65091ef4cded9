/*
 * Logs impression events for the launcher sections the user can currently see, and lets only one
 * pass per mode run at a time. permissionRequests (when isFocusBased) or loginRequests (otherwise)
 * serves as a busy flag: it holds Result.Info while a pass runs and Result.Success(true) when it
 * ends. checkOverlapped is called for each holder, but overlapped holders are tracked only in the
 * non-focus mode. Linear rows are measured item by item to find the visible index range, which
 * selects items from that section's data list for its track call; grid rows use the holder's
 * completely visible positions.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher

import android.graphics.Rect
import android.view.View
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.domain.launcher.LauncherViewItem
import kotlinx.coroutines.coroutineScope
import app.launcher2.LauncherViewHolder
import resource.Result

internal suspend fun LauncherViewModel.calculateOverlap(
    isFocusBased: Boolean,
    viewTypes: List<LauncherViewHolder>,
    view: View
) = coroutineScope {
    // The flag is read and set with no suspension in between, so a call in the same mode that
    // arrives while Info is still set returns without tracking anything.
    if (isFocusBased) {
        if (permissionRequests.value is Result.Info) {
            return@coroutineScope
        } else {
            permissionRequests.value = Result.Info()
        }
    } else {
        if (loginRequests.value is Result.Info) {
            return@coroutineScope
        } else {
            loginRequests.value = Result.Info()
        }
    }

    // checkOverlapped runs for every holder in both modes; its result only leads to tracking when
    // isFocusBased is false.
    viewTypes.forEach { viewType ->
        val checkOverLapped = checkOverlapped(
            view,
            viewType,
            isFocusBased
        )
        if (!isFocusBased && checkOverLapped) {
            if (viewType is LauncherViewHolder.LinearLayoutHolder) {
                val linearLayoutManager = viewType.layoutManager
                // g() and e() bound the scanned index range; if g() is greater than e(), the loop
                // does not run, startPos stays -1, and the checks below track nothing.
                val first = linearLayoutManager.g()
                val last = linearLayoutManager.e()
                var startPos = -1
                var endPos = -1
                for (i in first..last) {
                    val rect = Rect()
                    val drawingRect = Rect()
                    // When M(i) returns null, both rects stay empty and the ratio is 0/0 = NaN;
                    // NaN >= 0.5F is false, so that index is skipped.
                    linearLayoutManager.M(i)?.getGlobalVisibleRect(rect)
                    linearLayoutManager.M(i)?.getDrawingRect(drawingRect)
                    // An item counts as shown when at least half of its width is on screen
                    val percent = rect.width().toFloat() / drawingRect.width()
                    // Example: a drawing width of 400 with a visible width of 180 gives 0.45 and
                    // is skipped, while 200 gives exactly 0.5 and counts. startPos keeps the first
                    // counted index and endPos the last, so an under-half index lying between them
                    // is still tracked.
                    if (percent >= 0.5F) {
                        if (startPos == -1) {
                            startPos = i
                        }
                        endPos = i
                    }
                }
                // Each branch pairs the row's LauncherViewItem with its own data source and track
                // call; other item types log nothing.
                when (viewType.viewItem) {
                    LauncherViewItem.LIVE_SHOW -> {
                        if (bcEnabled.value!!) {
                            loadLiveShowItems().value?.let { data ->
                                if (startPos > -1 && endPos > -1 && data.size > endPos) {
                                    // data.size > endPos keeps endPos + 1 within the list, and
                                    // startPos + index turns the sublist offset back into the row
                                    // position sent to the tracker.
                                    data.subList(startPos, endPos + 1).forEachIndexed { index, item ->
                                        trackLiveShowView(
                                            item.countlyShowEvent,
                                            item.liveInfo.liveId.toString(),
                                            startPos + index
                                        )
                                    }
                                }
                            }
                        }
                    }
                    LauncherViewItem.HOW_TO -> {
                        // This section and the ones below keep a LiveData inside a LiveData, so
                        // both values must be present before anything is tracked.
                        howToItems.value?.value?.let { data ->
                            if (startPos > -1 && endPos > -1 && data.size > endPos) {
                                data.subList(startPos, endPos + 1).forEachIndexed { index, item ->
                                    trackHowToView(
                                        item.launcherItem.id,
                                        startPos + index,
                                        item.launcherItem.link.id,
                                        item.launcherItem.title
                                    )
                                }
                            }
                        }
                    }
                    LauncherViewItem.LAUNCHER_LOOK -> {
                        launcherLookItems.value?.value?.let { data ->
                            if (startPos > -1 && endPos > -1 && data.size > endPos) {
                                data.subList(startPos, endPos + 1).forEachIndexed { index, item ->
                                    trackLauncherLookView(
                                        item.guid,
                                        startPos + index,
                                        item.name
                                    )
                                }
                            }
                        }
                    }
                    LauncherViewItem.FEATURE -> {
                        featuredItems.value?.value?.let { data ->
                            if (startPos > -1 && endPos > -1 && data.size > endPos) {
                                data.subList(startPos, endPos + 1).forEachIndexed { index, item ->
                                    trackFeatureView(
                                        item.countlyShowEvent,
                                        startPos + index,
                                        item.adUnitItemID
                                    )
                                }
                            }
                        }
                    }
                    LauncherViewItem.RETOUCH -> {
                        retouchItems.value?.value?.let { data ->
                            if (startPos > -1 && endPos > -1 && data.size > endPos) {
                                data.subList(startPos, endPos + 1).forEachIndexed { index, item ->
                                    trackRetouchView(
                                        item.countlyShowEvent,
                                        startPos + index,
                                        item.adUnitItemID
                                    )
                                }
                            }
                        }
                    }
                    LauncherViewItem.EDITOR_CHOICE -> {
                        editorChoiceItems.value?.value?.let { data ->
                            if (startPos > -1 && endPos > -1 && data.size > endPos) {
                                data.subList(startPos, endPos + 1).forEachIndexed { index, item ->
                                    trackEditorChoiceView(
                                        item.countlyShowEvent,
                                        startPos + index,
                                        item.id.toString()
                                    )
                                }
                            }
                        }
                    }
                    else -> {

                    }
                }
            } else if (viewType is LauncherViewHolder.GridPositionHolder) {
                // Grid rows skip the half-width measurement and treat the completely visible
                // positions as an inclusive range; trackAppView receives no position.
                appItems.value?.let { data ->
                    if (viewType.firstCompletelyVisibleItemPosition > -1 && viewType.lastCompletelyVisibleItemPosition > -1 && data.size > viewType.lastCompletelyVisibleItemPosition) {
                        data.subList(
                            viewType.firstCompletelyVisibleItemPosition,
                            viewType.lastCompletelyVisibleItemPosition + 1
                        ).forEach { item ->
                            trackAppView(
                                item.countlyShowEvent,
                                item.appName
                            )
                        }
                    }
                }
            }
        }
    }
    // Success(true) clears the busy flag so the next call in this mode can run; the early return
    // above leaves the flag unchanged.
    if (isFocusBased) {
        permissionRequests.value = Result.Success(true)
    } else {
        loginRequests.value = Result.Success(true)
    }
}
