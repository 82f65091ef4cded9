/*
 * Vertical list of albums for the picker. Outside the layout editor it sets a linear layout
 * manager, a divider, and an AlbumViewAdapter that uses the hosting activity's executor and has
 * stable ids. Taps go to the LibraryViewFragment given through setLibraryViewFragment: the sample
 * album asks to confirm a download, and any other album opens its photos. reloadAlbums starts an
 * asynchronous reload for a query type.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.albumpage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.LibraryViewFragment;

public final class AlbumView extends RecyclerView {
    public AlbumViewAdapter adapter;
    public LibraryViewFragment libraryViewFragment;

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public void initialize(Context context) {
        if (isInEditMode())
            return;
        final LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(layout);
        addItemDecoration(new AlbumViewAdapter.AlbumDividerDecoration(R.dimen.t1dp));

        // The context must be a LibraryPickerActivity, or this cast throws during inflation.
        LibraryPickerActivity libraryPickerActivity = ((LibraryPickerActivity) context);
        adapter = new AlbumViewAdapter(context, libraryPickerActivity.getExecutor());
        adapter.setHasStableIds(true);
        setAdapter(adapter);
        adapter.setItemClickListener(new AlbumViewAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // libraryViewFragment must be set before the first tap. The position comes from
                // the holder at click time, so it indexes the current items.
                AlbumItem item = adapter.getItem(position);
                if (item.isSample()) {
                    libraryViewFragment.confirmDownload();
                } else {
                    long albumId = item.getAlbumId();
                    libraryViewFragment.showPhotoView(albumId, true);
                }
            }
        });
    }

    public void reloadAlbums(LibraryPickerActivity.QueryType type) {
        if (this.adapter != null) {
            this.adapter.loadAlbums(type);
        }
    }

    public void setLibraryViewFragment(LibraryViewFragment libraryViewFragment) {
        this.libraryViewFragment = libraryViewFragment;
    }
}
