package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import app.content.dao.PhotoLibraryTest;
import app.ids.YmkDatabase;
import face.FaceData;
import look.LookCategory;
import look.LookCategoryDao;
import look.LookDao;
import look.LookInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.albumpage.AlbumViewAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photopage.PhotoView;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photopage.PhotoViewAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar;

/**
 * The photo editing jobs: a picked photo opens in the editor; a look chosen in its looks toolbar
 * and undone gives back the settings before it; a save writes the picture into the export folder; a photo
 * that can't be read closes the editor with its message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditFlowTest {
    /** The camera shot's id: an image the app keeps itself, so no media-store row is needed. */
    private static final long SHOT_ID = -7L;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work of the editor's threads, running what they post to the main thread. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    private static <V> V await(Future<V> future) throws Exception {
        waitUntil(future::isDone);
        return future.get(1, TimeUnit.SECONDS);
    }

    /** Taps a view the user sees (shown, laid out at a size), as a finger would. */
    public static void tap(View view) {
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /**
     * Puts a new photo, a skin-coloured JPEG of the size, in the device's media store (album "Camera")
     * under the row id.
     */
    public static void addPhoto(long rowId, int width, int height) throws Exception {
        if (!(ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external")) instanceof PhotoLibraryTest.MediaProvider)) {
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(PhotoLibraryTest.MediaProvider.class));
        }
        final File file = photoFile(width, height);
        final ContentValues row = new ContentValues();
        row.put("_id", rowId);
        row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put("_data", file.getPath());
        row.put("width", width);
        row.put("height", height);
        row.put("orientation", 0);
        row.put("date_added", rowId);
        row.put("bucket_id", 1);
        row.put("bucket_display_name", "Camera");
        // Straight into the store, as the camera app that took it would have put it there.
        ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external")).insert(MediaStore.Files.getContentUri("external"), row);
    }

    /** A skin-coloured JPEG of the size, in a new file. */
    public static File photoFile(int width, int height) throws Exception {
        final File file = File.createTempFile("IMG_", ".jpg");
        final Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 90));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The holder of the list's item at the position, once the list has laid it out. */
    private static <H> H holderAt(RecyclerView list, int position) throws InterruptedException {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (H) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * A new user's way into the editor: home's photo tile, the album, the photo (added with addPhoto);
     * the editor opens on it once its looks toolbar is in.
     */
    public static EditViewActivity pickPhoto(long rowId) throws Exception {
        LocalServerSetup.start();
        // Allowed at the splash's permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        final LauncherActivity home = AppStart.home();
        idle();
        tap(home.findViewById(R.id.launcherNaturalMakeupBtn));
        return pickPhotoIn(shadowOf(home).getNextStartedActivity(), rowId);
    }

    /** The photo picker opened with the intent (home's tile, a link); the photo is picked as pickPhoto does. */
    public static EditViewActivity pickPhotoIn(Intent toPicker, long rowId) throws Exception {
        final LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, toPicker).setup().visible().get();
        final RecyclerView albums = picker.findViewById(R.id.AlbumView);
        final PhotoView photos = picker.findViewById(R.id.PhotoView);
        // A picker opened again shows the album last opened, once it has found photos there (the album list shows till then).
        waitUntil(() -> photos.isShown() || albums.getAdapter() != null && albums.getAdapter().getItemCount() > 0);
        if (albums.isShown()) {
            tap(EditFlowTest.<AlbumViewAdapter.AlbumViewHolder>holderAt(albums, 0).thumbnailView);
        }
        waitUntil(() -> photos.isShown() && photos.photoAdapter.getItemCount() > 0);
        int position = -1;
        for (int i = 0; i < photos.photoAdapter.getItemCount(); i++) {
            if (photos.photoAdapter.getItemId(i) == rowId) {
                position = i;
            }
        }
        tap(EditFlowTest.<PhotoViewAdapter.ViewHolder>holderAt(photos, position).getItemView());
        waitUntil(() -> shadowOf(picker).peekNextStartedActivity() != null);
        return openEditor(shadowOf(picker).getNextStartedActivity());
    }

    /** The editor opened with the intent (the picker's, a link's), once its photo is in and its looks toolbar has entered. */
    public static EditViewActivity openEditor(Intent toEditor) throws Exception {
        assertEquals(EditViewActivity.class.getName(), toEditor.getComponent().getClassName());
        final EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class, toEditor).setup().visible().get();
        await(editor.executor.submit(() -> { }));
        final MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        waitUntil(() -> looks.entered);
        return editor;
    }

    public static EditViewActivity openEditorOnShot(long shotId) throws Exception {
        addPhoto(-shotId, 640, 480);
        return pickPhoto(-shotId);
    }

    @Test
    public void photoPickedFromHomeOpensInTheEditorWithItsFace() throws Exception {
        addPhoto(41, 640, 480);
        addPhoto(42, 480, 640);
        final EditViewActivity editor = pickPhoto(42);

        assertEquals(42L, StatusManager.getDefault().getImageId());
        final ImageStateInfo shown = StatusManager.getDefault().getImageStateOf(42);
        assertEquals(1, shown.faceList.size());
        assertEquals(0, shown.selectedFaceIndex);
    }

    @Test
    public void lookChosenInTheLooksToolbarThenUndone_restoresThePreviousSettings() throws Exception {
        // A natural look installed for photo editing.
        LookDao.insert(YmkDatabase.getWritableDatabase(), new LookInfo.Builder("look-rose").setName("{\"en\":\"Rose\"}")
                .setSource("DOWNLOAD").setSupportMode("EDIT").setDownloaded(true).build());
        LookCategoryDao.insert(YmkDatabase.getWritableDatabase(), new LookCategory("look-rose", "Natural", "Natural", null, null, null, null));
        final EditViewActivity editor = openEditorOnShot(SHOT_ID);
        final MakeupLookSettings before = new MakeupLookSettings(Stylist.getInstance().currentSetting);
        final MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        waitUntil(() -> looks.looksGridView.getChildCount() > 0);

        final View undo = editor.findViewById(R.id.EditViewUndoBtn);
        looks.looksGridView.getChildAt(looks.getAdapter().indexOf("look-rose")).performClick();
        waitUntil(undo::isEnabled);
        assertEquals("look-rose", editor.getLookSettings().getLookGuid());

        undo.performClick();
        idle();

        assertEquals(before, editor.getLookSettings());
        assertNull(Stylist.getEditData().getLookGuid());
    }

    @Test
    public void largePhotoSaved_isWrittenAtItsSizeIntoTheExportFolder() throws Exception {
        // Larger than the device's high quality allows: the large-photo export.
        addPhoto(43, 2400, 1800);
        final EditViewActivity editor = pickPhoto(43);
        assertTrue(PhotoQuality.isLargePhoto(43));
        final File folder = new File(Exporter.getExportFolder());
        final java.util.List<String> before = folder.exists() ? java.util.Arrays.asList(folder.list()) : Collections.emptyList();

        tap(editor.findViewById(R.id.saveButton));
        waitUntil(() -> folder.exists() && folder.list().length > before.size());

        final java.util.List<String> after = new java.util.ArrayList<>(java.util.Arrays.asList(folder.list()));
        after.removeAll(before);
        assertEquals(1, after.size());
        final File saved = new File(folder, after.get(0));
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals(2400, bounds.outWidth);
        assertEquals(1800, bounds.outHeight);
    }

    @Test
    public void anotherPhotoExportedAfterTheEditor_isSavedWithItsOwnPicture() throws Exception {
        addPhoto(44, 640, 480);
        addPhoto(45, 480, 640);
        pickPhoto(44);

        // The app's save call for a photo the editor does not show (in the app, not large: AUTO).
        final File saved = await(Exporter.exportImage(45, null, ViewEngine.getInstance().getExifData(45))).getFile();
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals("480x640", bounds.outWidth + "x" + bounds.outHeight);
    }

    @Test
    public void facesDetectedOnAPhotoWithNoStateYet_cancels() throws Exception {
        addPhoto(46, 640, 480);
        addPhoto(47, 640, 480);
        pickPhoto(46);
        // Another photo made current: its session is new and holds no state yet; no face picked.
        StatusManager.getDefault().setImageId(47L, UUID.randomUUID());
        FaceDataUnit.setSelectedFaceIndex(-2);
        final boolean[] cancelled = {false};

        StatusManager.getDefault().detectFaces(new VenusHelper.FaceDetectionCallback() {
            @Override
            public void onComplete(java.util.List<FaceData> faceDataList) {
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        });

        assertTrue(cancelled[0]);
    }

    /** The media store as the editor sees it: one photo row whose file is the given one. */
    public static final class OnePhotoProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            final MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void emptyPickedFile_closesTheEditorWithItsMessage() throws Exception {
        OnePhotoProvider.path = File.createTempFile("picked", ".jpg").getPath();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(OnePhotoProvider.class));
        StatusManager.getDefault().setImageId(987654L, UUID.randomUUID());

        final EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class).create().start().resume().get();
        await(editor.executor.submit(() -> { }));
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.edit_photo_cannot_open),
                ShadowToast.getTextOfLatestToast());
    }
}
