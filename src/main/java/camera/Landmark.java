package camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The camera panel's picture-in-picture fragment (CameraPanelUIControl): the try-on preview of
 * the look or SKU the host activity's intent names, full screen or scaled into the panel's
 * corner.
 */
public class Landmark extends Fragment {
    @Nullable
    public String lookGuid;
    @Nullable
    public String skuType;
    @Nullable
    public String skuGuid;
    @Nullable
    public String skuItemGuid;
    public boolean previewing;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reloadFromIntent();
    }

    /** Takes the look (Guid) or SKU (SkuType, SkuGuid, SkuItemGuid) the host's intent now names. */
    public void reloadFromIntent() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final Intent intent = activity.getIntent();
        lookGuid = intent.getStringExtra("Guid");
        skuType = intent.getStringExtra("SkuType");
        skuGuid = intent.getStringExtra("SkuGuid");
        skuItemGuid = intent.getStringExtra("SkuItemGuid");
    }

    public void resumePreview() {
        previewing = true;
    }

    @Override
    public void onPause() {
        previewing = false;
        super.onPause();
    }

    /** Full screen at scale 1, or the picture-in-picture at the panel's scale ratio. */
    public void updateViewMode(boolean fullScreen, float scaleRatio, boolean animated) {
        final View view = getView();
        if (view == null) {
            return;
        }
        final float scale = fullScreen ? 1.0f : scaleRatio;
        if (animated) {
            view.animate().scaleX(scale).scaleY(scale).start();
        } else {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
