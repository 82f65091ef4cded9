package app.content;

import android.app.ActivityManager;

/**
 * Whether the app is in front: the system ranks its process as foreground or visible (one of its
 * screens is showing).
 */
public final class LauncherFragmentBinding {

    private static final LauncherFragmentBinding INSTANCE = new LauncherFragmentBinding();

    private LauncherFragmentBinding() {
    }

    public static LauncherFragmentBinding getInstance() {
        return INSTANCE;
    }

    public boolean isInForeground() {
        final ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }
}
