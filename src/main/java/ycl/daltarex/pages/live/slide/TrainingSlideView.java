package ycl.daltarex.pages.live.slide;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The slide a host shows during a training live: one image, loaded by URL. loadSlide answers the
 * slide's aspect ratio x100 (width * 100 / height), or -1 when there is no slide to show. While the
 * viewer types (frozen), a new slide waits and is shown once unfrozen. In fullscreen (landscape)
 * the slide floats and shows a close mark while the player controls are shown.
 */
public class TrainingSlideView extends FrameLayout {

    private final ImageView imageView;
    private final TextView closeMark;
    private boolean portrait = true;
    private boolean controlsShown;
    private boolean frozen;
    private Bitmap pending;
    private String currentUrl;

    public TrainingSlideView(Context context) {
        this(context, null);
    }

    public TrainingSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeMark = new TextView(context);
        closeMark.setText("\u2715");
        closeMark.setTextColor(0xFFFFFFFF);
        closeMark.setBackgroundColor(0x66000000);
        closeMark.setVisibility(GONE);
        addView(closeMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Loads the slide at url (off the main thread) and shows it; emits its aspect ratio x100, or -1. */
    public Observable<Integer> loadSlide(final String url) {
        if (TextUtils.isEmpty(url)) {
            return Observable.just(-1);
        }
        return Observable.fromCallable(() -> Glide.with(getContext()).asBitmap().load(url).submit().get())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(bitmap -> {
                    if (bitmap == null || bitmap.getHeight() == 0) {
                        return -1;
                    }
                    currentUrl = url;
                    if (frozen) {
                        pending = bitmap;
                    } else {
                        show(bitmap);
                    }
                    return bitmap.getWidth() * 100 / bitmap.getHeight();
                });
    }

    private void show(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        setVisibility(VISIBLE);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /** While frozen a loaded slide waits; unfreezing shows the last one that came. */
    public void setFreezeFlag(boolean freeze) {
        frozen = freeze;
        if (!freeze && pending != null) {
            show(pending);
            pending = null;
        }
    }

    /** Drops the slide: nothing shown until the next loadSlide. */
    public void reset() {
        pending = null;
        currentUrl = null;
        imageView.setImageDrawable(null);
        setVisibility(GONE);
        resetView();
    }

    /** Puts a slide dragged around in fullscreen back in place. */
    public void resetView() {
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1f);
        setScaleY(1f);
    }

    public void onModeChanged(boolean portrait) {
        this.portrait = portrait;
        if (portrait) {
            resetView();
        }
        updateCloseMark();
    }

    public void onControlsShown() {
        controlsShown = true;
        updateCloseMark();
    }

    public void onControlsHidden() {
        controlsShown = false;
        updateCloseMark();
    }

    private void updateCloseMark() {
        closeMark.setVisibility(!portrait && controlsShown ? VISIBLE : GONE);
    }

    public void setImageViewOnClick(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    public void setImageViewOnTouchEvent(View.OnTouchListener listener) {
        imageView.setOnTouchListener(listener);
    }
}
