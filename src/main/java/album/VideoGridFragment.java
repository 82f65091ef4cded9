/*
 * Shows the videos of one album in a grid and opens a tapped video for playback. On attach, the
 * album id comes from a VideoItem in the arguments, and a LoadVideosTask fills a list through
 * AddPhotoPanelBase.loadVideos off the main thread while a progress dialog is shown. The task's
 * result is passed to updateVideos, which builds a new adapter for the grid, and then the dialog
 * is dismissed. A tap rejects videos longer than ten minutes with a message; any other video
 * starts VideoPlaybackActivity with its file path.
 */
package album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import app.db.ClickGuard;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.dialog.CustomToast;

import com.torletro.you.activity.VideoPlaybackActivity;
import com.torletro.you.pages.photoimport.VideoItem;
import com.torletro.you.utility.UiUtils;
import com.pf.common.android.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoGridFragment extends BaseImportFragment {



    public VideoGridAdapter adapter;
    public GridView gridView;
    public LoadVideosTask loadTask;

    public ProgressDialog progressDialog;
    /**
     * The reference is cleared only after a showing dialog is dismissed, so a later call
     * (onPostExecute, then onDetach) finds null and does nothing.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public class LoadVideosTask extends AsyncTask<Void, Integer, ArrayList<VideoItem>> {
        public final String albumId;

        public LoadVideosTask(String albumId) {
            this.albumId = albumId;
        }

        @Override
        public ArrayList<VideoItem> doInBackground(Void... voids) {
            ArrayList<VideoItem> videos = new ArrayList<>();
            // If the fragment has detached meanwhile, an empty list is returned, which
            // updateVideos ignores.
            if (getActivity() != null) {
                new AddPhotoPanelBase(getActivity()).loadVideos(albumId, videos);
            }
            return videos;
        }

        @Override
        public void onPostExecute(ArrayList<VideoItem> photoItems) {
            super.onPostExecute(photoItems);
            VideoGridFragment.this.updateVideos(photoItems);
            VideoGridFragment.this.dismissProgressDialog();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = this.getArguments();
        if (args != null) {
            // Only the album id of this VideoItem is used.
            VideoItem video = (VideoItem) args.getSerializable("VideoGridFragment.album");
            if (video != null) {
                loadTask = new LoadVideosTask(video.getAlbumId());
                // The thread pool executor lets this load run alongside other AsyncTasks instead
                // of queuing on the default serial executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        // Dismissed by onPostExecute or, at the latest, onDetach.
        showProgressDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = (GridView) inflater.inflate(LayoutRes2.u_fragment_photo_grid, container, false);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The adapter is set only by updateVideos, so items exist only after a non-empty
                // load.
                VideoItem item = (VideoItem) adapter.getItem(pos);
                if (item == null) {
                    return;
                }
                if (getActivity() == null) {
                    return;
                }
                // Videos longer than 10 minutes cannot be selected
                if (item.getDuration() > 600000L) {
                    String msg = String.format(getActivity().getResources().getString(StringResources.u_select_videos_too_long), String.valueOf(10L));
                    if(PackageUtils.isYmkPlatform()) {
                        new CustomToast.ToastPresenter().showToast(getActivity(), msg, 2000, true);
                    } else {
                        UiUtils.showMessage(getActivity(), msg);
                    }

                }
                else {
                    Intent intent = new Intent(getActivity(), VideoPlaybackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("video_playback_url", item.getFilePath());
                    // Started from the activity with request code 1, so the activity's
                    // onActivityResult receives the result.
                    getActivity().startActivityForResult(intent, 1);
                }
            }
        });
        return gridView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(false) does not interrupt a running doInBackground, but onPostExecute is then
            // skipped.
            loadTask.cancel(false);
        }
    }

    @Override
    public void onDetach() {
        // Dismissing before detaching keeps the dialog from outliving its activity window.
        dismissProgressDialog();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    public final void updateVideos(List<VideoItem> _items) {
        // A load finishing after the fragment is removed is dropped here, before gridView or
        // getActivity are used.
        if (!isAdded()) {
            return;
        }
        // An empty result keeps the previous adapter, or none.
        if (!_items.isEmpty()) {
            this.adapter = new VideoGridAdapter(getActivity(), LayoutRes2.u_video_list, _items);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public String getTitle() {
        return TAG;
    }

    public void showProgressDialog() {
        // first create a context that has the theme applied, then using
        // that context to create a new dialog
        progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), ClickGuard.PfNonFullScreenAppTheme));
        progressDialog.setMessage(getString(StringResources.u_loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Also returned as the title by getTitle.
     */
    public final static String TAG = VideoGridFragment.class.getSimpleName();
}
