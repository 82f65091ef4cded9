/*
 * Draws one cell of the pattern grid. It inflates its layout into itself, keeps the thumbnail
 * image and the new badge, and maps the Checkable state onto the view's selected state, so a
 * single-choice grid draws its checked cell as selected. PatternItem holds the values taken from
 * one PatternData for a cell.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;

import app.imagecache.ActivityImageLoader;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.ymk.model.YMKPrimitiveData;

public class LivePatternItemView extends RelativeLayout implements Checkable {
    public ImageView image;
    public View newIcon;

    public LivePatternItemView(final Context context) {
        super(context);

        // init calls the overridable getLayoutId during construction, before any subclass fields
        // are initialized.
        init(context);
    }

    public final void init(final Context context){
        LayoutInflater.from(context).inflate(getLayoutId(), this);

        // Either view may be null if the layout lacks that id; the other methods check for null.
        image = findViewById(R.id.panel_beautify_template_button_image);
        newIcon = findViewById(R.id.panel_beautify_template_new_icon);
    }

    public void bindImage(final ActivityImageLoader imageLoader, final String path){
        if (image != null) {
            // The old bitmap is cleared first so a reused cell does not show its previous image
            // while the new one loads.
            image.setImageBitmap(null);
            imageLoader.loadImage(path, image);
        }
    }

    public void setNewIconVisible(final boolean isVisible) {
        if (newIcon != null) {
            // GONE rather than INVISIBLE, so a hidden badge takes no layout space.
            newIcon.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    @LayoutRes
    public int getLayoutId(){
        return R.layout.item_live_pattern;
    }

    @Override
    public boolean isChecked() {
        // The checked state is the view's selected state, so grid checking and setSelected stay in
        // step.
        return isSelected();
    }

    @Override
    public void setChecked(final boolean isChecked) {
        setSelected(isChecked);
    }

    @Override
    public void toggle() {
        setSelected(!isSelected());
    }


    public static class PatternItem {

        public final String name;

        public final String guid;

        public boolean hasNewIcon;

        public final YMKPrimitiveData.SourceType sourceType;

        public final String thumbnail;

        public boolean selected;

        /**
         * The fields are taken from the PatternData once; hasNewIcon and selected can change
         * later, and selected starts false.
         */
        public PatternItem(final YMKPrimitiveData.PatternData pattern) {
            thumbnail = pattern.getThumbnail();
            name = pattern.getName();
            guid = pattern.getGuid();
            sourceType = pattern.getSourceType();
            hasNewIcon = pattern.isNew();
        }
    }
}
