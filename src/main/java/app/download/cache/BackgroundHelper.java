/*
 * Refreshes the stored list of background templates from the network. getTask runs loadMetadata on
 * the IO scheduler and shares one run among its callers. loadMetadata skips the network cache when
 * the app language has changed since the last success. The promote list gives the template ids in
 * display order; their metadata is fetched in batches and sorted back into that order, and the
 * result replaces every row of the background metadata table. The saved language and the shared
 * task reference are the state kept between calls.
 */
package app.download.cache;

import app.content.dao.CursorUtils;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.database2.DatabaseTable;
import app.ids.YmkDatabase;
import app.response.ContentListResponse;
import app.response.TemplateListResponse3;
import app.util.CollectionUtils;
import app.util.PreferencesWrapper;

import background.BackgroundMetadata;
import background.BackgroundMetadataDao;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.Log;

import checks.Preconditions2;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;

import json.GsonHelper;

public class BackgroundHelper {
    private static final String TAG = "BackgroundHelper";
    /**
     * Holds the language code of the last completed refresh under the key BackgroundLanguage.
     */
    public static final PreferencesWrapper preferences = new PreferencesWrapper(
            DatabaseSharedPreferences.getInstance("BackgroundHelper")
    );
    /**
     * The refresh now in progress, or null. getTask sets it and clearTask empties it when that run
     * ends.
     */
    public static final AtomicReference<Completable> cachedTask = new AtomicReference<>();

    /**
     * Converts the templates to rows and writes them in one transaction. When no writable database
     * is available, nothing is saved and no error is raised.
     */
    public static void saveMetadata(@NonNull List<TemplateListResponse3.Template> templates) {
        Objects.requireNonNull(templates);
        final List<BackgroundMetadata> metadata = toMetadataList(templates);
        final SQLiteDatabase db = YmkDatabase.getWritableDatabase();
        if (null != db) {
            CursorUtils.runInTransaction(db, () -> writeToDatabase(db, metadata));
        }
    }

    /**
     * Deletes every old row before inserting the new ones, so templates the server no longer
     * returns disappear as well.
     */
    public static void writeToDatabase(SQLiteDatabase db, List<BackgroundMetadata> metadata) {
        final DatabaseTable dao = BackgroundMetadataDao.INSTANCE;
        dao.deleteAll(db);
        dao.insertAll(db, metadata);
    }

    /**
     * Collects content GUIDs in response order and skips repeats, so a, b, a gives [a, b]. A null
     * response, a null result or empty contents gives an empty list. Repeats must be removed
     * because the explicit ordering built from these ids rejects duplicate values.
     */
    public static List<String> extractIds(ContentListResponse response) throws Exception {
        final List<String> ids = new LinkedList<>();
        if (response != null &&
                response.getResult() != null &&
                !CollectionUtils.isEmpty(response.getResult().getContents())) {

            for (ContentListResponse.ContentItem contentItem : response.getResult().getContents()) {
                if (ids.contains(contentItem.getGuid())) {
                    continue;
                }
                ids.add(contentItem.getGuid());
            }
        }
        return ids;
    }

    /**
     * Sorts in place by each template's position in ids. A template whose GUID is not in ids makes
     * the explicit ordering throw, which fails the refresh.
     */
    public static List<TemplateListResponse3.Template> sortByOrder(final List<String> ids, List<TemplateListResponse3.Template> templates) throws Exception {
        Collections.sort(templates, Ordering.explicit(ids).onResultOf(BackgroundHelper::getSortKey));
        return templates;
    }

    // Metadata is requested in batches of 30 ids, then put back into the promoted order
    public static Single<List<TemplateListResponse3.Template>> fetchMetadataBatches(final List<String> ids) throws Exception {
        // For example, 65 ids make three requests of 30, 30 and 5. The batch results can arrive in
        // any order, which is why the combined list is sorted again.
        return Observable.fromIterable(Lists.partition(ids, 30))
                .flatMapSingle(Factory::getTemplateMetadata)
                .flatMapIterable(TemplateListResponse3::getTemplates)
                .toList()
                .map((List<TemplateListResponse3.Template> t) -> sortByOrder(ids, t));
    }

