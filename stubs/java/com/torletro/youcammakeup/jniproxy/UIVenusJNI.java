/*
 * Imitates, in plain Java, the static entry points that the live and photo engine wrappers call,
 * where a JNI binding hands each call to native code. Handles come from a shared counter, most
 * calls return success or zero without touching their arguments, model-version queries fill fixed
 * name lists, and face results are made up from image sizes. State passes between calls only
 * through the static fields: AnalyzeImage records the photo size that GetFaceInfos reads, and
 * TrackYUV420Biplanar records the upright frame size that GetFaceRectangle and the skin checks
 * read. Until a size has been recorded, those reads see no default face.
 */
package com.torletro.youcammakeup.jniproxy;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native makeup engine (libvenus) as its JNI binding class exposes it. There is no
 * native library here, so every entry point is plain Java: engine objects get a handle from a
 * counter, calls report success, model queries answer with fixed model names, nothing is detected
 * on a frame (no face, no hair, no kiss; a photo shows one face placed from its size, or those in photoFaces; the live tracker reports one face placed from the frame's size, or those in liveFaces), and the photo result is the input image unchanged. Only
 * the calls CUIVenusLive and CUIVenusPhoto make are here.
 */
public final class UIVenusJNI {

    private UIVenusJNI() {
    }

    public static final AtomicLong handles = new AtomicLong();

    /**
     * The faces on the photos the photo engine analyses, as a detector would report them. Without
     * the native detector there are none, unless a test says where the face of its photo is.
     */
    public static final java.util.List<UIFaceRect> photoFaces = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * With no face in photoFaces the photo engine reports one, as on a user's portrait: a square of
     * half the photo's shorter side in the middle of the photo last analysed. A test sets it false
     * to see no face.
     */
    public static volatile boolean photoFaceByDefault = true;
    private static volatile long analysedWidth;
    private static volatile long analysedHeight;

    /**
     * The faces a test puts before the live camera, as the tracker would report them on each frame
     * (else the default face below). While the tracker sees a face, the skin check sees a well-lit
     * frontal face filling the circle, and the skin analysis of a frame or a picture reports
     * skinReport: plain mid-range scores unless a test sets others, or null for none.
     */
    public static final java.util.List<UIFaceRect> liveFaces = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * With no face in liveFaces the tracker reports one, as a user before the camera: a square of
     * half the frame's shorter side in the middle of the (upright) frame last tracked. A test sets
     * it false to see no face.
     */
    public static volatile boolean liveFaceByDefault = true;
    private static volatile int trackedWidth;
    private static volatile int trackedHeight;
    public static volatile com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport skinReport = plainSkinReport();

    public static com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport plainSkinReport() {
        com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport plain = new com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport();
        plain.skin_age = 30;
        plain.total_score = 75;
        plain.spot_report = 72;
        plain.wrinkle_report = 78;
        plain.texture_report = 74;
        plain.dark_circle_report = 70;
        return plain;
    }

    private static boolean faceBeforeCamera() {
        return !liveFaces.isEmpty() || (liveFaceByDefault && trackedWidth > 0);
    }

    private static boolean reportSkin(Object check, Object report) {
        if (faceBeforeCamera() && check instanceof com.pf.makeupcam.camera.SkinCare.SkinCareCheckResult) {
            com.pf.makeupcam.camera.SkinCare.SkinCareCheckResult result = (com.pf.makeupcam.camera.SkinCare.SkinCareCheckResult) check;
            result.m_is_face_detected = true;
            result.m_lighting_quality = 3;
            result.m_face_frontal_quality = 2;
            result.m_face_area_quality = 3;
        }
        com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport found = skinReport;
        if (faceBeforeCamera() && found != null && report instanceof com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport) {
            com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport out = (com.pf.makeupcam.camera.SkinCare.SkinAnalysisReport) report;
            out.skin_age = found.skin_age;
            out.total_score = found.total_score;
            out.spot_report = found.spot_report;
            out.wrinkle_report = found.wrinkle_report;
            out.texture_report = found.texture_report;
            out.dark_circle_report = found.dark_circle_report;
        }
        return true;
    }

    // Size of the eye sample model image the engine works on.
    public static int SAMPLE_MODEL_IMAGE_WIDTH_get() {
        return 256;
    }

    public static int SAMPLE_MODEL_IMAGE_HEIGHT_get() {
        return 256;
    }

    public static long new_CUIVenusPhoto() {
        return handles.incrementAndGet();
    }

    public static long new_CUIVenusLive(long photoPtr, CUIVenusPhoto photo) {
        return handles.incrementAndGet();
    }

    public static void delete_CUIVenusPhoto(long ptr) {
    }

    public static void delete_CUIVenusLive(long ptr) {
    }

    public static void fill(UIFaceModelCacheVector vector, String... names) {
        if (vector == null) {
            return;
        }
        vector.clear();
        for (String name : names) {
            vector.add(name);
        }
    }

    public static boolean CUIVenusLive_GetAcneGeaAndCount(long ptr, CUIVenusLive self, int[] arg0) {
        return true;
    }

    public static boolean CUIVenusLive_SetEyebrowMatchOriginalThickness(long ptr, CUIVenusLive self, boolean arg0) {
        return true;
    }

    public static boolean CUIVenusLive_GetAcneRemovalImage(long ptr, CUIVenusLive self, int[] arg0, int[] arg1, int arg2, int arg3) {
        return true;
    }

    public static boolean CUIVenusLive_SetFaceDistortionModel(long ptr, CUIVenusLive self, Object arg0, byte[] arg1, int arg2) {
        return true;
    }

    public static int CUIVenusLive_GetMaxDetectedFaceCount() {
        return 1;
    }

    public static int CUIVenusLive_GetAutoWigLuminanceParameter(long ptr, CUIVenusLive self, long arg0Ptr, UIFaceRect arg0, long arg1Ptr, UIWigLuminance arg1) {
        return 0;
    }

    public static boolean CUIVenusLive_SetFaceSizeLowerBound(long ptr, CUIVenusLive self, int arg0) {
        return true;
    }

    public static boolean CUIVenusLive_GetBackgroundMetadata(long ptr, CUIVenusLive self, Object arg0) {
        return true;
    }

    public static boolean CUIVenusLive_SetPeltaRelParameter(long ptr, CUIVenusLive self, int[] arg0, int[] arg1, int[] arg2, int[] arg3, int[] arg4, int arg5, int arg6, float arg7, float arg8, float arg9, float arg10, int arg11) {
        return true;
    }

    public static boolean CUIVenusLive_GetBadLightingModelVersion(long ptr, CUIVenusLive self, long arg0Ptr, UIFaceModelCacheVector arg0) {
        fill(arg0, "lighting_back", "lighting_exposure", "lighting_uneven");
        return true;
    }

    public static int CUIVenusLive_SetInternalModelPaths(long ptr, CUIVenusLive self, String arg0, String arg1, String arg2, String arg3, String arg4, boolean arg5) {
        return 0;
    }

    public static boolean CUIVenusLive_GetBadLightingReport(long ptr, CUIVenusLive self, long arg0Ptr, VN_BadLightingReport arg0) {
        return true;
    }

    public static boolean CUIVenusLive_SetMakeupParameters(long ptr, CUIVenusLive self, boolean arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, int arg10, boolean arg11, boolean arg12, boolean[] arg13, int[] arg14, boolean[] arg15, Object[] arg16, boolean arg17, boolean arg18, boolean arg19, boolean arg20, boolean arg21, boolean arg22, boolean arg23, boolean arg24, boolean arg25, boolean arg26, boolean arg27, boolean arg28, boolean arg29, Object[] arg30, Object[] arg31, int[] arg32, int[] arg33, float[] arg34, Object[] arg35, int arg36) {
        return true;
    }

    public static boolean CUIVenusLive_GetAlmeZaModelParameters(long ptr, CUIVenusLive self, int arg0, int arg1, Object arg2, Object arg3, Object arg4) {
        return true;
    }

    public static boolean CUIVenusLive_SetMaxDetectedFaceNumber(long ptr, CUIVenusLive self, int arg0) {
        return true;
    }

    public static int CUIVenusLive_GetEyebrowOriginalColor(long ptr, CUIVenusLive self, long arg0Ptr, UIFaceRect arg0, long arg1Ptr, UIIntVector arg1) {
        return 0;
    }

    public static boolean CUIVenusLive_SetShadeFinderMode(long ptr, CUIVenusLive self, int arg0) {
        return true;
    }

    public static boolean CUIVenusLive_GetFaceAlignmentData(long ptr, CUIVenusLive self, Object arg0, Object arg1) {
        return true;
    }

    public static boolean CUIVenusLive_SetSkinCareFeatureColor(long ptr, CUIVenusLive self, long arg0Ptr, UIColorVector arg0) {
        return true;
    }

    public static boolean CUIVenusLive_GetFaceDistortionIntermediateSize(long ptr, CUIVenusLive self, Object arg0) {
        return true;
    }

    public static boolean CUIVenusLive_SetSkinCareParametersLive(long ptr, CUIVenusLive self, boolean arg0, boolean arg1, boolean arg2, boolean arg3) {
        return true;
    }

    public static boolean CUIVenusLive_GetFaceInfos(long ptr, CUIVenusLive self, Object arg0, int arg1) {
        return true;
    }

    public static void CUIVenusLive_SetSkinSmoothFilterStatus(long ptr, CUIVenusLive self, boolean arg0, float arg1) {
    }

    public static boolean CUIVenusLive_GetFaceRectangle(long ptr, CUIVenusLive self, Object[] arg0) {
        // Faces in liveFaces beyond the caller's array length are dropped, and any array slots
        // left unfilled keep whatever the caller put there.
        for (int i = 0; i < Math.min(arg0.length, liveFaces.size()); i++) {
            arg0[i] = new UIFaceRect(liveFaces.get(i));
        }
        if (liveFaces.isEmpty() && liveFaceByDefault && trackedWidth > 0 && arg0.length > 0) {
            int side = Math.min(trackedWidth, trackedHeight) / 2;
            UIFaceRect face = new UIFaceRect();
            face.setLeft((trackedWidth - side) / 2);
            face.setTop((trackedHeight - side) / 2);
            face.setRight((trackedWidth + side) / 2);
            face.setBottom((trackedHeight + side) / 2);
            arg0[0] = face;
        }
        return true;
    }

    public static boolean CUIVenusLive_SetStickerInfo(long ptr, CUIVenusLive self, Object[] arg0, Object[] arg1, Object[] arg2, Object[] arg3, Object[] arg4, Object[] arg5, Object[] arg6, Object[] arg7, int[] arg8, int[] arg9, int[] arg10, int[] arg11, int[] arg12, int[] arg13, int[] arg14, int arg15) {
        return true;
    }

    public static int CUIVenusLive_convertEyebrowModeToEngine(int arg0) {
        return arg0;
    }

    public static float CUIVenusLive_GetPeltaRelOmbreMappingRange(long ptr, CUIVenusLive self) {
        return 0f;
    }

    public static boolean CUIVenusLive_SetTrackingMode(long ptr, CUIVenusLive self, int arg0) {
        return true;
    }

    public static float CUIVenusLive_GetPeltaRelOmbreY(long ptr, CUIVenusLive self) {
        return 0f;
    }

    public static boolean CUIVenusLive_ShowSkinAnalysisResult(long ptr, CUIVenusLive self, int[] arg0, int arg1, int arg2, int arg3, Object arg4) {
        return true;
    }

    public static boolean CUIVenusLive_GetHeadPoseParameters(long ptr, CUIVenusLive self, int arg0, Object arg1) {
        return true;
    }

    public static boolean CUIVenusLive_StopDecodeApng(long ptr, CUIVenusLive self, int arg0) {
        return true;
    }

    public static int CUIVenusLive_GetInternalModelVersion(long ptr, CUIVenusLive self, long arg0Ptr, UIFaceModelCacheVector arg0) {
        fill(arg0, "venus_detect", "venus_align", "venus_skinmap", "venus_hairmask", "venus_background");
        return 0;
    }

    public static void CUIVenusLive_TrackYUV420Biplanar(long ptr, CUIVenusLive self, byte[] arg0, int arg1, int arg2, int arg3, boolean arg4, boolean arg5) {
        // Unlike a real tracker, which looks for faces in the frame's pixels, this ignores the
        // image bytes and keeps only the frame size, swapped when the rotation is 90 or 270
        // degrees. For example, a 640 by 480 frame at 90 degrees is stored as 480 by 640.
        // GetFaceRectangle then reports a square of side 240 with left 120, top 200, right 360 and
        // bottom 440.
        boolean turned = arg3 == 90 || arg3 == 270;
        trackedWidth = turned ? arg2 : arg1;
        trackedHeight = turned ? arg1 : arg2;
    }

    public static boolean CUIVenusLive_GetIrisRadius(long ptr, CUIVenusLive self, Object arg0, Object arg1, Object arg2) {
        return true;
    }

    public static boolean CUIVenusLive_Update3DEyeBrowTexture(long ptr, CUIVenusLive self, Object arg0, Object arg1) {
        // the brow's 3D texture is its template mask unchanged
        app.makeup.background.MaskBuffer in = (app.makeup.background.MaskBuffer) arg0, out = (app.makeup.background.MaskBuffer) arg1;
        out.width = in.width;
        out.height = in.height;
        out.stride = in.stride;
        out.data = in.data;
        return true;
    }

    public static int CUIVenusLive_GetLiveLookParameters(long ptr, CUIVenusLive self, long arg0Ptr, UILookParameters arg0, int arg1, long arg2Ptr, UILookParameters arg2) {
        // As in the photo engine, the parameters come back unchanged.
        return CUIVenusPhoto_GetLookParameters(ptr, null, arg0Ptr, arg0, arg1, arg2Ptr, arg2);
    }

    public static boolean CUIVenusLive_UpdateBlush3DTexture(long ptr, CUIVenusLive self, int arg0, int arg1, byte[] arg2, byte[] arg3, byte[] arg4) {
        return true;
    }

    public static boolean CUIVenusLive_GetMakeupMetadata(long ptr, CUIVenusLive self, Object[] arg0, Object[] arg1, Object[] arg2, Object[] arg3, Object[] arg4, Object[] arg5, Object[] arg6, Object[] arg7, Object[] arg8, Object[] arg9, Object[] arg10, Object[] arg11, Object[] arg12, Object[] arg13, Object[] arg14, Object[] arg15, Object[] arg16, Object[] arg17, Object[] arg18, Object[] arg19, Object[] arg20, Object[] arg21, Object[] arg22, boolean[] arg23) {
        return true;
    }

    public static boolean CUIVenusLive_UpdateFaceArtAndTattooTexture(long ptr, CUIVenusLive self, Object[] arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) {
        return true;
    }

    public static boolean CUIVenusLive_GetNextApngImage(long ptr, CUIVenusLive self, int arg0, Object arg1, int arg2, int arg3, Object arg4, Object arg5, Object arg6) {
        return true;
    }

    public static boolean CUIVenusLive_GetShadeFinderData(long ptr, CUIVenusLive self, Object arg0) {
        return true;
    }

    public static boolean CUIVenusLive_GetShadeFinderNeighborShade(long ptr, CUIVenusLive self, int[] arg0, int arg1, Object arg2) {
        return true;
    }

    public static boolean CUIVenusLive_GetShadeFinderShadeMatching(long ptr, CUIVenusLive self, int arg0, int[] arg1, Object[] arg2) {
        return true;
    }

    public static boolean CUIVenusLive_GetSkinAnalysisAlpha(long ptr, CUIVenusLive self, int[] arg0, int arg1, int arg2, int arg3, Object arg4) {
        return true;
    }

    public static boolean CUIVenusLive_GetSkinAnalysisReport(long ptr, CUIVenusLive self, int[] arg0, int arg1, int arg2, int arg3, Object arg4, boolean arg5, Object arg6, long arg7Ptr, UIFaceAlignmentData arg7) {
        return reportSkin(arg6, arg4);
    }

    public static boolean CUIVenusLive_GetSkinCareCheckResult(long ptr, CUIVenusLive self, Object arg0) {
        return reportSkin(arg0, null);
    }

    public static boolean CUIVenusLive_GetSkinCareData(long ptr, CUIVenusLive self, Object arg0) {
        return reportSkin(null, arg0);
    }

    public static boolean CUIVenusLive_GetSmoothedInfo(long ptr, CUIVenusLive self, int arg0, Object arg1, Object arg2) {
        return true;
    }

    public static boolean CUIVenusLive_InitFaceDistortionModelCommonInfo(long ptr, CUIVenusLive self, int arg0, int arg1) {
        return true;
    }

    public static boolean CUIVenusLive_InitialAlmeZaModelCommonInfo(long ptr, CUIVenusLive self, int arg0, int arg1) {
        return true;
    }

    public static void CUIVenusLive_InitialEyeModelCommonInfo(long ptr, CUIVenusLive self, Object[] arg0, int arg1, int arg2) {
    }

    public static boolean CUIVenusLive_InitializeFaceContour(long ptr, CUIVenusLive self, Object arg0, Object arg1, Object arg2, Object arg3) {
        // The highlight and contour masks come back as they went in (no face to fit them to).
        if (arg0 instanceof com.pf.makeupcam.camera.FaceContourProfile && arg2 instanceof com.pf.makeupcam.camera.FaceContourProfile) {
            ((com.pf.makeupcam.camera.FaceContourProfile) arg2).set((com.pf.makeupcam.camera.FaceContourProfile) arg0);
        }
        if (arg1 instanceof com.pf.makeupcam.camera.FaceContourProfile && arg3 instanceof com.pf.makeupcam.camera.FaceContourProfile) {
            ((com.pf.makeupcam.camera.FaceContourProfile) arg3).set((com.pf.makeupcam.camera.FaceContourProfile) arg1);
        }
        return true;
    }

    public static boolean CUIVenusLive_IsHairDetected(long ptr, CUIVenusLive self) {
        return false;
    }

    public static boolean CUIVenusLive_IsKissDetected(long ptr, CUIVenusLive self) {
        return false;
    }

    public static boolean CUIVenusLive_IsModelLoaded(long ptr, CUIVenusLive self) {
        return true;
    }

    public static boolean CUIVenusLive_LoadEarringModel(long ptr, CUIVenusLive self, String arg0, String arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, boolean arg9) {
        return true;
    }

    public static boolean CUIVenusLive_LoadObject3DHDR(long ptr, CUIVenusLive self, String arg0, Object arg1) {
        return true;
    }

    public static boolean CUIVenusLive_LoadObject3DModel(long ptr, CUIVenusLive self, String arg0, String arg1, Object arg2, boolean arg3, boolean arg4, Object arg5) {
        return true;
    }

    public static boolean CUIVenusLive_PreprocessAlmeZaModel(long ptr, CUIVenusLive self, int[] arg0, byte[] arg1, Object[] arg2, int[] arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9) {
        return true;
    }

    public static boolean CUIVenusLive_PreprocessEyelashModel(long ptr, CUIVenusLive self, byte[] arg0, Object[] arg1, int arg2, int arg3, int arg4, int arg5) {
        return true;
    }

    public static boolean CUIVenusLive_PreprocessEyelinerModel(long ptr, CUIVenusLive self, byte[] arg0, Object[] arg1, int arg2, int arg3, int arg4, int arg5) {
        return true;
    }

    public static boolean CUIVenusLive_PreprocessEyeshadowModel(long ptr, CUIVenusLive self, int[] arg0, Object[] arg1, int[] arg2, int[] arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int[] arg9, int arg10, byte[] arg11, byte[] arg12) {
        return true;
    }

    public static boolean CUIVenusLive_ReleaseInternalModel(long ptr, CUIVenusLive self) {
        return true;
    }

    public static boolean CUIVenusLive_ReleaseSkinAnalysisBuffer(long ptr, CUIVenusLive self) {
        return true;
    }

    public static boolean CUIVenusLive_ResetApngDecoder(long ptr, CUIVenusLive self, int arg0) {
        return true;
    }

    public static boolean CUIVenusLive_SetBadLightingDetectionEnabled(long ptr, CUIVenusLive self, boolean arg0) {
        return true;
    }

    public static boolean CUIVenusLive_SetBadLightingModelPath(long ptr, CUIVenusLive self, String arg0, String arg1, String arg2) {
        return true;
    }

    public static boolean CUIVenusLive_AnalyzeLiveImage(long ptr, CUIVenusLive self, Object arg0, Object arg1, boolean arg2, int arg3, int arg4, int arg5, int[] arg6, Object arg7, boolean arg8, Object arg9, Object arg10, float arg11, float arg12, boolean arg13, Object arg14, Object arg15, boolean arg16) {
        return true;
    }

    public static boolean CUIVenusLive_SetClassicLipstick(long ptr, CUIVenusLive self, Object arg0, int arg1, int arg2, Object[] arg3, boolean arg4, int arg5, int arg6, long arg7Ptr, UIShimmer arg7) {
        return true;
    }

    public static boolean CUIVenusLive_AsyncDecodeApng(long ptr, CUIVenusLive self, int arg0, String arg1, boolean arg2, Object arg3, Object arg4) {
        return true;
    }

    public static boolean CUIVenusLive_SetEnableEyebrowGoldenRatio(long ptr, CUIVenusLive self, boolean arg0) {
        return true;
    }

    public static boolean CUIVenusLive_AutoDetectAcneLive(long ptr, CUIVenusLive self, int[] arg0, int[] arg1, int arg2, int arg3, Object arg4) {
        return true;
    }

    public static boolean CUIVenusLive_SetEventInfo(long ptr, CUIVenusLive self, int arg0, int arg1) {
        return true;
    }

    public static boolean CUIVenusLive_DetectOpenMouth(long ptr, CUIVenusLive self, long arg0Ptr, UIFaceRect arg0) {
        return true;
    }

    public static boolean CUIVenusLive_SetAlmeZaSize(long ptr, CUIVenusLive self, int arg0, int arg1) {
        return true;
    }

    public static int CUIVenusPhoto_AnalyzeImage(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        analysedWidth = cImageBuffer.getWidth();
        analysedHeight = cImageBuffer.getHeight();
        return 0;
    }

    public static boolean CUIVenusPhoto_DeleteFaceInfo(long ptr, CUIVenusPhoto self, long uIFaceRectPtr, UIFaceRect uIFaceRect) {
        return true;
    }

    public static boolean CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_1(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIFaceRectPtr, UIFaceRect uIFaceRect, boolean z) {
        return true;
    }

    public static boolean CUIVenusPhoto_DeepDetectPeltaRelMask__SWIG_0(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIFaceRectVectorPtr, UIFaceRectVector uIFaceRectVector, int i, boolean z) {
        return true;
    }

    public static void CUIVenusPhoto_FlipWig(long ptr, CUIVenusPhoto self, boolean z) {
    }

    public static int CUIVenusPhoto_GeneratePeltaRelThumbnail(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIColorPtr, UIColor uIColor, int uIPeltaRelMode) {
        return 0;
    }

    public static boolean CUIVenusPhoto_DetectOpenMouth(long ptr, CUIVenusPhoto self, long uIFaceRectPtr, UIFaceRect uIFaceRect) {
        return true;
    }

    public static boolean CUIVenusPhoto_DilateMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, int i) {
        return true;
    }

    public static boolean CUIVenusPhoto_DumpWigOffsetData(long ptr, CUIVenusPhoto self, String str) {
        return true;
    }

    public static int CUIVenusPhoto_ChangeWigColor(long ptr, CUIVenusPhoto self, long uIWigColorPtr, UIWigColor uIWigColor, float f) {
        return 0;
    }

    public static int CUIVenusPhoto_ContinueWarpWigInLocal(long ptr, CUIVenusPhoto self, long uIFacePointPtr, UIFacePoint uIFacePoint) {
        return 0;
    }

    public static boolean CUIVenusPhoto_AnalyzeSampleImage(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIFaceAlignmentDataPtr, UIFaceAlignmentData uIFaceAlignmentData, long uIEyebrow3dEditPointsPtr, UIEyebrow3dEditPoints uIEyebrow3dEditPoints, long uIEyebrow3dEditPoints2Ptr, UIEyebrow3dEditPoints uIEyebrow3dEditPoints2, float f, float f2) {
        return true;
    }

    public static int CUIVenusPhoto_EndWarpWigInLocal(long ptr, CUIVenusPhoto self, long uIWarpedWigImageInfoPtr, UIWarpedWigImageInfo uIWarpedWigImageInfo, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return 0;
    }

    public static boolean CUIVenusPhoto_GetConcealerDiffMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return true;
    }

    public static int CUIVenusPhoto_GetAutoWigLuminanceParameter(long ptr, CUIVenusPhoto self, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIWigLuminancePtr, UIWigLuminance uIWigLuminance) {
        return 0;
    }

    public static float CUIVenusPhoto_GetInferenceFPS(long ptr, CUIVenusPhoto self) {
        return 0f;
    }

    public static boolean CUIVenusPhoto_GetEmulationModelVersion(long ptr, CUIVenusPhoto self, long uIFaceModelCacheVectorPtr, UIFaceModelCacheVector uIFaceModelCacheVector) {
        fill(uIFaceModelCacheVector, "skin_wrinkle", "skin_redness", "skin_pore", "skin_age_spot", "skin_texture", "skin_wrinkle_removal");
        return true;
    }

    public static int CUIVenusPhoto_GetEyebrowOriginalColor(long ptr, CUIVenusPhoto self, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIIntVectorPtr, UIIntVector uIIntVector) {
        return 0;
    }

    public static boolean CUIVenusPhoto_GetEyebrow3DEditPoints(long ptr, CUIVenusPhoto self, long uIEyebrow3dEditPointsPtr, UIEyebrow3dEditPoints uIEyebrow3dEditPoints, long uIEyebrow3dEditPoints2Ptr, UIEyebrow3dEditPoints uIEyebrow3dEditPoints2) {
        return true;
    }

    public static int CUIVenusPhoto_GetEyewearNaturalLookingModelAndTranslation(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIFacePointPtr, UIFacePoint uIFacePoint, long uIFacePoint2Ptr, UIFacePoint uIFacePoint2, int i, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIFaceAlignmentDataPtr, UIFaceAlignmentData uIFaceAlignmentData, long uITransformPtr, UITransform uITransform) {
        return 0;
    }

    public static int CUIVenusPhoto_GetIrisRadius(long ptr, CUIVenusPhoto self, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIIrisRadiusPtr, UIIrisRadius uIIrisRadius, long uIIrisRadius2Ptr, UIIrisRadius uIIrisRadius2) {
        return 0;
    }

    public static int CUIVenusPhoto_GetRecommendFaceContour(long ptr, CUIVenusPhoto self, String str, long uIIntPointPtr, UIIntPoint uIIntPoint, int i, long uIColorVectorPtr, UIColorVector uIColorVector, long uIRecommendFaceContourPtr, UIRecommendFaceContour uIRecommendFaceContour) {
        return 0;
    }

    public static int CUIVenusPhoto_GetRecommendFaceContourPalette(long ptr, CUIVenusPhoto self, int i, long uIColorVectorPtr, UIColorVector uIColorVector, long uIIntVectorPtr, UIIntVector uIIntVector, long uIIntVector2Ptr, UIIntVector uIIntVector2) {
        return 0;
    }

    public static boolean CUIVenusPhoto_GetDarkCircleDiffMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return true;
    }

    public static int CUIVenusPhoto_GetEarringNaturalLookingModelAndTranslation(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIFacePointPtr, UIFacePoint uIFacePoint, long uIFacePoint2Ptr, UIFacePoint uIFacePoint2, long uIFacePoint3Ptr, UIFacePoint uIFacePoint3, long uIFacePoint4Ptr, UIFacePoint uIFacePoint4, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIFaceAlignmentDataPtr, UIFaceAlignmentData uIFaceAlignmentData, long uITransformPtr, UITransform uITransform, long uITransform2Ptr, UITransform uITransform2) {
        return 0;
    }

    public static int CUIVenusPhoto_GetInternalModelVersion(long ptr, CUIVenusPhoto self, long uIFaceModelCacheVectorPtr, UIFaceModelCacheVector uIFaceModelCacheVector) {
        fill(uIFaceModelCacheVector, "venus_detect", "venus_align", "venus_skinmap", "venus_hairmask");
        return 0;
    }

    public static int CUIVenusPhoto_GetFaceAlignmentData(long ptr, CUIVenusPhoto self, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIFaceAlignmentDataPtr, UIFaceAlignmentData uIFaceAlignmentData) {
        return 0;
    }

    public static boolean CUIVenusPhoto_GetFaceAlignmentDataForSticker(long ptr, CUIVenusPhoto self, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIMakeupLiveFaceAlignDataPtr, UIMakeupLiveFaceAlignData uIMakeupLiveFaceAlignData) {
        return true;
    }

    public static int CUIVenusPhoto_GetFaceInfos(long ptr, CUIVenusPhoto self, int i, long uIFaceRectVectorPtr, UIFaceRectVector uIFaceRectVector) {
        // Without the native detector: the faces a test placed on its photo, else the default one.
        for (UIFaceRect face : photoFaces) {
            uIFaceRectVector.add(new UIFaceRect(face));
        }
        // Where a detector would find faces in the pixels, this works from the size alone. A 1000
        // by 800 photo gives side 400 and the face 300, 200, 700, 600. The requested count i only
        // gates this default face (any value above zero allows it), while every face in photoFaces
        // is added whatever i is.
        if (photoFaces.isEmpty() && photoFaceByDefault && analysedWidth > 0 && analysedHeight > 0 && i > 0) {
            long side = Math.min(analysedWidth, analysedHeight) / 2;
            UIFaceRect face = new UIFaceRect();
            face.setLeft((int) ((analysedWidth - side) / 2));
            face.setTop((int) ((analysedHeight - side) / 2));
            face.setRight((int) ((analysedWidth + side) / 2));
            face.setBottom((int) ((analysedHeight + side) / 2));
            uIFaceRectVector.add(face);
        }
        return 0;
    }

    public static boolean CUIVenusPhoto_GetPeltaRelMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return true;
    }

    public static int CUIVenusPhoto_GetHatNaturalLookingModelAndTranslation(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIFacePointPtr, UIFacePoint uIFacePoint, long uIFacePoint2Ptr, UIFacePoint uIFacePoint2, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIFaceAlignmentDataPtr, UIFaceAlignmentData uIFaceAlignmentData, long uITransformPtr, UITransform uITransform) {
        return 0;
    }

    public static boolean CUIVenusPhoto_GetEyeBagDiffMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return true;
    }

    public static int CUIVenusPhoto_GetVellezoNaturalLookingModelAndTranslation(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIFacePointPtr, UIFacePoint uIFacePoint, long uIFacePoint2Ptr, UIFacePoint uIFacePoint2, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIFaceAlignmentDataPtr, UIFaceAlignmentData uIFaceAlignmentData, long uITransformPtr, UITransform uITransform) {
        return 0;
    }

    public static int CUIVenusPhoto_GetLookParameters(long ptr, CUIVenusPhoto self, long uILookParametersPtr, UILookParameters uILookParameters, int i, long uILookParameters2Ptr, UILookParameters uILookParameters2) {
        // Without the engine's intensity curves the parameters come back unchanged.
        for (java.lang.reflect.Field field : UILookParameters.class.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                try {
                    if (java.lang.reflect.Modifier.isFinal(field.getModifiers()) && field.getType() == UIIntVector.class) {
                        UILookParameters.copy((UIIntVector) field.get(uILookParameters), (UIIntVector) field.get(uILookParameters2));
                        continue;
                    }
                    field.set(uILookParameters2, field.get(uILookParameters));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return 0;
    }

    public static boolean CUIVenusPhoto_GetMakeupImage(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long cImageBuffer2Ptr, CImageBuffer cImageBuffer2, long uIVenusPipelineSettingsPtr, UIVenusPipelineSettings uIVenusPipelineSettings) {
        // The makeup result is the source image unchanged.
        CImageBuffer.copy(cImageBuffer, cImageBuffer2, null);
        return true;
    }

    public static int CUIVenusPhoto_GetNecklaceNaturalLookingModelAndTranslation(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIFacePointPtr, UIFacePoint uIFacePoint, long uIFacePoint2Ptr, UIFacePoint uIFacePoint2, long uIFaceRectPtr, UIFaceRect uIFaceRect, long uIFaceAlignmentDataPtr, UIFaceAlignmentData uIFaceAlignmentData, long uITransformPtr, UITransform uITransform) {
        return 0;
    }

    public static boolean CUIVenusPhoto_GetPoreDiffMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return true;
    }

    public static int CUIVenusPhoto_GetRecommendFoundation(long ptr, CUIVenusPhoto self, long uIColorVectorPtr, UIColorVector uIColorVector) {
        return 0;
    }

    public static boolean CUIVenusPhoto_GetRednessDiffMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return true;
    }

    public static boolean CUIVenusPhoto_GetUnevennessDiffMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return true;
    }

    public static int CUIVenusPhoto_GetWarpedWigModel(long ptr, CUIVenusPhoto self, long uIWarpedWigImageInfoPtr, UIWarpedWigImageInfo uIWarpedWigImageInfo, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return 0;
    }

    public static boolean CUIVenusPhoto_GetWrinkleDiffMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return true;
    }

    public static boolean CUIVenusPhoto_IsLocalMoveWigDone(long ptr, CUIVenusPhoto self) {
        return true;
    }

    public static boolean CUIVenusPhoto_IsModelLoaded(long ptr, CUIVenusPhoto self) {
        return true;
    }

    public static boolean CUIVenusPhoto_LoadWigOffsetData(long ptr, CUIVenusPhoto self, String str) {
        return true;
    }

    public static int CUIVenusPhoto_ManualGetFaceAlignmentData(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIFacePointPtr, UIFacePoint uIFacePoint, long uIFacePoint2Ptr, UIFacePoint uIFacePoint2, long uIFacePoint3Ptr, UIFacePoint uIFacePoint3, long uIFaceAlignmentDataPtr, UIFaceAlignmentData uIFaceAlignmentData) {
        return 0;
    }

    public static boolean CUIVenusPhoto_ProjectAlignmentDataBackToSourceImage(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, long uIVenusPipelineSettingsPtr, UIVenusPipelineSettings uIVenusPipelineSettings, long uIFaceBrowPtr, UIFaceBrow uIFaceBrow, long uIFaceBrow2Ptr, UIFaceBrow uIFaceBrow2) {
        return true;
    }

    public static int CUIVenusPhoto_QueryGetMakeupImageProgress(long ptr, CUIVenusPhoto self) {
        // GetMakeupImage finishes within its call, so progress is always complete.
        return 100;
    }

    public static boolean CUIVenusPhoto_ReleaseMakeupBuffer(long ptr, CUIVenusPhoto self) {
        return true;
    }

    public static void CUIVenusPhoto_ReleaseWigOffsetData(long ptr, CUIVenusPhoto self) {
    }

    public static boolean CUIVenusPhoto_ResetGetMakeupImageProgress(long ptr, CUIVenusPhoto self) {
        return true;
    }

    public static void CUIVenusPhoto_ResetWarpWig(long ptr, CUIVenusPhoto self) {
    }

    public static boolean CUIVenusPhoto_SetEmulationModelPaths(long ptr, CUIVenusPhoto self, String str, String str2, String str3, String str4, String str5, String str6) {
        return true;
    }

    public static boolean CUIVenusPhoto_SetPeltaRelMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer) {
        return true;
    }

    public static int CUIVenusPhoto_SetInternalModelPaths(long ptr, CUIVenusPhoto self, String str, String str2, String str3, String str4, boolean z) {
        return 0;
    }

    public static int CUIVenusPhoto_StartWarpWigInLocal(long ptr, CUIVenusPhoto self, long uITransformPtr, UITransform uITransform, long uIFacePointPtr, UIFacePoint uIFacePoint) {
        return 0;
    }

    public static int CUIVenusPhoto_UpdatePeltaRelMask(long ptr, CUIVenusPhoto self, long cImageBufferPtr, CImageBuffer cImageBuffer, ByteBuffer byteBuffer, boolean z, int i) {
        return 0;
    }
}
