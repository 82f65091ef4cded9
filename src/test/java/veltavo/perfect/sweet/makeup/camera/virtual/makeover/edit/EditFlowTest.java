package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.AppStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.io.File;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import app.ids.YmkDatabase;
import face.FaceData;
import look.LookCategory;
import look.LookCategoryDao;
import look.LookDao;
import look.LookInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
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
        final long end = System.currentTimeMillis() + 10_000;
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

    public static EditViewActivity openEditorOnShot(long shotId) throws Exception {
        final Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 120, 90));
        ViewEngine.getInstance().setBuffer(shotId, new ImageBufferWrapper(picture));
        StatusManager.getDefault().setImageId(shotId, UUID.randomUUID());
        // The camera hands its shot over with the face it found.
        StatusManager.getDefault().applyImageState(ImageStateInfo.builder().imageId(shotId).width(64).height(48)
                .faces(Collections.singletonList(new FaceData(0))).selectedFaceIndex(0)
                .lookSettings(new MakeupLookSettings()).build(), ViewEngine.getInstance().getImageBuffer(shotId));
        final EditViewActivity editor = Robolectric.buildActivity(EditViewActivity.class).create().start().resume().visible().get();
        await(editor.executor.submit(() -> { }));
        final MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        waitUntil(() -> looks.entered);
        return editor;
    }

    @Test
    public void photoTileOpensThePicker_pickedPhotoOpensInTheEditor() throws Exception {
        final LauncherActivity home = AppStart.home();
        idle();
        home.findViewById(R.id.launcherNaturalMakeupBtn).performClick();
        final Intent toPicker = shadowOf(home).getNextStartedActivity();
        assertEquals(LibraryPickerActivity.class.getName(), toPicker.getComponent().getClassName());

        final LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class, toPicker).create().get();
        picker.onImageSelected(42L);
        final Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(42L, StatusManager.getDefault().getImageId());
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
    public void saveWritesThePictureIntoTheExportFolder() throws Exception {
        final EditViewActivity editor = openEditorOnShot(SHOT_ID);
        final Exporter.ExportResult result = await(editor.saveImage());

        final File saved = result.getFile();
        assertEquals(new File(Exporter.getExportFolder()), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        final Bitmap decoded = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(64, decoded.getWidth());
        assertEquals(48, decoded.getHeight());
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
