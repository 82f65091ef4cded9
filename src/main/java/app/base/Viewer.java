package app.base;

/**
 * A view that shows the photo being edited, panned and zoomed; its page lists it for the tools
 * that draw over it.
 */
public interface Viewer {

    ViewState getViewState();

    /** How the photo is shown: its size and the scale and offset (in photo pixels) of the view. */
    class ViewState {
        public int imageWidth;
        public int imageHeight;
        public float scale = 1f;
        public float offsetX;
        public float offsetY;

        public ViewState() {
        }

        public ViewState(int imageWidth, int imageHeight, float scale, float offsetX, float offsetY) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
