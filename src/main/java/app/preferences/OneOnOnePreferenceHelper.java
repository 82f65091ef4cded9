/*
 * Stores settings for the one-on-one feature in one DatabaseSharedPreferences store, and lists of
 * saved look JSON strings in a second store. Each look list is keyed by plan start time and the
 * signed-in account id. checkCleanResult wipes both stores, and cleanAsync runs that wipe on the
 * AsyncTask thread pool and returns a future of its result.
 */
package app.preferences;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.threading.ThreadChecks;
import app.util.PreferencesWrapper;
import app.util.StringUtils2;

import com.torletro.beautycircle.utility.AccountManager;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OneOnOnePreferenceHelper {
    private static final String SAVE_1_ON_1_LOOK_SERIES = "SAVE_1_ON_1_LOOK_SERIES";

    public static final PreferencesWrapper oneOnOnePreferences =
            new PreferencesWrapper(DatabaseSharedPreferences.getInstance("ONE_ON_ONE"));

    @WorkerThread
    public static boolean checkCleanResult() {
        // Both clears run before the check, so the second store is still cleared even if the first
        // clear reports false.
        boolean hasCleanOneOnOne = oneOnOnePreferences.clearAndCommit();
        boolean hasCleanSavedLook = SavedLookStore.getPreferences().clearAndCommit();
        if (!hasCleanOneOnOne || !hasCleanSavedLook) {
            Log.error("OneOnOnePreferenceHelper", "clean result: oneOnOne=" + hasCleanOneOnOne + "savedLook" + hasCleanSavedLook);
            return false;
        }
        return true;
    }

    public static ListenableFuture<Boolean> cleanAsync() {
        // The same task object is both the runnable handed to the executor and the returned
        // future, so callers see its Boolean result or its exception.
        ListenableFutureTask<Boolean> cleanTask = ListenableFutureTask.create(OneOnOnePreferenceHelper::runClean);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(cleanTask);
        return cleanTask;
    }

    /**
     * Adapts checkCleanResult to the Callable shape that ListenableFutureTask.create needs.
     */
    public static Boolean runClean() throws Exception {
        return checkCleanResult();
    }

    @WorkerThread
    public static int getIntSetting(@NonNull String key, int defaultValue) {
        return oneOnOnePreferences.getInt(key, defaultValue);
    }

    @WorkerThread
    public static String getStringSetting(@NonNull String key, @Nullable String defaultValue) {
        return oneOnOnePreferences.getString(key, defaultValue);
    }

    public static void setIntSetting(@NonNull String key, int value) {
        oneOnOnePreferences.setInt(key, value);
    }

    public static void setStringSetting(@NonNull String key, @Nullable String value) {
        oneOnOnePreferences.setString(key, value);
    }

    public static void removeSetting(String key) {
        oneOnOnePreferences.removeKey(key);
    }

    public static void setSaveSeries(int value) {
        setIntSetting(SAVE_1_ON_1_LOOK_SERIES, value);
    }

    @WorkerThread
    public static int getSaveSeries() {
        // Reads 1 when no series has been saved.
        return getIntSetting(SAVE_1_ON_1_LOOK_SERIES, 1);
    }

    public static final class SavedLookStore {
        public static final PreferencesWrapper savedLookPreferences =
                new PreferencesWrapper(DatabaseSharedPreferences.getInstance("ONE_ON_ONE_SAVED_LOOK"));

        public static PreferencesWrapper getPreferences() {
            return savedLookPreferences;
        }

        @WorkerThread
        public static void addSavedLook(long planStartTime, String json) {
            // Copied because getSavedLooks may return an immutable empty list or a fixed-size
            // Arrays.asList view; add on either would throw UnsupportedOperationException.
            List<String> latestSavedLook = new ArrayList<>(getSavedLooks(planStartTime));
            latestSavedLook.add(json);
            saveLookList(buildLookKey(planStartTime), latestSavedLook);
        }

        public static String buildLookKey(long planStartTime) {
            // For example, plan start 1000 and user 42 give "1000_42". With no signed-in user the
            // key is "", and saveLookList then drops the write.
            Long accountId = AccountManager.getUserId();
            return accountId == null ? "" : planStartTime + "_" + accountId;
        }

        @WorkerThread
        public static List<String> getSavedLooks(long planStartTime) {
            // Throws through ThreadChecks when called off a worker thread.
            ThreadChecks.checkWorkerThread();
            String key = buildLookKey(planStartTime);
            String csv = savedLookPreferences.getString(key, "");
            if (StringUtils2.isEmpty(csv)) {
                return Collections.emptyList();
            } else {
                // Entries are newline-separated, so a JSON string that contains a newline comes
                // back split into several entries.
                return Arrays.asList(csv.split("\n"));
            }
        }

        public static void saveLookList(String key, List<String> lookList) {
            // An empty key, meaning no signed-in user, stores nothing.
            if (TextUtils.isEmpty(key)) {
                return;
            }
            // An empty list joins to "", which getSavedLooks reads back as an empty list.
            savedLookPreferences.setString(key, TextUtils.join("\n", lookList));
        }

        @WorkerThread
        public static void removeSavedLook(long planStartTime, String json) {
            List<String> latestSavedLook = new ArrayList<>(getSavedLooks(planStartTime));
            // Removes only the first equal entry; duplicates stay, and a string not in the list
            // changes nothing.
            latestSavedLook.remove(json);
            saveLookList(buildLookKey(planStartTime), latestSavedLook);
        }
    }
}
