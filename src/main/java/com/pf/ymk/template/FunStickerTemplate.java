/*
 * Loads a sticker template from a JSON file through Gson and turns it into per-face slots for
 * rendering. parse reads the file, sets the folder paths, upgrades version 1 and 2 layouts,
 * replaces null lists with empty ones and drops null entries, binds face distortions to face
 * stickers, fills multiFaceSlots and faceDistortionSlots up to the requested face count, keeps
 * only active extra events, then applies the feature list to triggers and distortions. These steps
 * must run in that order, because each one iterates lists that the one before it made non-null.
 * Any failure inside parse yields the shared EMPTY template, which isValid reports as invalid.
 */
package com.pf.ymk.template;

import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.VN_Event_React;
import com.torletro.youcammakeup.jniproxy.VN_Event_Trigger;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;

import checks.Preconditions2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.util.CollectionUtils;

import json.GsonHelper;

import proguard.annotation.KeepPublicClassMemberNames;

@Gsonlizable
public class FunStickerTemplate {
    /**
     * Highest template version that can be parsed; supported versions are 1 to SUPPORTED_VERSION.
     */
    private static final int SUPPORTED_VERSION = 5;

    /**
     * Shared sentinel returned by parse when anything fails; isValid and isVersionSupported
     * compare against it by identity.
     */
    public static final FunStickerTemplate EMPTY = new FunStickerTemplate();

    /**
     * Must be non-empty for validate to pass.
     */
    private String guid;

    private List<String> categories;

    /**
     * Deprecated, use multi_face_sticker instead. Will upgraded when parsing.
     */
    @Deprecated
    private List<FaceSticker> face_sticker;

    /**
     * Deprecated, use multi_face_sticker instead. Will upgraded when parsing.
     */
    @Deprecated
    private String look_guid;

    /**
     * Replaced by filterExtraEvents with a list holding only events whose trigger and react both
     * resolve to something other than NONE.
     */
    private List<ExtraEvent> extra_event;

    /**
     * After filterAll this is non-null, holds no null groups, and every group's face_sticker list
     * is non-null and null-free.
     */
    private List<MultiFaceSticker> multi_face_sticker;

    /**
     * pickDistortion iterates this without a null check, so filterFaceDistortion must run first.
     */
    private List<FaceDistortionSticker> face_distortion;

    private List<SceneSticker> scene_sticker;

    /**
     * Raised in place by upgrade: 1 becomes 2 and then 3, and 2 becomes 3; validate accepts 1 to
     * SUPPORTED_VERSION.
     */
    private int version;

    /**
     * Converted into action_hint_image when upgrading from version 2.
     */
    private List<String> action_hint;

    /**
     * Set by upgradeV2 from action_hint; null when no multi-face hint is found there.
     */
    private List<String> action_hint_image;

    private String thumbnail;

    /**
     * Lazy cache filled by getActionHints; transient, so Gson neither reads nor writes it.
     */
    public transient List<ActionHint> actionHints;

    /**
     * Memo for isValid; isValidated tells whether isValid already holds a computed answer.
     */
    private boolean isValid;
    private boolean isValidated;
    public transient String folderPath;
    public transient String folderCanonicalPath;

    @Gsonlizable
    public static class FileSticker {

        private FileSticker() { }

        /**
         * Nullable.
         */
        public String file_name;

        public final String getFileName() {
            return file_name;
        }

        /**
         * Concatenates with no separator, so the prefix must already end with one, e.g.
         * "/stickers/" + "a.png" gives "/stickers/a.png".
         */
        public final String withFileName(String fileName) {
            return fileName + file_name;
        }
    }

    @Gsonlizable
    public static class BaseSticker extends FileSticker {
        /**
         * Resolved case-insensitively to TriggerEvent; null or unknown text means ALWAYS_ON.
         */
        public String trigger_event;

        /**
         * -1 means not resolved yet; getTriggerOrdinal fills it on first call, and resetToAlwaysOn
         * can override it without touching trigger_event.
         */
        public transient int triggerOrdinal = -1;

