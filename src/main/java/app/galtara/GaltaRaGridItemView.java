/*
 * Grid card for one film. It inflates its layout into itself and exposes the thumbnail,
 * description, error and NEW icon views that the adapter fills. filmId records which film is
 * bound, so a recycled card can skip rebinding; it stays 0 until setFilmId is called.
 */
package app.galtara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.Objects;

public class GaltaRaGridItemView extends RelativeLayout {
    private TextView descriptionView;
    private ImageView thumbnailView;
    private View thumbnailErrorView;
    private View newIconView;
    private long filmId;

    /**
     * @param context current context
     */
    public GaltaRaGridItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater);

        // Attaching to this makes the inflated layout children of the card itself, so the lookups
        // below search this card's own subtree.
        final View view = inflater.inflate(R.layout.view_item_beauty_tips_grid_item, this);
        newIconView = view.findViewById(R.id.galtaRaGridItemNewIcon);
        descriptionView = view.findViewById(R.id.galtaRaGridItemDescription);
        thumbnailView = view.findViewById(R.id.galtaRaGridItemThumbnail);
        thumbnailErrorView = view.findViewById(R.id.galtaRaGridItemThumbnailError);
    }

    /** Back to the empty card (app name, loading frame) before another film is bound. */
    public void reset() {
        resetDescription();
        resetThumbnail();
    }

    public void resetDescription() {
        // Only the description view is null-checked; the thumbnail, error and icon views are used
        // without a check, so they must exist in the layout.
        if (descriptionView != null) {
            descriptionView.setText(R.string.app_name);
        }
    }

    public void resetThumbnail() {
        setThumbnailError(false);
        // Uses the same drawable that the adapter passes to Glide as its placeholder, so the card
        // looks the same before and during a load.
        thumbnailView.setImageResource(GaltaRaGridItemView.getDefaultThumbnail());
    }

    public void setDescription(CharSequence description) {
        if (descriptionView != null) {
            descriptionView.setText(description);
        }
    }

    @DrawableRes
    public static int getDefaultThumbnail() {
        return R.drawable.preloading_frame;
    }

    private void setThumbnailError(boolean error) {
        // GONE rather than INVISIBLE, so a hidden error view takes no space.
        thumbnailErrorView.setVisibility(error ? VISIBLE : GONE);
    }

    /**
     * Set the NEW icon
     *
     * @param visible true to show and false to hide it
     */
    public void setNewIconVisible(boolean visible) {
        newIconView.setVisibility(visible ? VISIBLE : GONE);
    }

    public long getFilmId() {
        return filmId;
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public void setFilmId(long x) {
        filmId = x;
    }
}
