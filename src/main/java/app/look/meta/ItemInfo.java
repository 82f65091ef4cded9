/*
 * Holds an item's guid and thumbnail read from JSON; both default to an empty string.
 */
package app.look.meta;

import com.pf.common.gson.Gsonlizable;

@Gsonlizable
public class ItemInfo {

  public static final ItemInfo EMPTY = new ItemInfo();

  public final String attr_guid;

  public final String attr_thumbnail;

  public ItemInfo() {
    this.attr_guid = "";
    this.attr_thumbnail = "";
  }
}