        public final int getTriggerOrdinal() {
            return triggerOrdinal < 0 ? triggerOrdinal = enumFor(this.trigger_event, TriggerEvent.ALWAYS_ON).ordinal() : triggerOrdinal;
        }

        /**
         * Changes only the cached ordinal; trigger_event keeps its original text.
         */
        public void resetToAlwaysOn() {
            triggerOrdinal = TriggerEvent.ALWAYS_ON.ordinal();
        }

        /**
         * True only for the three *_ONCE triggers; after resetToAlwaysOn it is false.
         */
        public final boolean isOnceEvent() {
            final int ordinal =  getTriggerOrdinal();
            return ordinal == TriggerEvent.EYE_BLINKING_EVENT_ONCE.ordinal() ||
                   ordinal == TriggerEvent.MOUTH_OPENING_EVENT_ONCE.ordinal() ||
                   ordinal == TriggerEvent.MOUTH_CLOSING_EVENT_ONCE.ordinal();
        }

        /**
         * Set by bindReference when a distortion names this sticker's file, read by fillFaces to
         * choose a slot's distortion, and cleared by fillFaceDistortion.
         */
        public transient FaceDistortionSticker faceDistortion;

        /** The file is a frame sequence to play rather than one picture. */
        public boolean is_animated;

        /** Nullable: a second picture drawn over the sticker. */
        public String overlay_file_name;

        public boolean isAnimated() {
            return is_animated;
        }

        public String getOverlay() {
            return overlay_file_name;
        }

        public FaceDistortionSticker getFaceDistortion() {
            return faceDistortion;
        }

        /**
         * Names match the trigger_event values after upper-casing.
         */
        @KeepPublicClassMemberNames
        public enum TriggerEvent {
            /**
             * Triggers are handled by ordinal() in triggerOrdinal, parse and markTriggered, so the
             * constant order and the cached ordinals must agree.
             */
            ALWAYS_ON,
            MOUTH_OPENED_STATE_REPEAT,
            MOUTH_OPENING_EVENT_ONCE,
            MOUTH_CLOSED_STATE_REPEAT,
            MOUTH_CLOSING_EVENT_ONCE,
            EYE_BLINKING_EVENT_ONCE,
        }
    }

    @Gsonlizable
    public static final class ExtraEvent {
        /**
         * Raw JSON text, resolved lazily into the two transient caches below; missing or unknown
         * text becomes NONE.
         */
        public String trigger;
        public String react;

        public transient Trigger triggerCache;
        public transient React reactCache;

        /**
         * A null cache means not resolved yet; enumFor never returns null, so each string is
         * resolved at most once.
         */
        public React getReact() {
            if (reactCache == null) {
                reactCache = enumFor(react, React.NONE);
            }
            return reactCache;
        }

        public Trigger getTrigger() {
            if (triggerCache == null) {
                triggerCache = enumFor(trigger, Trigger.NONE);
            }
            return triggerCache;
        }

        public boolean isActive() {
            return getTrigger() != Trigger.NONE && getReact() != React.NONE;
        }

        /**
         * toVN passes ordinal() to the native enum, so the order here must match the native
         * trigger values: NONE is 0, BY_MOUTH_OPEN 1, BY_EYE_BLINK 2.
         */
        @KeepPublicClassMemberNames
        public enum Trigger {
            NONE,
            BY_MOUTH_OPEN,
            BY_EYE_BLINK;

            public VN_Event_Trigger toVN(){
                return VN_Event_Trigger.fromValue(ordinal());
            }
        }

        /**
         * As with Trigger, toVN maps by ordinal(), so NONE 0, RESET_LOOK 1 and SHIFT_LOOK 2 must
         * match the native react values.
         */
        @KeepPublicClassMemberNames
        public enum React {
            NONE,
            RESET_LOOK,
            SHIFT_LOOK;

