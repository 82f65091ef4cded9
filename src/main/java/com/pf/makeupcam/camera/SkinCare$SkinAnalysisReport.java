package com.pf.makeupcam.camera;

import java.io.Serializable;

/**
 * Result fields of one skin analysis. The validity and update flags start false, and the numeric
 * fields start at zero until they are filled in.
 */
public class SkinCare$SkinAnalysisReport
implements Serializable
{
  private static final long serialVersionUID = 1L;
  public int dark_circle_report;
  public float dark_circle_score;
  public float faceme_age;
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
