package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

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
import app.panel.accessory.EyewearPanel;
import app.zendemex.ItemDetails;
import makeup.pattern.PatternRepository;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

/**
 * The editor's accessories: the makeup menu's eyewear row opens the eyewear panel, a pair of glasses
 * tapped in its list shows on the photo, its "more" button opens the store, and back confirms the pair into the
 * photo's history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditAccessoryTest {
    /** The eyewear row's place in the makeup menu (after the eight makeup features). */
    private static final int EYEWEAR_ROW = 8;

    @After
    public void clearTheStylist() {
        Stylist.getInstance().resetStyle();
    }

    @Test
    public void eyewearRowOpensItsPanelAndATappedPairGoesIntoTheEditState() throws Exception {
        // Built-in glasses, stored as the shipped database stores its default patterns.
        PatternRepository.insert(YmkDatabase.getWritableDatabase(), new ItemDetails("default_eyewear_round", "eye_wear",
                "{\"en\":\"Round\"}", "", "DEFAULT", "", 1f, false, "", "", "", "", "", "", 0, false, false));
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(-40L);
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        final RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        menu.scrollToPosition(EYEWEAR_ROW);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(menu.findViewHolderForAdapterPosition(EYEWEAR_ROW).itemView);
        EditFlowTest.waitUntil(() -> editor.getMainFlowPanel() instanceof EyewearPanel
                && editor.findViewById(R.id.patternRecyclerView) != null
                && ((RecyclerView) editor.findViewById(R.id.patternRecyclerView)).getChildCount() > 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final MakeupLookSettings.EyewearSetting before = StatusManager.getDefault().getDataEditCenter().getEyewearSetting();
        assertTrue(before == null || !"default_eyewear_round".equals(before.getItemGuid()));
        EditFlowTest.tap(((RecyclerView) editor.findViewById(R.id.patternRecyclerView)).getChildAt(1));
        // The pair shows on the photo (the panel's edit data) until back confirms it.
        final EditingSessionPanel panel = (EditingSessionPanel) editor.getMainFlowPanel();
        EditFlowTest.waitUntil(() -> panel.getEditData().getEyewearSetting() != null
                && "default_eyewear_round".equals(panel.getEditData().getEyewearSetting().getItemGuid()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(editor.findViewById(R.id.moreButtonView).isShown());
        EditFlowTest.tap(editor.findViewById(R.id.moreButtonView));
        assertNotNull("more opens no store", shadowOf(editor).getNextStartedActivity());

        // Back confirms the pair into the photo's history.
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        EditFlowTest.waitUntil(() -> {
            final MakeupLookSettings.EyewearSetting eyewear = StatusManager.getDefault().getCurrentSession().getCurrentImageState().getLookSettings().getEyewearSetting();
            return eyewear != null && "default_eyewear_round".equals(eyewear.getItemGuid());
        });
        assertEquals("default_eyewear_round",
                StatusManager.getDefault().getCurrentSession().getCurrentImageState().getLookSettings().getEyewearSetting().getItemGuid());
    }
}
