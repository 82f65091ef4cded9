package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import face.FaceData;

/**
 * The faces of the photo being edited: the faces found (per session type, as detected and as edited
 * since), which one is selected, and the landmarks the beautifier last drew with (before and after
 * a reshape projected them back on the photo).
 */
public final class FaceDataUnit {
    /** The face of a photo without faces. */
    public static final FaceData NO_FACE = new FaceData(-1);

    public enum SessionType {
        GLOBAL, LOCAL
    }

    private static final Map<SessionType, List<FaceData>> faces = new EnumMap<>(SessionType.class);
    private static final Map<SessionType, List<FaceData>> originalFaces = new EnumMap<>(SessionType.class);
    private static volatile int selectedFaceIndex;
    @Nullable private static volatile UIFaceAlignmentData alignmentData;
    @Nullable private static volatile UIFaceAlignmentData projectedAlignmentData;
    @Nullable private static volatile Snapshot snapshot;

    private FaceDataUnit() {
    }

    /** The two brows of a face. */
    public static final class BrowPair {
        @Nullable private final UIFaceBrow first;
        @Nullable private final UIFaceBrow second;

        public BrowPair(@Nullable UIFaceBrow first, @Nullable UIFaceBrow second) {
            this.first = first;
            this.second = second;
        }

        @Nullable
        public UIFaceBrow getFirst() {
            return first;
        }

        @Nullable
        public UIFaceBrow getSecond() {
            return second;
        }
    }

    /** The edit points of the two brows. */
    public static final class EditPoints {
        @Nullable private final UIEyebrow3dEditPoints first;
        @Nullable private final UIEyebrow3dEditPoints second;

        public EditPoints(@Nullable UIEyebrow3dEditPoints first, @Nullable UIEyebrow3dEditPoints second) {
            this.first = first;
            this.second = second;
        }

        @Nullable
        public UIEyebrow3dEditPoints getFirst() {
            return first;
        }

        @Nullable
        public UIEyebrow3dEditPoints getSecond() {
            return second;
        }
    }

    /** The brows of the "original" look, shared by the looks that keep the photo's own brows. */
    public static final class DefaultLook {
        @Nullable private static volatile BrowPair browPair;

        private DefaultLook() {
        }

        @Nullable
        public static BrowPair getBrowPair() {
            return browPair;
        }

        public static void setBrowPair(@Nullable BrowPair pair) {
            browPair = pair;
        }
    }

    /** The landmarks the beautifier held at one moment. */
    public static final class Snapshot {
        @Nullable public final UIFaceAlignmentData alignmentData;
        @Nullable public final UIFaceRect faceRect;

        public Snapshot(@Nullable UIFaceAlignmentData alignmentData, @Nullable UIFaceRect faceRect) {
            this.alignmentData = alignmentData == null ? null : new UIFaceAlignmentData(alignmentData);
            this.faceRect = faceRect == null ? null : new UIFaceRect(faceRect);
        }
    }

    /** Landmarks before and after a reshape was projected back on the photo. */
    /** The two brows the engine projects back onto the source image with the alignment data. */
    public static final class Pair {
        @Nullable private final UIFaceBrow first;
        @Nullable private final UIFaceBrow second;

        Pair(@Nullable UIFaceBrow first, @Nullable UIFaceBrow second) {
            this.first = first;
            this.second = second;
        }

        @Nullable
        public UIFaceBrow first() {
            return first;
        }

        @Nullable
        public UIFaceBrow second() {
            return second;
        }
    }

    public static final class Access {
        private Access() {
        }

        /** The photo's own brows (those of the original look); none until the brows were read. */
        public static Pair get() {
            BrowPair brows = DefaultLook.getBrowPair();
            return brows == null ? new Pair(null, null) : new Pair(brows.getFirst(), brows.getSecond());
        }
    }

    /** Faces detected earlier, kept by photo while the app runs. */
    public static final class Cache {
        private Cache() {
        }

        public static void clear() {
            synchronized (faces) {
                faces.clear();
                originalFaces.clear();
            }
        }
    }

    // ---- faces ----

    public static void setFaceList(SessionType type, List<FaceData> list) {
        synchronized (faces) {
            faces.put(type, new ArrayList<>(list));
            if (!originalFaces.containsKey(type)) {
                originalFaces.put(type, new ArrayList<>(list));
            }
        }
    }

    public static List<FaceData> getFaceList(SessionType type) {
        synchronized (faces) {
            final List<FaceData> list = faces.get(type);
            return list == null ? Collections.<FaceData>emptyList() : new ArrayList<>(list);
        }
    }

    public static List<FaceData> getOriginalFaceList(SessionType type) {
        synchronized (faces) {
            final List<FaceData> list = originalFaces.get(type);
            return list == null ? Collections.<FaceData>emptyList() : new ArrayList<>(list);
        }
    }

    public static List<FaceData> getFaceDataList() {
        return getFaceList(SessionType.GLOBAL);
    }

    /** The selected face, NO_FACE when there is none. */
    public static FaceData getFaceData() {
        final List<FaceData> list = getFaceDataList();
        final int index = selectedFaceIndex;
        return index >= 0 && index < list.size() ? list.get(index) : NO_FACE;
    }

    /** The selected face of the edited list takes the given data (same face id). */
    public static void updateFace(FaceData face) {
        synchronized (faces) {
            final List<FaceData> list = faces.get(SessionType.GLOBAL);
            if (list == null) {
                faces.put(SessionType.GLOBAL, new ArrayList<>(Collections.singletonList(face)));
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFaceIndex() == face.getFaceIndex()) {
                    list.set(i, face);
                    return;
                }
            }
            list.add(face);
        }
    }

    public static int getSelectedFaceIndex() {
        return selectedFaceIndex;
    }

    public static void setSelectedFaceIndex(int index) {
        selectedFaceIndex = index;
    }

    /** A rect that can hold a face: positive width and height. */
    public static boolean isValidFaceRect(@Nullable UIFaceRect rect) {
        return rect != null && rect.getRight() > rect.getLeft() && rect.getBottom() > rect.getTop();
    }

    // ---- what the beautifier drew with ----

    public static void setAlignmentData(@Nullable UIFaceAlignmentData data) {
        alignmentData = data;
    }

    public static void setProjectedAlignmentData(@Nullable UIFaceAlignmentData data) {
        projectedAlignmentData = data;
    }

    public static void setSnapshot(@Nullable Snapshot value) {
        snapshot = value;
    }

    /** Keeps the current face's landmarks as they are before a reshape panel moves them. */
    public static void prepare() {
        setSnapshot(com.torletro.youcammakeup.kernelctrl.VenusHelper.getInstance().getFaceDataSnapshot());
    }

    @Nullable
    public static Snapshot getSnapshot() {
        return snapshot;
    }

    /** Forgets the faces of the photo. */
    public static void reset() {
        Cache.clear();
        selectedFaceIndex = 0;
        alignmentData = null;
        projectedAlignmentData = null;
        snapshot = null;
        DefaultLook.setBrowPair(null);
    }
}
