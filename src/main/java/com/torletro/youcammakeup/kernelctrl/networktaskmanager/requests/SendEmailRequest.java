/*
 * Carries the details of a mail, gathered through Builder into an EmailContent, and turns them
 * into a send-message request whose reply is returned as a raw string. A caller creates a Builder
 * with the address, brand and photo URL, optionally sets the flag, SMTP server and SKUs, calls
 * build, and passes the result to createTask.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import androidx.annotation.NonNull;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ApiRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import org.json.JSONArray;

/**
 * Mails a photo (a look, a collage) to a customer for a brand: the address, the brand, the photo's
 * URL, the products shown and whether the customer wants the brand's news.
 */
public final class SendEmailRequest {

    /**
     * What one mail carries. mailId is the address it goes to, mailType the URL of the photo.
     */
    public static final class EmailContent {
        public final String mailId;
        public final String brandId;
        public final String mailType;
        public final boolean receiveFlag;
        public final String smtpServer;
        public final JSONArray skus;

        /**
         * Each field is copied from the builder at build time. skus keeps the same JSONArray
         * object, so changes to that array after build also show up here.
         */
        public EmailContent(Builder builder) {
            mailId = builder.email;
            brandId = builder.brandId;
            mailType = builder.photoUrl;
            receiveFlag = builder.receiveFlag;
            smtpServer = builder.smtpServer;
            skus = builder.skus;
        }

        @NonNull
        @Override
        public String toString() {
            // Only the address, the brand and mailType are printed. The flag, the server and the
            // SKUs are left out.
            return "EmailContent{" + mailId + ", " + brandId + ", " + mailType + "}";
        }
    }

    public static final class Builder {
        public final String email;
        public final String brandId;
        public final String photoUrl;
        public boolean receiveFlag;
        /**
         * These defaults let buildRequest always send a value. setSmtpServer and skus map a null
         * argument back to these same defaults.
         */
        public String smtpServer = "";
        public JSONArray skus = new JSONArray();

        public Builder(String email, String brandId, String photoUrl) {
            this.email = email;
            this.brandId = brandId;
            this.photoUrl = photoUrl;
        }

        public Builder setReceiveFlag(boolean receiveFlag) {
            this.receiveFlag = receiveFlag;
            return this;
        }

        /**
         * This is another name for setReceiveFlag, with the same effect.
         */
        public Builder receiveFlag(boolean receiveFlag) {
            return setReceiveFlag(receiveFlag);
        }

        public Builder setSmtpServer(String smtpServer) {
            this.smtpServer = smtpServer == null ? "" : smtpServer;
            return this;
        }

        public Builder skus(JSONArray skus) {
            this.skus = skus == null ? new JSONArray() : skus;
            return this;
        }

        public EmailContent build() {
            return new EmailContent(this);
        }
    }

    private SendEmailRequest() {
    }

    public static ApiRequest buildRequest(EmailContent content) {
        ApiRequest request = new ApiRequest(YMKNetworkAPI.getSendMessageUrl());
        YMKNetworkAPI.addBasicParameters(request);
        request.addParameter("email", content.mailId);
        request.addParameter("brandId", content.brandId);
        request.addParameter("photoUrl", content.mailType);
        // The flag is sent as "true" or "false". The SKUs are sent as JSON text, which is "[]"
        // when none were set.
        request.addParameter("receiveFlag", String.valueOf(content.receiveFlag));
        request.addParameter("smtpServer", content.smtpServer);
        request.addParameter("skus", content.skus.toString());
        return request;
    }

    public static RequestProvider createTask(@NonNull EmailContent content) {
        // The request is built when the provider runs it, from the content captured here.
        return new NetworkRequestProvider(() -> buildRequest(content));
    }

    /**
     * The body is handed back as it came.
     */
    public static ResponseConverter<String> responseParser() {
        // No parsing is done here, so any meaning in the reply is left to the caller.
        return new ResponseConverter.StringConverter();
    }
}
