/*
 * A dialog for picking photos: the user first sees a list of albums, then the photos in the chosen
 * album. onCreate binds the views, creates the three adapters and shows the album view. Choosing
 * an album stores it in album and switches to the photo view, which starts an asynchronous
 * photo-list load on the dialog's own executor and keeps it in photoListFuture. In single-select
 * mode, tapping a photo reports it to the listener and dismisses. In multi-select mode, taps
 * collect photos in the selected list and the accept button reports them all. Back returns from
 * photos to albums, or dismisses when the albums are already shown.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.photopicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.albumpage.AlbumViewAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.PhotoChooser;

import app.colorlist.ItemListAdapter;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;

import app.content.dao.AlbumData;
import app.content.dao.ImageFile;
import app.content.dao.MediaRecord;

import ad.dialog.BaseDialog;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.editflow.ActionFactory;
import app.editflow.Session;
import app.editflow.WindowController;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;

import app.util.HangupListeners;

public final class PhotoPickerDialog extends BaseDialog {
    public AlbumData album;
    public View backButton;
    public TextView titleView;
    public View acceptButton;
    public RecyclerView albumRecycler;
    public RecyclerView photoRecycler;
    public TextView selectedTextView;
    public RecyclerView selectedRecycler;

    public AlbumViewAdapter albumAdapter;
    public PhotoViewAdapter photoAdapter;
    public SelectedPhotoAdapter selectedAdapter;

    public ViewType viewType;
    public SelectionListener listener = SelectionListener.NO_OP;
    public final boolean multiSelect;
    public final PfThreadPoolExecutor executor;
    /**
     * Both the album load and the photo load use this query type: BOTH when the package flag is
     * set, PHOTO otherwise.
     */
    public LibraryPickerActivity.QueryType queryType = VersionUtils.isPackageFlagged()
            ? LibraryPickerActivity.QueryType.BOTH : LibraryPickerActivity.QueryType.PHOTO;
    /**
     * Starts as an already-completed empty future, so switchView can cancel it before any real
     * load has been made.
     */
    public ListenableFuture<List<PhotoItem>> photoListFuture = Futures.immediateFuture(Collections.emptyList());

    public PhotoPickerDialog(@NonNull Activity activity, boolean multiSelect) {
        super(activity, R.layout.dialog_photo_picker);
        this.multiSelect = multiSelect;
        // Uses one thread fewer than the processor count, but never fewer than one. Eight cores
        // give 7 threads; a single core gives 1.
        final int thread = Math.max(Runtime.getRuntime().availableProcessors() - 1, 1);
        FragmentManager fragmentManager = null;
        // The executor gets a fragment manager only when the activity is alive and is a
        // FragmentActivity; otherwise it gets null.
        if (HangupListeners.isActivityAlive(activity) && (activity instanceof FragmentActivity)) {
            fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        }
        // A fixed pool of thread threads with an unbounded queue and a 30-second keep-alive. Album
        // loads, photo loads and thumbnail tasks all share it, and DiscardPolicy drops any
        // rejected task without raising an error.
        executor = new PfThreadPoolExecutor(thread, thread, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), ThreadFactories.named("PhotoPickerDialog_LibraryViewExecutor"),
                new ThreadPoolExecutor.DiscardPolicy(), fragmentManager);
    }

    public void setListener(@Nullable SelectionListener listener) {
        // Null is replaced by NO_OP, so the accept and photo handlers can call listener without a
        // null check.
        this.listener = listener == null ? SelectionListener.NO_OP : listener;
    }

    @Override
    public void onBackPressed() {
        // callOnClick returns true when the back button has a click listener, so system back goes
        // through onBackClicked. The default back behaviour runs only when no listener is set.
        if (!backButton.callOnClick()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton = findViewById(R.id.backButton);
        titleView = findViewById(R.id.titleTextView);
        acceptButton = findViewById(R.id.acceptButton);
        albumRecycler = findViewById(R.id.albumRecyclerView);
        photoRecycler = findViewById(R.id.photoRecyclerView);
        selectedTextView = findViewById(R.id.selectedTextView);
        selectedRecycler = findViewById(R.id.selectedPhotoRecyclerView);
        // In single-select mode a tap picks the photo immediately, so the accept button and the
        // selected-photo strip are hidden.
        if (!multiSelect) {
            acceptButton.setVisibility(View.GONE);
            selectedTextView.setVisibility(View.GONE);
            selectedRecycler.setVisibility(View.GONE);
        }

        // The setup calls must come before switchView, because switching to ALBUM calls loadAlbums
        // and clearPhotos on adapters that only these methods create.
        setupClickListeners();
        setupAlbumList();
        setupPhotoList();
        setupSelectedList();

        this.switchView(ViewType.ALBUM);
    }

    /**
     * Returns false without reloading when the target view is already shown; onBackClicked relies
     * on that result to decide whether to dismiss. viewType starts as null, so the first switch
     * always runs.
     */
    public final boolean switchView(@NonNull ViewType to) {
        if (viewType == to) {
            return false;
        }
        viewType = to;

        switch (to) {
            case ALBUM:
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                albumRecycler.setVisibility(View.VISIBLE);
                photoRecycler.setVisibility(View.INVISIBLE);
                updateTitle(null);
                albumAdapter.loadAlbums(queryType);
                photoAdapter.clearPhotos();
                // Cancels any photo load still running, so it cannot fill the hidden grid after
                // the user has gone back.
                photoListFuture.cancel(true);
                break;
            case PHOTO:
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                photoRecycler.setVisibility(View.VISIBLE);
                albumRecycler.setVisibility(View.INVISIBLE);
                updateTitle(album);
                // Clears the old album's photos before the new load starts. album must be set
                // first; onAlbumClicked does this.
                photoAdapter.clearPhotos();
                photoListFuture = photoAdapter.loadPhotoList(album.getId(), queryType);
                subscribePhotoList();
                break;
        }
        return true;
    }

    /**
     * Does nothing unless the host activity implements ActionFactory. In that case it opens a
     * session, configures it when it is a WindowController (back button and back handler), and
     * closes it once photoListFuture finishes in any way. A failure is logged unless it comes from
     * the cancellation that switchView makes.
     */
    public final void subscribePhotoList() {
        Activity activity = getActivity2();
        if (activity instanceof ActionFactory) {
            final Session session = ((ActionFactory) activity).createEmptyAction();
            if (session instanceof WindowController) {
                WindowController controller = (WindowController) session;
                controller.setViews(Collections.singleton(backButton));
                controller.setWindowCallback(this);
                controller.setEnabled(true);
                controller.setConfig(this::handleBackPressed);
            }
            FutureCallbacks.addCallback(photoListFuture, new DefaultFutureCallback<List<PhotoItem>>() {
                @Override
                public void onFailure(Throwable t) {
                    if (!photoListFuture.isCancelled()) {
                        Log.errorThrowable("PhotoPickerDialog", "loadPhotoListFuture failed", t);
                    }
                }

                @Override
                public void cleanup() {
                    session.close();
                }
            });
        }
    }

    public final void setupAlbumList() {
        albumRecycler.addItemDecoration(new AlbumViewAdapter.AlbumDividerDecoration(R.dimen.t1dp));
        albumAdapter = new AlbumViewAdapter(getActivity2(), false, executor);
        albumAdapter.setHasStableIds(true);
        albumRecycler.setAdapter(albumAdapter);
        albumAdapter.setItemClickListener(this::onAlbumClicked);
    }

    public final void setupPhotoList() {
        final GridLayoutManager layoutManager = (GridLayoutManager) photoRecycler.getLayoutManager();
        if (layoutManager != null) {
            // The photo grid shows three columns whenever the layout manager is a
            // GridLayoutManager that is present.
            layoutManager.setSpanCount(3);
        }
        photoRecycler.addItemDecoration(new PhotoViewAdapter.GridSpacingDecoration(R.dimen.t4dp));
        photoAdapter = new PhotoViewAdapter(getActivity2(), executor);
        photoAdapter.setHasStableIds(true);
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(this::onPhotoClicked);
    }

    public final void setupSelectedList() {
        selectedRecycler.addItemDecoration(new PhotoChooser.SpacingDecoration());
        selectedAdapter = new SelectedPhotoAdapter(getActivity2());
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onChanged() {
                // The count label is refreshed on every full data-change notification, such as the
                // one addPhoto sends.
                selectedTextView.setText("Selected (" + selectedAdapter.getItemCount() + ")");
            }
        });
    }

    public final void setupClickListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        acceptButton.setOnClickListener(this::onAcceptClicked);
    }

    public final void updateTitle(AlbumData album) {
        // A null album, the id -1, or an empty album name all show the default title.
        if (album == null || album.getId() == -1L) {
            titleView.setText(PfCommons.getAppContext().getString(R.string.LibraryView_Makeup_title));
            return;
        }
        final String title = album.getName();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(PfCommons.getAppContext().getString(R.string.LibraryView_Makeup_title));
        }
    }

    private void onBackClicked(View unused) {
        // From the photo view this returns to the album list. From the album list switchView
        // returns false and the dialog dismisses.
        if (switchView(ViewType.ALBUM)) {
            return;
        }
        dismiss();
    }

    private void onAcceptClicked(View unused) {
        // Copies the selection in list order and reports it, even when it is empty, then
        // dismisses.
        final List<SelectedPhoto> selected = new ArrayList<>();
        for (int i = 0, n = selectedAdapter.getItemCount(); i < n; i++) {
            selected.add(selectedAdapter.getItem(i));
        }
        listener.onPhotosSelected(selected);
        dismiss();
    }

    private void onAlbumClicked(int position) {
        // The album is stored before switching, because the PHOTO branch of switchView reads it.
        album = albumAdapter.getItem(position).getAlbum();
        switchView(ViewType.PHOTO);
    }

    private void onPhotoClicked(int position) {
        // In multi-select mode the photo is added to the selection, and addPhoto ignores a photo
        // whose path is already there. In single-select mode the photo is reported alone and the
        // dialog closes.
        if (multiSelect) {
            PhotoItem photo = photoAdapter.getPhoto(position);
            selectedAdapter.addPhoto(new SelectedPhoto(photo.photo, photo.photoInfo));
        } else {
            PhotoItem photo = photoAdapter.getPhoto(position);
            listener.onPhotosSelected(Collections.singletonList(new SelectedPhoto(photo.photo, photo.photoInfo)));
            dismiss();
        }
    }

    /**
     * Runs the dialog's own back handling and always returns true.
     */
    private boolean handleBackPressed() {
        this.onBackPressed();
        return true;
    }

    /**
     * Pairs a chosen media record with its image file; this is the value passed to
     * SelectionListener.
     */
    public static final class SelectedPhoto implements ItemListAdapter.ListItem {
        public final MediaRecord photo;
        public final ImageFile photoInfo;

        public SelectedPhoto(MediaRecord photo, ImageFile photoInfo) {
            this.photo = photo;
            this.photoInfo = photoInfo;
        }
    }

    @FunctionalInterface
    public interface SelectionListener {
        /**
         * A shared listener that discards every selection; setListener falls back to it when given
         * null.
         */
        SelectionListener NO_OP = PhotoPickerDialog.SelectionListener::ignore;

        void onPhotosSelected(List<SelectedPhoto> selected);

        static void ignore(List<SelectedPhoto> selected) {
            // no-op
        }
    }

    public enum ViewType {
        ALBUM, PHOTO,
    }
}
