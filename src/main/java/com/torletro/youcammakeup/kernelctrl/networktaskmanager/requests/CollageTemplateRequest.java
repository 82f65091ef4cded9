/*
 * Fetches the collage templates for one (template id, event id, brand id) set and keeps each
 * answer as a JSON file in the app's files folder, with its fetch time stored in preferences under
 * the same key. request makes the call through Factory and saves the answer before it switches to
 * the main thread, where it tells the completion and the optional callback. isUpdateRequired,
 * getDownloadedTemplates and getLastModifiedDate read that store back through the same keyOf and
 * fileOf mapping, and deleteDownloadContent empties it. ByGuidsRequest and ByBrandRequest share
 * requestTemplates, which calls the same URL but parses the answer into generic Template objects
 * and stores nothing.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.appinfo.PfCommons;
import app.response.CollageTemplatesResponse;
import app.response.GsonBaseResponse;
import app.util.PreferencesWrapper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

/**
 * The collage templates of a look's template id (or of an event, or of a brand): asked from the
 * server, kept as downloaded content (one file per id/event/brand) and asked again once a day or
 * after an app update.
 */
public final class CollageTemplateRequest {
    private static final String TAG = "CollageTemplateRequest";
    /**
     * One day is 86,400,000 ms. A kept answer whose fetch time is at least this far from now, in
     * either direction, counts as stale.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(1L);
    /**
     * This preference key holds the app version from the most recent save. There is one such value
     * for every key, and each save writes it.
     */
    private static final String KEY_VERSION = "appVersion";

    /** Told on the main thread when the templates of a request are in (response null: failed). */
    public interface TemplateCallback {
        /**
         * lastFetchedId and lastCollectionId are the collageTemplateId and eventId given to
         * request, so the receiver can match an answer to the request that made it.
         */
        void onTemplatesLoaded(long lastFetchedId, String lastCollectionId, @Nullable TemplateResponse response);
    }

    /** The templates the server gave for one id/event/brand. */
    public static final class TemplateResponse {
        /**
         * Never null. A missing list in the answer becomes an empty list.
         */
        public final List<CollageTemplatesResponse.CollageTemplate> templates;

        TemplateResponse(@Nullable List<CollageTemplatesResponse.CollageTemplate> templates) {
            this.templates = templates != null ? templates : Collections.<CollageTemplatesResponse.CollageTemplate>emptyList();
        }
    }

    private CollageTemplateRequest() {
    }

    public static void request(long collageTemplateId, String eventId, String brandId, @Nullable TemplateCallback callback,
                               @NonNull ConsultationModeUnit.CompletionCallback completion) {
        // The key is worked out once, outside the lambdas, so the save and the error log both use
        // the same name for this request.
        final String key = keyOf(collageTemplateId, eventId, brandId);
        // onProgress is called before the call is submitted. Both the success path and the failure
        // path below end with onCompleted.
        completion.onProgress();
        Factory.submit(Factory.create(new NetworkRequestProvider(() -> {
            ApiRequest request = new ApiRequest(YMKNetworkAPI.getCollageTemplatesUrl());
            YMKNetworkAPI.addContextParams(request, NetworkTaskHelper.currentContext());
            request.addParam("templateId", collageTemplateId);
            if (!TextUtils.isEmpty(eventId)) request.addParam("eventId", eventId);
            if (!TextUtils.isEmpty(brandId)) request.addParam("brandId", brandId);
            return request;
        }), new ResponseConverter.GsonResponseConverter<>(GsonBaseResponse.gson, new TypeToken<CollageTemplatesResponse>() {})))
                .map(response -> {
                    // save can throw IOException. When it does, the map fails and the error branch
                    // runs, so the callback gets null even though the server answered.
                    save(key, response);
                    return new TemplateResponse(response.templates);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // onCompleted is called before the callback on both paths. A null callback
                    // means only the completion is told.
                    completion.onCompleted();
                    if (callback != null) callback.onTemplatesLoaded(collageTemplateId, eventId, response);
                }, e -> {
                    Log.errorThrowable(TAG, "request " + key, e);
                    completion.onCompleted();
                    if (callback != null) callback.onTemplatesLoaded(collageTemplateId, eventId, null);
                });
    }

    /** True when the templates of the id/event/brand were never kept, are a day old or older, or came before an app update. */
    public static boolean isUpdateRequired(long collageTemplateId, String eventId, String brandId) {
        String key = keyOf(collageTemplateId, eventId, brandId);
        // -1 is the marker for "never saved", which is why the first test below checks for it.
        long fetched = preferences().getLong(key, -1L);
        // Any one of these is enough. A stored time without its file, or with a different app
        // version, still calls for a fetch. Math.abs also counts a clock that moved back by a day
        // or more. For example, a fetch at 10:00 checked at 09:59 the next day is 23h59m old, so
        // on that test alone no update is needed.
        return fetched == -1L
                || !fileOf(key).isFile()
                || !Globals.getAppVersion().equals(preferences().getString(KEY_VERSION, ""))
                || Math.abs(System.currentTimeMillis() - fetched) >= UPDATE_INTERVAL;
    }

