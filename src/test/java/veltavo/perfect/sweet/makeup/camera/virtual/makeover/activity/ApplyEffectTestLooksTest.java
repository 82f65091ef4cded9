package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import static org.junit.Assert.assertTrue;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;

import java.util.Set;

import json.GsonHelper;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;

/**
 * The effect test screen's preparation: a test case's shared look (one with its download URL) is in
 * place once the looks are prepared, before any test case runs on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyEffectTestLooksTest {

    @Test
    public void aSharedLookIsDownloadedBeforeTheTestsRun() {
        LocalServer server = LocalServerSetup.start();
        ApplyEffectTestActivity.EffectApplier.EffectItem2 look = GsonHelper.codec.fromJson("{\"type\": \"LOOK\", \"lookGuid\": \"look-shared-coral\", \"downloadUrl\": \""
                + server.baseUrl() + "/files/content/look-shared-coral.zip\"}", ApplyEffectTestActivity.EffectApplier.EffectItem2.class);

        ApplyEffectTestActivity.EffectPreparer.INSTANCE.applyLookEffects(Set.of(look)).blockingAwait();

        assertTrue(DownloadMakeupHelper.isDownloaded("look-shared-coral"));
    }
}
