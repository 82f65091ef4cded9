/*
 * Makes sure a native segmentation library and a person-segmentation model are on disk, downloads
 * and unpacks whichever is missing, and then loads them. prepareAsync drives the chain on the io
 * scheduler. prepareClairLibs first runs the one-time version cleanup and returns early when both
 * items exist or are already being fetched. Otherwise it asks the file-list service for both items
 * and hands the response to downloadAll. downloadSo and downloadModel each build a keyed download
 * task whose archive is unpacked and MD5-checked, and onDownloadResult loads the library and model
 * only on TRUE. The shared download keys let hasSoTask, hasModelTask and getDownloadProgress find
 * running tasks.
 */
package app.imagecache;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.ModelHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.DownloadTask2;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.TypedPair;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import app.response.FileListResponse;
import app.imagecodec.ArchitectureInfo;
import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.FileUtils2;

import network.NetworkTaskProvider;
import network.RetryConfig;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class ClairLibLoader {

    /**
     * Readiness flag read and written across threads; volatile makes a write by one thread visible
     * to the others, and setReady is its only writer here.
     */
    public static volatile boolean ready = false;

    public static void setReady(boolean ready) {
        ClairLibLoader.ready = ready;
    }

    public static boolean isReady() {
        return ready;
    }

    @SuppressLint("CheckResult")
    public static Single<Boolean> prepareAsync() {
        // Single.just only seeds the chain; because of subscribeOn, every disk check, network
        // query and load runs on the io scheduler. TRUE is emitted when both items were already
        // present or both downloads succeeded.
        return Single.just(Boolean.TRUE)
                .flatMap(ignore -> prepareClairLibs(ignore))
                .map(result -> onDownloadResult(result))
                .subscribeOn(Schedulers.io());
    }

    public static boolean is64Bit() {
        return ArchitectureInfo.is64Bit();
    }

    public static String getModelName() {
        // The chosen name is both the lookup key sent in the file-list query and the key used to
        // read URL, size and MD5 from the response in downloadAll.
        return ModelHelper.supportsLargeModel() ?
                "clair_l_person_seg_model_v_1" : "clair_s_person_seg_model_v_1";
    }

    public static SingleSource<Boolean> prepareClairLibs(Boolean ignore) throws Exception {
        // Runs before the presence checks, so files removed by the one-time cleanup count as
        // missing in this same call.
        checkClairVersion();
        if (isLibPresent() && isModelPresent()) {
            return Single.just(Boolean.TRUE);
        }
        // Reached only when at least one item is missing. If each item is either present or
        // already downloading, FALSE is returned instead of starting duplicate tasks, and
        // onDownloadResult then only logs a failure and loads nothing.
        if ((hasSoTask() || isLibPresent()) && (isModelPresent() || hasModelTask())) {
            return Single.just(Boolean.FALSE);
        }

        // The 32- or 64-bit build is picked by the same is64Bit check that getSoDir uses to choose
        // the unpack folder.
        final String libName = is64Bit() ? "ycp_clair_lib_64_v_6307" : "ycp_clair_lib_32_v_6307";

        // Both names go in one query; requireItems turns an empty file list into an error, so the
        // Single fails before downloadAll runs.
        return new Factory.FileListRequest(Arrays.asList(getModelName(), libName))
                .query()
                .map(Factory.FileListRequest.responseParser())
                .map(fileListResponse -> requireItems(fileListResponse))
                .flatMap(fileListResponse -> downloadAll(libName, fileListResponse));
    }

    public static FileListResponse requireItems(FileListResponse fileListResponse) throws Exception {

        if (CollectionUtils.isEmpty(fileListResponse.getFiles()))
            throw new IllegalArgumentException("download items are empty");
        return fileListResponse;
    }

    public static Single<Boolean> downloadAll(String libName, FileListResponse fileListResponse) throws Exception {

        // Each download method returns TRUE at once when its item is already present. For example,
        // a present model and a missing library start a real download for the library only.
        Single<Boolean> downloadSoItem = downloadSo(fileListResponse.getUrl(libName),
                fileListResponse.getFileSize(libName), fileListResponse.getMd5(libName));
        Single<Boolean> downloadModelItem = downloadModel(fileListResponse.getUrl(getModelName()),
                fileListResponse.getFileSize(getModelName()), fileListResponse.getMd5(getModelName()));

        // zip subscribes to both downloads and emits once both finish; an error from either ends
        // the chain with that error instead of a FALSE.
        return Single.zip(downloadSoItem, downloadModelItem, (downloadSoFlag, downloadModelFlag) -> bothSucceeded(downloadSoFlag, downloadModelFlag));
    }

    public static Boolean bothSucceeded(Boolean downloadSoFlag, Boolean downloadModelFlag) throws Exception {
        return downloadSoFlag && downloadModelFlag;
    }

    public static Boolean onDownloadResult(Boolean isDownload) throws Exception {

        // On FALSE nothing is loaded, so a failed download or one skipped because a task was
        // running leaves the library unloaded.
        if (Boolean.FALSE.equals(isDownload)) {
            Log.error(TAG, "Download fail : " + isDownload);
        } else {
            // The native library is loaded first, then the model through the model helper; the
            // model load result is only logged, and the method still returns the download flag.
            loadSo();
            Log.debug(TAG, "Init model success : " + ModelHelper.loadClairSync());
        }
        return isDownload;
    }

    public static boolean isLibPresent() {
        // listFiles returns null for a missing folder, which counts as absent. Any file whose name
        // contains libclair counts, not only libclair.so.
        File[] files = getSoDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().contains("libclair")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasSoTask() {
        // A unit registered under the library key means a library download is in progress;
        // downloadSo and getDownloadProgress use the same key.
        return DownloadUnits.getUnit(getDownloadKey(C)) != null;
    }

    public static boolean isModelPresent() {
        return new File(ModelHelper.getModelFilePath()).exists();
    }

    public static boolean hasModelTask() {
        return DownloadUnits.getUnit(getDownloadKey(ModelHelper.getPersonSegName())) != null;
    }

    private static final String TAG = "SoLoadHelper";

    /**
     * Download key of the library task; the archive and folder instead use the name libclair.
     */
    private static final String C = "libclair1";

    public static File getSoDir() {
        // Per-ABI folder for this library version; unzipSoAndCheck keeps only the entry with this
        // same version name in the default native-libs folder.
        return new File(DownloadFolderHelper.getNativeLibsFolder(is64Bit(), "6307"));
    }

    public static String getFilePath(String fileName) {
        return DownloadFolderHelper.getClairModelFolder() + File.separator + fileName;
    }

    /**
     * Parent folders are created and an existing file is deleted, so each download starts from an
     * empty file. The File is returned even when creation fails; that failure is only logged.
     */
    public static File createCacheFile(@NonNull final String fileName, @NonNull final String fileDir) {
        final File file = new File(fileDir, fileName);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }

        try {
            if (file.exists()) {
                FileUtils2.delete(file);
            }
            if (file.createNewFile()) {
                Log.info(TAG, "Cache file created: " + file.getAbsolutePath());
            } else {
                Log.error(TAG, "Failed to create cache file: " + file.getAbsolutePath());
            }
        } catch (IOException e) {
            Log.error(TAG, "Failed to create cache file: " + file.getAbsolutePath());
        }

        return file;
    }

    @NonNull
    public static DownloadTask buildDownloadTask(@NonNull final String url,
                                                 @NonNull final String fileName,
                                                 @NonNull final String fileDir,
                                                 @NonNull final DownloadTask2.DownloadTaskKey key,
                                                 final int fileSize) {
        return new DownloadUnits.DownloadUnitBuilder()
                .setUri(URI.create(url))
                .setFile(createCacheFile(fileName, fileDir))
                .setKey(key)
                .register()
                .setThreads(fileSize)
                .setMaxParallel(RetryConfig.getRetryCount())
                .build(NetworkTaskProvider.getTaskManager());
    }

    public static Single<Boolean> downloadModel(@NonNull final String url, int fileSize, String MD5) {
        // A present model returns TRUE without using the url, and a running model task returns
        // FALSE rather than starting a second one.
        if (isModelPresent()) {
            return Single.just(Boolean.TRUE);
        }
        // model下载位置只允许同时一份task
        if (hasModelTask()) {
            return Single.just(Boolean.FALSE);
        }

        Log.debug(TAG, "start download model: " + url);
        // The archive is saved as the person-seg name plus .zip and keyed by that same name, which
        // hasModelTask checks. After the download it is unpacked and checked on the io scheduler.
        return buildDownloadTask(
                url,
                ModelHelper.getPersonSegName() + ".zip",
                getFilePath(ModelHelper.getPersonSegName()),
                getDownloadKey(ModelHelper.getPersonSegName()),
                fileSize)
                .observeDefault()
                .map(p -> unzipModelAndCheck(MD5, p))
                .subscribeOn(Schedulers.io());

    }

    public static Single<Boolean> downloadSo(@NonNull final String url, int fileSize, String MD5) {
        if (isLibPresent()) {
            return Single.just(Boolean.TRUE);
        }
        // so下载位置只允许同时一份task
        if (hasSoTask()) {
            return Single.just(Boolean.FALSE);
        }

        Log.debug(TAG, "start download: " + url);
        return buildDownloadTask(
                url,
                "libclair.zip",
                getFilePath("libclair"),
                getDownloadKey(C),
                fileSize)
                .observeDefault()
                .map(p -> unzipSoAndCheck(MD5, p))
                .subscribeOn(Schedulers.io());
    }

    public static DownloadTask2.DownloadTaskKey getDownloadKey(@NonNull final String fileName) {
        return DownloadKey.StringKey.of(fileName);
    }

    /**
     * Unpacks the downloaded archive into the model folder, then checks the archive's MD5. A null
     * from unzipToDirectory means unpacking failed and gives FALSE. An MD5 mismatch deletes the
     * whole model folder and gives FALSE, so the model counts as absent next time.
     */
    public static Boolean unzipModelAndCheck(String MD5, TypedPair.FilePair p) throws Exception {
        final File targetDir = new File(ModelHelper.getModelDir());
        if (!targetDir.exists()) {
            Log.info(TAG, targetDir.mkdirs() + "; mkdirs: " + targetDir);
        }

        // 解压文件
        final File soDir = UnzipHelper.unzipToDirectory(targetDir, p.getFile());
        Log.debug(TAG, "SO " + targetDir + "; " + p.getFile().getAbsolutePath());
        // 删除多余的文件
        if (soDir != null) {
            final File[] files = new File(DownloadFolderHelper.getDefaultClairFolder()).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Runs only after a successful unpack: every entry of the default clair folder
                    // except the one named 4024 is deleted.
                    if (!TextUtils.equals(FileUtils2.getName(file), "4024")) {
                        FileUtils2.delete(file);
                    }
                }
            }
        }

        try {
            // The MD5 is taken of the downloaded zip, not of the unpacked files, and compared with
            // the value from the file list.
            verifyMd5(MD5, p.getFile());
        } catch (Exception e) {
            Log.errorThrowable(TAG, "Model MD5 checking failed", e);
            FileUtils2.delete(targetDir);
            return Boolean.FALSE;
        }
        Log.debug(TAG, "downloadModelFile(): result = " + soDir);
        return soDir != null;
    }

    /**
     * Same sequence for the library: unpack into getSoDir, and keep only the 6307 entry in the
     * default native-libs folder. On MD5 mismatch getSoDir is deleted, so isLibPresent turns
     * false.
     */
    public static Boolean unzipSoAndCheck(String MD5, TypedPair.FilePair p) throws Exception {
        final File targetDir = getSoDir();
        if (!targetDir.exists()) {
            Log.info(TAG, targetDir.mkdirs() + "; mkdirs: " + targetDir);
        }

        // 解压文件
        final File soDir = UnzipHelper.unzipToDirectory(targetDir, p.getFile());
        Log.debug(TAG, "SO " + targetDir + "; " + p.getFile().getAbsolutePath());
        // 删除多余的文件
        if (soDir != null) {
            final File[] files = new File(DownloadFolderHelper.getDefaultNativeLibsFolder(is64Bit())).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!TextUtils.equals(FileUtils2.getName(file), "6307")) {
                        FileUtils2.delete(file);
                    }
                }
            }
        }

        try {
            verifyMd5(MD5, p.getFile());
        } catch (Exception e) {
            Log.errorThrowable(TAG, "SO MD5 checking failed", e);
            FileUtils2.delete(targetDir);
            return Boolean.FALSE;
        }
        return soDir != null;
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    public static void loadSo() {
        File file = getSoDir();
        File soFile = new File(file, "libclair.so");

        try {
            // System.load needs an absolute path. Catching Throwable keeps an UnsatisfiedLinkError
            // from a missing or bad file from crashing, but the library then stays unloaded.
            System.load(soFile.getAbsolutePath());
        } catch (Throwable e) {
            // unexpected error
            Log.errorThrowable(TAG, "loadSoFile error!", e);
        }
    }

    /**
     * Averages the two tasks' progress, and an item with no running task counts as 100. For
     * example, a model task reporting 0.5 and no library task give (50 + 100) / 200 = 0.75. With
     * neither task running the result is -1.
     */
    public static double getDownloadProgress() {
        DownloadTask modelTask = DownloadUnits.getUnit(getDownloadKey(ModelHelper.getPersonSegName()));
        DownloadTask soTask = DownloadUnits.getUnit(getDownloadKey(C));
        double modelProgress = modelTask != null ? modelTask.getProgress() * 100 : 100;
        double soProgress = soTask != null ? soTask.getProgress() * 100 : 100;
        Log.debug(TAG, "p1: " + modelProgress + ", model download: " + (modelTask == null) +
                "; p2: " + soProgress + ", so download: " + (soTask == null));
        if (modelTask != null || soTask != null) {
            return (modelProgress + soProgress) / 200d;
        } else {
            return -1d;
        }
    }

    /**
     * A mismatch or an I/O error from hashing is rethrown through Exceptions.propagate, so callers
     * catch one failure path. The comparison is case-sensitive against the lowercase hex that
     * fileMd5 returns.
     */
    public static void verifyMd5(String md5, File file) {
        try {
            String md5Str = fileMd5(file);
            Log.debug(TAG, "Metadata MD5: " + md5 + ", file MD5: " + md5Str);
            // Bypass the MD5 checking if the metadata MD5 is an empty string
            if (!TextUtils.isEmpty(md5) && !TextUtils.equals(md5, md5Str)) {
                throw new RuntimeException("MD5 check failed");
            }
        } catch (Throwable t) {
            throw Exceptions.propagate(t);
        }
    }

    public static String fileMd5(File file) {
        try {
            // Guava streams the file through MD5; HashCode.toString renders the digest as
            // lowercase hex.
            return Files.asByteSource(file).hash(Hashing.md5()).toString();
        } catch (Throwable t) {
            Log.errorThrowable(TAG, "Get file MD5 String failed", t);
            throw Exceptions.propagate(t);
        }
    }

    /**
     * Synchronized so two concurrent prepare calls cannot both run the cleanup. Each step runs
     * once, because its preference flag is set afterwards. The library step deletes only
     * libclair.so; the model step empties the whole model folder.
     */
    public static synchronized void checkClairVersion() {
        if (!PreferenceHelper.isClairSoUpgraded()) {
            File file = getSoDir();
            File soFile = new File(file, "libclair.so");
            if (soFile.exists()) {
                Log.info(TAG, "checkClairVersion is exist, delete");
                soFile.delete();
            }
            Log.info(TAG, "checkClairVersion update version");
            PreferenceHelper.setClairSoUpgraded();
        }

        if (!PreferenceHelper.isClairModelUpgraded()) {
            File file = new File(ModelHelper.getModelDir());
            Log.info(TAG, "checkClairVersion update version 22");
            FileUtils2.cleanDirectory(file);
            PreferenceHelper.setClairModelUpgraded();
        }
    }
}
