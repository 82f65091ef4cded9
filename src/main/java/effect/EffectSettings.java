/*
 * Holds up to six optional accessory layers plus a master enabled flag, each layer a mutable
 * bundle of flags, a label, a level, face points and a transform. The copy constructor, the
 * setXLayer methods and the getters pass layers through EffectLayer.clone, so those paths do not
 * hand out or keep a caller's layer object; the updateX methods instead store the passed points
 * and transform by reference. Layers are created lazily by the update and setXEnabled methods, and
 * snapshot wraps the current state in an AccessoryConfig.
 */
package effect;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIFacePoint;
import com.torletro.youcammakeup.jniproxy.UITransform;

import app.makeup.config.AccessoryConfig;

public class EffectSettings {

    /**
     * Cheek and brow layers get startPoint and endPoint, the others anchorPoint and
     * referencePoint, according to which update method fills them.
     */
    public static class EffectLayer {
        public boolean enabled;
        public boolean flipped;
        public boolean centered;
        public String label;
        public int level;
        public UIFacePoint anchorPoint;
        public UIFacePoint referencePoint;
        public UIFacePoint startPoint;
        public UIFacePoint endPoint;
        public UITransform transform;
        public boolean visible;

        /**
         * Deep copy: each non-null face point goes through the UIFacePoint copy constructor and
         * null stays null, the transform is copied with UITransform.copyOf, and the immutable
         * label String is shared.
         */
        @Override
        public EffectLayer clone() {
            EffectLayer layer = new EffectLayer();
            layer.enabled = this.enabled;
            layer.flipped = this.flipped;
            layer.centered = this.centered;
            layer.label = this.label;
            layer.level = this.level;
            layer.anchorPoint = this.anchorPoint != null ? new UIFacePoint(this.anchorPoint) : null;
            layer.referencePoint = this.referencePoint != null ? new UIFacePoint(this.referencePoint) : null;
            layer.startPoint = this.startPoint != null ? new UIFacePoint(this.startPoint) : null;
            layer.endPoint = this.endPoint != null ? new UIFacePoint(this.endPoint) : null;
            layer.transform = UITransform.copyOf(this.transform);
            layer.visible = this.visible;
            return layer;
        }
    }

    public EffectSettings() {
    }
    
    /**
     * Layers that are null in rhs stay null here; the rest are cloned, so later edits to either
     * object do not reach the other's layers.
     */
    public EffectSettings(EffectSettings rhs) {
        this.primaryLayer = (rhs.primaryLayer != null ? rhs.primaryLayer.clone() : null);
        this.secondaryLayer = (rhs.secondaryLayer != null ? rhs.secondaryLayer.clone() : null);
        this.tertiaryLayer = (rhs.tertiaryLayer != null ? rhs.tertiaryLayer.clone() : null);
        this.cheekLayer = (rhs.cheekLayer != null ? rhs.cheekLayer.clone() : null);
        this.browLayer = (rhs.browLayer != null ? rhs.browLayer.clone() : null);
        this.shadowLayer = (rhs.shadowLayer != null ? rhs.shadowLayer.clone() : null);
        this.enabled = rhs.enabled;
    }
    
    /** One of the accessory layers is enabled. */
    public boolean hasAccessories() {
        // Stops at the first enabled layer; the master enabled flag is not consulted, so this can
        // be true while enabled is false.
        return isLayerEnabled(primaryLayer) || isLayerEnabled(secondaryLayer) || isLayerEnabled(tertiaryLayer)
                || isLayerEnabled(cheekLayer) || isLayerEnabled(browLayer) || isLayerEnabled(shadowLayer);
    }

    public static boolean isLayerEnabled(EffectLayer layer) {
        // A missing layer counts as disabled.
        return layer != null && layer.enabled;
    }

    public EffectLayer primaryLayer;
    public EffectLayer secondaryLayer;
    public EffectLayer tertiaryLayer;
    public EffectLayer cheekLayer;
    public EffectLayer browLayer;
    public EffectLayer shadowLayer;
    /**
     * True for a new instance; the copy constructor takes it from rhs.
     */
    public boolean enabled = true;

