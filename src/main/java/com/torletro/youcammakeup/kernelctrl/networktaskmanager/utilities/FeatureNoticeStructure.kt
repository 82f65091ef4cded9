package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import app.appinfo.PfCommons
import app.response.PopupResponse
import app.util.PreferencesWrapper
import io.reactivex.Completable
import io.reactivex.Single
import json.GsonHelper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Where a feature notice may show; the key is the name the notice's appearsIn list uses.
 */
enum class FeatureNoticeMode(val key: String) {
    LAUNCHER("launcher"),
    CAMERA("camera"),
    PHOTO_EDIT("photo_edit");
}

/**
 * One of FeatureNoticeHelper's two buffers: the last fetched notice group in a file of its own
 * folder, plus, per mode, when a notice last showed and which post comes next.
 */
class FeatureNoticeStructure(private val index: Int) {

    /** The post to show (null: none now) and its place among the mode's posts. */
    class SetupPostResult(val post: PopupResponse.PopupItem?, val index: Int)

    private val folder: File by lazy { File(PfCommons.getAppContext().filesDir, "feature_notice/buffer$index") }
    private val dataFile: File get() = File(folder, "notice.json")
    private val state: PreferencesWrapper by lazy { PreferencesWrapper("FeatureNoticeBuffer$index") }

    /** True once a group was written whole (the marker is set after the file). */
    fun isFileCompleted(): Boolean = state.getBoolean(KEY_COMPLETED, false) && dataFile.isFile

    /** The first item's last-modified time of the stored group, -1 when the buffer holds none. */
    fun getLastModificationTime(): Long = if (isFileCompleted()) state.getLong(KEY_LAST_MODIFIED, -1L) else -1L

    fun clear() {
        state.clearAndCommit()
        dataFile.delete()
    }

    fun update(group: PopupResponse.AdUnitGroup): Completable = Completable.fromRunnable {
        clear()
        folder.mkdirs()
        dataFile.writeText(GsonHelper.codec.toJson(group))
        val items = group.adUnitItems
        state.setLong(KEY_LAST_MODIFIED, if (items.isEmpty()) -1L else items[0].lastModified)
        state.setBoolean(KEY_COMPLETED, true)
    }

    fun setLastShowTime(time: Long, mode: FeatureNoticeMode): Completable =
        Completable.fromRunnable { state.setLong(KEY_LAST_SHOW + mode.key, time) }

    fun setNextIndex(index: Int, mode: FeatureNoticeMode): Completable =
        Completable.fromRunnable { state.setInt(KEY_NEXT_INDEX + mode.key, index) }

    /**
     * The next post for the mode, rotating through the posts that appear in it. An item shown once
     * per day gives no post within a day of the last show.
     */
    fun setupPost(mode: FeatureNoticeMode): Single<SetupPostResult> = Single.fromCallable {
        if (!isFileCompleted()) return@fromCallable SetupPostResult(null, -1)
        val group = GsonHelper.codec.fromJson(dataFile.readText(), PopupResponse.AdUnitGroup::class.java)
        val item = group?.adUnitItems?.firstOrNull() ?: return@fromCallable SetupPostResult(null, -1)
        val lastShow = state.getLong(KEY_LAST_SHOW + mode.key, -1L)
        if (item.showOncePerDay == 1 && lastShow != -1L
            && System.currentTimeMillis() - lastShow < TimeUnit.DAYS.toMillis(1L)
        ) return@fromCallable SetupPostResult(null, -1)
        val posts = item.posts.filter { it.appearsIn.isEmpty() || it.appearsIn.contains(mode.key) }
        if (posts.isEmpty()) return@fromCallable SetupPostResult(null, -1)
        val next = state.getInt(KEY_NEXT_INDEX + mode.key, 0).let { if (it in posts.indices) it else 0 }
        SetupPostResult(posts[next], next)
    }

    private companion object {
        const val KEY_COMPLETED = "completed"
        const val KEY_LAST_MODIFIED = "lastModified"
        const val KEY_LAST_SHOW = "lastShowTime_"
        const val KEY_NEXT_INDEX = "nextIndex_"
    }
}