            public VN_Event_React toVN(){
                return VN_Event_React.fromValue(ordinal());
            }
        }
    }

    @Gsonlizable
    public static final class FaceDistortionSticker extends FileSticker {
        /**
         * Shared placeholder for slots without a distortion, and pickDistortion's result when no
         * distortion is left unbound.
         */
        public static final FaceDistortionSticker EMPTY = new FaceDistortionSticker();

        /**
         * Compared by bindReference against the file_name of face stickers.
         */
        public String reference_sticker_name;

        /**
         * Set only on the fallback chosen by pickDistortion; distortions bound through
         * bindReference keep false.
         */
        public transient boolean referenced;

        public boolean isReferenced() {
            return referenced;
        }
    }

    @Gsonlizable
    public static final class SceneSticker extends BaseSticker {
        @KeepPublicClassMemberNames
        public enum AlignMode {
            ALIGN_STRETCH,

            ALIGN_TOP,

            ALIGN_BOTTOM,

            ALIGN_CENTER;
        }

        /**
         * Missing or unknown text falls back to ALIGN_STRETCH in getAlignModeOrdinal.
         */
        public String align_mode;

        public transient int alignModeOrdinal = -1;

        public int capInsetLeft;

        public int capInsetRight;

        public int capInsetTop;

        public int capInsetBottom;

        public final int getAlignModeOrdinal() {
            if (alignModeOrdinal < 0) {
                alignModeOrdinal = enumFor(align_mode, AlignMode.ALIGN_STRETCH).ordinal();
            }
            return alignModeOrdinal;
        }

        public final int getCapInsetBottom() {
            return capInsetBottom;
        }

        public final int getCapInsetTop() {
            return capInsetTop;
        }

        public final int getCapInsetLeft() {
            return capInsetLeft;
        }
    }

    @Gsonlizable
    public static final class FaceSticker extends BaseSticker {
        /**
         * filterAnchorPoints makes this non-null and free of null points during parse.
         */
        public List<PointF> image_anchor_point;

        /**
         * Required: checkFaces rejects any slot whose sticker has a null offset.
         */
        public PointF model_offset;

        public float model_scale_ratio;

        public float model_depth_ratio;

        /** How the engine clips the sticker against the face (0: not clipped). */
        public int clip_type;

        public List<PointF> getImageAnchorPoints() {
            return image_anchor_point;
        }

        public PointF getModelOffset() {
            return model_offset;
        }

        public float getModelScaleRatio() {
            return model_scale_ratio;
        }

        public float getModelDepthRatio() {
            return model_depth_ratio;
        }

        public int getClipType() {
            return clip_type;
        }
    }

    @Gsonlizable
    public static final class MultiFaceSticker {
        /**
         * Number of face slots this group fills in fillMultiFace; 0 means every remaining slot,
         * and a negative value fails checkFaces if the group is in a slot.
         */
        public int face_count;

        public List<FaceSticker> face_sticker;

        public String look_guid;

        @NonNull
        public List<FaceSticker> getFaceStickers() {
            return face_sticker == null ? Collections.<FaceSticker>emptyList() : face_sticker;
        }
    }

    @KeepPublicClassMemberNames
    public enum ActionHint {
        NONE,
        MOUTH_OPEN,
        MULTIFACE,
        MULTIFACE3,
        BLINK,
    }

    /**
     * Each constant passed to parse changes the result: FACE_DISTORTION clears all distortion
     * slots, while EYE_BLINKING and MOUTH reset stickers with those triggers to ALWAYS_ON.
     */
    public enum SupportedFeature {
        FACE_DISTORTION,
        EYE_BLINKING,
        MOUTH,
    }

    /**
     * Computed once and then cached, so later changes to the template do not change the answer;
     * checkFaces reads multiFaceSlots, so a call made before fillMultiFace runs no face checks.
     */
    public boolean isValid() {
        if (isValidated) {
            return isValid;
        }
        boolean valid = this != EMPTY && validate();
        isValid = valid;
        isValidated = true;
        return valid;
    }

