/*
 * Builds one row of a download grid: it inflates a layout chosen by its LayoutType, shows a title,
 * and fills a horizontal menu with image tiles. Each tile comes from loadItemView. That method
 * decodes the image file on AsyncTask's serial executor and then adds the finished view to
 * menuLayout on the UI thread, so tiles appear in the order the calls were made. LOOK tiles come
 * from an inflated child layout, EYE_SHADOW tiles are fixed-size ImageViews, and other types wrap
 * the image in a FixedAspectRatioFrameLayout. clearMenu removes every tile.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.Objects;

import app.util.ResourceUtils;

import w.FixedAspectRatioFrameLayout;

public class DownloadItemChildView extends FrameLayout {
    public final TextView titleView;
    public final LinearLayout menuLayout;
    /**
     * Set once in the constructor. It picks both the root layout that is inflated and the branch
     * loadItemView uses to build each tile.
     */
    public DownloadGridItem.LayoutType layoutType;

    public DownloadItemChildView(Context context, DownloadGridItem.LayoutType layoutType) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) Objects.requireNonNull(
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The layout is inflated with this view as its root, so its children attach directly here,
        // and the two findViewById calls below can only find them after this step.
        layoutInflater.inflate(layoutType.getLayoutId(), this);
        this.layoutType = layoutType;
        titleView = findViewById(R.id.DownloadItemChildTitle);
        menuLayout = findViewById(R.id.DownloadItemChildMenu);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Adds the image tile first. Only when width, height and path are all valid does it also queue
     * an empty placeholder tile, which the serial executor places after the image tile.
     */
    public void addPreviewItem(int width, int height, String imagePath) {
        loadItemView(width, height, imagePath, null, false);
        if (width > 0 && height > 0 && imagePath != null) {
            addPlaceholderItem();
        }
    }

    /**
     * The width and height only matter for non-LOOK types, where they set the frame's aspect
     * ratio. A null imagePath skips decoding, so the frame is added with no image. unlockName and
     * locked only affect LOOK tiles.
     */
    public void loadItemView(final int width, final int height, final String imagePath, final String unlockName, final boolean locked) {
        final FixedAspectRatioFrameLayout frameLayout;
        if (layoutType == DownloadGridItem.LayoutType.LOOK) {
            frameLayout = (FixedAspectRatioFrameLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.view_item_download_look_child_child, menuLayout, false);
        } else {
            frameLayout = new FixedAspectRatioFrameLayout(getContext());
            frameLayout.setAspectRatio(width, height);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // SERIAL_EXECUTOR runs one decode at a time, so tiles from earlier calls are appended
        // before tiles from later ones.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Void... voids) {
                if (imagePath == null) {
                    return null;
                } else {
                    // decodeFile returns null for a file it cannot read or decode, which is then
                    // handled the same way as having no image.
                    return BitmapFactory.decodeFile(imagePath);
                }
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                // With a null bitmap none of the decorating below runs, and the bare frame is
                // still added at the end.
                if (bitmap != null) {
                    if (layoutType == DownloadGridItem.LayoutType.LOOK) {
                        final ImageView image = frameLayout.findViewById(R.id.imageContainer);
                        image.setScaleType(ImageView.ScaleType.FIT_XY);
                        image.setImageBitmap(bitmap);
                        TextView unlockNameTextView = frameLayout.findViewById(R.id.unlock_name);
                        // unlockName is applied only when it is non-null; otherwise the text from
                        // the inflated layout stays.
                        if (unlockName != null) {
                            unlockNameTextView.setText(unlockName);
                        }

                        // When locked is true, the lock_icon view in the LOOK tile is set to
                        // INVISIBLE.
                        if (locked) {
                            frameLayout.findViewById(R.id.lock_icon).setVisibility(View.INVISIBLE);

                        }
                    }
                    else if (layoutType == DownloadGridItem.LayoutType.EYE_SHADOW) {
                        ImageView imageView = new ImageView(getContext());
                        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The fixed dimension resources replace the MATCH_PARENT and WRAP_CONTENT
                        // values passed to the constructor above.
                        rlp.width = ResourceUtils.getDimensionPixelSize(R.dimen.t71dp);
                        rlp.height = ResourceUtils.getDimensionPixelSize(R.dimen.t60dp);
                        imageView.setLayoutParams(rlp);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(bitmap);
                        menuLayout.addView(imageView);
                        // Returning here skips the addView of frameLayout, so an eye-shadow tile
                        // adds only this ImageView and the frame built earlier is dropped.
                        return;
                    } else {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                        // background drawable resource
                        frameLayout.setBackgroundResource(2131234155);
                        frameLayout.addView(imageView);
                    }
                }
                // For LOOK tiles the frame was inflated with attachToRoot false, so this is the
                // step where it joins menuLayout.
                menuLayout.addView(frameLayout);
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public final void addPlaceholderItem() {
        // With a null path nothing is decoded, so this adds an empty frame. For non-LOOK types the
        // frame keeps a 26:186 aspect ratio, taking its height from the menu.
        loadItemView(26, 186, null, null, false);
    }

    public void clearMenu() {
        menuLayout.removeAllViews();
    }
}
