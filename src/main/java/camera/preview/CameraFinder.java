/*
 * Lists the device's cameras through the camera2 CameraManager and picks one by facing, then wraps
 * the chosen descriptor in either a camera2 or a legacy controller. Lookups query the system again
 * on every call and return the first match in the order the system lists ids, or null when nothing
 * matches.
 */
package camera.preview;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import camera.preview.Camera2Controller;
import camera.preview.CameraController;
import camera.preview.LegacyCameraController;

public class CameraFinder {
    /**
     * Anything not reported as front-facing counts as back, so an external camera can be returned
     * here.
     */
    public static CameraDescriptor findBackCamera(Context context)
    {
        Collection<CameraDescriptor> cameras = listCameras(context);
        for (CameraDescriptor camera : cameras) {
            if (!camera.isFrontFacing())
                return camera;
        }
        return null;
    }

    public static CameraDescriptor findFrontCamera(Context context)
    {
        Collection<CameraDescriptor> cameras = listCameras(context);
        for (CameraDescriptor camera : cameras) {
            if (camera.isFrontFacing())
                return camera;
        }
        return null;
    }

    /**
     * Uses camera2 APIs, so it needs API 21 or newer at runtime.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Collection<CameraDescriptor> enumerateCameras(Context context)
    {
        List<CameraDescriptor> cameraDescriptors = new ArrayList<>();

        CameraManager CM = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : CM.getCameraIdList())
            {
                CameraCharacteristics characteristics = CM.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras that report no lens facing are left out entirely.
                if (facing != null)
                    cameraDescriptors.add(new CameraDescriptor(id, facing == CameraMetadata.LENS_FACING_FRONT));
            }
        } catch (CameraAccessException e) {
            // On access failure the cameras read so far are still returned, possibly none.
            Log.errorThrowable("CameraManager", "", e);
        }

        return cameraDescriptors;
    }

    public static Collection<CameraDescriptor> listCameras(Context context)
    {
        return enumerateCameras(context);
    }

    /**
     * Picks the controller class by flag; the controller's constructor receives the callback.
     */
    public static CameraController openCamera(CameraDescriptor cameraDescriptor, boolean useCamera2, CameraCallback cameraCallback) {
        if (useCamera2)
            return openCamera2(cameraDescriptor, cameraCallback);
        else
            return openLegacyCamera(cameraDescriptor, cameraCallback);
    }

    public static CameraController openCamera2(CameraDescriptor cameraDescriptor, CameraCallback cameraCallback) {
        return new Camera2Controller(cameraDescriptor, cameraCallback);
    }

    public static CameraController openLegacyCamera(CameraDescriptor cameraDescriptor, CameraCallback cameraCallback) {
        return new LegacyCameraController(cameraDescriptor, cameraCallback);
    }

}
