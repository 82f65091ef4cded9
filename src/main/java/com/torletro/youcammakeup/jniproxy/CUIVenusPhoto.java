package com.torletro.youcammakeup.jniproxy;

import java.nio.ByteBuffer;

/**
 * Java handle for one native photo object. Every method forwards nativePointer, so once release()
 * has set it to 0 the methods below forward 0; release only after the last call.
 */
public class CUIVenusPhoto {
    /**
     * Address of the native object, or 0 when none is held. It is transient because an address has
     * no meaning outside this process and must not be serialized.
     */
    public transient long nativePointer;
    // Whether this wrapper is responsible for deleting the native object.
    public transient boolean owned;

    /**
     * Wraps an existing native object. Pass owned=true only if this wrapper alone should delete
     * it, since two owning wrappers for one pointer would each delete it.
     */
    public CUIVenusPhoto(long nativePointer, boolean owned) {
        this.owned = owned;
        this.nativePointer = nativePointer;
    }

    /**
     * Synchronized and idempotent, so repeated or concurrent calls, including the one from
     * finalize, delete the native object at most once.
     */
    public synchronized void release() {
        if (this.nativePointer != 0) {
            if (this.owned) {
                // Ownership is cleared before the delete so that no later call can reach the
                // delete again.
                this.owned = false;
                UIVenusJNI.delete_CUIVenusPhoto(this.nativePointer);
            }
            // A non-owned pointer is dropped without deleting, and its native object stays with
            // whoever owns it.
            this.nativePointer = 0;
        }
    }

    public CUIVenusPhoto() {
        // Allocates a fresh native object that this wrapper owns and deletes on release.
        this(UIVenusJNI.new_CUIVenusPhoto(), true);
    }

    /**
     * Maps null to 0 so that an absent wrapper can be passed to native calls.
     */
    public static long getNativePointer(CUIVenusPhoto cUIVenusPhoto) {
        return cUIVenusPhoto == null ? 0 : cUIVenusPhoto.nativePointer;
    }

