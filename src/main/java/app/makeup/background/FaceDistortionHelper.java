/*
 * Loads face distortion models into the native engine and tracks the per-face enable flags sent to
 * the live makeup filter. buildModelSources turns a template's distortion entries into path and
 * fixed pairs. loadModels then memory-maps each file, has the engine decode it into a byte array
 * sized by getIntermediateSize, and hands that array to the filter for the same slot index. Each
 * slot becomes a mutable or fixed Slot, and applyStates copies their flags into the shared
 * enabledStates array. Engine calls hold the host's ReentrantLock, and the state array is pushed
 * under the host's syncLock.
 */
package app.makeup.background;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.google.common.io.Files;
import com.pf.common.utility.Log;
import com.pf.ymk.template.FunStickerTemplate;

import face.DecodeResult;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class FaceDistortionHelper {

    @NonNull
    public final FunStickerHelper host;
    /**
     * One slot per face the engine can detect, taken from the host's faceCount.
     */
    public final int slotCount;
    /**
     * Entries are null until loadModels or setupModel fills them.
     */
    @NonNull
    public final Slot[] slots;
    /**
     * A single reused array that applyStates overwrites and getStates returns, so a caller holding
     * it sees later updates.
     */
    @NonNull
    public final boolean[] enabledStates;

    public FaceDistortionHelper(@NonNull final FunStickerHelper host) {
        this.host = host;
        this.slotCount = host.faceCount;
        this.slots = new Slot[slotCount];
        this.enabledStates = new boolean[slotCount];
    }

    /**
     * Memory-maps the model file read-only through Guava's Files.map. Returns null for an empty
     * path, as in the default ModelSource, or when mapping throws; loadModels treats null as a
     * disabled slot.
     */
    @Nullable
    public static ByteBuffer mapModel(@NonNull final ModelSource source) {
        final String path = source.path;
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            return Files.map(new File(path));
        } catch (Throwable t) {
            Log.errorThrowable("FaceDistortionHelper", "Files.map() failed.", t);
            return null;
        }
    }

    /**
     * Produces one ModelSource per template distortion slot, in slot order. The EMPTY entry, or an
     * entry without a file name, yields the default source, which has an empty path and is fixed.
     */
    @NonNull
    public static List<ModelSource> buildModelSources(@NonNull final FunStickerTemplate template) {
        final List<ModelSource> settings = new ArrayList<>();
        for (FunStickerTemplate.FaceDistortionSticker s : template.getFaceDistortionSlots()) {
            if (s == FunStickerTemplate.FaceDistortionSticker.EMPTY || TextUtils.isEmpty(s.getFileName())) {
                settings.add(new ModelSource());
            } else {
                // A model no sticker references stays on whatever the stickers do.
                settings.add(new ModelSource(s.withFileName(template.getFolderPath()), !s.isReferenced()));
            }
        }
        return settings;
    }

    /**
     * On a FixedSlot, setEnabled does nothing, so only mutable slots change, but the states are
     * pushed to the filter either way.
     */
    public void disableSlot(final int slotIndex) {
        slots[slotIndex].setEnabled(false);
        applyStates();
    }

    /**
     * The states are pushed before the feature flag flips; enableFaceDistortion uses the same
     * order.
     */
    public final void disableFaceDistortion() {
        applyStates();
        host.filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.FACE_DISTORTION, false);
    }

    public void enableSlot(final int slotIndex) {
        slots[slotIndex].setEnabled(true);
        applyStates();
    }

    public final void enableFaceDistortion() {
        applyStates();
        host.filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.FACE_DISTORTION, true);
    }

    /**
     * Asks the engine, under its lock, how many bytes each decoded model needs. A false return
     * becomes a RuntimeException, which setupModel catches.
     */
    public final int getIntermediateSize() {
        final DecodeResult result = new DecodeResult();

        host.lock.lock();
        try {
            if (!host.engine.getFaceDistortionIntermediateSize(result)) {
                throw new RuntimeException("get intermediate size failed");
            }
        } finally {
            host.lock.unlock();
        }

        return result.value;
    }

    /**
     * On any failure in building, loading or enabling, every slot is replaced by a fixed, disabled
     * one. applyStates then meets no null and all flags are false, and the feature is switched
     * off.
     */
    public void setupModel(@NonNull final FunStickerTemplate template) {
        try {
            final List<ModelSource> sources = buildModelSources(template);
            loadModels(sources);
            enableFaceDistortion();
        } catch (Throwable t) {
            Log.debugThrowable("FaceDistortionHelper", "setupModel failed", t);
            for (int i = 0; i < slotCount; i++) {
                slots[i] = Slot.create(false, false);
            }
            disableFaceDistortion();
        }
    }

    /**
     * sources must hold at least slotCount entries, indexed by slot. A slot whose file maps is
     * enabled, and is mutable unless its source is fixed; a slot whose file fails is fixed,
     * disabled and skipped. The method throws only when no slot mapped: with three slots and a
     * file only for slot 1, slot 1 loads, slots 0 and 2 are off, and no error is raised.
     */
    public final void loadModels(@NonNull final List<ModelSource> sources) {
        if (sources.isEmpty()) {
            throw new IllegalArgumentException("empty list");
        }

        final int intermediateSize = getIntermediateSize();
        boolean anyFailed = true;
        for (int i = 0; i < slotCount; i++) {
            final ByteBuffer buf = mapModel(sources.get(i));
            if (buf != null) {
                anyFailed = false;
                slots[i] = Slot.create(!sources.get(i).fixed, true);
            } else {
                slots[i] = Slot.create(false, false);
                continue;
            }

            // A new buffer is allocated for each slot and filled by the engine before it goes to
            // the filter.
            final byte[] intermediate = new byte[intermediateSize];

            host.lock.lock();
            try {
                host.engine.setFaceDistortionModel(buf, intermediate, i);
            } finally {
                host.lock.unlock();
            }

            host.filter.setFaceDistortionData(intermediate, i);
        }

        if (anyFailed) {
            throw new IllegalStateException("no valid buffer been set");
        }
    }

    /**
     * Needs every slot filled. Copies each slot's flag into enabledStates and hands the array to
     * the filter while holding syncLock.
     */
    public final void applyStates() {
        for (int i = 0; i < slotCount; i++) {
            enabledStates[i] = slots[i].isEnabled();
        }

        synchronized (host.syncLock) {
            host.filter.setFaceDistortionStates(enabledStates);
        }
    }

    @NonNull
    public boolean[] getStates() {
        return enabledStates;
    }

    /**
     * A model file path plus whether its slot ignores enableSlot and disableSlot; the no-argument
     * form gives an empty path and is fixed.
     */
    public static final class ModelSource {
        @NonNull
        public final String path;
        public final boolean fixed;

        public ModelSource() {
            this("", true);
        }

        public ModelSource(@NonNull final String path, final boolean fixed) {
            this.path = path;
            this.fixed = fixed;
        }
    }

    /**
     * Holds a slot's enable flag. create returns a MutableSlot, whose flag can change, or a
     * FixedSlot, which keeps its initial flag.
     */
    public abstract static class Slot {
        public static Slot create(final boolean mutable, final boolean enabled) {
            return mutable ? new MutableSlot(enabled) : new FixedSlot(enabled);
        }

        public static final class MutableSlot extends Slot {
            public boolean enabled;

            public MutableSlot(final boolean enabled) {
                this.enabled = enabled;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }
        }

        public static final class FixedSlot extends Slot {
            public final boolean enabled;

            public FixedSlot(final boolean enabled) {
                this.enabled = enabled;
            }

            @Override
            public boolean isEnabled() {
                return enabled;
            }

            @Override
            public void setEnabled(final boolean aBoolean) {

            }
        }

        public abstract boolean isEnabled();

        public abstract void setEnabled(final boolean aBoolean);
    }
}
