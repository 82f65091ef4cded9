package app.download.cache;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.response.ContentListResponse;
import app.response.GsonBaseResponse;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.LocalServerSetup;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;

import localserver.LocalServer;
import localserver.Request;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The promoted backgrounds: once the app's language has changed, they are asked of the server again. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundHelperTest {

    @Test
    public void aChangedLanguageAsksTheServerRatherThanTheKeptList() throws Exception {
        LocalServer server = LocalServerSetup.start();
        // A list kept today, and the language the last load was made in (stores written off the main thread).
        Completable.fromAction(() -> {
            CacheProviders.JSONCacheProviders.INSTANCE.getPromoteItemHelperMap.get("Background")
                    .save(GsonBaseResponse.gson.fromJson("{\"result\":{\"contents\":[{\"guid\":\"kept-background\"}]}}", ContentListResponse.class));
            BackgroundHelper.saveLanguage("xx");
        }).subscribeOn(Schedulers.io()).blockingAwait();

        BackgroundHelper.getTask().onErrorComplete().blockingAwait(30, TimeUnit.SECONDS);

        // The backgrounds' details are asked for the list the server gives now, not the kept one.
        List<Request> asked = server.received("/service/V2/getTemplate");
        assertEquals(1, asked.size());
        assertEquals("background-studio", asked.get(0).param("guids"));
    }
}
