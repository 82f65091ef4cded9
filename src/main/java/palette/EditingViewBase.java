package palette;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

/**
 * The network task context the camera palette loaders run with: each palette list sets it when it
 * is built, so the loaders use the context of the last list built.
 */
public final class EditingViewBase {
    public static volatile NetworkTaskHelper.NetworkTaskContext taskContext = NetworkTaskHelper.createDefaultContext();

    private EditingViewBase() {
    }
}
