// Part of the local stand-in for the app's servers (stubs/server): the heartbeat service that the
// app's background NotificationTask pings.
package localserver.endpoints;

import localserver.Endpoints;
import localserver.LocalServer;
import localserver.Request;
import localserver.Response;

/**
 * /heartbeat: a device's periodic ping, with its UMA id and device details as parameters, answered
 * with the text "success" that the app checks; a ping without the device's UMA id or its os is
 * refused (400). What was pinged is in server.received("/heartbeat").
 */
public final class HeartbeatEndpoints implements Endpoints {
    @Override
    public void register(LocalServer.Routes routes) {
        routes.on("/heartbeat", HeartbeatEndpoints::ping);
    }

    static Response ping(Request request, LocalServer server) {
        request.required("os");
        request.required("UMAId");
        return Response.text(200, "success");
    }
}
