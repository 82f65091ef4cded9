package app.library.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.libraryview.ItemViewTag;

/**
 * One item a picker cell shows (a photo, a video, an album's cover): its media id, its file,
 * and where its thumbnail load stands.
 */
public class ItemViewState {
    private final long id;
    private final FileInfo fileInfo;
    private volatile ItemViewTag.ItemState state = ItemViewTag.ItemState.Init;

    public ItemViewState(long id, FileInfo fileInfo) {
        this.id = id;
        this.fileInfo = fileInfo != null ? fileInfo : new FileInfo();
    }

    /** The given id, else (the picker's cells are made with -1) the id of the item's file. */
    public long getId() {
        return id != -1 ? id : fileInfo.getId();
    }

    /** The media id (the picker's name for it). */
    public long getImageId() {
        return getId();
    }

    /** Videos open the cross-promoted video app instead of the editor. */
    public boolean isCrossPromote() {
        return isVideo();
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public String getFilePath() {
        return fileInfo.getFilePath();
    }

    public boolean isVideo() {
        return fileInfo.isVideo();
    }

    public String getDuration() {
        return fileInfo.getDuration();
    }

    /** Items the user cannot tick in multi-select (none by default). */
    public boolean isUncheckable() {
        return false;
    }

    public ItemViewTag.ItemState getState() {
        return state;
    }

    public void setState(ItemViewTag.ItemState state) {
        this.state = state;
    }

    /**
     * Decodes the thumbnail of the item's file, about size pixels on its short side; null when
     * the file can't be read.
     */
    @WorkerThread
    @Nullable
    public Bitmap loadThumbnail(int size) {
        final String path = getFilePath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (isVideo()) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        final int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
        while (shortSide / (options.inSampleSize * 2) >= Math.max(1, size)) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