    public int analyzeImage(CImageBuffer cImageBuffer) {
        // Each call passes this and every argument wrapper next to its pointer. That keeps those
        // Java objects reachable for the whole native call, so finalize cannot delete a native
        // object still in use.
        return UIVenusJNI.CUIVenusPhoto_AnalyzeImage(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public boolean deleteFaceInfo(UIFaceRect uIFaceRect) {
        return UIVenusJNI.CUIVenusPhoto_DeleteFaceInfo(this.nativePointer, this, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect);
    }

    /**
     * Single-rect form of the same native hair dye mask detection that
     * deepDetectPeltaRelMaskFromRects uses for a face list.
     */
    public boolean deepDetectPeltaRelMaskFromRect(CImageBuffer cImageBuffer, UIFaceRect uIFaceRect, boolean z) {
        return UIVenusJNI.CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_1(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, z);
    }

    /**
     * Face-list form of the detection above. i and z are passed on unchanged.
     */
    public boolean deepDetectPeltaRelMaskFromRects(CImageBuffer cImageBuffer, UIFaceRectVector uIFaceRectVector, int i, boolean z) {
        return UIVenusJNI.CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_0(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIFaceRectVector.getNativePointer(uIFaceRectVector), uIFaceRectVector, i, z);
    }

    public void flipWig(boolean z) {
        UIVenusJNI.CUIVenusPhoto_FlipWig(this.nativePointer, this, z);
    }

    public int generatePeltaRelThumbnail(CImageBuffer cImageBuffer, UIColor uIColor, UIPeltaRelMode uIPeltaRelMode) {
        // Unlike the other arguments, a null uIPeltaRelMode is not mapped to 0. getValue() throws
        // NullPointerException before the native call is made.
        return UIVenusJNI.CUIVenusPhoto_GeneratePeltaRelThumbnail(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIColor.getNativePointer(uIColor), uIColor, uIPeltaRelMode.getValue());
    }

    public boolean detectOpenMouth(UIFaceRect uIFaceRect) {
        return UIVenusJNI.CUIVenusPhoto_DetectOpenMouth(this.nativePointer, this, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect);
    }

    public boolean dilateMask(CImageBuffer cImageBuffer, int i) {
        return UIVenusJNI.CUIVenusPhoto_DilateMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, i);
    }

    public boolean dumpWigOffsetData(String str) {
        return UIVenusJNI.CUIVenusPhoto_DumpWigOffsetData(this.nativePointer, this, str);
    }

    public int changeWigColor(UIWigColor uIWigColor, float f) {
        return UIVenusJNI.CUIVenusPhoto_ChangeWigColor(this.nativePointer, this, UIWigColor.getNativePointer(uIWigColor), uIWigColor, f);
    }

    public int continueWarpWigInLocal(UIFacePoint uIFacePoint) {
        return UIVenusJNI.CUIVenusPhoto_ContinueWarpWigInLocal(this.nativePointer, this, UIFacePoint.getNativePointer(uIFacePoint), uIFacePoint);
    }

    public boolean analyzeSampleImage(CImageBuffer cImageBuffer, UIFaceRect uIFaceRect, UIFaceAlignmentData uIFaceAlignmentData, UIEyebrow3dEditPoints uIEyebrow3dEditPoints, UIEyebrow3dEditPoints uIEyebrow3dEditPoints2, float f, float f2) {
        return UIVenusJNI.CUIVenusPhoto_AnalyzeSampleImage(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIFaceAlignmentData.getNativePointer(uIFaceAlignmentData), uIFaceAlignmentData, UIEyebrow3dEditPoints.getNativePointer(uIEyebrow3dEditPoints), uIEyebrow3dEditPoints, UIEyebrow3dEditPoints.getNativePointer(uIEyebrow3dEditPoints2), uIEyebrow3dEditPoints2, f, f2);
    }

    public int endWarpWigInLocal(UIWarpedWigImageInfo uIWarpedWigImageInfo, CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_EndWarpWigInLocal(this.nativePointer, this, UIWarpedWigImageInfo.getNativePointer(uIWarpedWigImageInfo), uIWarpedWigImageInfo, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public boolean getConcealerDiffMask(CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_GetConcealerDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public int getAutoWigLuminanceParameter(UIFaceRect uIFaceRect, UIWigLuminance uIWigLuminance) {
        return UIVenusJNI.CUIVenusPhoto_GetAutoWigLuminanceParameter(this.nativePointer, this, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIWigLuminance.getNativePointer(uIWigLuminance), uIWigLuminance);
    }

    /**
     * Reads a value held by the native object and takes no input.
     */
    public float getInferenceFPS() {
        return UIVenusJNI.CUIVenusPhoto_GetInferenceFPS(this.nativePointer, this);
    }

    public boolean getEmulationModelVersion(UIFaceModelCacheVector uIFaceModelCacheVector) {
        return UIVenusJNI.CUIVenusPhoto_GetEmulationModelVersion(this.nativePointer, this, UIFaceModelCacheVector.getNativePointer(uIFaceModelCacheVector), uIFaceModelCacheVector);
    }

    public int getEyebrowOriginalColor(UIFaceRect uIFaceRect, UIIntVector uIIntVector) {
        return UIVenusJNI.CUIVenusPhoto_GetEyebrowOriginalColor(this.nativePointer, this, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIIntVector.getNativePointer(uIIntVector), uIIntVector);
    }

    public boolean getEyebrow3DEditPoints(UIEyebrow3dEditPoints uIEyebrow3dEditPoints, UIEyebrow3dEditPoints uIEyebrow3dEditPoints2) {
        return UIVenusJNI.CUIVenusPhoto_GetEyebrow3DEditPoints(this.nativePointer, this, UIEyebrow3dEditPoints.getNativePointer(uIEyebrow3dEditPoints), uIEyebrow3dEditPoints, UIEyebrow3dEditPoints.getNativePointer(uIEyebrow3dEditPoints2), uIEyebrow3dEditPoints2);
    }

    public int getEyewearNaturalLookingModelAndTranslation(CImageBuffer cImageBuffer, UIFacePoint uIFacePoint, UIFacePoint uIFacePoint2, int i, UIFaceRect uIFaceRect, UIFaceAlignmentData uIFaceAlignmentData, UITransform uITransform) {
        return UIVenusJNI.CUIVenusPhoto_GetEyewearNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIFacePoint.getNativePointer(uIFacePoint), uIFacePoint, UIFacePoint.getNativePointer(uIFacePoint2), uIFacePoint2, i, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIFaceAlignmentData.getNativePointer(uIFaceAlignmentData), uIFaceAlignmentData, UITransform.getNativePointer(uITransform), uITransform);
    }

    public int getIrisRadius(UIFaceRect uIFaceRect, UIIrisRadius uIIrisRadius, UIIrisRadius uIIrisRadius2) {
        return UIVenusJNI.CUIVenusPhoto_GetIrisRadius(this.nativePointer, this, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIIrisRadius.getNativePointer(uIIrisRadius), uIIrisRadius, UIIrisRadius.getNativePointer(uIIrisRadius2), uIIrisRadius2);
    }

    public int getRecommendFaceContour(String str, UIIntPoint uIIntPoint, int i, UIColorVector uIColorVector, UIRecommendFaceContour uIRecommendFaceContour) {
        return UIVenusJNI.CUIVenusPhoto_GetRecommendFaceContour(this.nativePointer, this, str, UIIntPoint.getNativePointer(uIIntPoint), uIIntPoint, i, UIColorVector.getNativePointer(uIColorVector), uIColorVector, UIRecommendFaceContour.getNativePointer(uIRecommendFaceContour), uIRecommendFaceContour);
    }

    public int getRecommendFaceContourPalette(int i, UIColorVector uIColorVector, UIIntVector uIIntVector, UIIntVector uIIntVector2) {
        return UIVenusJNI.CUIVenusPhoto_GetRecommendFaceContourPalette(this.nativePointer, this, i, UIColorVector.getNativePointer(uIColorVector), uIColorVector, UIIntVector.getNativePointer(uIIntVector), uIIntVector, UIIntVector.getNativePointer(uIIntVector2), uIIntVector2);
    }

    public boolean getDarkCircleDiffMask(CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_GetDarkCircleDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public int getEarringNaturalLookingModelAndTranslation(CImageBuffer cImageBuffer, UIFacePoint uIFacePoint, UIFacePoint uIFacePoint2, UIFacePoint uIFacePoint3, UIFacePoint uIFacePoint4, UIFaceRect uIFaceRect, UIFaceAlignmentData uIFaceAlignmentData, UITransform uITransform, UITransform uITransform2) {
        return UIVenusJNI.CUIVenusPhoto_GetEarringNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIFacePoint.getNativePointer(uIFacePoint), uIFacePoint, UIFacePoint.getNativePointer(uIFacePoint2), uIFacePoint2, UIFacePoint.getNativePointer(uIFacePoint3), uIFacePoint3, UIFacePoint.getNativePointer(uIFacePoint4), uIFacePoint4, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIFaceAlignmentData.getNativePointer(uIFaceAlignmentData), uIFaceAlignmentData, UITransform.getNativePointer(uITransform), uITransform, UITransform.getNativePointer(uITransform2), uITransform2);
    }

    public int getInternalModelVersion(UIFaceModelCacheVector uIFaceModelCacheVector) {
        return UIVenusJNI.CUIVenusPhoto_GetInternalModelVersion(this.nativePointer, this, UIFaceModelCacheVector.getNativePointer(uIFaceModelCacheVector), uIFaceModelCacheVector);
    }

    public int getFaceAlignmentData(UIFaceRect uIFaceRect, UIFaceAlignmentData uIFaceAlignmentData) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceAlignmentData(this.nativePointer, this, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIFaceAlignmentData.getNativePointer(uIFaceAlignmentData), uIFaceAlignmentData);
    }

    public boolean getFaceAlignmentDataForSticker(UIFaceRect uIFaceRect, UIMakeupLiveFaceAlignData uIMakeupLiveFaceAlignData) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceAlignmentDataForSticker(this.nativePointer, this, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIMakeupLiveFaceAlignData.getNativePointer(uIMakeupLiveFaceAlignData), uIMakeupLiveFaceAlignData);
    }

    public int getFaceInfos(int i, UIFaceRectVector uIFaceRectVector) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceInfos(this.nativePointer, this, i, UIFaceRectVector.getNativePointer(uIFaceRectVector), uIFaceRectVector);
    }

