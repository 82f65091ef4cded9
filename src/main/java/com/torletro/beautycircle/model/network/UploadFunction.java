/*
 * Maps each UploadFileInfo from an upload response to an UploadTask. It builds the PUT request
 * with its cache key and headers and works out the byte range for a part of a multi-part upload.
 * It also holds the executor and callback that UploadTask later reads through its function field.
 */
package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.model.Cloud;
import com.google.common.base.Function;
import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

class UploadFunction implements Function<Cloud.UploadFileInfo, PromisedTask<ApiRequest, Float, NetTask.HttpResponse>> {
    final Cloud.UploadFileResponse response;
    /**
     * Executor that each UploadTask queues its PUT on.
     */
    final ExecutorService service;
    /**
     * May be null; UploadTask checks it before calling it after each non-4xx completion.
     */
    final CloudTasks.UploadCallback callback;

    public UploadFunction(Cloud.UploadFileResponse response, ExecutorService service, CloudTasks.UploadCallback callback) {
        this.response = response;
        this.service = service;
        this.callback = callback;
    }

    @Override
    public PromisedTask<ApiRequest, Float, NetTask.HttpResponse> apply(@NonNull Cloud.UploadFileInfo file) {
        // Caching is on only when cachePrefix is non-empty; the persisted key is cachePrefix plus
        // uploadFile/ plus the upload URL, and UploadTask looks it up to skip files already sent.
        ApiRequest req = new ApiRequest.Builder(file.upload)
                .cacheEnabled(!TextUtils.isEmpty(response.cachePrefix))
                .cacheKey(response.cachePrefix + "uploadFile/" + file.upload)
                .persistCache(true)
                .build();
        AbstractMap<String, String> headers = new Model.JSONMap<>();
        // With no headers from the server, a public-read ACL and the file's content type are sent;
        // otherwise the given headers are copied unchanged and neither default is added.
        if (file.headers == null || file.headers.isEmpty()) {
            headers.put("x-amz-acl", "public-read");
            headers.put("Content-Type", file.contentType);
        } else {
            for (Map.Entry<String, String> header : file.headers.entrySet()) {
                headers.put(header.getKey(), header.getValue());
            }
        }
        req.setHeaders(headers);
        long longOffset = 0;
        long putSize = 0;
        // Multi-part uploads send the file in parts of 5 MiB
        if (file.uploadId != null && file.partNumber != null && file.fileSize != null) {
            // Part numbers start at 1: part 3 of a 12,000,000-byte file starts at 2 * 5242880 =
            // 10485760 and sends min(5242880, 1514240) = 1514240 bytes. Anything that is not a
            // part keeps offset 0 and length 0.
            longOffset = (file.partNumber - 1) * 5242880L;
            putSize = Math.min(5242880L, file.fileSize - longOffset);
        }
        return new UploadTask(this, file.file, longOffset, putSize, req, file);
    }
}
