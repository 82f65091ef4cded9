/*
 * Keeps two lookups keyed by beauty mode, then by item subtype: one holds Tag objects and the
 * other holds tag-group strings, both in insertion order. Every put or remove replaces a mode's
 * inner map with an edited copy rather than changing it in place.
 */
package app.beauty2

import app.response.SkuListResponse.Tag
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.ItemSubType

class ItemTagRegistry {
  private val tagGroups: MutableMap<BeautyMode, MutableMap<ItemSubType, String>> = LinkedHashMap()
  private val tags: MutableMap<BeautyMode, MutableMap<ItemSubType, Tag>> = LinkedHashMap()

  fun getTag(beautyMode: BeautyMode, itemSubType: ItemSubType): Tag? {
    val subTag = tags[beautyMode]
    return if (subTag == null) {
      null
    } else {
      subTag[itemSubType]
    }
  }

  fun getTagGroup(beautyMode: BeautyMode, itemSubType: ItemSubType): String? {
    val tagGroup = tagGroups[beautyMode]
    return if (tagGroup == null) {
      null
    } else {
      tagGroup[itemSubType]
    }
  }

  fun clearAll(): Unit {
    tagGroups.clear()
    tags.clear()
  }

  /**
   * ItemSubType.NONE drops the whole mode; any other subtype removes just that entry, and a mode
   * that had no map ends up with an empty one.
   */
  fun removeTag(beautyMode: BeautyMode, itemSubType: ItemSubType): Unit {
    if (itemSubType != ItemSubType.NONE) {
      val subTag = tags[beautyMode]
      val copy: MutableMap<ItemSubType, Tag> = subTag?.toMutableMap() ?: LinkedHashMap()
      copy.remove(itemSubType)
      tags[beautyMode] = copy
    } else {
      tags.remove(beautyMode)
    }
  }

  fun removeTagGroup(beautyMode: BeautyMode, itemSubType: ItemSubType): Unit {
    if (itemSubType != ItemSubType.NONE) {
      val tagGroup = tagGroups[beautyMode]
      val copy: MutableMap<ItemSubType, String> = tagGroup?.toMutableMap() ?: LinkedHashMap()
      copy.remove(itemSubType)
      tagGroups[beautyMode] = copy
    } else {
      tagGroups.remove(beautyMode)
    }
  }

  /**
   * Example: putTag(m, s1, a) then putTag(m, s2, b) leaves tags[m] as {s1=a, s2=b}; putting s1
   * again replaces a while s1 stays first.
   */
  fun putTag(beautyMode: BeautyMode, itemSubType: ItemSubType, tag: Tag): Unit {
    val subTag = tags[beautyMode]
    val copy: MutableMap<ItemSubType, Tag> = subTag?.toMutableMap() ?: LinkedHashMap()
    copy[itemSubType] = tag
    tags[beautyMode] = copy
  }

  fun putTagGroup(beautyMode: BeautyMode, itemSubType: ItemSubType, tagGroup: String): Unit {
    val subTag = tagGroups[beautyMode]
    val copy: MutableMap<ItemSubType, String> = subTag?.toMutableMap() ?: LinkedHashMap()
    copy[itemSubType] = tagGroup
    tagGroups[beautyMode] = copy
  }
}
