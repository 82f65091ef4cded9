package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import checks.Preconditions2;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraIdUtils;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import w.dialogs.AlertDialog;

/**
 * Lists the preview sizes of the camera picked by CameraIdUtils.getCameraId(1) that match an
 * encoding profile, with Disabled added first.
 */
public class TestSettingActivity$CameraPreviewSizeClickListener implements View.OnClickListener {
    public int selectedIndex;
    public List<String> options;
    public final TestSettingActivity activity;

    public TestSettingActivity$CameraPreviewSizeClickListener(TestSettingActivity activity) {
        this.activity = activity;
        // -1 means nothing is selected until loadOptions runs.
        selectedIndex = -1;
    }

    @Override
    public void onClick(View v) {
        // Options are rebuilt on every click, so the checked entry follows the currently stored
        // size.
        loadOptions();
        new AlertDialog.StyledBuilder(activity)
                .setRadioGroup(options, selectedIndex, new TestSettingActivity$CameraPreviewSizeClickListener$SizeSelectedListener(this, v))
                .setTitleRes(R.string.test_setting_camera_preview_size)
                .show10();
    }

    public final void loadOptions() {
        selectedIndex = -1;
        options = new ArrayList<>();

        List<Point> previewSizes = filterSupportedPoints(loadCameraPreviewSizes());
        for (int i = 0; i < previewSizes.size(); i++) {
            Point point = previewSizes.get(i);
            options.add(String.format(Locale.US, "%dx%d", point.x, point.y));
            if (point.x == TestConfigHelper.getInstance().getCameraPreviewWidth() && point.y == TestConfigHelper.getInstance().getCameraPreviewHeight()) {
                selectedIndex = i;
            }
        }
        // Shifts the index past Disabled at position 0. With no match, -1 becomes 0 and Disabled
        // is checked. A match at 2 becomes 3.
        selectedIndex += 1; // add disable option
        options.add(0, "Disabled");
    }

    public final Iterable<Camera.Size> loadCameraPreviewSizes() {
        int i = CameraIdUtils.getCameraId(1);
        Camera camera = null;
        try {
            // The camera is opened only to read its parameters and is always released in finally.
            // Any failure, including open itself, is logged and returns an empty list, which
            // leaves only Disabled.
            camera = Camera.open(i);
            return camera.getParameters().getSupportedPreviewSizes();
        } catch (Throwable ex) {
            Log.errorThrowable("TestSettingActivity", "onCameraPreviewSizeClick", ex);
        } finally {
            try {
                if (camera != null) {
                    camera.release();
                }
            } catch (Exception e) {
                Log.errorThrowable("TestSettingActivity", "onCameraPreviewSizeClick::release", e);
            }
        }
        return Collections.emptyList();
    }

    public static Point toPoint(Camera.Size size) {
        Preconditions2.checkNotNull(size);
        return new Point(size.width, size.height);
    }

    public static Point profileToPoint(LiveMakeupBenchmark.EncodingProfile p) {
        Preconditions2.checkNotNull(p);
        return new Point(p.width, p.height);
    }

    // keep only the sizes that match an encoding profile
    public final List<Point> filterSupportedPoints(Iterable<Camera.Size> sizes) {
        // Keeps the camera's order and drops sizes whose width and height match no profile.
        return FluentIterable.from(sizes)
                .transform(size -> toPoint(size))
                .filter(Predicates.in(supportedProfilePoints()))
                .toList();
    }

    public final Collection<Point> supportedProfilePoints() {
        // A set of profile dimensions, so membership compares width and height through Point
        // equality.
        return FluentIterable.from(LiveMakeupBenchmark.EncodingProfile.values())
                .transform(p -> profileToPoint(p))
                .toSet();
    }

    public static int getSelectedIndex(TestSettingActivity$CameraPreviewSizeClickListener listener) {
        return listener.selectedIndex;
    }

    public static int setSelectedIndex(TestSettingActivity$CameraPreviewSizeClickListener listener, int selectedIndex) {
        listener.selectedIndex = selectedIndex;
        return selectedIndex;
    }
}
