package app.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import localserver.Handler;
import localserver.LocalServer;
import localserver.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;

/**
 * The person segmentation component (native library and model) downloaded from the server: the
 * zips are unpacked and kept when their MD5 matches the one the server lists, and thrown away,
 * not loaded, when it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentChecksumTest {
    private static final String FILE_LIST = "/service/V2/getNameList";
    private final LocalServer server = LocalServerSetup.start();
    private final Handler fileList = server.routes.get(FILE_LIST);

    @After
    public void restore() {
        server.routes.put(FILE_LIST, fileList);
    }

    private static boolean prepare() {
        return ClairLibLoader.prepareAsync().timeout(60, TimeUnit.SECONDS).blockingGet();
    }

    @Test
    public void aComponentWhoseChecksumMatchesIsInstalled() {
        assertTrue(prepare());
        assertTrue(ClairLibLoader.isLibPresent());
        assertTrue(ClairLibLoader.isModelPresent());
    }

    @Test
    public void aComponentWhoseChecksumFailsIsNotLoaded() {
        // The server lists another MD5 than that of the zips it serves.
        server.routes.put(FILE_LIST, (request, s) -> {
            Response real = fileList.handle(request, s);
            String body = new String(real.body, java.nio.charset.StandardCharsets.UTF_8)
                    .replaceAll("\"md5\":\"[0-9a-f]{32}\"", "\"md5\":\"00000000000000000000000000000000\"");
            return Response.json(200, com.google.gson.JsonParser.parseString(body));
        });
        assertFalse(prepare());
        assertFalse(ClairLibLoader.isLibPresent());
        assertFalse(ClairLibLoader.isModelPresent());
        assertEquals(-1d, ClairLibLoader.getDownloadProgress(), 0d);
    }
}
