package galtara;

import androidx.annotation.DrawableRes;

import store.NewContentChecker;

/**
 * One category of the "more makeup" store list (MoreMakeupAdapter): its id, name and thumbnail
 * drawable, whether it is shown, and whether it has content the user has not seen yet.
 */
public class BaseDiscoverFragment {
    private final long id;
    private final String name;
    @DrawableRes
    private final int thumbnail;
    private final boolean visible;

    public BaseDiscoverFragment(long id, String name, @DrawableRes int thumbnail, boolean visible) {
        this.id = id;
        this.name = name;
        this.thumbnail = thumbnail;
        this.visible = visible;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @DrawableRes
    public int getThumbnail() {
        return thumbnail;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isNew() {
        return NewContentChecker.hasNewContent("MakeupCategory", id);
    }
}
