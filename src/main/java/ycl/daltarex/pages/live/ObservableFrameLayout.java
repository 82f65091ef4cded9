package ycl.daltarex.pages.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.fullscreen.FullscreenController;

/**
 * The training slide's panel. While the show is in fullscreen the slide floats over the video as a
 * small window: its touches go to the fullscreen controller, which drags it and treats a tap as
 * leaving fullscreen.
 */
public class ObservableFrameLayout extends FrameLayout {
    @Nullable
    private FullscreenController pipCtrl;

    public ObservableFrameLayout(Context context) {
        super(context);
    }

    public ObservableFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** The controller that moves the panel while it floats. */
    public void setPipCtrl(@Nullable FullscreenController controller) {
        pipCtrl = controller;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pipCtrl != null && pipCtrl.isLandscape()) {
            return pipCtrl.handleTouch(this, event);
        }
        return super.onTouchEvent(event);
    }
}