    public boolean getPeltaRelMask(CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_GetPeltaRelMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public int getHatNaturalLookingModelAndTranslation(CImageBuffer cImageBuffer, UIFacePoint uIFacePoint, UIFacePoint uIFacePoint2, UIFaceRect uIFaceRect, UIFaceAlignmentData uIFaceAlignmentData, UITransform uITransform) {
        return UIVenusJNI.CUIVenusPhoto_GetHatNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIFacePoint.getNativePointer(uIFacePoint), uIFacePoint, UIFacePoint.getNativePointer(uIFacePoint2), uIFacePoint2, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIFaceAlignmentData.getNativePointer(uIFaceAlignmentData), uIFaceAlignmentData, UITransform.getNativePointer(uITransform), uITransform);
    }

    public boolean getEyeBagDiffMask(CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_GetEyeBagDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public int getVellezoNaturalLookingModelAndTranslation(CImageBuffer cImageBuffer, UIFacePoint uIFacePoint, UIFacePoint uIFacePoint2, UIFaceRect uIFaceRect, UIFaceAlignmentData uIFaceAlignmentData, UITransform uITransform) {
        return UIVenusJNI.CUIVenusPhoto_GetVellezoNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIFacePoint.getNativePointer(uIFacePoint), uIFacePoint, UIFacePoint.getNativePointer(uIFacePoint2), uIFacePoint2, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIFaceAlignmentData.getNativePointer(uIFaceAlignmentData), uIFaceAlignmentData, UITransform.getNativePointer(uITransform), uITransform);
    }

