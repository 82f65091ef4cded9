/*
 * Adapts video items to list rows, reusing row views through a holder kept in each view's tag.
 * getView fills the name and count, then shows the thumbnail VideoImportActivity has cached for
 * the item if there is one; otherwise it shows a default image and starts an asynchronous load
 * through this adapter's ThumbnailCache. The holder records which item it currently shows, so a
 * late result for a recycled row is dropped.
 */
package album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torletro.you.pages.photoimport.VideoImportActivity;
import com.torletro.you.pages.photoimport.VideoItem;
import com.google.common.base.Optional;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;
import rx.SingleObservers;
import app.resources.DrawableIds;
import app.resources.ViewIds;

public class VideoItemAdapter extends ArrayAdapter<VideoItem> {

    public final Context context;
    public final int resourceId;
    /**
     * One cache per adapter, built from the context and used by every thumbnail load this adapter
     * starts.
     */
    public final ThumbnailCache thumbnailLoader;
    public final ArrayList<VideoItem> items;

    public VideoItemAdapter(Context context, int resource, ArrayList<VideoItem> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.context = context;
        this.items = objects;
        thumbnailLoader = new ThumbnailCache(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        VideoItemViewHolder holder = null;

        Log.d("AlbumListAdapter", "[getView] position = " + position);

        if (convertView == null) {
            // The context must be an Activity here, or the cast to Activity fails.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(resourceId, parent, false);

            holder = new VideoItemViewHolder();
            holder.titleView = (TextView)convertView.findViewById(ViewIds.txt_name);
            holder.thumbnailView = (ImageView)convertView.findViewById(ViewIds.img_photo);
            holder.countView = (TextView)convertView.findViewById(ViewIds.img_count);

            convertView.setTag(holder);
        }
        else {
            holder = (VideoItemViewHolder) convertView.getTag();
        }

        final VideoItem item = items.get(position);
        // Recording the item lets the load callback below tell whether this row still shows it.
        holder.item = item;

        if (holder.titleView != null)
            holder.titleView.setText(item.getName());

        if (holder.countView != null) {
            String countString = item.getCount() + "";
            holder.countView.setText(countString);
        }

        // A cache hit sets the bitmap at once and starts no load.
        final Bitmap cachedThumbnail = VideoImportActivity.getCachedThumbnail(item);
        if (cachedThumbnail != null) {
            holder.thumbnailView.setImageBitmap(cachedThumbnail);
        }
        else {
            // Reset to the default first, since a recycled view may still show the previous item's
            // thumbnail.
            holder.thumbnailView.setImageResource(DrawableIds.doc_thumbnail_default);
            // Copied to a final local so the anonymous callback can capture it.
            final VideoItemViewHolder capturedHolder = holder;
            // Only a successful result is handled; an absent Optional leaves the default image in
            // place.
            VideoImportActivity.loadThumbnail(thumbnailLoader, item).subscribe(SingleObservers.forSuccess(
                    new Consumer<Optional<Bitmap>>() {
                        @Override
                        public void accept(final Optional<Bitmap> bitmap) {
                            // Skip the result if the view was recycled for another item meanwhile.
                            if (bitmap.isPresent() && capturedHolder.item == item) {
                                capturedHolder.thumbnailView.setImageBitmap(bitmap.get());
                            }
                        }
                    }
            ));
        }

        return convertView;
    }

    public static class VideoItemViewHolder {
        public TextView titleView;
        public ImageView thumbnailView;
        public TextView countView;
        public VideoItem item;

        public VideoItemViewHolder() {}
    }
}
