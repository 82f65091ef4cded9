/*
 * Square grid cell for a media picker that shows a thumbnail, a select icon, a zoom button and a
 * video badge with its duration. The constructor inflates view_item_photo into the cell itself and
 * looks up the child views. Every child except the image is null-checked before use. bindItem lets
 * a cell be reused for another entry: it resets the image, swaps the item and refreshes the badge.
 * The zoom button finds the item's media id and asks the LibraryViewFragment in
 * LibraryPickerActivity to open its zoom view.
 */
package app.library.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.ItemView;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.LibraryViewFragment;

import app.content.SampleImageHelper;
import app.ids.MediaStoreHelper;

import app.library.model.ThumbnailLoadTask;

@SuppressLint("ViewConstructor")
public class LibraryItemView extends ItemView {
    public final Context context;
    /**
     * Replaced by bindItem; a null item is shown as a non-video.
     */
    public MediaItemPlaceholder item;

    public final View contentView, selectIcon;
    public View zoomButton;
    public ThumbnailLoadTask thumbnailLoadTask;

    public LibraryItemView(Context context, MediaItemPlaceholder item) {
        super(context);
        this.item = item;
        this.context = context;
        // Because this view is passed as the root, the layout is attached to it, and contentView
        // is this view itself.
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.view_item_photo, this);
        // Sets the imageView field inherited from ItemView.
        imageView = (ImageView) contentView.findViewById(R.id.photoItemImage);
        zoomButton = contentView.findViewById(R.id.photoItemZoomBtn);
        if (zoomButton != null) {
            zoomButton.setOnClickListener(zoomClickListener);
        }
        selectIcon = contentView.findViewById(R.id.photoItemSelectIcon);
        updateDurationLabel();
    }

    public void bindItem(final MediaItemPlaceholder entry) {
        // The default image goes in before the item is swapped, so a reused cell does not keep the
        // previous thumbnail.
        showDefaultImage();
        item = entry;
        updateDurationLabel();
    }

    public void setSelectIconVisible(final boolean visible) {
        // GONE rather than INVISIBLE, so a hidden icon takes up no space.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        if (selectIcon != null) {
            selectIcon.setVisibility(visibility);
        }
    }

    public void setZoomButtonVisible(final boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        if (zoomButton != null) {
            zoomButton.setVisibility(visibility);
        }
    }

    public final void updateDurationLabel() {
        final View ycvIcon = contentView.findViewById(R.id.ycvIcon);
        final View durationContainer = contentView.findViewById(R.id.durationContainer);
        final TextView duration = (TextView) contentView.findViewById(R.id.duration);
        // A null or non-video item hides the badge. A video with an empty duration shows the icon
        // but hides the duration views.
        if (item != null && item.isVideo()) {
            if (ycvIcon != null) {
                ycvIcon.setVisibility(VISIBLE);
            }
            // A non-empty duration shows both the container and the text. An empty or null
            // duration hides both.
            if (durationContainer != null && duration != null && !TextUtils.isEmpty(item.getDuration())) {
                durationContainer.setVisibility(VISIBLE);
                duration.setVisibility(VISIBLE);
                duration.setText(item.getDuration());
            }
            else if (durationContainer != null && duration != null) {
                durationContainer.setVisibility(GONE);
                duration.setVisibility(GONE);
            }
        }
        else {
            if (ycvIcon != null) {
                ycvIcon.setVisibility(GONE);
            }
            if (durationContainer != null && duration != null) {
                durationContainer.setVisibility(GONE);
                duration.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Both sides take the given width as EXACTLY, so a 300 px wide cell measures 300 by 300
        // whatever height spec it was given.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    @Override
    public void setSelected(final boolean selected) {
        if (selectIcon != null) {
            selectIcon.setSelected(selected);
            // An unselected icon is drawn at half opacity, a selected one fully opaque.
            selectIcon.setAlpha(selected?1.f:0.5f);
        }
    }

    @Override
    public MediaItemPlaceholder getItem() {
        return item;
    }

    public View.OnClickListener zoomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast requires the constructor's context to be a LibraryPickerActivity.
            final LibraryPickerActivity context = (LibraryPickerActivity)contextOf(LibraryItemView.this);
            // Sample paths map to the sentinel id and other paths are looked up through
            // MediaStoreHelper. A null result ends the click with nothing shown.
            final Long mediaId = SampleImageHelper.isSampleId(item.getFilePath())?
                SampleImageHelper.getSentinelId():
                MediaStoreHelper.getInstance().getMediaIdByPath(item.getFilePath());
            if (mediaId == null) { return; }
            // If the fragment is not present, the click does nothing.
            LibraryViewFragment libraryViewFragment = (LibraryViewFragment)context.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
            if(libraryViewFragment != null) {
                libraryViewFragment.showPhotoZoomView(mediaId, item.getId(), true);
            }
        }
    };

    /**
     * Returns the constructor's context, which zoomClickListener casts to the picker activity.
     */
    public static Context contextOf(LibraryItemView instance) {
        return instance.context;
    }
}
