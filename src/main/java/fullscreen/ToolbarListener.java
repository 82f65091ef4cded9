package fullscreen;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ycl.daltarex.model.Live;

/**
 * Taps on the live page's top toolbar: the host's follow button, a viewer's avatar, close, and an
 * item of the viewer list.
 */
public interface ToolbarListener {
    void onFollowClicked(View v, TextView followView);

    void onViewerClicked(View v, Live.Viewer viewer);

    void onCloseClicked(View closeButton);

    void onItemClicked(RecyclerView recyclerView, int position, View view);
}
