// Part of the local stand-in for the app's content server (stubs/server).
package localserver;

/**
 * A group of endpoints. Every class in package localserver.endpoints that implements this (with a
 * no-argument constructor) is registered when the server starts: a part adds its endpoints by
 * adding one such class and its data files under stubs/server/data/.
 */
public interface Endpoints {
    void register(LocalServer.Routes routes);
}
