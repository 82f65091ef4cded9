package veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.largephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import app.makeup.config.AccessoryConfig;
import app.makeup.config.BeautifierSettings;
import app.makeup.config.ExportLauncher;
import app.makeup.config.ExportResult;
import app.makeup.config.ExportSetting;
import app.makeup.config.FaceDataConfig;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import effect.BackgroundMask;
import effect.EffectPipelineSetting;
import effect.EffectSettings;
import io.reactivex.observers.TestObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 11, large-photo export: ExportLauncher registers the task with ExportReceiver and starts
 * ExportService (the :csservice process); the service renders the photo (engine stand-in: image
 * unchanged), saves the JPEG and broadcasts done with its path, or the error when it fails.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LargePhotoExportTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportReportsDoneWithTheSavedFile() throws Exception {
        final File source = photo();
        final File saved = new File(folder.getRoot(), "export/large.jpg");

        final TestObserver<ExportResult> result = export(source, saved);

        result.assertNoErrors();
        final ExportResult done = result.values().get(0);
        assertEquals(saved, done.getFile());
        assertEquals(100, done.getProgress());
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), bounds);
        assertEquals(8, bounds.outWidth);
        assertEquals(6, bounds.outHeight);
    }

    @Test
    public void failedExportReportsItsError() throws Exception {
        final File source = photo();
        // The folder the photo goes to can't be made: a file holds its name.
        final File saved = new File(folder.newFile("export"), "large.jpg");

        final TestObserver<ExportResult> result = export(source, saved);

        assertEquals(1, result.errorCount());
        final String error = result.errors().get(0).getMessage();
        assertTrue(error, error.contains("codec error UIIMGCODEC_FILE_NOT_FOUND"));
        assertFalse(saved.exists());
    }

    private File photo() throws Exception {
        final File source = folder.newFile("photo.jpg");
        final Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return source;
    }

    /** Starts the export as the app does and runs the service the launcher started. */
    private static TestObserver<ExportResult> export(File source, File destination) throws InterruptedException {
        // The photo's settings carry the face the editor found on it.
        final UIFaceRect face = new UIFaceRect();
        face.setLeft(2);
        face.setTop(1);
        face.setRight(6);
        face.setBottom(5);
        final BeautifierSettings beautifier = new BeautifierSettings();
        beautifier.setFaceDataConfig(new FaceDataConfig(face, new UIFaceAlignmentData(), null, null));
        final ExportSetting setting = new ExportSetting.Builder()
                .setSrcImagePath(source.getPath())
                .setDstImagePath(destination.getPath())
                .setSrcSize(8, 6)
                .setUiSrcSize(8, 6)
                .setBeautifierSettingConfig(beautifier)
                .setAccessorySettingConfig(new AccessoryConfig(new EffectSettings()))
                .setEffectPipelineSetting(new EffectPipelineSetting())
                .setBackgroundPipelineSetting(new BackgroundMask())
                .build();
        final Application app = RuntimeEnvironment.getApplication();
        final TestObserver<ExportResult> result = ExportLauncher.start(app, setting).test();

        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedService();
            Thread.sleep(10);
        }
        assertNotNull("ExportService not started", started);
        assertEquals(ExportService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ExportService.class, started).create().startCommand(0, 1);

        for (int i = 0; i < 500 && result.valueCount() == 0 && result.errorCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }
}
