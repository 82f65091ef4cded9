// Part of the local stand-in for the app's content server (stubs/server).
package localserver;

public interface Handler {
    Response handle(Request request, LocalServer server) throws Exception;
}
