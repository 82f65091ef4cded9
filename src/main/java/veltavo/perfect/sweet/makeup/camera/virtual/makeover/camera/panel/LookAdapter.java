package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel;

import app.content.LookDownloadHelper;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.MakeupCamBaseCtrl;

/**
 * Adapter of LookEffectPanel. It holds the look items of the panel's list, the selected, delete
 * and favorite modes, and the downloads its items start; the items read these while binding.
 */
public class LookAdapter extends FlexibleAdapter<IFlexible> implements LookDownloadHelper.DownloadHost {

    /** Where the items come from; built-in looks need no download. */
    public interface DataCenter {
        boolean isBuiltIn();
    }

    /** Receives taps on an item's delete icon. */
    public interface ClickHandler {
        void onItemClick(int position);
    }

    public final LookEffectPanel panel;
    /** The camera: the items show video thumbnails while it records video. */
    public final MakeupCamBaseCtrl modeProvider;
    public final ClickHandler clickHandler;
    public final ItemBinding.TouchListener touchHandler;
    /** Guids whose download runs; their items show its progress. */
    public final Set<String> pendingDownloadGuids = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public final CompositeDisposable downloads = new CompositeDisposable();
    public DataCenter dataCenter = () -> true;

    public int selectedPosition;
    public int consultationPosition = -1;
    public boolean deleteMode;
    public boolean favoriteMode;
    public boolean quickLaunchMode = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();

    public LookAdapter(LookEffectPanel panel, MakeupCamBaseCtrl modeProvider) {
        super(new ArrayList<>(), panel);
        this.panel = panel;
        this.modeProvider = modeProvider;
        this.clickHandler = panel::deleteLookAt;
        this.touchHandler = panel.getTouchListener();
    }

    public void setLooks(List<? extends LookEffectItem.BaseLookItem> looks) {
        updateDataSet(new ArrayList<IFlexible>((List) looks));
    }

    @Nullable
    public LookEffectItem.BaseLookItem getItemAt(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        Object item = getItem(position);
        return item instanceof LookEffectItem.BaseLookItem ? (LookEffectItem.BaseLookItem) item : null;
    }

    @Nullable
    public LookEffectItem.BaseLookItem getLookItem(int position) {
        return getItemAt(position);
    }

    /** Position of the look with this guid, -1 when the list does not hold it. */
    public int indexOf(String guid) {
        for (int i = 0; i < getItemCount(); i++) {
            LookEffectItem.BaseLookItem item = getItemAt(i);
            if (item != null && item.getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    public DataCenter getDataCenter() {
        return dataCenter;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Moves the selection; both the old and the new row are redrawn. */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public int getConsultationPosition() {
        return consultationPosition;
    }

    public boolean isQuickLaunchMode() {
        return quickLaunchMode;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        if (this.deleteMode != deleteMode) {
            this.deleteMode = deleteMode;
            notifyDataSetChanged();
        }
    }

    public boolean isFavoriteMode() {
        return favoriteMode;
    }

    public void setFavoriteMode(boolean favoriteMode) {
        this.favoriteMode = favoriteMode;
    }

    /**
     * Drops a row of the favorite list; a selection behind it moves up with its look.
     */
    public void removeFavoriteAt(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        removeItem(position);
        if (selectedPosition > position) {
            selectedPosition--;
        }
    }

    /** Keeps the download of guid until it ends or the adapter is released. */
    public void trackDownload(Disposable download, String guid) {
        pendingDownloadGuids.add(guid);
        downloads.add(download);
    }

    @Override
    public void onDownloadFinished(String guid) {
        pendingDownloadGuids.remove(guid);
        int position = indexOf(guid);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void release() {
        downloads.clear();
        pendingDownloadGuids.clear();
    }
}
