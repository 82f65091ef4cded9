package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

/**
 * The color picker's edit center: the look being edited and the listener that hears about a color
 * chosen from it (onColorData) or the choice being cleared (onCleared). ColorPickerAdjuster builds
 * one on its root view and attaches a look with setEditCenter.
 */
public final class CameraBasePanel {
    public interface PanelListener {
        void onColorData(YMKPrimitiveData.ColorData colorData);

        void onCleared();
    }

    public final View rootView;
    @Nullable private MakeupLookSettings lookSettings;
    @Nullable private PanelListener panelListener;

    public CameraBasePanel(@NonNull View rootView) {
        this.rootView = rootView;
    }

    public void setLookSettings(@Nullable MakeupLookSettings lookSettings) {
        this.lookSettings = lookSettings;
    }

    @Nullable
    public MakeupLookSettings getLookSettings() {
        return lookSettings;
    }

    public void setPanelListener(@Nullable PanelListener listener) {
        this.panelListener = listener;
    }

    /** Reports a chosen color; ignored while no look is attached or no listener is set. */
    public void selectColor(@NonNull YMKPrimitiveData.ColorData colorData) {
        if (lookSettings != null && panelListener != null) {
            panelListener.onColorData(colorData);
        }
    }

    /** Reports that the chosen color was cleared. */
    public void clear() {
        if (panelListener != null) {
            panelListener.onCleared();
        }
    }
}
