/*
 * Fetches an editor-picks entry from the network and shows up to three of its images side by side,
 * each opening a post detail when tapped. onCreateView inflates the layout and onViewCreated
 * starts loadEditorPicks. Its result handler parses the metadata JSON of the first result and
 * passes it to showEditorPicks. loadListener hears whether any result came back, and pickListener
 * hears which post was tapped. Views looked up by id stay in viewCache until onDestroyView clears
 * it.
 */
package com.torletro.beautycircle.controller.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.resources.DimenIds
import app.resources.LayoutRes2
import app.resources.ViewIds
import app.util.HangupListeners
import app.util.ResourceUtils
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.model.network.NetworkMisc
import com.renvivel.model.Model
import com.pf.common.utility.PromisedTask
import kotlin.math.min
import w.PfImageView

class EditorPicksFragment : Fragment()
{
    private var rootView: View? = null
    private val maxItems = 3
    /**
     * Lookups by resource id, valid only for the view hierarchy they were found in.
     */
    private val viewCache = mutableMapOf<Int, View>()
    var pickListener: PickListener? = null
    var loadListener: LoadListener? = null

    /**
     * No-op listener bases that callers can subclass to react only to the events they need.
     */
    open class EmptyPickListener : PickListener
    {
        override fun onPicked(tag: String)
        { }
    }

    open class EmptyLoadListener : LoadListener
    {
        override fun onLoaded(loaded: Boolean)
        { }
    }

    /**
     * Empties the container first so a refresh replaces items rather than adding to them; returns
     * early when the container is not found.
     */
    private fun showEditorPicks(data : NetworkMisc.EditorPicksMetadata)
    {
        (findCachedView(ViewIds.editor_pick_view) as? LinearLayout ?: return).removeAllViews()

        rootView ?.findViewById<TextView>(ViewIds.editor_picks_title) ?.let {
            it.text = data.title
        }

        data.items ?.let { items ->
            val realMax = min(maxItems, items.size)
            // With no items the container is left empty, though the title is still set.
            if (realMax > 0)
            {
                // Screen width minus a fixed margin, split evenly with integer division: for a
                // 1080 px width, a 40 px margin and three items, each column is 1040 / 3 = 346 px.
                val totalWidth = ResourceUtils.getScreenWidth().minus(ResourceUtils.getDimensionPixelSize(DimenIds.t14dp))
                val columnWidth = totalWidth / realMax

                for (i in 0 until (min(realMax, items.size)))
                {
                    val item = items[i]
                    // Inflated with no parent, so the layout params below are set by hand before
                    // the view is added.
                    val container = View.inflate(activity, LayoutRes2.bc_item_editor_picks, null)
                    val imageView =  container.findViewById<PfImageView>(ViewIds.editor_picks_image)
                    container.layoutParams = ViewGroup.LayoutParams(columnWidth, ResourceUtils.getDimensionPixelSize(DimenIds.t112dp))

                    imageView.setImageURI(Uri.parse(item.image))
                    (findCachedView(ViewIds.editor_pick_view) as LinearLayout).addView(container)

                    // Only items with a targetId get a click handler.
                    item.targetId ?.let { targetId ->
                        val id = targetId.toLong()
                        imageView.setOnClickListener {
                            // Checked again when clicked, since the activity may no longer be
                            // alive by then.
                            if (HangupListeners.isActivityAlive(activity))
                            {
                                Intents.openPostDetail(activity, id, true, 0, null, null, "launcher_editor_pick")
                                pickListener ?.onPicked(id.toString())
                            }
                        }
                    }
                }
            }
        }
    }

    /** Loads the picks again (the launcher's cards refresh). */
    fun refresh() = loadEditorPicks()

    /**
     * Requests the ED_PICK_POSTS list with the current time. The handler returns early if the
     * activity is gone, and it calls neither listener when the response or its results are null.
     */
    private fun loadEditorPicks()
    {
        NetworkMisc.getEditorPicks("ED_PICK_POSTS", System.currentTimeMillis())
        .chainTo(object: PromisedTask.ResultTask<NetworkMisc.EditorPicksResponse?>()
        {
            override fun onResult(result: NetworkMisc.EditorPicksResponse ?)
            {
                if (!HangupListeners.isActivityAlive(activity))
                {
                    return
                }

                result ?.results ?.let {
                    if (it.isNotEmpty())
                    {
                        (it[0] as NetworkMisc.EditorPicksResult).let { data ->
                            val metadata = Model.parseFromJSON(
                                NetworkMisc.EditorPicksMetadata::class.java, data.metadata)
                            metadata ?.let { showEditorPicks(it) }
                            // Reported as loaded even when the metadata fails to parse and nothing
                            // is shown.
                            loadListener ?.onLoaded(true)
                        }
                    }
                    else
                    {
                        loadListener ?.onLoaded(false)
                    }
                }
            }
        })
    }

    private fun clearViewCache()
    {
        viewCache.clear()
    }

    /**
     * Returns null before the view exists; misses are not cached, so later calls look again.
     */
    private fun findCachedView(cacheKey: Int): View?
    {
        var view = viewCache[cacheKey]
        if (view == null)
        {
            view = getView() ?.findViewById(cacheKey)
            view ?.let {
                viewCache[cacheKey] = it
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Loaded here rather than earlier because showEditorPicks reads from getView().
        loadEditorPicks()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        rootView = inflater.inflate(LayoutRes2.bc_fragment_editor_picks, container, false)
        return rootView
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        // Drops references to the destroyed views so that a recreated hierarchy is looked up
        // afresh.
        clearViewCache()
    }
}
