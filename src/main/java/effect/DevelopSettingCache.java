/*
 * Process-wide map from an image buffer handle to a lazily created CoverRectangle, through which
 * develop settings are fetched or reset for each handle.
 */
package effect;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;

import java.util.concurrent.ConcurrentHashMap;

public class DevelopSettingCache {
    /**
     * The instance is created when InstanceHolder is first initialized, which the JVM does once
     * and thread-safely.
     */
    public static class InstanceHolder {
        public static final DevelopSettingCache instance = new DevelopSettingCache();

        public static DevelopSettingCache getInstance() {
            return InstanceHolder.instance;
        }
    }

    public ConcurrentHashMap<Long, CoverRectangle> developRecords = new ConcurrentHashMap<>();

    public DevelopSetting getDevelopSetting(Long aImgBufHandle, Boolean needUpdate) {
        if (aImgBufHandle == null) {
            return null;
        }
        // containsKey avoids building a CoverRectangle for handles already present; putIfAbsent
        // keeps a single entry if two threads race past the check.
        if (!developRecords.containsKey(aImgBufHandle)) {
            developRecords.putIfAbsent(aImgBufHandle, new CoverRectangle(aImgBufHandle));
        }
        CoverRectangle cache = developRecords.get(aImgBufHandle);
        // The map is public, so the entry can be removed between the put and the get; a null
        // handle or a missing entry gives null.
        if (cache == null) {
            return null;
        }

        return cache.getDevelopSetting(needUpdate);
    }

    public void resetDevelopSetting(long aImgBufHandle) {
        if (!developRecords.containsKey(aImgBufHandle)) {
            developRecords.putIfAbsent(aImgBufHandle, new CoverRectangle(aImgBufHandle));
        }
        CoverRectangle cache = developRecords.get(aImgBufHandle);
        if (cache == null) {
            return;
        }
        cache.reset();
    }

    public static DevelopSettingCache getInstance() {
        return DevelopSettingCache.InstanceHolder.getInstance();
    }
}
