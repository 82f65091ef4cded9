/*
 * Holds the per-feature intensities and float values of a live look as plain public fields, each
 * with a getter and setter that read or write it directly. Three int vectors hold the per-layer
 * eyeshadow intensities and alphas and the face contour intensities. Their getters and setters go
 * through copy, so values move element by element and the caller's vector is never stored.
 * toString joins every field into one line, and dump sends that line to the Android debug log.
 */
package com.torletro.youcammakeup.jniproxy;

/**
 * The intensities of a live look, as the makeup engine balances them between neighbouring looks.
 */
public class UILookParameters {
    /**
     * Intensities are plain ints stored as given; no setter clamps or checks a range.
     */
    public int almeZaIntensity;
    public int blushIntensity;
    public int eyebrowIntensity;
    public int eyelashIntensity;
    public int eyelinerIntensity;
    /**
     * The two counts are kept apart from the vectors, so setting a count does not resize a vector,
     * and filling a vector does not change its count.
     */
    public int eyeshadowCount;
    public int faceContourCount;
    public int lipstickIntensity;
    public int peltaRelIntensity;
    public int skinTonerIntensity;
    /**
     * These float values are only stored and printed by toString; nothing here derives them from
     * the intensities.
     */
    public float valueAfterEyeshadow;
    public float valueAfterLipstick;
    public float valueAfterSkinToner;
    public float valueBeforeBlush;
    public float valueBeforeSkinToner;

    public UILookParameters() {
    }

    /**
     * Returns 0 for null, and otherwise the object's identity hash code, which stays the same for
     * the object's whole life.
     */
    public static long getNativePointer(UILookParameters obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public int getAlmeZaIntensity() {
        return almeZaIntensity;
    }

    public void setAlmeZaIntensity(int value) {
        almeZaIntensity = value;
    }

    public int getBlushIntensity() {
        return blushIntensity;
    }

    public void setBlushIntensity(int value) {
        blushIntensity = value;
    }

    public int getEyebrowIntensity() {
        return eyebrowIntensity;
    }

    public void setEyebrowIntensity(int value) {
        eyebrowIntensity = value;
    }

    public int getEyelashIntensity() {
        return eyelashIntensity;
    }

    public void setEyelashIntensity(int value) {
        eyelashIntensity = value;
    }

    public int getEyelinerIntensity() {
        return eyelinerIntensity;
    }

    public void setEyelinerIntensity(int value) {
        eyelinerIntensity = value;
    }

    public int getEyeshadowCount() {
        return eyeshadowCount;
    }

    public void setEyeshadowCount(int value) {
        eyeshadowCount = value;
    }

    public int getFaceContourCount() {
        return faceContourCount;
    }

    public void setFaceContourCount(int value) {
        faceContourCount = value;
    }

    public int getLipstickIntensity() {
        return lipstickIntensity;
    }

    public void setLipstickIntensity(int value) {
        lipstickIntensity = value;
    }

    public int getPeltaRelIntensity() {
        return peltaRelIntensity;
    }

    public void setPeltaRelIntensity(int value) {
        peltaRelIntensity = value;
    }

    public int getSkinTonerIntensity() {
        return skinTonerIntensity;
    }

    public void setSkinTonerIntensity(int value) {
        skinTonerIntensity = value;
    }

    public float getValueAfterEyeshadow() {
        return valueAfterEyeshadow;
    }

    public void setValueAfterEyeshadow(float value) {
        valueAfterEyeshadow = value;
    }

    public float getValueAfterLipstick() {
        return valueAfterLipstick;
    }

    public void setValueAfterLipstick(float value) {
        valueAfterLipstick = value;
    }

    public float getValueAfterSkinToner() {
        return valueAfterSkinToner;
    }

    public void setValueAfterSkinToner(float value) {
        valueAfterSkinToner = value;
    }

    public float getValueBeforeBlush() {
        return valueBeforeBlush;
    }

    public void setValueBeforeBlush(float value) {
        valueBeforeBlush = value;
    }

    public float getValueBeforeSkinToner() {
        return valueBeforeSkinToner;
    }

    public void setValueBeforeSkinToner(float value) {
        valueBeforeSkinToner = value;
    }

    /**
     * Final, so each instance keeps the same three vectors for life; only their contents change,
     * through the setters below.
     */
    public final UIIntVector eyeshadowIntensities = new UIIntVector();
    public final UIIntVector eyeshadowAlphas = new UIIntVector();
    public final UIIntVector faceContourIntensities = new UIIntVector();

    // The vector getters copy into the caller's vector, as the engine's out parameters do.
    public void getEyeshadowIntensities(UIIntVector out) {
        // out is cleared before it is filled, so anything it held is lost; a null out throws
        // NullPointerException.
        copy(eyeshadowIntensities, out);
    }

    public void setEyeshadowIntensities(UIIntVector in) {
        // The elements are copied, so later changes to in do not reach this object.
        copy(in, eyeshadowIntensities);
    }

    public void getEyeshadowAlphas(UIIntVector out) {
        copy(eyeshadowAlphas, out);
    }

    public void setEyeshadowAlphas(UIIntVector in) {
        copy(in, eyeshadowAlphas);
    }

    public void getFaceContourIntensities(UIIntVector out) {
        copy(faceContourIntensities, out);
    }

    public void setFaceContourIntensities(UIIntVector in) {
        copy(in, faceContourIntensities);
    }

    /**
     * Clears to, then appends from's elements by index in order, so to ends with exactly from's
     * values. The reserved capacity field of to is left as it was. UIRecommendFaceContour's copy
     * constructor uses this too.
     */
    public static void copy(UIIntVector from, UIIntVector to) {
        to.clear();
        for (int i = 0; i < from.size(); i++) {
            to.add(from.get(i));
        }
    }

    /**
     * Writes every value to the debug log.
     */
    public void dump() {
        // Logs at debug level under the tag UILookParameters, with the text built by toString.
        android.util.Log.d("UILookParameters", toString());
    }

    @Override
    public String toString() {
        // The vectors print through their item lists, so intensities of 40 and 60 show as [40,
        // 60].
        return "UILookParameters[eyebrow=" + eyebrowIntensity + ", almeZa=" + almeZaIntensity
                + ", eyeshadow=" + eyeshadowCount + " " + eyeshadowIntensities.items + " alphas " + eyeshadowAlphas.items
                + ", eyeliner=" + eyelinerIntensity + ", eyelash=" + eyelashIntensity + ", lipstick=" + lipstickIntensity
                + ", peltaRel=" + peltaRelIntensity + ", skinToner=" + skinTonerIntensity + ", blush=" + blushIntensity
                + ", faceContour=" + faceContourCount + " " + faceContourIntensities.items
                + ", afterEyeshadow=" + valueAfterEyeshadow + ", afterLipstick=" + valueAfterLipstick
                + ", beforeBlush=" + valueBeforeBlush + ", beforeSkinToner=" + valueBeforeSkinToner
                + ", afterSkinToner=" + valueAfterSkinToner + "]";
    }

    /**
     * Empty: every value is an ordinary Java field, so there is nothing to release, and the object
     * stays usable afterwards.
     */
    public void delete() {
    }
}
