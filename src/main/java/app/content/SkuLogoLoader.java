/*
 * Looks up the device advertising ID on the AsyncTask thread pool, stores it in the quick-launch
 * preferences and returns it through a Guava future.
 */
package app.content;

import android.os.AsyncTask;

import googleapi.GoogleApiUtils;
import app.util.StringUtils2;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

public final class SkuLogoLoader {
    public static ListenableFuture<String> fetchLogoAsync() {
        // Errors thrown by fetchLogo surface as a failure of the returned future.
        ListenableFutureTask<String> guava = ListenableFutureTask.create(SkuLogoLoader::fetchLogo);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(guava);
        return guava;
    }

    public static String fetchLogo() throws Exception {
        String id = GoogleApiUtils.getAdvertisingId();
        // The preference gets an empty value when the ID is empty, but the method returns the ID
        // as fetched.
        QuickLaunchPreferenceHelper.setAdvertisingId(StringUtils2.isEmpty(id) ? "" : id);
        return id;
    }
}
