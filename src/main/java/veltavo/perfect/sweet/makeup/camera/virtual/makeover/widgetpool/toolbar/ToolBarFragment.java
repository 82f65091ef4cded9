package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.controller.fragment.BaseFragment;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

/**
 * Base class of the tool bar fragments.
 */
public abstract class ToolBarFragment extends BaseFragment {

    public interface TaskCallback {
        void onFinished();
    }

    /**
     * Run the task of the tool bar; the callback is invoked when it finishes.
     */
    public abstract void runTask(@Nullable TaskCallback runnable);

    /**
     * @return The top tool bar fragment, {@link TopToolBar}, or null if there is none
     */
    @Nullable
    public final TopToolBar getTopToolBar() {
        // Null when the fragment is not attached to a fragment manager.
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return null;
        }
        // The editor's top tool bar belongs to its activity (EditViewActivity.getTopToolBar).
        if (getActivity() instanceof veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity) {
            return ((veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity) getActivity()).getTopToolBar();
        }
        return null;
    }

    /**
     * Wrap the execution of the task with SettableFuture, it will set the future when finish the task.
     * @return A future that is set to null once the task has finished.
     */
    @NonNull
    public final ListenableFuture<BeautifierTaskInfo> createTaskFuture() {

        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        // The task starts immediately. If it never calls onFinished, the returned future never
        // completes.
        runTask(new TaskCallback() {
            @Override
            public void onFinished() {
                TopToolBar topToolBar = getTopToolBar();
                if (topToolBar != null) {
                    // Busy is cleared before the future is set, so listeners of the future see the
                    // top tool bar idle.
                    topToolBar.setBusy(false);
                }

                future.set(null);
            }
        });
        return future;
    }
}