    /**
     * One entry per face, filled by fillMultiFace; a group with face_count 2 appears twice in a
     * row.
     */
    @NonNull
    public final transient List<MultiFaceSticker> multiFaceSlots = new ArrayList<>();

    /**
     * Index i holds the distortion for multiFaceSlots index i, padded with
     * FaceDistortionSticker.EMPTY up to the face count.
     */
    public final transient List<FaceDistortionSticker> faceDistortionSlots = new ArrayList<>();

    /**
     * Binds the distortion to the first sticker whose file_name matches reference_sticker_name and
     * stops; later stickers with the same name stay unbound. Returns whether a match was found.
     */
    public static boolean bindReference(FaceDistortionSticker faceDistortionSticker, Iterable<? extends BaseSticker> faceStickers) {
        for (BaseSticker s : faceStickers) {
            if (Preconditions2.equal(faceDistortionSticker.reference_sticker_name, s.file_name)) {
                s.faceDistortion = faceDistortionSticker;
                return true;
            }
        }
        return false;
    }

    /**
     * Upper-cases with Locale.US, so "mouth_open" finds MOUTH_OPEN whatever the device locale is.
     * A null name throws inside the try; that case and any unknown name log a warning and return
     * defaultVal.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T enumFor(String name, @NonNull T defaultVal) {
        try {
            return Enum.valueOf((Class<T>) defaultVal.getClass(), name.toUpperCase(Locale.US));
        } catch (Throwable e) {
            Log.warn("FunStickerTemplate", "The name doesn't exist in input enum!!! class=" + defaultVal.getClass() + ", name=" + name);
            return defaultVal;
        }
    }

    /**
     * Throws NullPointerException for a null or empty file_name; validate catches it and reports
     * the template invalid.
     */
    public static void checkFileNames(Iterable<? extends FileSticker> stickers) {
        for (FileSticker s : stickers) {
            if (TextUtils.isEmpty(s.getFileName())) {
                throw new NullPointerException("file_name is empty or null string.");
            }
        }
    }

    public static void checkModelOffsets(Iterable<FaceSticker> stickers) {
        for (FaceSticker s : stickers) {
            Preconditions2.checkNotNull(s.model_offset, "model_offset == null");
        }
    }

    /**
     * Null lists become empty; otherwise a new mutable copy is made without null points.
     */
    public static void filterAnchorPoints(Iterable<FaceSticker> stickers) {
        for (FaceSticker s : stickers) {
            if (s.image_anchor_point == null) {
                s.image_anchor_point = Collections.emptyList();
            } else {
                s.image_anchor_point = new ArrayList<>(
                        Collections2.filter(
                                s.image_anchor_point,
                                Predicates.<PointF>notNull()));
            }
        }
    }

    @NonNull
    public List<ExtraEvent> getExtraEvents() {
        return extra_event == null ? Collections.<ExtraEvent>emptyList() : extra_event;
    }

    /**
     * Returns cache unchanged when it is non-null, so callers store the result and resolve only
     * once. Otherwise each string goes through enumFor, values equal to defaultVal are dropped,
     * and only the first two are kept, e.g. ["blink", "foo", "mouth_open", "multiface"] gives
     * [BLINK, MOUTH_OPEN]. toList returns an immutable Guava list.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> List<T> resolveEnums(List<String> strings, List<T> cache, final T defaultVal) {
        if (cache != null) {
            return cache;
        }
        if (strings == null) {
            return Collections.emptyList();
        }

        final FluentIterable<T> actionHints = FluentIterable.from(strings).transform(new Function<String, T>() {
            @Nullable
            @Override
            public T apply(String input) {
                return (T) enumFor(input, defaultVal);
            }
        }).filter(new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                return input != defaultVal;
            }
        });

        return actionHints.limit(2).toList();
    }

    /**
     * Accepts 1 to SUPPORTED_VERSION inclusive; upgrade rewrites only versions 1 and 2, so 3 to 5
     * are used as read.
     */
    public static boolean isSupportedVersion(int v) {
        return v > 0 && v <= SUPPORTED_VERSION;
    }

