/*
 * Shows a title row followed by a list of similar looks, and opens a follow-up screen when a look
 * is tapped. The constructor puts a placeholder item at index 0. getItemViewType maps that index
 * to TITLE and every other index to SIMILAR_LOOK, and each enum constant inflates the matching
 * layout and holder. On bind, the selection state is copied onto the row view before the holder
 * reads it, so only the selected look shows its extra controls and accepts taps on its photo. Taps
 * start either a post screen or a try-look screen.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter
import app.appinfo.PfCommons
import app.util.HangupListeners
import app.util.ViewSet
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AiBaEditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AiBaPostActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.AiBaTryLookCameraActivity

class AiResultPageAdapter(
        activity: Activity,
        items: List<SimilarLookItem>
) : ItemListAdapter<AiResultPageAdapter.SimilarLookItem, AiResultPageAdapter.ResultViewHolder>(activity, listOf(*ViewType.values())) {

    /**
     * Each constant builds the holder for one row kind; the base adapter receives these constants
     * in declaration order, and getItemViewType returns their ordinals.
     */
    enum class ViewType : SelectableAdapter.ViewHolderFactory<ResultViewHolder> {
        SIMILAR_LOOK {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ResultViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_similar_look, parent, false)
                return ResultViewHolder.SimilarLookViewHolder(view)
            }
        },
        TITLE {
            override fun createViewHolder(inflater: LayoutInflater?, parent: ViewGroup): ResultViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_aiba_result_page_title, parent, false)
                return ResultViewHolder.TitleViewHolder(view)
            }
        }
    }

    init {
        // The first row is the title header, followed by the similar looks
        val listItems = ArrayList<SimilarLookItem>()
        // The placeholder uses the SimilarLookInfo defaults (empty ids and URL, 50 percent);
        // TitleViewHolder ignores it, but it moves every similar look down by one position.
        listItems.add(SimilarLookItem(SimilarLookInfo()))
        listItems.addAll(items)
        setItems(listItems)
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Both flags are set before bind because SimilarLookViewHolder.bind reads isActivated to
        // decide which controls to show and whether the photo takes taps.
        holder.itemView.isActivated = isSelectedPosition(position)
        holder.itemView.isSelected = isSelectedPosition(position)
        val activity = activity
        holder.bind(activity, getItem(position) as SimilarLookItem)
    }

    /**
     * Position 0 is always the title; for example, position 3 yields SIMILAR_LOOK and shows the
     * third look passed to the constructor.
     */
    override fun getItemViewType(position: Int): Int = (if (position == 0) ViewType.TITLE else ViewType.SIMILAR_LOOK).ordinal

    open class ResultViewHolder(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView) {
        open fun bind(activity: Activity, item: SimilarLookItem) {
        }

        class TitleViewHolder(itemView: View) : ResultViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.title)
            override fun bind(activity: Activity, item: SimilarLookItem) {
                // The format argument is the literal "50", not a value taken from the item.
                title.text = String.format(activity.resources.getString(R.string.top_beauty_looks_suitable_for_you), "50")
            }
        }

        class SimilarLookViewHolder(itemView: View) : ResultViewHolder(itemView) {
            val photo: ImageView = itemView.findViewById(R.id.similarLookPhoto)
            val btnInfo: View = itemView.findViewById(R.id.btnInfo)
            val border: View = itemView.findViewById(R.id.border)
            val percentageValue: TextView = itemView.findViewById(R.id.similarPercentageValue)
            val percentageSign: TextView = itemView.findViewById(R.id.similarPercentageSign)
            val tryIt: View = itemView.findViewById(R.id.tryIt)
            val viewSet: ViewSet = ViewSet.ofViews(btnInfo, border, tryIt)

            override fun bind(activity: Activity, item: SimilarLookItem) {
                // Only the activated (selected) row shows the info button, the border and the try
                // button.
                if (itemView.isActivated) {
                    viewSet.show()
                } else {
                    viewSet.hide()
                }
                percentageValue.text = item.similarLookInfo.similarPercentage.toString()
                percentageSign.text = "%"
                photo.setImageURI(Uri.parse(item.similarLookInfo.imgUrl))
                btnInfo.setOnClickListener {
                    // Rows without a post id ignore the info tap, which also keeps openPost from
                    // parsing an empty id.
                    if (!TextUtils.isEmpty(item.similarLookInfo.postId)) {
                        openPost(activity, item.similarLookInfo.postId)
                    }
                }
                tryIt.setOnClickListener {
                    openTryLook(activity, item.similarLookInfo.lookId)
                }
                // The photo acts as a second try button only on the activated row; on other rows
                // it is made non-clickable.
                if (itemView.isActivated) {
                    photo.isClickable = true
                    photo.setOnClickListener {
                        openTryLook(activity, item.similarLookInfo.lookId)
                    }
                } else {
                    photo.isClickable = false
                }
            }

            companion object {
                private fun openTryLook(activity: Activity, lookId: String) {
                    // Nothing is started once the activity is no longer alive.
                    if (HangupListeners.activityAlive(activity).isAlive()) {
                        val tryLookIntent: Intent
                        // A sample-photo session opens the edit screen on the stored image path
                        // and resets the image id to -1; otherwise the camera screen opens.
                        if (activity.intent.getBooleanExtra("AI_BA_IS_SAMPLE_PHOTO", false)) {
                            tryLookIntent = Intent(activity, AiBaEditViewActivity::class.java)
                            tryLookIntent.putExtra("imageURL", activity.intent.getStringExtra("AI_BA_IMAGE_PATH"))
                            StatusManager.getDefault().setImageId(-1L, null)
                        } else {
                            tryLookIntent = Intent(activity, AiBaTryLookCameraActivity::class.java)
                        }
                        // All extras of the launching intent are copied here, so the three extras
                        // added next win over any copied values with the same keys.
                        tryLookIntent.putExtras(activity.intent)
                        tryLookIntent.putExtra(PfCommons.getAppContext().resources.getString(R.string.BACK_TARGET_FINISH), true)
                        tryLookIntent.putExtra("AI_BA_TRY_LOOK_MODE", true)
                        tryLookIntent.putExtra("AI_BA_TRY_LOOK_ID", lookId)
                        activity.startActivity(tryLookIntent)
                    }
                }

                private fun openPost(activity: Activity, postId: String) {
                    val postUri = postUri(postId)
                    val intent = Intent(activity, AiBaPostActivity::class.java)
                    // postId must parse as a Long; toLong throws NumberFormatException otherwise.
                    intent.putExtra("PostId", postId.toLong())
                    intent.putExtra("ShowTopPanel", true)
                    intent.putExtra("ScrollPosition", 0)
                    intent.putExtra("ForceHideRelatedPost", false)
                    intent.data = postUri
                    activity.startActivity(intent)
                }

                /**
                 * Builds a deep link from the scheme string resource; for example, post id "42"
                 * becomes "<scheme>://post/42".
                 */
                fun postUri(postId: String): Uri {
                    return Uri.parse(PfCommons.getAppContext()
                            .resources.getString(R.string.appscheme_ybc) + "://post/" + postId)
                }
            }
        }
    }

    /**
     * Wraps one look's data so the base list adapter can hold it.
     */
    class SimilarLookItem(val similarLookInfo: SimilarLookInfo) : ItemListAdapter.ListItem

    class SimilarLookInfo(
            val lookId: String = "",
            val similarPercentage: Int = 50,
            val imgUrl: String = "",
            val postId: String = ""
    )
}
