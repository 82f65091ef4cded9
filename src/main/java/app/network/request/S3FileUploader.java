/*
 * Uploads a file as a multipart request and reads back a UrlResponse. createUploadTask picks the
 * region from the current brand setting and calls createUploadTaskForRequest, whose lambda calls
 * buildUploadRequest. That method reads the whole file into memory, adds optional ttl, region,
 * type and project fields, and signs the request with an MD5 digest of the file name, a fresh
 * nonce, the region and the ttl text.
 */
package app.network.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.common.hash.Hashing;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.google.gson.reflect.TypeToken;

import app.net.SneakyThrow;
import app.response.GsonBaseResponse;
import app.response.UrlResponse;

import java.io.File;
import java.security.SecureRandom;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.RandomStringUtils;

public final class S3FileUploader {

    /**
     * One SecureRandom shared by all nonce generation.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    public static RequestProvider createUploadTask(@NonNull File file, int ttl, boolean permanent, @NonNull String project, @NonNull String contentType) {
        // The region is read once, when the task is created, and captured as a string, so later
        // brand changes do not affect this task.
        String region = ConsultationModeUnit.getCurrentBrandSetting().getS3Region();
        return createUploadTaskForRequest(file, ttl, region, permanent, project, contentType);
    }

    /**
     * Concatenates the four arguments in order plus a fixed suffix, hashes the bytes with Guava's
     * MD5 and returns lowercase hex text. Changing the order or the suffix changes every
     * signature.
     */
    public static String computeSignature(@NonNull String fileName, @NonNull String nonce, @NonNull String project, @NonNull String contentType) {
        String params = fileName + nonce + project + contentType + "SIGNING_SECRET_PLACEHOLDER";
        String s = "";
        try {
            // getBytes uses the platform default charset, so how non-ASCII file names hash depends
            // on the device setting.
            s = Hashing.md5().hashBytes(params.getBytes()).toString();
        } catch (Exception e) {
            // On failure only a log line is written and the empty initial value of s is returned,
            // so buildUploadRequest still goes on to send the request.
            Log.error("UploadFileToS3", "There is a error when MD5 encryption executes");
        }
        return s;
    }

    public static ApiRequest buildUploadRequest(File file, boolean permanent, int ttl, String source, String project, String contentType) {
        ApiRequest r = new ApiRequest(YMKNetworkAPI.uploadFileUrl());
        r.setContentType("multipart/form-data");

        // The nonce is created once and used both inside the signature and as its own parameter,
        // so both carry the same value.
        final String nonce = createNonce();
        try {
            YMKNetworkAPI.addBaseParameters(r);
            // readFileToByteArray loads the entire file into memory. If the file cannot be read,
            // the exception is thrown here and rethrown below through SneakyThrow.
            r.addFile("file", FileUtils.readFileToByteArray(file), "application/octet-stream", file.getName());
            if (!permanent) {
                r.addParam("ttl", ttl);
            }

            if (!TextUtils.isEmpty(source)) {
                r.addParam("region", source);
            }

            // The signature covers the ttl only for files that expire
            String tempFileName = file.getName();
            // For example, permanent false with ttl 3600 sends ttl=3600 and signs over "3600".
            // Permanent true sends no ttl and signs over an empty string.
            String ttlValue = permanent ? "" : String.valueOf(ttl);
            // Arguments go in by position: source fills the third slot of computeSignature and the
            // ttl text fills the fourth.
            r.addParam("signature", computeSignature(tempFileName, nonce, source, ttlValue));
            r.addParam("nonce", nonce);

            if (!TextUtils.isEmpty(project)) {
                // The project argument is sent under the name type, and contentType is sent under
                // the name project.
                r.addParam("type", project);
            }
            if (!TextUtils.isEmpty(contentType)) {
                r.addParam("project", contentType);
            }
        } catch (Throwable e) {
            throw SneakyThrow.rethrow(e);
        }

        // Logs only the URL, not the parameters or the file.
        Log.debug("UploadFileToS3", "upload to S3 url=" + r.getUrl());
        return r;
    }

    public static String createNonce() {
        // Produces ten letters-only characters (letters true, numbers false) drawn from
        // NONCE_RANDOM. A start and end of 0 leave the character range to the library default.
        return RandomStringUtils.random(10, 0, 0, true, false, null, NONCE_RANDOM);
    }

    public static RequestProvider createUploadTaskForRequest(@NonNull File file, int ttl, @NonNull String region, boolean permanent, @NonNull String project, @NonNull String contentType) {
        // The lambda reorders the arguments to match buildUploadRequest, which takes permanent
        // before ttl and receives region as source.
        return new NetworkRequestProvider(() -> buildUploadRequest(file, permanent, ttl, region, project, contentType));
    }

    public static ResponseConverter<UrlResponse> uploadResponseParser() {
        return new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<UrlResponse>() {
        });
    }
}
