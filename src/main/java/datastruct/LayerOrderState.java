package datastruct;

import app.layer.ObjectState;

/** Where a layer sits: the id of the layer right under it. */
public class LayerOrderState implements ObjectState {
    private int downLayerObjectId;

    public LayerOrderState() {
    }

    public LayerOrderState(int downLayerObjectId) {
        this.downLayerObjectId = downLayerObjectId;
    }

    public int getDownLayerObjectId() {
        return downLayerObjectId;
    }

    public void setDownLayerObjectId(int downLayerObjectId) {
        this.downLayerObjectId = downLayerObjectId;
    }
}
