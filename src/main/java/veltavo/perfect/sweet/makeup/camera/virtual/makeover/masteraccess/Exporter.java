package veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess;

import exif.ExifWriter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.content.dao.MediaRecord;
import app.ids.MediaStoreHelper;
import app.imagecodec.EncodeParams;
import app.imagecodec.ImageCodec;
import app.makeup.config.ExportLauncher;
import app.makeup.config.ExportSetting;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Saves pictures where the user finds them: the app's folder in Pictures (or on the SD card when
 * the settings say so), as JPEG files named by date and time, made known to the media store.
 * Renders of the current photo go through the beautifier first (createRequest).
 */
public class Exporter {
    private static final String TAG = "Exporter";
    /** The software tag written into the saved pictures' EXIF data. */
    public static final String SOURCE_TAG = "Perfect Sweet Makeup";
    public static final String exifSource = SOURCE_TAG;
    public static final ExifOptions exifOptions = new ExifOptions(true, true);
    public static final ImageCodec.OutputStreamFactory outputStreamFactory = ImageCodec.DEFAULT_STREAM_FACTORY;
    private static final String FILE_NAME_FORMAT = "yyyyMMdd_HHmmss_SSS";

    private static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(
            Executors.newSingleThreadExecutor(app.threading.ThreadFactories.named(TAG)));

    private final ImageCodec codec = new ImageCodec();

