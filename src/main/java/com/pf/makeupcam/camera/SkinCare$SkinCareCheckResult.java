package com.pf.makeupcam.camera;

import java.io.Serializable;

public class SkinCare$SkinCareCheckResult
implements Serializable
{
  private static final long serialVersionUID = 1L;
  public int m_face_area_quality;
  public int m_face_frontal_quality;
  public boolean m_is_face_detected;
  public int m_lighting_quality;
  public int m_naked_eye_quality;
  
  public SkinCare$SkinCareCheckResult() {}
  
  /**
   * Copy constructor that copies all five fields, so the copy keeps its values when the source is
   * reused. result must not be null.
   */
  public SkinCare$SkinCareCheckResult(SkinCare$SkinCareCheckResult result)
  {
    this.m_face_area_quality = result.m_face_area_quality;
    this.m_face_frontal_quality = result.m_face_frontal_quality;
    this.m_lighting_quality = result.m_lighting_quality;
    this.m_naked_eye_quality = result.m_naked_eye_quality;
    this.m_is_face_detected = result.m_is_face_detected;
  }
}
