/*
 * Hosts the photo library picker, switching one screen between an album list, a photo grid for one
 * album and a zoomed single-photo fragment. The current choice is kept in a serializable Status
 * that survives recreation, and in the StatusManager active session album id. Lifecycle callbacks
 * build the views, pick or restore the starting view and send SHOW and LEAVE events. Checks for
 * whether an album has photos run on an IO thread and report back on the main thread only while
 * the activity is alive. The fragment also drives a sample-image download with one shared progress
 * dialog, plus a delete mode for choosing photos.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.content.AppLogger;
import app.content.SampleImageHelper;
import app.ids.DisposableListener;
import app.ids.MediaStoreHelper;
import app.ids.SenderIntentHelper;
import app.util.HangupListeners;

import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity.QueryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLivePhotoEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSelectPhotoEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.albumpage.AlbumView;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.libraryviewfragment.Status;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photopage.PhotoView;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photopage.PhotoViewAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photozoompage.PhotoZoomFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;

import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.beautycircle.view.widgetpool.common.UploadProgressDialog;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.common.android.PackageUtils;

import permissions.PermissionRequest;

import rx.ErrorConsumers;

import w.dialogs.AlertDialog;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public class LibraryViewFragment extends Fragment {
	/**
	 * Bundle key under which onSaveInstanceState stores status and onCreate reads it back.
	 */
	public static final String STATE_KEY = LibraryViewFragment.class + "_STATE";
	/**
	 * Generated once when the class loads and passed to StatusManager when the image id is cleared
	 * on exit.
	 */
	public static final UUID SESSION_ID = UUID.randomUUID();
	public Context context;
	public AlbumView albumView;
	public PhotoView photoView;
	public PhotoZoomFragment photoZoomFragment;
	public TopBarFragment topBarFragment;
	public Status status;
	public OnPhotoSelectListener photoSelectListener;
	public OnGestureSelectionListener gestureSelectionListener;
	/**
	 * Set in onCreate by initQueryType and passed to every album query and load.
	 */
	public QueryType queryType = null;
	public Animation enterAnimation;
	public Animation exitAnimation;
	public Mode mode;
	public View deleteActionBar;
	public TextView deleteButton;
	public boolean permissionGranted; // check permisions
	/**
	 * Shared by every download update. DownloadProgressTask creates it, and DismissCallback or
	 * cancelDownloadProgress set it back to null.
	 */
	public Dialog progressDialog;
	/**
	 * Reset to false when a download is confirmed and set to true in onFinished. progressCheckTask
	 * needs it to be true before it closes the dialog.
	 */
	public boolean finished;
	/**
	 * Total item count reported by onStarted. onProgress divides by it to get a fraction.
	 */
	public int downloadTotal;

	/**
	 * Runs hasPhotos on the IO scheduler. Callers observe the result on the main thread and hand
	 * the Disposable to the activity when it is a DisposableListener.
	 */
	public static Single<Boolean> queryHasPhotosAsync(final long albumId, final QueryType queryType) {
		return Single.fromCallable(() -> hasPhotos(albumId, queryType)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
	}

	/**
	 * Returns true when the media store query gives at least one file id for the album and query
	 * type. An empty result gives false.
	 */
	public static Boolean hasPhotos(final long albumId, final QueryType queryType) throws Exception {
		boolean hadPhotos = MediaStoreHelper.getInstance().queryFileIds(albumId, queryType).length > 0;
		return hadPhotos;
	}

	/**
	 * Steps back one level: the zoom view goes back to the grid, the grid goes back to the album
	 * list, and the album list clears the picker state and finishes the activity. Nothing happens
	 * if the activity is no longer alive.
	 */
	public void onBackPressed() {
		final LibraryPickerActivity activity = (LibraryPickerActivity)getActivity();
		if(HangupListeners.isActivityAlive(activity) == false) {
			return;
		}

		if(status.getViewType() == ViewType.PHOTO_ZOOM_VIEW) {
			new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Album).send();
			// Reopens the grid for the active session album at the item that is still selected.
			showPhotoView(StatusManager.getDefault().getActiveSessionId(), photoView.getSelectedItemPosition(), true);
		}
		else if(status.getViewType() == ViewType.PHOTO_VIEW) {
			photoView.onPause();
			// Posting queues the switch to the album list on the view's message queue, so it runs
			// after this back handling returns.
			photoView.post(new Runnable() {
				@Override
				public void run() {
					showAlbumView(true);
				}
			});
			final Intent intent = activity.getIntent();
			// Pop-back is turned off only when the intent carries is_back_from_edit set to true. A
			// missing intent counts as not coming back from edit.
			final boolean isBackFromEditView = (intent != null) && (intent.getBooleanExtra("is_back_from_edit", false) == true);
			final boolean isPopBackEnabled = !isBackFromEditView;
			activity.setPopBackEnabled(isPopBackEnabled);
		}
		else {
			// Clears the pending picker data, the active album id and the image ids before
			// finishing, so the next picker start does not reuse this selection.
			Globals.getInstance().setPendingPickerData(null);

			setGlobalAlbumId(-1);
			StatusManager.getDefault().setImageId(-1, SESSION_ID);
			StatusManager.getDefault().setImageIds(null);

			// Extra navigation happens only when the activity has no caller. A sender intent takes
			// priority over the launcher.
			if (!activity.hasCaller()) {
				if (SenderIntentHelper.hasSenderIntent(activity)) {
					startActivity(SenderIntentHelper.createReturnIntent(activity));
				} else if (shouldGotoLauncher(activity)) {
					startActivity(new Intent(activity, LauncherActivity.class));
					activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
				}
			}

			activity.setPopBackEnabled(false);
			activity.finish();
		}
	}

	/**
	 * Acts only while the view is visible, so hiding an already hidden view sends no LEAVE event.
	 */
	public final void hideAlbumView(final boolean sendEvent) {
		if(albumView.getVisibility() == View.VISIBLE) {
			if(sendEvent == true) {
				new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.LEAVE, YMKSelectPhotoEvent.Page.ALBUM).send();
			}
			albumView.setVisibility(View.GONE);
		}
	}

	public final void hidePhotoView(final boolean sendEvent) {
		if(photoView.getVisibility() == View.VISIBLE) {
			if(sendEvent == true) {
				new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.LEAVE, YMKSelectPhotoEvent.Page.SELECT_PHOTO).send();
			}
			photoView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null bundle takes the fresh-start path through show, which chooses the view from the
	 * session state. A restore uses the saved Status: the album list, or the grid for the saved
	 * album. A saved zoom view therefore comes back as the grid, and any non-album view without an
	 * album id falls back to the album list.
	 */
	public void initUi(@Nullable final Bundle savedInstanceState) {
		AppLogger.debug("LibraryViewFragment", "initUi start");
		if (savedInstanceState == null) {
			show(false);
		} else {
			final ViewType viewType = status.getViewType();
			if (viewType == ViewType.ALBUM_VIEW) {
				showAlbumView(false);
			} else {
				final Long albumId = status.getAlbumId();
				if (albumId == null) {
					showAlbumView(false);
				} else {
					showPhotoView(albumId, false);
				}
			}
		}
	}

	public ViewType currentViewTypeOf() {
		return status.getViewType();
	}

	/**
	 * In the grid it rechecks asynchronously whether the album still has photos. In the zoom view
	 * it asks the zoom fragment to recheck its files. The album list needs no update.
	 */
	public void notifyPhotoViewUpdate() {
		AppLogger.debug("LibraryViewFragment", "notifyPhotoViewUpdate viewType:" + status.getViewType());
		switch (status.getViewType()) {
			case PHOTO_VIEW:
				final Activity activity = getActivity();
				// The activity is captured now, so the result handler checks that this same
				// activity is still alive.
				final Disposable disposable = queryHasPhotosAsync(status.getAlbumId(), queryType)
						.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
						.subscribe(v -> this.onPhotoQueryResult(activity, v), ErrorConsumers.errorLogger);
				if(activity instanceof DisposableListener) {
					final DisposableListener disposableListener = (DisposableListener)activity;
					disposableListener.addDisposable(disposable);
				}
				break;
			case PHOTO_ZOOM_VIEW:
				if (photoZoomFragment != null) {
					photoZoomFragment.checkFileExistsAsync();
				}
				break;
		}
	}

	/**
	 * An empty album sends the user back to the album list with a SHOW event. Otherwise the grid
	 * reloads the album and keeps the selected position.
	 */
	private void onPhotoQueryResult(final Activity activity, final Boolean hadPhotos) throws Exception {
		if(HangupListeners.isActivityAlive(activity) == false) {
			return;
		}

		if(!hadPhotos) { // if current album is empty
			showAlbumView(true);
		}
		else if(photoView != null) {
			photoView.loadAlbum(status.getAlbumId(), photoView.getSelectedItemPosition(), queryType);
		}
	}

	/**
	 * The permission flag must be refreshed first, because show and every show...View method
	 * return early while it is false. initUi(null) then takes the fresh-start path.
	 */
	public void reInitAfterPermissionsGranted() {
		AppLogger.debug("LibraryViewFragment", "reInitAfterPermissionsGranted start");
		if (HangupListeners.activityAlive(this.getActivity()).isAlive()) {
			updatePermissionFlag();
			initUi(null);
			AppLogger.debug("LibraryViewFragment", "reInitAfterPermissionsGranted initUi");
		}
		AppLogger.debug("LibraryViewFragment", "reInitAfterPermissionsGranted end");
	}

	public final void sendLeaveEvents() {
		if (photoView.getVisibility() == View.VISIBLE) {
			new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.LEAVE, YMKSelectPhotoEvent.Page.SELECT_PHOTO).send();
		}
		if (albumView.getVisibility() == View.VISIBLE) {
			new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.LEAVE, YMKSelectPhotoEvent.Page.ALBUM).send();
		}
	}

	public final void sendShowAlbumEvent() {
		if (albumView.getVisibility() == View.VISIBLE) {
			new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.SHOW, YMKSelectPhotoEvent.Page.ALBUM).send();
		}
	}

	/**
	 * Does nothing when the layout has no delete bar. Without animation, visibility changes at
	 * once, and INVISIBLE keeps the bar's layout space. When entering, the bar becomes visible as
	 * the slide-in starts. When exiting, it stays visible until the slide-out ends. The listener
	 * then removes itself, so the shared exitAnimation does not fire it again later.
	 */
	public final void animateDeleteBar(final boolean enter, final boolean animate) {
		if(deleteActionBar == null) {
			return;
		}

		if (!animate) {
			deleteActionBar.setVisibility(enter ? View.VISIBLE : View.INVISIBLE);
		} else if (enter) {
			deleteActionBar.startAnimation(enterAnimation);
			deleteActionBar.setVisibility(View.VISIBLE);
		} else {
			exitAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					exitAnimation.setAnimationListener(null);
					deleteActionBar.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			deleteActionBar.startAnimation(exitAnimation);
		}
	}

	public void setTileAdEnabled(boolean enabled) {
		if(photoView != null) {
			photoView.setEnableTileAD(enabled);
		}
	}

	public void setZoomEnabled(boolean enabled) {
		if(photoView != null) {
			photoView.setIsZoomEnabled(enabled);
		}
	}

	/**
	 * Passing true hides the cloud album entry when either availability check fails. Passing false
	 * enables tile ads in the grid. showPhotoView passes true, while showAlbumView and
	 * showPhotoZoomView pass false. Nothing happens if the activity is not alive.
	 */
	public final void prepareViewSwitch(final boolean isAlbumView) {
		if(HangupListeners.isActivityAlive(getActivity()) == true) {
			if(isAlbumView == true) {
				if(isCloudAlbumAvailable() == false || CloudAlbumService.isAvailable() == false) {
					final LibraryPickerActivity activity = (LibraryPickerActivity)getActivity();
					activity.hideCloudAlbumEntry();
				}
			}
			if(isAlbumView == false) {
				setTileAdEnabled(true);
			}
		}
	}

	public final boolean isCloudAlbumAvailable() {
		return HangupListeners.activityAlive(getActivity()).isAlive() && LibraryPickerActivity.isCloudAlbumEnabled();
	}

	/**
	 * The mode is stored even when the grid has no adapter yet, but then the grid, the bar and the
	 * button are left as they are.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		if(photoView == null || photoView.getAdapter() == null)
			return;

		switch (mode) {
			case DELETE:
				photoView.setMode(PhotoView.Mode.SELECT);
				animateDeleteBar(true, true);
				break;
			case NORMAL:
			default:
				photoView.setMode(PhotoView.Mode.NORMAL);
				animateDeleteBar(false, true);
				break;
		}

		updateDeleteButton();
	}

	/**
	 * Outside DELETE mode the button is always disabled. In DELETE mode the label shows the plural
	 * count of selected files, and the button is enabled only when that count is not zero. For
	 * example, 3 selected gives the quantity string for 3 and an enabled button, while 0 gives a
	 * disabled one. Without an adapter the button is left untouched.
	 */
	public final void updateDeleteButton() {
		if (mode != Mode.DELETE) {
			deleteButton.setEnabled(false);
			return;
		}

		if (photoView == null || photoView.getAdapter() == null) {
			return;
		}

		final Resources r = context.getResources();
		final int count = ((PhotoViewAdapter)photoView.getAdapter()).getSelectedFiles().size();
		final String str = r.getQuantityString(R.plurals.photos_selected_for_delete, count, count);
		deleteButton.setText(str);
		deleteButton.setEnabled(count != 0);
	}

	/**
	 * The default comes from the package flag: BOTH when it is set, PHOTO otherwise. An intent
	 * extra overrides it. The extra is removed after it is read, so a later call returns to the
	 * default.
	 */
	public void initQueryType() {
		queryType = VersionUtils.isPackageFlagged() ? QueryType.BOTH : QueryType.PHOTO;

		if (HangupListeners.isActivityAlive(getActivity()) == false) return;

		@Nullable final Intent intent = this.getActivity().getIntent();
		if (intent == null) return;

		@Nullable final QueryType query = (QueryType)intent.getSerializableExtra("picker_query_type");
		intent.removeExtra("picker_query_type");

		if (query != null) {
			queryType = query;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_KEY, status);
	}

	/**
	 * Tries to open the installed main app when the picker was started for an edit intent;
	 * otherwise asks the activity whether its own launcher should be opened.
	 *
	 * @param activity The caller activity context
	 * @return <b>true</b> if the local launcher should be started, <b>false</b> otherwise
	 */
	public final boolean shouldGotoLauncher(@NonNull final LibraryPickerActivity activity) {
		AppLogger.debug("LibraryViewFragment", "shouldGotoLauncher start");

		// This stays false on the edit-intent path, so the caller starts no local launcher after
		// trying the external one.
		boolean shouldGoto = false;
		if (activity.getLaunchInfo().getSource().equals("editViewForIntent") && PackageUtils.isPackageInstalled(Globals.getInstance(), PackageUtils.getYcpPackageName())) {

			final Uri uriLocal = Uri.parse("ycp://launcher");
			// The first attempt uses a VIEW intent for the URI. If starting it throws, an explicit
			// component in the package named by getYcpPackageName is tried.
			try {
				final Intent intentLocal = new Intent(Intent.ACTION_VIEW, uriLocal);
				startActivity(intentLocal);
			} catch(Throwable t) {
				//Local main app could not launch by deeplink, try again with packageName
				Log.e("LibraryViewFragment", "#shouldGotoLauncher 1st exception", t);

				try {
					final String packageName = PackageUtils.getYcpPackageName();
					final Intent intent = new Intent();
					intent.setClassName(packageName, "com.torletro.youperfect.activity.LauncherActivity");
					startActivity(intent);
				}catch(Throwable t2) {
					Log.e("LibraryViewFragment", "#shouldGotoLauncher 2nd exception", t2);

					// The launcher check still runs, but a failed local launch never opens the launcher
					activity.canOpenLauncher();
				}

			}
		} else {
			shouldGoto = activity.canOpenLauncher();
		}

		AppLogger.debug("LibraryViewFragment", "shouldGotoLauncher " + shouldGoto);

		return shouldGoto;
	}

	/**
	 * initUi runs here, after onCreateView, because it needs the views and status that earlier
	 * callbacks set up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLogger.debug("LibraryViewFragment", "onActivityCreated start");
		initUi(savedInstanceState);
		AppLogger.debug("LibraryViewFragment", "onActivityCreated end");
	}

	/**
	 * The saved Status replaces the current one only when the bundle holds one. A new Status is
	 * created if none exists, so initUi can rely on status being non-null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.debug("LibraryViewFragment", "onCreate start");
		updatePermissionFlag();
		context = this.getActivity();
		if (savedInstanceState != null) {
			final Status savedStatus = (Status)savedInstanceState.getSerializable(STATE_KEY);
			if (savedStatus != null) {
				status = savedStatus;
			}
		}

		if (status == null) {
			status = new Status();
		}

		initQueryType();
	}

	public int getLayoutId() {
		return R.layout.fragment_library_view;
	}

	/**
	 * Inflates the layout and wires the album list, the grid, the delete bar and the top bar. The
	 * zoom fragment is looked up in the activity's fragment manager first, then in the child
	 * manager. Its delete listener is set only if it is found, and its view starts hidden.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppLogger.debug("LibraryViewFragment", "onCreateView start");
		final View view = inflater.inflate(getLayoutId(), container, false);
		albumView = (AlbumView)view.findViewById(R.id.AlbumView);
		albumView.setLibraryViewFragment(this);
		photoView = (PhotoView)view.findViewById(R.id.PhotoView);
		photoView.setOnToggleItemSelectionListener(toggleSelectionListener);
		photoView.setOnEnableGestureSelectionListener(enableGestureListener);

		AppLogger.debug("LibraryViewFragment", "mPhotoZoomFragment getSupportFragmentManager");
		photoZoomFragment = (PhotoZoomFragment)Objects.requireNonNull(getActivity()).getSupportFragmentManager().findFragmentById(R.id.PhotoZoomFragment);
		if (photoZoomFragment == null) {
			AppLogger.debug("LibraryViewFragment", "mPhotoZoomFragment getChildFragmentManager");
			photoZoomFragment = (PhotoZoomFragment)getChildFragmentManager().findFragmentById(R.id.PhotoZoomFragment);
		}
		
		if(photoZoomFragment != null) {
			photoZoomFragment.setDeleteListener(zoomItemListener);
		}

		if (photoZoomFragment != null && photoZoomFragment.getView() != null) {
			photoZoomFragment.getView().setVisibility(View.GONE);
		}

		enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom);
		exitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom);

		deleteActionBar = view.findViewById(R.id.deleteActionBar);

		deleteButton = (TextView)view.findViewById(R.id.deleteActionBarDeleteButton);
		deleteButton.setOnClickListener(deleteClickListener);

		topBarFragment = (TopBarFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_top_bar);

		AppLogger.debug("LibraryViewFragment", "onCreateView end");

		return view;
	}

	/**
	 * Releases the grid's resources after the framework's own teardown.
	 */
	@Override
	public void onDestroy() {
		AppLogger.debug("LibraryViewFragment", "onDestroy start");
		super.onDestroy();
		this.clearPhotoView();
		AppLogger.debug("LibraryViewFragment", "onDestroy end");
	}

	@Override
	public void onPause() {
		AppLogger.debug("LibraryViewFragment", "onPause start");
		super.onPause();
		if (getActivity() == null) {
			return;
		}

		sendLeaveEvents();
		AppLogger.debug("LibraryViewFragment", "onPause end");
	}

	/**
	 * After a photo capture the grid resumes itself. Otherwise the current view is checked again,
	 * because its album may have changed while the fragment was paused.
	 */
	@Override
	public void onResume() {
		AppLogger.debug("LibraryViewFragment", "onResume start");
		super.onResume();
		sendShowAlbumEvent();
		if ((CameraCtrl.CaptureFlags.isPhotoCaptured() == true)) {
			photoView.onResume();
		} else {
			this.notifyPhotoViewUpdate();
		}
		AppLogger.debug("LibraryViewFragment", "onResume end");
	}

	/**
	 * The flag is left unchanged when the fragment has no activity.
	 */
	public final void updatePermissionFlag() {
		AppLogger.debug("LibraryViewFragment", "updatePermissionFlag start");
		if (getActivity() != null) {
			permissionGranted = PermissionRequest.hasPermissions(getActivity(), java.util.Arrays.asList(LibraryPickerActivity.getRequiredPermissions()));
		}
		AppLogger.debug("LibraryViewFragment", "updatePermissionFlag end");
	}

	/**
	 * Chooses the first view. An active session album (not -1) is checked asynchronously for
	 * photos. Otherwise an album saved in status opens the grid, and without either the album list
	 * opens. The ShowZoomView extra is removed once it has been read as true, so a later call does
	 * not reopen the zoom view.
	 */
	public void show(boolean firstPart) {
		AppLogger.debug("LibraryViewFragment", "show(boolean sendEvent) start");
		if (!permissionGranted) {
			return;
		}

		long globalAlbumId = StatusManager.getDefault().getActiveSessionId();
		int faceCount = StatusManager.getDefault().getFaceCount();
		long imageId = StatusManager.getDefault().getImageId();
		long statusAlbumId = -1;
		boolean showZoomView = false;

		if (status.getAlbumId() != null) {
			statusAlbumId = status.getAlbumId();
		}

		final Activity activity = (Activity)context;
		final Intent intent = activity.getIntent();
		if (intent != null) {
			showZoomView = intent.getBooleanExtra("ShowZoomView", false);
			AppLogger.debug("LibraryViewFragment", "SHOW_ZOOM_VIEW" + showZoomView);
			if (photoView != null) {
				photoView.setIsGotoZoomView(showZoomView);
			}
			if (showZoomView) {
				intent.removeExtra("ShowZoomView");
			}
		}

		AppLogger.debug("LibraryViewFragment", "globalAlbumId" + globalAlbumId);
		// Session values are read before the async query and passed along, so the result uses the
		// state from when show was called.
		if (globalAlbumId != -1) {
			final Activity activity1 = getActivity();
			final boolean showZoomView_ = showZoomView;
			final Disposable disposable = queryHasPhotosAsync(globalAlbumId, queryType)
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe((v) -> LibraryViewFragment.this.onShowQueryResult(activity1, showZoomView_,
							globalAlbumId, imageId, firstPart, faceCount, v), ErrorConsumers.errorLogger);
			if(activity1 instanceof DisposableListener) {
				final DisposableListener disposableListener = (DisposableListener)activity1;
				disposableListener.addDisposable(disposable);
			}
		} else if (statusAlbumId != -1) {
			showPhotoView(statusAlbumId, firstPart);
		} else {
			showAlbumView(firstPart);
		}

		AppLogger.debug("LibraryViewFragment", "show(boolean sendEvent) start");
	}

	/**
	 * If the album has photos, the zoom view opens when it was requested and the grid opens
	 * otherwise. An empty album falls back to the album list. Nothing happens if the activity has
	 * died meanwhile.
	 */
	private void onShowQueryResult(final Activity activity, final boolean showZoomView, final long globalAlbumId, final long imageId,
			final boolean firstPart, final int faceCount, final Boolean hadPhotos) throws Exception {
		if(HangupListeners.isActivityAlive(activity) == false) {
			return;
		}

		if(hadPhotos) {
			if(showZoomView == true) {
				showPhotoZoomView(globalAlbumId, imageId, firstPart);
			}
			else {
				showPhotoView(globalAlbumId, faceCount, firstPart);
			}
		}
		else {
			showAlbumView(firstPart);
		}
	}

	/**
	 * -1 means no active album. show and onBackPressed rely on that value.
	 */
	public void setGlobalAlbumId(long albumID) {
		StatusManager.getDefault().setActiveSessionId(albumID);
	}

	/**
	 * Records ALBUM_VIEW with a null album id so a restore lands on the album list. It also clears
	 * the active session album, reloads the albums, hides the grid with a LEAVE event and releases
	 * the zoom fragment's video view.
	 */
	public void showAlbumView(boolean firstPart) {
		AppLogger.debug("LibraryViewFragment", "showAlbumView start");
		if (!permissionGranted) {
			return;
		}

		AppLogger.debug("LibraryViewFragment", "show album view");

		status.setViewType(ViewType.ALBUM_VIEW);
		status.setAlbumId(null);

		prepareViewSwitch(false);

		setGlobalAlbumId(-1);
		topBarFragment.setViewType(TopBarFragment.ViewType.ALBUM_VIEW);

		albumView.reloadAlbums(queryType);
		albumView.setVisibility(View.VISIBLE);

		hidePhotoView(true);

		if (photoZoomFragment.getView() != null) {
			photoZoomFragment.getView().setVisibility(View.GONE);
		}
		photoZoomFragment.releaseVideoView();

		animateDeleteBar(false, false);

		if (firstPart) {
			new YMKSelectPhotoEvent.SelectPhotoBuilder(YMKSelectPhotoEvent.Operation.SHOW, YMKSelectPhotoEvent.Page.ALBUM).send();
		}
		AppLogger.debug("LibraryViewFragment", "showAlbumView end");
	}

	/**
	 * Opens the grid at position 0.
	 */
	public void showPhotoView(final long albumId, boolean firstPart) {
		AppLogger.debug("LibraryViewFragment", "showPhotoView(final long albumId, boolean sendEvent) start");
		if (!permissionGranted) {
			return;
		}

		AppLogger.debug("LibraryViewFragment", "show photo view");

		showPhotoView(albumId, 0, firstPart);

		AppLogger.debug("LibraryViewFragment", "showPhotoView(final long albumId, boolean sendEvent) end");
	}

	/**
	 * Stores the view type and album in status so they survive recreation, and records the album
	 * as the active session album used by show and back. The LEAVE event for the album list is
	 * sent only when firstPart is true.
	 */
	public void showPhotoView(final long albumId, final int position, boolean firstPart) {
		AppLogger.debug("LibraryViewFragment", "showPhotoView(final long albumId, final int position, boolean sendEvent) start");
		if (!permissionGranted) {
			return;
		}

		AppLogger.debug("LibraryViewFragment", "show photo view");

		status.setViewType(ViewType.PHOTO_VIEW);
		status.setAlbumId(albumId);

		prepareViewSwitch(true);

		topBarFragment.setViewType(TopBarFragment.ViewType.PHOTO_VIEW);
		hideAlbumView(firstPart);

		photoView.setVisibility(View.VISIBLE);

		if (photoZoomFragment.getView() != null) {
			photoZoomFragment.getView().setVisibility(View.GONE);
		}
		photoZoomFragment.releaseVideoView();

		photoView.loadAlbum(albumId, position, queryType);

		animateDeleteBar(false, false);

		setGlobalAlbumId(albumId);

		AppLogger.debug("LibraryViewFragment", "showPhotoView(final long albumId, final int position, boolean sendEvent) start");
	}

	/**
	 * The album id in status is not changed here, so a restore from this view reopens the grid for
	 * the album saved earlier.
	 */
	public void showPhotoZoomView(final long albumID, final long imageId, boolean firstPart) {
		AppLogger.debug("LibraryViewFragment", "showPhotoZoomView(final long albumId, final long imageId, boolean sendEvent) start");
		if (this.getActivity() == null) return;
		if (!permissionGranted) {
			return;
		}
		new YMKLivePhotoEvent(YMKLivePhotoEvent.Operation.Show).send();

		status.setViewType(ViewType.PHOTO_ZOOM_VIEW);

		prepareViewSwitch(false);

		topBarFragment.setViewType(TopBarFragment.ViewType.PHOTO_ZOOM_VIEW);
		hideAlbumView(firstPart);
		hidePhotoView(firstPart);

		if (photoZoomFragment.getView() != null) {
			photoZoomFragment.getView().setVisibility(View.VISIBLE);
		}

		animateDeleteBar(false, false);

		photoZoomFragment.loadFiles(albumID, imageId, queryType);

		AppLogger.debug("LibraryViewFragment", "showPhotoZoomView(final long albumId, final long imageId, boolean sendEvent) end");
	}

	public void setPhotoSelectListener(final OnPhotoSelectListener listener) {
		photoSelectListener = listener;
	}

	public void setGestureSelectionListener(final OnGestureSelectionListener listener) {
		gestureSelectionListener = listener;
	}

	public interface OnPhotoSelectListener {
		void onPhotoSelected(FileInfo info);

		void onPhotosSelected(ArrayList<FileInfo> list);
	}

	public interface OnGestureSelectionListener {
		void onGestureSelected();
	}

	public enum ViewType {
		PHOTO_VIEW,
		ALBUM_VIEW,
		PHOTO_ZOOM_VIEW,
	}

	public enum Mode {
		NORMAL,
		DELETE,
	}

	/**
	 * onStarted stores the total and shows the dialog at 0% with no check. onProgress turns the
	 * remaining count into a fraction. onFinished marks the download finished. The dialog closes
	 * only when finished is true and the bar reads 100: at once if the bar already got there,
	 * otherwise through progressCheckTask when the last animation ends.
	 */
	public final SampleImageHelper.SampleDownloadListener downloadCallback = new SampleImageHelper.SampleDownloadListener() {
		@Override
		public void onFinished() {
			Log.w("LibraryViewFragment", "[onFinish] mIsFinish:" + finished);
			final Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						finished = true;
						// If the final animation has already reached 100, the dialog closes here.
						// Otherwise the animation's end runs progressCheckTask, which makes the
						// same check.
						if (progressDialog != null && ((UploadProgressDialog)progressDialog).getProgress() == 100) {
							cancelDownloadProgress();
							showAlbumView(true);
						}
					}
				});
			}
		}

		@Override
		public void onProgress(final int remaining) {
			// For example, a total of 20 with 5 remaining gives 15 / 20 = 0.75, which the dialog
			// shows as 75.
			float progress = ((float)(downloadTotal - remaining)) / downloadTotal;
			showDownloadProgress(R.string.more_downloading, progress, cancelClickListener, progressCheckTask);
			Log.w("LibraryViewFragment", "[onProgress] progress:" + progress);
		}

		@Override
		public void onError(String err) {
			final Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						cancelDownloadProgress();
						new AlertDialog.StyledBuilder(activity)
								.setNoTitle()
								.setMessageRes(R.string.network_not_available)
								.setPositiveButtonRes(R.string.dialog_Ok, null)
								.show();
					}
				});
			}
		}

		@Override
		public void onStarted(final int total) {
			final Activity activity = getActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						downloadTotal = total;
						// Start downloading progress
						showDownloadProgress(R.string.more_downloading, 0F, cancelClickListener, null);
					}
				});
			}
		}

		@Override
		public void onCancel() {
			Log.w("LibraryViewFragment", "[onCancel] mIsFinish:" + finished);
		}
	};

	/**
	 * Stops the sample downloads and returns to the album list. It is used both by the dialog's
	 * cancel button and, through CancelCallback, when the dialog itself is cancelled.
	 */
	public final DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.w("LibraryViewFragment", "[OnClickListener] onClick!");
			SampleImageHelper.cancelDownloads();
			showAlbumView(true);
		}
	};

	/**
	 * Whichever comes second, onFinished or the end of the last bar animation, closes the dialog
	 * and shows the album list. The check needs both finished and a bar at 100.
	 */
	public final Runnable progressCheckTask = new Runnable() {
		public void run() {
			if (finished && progressDialog != null && ((UploadProgressDialog)progressDialog).getProgress() == 100) {
				cancelDownloadProgress();
				showAlbumView(true);
			}
		}
	};

	/**
	 * Posts the update to the UI thread, so download callbacks can call this from any thread. It
	 * is dropped when the fragment has no activity.
	 */
	public void showDownloadProgress(final int resId, final Float progress, final DialogInterface.OnClickListener cancelListener, final Runnable progressCheckTask) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new DownloadProgressTask(this, progress, activity, resId, cancelListener, progressCheckTask));
	}

	/**
	 * Dismissal runs on the UI thread. The reference is set to null here as well, so the next
	 * update builds a new dialog.
	 */
	public void cancelDownloadProgress() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				Log.w("LibraryViewFragment", "[cancelDownloadProgress] run!");
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Choosing yes resets finished before starting, so a flag left over from an earlier download
	 * cannot close the new dialog early.
	 */
	public void confirmDownload() {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}

		new AlertDialog.StyledBuilder(activity)
				.setNoTitle()
				.setPositiveButtonRes(R.string.btn_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finished = false;
						SampleImageHelper.startSampleDownload(downloadCallback);
					}
				})
				.setNegativeButtonRes(R.string.btn_no, null)
				.setMessageRes(R.string.common_download_sample_source)
				.show();
	}

	/**
	 * Each selection toggle in the grid refreshes the delete button's count and enabled state.
	 */
	public final PhotoView.ToggleSelectionListener toggleSelectionListener = new PhotoView.ToggleSelectionListener() {

		@Override
		public void onItemSelectionToggled() {
			updateDeleteButton();
		}
	};

	public final PhotoView.GestureSelectionListener enableGestureListener = new PhotoView.GestureSelectionListener() {

		@Override
		public void onGestureSelectionChanged() {
			if (gestureSelectionListener != null) {
				gestureSelectionListener.onGestureSelected();
			}
		}
	};

	/**
	 * Hands all currently selected files to the photo select listener. It does nothing without an
	 * adapter or a listener.
	 */
	public final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (photoView == null || photoView.getAdapter() == null) {
				return;
			}

			if (photoSelectListener == null) {
				return;
			}

			final ArrayList<FileInfo> list = ((PhotoViewAdapter)photoView.getAdapter()).getSelectedFiles();
			photoSelectListener.onPhotosSelected(list);
		}
	};

	/**
	 * A delete in the zoom view reports the single shown file through onPhotoSelected.
	 */
	public final PhotoZoomFragment.PhotoDeleteListener zoomItemListener = new PhotoZoomFragment.PhotoDeleteListener() {

		@Override
		public void onDelete(final FileInfo info) {
			photoSelectListener.onPhotoSelected(info);
		}
	};

    public void clearPhotoView() {
        photoView.release();
    }
}