    @NonNull
    public static FunStickerTemplate parse(@NonNull String folderPath, @NonNull String fileName,
                                    int numFaces, @NonNull Iterable<SupportedFeature> supportedFeatures) {
        try {
            final InputStream fileInputStream = new FileInputStream(new File(folderPath, fileName));
            FunStickerTemplate template = GsonHelper.fromJson(fileInputStream, FunStickerTemplate.class);
            // A null result is turned into an exception here, so the catch below returns EMPTY.
            Preconditions2.checkNotNull(template, "parsed template is null!!! folder=" + folderPath);
            Log.debug("FunStickerTemplate", "parseTemplate folder=" + folderPath);
            template.setFolderPath(folderPath);
            template.setFolderCanonicalPath(folderPath);
            template.upgrade();

            // Must come before pickDistortion and fillMultiFace, which iterate face_distortion,
            // multi_face_sticker and each face_sticker list without null checks.
            template.filterAll();
            // Binding sets faceDistortion on stickers, which fillFaces then reads for each slot.
            FaceDistortionSticker fallbackFaceDistortion = template.pickDistortion();

            // fillFaces walks multiFaceSlots, so the slots must exist first.
            template.fillMultiFace(numFaces);
            template.fillFaces(fallbackFaceDistortion, numFaces);

            template.filterExtraEvents();

            // Trigger ordinals whose stickers markTriggered resets to ALWAYS_ON; EYE_BLINKING adds
            // the blink trigger and MOUTH adds all four mouth triggers.
            final Collection<Integer> disabledTriggerOrdinals = Lists.newArrayList();
            for (SupportedFeature feature : supportedFeatures) {
                switch (feature) {
                    case EYE_BLINKING -> disabledTriggerOrdinals.add(BaseSticker.TriggerEvent.EYE_BLINKING_EVENT_ONCE.ordinal());
                    case MOUTH -> {
                        disabledTriggerOrdinals.add(BaseSticker.TriggerEvent.MOUTH_CLOSED_STATE_REPEAT.ordinal());
                        disabledTriggerOrdinals.add(BaseSticker.TriggerEvent.MOUTH_CLOSING_EVENT_ONCE.ordinal());
                        disabledTriggerOrdinals.add(BaseSticker.TriggerEvent.MOUTH_OPENED_STATE_REPEAT.ordinal());
                        disabledTriggerOrdinals.add(BaseSticker.TriggerEvent.MOUTH_OPENING_EVENT_ONCE.ordinal());
                    }
                    // Runs after fillFaces, so it discards the distortion slots built there and
                    // unbinds every slot sticker.
                    case FACE_DISTORTION -> template.fillFaceDistortion(numFaces);
                }
            }
            // Skipped when no feature added a trigger, e.g. when only FACE_DISTORTION was listed.
            if (!CollectionUtils.isEmpty(disabledTriggerOrdinals)) {
                template.markTriggered(disabledTriggerOrdinals);
            }
            return template;
        } catch (Throwable e) {
            Log.errorThrowable("FunStickerTemplate", "parseTemplate folder=" + folderPath, e);
            return EMPTY;
        }
    }

    public final void filterExtraEvents() {
        if (extra_event == null) {
            extra_event = Collections.emptyList();
            return;
        }
        extra_event = new ArrayList<>(Collections2.filter(extra_event, Predicates.and(Predicates.notNull(), new Predicate<ExtraEvent>() {
            @Override
            public boolean apply(ExtraEvent extraEvent) {
                return extraEvent.isActive();
            }
        })));
    }

    /**
     * upgradeV1 runs first, so a version 1 template passes through both steps and ends at version
     * 3.
     */
    public final void upgrade() {
        upgradeV1();
        upgradeV2();
    }

