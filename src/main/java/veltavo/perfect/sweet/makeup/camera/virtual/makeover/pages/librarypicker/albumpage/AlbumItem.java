package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.albumpage;

import app.content.dao.AlbumData;
import app.library.model.ItemViewState;

/**
 * One album cell of the picker: the album's id, name and file count, with its cover as the item
 * whose thumbnail the cell loads. A placeholder album is the sample album before its download.
 */
public class AlbumItem extends ItemViewState {
    public final long albumId;
    public final String name;
    public final int count;
    private final boolean sample;
    private final AlbumData album;

    public AlbumItem(AlbumData data) {
        super(data.getCover() != null ? data.getCover().getId() : -1, data.getCover());
        this.albumId = data.getId();
        this.name = data.getName();
        this.count = data.getCount();
        this.sample = data.isPlaceholder();
        this.album = data;
    }

    /** The album this row shows. */
    public AlbumData getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public int getCount() {
        return count;
    }

    public String getDisplayName() {
        return name;
    }

    public int getPhotoCount() {
        return count;
    }

    /** The sample album not downloaded yet: tapping it asks to download the samples. */
    public boolean isSample() {
        return sample;
    }
}
