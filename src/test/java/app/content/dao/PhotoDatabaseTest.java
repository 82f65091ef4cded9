package app.content.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.provider.MediaStore;

import app.ids.MediaStoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The photo library as the editor and exporters use it (MediaStoreHelper.getInstance): a picked
 * photo's record and file come back by its image id, and a record the app writes for its own
 * image (an edit id) is the one read back, sizes included.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoDatabaseTest {

    @Test
    public void pickedPhotoAndEditImageReadBack() throws Exception {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(PhotoLibraryTest.MediaProvider.class));
        ContentValues row = new ContentValues();
        row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put("_data", "/sdcard/DCIM/a.jpg");
        row.put("width", 40);
        row.put("height", 30);
        row.put("orientation", 0);
        long fileId = PhotoLibraryTest.MediaProvider.db.insert("files", null, row);
        PhotoDatabase photos = MediaStoreHelper.getInstance();

        long imageId = photos.getImageId(fileId);
        assertEquals(40, photos.getById(imageId).getSourceWidth());
        assertEquals("/sdcard/DCIM/a.jpg", photos.getImageFile(imageId).getPath());

        MediaRecord edit = photos.getOrCreate(-1001, -1);
        edit.setWidth(640);
        edit.setHeight(480);
        photos.update(edit);
        assertEquals(480, photos.getById(-1001).getSourceHeight());
        assertNull(photos.getImageFile(-1001));
    }
}
