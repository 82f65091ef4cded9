/*
 * Wraps one native photo-analysis object behind a long address and an ownership flag, and passes
 * each operation to a static UIVenusJNI method. Each of those calls starts with nativePointer and
 * this, then turns every object argument into its native address followed by the object itself.
 * The one exception is the mode in generatePeltaRelThumbnail, which goes as the int from
 * getValue(). Strings, numbers and the ByteBuffer go through unchanged. The Java side holds only
 * the address and the flag, so results, progress and loaded data all live in the native object.
 * release() ends use of the address and deletes the object only when owned, and finalize() calls
 * it as a fallback.
 */
package com.torletro.youcammakeup.jniproxy;

import java.nio.ByteBuffer;

public class CUIVenusPhoto {
    /**
     * Native address of the wrapped object, or 0 once release() has run. Marking it transient
     * keeps it out of Java serialization, since a raw address is meaningless after
     * deserialization.
     */
    public transient long nativePointer;
    // Whether this wrapper is responsible for deleting the native object.
    public transient boolean owned;

    /**
     * Adopts an object that already exists. With owned false the wrapper only borrows it:
     * release() clears the address but never deletes, so whoever created the native object must
     * keep it alive while this wrapper is in use.
     */
    public CUIVenusPhoto(long nativePointer, boolean owned) {
        this.owned = owned;
        this.nativePointer = nativePointer;
    }

    /**
     * Idempotent and synchronized. The first call drops the address and a second call finds 0 and
     * does nothing, so explicit release followed by finalize never deletes twice.
     */
    public synchronized void release() {
        if (this.nativePointer != 0) {
            if (this.owned) {
                // Ownership is cleared before the delete, so the flag never says this wrapper owns
                // an object that has already been deleted.
                this.owned = false;
                UIVenusJNI.delete_CUIVenusPhoto(this.nativePointer);
            }
            // Zeroed for borrowed pointers too. After release, every forwarding method passes 0
            // instead of the old address.
            this.nativePointer = 0;
        }
    }

    /**
     * Allocates a fresh native object and takes ownership, so release() or garbage collection will
     * delete it.
     */
    public CUIVenusPhoto() {
        this(UIVenusJNI.new_CUIVenusPhoto(), true);
    }

    /**
     * Maps a null wrapper to address 0. For example, getNativePointer(null) returns 0, which lets
     * an absent photo cross the JNI boundary as a plain long.
     */
    public static long getNativePointer(CUIVenusPhoto photo) {
        return photo == null ? 0 : photo.nativePointer;
    }

