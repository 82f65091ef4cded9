package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.zendemex.ZendeMex;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.LocalizedString;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.beautycircle.BcLib;
import com.renvivel.model.Model;
import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.controller.activity.ShareInActivity;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.ids.YmkDatabase;
import zenlavia.ZenlaViaInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.DeepLinkActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LookSharingActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit.EditFlowTest;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CopyLinkUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.MakeupLooksBottomToolbar;

/**
 * The user's saved look, applied in the editor, is shared to the community from the look information panel: the
 * photo is exported and the look-sharing screen opens on that look; its share button uploads the look (template
 * package and cover) to the community server, makes its short link and opens the post editor on it. A friend, who
 * does not have the look, opens its link: the look is downloaded and applied to the photo picked, also when opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookSharingTest {
    /** Its own shot id: the view engine keeps state per image id across tests. */
    private static final long SHOT_ID = -9L;

    @Test
    public void savedLookSharedFromTheLookInformation_isUploadedAndOpensThePostEditor() throws Exception {
        // The user's look (a lipstick of the built-in palette and a two-colour eye shadow) as "save my look" stores it
        // (user-made, not uploaded yet).
        final LocalizedString name = new LocalizedString();
        name.setText("Mine");
        PanelDataCenter.saveUserMadeLook("look-mine", Arrays.asList(new YMKPrimitiveData.Effect(BeautyMode.LIP_STICK, "",
                Collections.singletonList(new YMKPrimitiveData.ColorData(0xC8102E, 60)), null, null,
                new ZendeMex.ColorSettings.ColorSettingsBuilder().setPaletteGuid("default_lipstick_rouge").setIntensity(60).build()),
                new YMKPrimitiveData.Effect(BeautyMode.EYE_SHADOW, "eyeshadow_two_tone", Arrays.asList(new YMKPrimitiveData.ColorData(0x8B5A2B, 50),
                        new YMKPrimitiveData.ColorData(0xD2B48C, 40)), null, null, new ZendeMex.ColorSettings.ColorSettingsBuilder().setIntensity(50).build())),
                YmkDatabase.getWritableDatabase(), name, "", PanelDataCenter.SupportMode.EDIT, null);
        // My Looks, then a tap on the look: its information button shows.
        final EditViewActivity editor = EditFlowTest.openEditorOnShot(SHOT_ID);
        // Signed in on the community server (the local one), which takes the upload; both servers in test mode (a
        // production community with the test content server refuses the post).
        CommunityServer.start();
        BcLib.setServerMode(FeatureFlags.ServerModeList.TEST_ENV);
        final NetworkUser.SignInResult amy = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        AccountManager.signedIn(amy.token, amy.userInfo, AccountManager.AccountSource.EMAIL, "amy@bc.example");

        final MakeupLooksBottomToolbar looks = (MakeupLooksBottomToolbar) editor.getMainFlowPanel();
        EditFlowTest.tap(editor.findViewById(R.id.lookTypeSwitcherMyLooksButton));
        EditFlowTest.waitUntil(() -> looks.getAdapter().indexOf("look-mine") >= 0 && looks.looksGridView.getChildCount() > 0);
        EditFlowTest.tap(looks.looksGridView.getChildAt(looks.getAdapter().indexOf("look-mine")));
        EditFlowTest.waitUntil(() -> "look-mine".equals(looks.renreTor.getLookInfo().getLookGuid()));
        // The look's eye shadow reaches the edit state: one colour unit a colour, on the look's pattern.
        final MakeupLookSettings.EyeShadowSetting shadow = editor.getLookSettings().getEyeShadowSetting();
        assertEquals(2, shadow.getColorUnits().size());
        assertEquals("eyeshadow_two_tone", shadow.getColorUnits().get(1).getName());
        assertEquals(0xD2B48C, shadow.getColorUnits().get(1).getColor().getColor() & 0xFFFFFF);
        final View info = editor.findViewById(R.id.renreTor);
        assertEquals(View.VISIBLE, info.getVisibility());

        // The information lists "share this look with the community"; a tap exports the photo and opens sharing.
        EditFlowTest.tap(info);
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
        EditFlowTest.tap(share);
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
        // Its details name the look's products: the lipstick's shade by its name, not its palette guid.
        final java.util.List<String> details = new java.util.ArrayList<>();
        EditFlowTest.waitUntil(() -> {
            details.clear();
            return texts(sharing.findViewById(R.id.details_layout), details).contains("Rouge");
        });
        assertTrue(details.toString(), details.contains("Rouge"));
        assertFalse(details.toString(), details.toString().contains("default_lipstick_rouge"));
        assertTrue(sharing.findViewById(R.id.share_to).hasOnClickListeners());

        // Share: the look's template package and cover go up to the community server, its short link is made on the
        // content server, and the post editor opens on the look.
        EditFlowTest.tap(sharing.findViewById(R.id.share_to));
        CommunityServer.waitFor(() -> shadowOf(sharing).peekNextStartedActivity() != null);
        final Intent toPost = shadowOf(sharing).getNextStartedActivity();
        assertEquals(ShareInActivity.class.getName(), toPost.getComponent().getClassName());
        final ShareInActivity.ShareInParam post = Model.parseFromJSON(ShareInActivity.ShareInParam.class, toPost.getStringExtra("ShareInParam"));
        assertEquals("YMK_LOOK", post.postType);
        // Under the first of the community's look categories, which the screen listed.
        assertEquals("Natural", ((TextView) sharing.findViewById(R.id.category_name)).getText().toString());
        assertEquals(Long.valueOf(11), post.lookTypeId);

        // The look's share record (which the app reads before a share) names the stored upload: the template zip.
        final ZenlaViaInfo shared = PanelDataCenter.loadLook("look-mine").blockingGet();
        assertTrue(shared.isComplete());
        assertEquals(Long.valueOf(amy.userInfo.id), shared.getAuthorUserId());
        assertEquals(shared.getLookUrl(), Uri.parse(post.extLookUrl).getQueryParameter("downloadurl"));
        String template = null;
        try (ZipInputStream zip = new ZipInputStream(new URL(shared.getLookUrl()).openStream())) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().endsWith("makeup_template.xml")) {
                    template = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        assertTrue(template.contains("<palette_guid>default_lipstick_rouge</palette_guid>"));

        // The short link gives the look's link back (as the app asks when a shared link is opened).
        final AtomicReference<app.response.LookInfo> opened = new AtomicReference<>();
        CopyLinkUtil.INSTANCE.queryShareLink(Uri.parse(post.copyLink).getQueryParameter("share_id")).subscribe(opened::set, e -> { });
        CommunityServer.waitFor(() -> opened.get() != null);
        assertEquals(post.extLookUrl + "&editMode=Edit", opened.get().getDeeplink());

        // A friend opens the look's link (consent asked first): the look is not stored on their device (the user's looks,
        // the shared one and the copy the share saved, are deleted), so it is downloaded from the link's downloadurl. The
        // photo picker opens on the album, and the photo picked opens in the editor with the linked look applied.
        editor.finish();
        PanelDataCenter.deleteLooks(new java.util.ArrayList<>(PanelDataCenter.getDefaultTemplateIds(Collections.singletonList(
                YMKPrimitiveData.SourceType.CUSTOM), Arrays.asList(PanelDataCenter.SupportMode.values()))));
        final DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(opened.get().getDeeplink()))).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn).performClick();
        CommunityServer.waitFor(() -> shadowOf(link).peekNextStartedActivity() != null);
        EditFlowTest.addPhoto(91, 640, 480);
        final EditViewActivity linked = EditFlowTest.pickPhotoIn(shadowOf(link).getNextStartedActivity(), 91);
        EditFlowTest.waitUntil(() -> linked.getLookSettings() != null && linked.getLookSettings().getEyeShadowSetting() != null);
        assertEquals(0xD2B48C, linked.getLookSettings().getEyeShadowSetting().getColorUnits().get(1).getColor().getColor() & 0xFFFFFF);

        // Opened again (consent given already), the link finds its download, which stores the look under the template's
        // guid, not the link's: the look is fetched again and applied to the next photo.
        linked.finish();
        final DeepLinkActivity again = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(opened.get().getDeeplink()))).setup().get();
        CommunityServer.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        EditFlowTest.addPhoto(92, 640, 480);
        final EditViewActivity linkedAgain = EditFlowTest.pickPhotoIn(shadowOf(again).getNextStartedActivity(), 92);
        EditFlowTest.waitUntil(() -> linkedAgain.getLookSettings() != null && linkedAgain.getLookSettings().getEyeShadowSetting() != null);
        assertEquals(0xD2B48C, linkedAgain.getLookSettings().getEyeShadowSetting().getColorUnits().get(1).getColor().getColor() & 0xFFFFFF);
        AccountManager.clearAccount(false, false, null);
    }

    /** The texts of the view's shown text views. */
    static java.util.List<String> texts(View view, java.util.List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
