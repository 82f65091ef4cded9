package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick.LipstickPanel;

/**
 * A single feature in the editor: a lipstick colour picked in the makeup menu's lipstick panel
 * goes into the edit state and undo takes it back; the compare button shows the original photo
 * while held down; back leaves the panel for the menu, keeping the lipstick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditLipstickTest {
    private static final long SHOT_ID = -11L;

    @Test
    public void lipstickColourIsAppliedAndUndone_compareShowsTheOriginalWhilePressed() throws Exception {
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(SHOT_ID);
        // Back closes the looks toolbar; the makeup menu's lipstick row opens the lipstick panel.
        editor.handleBackPress();
        shadowOf(Looper.getMainLooper()).idle();
        EditFlowTest.tap(((RecyclerView) editor.findViewById(R.id.makeupMenu)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        final LipstickPanel panel = (LipstickPanel) editor.getSupportFragmentManager().findFragmentById(R.id.bottomToolBar);
        EditFlowTest.waitUntil(() -> panel.paletteAdapter != null && panel.paletteRecyclerView.getChildCount() > 1);

        // The built-in lipstick colour (assets/makeup/youcammakeup.sqlite), after the "none" item.
        assertEquals("default_lipstick_rouge", panel.paletteAdapter.getItem(1).getSku().getGuid());
        final View undo = editor.findViewById(R.id.EditViewUndoBtn);
        // A second tap right after the menu's is held back (the editor throttles taps).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(panel.paletteRecyclerView.getChildAt(1));
        // The rendered lips become a state of the photo's history.
        final SessionManager history = StatusManager.getDefault().getCurrentSession();
        EditFlowTest.waitUntil(() -> history.getCurrentImageState().getLookSettings() != null
                && history.getCurrentImageState().getLookSettings().getLipstickSetting() != null);
        final MakeupLookSettings.LipColorSetting lipstick = StatusManager.getDefault().getDataEditCenter().getLipstickSetting();
        assertEquals("default_lipstick_rouge", lipstick.getPaletteGuid());
        assertEquals(Color.rgb(0xC8, 0x10, 0x2E), lipstick.getColors().get(0).getColor());
        assertEquals(lipstick, history.getCurrentImageState().getLookSettings().getLipstickSetting());

        // Held down, the panel's compare shows the original photo; let go, the edited one again.
        final View compare = panel.getView().findViewById(R.id.editingCompareButton);
        assertTrue(compare.isShown());
        final ImageView photo = editor.findViewById(R.id.panZoomViewer);
        final Bitmap edited = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(editor.isComparing());
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(ViewEngine.getInstance().getImageBuffer(StatusManager.getDefault().getImageId()).toBitmap()));
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(editor.isComparing());
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(edited));

        // Back leaves the panel for the makeup menu (not the looks toolbar); the lipstick stays.
        editor.handleBackPress();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isAdded());
        assertTrue(editor.findViewById(R.id.makeupMenu).isShown());
        assertFalse(editor.getMainFlowPanel().getView().isShown());
        assertEquals(lipstick, editor.getLookSettings().getLipstickSetting());

        EditFlowTest.tap(undo);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.getLookSettings().getLipstickSetting());
        // Back from the menu leaves the editor.
        editor.handleBackPress();
        assertTrue(editor.isFinishing());
    }
}
