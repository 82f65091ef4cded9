// Part of the local stand-in for the app's content server (stubs/server): the cloud camera
// benchmark (app.editflow.CloudBenchmark), from core/benchmarks.json.
package localserver.endpoints;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * /service/V2/getBenchmark needs "model" (the device's Build.MODEL) and answers the data version
 * and, when the model is listed, its measured preview size and GPU/CPU frame rates under
 * "benchmark"; an unlisted model gets the version alone.
 */
public final class BenchmarkEndpoints implements Endpoints {

    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/service/V2/getBenchmark", BenchmarkEndpoints::benchmark);
    }

    static Response benchmark(Request request, LocalServer server) {
        String model = request.required("model");
        JsonObject data = server.data("core/benchmarks.json").getAsJsonObject();
        JsonObject out = new JsonObject();
        out.add("version", data.get("version"));
        JsonElement entry = data.getAsJsonObject("models").get(model);
        if (entry != null) {
            out.add("benchmark", entry);
        }
        return Response.ok(out);
    }
}
