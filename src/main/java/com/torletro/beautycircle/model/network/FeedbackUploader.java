/*
 * Gathers feedback data and uploads its attachment files with HTTP PUT, exposing the results as
 * Guava ListenableFutures. prepareFeedback fills the feedback field, and uploadAttachments needs
 * that field set first: when feedback is null it returns a future that has already failed. Each
 * existing attachment file gets its own PutTask, and all of them share one ApiRequest and its
 * headers. Their futures are merged into a single list future.
 */
package com.torletro.beautycircle.model.network;

import android.text.TextUtils;

import com.torletro.beautycircle.controller.activity.PreviewFeedbackActivity;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.CollectionUtils;

@FieldsAreNullableByDefault
public class FeedbackUploader {
    /**
     * Stays null until prepareFeedback runs or a caller assigns it; config is set only through the
     * constructor.
     */
    public NetworkFeedback.FeedbackData feedback;
    public NetworkFeedback.FeedbackConfig config;

    public FeedbackUploader(NetworkFeedback.FeedbackConfig config) {
        this.config = config;
    }



    /**
     * Adapts the PromisedTask callback style to a SettableFuture: a result completes the future
     * with the response, and an error completes it exceptionally with the TaskError.
     */
    public static ListenableFuture<NetTask.HttpResponse> uploadFile(File file, ApiRequest apiRequest) {
        final SettableFuture<NetTask.HttpResponse> future = SettableFuture.create();
        new NetTask.PutTask(file).execute2(apiRequest).chainTo(new PromisedTask.ResultTask<NetTask.HttpResponse>() {
            @Override
            public void onResult(NetTask.HttpResponse response) {
                future.set(response);
            }

            @Override
            public void onError(PromisedTask.TaskError taskError) {
                future.setException(taskError);
            }
        });
        return future;
    }

    public ListenableFuture<List<NetTask.HttpResponse>> uploadAttachments(final String apiUri) {
        SettableFuture<List<NetTask.HttpResponse>> future = SettableFuture.create();
        // Fails the returned future immediately, instead of completing it with an empty list, when
        // there is no feedback, no URI or no attachment.
        if (feedback == null || TextUtils.isEmpty(apiUri) || CollectionUtils.isEmpty(feedback.attachments)) {
            future.setException(new Throwable("mParam, mParam.attachment or apiUri is empty."));
            return future;
        }
        final Collection<ListenableFuture<NetTask.HttpResponse>> futures = new ArrayList<>();
        ApiRequest apiRequest = new ApiRequest(apiUri);
        Map<String, String> map = new HashMap<>();
        // Headers are set once on the shared request, so every attachment is sent with the
        // public-read ACL and the zip content type.
        map.put("x-amz-acl", "public-read");
        map.put("Content-Type", "application/zip");
        apiRequest.setHeaders(map);
        for (NetworkFile.AttachmentFile attachment : feedback.attachments) {
            File file = new File(attachment.path);
            // Attachments whose path does not exist are skipped without error; if none exist, the
            // combined future completes with an empty list.
            if (file.exists()) {
                Log.debug("NetworkAutoFeedback", "Start UploadFile");
                DoNetworkManager.getInstance().log("NetworkAutoFeedback", "Start UploadFile");
                futures.add(uploadFile(file, apiRequest));
            }
        }
        return combineResults(futures);
    }

    public static ListenableFuture<List<NetTask.HttpResponse>> combineResults(Iterable<ListenableFuture<NetTask.HttpResponse>> futureList) {
        // successfulAsList keeps input order and never fails as a whole: an upload that fails or
        // is cancelled appears as a null entry in the resulting list.
        return Futures.successfulAsList(futureList);
    }

    public NetworkFeedback.FeedbackData getFeedback() {
        return feedback;
    }

    public void prepareFeedback() {
        // Uses default feedback options together with this uploader's config and replaces any
        // feedback built earlier.
        feedback = PreviewFeedbackActivity.createFeedbackData(new PreviewFeedbackActivity.FeedbackOptions.Builder().build(), this.config);
    }
}
