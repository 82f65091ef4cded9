/*
 * Registers an in-memory SQLite provider under the media authority before each test, inserts rows
 * into its files table directly, and reads them back through CursorUtils, MakeupItemRegistry,
 * AlbumDao and FileDao. The jpeg helper writes a real encoded image to a temp file, so checks on
 * pixel sizes or decodability see real bytes; native graphics mode makes Bitmap compression
 * produce them. The provider's db field is static and reassigned whenever a provider is created,
 * so each setUp starts from an empty table.
 */
package app.content.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The photo library the picker reads: a picked photo's record and file come back from the media
 * store through the app's DAOs, albums group the files newest first, and the picker's check turns
 * away an empty or unreadable file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLibraryTest {

    /** The media store: one files table, whatever uri of the media authority is asked. */
    public static final class MediaProvider extends ContentProvider {
        /**
         * Static so that tests, including PhotoDatabaseTest, can insert rows without going through
         * a content resolver.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null factory gives an in-memory database, so no file outlives the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media_type INTEGER, _data TEXT, duration INTEGER,"
                    + " width INTEGER, height INTEGER, orientation INTEGER, date_added INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A row's own uri (.../media/ID) answers that row alone.
            final boolean row = uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
            // For example, a uri ending in "/5" becomes the query _id = ? with args {"5"}, and the
            // caller's selection and args are ignored. A uri ending in a non-numeric segment keeps
            // the caller's selection and args. Projection and sort order always pass through
            // unchanged.
            return db.query("files", projection, row ? "_id = ?" : selection, row ? new String[]{uri.getLastPathSegment()} : args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given uri, giving a uri that query above answers as
            // that single row. A failed insert returns -1, which does not match the digits-only
            // check.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates and deletes change nothing and report zero rows affected.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(MediaProvider.class));
    }

    /**
     * Every row stores width and height 0 and orientation 90, so any non-zero size read back has
     * to come from the file itself.
     */
    private static long addFile(File file, int mediaType, long dateAdded, long bucketId, String bucketName) {
        ContentValues row = new ContentValues();
        row.put("media_type", mediaType);
        row.put("_data", file.getPath());
        row.put("width", 0);
        row.put("height", 0);
        row.put("orientation", 90);
        row.put("date_added", dateAdded);
        row.put("bucket_id", bucketId);
        row.put("bucket_display_name", bucketName);
        return MediaProvider.db.insert("files", null, row);
    }

    private static File jpeg(int width, int height) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The blank bitmap is compressed at quality 90 into memory and then written out, so the
        // file holds a decodable JPEG of the given size.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    @Test
    public void pickedPhotoRecordReadsBackItsFile() throws Exception {
        File photo = jpeg(6, 4);
        // Image with date_added 100, in bucket 7 named "Camera".
        long id = addFile(photo, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 100, 7, "Camera");

        MediaRecord record = CursorUtils.queryRecord(id);

        assertEquals(id, record.getRowId());
        // The row says width 0, so the 6×4 seen here is read from the file, while the rotation of
        // 90 comes from the row.
        assertEquals(6, record.getSourceWidth());
        assertEquals(4, record.getSourceHeight());
        assertEquals(90, record.getRotation());
        assertEquals(photo.getPath(), new MakeupItemRegistry().getFile(record.getImageFileId()).getPath());
        // No row has id + 1, so queryRecord returns null for it.
        assertEquals(null, CursorUtils.queryRecord(id + 1));
    }

    @Test
    public void albumsGroupFilesNewestFirst_sampleAlbumHidden() throws Exception {
        // Worked data: bucket 1 "Camera" holds images dated 100 and 200 plus a video dated 400.
        // Bucket 2 "Downloads" holds one image dated 300, and the sample album one image dated
        // 500.
        long older = addFile(jpeg(2, 2), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 100, 1, "Camera");
        addFile(jpeg(2, 2), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 300, 2, "Downloads");
        long newer = addFile(jpeg(2, 2), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 200, 1, "Camera");
        addFile(jpeg(2, 2), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, 400, 1, "Camera");
        addFile(jpeg(2, 2), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 500, 3, AlbumDao.SAMPLE_ALBUM_NAME);

        // The media_type=1 filter drops the video and true hides the sample album, leaving
        // Downloads (newest 300) ahead of Camera (newest 200). Camera counts 2, with the image
        // dated 200 as its cover. With false the sample album is kept, giving 3.
        List<AlbumData> albums = new AlbumDao().queryAlbums(true, "media_type=1");

        assertEquals(2, albums.size());
        assertEquals("Downloads", albums.get(0).getName());
        assertEquals("Camera", albums.get(1).getName());
        assertEquals(2, albums.get(1).getCount());
        assertEquals(newer, albums.get(1).getCover().getId());
        assertEquals(3, new AlbumDao().queryAlbums(false, "media_type=1").size());
        // Bucket 1's image ids come back newest first: 200 before 100, and the video dated 400 is
        // filtered out.
        assertArrayEquals(new long[]{newer, older}, new FileDao().queryFileIds(1, "media_type=1"));
    }

    @Test
    public void emptyOrUnreadableFileIsTurnedAway() throws Exception {
        // One file of zero bytes and one holding text that no image decoder reads.
        File empty = File.createTempFile("empty", ".jpg");
        File garbage = File.createTempFile("garbage", ".jpg");
        Files.write(garbage.toPath(), "not an image".getBytes());

        assertFalse(CursorUtils.isImageValid(RuntimeEnvironment.getApplication(), addFile(empty, 1, 1, 1, "Camera")));
        // Rejecting the empty file also shows the cannot-open toast to the user.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.edit_photo_cannot_open), ShadowToast.getTextOfLatestToast());
        assertFalse(CursorUtils.isImageValid(RuntimeEnvironment.getApplication(), addFile(garbage, 1, 1, 1, "Camera")));
        assertTrue(CursorUtils.isImageValid(RuntimeEnvironment.getApplication(), addFile(jpeg(3, 3), 1, 1, 1, "Camera")));
    }
}
