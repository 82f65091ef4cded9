package com.pf.makeupcam.camera;

import java.io.Serializable;

/**
 * Flags for one skin analysis run. Every flag starts false, so only the features switched on
 * through a setter are requested.
 */
public class SkinCare$SkinAnalysisParameters
implements Serializable
{
  private static final long serialVersionUID = 1L;
  public boolean is_live_mode = false;
  public boolean is_show_dark_circle = false;
  public boolean is_show_spot = false;
  public boolean is_show_texture = false;
  public boolean is_show_wrinkle = false;
  
  public static SkinCare$SkinAnalysisParameters create()
  {
    return new SkinCare$SkinAnalysisParameters();
  }
  
  /**
   * Each setter returns this, so calls can be chained after create().
   */
  public SkinCare$SkinAnalysisParameters setLiveMode(boolean liveMode)
  {
    this.is_live_mode = liveMode;
    return this;
  }
  
  public SkinCare$SkinAnalysisParameters setShowDarkCircle(boolean showDarkCircle)
  {
    this.is_show_dark_circle = showDarkCircle;
    return this;
  }
  
  public SkinCare$SkinAnalysisParameters setShowSpot(boolean showSpot)
  {
    this.is_show_spot = showSpot;
    return this;
  }
  
  public SkinCare$SkinAnalysisParameters setShowTexture(boolean showTexture)
  {
    this.is_show_texture = showTexture;
    return this;
  }
  
  public SkinCare$SkinAnalysisParameters setShowWrinkle(boolean showWrinkle)
  {
    this.is_show_wrinkle = showWrinkle;
    return this;
  }
}
