/*
 * Abstract frame layout that is the base for picker item views: subclasses supply getItem and must
 * assign imageView before showDefaultImage is called. The placeholder and error drawables are
 * static and shared by every instance.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.library.model.ItemViewState;

public abstract class ItemView extends FrameLayout {
    public static Drawable defaultDrawable;
    public static Drawable badDrawable;
    public final Context context;
    public ImageView imageView;

    public ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ItemView(Context context) {
        super(context);
        this.context = context;
        // Only this constructor loads the shared drawables, and each call replaces them, so views
        // built only through the three-argument constructor rely on an earlier instance having
        // done so.
        defaultDrawable = getResources().getDrawable(R.drawable.photo_default);
        badDrawable = getResources().getDrawable(R.drawable.photo_bad);
    }

    public void showDefaultImage() {
        imageView.setImageDrawable(defaultDrawable);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public abstract ItemViewState getItem();
}
