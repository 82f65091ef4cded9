package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.editflow.Session;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.LibraryViewFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.TopBarFragment;

import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * Photo picker: the top bar and one library view (album list, photo grid, zoom page). A picked
 * photo opens the edit activity named by getEditActivityClass; subclasses change what a pick does
 * (background and aging pickers) or where it leads (pickers started for another app's intent).
 */
public class LibraryPickerActivity extends BaseFragmentActivity {
    public static final String EXTRA_STATE = "LibraryPickerActivity_STATE";

    /**
     * What the picker lists. Passed to MediaStoreHelper queries.
     */
    public enum QueryType {
        PHOTO, VIDEO, BOTH
    }

    /**
     * Why the picker was opened; the source names the page the picked photo goes to
     * ("editView", "editViewForIntent", "WritePostActivity"...).
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String source;

        public State(String source) {
            this.source = source;
        }

        public String getSource() {
            return source;
        }
    }

    public LibraryViewFragment libraryView;
    public TopBarFragment pickerToolbar;
    public final PfThreadPoolExecutor executor = PfThreadPoolExecutor.newFixedThreadPool(2, ThreadFactories.named("LibraryPicker"));
    /**
     * Tasks asked for by scheduleTask while the activity is paused. They run on the next resume.
     */
    public final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    public State launchInfo;
    /**
     * When false, leaving the picker does not bring back the page behind it (finish only).
     */
    public boolean popBackEnabled = true;

    /**
     * Storage access is needed to list the photos: media-images from API 33, external storage
     * before.
     */
    public static String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean isCloudAlbumEnabled() {
        return CloudAlbumService.isEnabled();
    }

    /**
     * The edit page is opened as the only page of the flow: whatever stood above it is cleared.
     */
    public static Intent wrapIntent(Intent intent) {
        return intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_picker);

        final State state = (State) getIntent().getSerializableExtra(EXTRA_STATE);
        launchInfo = state != null ? state : getEditState();
        clearTaskListener();
        if (savedInstanceState == null && !getIntent().getBooleanExtra("is_back_from_edit", false)) {
            clearStatus();
        }

        setupPage();
        inflateLibraryView();
        libraryView = (LibraryViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        pickerToolbar = (TopBarFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_top_bar);
        configureLibraryView(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBar(false);
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        pendingTasks.clear();
        super.onDestroy();
    }

    @Override
    public void handleBackPress() {
        if (libraryView != null) {
            libraryView.onBackPressed();
        } else {
            super.handleBackPress();
        }
    }

    /**
     * Names the current page for the app state; a subclass names its own after this.
     */
    public void setupPage() {
        Globals.getInstance().setCurrentPage("LIBRARY_PICKER");
    }

    public void inflateLibraryView() {
        inflateLibraryStub();
    }

    public void inflateLibraryStub() {
        final ViewStub stub = findViewById(R.id.fragment_library_view_stub);
        if (stub != null) {
            stub.inflate();
        }
    }

    /**
     * Turns zooming into a photo and the ad tile of the grid on or off.
     */
    public void configureLibraryView(boolean enabled) {
        if (libraryView != null) {
            libraryView.setZoomEnabled(enabled);
            libraryView.setTileAdEnabled(enabled);
        }
    }

    public void updateActionBar(boolean isDataChanged) {
        if (pickerToolbar != null) {
            pickerToolbar.setCameraButtonEnabled(!isDataChanged);
        }
    }

    /**
     * Resets what an earlier edit left behind before a new pick.
     */
    public void clearStatus() {
        Globals.resetState();
    }

    public void clearTaskListener() {
        Globals.getInstance().setTaskListener(null);
    }

    public Class<?> getEditActivityClass() {
        return EditViewActivity.class;
    }

    public State getEditState() {
        return new State("editView");
    }

    public State getLaunchInfo() {
        return launchInfo;
    }

    /**
     * Adds what the edit page needs to know about this picker; the base picker adds nothing.
     */
    public void prepareEditIntent(Intent intent) {
    }

    /**
     * Called by the photo grid with the media row id of the tapped photo.
     */
    public void onImagePicked(long id) {
        onPhotoPicked(id);
    }

    public void onPhotoPicked(long id) {
        onImageSelected(id);
    }

    /**
     * Opens the picked photo in the edit page. The photo becomes the current image of a new
     * session; the picker closes.
     */
    public void onImageSelected(long imageId) {
        StatusManager.getDefault().setImageId(imageId, UUID.randomUUID());
        final Intent intent = new Intent(this, getEditActivityClass())
                .putExtras(getIntent())
                .putExtra(EXTRA_STATE, getLaunchInfo());
        prepareEditIntent(intent);
        final boolean slide = shouldSlideAnimation();
        final Runnable task = () -> {
            startActivityWithSlide(wrapIntent(intent), slide);
            finish();
        };
        if (!scheduleTask(task, slide)) {
            task.run();
        }
    }

    public java.util.concurrent.ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public PfThreadPoolExecutor getPickerOptions() {
        return executor;
    }

    /**
     * Queues task for the next resume when the activity is paused.
     *
     * @return false when the task was not queued and the caller should run it now
     */
    public boolean scheduleTask(@NonNull Runnable task, boolean slideAnimation) {
        if (!isPaused() || isFinishing()) {
            return false;
        }
        pendingTasks.add(task);
        return true;
    }

    /**
     * The edit page slides in over the picker unless the picker serves another app's intent.
     */
    public boolean shouldSlideAnimation() {
        return !"editViewForIntent".equals(getLaunchInfo().getSource());
    }

    public void startActivityWithSlide(Intent intent, boolean slide) {
        startActivity(intent);
        if (slide) {
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
    }

    /**
     * True when an activity waits for this picker's result.
     */
    public boolean hasCaller() {
        return getCallingActivity() != null;
    }

    /**
     * Leaving a picker that serves another app's intent goes back to that app, not to the home
     * screen.
     */
    public boolean canOpenLauncher() {
        return popBackEnabled && !"editViewForIntent".equals(getLaunchInfo().getSource());
    }

    public void setPopBackEnabled(boolean enabled) {
        popBackEnabled = enabled;
    }

    public void hideCloudAlbumEntry() {
        if (pickerToolbar != null && pickerToolbar.getView() != null) {
            final android.view.View entry = pickerToolbar.getView().findViewById(R.id.cloudAlbumBtn);
            if (entry != null) {
                entry.setVisibility(android.view.View.GONE);
            }
        }
    }

    /**
     * Shows the busy indicator; close the returned session to hide it.
     */
    public Session showProgress(long timeOutMillis, @StringRes int loadingRes) {
        return createAction(timeOutMillis, loadingRes);
    }
}
