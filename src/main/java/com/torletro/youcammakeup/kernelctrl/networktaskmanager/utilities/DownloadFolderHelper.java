/*
 * Builds, as plain strings, the on-disk locations the download code uses, and creates empty target
 * files for downloads. Most paths hang off one of two bases picked by useAlternateStorage: the
 * root folder (getStorageRoot) or the data root folder (getDownloadRoot), each followed by a fixed
 * segment such as "/download/clair". Native library folders instead sit under the app's private
 * "libs" directory. Task-scoped paths insert the subfolder from getTaskSubfolder, so a context
 * that is not standalone gets its own prefixed download tree. The create methods make the parent
 * directories first, then an empty file under TempFolderHelper's temp folder or a given parent.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import look.download.DownloadLookInfo;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public enum DownloadFolderHelper {
    ;

    /** The download root every download folder here lies under: root + "/download". */
    public static String getRootPath() {
        return (useAlternateStorage() ? Globals.getAlternateRootFolder() : Globals.getRootFolder()) + "/download";
    }

    public static String getDefaultClairFolder() {
        return getClairFolder(null);
    }

    /**
     * An empty or null subFolder adds nothing, so getClairFolder(null) is root + "/download/clair"
     * and getClairFolder("x") is root + "/download/clair/x"; the face shape and native library
     * getters follow the same subfolder rule.
     */
    public static String getClairFolder(String subFolder) {
        return useAlternateStorage()
                ? Globals.getAlternateRootFolder() + "/download/clair" + (TextUtils.isEmpty(subFolder) ? "" : "/" + subFolder)
                : Globals.getRootFolder() + "/download/clair" + (TextUtils.isEmpty(subFolder) ? "" : "/" + subFolder);
    }

    public static String getDefaultNativeLibsFolder(boolean arm64) {
        return getNativeLibsFolder(arm64, null);
    }

    public static String getNativeLibsFolder(boolean arm64, String subFolder) {
        // Context.getDir creates the private "libs" directory if it is absent; arm64 true gives
        // .../arm64-v8a and false gives .../armeabi-v7a, with the optional subfolder after that.
        return PfCommons.getAppContext().getDir("libs", Context.MODE_PRIVATE) + "/" + (arm64 ? "arm64-v8a" : "armeabi-v7a") + (TextUtils.isEmpty(subFolder) ? "" : "/" + subFolder);
    }

    public static String getFaceShapeFolder(String subFolder) {
        return useAlternateStorage()
                ? Globals.getAlternateRootFolder() + "/download/face_shape" + (TextUtils.isEmpty(subFolder) ? "" : "/" + subFolder)
                : Globals.getRootFolder() + "/download/face_shape" + (TextUtils.isEmpty(subFolder) ? "" : "/" + subFolder);
    }

    public static String getFaceShapeAiModelFolder() {
        // Unlike getFaceShapeFolder, the AI model folder sits under the data root folder rather
        // than the root folder.
        return useAlternateStorage()
                ? Globals.getAlternateDataRootFolder() + "/download/face_shape_ai_model"
                : Globals.getDataRootFolder() + "/download/face_shape_ai_model";
    }

    public static String getDefaultFaceShapeFolder() {
        return getFaceShapeFolder(null);
    }

    public static String getEffectPackFolder() {
        return useAlternateStorage()
                ? Globals.getAlternateRootFolder() + "/download/effect_pack"
                : Globals.getRootFolder() + "/download/effect_pack";
    }

    public static String getDefaultFaceShapeNativeFolder(boolean arm64) {
        return getFaceShapeNativeFolder(arm64, null);
    }

    public static String getFaceShapeNativeFolder(boolean arm64, String subFolder) {
        return PfCommons.getAppContext().getDir("libs", Context.MODE_PRIVATE) + "/" + "face_shape" + "/" + (arm64 ? "arm64-v8a" : "armeabi-v7a") + (TextUtils.isEmpty(subFolder) ? "" : "/" + subFolder);
    }

    /**
     * Base for the general download folders and the task folders; getDownloadRoot below is the
     * separate data root used for thumbnails.
     */
    public static String getStorageRoot() {
        return useAlternateStorage()
                ? Globals.getAlternateRootFolder()
                : Globals.getRootFolder();
    }

    public static String getTaskFolder(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // For a standalone context this equals getDownloadFolder(), because getTaskSubfolder then
        // returns plain "download".
        return getStorageRoot() + "/" + getTaskSubfolder(context);
    }

    public static String getDownloadFolder() {
        return getStorageRoot() + "/download";
    }

    public static String getFeatureNoticeFolder(){
        // Unlike the other getters, this path ends with File.separator, so callers append a file
        // name directly.
        return getStorageRoot() + File.separator + "featureNotice" + File.separator;
    }

    /**
     * Local pages a deep link may redirect to; ActionUrlHelper accepts a file link only under it.
     */
    public static String getRedirectFileFolder() {
        return getDownloadFolder() + "/redirect_file";
    }

    public static String getHtmlFolder(){
        return getDownloadFolder() + "/html";
    }

    public static String getIdSystemDataFolder(){
        return getDownloadFolder() + "/id_system_data";
    }

    public static String getItemFilePath(@NonNull final DownloadLookInfo item, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // Example: guid "g1", size 42, name "lip" and URI path "/a/b/c.zip" give <task
        // folder>/g1/42_lip_c.zip; different size or name values for one guid land in different
        // folders, and only the last segment of the URI path is kept.
        return getTaskFolder(context) + "/" + item.getGuid() + "/" + item.getSize() + "_" + item.getName() + "_" + new File(item.getUri().getPath()).getName();
    }

    public static String getItemFolder(@NonNull final DownloadLookInfo item) {
        // Not task-scoped: this always uses the shared download folder, while getTaskItemFolder
        // builds the same guid/size_name tail under the task folder.
        return getDownloadFolder() + "/" + item.getGuid() + "/" + item.getSize() + "_" + item.getName();
    }

    public static String getTaskItemFolder(@NonNull final DownloadLookInfo item, @NonNull NetworkTaskHelper.NetworkTaskContext context) {
        return getTaskFolder(context) + "/" + item.getGuid() + "/" + item.getSize() + "_" + item.getName();
    }

    public static String getInplaceFolder(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        return getTaskFolder(context) + "/inplace";
    }

    public static String getTaskSubfolder(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // A context that NetworkTaskHelper reports as not standalone gets its prefix in front,
        // e.g. a prefix "p_" yields "p_download"; a standalone context uses plain "download".
        return !NetworkTaskHelper.isStandalone(context)
                ? NetworkTaskHelper.getPrefix(context) + "download"
                : "download";
    }

    public static String getTempItemFolder(@NonNull final DownloadLookInfo item) {
        // Mirrors getItemFolder's guid/size_name layout, but under the temp folder.
        return TempFolderHelper.getTempFolder() + "/download/" + item.getGuid() + "/" + item.getSize() + "_" + item.getName();
    }

    public static String getThumbnailPathFor(@NonNull final YMKNetworkAPI.ThumbnailInfo thumbnailInfo) {
        // Only the path of the thumbnail file URI is used; its last segment becomes the file name.
        File file = new File(thumbnailInfo.getFile().getPath());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getDownloadRoot())
                .append("/")
                .append(thumbnailInfo.getGuid())
                .append("/")
                .append("thumbnail");
        // A variant, when set, replaces the key as the folder under "thumbnail", so each variant
        // value of one guid gets its own folder.
        if (thumbnailInfo.getVariant() == null) {
            stringBuilder.append("/")
                    .append(thumbnailInfo.getKey());
        } else {
            stringBuilder.append("/")
                    .append(thumbnailInfo.getVariant());
        }
        // The hash of the full URI path prefixes the file name, so two URIs ending in the same
        // name but differing earlier in the path map to different files; String.hashCode can be
        // negative, giving names such as "-123_t.png".
        stringBuilder.append("/")
                .append(file.getPath().hashCode())
                .append("_")
                .append(file.getName());
        return stringBuilder.toString();
    }

    public static String getItemThumbnailPath(@NonNull final YMKNetworkAPI.DownloadInfo downloadInfo) {
        File file = new File(downloadInfo.getFile().getPath());
        // Same layout as getThumbnailPathFor, with the download category as the folder under
        // "thumbnail".
        return getDownloadRoot() + "/"
                + downloadInfo.getGuid() + "/thumbnail/"
                + downloadInfo.getCategory() + "/"
                + file.getPath().hashCode() + "_"
                + file.getName();
    }

    public static String getDownloadRoot() {
        // Base for thumbnails: the data root folder, not the root folder that getStorageRoot
        // returns.
        return useAlternateStorage()
                ? Globals.getAlternateDataRootFolder()
                : Globals.getDataRootFolder();
    }

    @NonNull
    public static File createDownloadFile(URI targetUri) throws IOException {
        // Only the URI's path matters; its last segment names the created file.
        File uriFile = new File(targetUri.getPath());
        // A fresh System.nanoTime() directory per call keeps two downloads of the same file name
        // from sharing one path.
        String parent = TempFolderHelper.getTempFolder() + "/download/" + System.nanoTime() + "/" + uriFile.getName();
        File file = new File(parent);
        // The parent directories must exist before createNewFile, which otherwise throws
        // IOException; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        // createNewFile returns false without error when the file already exists; that result is
        // ignored and the File is returned either way.
        file.createNewFile();
        return file;
    }

    @NonNull
    public static File createTaskDownloadFile(URI targetUri, @NonNull NetworkTaskHelper.NetworkTaskContext networkTaskContext) throws IOException {
        File uriFile = new File(targetUri.getPath());
        // Same as createDownloadFile, but under the task's subfolder inside temp, so a prefixed
        // task context keeps its scratch files apart.
        String parent = TempFolderHelper.getTempFolder() + "/" + getTaskSubfolder(networkTaskContext) + "/" + System.nanoTime() + "/" + uriFile.getName();
        File file = new File(parent);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Nullable
    public static File tryCreateDownloadFile(URI targetUri) {
        // Any Throwable, runtime errors included, becomes a null result, so callers must check for
        // null.
        try {
            return createDownloadFile(targetUri);
        } catch (Throwable error) {
            return null;
        }
    }

    @Nullable
    public static File tryCreateTaskFile(URI targetUri, @NonNull NetworkTaskHelper.NetworkTaskContext networkTaskContext) {
        try {
            return createTaskDownloadFile(targetUri, networkTaskContext);
        } catch (Throwable error) {
            return null;
        }
    }

    @NonNull
    public static File createFileIn(@NonNull String parentDir, @NonNull URI targetUri) throws IOException {
        File uriFile = new File(targetUri.getPath());
        // No per-call unique directory here: the same parentDir and file name always give the same
        // path, and a file already there is left as it is.
        String fullPath = parentDir + "/download/" + uriFile.getName();
        File file = new File(fullPath);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Nullable
    public static File tryCreateFileIn(@NonNull String parentDir, @NonNull URI targetUri) {
        // Swallows any Throwable from createFileIn and returns null instead.
        try {
            return createFileIn(parentDir, targetUri);
        } catch (Throwable error) {
            return null;
        }
    }

    // The alternate storage roots are currently never used.
    public static boolean useAlternateStorage() {
        return false;
    }

    public static String getLauncherBannerFolder() {
        return useAlternateStorage()
                ? Globals.getAlternateRootFolder() + "/download/launcher_banner"
                : Globals.getRootFolder() + "/download/launcher_banner";
    }

    public static String getClairModelFolder() {
        return useAlternateStorage()
                ? Globals.getAlternateDataRootFolder() + "/download/clair_model"
                : Globals.getDataRootFolder() + "/download/clair_model";
    }

    public static String getVellezoAiFolder() {
        return useAlternateStorage()
                ? Globals.getAlternateRootFolder() + "/download/vellezo_ai"
                : Globals.getRootFolder() + "/download/vellezo_ai";
    }

    public static String getAcneAnimationFolder() {
        return useAlternateStorage()
                ? Globals.getAlternateRootFolder() + "/download/acne_animation"
                : Globals.getRootFolder() + "/download/acne_animation";
    }

    public static String getTempAcneAnimationFolder() {
        // Temp counterpart of getAcneAnimationFolder, placed under the temp folder's download
        // subfolder.
        return TempFolderHelper.getTempFolder() + "/download/acne_animation";
    }

    public static String getAiAgingFolder() {
        return getDownloadFolder() + "/ai_aging";
    }

    public static String getConsultationTaggingFolder() {
        return getDownloadFolder() + "/consultation_tagging";
    }

    public static String getBackgroundFolder(@NonNull NetworkTaskHelper.NetworkTaskContext context) {
        // Task-scoped, so background downloads from a prefixed context get their own folder.
        return getTaskFolder(context) + "/background";
    }

    public static String getBackgroundBufferFolder() {
        // The background buffer sits directly under the root, outside the download tree.
        return useAlternateStorage()
                ? Globals.getAlternateRootFolder() + "/background_buffer"
                : Globals.getRootFolder() + "/background_buffer";
    }
}
