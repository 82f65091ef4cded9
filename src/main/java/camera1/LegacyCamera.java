/*
 * Adapts the android.hardware.Camera API to the PfCamera interface. Static helpers turn a
 * PfCameraFactory.CameraFacing into a numeric camera id, which open passes to Camera.open before
 * wrapping the result. Most instance methods forward to that one Camera object; each callback is
 * wrapped so it receives this adapter rather than the raw Camera. Parameters travel as a
 * ParametersWrapper: getParameters builds one, callers change it, and nothing reaches the device
 * until setParameters unwraps it and hands it back to the Camera. autoFocus maps a touch point
 * into the camera's -1000..1000 space, reusing the shared focusArea rectangle on each call.
 */
package camera1;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import checks.Preconditions2;
import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.PriceParser;
import app.util.StringUtils2;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

// 支援的 PfCamera 中的一種。它是 Camera 的 adapter (請參閱 Adapter Design Pattern)
public final class LegacyCamera implements PfCamera
{
    /**
     * Maps the platform's CameraInfo.facing ints to facings: 0 is back and 1 is front. Any other
     * facing value gets null from get, so findCameraInfo never matches it.
     */
    public static final Map<Integer, PfCameraFactory.CameraFacing> FACING_BY_ID = new ImmutableMap.Builder<Integer, PfCameraFactory.CameraFacing>()
                                                                            .put(Integer.valueOf(1),
                                                                                 PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT)
                                                                            .put(Integer.valueOf(0),
                                                                                 PfCameraFactory.CameraFacing.CAMERA_FACING_BACK)
                                                                            .build();
    /**
     * Identity tables: each key and value is the same platform string. The ParametersWrapper
     * methods use the keys to filter and translate the strings reported by the device, and the
     * values as the names callers pass and read.
     */
    public static final Map<String, String>            FLASH_MODES     = new ImmutableMap.Builder<String, String>()
                                                                            .put("off",
                                                                                 "off")
                                                                            .put("auto",
                                                                                 "auto")
                                                                            .put("on",
                                                                                 "on")
                                                                            .put("red-eye",
                                                                                 "red-eye")
                                                                            .put("torch",
                                                                                 "torch")
                                                                            .build();
    /**
     * Same identity scheme as FLASH_MODES. getSupportedFocusModes drops any device focus mode
     * missing from this table.
     */
    public static final Map<String, String>            FOCUS_MODES     = new ImmutableMap.Builder<String, String>()
                                                                            .put("auto",
                                                                                 "auto")
                                                                            .put("infinity",
                                                                                 "infinity")
                                                                            .put("macro",
                                                                                 "macro")
                                                                            .put("fixed",
                                                                                 "fixed")
                                                                            .put("edof",
                                                                                 "edof")
                                                                            .put("continuous-video",
                                                                                 "continuous-video")
                                                                            .put("continuous-picture",
                                                                                 "continuous-picture")
                                                                            .build();
    /**
     * Rectangle mutated in place on every autoFocus call, in camera coordinates. Callers that read
     * it see the area from the most recent call, even if that call then stopped because the area
     * was clipped.
     */
    public final Rect                                  focusArea       = new Rect();
    /**
     * The wrapped device. The constructor requires it non-null, and every instance method works on
     * this object.
     */
    public final Camera camera;

    @Override
    public void setDisplayOrientation(int displayOrientation)
    {
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * 回傳符合 cameraFacing 的 camera id，找不到時回傳 0
     */
    public static int getCameraId(PfCameraFactory.CameraFacing cameraFacing)
    {
        // A null pair means no camera has the requested facing. The id then falls back to 0, so
        // open would use camera 0 even when it faces the other way.
        Pair<Camera.CameraInfo, Integer> pair =  findCameraInfo(cameraFacing);
        return pair == null ? 0 : pair.second;
    }

    @Override
    public void cancelAutoFocus()
    {
        camera.cancelAutoFocus();
    }

    /**
     * Takes a Camera that is already open. The static open method is the usual way to get one for
     * a given facing.
     */
    public LegacyCamera(@NonNull Camera camera)
    {
        this.camera = Preconditions2.checkNotNull(camera);
    }

    static public List<String> getCameraIds()
    {
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        // Ids are the strings "0" to "count-1", the same format getCameraInfo parses back to an
        // int. With no cameras the list is empty.
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++)
            builder.add(String.valueOf(i));
        return builder.build();
    }

