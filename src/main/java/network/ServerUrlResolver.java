/*
 * Chooses the primary API domain and its fallbacks: without test environment settings it returns
 * fixed default domains, otherwise it finds the named environment in a JSON list and uses that
 * environment's app service domain.
 */
package network;

import android.text.TextUtils;
import android.util.Pair;

import app.response.EnvListResponse;

import com.google.gson.GsonBuilder;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import checks.Preconditions2;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public final class ServerUrlResolver {

    public static Pair<String, List<String>> resolveServerUrls() {
        final String envName = TestConfigHelper.getInstance().getEnvName();
        final String envInfo = TestConfigHelper.getInstance().getEnvInfo();

        // Both the environment name and the JSON list must be set; if either is empty the defaults
        // are used.
        if (TextUtils.isEmpty(envInfo) || TextUtils.isEmpty(envName)) {
            return Pair.create("https://app-api-01.service.example", ImmutableList.of("https://app-api-02.service.example"));
        } else {
            List<EnvListResponse.Env> envs = new GsonBuilder()
                    .create()
                    .fromJson(envInfo, new TypeToken<ArrayList<EnvListResponse.Env>>() {
                    }.getType());
            // Takes the first environment whose name equals envName exactly; with no match, null
            // is passed to checkNotNull.
            EnvListResponse.Env env = Iterables.tryFind(envs, env2 -> isTargetServerName(envName, env2)).orNull();
            Preconditions2.checkNotNull(env);

            // The service named exactly "app" is chosen; others in the environment are skipped.
            EnvListResponse.Service2 service = Iterables.tryFind(env.getServices(), ServerUrlResolver::isAppService).orNull();
            Preconditions2.checkNotNull(service);

            // In a test environment the same domain serves as primary and as the only fallback.
            return Pair.create(service.getDomain(), ImmutableList.of(service.getDomain()));
        }
    }

    public static boolean isAppService(EnvListResponse.Service2 service) {
        return "app".equals(service.getName());
    }

    public static boolean isTargetServerName(String envName, EnvListResponse.Env env2) {
        return envName.equals(env2.getName());
    }
}
