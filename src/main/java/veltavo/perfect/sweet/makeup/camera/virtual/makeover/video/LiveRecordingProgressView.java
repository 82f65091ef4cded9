/*
 * Shows a sector-shaped progress view drawn from a fixed drawable. Both constructors decode it and
 * pass it to setBitmap, so inflating with or without a default style gives the same image.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import w.SectorShapeView;

public class LiveRecordingProgressView extends SectorShapeView {
    public LiveRecordingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadProgressBitmap();
    }

    public LiveRecordingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadProgressBitmap();
    }

    public final void loadProgressBitmap() {
        // In the layout editor's preview no decoding is done, so the view has no bitmap there.
        if (isInEditMode()) {
            return;
        }
        Resources resources = getResources();
        Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.btn_vmode_cicle_ing);
        setBitmap(bmp);
    }
}
