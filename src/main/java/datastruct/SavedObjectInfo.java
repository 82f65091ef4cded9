package datastruct;

import java.util.UUID;

import app.common.IntSize;
import app.layer.ObjectState;

/**
 * Everything saved about a layer at once (for undoing an image change or a removal): its
 * position, blend mode, alpha, border and order, the size of its image and, when its pixels are
 * cached in a file, the id of that texture file.
 */
public class SavedObjectInfo implements ObjectState {
    public PositionState position = new PositionState();
    public BlendModeState blendMode = new BlendModeState();
    public AlphaState alpha = new AlphaState();
    public BorderState border = new BorderState();
    public LayerOrderState layerOrder = new LayerOrderState();
    public IntSize imageSize = new IntSize(0, 0);
    public UUID textureUuid;
    private boolean needCacheTexture;

    public void setPosition(PositionState position) { this.position = position; }
    public void setBlendMode(BlendModeState blendMode) { this.blendMode = blendMode; }
    public void setAlpha(AlphaState alpha) { this.alpha = alpha; }
    public void setBorder(BorderState border) { this.border = border; }
    public void setLayerOrder(LayerOrderState layerOrder) { this.layerOrder = layerOrder; }
    public void setTextureUuid(UUID textureUuid) { this.textureUuid = textureUuid; }
    public void setNeedCacheTexture(boolean needCacheTexture) { this.needCacheTexture = needCacheTexture; }

    /** Whether the layer's pixels are kept in a texture file (then undo needs that file). */
    public boolean needCacheTexture() {
        return needCacheTexture;
    }

    public UUID getTextureUUID() {
        return textureUuid;
    }
}
