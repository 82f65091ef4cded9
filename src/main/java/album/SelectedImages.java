/*
 * Keeps one shared list of selected image items, reached through the static instance; callers can
 * read, replace or empty it.
 */
package album;

import com.torletro.you.pages.photoimport.ImageItem;

import java.util.ArrayList;

public class SelectedImages {

    public static final SelectedImages instance = new SelectedImages();

    public ArrayList<ImageItem> items = new ArrayList<ImageItem>();

    /**
     * Guards against a null list, which setItems can install.
     */
    public void clear() {
        if (items != null)
            items.clear();
    }

    public static SelectedImages getInstance() {
        return instance;
    }

    public ArrayList<ImageItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ImageItem> itemList) {
        items = itemList;
    }

}
