/*
 * Binds video entries to grid cells: getView reuses or inflates a cell, caches its child views in
 * a ViewHolder stored as the view tag, fills in duration text and a cover for over-long videos,
 * and shows a thumbnail. The thumbnail comes either straight from VideoImportActivity's cache or,
 * after a placeholder, from an asynchronous load through this adapter's ThumbnailCache. The
 * holder's item field is the shared state that lets a late load tell whether its cell still shows
 * the same video.
 */
package album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resources.DrawableIds;
import app.resources.ViewIds;
import com.torletro.you.pages.photoimport.VideoImportActivity;
import com.torletro.you.pages.photoimport.VideoItem;
import com.pf.makeupcam.utility.CameraIdUtils;
import com.google.common.base.Optional;
import io.reactivex.functions.Consumer;
import rx.SingleObservers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoGridAdapter extends ArrayAdapter<VideoItem> {
    /**
     * Ten minutes, 600000 ms; a video longer than this gets the cover shown, while one of exactly
     * 600000 ms does not.
     */
    public static final long MAX_DURATION_MILLIS = TimeUnit.MINUTES.toMillis(10);

    public final Context context;
    public final int layoutResId;
    public final List<VideoItem> videoItems;
    public final ThumbnailCache thumbnailCache;

    public VideoGridAdapter(Context context, int layoutResourceId, List<VideoItem> objects) {
        super(context, layoutResourceId, objects);

        this.context = context;
        this.layoutResId = layoutResourceId;
        this.videoItems = objects;
        // One cache per adapter, passed to every thumbnail load this adapter starts.
        thumbnailCache = new ThumbnailCache(context);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The context must be an Activity, since the inflater is taken from it by cast.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView  = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView)convertView.findViewById(ViewIds.image);
            holder.border = convertView.findViewById(ViewIds.imageBorder);
            holder.durationText = (TextView)convertView.findViewById(ViewIds.video_duration);
            holder.cover = convertView.findViewById(ViewIds.whiteCover);
            convertView.setTag(holder);
        } else { //reuse old view
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.border != null) {
            // Reset on every bind, so a recycled cell always shows the opaque light gray border.
            holder.border.setBackgroundColor(Color.argb(255, 225, 225, 225));
        }

        final VideoItem item = videoItems.get(position);
        // Recorded so the async callback below can compare against the item it was started for.
        holder.item = item;

        setDurationText(holder.durationText, item);
        holder.cover.setVisibility(item.getDuration() > MAX_DURATION_MILLIS ? View.VISIBLE : View.GONE);

        final Bitmap cache = VideoImportActivity.getCachedThumbnail(item);
        if (cache != null) {
            holder.thumbnail.setImageBitmap(cache);
        } else {
            holder.thumbnail.setImageResource(DrawableIds.doc_thumbnail_default);
            final ViewHolder captured = holder;
            VideoImportActivity.loadThumbnail(thumbnailCache, item).subscribe(SingleObservers.forSuccess(new Consumer<Optional<Bitmap>>() {
                @Override
                public void accept(Optional<Bitmap> opt) {
                    // Only show the thumbnail if the holder was not recycled for another item meanwhile
                    if (opt.isPresent()) {
                        // Reference comparison: if the cell was rebound to another item before the
                        // load finished, the bitmap is dropped rather than shown on the wrong
                        // cell.
                        if (captured.item == item) {
                            captured.thumbnail.setImageBitmap(opt.get());
                        }
                    }
                }
            }));
        }

        return convertView;
    }

    public static void setDurationText(TextView text, VideoItem item) {
        text.setText(CameraIdUtils.formatTime(item.getDuration()));
    }

    public static class ViewHolder {
        public ImageView thumbnail;
        public View border;
        public TextView durationText;
        public VideoItem item;
        public View cover;
    }
}
