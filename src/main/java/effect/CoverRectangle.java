package effect;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;

/**
 * The develop setting kept for one image buffer (DevelopSettingCache keeps one per handle). It is
 * made on first use, made again when the caller asks for an update, and dropped by reset.
 */
public class CoverRectangle {
    public final long imageHandle;
    private DevelopSetting setting;

    public CoverRectangle(long imageHandle) {
        this.imageHandle = imageHandle;
    }

    public synchronized DevelopSetting getDevelopSetting(Boolean needUpdate) {
        if (setting == null || Boolean.TRUE.equals(needUpdate)) {
            setting = DevelopSetting.getDefault();
        }
        return setting;
    }

    public synchronized void reset() {
        setting = null;
    }
}