    /**
     * Each slot takes the distortion of the first sticker in its group that has one, otherwise
     * fallback. numFaces counts down once per slot and the rest are padded with EMPTY, so 3 faces
     * and 2 slots give [d0, d1, EMPTY].
     */
    public final void fillFaces(FaceDistortionSticker fallback, int numFaces) {
        for (MultiFaceSticker multiFaceSticker : multiFaceSlots) {
            FaceDistortionSticker toBeUse = fallback;
            for (FaceSticker sticker : multiFaceSticker.face_sticker) {
                if (sticker.faceDistortion != null) {
                    toBeUse = sticker.faceDistortion;
                    break;
                }
            }
            faceDistortionSlots.add(toBeUse);
            --numFaces;
        }
        while (numFaces > 0) {
            faceDistortionSlots.add(FaceDistortionSticker.EMPTY);
            --numFaces;
        }
    }

    /**
     * Clears first, so an earlier fillFaces result is replaced by numFaces EMPTY entries; the
     * stickers' faceDistortion links are removed too, while the fallback's referenced flag stays
     * set.
     */
    public final void fillFaceDistortion(int numFaces) {
        faceDistortionSlots.clear();
        while (numFaces > 0) {
            faceDistortionSlots.add(FaceDistortionSticker.EMPTY);
            --numFaces;
        }
        if (!CollectionUtils.isEmpty(multiFaceSlots)) {
            for (MultiFaceSticker multiFaceSticker : multiFaceSlots) {
                for (FaceSticker sticker : multiFaceSticker.getFaceStickers()) {
                    sticker.faceDistortion = null;
                }
            }
        }
    }

    /**
     * Resets matching scene stickers and the face stickers reached through multiFaceSlots; groups
     * beyond the face count are not in the slots and keep their triggers. A group that fills
     * several slots is visited once per slot and gets the same reset each time.
     */
    public final void markTriggered(Collection<Integer> disabledFeature) {
        if (!CollectionUtils.isEmpty(scene_sticker)) {
            for (SceneSticker sticker : scene_sticker) {
                if (disabledFeature.contains(sticker.getTriggerOrdinal())) {
                    sticker.resetToAlwaysOn();
                }
            }
        }
        if (!CollectionUtils.isEmpty(multiFaceSlots)) {
            for (MultiFaceSticker multiFaceSticker : multiFaceSlots) {
                for (FaceSticker sticker : multiFaceSticker.getFaceStickers()) {
                    if (disabledFeature.contains(sticker.getTriggerOrdinal())) {
                        sticker.resetToAlwaysOn();
                    }
                }
            }
        }
    }

    // Binds each face distortion to the multi-face groups whose stickers it references through
    // `reference_sticker_name` and `file_name`; each group takes at most one distortion.
    public final FaceDistortionSticker pickDistortion() {
        // Indexes of groups that already hold a distortion, so a later distortion cannot bind into
        // the same group.
        Set<Integer> distortionUsedAt = new HashSet<>();
        // Removing bound entries from this copy leaves face_distortion itself unchanged.
        List<FaceDistortionSticker> distortions = new ArrayList<>(face_distortion);
        for (Iterator<FaceDistortionSticker> it = distortions.iterator(); it.hasNext(); ) {
            FaceDistortionSticker distortion = it.next();
            boolean faceReferenced = false;
            int i = 0;
            // One distortion may bind into several groups, because the loop does not stop at the
            // first match. With distortions [A naming "x.png", B naming "y.png"] and two groups
            // that both hold x.png, A binds into groups 0 and 1, and B binds nowhere and becomes
            // the fallback.
            for (MultiFaceSticker multiFaceSticker : multi_face_sticker) {
                if (!distortionUsedAt.contains(i) &&
                        bindReference(distortion, multiFaceSticker.face_sticker)) {
                    faceReferenced = true;
                    distortionUsedAt.add(i);
                }
                ++i;
            }
            if (faceReferenced) {
                it.remove();
            }
        }
        // the remaining distortions are not bound to any group, so use the first as fallback if any
        FaceDistortionSticker fallbackFaceDistortion = FaceDistortionSticker.EMPTY;
        if (!distortions.isEmpty()) {
            fallbackFaceDistortion = distortions.get(0);
            // Only this fallback is flagged referenced; it is not attached to any sticker.
            fallbackFaceDistortion.referenced = true;
        }
        return fallbackFaceDistortion;
    }

