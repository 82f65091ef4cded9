/*
 * Builds a content-zip downloader from SKU metadata JSON that points at a zip served by the local
 * server and lists an MD5. It runs the download twice: once with the MD5 hashed from the same zip
 * on disk, and once with a listed MD5 the test expects to be rejected. Each result is waited on
 * with Maybe.wrap(...).blockingGet(), so a failure surfaces as an exception on the test thread.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;

import io.reactivex.Maybe;

import java.io.File;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

/**
 * A SKU's content zip downloaded from the server is kept when its MD5 is the one the SKU's
 * metadata lists, and thrown away (the download fails, nothing is left to apply) when it is not.
 */
@RunWith(RobolectricTestRunner.class)
public class SkuDownloadCheckTest {
    /**
     * This is the file the server serves, so hashing it locally gives the MD5 that the downloaded
     * bytes must match.
     */
    private static final File ZIP = new File("stubs/server/data/files/store/demo_lipstick_content.zip");
    private final LocalServer server = LocalServerSetup.start();

    /**
     * Only the listed MD5 varies between the tests; the URL, SKU id and type stay fixed.
     */
    private SkuDownloader.Downloader contentDownloader(String md5) {
        SkuMetadata metadata = SkuMetadata.fromJson("{\"skuGUID\":\"demo_lipstick_sku\",\"type\":\"lipstick\","
                + "\"content_zip\":\"" + server.baseUrl() + "/files/store/demo_lipstick_content.zip\","
                + "\"content_zip_md5\":\"" + md5 + "\"}", false, "sku");
        TaskOptions options = new TaskOptions.Builder().setTaskType(NetworkTaskHelper.currentContext()).build();
        // Takes the content-zip downloader out of the SkuDownloader's map of downloaders by type.
        return new SkuDownloader(metadata, "test", options).downloaders.get(SkuDownloader.DownloadType.CONTENT_ZIP);
    }

    @Test
    public void contentWhoseMd5MatchesIsKept() throws Exception {
        String md5 = Files.asByteSource(ZIP).hash(Hashing.md5()).toString();
        File file = Maybe.wrap(contentDownloader(md5).download()).blockingGet();

        assertTrue(file.exists());
        // A length equal to the source zip's shows the whole file was kept.
        assertEquals(ZIP.length(), file.length());
    }

    @Test
    public void contentThatFailsItsCheckIsNotApplied() {
        SkuDownloader.Downloader downloader = contentDownloader("00000000000000000000000000000000");
        try {
            Maybe.wrap(downloader.download()).blockingGet();
            fail("a download with the wrong MD5 went through");
        } catch (RuntimeException e) {
            // The error must carry exactly this message, so a different failure, such as a network
            // error, fails the test here.
            assertEquals("MD5 check failed", e.getMessage());
        }
        // The cache path for this request and folder type must be gone afterwards, so nothing
        // rejected is left to apply.
        assertFalse(new File(SkuDownloader.getCachePath(downloader.request, downloader.folderType)).exists());
    }
}
