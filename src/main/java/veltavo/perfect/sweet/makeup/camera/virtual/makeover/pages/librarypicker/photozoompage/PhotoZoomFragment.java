/*
 * Shows full-screen pages for the photos and videos of one media bucket, and routes the current
 * item to the share, makeup and delete actions. loadFiles queries the bucket on an IO thread and
 * finds the selected id in the results, then setupPager builds a PhotoPagerAdapter on the
 * TouchViewPager. If the view pager does not exist yet, setupPager stores the files and position,
 * and initViews replays them after onCreateView has inflated rootView. Page changes release any
 * playing VideoView, update the video icon and start the new page's video once scrolling is idle.
 * The makeup path saves the bucket and image ids in StatusManager before it opens
 * EditViewActivity.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photozoompage;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CrossPromote;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLivePhotoEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.LibraryViewFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.touchview.TouchImageView;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.base.Preconditions;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.UriUtils;

import app.ids.ActivityHost;
import app.ids.BaseDialogFragment;
import app.ids.DisposableListener;
import app.ids.MediaStoreHelper;

import rx.ErrorConsumers;
import app.util.HangupListeners;
import app.editflow.Session;
import app.dialogs.ShareDialogFragment;
import app.dialogs.ShareOptionsText;
import app.content.AppLogger;
import app.content.ToastUtils;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import pager.PhotoPagerAdapter;

import io.reactivex.Single;

public class PhotoZoomFragment extends Fragment {
    /**
     * Bucket whose files are paged; -1 means none, and loadFiles then skips the query.
     * openEditView passes it to StatusManager as the active session id.
     */
    public long bucketId = -1;
    /**
     * Id chosen in the library, matched against MediaStoreHelper.getImageId of each queried file;
     * getCurrentId also falls back to it while no adapter exists.
     */
    public long selectedId = -1;
    public TouchViewPager viewPager;
    /**
     * All are null until initViews runs, and the buttons and icon may be absent from the layout,
     * hence the null checks where they are used.
     */
    public View rootView, deleteButton, makeupButton, shareButton, ycvIconView;
    public PhotoPagerAdapter pagerAdapter;
    public LibraryViewFragment libraryFragment;
    public PhotoDeleteListener deleteListener;
    /**
     * Serves two purposes: the page to restore when setupPager ran before the pager existed, and
     * the last selected page reported by onPageSelected.
     */
    public int currentPosition = -1;   // Default value = -1
    /**
     * Files held by setupPager when viewPager was still null; initViews uses them together with
     * currentPosition.
     */
    public FileInfo[] pendingFiles;
    public interface PhotoDeleteListener {
        void onDelete(FileInfo target);
    }


    /**
     * Prefers the adapter's current item, so after paging it differs from the originally selected
     * id.
     */
    public long getCurrentId() {
        return pagerAdapter != null ? pagerAdapter.getCurrentId() : selectedId;
    }

    public int getLayoutResId() {
        return R.layout.fragment_photo_zoom;
    }

    /**
     * Must run after initViews, because the listeners are attached to the views that initViews
     * looks up.
     */
    public final void initEvents() {
        AppLogger.debug("PhotoZoomFragment", "initEvent start");
        if (deleteButton != null) {
            deleteButton.setOnClickListener(deleteClickListener);
        }
        if (makeupButton != null) {
            makeupButton.setOnClickListener(getMakeupClickListener());
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(shareClickListener);
        }
        AppLogger.debug("PhotoZoomFragment", "initEvent end");
    }

    /**
     * Needs rootView from onCreateView; requireNonNull throws if the fragment is no longer
     * attached to an activity.
     */
    public final void initViews() {
        AppLogger.debug("PhotoZoomFragment", "initValue start");
        viewPager = rootView.findViewById(R.id.viewpager);
        deleteButton = rootView.findViewById(R.id.photoDeleteBtn);
        makeupButton = rootView.findViewById(R.id.photoMakeupBtn);
        shareButton = rootView.findViewById(R.id.photoShareBtn);
        ycvIconView = rootView.findViewById(R.id.ycvIcon);
        // The library fragment is kept so that removeCurrentPage can switch back to the album view
        // when the last page goes away.
        Fragment fragment = Objects.requireNonNull(getActivity())
                .getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        if (fragment instanceof LibraryViewFragment) {
            libraryFragment = (LibraryViewFragment) fragment;
        }
        // Replays a setupPager call that arrived before viewPager was found.
        if (currentPosition != -1 && pendingFiles != null) {
            setupPager(pendingFiles, currentPosition);
        }
        AppLogger.debug("PhotoZoomFragment", "initValue end");
    }

    /**
     * Only forwards the id to StatusManager as the active session; the bucketId field stays
     * unchanged.
     */
    public void setCurrentBucket(long bucketId) {
        StatusManager.getDefault().setActiveSessionId(bucketId);
    }

    public void setDeleteListener(PhotoDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Stores both ids before the -1 check, so getCurrentId and openEditView see them even when no
     * query runs.
     */
    public void loadFiles(long bucketId, long selectId, LibraryPickerActivity.QueryType type) {
        this.bucketId = bucketId;
        this.selectedId = selectId;
        if (selectId == -1 || bucketId == -1) {
            return;
        }
        // The query runs on the IO scheduler and is dropped if the fragment is no longer alive;
        // the result reaches queryFilesAndSelect on the main thread, and errors are only logged.
        Single.fromCallable(() -> queryFiles(type))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(RxHangUpSingle.hangUp(HangupListeners.fragmentAlive(this)))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::queryFilesAndSelect, ErrorConsumers.errorLogger);
    }

    private FileInfo[] queryFiles(LibraryPickerActivity.QueryType type) throws Exception {
        return MediaStoreHelper.getInstance().queryFiles(bucketId, type);
    }

    public void checkFileExistsAsync() {
        Activity activity = getActivity();
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }

        // A session is opened only when the host implements ActivityHost; otherwise h is null and
        // both callbacks skip closing it.
        Session h = activity instanceof ActivityHost ? ((ActivityHost) activity).createAction(0L, 0) : null;

        //noinspection CheckResult
        io.reactivex.disposables.Disposable disposable = io.reactivex.Completable.fromAction(() -> checkFileExists())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> closeIfActive(activity, h), e -> onLoadError(activity, h, e));

        // Handing the disposable to the activity lets the activity dispose of it along with its
        // other subscriptions.
        if (activity instanceof DisposableListener) {
            ((DisposableListener)activity).addDisposable(disposable);
        }
    }

    private void checkFileExists() throws Exception {
        // With no adapter, getCurrentFile returns a fresh FileInfo, so the path comes from an
        // empty record.
        final String filePath = getCurrentFile().getFilePath();
        boolean exists = new File(filePath).exists();

        // Fails with IllegalStateException, which the Completable delivers to onLoadError.
        Preconditions.checkState(exists, filePath + " not exist");
    }

    public static void showDialog(final Activity activity, final BaseDialogFragment dialog, final String resultId) {
        showDialogFragment(activity, dialog, resultId);
    }

    /**
     * Logs the share event, then doWork turns the current file into a file Uri, or null if the
     * file is gone. onResult opens the share dialog only for a non-null Uri.
     */
    public final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Share).send();
            //noinspection CheckReturnValue
            new PromisedTask<Void, Void, Uri>() {
                @Override
                public Uri doWork(Void v) {
                    String path = PhotoZoomFragment.currentFileOf(PhotoZoomFragment.this).getFilePath();
                    File file = new File(path);
                    if(!file.exists()) {
                        return null;
                    }
                    return Uri.fromFile(file);
                }
            }.execute2(null).chainTo(new PromisedTask.ResultTask<Uri>() {
                @Override
                public void onResult(Uri param) {
                    if(param == null) {
                        return;
                    }
                    FragmentActivity activity = PhotoZoomFragment.this.getActivity();
                    ShareDialogFragment sd = new ShareDialogFragment();
                    Bundle b = new Bundle();
                    b.putString("BUNDLE_KEY_TITLE", ShareOptionsText.shareOptionsText);
                    b.putString("BUNDLE_KEY_MESSAGE", null);
                    b.putParcelable("BUNDLE_KEY_URI", param);
                    sd.setArguments(b);
                    // The fixed tag lets showDialogFragment remove an existing share dialog before
                    // it adds a new one.
                    showDialog(activity, sd, "SharePageDialog");
                }
            });
        }
    };

    public View.OnClickListener getMakeupClickListener() {
        return makeupClickListener;
    }

    /**
     * For a video with a live activity, the file Uri goes to CrossPromote.shareVideo and nothing
     * else happens. In every other case, including a video whose activity is gone, the makeup flow
     * checks that the file exists and then opens the editor.
     */
    public final View.OnClickListener makeupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            PhotoPagerAdapter adapter = pagerAdapterOf(PhotoZoomFragment.this);
            if(adapter != null) {
                FileInfo file = adapter.getCurrentFile();
                if(file.isVideo()) {
                    if (HangupListeners.isActivityAlive(activity)) {
                        Uri oldUri = Uri.fromFile(new File(file.getFilePath()));
                        // The raw file Uri is converted by UriUtils before it is handed to
                        // CrossPromote.
                        Uri newUri = UriUtils.convert(oldUri);
                        CrossPromote.shareVideo(newUri, activity, CrossPromote.getPreviewCampaign());
                        return;
                    }
                }
            }

            new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Makeup).send();
            // Tags later saving-page events as coming from this live-photo view.
            YMKSavingPageEvent.setSource(YMKSavingPageEvent.Source.LIVE_PHOTO);
            //noinspection CheckReturnValue
            new PromisedTask<Void, Void, Boolean>() {
                @Override
                public Boolean doWork(Void v) {
                    String path = PhotoZoomFragment.currentFileOf(PhotoZoomFragment.this).getFilePath();
                    File file = new File(path);
                    return file.exists();
                }
            }.execute2(null).chainTo(new PromisedTask.ResultTask<Boolean>() {
                @Override
                public void onResult(Boolean param) {
                    if (param) {
                        Activity activity = getActivity();
                        // Opening the editor needs LibraryPickerActivity's scheduling and intent
                        // helpers, so any other host is ignored.
                        if (!HangupListeners.isActivityAlive(activity) || !(activity instanceof LibraryPickerActivity)) {
                            return;
                        }

                        final LibraryPickerActivity lpActivity = (LibraryPickerActivity) activity;
                        final boolean shouldSlideAnimation = lpActivity.shouldSlideAnimation();
                        final Runnable task = () -> openEditView(lpActivity, shouldSlideAnimation, activity);

                        // scheduleTask returns false when it does not take the task, and the
                        // editor is then opened at once.
                        if (!lpActivity.scheduleTask(task, shouldSlideAnimation)) {
                            task.run();
                        }
                    } else {
                        ToastUtils.show(getString(R.string.Message_Dialog_File_Not_Found));
                    }
                }
                // Records the bucket and current image id in StatusManager, builds the editor
                // intent from the picker's own extras, starts it and finishes the picker.
                private void openEditView(LibraryPickerActivity lpActivity, boolean shouldSlideAnimation, Activity activity) {
                    // save current session bucket id & photo id
                    setCurrentBucket(bucketIdOf(PhotoZoomFragment.this));
                    // A fresh random UUID goes with the image id on each open.
                    StatusManager.getDefault().setImageId(getCurrentId(), UUID.randomUUID());
                    // reload activity using photo in current session
                    Intent toEditIntent = new Intent(getActivity(), EditViewActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Copies every extra of the picker's launch intent, which is why the hair-cam
                    // flags below have to be removed afterwards.
                    toEditIntent.putExtras(getActivity().getIntent());
                    toEditIntent.putExtra("ShowZoomView", true);

                    // Drop the hair cam extras before opening the editor.
                    if (toEditIntent.getBooleanExtra("HairCamMode", false)) {
                        toEditIntent.removeExtra("HairCamMode");
                    }
                    if (toEditIntent.getBooleanExtra("HairCamTab", false)) {
                        toEditIntent.removeExtra("HairCamTab");
                    }
                    YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.PHOTO_PICKER);

                    lpActivity.prepareEditIntent(toEditIntent);
                    // The activity actually started is the wrapped intent, not toEditIntent
                    // itself.
                    Intent intent = LibraryPickerActivity.wrapIntent(toEditIntent);
                    if (shouldSlideAnimation) {
                        lpActivity.startActivityWithSlide(intent, false);
                    } else {
                        activity.startActivity(intent);
                    }
                    // Finishing the picker after startActivity, together with CLEAR_TOP, keeps the
                    // picker from staying under the editor.
                    activity.finish();
                }
            });
        }
    };

    /**
     * Shows the dialog under resultId only when the host is a live FragmentActivity with a manager
     * that is not destroyed.
     */
    public static void showDialogFragment(final Activity activity, final BaseDialogFragment dialog, final String resultId) {
        if (!HangupListeners.isActivityAlive(activity) || !(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        if (manager == null || manager.isDestroyed()) {
            return;
        }
        FragmentTransaction ft = manager.beginTransaction();
        // An existing fragment with the same tag is removed in the same transaction, so repeated
        // calls do not stack dialogs.
        Fragment fragment = manager.findFragmentByTag(resultId);
        if (fragment != null) {
            ft.remove(fragment);
        }
        // A commit after the state is saved would throw, so in that case nothing is shown.
        if (!manager.isStateSaved()) {
            ft.addToBackStack(null);
            dialog.show(ft, resultId);
        }
    }

    /**
     * Only hands the current file to the registered listener, and only when both a listener and an
     * adapter exist; the pager is not changed here.
     */
    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Delete).send();

            Log.debug("PhotoZoomFragment", "mPagerAdapter: " + pagerAdapterOf(PhotoZoomFragment.this));

            if (deleteListenerOf(PhotoZoomFragment.this) != null && pagerAdapterOf(PhotoZoomFragment.this) != null) {
                deleteListenerOf(PhotoZoomFragment.this).onDelete(pagerAdapterOf(PhotoZoomFragment.this).getCurrentFile());
            }

        }
    };

    /**
     * Always replaces pagerAdapter, even when viewPager is null, so getCurrentFile and
     * getCurrentId work before the view exists.
     */
    public final void setupPager(FileInfo[] files, int position) {
        Log.debug("PhotoZoomFragment", "setViewPager - init mPagerAdapter");
        pagerAdapter = new PhotoPagerAdapter(getActivity(), files, viewPager);
        if (viewPager == null) {
            // No view pager yet; keep the files until initViews() sets it up.
            currentPosition = position;
            pendingFiles = files;
            return;
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        // onPageSelected records the page and refreshes the icon, which also stops the previous
        // video. Once scrolling settles to idle, onPageScrollStateChanged starts the current
        // page's video.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                Log.debug("PhotoZoomFragment", "onPageSelected" + page);
                if (page >= 0 && page <= files.length) {
                    currentPosition = page;
                    refreshView(PhotoZoomFragment.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (positionOf(PhotoZoomFragment.this) >= 0 && positionOf(PhotoZoomFragment.this) <= files.length) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        playVideoOf(PhotoZoomFragment.this);
                    }
                }
            }
        });
        updateYcvIconVisibility();
        // Page changes play video only when scrolling goes idle, and the first page shown gets no
        // such event, so it is started here directly.
        playCurrentVideo();    /* If the first item is video, then play it */
    }

    /**
     * Releasing the video first stops playback from the page being left before the icon reflects
     * the new current file. This needs a non-null pagerAdapter.
     */
    public final void updateYcvIconVisibility() {
        releaseVideoView();

        final FileInfo fileInfo = pagerAdapter.getCurrentFile();
        if (ycvIconView != null) {
            ycvIconView.setVisibility(fileInfo.isVideo() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clearing the listeners stops callbacks from the stopped player from reaching this fragment,
     * and nulling the field makes a second call do nothing.
     */
    public void releaseVideoView() {
        if (viewPager != null && viewPager.currentVideoView != null) {
            Log.debug("PhotoZoomFragment", "releaseCurrentVideoView " + viewPager.currentVideoView);
            viewPager.currentVideoView.stopPlayback();
            viewPager.currentVideoView.setOnPreparedListener(null);
            viewPager.currentVideoView.setOnCompletionListener(null);
            viewPager.currentVideoView.setOnErrorListener(null);
            viewPager.currentVideoView = null;
        }
    }

    public final void playCurrentVideo() {
        final FileInfo fileInfo = pagerAdapter.getCurrentFile();

        // Looks up the page whose tag equals the current FileInfo. Pages that have not been laid
        // out yet give null, and then nothing plays.
        final View view = viewPager.findViewWithTag(fileInfo);
        if (fileInfo.isVideo() && view != null) {
            final VideoView videoView = view.findViewById(R.id.videoView);
            final TouchImageView imageViewPhoto = view.findViewById(R.id.imageViewPhoto);

            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(fileInfo.getFilePath());
            videoView.setOnPreparedListener(mp -> startVideo(imageViewPhoto, videoView, mp));
            videoView.setOnCompletionListener(mp -> onVideoCompletion(mp));
            videoView.setOnErrorListener((mp, what, extra) -> onVideoError(mp, what, extra));

            // Kept on the pager so that releaseVideoView can stop it on the next page change or
            // removal.
            viewPager.currentVideoView = videoView;
        }
    }

    /**
     * Starts playback once the player is prepared. The info listener keeps the still image visible
     * until the first video frame renders.
     */
    public static void startVideo(final TouchImageView imageViewPhoto, final VideoView videoView, final MediaPlayer mp) {
        mp.setOnInfoListener((mp1, what, extra) -> onVideoInfo(imageViewPhoto, mp1, what, extra));
        videoView.start();
    }

    public static boolean onVideoInfo(final TouchImageView imageViewPhoto, final MediaPlayer mp, final int what, final int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // video started; hide the placeholder.
            imageViewPhoto.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void onVideoCompletion(final MediaPlayer mp) {
        Log.debug("PhotoZoomFragment", "onCompletion " + currentPosition);
    }

    /**
     * Returning true marks the error as handled, so the VideoView does not go on to call the
     * completion listener.
     */
    public static boolean onVideoError(final MediaPlayer mp, final int what, final int extra) {
        Log.debug("PhotoZoomFragment", "onError what=" + what + " extra=" + extra);
        return true;
    }

    /* Remove the current page from the zoom view; show the album view when it is the last one */
    public void removeCurrentPage() {
        // count is the number of child views the pager holds, not the adapter's item count.
        final int count = viewPager.getChildCount();
        final int current = viewPager.getCurrentItem();

        if (count <= 1) {
            /* Go back to the album view */
            if (libraryFragment != null) {
                libraryFragment.showAlbumView(true);
            }
        } else {

            pagerAdapter.removePage(viewPager, current);
            // When the last item was removed, current now equals the new count and the pager steps
            // back one; with 3 pages and current 2, the count becomes 2 and newCurrent is 1.
            final int newCurrent = current == pagerAdapter.getCount() ? (current - 1) : current;
            viewPager.setCurrentItem(newCurrent);
            updateYcvIconVisibility();
            playCurrentVideo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The views must be looked up before initEvents attaches listeners, and both need the rootView
     * built in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.debug("PhotoZoomFragment", "onActivityCreated start");
        super.onActivityCreated(savedInstanceState);
        initViews();
        initEvents();
        AppLogger.debug("PhotoZoomFragment", "onActivityCreated end");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug("PhotoZoomFragment", "onCreateView start");
        rootView = inflater.inflate(getLayoutResId(), container, false);
        AppLogger.debug("PhotoZoomFragment", "onCreateView end");
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The session is closed only while the activity is alive; otherwise nothing is done.
     */
    public static void closeIfActive(final Activity activity, final Session h) throws Exception {
        if (!HangupListeners.isActivityAlive(activity) || h == null) {
            return;
        }

        h.close();
    }

    /**
     * The error itself is ignored. Any failure of the existence check is treated as a missing file
     * and removes the current page.
     */
    private void onLoadError(final Activity activity, final Session h, final Throwable e) throws Exception {
        if (HangupListeners.isActivityAlive(activity)) {
            if (h != null) {
                h.close();
            }

            removeCurrentPage();
        }
    }

    /**
     * Uses the first file whose image id equals selectedId; for example, if files[2] maps to
     * selectedId, setupPager(files, 2) runs. With no match, no pager is set up.
     */
    private void queryFilesAndSelect(final FileInfo[] files) throws Exception {
        for (int i = 0; i < files.length; i++) {
            if (MediaStoreHelper.getInstance().getImageId(files[i].getId()) == selectedId) {
                setupPager(files, i);
                break;
            }
        }
    }

    /**
     * These static helpers give the anonymous listeners and callbacks access to the fragment's
     * state.
     */
    public static FileInfo currentFileOf(PhotoZoomFragment fragment) {
        return fragment.getCurrentFile();
    }

    public static PhotoPagerAdapter pagerAdapterOf(PhotoZoomFragment fragment) {
        return fragment.pagerAdapter;
    }

    public static long bucketIdOf(PhotoZoomFragment fragment) {
        return fragment.bucketId;
    }

    public final FileInfo getCurrentFile() {
        // Falls back to an empty FileInfo instead of null, so callers such as checkFileExists and
        // the click handlers can call getFilePath without a null check.
        return pagerAdapter != null ? pagerAdapter.getCurrentFile() : new FileInfo();
    }

    public static PhotoDeleteListener deleteListenerOf(PhotoZoomFragment fragment) {
        return fragment.deleteListener;
    }

    public static int positionOf(PhotoZoomFragment fragment) {
        return fragment.currentPosition;
    }

    public static int setPosition(PhotoZoomFragment fragment, int position) {
        fragment.currentPosition = position;
        return position;
    }

    public static void refreshView(PhotoZoomFragment fragment) {
        fragment.updateYcvIconVisibility();
    }

    public static void playVideoOf(PhotoZoomFragment fragment) {
        fragment.playCurrentVideo();
    }
}
