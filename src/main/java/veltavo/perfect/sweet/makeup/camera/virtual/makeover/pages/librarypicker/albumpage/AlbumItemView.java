/*
 * Displays one album as a list cell: it inflates the album layout into itself, keeps the image,
 * name and count views, and fills the two text views from an AlbumItem. setItem calls
 * showDefaultImage before it swaps the item and rewrites the texts, and getItem returns whichever
 * album is current.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.albumpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.ItemView;

import app.library.model.ThumbnailLoadTask;

/**
 * Lint's ViewConstructor check is suppressed because the only constructor needs a AlbumItem,
 * so this view cannot be inflated from XML and has to be built in code.
 */
@SuppressLint("ViewConstructor")
public class AlbumItemView extends ItemView
{
    public AlbumItem item;
    public TextView nameView;
    public TextView countView;
    public ThumbnailLoadTask thumbnailTask;

    public AlbumItemView(Context context, AlbumItem item)
    {
        super(context);
        this.item = item;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When the inflater service returns null nothing is inflated and imageView, nameView and
        // countView stay null, so refreshViews must not run on such a view.
        if (inflater != null)
        {
            // Inflating with this view as root attaches the layout as its children, so the lookups
            // that follow search this view's own subtree.
            View itemView = inflater.inflate(R.layout.view_item_album, this);
            imageView = (ImageView) itemView.findViewById(R.id.albumItemImage);
            nameView = (TextView) itemView.findViewById(R.id.albumDisplayName);
            countView = (TextView) itemView.findViewById(R.id.albumDisplayPhotoCount);
        }
    }

    public void setItem(AlbumItem item)
    {
        // The default image is shown before the new item is stored, so the previous album's
        // picture is cleared first.
        showDefaultImage();
        this.item = item;
        refreshViews();
    }

    @Override
    public AlbumItem getItem()
    {
        return item;
    }

    /**
     * Requires a non-null item and inflated text views; for example a count of exactly 65536
     * prints "65536", while 120 prints "120".
     */
    public final void refreshViews()
    {
        String name = item.getDisplayName();
        int photosNumber = item.getPhotoCount();
        StringBuilder result = new StringBuilder();
        // Counts above 65536 are shown as "65536+"
        if (photosNumber > 65536)
        {
            result.append(65536)
                    .append("+");
        }
        else
        {
            result.append(photosNumber);
        }

        String count = result.toString();
        nameView.setText(name);
        countView.setText(count);
    }
}