    /**
     * Passing this along with the address keeps the wrapper reachable for the whole native call,
     * so finalize() cannot release the object halfway through it. Only release() is synchronized,
     * though, so an explicit release on another thread must wait until calls like this one have
     * returned.
     */
    public int analyzeImage(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_AnalyzeImage(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    public boolean deleteFaceInfo(UIFaceRect faceRect) {
        return UIVenusJNI.CUIVenusPhoto_DeleteFaceInfo(this.nativePointer, this, UIFaceRect.getNativePointer(faceRect), faceRect);
    }

    /**
     * Single-rect form of the same native hair dye mask detection that
     * deepDetectPeltaRelMaskFromRects uses for a face list.
     */
    public boolean deepDetectPeltaRelMaskFromRect(CImageBuffer image, UIFaceRect faceRect, boolean squarePatch) {
        return UIVenusJNI.CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_1(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIFaceRect.getNativePointer(faceRect), faceRect, squarePatch);
    }

    /**
     * Face-list form of the detection above. faceCount and z are passed on unchanged.
     */
    public boolean deepDetectPeltaRelMaskFromRects(CImageBuffer image, UIFaceRectVector faceRects, int faceCount, boolean z) {
        return UIVenusJNI.CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_0(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIFaceRectVector.getNativePointer(faceRects), faceRects, faceCount, z);
    }

    /**
     * The void return means the caller gets no success or failure signal from the native flip.
     */
    public void flipWig(boolean z) {
        UIVenusJNI.CUIVenusPhoto_FlipWig(this.nativePointer, this, z);
    }

    /**
     * The mode crosses as a plain int from getValue(), not as an address-and-object pair like the
     * image and color.
     */
    public int generatePeltaRelThumbnail(CImageBuffer image, UIColor color, UIPeltaRelMode mode) {
        // Unlike the other arguments, a null mode is not mapped to 0. getValue() throws
        // NullPointerException before the native call is made.
        return UIVenusJNI.CUIVenusPhoto_GeneratePeltaRelThumbnail(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIColor.getNativePointer(color), color, mode.getValue());
    }

    public boolean detectOpenMouth(UIFaceRect faceRect) {
        return UIVenusJNI.CUIVenusPhoto_DetectOpenMouth(this.nativePointer, this, UIFaceRect.getNativePointer(faceRect), faceRect);
    }

    /**
     * No argument in this class is range-checked in Java. A negative or oversized i reaches native
     * code as it is, and its handling is decided there.
     */
    public boolean dilateMask(CImageBuffer image, int i) {
        return UIVenusJNI.CUIVenusPhoto_DilateMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, i);
    }

    /**
     * Java keeps no record of whether offset data was dumped, loaded or released. Pairing these
     * calls with loadWigOffsetData and releaseWigOffsetData is left to the caller.
     */
    public boolean dumpWigOffsetData(String str) {
        return UIVenusJNI.CUIVenusPhoto_DumpWigOffsetData(this.nativePointer, this, str);
    }

    public int changeWigColor(UIWigColor wigColor, float f) {
        return UIVenusJNI.CUIVenusPhoto_ChangeWigColor(this.nativePointer, this, UIWigColor.getNativePointer(wigColor), wigColor, f);
    }

    public int continueWarpWigInLocal(UIFacePoint point) {
        return UIVenusJNI.CUIVenusPhoto_ContinueWarpWigInLocal(this.nativePointer, this, UIFacePoint.getNativePointer(point), point);
    }

    /**
     * The widest call here: five object arguments each expand to two values, and with the leading
     * address, this and the two floats, fourteen values reach the native method in this fixed
     * order.
     */
    public boolean analyzeSampleImage(CImageBuffer image, UIFaceRect faceRect, UIFaceAlignmentData alignmentData, UIEyebrow3dEditPoints leftEyebrowPoints, UIEyebrow3dEditPoints rightEyebrowPoints, float firstFeatureValue, float secondFeatureValue) {
        return UIVenusJNI.CUIVenusPhoto_AnalyzeSampleImage(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIFaceRect.getNativePointer(faceRect), faceRect, UIFaceAlignmentData.getNativePointer(alignmentData), alignmentData, UIEyebrow3dEditPoints.getNativePointer(leftEyebrowPoints), leftEyebrowPoints, UIEyebrow3dEditPoints.getNativePointer(rightEyebrowPoints), rightEyebrowPoints, firstFeatureValue, secondFeatureValue);
    }

    /**
     * Start, continue and end of the local wig warp keep no Java-side state. Their order is not
     * enforced here, so any sequencing rule comes from the native object.
     */
    public int endWarpWigInLocal(UIWarpedWigImageInfo warpedWigImageInfo, CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_EndWarpWigInLocal(this.nativePointer, this, UIWarpedWigImageInfo.getNativePointer(warpedWigImageInfo), warpedWigImageInfo, CImageBuffer.getNativePointer(image), image);
    }

    public boolean getConcealerDiffMask(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_GetConcealerDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    public int getAutoWigLuminanceParameter(UIFaceRect faceRect, UIWigLuminance luminance) {
        return UIVenusJNI.CUIVenusPhoto_GetAutoWigLuminanceParameter(this.nativePointer, this, UIFaceRect.getNativePointer(faceRect), faceRect, UIWigLuminance.getNativePointer(luminance), luminance);
    }

    /**
     * Read fresh from the native object on every call, with no caching in Java.
     */
    public float getInferenceFPS() {
        return UIVenusJNI.CUIVenusPhoto_GetInferenceFPS(this.nativePointer, this);
    }

    /**
     * This model-version query reports a boolean, while getInternalModelVersion reports an int, so
     * callers test the two results differently.
     */
    public boolean getEmulationModelVersion(UIFaceModelCacheVector modelVersions) {
        return UIVenusJNI.CUIVenusPhoto_GetEmulationModelVersion(this.nativePointer, this, UIFaceModelCacheVector.getNativePointer(modelVersions), modelVersions);
    }

    public int getEyebrowOriginalColor(UIFaceRect faceRect, UIIntVector uIIntVector) {
        return UIVenusJNI.CUIVenusPhoto_GetEyebrowOriginalColor(this.nativePointer, this, UIFaceRect.getNativePointer(faceRect), faceRect, UIIntVector.getNativePointer(uIIntVector), uIIntVector);
    }

    public boolean getEyebrow3DEditPoints(UIEyebrow3dEditPoints uIEyebrow3dEditPoints, UIEyebrow3dEditPoints uIEyebrow3dEditPoints2) {
        return UIVenusJNI.CUIVenusPhoto_GetEyebrow3DEditPoints(this.nativePointer, this, UIEyebrow3dEditPoints.getNativePointer(uIEyebrow3dEditPoints), uIEyebrow3dEditPoints, UIEyebrow3dEditPoints.getNativePointer(uIEyebrow3dEditPoints2), uIEyebrow3dEditPoints2);
    }

    public int getEyewearNaturalLookingModelAndTranslation(CImageBuffer image, UIFacePoint first, UIFacePoint second, int i, UIFaceRect faceRect, UIFaceAlignmentData alignmentData, UITransform transform) {
        return UIVenusJNI.CUIVenusPhoto_GetEyewearNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIFacePoint.getNativePointer(first), first, UIFacePoint.getNativePointer(second), second, i, UIFaceRect.getNativePointer(faceRect), faceRect, UIFaceAlignmentData.getNativePointer(alignmentData), alignmentData, UITransform.getNativePointer(transform), transform);
    }

    public int getIrisRadius(UIFaceRect faceRect, UIIrisRadius leftIrisRadius, UIIrisRadius rightIrisRadius) {
        return UIVenusJNI.CUIVenusPhoto_GetIrisRadius(this.nativePointer, this, UIFaceRect.getNativePointer(faceRect), faceRect, UIIrisRadius.getNativePointer(leftIrisRadius), leftIrisRadius, UIIrisRadius.getNativePointer(rightIrisRadius), rightIrisRadius);
    }

    public int getRecommendFaceContour(String maskPath, UIIntPoint origin, int layerType, UIColorVector colors, UIRecommendFaceContour recommendation) {
        return UIVenusJNI.CUIVenusPhoto_GetRecommendFaceContour(this.nativePointer, this, maskPath, UIIntPoint.getNativePointer(origin), origin, layerType, UIColorVector.getNativePointer(colors), colors, UIRecommendFaceContour.getNativePointer(recommendation), recommendation);
    }

    public int getRecommendFaceContourPalette(int paletteCount, UIColorVector colors, UIIntVector layerTypes, UIIntVector nearest) {
        return UIVenusJNI.CUIVenusPhoto_GetRecommendFaceContourPalette(this.nativePointer, this, paletteCount, UIColorVector.getNativePointer(colors), colors, UIIntVector.getNativePointer(layerTypes), layerTypes, UIIntVector.getNativePointer(nearest), nearest);
    }

    public boolean getDarkCircleDiffMask(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_GetDarkCircleDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    public int getEarringNaturalLookingModelAndTranslation(CImageBuffer image, UIFacePoint first, UIFacePoint second, UIFacePoint third, UIFacePoint fourth, UIFaceRect faceRect, UIFaceAlignmentData alignmentData, UITransform leftTransform, UITransform rightTransform) {
        return UIVenusJNI.CUIVenusPhoto_GetEarringNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIFacePoint.getNativePointer(first), first, UIFacePoint.getNativePointer(second), second, UIFacePoint.getNativePointer(third), third, UIFacePoint.getNativePointer(fourth), fourth, UIFaceRect.getNativePointer(faceRect), faceRect, UIFaceAlignmentData.getNativePointer(alignmentData), alignmentData, UITransform.getNativePointer(leftTransform), leftTransform, UITransform.getNativePointer(rightTransform), rightTransform);
    }

    public int getInternalModelVersion(UIFaceModelCacheVector modelVersions) {
        return UIVenusJNI.CUIVenusPhoto_GetInternalModelVersion(this.nativePointer, this, UIFaceModelCacheVector.getNativePointer(modelVersions), modelVersions);
    }

    public int getFaceAlignmentData(UIFaceRect faceRect, UIFaceAlignmentData alignmentData) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceAlignmentData(this.nativePointer, this, UIFaceRect.getNativePointer(faceRect), faceRect, UIFaceAlignmentData.getNativePointer(alignmentData), alignmentData);
    }

