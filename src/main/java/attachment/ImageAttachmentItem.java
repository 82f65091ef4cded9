package attachment;

import android.app.Activity;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

/**
 * One picture attached to a feedback: a square thumbnail (64 dp) in the attachment panel showing
 * the picked image. A removable item leaves the panel on a tap and is then no longer attached
 * (getUri gives null); otherwise a tap goes to the given listener.
 */
public class ImageAttachmentItem {
    public static final int THUMBNAIL_DP = 64;

    public final Activity activity;
    public final boolean removable;
    @Nullable
    public Uri uri;
    @Nullable
    public ImageView view;

    public ImageAttachmentItem(@NonNull Activity activity, boolean removable) {
        this.activity = activity;
        this.removable = removable;
    }

    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable final View.OnClickListener onClick) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, THUMBNAIL_DP,
                inflater.getContext().getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(v -> {
            if (removable) {
                uri = null;
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
            } else if (onClick != null) {
                onClick.onClick(v);
            }
        });
        view = imageView;
        show();
        return imageView;
    }

    public void setUri(@Nullable Uri uri) {
        this.uri = uri;
        show();
    }

    @Nullable
    public Uri getUri() {
        return uri;
    }

    void show() {
        if (view != null && uri != null && !activity.isFinishing()) {
            Glide.with(activity).load(uri).into(view);
        }
    }
}