    // The second flag of the update methods is not read.
    public void updatePrimaryLayer(
            boolean flipped,
            boolean ignored,
            boolean centered,
            boolean enabled,
            String label,
            UIFacePoint anchorPoint,
            UIFacePoint referencePoint,
            int level,
            UITransform transform
    ) {
        // Creates the layer on first update; fields this method does not set, such as startPoint,
        // endPoint and visible, keep their previous or default values.
        if (this.primaryLayer == null) {
            this.primaryLayer = new EffectLayer();
        }
        EffectLayer layer = this.primaryLayer;
        // By position, the first flag is stored as enabled, the third as flipped and the fourth as
        // centered; the other update methods map their flags the same way.
        layer.enabled = flipped;
        layer.flipped = centered;
        layer.centered = enabled;
        layer.label = label;
        layer.level = level;
        // Points and transform are stored by reference, not cloned, so the caller's objects are
        // shared with this layer.
        layer.anchorPoint = anchorPoint;
        layer.referencePoint = referencePoint;
        layer.transform = transform;
    }

    public void updateSecondaryLayer(
            boolean flipped,
            boolean ignored,
            boolean centered,
            boolean enabled,
            String label,
            UIFacePoint anchorPoint,
            UIFacePoint referencePoint,
            UITransform transform
    ) {
        // Unlike updatePrimaryLayer, level is not written, so an existing secondary layer keeps
        // its old level and a new one starts at 0.
        if (this.secondaryLayer == null) {
            this.secondaryLayer = new EffectLayer();
        }
        EffectLayer layer = this.secondaryLayer;
        layer.enabled = flipped;
        layer.flipped = centered;
        layer.centered = enabled;
        layer.label = label;
        layer.anchorPoint = anchorPoint;
        layer.referencePoint = referencePoint;
        layer.transform = transform;
    }

    public void updateTertiaryLayer(
            boolean flipped,
            boolean ignored,
            boolean centered,
            boolean enabled,
            String label,
            UIFacePoint anchorPoint,
            UIFacePoint referencePoint,
            UITransform transform
    ) {
        if (this.tertiaryLayer == null) {
            this.tertiaryLayer = new EffectLayer();
        }
        EffectLayer layer = this.tertiaryLayer;
        // Same mapping as the secondary update; level, startPoint, endPoint and visible are left
        // as they were.
        layer.enabled = flipped;
        layer.flipped = centered;
        layer.centered = enabled;
        layer.label = label;
        layer.anchorPoint = anchorPoint;
        layer.referencePoint = referencePoint;
        layer.transform = transform;
    }

    public void updateCheekLayer(
            boolean flipped,
            boolean ignored,
            boolean centered,
            boolean enabled,
            String label,
            UIFacePoint startPoint,
            UIFacePoint endPoint,
            UITransform transform
    ) {
        // The cheek layer uses startPoint and endPoint; anchorPoint, referencePoint and level are
        // left unchanged.
        if (this.cheekLayer == null) {
            this.cheekLayer = new EffectLayer();
        }
        EffectLayer layer = this.cheekLayer;
        layer.enabled = flipped;
        layer.flipped = centered;
        layer.centered = enabled;
        layer.label = label;
        layer.startPoint = startPoint;
        layer.endPoint = endPoint;
        layer.transform = transform;
        // Every cheek update forces visible to false, whatever it was before.
        layer.visible = false;
    }

    public void updateBrowLayer(
            boolean flipped,
            boolean ignored,
            boolean centered,
            boolean enabled,
            String label,
            UIFacePoint startPoint,
            UIFacePoint endPoint,
            UITransform transform,
            boolean visible
    ) {
        if (this.browLayer == null) {
            this.browLayer = new EffectLayer();
        }
        EffectLayer layer = this.browLayer;
        layer.enabled = flipped;
        layer.flipped = centered;
        layer.centered = enabled;
        layer.label = label;
        layer.startPoint = startPoint;
        layer.endPoint = endPoint;
        layer.transform = transform;
        // The brow layer is the only one whose visibility comes from a parameter.
        layer.visible = visible;
    }

