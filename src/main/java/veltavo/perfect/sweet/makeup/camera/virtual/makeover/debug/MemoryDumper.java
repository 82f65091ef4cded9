/*
 * Records memory readings by page and stage, but only while a config has enabled it, and keeps
 * them in memory in the order they were first recorded. loadConfig reads a DumperConfig from a
 * JSON file and applyConfig applies it: it sets the flags, picks the measuring strategy and
 * restarts the clock. recordSnapshot then forces a collection and captures a MemorySnapshot under
 * the dumper's lock. Each reading comes through the MemoryGetter chosen by GetterType, and its
 * refresh must run before the dalvik figure is read. All sizes are in kilobytes, and the native
 * values are -1 unless native logging is on.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.debug;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import androidx.annotation.Nullable;

import app.appinfo.PfCommons;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.common.io.Closeables;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import throttling.Throttles.Throttle;

public final class MemoryDumper {
    /**
     * The single shared dumper; all snapshots and settings live on this one object.
     */
    public static final MemoryDumper instance = new MemoryDumper();
    /**
     * HTML escaping is off, so characters such as < and = stay literal in any text this Gson
     * writes.
     */
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The key is pageName joined to interestedPoint with no separator, so ("ab","c") and
     * ("a","bc") both land in list "abc". LinkedHashMap keeps keys in first-recorded order, and
     * all access is guarded by this dumper's monitor.
     */
    private final Map<String, List<MemorySnapshot>> snapshots = new LinkedHashMap<>();

    private final Throttle throttle = new Throttle("MemoryDumper", 10.0F, 10.0F, 1280, 720);

    /**
     * applyConfig writes these fields and recordSnapshot reads them without the lock, so volatile
     * makes a new config visible to recording threads. enabled stays false until a config turns it
     * on.
     */
    private volatile boolean enabled;
    private volatile boolean logNative;
    private volatile String journalTag;
    /**
     * The base for elapsedTimeMs; every applyConfig resets it, so elapsed times restart with each
     * new config.
     */
    private volatile long startTimeMs;
    /**
     * This stays null until applyConfig runs, and every snapshot calls through it.
     */
    private volatile MemoryGetter memoryGetter;

    /**
     * Requests a collection and then finalization, so readings taken right after include less
     * unreachable data. Both calls are only hints that the runtime may ignore.
     */
    public static void collectGarbage() {
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
    }

    @Nullable
    public static DumperConfig loadConfig(File file) {
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            return gson.fromJson(reader, DumperConfig.class);
        } catch (Throwable throwable) {
            Log.errorThrowable("MemoryDumper", "Error reading config file!", throwable);
            return null;
        } finally {
            // This runs on every path, and closeQuietly accepts the null reader left behind when
            // the FileReader constructor threw.
            Closeables.closeQuietly(reader);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The fields are assigned in order, so a config with no getterType throws NullPointerException
     * on the last line, after enabled, logNative, journalTag and startTimeMs are already updated.
     */
    public void applyConfig(DumperConfig config) {
        enabled = DumperConfig.isEnabled(config);
        logNative = DumperConfig.isLogNative(config);
        journalTag = DumperConfig.getJournalTag(config);
        startTimeMs = System.currentTimeMillis();
        memoryGetter = DumperConfig.getGetterType(config).memoryGetter;
    }

    /**
     * Returns at once when disabled. Otherwise it appends one snapshot to the list for pageName +
     * interestedPoint and creates that list on first use.
     */
    public void recordSnapshot(String pageName, String interestedPoint) {
        if (!enabled) {
            return;
        }

        // The lock pairs each refresh with its reads on the shared getter and also guards the map.
        // Getters are enum singletons, so unlocked snapshots could read each other's refreshed
        // memoryInfo.
        synchronized (this) {
            collectGarbage();
            MemorySnapshot snapshot = new MemorySnapshot(pageName, interestedPoint, this);
            String pageKey = pageName + interestedPoint;
            List<MemorySnapshot> snapshotList = snapshots.get(pageKey);
            if (snapshotList != null) {
                snapshotList.add(snapshot);
            } else {
                List<MemorySnapshot> snapshots = new ArrayList<>();
                snapshots.add(snapshot);
                this.snapshots.put(pageKey, snapshots);
            }
        }
    }

    /**
     * One reading. With Gson's default naming, the field names become the keys when it is
     * serialized.
     */
    @Gsonlizable
    private static final class MemorySnapshot {

        public final String page;
        public final String stage;

        public final long dalvikPrivateDirty;
        public final long nativeHeapTotalSize;
        public final long nativeHeapAllocatedSize;
        public final long nativeHeapFreeSize;

        public final long elapsedTimeMs;

        /**
         * The getter is refreshed first because the Debug and ActivityManager getters read a
         * memoryInfo that only refresh fills, and before the first refresh it is null.
         */
        private MemorySnapshot(String page, String stage, MemoryDumper dumper) {
            this.page = page;
            this.stage = stage;
            dumper.memoryGetter.refresh();
            this.dalvikPrivateDirty = dumper.memoryGetter.getDalvikPrivateDirty();
            // The native sizes come from static Debug calls whatever the getter. When logNative is
            // off they are -1, so a reader can tell "not recorded" from zero.
            if (dumper.logNative) {
                this.nativeHeapTotalSize = dumper.memoryGetter.getNativeHeapTotalSize();
                this.nativeHeapAllocatedSize = dumper.memoryGetter.getNativeHeapAllocatedSize();
                this.nativeHeapFreeSize = dumper.memoryGetter.getNativeHeapFreeSize();
            } else {
                this.nativeHeapTotalSize = -1L;
                this.nativeHeapAllocatedSize = -1L;
                this.nativeHeapFreeSize = -1L;
            }
            // Milliseconds since the last applyConfig: a config applied at 1,000,000 and a
            // snapshot taken at 1,004,500 gives 4500.
            this.elapsedTimeMs = System.currentTimeMillis() - dumper.startTimeMs;
        }
    }

    /**
     * Gson fills this from the config file; any field absent from the JSON stays false or null.
     */
    @Gsonlizable
    public static final class DumperConfig {
        private boolean isEnabled;
        private boolean logNative;
        private String journalTag;
        private GetterType getterType;

        private static boolean isEnabled(DumperConfig config) {
            return config.isEnabled;
        }

        private static boolean isLogNative(DumperConfig config) {
            return config.logNative;
        }

        private static String getJournalTag(DumperConfig config) {
            return config.journalTag;
        }

        private static GetterType getGetterType(DumperConfig config) {
            return config.getterType;
        }
    }

    /**
     * Initializing this enum builds all three getters together. Even choosing DEBUG runs
     * ActivityManagerGetter's constructor, which needs the application context.
     */
    public static enum GetterType {
        DEBUG(new DebugGetter()),
        RUNTIME(new RuntimeGetter()),
        ACTIVITY_MANAGER(new ActivityManagerGetter());

        public final MemoryGetter memoryGetter;

        private GetterType(MemoryGetter memoryGetter) {
            this.memoryGetter = memoryGetter;
        }

        private static final class DebugGetter extends AbstractMemoryGetter {

            private Debug.MemoryInfo memoryInfo;

            private DebugGetter() {
            }

            @Override
            public void refresh() {
                // A new MemoryInfo is created on every refresh and filled for this process.
                memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
            }

            @Override
            public long getDalvikPrivateDirty() {
                // Debug.MemoryInfo reports this figure in kilobytes, which matches the shifted
                // values of the other getters.
                return memoryInfo.dalvikPrivateDirty;
            }
        }

        private static final class RuntimeGetter extends AbstractMemoryGetter {

            private RuntimeGetter() {
            }

            /**
             * There is nothing to cache, because getDalvikPrivateDirty reads the runtime directly
             * on each call.
             */
            @Override
            public void refresh() {
            }

            @Override
            public long getDalvikPrivateDirty() {
                // Used Java heap in bytes, shifted right by 10 to give kilobytes: total 50,331,648
                // minus free 16,777,216 is 33,554,432 bytes, which becomes 32768.
                return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 10;
            }
        }

        private static final class ActivityManagerGetter extends AbstractMemoryGetter {
            private final ActivityManager activityManager;
            private final int[] pids;
            private Debug.MemoryInfo memoryInfo;

            /**
             * The system service is looked up once, and the pid array holds only this process.
             */
            private ActivityManagerGetter() {
                activityManager = (ActivityManager) PfCommons.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                pids = new int[]{android.os.Process.myPid()};
            }

            @Override
            public void refresh() {
                // getProcessMemoryInfo returns one entry per pid in the array, so index 0 is this
                // process.
                memoryInfo = activityManager.getProcessMemoryInfo(pids)[0];
            }

            @Override
            public long getDalvikPrivateDirty() {
                return memoryInfo.dalvikPrivateDirty;
            }
        }

        /**
         * The native heap figures come from static Debug calls, so they need no refresh and are
         * shared by all getter types. Each shift by 10 turns bytes into kilobytes.
         */
        private static abstract class AbstractMemoryGetter implements MemoryGetter {
            @Override
            public long getNativeHeapTotalSize() {
                return Debug.getNativeHeapSize() >> 10;
            }

            @Override
            public long getNativeHeapAllocatedSize() {
                return Debug.getNativeHeapAllocatedSize() >> 10;
            }

            @Override
            public long getNativeHeapFreeSize() {
                return Debug.getNativeHeapFreeSize() >> 10;
            }
        }
    }

    /**
     * Callers must call refresh before getDalvikPrivateDirty; the native getters read live values
     * on every call.
     */
    public interface MemoryGetter {
        void refresh();

        long getDalvikPrivateDirty();

        long getNativeHeapTotalSize();

        long getNativeHeapAllocatedSize();

        long getNativeHeapFreeSize();
    }
}
