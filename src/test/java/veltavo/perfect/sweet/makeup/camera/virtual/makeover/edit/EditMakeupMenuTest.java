package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.Stylist;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.beautifier.EditingSessionPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

/** The editor's makeup menu: each of its rows, tapped, opens its feature's panel, which lists its items. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMakeupMenuTest {
    /** The menu's rows, in order. */
    private static final BeautyMode[] ROWS = {BeautyMode.LIP_STICK, BeautyMode.SKIN_TONER, BeautyMode.BLUSH,
            BeautyMode.EYE_SHADOW, BeautyMode.EYE_LINES, BeautyMode.EYE_LASHES, BeautyMode.EYE_BROW, BeautyMode.EYE_CONTACT};

    /** A list of the panel on screen with at least one item laid out. */
    private static boolean showsItems(View view) {
        if (view instanceof RecyclerView) {
            return view.isShown() && ((RecyclerView) view).getChildCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsItems(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The panels leave their settings in the app-wide stylist; the next test's editor starts without them. */
    @After
    public void clearTheStylist() {
        Stylist.getInstance().resetStyle();
    }

    @Test
    public void eachMenuRowOpensItsPanelWithItsItems() throws Exception {
        for (int row = 0; row < ROWS.length; row++) {
            final EditViewActivity editor = EditFlowTest.openEditorOnShot(-20L - row);
            // Back closes the looks toolbar; the makeup menu under it shows.
            editor.findViewById(R.id.topToolBarBackBtn).performClick();
            final RecyclerView menu = editor.findViewById(R.id.makeupMenu);
            menu.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame, and past the tap throttle
            menu.findViewHolderForAdapterPosition(row).itemView.performClick();
            EditFlowTest.waitUntil(() -> editor.getMainFlowPanel() instanceof EditingSessionPanel
                    && editor.getMainFlowPanel().getView() != null && showsItems(editor.getMainFlowPanel().getView()));

            final Fragment panel = editor.getMainFlowPanel();
            assertEquals(ROWS[row], ((EditingSessionPanel) panel).getBeautyMode());
            assertTrue(ROWS[row] + " lists no item", showsItems(panel.getView()));
        }
    }
}
