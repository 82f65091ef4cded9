package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pf.ymk.template.LocalizedString;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.utility.AccountManager;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ids.YmkDatabase;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LookSharingActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit.EditFlowTest;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar;

/**
 * The user's saved look, applied in the editor, is shared to the community from the look information panel: the
 * photo is exported and the look-sharing screen opens on that look.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookSharingTest {
    /** Its own shot id: the view engine keeps state per image id across tests. */
    private static final long SHOT_ID = -9L;

    @Test
    public void savedLookSharedFromTheLookInformation_opensLookSharingOnIt() throws Exception {
        // The user's look as "save my look" stores it (user-made, not uploaded yet).
        final LocalizedString name = new LocalizedString();
        name.setText("Mine");
        PanelDataCenter.saveUserMadeLook("look-mine", Collections.emptyList(), YmkDatabase.getWritableDatabase(), name, "",
                PanelDataCenter.SupportMode.EDIT, null);
        final UserInfo user = new UserInfo();
        user.id = 7L;
        AccountManager.signedIn("token-7", user, AccountManager.AccountSource.EMAIL, "u@bc.example");

        // My Looks, then a tap on the look: its information button shows.
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(SHOT_ID);
        final MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        editor.findViewById(R.id.lookTypeSwitcherMyLooksButton).performClick();
        EditFlowTest.waitUntil(() -> looks.getAdapter().indexOf("look-mine") >= 0 && looks.looksGridView.getChildCount() > 0);
        looks.looksGridView.getChildAt(looks.getAdapter().indexOf("look-mine")).performClick();
        EditFlowTest.waitUntil(() -> "look-mine".equals(looks.renreTor.getLookInfo().getLookGuid()));
        final View info = editor.findViewById(R.id.renreTor);
        assertEquals(View.VISIBLE, info.getVisibility());

        // The information lists "share this look with the community"; a tap exports the photo and opens sharing.
        info.performClick();
        final RecyclerView rows = editor.findViewById(R.id.informationRecyclerView);
        EditFlowTest.waitUntil(() -> rows.getChildCount() > 0);
        View share = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            final TextView title = rows.getChildAt(i).findViewById(R.id.title);
            if (title.getText().toString().equals(editor.getString(R.string.details_share_look_to_youcam_community))) {
                share = rows.getChildAt(i);
            }
        }
        assertNotNull(share);
        final File exportFolder = new File(Exporter.getExportFolder());
        final int savedBefore = exportFolder.exists() ? exportFolder.list().length : 0;
        share.performClick();
        EditFlowTest.waitUntil(() -> exportFolder.exists() && exportFolder.list().length > savedBefore);
        // A busy view shows for a second before the sharing screen opens.
        EditFlowTest.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(editor).peekNextStartedActivity() != null;
        });
        final Intent toSharing = shadowOf(editor).getNextStartedActivity();
        assertEquals(LookSharingActivity.class.getName(), toSharing.getComponent().getClassName());
        assertEquals("look-mine", toSharing.getStringExtra("Guid"));
        assertEquals(PanelDataCenter.LookType.USERMADE.getKey(), toSharing.getStringExtra("LOOK_TYPE"));
        assertTrue(exportFolder.list().length > savedBefore);

        // The sharing screen opens on the editing session (it does not send the user home).
        final LookSharingActivity sharing = Robolectric.buildActivity(LookSharingActivity.class, toSharing).setup().get();
        EditFlowTest.waitUntil(() -> true);
        assertFalse(sharing.isFinishing());
        assertEquals("look-mine", sharing.guid);
        assertEquals(PanelDataCenter.LookType.USERMADE, sharing.lookType);
        assertTrue(sharing.findViewById(R.id.share_to).hasOnClickListeners());
        AccountManager.clearAccount(false, false, null);
    }
}
