/*
 * Data-binding adapters that push launcher data into views. Each list setter casts the view's
 * adapter to the concrete ListAdapter type it expects and submits the list, and loadImage picks a
 * Glide request from the URL. A cast fails with an exception if the layout attaches a different
 * adapter. Most list setters ignore a null list, but the bcItems and lookItems setters pass null
 * on to submitList.
 */
package app.launcher

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import app.content.selectInt
import app.launcher2.LauncherEditorChoiceItem
import app.launcher2.LauncherADUnitItem
import app.launcher2.LauncherLiveShowItem
import app.launcher2.LauncherLookItem
import app.launcher2.LauncherSocialKitItem
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LiveShowAdapter
import com.bumptech.glide.Glide
import java.util.Locale

@BindingAdapter("android:text_or_gone")
fun setTextOrHide(view: TextView, text: String?) {
    // Null or empty text hides the view with GONE; when text is present, the value is whatever
    // selectInt gives for true.
    view.visibility = (text != null && !text.isEmpty()).selectInt(falseValue = View.GONE)
}

@BindingAdapter("app:lookItems")
fun setLauncherLooks(view: RecyclerView, list: List<LauncherLookItem>?) {
    (view.adapter as LauncherLookAdapter).submitList(if (StoreProvider.CURRENT.isChina) {
        list?.filter { it.type != "MakeupCollection" }
    } else {
        list
    })
}

@BindingAdapter("app:LiveShows")
fun setLiveShows(view: RecyclerView, liveShows: List<LauncherLiveShowItem>?) {
    liveShows?.let {
        val adapter = view.adapter as LiveShowAdapter
        adapter.submitList(if (it.isEmpty()) {
            // An empty update is replaced by the adapter's own getItems() result, so an empty list
            // never reaches submitList as given.
            adapter.getItems()
        } else {
            it
        })
    }
}

@BindingAdapter("imageUrl")
fun loadImage(view: ImageView, url: String?) {
    // A null URL leaves whatever the view already shows.
    if (url == null) {
        return
    }
    // An empty URL shows the transparent launcher background and no placeholder.
    if (url.isEmpty()) {
        Glide.with(view.context)
                .load(R.drawable.launcher_transparent_background)
                .into(view)

    } else if (url.lowercase(Locale.US).contains("gif")) {
        Glide.with(view.context)
                .asGif()
                .load(url)
                .placeholder(R.drawable.launcher_bc_item_placeholder)
                .into(view)
    } else {
        // Static images are center-cropped; the GIF branch is not.
        Glide.with(view.context)
                .load(url)
                .placeholder(R.drawable.launcher_bc_item_placeholder)
                .centerCrop()
                .into(view)
    }
}

/**
 * Unlike most other list setters, this one passes a null list on, which makes ListAdapter clear
 * its contents.
 */
@BindingAdapter("bcItems")
fun setBcItems(view: RecyclerView, bcItems: List<BCItem>?) {
    (view.adapter as LauncherAdapter).submitList(bcItems)
}

@BindingAdapter("retouchItems")
fun setRetouchItems(view: RecyclerView, contents: List<LauncherADUnitItem>?) {
    contents?.let {
        (view.adapter as StoreItemAdapter).submitList(it)
    }
}


@BindingAdapter("featuredItems")
fun setFeaturedItems(view: RecyclerView, contents: List<LauncherADUnitItem>?) {
    contents?.let {
        (view.adapter as FeaturedAdapter).submitList(it)
    }
}

@BindingAdapter("editorChoiceItems")
fun setEditorChoices(view: RecyclerView, contents: List<LauncherEditorChoiceItem>?) {
    contents?.let {
        (view.adapter as OutlineItemAdapter).submitList(it)
    }
}

@BindingAdapter("artisticThemeItems")
fun setSocialKitItems(view: RecyclerView, contents: List<LauncherSocialKitItem>?) {
    contents?.let {
        (view.adapter as ThemeAdapter).submitList(it)
    }
}
