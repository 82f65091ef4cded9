package app.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.appinfo.PfCommons;
import app.ids.MediaStoreHelper;
import face.FaceData;

/**
 * The sample photos a user can edit without photos of their own. They ship as app assets under
 * sample/ (each photo with a .pts file of face points, one "x y" pair a line); "downloading" copies
 * them into the sample album (Pictures/Perfect Sweet Makeup Sample) and adds them to the media
 * store. A preference keeps which sample version is in the album, so a new version replaces it.
 */
public final class SampleImageHelper {

    /** Told how a sample download goes; each listener overrides the calls it needs. */
    public interface SampleDownloadListener {
        default void onStarted(int total) {
        }

        default void onStatusChanged(int status) {
        }

        default void onProgress(int remaining) {
        }

        default void onFinished() {
        }

        default void onSuccess() {
        }

        default void onError(String error) {
        }

        default void onFailure(String error) {
        }

        default void onCancel() {
        }
    }

    private static final String TAG = "SampleImageHelper";
    private static final String ASSET_DIR = "sample";
    private static final String ALBUM_NAME = "Perfect Sweet Makeup Sample";
    private static final String PREFS = "sample_images";
    private static final String KEY_VERSION = "version";
    /** Raised when the bundled samples change. */
    private static final int SAMPLE_VERSION = 1;
    /** The album id the picker uses for the sample album. */
    private static final long SENTINEL_ID = -2000L;
    private static final String COVER_NAME = "sample_cover";

    private static final SettableFuture<Void> initFuture = SettableFuture.create();
    private static final AtomicBoolean cancelled = new AtomicBoolean();

    private SampleImageHelper() {
    }

    private static Context context() {
        return PfCommons.getAppContext();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static File getSampleDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_NAME);
    }

    public static long getSentinelId() {
        return SENTINEL_ID;
    }

    public static String getCoverName() {
        return COVER_NAME;
    }

    /** The asset path of the sample the look exports are made on. */
    public static String getDefaultSampleName() {
        return ASSET_DIR + "/" + COVER_NAME + ".jpg";
    }

    public static boolean isSampleId(@Nullable String path) {
        return path != null && path.startsWith(getSampleDir().getAbsolutePath());
    }

    /** Whether the album holds an older sample version than the app's (so it must be replaced). */
    public static boolean checkSampleConfig() {
        int version = prefs().getInt(KEY_VERSION, 0);
        return version != 0 && version != SAMPLE_VERSION;
    }

    public static void deleteConfig() {
        prefs().edit().remove(KEY_VERSION).apply();
    }

    public static boolean isDownloadNeeded() {
        return checkSampleConfig() || getDownloadedSampleCount() == 0;
    }

    /** Done once the picker has checked the sample album (signalReady). */
    public static ListenableFuture<Void> getInitFuture() {
        return initFuture;
    }

    public static void signalReady() {
        initFuture.set(null);
    }

    private static List<File> sampleFiles() {
        List<File> files = new ArrayList<>();
        File[] all = getSampleDir().listFiles();
        if (all != null) {
            for (File f : all) {
                if (f.isFile() && !f.getName().endsWith(".pts")) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    public static int getDownloadedSampleCount() {
        return sampleFiles().size();
    }

    /** The media id of the album's cover (its first sample), -1 when there is none. */
    public static long getFirstSampleId() {
        List<File> files = sampleFiles();
        for (File f : files) {
            if (f.getName().startsWith(COVER_NAME)) {
                Long id = MediaStoreHelper.getInstance().getMediaIdByPath(f.getAbsolutePath());
                return id != null ? id : -1L;
            }
        }
        if (files.isEmpty()) {
            return -1L;
        }
        Long id = MediaStoreHelper.getInstance().getMediaIdByPath(files.get(0).getAbsolutePath());
        return id != null ? id : -1L;
    }

    public static void deleteSampleFiles() {
        File[] all = getSampleDir().listFiles();
        if (all != null) {
            for (File f : all) {
                if (!f.delete()) {
                    Log.warn(TAG, "can't delete " + f);
                }
            }
        }
        deleteConfig();
    }

    public static void cancelDownloads() {
        cancelled.set(true);
    }

    /** Copies the samples into the album on a worker thread, reporting to the listener. */
    public static void startSampleDownload(SampleDownloadListener listener) {
        cancelled.set(false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> download(listener));
        executor.shutdown();
    }

    /** Copies the samples into the album on the calling thread, reporting to the listener. */
    @WorkerThread
    public static void download(SampleDownloadListener listener) {
        String[] names;
        try {
            names = context().getAssets().list(ASSET_DIR);
        } catch (IOException e) {
            names = null;
        }
        if (names == null) {
            names = new String[0];
        }
        listener.onStarted(names.length);
        listener.onStatusChanged(names.length);
        File dir = getSampleDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            listener.onError("can't create " + dir);
            listener.onFailure("can't create " + dir);
            return;
        }
        List<String> copied = new ArrayList<>();
        int remaining = names.length;
        for (String name : names) {
            if (cancelled.get()) {
                listener.onCancel();
                return;
            }
            File out = new File(dir, name);
            try (InputStream in = context().getAssets().open(ASSET_DIR + "/" + name);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
                copied.add(out.getAbsolutePath());
            } catch (IOException e) {
                listener.onError(e.getMessage());
                listener.onFailure(e.getMessage());
                return;
            }
            listener.onProgress(--remaining);
        }
        prefs().edit().putInt(KEY_VERSION, SAMPLE_VERSION).apply();
        MediaScannerConnection.scanFile(context(), copied.toArray(new String[0]), null, null);
        listener.onFinished();
        listener.onSuccess();
    }

    /** A bundled sample (asset path) as an image buffer; null when it can't be read. */
    @Nullable
    public static ImageBufferWrapper loadAssetSampleImage(String assetPath) {
        try (InputStream in = context().getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap != null ? new ImageBufferWrapper(bitmap) : null;
        } catch (IOException e) {
            Log.error(TAG, "no sample " + assetPath);
            return null;
        }
    }

    /**
     * The face of a bundled sample from its .pts file: the box around its points, scaled, and
     * flipped upside down (for GL rows) when asked. Null when the file is missing or empty.
     */
    @Nullable
    public static FaceData parseFeaturePointsFile(String assetPath, float scale, boolean flipY) {
        String ptsPath = assetPath.replaceAll("\\.[^./]*$", "") + ".pts";
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        int height = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context().getAssets().open(ptsPath)))) {
            String line;
            boolean any = false;
            while ((line = reader.readLine()) != null) {
                String[] xy = line.trim().split("[ ,]+");
                if (xy.length < 2) {
                    continue;
                }
                float x = Float.parseFloat(xy[0]) * scale;
                float y = Float.parseFloat(xy[1]) * scale;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                any = true;
            }
            if (!any) {
                return null;
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        if (flipY) {
            ImageBufferWrapper image = loadAssetSampleImage(assetPath);
            if (image != null) {
                height = (int) (image.getHeight() * scale);
                image.release();
            }
        }
        UIFaceRect rect = new UIFaceRect();
        rect.setLeft((int) minX);
        rect.setRight((int) maxX);
        rect.setTop((int) (flipY && height > 0 ? height - maxY : minY));
        rect.setBottom((int) (flipY && height > 0 ? height - minY : maxY));
        return new FaceData(0, rect, null);
    }
}
