/*
 * PeltaRelBuilder collects fields through chained setters, and build hands the builder to the
 * PeltaRel constructor. The constructor copies each value over through the builder's private
 * static accessors or by reading its fields directly. The static create helpers turn parallel
 * lists into PeltaRelColor entries, filling gaps from the first label or shade. isSameColors
 * compares two such lists by label alone. validate demands only a non-null color list.
 */
package com.pf.makeupcam.camera;

import android.text.TextUtils;

import app.util.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;
import checks.Preconditions2;
import app.makeup.background.Validatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hair dye setup built through PeltaRelBuilder. The color list is kept exactly as it was passed to
 * the builder, not copied.
 */
public final class PeltaRel
  implements Validatable
{
  public final int count;
  public final List<PeltaRelColor> colors;
  public final int level;
  public final String name;
  public final String path;
  public final YMKPrimitiveData.PeltaRelPatternType pattern;
  public final float shine;
  public final float brightness;
  public final boolean gradient;
  /** How far an ombre's second colour reaches and how softly the two meet (0 to 1). */
  public final float coverageIntensity;
  public final float blendIntensity;
  /** The two ombre colours are applied the other way round (top and bottom swapped). */
  public final boolean swapped;

  /**
   * True only when both lists are non-empty, equal in size and equal label by label through
   * TextUtils.equals, which tolerates null labels. Strength and shade are ignored, so [A:10, B:20]
   * matches [A:90, B:0], while two empty lists give false.
   */
  public static boolean isSameColors(List<PeltaRelColor> first, List<PeltaRelColor> second)
  {
    if (CollectionUtils.isEmpty(first) || CollectionUtils.isEmpty(second) || first.size() != second.size()) {
      return false;
    }
    for (int i = 0; i < first.size(); ++i) {
      if (!TextUtils.equals(first.get(i).label, second.get(i).label))
        return false;
    }
    return true;
  }

  /**
   * The result has one entry per ColorData whatever the label count; strength comes from the
   * color's alpha and shade from its shade. With labels [x] and three colors, all three entries
   * get label x. An empty input on either side gives an immutable empty list.
   */
  public static List<PeltaRelColor> createColors(List<String> labels, List<YMKPrimitiveData.ColorData> colorDataList)
  {
    if (CollectionUtils.isEmpty(labels) || CollectionUtils.isEmpty(colorDataList)) return Collections.emptyList();

    ArrayList result = new ArrayList();
    for (int i = 0; i < colorDataList.size(); ++i)
    {
      PeltaRelColor peltaRelColor = new PeltaRelColor();
      // Missing labels fall back to the first one
      peltaRelColor.label = i < labels.size() ? labels.get(i) : labels.get(0);
      peltaRelColor.strength = colorDataList.get(i).getAlpha();
      peltaRelColor.shade = colorDataList.get(i).getShade();
      result.add(peltaRelColor);
    }

    return result;
  }

  /**
   * Length follows strengths; labels and shades shorter than it repeat their first element.
   * Strengths [10, 20, 30], labels [a, b] and shades [5] give (a,10,5), (b,20,5), (a,30,5). Any
   * empty input gives an immutable empty list.
   */
  public static List<PeltaRelColor> createColorsWithValues(List<String> labels, List<Integer> strengths, List<Integer> shades)
  {
    if (CollectionUtils.isEmpty(labels) || CollectionUtils.isEmpty(strengths) || CollectionUtils.isEmpty(shades)) {
      return Collections.emptyList();
    }
    ArrayList result = new ArrayList();
    for (int i = 0; i < strengths.size(); ++i)
    {
      PeltaRelColor peltaRelColor = new PeltaRelColor();
      peltaRelColor.label = i < labels.size() ? labels.get(i) : labels.get(0);
      peltaRelColor.strength = strengths.get(i);
      peltaRelColor.shade = i < shades.size() ? shades.get(i) : shades.get(0);
      result.add(peltaRelColor);
    }
    return result;
  }

  /**
   * Scalar fields are copied, so later builder setter calls do not change this object, but colors
   * is the builder's own list reference.
   */
  public PeltaRel(PeltaRelBuilder builder) {
    this.colors = PeltaRelBuilder.getColors(builder);
    this.shine = PeltaRelBuilder.getShine(builder);
    this.brightness = PeltaRelBuilder.getBrightness(builder);
    this.gradient = PeltaRelBuilder.isGradient(builder);
    this.pattern = PeltaRelBuilder.getPattern(builder);
    this.name = PeltaRelBuilder.getName(builder);
    this.path = PeltaRelBuilder.getPath(builder);
    this.level = PeltaRelBuilder.getLevel(builder);
    this.count = PeltaRelBuilder.getCount(builder);
    this.coverageIntensity = builder.coverageIntensity;
    this.blendIntensity = builder.blendIntensity;
    this.swapped = builder.swapped;
  }

  public int getCount() {
    return this.count;
  }

  /**
   * Collections.unmodifiableList throws NullPointerException when colors is null, which is the
   * case validate checks for.
   */
  public List<PeltaRelColor> getColors() {
    return Collections.unmodifiableList(this.colors);
  }

  public int getLevel() {
    return this.level;
  }

  public String getName() {
    return this.name;
  }

  public String getPath() {
    return this.path;
  }

  public YMKPrimitiveData.PeltaRelPatternType getPattern() {
    return this.pattern;
  }

  public float getShine() {
    return this.shine;
  }

  public float getBrightness() {
    return this.brightness;
  }

  public boolean isSwapped() {
    return swapped;
  }

  public boolean isGradient() {
    return this.gradient;
  }

  @Override
  public void validate() {
    // Name, path and pattern may still be null at this point; only colors is required.
    Preconditions2.checkNotNull(this.colors, "payload colors == null");
  }

  public static class PeltaRelBuilder
  {
    public List<PeltaRelColor> colors;
    public int count;
    public float brightness;
    public int level;
    public String name;
    public String path;
    /**
     * pattern defaults to NONE; every other field starts at the Java default of zero, false or
     * null.
     */
    public YMKPrimitiveData.PeltaRelPatternType pattern = YMKPrimitiveData.PeltaRelPatternType.NONE;
    public float shine;
    public boolean gradient;
    public float coverageIntensity;
    public float blendIntensity;
    public boolean swapped;

    /**
     * Each call yields a new PeltaRel, and all objects built from one builder share its colors
     * list.
     */
    public PeltaRel build()
    {
      return new PeltaRel(this);
    }

    public PeltaRelBuilder setCount(int count)
    {
      this.count = count;
      return this;
    }

    public PeltaRelBuilder setBrightness(float brightness)
    {
      this.brightness = brightness;
      return this;
    }

    public PeltaRelBuilder setColors(List<PeltaRelColor> colors)
    {
      this.colors = colors;
      return this;
    }

    public PeltaRelBuilder setLevel(int level)
    {
      this.level = level;
      return this;
    }

    public PeltaRelBuilder setName(String name)
    {
      this.name = name;
      return this;
    }

    public PeltaRelBuilder setPath(String path)
    {
      this.path = path;
      return this;
    }

    public PeltaRelBuilder setPattern(YMKPrimitiveData.PeltaRelPatternType pattern)
    {
      this.pattern = pattern;
      return this;
    }

    public PeltaRelBuilder setShine(float shine)
    {
      this.shine = shine;
      return this;
    }

    public PeltaRelBuilder setGradient(boolean gradient)
    {
      this.gradient = gradient;
      return this;
    }

    public PeltaRelBuilder setCoverageIntensity(float coverageIntensity)
    {
      this.coverageIntensity = coverageIntensity;
      return this;
    }

    public PeltaRelBuilder setBlendIntensity(float blendIntensity)
    {
      this.blendIntensity = blendIntensity;
      return this;
    }

    public PeltaRelBuilder setSwapped(boolean swapped)
    {
      this.swapped = swapped;
      return this;
    }

      /**
       * Static accessors that read the builder fields for the PeltaRel constructor.
       */
      private static float getShine(PeltaRelBuilder builder) {
          return builder.shine;
      }

      private static float getBrightness(PeltaRelBuilder builder) {
          return builder.brightness;
      }

      private static boolean isGradient(PeltaRelBuilder builder) {
          return builder.gradient;
      }

      private static YMKPrimitiveData.PeltaRelPatternType getPattern(PeltaRelBuilder builder) {
          return builder.pattern;
      }

      private static String getName(PeltaRelBuilder builder) {
          return builder.name;
      }

      private static String getPath(PeltaRelBuilder builder) {
          return builder.path;
      }

      private static int getLevel(PeltaRelBuilder builder) {
          return builder.level;
      }

      private static int getCount(PeltaRelBuilder builder) {
          return builder.count;
      }

      /**
       * Returns the raw List type, so the constructor's assignment to a List<PeltaRelColor> field
       * goes unchecked.
       */
      private static List getColors(PeltaRelBuilder builder) {
          return builder.colors;
      }
  }

  /**
   * A mutable holder whose fields createColors and createColorsWithValues fill one by one.
   */
  public static class PeltaRelColor
  {
    /**
     * The only field that isSameColors compares.
     */
    public String label;
    public int strength;
    public int shade;

    public int getStrength()
    {
      return this.strength;
    }

    public String getLabel()
    {
      return this.label;
    }

    public int getShade()
    {
      return this.shade;
    }
  }
}
