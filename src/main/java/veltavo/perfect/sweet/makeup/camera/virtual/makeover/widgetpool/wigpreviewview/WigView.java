package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.wigpreviewview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;

/**
 * The layer over the photo while a wig is edited: its touches go to the wig panel's listener and
 * on to the photo's pan-zoom view, and a tap asks the delete listener to take the wig off when it
 * allows that.
 */
public class WigView extends FrameLayout {
    public interface DeleteClickListener {
        void onDeleteClick();

        boolean canDelete();
    }

    @Nullable private DeleteClickListener deleteClickListener;
    @Nullable private GLPanZoomView glPanZoomView;
    @Nullable private OnTouchListener wigViewOnTouchListener;

    public WigView(Context context) {
        this(context, null);
    }

    public WigView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            final DeleteClickListener listener = deleteClickListener;
            if (listener != null && listener.canDelete()) {
                listener.onDeleteClick();
            }
        });
    }

    public void setOnDeleteClickListener(@Nullable DeleteClickListener listener) {
        deleteClickListener = listener;
    }

    public void setGlPanZoomView(@Nullable GLPanZoomView view) {
        glPanZoomView = view;
    }

    public void setWigViewOnTouchListener(@Nullable OnTouchListener listener) {
        wigViewOnTouchListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (wigViewOnTouchListener != null) {
            wigViewOnTouchListener.onTouch(this, event);
        }
        if (glPanZoomView != null) {
            glPanZoomView.dispatchTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /** Drops the listeners and the photo view it was tied to. */
    public void release() {
        deleteClickListener = null;
        wigViewOnTouchListener = null;
        glPanZoomView = null;
    }
}
