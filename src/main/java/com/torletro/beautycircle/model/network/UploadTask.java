/*
 * Sends one PUT of a file or a byte range of it, as built by UploadFunction, and shapes the
 * outcome for uploadFile. Before queuing, runOnExecutor looks up the request's cache key and, on a
 * hit, completes at once with the cached data; otherwise it queues the PUT on the UploadFunction's
 * executor. While the request runs, onResponseHeaders saves a part's eTag. complete then fails 4xx
 * replies, or sets the body and fires the upload callback.
 */
package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.torletro.beautycircle.model.Cloud;
import com.renvivel.model.Cache;
import com.pf.common.database.CacheStore;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

class UploadTask extends NetTask.PutTask {
    private final UploadFunction function;
    private final ApiRequest apiRequest;
    private final Cloud.UploadFileInfo fileInfo;

    public UploadTask(UploadFunction function, File file, long offset, long length, ApiRequest apiRequest, Cloud.UploadFileInfo fileInfo) {
        super(file, offset, length);
        this.function = function;
        this.apiRequest = apiRequest;
        this.fileInfo = fileInfo;
    }

    @Override
    public synchronized void complete(NetTask.HttpResponse resp) {
        // A 4xx reply becomes an error with a fixed code and the callback is not fired; any other
        // status, 5xx included, completes normally and is checked against 200 later in uploadFile.
        if (resp.statusCode >= 400 && resp.statusCode < 500) {
            Log.errorArgs("[", id, "] Error: ", fileInfo.file,
                    fileInfo.partNumber != null ? "#" + fileInfo.partNumber : "", "; ", resp.statusCode, " ", resp.responseMessage);
            reportError(new PromisedTask.TaskError()
                    .withCode(-2147418111)
                    .withMessage("Client Side Error, Restart: " + resp.statusCode + " " + resp.responseMessage));
        } else {
            // A part of a multi-part upload reports its eTag as the body, any other upload reports "OK"
            resp.body = fileInfo.partNumber != null && !TextUtils.isEmpty(fileInfo.eTag) ? fileInfo.eTag : "OK";

            super.complete(resp);
            if (function.callback != null) {
                function.callback.onComplete();
            }
        }
    }

    @Override
    public void onResponseHeaders(HttpURLConnection resp) {
        // Only parts keep the eTag header; complete then uses it as the response body and
        // uploadFile pairs it with the part number.
        if (fileInfo.partNumber != null) {
            fileInfo.eTag = resp.getHeaderField("eTag");
        }
    }

    @Override
    public void runOnExecutor(Executor executor, ApiRequest request) {
        // A cache entry under the request key is taken as an earlier successful upload: a part's
        // eTag is restored from the cached data and the task completes with HTTP 200 without
        // sending anything. With no entry, a cancelled task does nothing.
        Cache cache = CacheStore.getInstance().get(apiRequest.getCacheKey());
        if (cache != null) {
            Log.errorArgs("[", id, "] Already Uploaded: ", fileInfo.file,
                    fileInfo.partNumber != null ? "#" + fileInfo.partNumber : "");
            if (fileInfo.partNumber != null) {
                fileInfo.eTag = cache.data;
            }

            complete(new NetTask.HttpResponse(HttpURLConnection.HTTP_OK, cache.data));
        } else if (!isCancelled()) {
            Log.errorArgs("[", id, "] Queue: ", fileInfo.file,
                    fileInfo.partNumber != null ? "#" + fileInfo.partNumber : "");
            withOptions(new NetTask.RequestOptions.RequestOptionsBuilder()
                    .setWriteTimeoutMs(0)
                    .build());
            // Both arguments are ignored: the PUT is queued on the executor passed to uploadFile,
            // held by the UploadFunction, with the request UploadFunction built.
            super.runOnExecutor(function.service, apiRequest);
        }
    }
}
