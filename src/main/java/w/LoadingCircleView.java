package w;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A spinning circle over a dimmed area, shown while something loads. It fills its container and
 * stays hidden until shown.
 */
public class LoadingCircleView extends FrameLayout {

    public LoadingCircleView(@NonNull Context context) {
        this(context, null);
    }

    public LoadingCircleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundColor(0x66000000);
        final ProgressBar circle = new ProgressBar(context);
        circle.setIndeterminate(true);
        addView(circle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    /** A hidden circle sized to fill the container it will be added to. */
    public static LoadingCircleView create(@NonNull Context context, @NonNull ViewGroup container) {
        final LoadingCircleView view = new LoadingCircleView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void start() {
        show();
    }

    public void showLoading() {
        show();
    }

    public void startLoading() {
        show();
    }
}