    public void updateShadowLayer(
            boolean flipped,
            boolean ignored,
            boolean centered,
            boolean enabled,
            String label,
            UIFacePoint anchorPoint,
            UIFacePoint referencePoint,
            UITransform transform
    ) {
        // Mirrors the secondary update, writing anchor and reference points but not level.
        if (this.shadowLayer == null) {
            this.shadowLayer = new EffectLayer();
        }
        EffectLayer layer = this.shadowLayer;
        layer.enabled = flipped;
        layer.flipped = centered;
        layer.centered = enabled;
        layer.label = label;
        layer.anchorPoint = anchorPoint;
        layer.referencePoint = referencePoint;
        layer.transform = transform;
    }

    public void setPrimaryEnabled(boolean enabled) {
        // Creating an empty layer here means enabling a layer that was never updated yields one
        // with null points, label and transform and level 0.
        if (this.primaryLayer == null) {
            this.primaryLayer = new EffectLayer();
        }
        this.primaryLayer.enabled = enabled;
    }

    public void setSecondaryEnabled(boolean enabled) {
        if (this.secondaryLayer == null) {
            this.secondaryLayer = new EffectLayer();
        }
        this.secondaryLayer.enabled = enabled;
    }

    public void setTertiaryEnabled(boolean enabled) {
        if (this.tertiaryLayer == null) {
            this.tertiaryLayer = new EffectLayer();
        }
        this.tertiaryLayer.enabled = enabled;
    }

    public void setCheekEnabled(boolean enabled) {
        if (this.cheekLayer == null) {
            this.cheekLayer = new EffectLayer();
        }
        this.cheekLayer.enabled = enabled;
    }

    public void setBrowEnabled(boolean enabled) {
        if (this.browLayer == null) {
            this.browLayer = new EffectLayer();
        }
        this.browLayer.enabled = enabled;
    }

    public void setShadowEnabled(boolean enabled) {
        if (this.shadowLayer == null) {
            this.shadowLayer = new EffectLayer();
        }
        this.shadowLayer.enabled = enabled;
    }

    /**
     * Stores a clone, so later changes to the caller's layer do not affect these settings; null
     * removes the layer.
     */
    public void setPrimaryLayer(@Nullable EffectLayer primaryLayer) {
        this.primaryLayer = (primaryLayer != null ? primaryLayer.clone() : null);
    }

    public void setSecondaryLayer(@Nullable EffectLayer secondaryLayer) {
        this.secondaryLayer = (secondaryLayer != null ? secondaryLayer.clone() : null);
    }

    public void setCheekLayer(@Nullable EffectLayer cheekLayer) {
        this.cheekLayer = (cheekLayer != null ? cheekLayer.clone() : null);
    }

    public void setBrowLayer(@Nullable EffectLayer browLayer) {
        this.browLayer = (browLayer != null ? browLayer.clone() : null);
    }

    public void setShadowLayer(@Nullable EffectLayer shadowLayer) {
        this.shadowLayer = (shadowLayer != null ? shadowLayer.clone() : null);
    }

    public void setTertiaryLayer(@Nullable EffectLayer tertiaryLayer) {
        this.tertiaryLayer = (tertiaryLayer != null ? tertiaryLayer.clone() : null);
    }

    /**
     * Getters return clones; changes to a returned layer take effect only after passing it back
     * through the matching setter.
     */
    public EffectLayer getPrimaryLayer() { return (this.primaryLayer != null ? this.primaryLayer.clone() : null); }
    public EffectLayer getSecondaryLayer() { return (this.secondaryLayer != null ? this.secondaryLayer.clone() : null); }
    public EffectLayer getTertiaryLayer() { return (this.tertiaryLayer != null ? this.tertiaryLayer.clone() : null); }
    public EffectLayer getCheekLayer() { return (this.cheekLayer != null ? this.cheekLayer.clone() : null); }
    public boolean getEnabled() { return enabled; }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public EffectLayer getBrowLayer() { return (this.browLayer != null ? this.browLayer.clone() : null); }
    public EffectLayer getShadowLayer() { return (this.shadowLayer != null ? this.shadowLayer.clone() : null); }

    public AccessoryConfig snapshot() {
        // Builds an AccessoryConfig from this instance; what it copies is decided by that
        // constructor.
        return new AccessoryConfig(this);
    }
}
