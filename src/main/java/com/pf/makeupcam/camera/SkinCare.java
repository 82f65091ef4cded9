/*
 * Holds plain data for the skin engine in public fields, with no logic beyond copying and
 * chaining. A run's options are built by create() followed by chained setters, and each alias
 * setter delegates to one of the setShow* or setLiveMode setters. Face-check results feed
 * ShadeFinderQualityCheck, which reads the area, frontal, lighting and face-detected fields to
 * pick a warning and decide whether a frame passes.
 */
package com.pf.makeupcam.camera;

import java.io.Serializable;

/**
 * The skin analysis engine's value types: the parameters of one run, its report and the check of
 * the face before a run.
 */
public final class SkinCare
{
  /**
   * The private constructor means the outer class is never instantiated; only its nested static
   * types are used.
   */
  private SkinCare() {}

  public static class SkinAnalysisParameters
  implements Serializable
  {
    private static final long serialVersionUID = 1L;
    /**
     * Every flag starts false, so create() with no setters gives a still-photo run with every
     * overlay off.
     */
    public boolean is_live_mode = false;
    public boolean is_show_dark_circle = false;
    public boolean is_show_spot = false;
    public boolean is_show_texture = false;
    public boolean is_show_wrinkle = false;
  
    public static SkinAnalysisParameters create()
    {
      return new SkinAnalysisParameters();
    }
  
    /**
     * Each setter returns this so calls chain, e.g. create().setLiveMode(true).setShowSpot(true)
     * leaves is_live_mode and is_show_spot true and the other flags false.
     */
    public SkinAnalysisParameters setLiveMode(boolean liveMode)
    {
      this.is_live_mode = liveMode;
      return this;
    }
  
    public SkinAnalysisParameters setShowDarkCircle(boolean showDarkCircle)
    {
      this.is_show_dark_circle = showDarkCircle;
      return this;
    }
  
    public SkinAnalysisParameters setShowSpot(boolean showSpot)
    {
      this.is_show_spot = showSpot;
      return this;
    }
  
    public SkinAnalysisParameters setShowTexture(boolean showTexture)
    {
      this.is_show_texture = showTexture;
      return this;
    }
  
    public SkinAnalysisParameters setShowWrinkle(boolean showWrinkle)
    {
      this.is_show_wrinkle = showWrinkle;
      return this;
    }

    /**
     * The names the skin care camera uses: setDebug is the live-mode flag (false for a captured
     * photo), the others the setShow* setters.
     */
    public SkinAnalysisParameters setDebug(boolean liveMode)
    {
      return setLiveMode(liveMode);
    }

    public SkinAnalysisParameters setWrinkle(boolean show)
    {
      return setShowWrinkle(show);
    }

    public SkinAnalysisParameters setSpot(boolean show)
    {
      return setShowSpot(show);
    }

    public SkinAnalysisParameters setTexture(boolean show)
    {
      return setShowTexture(show);
    }

    public SkinAnalysisParameters setDarkCircle(boolean show)
    {
      return setShowDarkCircle(show);
    }
  }

  public static class SkinAnalysisReport
  implements Serializable
  {
    private static final long serialVersionUID = 1L;
    public int dark_circle_report;
    public float dark_circle_score;
    public float faceme_age;
    /**
     * The five *_valid flags and the two update flags start false; the int and float fields start
     * at zero.
     */
    public boolean is_dark_circle_score_valid = false;
    public boolean is_need_update_live_texture = false;
    public boolean is_need_update_wrinkle_texture = false;
    public boolean is_spot_score_valid = false;
    public boolean is_texture_score_valid = false;
    public boolean is_wrinkle_score_valid = false;
    public int predicted_age;
    public int report_id;
    public double report_time;
    public int skin_age;
    public int spot_report;
    public float spot_score;
    public int texture_report;
    public float texture_score;
    public int total_score;
    public int wrinkle_report;
    public float wrinkle_score;
  }

  public static class SkinCareCheckResult
  implements Serializable
  {
    private static final long serialVersionUID = 1L;
    /**
     * ShadeFinderQualityCheck reads these ints as follows. For all three, 0 is unknown. For area,
     * 3 is good, 1 means too far and other values mean off centre. For frontal, 2 is good. For
     * lighting, 2 is ok and 3 is good.
     */
    public int m_face_area_quality;
    public int m_face_frontal_quality;
    public boolean m_is_face_detected;
    public int m_lighting_quality;
    public int m_naked_eye_quality;
  
    public SkinCareCheckResult() {}
  
    /**
     * Copies all five fields, so the copy keeps its values if the source object is later changed.
     */
    public SkinCareCheckResult(SkinCareCheckResult result)
    {
      this.m_face_area_quality = result.m_face_area_quality;
      this.m_face_frontal_quality = result.m_face_frontal_quality;
      this.m_lighting_quality = result.m_lighting_quality;
      this.m_naked_eye_quality = result.m_naked_eye_quality;
      this.m_is_face_detected = result.m_is_face_detected;
    }
  }
}
