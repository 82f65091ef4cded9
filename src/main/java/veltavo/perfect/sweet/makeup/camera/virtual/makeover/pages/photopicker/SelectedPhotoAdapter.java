/*
 * Holds the photos chosen in multi-select mode and shows each as a thumbnail with a delete button.
 * addPhoto appends a photo unless one with the same path is already present, replacing items with
 * a new list each time. Deleting an item first moves the selected position so it stays on the same
 * photo, then removes the item. Each holder loads its thumbnail from the photo's file path with
 * Glide.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.photopicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;

import checks.Preconditions2;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SelectedPhotoAdapter extends ItemListAdapter<PhotoPickerDialog.SelectedPhoto, SelectedPhotoAdapter.SelectedPhotoViewHolder> {
    public final SelectableAdapter.ClickPredicate deleteListener = this::onDeleteClicked;

    public SelectedPhotoAdapter(@NonNull Activity activity) {
        // A single view-holder factory that inflates item_color_picker_photo_view for every item.
        super(activity, Collections.singletonList(new SelectableAdapter.ViewHolderFactory<SelectedPhotoViewHolder>() {
            @NonNull
            @Override
            public SelectedPhotoViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                final View view = inflater.inflate(R.layout.item_color_picker_photo_view, parent, false);
                return new SelectedPhotoViewHolder(view);
            }
        }));
    }

    /**
     * With nothing selected (-1), the selection is cleared. Otherwise, deleting at or before the
     * selected position moves it down by one, with a floor of 0. For example, selected 3 and
     * deleting 1 gives 2; selected 0 and deleting 0 gives -1, which is clamped to 0. The item at
     * pos is removed afterwards, and the method always returns true.
     */
    private boolean onDeleteClicked(SelectableAdapter.SelectableViewHolder holder) {
        final int pos = holder.getAdapterPosition();
        int selected = this.getFirstSelectedPosition();
        if (selected == -1) {
            clearSelection();
        } else {
            if (pos >= 0 && selected >= pos) {
                --selected;
            }
            this.setSelectedPosition(selected < 0 ? 0 : selected);
        }

        this.removeAt(pos);
        return true;
    }

    public void addPhoto(PhotoPickerDialog.SelectedPhoto photo) {
        for (PhotoPickerDialog.SelectedPhoto selectedPhoto : this.items) {
            // Photos count as duplicates when their image file paths are equal.
            if (Preconditions2.equal(selectedPhoto.photoInfo.getPath(), photo.photoInfo.getPath())) {
                return;
            }
        }

        // Builds a new list and assigns it, rather than changing the current items list in place.
        List<PhotoPickerDialog.SelectedPhoto> list = new ArrayList<>(this.items);
        list.add(photo);
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SelectedPhotoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final PhotoPickerDialog.SelectedPhoto photo = getItem(position);
        holder.bindPhoto(getActivity(), photo);
        // The delete listener is set again on every bind, so a reused holder always deletes
        // through this adapter.
        holder.setListener(deleteListener);
    }

    public static final class SelectedPhotoViewHolder extends SelectableAdapter.SelectableViewHolder {
        public final ImageView thumbnail;
        public final View deleteButton;
        public SelectableAdapter.ClickPredicate listener = SelectableAdapter.ClickPredicate.NONE;

        public SelectedPhotoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            this.deleteButton = this.findViewById2(R.id.deletionButton);
            this.deleteButton.setOnClickListener(wrapClickListener(this::onDeleteButtonClicked));
        }

        public void bindPhoto(Activity activity, PhotoPickerDialog.SelectedPhoto photo) {
            Glide.with(activity).load(photo.photoInfo.getPath()).into(this.thumbnail);
        }

        private void onDeleteButtonClicked(View view) {
            // The delete button forwards its holder to the current listener. That listener starts
            // as NONE until the adapter sets one on bind.
            this.listener.accepts(this);
        }

        public void setListener(SelectableAdapter.ClickPredicate listener) {
            this.listener = SelectableAdapter.orDefaultAction(listener);
        }
    }
}
