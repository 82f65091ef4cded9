package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.ids.YmkDatabase;
import app.share.SharePageLibrary;
import app.zendemex.ZendeMex;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.foundation.CameraBasePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick.LipstickPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar;

/**
 * One editing session of a user's two photos, from home's photo tile: on the first, two looks one after the other (one
 * step of its history: the second continues the look edit), a lipstick (a step of its own), undo (look B alone), redo
 * (the lipstick again), save; from the share page's library button the second photo, a lipstick, foundation opened (no
 * step), save. Each save writes its own photo; each photo's history holds its own face and makeup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTwoPhotosUndoRedoTest {
    private static void saveLook(String guid, BeautyMode mode, String palette, int color) {
        final LocalizedString name = new LocalizedString();
        name.setText(guid);
        PanelDataCenter.saveUserMadeLook(guid, Collections.singletonList(new YMKPrimitiveData.Effect(mode, "",
                Collections.singletonList(new YMKPrimitiveData.ColorData(color, 60)), null, null,
                new ZendeMex.ColorSettings.ColorSettingsBuilder().setPaletteGuid(palette).setIntensity(60).build())),
                YmkDatabase.getWritableDatabase(), name, "", PanelDataCenter.SupportMode.EDIT, null);
    }

    private static MakeupLookSettings history(long photo) {
        return StatusManager.getDefault().getOrCreateSession(photo).getCurrentState().getLookSettings();
    }

    /** The newest share page shown. */
    private static SharePageLibrary sharePage() {
        SharePageLibrary page = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            page = dialog instanceof SharePageLibrary && dialog.isShowing() ? (SharePageLibrary) dialog : page;
        }
        return page;
    }

    /** Taps save and waits for a new share page; answers the new file in the export folder. */
    private static File save(EditViewActivity editor) throws Exception {
        final File folder = new File(Exporter.getExportFolder());
        final List<String> before = folder.exists() ? Arrays.asList(folder.list()) : Collections.emptyList();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final SharePageLibrary shown = sharePage();
        EditFlowTest.tap(editor.findViewById(R.id.saveButton));
        EditFlowTest.waitUntil(() -> sharePage() != shown && sharePage().tipImage.getDrawable() != null);
        final List<String> added = new ArrayList<>(Arrays.asList(folder.list()));
        added.removeAll(before);
        assertEquals(1, added.size());
        return new File(folder, added.get(0));
    }

    private static void assertSize(File photo, int width, int height) {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(width + "x" + height, bounds.outWidth + "x" + bounds.outHeight);
    }

    /** Back to the makeup menu, its lipstick row, the built-in lipstick: waits until the photo's history holds it. */
    private static void lipstick(EditViewActivity editor, long photo) throws Exception {
        EditFlowTest.tap(editor.findViewById(R.id.topToolBarBackBtn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(((RecyclerView) editor.findViewById(R.id.makeupMenu)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        final LipstickPanel panel = (LipstickPanel) editor.getSupportFragmentManager().findFragmentById(R.id.bottomToolBar);
        EditFlowTest.waitUntil(() -> panel.paletteAdapter != null && panel.paletteRecyclerView.getChildCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(panel.paletteRecyclerView.getChildAt(1));
        EditFlowTest.waitUntil(() -> history(photo).getLipstickSetting() != null);
    }

    @Test
    public void twoLooksAndALipstickUndoneAndRedone_thenASecondPhoto_eachSavedWithItsOwnHistory() throws Exception {
        saveLook("look-coral-cheeks", BeautyMode.BLUSH, "default_blush_coral", 0xFF7F50);
        saveLook("look-bronze-eyes", BeautyMode.EYE_SHADOW, "default_eyeshadow_bronze", 0x8B5A2B);
        EditFlowTest.addPhoto(51, 640, 480);
        EditFlowTest.addPhoto(52, 480, 640);
        final EditViewActivity editor = EditFlowTest.pickPhoto(51);
        final MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        EditFlowTest.tap(editor.findViewById(R.id.lookTypeSwitcherMyLooksButton));
        EditFlowTest.waitUntil(() -> looks.getAdapter().indexOf("look-bronze-eyes") >= 0 && looks.looksGridView.getChildCount() > 1);

        // Look A, then look B: choosing another look goes on with the same edit (one state of the history).
        for (String look : new String[]{"look-coral-cheeks", "look-bronze-eyes"}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            EditFlowTest.tap(looks.looksGridView.getChildAt(looks.getAdapter().indexOf(look)));
            EditFlowTest.waitUntil(() -> look.equals(history(51).getLookGuid()));
        }
        final MakeupLookSettings lookB = history(51);
        assertNotNull(lookB.getEyeShadowSetting());
        assertNull(lookB.getBlushSetting());
        assertNull(StatusManager.getDefault().getOrCreateSession(51).getPreviousState().getImageStateInfo().getLookSettings().getLookGuid());
        // A lipstick on it is an edit of its own: undo gives look B back, redo the lipstick again.
        lipstick(editor, 51);
        final MakeupLookSettings withLipstick = history(51);
        assertEquals("look-bronze-eyes", withLipstick.getLookGuid());
        EditFlowTest.tap(editor.findViewById(R.id.EditViewUndoBtn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lookB, editor.getLookSettings());
        assertEquals(lookB, history(51));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(editor.findViewById(R.id.EditViewRedoBtn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(withLipstick, editor.getLookSettings());
        assertEquals(withLipstick, history(51));
        assertSize(save(editor), 640, 480);

        // The community's start asks for the biometric consent over the share page: agreed.
        EditFlowTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn));
        // The share page's library button: the second photo, a lipstick, save.
        EditFlowTest.tap(sharePage().findViewById(R.id.captureButton));
        final EditViewActivity second = EditFlowTest.pickPhotoIn(shadowOf(editor).getNextStartedActivity(), 52);
        lipstick(second, 52);
        // Opening foundation (the menu's next row) adds no step: the lipstick stays the photo's last edit.
        final MakeupLookSettings secondLipstick = history(52);
        second.handleBackPress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(((RecyclerView) second.findViewById(R.id.makeupMenu)).getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        final CameraBasePanel foundation = (CameraBasePanel) second.getSupportFragmentManager().findFragmentById(R.id.bottomToolBar);
        EditFlowTest.waitUntil(() -> foundation.colorGrid.getChildCount() > 1 && !second.support.isBusyIndicatorShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(secondLipstick, history(52));
        assertSize(save(second), 480, 640);

        // The second photo's history: its own face, the lipstick alone (nothing of the first photo's looks).
        final SessionManager photo2 = StatusManager.getDefault().getOrCreateSession(52);
        final ImageStateInfo state = photo2.getCurrentState();
        assertEquals(photo2.getOriginalState().faceList, state.faceList);
        assertEquals(480, state.width);
        assertNull(state.getLookSettings().getLookGuid());
        assertNull(state.getLookSettings().getEyeShadowSetting());
        // The first photo's history still ends on its lipstick over look B, with its own face.
        assertEquals(withLipstick, history(51));
        assertEquals(StatusManager.getDefault().getOrCreateSession(51).getOriginalState().faceList,
                StatusManager.getDefault().getImageStateOf(51).faceList);
    }

    @Test
    public void lookTapped_itsIntensityBarDraggedTwice_eachDragAppliesTheLookAtTheBarsIntensity() throws Exception {
        saveLook("look-plum-lips", BeautyMode.LIP_STICK, "default_lipstick_rouge", 0x8E4585);
        EditFlowTest.addPhoto(53, 640, 480);
        final EditViewActivity editor = EditFlowTest.pickPhoto(53);
        final MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        EditFlowTest.tap(editor.findViewById(R.id.lookTypeSwitcherMyLooksButton));
        EditFlowTest.waitUntil(() -> looks.getAdapter().indexOf("look-plum-lips") >= 0 && looks.looksGridView.getChildCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditFlowTest.tap(looks.looksGridView.getChildAt(looks.getAdapter().indexOf("look-plum-lips")));
        EditFlowTest.waitUntil(() -> "look-plum-lips".equals(history(53).getLookGuid()));
        final SeekBar bar = looks.seekBarUnit.seekBar;
        EditFlowTest.waitUntil(bar::isShown);

        // Each drag of the bar applies the look at the bar's intensity: the first drag leaves the bar free for the next.
        for (int x : new int[]{bar.getWidth() / 4, bar.getWidth() / 2}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            EditBodyTunerTest.drag(bar, x);
            EditFlowTest.waitUntil(() -> editor.getLookSettings().getLookIntensity() == bar.getProgress());
            assertEquals("look-plum-lips", editor.getLookSettings().getLookGuid());
            assertEquals(bar.getProgress(), editor.getLookSettings().getLookIntensity());
        }
    }
}
