package apply;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.google.common.util.concurrent.ListenableFuture;

/** What a panel applies when the user confirms it in the top toolbar. */
public interface ApplyProvider {
    ListenableFuture<BeautifierTaskInfo> apply();
}