    /** Saves a bitmap in the export folder and hands back the file. */
    public final io.reactivex.functions.Function<Pair<Bitmap, SaveMode>, File> toFile = pair -> {
        final File file = new File(getExportPath());
        if (!makeFolder(null, file.getParentFile())) {
            throw toException(new Error(Error.JavaError.MakeDirs));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!pair.first.compress(Bitmap.CompressFormat.JPEG, pair.second == SaveMode.HIGH_QUALITY ? 100 : 95, out)) {
                throw toException(new Error(Error.JavaError.UnsupportExportFormat));
            }
        }
        scanFile(file.getPath());
        return file;
    };

    // ---- results and errors ----

    public static class ExportResult {
        private final long imageId;
        private final File file;
        @Nullable private final Uri uri;

        public ExportResult(long imageId, File file, @Nullable Uri uri) {
            this.imageId = imageId;
            this.file = file;
            this.uri = uri;
        }

        public long getImageId() {
            return imageId;
        }

        public File getFile() {
            return file;
        }

        public String getFilePath() {
            return file.getPath();
        }

        @Nullable
        public Uri getUri() {
            return uri;
        }
    }

    /** The media store row of a saved picture, if any (ExportResult's image id). */
    public static class Result extends ExportResult {
        public Result(long imageId, File file, @Nullable Uri uri) {
            super(imageId, file, uri);
        }
    }

    /**
     * Why a save failed: a codec error of the encoder or one of the Java-side failures.
     */
    public static class Error {
        public enum JavaError {
            NONE, OutOfMemory, UnsupportExportFormat, MakeDirs, FileNotFound, InvalidBuffer
        }

        public final JavaError javaError;
        @Nullable public final UIImageCodecErrorCode codecError;

        public Error(JavaError javaError) {
            this.javaError = javaError;
            this.codecError = null;
        }

        public Error(UIImageCodecErrorCode codecError) {
            this.javaError = JavaError.NONE;
            this.codecError = codecError;
        }

        public Error(int codecError) {
            this(UIImageCodecErrorCode.swigToEnum(codecError));
        }

        @Override
        public String toString() {
            return codecError != null ? "codec error " + codecError : "error " + javaError;
        }
    }

    public static Exception toException(Error error) {
        if (error.javaError == Error.JavaError.FileNotFound) {
            return new FileNotFoundException(error.toString());
        }
        return new IOException(error.toString());
    }

    public static IllegalStateException createIllegalStateException(Error error) {
        return new IllegalStateException(error.toString());
    }

    public enum SaveMode {
        DEFAULT, HIGH_QUALITY
    }

    /** Which EXIF fields are copied into a saved picture. */
    public static final class ExifOptions {
        public final boolean copyLocation;
        public final boolean copyDate;

        public ExifOptions(boolean copyLocation, boolean copyDate) {
            this.copyLocation = copyLocation;
            this.copyDate = copyDate;
        }
    }

    /** The EXIF data of a source picture that a save keeps. */
    public static class ExifData {
        public static final ExifData EMPTY = new ExifData(null);
        public static final ExifData DEFAULT = EMPTY;
        public static final ExifData DEFAULT_INSTANCE = EMPTY;

        @Nullable public final String sourcePath;

        public ExifData(@Nullable String sourcePath) {
            this.sourcePath = sourcePath;
        }
    }

    public static class ExportOptions {
        public int maxSize;
        public boolean withLocation;
        public boolean highQuality;
    }

    public static class DefaultOptions extends ExportOptions {
    }

    /** What a save of an image id needs: the id and the EXIF data to keep. */
    public static class ExportRequest {
        public static final ExportRequest DEFAULT = new ExportRequest(-1L, ExifData.DEFAULT);

        public final long imageId;
        public final ExifData exifData;

        public ExportRequest(long imageId, ExifData exifData) {
            this.imageId = imageId;
            this.exifData = exifData == null ? ExifData.DEFAULT : exifData;
        }
    }

    /** Where a picture was taken, for its EXIF data. */
    public static class GeoInfo {
        public boolean hasLocation;
        public double latitude;
        public double longitude;
    }

    public static class GpsInfo {
        public boolean hasGps;
        public double latitude;
        public double longitude;
    }

    public static class VideoSaveInfo implements Parcelable {
        public final String path;
        public final int width;
        public final int height;
        public final long duration;

        VideoSaveInfo(String path, int width, int height, long duration) {
            this.path = path;
            this.width = width;
            this.height = height;
            this.duration = duration;
        }

        public static final Creator<VideoSaveInfo> CREATOR = new Creator<VideoSaveInfo>() {
            @Override
            public VideoSaveInfo createFromParcel(Parcel in) {
                return new VideoSaveInfo(in.readString(), in.readInt(), in.readInt(), in.readLong());
            }

            @Override
            public VideoSaveInfo[] newArray(int size) {
                return new VideoSaveInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeLong(duration);
        }

        public static class Builder {
            private String path;
            private int width;
            private int height;
            private long duration;

            public Builder setPath(String path) { this.path = path; return this; }
            public Builder savePath(String path) { return setPath(path); }
            public Builder width(int width) { this.width = width; return this; }
            public Builder height(int height) { this.height = height; return this; }
            public Builder setWidth(int width) { return width(width); }
            public Builder setHeight(int height) { return height(height); }
            public Builder setDuration(long duration) { this.duration = duration; return this; }
            public Builder duration(long duration) { return setDuration(duration); }

            public VideoSaveInfo build() {
                return new VideoSaveInfo(path, width, height, duration);
            }
        }
    }

    // ---- folders and names ----

    /** True when the settings send the pictures to the SD card. */
    private static boolean useSdCard() {
        return "SD Card".equals(PreferenceHelper.getStringPreference("PHOTO_SAVE_PATH", "Local")) && isSdCardMounted();
    }

    private static String folderName() {
        return Globals.getInstance().getString(R.string.app_name);
    }

    /** Pictures/<app name> of the device's shared storage. */
    public static String getBaseDirPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName()).getPath();
    }

    public static String getExportFolder() {
        if (useSdCard()) {
            return new File(getSdCardRoot(), folderName()).getPath();
        }
        return getBaseDirPath();
    }

    public static String getExportDir() {
        return getExportFolder();
    }

    public static String getOutputFolder() {
        return getExportFolder();
    }

    public static String getConsultationExportDir() {
        return new File(getExportFolder(), "Consultation").getPath();
    }

    public static String getVideoFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), folderName()).getPath();
    }

    /** The text of the save folder the settings page shows. */
    public static String getSavePathText() {
        return getExportFolder();
    }

    public static String getFileNameFormat() {
        return FILE_NAME_FORMAT;
    }

    /** The time the last file name was made from. */
    private static long lastNameTime;

    /**
     * A new file name from the current time, without extension; each name its own millisecond, so
     * two pictures saved at once (the shot and its look's thumbnail) don't write one file.
     */
    public static synchronized String generateFileName() {
        lastNameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
        return new SimpleDateFormat(FILE_NAME_FORMAT, Locale.US).format(new Date(lastNameTime));
    }

    /** The path of the next saved picture: the export folder, a new JPEG name. */
    public static String getExportPath() {
        return new File(getExportFolder(), generateFileName() + ".jpg").getPath();
    }

    public static String getDefaultPath() {
        return getExportPath();
    }

    public static String createExportPath() {
        return getExportPath();
    }

    public static String createOutputPath() {
        return getExportPath();
    }

    public static String createPhotoSavePath() {
        return getExportPath();
    }

    public static String getExternalExportPath() {
        return getExportPath();
    }

    public static String getBrandPath() {
        return getConsultationExportPath();
    }

    public static String getConsultationExportPath() {
        return new File(getConsultationExportDir(), generateFileName() + ".jpg").getPath();
    }

    /** Where a picture is encoded before it is moved to its public path. */
    public static String getDefaultTempPath() {
        return new File(getTempDir(), generateFileName() + ".tmp").getPath();
    }

    public static String getBrandTempPath() {
        return getDefaultTempPath();
    }

    public static String getTempImagePath() {
        return new File(getTempDir(), generateFileName() + ".jpg").getPath();
    }

    private static File getTempDir() {
        return new File(Globals.getInstance().getCacheDir(), "export");
    }

    public static String getVideoSavePath() {
        return new File(getVideoFolder(), generateFileName() + ".mp4").getPath();
    }

    public static String getVideoOutputPath() {
        return getVideoSavePath();
    }

    public static String getGifOutputPath() {
        return new File(getExportFolder(), generateFileName() + ".gif").getPath();
    }

    public static File createDebugImageFile() {
        final File dir = new File(Globals.getInstance().getExternalFilesDir(null), "debug");
        makeFolder(null, dir);
        return new File(dir, generateFileName() + ".jpg");
    }

    // ---- storage ----

    @Nullable
    public static File getSdCardRoot() {
        final File[] dirs = Globals.getInstance().getExternalFilesDirs(null);
        if (dirs == null || dirs.length < 2 || dirs[1] == null) {
            return null;
        }
        return dirs[1];
    }

    @Nullable
    public static String getSdCardPath() {
        final File root = getSdCardRoot();
        return root == null ? null : root.getPath();
    }

    @Nullable
    public static String getSdCardRootPath() {
        return getSdCardPath();
    }

    public static boolean isSdCardMounted() {
        final File root = getSdCardRoot();
        return root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(root));
    }

    public static boolean hasSdCard() {
        return isSdCardMounted();
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && new File(getExportFolder()).isDirectory();
    }

    public static boolean isExportFolderReady() {
        return new File(getExportFolder()).isDirectory();
    }

    public static boolean hasOutputFolder() {
        return isExportFolderReady();
    }

    /** Before Android 10 files are written straight into shared storage. */
    public static boolean isLegacyStorage() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy();
    }

    public static boolean isMediaStoreExport() {
        return !isLegacyStorage();
    }

    /** Falls back to the phone's storage when the SD card is gone. */
    public static void checkSavePath() {
        if (!isSdCardMounted() && "SD Card".equals(PreferenceHelper.getStringPreference("PHOTO_SAVE_PATH", "Local"))) {
            PreferenceHelper.putStringPreference("PHOTO_SAVE_PATH", "Local");
        }
    }

    public static boolean checkFolderWritable(File folder) {
        return makeFolder(null, folder) && folder.canWrite();
    }

    public static boolean ensureDirectory(File folder) {
        return makeFolder(null, folder);
    }

    /**
     * Makes the folder; when it can't, fails the future (if one is given) with MakeDirs.
     */
    public static boolean makeFolder(@Nullable SettableFuture<?> future, File folder) {
        if (folder == null) {
            return false;
        }
        if (folder.isDirectory() || folder.mkdirs()) {
            return true;
        }
        Log.error(TAG, "cannot make " + folder);
        if (future != null) {
            future.setException(toException(new Error(Error.JavaError.MakeDirs)));
        }
        return false;
    }

    public static boolean createFolder(@Nullable SettableFuture<?> future, File folder) {
        return makeFolder(future, folder);
    }

    public static boolean checkExportDir(@Nullable SettableFuture<?> future, File folder) {
        return makeFolder(future, folder);
    }

    /**
     * Makes sure the temp file can be written (its folder exists and the file is empty).
     */
    public static boolean tryReserve(SettableFuture<ExportResult> future, File file) {
        if (!makeFolder(future, file.getParentFile())) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.flush();
            return true;
        } catch (IOException e) {
            Log.errorThrowable(TAG, "reserve " + file, e);
            future.setException(toException(new Error(UIImageCodecErrorCode.UIIMGCODEC_DISK_FULL)));
            return false;
        }
    }

    public static OutputStream createOutputStream(String path) throws FileNotFoundException {
        return new FileOutputStream(path);
    }

    /**
     * Copies a file to its public path and makes it known to the media store. False when the copy
     * failed (the disk is full or the folder can't be made).
     */
    public static boolean copyFile(String src, String dst, String mimeType) {
        final File dest = new File(dst);
        if (!makeFolder(null, dest.getParentFile())) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            final byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.errorThrowable(TAG, "copy " + src + " to " + dst, e);
            if (!dest.delete()) {
                Log.warn(TAG, "cannot delete " + dest);
            }
            return false;
        }
        scanFile(dst);
        return true;
    }

    /** Like copyFile, but the source is a temporary file that is removed afterwards. */
    public static boolean exportFile(String src, String dst, String mimeType) {
        final boolean copied = copyFile(src, dst, mimeType);
        if (copied && !new File(src).delete()) {
            Log.warn(TAG, "cannot delete " + src);
        }
        return copied;
    }

    private static void scanFile(String path) {
        MediaScannerConnection.scanFile(Globals.getInstance(), new String[]{path}, null, null);
    }

    public static void notifyFileDeleted(String path) {
        scanFile(path);
    }

    public static void notifyDeleted(String path) {
        notifyFileDeleted(path);
    }

    public static void deleteFromMediaStore(ContentResolver resolver, File file) {
        resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{file.getPath()});
    }

    public static void removeFromMediaStore(VideoSaveInfo info) {
        deleteFromMediaStore(Globals.getInstance().getContentResolver(), new File(info.path));
    }

    /** The media store uri of a file already in shared storage. */
    @Nullable
    public static Uri getMediaUri(String path, String mimeType) {
        scanFile(path);
        return Uri.fromFile(new File(path));
    }

    /**
     * A media store entry for a picture at path in shared storage. From Android 10 an app may not
     * name the file (_data): the entry gets the file's name and folder and stays pending until the
     * caller has written it through the uri.
     */
    public static Uri createImageUri(String path, ExportOptions options) {
        final ContentValues values = mediaValues(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        final Uri uri = Globals.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri != null ? uri : Uri.fromFile(new File(path));
    }

    public static Uri createVideoUri(VideoSaveInfo info) {
        return insertVideo(info);
    }

    /** The file's place in shared storage: its path before Android 10, its folder and name from then. */
    private static ContentValues mediaValues(String path) {
        final ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final File file = new File(path);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.getExternalStorageDirectory().toURI()
                    .relativize(file.getParentFile().toURI()).getPath());
        } else {
            values.put(MediaStore.MediaColumns.DATA, path);
        }
        return values;
    }

    /** Adds a saved video to the media store. */
    public static Uri insertVideo(VideoSaveInfo info) {
        final ContentValues values = mediaValues(info.path);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.WIDTH, info.width);
        values.put(MediaStore.MediaColumns.HEIGHT, info.height);
        values.put(MediaStore.Video.VideoColumns.DURATION, info.duration);
        final Uri uri = Globals.getInstance().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return uri != null ? uri : Uri.fromFile(new File(info.path));
    }

    public static Uri createSdCardUri(String path) {
        return Uri.fromFile(new File(path));
    }

    // ---- saving ----

    /**
     * Renders the photo of the id at full quality with the current settings; the task info holds
     * the result buffer (the export task hands its picture back only as the accessory result).
     * Where the beautifier renders nothing (no face to put the makeup on), or the id is not the
     * photo it edits (the status manager's image), the result is the image of the id as the view
     * shows it.
     */
    public static ListenableFuture<BeautifierTaskInfo> createRequest(long imageId, @Nullable ExportOptions options) {
        final BeautifierTaskInfo info = BeautifierTaskInfo.builder().withMakeup().withResultBuffer(BeautifierTaskInfo.ResultBufferType.ACCESSORY)
                .enableFullQuality().withExport().build();
        if (imageId != StatusManager.getDefault().getImageId()) {
            info.setResultBuffer(ViewEngine.getInstance().renderBuffer(imageId, 1.0, null));
            return Futures.immediateFuture(info);
        }
        return Futures.transform(Stylist.getInstance().submit(new Stylist.StyleTask.StyleTaskBuilder(
                Stylist.getInstance().currentSetting, info).build()), rendered -> {
            if (rendered != null && (rendered.getResultBuffer() == null || rendered.getResultBuffer().getImageBuffer() == null)) {
                rendered.setResultBuffer(ViewEngine.getInstance().renderBuffer(imageId, 1.0, null));
            }
            return rendered;
        }, MoreExecutors.directExecutor());
    }

    /**
     * Saves the image of the id with its edits in the export folder, with its cloud album data
     * (CloudAlbumExporter.exportPhoto: a photo open in the editor is rendered here; a large one
     * that is not goes to the export service or is rendered in the app, as the settings say).
     */
    public static ListenableFuture<ExportResult> exportImage(final long imageId, @Nullable ExportOptions options, final ExifData exif) {
        final CloudAlbumExporter exporter = CloudAlbumExporter.getInstance();
        return exporter.exportPhoto(imageId, Stylist.getInstance().currentSetting.getLookGuid(), exporter.getCurrentTemplateId(), options);
    }

    /**
     * Renders the image of the id in the export service (ExportLauncher) into the file at path
     * (the large-photo export's staging copy), from its edit state: the photo's file and size,
     * the edited size and orientation, the photo quality setting and the current makeup settings. The single yields the
     * file the service saved, or fails with the service's error.
     */
    public static io.reactivex.Single<File> exportToFile(final long imageId, @Nullable ExportOptions options, @Nullable final ExifData exif, final String path) {
        final ImageStateInfo state = StatusManager.getDefault().getImageStateOf(imageId);
        final MediaRecord source = MediaStoreHelper.getInstance().getById(imageId);
        final BeautifierSetting setting = BeautifierEditCenter.getInstance().getBeautifierSetting();
        return ExportLauncher.start(Globals.getInstance(), new ExportSetting.Builder()
                .setSrcImagePath(MediaStoreHelper.getInstance().getImagePath(imageId)).setDstImagePath(path)
                .setSrcSize(source.getSourceWidth(), source.getSourceHeight()).setUiSrcSize(state.width, state.height)
                .setImageOrientation(state.orientation.swigValue()).setExif(exif).setPhotoQuality(PreferenceHelper.getPhotoQuality().name())
                .setBeautifierSettingConfig(setting.configSetting).setAccessorySettingConfig(setting.accessorySetting.snapshot())
                .setEffectPipelineSetting(setting.effectSetting).setBackgroundPipelineSetting(setting.backgroundSetting)
                .build()).map(result -> result.getFile());
    }

    /** Saves a bitmap in the export folder. */
    public static ListenableFuture<ExportResult> export(Bitmap bitmap, ExportRequest request) {
        final ImageBufferWrapper buffer = new ImageBufferWrapper(bitmap);
        final ListenableFuture<ExportResult> future = new Exporter().saveBuffer(request.imageId, UIImageOrientation.ImageRotate0, buffer, getExportPath());
        future.addListener(buffer::release, MoreExecutors.directExecutor());
        return future;
    }

    /** Saves the buffer to the path. */
    public ListenableFuture<ExportResult> export(UIImageOrientation orientation, ImageBufferWrapper buffer, String path, ExportRequest request) {
        return saveBuffer(request.imageId, orientation, buffer, path);
    }

    /** Saves the buffer under the given file name in the export folder. */
    public ListenableFuture<ExportResult> exportImage(UIImageOrientation orientation, ImageBufferWrapper buffer, String fileName, ExifData exif) {
        final String name = fileName.endsWith(".jpg") ? fileName : fileName + ".jpg";
        return saveBuffer(-1L, orientation, buffer, new File(getExportFolder(), name).getPath());
    }

    /** Saves the buffer in the export folder; with a request, under its image id. */
    public ListenableFuture<ExportResult> exportImage(UIImageOrientation orientation, ImageBufferWrapper buffer, boolean highQuality, @Nullable ExportRequest request) {
        return saveBuffer(request == null ? -1L : request.imageId, orientation, buffer, getExportPath());
    }

    /**
     * Saves a camera capture as it was taken (the picture file at sourcePath, without the edits)
     * in the export folder; with deleteSource the capture file goes once it is saved.
     */
    public ListenableFuture<ExportResult> exportCapture(UIImageOrientation orientation, String sourcePath, boolean deleteSource, ExifData exif) {
        final Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(sourcePath);
        final ImageBufferWrapper buffer = bitmap == null ? null : new ImageBufferWrapper(bitmap);
        final ListenableFuture<ExportResult> future = saveBuffer(-1L, orientation, buffer, getExportPath());
        if (buffer != null) {
            future.addListener(buffer::release, MoreExecutors.directExecutor());
        }
        if (deleteSource) {
            return Futures.transform(future, result -> {
                new File(sourcePath).delete();
                return result;
            }, EXECUTOR);
        }
        return future;
    }

    /**
     * Encodes the buffer as JPEG to the path, on the exporter's thread. Fails with InvalidBuffer
     * for a missing buffer, MakeDirs when the folder can't be made, or the encoder's error.
     */
    public ListenableFuture<ExportResult> saveBuffer(final long imageId, final UIImageOrientation orientation,
                                                      @Nullable final ImageBufferWrapper buffer, final String path) {
        if (buffer == null || buffer.getImageBuffer() == null) {
            return Futures.immediateFailedFuture(toException(new Error(Error.JavaError.InvalidBuffer)));
        }
        return EXECUTOR.submit(() -> {
            final File file = new File(path);
            if (!makeFolder(null, file.getParentFile())) {
                throw toException(new Error(Error.JavaError.MakeDirs));
            }
            final UIImageCodecErrorCode code = codec.saveBuffer(path, buffer.getImageBuffer(), new EncodeParams(95, orientation), null);
            if (code != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
                if (!file.delete()) {
                    Log.warn(TAG, "cannot delete " + file);
                }
                throw toException(new Error(code));
            }
            return new ExportResult(addToMediaStore(imageId, path), file, Uri.fromFile(file));
        });
    }

    /**
     * Adds the saved picture to the media store; its image id there (what the share pages look the
     * saved file up by), or the export's id when the store takes no entry.
     */
    private static long addToMediaStore(long imageId, String path) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        try {
            final Uri uri = Globals.getInstance().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
            return uri != null ? MediaStoreHelper.getImageDao().getImageId(android.content.ContentUris.parseId(uri)) : imageId;
        } catch (IllegalArgumentException noMediaStore) { // a host without the media store's provider
            return imageId;
        }
    }

    /**
     * The last step of a save: the saved file (or the encoder's error) becomes the result.
     */
    public static ListenableFuture<ExportResult> finishExport(long imageId, File file, UIImageCodecErrorCode code,
                                                             @Nullable ImageBufferWrapper buffer, UIImageOrientation orientation, @Nullable GpsInfo gpsInfo) {
        if (buffer != null) {
            buffer.release();
        }
        if (code != UIImageCodecErrorCode.UIIMGCODEC_NOERROR) {
            return Futures.immediateFailedFuture(toException(new Error(code)));
        }
        scanFile(file.getPath());
        return Futures.immediateFuture(new ExportResult(imageId, file, Uri.fromFile(file)));
    }

    /** The writer that tags the exported file (its source tag and the location it took). */
    public static ExifWriter toExifWriter(ExifWriter writer) {
        return writer;
    }

    /** A copy of the tags, to change without touching the source's. */
    public static ExifWriter copyExif(ExifWriter tags) {
        return new ExifWriter(tags);
    }

    /**
     * Puts the export's own values over the tags: the app as the software, and the location and
     * date of the picture the export keeps the EXIF data of (when it has one and it can be read).
     */
    public static void applyExif(ExifWriter tags, @Nullable ExifData exif) {
        if (exif != null && exif.sourcePath != null) {
            try {
                tags.readFromFile(exif.sourcePath);
            } catch (IOException e) {
                Log.errorThrowable(TAG, "applyExif " + exif.sourcePath, e);
            }
        }
        tags.setSource(exifSource);
    }

    /** The location a writer carries as the export's GPS info; none for a null writer. */
    public static GpsInfo toGpsInfo(@Nullable ExifWriter writer) {
        GpsInfo info = new GpsInfo();
        if (writer != null && writer.hasLocation()) {
            info.hasGps = true;
            info.latitude = writer.getLatitude();
            info.longitude = writer.getLongitude();
        }
        return info;
    }

    public static ListenableFuture<ExportResult> finishSave(int imageId, File file, UIImageCodecErrorCode code,
                                                           @Nullable ImageBufferWrapper buffer, UIImageOrientation orientation, @Nullable GeoInfo geoInfo) {
        return finishExport(imageId, file, code, buffer, orientation, null);
    }
}