    public boolean getFaceAlignmentDataForSticker(UIFaceRect faceRect, UIMakeupLiveFaceAlignData alignData) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceAlignmentDataForSticker(this.nativePointer, this, UIFaceRect.getNativePointer(faceRect), faceRect, UIMakeupLiveFaceAlignData.getNativePointer(alignData), alignData);
    }

    /**
     * maxFaceCount and the vector are forwarded as they are. The int result comes straight from
     * native code, and no check here ties it to maxFaceCount.
     */
    public int getFaceInfos(int maxFaceCount, UIFaceRectVector faceRects) {
        return UIVenusJNI.CUIVenusPhoto_GetFaceInfos(this.nativePointer, this, maxFaceCount, UIFaceRectVector.getNativePointer(faceRects), faceRects);
    }

    public boolean getPeltaRelMask(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_GetPeltaRelMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    public int getHatNaturalLookingModelAndTranslation(CImageBuffer image, UIFacePoint first, UIFacePoint second, UIFaceRect faceRect, UIFaceAlignmentData alignmentData, UITransform transform) {
        return UIVenusJNI.CUIVenusPhoto_GetHatNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIFacePoint.getNativePointer(first), first, UIFacePoint.getNativePointer(second), second, UIFaceRect.getNativePointer(faceRect), faceRect, UIFaceAlignmentData.getNativePointer(alignmentData), alignmentData, UITransform.getNativePointer(transform), transform);
    }

    public boolean getEyeBagDiffMask(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_GetEyeBagDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    public int getVellezoNaturalLookingModelAndTranslation(CImageBuffer image, UIFacePoint first, UIFacePoint second, UIFaceRect faceRect, UIFaceAlignmentData alignmentData, UITransform transform) {
        return UIVenusJNI.CUIVenusPhoto_GetVellezoNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIFacePoint.getNativePointer(first), first, UIFacePoint.getNativePointer(second), second, UIFaceRect.getNativePointer(faceRect), faceRect, UIFaceAlignmentData.getNativePointer(alignmentData), alignmentData, UITransform.getNativePointer(transform), transform);
    }

    public int getLookParameters(UILookParameters parameters, int intensity, UILookParameters scaled) {
        return UIVenusJNI.CUIVenusPhoto_GetLookParameters(this.nativePointer, this, UILookParameters.getNativePointer(parameters), parameters, intensity, UILookParameters.getNativePointer(scaled), scaled);
    }

    /**
     * Progress for this call lives in the native object. Because queryGetMakeupImageProgress is
     * not synchronized, another thread can poll it while this call runs without blocking on the
     * wrapper's monitor.
     */
    public boolean getMakeupImage(CImageBuffer source, CImageBuffer result, UIVenusPipelineSettings pipelineSettings) {
        return UIVenusJNI.CUIVenusPhoto_GetMakeupImage(this.nativePointer, this, CImageBuffer.getNativePointer(source), source, CImageBuffer.getNativePointer(result), result, UIVenusPipelineSettings.getNativePointer(pipelineSettings), pipelineSettings);
    }

    public int getNecklaceNaturalLookingModelAndTranslation(CImageBuffer image, UIFacePoint first, UIFacePoint second, UIFaceRect faceRect, UIFaceAlignmentData alignmentData, UITransform transform) {
        return UIVenusJNI.CUIVenusPhoto_GetNecklaceNaturalLookingModelAndTranslation(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIFacePoint.getNativePointer(first), first, UIFacePoint.getNativePointer(second), second, UIFaceRect.getNativePointer(faceRect), faceRect, UIFaceAlignmentData.getNativePointer(alignmentData), alignmentData, UITransform.getNativePointer(transform), transform);
    }

    public boolean getPoreDiffMask(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_GetPoreDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    public int getRecommendFoundation(UIColorVector colors) {
        return UIVenusJNI.CUIVenusPhoto_GetRecommendFoundation(this.nativePointer, this, UIColorVector.getNativePointer(colors), colors);
    }

    public boolean getRednessDiffMask(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_GetRednessDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    public boolean getUnevennessDiffMask(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_GetUnevennessDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    public int getWarpedWigModel(UIWarpedWigImageInfo warpedWigImageInfo, CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_GetWarpedWigModel(this.nativePointer, this, UIWarpedWigImageInfo.getNativePointer(warpedWigImageInfo), warpedWigImageInfo, CImageBuffer.getNativePointer(image), image);
    }

    public boolean getWrinkleDiffMask(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_GetWrinkleDiffMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    /**
     * Queries native state. Java caches nothing about the wig move.
     */
    public boolean isLocalMoveWigDone() {
        return UIVenusJNI.CUIVenusPhoto_IsLocalMoveWigDone(this.nativePointer, this);
    }

    /**
     * Reads the native load state on every call. The model paths set through setInternalModelPaths
     * are not tracked in Java.
     */
    public boolean isModelLoaded() {
        return UIVenusJNI.CUIVenusPhoto_IsModelLoaded(this.nativePointer, this);
    }

    public boolean loadWigOffsetData(String path) {
        return UIVenusJNI.CUIVenusPhoto_LoadWigOffsetData(this.nativePointer, this, path);
    }

    public int manualGetFaceAlignmentData(CImageBuffer image, UIFacePoint leftEye, UIFacePoint rightEye, UIFacePoint mouth, UIFaceAlignmentData alignmentData) {
        return UIVenusJNI.CUIVenusPhoto_ManualGetFaceAlignmentData(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIFacePoint.getNativePointer(leftEye), leftEye, UIFacePoint.getNativePointer(rightEye), rightEye, UIFacePoint.getNativePointer(mouth), mouth, UIFaceAlignmentData.getNativePointer(alignmentData), alignmentData);
    }

    public boolean projectAlignmentDataBackToSourceImage(CImageBuffer image, UIVenusPipelineSettings pipelineSettings, UIFaceBrow firstBrow, UIFaceBrow secondBrow) {
        return UIVenusJNI.CUIVenusPhoto_ProjectAlignmentDataBackToSourceImage(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, UIVenusPipelineSettings.getNativePointer(pipelineSettings), pipelineSettings, UIFaceBrow.getNativePointer(firstBrow), firstBrow, UIFaceBrow.getNativePointer(secondBrow), secondBrow);
    }

    /**
     * Reports the progress of getMakeupImage from native state. resetGetMakeupImageProgress clears
     * it on the native side.
     */
    public int queryGetMakeupImageProgress() {
        return UIVenusJNI.CUIVenusPhoto_QueryGetMakeupImageProgress(this.nativePointer, this);
    }

    /**
     * Unlike release(), this leaves nativePointer and owned unchanged, so later calls still pass
     * the same address.
     */
    public boolean releaseMakeupBuffer() {
        return UIVenusJNI.CUIVenusPhoto_ReleaseMakeupBuffer(this.nativePointer, this);
    }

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
     * All six parameters are Strings, so swapping two of them still compiles. The native side
     * receives them strictly in this position order.
     */
    public boolean setEmulationModelPaths(String wrinkle, String redness, String poreDetect, String ageSpot, String textureRemoval, String wrinkleRemoval) {
        return UIVenusJNI.CUIVenusPhoto_SetEmulationModelPaths(this.nativePointer, this, wrinkle, redness, poreDetect, ageSpot, textureRemoval, wrinkleRemoval);
    }

    public boolean setPeltaRelMask(CImageBuffer image) {
        return UIVenusJNI.CUIVenusPhoto_SetPeltaRelMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image);
    }

    /**
     * Same positional rule as setEmulationModelPaths: four String paths in fixed order, then the
     * aiTracking flag.
     */
    public int setInternalModelPaths(String detect, String align, String skinMap, String hairMask, boolean aiTracking) {
        return UIVenusJNI.CUIVenusPhoto_SetInternalModelPaths(this.nativePointer, this, detect, align, skinMap, hairMask, aiTracking);
    }

    /**
     * Begins the local warp sequence that continueWarpWigInLocal and endWarpWigInLocal follow.
     * This wrapper does nothing to enforce that order.
     */
    public int startWarpWigInLocal(UITransform transform, UIFacePoint point) {
        return UIVenusJNI.CUIVenusPhoto_StartWarpWigInLocal(this.nativePointer, this, UITransform.getNativePointer(transform), transform, UIFacePoint.getNativePointer(point), point);
    }

    /**
     * The ByteBuffer goes through as a Java object with no address-and-object pair. add and
     * brushSize are forwarded without checks.
     */
    public int updatePeltaRelMask(CImageBuffer image, ByteBuffer strokeMask, boolean add, int brushSize) {
        return UIVenusJNI.CUIVenusPhoto_UpdatePeltaRelMask(this.nativePointer, this, CImageBuffer.getNativePointer(image), image, strokeMask, add, brushSize);
    }

    /**
     * Garbage-collection fallback. It runs release(), which deletes only owned objects and is a
     * no-op after an explicit release.
     */
    @Override
    public void finalize() {
        release();
    }
}
