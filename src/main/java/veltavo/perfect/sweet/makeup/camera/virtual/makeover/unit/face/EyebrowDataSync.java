/*
 * Keeps per-look and per-eyebrow-pattern copies of the face's brow shapes, 3D edit points and an
 * eyebrow flag in two in-memory stores, and keeps them in step with image state. The current
 * beauty mode picks the store. Outside eyebrow mode the look id keys the look store. In eyebrow
 * mode the pattern id keys the active store, and writes are mirrored into the look store under the
 * settings' look id. updateEyebrow records a beautifier task's results, the appliers copy a saved
 * ImageStateInfo's face data back, and copyLookEyebrowData clones one look's entries under another
 * id. Both stores share the EyebrowPairStore maps and fall back to the shared DefaultLook brow
 * pair when an id has none.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import face.FaceData;
import makeup.state.BeautifierStateHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EyebrowDataSync {
    /**
     * Clones one look's entries under another id in the look store, and does nothing if either id
     * is empty. New BrowPair and EditPoints wrappers are built so the two ids never hold the same
     * wrapper, but the brow and point objects inside are the same references.
     */
    public static void copyLookEyebrowData(String sourceId, String targetId) {
        if (!TextUtils.isEmpty(sourceId) && !TextUtils.isEmpty(targetId)) {
            DefaultLookEyebrowStore store = Stylist.getInstance().getLookEyebrowStore();
            // isInitialized is inverted (true means not marked), so this marks the target only
            // when the source is already marked. A target marked earlier stays marked either way.
            if (!store.isInitialized(sourceId)) {
                store.markInitialized(targetId);
            }
            // A source with no stored pair yields the DefaultLook pair through getBrowPair's
            // fallback, so the target receives its own entry built from that pair.
            FaceDataUnit.BrowPair browPair = store.getBrowPair(sourceId);
            if (browPair != null) {
                store.putBrowPair(targetId, new FaceDataUnit.BrowPair(browPair.getFirst(), browPair.getSecond()));
            } else {
                // Stores an explicit null under the target. Because containsKey is then true,
                // later getBrowPair calls return null for the target instead of falling back to
                // DefaultLook.
                store.putBrowPair(targetId, null);
            }
            FaceDataUnit.EditPoints points = store.getPoints(sourceId);
            if (points != null) {
                store.storePoints(targetId, new FaceDataUnit.EditPoints(points.getFirst(), points.getSecond()));
            } else {
                // Passing null makes setPoints remove any points the target already had.
                store.storePoints(targetId, null);
            }
            // Copies the flag both ways: the target is flagged if the source is and unflagged
            // otherwise.
            store.setFlag(targetId, store.isFlagged(sourceId));
        }
    }

    /**
     * Outside eyebrow mode this reads the look store by look id, and otherwise the active store by
     * pattern id. An empty id returns false, and so does any exception, for example a null eyebrow
     * setting.
     */
    public static boolean isEyebrowFlagged(MakeupLookSettings settings) {
        try {
            boolean lookMode = isNotEyebrowMode();
            String id;
            if (lookMode) {
                id = settings.getLookId();
            } else {
                id = settings.getEyebrowSetting().getPatternId();
            }
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            if (lookMode) {
                return Stylist.getInstance().getLookEyebrowStore().isFlagged(id);
            }
            return Stylist.getInstance().getActiveEyebrowStore().isFlagged(id);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Prefers the status manager's pattern id. When that is empty, it falls back to the eyebrow
     * setting in the current image's state, and returns the empty value unchanged if that state
     * has no setting.
     */
    public static String getCurrentPatternId() {
        String id = BeautifierStateHelper.statusManager.getEyebrowPatternId();
        if (TextUtils.isEmpty(id)) {
            long imageId = StatusManager.getInstance().getImageId();
            ImageStateInfo info = BeautifierStateHelper.statusManager.getImageStateOf(imageId);
            if (hasEyebrowSetting(info)) {
                id = info.getMakeupInfo().getSettings().getEyebrowSetting().getPatternId();
            }
        }
        return id;
    }

    /**
     * Checks each link of the chain so callers can then dereference
     * getMakeupInfo().getSettings().getEyebrowSetting() without a null check.
     */
    public static boolean hasEyebrowSetting(ImageStateInfo info) {
        return info != null && info.getMakeupInfo() != null && info.getMakeupInfo().getSettings() != null
                && info.getMakeupInfo().getSettings().getEyebrowSetting() != null;
    }

    public static void applyImageState(ImageStateInfo info) {
        // The look applier needs only the look id, so it runs without the eyebrow-setting check
        // that the pattern applier requires.
        if (isNotEyebrowMode()) {
            new LookEyebrowStateApplier(info).run();
        } else if (hasEyebrowSetting(info)) {
            new PatternEyebrowStateApplier(info).run();
        }
    }

    /**
     * Both brows must be non-null, but either points argument may be null, which makes setPoints
     * drop the stored points for that id. The flag is only ever set here, never cleared.
     */
    public static void updateEyebrow(BeautifierTaskInfo taskInfo, UIFaceBrow firstBrow, UIFaceBrow secondBrow,
            @Nullable UIEyebrow3dEditPoints firstPoints, @Nullable UIEyebrow3dEditPoints secondPoints) {
        if (taskInfo != null && firstBrow != null && secondBrow != null) {
            boolean lookMode = isNotEyebrowMode();
            String id;
            if (isNotEyebrowMode()) {
                id = taskInfo.getLookId();
            } else {
                id = getCurrentPatternId();
            }
            // Nothing is stored without a key, for example in eyebrow mode when neither the status
            // manager nor the image state has a pattern id.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            if (lookMode) {
                Stylist.getInstance().getLookEyebrowStore().putBrowPair(id, new FaceDataUnit.BrowPair(firstBrow, secondBrow));
                Stylist.getInstance().getLookEyebrowStore().storePoints(id, new FaceDataUnit.EditPoints(firstPoints, secondPoints));
                if (taskInfo.hasEyebrowFlag()) {
                    Stylist.getInstance().getLookEyebrowStore().setFlag(id, true);
                }
            } else {
                // updateBrowPair looks up the pattern's palette default and silently skips the
                // pair if the pattern is unknown, while the points below are stored regardless.
                Stylist.getInstance().getActiveEyebrowStore().updateBrowPair(id, new FaceDataUnit.BrowPair(firstBrow, secondBrow));
                Stylist.getInstance().getActiveEyebrowStore().storePoints(id, new FaceDataUnit.EditPoints(firstPoints, secondPoints));
                if (taskInfo.hasEyebrowFlag()) {
                    Stylist.getInstance().getActiveEyebrowStore().setFlag(id, true);
                    // Only flagged results copy the brow pair and flag onto the task's look id.
                    if (!TextUtils.isEmpty(taskInfo.getLookId())) {
                        String lookId = taskInfo.getLookId();
                        Stylist.getInstance().getLookEyebrowStore().putBrowPair(lookId, new FaceDataUnit.BrowPair(firstBrow, secondBrow));
                        Stylist.getInstance().getLookEyebrowStore().setFlag(lookId, true);
                    }
                }
                // The points are mirrored to the look id whether or not the task is flagged,
                // unlike the brow pair and flag above.
                if (!TextUtils.isEmpty(taskInfo.getLookId())) {
                    String lookId = taskInfo.getLookId();
                    Stylist.getInstance().getLookEyebrowStore().storePoints(lookId, new FaceDataUnit.EditPoints(firstPoints, secondPoints));
                }
            }
        }
    }

    /**
     * Clears only the look store's flag. An active-store flag for the same id is untouched.
     */
    public static void clearLookFlag(String id) {
        Stylist.getInstance().getLookEyebrowStore().setFlag(id, false);
    }

    /**
     * Decides between look-keyed and pattern-keyed storage everywhere in this class.
     */
    public static boolean isNotEyebrowMode() {
        return StatusManager.getInstance().getBeautyMode() != BeautyMode.EYE_BROW;
    }

    /**
     * Writes an image state's face data only into the look store, keyed by the settings' look id.
     * An empty look id lands in DefaultLook's shared pair through putBrowPair.
     */
    public static final class LookEyebrowStateApplier extends EyebrowStateApplier {
        public LookEyebrowStateApplier(ImageStateInfo info) {
            super(info);
        }

        @Override
        public String getId() {
            return imageState.getMakeupInfo().getSettings().getLookId();
        }

        @Override
        public void applyBrowPair(String id, UIFaceBrow firstBrow, UIFaceBrow secondBrow) {
            Stylist.getInstance().getLookEyebrowStore().putBrowPair(id, new FaceDataUnit.BrowPair(firstBrow, secondBrow));
        }

        @Override
        public void applyEditPoints(String id, UIEyebrow3dEditPoints firstPoints, UIEyebrow3dEditPoints secondPoints) {
            Stylist.getInstance().getLookEyebrowStore().storePoints(id, new FaceDataUnit.EditPoints(firstPoints, secondPoints));
        }

        @Override
        public void applyFlag(String id, boolean flag) {
            Stylist.getInstance().getLookEyebrowStore().setFlag(id, flag);
        }
    }

    /**
     * Writes into the active store under the eyebrow pattern id. Each write is mirrored into the
     * look store when the state's settings carry a non-empty look id, so both stores end up with
     * the same values.
     */
    public static final class PatternEyebrowStateApplier extends EyebrowStateApplier {
        @Override
        public String getId() {
            return imageState.getMakeupInfo().getSettings().getEyebrowSetting().getPatternId();
        }

        @Override
        public void applyBrowPair(String id, UIFaceBrow firstBrow, UIFaceBrow secondBrow) {
            Stylist.getInstance().getActiveEyebrowStore().updateBrowPair(id, new FaceDataUnit.BrowPair(firstBrow, secondBrow));
            String lookId = getLookId();
            if (!TextUtils.isEmpty(lookId)) {
                Stylist.getInstance().getLookEyebrowStore().putBrowPair(lookId, new FaceDataUnit.BrowPair(firstBrow, secondBrow));
            }
        }

        @Override
        public void applyEditPoints(String id, UIEyebrow3dEditPoints firstPoints, UIEyebrow3dEditPoints secondPoints) {
            Stylist.getInstance().getActiveEyebrowStore().storePoints(id, new FaceDataUnit.EditPoints(firstPoints, secondPoints));
            String lookId = getLookId();
            if (!TextUtils.isEmpty(lookId)) {
                Stylist.getInstance().getLookEyebrowStore().storePoints(lookId, new FaceDataUnit.EditPoints(firstPoints, secondPoints));
            }
        }

        @Override
        public void applyFlag(String id, boolean flag) {
            Stylist.getInstance().getActiveEyebrowStore().setFlag(id, flag);
            String lookId = getLookId();
            if (!TextUtils.isEmpty(lookId)) {
                Stylist.getInstance().getLookEyebrowStore().setFlag(lookId, flag);
            }
        }

        public PatternEyebrowStateApplier(ImageStateInfo info) {
            super(info);
        }

        public final String getLookId() {
            return imageState.getMakeupInfo().getSettings().getLookId();
        }
    }

    /**
     * Subclasses choose the id and the target stores, and run fixes the order: pair, then points,
     * then flag.
     */
    public abstract static class EyebrowStateApplier implements Runnable {
        public final ImageStateInfo imageState;

        public EyebrowStateApplier(ImageStateInfo imageState) {
            this.imageState = imageState;
        }

        @Override
        public void run() {
            String id = getId();
            // imageState.faceIndex must be a valid index into the face list, and the entry must be
            // a FaceData. The left brow becomes the first brow and the right becomes the second.
            FaceData faceData = (FaceData) imageState.getFaceList().get(imageState.faceIndex);
            applyBrowPair(id, faceData.getAlignmentData().getLeftBrow(), faceData.getAlignmentData().getRightBrow());
            applyEditPoints(id, faceData.getFirstEditPoints(), faceData.getSecondEditPoints());
            applyFlag(id, imageState.getEyebrowFlag());
        }

        public abstract String getId();

        public abstract void applyBrowPair(String id, UIFaceBrow firstBrow, UIFaceBrow secondBrow);

        public abstract void applyEditPoints(String id, UIEyebrow3dEditPoints firstPoints, UIEyebrow3dEditPoints secondPoints);

        public abstract void applyFlag(String id, boolean flag);
    }

    public static class ActiveEyebrowStore extends EyebrowPairStore {
        /**
         * Built when the class loads, so the constructor's seeding reads whatever makeup state and
         * face data exist at that moment.
         */
        public static final ActiveEyebrowStore INSTANCE = new ActiveEyebrowStore();

        public ActiveEyebrowStore() {
            // Seeds the store from the last makeup state's eyebrow setting and the current face
            // data. Without a pattern id the store starts empty.
            MakeupLookSettings.EyebrowSetting setting = BeautifierStateHelper.getLastMakeupState().getEyebrowSetting();
            if (setting != null && !TextUtils.isEmpty(setting.getPatternId())) {
                markInitialized(setting.getPatternId());
                final FaceData faceData = FaceDataUnit.getFaceData();
                final UIFaceAlignmentData alignmentData = faceData.getAlignmentData();
                updateBrowPairByMode(setting.getEyebrowMode(), setting.getPatternId(), new FaceDataUnit.BrowPair(alignmentData.getLeftBrow(), alignmentData.getRightBrow()));
                storePoints(setting.getPatternId(), new FaceDataUnit.EditPoints(faceData.getFirstEditPoints(), faceData.getSecondEditPoints()));
                final ImageStateInfo state = BeautifierStateHelper.statusManager.getCurrentSession().getCurrentState();
                // The flag is false when the current session has no state.
                storeFlag(setting.getPatternId(), state != null && state.getEyebrowFlag());
            }
        }

        /**
         * The pattern's palette default supplies the eyebrow mode. An id with no default is logged
         * with the current modes and nothing is stored.
         */
        public final void updateBrowPair(String id, FaceDataUnit.BrowPair browPair) {
            final YMKPrimitiveData.PatternData setting = PanelDataCenter.getPaletteDefault(id);
            if (setting == null) {
                Log.wtf("EyebrowMap", "updatePair, pattern is null, id: " + id
                        + ", makeupMode: " + BeautifierStateHelper.statusManager.getMakeupMode() + ", beautyMode: " + BeautifierStateHelper.statusManager.getBeautyMode(),
                        new Throwable("Eyebrow updatePair, pattern is null! pattern id: " + id));
                return;
            }
            updateBrowPairByMode(setting.getEyebrowMode(), id, browPair);
        }

        /**
         * ORIGINAL-mode pairs replace the shared DefaultLook pair, which every id without its own
         * entry falls back to, instead of being stored under the id.
         */
        public final void updateBrowPairByMode(YMKPrimitiveData.EyebrowMode mode, String id, FaceDataUnit.BrowPair browPair) {
            if (mode == YMKPrimitiveData.EyebrowMode.ORIGINAL)
                FaceDataUnit.DefaultLook.setBrowPair(browPair);
            else
                setBrowPair(id, browPair);
        }

        public final void storePoints(String id, FaceDataUnit.EditPoints points) {
            setPoints(id, points);
        }

        public final void storeFlag(String id, boolean flag) {
            setFlag(id, flag);
        }
    }

    /**
     * The id "default_original_looks" reads and writes DefaultLook's shared pair directly. An
     * empty id writes there too.
     */
    public static class DefaultLookEyebrowStore extends EyebrowPairStore {
        public static final DefaultLookEyebrowStore INSTANCE = new DefaultLookEyebrowStore();

        @Override
        public final FaceDataUnit.BrowPair getBrowPair(String id) {
            if ("default_original_looks".equals(id)) {
                return FaceDataUnit.DefaultLook.getBrowPair();
            }
            return super.getBrowPair(id);
        }

        public final void putBrowPair(String id, FaceDataUnit.BrowPair browPair) {
            if (TextUtils.isEmpty(id) || "default_original_looks".equals(id)) {
                FaceDataUnit.DefaultLook.setBrowPair(browPair);
            }

            else {
                setBrowPair(id, browPair);
            }
        }

        public final void storePoints(String id, FaceDataUnit.EditPoints points) {
            setPoints(id, points);
        }
    }

    /**
     * Holds four independent collections keyed by the same ids. Each setter touches only its own
     * collection, so a pair, points, a flag and the mark can each exist without the others.
     */
    public abstract static class EyebrowPairStore {
        public final Set<String> initializedIds = new HashSet<>();
        public final Map<String, FaceDataUnit.BrowPair> browPairs = new HashMap<>();
        public final Map<String, FaceDataUnit.EditPoints> editPoints = new HashMap<>();
        public final Set<String> flaggedIds = new HashSet<>();

        /**
         * Points are kept only when both halves are present. A partial or null pair of points
         * removes the entry, so getPoints then returns null.
         */
        public void setPoints(String id, FaceDataUnit.EditPoints points) {
            if (points == null || points.getFirst() == null || points.getSecond() == null) {
                editPoints.remove(id);
                return;
            }
            editPoints.put(id, points);
        }

        public void setFlag(String id, boolean flag) {
            if (flag) {
                flaggedIds.add(id);
                return;
            }
            flaggedIds.remove(id);
        }

        @Nullable
        public final FaceDataUnit.EditPoints getPoints(String id) {
            return editPoints.containsKey(id) ? editPoints.get(id) : null;
        }

        public FaceDataUnit.BrowPair getBrowPair(String id) {
            // An id with no entry falls back to the DefaultLook pair. An id stored with a null
            // pair returns null.
            return browPairs.containsKey(id) ? browPairs.get(id) : FaceDataUnit.DefaultLook.getBrowPair();
        }

        // True while the id has not been marked yet.
        public final boolean isInitialized(String id) {
            return !initializedIds.contains(id);
        }

        public boolean isFlagged(String id) {
            return flaggedIds.contains(id);
        }

        public void setBrowPair(String id, FaceDataUnit.BrowPair browPair) {
            browPairs.put(id, browPair);
        }

        public final void markInitialized(String id) {
            initializedIds.add(id);
        }
    }
}
