/*
 * Feeds live-retouch items to a selectable list and picks one of two row layouts depending on
 * whether video mode is on. The items are set once at construction. setVideoMode only stores a
 * flag that getItemViewType reads, so rows keep their old layout until they are created again. The
 * ViewType entries are the row factories handed to the base class. Each one inflates its layout
 * and tells the holder which mode it serves. The holder fills in the image and name, and the
 * companion's lazily built lists decide which modes count as premium.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo

import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode

import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter.SelectableViewHolder
import app.colorlist.SelectableAdapter.ViewHolderFactory

import w.OutlineTextView

class LiveRetouchAdapter(activity: Activity, items: List<LiveRetouchAdapter.Item>) : ItemListAdapter<LiveRetouchAdapter.Item, LiveRetouchAdapter.RetouchViewHolder?>(activity, listOf(*ViewType.values())) {
    /**
     * Read on every getItemViewType call. Changing it does not refresh rows that are already
     * bound.
     */
    private var videoMode = false

    init {
        setItems(items)
    }

    fun setVideoMode(videoMode: Boolean) {
        this.videoMode = videoMode
    }

    /**
     * The base class binding runs first, and then the holder fills in this row's content.
     */
    public override fun onBindViewHolder(viewHolder: RetouchViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        val item = getItem(position)
        viewHolder.bind(item)
    }

    override fun getItemViewType(position: Int): Int {
        // Every position gets the same type, so the whole list changes layout at once. For
        // example, true gives TAB_VIDEO_MODE.ordinal, which is 1, its index in the factory list
        // passed to the constructor.
        return if (videoMode) ViewType.TAB_VIDEO_MODE.ordinal else ViewType.TAB_PHOTO_MODE.ordinal
    }

    /**
     * The listener is stored here but nothing in this adapter reads it.
     */
    class Item(
            nameRes: Int,
            imageRes: Int,
            mode: BeautyMode,
            listener: LiveRetouchPanel.OnModeSelectedListener) : ItemListAdapter.ListItem {
        val nameRes = nameRes
        val imageRes = imageRes
        val mode = mode
        val listener = listener
    }


    enum class ViewType : ViewHolderFactory<RetouchViewHolder?> {
        TAB_PHOTO_MODE {
            // The inflater passed in is ignored and shadowed by one taken from the parent's
            // context. attachToRoot is false because the list attaches the row itself.
            override fun createViewHolder(inflater: LayoutInflater?, parent: ViewGroup?): RetouchViewHolder {
                val inflater = LayoutInflater.from(parent?.context)
                val view = inflater.inflate(
                        R.layout.unit_live_retouch_photo_mode_item,
                        parent,
                        false)
                return RetouchViewHolder(view, false)
            }
        },
        TAB_VIDEO_MODE {
            override fun createViewHolder(inflater: LayoutInflater?, parent: ViewGroup?): RetouchViewHolder {
                val inflater = LayoutInflater.from(parent?.context)
                val view = inflater.inflate(
                        R.layout.unit_live_retouch_video_mode_item,
                        parent,
                        false)
                return RetouchViewHolder(view, true)
            }
        }
    }

    /**
     * The mode is fixed when the holder is created, so a holder never switches between the photo
     * and video layouts.
     */
    class RetouchViewHolder(itemView: View, isVideoMode: Boolean) : SelectableViewHolder(itemView) {
        private val image: ImageView
        private val name: TextView
        private val tryIcon: ImageView
        private val isVideoMode: Boolean
        /**
         * All five conditions must hold for the icon to show. For example, NOSE_TIP in photo mode
         * with no purchase, on the YMK platform and outside the China store is visible.
         * CHIN_RESHAPE_LEFT never shows the icon, because premiumList omits it.
         */
        fun bind(onePiece: Item) {
            image!!.setImageResource(onePiece.imageRes)
            name!!.setText(onePiece.nameRes)
            if (isVideoMode) {
                // The outline colour follows the activated state as it is when bind runs: an
                // activated row gets a white outline and any other row a black one.
                if (name is OutlineTextView) {
                    val time = name as OutlineTextView
                    time.setOutlineColor(if (time.isActivated()) Color.WHITE else Color.BLACK)
                }
            }
            // The try icon marks premium modes in photo mode for users without a purchase
            tryIcon!!.setVisibility(
                    if (!isVideoMode &&
                            premiumList.contains(onePiece.mode) &&
                            !IAPInfo.getInstance().checkPurchaseState() && PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina) View.VISIBLE else View.GONE)
        }

        /**
         * Assigns the vals declared above. The layouts must contain these three ids.
         */
        init {
            this.isVideoMode = isVideoMode
            image = itemView.findViewById(R.id.retouchImage)
            name = itemView.findViewById(R.id.retouchName)
            tryIcon = itemView.findViewById(R.id.makeup_menu_try_icon)
        }
    }

    companion object {
        /** The modes a user without a purchase may only preview live (reset when the panel goes). */
        @JvmStatic
        fun getLiveModes(): List<BeautyMode> = premiumListIncludedSubType

        /** The effects those modes are applied as. */
        @JvmStatic
        fun getEffectModes(): List<BeautyMode> = premiumList

        /**
         * Fifteen parent modes, used for the try icon and as the effect modes.
         */
        val premiumList: List<BeautyMode> by lazy {
            listOf(BeautyMode.CHIN_RESHAPE,
                    BeautyMode.CHIN_LENGTH,
                    BeautyMode.FACE_WIDTH,
                    BeautyMode.FACE_CHEEKBONE,
                    BeautyMode.NOSE_SIZE,
                    BeautyMode.NOSE_LENGTH,
                    BeautyMode.NOSE_BRIDGE,
                    BeautyMode.NOSE_TIP,
                    BeautyMode.NOSE_WING,
                    BeautyMode.LIP_SIZE,
                    BeautyMode.LIP_HEIGHT,
                    BeautyMode.LIP_PEAK,
                    BeautyMode.EYE_WIDTH,
                    BeautyMode.EYE_DISTANCE,
                    BeautyMode.EYE_SLANT)
        }

        /**
         * The same modes plus four sub-types (left and right chin, upper and lower lip height),
         * nineteen in all, returned as the live modes.
         */
        val premiumListIncludedSubType: List<BeautyMode> by lazy {
            listOf(BeautyMode.CHIN_RESHAPE,
                    BeautyMode.CHIN_RESHAPE_LEFT,
                    BeautyMode.CHIN_RESHAPE_RIGHT,
                    BeautyMode.CHIN_LENGTH,
                    BeautyMode.FACE_WIDTH,
                    BeautyMode.FACE_CHEEKBONE,
                    BeautyMode.NOSE_SIZE,
                    BeautyMode.NOSE_LENGTH,
                    BeautyMode.NOSE_BRIDGE,
                    BeautyMode.NOSE_TIP,
                    BeautyMode.NOSE_WING,
                    BeautyMode.LIP_SIZE,
                    BeautyMode.LIP_HEIGHT,
                    BeautyMode.LIP_HEIGHT_UPPER,
                    BeautyMode.LIP_HEIGHT_LOWER,
                    BeautyMode.LIP_PEAK,
                    BeautyMode.EYE_WIDTH,
                    BeautyMode.EYE_DISTANCE,
                    BeautyMode.EYE_SLANT)
        }
    }
}
