/*
 * Shows a horizontal strip of thumbnails for the device's most recently added images.
 * loadGalleryImages cancels any earlier load and queries MediaStore in a PromisedTask, collecting
 * at most ten thumbnails. A chained result task then grows or shrinks the item views in container
 * to match the thumbnail count and binds each bitmap with the shared click listener. The
 * OnPrepareListener is told either the total image count or that there are too few images.
 * initView runs in the constructor and must come first, because container is looked up in the
 * layout it inflates.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.common;

import app.content.dao.MediaColumns;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import w.HorizontalScrollView;

public class GalleryHorizontalViewer extends HorizontalScrollView {
    /**
     * The load in progress; a new call cancels and drops it before starting another.
     */
    public PromisedTask<Void, Void, ArrayList<Bitmap>> loadTask;
    public android.widget.LinearLayout container;
    public View.OnClickListener imageClickListener;
    public GalleryHorizontalViewer.OnPrepareListener prepareListener = null;
    /**
     * Row count of the whole MediaStore query, not the number of thumbnails shown.
     */
    public int imageCount;

    public GalleryHorizontalViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater);
        // Inflating with this as root attaches the layout to the scroll view, so the container
        // lookup finds the inflated child.
        View rootView = inflater.inflate(R.layout.view_gallery_container, this);
        this.container = (android.widget.LinearLayout)rootView.findViewById(R.id.image_container);
    }

    public void loadGalleryImages() {
        if (this.loadTask != null) {
            this.loadTask.cancelTask(true);
            this.loadTask = null;
        }

        this.loadTask = (new PromisedTask<Void, Void, ArrayList<Bitmap>>() {
            @Override
            public ArrayList<Bitmap> doWork(Void v) {
                ContentResolver cr = Globals.getInstance().getContentResolver();
                String[] projection = new String[] {MediaStore.Images.ImageColumns._ID, MediaColumns.getBucketId(), MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
                // Newest first, so the first usable rows are the most recently added images.
                String sortOrder2 = MediaStore.Images.Media.DATE_ADDED + " DESC";
                ArrayList<Bitmap> result = new ArrayList();

                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder2);
                if (cursor == null) {
                    return result;
                }

                // Recorded before the size check, so the total is stored even when nothing is
                // shown.
                setImageCount(cursor.getCount());
                // Fewer than five rows returns an empty list, which the result handler treats as
                // no images.
                if (cursor.getCount() < 5) {
                    cursor.close();
                    return result;
                } else {
                    while(cursor.moveToNext()) {
                        try {
                            String pathName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            File file = new File(pathName);
                            //Skip entries without a parent directory
                            if (file.getParent() == null) {
                                continue;
                            }
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                            try {
                                // Kind 1 is MINI_KIND. StackOverflowError is an Error, not an
                                // Exception, so it needs its own catch; the row is skipped and the
                                // loop goes on.
                                Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(Globals.getInstance().getContentResolver(), id, 1, (BitmapFactory.Options) null);
                                result.add(thumb);
                            } catch (StackOverflowError e) {
                                Log.error("GalleryHorizontalViewer", "android.media.ExifInterface stack overflow");
                            }

                            // Stops after ten thumbnails, which caps the strip at ten views.
                            if (result.size() == 10) {
                                break;
                            }
                        } catch (Exception e) {
                            // Ignore any failure for this row
                        }
                    }
                }
                // Only the loop path reaches this close; both early returns either close the
                // cursor themselves or never had one.
                cursor.close();
                return result;
            }
        }).execute2((Void)null);
        this.loadTask.chainTo(new PromisedTask.ResultTask<ArrayList<Bitmap>>() {
            @Override
            public void onResult(ArrayList<Bitmap> thumbs) {
                if (container == null) {
                    return;
                }

                // Six to ten thumbnails are needed. Example: seven rows where two fail leaves five
                // thumbnails, which goes to onNoImages.
                if (thumbs != null && thumbs.size() > 5) {
                    if (prepareListener != null) {
                        prepareListener.onImageCount(getImageCount());
                    }

                    int childCount = container.getChildCount();
                    // A positive diff inflates the missing items. A negative diff removes |diff|
                    // views starting at thumbs.size() + diff; for example, 8 thumbnails with 10
                    // children removes indexes 6 and 7, leaving 8.
                    int diff = thumbs.size() - childCount;
                    int index;
                    if (diff > 0) {
                        for(index = 0; index < diff; ++index) {
                            LayoutInflater inflater = (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            Objects.requireNonNull(inflater);
                            View view = inflater.inflate(R.layout.view_item_gallery_image, container, false);
                            container.addView(view);
                        }
                    } else if (diff < 0) {
                        container.removeViews(thumbs.size() + diff, Math.abs(diff));
                    }

                    // After resizing, the child count equals the thumbnail count, so every index
                    // has a view. The click listener is read at bind time, so it must be set
                    // before results arrive.
                    for(index = 0; index < thumbs.size(); ++index) {
                        View child = container.getChildAt(index);
                        ImageView displayImageView = (ImageView)child.findViewById(R.id.display_image);
                        Bitmap thumb = (Bitmap)thumbs.get(index);
                        displayImageView.setImageBitmap(thumb);
                        displayImageView.setOnClickListener(imageClickListener);
                    }
                } else {
                    if (prepareListener != null) {
                        prepareListener.onNoImages();
                    }
                    Log.warn("GalleryHorizontalViewer", "Query result is less than 3 and don't show Gallery view");
                }

            }
        });
    }

    public int getImageCount() {
        return this.imageCount;
    }

    private int setImageCount(int imageCount) {
        this.imageCount = imageCount;
        return imageCount;
    }

    public void setOnImageClickListener(View.OnClickListener l) {
        this.imageClickListener = l;
    }
    public void setOnPrepareListener(OnPrepareListener l){
        this.prepareListener = l;
    }
    /**
     * Callbacks made from the result task; onImageCount fires before the views are bound.
     */
    public interface OnPrepareListener {
        void onNoImages();
        void onImageCount(int count);
    }
}
