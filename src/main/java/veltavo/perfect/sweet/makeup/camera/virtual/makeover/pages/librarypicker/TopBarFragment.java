/*
 * Top toolbar for the library picker, with a title, a back control, a camera button and a
 * right-side delete or cancel control. setViewType, setRightButtonAction and
 * setCameraButtonEnabled decide what is visible through applyRightButtonAction and
 * updateCameraVisibility, and the camera button always also needs cameraAllowed. These setters
 * touch the views, so onCreateView must have run first. The title follows the active session: it
 * is loaded when the view is created and again whenever StatusManager reports a new image id for
 * that session. The album query runs on an io scheduler and its result is applied on the main
 * thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker;

import app.appinfo.PfCommons;
import app.content.dao.AlbumData;
import intents.ActivityLauncher;
import app.ids.DisposableListener;
import app.ids.MediaStoreHelper;
import app.util.HangupListeners;

import io.reactivex.disposables.Disposable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLivePhotoEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSelectPhotoEvent;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.common.utility.Log;

import java.util.Objects;
import java.util.UUID;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

@UiThread
public class TopBarFragment extends Fragment implements StatusManager.ImageIdListener {

    public enum ViewType {
        PHOTO_VIEW,
        ALBUM_VIEW,
        PHOTO_ZOOM_VIEW
    }

    public interface RightButtonListener {
        void onRightButtonAction(RightButtonAction action);
    }

    public enum RightButtonAction {
        NONE, SELECT, CANCEL
    }

    /**
     * Created once when the class loads, so it is the same for every instance in a process.
     */
    public static final UUID instanceUuid = UUID.randomUUID();

    // Config
    public ViewType viewType;
    public boolean cameraAllowed;
    /**
     * Read only in the SELECT branch of applyRightButtonAction, so changing it has no visible
     * effect until that method runs again.
     */
    public boolean deleteVisible = true;

    // State
    public RightButtonAction rightButtonAction = RightButtonAction.NONE;
    /**
     * Used only by the PHOTO_ZOOM_VIEW case of setViewType, where the stored value decides camera
     * visibility.
     */
    public boolean cameraButtonEnabled;

    // View
    public TextView titleView;
    public View backButtonContainer;
    public View backTextButton;
    public View cameraButton;
    public View deleteButton;
    public TextView rightCancelText;

    public RightButtonListener rightButtonListener;

    /**
     * Shared by both back controls, so the icon container and the text button behave the same.
     */
    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBackClicked();
        }
    };

    public final View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // viewType must be set before a tap, because switching on a null enum throws. Each
            // view type sends its own analytics event, and every path then leaves for the camera.
            switch (viewType) {
                case PHOTO_ZOOM_VIEW: new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.LiveCam).send(); break;
                case PHOTO_VIEW: new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.LIVE_CAM, YMKSelectPhotoEvent.Page.SELECT_PHOTO).send(); break;
                case ALBUM_VIEW: new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.LIVE_CAM, YMKSelectPhotoEvent.Page.ALBUM).send(); break;
            }
            returnToLauncher();
        }
    };

    public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The delete icon and the cancel text both send the current rightButtonAction, so the
            // listener tells the mode by the value, not by the view tapped.
            if (rightButtonListener != null) {
                rightButtonListener.onRightButtonAction(rightButtonAction);
            }
        }
    };

    public void handleBackClicked() {
        try {
            // requireNonNull throws when the fragment is detached, and a wrong fragment type
            // throws on the cast. Both are caught below and only logged, so back then does
            // nothing.
            LibraryViewFragment fragment = (LibraryViewFragment) Objects.requireNonNull(getActivity()).getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
            if (fragment != null)
                fragment.onBackPressed();
        } catch (Exception e) {
            Log.error("TopBarFragment", "handleButtonBackClicked " + e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_bar, container, false);
        titleView = (TextView) view.findViewById(R.id.moduleTitle);
        //set title
        loadTitle(StatusManager.getDefault().getActiveSessionId());
        // Registered here and removed in onDestroyView, so the listener lives only as long as the
        // view it updates.
        StatusManager.getDefault().addImageIdListener(this);

        backButtonContainer = view.findViewById(R.id.topToolBarBackBtnContainer);
        backButtonContainer.setOnClickListener(backClickListener);
        backTextButton = view.findViewById(R.id.topToolBarBackTextBtn);
        backTextButton.setOnClickListener(backClickListener);
        cameraButton = view.findViewById(R.id.topToolBarCameraBtn);
        cameraButton.setOnClickListener(cameraClickListener);
        deleteButton = view.findViewById(R.id.topToolBarDeleteBtn);
        deleteButton.setOnClickListener(deleteClickListener);
        rightCancelText = (TextView) view.findViewById(R.id.topToolBarRightCancelText);
        rightCancelText.setOnClickListener(deleteClickListener);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        StatusManager.getDefault().removeImageIdListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Update camera status when resume
        if (!cameraAllowed) {
            updateCameraVisibility(false);
        }
    }

    public void returnToLauncher() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The new intent carries every extra of the current activity plus the back target and the
        // keep-setting flag.
        String backClass = Globals.getInstance().getString(R.string.BACK_TARGET_CLASS);
        Intent intent = new Intent()
                .putExtras(activity.getIntent())
                .putExtra(backClass, LauncherActivity.class)
                .putExtra("KEEP_CURRENT_SETTING", true);
        // getExtras is non-null here because extras were just added. A Source already in the
        // copied extras is kept, and ALBUM_CAM is written only when none exists.
        if (intent.getExtras() !=null && intent.getExtras().get("Source") ==null) {
                YMKLiveCamEvent.Source.ALBUM_CAM.saveToIntent(intent);
        }
        // The template extra copied from the picker's intent is dropped so the camera activity
        // does not receive it.
        if (intent.hasExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE")) {
            intent.removeExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        }
        ActivityLauncher.startCamera(activity, intent);
        // Finishing after the launch takes the picker off the back stack.
        activity.finish();
    }

    /**
     * This only stores the flag. Visibility changes at the next updateCameraVisibility call, or in
     * onResume, which can only hide the button.
     */
    public void setCameraAllowed(boolean isAllowed) {
        this.cameraAllowed = isAllowed;
    }

    public void setCameraButtonEnabled(boolean enableCameraButton) {
        cameraButtonEnabled = enableCameraButton;
        updateCameraVisibility(enableCameraButton);
    }

    public void setDeleteVisible(boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    public void setRightButtonListener(RightButtonListener l) {
        rightButtonListener = l;
    }

    public void setRightButtonAction(RightButtonAction action) {
        rightButtonAction = action;
        applyRightButtonAction();
    }

    /**
     * Needs the views from onCreateView. Each case ends in setRightButtonAction, and
     * applyRightButtonAction can then override the visibilities set here. For example, PHOTO_VIEW
     * with deleteVisible false leaves the delete icon GONE.
     */
    public void setViewType(@NonNull ViewType type) {
        viewType = type;
        switch (viewType) {
            case PHOTO_VIEW:
                backButtonContainer.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                updateCameraVisibility(true);
                backTextButton.setVisibility(View.GONE);
                setRightButtonAction(RightButtonAction.SELECT);
                break;
            case ALBUM_VIEW:
                backButtonContainer.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                updateCameraVisibility(true);
                backTextButton.setVisibility(View.GONE);
                rightCancelText.setVisibility(View.INVISIBLE);
                setRightButtonAction(RightButtonAction.NONE);
                break;

            case PHOTO_ZOOM_VIEW:
                backButtonContainer.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                // Zoom mode uses the value from setCameraButtonEnabled instead of always
                // requesting the camera.
                updateCameraVisibility(cameraButtonEnabled);
                backTextButton.setVisibility(View.VISIBLE);
                setRightButtonAction(RightButtonAction.NONE);
        }
    }

    public final void loadTitle(final long imageId) {
        if (titleView == null)
            return;

        // An id of -1 shows the default title without running a query.
        if (imageId == -1) {
            titleView.setText(PfCommons.getAppContext().getString(R.string.LibraryView_Makeup_title));
            return;
        }

        final FragmentActivity activity = getActivity();
        // queryAlbum runs on an io thread and its result is delivered on the main thread. If it
        // returns null, RxJava 2 signals an error, so onTitleLoadFailed sets the default title.
        Disposable disposable = Single.fromCallable(() -> loadMediaItem(imageId)
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateTitle, this::onTitleLoadFailed);
        // The subscription is handed to the activity only if it implements DisposableListener.
        // Otherwise nothing here disposes it.
        if (activity instanceof DisposableListener) {
            ((DisposableListener) activity).addDisposable(disposable);
        }
    }

    public static AlbumData loadMediaItem(final long itemId) throws Exception {
        return MediaStoreHelper.getInstance().queryAlbum(itemId);
    }

    /**
     * Any query error falls back to the default makeup title.
     */
    private void onTitleLoadFailed(Throwable e) throws Exception {
        titleView.setText(PfCommons.getAppContext().getString(R.string.LibraryView_Makeup_title));
    }

    private void updateTitle(final AlbumData mediaItem) throws Exception {
        // Results that arrive after the fragment is no longer alive, as judged by HangupListeners,
        // are dropped.
        if (!HangupListeners.isFragmentAlive(this)) {
            return;
        }

        String bucketName = null;
        if (mediaItem != null) {
            bucketName = mediaItem.getName();
        }
        // A null album or a null or empty name gives the default title, and any other name is
        // shown as it is.
        if (bucketName == null || bucketName.isEmpty()) {
            titleView.setText(PfCommons.getAppContext().getString(R.string.LibraryView_Makeup_title));
        } else {
            titleView.setText(bucketName);
        }
    }

    /**
     * Only PHOTO_VIEW with SELECT or CANCEL returns early. Every other view type, and PHOTO_VIEW
     * with NONE, falls through to the default layout below. For example, PHOTO_VIEW with CANCEL
     * shows the cancel text, hides the back container and the delete icon, and hides the camera.
     * addRule replaces the earlier LEFT_OF anchor, so the title's right edge follows the control
     * that is current.
     */
    public final void applyRightButtonAction() {
        if (viewType == ViewType.PHOTO_VIEW) {
            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.topToolBarRightCancelText);
            switch (rightButtonAction) {
                case SELECT:
                    deleteButton.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
                    rightCancelText.setVisibility(View.GONE);
                    backButtonContainer.setVisibility(View.VISIBLE);
                    updateCameraVisibility(true);
                    return;

                case CANCEL:
                    deleteButton.setVisibility(View.GONE);
                    rightCancelText.setVisibility(View.VISIBLE);
                    backButtonContainer.setVisibility(View.INVISIBLE);
                    updateCameraVisibility(false);
                    return;
            }
        }
        ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.topToolBarApplyBtnContainer);
        deleteButton.setVisibility(View.GONE);
        rightCancelText.setVisibility(View.GONE);
        backButtonContainer.setVisibility(View.VISIBLE);
    }

    public final void updateCameraVisibility(boolean visible) {
        // For example, cameraAllowed false gives GONE whatever visible says, and both true gives
        // VISIBLE.
        cameraButton.setVisibility(cameraAllowed && visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onImageIdChanged(long id) {
        // Changes for sessions other than the active one are ignored.
        if (StatusManager.getDefault().getActiveSessionId() != id)
            return;

        loadTitle(id);
    }

    /**
     * Runs the same path as a tap: an analytics event for the current viewType, then
     * returnToLauncher.
     */
    public void performCameraClick() {
        cameraButton.performClick();
    }
}