    /**
     * Appends groups to multiFaceSlots in template order, each repeated face_count times, until
     * numFaces slots exist. With face_count [1, 2] and 4 faces the slots are [g0, g1, g1], one
     * short; fillFaces pads the distortion list but not these slots. A group with face_count 0
     * fills every remaining slot and ends the method, so later groups are ignored.
     */
    public final void fillMultiFace(int numFaces) {
        // fill available & needed multi-face to correct slot
        for (MultiFaceSticker multiFaceSticker : multi_face_sticker) {
            int slotCount = multiFaceSticker.face_count;
            // If face_count is 0, fill multi_face_slots accordingly and return immediately.
            if (slotCount == 0) {
                while (numFaces > 0) {
                    multiFaceSlots.add(multiFaceSticker);
                    --numFaces;
                }
                return;
            }
            while (slotCount > 0 && numFaces > 0) {
                --numFaces;
                --slotCount;
                multiFaceSlots.add(multiFaceSticker);
            }

            if (numFaces <= 0) {
                // no more needed, exit
                break;
            }
        }
    }

    /**
     * Nulls are dropped into a new mutable list; a missing list becomes an immutable empty one.
     */
    public final void filterFaceDistortion() {
        if (face_distortion == null) {
            face_distortion = Collections.emptyList();
        } else {
            face_distortion = new ArrayList<>(Collections2.filter(face_distortion,
                    Predicates.<FaceDistortionSticker>notNull()));
        }
    }

    public final void filterMultiFace() {
        if (multi_face_sticker == null) {
            multi_face_sticker = Collections.emptyList();
        } else {
            multi_face_sticker = new ArrayList<>(Collections2.filter(multi_face_sticker,
                    Predicates.<MultiFaceSticker>notNull()));
        }
        for (MultiFaceSticker multiFaceSticker : multi_face_sticker) {
            if (multiFaceSticker.face_sticker == null) {
                multiFaceSticker.face_sticker = Collections.emptyList();
            } else {
                multiFaceSticker.face_sticker = new ArrayList<>(Collections2.filter(multiFaceSticker.face_sticker,
                        Predicates.<FaceSticker>notNull()));
            }
            // Runs after the list has been made non-null, because filterAnchorPoints iterates it
            // directly.
            filterAnchorPoints(multiFaceSticker.face_sticker);
        }
    }

    public final void filterScene() {
        if (scene_sticker == null) {
            scene_sticker = Collections.emptyList();
        } else {
            scene_sticker = new ArrayList<>(Collections2.filter(scene_sticker,
                    Predicates.<SceneSticker>notNull()));
        }
    }

    /**
     * pickDistortion and fillMultiFace rely on all three lists being non-null afterwards.
     */
    public final void filterAll() {
        filterScene();
        filterFaceDistortion();
        filterMultiFace();
    }

    /**
     * Checks run in order, and the first exception is logged and turns into false. Scene stickers
     * need file names; face stickers need file names and model offsets, but only those reachable
     * from multiFaceSlots are checked.
     */
    public final boolean validate() {
        try {
            checkGuid();
            checkVersion();
            checkFileNames(scene_sticker);
            checkFaces();
        } catch (Throwable e) {
            Log.warnThrowable("FunStickerTemplate", "Template validate failed.", e);
            return false;
        }
        return true;
    }

