/*
 * Data-binding adapters that push nullable layout values into views. Each one does nothing when
 * its bound value is null, so the view keeps whatever it showed before.
 */
@file:JvmName("BindingAdapters")

package binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import app.content.selectInt
import app.makeup.tools.Tool
import app.toolbar.ToolBarAdapter
import com.bumptech.glide.Glide

@BindingAdapter("items")
fun RecyclerView.bindItems(list: List<Tool>?) {
    // The adapter is cast to ToolBarAdapter, so it must be set before the list is bound, or the
    // cast throws.
    if (list != null) {
        (adapter as ToolBarAdapter).submitList(list)
    }
}

@BindingAdapter("imgUrl")
fun ImageView.bindImageUrl(@DrawableRes imgUrl: Int?) {
    if (imgUrl != null) {
        // Glide loads the drawable resource id asynchronously into this view.
        Glide.with(context).load(imgUrl).into(this)
    }
}

@BindingAdapter("imgResource")
fun ImageView.bindImageResource(imageResource: Int?) {
    if (imageResource != null) {
        setImageResource(imageResource)
    }
}

@BindingAdapter("textResource")
fun TextView.bindTextResource(@StringRes resid: Int?) {
    if (resid != null) {
        setText(resid)
    }
}

@BindingAdapter("imgSelected")
fun ImageView.bindImageSelected(selected: Boolean?) {
    if (null != selected) {
        // Setting the selected state lets state-list drawables on the image react.
        isSelected = selected
    }
}

@BindingAdapter("txtSelected")
fun TextView.bindTextSelected(selected: Boolean?) {
    if (null != selected) {
        isSelected = selected
    }
}

@BindingAdapter("app:redDotVisibility")
fun View.bindRedDotVisibility(hasRedDot: Boolean?) {
    if (hasRedDot != null) {
        // The visibility value comes from the Boolean through selectInt().
        visibility = hasRedDot.selectInt()
    }
}
