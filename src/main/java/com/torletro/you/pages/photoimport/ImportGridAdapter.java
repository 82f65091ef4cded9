/*
 * Shows image items in a grid of cells, each with an optional checkbox, a thumbnail and a border,
 * and reuses cells through a ViewHolder kept in the view's tag. Tapping a checkbox first reads
 * only the image bounds to confirm the file can be decoded, and shows an error when it cannot. A
 * valid tap flips the item's selected flag, changes the shared count kept on PhotoImportActivity,
 * recolours the visible cell's border and notifies the listener. In single-choice mode, a new
 * selection is refused with a dialog while one is already counted.
 */
package com.torletro.you.pages.photoimport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.StringResources;
import app.ui.dialog.DialogFactory;
import imageloader.ImageLoader;

import com.torletro.you.utility.UiUtils;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImportGridAdapter extends ArrayAdapter<ImageItem> {
    /**
     * When true, the click handler allows a new selection only while the activity's selected count
     * is below one.
     */
    public boolean singleChoice = false;
    public Context context;
    public int itemLayoutRes;
    public ArrayList<ImageItem> items;
    /**
     * Used to find the on-screen child for a position, so visible cells update without rebinding
     * the whole grid.
     */
    public GridView gridView;
    public PhotoImportActivity.ImageSelectionListener listener;

    /**
     * Caches the three child views looked up once per inflated cell; any of them can be null if
     * the layout lacks that id, so every use checks for null.
     */
    public static class ViewHolder {
        public CheckBox checkBox;
        public ImageView imageView;
        public View borderView;
    }

    public ImportGridAdapter(Context context, int itemLayoutRes, ArrayList<ImageItem> items, GridView gridView) {
        super(context, itemLayoutRes, items);

        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
        this.gridView = gridView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            // The cast means the adapter must be built with an Activity context, or inflation
            // throws ClassCastException.
            LayoutInflater layoutInflater = ((Activity)context).getLayoutInflater();
            view = layoutInflater.inflate(itemLayoutRes, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox)view.findViewById(ViewIds.itemCheckBox);
            viewHolder.imageView = (ImageView)view.findViewById(ViewIds.image);
            viewHolder.borderView = view.findViewById(ViewIds.imageBorder);

            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder)view.getTag();

        ImageItem item = items.get(position);
        if (viewHolder.checkBox != null) {
            // The position stored in the tag is read back by the click handler to address the item
            // and the visible cell.
            viewHolder.checkBox.setTag(position);
            viewHolder.checkBox.setChecked(item.isSelected());
            // A fresh listener on every bind makes the click use the current position rather than
            // the one the recycled view first showed.
            viewHolder.checkBox.setOnClickListener(createClickListener(position));
        }

        if (viewHolder.borderView != null) {
            // Blue border for selected items and light grey otherwise, the same colours
            // setItemHighlighted uses.
            if (item.isSelected())
                viewHolder.borderView.setBackgroundColor(Color.argb(255, 0, 150, 225));
            else
                viewHolder.borderView.setBackgroundColor(Color.argb(255, 225, 225, 225));
        }

        // Loads the thumbnail at a requested size of 384, showing the default drawable until it is
        // ready.
        ImageLoader.load(
                context,
                viewHolder.imageView,
                item.getThumbnailPath(),
                DrawableIds.doc_thumbnail_default,
                384);

        return view;
    }

    public final void showLoadError() {
        // Without an Activity context the error is dropped silently.
        if (context instanceof Activity) {
            UiUtils.showMessage((Activity) context, context.getString(StringResources.u_error_load_photo_fail));
        }
    }

    /**
     * Maps an adapter position to a child index: with first visible position 10 and 6 children,
     * position 13 is child 3. Positions off screen are left alone, and getView applies their state
     * when they scroll in.
     */
    public void setItemChecked(int position, boolean checked) {
        int visibleItems = gridView.getChildCount();
        int firstVisiblePosition = gridView.getFirstVisiblePosition();

        for (int i = 0; i < visibleItems; ++i) {
            if (firstVisiblePosition + i == position) {
                View item = gridView.getChildAt(i);
                ViewHolder vh = (ViewHolder)item.getTag();
                if (vh.checkBox != null)
                    vh.checkBox.setChecked(checked);
            }
        }
    }

    /**
     * Stores the selection state on the item at the given position.
     */
    public void setItemSelected(int position, boolean selected) {
        // Positions at or beyond the list size are ignored.
        if (items.size() > 0 && position < items.size()) {
            items.get(position).setSelected(selected);
        }
    }

    /**
     * Sets the background that highlights the border of a visible item when selected.
     */
    public void setItemHighlighted(int position, boolean selected) {
        // Only a visible cell is recoloured; off-screen cells get their colour from getView.
        int visibleItems = gridView.getChildCount();
        int firstVisiblePosition = gridView.getFirstVisiblePosition();

        for (int i = 0; i < visibleItems; ++i) {
            if (firstVisiblePosition + i == position) {
                View item = gridView.getChildAt(i);
                ViewHolder vh = (ViewHolder)item.getTag();
                if (vh.borderView != null) {
                    if (selected) {
                        vh.borderView.setBackgroundColor(Color.argb(255, 0, 150, 225));
                    }
                    else {
                        vh.borderView.setBackgroundColor(Color.argb(255, 225, 225, 225));
                    }
                }
            }
        }
    }

    public final void updateSelectedCount(boolean isChecked) {
        // Read-modify-write of the count kept on PhotoImportActivity: a check adds one and an
        // uncheck subtracts one, with no bounds applied.
        int count = PhotoImportActivity.getSelectedCount();

        if (isChecked)
            ++count;
        else
            --count;

        PhotoImportActivity.setSelectedCount(count);
    }

    @NonNull
    public final View.OnClickListener createClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = items.get(position).getPath();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the dimensions, without allocating pixels, so the check is cheap even
                // for large photos.
                options.inJustDecodeBounds = true;
                try {
                    // Paths accepted by Globals.canDecodeBitmap are read as a content URI through
                    // the content resolver; other paths are decoded directly from the file.
                    if (Globals.canDecodeBitmap(path)) {
                        try (InputStream stream = Globals.getAppContext().getContentResolver().openInputStream(UriUtils.toContentUri(Uri.fromFile(new File(path))))) {
                            BitmapFactory.decodeStream(stream, null, options);
                        }
                    } else
                        BitmapFactory.decodeFile(path, options);
                }
                catch (OutOfMemoryError | IOException e) {
                    e.printStackTrace();
                    showLoadError();
                    ((CheckBox) view).setChecked(items.get(position).isSelected());
                    return;
                }

                int width = options.outWidth;
                int height = options.outHeight;

                // Width or height below 1 means the bounds could not be read, so the visible
                // checkbox is cleared.
                if (width < 1 || height < 1)
                {
                    showLoadError();
                    setItemChecked((int)view.getTag(), false);
                }
                else {
                    boolean checked = items.get(position).isSelected();
                    // Deselecting is still allowed; only adding a second selection is refused.
                    if (singleChoice && (PhotoImportActivity.getSelectedCount() >= 1) && !checked) { //if already chosen when singleChoice is enabled then reset the chosen image to false
                        ((CheckBox) view).setChecked(false);
                        AlertDialog.Builder builder = DialogFactory.createAlertDialogBuilder(context);
                        builder.setMessage("cannot reply with multiple photos at once.");
                        builder.setPositiveButton(context.getString(StringResources.u_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }

                            });
                        builder.create().show();
                    } else {
                        // The new state comes from the model, not from the checkbox. Example: an
                        // unselected item with count 0 becomes selected, the count becomes 1, the
                        // border turns blue and onImageSelected is called.
                        boolean selected = !checked;
                        updateSelectedCount(selected);
                        setItemSelected((int) view.getTag(), selected);
                        setItemHighlighted((int) view.getTag(), selected);

                        items.get(position).setSelected(selected);

                        if (selected) {
                            // The listener is called without a null check, so setListener must run
                            // before any successful tap.
                            listener.onImageSelected(items.get(position));
                        } else {
                            listener.onImageDeselected(items.get(position));
                        }
                    }
                }
            }
        };
    }

    public void setListener(PhotoImportActivity.ImageSelectionListener listener) {
        this.listener = listener;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }
}
