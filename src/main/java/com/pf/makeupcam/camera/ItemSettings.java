/*
 * Wraps a list of ItemSetting entries, each holding an item's name, path, index, type and its own
 * copy of a color list. validate rejects an empty settings list. The builder starts from
 * Collections.emptyList, so a builder whose setSettings is never called yields an object that
 * fails validation.
 */
package com.pf.makeupcam.camera;

import app.util.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;
import app.makeup.background.Validatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ItemSettings
  implements Validatable
{

  public final List<ItemSetting> settings;

  public ItemSettings(List<ItemSetting> settings)
  {
    // The outer list is stored as given, so the caller and this object share it.
    this.settings = settings;
  }

  @Override
  public void validate()
  {
    if (CollectionUtils.isEmpty(this.settings)) {
      throw new IllegalArgumentException("settings is empty");
    }
  }

  public List<ItemSetting> getSettings()
  {
    return this.settings;
  }

  public static class ItemSettingsBuilder
  {
    public List<ItemSetting> settings = Collections.emptyList();

    public ItemSettings build()
    {
      return new ItemSettings(this.settings);
    }

    public ItemSettingsBuilder setSettings(List<ItemSetting> settings)
    {
      this.settings = settings;
      return this;
    }
  }

  public static class ItemSetting
  {
    public final List<YMKPrimitiveData.ColorData> colors;
    public final int index;
    public final String name;
    public final String path;
    public final int type;

    public ItemSetting(String name, String path, int index, int type, List<YMKPrimitiveData.ColorData> colors)
    {
      this.name = name;
      this.path = path;
      this.index = index;
      this.type = type;
      // The colors argument must not be null, since it is iterated right away.
      this.colors = new ArrayList();
      // Keep private copies so later changes to the source colors do not leak in
      Iterator<YMKPrimitiveData.ColorData> iterator = colors.iterator();
      while (iterator.hasNext())
      {
        YMKPrimitiveData.ColorData color = iterator.next();
        this.colors.add(new YMKPrimitiveData.ColorData(color));
      }
    }

    public List<YMKPrimitiveData.ColorData> getColors()
    {
      // Callers get a read-only view, and only this object's copies sit behind it.
      return Collections.unmodifiableList(this.colors);
    }

    public int getIndex()
    {
      return this.index;
    }

    public String getPath()
    {
      return this.path;
    }

    public String getName()
    {
        return this.name;
    }

      public int getType() {
          return type;
      }
  }
}
