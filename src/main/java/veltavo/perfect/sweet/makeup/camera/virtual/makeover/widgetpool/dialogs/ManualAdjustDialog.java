/*
 * Lets the user mark both eyes and the mouth on a photo by dragging three icons, then turns those
 * points into face data through the native photo engine. The caller must set the bitmap, listener
 * and face index before the dialog is created: onCreate sizes the marker overlay from the bitmap,
 * and the buttons call the listener. The nested overlay both draws the icons over the pan-zoom
 * view and handles its touches. It keeps each marker's anchor, which buildFaceData reads later.
 * Apply builds the face data and hands it to the listener, cancel only notifies the listener, and
 * both then dismiss the dialog.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import ad.dialog.BaseDialog;
import app.dialogs.ManualAdjustInfoDialog;
import app.util.BitmapUtils;
import app.util.ViewThrottler;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;

import com.torletro.youcammakeup.jniproxy.CUIVenusPhoto;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFacePoint;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIFaceRectVector;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UIIrisRadius;
import com.torletro.youcammakeup.jniproxy.UIWigLuminance;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youperfect.kernelctrl.TordeDex;
import com.pf.common.utility.Log;

import face.FaceData;

import geometry.ImagePoint;

import java.lang.ref.WeakReference;

import widget.panzoomview.BaseImageView;
import widget.panzoomview.PanZoomView;
import widget.panzoomview.ViewSetting;

public class ManualAdjustDialog extends BaseDialog
{
    public Bitmap bitmap;
    public ResultListener listener;
    /**
     * Passed to getFaceInfos as faceIndex + 1, and only the last rect that call returns is used.
     */
    public int faceIndex;
    public PanZoomView panZoomView;
    /**
     * Null until onCreate builds it; buildFaceData reads the marker anchors from it.
     */
    public FaceMarkerOverlay overlay;

    /**
     * Notifies the listener before dismissing; with no listener set, the click throws a
     * NullPointerException.
     */
    public final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.debug("ManualAdjustDialog", "click cancel button, isModelLoaded: " + VenusHelper.getInstance().isModelLoaded());
            listener.onCancel();
            dismiss();
        }
    };

    public final View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.debug("ManualAdjustDialog", "click apply button, isModelLoaded: " + VenusHelper.getInstance().isModelLoaded());
            // The flag is set before the data is built, so it stays set even when buildFaceData
            // returns early with partial data.
            EditViewActivity.setFaceManuallyAdjusted(true);
            listener.onApply(buildFaceData());
            dismiss();
        }
    };

    public final View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the help dialog on the host activity and leaves this dialog open.
            new ManualAdjustInfoDialog(getHostActivity()).show();
        }
    };

    public ManualAdjustDialog(Activity context)
    {
        super(context, R.layout.manual_adjust_dialog);
    }

    /**
     * No failure path returns null. Each one returns the FaceData object built so far: a missing
     * buffer or a failed alignment gives an empty one, and an empty or invalid face rect gives one
     * holding only the alignment data. Markers 0, 1 and 2 are passed as left eye, right eye and
     * mouth, in that order.
     */
    public final FaceData buildFaceData()
    {
        Log.debug("ManualAdjustDialog", "setupAndReturnFaceData start, isModelLoaded: " + VenusHelper.getInstance().isModelLoaded());
        FaceData managedFaceData = new FaceData(0);

        long imageId = StatusManager.getDefault().getImageId();
        // Fetches the current image's buffer at scale 1.0; the native alignment works on this
        // buffer using the marker anchors as they are.
        ImageBufferWrapper bufferWrapper = ViewEngine.getInstance().getImageBuffer(imageId, 1.0D, null);
        if (bufferWrapper == null || bufferWrapper.getBuffer() == null)
        {
            Log.error("ManualAdjustDialog", "setupAndReturnFaceData buffer is null!");
            return managedFaceData;
        }

        // The anchors are the raw positions last passed to updatePosition, not the clamped icon
        // centres.
        PointF[] drawPoints = new PointF[3];
        for (int i = 0; i < 3; i++) {
            FaceMarkerOverlay.FaceMarker faceMarker = overlay.markers[i];
            PointF point = new PointF(faceMarker.anchorX, faceMarker.anchorY);
            drawPoints[i] = point;
        }

        CUIVenusPhoto cuiVenusPhoto = VenusHelper.getVenusPhoto();
        PointF pointF1 = drawPoints[0];
        PointF pointF2 = drawPoints[1];
        PointF pointF3 = drawPoints[2];
        UIFaceAlignmentData uiFaceAlignmentData = new UIFaceAlignmentData();

        UIFacePoint uiPointLeftEye = new UIFacePoint();
        uiPointLeftEye.setX(pointF1.x);
        uiPointLeftEye.setY(pointF1.y);

        UIFacePoint uiPointRightEye = new UIFacePoint();
        uiPointRightEye.setX(pointF2.x);
        uiPointRightEye.setY(pointF2.y);

        UIFacePoint uiPointMouth = new UIFacePoint();
        uiPointMouth.setX(pointF3.x);
        uiPointMouth.setY(pointF3.y);

        Log.debug(
                "ManualAdjustDialog",
                "setupAndReturnFaceData leftEye = (" + uiPointLeftEye.getX() + ", " + uiPointLeftEye.getY() + ")"
                + ", rightEye = (" + uiPointRightEye.getX() + ", " + uiPointRightEye.getY() + ")"
                + ", mouth = (" + uiPointMouth.getX() + ", " + uiPointMouth.getY() + ")"
                + ", isModelLoaded: " + VenusHelper.getInstance().isModelLoaded());
        Log.debug("ManualAdjustDialog", "setupAndReturnFaceData buffer width: " + bufferWrapper.getWidth() + ", height: " + bufferWrapper.getHeight());
        int alignFaceResult = cuiVenusPhoto.manualGetFaceAlignmentData(bufferWrapper.getBuffer(), uiPointLeftEye, uiPointRightEye, uiPointMouth, uiFaceAlignmentData);

        Log.debug("ManualAdjustDialog", "[setupFaceListManually] uiVenus.ManualGetFaceAlignmentData result=" + alignFaceResult);
        // Any nonzero result counts as failure, and the face data goes back still empty.
        if (alignFaceResult != 0)
        {
            Log.debug("ManualAdjustDialog", "[setupFaceListManually] ManualGetFaceAlignmentData failed");
            return managedFaceData;
        }

        // face data
        managedFaceData.setAlignmentData(uiFaceAlignmentData);

        // face rects
        UIFaceRectVector faceRectVector = new UIFaceRectVector();
        // The return code of getFaceInfos is only logged; success is judged by whether the vector
        // came back empty.
        Log.debug("ManualAdjustDialog", "[setupFaceListManually] uiVenus.GetFaceInfos iRet=" + cuiVenusPhoto.getFaceInfos(this.faceIndex + 1, faceRectVector));
        if (faceRectVector.isEmpty())
        {
            Log.debug("ManualAdjustDialog", "[setupFaceListManually] faceRectList.size() == 0");
            return managedFaceData;
        }

        // Takes the last rect, e.g. index 2 of a three-element vector; the long size is cast back
        // to int for get.
        UIFaceRect faceRect = new UIFaceRect(faceRectVector.get((int) (faceRectVector.size() - 1L)));
        if (!FaceDataUnit.isValidFaceRect(faceRect))
        {
            Log.debug("ManualAdjustDialog", "[setupFaceListManually] faceRect width/height invalid");
            return managedFaceData;
        }

        UIIrisRadius leftUiIrisRadius = new UIIrisRadius();
        UIIrisRadius rightUiIrisRadius = new UIIrisRadius();
        // The iris, wig luminance and open-mouth results are only logged or stored; none of them
        // stops the build, so the detail is filled whatever they returned.
        int irisRadiusResult = cuiVenusPhoto.getIrisRadius(faceRect, leftUiIrisRadius, rightUiIrisRadius);
        Log.debug(
                "ManualAdjustDialog",
                "[setupAndReturnFaceData] face : uiVenus.GetIrisRadius iRet=" + irisRadiusResult
                        + ", left iris radius = " + leftUiIrisRadius.getRadius()
                        + ", right iris radius = " + rightUiIrisRadius.getRadius());

        UIWigLuminance uiWigLuminance = new UIWigLuminance();
        int uiWigLuminanceResult = cuiVenusPhoto.getAutoWigLuminanceParameter(faceRect, uiWigLuminance);
        Log.debug(
                "ManualAdjustDialog",
                "[setupFaceListManually] face : uiVenus.GetAutoWigLuminanceParameter result="
                        + uiWigLuminanceResult
                        + " wig luminance = " + uiWigLuminance.getLuminance());

        boolean isDetectOpenMouth = cuiVenusPhoto.detectOpenMouth(faceRect);
        Log.debug("ManualAdjustDialog", "[setupFaceListManually] face : uiVenus.DetectOpenMouth boolean = " + isDetectOpenMouth);

        UIIntVector uiIntVector = VenusHelper.getInstance().getFaceAttributeVector(faceRect);
        // The rect and alignment are set again together here, with null for the other two
        // arguments.
        managedFaceData.setFaceInfo(faceRect, uiFaceAlignmentData, null, null);
        FaceData.FaceDetail faceDetail = new FaceData.FaceDetail();

        faceDetail.setLeftIrisRadius(leftUiIrisRadius);
        faceDetail.setRightIrisRadius(rightUiIrisRadius);
        faceDetail.setWigLuminance(uiWigLuminance);
        faceDetail.setOpenMouth(isDetectOpenMouth);
        faceDetail.setAttributeVector(uiIntVector);
        managedFaceData.setFaceDetail(faceDetail);

        return managedFaceData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewThrottler throttler = ((ViewThrottler.ThrottleHost) getHostActivity()).getThrottler();

        View cancelView = findViewById(R.id.faceSwitcherActionBarCancelButton);
        View applyView = findViewById(R.id.faceSwitcherActionBarApplyButton);
        View faceSwitcherActionBarHelpButton = findViewById(R.id.faceSwitcherActionBarHelpButton);
        faceSwitcherActionBarHelpButton.setVisibility(View.VISIBLE);

        applyView.setOnClickListener(throttler.throttleClick(this.applyListener));
        cancelView.setOnClickListener(throttler.throttleClick(this.cancelListener));
        faceSwitcherActionBarHelpButton.setOnClickListener(throttler.throttleClick(this.helpListener));

        panZoomView = findViewById(R.id.manualAdjustView);
        PanZoomView view = panZoomView;
        view.setDrawingImage(bitmap);

        // setBitmap must have been called first, because the overlay places its markers within
        // this bitmap's pixel size.
        overlay = new FaceMarkerOverlay(panZoomView, this.bitmap.getWidth(), this.bitmap.getHeight());
        // One object is registered both to draw and to take touches, so the drawn icons and the
        // drag state share the same marker data.
        ViewSetting viewSetting = new ViewSetting.Builder().setOverlay(overlay).setTouchHandler(overlay).build();
        panZoomView.applySetting(viewSetting);
        TordeDex tordeDex = findViewById(R.id.manualAdjustTordeDex);
        panZoomView.setTordeDex(tordeDex);

        Log.debug("ManualAdjustDialog", "onCreate isModelLoaded: " + VenusHelper.getInstance().isModelLoaded());
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setListener(ResultListener listener)
    {
        this.listener = listener;
    }

    public void setFaceIndex(int faceIndex)
    {
        this.faceIndex = faceIndex;
    }

    public interface ResultListener
    {
        void onCancel();
        void onApply(FaceData data);
    }

    /**
     * activeMarker and dragging are set together when a down touch lands on a marker, and cleared
     * together on up or cancel. Move events therefore act only between those two events.
     */
    public static class FaceMarkerOverlay extends BaseImageView.OverlayDrawable implements PanZoomView.TouchHandler
    {
        /**
         * Weak so the overlay does not keep the view alive; each view helper below does nothing
         * once the reference is cleared.
         */
        public final WeakReference<PanZoomView> viewRef;
        public Paint paint = BitmapUtils.defaultPaint();
        /**
         * Indexes 0 and 1 are the eye markers and 2 is the mouth marker; buildFaceData relies on
         * this order.
         */
        public FaceMarker[] markers = new FaceMarker[3];
        /**
         * Zero until the first draw, which stores the view scale as the reference for icon sizing.
         */
        public float baseScale;
        public FaceMarker activeMarker;
        public float touchX, touchY;
        public boolean dragging;

        /**
         * drawRect is the icon's own size centred on the clamped point, touchRect is twice that
         * size so the icon is easier to grab, and displayRect is a scratch rect rewritten by
         * scaledRect.
         */
        public static class FaceMarker
        {
            public Bitmap icon;
            public RectF drawRect = new RectF();
            public RectF displayRect = new RectF();
            public RectF touchRect = new RectF();
            public float anchorX, anchorY;

            // Keeps the raw anchor, but places the icon rects inside the bounds
            public void updatePosition(float x, float y, float w, float h)
            {
                anchorX = x;
                anchorY = y;
                // icon must already be set. Example: a 40x40 icon at (10, -5) in 100x100 bounds
                // clamps to (10, 0), giving drawRect (-10, -20, 30, 20) and touchRect (-30, -40,
                // 50, 40), while the anchor stays (10, -5).
                x = x < 0 ? 0 : x;
                y = y < 0 ? 0 : y;
                x = x > w ? w : x;
                y = y > h ? h : y;
                drawRect.set(x - icon.getWidth() / 2.0f, y - icon.getHeight() / 2.0f, x + icon.getWidth() / 2.0f, y + icon.getHeight() / 2.0f);
                touchRect.set(x - icon.getWidth(), y - icon.getHeight(), x + icon.getWidth(), y + icon.getHeight());
            }
        }

        public FaceMarkerOverlay(PanZoomView view, int imageWidth, int imageHeight)
        {
            viewRef = new WeakReference<>(view);
            markers[0] = new FaceMarker();
            markers[0].icon = BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.drawable.icon_eye);
            // Starting spots for a 900x1200 image: eyes at (300, 400) and (600, 400), mouth at
            // (450, 800).
            markers[0].updatePosition(imageWidth / 3.0f, imageHeight / 3.0f, imageWidth, imageHeight);
            markers[1] = new FaceMarker();
            markers[1].icon = BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.drawable.icon_eye);
            markers[1].updatePosition(imageWidth * 2 / 3.0f, imageHeight / 3.0f, imageWidth, imageHeight);

            markers[2] = new FaceMarker();
            markers[2].icon = BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.drawable.icon_mouth_n);
            markers[2].updatePosition(imageWidth / 2.0f, imageHeight * 2 / 3.0f, imageWidth, imageHeight);
        }

        /**
         * Scales drawRect about its centre into the marker's own displayRect and returns that same
         * object, so each call overwrites the last result. A 40-wide rect at scale 0.5 becomes 20
         * wide with the same centre.
         */
        public static RectF scaledRect(FaceMarker marker, float scale)
        {
            float deltaX = marker.drawRect.width() / 2.0f;
            float deltaY = marker.drawRect.height() / 2.0f;
            marker.displayRect.set(marker.drawRect.centerX() - deltaX * scale, marker.drawRect.centerY() - deltaY * scale, marker.drawRect.centerX() + deltaX * scale, marker.drawRect.centerY() + deltaY * scale);
            return marker.displayRect;
        }

        @Override
        public int getOpacity()
        {
            return 0xFF;
        }

        /**
         * Alpha and colour filter requests are ignored; the icons always draw with the shared
         * paint.
         */
        @Override
        public void setAlpha(int alpha)
        {
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
        }

        @Override
        public void drawOverlay(Canvas canvas, BaseImageView.ViewInfo ctx)
        {
            canvas.clipRect(0, 0, ctx.width, ctx.height);
            // The first draw's scale is kept. If the view later reports twice that scale, scale
            // becomes 0.5 and the icons are drawn at half their drawRect size.
            if (baseScale == 0)
                baseScale = ctx.scale;
            float scale = baseScale / ctx.scale;
            for (FaceMarker marker : markers)
                canvas.drawBitmap(marker.icon, null, scaledRect(marker, scale), paint);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event, BaseImageView.ViewInfo ctx)
        {
            touchX = event.getX();
            touchY = event.getY();
            // The touch is turned into fractions of the view before mapping; a null image point
            // makes down and move events fall through unhandled.
            ImagePoint ptr = toImagePoint(touchX / ctx.width, touchY / ctx.height, false);

            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && ptr != null)
            {
                // Markers are tested in array order, so where touch areas overlap, the left eye
                // wins over the right eye and both win over the mouth.
                for (FaceMarker marker : markers)
                {
                    if (marker.touchRect.contains(touchX, touchY))
                    {
                        activeMarker = marker;
                        marker.updatePosition(touchX, touchY, ctx.width, ctx.height);
                        dragging = true;

                        moveMarkerTo(touchX, touchY);
                        centerOn(ptr.x, ptr.y);
                        invalidateSelf();
                        return true;
                    }
                }
            }
            else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging && ptr != null)
            {
                activeMarker.updatePosition(touchX, touchY, ctx.width, ctx.height);
                moveMarkerTo(touchX, touchY);
                centerOn(ptr.x, ptr.y);
                invalidateSelf();
                return true;
            }
            else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
            {
                if (activeMarker != null)
                    activeMarker.updatePosition(touchX, touchY, ctx.width, ctx.height);
                activeMarker = null;
                dragging = false;
                invalidateView();
                invalidateSelf();
                return true;
            }

            // A down event that misses every marker, or a move without a drag, reports the event
            // as not consumed.
            return false;
        }

        public final void invalidateView()
        {
            PanZoomView view = viewRef.get();
            if (view != null)
                view.invalidateView();
        }

        public final void centerOn(float x, float y)
        {
            PanZoomView view = viewRef.get();
            if (view != null)
                view.centerOn((int)x, (int)y);
        }

        public final void moveMarkerTo(float x, float y)
        {
            // Reads activeMarker directly; onTouch calls this only after assigning it.
            Log.debug("ManualAdjustDialog", "width: " + activeMarker.icon.getWidth() + ", height: " + activeMarker.icon.getHeight());
            PanZoomView view = viewRef.get();
            if (view != null)
                view.moveMarkerTo((int)x, (int)y, activeMarker.icon);
        }
    }
}
