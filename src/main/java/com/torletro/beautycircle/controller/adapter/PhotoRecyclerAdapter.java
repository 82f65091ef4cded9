/*
 * Backs a photo and video picker grid that can begin with a live camera tile at position 0, which
 * shifts every photo index up by one. In mode 0 a tap reports the holder's adapter position to
 * itemClickListener. In mode 1, binding tags each cell with its file path and video flag, and one
 * shared listener reads those tags to add the path to selectedPaths or remove it. Selection order
 * drives the numbers on text checkmarks, only one video may be chosen, and still photos are capped
 * by maxSelection. setMode(1) must run to create the selection state before cells are bound in
 * that mode.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.StorageUtils;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.ui.ToastHelper;
import app.util.ResourceUtils;

import com.torletro.beautycircle.controller.activity.CameraPreviewFragment;
import com.torletro.beautycircle.controller.beans.Photo;
import com.pf.common.utility.Log;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import w.PfImageView;

public class PhotoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    /**
     * Index i here is adapter position i+1 when hasCamera is set.
     */
    public List<Photo> photos;

    public boolean hasCamera = false;
    /**
     * Assigned by each new CameraViewHolder, so it always refers to the most recently created
     * camera tile.
     */
    public CameraPreviewFragment cameraFragment;

    // Photo Grid UI mode, default:0, selection:1
    public int mode = 0;

    // For Selection mode
    public int maxSelection = 10;
    /**
     * Counts selected still photos only; selected videos are counted in videoCount.
     */
    public int selectedCount;
    /**
     * Ordered by selection time; a path at index i shows the number i+1. Stays null until
     * initSelectClickListener runs.
     */
    public List<String> selectedPaths;
    // Number of selected videos; at most one video can be selected.
    public int videoCount;

    /**
     * The maxSelection check in the selection listener only runs while this is non-null.
     */
    public String limitMessage;
    public View.OnClickListener selectClickListener;
    public OnSelectionChangedListener selectionListener;

    // For onClick event
    public OnItemClickListener itemClickListener = null;

    public PhotoRecyclerAdapter(Activity fragmentActivity, List<Photo> photos) {
        this.photos = photos;
        activity = fragmentActivity;
    }

    public boolean hasCamera() {
        return hasCamera;
    }

    public void setHasCamera(boolean hasCamera) {
        this.hasCamera = hasCamera;
    }

    @Override
    public int getItemCount() {
        // Example: 5 photos with the camera tile gives 6 rows.
        return hasCamera ? photos.size() + 1 : photos.size();
    }

    /**
     * With the camera tile, position 0 gives null and position 3 gives photos[2].
     */
    public Photo getPhoto(int position) {
        if (hasCamera) {
            if(position == 0)
                return null;
            else return photos.get(position - 1);
        } else {
            return photos.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The camera tile's id is 0; photo rows use the photo's own id.
        if (hasCamera) {
            if(position == 0)
                return 0;
            else
                return photos.get(position - 1).getId();
        } else {
            return photos.get(position).getId();
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public PfImageView photoView;
        public ImageView videoIcon;
        public View checkmark;
        public View mask;
        public FrameLayout wrapLayout;

        public PhotoViewHolder(View v) {
            super(v);
            photoView = (PfImageView) v.findViewById(ViewIds.imageview_photo);
            videoIcon = (ImageView) v.findViewById(ViewIds.video_play_icon);
            checkmark = v.findViewById(ViewIds.checkmark);
            mask = v.findViewById(ViewIds.mask);
            wrapLayout = v.findViewById(ViewIds.wrap_layout);
        }
    }
    /**
     * Inner, not static, because it writes the adapter's cameraFragment. The fragment's view is
     * created by calling onCreateView directly and added into the tile's container, without a
     * FragmentManager transaction.
     */
    public class CameraViewHolder extends RecyclerView.ViewHolder {
        public CameraViewHolder(View v, LayoutInflater inflater, ViewGroup container) {
            super(v);
            cameraFragment = new CameraPreviewFragment();
            v.setTag(null);

            View cameraTile = cameraFragment.onCreateView(inflater,container,null);

            ViewGroup tileView = (ViewGroup) v.findViewById(ViewIds.bc_camera_preview_tile);
            tileView.addView(cameraTile);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 appears only at position 0 and only when the camera tile is on; every other row
        // is type 1.
        if (position == 0 && hasCamera) {
            return 0;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Inflates with the activity rather than the parent's context, and passes the parent
            // so the fragment's onCreateView receives it as container.
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            View v = layoutInflater.inflate(LayoutRes2.item_camera_layout, parent, false);
            RecyclerView.ViewHolder vh = new CameraViewHolder(v, layoutInflater, parent);
            return vh;
        } else {
            View v = LayoutInflater.from(activity).inflate(LayoutRes2.item_photo_layout, parent, false);
            RecyclerView.ViewHolder vh = new PhotoViewHolder(v);
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The listener reads getAdapterPosition at click time, so it stays correct if the row
        // moves. The camera is asked to open on every bind of this tile.
        if (getItemViewType(position) == 0 && holder instanceof CameraViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            cameraFragment.openCameraIfPermitted(activity);
        } else if (holder instanceof PhotoViewHolder) {
            final Photo photo = getPhoto(position);
            PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

            if (photo.isVideo()) {
                photoHolder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                photoHolder.videoIcon.setVisibility(View.GONE);
            }

            // Check UI mode
            if (mode == 1) {
                // The tags carry the path and video flag so the shared selectClickListener can
                // recover them from the clicked view alone.
                photoHolder.wrapLayout.setOnClickListener(selectClickListener);
                photoHolder.photoView.setTag(photo.getPath());
                photoHolder.videoIcon.setTag(photo.isVideo());

                // Selected: an ImageView checkmark is marked selected, while a TextView shows the
                // 1-based order. Example: with [a, b, c] selected, b shows "2".
                if (selectedPaths != null && selectedPaths.contains(photo.getPath())) {
                    if (photoHolder.checkmark instanceof ImageView) {
                        ((ImageView) photoHolder.checkmark).setSelected(true);
                    } else if (photoHolder.checkmark instanceof TextView) {
                        ((TextView) photoHolder.checkmark).setText(
                                String.valueOf(selectedPaths.indexOf(photo.getPath()) + 1));
                    }
                    photoHolder.checkmark.setVisibility(View.VISIBLE);
                    photoHolder.mask.setVisibility(View.VISIBLE);
                } else {
                    // Not selected: an image checkmark stays visible but unselected, while a text
                    // checkmark is hidden.
                    if (photoHolder.checkmark instanceof ImageView) {
                        photoHolder.checkmark.setVisibility(View.VISIBLE);
                        photoHolder.checkmark.setSelected(false);
                    } else if (photoHolder.checkmark instanceof TextView) {
                        photoHolder.checkmark.setVisibility(View.GONE);
                    }
                    photoHolder.mask.setVisibility(View.GONE);
                }

            } else {
                // Outside selection mode the whole cell reports its position on tap, and no
                // checkmark is shown.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                });
                photoHolder.checkmark.setVisibility(View.GONE);
            }

            // An IllegalStateException from loading the image is logged instead of failing the
            // bind.
            try {
                photoHolder.photoView.setImageURI(UriUtils.normalizeUri(Uri.fromFile(new File(photo.getPath()))));
            } catch (IllegalStateException ex) {
                Log.errorThrowable("PhotoRecyclerAdapter", "listPostData", ex);
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Entering mode 1 creates fresh selection state, so any earlier selection is dropped;
        // setting mode 0 leaves those fields untouched.
        if (mode == 1) {
            initSelectClickListener();
        }
    }

    public void setMaxSelection(int max) {
        this.maxSelection = max;
    }

    public void setItemClickListener(OnItemClickListener itemListener) {
        itemClickListener = itemListener;
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    public void setLimitMessage(String message) {
        this.limitMessage = message;
    }

    // Handle selection mode click.
    public final void initSelectClickListener() {
        // Resets the list and both counters so they always describe the same selection.
        selectedPaths = new ArrayList<>();
        selectedCount = 0;
        videoCount = 0;
        selectClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View photoView = view.findViewById(ViewIds.imageview_photo);
                String filePath = photoView.getTag().toString();
                View videoIcon = view.findViewById(ViewIds.video_play_icon);
                // The tag holds the Boolean set during binding; equals(true) boxes true, so it
                // matches Boolean.TRUE.
                boolean isVideo = videoIcon.getTag().equals(true);

                // Deselect: decrement whichever counter the item was counted in, then remove its
                // path.
                if (selectedPaths.contains(filePath)) {
                    if (isVideo) {
                        videoCount--;
                    } else {
                        selectedCount--;
                    }
                    selectedPaths.remove(filePath);

                    // Hide checkmark view or reset the number of the checkmark
                    view.findViewById(ViewIds.mask).setVisibility(View.GONE);
                    View checkmark = view.findViewById(ViewIds.checkmark);
                    if (checkmark instanceof ImageView) {
                        checkmark.setSelected(false);
                    } else if (checkmark instanceof TextView) {
                        checkmark.setVisibility(View.GONE);
                        // Numbers after the removed entry shift down: removing a from [a, b, c]
                        // makes b 1 and c 2. Only views that are on screen are renumbered here;
                        // others get their numbers when rebound.
                        refreshGroupNumbers( (ViewGroup) view.getParent() );
                    }
                } else {
                    // Only one valid video may be selected.
                    if (isVideo) {
                        // A video whose duration fails the StorageUtils check is rejected, with no
                        // change to the selection.
                        if (!StorageUtils.isVideoDurationValid(activity, filePath , null)) {
                            return;
                        }
                        // A second video is refused with a toast while one is already selected.
                        if (videoCount >= 1) {
                            Toast.makeText(activity, StringResources.bc_photo_picker_video_restriction, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            videoCount++;
                        }
                    } else {
                        // Example: with maxSelection 10 and 10 photos chosen, 11 > 10, so the tap
                        // shows limitMessage and is ignored.
                        if ((selectedCount + 1 > maxSelection) && (limitMessage != null)) {
                            ToastHelper.showText(limitMessage);
                            return;
                        } else {
                            selectedCount++;
                        }
                    }
                    // Appended at the end, so the new number equals the list size.
                    selectedPaths.add(filePath);

                    // Show checkmark view or the number of the checkmark
                    view.findViewById(ViewIds.mask).setVisibility(View.VISIBLE);
                    View checkmark = view.findViewById(ViewIds.checkmark);
                    if (checkmark instanceof ImageView) {
                        checkmark.setSelected(true);
                    } else if (checkmark instanceof TextView) {
                        checkmark.setVisibility(View.VISIBLE);
                        ((TextView) checkmark).setText(String.valueOf(selectedPaths.indexOf(filePath) + 1));
                    }
                }
                // Runs after every accepted add or remove; rejected taps return earlier and do not
                // notify.
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
            }
        };
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    /**
     * Scans only the direct children of wrapGroup whose id is wrap_layout, and casts their
     * checkmark to TextView; it is called only from the text-checkmark branch.
     */
    public final void refreshGroupNumbers(ViewGroup wrapGroup) {
        for (int i = 0; i < wrapGroup.getChildCount(); i ++) {
            View view = wrapGroup.getChildAt(i);
            if (view.getId() == ViewIds.wrap_layout) {
                String filePath = view.findViewById(ViewIds.imageview_photo).getTag().toString();
                View checkmark = view.findViewById(ViewIds.checkmark);
                if (selectedPaths.contains(filePath)) {
                    ((TextView) checkmark).setText(String.valueOf(selectedPaths.indexOf(filePath) + 1));
                }
            }
        }
    }

    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public SpacingDecoration(int padInDp) {
            // Converts dp to pixels once at construction.
            spacing = ResourceUtils.dpToPx(padInDp);
        }

        @Override
        public void getItemOffsets(Rect outRect, @NonNull View v, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // Each side gets half the spacing, so neighbouring items are a full spacing apart and
            // outer edges get half. The division is integer: 5 px gives 2 per side, a 4 px gap.
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = spacing / 2;
            outRect.top = spacing / 2;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }
}
