package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import app.beautifier.EditingSessionPanel;
import app.colorlist.ItemListAdapter;
import app.colorlist.SkuItemAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.PaletteBrowser;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.PerfectStylePaletteAdapter;

/**
 * The editor's makeup menu: each of its rows, tapped, opens its feature's panel, which lists the feature's built-in
 * items (the shipped database); the products tapped in their panels go into the photo's edit history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMakeupMenuTest {
    /** The menu's rows, in order, with the built-in item each panel lists. */
    private static final BeautyMode[] ROWS = {BeautyMode.LIP_STICK, BeautyMode.SKIN_TONER, BeautyMode.BLUSH,
            BeautyMode.EYE_SHADOW, BeautyMode.EYE_LINES, BeautyMode.EYE_LASHES, BeautyMode.EYE_BROW, BeautyMode.EYE_CONTACT};
    private static final String[] BUILT_IN = {"default_lipstick_rouge", "default_foundation_ivory", "default_blush_coral",
            "default_eyeshadow_bronze", "default_eyeliner_black", "default_eyelash_black", "default_eyebrow_brown",
            "default_eye_contact_round"};

    /** The shown item of the panel's lists that holds the guid, or null. */
    private static View shownItem(View view, String guid) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() instanceof ItemListAdapter) {
            final RecyclerView list = (RecyclerView) view;
            final ItemListAdapter<?, ?> adapter = (ItemListAdapter<?, ?>) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) instanceof SkuItemAdapter.EditingItem
                        && guid.equals(((SkuItemAdapter.EditingItem) adapter.getItem(i)).getProductId())
                        && list.findViewHolderForAdapterPosition(i) != null) {
                    return list.findViewHolderForAdapterPosition(i).itemView;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View item = shownItem(((ViewGroup) view).getChildAt(i), guid);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    /** From the makeup menu, taps the row and waits until its panel shows its built-in item and no busy dialog, as a user would. */
    private static View openRow(EditViewActivity editor, int row) throws InterruptedException {
        final RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        menu.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame, and past the tap throttle
        EditFlowTest.tap(menu.findViewHolderForAdapterPosition(row).itemView);
        EditFlowTest.waitUntil(() -> editor.getMainFlowPanel() instanceof EditingSessionPanel
                && editor.getMainFlowPanel().getView() != null && shownItem(editor.getMainFlowPanel().getView(), BUILT_IN[row]) != null);
        EditFlowTest.waitUntil(() -> !editor.support.isBusyIndicatorShowing()); // the list shows before the panel's load ends
        assertEquals(ROWS[row], ((EditingSessionPanel) editor.getMainFlowPanel()).getBeautyMode());
        return shownItem(editor.getMainFlowPanel().getView(), BUILT_IN[row]);
    }

    /** The panels leave their settings in the app-wide stylist; the next test's editor starts without them. */
    @After
    public void clearTheStylist() {
        Stylist.getInstance().resetStyle();
    }

    @Test
    public void eachMenuRowOpensItsPanelWithItsBuiltInItems() throws Exception {
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(-20L);
        // Back closes the looks toolbar; the makeup menu under it shows.
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        for (int row = 0; row < ROWS.length; row++) {
            assertNotNull(ROWS[row] + " lists no built-in item", openRow(editor, row));
            // Back leaves the panel for the menu.
            editor.handleBackPress();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void productsTappedInTheirPanelsGoIntoTheEditHistory() throws Exception {
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(-30L);
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        // Lipstick, foundation, blush, eye shadow, eyeliner, eyelashes, brows.
        for (int row : new int[]{0, 1, 2, 3, 4, 5, 6}) {
            final View item = openRow(editor, row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            final BeautyMode mode = ROWS[row];
            final MakeupLookSettings.BaseSetting before = settingIn(mode);
            if (mode == BeautyMode.EYE_LASHES) { // named by its palette
                assertEquals("Black", ((TextView) item.findViewById(R.id.panel_beautify_template_name)).getText().toString());
            }
            EditFlowTest.tap(item);
            EditFlowTest.waitUntil(() -> settingIn(mode) != null && !settingIn(mode).equals(before));
            assertNotEquals(mode + " is not in the edit history", before, settingIn(mode));
            if (mode == BeautyMode.EYE_LASHES) { // the picked row's state is bound: its name gives way to its pattern's
                final View name = shownItem(editor.getMainFlowPanel().getView(), BUILT_IN[row]).findViewById(R.id.panel_beautify_template_name);
                EditFlowTest.waitUntil(() -> name.getVisibility() == View.GONE);
                assertEquals(View.GONE, name.getVisibility());
            }
            editor.handleBackPress();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The foundation colour goes on at the panel's default intensity.
        assertEquals("default_foundation_ivory", settingIn(BeautyMode.SKIN_TONER).getPaletteId());
        assertEquals(30, settingIn(BeautyMode.SKIN_TONER).getFirstColor().getIntensity());
        // The eyelash stays after back and the panels after it; its panel opened again shows it picked.
        assertEquals("default_eyelash_black", settingIn(BeautyMode.EYE_LASHES).getPaletteId());
        openRow(editor, 5);
        EditFlowTest.waitUntil(() -> !editor.support.isBusyIndicatorShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the picked eyelash is not shown picked", shownItem(editor.getMainFlowPanel().getView(), BUILT_IN[5]).isActivated());
    }

    @Test
    public void browsAndEyeColourGoIntoTheEditHistoryOnlyWhenTappedOnTheirFirstOpen() throws Exception {
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(-31L);
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        for (int row : new int[]{7, 6}) {
            final BeautyMode mode = ROWS[row];
            openRow(editor, row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the tap throttle
            if (mode == BeautyMode.EYE_CONTACT) {
                assertNull("opening the eye colour panel stored a setting", settingIn(mode));
            }
            EditFlowTest.tap(shownItem(editor.getMainFlowPanel().getView(), BUILT_IN[row]));
            EditFlowTest.waitUntil(() -> settingIn(mode) != null && !TextUtils.isEmpty(settingIn(mode).getPaletteId()));
            assertNotNull(mode + " is not in the edit history", settingIn(mode));
            assertEquals(mode == BeautyMode.EYE_BROW ? "default_eyebrow_brown" : "default_eye_contact_hazel", settingIn(mode).getPaletteId());
            editor.handleBackPress();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("a panel's flow failed: " + ShadowLog.getLogsForTag("ErrorConsumers"), ShadowLog.getLogsForTag("ErrorConsumers").isEmpty());
    }

    @Test
    public void eyeShadowsCategoriesAllShow_andItsOneColourPaletteGoesIntoTheEditHistory() throws Exception {
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(-32L);
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        openRow(editor, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The strip shows its five categories side by side, each tapped in turn; the built-in palette has one colour.
        final RecyclerView categories = editor.findViewById(R.id.theGridView);
        assertEquals(5, categories.getChildCount());
        assertTrue(categories.getChildAt(4).getRight() <= categories.getWidth());
        for (int i = 0; i < 5; i++) {
            final View category = categories.getChildAt(i);
            EditFlowTest.waitUntil(() -> category.isShown() && !editor.support.isBusyIndicatorShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the tap throttle
            EditFlowTest.tap(category);
        }
        final RecyclerView palettes = editor.findViewById(R.id.paletteRecyclerView);
        EditFlowTest.waitUntil(() -> palettes.getAdapter() instanceof PerfectStylePaletteAdapter && palettes.getChildCount() > 0
                && !editor.support.isBusyIndicatorShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(palettes.getChildAt(palettes.getChildCount() - 1).findViewById(R.id.colorChooserCover));
        EditFlowTest.waitUntil(() -> settingIn(BeautyMode.EYE_SHADOW) != null);
        assertEquals("default_eyeshadow_bronze", settingIn(BeautyMode.EYE_SHADOW).getPaletteId());
        // Back shows the menu again.
        editor.handleBackPress();
        EditFlowTest.waitUntil(() -> editor.findViewById(R.id.makeupMenu).isShown());
        assertTrue(editor.findViewById(R.id.makeupMenu).isShown());
        // The committed eye shadow holds Bronze's colour.
        final List<YMKPrimitiveData.ColorData> colours = ((MakeupLookSettings.EyeShadowSetting) settingIn(BeautyMode.EYE_SHADOW)).getColors();
        assertEquals(1, colours.size());
        assertEquals(0x8B5A2B, colours.get(0).getColor() & 0xFFFFFF);
        // Opened again, it shows "1 Color" with Bronze picked, and adds no step.
        final Object state = StatusManager.getDefault().getCurrentSession().getCurrentImageState();
        openRow(editor, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("1 Color is not selected", ((RecyclerView) editor.findViewById(R.id.theGridView)).getChildAt(4).isActivated());
        final RecyclerView reopened = editor.findViewById(R.id.paletteRecyclerView);
        assertTrue("Bronze is not picked", reopened.getChildAt(reopened.getChildCount() - 1).findViewById(R.id.colorChooserCover).isActivated());
        assertSame(state, StatusManager.getDefault().getCurrentSession().getCurrentImageState());
    }

    @Test
    public void eyeShadowsPaletteBrowserClosedByItsButtonLeavesBackToTheMenu() throws Exception {
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(-33L);
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        openRow(editor, 3);
        final PaletteBrowser browser = ((EyeShadowPanel) editor.getMainFlowPanel()).paletteBrowser;
        browser.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        browser.closeButton.performClick(); // its image is not in the test layout, so it has no size to tap
        shadowOf(Looper.getMainLooper()).idle();
        // The browser is closed: back leaves the panel for the menu.
        editor.handleBackPress();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("back did not leave the eye shadow panel", editor.findViewById(R.id.makeupMenu).isShown());
    }

    private static MakeupLookSettings.BaseSetting settingIn(BeautyMode mode) {
        final MakeupLookSettings history = StatusManager.getDefault().getCurrentSession().getCurrentImageState().getLookSettings();
        return history == null ? null : history.getSettingFor(mode);
    }
}