    // Version 1 templates hold a single face sticker group; wrap it as one multi-face group.
    public final void upgradeV1() {
        if (this.version == 1) {
            this.version = 2;
            // face_sticker and look_guid move into the new group by reference; any
            // multi_face_sticker already read from the JSON is replaced.
            multi_face_sticker = new ArrayList<>();
            MultiFaceSticker multiFaceSticker = new MultiFaceSticker();
            multiFaceSticker.face_count = 1;
            multiFaceSticker.look_guid = look_guid;
            multiFaceSticker.face_sticker = face_sticker;
            multi_face_sticker.add(multiFaceSticker);
        }
    }

    public final void upgradeV2() {
        if (this.version == 2) {
            this.version = 3;
            // action_hint is resolved with the usual limit of two, and only multi-face hints carry
            // over as image names, e.g. ["blink", "multiface3"] gives ["multiface3"].
            List<ActionHint> actionHints = resolveEnums(action_hint, null, ActionHint.NONE);
            if (actionHints != null) {
                List<String> actionHintString = new ArrayList<>();
                for (ActionHint actionHint : actionHints) {
                    switch (actionHint) {
                        case MULTIFACE3 -> actionHintString.add("multiface3");
                        case MULTIFACE -> actionHintString.add("multiface");
                    }
                }
                // An empty result is stored as null rather than as an empty list.
                this.action_hint_image = actionHintString.isEmpty() ? null : actionHintString;
            }
        }
    }

    public final void checkGuid() {
        if (TextUtils.isEmpty(guid)) {
            throw new NullPointerException("GUID is empty or null string.");
        }
    }

    /**
     * Walks slots rather than multi_face_sticker, so a group repeated in several slots is checked
     * once per slot.
     */
    public final void checkFaces() {
        for (MultiFaceSticker multiFaceSticker : multiFaceSlots) {
            final int faceCount = multiFaceSticker.face_count;
            if (faceCount < 0) {
                throw new IllegalArgumentException("face_count < 0");
            }
            checkFileNames(multiFaceSticker.face_sticker);
            checkModelOffsets(multiFaceSticker.face_sticker);
        }
    }

    public final void setFolderPath(@NonNull String folderPath) {
        this.folderPath = IO.toFolderPath(folderPath);
    }

    /**
     * parse passes the same folder as to setFolderPath, so both fields get IO.toFolderPath of the
     * same value.
     */
    public final void setFolderCanonicalPath(@NonNull String folderPath) {
        this.folderCanonicalPath = IO.toFolderPath(folderPath);
    }

    public final void checkVersion() {
        Preconditions.checkArgument(isVersionSupported(), "Unsupported version!!! version=%d, SUPPORTED_VERSION=%d", version, SUPPORTED_VERSION);
    }

    /**
     * EMPTY passes even though its version is 0, so checkVersion alone does not reject it; isValid
     * excludes it separately.
     */
    public boolean isVersionSupported() {
        return this == EMPTY || isSupportedVersion(version);
    }

    public boolean hasSceneSticker() {
        return !CollectionUtils.isEmpty(scene_sticker);
    }

    @NonNull
    public List<SceneSticker> getSceneStickers() {
        return scene_sticker == null ? Collections.<SceneSticker>emptyList() : scene_sticker;
    }

    public String getFolderPath() {
        return folderPath;
    }

    /**
     * Returns the live list, so changes made by callers affect this template.
     */
    public List<FaceDistortionSticker> getFaceDistortionSlots() {
        return faceDistortionSlots;
    }

    @NonNull
    public List<MultiFaceSticker> getMultiFaceSlots() {
        return multiFaceSlots;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Reads action_hint, not action_hint_image; the result is resolved once, cached, and holds at
     * most two hints.
     */
    public final List<ActionHint> getActionHints() {
        actionHints = resolveEnums(action_hint, actionHints, ActionHint.NONE);
        return actionHints;
    }

    @Override
    public String toString() {
        // Serializes through Gson, so transient fields such as the slots and caches are left out.
        return GsonHelper.gson.toJson(this);
    }
}
