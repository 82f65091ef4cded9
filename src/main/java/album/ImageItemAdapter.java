/*
 * Adapts a list of image items to rows of a ListView, inflating the given row layout only when no
 * recycled view is supplied and caching its child views in a holder kept as the view's tag. Each
 * getView call binds the item at that position: its thumbnail goes through ImageLoader, and its
 * name and count fill the text views when the layout has them.
 */
package album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletro.you.pages.photoimport.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import imageloader.ImageLoader;
import app.resources.DrawableIds;
import app.resources.ViewIds;

public class ImageItemAdapter extends ArrayAdapter<ImageItem> {

    public Context context = null;
    public int resourceId = 0;
    public ListView listView =null;
    /**
     * Holds the same list reference passed to the superclass; getView reads each row's item from
     * it by position.
     */
    public ArrayList<ImageItem> items = new ArrayList<ImageItem>();
    @SuppressLint("UseSparseArrays")
    public Map<Integer, ArrayList<ImageItem>> groupedItems = new HashMap<>();

    public ImageItemAdapter(Context context, int resource, ArrayList<ImageItem> objects, ListView listView) {
        super(context, resource, objects);

        this.resourceId =resource;
        this.context =context;
        this.items =objects;
        this.listView =listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItemViewHolder holder = null;

        Log.d("AlbumListAdapter", "[getView] position = " + position);

        // The context must be an Activity here, or the cast to Activity fails.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            convertView = inflater.inflate(resourceId, parent, false);

            holder = new ImageItemViewHolder();
            holder.titleView = (TextView)convertView.findViewById(ViewIds.txt_name);
            holder.thumbnailView = (ImageView)convertView.findViewById(ViewIds.img_photo);
            holder.countView = (TextView)convertView.findViewById(ViewIds.img_count);

            convertView.setTag(holder);
        }
        else {
            // A recycled view already carries its holder, so the child views are not searched
            // again.
            holder = (ImageItemViewHolder) convertView.getTag();
        }

        ImageItem item = items.get(position);

        // The default drawable is passed as the fallback image for the thumbnail view.
        ImageLoader.load(context,holder.thumbnailView, item.getThumbnailPath(), DrawableIds.doc_thumbnail_default, 384);

        // The layout may lack a name or count view, so each is set only when it was found.
        if (holder.titleView != null)
            holder.titleView.setText(item.getName());

        if (holder.countView != null) {
            String countString = item.getCount() + "";
            holder.countView.setText(countString);
        }

        return convertView;
    }

    public static class ImageItemViewHolder {
        public TextView titleView;
        public ImageView thumbnailView;
        public TextView countView;

        public ImageItemViewHolder() {}
    }
}
