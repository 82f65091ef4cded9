/*
 * Holds one step of an editing session: the image buffer, its ImageStateInfo, the chosen fine-tune
 * tab, color group, tags and name, plus the ids of states whose settings carry a makeup look,
 * gathered along the chain of previous states. The nested Builder collects these inputs. The
 * constructor derives a dump file path from the manager's session directory, wraps the buffer in a
 * SessionStateImpl and merges ids from the previous state. SessionStateImpl uses SwapState to
 * track whether the pixels are in memory, in the dump file, in both or in neither: flushToFile
 * writes them out and drops the memory copy, and ensureInMemory reloads them from the file.
 */
package com.torletro.youcammakeup.kernelctrl.status;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ColorDistanceUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.FineTuneToolBar;

import app.util.CollectionUtils;
import app.ids.ResultCallback;
import app.imagecache.ImageBufferUtils;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SessionState {
    public final int count;
    @NonNull
    public final Collection<Integer> ids = new HashSet<>();
    @NonNull
    public final ImageStateInfo imageStateInfo;
    @NonNull
    public final SessionStateImpl sessionStateImpl;
    @NonNull
    public final FineTuneToolBar.FineTuneTabType fineTuneTabType;
    public final List<String> tags;
    @Nullable
    public final ColorDistanceUnit.ColorGroup colorGroup;
    public final String name;
    /** The makeup settings this state had before a style was re-applied over them (PhotoChooser records them). */
    private final EditHistory editHistory = new EditHistory();

    public EditHistory getEditHistory() {
        return editHistory;
    }

    public static final class EditHistory {
        private final Stack stack = new Stack();

        public Stack getStack() {
            return stack;
        }

        /** Snapshots of the settings, oldest first. */
        public static final class Stack {
            /**
             * Guarded by the Stack's own monitor through its synchronized methods.
             */
            private final List<MakeupLookSettings> entries = new java.util.ArrayList<>();

            /** Pushes a copy, so later edits of the settings leave the recorded one as it was. */
            public synchronized void record(@NonNull MakeupLookSettings settings) {
                // Takes the copy through the MakeupLookSettings copy constructor, so one instance
                // can be recorded again after it changes.
                entries.add(new MakeupLookSettings(settings));
            }

            public synchronized List<MakeupLookSettings> getEntries() {
                // Returns a new list, so callers can iterate it while another thread records; the
                // settings objects inside are the stored ones.
                return new java.util.ArrayList<>(entries);
            }
        }
    }

    public SessionState(@NonNull Builder builder) {
        // Manager and imageStateInfo must be set on the builder; otherwise dereferencing them
        // below throws a NullPointerException.
        SessionManager manager = Builder.getManager(builder);
        count = Builder.getCount(builder);
        imageStateInfo = Builder.getImageStateInfo(builder);
        ImageBufferWrapper imageBuffer = Builder.getBuffer(builder);
        SessionState curSessionState = Builder.getSessionState(builder);
        final String dumpFilePath = manager.getSessionDirectory() + "/" + imageStateInfo.imageId;
        // A negative count marks the initial state. With session directory "/s" and imageId 7,
        // count -1 gives "/s/7_init" and count 3 gives "/s/7_3"; an unset count is 0, giving
        // "/s/7_0".
        final String path = (count < 0) ? dumpFilePath + "_init" :
                dumpFilePath + "_" + count;
        sessionStateImpl = new SessionStateImpl(path, imageBuffer);
        // Stores a name relative to the session: the manager's imageId and name joined, then "/"
        // and the last path segment, such as "7_3".
        imageStateInfo.setSessionFileName(manager.imageId + manager.name + "/" + new java.io.File(path).getName());
        fineTuneTabType = Builder.getFineTuneTabType(builder);
        colorGroup = Builder.getColorGroup(builder);
        tags = Builder.getTags(builder);
        name = Builder.getName(builder);
        // Runs last, after imageStateInfo is assigned, because the merge reads its edit state.
        mergeIds(imageStateInfo, curSessionState);
    }

    public final void mergeIds(@NonNull ImageStateInfo imageStateInfo, @Nullable SessionState prev) {
        if (prev != null) {
            ids.addAll(prev.ids);
        }

        // Example: previous ids {1, 2} and stateId 5 with a look give {1, 2, 5}; without a look
        // they stay {1, 2}.
        if (hasEditData(imageStateInfo.getEditState().getLookSettings())) {
            ids.add(imageStateInfo.stateId);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static boolean hasEditData(MakeupLookSettings data) {
        return data.getMakeupLook() != null;
    }

    @NonNull
    public List<String> getTags() {
        // Callers always get a list back, empty when CollectionUtils.isEmpty reports the stored
        // tags as empty.
        return CollectionUtils.isEmpty(tags) ? Collections.<String>emptyList() : tags;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public ColorDistanceUnit.ColorGroup getColorGroup() {
        return colorGroup;
    }

    @NonNull
    public Set<Integer> getIds() {
        // An immutable copy, so callers cannot change this state's ids.
        return ImmutableSet.copyOf(ids);
    }

    @NonNull
    public FineTuneToolBar.FineTuneTabType getFineTuneTabType() {
        return fineTuneTabType;
    }

    public void loadImage(ResultCallback<ImageBufferWrapper, Void, Void> callback) {
        sessionStateImpl.runWithBuffer(callback);
    }

    @Nullable
    public ImageBufferWrapper getImageBuffer() {
        return sessionStateImpl.getBuffer();
    }

    @NonNull
    public ImageStateInfo getImageStateInfo() {
        return imageStateInfo;
    }

    @NonNull
    public MakeupLookSettings getDataEditCenter() {
        // Falls back to a fresh, empty MakeupLookSettings when there is no edit state.
        return (imageStateInfo.getEditState() != null)
                ? imageStateInfo.getEditState().getLookSettings()
                : new MakeupLookSettings();
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    public String getPath() {
        return sessionStateImpl.getDumpFilePath();
    }

    public boolean saveToFile() {
        return sessionStateImpl.flushToFile();
    }

    @NonNull
    @Override
    public String toString() {
        return "count=" + count +
                ", imageStateInfo={ " + imageStateInfo + " }" +
                ", sessionStateImpl={ " + sessionStateImpl + " }";
    }

    /**
     * FILE means the pixels are only in the dump file, MEMORY only in the buffer, BOTH in each,
     * NONE in neither.
     */
    public enum SwapState {
        FILE, MEMORY, BOTH, NONE
    }

    public static final class SessionStateImpl {
        @NonNull
        public final String dumpFilePath;
        @Nullable
        public ImageBufferWrapper buffer;
        @NonNull
        public SwapState swapState;

        public SessionStateImpl(@NonNull String path, @Nullable ImageBufferWrapper buffer) {
            dumpFilePath = path;
            this.buffer = buffer;
            // Starts as MEMORY even when the given buffer is null.
            swapState = SwapState.MEMORY;
        }

        public void runWithBuffer(ResultCallback<ImageBufferWrapper, Void, Void> callback) {
            if (ensureInMemory()) {
                callback.onResult(buffer);
            } else {
                callback.onFailure(null);
            }
        }

        @NonNull
        public String getDumpFilePath() {
            // Afterwards the state is NONE whatever it was before, so later ensureInMemory calls
            // return false and flushToFile returns false.
            if (swapState == SwapState.BOTH || swapState == SwapState.MEMORY) {
                releaseMemory();
            }
            swapState = SwapState.NONE;
            return dumpFilePath;
        }

        /**
         * Drops the reference and moves MEMORY to NONE or BOTH to FILE; FILE and NONE keep their
         * state.
         */
        public final void releaseMemory() {
            if (buffer != null) {
                buffer = null;
            }

            if (swapState == SwapState.MEMORY) {
                swapState = SwapState.NONE;
            } else if (swapState == SwapState.BOTH) {
                swapState = SwapState.FILE;
            }
        }

        // Reloads the buffer from the dump file when it is only on disk
        public final boolean ensureInMemory() {
            // MEMORY and BOTH report success without checking whether buffer is non-null.
            if (swapState == SwapState.MEMORY) {
                return true;
            }

            if (swapState == SwapState.BOTH) {
                return true;
            }

            if (swapState == SwapState.NONE) {
                return false;
            }

            // Only FILE reaches this line. When loading fails, the state stays FILE, so the next
            // call tries again.
            buffer = ImageBufferUtils.loadBuffer(dumpFilePath, true);
            if (buffer == null) {
                return false;
            }

            // Marked MEMORY, not BOTH, so a later flushToFile dumps the file again.
            swapState = SwapState.MEMORY;
            return true;
        }

        //if fail return false
        public boolean flushToFile() {
            // FILE and BOTH return true without writing, since the file already holds the pixels;
            // NONE has nothing to write.
            if (swapState == SwapState.FILE) {
                return true;
            } else if (swapState == SwapState.BOTH) {
                releaseMemory();
                return true;
            } else if (swapState == SwapState.NONE) {
                return false;
            }

            if (buffer == null) {
                return false;
            }

            CImageBuffer cImageBuffer = buffer.getCImageBuffer();
            if (cImageBuffer == null) {
                return false;
            }

            // Reached only from MEMORY. Setting BOTH and then calling releaseMemory leaves the
            // state at FILE with buffer null, so the pixels stay reachable only through
            // ensureInMemory.
            cImageBuffer.dumpToFile(dumpFilePath);
            swapState = SwapState.BOTH;
            releaseMemory();
            return true;
        }

        @Nullable
        public ImageBufferWrapper getBuffer() {
            // May reload from the dump file as a side effect, which switches the state from FILE
            // to MEMORY.
            if (ensureInMemory() && buffer != null) {
                return buffer;
            }
            return null;
        }

        @NonNull
        @Override
        public String toString() {
            return "swapState=" + swapState +
                    ", dumpFilePath=" + dumpFilePath;
        }
    }

    /**
     * Fields are read by the static getters in the SessionState constructor. Tags default to an
     * empty list and the tab to NONE, so those two need no setters.
     */
    public static final class Builder {
        public int count;
        @Nullable
        public ImageStateInfo imageStateInfo;
        @Nullable
        public ImageBufferWrapper buffer;
        @Nullable
        public SessionState sessionState;
        @NonNull
        public FineTuneToolBar.FineTuneTabType fineTuneTabType = FineTuneToolBar.FineTuneTabType.NONE;
        public List<String> tags = Collections.emptyList();
        public ColorDistanceUnit.ColorGroup colorGroup;
        @Nullable
        public SessionManager manager;
        public String name;

        public static SessionManager getManager(Builder builder) {
            return builder.manager;
        }

        public static int getCount(Builder builder) {
            return builder.count;
        }

        public static ImageStateInfo getImageStateInfo(Builder builder) {
            return builder.imageStateInfo;
        }

        @Nullable
        public static ImageBufferWrapper getBuffer(Builder builder) {
            return builder.buffer;
        }

        @Nullable
        public static SessionState getSessionState(Builder builder) {
            return builder.sessionState;
        }

        @NonNull
        public static FineTuneToolBar.FineTuneTabType getFineTuneTabType(Builder builder) {
            return builder.fineTuneTabType;
        }

        public static ColorDistanceUnit.ColorGroup getColorGroup(Builder builder) {
            return builder.colorGroup;
        }

        public static List getTags(Builder builder) {
            return builder.tags;
        }

        public static String getName(Builder builder) {
            return builder.name;
        }

        /**
         * Each call builds a new SessionState and registers another dump path from the same count;
         * the file name repeats unless count changes.
         */
        public SessionState build() {
            return new SessionState(this);
        }

        public Builder setTags(List<String> tags) {
            this.tags = tags;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setColorGroup(ColorDistanceUnit.ColorGroup colorGroup) {
            this.colorGroup = colorGroup;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setFineTuneTabType(@NonNull FineTuneToolBar.FineTuneTabType fineTuneTabType) {
            this.fineTuneTabType = fineTuneTabType;
            return this;
        }

        public Builder setBuffer(ImageBufferWrapper buffer) {
            this.buffer = buffer;
            return this;
        }

        public Builder setImageStateInfo(@NonNull ImageStateInfo imageStateInfo) {
            this.imageStateInfo = imageStateInfo;
            return this;
        }

        public Builder setSessionState(@Nullable SessionState sessionState) {
            this.sessionState = sessionState;
            return this;
        }

        /**
         * Required: the constructor reads the session directory, imageId and name from the
         * manager.
         */
        public Builder setManager(@NonNull SessionManager manager) {
            this.manager = manager;
            return this;
        }

    }

}
