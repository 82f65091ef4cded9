package app.editflow;

import android.view.View;

import androidx.annotation.Nullable;

import com.pf.ymk.model.BeautyMode;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The "more" button of a makeup panel (more colours or styles of the panel's mode): the panel's
 * view is searched for the button by its id, or is the button itself.
 */
public class MoreButtonPanel {
    @Nullable
    public final View button;
    public final BeautyMode beautyMode;

    public MoreButtonPanel(@Nullable View root, BeautyMode beautyMode) {
        this.button = root == null || root.getId() == R.id.moreButtonView ? root : root.findViewById(R.id.moreButtonView);
        this.beautyMode = beautyMode;
    }

    public void setVisibility(int visibility) {
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public MoreButtonPanel setClickListener(@Nullable View.OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener);
        }
        return this;
    }

    public MoreButtonPanel setOnMoreClickListener(@Nullable View.OnClickListener listener) {
        return setClickListener(listener);
    }
}
