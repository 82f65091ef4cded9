/*
 * Shows library photos as a three-column vertical grid and turns taps, long presses and finger
 * drags into zoom, pick, share and multi-select actions. init wires a grid layout, spacing, the
 * adapter and three listeners. The selected-files list lives in the adapter, and every change made
 * here goes through addSelected or removeSelected, followed by the toggle listener. A long press
 * fixes a start position and a SELECT or DESELECT gesture mode; the touch listener then applies
 * that mode to the cells the finger sweeps until ACTION_UP or ACTION_CANCEL resets it to NONE. The
 * remaining public methods forward to the adapter.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photopage;

import app.content.dao.MediaRecord;
import app.content.dao.CursorUtils;
import app.content.IntentExtras;
import app.ids.MediaStoreHelper;
import app.library.item.LibraryItemView;
import app.util.HangupListeners;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CrossPromote;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.LibraryViewFragment;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.PhotoRecyclerAdapter;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.util.List;

import app.library.model.ItemViewState;

public final class PhotoView extends RecyclerView
{
    /**
     * Last tapped or long-pressed adapter position; getSelectedItemPosition reports it only while
     * the adapter holds a selection.
     */
    public int selectedPosition;
    /**
     * When false in NORMAL mode, taps on regular photos open the zoom view; when true they fall
     * through to the share or pick path.
     */
    public boolean zoomEnabled;
    public boolean gotoZoomView;
    public Mode mode;
    public ToggleSelectionListener toggleListener;
    public GestureSelectionListener gestureListener;
    /**
     * Anchor of the current drag, set by the long press and compared against in the touch
     * listener.
     */
    public int gestureStartPosition;
    /**
     * Position reached by the previous drag step; each move sweeps from here to the cell now under
     * the finger.
     */
    public int gestureLastPosition;
    public PhotoViewAdapter photoAdapter;
    public GestureSelectMode gestureMode;

    public PhotoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Turns the media id into a file path, passes its file URI string to startCreatePost, then
     * finishes the activity.
     */
    public static void openFileAndFinish(Activity activity, long id)
    {
        String filePath = MediaStoreHelper.getInstance().getFilePath(id);
        Activity baseActivity = activity;
        Intents.startCreatePost(baseActivity, new File(filePath).toURI().toString());
        activity.finish();
    }

    private PhotoViewAdapter getPhotoAdapter()
    {
        return photoAdapter;
    }

    public void init(final Context context)
    {
        mode = Mode.NORMAL;
        gestureMode = GestureSelectMode.NONE;
        // In the layout editor the context is not a LibraryPickerActivity, so the cast and adapter
        // setup are skipped and photoAdapter stays null.
        if (isInEditMode())
        {
            return;
        }
        // The hosting context must be a LibraryPickerActivity, or this cast throws
        // ClassCastException.
        final LibraryPickerActivity activity = (LibraryPickerActivity) context;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // Full-span items take all three columns; every other item takes one, so a row
                // holds three normal photos.
                return (getPhotoAdapter().isFullSpan(position)) ? 3 : 1;
            }
        });
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(gridLayoutManager);
        // The decoration takes dp (4dp, as R.dimen.t4dp), not a resource id.
        PhotoRecyclerAdapter.SpacingDecoration spacingDecoration = new PhotoRecyclerAdapter.SpacingDecoration(4);
        addItemDecoration(spacingDecoration);
        photoAdapter = new PhotoViewAdapter(activity, this, CameraCtrl.Options.get(), activity.getPickerOptions());
        // RecyclerView rejects setHasStableIds once an adapter has observers, so this has to come
        // before setAdapter.
        photoAdapter.setHasStableIds(true);
        setAdapter(photoAdapter);

        photoAdapter.setItemClickListener(new PhotoViewAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // The branches below start fragments, intents and picks on the activity, so taps
                // that arrive after it is no longer valid are dropped.
                if (!HangupListeners.activityAlive(activity).isValid())
                {
                    return;
                }

                ViewHolder viewHolder = findViewHolderForAdapterPosition(position);

                // A null holder means the position is not laid out; cells of view type 0 never
                // respond to taps.
                if (viewHolder == null || viewHolder.getItemViewType() == 0)
                {
                    return;
                }

                selectedPosition = position;
                PhotoViewAdapter.ViewHolder holder = (PhotoViewAdapter.ViewHolder) viewHolder;
                LibraryItemView itemView = holder.getItemView();
                ItemViewState viewState = itemView.getItem();
                long imageId = viewState.getImageId();

                // Branch order matters. For example, zoom off, NORMAL mode and a regular photo
                // open the zoom view; SELECT mode toggles selection; otherwise a cross-promote
                // item is shared, and anything else is picked.
                if (!isZoomEnabled() && getMode() == Mode.NORMAL && !viewState.isCrossPromote())
                {
                    FragmentManager manager = activity.getSupportFragmentManager();
                    LibraryViewFragment fragment = (LibraryViewFragment) manager.findFragmentById(R.id.fragment_library_view);
                    if (fragment != null)
                    {
                        // With no LibraryViewFragment in the container the tap does nothing, but
                        // it still returns.
                        fragment.showPhotoZoomView(StatusManager.getDefault().getActiveSessionId(), imageId, true);
                    }
                    return;
                }

                if (getMode() == Mode.SELECT)
                {
                    List selectedIdsSet;
                    boolean isSelected;
                    FileInfo selectedFileInfo = viewState.getFileInfo();
                    selectedIdsSet = getPhotoAdapter().getSelectedFiles();
                    // Membership uses FileInfo equality against the adapter's list, so a tap on a
                    // selected file removes it and any other tap adds it.
                    if (selectedIdsSet.contains(selectedFileInfo))
                    {
                        getPhotoAdapter().removeSelected(selectedFileInfo);
                        isSelected = false;
                    }
                    else
                    {
                        getPhotoAdapter().addSelected(selectedFileInfo);
                        isSelected = true;
                    }
                    itemView.setSelected(isSelected);

                    if (getToggleListener() != null)
                    {
                        getToggleListener().onItemSelectionToggled();
                    }
                    return;
                }

                if (viewState.isCrossPromote())
                {
                    FileInfo fileInfo = viewState.getFileInfo();
                    // The file path becomes a file Uri and then a content Uri before it is handed
                    // to shareVideo.
                    Uri crossUri = Uri.fromFile(new File(fileInfo.getFilePath()));
                    Uri videoUri = UriUtils.toContentUri(crossUri);

                    CrossPromote.shareVideo(videoUri, activity, CrossPromote.getModeCampaign());
                    return;
                }

                // Images that CursorUtils reports as invalid are ignored.
                if (!CursorUtils.isImageValid(activity, imageId))
                {
                    return;
                }
                StatusManager statusManager = StatusManager.getDefault();
                // Records the first visible adapter position in StatusManager through
                // setFaceCount; this is NO_POSITION when there is no layout manager.
                int position1 = getFirstVisiblePosition();
                statusManager.setFaceCount(position1);

                String targetHint = activity.getString(R.string.target_BCPost);
                String targetHintIntent = IntentExtras.getExtraString(activity, "target", null);
                // When the launching intent's "target" extra matches target_BCPost (ignoring
                // case), the image goes straight to post creation; a missing extra is null, and
                // equalsIgnoreCase returns false for null.
                boolean doShareImage = targetHint.equalsIgnoreCase(targetHintIntent);
                if (doShareImage)
                {
                    openFileAndFinish(activity, imageId);
                    return;
                }

                // Otherwise the image id is resolved to a MediaRecord, and its row id goes to
                // onImagePicked; if no record is found the tap is ignored.
                MediaRecord mediaRecord = CursorUtils.queryRecord(imageId);
                if (mediaRecord == null)
                {
                    return;
                }
                long id = mediaRecord.getRowId();
                activity.onImagePicked(id);
            }
        });

        photoAdapter.setItemLongClickListener(new PhotoViewAdapter.ItemLongClickListener()
        {
            @Override
            public void onItemLongClick(int position)
            {
                ViewHolder viewHolder = findViewHolderForAdapterPosition(position);
                if (viewHolder == null || viewHolder.getItemViewType() == 0)
                {
                    return;
                }

                // Start and last position both begin at the pressed cell, so the first drag step
                // sweeps outward from it.
                setGestureLastPosition(position);
                setGestureStartPosition(getGestureLastPosition());
                selectedPosition = getGestureStartPosition();

                if (getGestureListener() != null)
                {
                    getGestureListener().onGestureSelectionChanged();
                }

                PhotoViewAdapter.ViewHolder holder = (PhotoViewAdapter.ViewHolder) viewHolder;
                LibraryItemView itemView = holder.getItemView();
                FileInfo fileInfo = itemView.getItem().getFileInfo();
                List idsSet = getPhotoAdapter().getSelectedFiles();
                // The pressed cell sets the drag's direction: if it is already selected the drag
                // deselects, otherwise it selects. The pressed cell gets that change at once.
                GestureSelectMode gestureMode = idsSet.contains(fileInfo) ? GestureSelectMode.DESELECT : GestureSelectMode.SELECT;
                setGestureMode(gestureMode);
                if (getGestureMode() == GestureSelectMode.SELECT)
                {
                    getPhotoAdapter().addSelected(fileInfo);
                    itemView.setSelected(true);
                }
                else
                {
                    getPhotoAdapter().removeSelected(fileInfo);
                    itemView.setSelected(false);
                }

                if (getToggleListener() != null)
                {
                    getToggleListener().onItemSelectionToggled();
                }
            }
        });

        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false lets RecyclerView handle the event normally, for example
                // scrolling, when no drag selection is active.
                if (getGestureMode() == GestureSelectMode.NONE)
                {
                    return false;
                }

                int action = event.getActionMasked();
                int gestureEndPosition;
                View gestureView;
                // Ending the drag resets the mode and returns false, so RecyclerView still
                // receives the up or cancel event.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                {
                    setGestureMode(GestureSelectMode.NONE);
                    return false;
                }

                // Touches over gaps or empty space give NO_POSITION.
                gestureView = findChildViewUnder((int) event.getX(), (int) event.getY());
                if (gestureView != null)
                {
                    gestureEndPosition = getChildAdapterPosition(gestureView);
                }
                else
                {
                    gestureEndPosition = NO_POSITION;
                }

                List idsSet = getPhotoAdapter().getSelectedFiles();
                int firstVisiblePosition = getFirstVisiblePosition();

                // Moves that stay on the same cell, or over no cell, are consumed without changes
                // so the list does not scroll during the drag.
                if (gestureEndPosition == getGestureLastPosition() || gestureEndPosition == NO_POSITION)
                {
                    return true;
                }

                // Walks the inclusive range between the last and current positions. Example: start
                // 5, last 8, finger back to 6 gives the range 6 to 8. Positions 7 and 8 lie
                // farther from 5 than 6 does but within the old distance 3, so they get the
                // opposite mode, while 6 keeps the drag's mode.
                for (int position = Math.min(gestureEndPosition, getGestureLastPosition());
                     position <= Math.max(gestureEndPosition, getGestureLastPosition());
                     position++)
                {
                    GestureSelectMode positionGestureMode = getGestureMode();
                    // Positions the finger moved back over since the last move get the opposite mode
                    if (Math.abs(position - getGestureStartPosition()) > Math.abs(gestureEndPosition - getGestureStartPosition()) &&
                            Math.abs(position - getGestureStartPosition()) <= Math.abs(getGestureLastPosition() - getGestureStartPosition()))
                    {
                        positionGestureMode = getGestureMode() == GestureSelectMode.SELECT ? GestureSelectMode.DESELECT : GestureSelectMode.SELECT;
                    }

                    // Child index is the adapter position minus the first visible position;
                    // positions off screen give null from getChildAt and are skipped.
                    View childView = getChildAt(position - firstVisiblePosition);
                    if (!(childView instanceof CardView))
                    {
                        continue;
                    }

                    CardView cardItem = (CardView) getChildAt(position - firstVisiblePosition);
                    if (cardItem == null)
                    {
                        continue;
                    }

                    // Each photo cell is a CardView whose first child is the LibraryItemView;
                    // other cells are skipped.
                    childView = cardItem.getChildAt(0);
                    if (!(childView instanceof LibraryItemView))
                    {
                        continue;
                    }

                    LibraryItemView viewPosition = (LibraryItemView) childView;
                    FileInfo fileInfo = viewPosition.getItem().getFileInfo();
                    boolean isSelected = idsSet.contains(fileInfo);

                    // Only items whose state differs are changed, so sweeping over a cell again
                    // neither adds a file twice nor removes it twice.
                    if (positionGestureMode == GestureSelectMode.SELECT && !isSelected)
                    {
                        getPhotoAdapter().addSelected(fileInfo);
                        viewPosition.setSelected(true);
                    }
                    else if (positionGestureMode == GestureSelectMode.DESELECT && isSelected)
                    {
                        getPhotoAdapter().removeSelected(fileInfo);
                        viewPosition.setSelected(false);
                    }
                }
                // Updated after the sweep so the next move measures from this cell.
                setGestureLastPosition(gestureEndPosition);

                if (getToggleListener() != null)
                {
                    getToggleListener().onItemSelectionToggled();
                }

                return true;
            }
        });
    }

    /**
     * Assumes the GridLayoutManager that init installs; returns NO_POSITION when no layout manager
     * is set.
     */
    public int getFirstVisiblePosition()
    {
        int firstVisiblePosition = RecyclerView.NO_POSITION;
        GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
        if (layoutManager != null)
        {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        }
        return firstVisiblePosition;
    }

    /**
     * Returns NO_POSITION whenever the adapter's selection is empty, even after a tap.
     */
    public int getSelectedItemPosition()
    {
        if (photoAdapter.getSelectedFiles().size() == 0)
        {
            return RecyclerView.NO_POSITION;
        }
        return selectedPosition;
    }

    public boolean isZoomEnabled()
    {
        return zoomEnabled;
    }

    /**
     * Also switches the adapter's checkable state, so it needs the adapter that init creates.
     */
    public void setIsZoomEnabled(boolean zoomEnabled)
    {
        this.zoomEnabled = zoomEnabled;
        getPhotoAdapter().setCheckable(zoomEnabled);
    }

    public void setIsGotoZoomView(boolean gotoZoomView)
    {
        this.gotoZoomView = gotoZoomView;
    }

    public Mode getMode()
    {
        return mode;
    }

    /**
     * The adapter's select mode is on exactly when the mode is SELECT.
     */
    public void setMode(Mode mode)
    {
        this.mode = mode;
        photoAdapter.setSelectMode(mode == Mode.SELECT);
    }

    private ToggleSelectionListener getToggleListener()
    {
        return toggleListener;
    }

    public void setOnToggleItemSelectionListener(ToggleSelectionListener listener)
    {
        toggleListener = listener;
    }

    private int getGestureStartPosition()
    {
        return gestureStartPosition;
    }

    private void setGestureStartPosition(int position)
    {
        gestureStartPosition = position;
    }

    private int getGestureLastPosition()
    {
        return gestureLastPosition;
    }

    private void setGestureLastPosition(int position)
    {
        gestureLastPosition = position;
    }

    private GestureSelectionListener getGestureListener()
    {
        return gestureListener;
    }

    public void setOnEnableGestureSelectionListener(GestureSelectionListener listener)
    {
        gestureListener = listener;
    }

    private GestureSelectMode getGestureMode()
    {
        return gestureMode;
    }

    private void setGestureMode(GestureSelectMode mode)
    {
        gestureMode = mode;
    }

    public void release()
    {
        getPhotoAdapter().destroy();
    }

    public void onResume()
    {
        getPhotoAdapter().pauseAd();
    }

    public void onPause()
    {
        getPhotoAdapter().clearPhotos();
    }

    public void loadAlbum(long albumId,
                          int albumType,
                          LibraryPickerActivity.QueryType queryType)
    {
        getPhotoAdapter().loadAlbum(albumId, albumType, queryType);
    }

    public void setEnableTileAD(boolean enable)
    {
        getPhotoAdapter().setAdEnabled(enable);
    }

    /**
     * Called after every selection change from a tap, a long press or a drag step.
     */
    public interface ToggleSelectionListener
    {
        void onItemSelectionToggled();
    }

    /**
     * Called once when a long press starts a drag selection, before that first item changes.
     */
    public interface GestureSelectionListener
    {
        void onGestureSelectionChanged();
    }

    /**
     * In SELECT mode taps toggle an item's membership; in NORMAL mode they open the zoom view,
     * share or pick.
     */
    public enum Mode
    {
        NORMAL, SELECT
    }

    /**
     * NONE outside a drag; a long press sets SELECT or DESELECT, and ACTION_UP or ACTION_CANCEL
     * sets NONE again.
     */
    public enum GestureSelectMode
    {
        NONE, SELECT, DESELECT
    }
}
