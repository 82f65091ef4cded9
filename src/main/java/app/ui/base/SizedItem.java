/*
 * Base for an item with a width and height fixed at construction, which subclasses fill from an
 * ItemModel through bind.
 */
package app.ui.base;

import androidx.annotation.NonNull;

import app.ui.model.ItemModel;

public abstract class SizedItem
{
    public final int height;
    public final int width;

    public SizedItem(final int width, final int height)
    {
        this.width = width;
        this.height = height;
    }

    public abstract void bind(@NonNull final ItemModel itemModel);

}
