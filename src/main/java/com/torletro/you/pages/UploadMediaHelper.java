/*
 * start hands the whole job to a background executor. The executor reads the image file into
 * memory and PUTs it, then builds a small JPEG copy and PUTs that under a small_ name. Each
 * outcome goes through report, which posts to the main thread, stores it in resultType and calls
 * the callback, so callers see results there in the order they happened. A failed step ends the
 * job, so the small copy is sent only after the full photo was accepted.
 */
package com.torletro.you.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.torletro.you.pages.photoimport.ImageItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import app.db.AppContext;
import app.social.api.ChatSession;

/**
 * Sends a photo of a chat to the chat module's upload URL ({upload url}/{chat id}/{file name}),
 * off the main thread: step 1 the photo, step 2 its small copy (small_{file name}). The callback
 * hears each step on the main thread; getResultType tells how the last one went.
 */
public class UploadMediaHelper {

    public interface UploadCallback {
        void onStep1Finished(UploadMediaHelper helper);

        void onStep2Finished(UploadMediaHelper helper);

        void onUploadProgress(UploadMediaHelper helper);

        void onUploadFinished(UploadMediaHelper helper);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Longest side of the small copy, in pixels; smaller photos keep their size.
     */
    private static final int SMALL_SIZE = 256;

    private final String chatId;
    private final ImageItem imageItem;
    /**
     * Read on the main thread as each report runs, so a callback set after start still hears the
     * steps reported later.
     */
    private UploadCallback callback;
    /**
     * Written on the main thread and read from any thread; null until the first report arrives.
     */
    private volatile UploadUtils.UploadResultType resultType;

    public UploadMediaHelper(String chatId, ImageItem imageItem) {
        this.chatId = chatId;
        this.imageItem = imageItem;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public UploadUtils.UploadResultType getResultType() {
        return resultType;
    }

    public void start() {
        AppContext.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String name = imageItem.getName();
                byte[] photo;
                try {
                    // A file that can't be read counts as a failed first step, the same as a
                    // refused upload.
                    photo = Files.readAllBytes(new java.io.File(imageItem.getFilePath()).toPath());
                } catch (IOException e) {
                    photo = null;
                }
                if (photo == null || !put(name, photo)) {
                    report(UploadUtils.UploadResultType.STEP_1_FAIL);
                    return;
                }
                report(UploadUtils.UploadResultType.STEP_1_SUCCESS);
                // Works on the bytes already in memory, so the file is read only once.
                byte[] small = smallCopy(photo);
                if (small == null || !put("small_" + name, small)) {
                    report(UploadUtils.UploadResultType.STEP_2_SMALL_FAIL);
                    return;
                }
                report(UploadUtils.UploadResultType.STEP_3_SUCCESS);
            }
        });
    }

    /**
     * A failed step is told to its step callback alone; step 1 done to both it and onUploadFinished
     * (which goes on), and the whole upload done to onUploadFinished.
     */
    private void report(final UploadUtils.UploadResultType type) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Set before the callback check, so getResultType is right even when there is no
                // callback.
                resultType = type;
                if (callback == null) {
                    return;
                }
                if (type == UploadUtils.UploadResultType.STEP_2_SMALL_FAIL) {
                    callback.onStep2Finished(UploadMediaHelper.this);
                    return;
                }
                if (type != UploadUtils.UploadResultType.STEP_3_SUCCESS) {
                    callback.onStep1Finished(UploadMediaHelper.this);
                }
                if (type != UploadUtils.UploadResultType.STEP_1_FAIL) {
                    callback.onUploadFinished(UploadMediaHelper.this);
                }
            }
        });
    }

    private static byte[] smallCopy(byte[] photo) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        if (bitmap == null) {
            return null;
        }
        // Example: 1024 x 768 gives scale 256/1024 = 0.25 and a 256 x 192 copy, while 200 x 100
        // gives min(1, 1.28) = 1, so a small photo is not enlarged.
        float scale = Math.min(1f, (float) SMALL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Math.max keeps each side at least one pixel: for 10000 x 1 the height would otherwise
        // round from 0.0256 to 0.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The copy is JPEG at quality 90, whatever format the photo had.
        small.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private boolean put(String name, byte[] data) {
        String uploadUrl = ChatSession.getConfigValue(ChatSession.urlSection, ChatSession.uploadUrlKey);
        // With no upload URL configured, the step fails and no request is made.
        if (uploadUrl == null) {
            return false;
        }
        try {
            // Both path parts are form-encoded, so a space becomes + and a slash becomes %2F.
            HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl + "/" + URLEncoder.encode(chatId, "UTF-8")
                    + "/" + URLEncoder.encode(name, "UTF-8")).openConnection();
            try {
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
                // Only HTTP 200 counts as done; any other status, or an IOException, returns
                // false.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                // disconnect runs even when the write or the status read throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