    // 將給定的 cameraId (格式為 "0", "1", ...) 轉換成 CameraInfo
    public static PfCamera.CameraInfo getCameraInfo(String cameraId)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try
        {
            // A cameraId that fails to parse, a bad index, or a facing other than front or back
            // (toCameraFacing throws) all end in the catch below and are rethrown through
            // Exceptions.propagate.
            Camera.getCameraInfo(PriceParser.parseInt(cameraId), info);
            return new PfCamera.CameraInfo(toCameraFacing(info.facing), info.orientation);
        }
        catch (Throwable e)
        {
            throw Exceptions.propagate(e);
        }
    }

    public static Pair<Camera.CameraInfo, Integer> findCameraInfo(PfCameraFactory.CameraFacing facing)
    {
        // One CameraInfo object is refilled on each pass of the loop, so the returned pair holds
        // the info of the matching camera and nothing later.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        // Fails fast when the device reports no cameras, rather than returning null as it does
        // when no facing matches.
        if (cameraCount == 0 )
            throw new RuntimeException("No physical camera can be used.");

        for (int i = 0; i < cameraCount; i++)
        {
            Camera.getCameraInfo(i, info);
            // The int facing is autoboxed for the map lookup. The first camera whose facing
            // matches wins, so with two front cameras the lower index is returned.
            if ( FACING_BY_ID.get(info.facing) == facing)
                return new Pair<>(info, i);
        }
        return null;
    }

    public static PfCameraFactory.CameraFacing toCameraFacing(int facing)
    {
        switch(facing)
        {
            // Converts to the same facing values FACING_BY_ID holds, but this method throws on
            // unknown values where the map returns null.
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                return PfCameraFactory.CameraFacing.CAMERA_FACING_BACK;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                return PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT;
            default:
                throw new UnsupportedOperationException("We only support front, back camera!!");
        }
    }

    public static LegacyCamera open(PfCameraFactory.CameraFacing cameraFacing)
    {
        // Goes through getCameraId, so a facing with no matching camera opens camera 0 instead of
        // failing.
        final int id = getCameraId(cameraFacing);
        return new LegacyCamera(Camera.open(id));
    }

    @Override
    public void release2()
    {
        // Only stops face detection, and leaves the Camera open. release below is the call that
        // gives the device up.
        camera.stopFaceDetection();
    }

    @Override
    public void release()
    {
        camera.release();
    }

    @Override
    public void stopPreview()
    {
        // The frame callback is cleared before preview stops, so the PreviewFrameCallback gets no
        // more frames once this returns.
        camera.setPreviewCallback(null);
        camera.stopPreview();
    }

    @Override
    public void startPreview()
    {
        try
        {
            // The checked and runtime failures of startPreview are rethrown through
            // Exceptions.propagate, so callers see them unchecked.
            camera.startPreview();
        }
        catch (Throwable e)
        {
            throw Exceptions.propagate(e);
        }
    }

    /**
     * Returns a raw Map. The wrapper methods cast its lookup results to String, which is safe only
     * because FLASH_MODES holds strings.
     */
    public static Map getFlashModes()
    {
        return FLASH_MODES;
    }

    public static Map getFocusModes()
    {
        return FOCUS_MODES;
    }

    /**
     * Half the side of the square focus area in camera coordinates. The full square is 400 by 400
     * inside the -1000..1000 range.
     */
    final static int FOCUS_AREA_SIZE = 200;

    public static int clamp(int min, int max, int value)
    {
        // Argument order is (min, max, value). For example clamp(-1000, 1000, 1100) is 1000 and
        // clamp(-1000, 1000, -50) is -50.
        return (value > max)? max: (value < min)? min: value;
    }

    @Override
    public void autoFocus(boolean autoFocusSupported, Rect imageRegion, Point selectedPoint, int weight, final FocusResultListener listener)
    {
        try
        {
            // Reads a fresh Parameters copy. Changes to it take effect only at the setParameters
            // call further down.
            Camera.Parameters parameters = camera.getParameters();
            boolean focusAreaSupported  = parameters.getMaxNumFocusAreas() > 0;
            // Metering is used only when the caller says autofocus is unsupported, so on
            // focus-capable devices only the focus area is set.
            boolean meteringAreaSupported = (parameters.getMaxNumMeteringAreas() > 0) &&
                                            !autoFocusSupported;
            if (!focusAreaSupported && !meteringAreaSupported)
            {
                // Neither kind of area is available, so the listener gets false at once and the
                // device is never asked to focus.
                listener.onFocusResult(false, this);
                return;
            }
            int width = imageRegion.width();
            int height = imageRegion.height();
            // 轉換成 camera 的座標系統 (-1000 ~ 1000)
            int x = 2000 * selectedPoint.x / width - 1000;
            int y = 2000 * selectedPoint.y / height     - 1000;


            Rect rect = focusArea;
            // Each edge is clamped on its own, so near a border the square shrinks on that side
            // instead of moving inward.
            rect.set(
                    clamp(-1000, 1000, x -FOCUS_AREA_SIZE),
                    clamp(-1000, 1000, y -FOCUS_AREA_SIZE),
                    clamp(-1000, 1000, x + FOCUS_AREA_SIZE),
                    clamp(-1000, 1000, y + FOCUS_AREA_SIZE));
            Log.debug("PfCamera1", "focusArea=" + rect + ", width=" + rect.width() + ", height="	+ rect.height());
            // A clipped square means the tap was too close to an edge. With x 900, the right edge
            // clamps from 1100 to 1000, giving width 300 instead of 400, so focusing is abandoned.
            // LiveMakeupCtrl is told focusing stopped, and the listener is not called on this
            // path.
            if (rect.width() != FOCUS_AREA_SIZE * 2 || rect.height() != FOCUS_AREA_SIZE * 2)
            {
                Log.debug("PfCamera1", "focusArea out of boundary.");
                LiveMakeupCtrl.setFocusing(false);
                return;
            }

            List<Camera.Area> focus_or_metering_area = new ArrayList<>();
            // One area of the full square carries the caller's weight, and the same list is used
            // for focus, metering or both.
            focus_or_metering_area.add(new Camera.Area(rect, weight));

            if (focusAreaSupported)
                parameters.setFocusAreas(focus_or_metering_area);

            if (meteringAreaSupported)
                parameters.setMeteringAreas(focus_or_metering_area);

            camera.setParameters(parameters);

            // With metering only, success is reported here. autoFocus below still runs, so its
            // callback reports a second result to the same listener.
            if ( !focusAreaSupported) // 只做 metering，沒有真正的 focus
                listener.onFocusResult(true, this);

            // The listener gets the device's success flag asynchronously, passing this adapter
            // instead of the raw Camera.
            camera.autoFocus(new Camera.AutoFocusCallback()
            {
                @Override
                public void onAutoFocus(boolean success, Camera camera)
                {
                    listener.onFocusResult(success, LegacyCamera.this);
                }
            });
        }
        catch (Throwable e)
        {
            // Any failure from the steps above, including the parameter calls, is logged and
            // reported as an unsuccessful focus instead of being thrown.
            Log.errorThrowable("PfCamera1", "autoFocus failed", e);
            listener.onFocusResult(false, this);
        }
    }

    public static String getCameraIdAsString(PfCameraFactory.CameraFacing cameraFacing)
    {
        return String.valueOf(getCameraId(cameraFacing));
    }

    /**
     * Holds one Camera.Parameters snapshot and exposes it through the PfCamera Parameters
     * interface. Sizes become CameraSize values, and flash and focus modes are filtered through
     * the static tables.
     */
    public static final class ParametersWrapper implements Parameters
    {
        @Override
        public List<int[]> getSupportedPreviewFpsRanges()
        {
            return parameters.getSupportedPreviewFpsRange();
        }

        @Override
        public int getMaxNumMeteringAreas()
        {
            return parameters.getMaxNumMeteringAreas();
        }

        @Override
        public void setPreviewFpsRange(int min, int max)
        {
            parameters.setPreviewFpsRange(min, max);
        }

        @Override
        public int getPreviewFormat()
        {
            return parameters.getPreviewFormat();
        }

        @Override
        public boolean isSmoothZoomSupported()
        {
            return parameters.isSmoothZoomSupported();
        }

        @Override
        public int getMinExposureCompensation()
        {
            return parameters.getMinExposureCompensation();
        }

        @Override
        public int getMaxZoom()
        {
            return parameters.getMaxZoom();
        }

        @Override
        public int getZoom()
        {
            return parameters.getZoom();
        }

        @Override
        public CameraSize getPictureSize()
        {
            Camera.Size size = parameters.getPictureSize();
            // Copies width and height into a new CameraSize, so later changes to the wrapped
            // parameters do not affect the returned value.
            return new CameraSize(size.width, size.height);
        }

        @Override
        public CameraSize getPreviewSize()
        {
            Camera.Size size = parameters.getPreviewSize();
            return new CameraSize(size.width, size.height);
        }

        @Override
        public void setPictureSize(int width, int height)
        {
            parameters.setPictureSize(width, height);
        }

        @Override
        public void setPreviewSize(int width, int height)
        {
            parameters.setPreviewSize(width, height);
        }


        @Override
        public void setPreviewFormat(int previewFormat)
        {
            // Any format other than NV21 is rejected before the parameters are touched, so only
            // NV21 ever reaches setPreviewFormat.
            if (previewFormat != ImageFormat.NV21)
                throw new IllegalArgumentException("Only support ImageFormat.NV21");

            parameters.setPreviewFormat(previewFormat);
        }

        @Override
        public List<Integer> getSupportedPreviewFrameRates()
        {
            return parameters.getSupportedPreviewFrameRates();
        }

        @Override
        public List<CameraSize> getSupportedPreviewSizes()
        {
            // Lists.transform returns a lazy view: each element is converted to a CameraSize when
            // it is read, and each element first goes through Preconditions2.checkNotNull.
            return Lists.transform(parameters.getSupportedPreviewSizes(), new Function<Camera.Size, CameraSize>()
            {
                @Override
                public CameraSize apply(@NullableDecl Camera.Size size) {
                    Preconditions2.checkNotNull(size);
                    return new CameraSize(size.width, size.height);
                }
            });
        }

        @Override
        public List<CameraSize> getSupportedPictureSizes()
        {
            return Lists.transform(parameters.getSupportedPictureSizes(), new Function<Camera.Size, CameraSize>()
            {
                @Override
                public CameraSize apply(@NullableDecl Camera.Size size)
                {
                    Preconditions2.checkNotNull(size);
                    return new CameraSize(size.width, size.height);
                }
            });
        }

        // flashMode 是 off, auto, on, red-eye, torch 中的其中一個

        @Override
        public List<String> getSupportedFlashModes()
        {
            // Keeps only modes the device reports that also appear in FLASH_MODES. When the device
            // reports null, the result is an empty list.
            ImmutableList.Builder<String> flashModes = ImmutableList.builder();
            List<String> supportedModes = parameters.getSupportedFlashModes();
            if (supportedModes != null)
            {
                for (String flashMode : supportedModes)
                {
                    // A mode missing from the table looks up as null, and the isEmpty check below
                    // then leaves it out of the result.
                    flashMode = (String) getFlashModes().get(flashMode);
                    if (!StringUtils2.isEmpty(flashMode))
                    {
                        flashModes.add(flashMode);
                    }
                }
            }
            return flashModes.build();
        }

        @Override
        public List<FocusArea> getFocusAreas()
        {
            // Reads the metering areas, the same list setFocusAreas writes, and returns null
            // rather than an empty list when there are none.
            List<Camera.Area> cameraAreas = parameters.getMeteringAreas();
            if (CollectionUtils.isEmpty(cameraAreas))
                return null;

            List<FocusArea> focusAreas = new ArrayList();
            for (Camera.Area cameraArea: cameraAreas)
            {
                focusAreas.add(new FocusArea( cameraArea.rect, cameraArea.weight));
            }
            return focusAreas;
        }

        @Override
        public void setFocusAreas(List<FocusArea> focusAreas)
        {
            // An empty or absent list clears the metering areas by passing null to the platform.
            if (CollectionUtils.isEmpty(focusAreas))
            {
                parameters.setMeteringAreas(null);
                return;
            }

            List<Camera.Area> meteringAreas = new ArrayList();
            for (FocusArea focusArea: focusAreas)
            {
                // Each FocusArea's rectangle and weight go straight into a Camera.Area, so the
                // rectangle must already be in -1000..1000 camera coordinates.
                meteringAreas.add(new Camera.Area( focusArea.area, focusArea.weight));
            }
            parameters.setMeteringAreas(meteringAreas);
        }

        @Override
        public void setExposureCompensation(int compensation)
        {
            parameters.setExposureCompensation(compensation);
        }

        // flashMode 是 off, auto, on, red-eye, torch 中的其中一個
        @Override
        public void setFlashMode(final String flashMode)
        {
            // Finds the table entry whose value equals the given name and applies its key. The
            // shown values are distinct, so at most one entry matches, and an unknown name leaves
            // the flash mode unchanged.
            for (Map.Entry<String, String> entry : ((Map<String, String>) getFlashModes()).entrySet())
            {
                if (StringUtils2.areEqual(entry.getValue(), flashMode))
                {
                    parameters.setFlashMode(entry.getKey());
                }
            }
        }

        @Override
        public String getFlashMode()
        {
            // Translates the device's current mode back through the table. A mode not in
            // FLASH_MODES comes back as null.
            return (String)getFlashModes().get(parameters.getFlashMode());
        }

        @Override
        public List<String> getSupportedFocusModes()
        {
            ImmutableList.Builder<String> focusModes = ImmutableList.builder();
            // Like getSupportedFlashModes, device modes missing from FOCUS_MODES are dropped, but
            // the device list is iterated without a null check.
            for (String focusMode : parameters.getSupportedFocusModes())
            {
                focusMode = (String) LegacyCamera.getFocusModes().get(focusMode);
                if (!StringUtils2.isEmpty(focusMode))
                {
                    focusModes.add(focusMode);
                }
            }
            return focusModes.build();
        }

        @Override
        public String getFocusMode()
        {
            // Returns the device string as it is, without the table lookup that getFlashMode
            // applies.
            return parameters.getFocusMode();
        }

        @Override
        public void setFocusMode(final String focusMode)
        {
            // Same matching as setFlashMode: only a name found among the FOCUS_MODES values is
            // applied.
            for (Map.Entry<String, String> entry : ((Map<String, String>) getFocusModes()).entrySet())
            {
                if (StringUtils2.areEqual(entry.getValue(), focusMode))
                {
                    parameters.setFocusMode(entry.getKey());
                }
            }
        }

        @Override
        public float getFocalLength()
        {
            return parameters.getFocalLength();
        }

        @Override
        public int getMaxExposureCompensation()
        {
            return parameters.getMaxExposureCompensation();
        }

        @Override
        public int getExposureCompensation()
        {
            return parameters.getExposureCompensation();
        }

        @Override
        public void setZoom(int zoomValue)
        {
            parameters.setZoom(zoomValue);
        }

        @Override
        public int getMaxNumFocusAreas()
        {
            return parameters.getMaxNumFocusAreas();
        }


        /**
         * The wrapped snapshot. Every getter and setter above reads or writes this object, and
         * LegacyCamera.setParameters sends it to the device.
         */
        public final Camera.Parameters parameters;

        public static Camera.Parameters unwrap(ParametersWrapper wrapper)
        {
            return wrapper.parameters;
        }

        public ParametersWrapper(Camera.Parameters parameters)
        {
            // Rejects a null snapshot up front, so the delegating methods above never run on a
            // missing object.
            this.parameters = Preconditions2.checkNotNull(parameters);
        }
    }

    @Override
    public Parameters getParameters()
    {
        // Each call wraps a new Parameters copy, so edits to one wrapper are not seen in a wrapper
        // made later until setParameters applies them.
        return new ParametersWrapper(camera.getParameters());
    }

    @Override
    public void setParameters(PfCamera.Parameters parameters)
    {
        // The cast means only wrappers made by this class are accepted. Any other Parameters
        // implementation throws ClassCastException here.
        camera.setParameters(ParametersWrapper.unwrap((ParametersWrapper)parameters));
    }

    @Override
    public void setAutoFocusCallback(final AutoFocusCallback callback)
    {
        // Adapts the platform's focus-move notifications: start is true when continuous focus
        // begins moving and false when it stops.
        camera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback()
        {
            @Override
            public void onAutoFocusMoving(boolean start, Camera camera)
            {
                callback.onAutoFocus(start, LegacyCamera.this);
            }
        });
    }

    @Override
    public void setSurfaceTextureProvider(@NonNull final SurfaceTextureProvider provider)
    {
        try
        {
            // setPreviewTexture's IOException and other failures are rethrown unchecked through
            // Exceptions.propagate.
            camera.setPreviewTexture(provider.getTexture());
        }
        catch (Throwable e)
        {
            throw Exceptions.propagate(e);
        }

    }

    // Sets a Callback that gets each preview frame.
    @Override
    public void setPreviewCallback(final PreviewFrameCallback callback)
    {
        // A null callback clears the frame callback on the Camera instead of installing a wrapper.
        if (callback == null)
        {
            camera.setPreviewCallback(null);
            return;
        }
        camera.setPreviewCallback(new Camera.PreviewCallback()
        {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera)
            {
                callback.onPreviewFrame(data, LegacyCamera.this);
            }
        });
    }

    @Override
    public void setPictureCallback(final PictureCallback callback)
    {
        // Starts a capture right away rather than only storing the callback. There is no shutter
        // callback, raw data is ignored, and only the JPEG bytes are passed on.
        camera.takePicture(
                null,
                new Camera.PictureCallback()
                {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera)
                    {
                        // Raw data is not used.
                    }
                },
                new Camera.PictureCallback()
                {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera)
                    {
                        // A null callback is allowed: the capture still happens, but its bytes are
                        // dropped.
                        if (callback != null)
                            callback.onPictureTaken(data, LegacyCamera.this);
                    }
                });
    }

    @Override
    public PfCameraFactory.CameraLibrary getLibrary()
    {
        // Lets callers tell this legacy Camera adapter apart from other PfCamera implementations.
        return PfCameraFactory.CameraLibrary.CAMERA_1;
    }
}
