/*
 * Picks a crop rectangle around a detected face and copies that region into a new bitmap of the
 * same size. cropFaceImage chooses a target aspect ratio and calls computeCropRect. That method
 * may first enlarge the face box within the source bounds, then hands the box to fitRectAdjusted
 * or fitRectSimple depending on existSwitchFace. Both fitting methods move toward the target ratio
 * either by resizing the width around the box's centre or by moving only the bottom edge, so the
 * top edge never moves.
 */
package app.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

public class FaceImageHelper {
    // Optionally enlarges the face rect, then adjusts it toward the destination aspect ratio.
    public static Rect computeCropRect(Rect faceRect, int destWidth, int destHeight, int srcWidth, int srcHeight, boolean bEnlargeFaceArea, boolean existSwitchFace) {
        Rect newfaceRect = new Rect(faceRect);
        if (bEnlargeFaceArea) {
            // Widens the box by a quarter of its width on each side and raises its top by half its
            // height, using integer division, then clamps it to the source. For example, face
            // (100,100,200,200) becomes (75,50,225,200).
            int left = faceRect.left - faceRect.width() / 4;
            int right = faceRect.right + faceRect.width() / 4;
            int top = faceRect.top - faceRect.height() / 2;
            int bottom = faceRect.bottom;
            newfaceRect.left = left > 0 ? left : 0;
            newfaceRect.right = right < srcWidth ? right : srcWidth;
            newfaceRect.top = top > 0 ? top : 0;
            newfaceRect.bottom = bottom < srcHeight ? bottom : srcHeight;
        }
        int newFaceWidth = newfaceRect.right - newfaceRect.left;
        int newFaceHeight = newfaceRect.bottom - newfaceRect.top;
        // Target width over height; for example, 172/211 ≈ 0.815 and 211/211 = 1.0.
        float widge2Vhide = (float) destWidth / (float) destHeight;
        float faceW2H = (float) newFaceWidth / (float) newFaceHeight;
        if (existSwitchFace) {
            return fitRectAdjusted(newfaceRect, srcWidth, srcHeight, widge2Vhide, faceW2H, newFaceWidth, newFaceHeight);
        } else {
            return fitRectSimple(newfaceRect, srcWidth, srcHeight, widge2Vhide, faceW2H, newFaceWidth, newFaceHeight);
        }
    }

    /**
     * The first branch covers a box narrower than the target, or a landscape box with a portrait
     * target. It computes a new width from the height; if left + newWidth fits inside maxWidth,
     * the width changes around the old centre. For example, a 150x200 box at 0.815 gets newWidth
     * 163 and left shifts by (int)(-6.5) = -6. If it does not fit, the left edge moves to right -
     * newWidth only when that stays at or above 0 and widens the box; otherwise the height is set
     * from the width. The second branch extends the bottom only if that grows the box and stays
     * above maxHeight; otherwise it narrows the width around the centre.
     */
    public static Rect fitRectAdjusted(Rect rectForRatio, int maxWidth, int maxHeight, float widge2Vhide, float faceW2H, int faceW, int faceH) {
        Rect input = new Rect(rectForRatio);
        if ((faceW2H <= widge2Vhide) || ((faceW2H > widge2Vhide) && (faceW2H > 1.0f) && (widge2Vhide < 1.0f))) {
            int newWidth = (int) (faceH * widge2Vhide);
            int newHeight = (int) (faceW / widge2Vhide);
            if (input.left + newWidth < maxWidth) {
                input.left += (int) ((faceW - newWidth) / 2.0);
                input.right = input.left + newWidth;
            } else {
                if (input.right - newWidth >= 0 && (input.right - newWidth < input.left)) {
                    input.left = input.right - newWidth;
                } else {
                    input.bottom = input.top + newHeight;
                }
            }
        } else if (faceW2H > widge2Vhide) {
            int newHeight = (int) (faceW / widge2Vhide);
            int newWidth = (int) (faceH * widge2Vhide);
            if (input.top + newHeight < maxHeight && (input.top + newHeight > input.bottom)) {
                input.bottom = input.top + newHeight;
            } else {
                input.left += (int) ((faceW - newWidth) / 2.0);
                input.right = input.left + newWidth;
            }
        }
        return input;
    }

