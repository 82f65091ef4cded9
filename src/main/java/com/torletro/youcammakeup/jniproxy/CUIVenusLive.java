/*
 * Wraps one native engine object behind a Java handle and forwards calls to static native
 * functions in UIVenusJNI. Each instance method other than releaseNative and finalize passes
 * nativeHandle and this first, then its own arguments, and returns the native result unchanged.
 * Enum arguments go down as ints via getValue(), and wrapper-type arguments go down as a pointer
 * from getNativePointer plus the wrapper object itself. The only state is the handle and an
 * ownership flag, and releaseNative, called directly or from finalize, deletes an owned native
 * object at most once and zeroes the handle. Two static methods need no instance at all.
 */
package com.torletro.youcammakeup.jniproxy;

public class CUIVenusLive {
   /**
    * Raw native address that every forwarding call receives as is; 0 marks a wrapper whose object
    * was released or never set, and later calls then pass 0 down to the native side.
    */
   public transient long nativeHandle;
   /**
    * True when this wrapper is responsible for deleting the native object; it is cleared on
    * release so ownership is given up exactly once.
    */
   public transient boolean ownsNative;

   // Frees the native object once, only if this wrapper owns it.
   public synchronized void releaseNative() {
      // The zero check makes repeated calls no-ops: an explicit release followed by finalize finds
      // 0 on the second pass and does nothing.
      if (nativeHandle != 0) {
         if (ownsNative) {
            // The flag is cleared before the delete call, and the method is synchronized, so no
            // second entry can reach the delete for the same pointer.
            ownsNative = false;
            UIVenusJNI.delete_CUIVenusLive(nativeHandle);
         }
         // The handle is zeroed even when the wrapper did not own it, so a borrowing wrapper drops
         // its reference without freeing memory that belongs elsewhere.
         nativeHandle = 0;
      }
   }

   @Override
   public void finalize() {
      // Runs when the garbage collector finalizes the wrapper; because releaseNative is
      // idempotent, an earlier explicit release leaves nothing to do here.
      releaseNative();
   }

  /**
   * Adopts an existing native pointer; with owns false the caller keeps responsibility for
   * deletion and releaseNative only forgets the address.
   */
  public CUIVenusLive(long cPtr, boolean owns) {
    ownsNative = owns;
    nativeHandle = cPtr;
  }