    public int getLookParameters(UILookParameters uILookParameters, int i, UILookParameters uILookParameters2) {
        return UIVenusJNI.CUIVenusPhoto_GetLookParameters(this.nativePointer, this, UILookParameters.getNativePointer(uILookParameters), uILookParameters, i, UILookParameters.getNativePointer(uILookParameters2), uILookParameters2);
    }

    public boolean getMakeupImage(CImageBuffer cImageBuffer, CImageBuffer cImageBuffer2, UIVenusPipelineSettings uIVenusPipelineSettings) {
        return UIVenusJNI.CUIVenusPhoto_GetMakeupImage(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, CImageBuffer.getNativePointer(cImageBuffer2), cImageBuffer2, UIVenusPipelineSettings.getNativePointer(uIVenusPipelineSettings), uIVenusPipelineSettings);
    }

    public int getNecklaceNaturalLookingModelAndTranslation(CImageBuffer cImageBuffer, UIFacePoint uIFacePoint, UIFacePoint uIFacePoint2, UIFaceRect uIFaceRect, UIFaceAlignmentData uIFaceAlignmentData, UITransform uITransform) {
        return UIVenusJNI.CUIVenusPhoto_GetNecklaceNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIFacePoint.getNativePointer(uIFacePoint), uIFacePoint, UIFacePoint.getNativePointer(uIFacePoint2), uIFacePoint2, UIFaceRect.getNativePointer(uIFaceRect), uIFaceRect, UIFaceAlignmentData.getNativePointer(uIFaceAlignmentData), uIFaceAlignmentData, UITransform.getNativePointer(uITransform), uITransform);
    }

    public boolean getPoreDiffMask(CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_GetPoreDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public int getRecommendFoundation(UIColorVector uIColorVector) {
        return UIVenusJNI.CUIVenusPhoto_GetRecommendFoundation(this.nativePointer, this, UIColorVector.getNativePointer(uIColorVector), uIColorVector);
    }

    public boolean getRednessDiffMask(CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_GetRednessDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public boolean getUnevennessDiffMask(CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_GetUnevennessDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public int getWarpedWigModel(UIWarpedWigImageInfo uIWarpedWigImageInfo, CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_GetWarpedWigModel(this.nativePointer, this, UIWarpedWigImageInfo.getNativePointer(uIWarpedWigImageInfo), uIWarpedWigImageInfo, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public boolean getWrinkleDiffMask(CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_GetWrinkleDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    public boolean isLocalMoveWigDone() {
        return UIVenusJNI.CUIVenusPhoto_IsLocalMoveWigDone(this.nativePointer, this);
    }

    public boolean isModelLoaded() {
        return UIVenusJNI.CUIVenusPhoto_IsModelLoaded(this.nativePointer, this);
    }

    /**
     * The path string is handed to native code as given. Success or failure comes back only as the
     * boolean.
     */
    public boolean loadWigOffsetData(String str) {
        return UIVenusJNI.CUIVenusPhoto_LoadWigOffsetData(this.nativePointer, this, str);
    }

    public int manualGetFaceAlignmentData(CImageBuffer cImageBuffer, UIFacePoint uIFacePoint, UIFacePoint uIFacePoint2, UIFacePoint uIFacePoint3, UIFaceAlignmentData uIFaceAlignmentData) {
        return UIVenusJNI.CUIVenusPhoto_ManualGetFaceAlignmentData(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIFacePoint.getNativePointer(uIFacePoint), uIFacePoint, UIFacePoint.getNativePointer(uIFacePoint2), uIFacePoint2, UIFacePoint.getNativePointer(uIFacePoint3), uIFacePoint3, UIFaceAlignmentData.getNativePointer(uIFaceAlignmentData), uIFaceAlignmentData);
    }

    public boolean projectAlignmentDataBackToSourceImage(CImageBuffer cImageBuffer, UIVenusPipelineSettings uIVenusPipelineSettings, UIFaceBrow uIFaceBrow, UIFaceBrow uIFaceBrow2) {
        return UIVenusJNI.CUIVenusPhoto_ProjectAlignmentDataBackToSourceImage(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, UIVenusPipelineSettings.getNativePointer(uIVenusPipelineSettings), uIVenusPipelineSettings, UIFaceBrow.getNativePointer(uIFaceBrow), uIFaceBrow, UIFaceBrow.getNativePointer(uIFaceBrow2), uIFaceBrow2);
    }

    /**
     * Progress of getMakeupImage, read from the native object. The reset call below clears it.
     */
    public int queryGetMakeupImageProgress() {
        return UIVenusJNI.CUIVenusPhoto_QueryGetMakeupImageProgress(this.nativePointer, this);
    }

    /**
     * Separate from release(): this acts on a buffer inside the native object, while the object
     * itself and this wrapper stay valid.
     */
    public boolean releaseMakeupBuffer() {
        return UIVenusJNI.CUIVenusPhoto_ReleaseMakeupBuffer(this.nativePointer, this);
    }

    /**
     * Counterpart of loadWigOffsetData. It returns no status.
     */
    public void releaseWigOffsetData() {
        UIVenusJNI.CUIVenusPhoto_ReleaseWigOffsetData(this.nativePointer, this);
    }

    public boolean resetGetMakeupImageProgress() {
        return UIVenusJNI.CUIVenusPhoto_ResetGetMakeupImageProgress(this.nativePointer, this);
    }

    public void resetWarpWig() {
        UIVenusJNI.CUIVenusPhoto_ResetWarpWig(this.nativePointer, this);
    }

    /**
     * All six paths are passed to native code in this order. Swapping arguments is not detected on
     * the Java side.
     */
    public boolean setEmulationModelPaths(String str, String str2, String str3, String str4, String str5, String str6) {
        return UIVenusJNI.CUIVenusPhoto_SetEmulationModelPaths(this.nativePointer, this, str, str2, str3, str4, str5, str6);
    }

    public boolean setPeltaRelMask(CImageBuffer cImageBuffer) {
        return UIVenusJNI.CUIVenusPhoto_SetPeltaRelMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer);
    }

    /**
     * Same as above for four paths plus a flag, but the result is an int status rather than a
     * boolean.
     */
    public int setInternalModelPaths(String str, String str2, String str3, String str4, boolean z) {
        return UIVenusJNI.CUIVenusPhoto_SetInternalModelPaths(this.nativePointer, this, str, str2, str3, str4, z);
    }

    public int startWarpWigInLocal(UITransform uITransform, UIFacePoint uIFacePoint) {
        return UIVenusJNI.CUIVenusPhoto_StartWarpWigInLocal(this.nativePointer, this, UITransform.getNativePointer(uITransform), uITransform, UIFacePoint.getNativePointer(uIFacePoint), uIFacePoint);
    }

    public int updatePeltaRelMask(CImageBuffer cImageBuffer, ByteBuffer byteBuffer, boolean z, int i) {
        // The ByteBuffer goes to native code directly rather than through a wrapper pointer.
        return UIVenusJNI.CUIVenusPhoto_UpdatePeltaRelMask(this.nativePointer, this, CImageBuffer.getNativePointer(cImageBuffer), cImageBuffer, byteBuffer, z, i);
    }

    /**
     * Frees an owned native object if the wrapper is collected without an explicit release. This
     * is harmless after release() because release is idempotent.
     */
    @Override
    public void finalize() {
        release();
    }
}
