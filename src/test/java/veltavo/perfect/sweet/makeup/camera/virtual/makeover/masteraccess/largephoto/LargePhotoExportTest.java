/*
 * Checks that a large-photo export started through CloudAlbumExporter ends either with a saved
 * file or with the service's error. Both tests share export(), which writes an 8x6 JPEG, registers
 * it in a test media provider, saves its edit state and a face, and starts the export. It then
 * idles the main looper until ExportService is started, runs that service by hand, and polls until
 * the future settles. Each test calls get() on that future and checks either the result or the
 * ExecutionException's cause.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.largephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;

import app.content.dao.PhotoLibraryTest;
import app.ids.MediaStoreHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.CloudAlbumExporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;

/**
 * Large-photo export as the app starts it: CloudAlbumExporter.exportLargePhotoInService
 * has Exporter.exportToFile build the settings from the photo's edit state and run ExportLauncher,
 * which registers the task with ExportReceiver and starts ExportService (the :csservice process);
 * the service renders the photo (engine stand-in: image unchanged) into the staging folder and
 * broadcasts done, and the exporter copies it into the export folder; or the service's error fails
 * the export.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LargePhotoExportTest {
    /**
     * Gives each test a fresh directory for the source JPEG, which is removed after the test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportReportsDoneWithTheSavedFile() throws Exception {
        final Exporter.ExportResult done = export().get();

        final File saved = done.getFile();
        assertEquals(new File(Exporter.getExportFolder()), saved.getParentFile());
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        // The expected 8x6 is the size of the bitmap made in export(), so the saved file keeps the
        // source's dimensions.
        assertEquals(8, bounds.outWidth);
        assertEquals(6, bounds.outHeight);
    }

    @Test
    public void failedExportReportsItsError() throws Exception {
        // The staging folder the service saves into can't be made: a file holds its name.
        final File staging = new File(CloudAlbumExporter.photoSaveDir);
        // The parents are made first so that createNewFile can put a plain file at the staging
        // path. createNewFile returns false if the path already exists, and the assertion turns
        // that into a failure.
        staging.getParentFile().mkdirs();
        assertTrue(staging.createNewFile());
        try {
            export().get();
            // AssertionError is not an ExecutionException, so it passes the catch below and fails
            // the test.
            throw new AssertionError("export did not fail");
        } catch (ExecutionException e) {
            // A failed future's get() throws ExecutionException, and the service's error message
            // is on its cause.
            final String error = e.getCause().getMessage();
            assertTrue(error, error.contains("codec error UIIMGCODEC_FILE_NOT_FOUND"));
        } finally {
            staging.delete();
        }
    }

    /**
     * A picked 8x6 photo open in the editor with a face found on it; exports it as the app does
     * and runs the service the launcher started.
     */
    private ListenableFuture<Exporter.ExportResult> export() throws Exception {
        final File source = folder.newFile("photo.jpg");
        final Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Registering under MediaStore.AUTHORITY sends the resolver's insert and the helper's
        // lookups to the test provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(PhotoLibraryTest.MediaProvider.class));
        final ContentValues row = new ContentValues();
        row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put("_data", source.getPath());
        row.put("width", 8);
        row.put("height", 6);
        row.put("orientation", 0);
        // insert answers a row Uri and parseId takes its trailing number, which getImageId turns
        // into the id the edit state is saved under.
        final long imageId = MediaStoreHelper.getInstance().getImageId(ContentUris.parseId(
                RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), row)));
        // Waiting on get() makes sure the state exists before the export reads it.
        StatusManager.getDefault().saveImageState(ImageStateInfo.builder().imageId(imageId).width(8).height(6)
                .lookSettings(new MakeupLookSettings()).build(),
                new ImageBufferWrapper(photo)).get();
        // The face box lies inside the 8x6 photo: columns 2 to 6 and rows 1 to 5, a 4x4 square.
        final UIFaceRect face = new UIFaceRect();
        face.setLeft(2);
        face.setTop(1);
        face.setRight(6);
        face.setBottom(5);
        BeautifierEditCenter.getInstance().setFaceInfo(face, null, null, null, null);

        final Application app = RuntimeEnvironment.getApplication();
        final ListenableFuture<Exporter.ExportResult> result =
                CloudAlbumExporter.getInstance().exportLargePhotoInService(imageId, null, null, null);
        Intent started = null;
        // Up to 500 rounds of 10 ms, about 5 s, idling the main looper each time so the launcher's
        // posted work can run and start the service.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        assertNotNull("ExportService not started", started);
        assertEquals(ExportService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the service is created from the captured
        // intent and given one start command here.
        Robolectric.buildService(ExportService.class, started).create().startCommand(0, 1);

        // Up to 1000 rounds of 10 ms, about 10 s, so the done broadcast and the copy can run. The
        // future is returned whether or not it is done, and a caller's get() then blocks until it
        // settles.
        for (int i = 0; i < 1000 && !result.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }
}
