/*
 * Sizes a VideoView: while cropEnabled is false, the measured height is forced to width times
 * 16/9, whatever the height spec says. Once enableCrop runs, the normal VideoView measurement
 * applies, and a new layout pass is requested so the switch shows.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CropHeightVideoView extends VideoView {
    public boolean cropEnabled;

    public CropHeightVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropHeightVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableCrop() {
        cropEnabled = true;
        this.requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (cropEnabled) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width divided by 9/16; for example, a width of 1080 gives a height of 1920.
            int height = (int) (width / (9f / 16f));
            setMeasuredDimension(width, height);
        }
    }
}
