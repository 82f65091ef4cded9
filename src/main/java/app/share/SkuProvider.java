/*
 * Source of the Live.SkuItem list; each implementation decides where the items come from.
 */
package app.share;

import java.util.List;

import ycl.daltarex.model.Live;

public interface SkuProvider
{
    List<Live.SkuItem> getSkuItems();
}
