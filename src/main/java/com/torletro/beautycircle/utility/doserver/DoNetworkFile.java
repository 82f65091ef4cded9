package com.torletro.beautycircle.utility.doserver;

import com.torletro.beautycircle.model.network.NetworkFile;
import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;

/**
 * Files sent to the consultation server (call records, skin reports): where to upload one, and
 * the upload itself (a PUT to that URL).
 */
public final class DoNetworkFile {

    public static class Result<T> extends ResultBase<T> {
    }

    /** Where to put a file and where it can be read once it is there. */
    public static class GetUploadUrlResult extends Model {
        public String fileId;
        public String uploadUrl;
        public String downloadUrl;

        public String getFileId() {
            return fileId;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }

    private DoNetworkFile() {
    }

    /**
     * An upload URL for a file of the call (callId, may be empty) of the given type and content
     * type; useHttps asks for an https URL.
     */
    public static PromisedTask<?, ?, Result<GetUploadUrlResult>> getUploadUrl(String callId, boolean useHttps, String token, String fileType,
                                                                             String contentType, String fileName) {
        return DoNetworkManager.call("getUploadUrl", true, request -> {
            request.addParam("callId", callId);
            request.addParam("https", useHttps);
            request.addParam("token", token);
            request.addParam("fileType", fileType);
            request.addParam("contentType", contentType);
            request.addParam("fileName", fileName);
        }, ResultBase.one(Result<GetUploadUrlResult>::new, GetUploadUrlResult.class));
    }

    /** Puts the file to its upload URL; the future ends with the reply (2xx) or fails. */
    public static ListenableFuture<NetTask.HttpResponse> upload(final GetUploadUrlResult url, final NetworkFile.AttachmentFile file) {
        final SettableFuture<NetTask.HttpResponse> future = SettableFuture.create();
        new PromisedTask<Void, Void, NetTask.HttpResponse>() {
            @Override
            public NetTask.HttpResponse doWork(Void param) throws TaskError {
                final NetTask.HttpResponse response;
                try {
                    response = new NetTask.PutTask(new File(file.path != null ? file.path : file.filePath))
                            .execute2(new ApiRequest(url.getUploadUrl())).get2();
                } catch (Exception e) {
                    throw new TaskError(e).withCode(NetTask.ErrorCode.connectFail.getCode());
                }
                if (response.statusCode / 100 != 2) {
                    throw new TaskError().withCode(response.statusCode);
                }
                return response;
            }

            @Override
            public void complete(NetTask.HttpResponse response) {
                super.complete(response);
                future.set(response);
            }

            @Override
            public void onError(TaskError error) {
                future.setException(error);
            }
        }.execute2(null);
        return future;
    }
}
