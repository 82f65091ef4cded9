package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.PriviLixSingleLayerPanel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ids.PriviLixFragment;
import com.torletro.youperfect.pfphotoedit.GLPhotoEditView;
import app.makeup.tools.ToolPresets;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

/**
 * The body tuner: the makeup menu's body tuner row opens it over the editor (the editor's bars hidden),
 * a drag on its slider changes the selected body tool's value, close and back leave the tuner for the editor,
 * and apply puts the tuned photo into the photo's history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditBodyTunerTest {
    /** The body tuner row's place in the makeup menu (after the makeup features and accessories). */
    private static final int BODY_TUNER_ROW = 13;

    @Test
    public void bodyTunerRowOpensTheTunerAndASliderDragChangesTheBodyTool() throws Exception {
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(-50L);
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        openTuner(editor);
        assertEquals(View.GONE, editor.findViewById(R.id.topToolBar).getVisibility());
        final SeekBar bar = seekBarOf(panel(editor).getView());
        assertEquals(0, bar.getProgress());

        drag(bar, bar.getWidth() * 3 / 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getProgress() > 0);
        assertEquals(bar.getProgress(), ToolPresets.INSTANCE.getFirstTool().getSeekBarProgress());
        assertTrue("a moved body tool lets the tuner apply", panel(editor).isApplyEnabled());

        // Close, then system back, each leave the tuner for the editor, which stays open with its bars.
        for (boolean back : new boolean[]{false, true}) {
            if (back) {
                openTuner(editor);
                editor.handleBackPress();
            } else {
                EditFlowTest.tap(panel(editor).getView().findViewById(R.id.toolBarCloseBtn));
            }
            EditFlowTest.waitUntil(() -> tuner(editor) == null);
            assertNull(tuner(editor));
            assertFalse(editor.isFinishing());
            assertEquals(View.VISIBLE, editor.findViewById(R.id.topToolBar).getVisibility());
        }
        // Apply with a moved tool exports the tuned photo (the GL frame read back) into a new step of the
        // photo's history, which the editor then shows: the photo at its size.
        openTuner(editor);
        drag(seekBarOf(panel(editor).getView()), seekBarOf(panel(editor).getView()).getWidth() / 2);
        final SessionManager history = StatusManager.getDefault().getCurrentSession();
        final int step = history.getCurrentImageState().stateId;
        final Bitmap photo = ViewEngine.getInstance().getImageBuffer(StatusManager.getDefault().getImageId()).toBitmap();
        EditFlowTest.tap(panel(editor).getView().findViewById(R.id.toolBarApplyBtn));
        assertTrue("apply started no export", editor.support.isBusyIndicatorShowing());
        EditFlowTest.waitUntil(() -> drawn(editor) && history.getCurrentImageState().stateId != step && !editor.support.isBusyIndicatorShowing());
        assertTrue(history.getCurrentImageState().stateId > step && history.canUndo());
        final Bitmap tuned = ViewEngine.getInstance().getImageBuffer(StatusManager.getDefault().getImageId()).toBitmap();
        assertEquals("640x480", tuned.getWidth() + "x" + tuned.getHeight());
        assertEquals(photo.getPixel(320, 240), tuned.getPixel(320, 240));
    }

    private static void openTuner(EditViewActivity editor) throws InterruptedException {
        final RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        menu.scrollToPosition(BODY_TUNER_ROW);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(menu.findViewHolderForAdapterPosition(BODY_TUNER_ROW).itemView);
        EditFlowTest.waitUntil(() -> tuner(editor) != null && panel(editor) != null && drawn(editor) && !panel(editor).getBusy()
                && seekBarOf(panel(editor).getView()) != null && seekBarOf(panel(editor).getView()).isShown());
    }

    private static PriviLixFragment tuner(EditViewActivity editor) {
        final Fragment fragment = editor.getSupportFragmentManager().findFragmentById(R.id.featurePanelContainer);
        return fragment instanceof PriviLixFragment && fragment.isResumed() ? (PriviLixFragment) fragment : null;
    }

    private static PriviLixSingleLayerPanel panel(EditViewActivity editor) {
        final PriviLixFragment tuner = tuner(editor);
        final Fragment panel = tuner == null ? null : tuner.getChildFragmentManager().findFragmentById(R.id.bottomPanelRegion);
        return panel instanceof PriviLixSingleLayerPanel && panel.getView() != null ? (PriviLixSingleLayerPanel) panel : null;
    }

    /** The photo view's frame, drawn as the device's GL thread draws it (the test host has none). */
    private static boolean drawn(EditViewActivity editor) {
        final GLPhotoEditView view = editor.findViewById(R.id.photoEditView);
        if (view != null && view.getWidth() > 0) {
            view.getMRenderer().onSurfaceCreated(null, null);
            view.getMRenderer().onSurfaceChanged(null, view.getWidth(), view.getHeight());
            view.getMRenderer().onDrawFrame(null);
        }
        return true;
    }

    private static SeekBar seekBarOf(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final SeekBar found = seekBarOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down at the bar's start, moved to x and lifted. */
    static void drag(SeekBar bar, int x) {
        final long down = SystemClock.uptimeMillis();
        final float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
    }
}