    /** The kept templates of the id/event/brand (empty when none are kept). */
    @NonNull
    public static List<CollageTemplatesResponse.CollageTemplate> getDownloadedTemplates(long collageTemplateId, String eventId, String brandId) {
        File file = fileOf(keyOf(collageTemplateId, eventId, brandId));
        // A missing file gives an empty list without trying to read or log.
        if (!file.isFile()) return Collections.emptyList();
        try {
            // The whole file is read as UTF-8 and parsed. A read or parse error is logged and
            // treated the same as no templates.
            CollageTemplatesResponse response = GsonBaseResponse.gson.fromJson(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), CollageTemplatesResponse.class);
            return response != null && response.templates != null ? response.templates : Collections.<CollageTemplatesResponse.CollageTemplate>emptyList();
        } catch (IOException | RuntimeException e) {
            Log.errorThrowable(TAG, "read " + file, e);
            return Collections.emptyList();
        }
    }

    /** Drops every kept template list and when it was asked. */
    public static void deleteDownloadContent() {
        // listFiles returns null when the folder does not exist, and the loop is then skipped. A
        // file that cannot be deleted only logs a warning and the loop carries on.
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) Log.warn(TAG, "can't delete " + file);
            }
        }
        // Clearing the preferences also removes the stored app version, so after this call
        // isUpdateRequired is true for every key.
        preferences().clearAndCommit();
    }

    /**
     * synchronized on the class, so two answers saved at once cannot interleave their file and
     * preference writes. The file is written first. A failed write throws before the fetch time is
     * recorded.
     */
    private static synchronized void save(String key, CollageTemplatesResponse response) throws IOException {
        File folder = folder();
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("can't make " + folder);
        // The parsed answer is written back out as JSON, and getDownloadedTemplates reads it with
        // the same gson.
        Files.write(fileOf(key).toPath(), GsonBaseResponse.gson.toJson(response).getBytes(StandardCharsets.UTF_8));
        preferences().setLong(key, System.currentTimeMillis());
        preferences().setString(KEY_VERSION, Globals.getAppVersion());
    }

    private static String keyOf(long collageTemplateId, String eventId, String brandId) {
        // A null event or brand becomes empty, so null and "" share one key. For example, id 42,
        // event "ev" and brand null give "template_42_ev_".
        return "template_" + collageTemplateId + "_" + (eventId != null ? eventId : "") + "_" + (brandId != null ? brandId : "");
    }

    private static File folder() {
        return new File(PfCommons.getAppContext().getFilesDir(), "collage_templates");
    }

    private static File fileOf(String key) {
        // Every character other than a letter, a digit, "_", "." or "-" becomes "_". For example,
        // "template_42_a/b_" maps to the file template_42_a_b_.json.
        return new File(folder(), key.replaceAll("[^A-Za-z0-9_.-]", "_") + ".json");
    }

    private static PreferencesWrapper preferences() {
        // A new wrapper is made on each call, always over the same store named by TAG.
        return new PreferencesWrapper(TAG);
    }

    /** When the templates of the id/event/brand were last asked for (ms); 0 when never. */
    public static long getLastModifiedDate(long collageTemplateId, String eventId, String brandId) {
        // The default is 0, and the max also turns any negative stored value into 0.
        return Math.max(0L, preferences().getLong(keyOf(collageTemplateId, eventId, brandId), 0L));
    }

    /** Asks the server for the collage templates as generic templates (guid, type, package). */
    private static io.reactivex.Single<java.util.Collection<app.eventtemplate.Template>> requestTemplates(final java.util.Map<String, Object> params) {
        return Factory.submit(Factory.create(new NetworkRequestProvider(() -> {
            ApiRequest request = new ApiRequest(YMKNetworkAPI.getCollageTemplatesUrl());
            YMKNetworkAPI.addContextParams(request, NetworkTaskHelper.currentContext());
            // The parameters go on in the map's iteration order, which is insertion order for the
            // LinkedHashMap both callers pass.
            for (java.util.Map.Entry<String, Object> param : params.entrySet()) {
                request.addParam(param.getKey(), param.getValue());
            }
            return request;
        }), body -> {
            java.util.List<app.eventtemplate.Template> templates = new java.util.ArrayList<>();
            try {
                // The body must be a JSON object. A missing "templates" array gives an empty list,
                // and bad JSON fails the Single with IllegalStateException.
                org.json.JSONArray array = new org.json.JSONObject(body).optJSONArray("templates");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        templates.add(new app.eventtemplate.Template(array.getJSONObject(i)));
                    }
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException("bad templates answer", e);
            }
            return templates;
        }));
    }

    /** The templates with these guids, for a brand. */
    public static final class ByGuidsRequest {
        private final List<String> guids;
        private final String brandId;

        public ByGuidsRequest(List<String> guids, String brandId) {
            this.guids = guids;
            this.brandId = brandId;
        }

        public io.reactivex.Single<java.util.Collection<app.eventtemplate.Template>> send() {
            java.util.Map<String, Object> params = new java.util.LinkedHashMap<>();
            // The guids are sent as one comma-joined value. For example, ["a","b"] becomes "a,b".
            params.put("guids", TextUtils.join(",", guids));
            if (!TextUtils.isEmpty(brandId)) params.put("brandId", brandId);
            return requestTemplates(params);
        }
    }

    /** A brand's templates (of an id and event), from an offset. */
    public static final class ByBrandRequest {
        private final int offset;
        private final long collageTemplateId;
        private final String eventId;
        private final String brandId;

        public ByBrandRequest(int offset, long collageTemplateId, String eventId, String brandId) {
            this.offset = offset;
            this.collageTemplateId = collageTemplateId;
            this.eventId = eventId;
            this.brandId = brandId;
        }

        public io.reactivex.Single<java.util.Collection<app.eventtemplate.Template>> send() {
            java.util.Map<String, Object> params = new java.util.LinkedHashMap<>();
            // templateId and offset are always sent. eventId and brandId are sent only when they
            // are non-empty.
            params.put("templateId", collageTemplateId);
            params.put("offset", offset);
            if (!TextUtils.isEmpty(eventId)) params.put("eventId", eventId);
            if (!TextUtils.isEmpty(brandId)) params.put("brandId", brandId);
            return requestTemplates(params);
        }
    }
}
