package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.accessorypreviewview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.jniproxy.UITransform;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Where each accessory sits on the photo while its panel is open: one controller per accessory
 * (an earring pair has one per side) holds the accessory's transform and whether its frame shows
 * on the accessory view, which draws them and moves them by touch.
 */
public final class AccessoryDrawingCtrl {
    public enum AccessoryType {
        EYE_WEAR, HAIR_BAND, NECKLACE, LEFT_EARRING, RIGHT_EARRING, HAT
    }

    private static final Map<AccessoryType, AccessoryDrawingCtrl> controllers = new EnumMap<>(AccessoryType.class);
    private static final Map<AccessoryType, UITransform> savedTransforms = new EnumMap<>(AccessoryType.class);
    private static WeakReference<AccessoryView> viewRef = new WeakReference<>(null);

    public final AccessoryType type;
    private UITransform transform = new UITransform();
    private boolean visible;

    private AccessoryDrawingCtrl(AccessoryType type) {
        this.type = type;
    }

    @NonNull
    public static synchronized AccessoryDrawingCtrl getInstance(AccessoryType type) {
        AccessoryDrawingCtrl ctrl = controllers.get(type);
        if (ctrl == null) {
            ctrl = new AccessoryDrawingCtrl(type);
            controllers.put(type, ctrl);
        }
        return ctrl;
    }

    /** The controller of the accessory the mode edits (the left one of an earring pair). */
    @NonNull
    public static AccessoryDrawingCtrl getDrawerByMode(BeautyMode mode) {
        final List<AccessoryType> types = getTypes(mode);
        return getInstance(types.isEmpty() ? AccessoryType.EYE_WEAR : types.get(0));
    }

    /** The accessories a beauty mode places; none for a mode that is not an accessory. */
    public static List<AccessoryType> getTypes(BeautyMode mode) {
        switch (mode) {
            case EYE_WEAR: return Collections.singletonList(AccessoryType.EYE_WEAR);
            case HAIR_BAND: return Collections.singletonList(AccessoryType.HAIR_BAND);
            case NECKLACE: return Collections.singletonList(AccessoryType.NECKLACE);
            case HAT: return Collections.singletonList(AccessoryType.HAT);
            case EARRINGS: return java.util.Arrays.asList(AccessoryType.LEFT_EARRING, AccessoryType.RIGHT_EARRING);
            default: return Collections.emptyList();
        }
    }

    public static void setAccessoryView(@Nullable AccessoryView view) {
        viewRef = new WeakReference<>(view);
    }

    @Nullable
    public static AccessoryView getAccessoryView() {
        return viewRef.get();
    }

    /** Keeps the place the user dragged the accessory to. */
    public static synchronized void saveTransform(AccessoryType type, UITransform transform) {
        savedTransforms.put(type, new UITransform(transform));
    }

    @Nullable
    public static synchronized UITransform getSavedTransform(AccessoryType type) {
        return savedTransforms.get(type);
    }

    /** Every accessory back at its default place, frames hidden. */
    public static synchronized void resetAll() {
        savedTransforms.clear();
        for (AccessoryDrawingCtrl ctrl : controllers.values()) {
            ctrl.transform = new UITransform();
            ctrl.visible = false;
        }
        refresh();
    }

    /** Hides every frame on the accessory view. */
    public static synchronized void clear() {
        for (AccessoryDrawingCtrl ctrl : controllers.values()) {
            ctrl.visible = false;
        }
        refresh();
    }

    /** Draws the accessory view again. */
    public static void refresh() {
        final AccessoryView view = viewRef.get();
        if (view != null) {
            view.postInvalidate();
        }
    }

    public UITransform getTransform() {
        return transform;
    }

    public void setTransform(@NonNull UITransform transform) {
        this.transform = transform;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void hide() {
        setVisible(false);
        refresh();
    }
}
