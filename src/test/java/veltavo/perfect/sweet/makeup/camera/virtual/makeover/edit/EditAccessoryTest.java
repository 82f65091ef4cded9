package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.accessory.AccessoryPanelBase;

/**
 * The editor's accessories: each accessory row of the makeup menu (eyewear, hair band, necklace, earrings, hat) opens
 * its panel, whose list holds the item the app ships for it; a tap shows it on the photo, eyewear's "more" button opens
 * the store, and back confirms each item into the photo's history, where they stay together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditAccessoryTest {
    /** The eyewear row's place in the makeup menu (after the eight makeup features); the other accessories follow. */
    private static final int EYEWEAR_ROW = 8;
    /** The item shipped for each accessory row, in the menu's order. */
    private static final String[] SHIPPED = {"default_eyewear_round", "default_headband_plain", "default_necklace_pearl",
            "default_earrings_stud", "default_hat_fedora"};

    @After
    public void clearTheStylist() {
        Stylist.getInstance().resetStyle();
    }

    private static String item(MakeupLookSettings settings, BeautyMode mode) {
        return settings.getSetting(mode) == null ? null : settings.getSetting(mode).getItemGuid();
    }

    @Test
    public void eachAccessoryRowOpensItsPanel_andTheShippedItemTappedIsKeptAfterBack() throws Exception {
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(-40L);
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        final List<BeautyMode> modes = new ArrayList<>();
        for (int i = 0; i < SHIPPED.length; i++) {
            final RecyclerView menu = editor.findViewById(R.id.makeupMenu);
            menu.scrollToPosition(EYEWEAR_ROW + i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            EditFlowTest.tap(menu.findViewHolderForAdapterPosition(EYEWEAR_ROW + i).itemView);
            EditFlowTest.waitUntil(() -> editor.getMainFlowPanel() instanceof AccessoryPanelBase
                    && editor.findViewById(R.id.patternRecyclerView) != null
                    && ((RecyclerView) editor.findViewById(R.id.patternRecyclerView)).getChildCount() > 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            final AccessoryPanelBase panel = (AccessoryPanelBase) editor.getMainFlowPanel();
            final BeautyMode mode = panel.getBeautyMode();
            final String shipped = SHIPPED[i];
            modes.add(mode);

            // The shipped item follows "none"; a tap shows it on the photo (the panel's edit data) until back confirms it.
            EditFlowTest.tap(((RecyclerView) editor.findViewById(R.id.patternRecyclerView)).getChildAt(1));
            EditFlowTest.waitUntil(() -> shipped.equals(item(panel.getEditData(), mode)));
            assertEquals(shipped, item(panel.getEditData(), mode));
            if (mode == BeautyMode.EYE_WEAR) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                EditFlowTest.tap(editor.findViewById(R.id.moreButtonView));
                assertNotNull("more opens no store", shadowOf(editor).getNextStartedActivity());
            }

            EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
            EditFlowTest.waitUntil(() -> !(editor.getMainFlowPanel() instanceof AccessoryPanelBase)
                    && shipped.equals(item(StatusManager.getDefault().getCurrentSession().getCurrentImageState().getLookSettings(), mode)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Opening each panel again and going back at once, with no pick (before its list shows, then once it shows), keeps
        // the item in the history.
        for (int i = 0; i < SHIPPED.length; i++) {
            ((RecyclerView) editor.findViewById(R.id.makeupMenu)).scrollToPosition(EYEWEAR_ROW + i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (boolean listShown : new boolean[]{false, true}) {
                EditFlowTest.tap(((RecyclerView) editor.findViewById(R.id.makeupMenu)).findViewHolderForAdapterPosition(EYEWEAR_ROW + i).itemView);
                shadowOf(Looper.getMainLooper()).idle();
                if (listShown) {
                    EditFlowTest.waitUntil(() -> ((RecyclerView) editor.findViewById(R.id.patternRecyclerView)).getChildCount() > 1);
                }
                EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
                EditFlowTest.waitUntil(() -> !(editor.getMainFlowPanel() instanceof AccessoryPanelBase));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                assertEquals(SHIPPED[i], item(StatusManager.getDefault().getCurrentSession().getCurrentImageState().getLookSettings(), modes.get(i)));
            }
        }
        // The photo's history holds the five items together.
        final MakeupLookSettings kept = StatusManager.getDefault().getCurrentSession().getCurrentImageState().getLookSettings();
        for (int i = 0; i < SHIPPED.length; i++) {
            assertEquals(SHIPPED[i], item(kept, modes.get(i)));
        }
    }
}
