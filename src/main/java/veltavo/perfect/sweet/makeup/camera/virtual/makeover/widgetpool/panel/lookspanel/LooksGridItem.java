/*
 * A grid cell view for a makeup look. It inflates one of two layouts into itself, binds the child
 * views, and offers setters for the look's photo, name, vendor, hot-sale badge, delete icon and
 * download progress. The constructor picks the layout once, by whether the consultation
 * preferences hold a brand id. The setters then work on the child fields that bindViews filled.
 * Photos come from a bitmap, a drawable resource or a path decoded off the main thread, and the
 * delete icon reports to the listener given to setClickListener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.lookspanel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.util.HangupListeners;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Objects;

public class LooksGridItem extends FrameLayout implements Checkable {
    public Context context;

    public ImageView photo;
    public TextView itemName;
    public TextView vendorName;
    public View itemContainer;
    public View moreButtonContainer;
    public View noneContainer;
    public View newIcon;
    public View moreRedIcon;
    public View downloadIcon;
    public View downloadProgressContainer;
    public ProgressBar downloadProgress;
    public ImageView hotSaleIcon;
    public ImageView favoriteIcon;
    public View deleteIcon;
    public View shoppingCartButton;
    public View freeSampleButton;

    /**
     * Index of this cell in its grid, stored by setPosition and read back through getPosition.
     */
    public int position;

    /**
     * Receives this whole item, not the icon, as the clicked view when the delete icon is tapped.
     */
    public View.OnClickListener clickListener = null;

    public LooksGridItem(final Context context) {
        super(context);

        this.context = context;

        // The inflater comes from the constructor's context and must exist, so requireNonNull
        // stops construction early if the service lookup yields null.
        LayoutInflater infalater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(infalater);

        final View view;
        // The consultation layout is used when a brand id is stored. bindViews calls methods on
        // photo and deleteIcon at once, so both layouts need those ids. Other lookups may come
        // back null, which setMoreRedIconVisible, setHotSale and setPreviewImage check for.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            view = infalater.inflate(R.layout.view_item_look_consultation, this);
        } else {
            view = infalater.inflate(R.layout.view_item_look, this);
        }
        bindViews(view);
    }

    public final void bindViews(View view) {
        photo = (ImageView) view.findViewById(R.id.lookPhoto);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        shoppingCartButton = view.findViewById(R.id.item_shopping_cart_button);
        freeSampleButton = view.findViewById(R.id.item_free_sample_button);
        itemName = (TextView) view.findViewById(R.id.lookItemName);
        vendorName = (TextView) view.findViewById(R.id.lookVendorName);
        itemContainer = view.findViewById(R.id.lookItemContainer);
        moreButtonContainer = view.findViewById(R.id.lookMoreBtnContainer);
        noneContainer = view.findViewById(R.id.lookNoneContainer);
        newIcon = view.findViewById(R.id.lookItemNewIcon);
        moreRedIcon = view.findViewById(R.id.editLookMoreBtnRedIcon);
        downloadIcon = view.findViewById(R.id.lookItemDownloadIcon);
        downloadProgressContainer = view.findViewById(R.id.lookItemDownloadProgressContainer);
        downloadProgress = (ProgressBar) view.findViewById(R.id.lookItemDownloadProgress);
        hotSaleIcon = view.findViewById(R.id.lookHotSaleIcon);
        favoriteIcon = findViewById(R.id.lookFavoriteIcon);
        deleteIcon = findViewById(R.id.effectDeleteIcon);
        deleteIcon.setOnClickListener(this::onDeleteClick);
    }

    private void onDeleteClick(View v) {
        // Taps on a disabled delete icon are ignored. Otherwise the icon is hidden first and then
        // the listener is told about this item.
        if (!deleteIcon.isEnabled()) {
            return;
        }

        setDeleteIconVisible(false);
        clickListener.onClick(LooksGridItem.this);
    }

    /**
     * The more button and the normal item content take turns: one container is VISIBLE while the
     * other is GONE.
     */
    public void setMoreVisible(boolean moreVisible) {
        if (moreVisible) {
            moreButtonContainer.setVisibility(View.VISIBLE);
            itemContainer.setVisibility(View.GONE);
        } else {
            moreButtonContainer.setVisibility(View.GONE);
            itemContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setMoreRedIconVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;

        if (moreRedIcon != null) {
            moreRedIcon.setVisibility(visibility);
        }
    }

    public void setHotSale(@Nullable Uri uri) {
        final Context ctx = getContext();
        // Glide is started only for a context that is an Activity still reported alive. Any other
        // context leaves the badge unchanged.
        if (!(ctx instanceof Activity) || !HangupListeners.activityAlive((Activity) ctx).isAlive()) {
            return;
        }

        if (hotSaleIcon == null) {
            return;
        } else {
            // A null uri falls back to the bundled hot-sale drawable.
            if (uri == null) {
                Glide.with(ctx).load(R.drawable.icon_hotsale).into(hotSaleIcon);
            } else {
                Glide.with(ctx).load(uri).into(hotSaleIcon);
            }
        }
    }

    public void setImage(Bitmap image) {
        photo.setImageBitmap(image);
    }

    /**
     * Unlike setImage, this skips quietly when no photo view was bound.
     */
    public void setPreviewImage(Bitmap image) {
        if (photo != null) {
            photo.setImageBitmap(image);
        }
    }

    public void showPreloadingImage() {
        photo.setImageResource(R.drawable.preloading_preset_s);
    }

    public void setImage(@DrawableRes int imageId) {
        photo.setImageResource(imageId);
    }

    /**
     * Nothing happens unless canShowProgress returns true. Values outside 0..100, such as -1 or
     * 101, are dropped without touching the bar.
     */
    public void setProgress(int percentage) {
        if (!canShowProgress()) {
            return;
        }

        if (percentage < 0 || percentage > 100) {
            return;
        }

        // The progress container becomes visible on the first accepted value and stays so.
        if (downloadProgressContainer.getVisibility() != View.VISIBLE) {
            downloadProgressContainer.setVisibility(View.VISIBLE);
        }

        downloadProgress.setProgress(percentage);
    }

    public void setVendorName(CharSequence vendorNameText) {
        // Null or empty text makes the label INVISIBLE, not GONE, so it keeps its space, and
        // clears any text left from an earlier bind.
        if (vendorNameText != null && vendorNameText.length() > 0) {
            vendorName.setVisibility(VISIBLE);
            vendorName.setText(vendorNameText);
        } else {
            vendorName.setVisibility(INVISIBLE);
            vendorName.setText("");
        }
    }

    public boolean canShowProgress() {
        return false;
    }

    /**
     * The preloading placeholder shows at once. A null path leaves it in place, and any other path
     * is decoded on a background task.
     */
    public void setImage(final String path) {
        showPreloadingImage();

        if (path == null) {
            return;
        }

        // SERIAL_EXECUTOR runs these decodes one at a time, in the order they were submitted.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;

                if (path.indexOf("assets://") == 0) {
                    int assetPathStartIndex = 9;
                    try (BufferedInputStream in = new BufferedInputStream(LooksGridItem.this.context.getAssets().open(path.substring(assetPathStartIndex)))) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(path);
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed decode gives a null bitmap, so the placeholder is shown again instead
                // of an empty photo.
                if (bitmap != null) {
                    photo.setImageBitmap(bitmap);
                } else {
                    showPreloadingImage();
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setDeleteIconVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        deleteIcon.setVisibility(visibility);
    }


    /**
     * Checked state is kept as the view's selected state, so isChecked reads back whatever
     * setChecked or setSelected last stored.
     */
    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void toggle() {
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setName(CharSequence name) {
        itemName.setText(name);
    }

    public LooksGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