    /**
     * Follows the same branch choice as fitRectAdjusted, but without the right-edge fallback or
     * the check that the height grows. For example, a 200x150 box with a 1.0 target takes the
     * second branch: the bottom becomes top + 200 if that is below maxHeight, otherwise the width
     * becomes 150 and left moves right by 25.
     */
    public static Rect fitRectSimple(Rect rectForRatio, int maxWidth, int maxHeight, float widge2Vhide, float faceW2H, int faceW, int faceH) {
        Rect input = new Rect(rectForRatio);
        if ((faceW2H <= widge2Vhide) || ((faceW2H > widge2Vhide) && (faceW2H > 1.0f) && (widge2Vhide < 1.0f))) {
            int newWidth = (int) (faceH * widge2Vhide);
            if (input.left + newWidth < maxWidth) {
                input.left += (int) ((faceW - newWidth) / 2.0);
                input.right = input.left + newWidth;
            } else {
                input.bottom = input.top + (int) (faceW / widge2Vhide);
            }
        } else if (faceW2H > widge2Vhide) {
            int newWidth = (int) (faceH * widge2Vhide);
            if (input.top + (int) (faceW / widge2Vhide) < maxHeight) {
                input.bottom = input.top + (int) (faceW / widge2Vhide);
            } else {
                input.left += (int) ((faceW - newWidth) / 2.0);
                input.right = input.left + newWidth;
            }
        }
        return input;

    }

    public static Bitmap cropFaceImage(Bitmap srcBitmap, Rect faceRect, UIImageOrientation imageOrientation, boolean bEnlargeFaceArea, boolean bReturnLargeBmp,
            boolean existSwitchFace) {
        Log.debug("FaceImageHelper", " getFaceImage with faceRect " + faceRect + " source width " + srcBitmap.getWidth() + " height " + srcBitmap.getHeight()
                + " bEnlargeFaceArea " + bEnlargeFaceArea);
        Rect realFaceRect;
        if (bReturnLargeBmp) {
            // Only the ratio of these sizes is used: square when a large bitmap is requested,
            // otherwise 172:211 portrait. The output size comes from the crop rectangle, not from
            // these numbers.
            realFaceRect = computeCropRect(faceRect, 211, 211, srcBitmap.getWidth(), srcBitmap.getHeight(), bEnlargeFaceArea, existSwitchFace);
        } else {
            realFaceRect = computeCropRect(faceRect, 172, 211, srcBitmap.getWidth(), srcBitmap.getHeight(), bEnlargeFaceArea, existSwitchFace);
        }
        int newFaceWidth = realFaceRect.right - realFaceRect.left;
        int newFaceHeight = realFaceRect.bottom - realFaceRect.top;
        RectF dstRect = new RectF(0, 0, newFaceWidth, newFaceHeight);
        Canvas canvas = new Canvas();
        // The destination is exactly the crop size with the source's config, so drawBitmap copies
        // the region pixel for pixel without scaling.
        Bitmap dstBitmap = Bitmaps.createBitmap(newFaceWidth, newFaceHeight, srcBitmap.getConfig());
        canvas.setBitmap(dstBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(srcBitmap, realFaceRect, dstRect, paint);
        return dstBitmap;
    }

    public static Bitmap cropFaceImageNoFlag(Bitmap srcBitmap, Rect faceRect, UIImageOrientation imageOrientation, boolean bEnlargeFaceArea, boolean bReturnLargeBmp) {
        // Passing false always selects fitRectSimple.
        return cropFaceImage(srcBitmap, faceRect, imageOrientation, bEnlargeFaceArea, bReturnLargeBmp, false);
    }

}
