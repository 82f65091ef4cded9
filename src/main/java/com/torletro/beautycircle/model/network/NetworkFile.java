package com.torletro.beautycircle.model.network;

import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * File uploads to the beauty-circle server: a file is described (UploadFileInfo), the server hands
 * out an upload URL and the URL it will be downloaded from (UploadUrlResult), then the file is
 * put to the upload URL.
 */
public class NetworkFile {

    /** What a file is for, which also sets how long the server keeps it. */
    public enum FileType {
        Photo("Photo"), Share("Share"), ShareLook("ShareLook"), TTL1("TTL1"), TTL3("TTL3"), TTL7("TTL7"), TTL30("TTL30");

        public final String fileType;

        FileType(String fileType) {
            this.fileType = fileType;
        }
    }

    /** A local file to upload. */
    public static class UploadFileInfo extends Model {
        public String filePath;
        public String fileName;
        public String mimeType;
        public long fileSize;
        /** The file's FileMetadata as JSON, when it has any. */
        @Nullable
        public String metadata;

        public UploadFileInfo(File file) {
            filePath = file.getAbsolutePath();
            fileName = file.getName();
            fileSize = file.length();
            final String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
            mimeType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /** A local file attached to a request (a feedback snapshot, a call recording, ...). */
    public static class AttachmentFile extends Model {
        public String path;
        public String name;
        public String fileName;
        public String filePath;
        public String mimeType;
        public long size;
    }

    /** Where one file goes: the URL to put it to (with its headers) and the one it is read from. */
    public static class UploadUrlResult extends Model {
        public String fileName;
        public String filePath;
        public String upload;
        public String download;
        public Map<String, String> headers;
    }

    public static class GetUploadUrlResults extends Model {
        public ArrayList<UploadUrlResult> results;
    }

    /** The outcome of putting one file. */
    public static class UploadFileResult extends Model {
        public String fileName;
        public String download;
        public int statusCode;
        /** download as a Uri (set by uploadFile(token, region, info)). */
        public android.net.Uri originalUrl;
    }

    /** The file at path, with its metadata, ready for uploading; null when there is no such file. */
    @Nullable
    public static UploadFileInfo createUploadFile(String path, com.torletro.beautycircle.model.FileMetadata metadata) {
        final File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        final UploadFileInfo info = new UploadFileInfo(file);
        info.metadata = metadata != null ? metadata.toString() : null;
        return info;
    }

    /**
     * Uploads one prepared file for the user (token, empty for none); the storage region goes with
     * the request. Ends with where the file is read from (download, originalUrl).
     */
    public static PromisedTask<?, ?, UploadFileResult> uploadFile(final String token, @Nullable final String region, final UploadFileInfo info) {
        return new PromisedTask<Void, Void, UploadFileResult>() {
            @Override
            public UploadFileResult doWork(Void param) throws TaskError {
                final String download;
                try {
                    download = uploadFile(token, info, null, region);
                } catch (Exception e) {
                    throw new TaskError(e).withCode(NetTask.ErrorCode.connectFail.getCode());
                }
                final UploadFileResult result = new UploadFileResult();
                result.fileName = info.fileName;
                result.download = download;
                result.originalUrl = download != null ? android.net.Uri.parse(download) : null;
                return result;
            }
        }.execute2(null);
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /** Describes a local file as an attachment, or null when there is no such file. */
    @Nullable
    public static AttachmentFile createAttachment(String path) {
        final File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        final AttachmentFile attachment = new AttachmentFile();
        attachment.path = file.getAbsolutePath();
        attachment.filePath = attachment.path;
        attachment.name = file.getName();
        attachment.fileName = file.getName();
        attachment.size = file.length();
        final String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        attachment.mimeType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
        return attachment;
    }

    /** The picture at uri, shrunk as the setting says, as an attachment; null when it can't be read. */
    @Nullable
    public static AttachmentFile createAttachment(android.net.Uri uri, com.renvivel.utility.ImageUtils.CompressSetting setting) {
        final String path = com.renvivel.utility.ImageUtils.compressToTempFile(app.appinfo.PfCommons.getApplicationContext(), uri, setting);
        return path == null ? null : createAttachment(path);
    }

    /** Asks the server where to upload the files (kept as the given type). */
    public static PromisedTask<?, ?, GetUploadUrlResults> getUploadUrls(final String token, final Collection<UploadFileInfo> files, @Nullable final String fileType) {
        return getUploadUrls(token, files, fileType, null);
    }

    /** getUploadUrls for places in the storage region given (null: the server's choice). */
    public static PromisedTask<?, ?, GetUploadUrlResults> getUploadUrls(final String token, final Collection<UploadFileInfo> files, @Nullable final String fileType, @Nullable final String region) {
        return FeatureFlags.initTask()
                .setNext(new PromisedTask<FeatureFlags, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(FeatureFlags featureFlags) {
                        if (FeatureFlags.response == null || FeatureFlags.response.file == null || FeatureFlags.response.file.getUploadUrl == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(FeatureFlags.response.file.getUploadUrl);
                        request.addParam("token", token);
                        request.addParam("fileType", fileType);
                        request.addParam("region", region);
                        request.addParam("files", Model.toJson(files));
                        return request;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, GetUploadUrlResults>() {
                    @Override
                    public GetUploadUrlResults doWork(String body) throws TaskError {
                        final GetUploadUrlResults results = Model.parseFromJSON(GetUploadUrlResults.class, body);
                        if (results == null) {
                            throw new TaskError().withCode(NetTask.ErrorCode.emptyResponse.getCode());
                        }
                        return results;
                    }
                });
    }

    /** As getUploadUrls, for files of no particular type. */
    public static PromisedTask<?, ?, GetUploadUrlResults> getUploadUrls(final String token, final Collection<UploadFileInfo> files) {
        return getUploadUrls(token, files, null);
    }

    /**
     * Puts each file to its upload URL; the future ends with the results in order, or fails with
     * the first failed upload.
     */
    public static ListenableFuture<List<UploadFileResult>> uploadFiles(final List<UploadUrlResult> uploads) {
        final SettableFuture<List<UploadFileResult>> future = SettableFuture.create();
        new PromisedTask<Void, Void, List<UploadFileResult>>() {
            @Override
            public List<UploadFileResult> doWork(Void param) throws TaskError {
                final List<UploadFileResult> results = new ArrayList<>();
                for (UploadUrlResult upload : uploads) {
                    final NetTask.PutTask put = new NetTask.PutTask(new File(upload.filePath));
                    final ApiRequest request = new ApiRequest(upload.upload);
                    if (upload.headers != null) {
                        request.setHeaders(upload.headers);
                    }
                    final NetTask.HttpResponse response;
                    try {
                        response = put.execute2(request).get2();
                    } catch (Exception e) {
                        throw new TaskError(e).withCode(NetTask.ErrorCode.connectFail.getCode());
                    }
                    if (response.statusCode / 100 != 2) {
                        throw new TaskError().withCode(response.statusCode);
                    }
                    final UploadFileResult result = new UploadFileResult();
                    result.fileName = upload.fileName;
                    result.download = upload.download;
                    result.statusCode = response.statusCode;
                    results.add(result);
                }
                return results;
            }

            @Override
            public void complete(List<UploadFileResult> results) {
                super.complete(results);
                future.set(results);
            }

            @Override
            public void onError(TaskError error) {
                future.setException(error);
            }
        }.execute2(null);
        return future;
    }

    /**
     * Uploads one file for the signed-in user (token) and gives the URL it is read from. Blocks, so
     * it runs off the UI thread; fails when the server gives no upload place or the upload fails.
     */
    public static String uploadFile(String token, File file, @Nullable String fileType) throws Exception {
        return uploadFile(token, file, fileType, null);
    }

    /** uploadFile into the storage region given (null: the server's choice). */
    public static String uploadFile(String token, File file, @Nullable String fileType, @Nullable String region) throws Exception {
        return uploadFile(token, new UploadFileInfo(file), fileType, region);
    }

    private static String uploadFile(String token, UploadFileInfo info, @Nullable String fileType, @Nullable String region) throws Exception {
        final File file = new File(info.filePath);
        final ArrayList<UploadFileInfo> files = new ArrayList<>();
        files.add(info);
        final GetUploadUrlResults places = getUploadUrls(token, files, fileType, region).get2();
        if (places.results == null || places.results.isEmpty()) {
            throw new IllegalStateException("no upload place for " + file.getName());
        }
        final UploadUrlResult place = places.results.get(0);
        if (place.filePath == null) {
            place.filePath = file.getAbsolutePath();
        }
        final List<UploadFileResult> results = uploadFiles(Collections.singletonList(place)).get();
        final UploadFileResult result = results.get(0);
        return result.download != null ? result.download : place.download;
    }
}
