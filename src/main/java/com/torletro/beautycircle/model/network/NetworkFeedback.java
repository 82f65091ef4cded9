package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Feedback to the app's makers: what is sent (FeedbackData, with attached files) to the feedback
 * server of a product (FeedbackConfig).
 */
public final class NetworkFeedback {

    /** Where and as what feedback is sent: the server's URI, the product and the app's build. */
    public static class FeedbackConfig implements Serializable {
        public String apiUri;
        public String product;
        public String appName;
        public String build;
        public String url;
        /** Files, or folders whose files (logs), go along with the feedback; null or empty for none. */
        public java.util.List<String> attachmentPath;
        /** Whether the app's log is attached. */
        public boolean bNeedLog;
    }

    /** One piece of feedback. */
    public static class FeedbackData extends Model {
        public String product;
        public String appName;
        public String version;
        public String platform = "Android";
        public String osVersion;
        public String model;
        public String locale;
        public String description;
        public String email;
        public Integer rating;
        public ArrayList<String> extraFiles;
        public ArrayList<NetworkFile.AttachmentFile> attachments;
    }

    /** The server's answer: status "OK" when the feedback was taken. */
    public static class FeedbackResult extends Model {
        public String status;
        public String id;
    }

    private NetworkFeedback() {
    }

    /** Sends the feedback (its attachments as file parts) to apiUri. */
    public static PromisedTask<?, ?, FeedbackResult> sendFeedback(final String apiUri, final FeedbackData data) {
        return new PromisedTask<Void, Void, ApiRequest>() {
            @Override
            public ApiRequest doWork(Void ignored) {
                final ApiRequest request = new ApiRequest(apiUri);
                request.addParam("feedback", data.toString());
                if (data.attachments != null) {
                    for (NetworkFile.AttachmentFile file : data.attachments) {
                        request.addFile("attachments", new java.io.File(file.filePath), file.fileName, file.mimeType);
                    }
                }
                return request;
            }
        }.execute2(null)
                .setNext(NetTask.postNoRetry())
                .setNext(FeatureFlags.extractBody())
                .setNext(new PromisedTask<String, Void, FeedbackResult>() {
                    @Override
                    public FeedbackResult doWork(String body) {
                        return Model.parseFromJSON(FeedbackResult.class, body);
                    }
                });
    }
}