  public CUIVenusLive(CUIVenusPhoto photo) {
        // Builds a new native object from the photo's pointer, passing the photo wrapper alongside
        // it, and marks the result as owned, so release or finalization will delete it.
        this(UIVenusJNI.new_CUIVenusLive(CUIVenusPhoto.getNativePointer(photo), photo), true);
  }
  public boolean getAcneGeaAndCount(int[] counts) {
    // Java passes the array reference rather than a copy, so any element the native side writes
    // into counts is visible to the caller after the call.
    return UIVenusJNI.CUIVenusLive_GetAcneGeaAndCount(nativeHandle, this, counts);
  }
  public boolean setEyebrowMatchOriginalThickness(boolean arg0) {
    return UIVenusJNI.CUIVenusLive_SetEyebrowMatchOriginalThickness(nativeHandle, this, arg0);
  }
  public boolean getAcneRemovalImage(int[] arg0, int[] arg1, int arg2, int arg3) {
    return UIVenusJNI.CUIVenusLive_GetAcneRemovalImage(nativeHandle, this, arg0, arg1, arg2, arg3);
  }
  /**
   * The byte array and length are handed over together; whether the length must match the array
   * size is decided on the native side.
   */
  public boolean setFaceDistortionModel(Object arg0, byte[] arg1, int arg2) {
    return UIVenusJNI.CUIVenusLive_SetFaceDistortionModel(nativeHandle, this, arg0, arg1, arg2);
  }
  /**
   * Static and handle-free, so it can be called without an instance and still works after
   * releaseNative.
   */
  public static int getMaxDetectedFaceCount() {
    return UIVenusJNI.CUIVenusLive_GetMaxDetectedFaceCount();
  }
  public int getAutoWigLuminanceParameter(UIFaceRect arg0, UIWigLuminance arg1) {
    // Each wrapper argument is passed both as its pointer and as the object itself; the object
    // being a call argument keeps it reachable for the whole native call.
    return UIVenusJNI.CUIVenusLive_GetAutoWigLuminanceParameter(nativeHandle, this, UIFaceRect.getNativePointer(arg0), arg0, UIWigLuminance.getNativePointer(arg1), arg1);
  }
  public boolean setFaceSizeLowerBound(int arg0) {
    return UIVenusJNI.CUIVenusLive_SetFaceSizeLowerBound(nativeHandle, this, arg0);
  }
  public boolean getBackgroundMetadata(Object backgroundData) {
    return UIVenusJNI.CUIVenusLive_GetBackgroundMetadata(nativeHandle, this, backgroundData);
  }
  /**
   * All five int arrays and the trailing scalars are forwarded in the same order; callers must
   * keep that positional order since the Java side does no checking.
   */
  public boolean setPeltaRelParameter(int[] arg0, int[] arg1, int[] arg2, int[] arg3, int[] arg4, int arg5, int arg6, float arg7, float arg8, float arg9, float arg10, int arg11) {
    return UIVenusJNI.CUIVenusLive_SetPeltaRelParameter(nativeHandle, this, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11);
  }
  public boolean getBadLightingModelVersion(UIFaceModelCacheVector arg0) {
    return UIVenusJNI.CUIVenusLive_GetBadLightingModelVersion(nativeHandle, this, UIFaceModelCacheVector.getNativePointer(arg0), arg0);
  }
  /**
   * Returns an int status from the native call rather than a boolean, so callers must interpret
   * the code instead of testing true or false.
   */
  public int setInternalModelPaths(String detect, String align, String skinMap, String segment, String sinet, boolean aiTracking) {
    return UIVenusJNI.CUIVenusLive_SetInternalModelPaths(nativeHandle, this, detect, align, skinMap, segment, sinet, aiTracking);
  }
  public boolean getBadLightingReport(VN_BadLightingReport arg0) {
    return UIVenusJNI.CUIVenusLive_GetBadLightingReport(nativeHandle, this, VN_BadLightingReport.getNativePointer(arg0), arg0);
  }
  public boolean setMakeupParameters(boolean arg0, int arg1, VN_EyebrowMode arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, boolean arg11, boolean arg12, boolean[] arg13, int[] arg14, boolean[] arg15, Object[] arg16, boolean arg17, boolean arg18, boolean arg19, boolean arg20, boolean arg21, boolean arg22, boolean arg23, boolean arg24, boolean arg25, boolean arg26, boolean arg27, boolean arg28, boolean arg29, Object[] arg30, Object[] arg31, int[] arg32, int[] arg33, float[] arg34, Object[] arg35, int arg36) {
    // Only arg2 is transformed, through getValue(); a null arg2 throws NullPointerException in
    // Java before native code runs, while null arrays or objects are passed down untouched.
    return UIVenusJNI.CUIVenusLive_SetMakeupParameters(nativeHandle, this, arg0, arg1, arg2.getValue(), arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15, arg16, arg17, arg18, arg19, arg20, arg21, arg22, arg23, arg24, arg25, arg26, arg27, arg28, arg29, arg30, arg31, arg32, arg33, arg34, arg35, arg36);
  }
  public boolean getAlmeZaModelParameters(int width, int height, Object modelWidth, Object modelHeight, Object modelLength) {
    return UIVenusJNI.CUIVenusLive_GetAlmeZaModelParameters(nativeHandle, this, width, height, modelWidth, modelHeight, modelLength);
  }
  public boolean setMaxDetectedFaceNumber(int maxFaceNumber) {
    return UIVenusJNI.CUIVenusLive_SetMaxDetectedFaceNumber(nativeHandle, this, maxFaceNumber);
  }
  public int getEyebrowOriginalColor(UIFaceRect arg0, UIIntVector arg1) {
    return UIVenusJNI.CUIVenusLive_GetEyebrowOriginalColor(nativeHandle, this, UIFaceRect.getNativePointer(arg0), arg0, UIIntVector.getNativePointer(arg1), arg1);
  }
  public boolean setShadeFinderMode(ShadeFinderMode mode) {
    // The enum is reduced to its int value here, so a null mode fails in Java with
    // NullPointerException before the native call.
    return UIVenusJNI.CUIVenusLive_SetShadeFinderMode(nativeHandle, this, mode.getValue());
  }
  public boolean getFaceAlignmentData(Object arg0, Object arg1) {
    return UIVenusJNI.CUIVenusLive_GetFaceAlignmentData(nativeHandle, this, arg0, arg1);
  }
  public boolean setSkinCareFeatureColor(UIColorVector arg0) {
    return UIVenusJNI.CUIVenusLive_SetSkinCareFeatureColor(nativeHandle, this, UIColorVector.getNativePointer(arg0), arg0);
  }
  public boolean getFaceDistortionIntermediateSize(Object arg0) {
    return UIVenusJNI.CUIVenusLive_GetFaceDistortionIntermediateSize(nativeHandle, this, arg0);
  }
  public boolean setSkinCareParametersLive(boolean wrinkle, boolean spot, boolean texture, boolean darkCircle) {
    return UIVenusJNI.CUIVenusLive_SetSkinCareParametersLive(nativeHandle, this, wrinkle, spot, texture, darkCircle);
  }
  public boolean getFaceInfos(Object arg0, int arg1) {
    return UIVenusJNI.CUIVenusLive_GetFaceInfos(nativeHandle, this, arg0, arg1);
  }
  /**
   * Declared void, so a failure inside the native call cannot be observed from the return value.
   */
  public void setSkinSmoothFilterStatus(boolean enabled, float smoothLevel) {
    UIVenusJNI.CUIVenusLive_SetSkinSmoothFilterStatus(nativeHandle, this, enabled, smoothLevel);
  }
  public boolean getFaceRectangle(Object[] faces) {
    return UIVenusJNI.CUIVenusLive_GetFaceRectangle(nativeHandle, this, faces);
  }
  /**
   * The eleven array arguments and the count are forwarded positionally; sceneCount is not checked
   * against the lengths of the scene arrays on this side.
   */
  public boolean setStickerInfo(Object[] stickerWidth, Object[] stickerHeight, Object[] offset, Object[] offsetRatio, Object[] rotationAngle, Object[] webbing, Object[] webbingCount, Object[] clipTypes, int[] stickerCountPerFace, int[] sceneTypes, int[] sceneWidths, int[] sceneHeights, int[] sceneLefts, int[] sceneTops, int[] sceneBottoms, int sceneCount) {
    return UIVenusJNI.CUIVenusLive_SetStickerInfo(nativeHandle, this, stickerWidth, stickerHeight, offset, offsetRatio, rotationAngle, webbing, webbingCount, clipTypes, stickerCountPerFace, sceneTypes, sceneWidths, sceneHeights, sceneLefts, sceneTops, sceneBottoms, sceneCount);
  }
  public static VN_EyebrowMode convertEyebrowMode(UIEyebrowMode mode) {
    // Converts by round trip: the UI enum's int value goes to a native mapping function, and the
    // returned int is turned back into a VN_EyebrowMode by fromValue; it is static, so no handle
    // is involved.
    return VN_EyebrowMode.fromValue(UIVenusJNI.CUIVenusLive_convertEyebrowModeToEngine(mode.getValue()));
  }
  public float getPeltaRelOmbreMappingRange() {
    return UIVenusJNI.CUIVenusLive_GetPeltaRelOmbreMappingRange(nativeHandle, this);
  }
  public boolean setTrackingMode(VN_TrackingMode mode) {
    // Like the other enum setters, this converts mode with getValue() before crossing into native
    // code.
    return UIVenusJNI.CUIVenusLive_SetTrackingMode(nativeHandle, this, mode.getValue());
  }
  public float getPeltaRelOmbreY() {
    return UIVenusJNI.CUIVenusLive_GetPeltaRelOmbreY(nativeHandle, this);
  }
  /**
   * The pixel array is passed by reference with its scalar arguments; any writes the native side
   * makes land in the caller's array.
   */
  public boolean showSkinAnalysisResult(int[] arg0, int arg1, int arg2, int arg3, Object arg4) {
    return UIVenusJNI.CUIVenusLive_ShowSkinAnalysisResult(nativeHandle, this, arg0, arg1, arg2, arg3, arg4);
  }
  public boolean getHeadPoseParameters(int arg0, Object arg1) {
    return UIVenusJNI.CUIVenusLive_GetHeadPoseParameters(nativeHandle, this, arg0, arg1);
  }
  public boolean stopDecodeApng(int arg0) {
    return UIVenusJNI.CUIVenusLive_StopDecodeApng(nativeHandle, this, arg0);
  }
  public int getInternalModelVersion(UIFaceModelCacheVector arg0) {
    return UIVenusJNI.CUIVenusLive_GetInternalModelVersion(nativeHandle, this, UIFaceModelCacheVector.getNativePointer(arg0), arg0);
  }
  /**
   * Takes the raw frame buffer plus its geometry and flags; it is void, so tracking failures are
   * not reported back through this call.
   */
  public void trackYUV420Biplanar(byte[] data, int width, int height, int rotation, boolean frontCamera, boolean firstFrame) {
    UIVenusJNI.CUIVenusLive_TrackYUV420Biplanar(nativeHandle, this, data, width, height, rotation, frontCamera, firstFrame);
  }
  public boolean getIrisRadius(Object arg0, Object arg1, Object arg2) {
    return UIVenusJNI.CUIVenusLive_GetIrisRadius(nativeHandle, this, arg0, arg1, arg2);
  }
  /**
   * Both buffers are passed through as opaque objects; the method adds no check that they differ
   * or are non-null.
   */
  public boolean update3DEyeBrowTexture(Object inBuffer, Object outBuffer) {
    return UIVenusJNI.CUIVenusLive_Update3DEyeBrowTexture(nativeHandle, this, inBuffer, outBuffer);
  }
  public int getLiveLookParameters(UILookParameters arg0, int arg1, UILookParameters arg2) {
    // Both look-parameter wrappers are passed as pointer and object pairs, keeping them reachable
    // during the call; the int result is the native status.
    return UIVenusJNI.CUIVenusLive_GetLiveLookParameters(nativeHandle, this, UILookParameters.getNativePointer(arg0), arg0, arg1, UILookParameters.getNativePointer(arg2), arg2);
  }
  public boolean updateBlush3DTexture(int width, int height, byte[] leftAlpha, byte[] rightAlpha, byte[] merged) {
    return UIVenusJNI.CUIVenusLive_UpdateBlush3DTexture(nativeHandle, this, width, height, leftAlpha, rightAlpha, merged);
  }
  /**
   * Every metadata array is forwarded as the same reference the caller holds, so results the
   * native side stores in them appear in place; only the boolean tells success.
   */
  public boolean getMakeupMetadata(Object[] almeZaData, Object[] eyeSparkleData, Object[] eyeMakeupData, Object[] lipstickData, Object[] linerData, Object[] blush3dData, Object[] smoothData, Object[] frameInfo, Object[] foundationData, Object[] faceReshapeData, Object[] faceDistortionData, Object[] object3dWarpData, Object[] object3dData, Object[] earringData, Object[] faceArtData, Object[] dynamicRangeData, Object[] stickerData, Object[] peltaRelData, Object[] eyebrow3dData, Object[] eyebrowWarp3dData, Object[] faceContourData, Object[] teethWhitenData, Object[] cubeEyewearData, boolean[] faceDetectedArray) {
    return UIVenusJNI.CUIVenusLive_GetMakeupMetadata(nativeHandle, this, almeZaData, eyeSparkleData, eyeMakeupData, lipstickData, linerData, blush3dData, smoothData, frameInfo, foundationData, faceReshapeData, faceDistortionData, object3dWarpData, object3dData, earringData, faceArtData, dynamicRangeData, stickerData, peltaRelData, eyebrow3dData, eyebrowWarp3dData, faceContourData, teethWhitenData, cubeEyewearData, faceDetectedArray);
  }
  public boolean updateFaceArtAndTattooTexture(Object[] faceArtParams, Object hairParams, Object hairMask, Object earring, Object earringMask, Object necklace, Object necklaceMask, Object faceArtMask, Object faceArtTattoo, Object faceArt) {
    // Ten arguments go through positionally with no conversion, so swapping two Object arguments
    // would compile yet reach the wrong native parameters.
    return UIVenusJNI.CUIVenusLive_UpdateFaceArtAndTattooTexture(nativeHandle, this, faceArtParams, hairParams, hairMask, earring, earringMask, necklace, necklaceMask, faceArtMask, faceArtTattoo, faceArt);
  }
  public boolean getNextApngImage(int arg0, Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6) {
    // The first int is forwarded with the other arguments unchanged; its relation to
    // asyncDecodeApng, resetApngDecoder and stopDecodeApng is not enforced here.
    return UIVenusJNI.CUIVenusLive_GetNextApngImage(nativeHandle, this, arg0, arg1, arg2, arg3, arg4, arg5, arg6);
  }
  public boolean getShadeFinderData(Object report) {
    return UIVenusJNI.CUIVenusLive_GetShadeFinderData(nativeHandle, this, report);
  }
  public boolean getShadeFinderNeighborShade(int[] colors, int centerShadeIndex, Object result) {
    return UIVenusJNI.CUIVenusLive_GetShadeFinderNeighborShade(nativeHandle, this, colors, centerShadeIndex, result);
  }
  public boolean getShadeFinderShadeMatching(int skinColor, int[] colors, Object[] paletteDatas) {
    return UIVenusJNI.CUIVenusLive_GetShadeFinderShadeMatching(nativeHandle, this, skinColor, colors, paletteDatas);
  }
  public boolean getSkinAnalysisAlpha(int[] alpha, int width, int height, int analysisLevel, Object params) {
    return UIVenusJNI.CUIVenusLive_GetSkinAnalysisAlpha(nativeHandle, this, alpha, width, height, analysisLevel, params);
  }
  public boolean getSkinAnalysisReport(int[] arg0, int arg1, int arg2, int arg3, Object arg4, boolean arg5, Object arg6, UIFaceAlignmentData arg7) {
    // Mixed argument kinds: the last argument is the only one passed as a wrapper pointer plus
    // object, the earlier ones go through as they are.
    return UIVenusJNI.CUIVenusLive_GetSkinAnalysisReport(nativeHandle, this, arg0, arg1, arg2, arg3, arg4, arg5, arg6, UIFaceAlignmentData.getNativePointer(arg7), arg7);
  }
  public boolean getSkinCareCheckResult(Object check) {
    return UIVenusJNI.CUIVenusLive_GetSkinCareCheckResult(nativeHandle, this, check);
  }
  public boolean getSkinCareData(Object report) {
    return UIVenusJNI.CUIVenusLive_GetSkinCareData(nativeHandle, this, report);
  }
  public boolean getSmoothedInfo(int arg0, Object arg1, Object arg2) {
    return UIVenusJNI.CUIVenusLive_GetSmoothedInfo(nativeHandle, this, arg0, arg1, arg2);
  }
  public boolean initFaceDistortionModelCommonInfo(int arg0, int arg1) {
    return UIVenusJNI.CUIVenusLive_InitFaceDistortionModelCommonInfo(nativeHandle, this, arg0, arg1);
  }
  public boolean initialAlmeZaModelCommonInfo(int arg0, int arg1) {
    return UIVenusJNI.CUIVenusLive_InitialAlmeZaModelCommonInfo(nativeHandle, this, arg0, arg1);
  }
  /**
   * Void, like the other fire-and-forget calls here, so the caller learns nothing about success
   * from this method.
   */
  public void initialEyeModelCommonInfo(Object[] referencePoints, int width, int height) {
    UIVenusJNI.CUIVenusLive_InitialEyeModelCommonInfo(nativeHandle, this, referencePoints, width, height);
  }
  public boolean initializeFaceContour(Object profile, Object contourProfile, Object highlight, Object contour) {
    return UIVenusJNI.CUIVenusLive_InitializeFaceContour(nativeHandle, this, profile, contourProfile, highlight, contour);
  }
  public boolean isHairDetected() {
    return UIVenusJNI.CUIVenusLive_IsHairDetected(nativeHandle, this);
  }
  public boolean isKissDetected() {
    return UIVenusJNI.CUIVenusLive_IsKissDetected(nativeHandle, this);
  }
  public boolean isModelLoaded() {
    // A plain query on the native object; after releaseNative it is still forwarded, but with a
    // handle of 0.
    return UIVenusJNI.CUIVenusLive_IsModelLoaded(nativeHandle, this);
  }
  public boolean loadEarringModel(String modelDir, String modelName, Object models, Object settings, Object leftTexCoord, Object rightTexCoord, Object leftVid, Object rightVid, Object scale, boolean isSnapshot) {
    // Paths and output holders are forwarded untouched; isSnapshot is the last argument and is
    // passed straight through.
    return UIVenusJNI.CUIVenusLive_LoadEarringModel(nativeHandle, this, modelDir, modelName, models, settings, leftTexCoord, rightTexCoord, leftVid, rightVid, scale, isSnapshot);
  }
  public boolean loadObject3DHDR(String path, Object texData) {
    return UIVenusJNI.CUIVenusLive_LoadObject3DHDR(nativeHandle, this, path, texData);
  }
  public boolean loadObject3DModel(String modelFolder, String modelName, Object objects, boolean v2, boolean isPrimaryColorMesh, Object qualityOptions) {
    return UIVenusJNI.CUIVenusLive_LoadObject3DModel(nativeHandle, this, modelFolder, modelName, objects, v2, isPrimaryColorMesh, qualityOptions);
  }
  public boolean preprocessAlmeZaModel(int[] arg0, byte[] arg1, Object[] arg2, int[] arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9) {
    return UIVenusJNI.CUIVenusLive_PreprocessAlmeZaModel(nativeHandle, this, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
  }
  public boolean preprocessEyelashModel(byte[] arg0, Object[] arg1, int arg2, int arg3, int arg4, int arg5) {
    return UIVenusJNI.CUIVenusLive_PreprocessEyelashModel(nativeHandle, this, arg0, arg1, arg2, arg3, arg4, arg5);
  }
  public boolean preprocessEyelinerModel(byte[] arg0, Object[] arg1, int arg2, int arg3, int arg4, int arg5) {
    return UIVenusJNI.CUIVenusLive_PreprocessEyelinerModel(nativeHandle, this, arg0, arg1, arg2, arg3, arg4, arg5);
  }
  public boolean preprocessEyeshadowModel(int[] arg0, Object[] arg1, int[] arg2, int[] arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int[] arg9, int arg10, byte[] arg11, byte[] arg12) {
    // Thirteen arguments in a fixed order, arrays and scalars interleaved; the Java side neither
    // validates nor reorders them.
    return UIVenusJNI.CUIVenusLive_PreprocessEyeshadowModel(nativeHandle, this, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12);
  }
  public boolean releaseInternalModel() {
    // Releases a native-side model without touching nativeHandle or ownsNative, so the wrapper
    // remains usable for further calls.
    return UIVenusJNI.CUIVenusLive_ReleaseInternalModel(nativeHandle, this);
  }
  public boolean releaseSkinAnalysisBuffer() {
    return UIVenusJNI.CUIVenusLive_ReleaseSkinAnalysisBuffer(nativeHandle, this);
  }
  public boolean resetApngDecoder(int arg0) {
    return UIVenusJNI.CUIVenusLive_ResetApngDecoder(nativeHandle, this, arg0);
  }
  public boolean setBadLightingDetectionEnabled(boolean arg0) {
    return UIVenusJNI.CUIVenusLive_SetBadLightingDetectionEnabled(nativeHandle, this, arg0);
  }
  public boolean setBadLightingModelPath(String arg0, String arg1, String arg2) {
    return UIVenusJNI.CUIVenusLive_SetBadLightingModelPath(nativeHandle, this, arg0, arg1, arg2);
  }
  public boolean analyzeLiveImage(Object arg0, Object arg1, boolean arg2, int arg3, int arg4, int arg5, int[] arg6, Object arg7, boolean arg8, Object arg9, Object arg10, float arg11, float arg12, boolean arg13, Object arg14, Object arg15, boolean arg16) {
    // Seventeen arguments are forwarded positionally with no conversion; the boolean result is the
    // only status returned.
    return UIVenusJNI.CUIVenusLive_AnalyzeLiveImage(nativeHandle, this, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11, arg12, arg13, arg14, arg15, arg16);
  }
  public boolean setClassicLipstick(Object arg0, int arg1, int arg2, Object[] arg3, boolean arg4, int arg5, int arg6, UIShimmer arg7) {
    // The final argument is the only wrapper converted to a pointer plus object pair; the earlier
    // ones pass through as given.
    return UIVenusJNI.CUIVenusLive_SetClassicLipstick(nativeHandle, this, arg0, arg1, arg2, arg3, arg4, arg5, arg6, UIShimmer.getNativePointer(arg7), arg7);
  }
  public boolean asyncDecodeApng(int arg0, String arg1, boolean arg2, Object arg3, Object arg4) {
    return UIVenusJNI.CUIVenusLive_AsyncDecodeApng(nativeHandle, this, arg0, arg1, arg2, arg3, arg4);
  }
  public boolean setEnableEyebrowGoldenRatio(boolean arg0) {
    return UIVenusJNI.CUIVenusLive_SetEnableEyebrowGoldenRatio(nativeHandle, this, arg0);
  }
  public boolean autoDetectAcneLive(int[] arg0, int[] arg1, int arg2, int arg3, Object arg4) {
    return UIVenusJNI.CUIVenusLive_AutoDetectAcneLive(nativeHandle, this, arg0, arg1, arg2, arg3, arg4);
  }
  public boolean setEventInfo(VN_Event_Trigger trigger, VN_Event_React react) {
    // Both enums are converted with getValue(), so a null trigger or react throws
    // NullPointerException before any native work starts.
    return UIVenusJNI.CUIVenusLive_SetEventInfo(nativeHandle, this, trigger.getValue(), react.getValue());
  }
  public boolean detectOpenMouth(UIFaceRect arg0) {
    // The face rectangle travels as its pointer plus the wrapper, matching the pattern used by the
    // other wrapper-taking methods.
    return UIVenusJNI.CUIVenusLive_DetectOpenMouth(nativeHandle, this, UIFaceRect.getNativePointer(arg0), arg0);
  }
  public boolean setAlmeZaSize(int size, int faceIndex) {
    // Both ints go through unchanged; neither size nor faceIndex is range-checked here.
    return UIVenusJNI.CUIVenusLive_SetAlmeZaSize(nativeHandle, this, size, faceIndex);
  }

}
