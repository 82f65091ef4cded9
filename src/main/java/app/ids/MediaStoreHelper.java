/*
 * Holds MediaStore query constants and lazily created, process-wide instances of the app's media
 * DAOs, database helper and develop-setting path. Every getter is static synchronized on the
 * class, so first-call creation happens once even when threads race, and later calls return the
 * same object. The readable and writable SQLiteDatabase handles are opened once through the shared
 * MediaDbHelper and then cached for the life of the process.
 */
package app.ids;

import app.content.dao.MakeupItemRegistry;
import app.content.dao.PhotoDatabase;
import app.content.dao.MediaColumns;
import app.content.dao.AlbumDao;
import app.content.dao.FileDao;
import app.content.dao.MediaDbHelper;
import app.content.dao.ThumbnailDao;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;

import java.io.File;
import java.util.Locale;

public class MediaStoreHelper {
    /**
     * Content URIs on the external volume for the generic files table, for images, and for image
     * thumbnails.
     */
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");
    public static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri thumbnailsUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    public static final String photoMediaType = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
    public static final String[] imageExtensions = new String[] { ".jpg", ".jpeg", ".png" };
    public static final String[] projection = new String[] {
            MediaColumns.getBucketId(),
            MediaColumns.getBucketDisplayName(),
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED };
    /**
     * These fields are public and non-final, so outside code can replace or clear them; a null
     * field is recreated on the next getter call.
     */
    public static FileDao fileDao;
    public static AlbumDao albumDao;
    public static MediaDbHelper mediaDbHelper;
    public static ThumbnailDao thumbnailDao;
    public static MakeupItemRegistry makeupItemRegistry;
    public static PhotoDatabase photoDatabase;
    public static String developSettingPath;

    public static SQLiteDatabase writableDb;
    public static SQLiteDatabase readableDb;

    public static String cacheDirPaths[];

    static {
        // Any Throwable from Globals or the cache-dir lookup is swallowed so that class
        // initialization does not fail; a missing directory leaves cacheDirPaths as an empty
        // array.
        File file = null;
        try {
            file = Globals.getInstance().getExternalCacheDir();
        } catch (Throwable t) { }
        // Locale.US keeps the lowercasing independent of the device locale, so an uppercase 'I' in
        // the path becomes 'i' on every device.
        if (file != null)
            cacheDirPaths = new String[] { file.getPath().toLowerCase(Locale.US) };
        else
            cacheDirPaths = new String[] { };
    }

    public synchronized static FileDao getFileDao() {
        if (fileDao == null) {
            fileDao = new FileDao();
        }

        return fileDao;
    }

    public synchronized static AlbumDao getAlbumDao() {
        if (albumDao == null) {
            albumDao = new AlbumDao();
        }

        return albumDao;
    }


    public synchronized static MediaDbHelper getMediaDbHelper() {
        if (mediaDbHelper == null) {
            // Globals supplies the Context the helper is built with.
            Globals globals = Globals.getInstance();
            mediaDbHelper = new MediaDbHelper(globals);
        }

        return mediaDbHelper;
    }

    public synchronized static String getDevelopSettingPath() {
        if (developSettingPath == null) {
            // A null path from DevelopSetting is not cached, so the next call asks again.
            developSettingPath = DevelopSetting.getInstance().getPath();
        }

        return developSettingPath;
    }

    public synchronized static ThumbnailDao getImageDao() {
        if (thumbnailDao == null) {
            thumbnailDao = new ThumbnailDao();
        }

        return thumbnailDao;
    }

    public synchronized static MakeupItemRegistry getMakeupItemRegistry() {
        if (makeupItemRegistry == null) {
            makeupItemRegistry = new MakeupItemRegistry();
        }

        return makeupItemRegistry;
    }

    /**
     * Maps the picker query type to a raw selection on the media_type column. PHOTO gives
     * "media_type=1", VIDEO gives "media_type=3", BOTH joins the two with OR, and any other value
     * gives an empty string. A null type makes the switch throw NullPointerException.
     */
    public synchronized static String getMediaSelection(LibraryPickerActivity.QueryType type) {
        String mediaSelection = "";
        switch (type) {
            case BOTH:
                mediaSelection = "media_type=1 OR media_type=3";
                break;

            case PHOTO:
                mediaSelection = "media_type=1";
                break;

            case VIDEO:
                mediaSelection = "media_type=3";
                break;

            default:
                break;
        }
        return mediaSelection;
    }

    /**
     * Returns the shared PhotoDatabase and creates it on the first call.
     */
    public synchronized static  PhotoDatabase getInstance(){
        if (photoDatabase == null) {
            photoDatabase = new PhotoDatabase();
        }

        return photoDatabase;
    }

    public synchronized static SQLiteDatabase getReadableDatabase() {
        if (readableDb == null) {
            // Calling getMediaDbHelper from here reenters the same class monitor, which Java
            // allows, so the nested synchronized call cannot deadlock.
            readableDb = getMediaDbHelper().getReadableDatabase();
        }

        return readableDb;
    }

    public synchronized static SQLiteDatabase getWritableDatabase() {
        if (writableDb == null) {
            // Cached separately from readableDb; each field is filled on its own first call
            // through the same helper.
            writableDb = getMediaDbHelper().getWritableDatabase();
        }

        return writableDb;
    }
}
