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
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.beautifier.EditingSessionPanel;
import app.ids.YmkDatabase;
import app.zendemex.Item;
import app.zendemex.LookParams;
import makeup.look.LookRepository;
import makeup.palette.PaletteRepository;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

/**
 * The editor's makeup menu: each of its rows, tapped, opens its feature's panel, which lists its items;
 * a foundation colour chosen in its panel goes into the edit state.
 */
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

    @Test
    public void foundationColourChosenInItsPanelGoesIntoTheEditState() throws Exception {
        // A built-in foundation colour, stored as the shipped database stores its default palettes.
        PaletteRepository.insert(YmkDatabase.getWritableDatabase(), new Item("default_foundation_ivory", "default_foundation_ivory", 1,
                "{\"en\":\"Ivory\"}", "", "DEFAULT", 1f, 1, false, "", "skin_toner", "", ""));
        LookRepository.insert(YmkDatabase.getWritableDatabase(), new LookParams("default_foundation_ivory", "", "E0B89A", "50", "", "", "", ""));
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(-30L);
        editor.findViewById(R.id.topToolBarBackBtn).performClick();
        final RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditFlowTest.waitUntil(() -> editor.findViewById(R.id.colorGridView) != null
                && ((RecyclerView) editor.findViewById(R.id.colorGridView)).getChildCount() > 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final MakeupLookSettings.FoundationSetting before = StatusManager.getDefault().getDataEditCenter().getFoundationSetting();
        assertTrue(before == null || !"default_foundation_ivory".equals(before.getPaletteId()));
        ((RecyclerView) editor.findViewById(R.id.colorGridView)).getChildAt(1).performClick();
        EditFlowTest.waitUntil(() -> StatusManager.getDefault().getDataEditCenter().getFoundationSetting() != null
                && "default_foundation_ivory".equals(StatusManager.getDefault().getDataEditCenter().getFoundationSetting().getPaletteId()));
        assertEquals("default_foundation_ivory", StatusManager.getDefault().getDataEditCenter().getFoundationSetting().getPaletteId());
    }
}
