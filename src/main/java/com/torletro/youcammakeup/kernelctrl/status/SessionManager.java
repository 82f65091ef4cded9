package com.torletro.youcammakeup.kernelctrl.status;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ColorDistanceUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.FineTuneToolBar;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import io.reactivex.functions.BiFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The edit history of one image: an ordered list of states (image state and rendered pixels)
 * with a cursor on the current one. Saving a state drops the states after the cursor (no redo
 * past a new edit) and either adds a step or, when the comparator says the new state continues
 * the current one (the same slider being dragged), replaces the current step. Undo and redo move
 * the cursor; the states themselves stay until released.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    /**
     * What a saved state takes away from the makeup of earlier steps.
     */
    public enum RemoveType {
        NONE, EYE_BROW
    }

    public final long imageId;
    public final String name;
    private final List<SessionState> states = new ArrayList<>();
    private int cursor = -1;
    private int counter;
    private boolean released;
    private boolean flag;
    /** The face contour panel's colour intensities in this session (PerfectStyleUnit keeps them here). */
    private final FaceContourState faceContourState = new FaceContourState();

    public FaceContourState getFaceContourState() {
        return faceContourState;
    }

    /** The intensities of each face contour colour type (highlight, contour...) last set in the session. */
    public static final class FaceContourState {
        private java.util.Map<?, List<Integer>> intensityMap = Collections.emptyMap();

        public synchronized void setIntensityMap(java.util.Map<?, List<Integer>> map) {
            intensityMap = map == null ? Collections.<Object, List<Integer>>emptyMap() : new java.util.HashMap<>(map);
        }

        public synchronized java.util.Map<?, List<Integer>> getIntensityMap() {
            return intensityMap;
        }
    }

    public SessionManager(long imageId, String name) {
        this.imageId = imageId;
        this.name = name;
    }

    /**
     * Folder of the dumped state pixels of this session.
     */
    public String getSessionDirectory() {
        final String dir = StatusManager.getGlobalSessionPath() + "/" + imageId + name;
        new File(dir).mkdirs();
        return dir;
    }

    /**
     * Adds state as the newest step (or replaces the current step when comparator says the two
     * continue one edit).
     *
     * @return false when the state could not be kept
     */
    public synchronized boolean saveState(@NonNull ImageStateInfo state, @Nullable ImageBufferWrapper image,
                                          @NonNull FineTuneToolBar.FineTuneTabType tabType,
                                          @Nullable BiFunction<ImageStateInfo, ImageStateInfo, Boolean> comparator,
                                          @Nullable ColorDistanceUnit.ColorGroup colorGroup, @Nullable List<String> tags,
                                          boolean appendGlfx, @Nullable String name, @NonNull RemoveType removeType) {
        if (released) {
            return false;
        }
        // A new edit ends the redo branch.
        while (states.size() > cursor + 1) {
            states.remove(states.size() - 1);
        }
        final SessionState current = cursor >= 0 ? states.get(cursor) : null;
        boolean replace = false;
        if (current != null && comparator != null && cursor > 0) {
            try {
                replace = Boolean.TRUE.equals(comparator.apply(current.getImageStateInfo(), state));
            } catch (Exception e) {
                Log.errorThrowable(TAG, "compare states", e);
            }
        }
        state.historyIndex = replace ? cursor : cursor + 1;
        final SessionState next = SessionState.builder()
                .setManager(this)
                .setCount(states.isEmpty() ? -1 : ++counter)
                .setImageStateInfo(state)
                .setBuffer(image)
                .setSessionState(replace ? (cursor > 0 ? states.get(cursor - 1) : null) : current)
                .setFineTuneTabType(tabType)
                .setColorGroup(colorGroup)
                .setTags(tags == null ? Collections.<String>emptyList() : tags)
                .setName(name)
                .build();
        if (replace) {
            states.set(cursor, next);
        } else {
            states.add(next);
            cursor = states.size() - 1;
        }
        flag = removeType != RemoveType.NONE || flag;
        return true;
    }

    /**
     * Same as saveState; the fine-tune and local sessions push their steps through here.
     */
    public boolean pushState(@NonNull ImageStateInfo state, @Nullable ImageBufferWrapper image,
                             @NonNull FineTuneToolBar.FineTuneTabType tabType,
                             @Nullable BiFunction<ImageStateInfo, ImageStateInfo, Boolean> comparator,
                             @Nullable ColorDistanceUnit.ColorGroup colorGroup, @Nullable List<String> tags,
                             boolean appendGlfx, @Nullable String name, @NonNull RemoveType removeType) {
        return saveState(state, image, tabType, comparator, colorGroup, tags, appendGlfx, name, removeType);
    }

    /**
     * Adds state as a new step, whatever the current step is.
     */
    public boolean applyState(@NonNull ImageStateInfo state, @Nullable ImageBufferWrapper image, @NonNull FineTuneToolBar.FineTuneTabType tabType) {
        return saveState(state, image, tabType, null, null, null, false, null, RemoveType.NONE);
    }

    public synchronized boolean canUndo() {
        return cursor > 0;
    }

    public synchronized boolean canRedo() {
        return cursor >= 0 && cursor < states.size() - 1;
    }

    /**
     * Moves back one step.
     *
     * @return the change, or null when there is nothing to undo
     */
    @Nullable
    public synchronized ImageStateChangedEvent undo() {
        if (!canUndo()) {
            return null;
        }
        final SessionState old = states.get(cursor);
        cursor--;
        return new ImageStateChangedEvent(imageId, states.get(cursor), old, ImageStateChangedEvent.ActionDirection.UNDO);
    }

    @Nullable
    public synchronized ImageStateChangedEvent redo() {
        if (!canRedo()) {
            return null;
        }
        final SessionState old = states.get(cursor);
        cursor++;
        return new ImageStateChangedEvent(imageId, states.get(cursor), old, ImageStateChangedEvent.ActionDirection.REDO);
    }

    /**
     * The change to the current step, for a view that (re)loads it. Null when the session is empty.
     */
    @Nullable
    public synchronized ImageStateChangedEvent loadImageState() {
        if (cursor < 0) {
            return null;
        }
        return new ImageStateChangedEvent(imageId, states.get(cursor), getPreviousState(), ImageStateChangedEvent.ActionDirection.LOAD);
    }

    @Nullable
    public ImageStateChangedEvent refreshImageState() {
        return loadImageState();
    }

    /** The faces of the current state and its selected face (none and -1 without a state). */
    public synchronized android.util.Pair<List<face.FaceData>, Integer> getFaceListAndIndex() {
        final ImageStateInfo state = getCurrentState();
        return state == null ? android.util.Pair.create(Collections.<face.FaceData>emptyList(), -1) : android.util.Pair.create(state.faceList, state.selectedFaceIndex);
    }

    @Nullable
    public synchronized ImageStateInfo getCurrentState() {
        return cursor >= 0 ? states.get(cursor).getImageStateInfo() : null;
    }

    @Nullable
    public ImageStateInfo getCurrentImageState() {
        return getCurrentState();
    }

    @Nullable
    public ImageStateInfo getLatestStateInfo() {
        return getCurrentState();
    }

    @Nullable
    public ImageStateInfo getImageState() {
        return getCurrentState();
    }

    @Nullable
    public synchronized SessionState getCurrentSessionState() {
        return cursor >= 0 ? states.get(cursor) : null;
    }

    @Nullable
    public synchronized SessionState getPreviousState() {
        return cursor > 0 ? states.get(cursor - 1) : null;
    }

    /**
     * The first step: the photo as opened.
     */
    @Nullable
    public synchronized ImageStateInfo getOriginalState() {
        return states.isEmpty() ? null : states.get(0).getImageStateInfo();
    }

    @Nullable
    public synchronized SessionState getOriginalImage() {
        return states.isEmpty() ? null : states.get(0);
    }

    /**
     * The step after the current one (what redo would show), or null.
     */
    @Nullable
    public synchronized SessionState getPendingState() {
        return canRedo() ? states.get(cursor + 1) : null;
    }

    /**
     * Whether the photo shows anything but the original.
     */
    public synchronized boolean isEdited() {
        return cursor > 0;
    }

    public boolean hasChanges() {
        return isEdited();
    }

    public synchronized boolean isEmpty() {
        return states.isEmpty();
    }

    public boolean isFlagSet() {
        return flag;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Drops every step but keeps the session usable.
     */
    public synchronized void clear() {
        states.clear();
        cursor = -1;
        counter = 0;
        flag = false;
    }

    public synchronized void release() {
        clear();
        released = true;
    }

    public void close() {
        release();
    }
}
