package helper;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

/**
 * Where a notice link (the notice page deep link) opens.
 */
public final class NoticeHelper {
    private NoticeHelper() {
    }

    /**
     * In consultation (brand) mode the app has no notice page (settings hide the events row), so
     * the link opens the launcher; otherwise it opens the notice list.
     */
    public static boolean isOpenInLauncher() {
        return !QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId().isEmpty();
    }
}
