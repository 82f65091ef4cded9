/*
 * Hosts a pan-and-zoom image viewer in a fragment and keeps it showing the pending image tracked
 * by StatusManager. onCreateView inflates the layout into rootView. onActivityCreated then finds
 * the viewer and the TordeDex view in it, links them, and registers with the event bus from
 * Globals. A one-shot buffer listener reloads the view once the current-view buffer is updated.
 * The bus registration is dropped in onPause and renewed in onResume, and onDestroy releases both
 * views and removes any listener still pending.
 */
package app.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.base.BaseFragment;
import app.base.Viewer;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youperfect.kernelctrl.TordeDex;
import com.torletro.youperfect.kernelctrl.ContentAwareFill;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youperfect.kernelctrl.panzoomviewer.ImageViewer;
import com.torletro.youperfect.kernelctrl.panzoomviewer.PanZoomViewer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class PanZoomFragment extends BaseFragment {
    public PanZoomViewer panZoomViewer = null;
    public TordeDex tordeDex;
    private StatusManager.BufferListener bufferListener;

    public FrameLayout rootView;

    @Override
    public void onChildFragmentUpdated(Fragment childFragment) {
    }

    @Override
    public Collection<WeakReference<Viewer>> getViewers() {
        // Returns null rather than an empty collection until onActivityCreated has found the
        // viewer. The viewer is held only weakly.
        Collection<WeakReference<Viewer>> ret = null;

        if (this.panZoomViewer != null) {
            final WeakReference<Viewer> weakly = new WeakReference<>(this.panZoomViewer);

            ret = new ArrayList<>();
            ret.add(weakly);
        }

        return ret;
    }

    public ImageViewer getImageViewer() {
        return this.panZoomViewer;
    }

    public Viewer.ViewState getViewState() {
        return this.panZoomViewer.getViewState();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView is set by onCreateView, which the fragment lifecycle runs before
        // onActivityCreated.
        final View view = this.rootView;
        this.panZoomViewer = (PanZoomViewer) view.findViewById(R.id.panZoomViewer);

        final PanZoomViewer panZoomViewer = this.panZoomViewer;
        final StatusManager manager = StatusManager.getDefault();

        // The viewer starts on the id pending at this moment. refreshView later resets it to
        // whatever id is pending by then.
        panZoomViewer.initialize(manager.getPendingId(), null, null);
        panZoomViewer.setComponents(ContentAwareFill.getInstance(), null, new ImageViewer.DisplayOptions());

        this.tordeDex = (TordeDex) view.findViewById(R.id.tordeDex);
        this.panZoomViewer.setTordeDex(this.tordeDex);

        // listen to the event
        Globals.getInstance().eventBus.register(this);

        this.bufferListener = new StatusManager.BufferListener() {
            @Override
            public void onBufferUpdated(final ImageLoader.BufferName bufferName, final Long pendingID) {
                // Only updates to the current-view buffer count; other buffer names leave the
                // listener in place.
                if (bufferName != ImageLoader.BufferName.curView) {
                    return;
                }

                // The listener removes itself before reloading, so only the first current-view
                // update triggers a reload.
                StatusManager.getDefault().removeBufferListener(this);
                PanZoomFragment.reloadView(PanZoomFragment.this);
            }
        };

        StatusManager.getDefault().addBufferListener(bufferListener);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final int layoutId = R.layout.single_view_ycp;
        this.rootView = (FrameLayout) inflater.inflate(layoutId, container, false);

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        // tordeDex is null if onActivityCreated never ran or the layout has no such view.
        if (this.tordeDex != null) {
            this.tordeDex.release();
        }

        // Covers the case where the current-view buffer never updated, which leaves the listener
        // registered.
        if (this.bufferListener != null) {
            StatusManager.getDefault().removeBufferListener(this.bufferListener);
            this.bufferListener = null;
        }

        if (this.panZoomViewer != null) {
            this.panZoomViewer.release();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Globals.getInstance().eventBus.unregister(this);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Globals.getInstance().eventBus.register(this);
    }

    public static void reloadView(final PanZoomFragment fragment) {
        fragment.refreshView();
    }

    /** Shows the current buffer of the pending image again. */
    public void refreshView() {
        // Does nothing until onActivityCreated has set the viewer. Otherwise it points the viewer
        // at the currently pending id, then refreshes it.
        if (panZoomViewer != null) {
            panZoomViewer.resetImageId(StatusManager.getDefault().getPendingId());
            panZoomViewer.refresh();
        }
    }
}