    /**
     * Saves the templates synchronously inside the chain and then reports completion.
     */
    public static CompletableSource onMetadataFetched(List<TemplateListResponse3.Template> templates) throws Exception {
        Log.debug(TAG, "get background metadata success");
        saveMetadata(templates);
        return Completable.complete();
    }

    /**
     * Bypasses the cache when the current language code differs from the stored one, for example
     * stored en and current fr. The new code is stored only after the whole chain completes, so
     * after a failed run the next refresh again skips the cache.
     */
    public static CompletableSource loadMetadata() throws Exception {
        final String language = Value.getLanguageCode();
        return createPromoteTask(!TextUtils.equals(language, preferences.getString("BackgroundLanguage", "")))
                .doOnComplete(() -> saveLanguage(language));
    }

    /**
     * Builds the chain: fetch the background promote list (cache allowed unless ignoreCache),
     * extract the ids, fetch and order the metadata, then save it. An error at any step ends the
     * Completable with that error.
     */
    @WorkerThread
    public static Completable createPromoteTask(boolean ignoreCache) {
        return new Factory
                .GetPromoteItemsTaskBuilder(
                NetworkTaskHelper.getInstance(),
                Factory.GetPromoteItemsTaskBuilder.Type.BACKGROUND,
                "2.0")
                .setCacheEnabled(!ignoreCache)
                .build()
                .map(BackgroundHelper::extractIds)
                .flatMap(BackgroundHelper::fetchMetadataBatches)
                .flatMapCompletable(BackgroundHelper::onMetadataFetched);
    }

    /**
     * A new task is built on every call, but it is published only when no run is held. The
     * compare-and-set loop retries if another thread changes the reference between the read and
     * the set. cache() lets several subscribers share one execution, and doFinally empties the
     * reference so that a later call starts a fresh run.
     */
    public static Completable getTask() {
        final Completable task = Completable.defer(BackgroundHelper::loadMetadata)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doFinally(BackgroundHelper::clearTask)
                .cache();
        // Callers share the task that is already running, if there is one
        while (true) {
            final Completable previous = cachedTask.get();
            if (null != previous) {
                return previous;
            } else if (cachedTask.compareAndSet(null, task)) {
                return task;
            }
        }
    }

    @NonNull
    public static List<BackgroundMetadata> toMetadataList(@NonNull List<TemplateListResponse3.Template> templates) {
        final List<BackgroundMetadata> ret = new LinkedList<>();
        for (TemplateListResponse3.Template t : templates) {
            final BackgroundMetadata.BackgroundMetadataBuilder metadataBuilder =
                    BackgroundMetadata.builder();
            if (DeviceUtils.isAltRegion() &&
                    !TextUtils.isEmpty(t.getInfo().getAltDownload())) {
                final TemplateListResponse3.TemplateDownload download = GsonHelper.gson.fromJson(t.getInfo().getAltDownload(), TemplateListResponse3.TemplateDownload.class);
                metadataBuilder.setDownloadUrl(download.getDownloadURL())
                        .setDownloadChecksum(download.getDownloadCheckSum())
                        .setDownloadFileSize(download.getDownloadFileSize());
            } else {
                metadataBuilder
                        .setDownloadUrl(t.getDownloadurl())
                        .setDownloadChecksum(t.getDownloadchecksum())
                        .setDownloadFileSize(t.getDownloadFileSize());
            }
            BackgroundMetadata metadata = metadataBuilder
                    .setGuid(t.getGuid())
                    .setName(t.getName())
                    .setUsageType(BackgroundUsageType.as(t.getUsage_type()))
                    .setThumbnail(t.getThumbnail())
                    .setExpiredDate(t.getExpireddate())
                    .setLastModified(t.getLastModified())
                    .setPublishDate(t.getPublishdate())
                    .build();
            ret.add(metadata);
        }
        return ret;
    }

    /**
     * A null template throws here rather than producing a null sort key.
     */
    public static String getSortKey(TemplateListResponse3.Template temp) {
        return Preconditions2.checkNotNull(temp).getGuid();
    }

    /**
     * loadMetadata calls this once the refresh chain has completed.
     */
    public static void saveLanguage(String language) throws Exception {
        preferences.setString("BackgroundLanguage", language);
    }

    /**
     * Called through doFinally, so success, error and disposal all release the shared slot.
     */
    public static void clearTask() throws Exception {
        cachedTask.set(null);
    }
}
