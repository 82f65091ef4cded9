package app.library.model;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.ItemView;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.libraryview.ItemViewTag;

/**
 * Loads the thumbnail of one picker item off the main thread and shows it in the cell, unless
 * the cell has been given another item meanwhile. A file that can't be read shows the cell's
 * broken-photo image.
 */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private static final int THUMBNAIL_SIZE = 256;

    private final WeakReference<ItemView> viewRef;
    private final ItemViewState item;

    public ThumbnailLoadTask(ItemView view, ItemViewState item) {
        this.viewRef = new WeakReference<>(view);
        this.item = item;
    }

    @Override
    protected void onPreExecute() {
        item.setState(ItemViewTag.ItemState.Loading);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }
        try {
            return item.loadThumbnail(THUMBNAIL_SIZE);
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        item.setState(bitmap != null ? ItemViewTag.ItemState.Loaded : ItemViewTag.ItemState.Failed);
        final ItemView view = viewRef.get();
        if (view == null || view.getItem() != item || view.getImageView() == null) {
            return;
        }
        if (bitmap != null) {
            view.getImageView().setImageBitmap(bitmap);
        } else {
            view.getImageView().setImageDrawable(ItemView.badDrawable);
        }
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        item.setState(ItemViewTag.ItemState.Init);
    }
}
