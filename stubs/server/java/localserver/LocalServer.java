// Local stand-in for the app's own content server (its real servers can't be had here). Plain Java
// on com.sun.net.httpserver, started in-process by the tests and by RunApp on a free localhost
// port; answers the app's requests from the data files under stubs/server/data.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Routes are exact paths ("/service/V2/init") or prefixes ending in "*" ("/files/*"); the longest
 * match wins. An unknown path is answered 404 with status NOTFOUND. Every request is kept in
 * received() so a test can look at what the app sent (uploads, analytics).
 *
 * Data files are JSON (or any file under data/files/, served as is at /files/...). In a JSON
 * file, the text ${base} stands for this server's base URL, so links in the data lead back here.
 *
 * Start: LocalServer.start() (once per class loader, returns the running server), or from a shell
 * `java -cp target/test-classes:<gson.jar> localserver.LocalServer [port]`.
 */
public final class LocalServer {
    public static final String DATA_PROPERTY = "localserver.data";

    private static LocalServer running;

    public final HttpServer http;
    public final File dataDir;
    public final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    /**
     * What an Endpoints class adds its handlers to.
     */
    public final class Routes {
        public Routes on(String path, Handler handler) {
            if (routes.put(path, handler) != null) {
                throw new IllegalStateException("two handlers for " + path);
            }
            return this;
        }

        public LocalServer server() {
            return LocalServer.this;
        }
    }

    private LocalServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "LocalServer");
            t.setDaemon(true);
            return t;
        }));
        Routes r = new Routes();
        r.on("/files/*", (request, server) -> server.file(request.path.substring("/files/".length())));
        for (Endpoints endpoints : discover()) {
            endpoints.register(r);
        }
        http.start();
    }

    /**
     * The running server of this class loader, started on a free port on first use.
     */
    public static synchronized LocalServer start() {
        if (running == null) {
            try {
                running = new LocalServer(0, findDataDir());
            } catch (IOException e) {
                throw new IllegalStateException("local server did not start", e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, findDataDir());
        System.out.println("local server at " + server.baseUrl() + ", data " + server.dataDir + ", routes " + server.routes.keySet());
    }

    static File findDataDir() {
        String configured = System.getProperty(DATA_PROPERTY);
        File dir = configured != null ? new File(configured) : new File("stubs/server/data");
        if (!dir.isDirectory()) {
            throw new IllegalStateException("no data directory " + dir.getAbsolutePath() + " (set -D" + DATA_PROPERTY + ")");
        }
        return dir;
    }

    /**
     * "http://127.0.0.1:port", no trailing slash.
     */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /**
     * Forgets the requests received so far, so a test sees only those its own job sends (the
     * server lives as long as the class loader, across tests).
     */
    public void clearReceived() {
        received.clear();
    }

    public List<Request> received(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : received()) {
            if (r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * A JSON data file (path under the data directory), parsed fresh on each call so a handler
     * may change what it gets.
     */
    public JsonElement data(String path) {
        File file = new File(dataDir, path);
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("${base}", baseUrl()));
        } catch (IOException e) {
            throw new IllegalStateException("no data file " + file, e);
        }
    }

    public boolean hasData(String path) {
        return new File(dataDir, path).isFile();
    }

    /**
     * A file under data/files, sent as it is; "x.zip" with no such file but a folder "x" is the
     * folder zipped (fileBytes). 404 when neither is there.
     */
    public Response file(String relative) throws IOException {
        byte[] data = fileBytes(relative);
        if (data == null) {
            return Response.error(404, "NOTFOUND", "no file " + relative);
        }
        String type = Files.probeContentType(new File(relative).toPath());
        return Response.bytes(type == null ? "application/octet-stream" : type, data);
    }

    /**
     * The bytes /files/{relative} serves, or null. Content packages (looks, extras) are kept as
     * plain folders (data/files/content/look-x/makeup_template.xml...) and zipped on request:
     * entries in name order with a fixed time, so the same folder always gives the same zip
     * (its size and MD5 can go in the metadata).
     */
    public byte[] fileBytes(String relative) throws IOException {
        File root = new File(dataDir, "files").getCanonicalFile();
        File file = new File(root, relative).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
        if (!file.getName().endsWith(".zip") || !folder.isDirectory()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addToZip(zip, folder, "");
        }
        return out.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                addToZip(zip, child, name + "/");
                continue;
            }
            ZipEntry entry = new ZipEntry(name);
            entry.setTime(0L);
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(child.toPath()));
            zip.closeEntry();
        }
    }

    public void stop() {
        http.stop(0);
        synchronized (LocalServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    private Handler route(String path) {
        Handler exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1)) && key.length() > bestLength) {
                best = e.getValue();
                bestLength = key.length();
            }
        }
        return best;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = Request.of(exchange);
            received.add(request);
            Handler handler = route(request.path);
            response = handler == null
                    ? Response.error(404, "NOTFOUND", "no endpoint " + request.path)
                    : handler.handle(request, this);
        } catch (Response.Failure f) {
            response = f.response;
        } catch (Exception e) {
            response = Response.error(500, "ERROR", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /**
     * Every Endpoints class in package localserver.endpoints (class-path directories and jars).
     */
    private static List<Endpoints> discover() throws IOException {
        List<Endpoints> out = new ArrayList<>();
        String pkg = "localserver.endpoints";
        ClassLoader loader = LocalServer.class.getClassLoader();
        Enumeration<URL> dirs = loader.getResources(pkg.replace('.', '/'));
        java.util.Set<String> names = new java.util.TreeSet<>();
        while (dirs.hasMoreElements()) {
            URL url = dirs.nextElement();
            if ("file".equals(url.getProtocol())) {
                try {
                    String[] files = new File(url.toURI()).list();
                    for (String f : files == null ? new String[0] : files) {
                        if (f.endsWith(".class") && !f.contains("$")) {
                            names.add(pkg + "." + f.substring(0, f.length() - 6));
                        }
                    }
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            } else if ("jar".equals(url.getProtocol())) {
                String jar = url.getPath().substring(5, url.getPath().indexOf('!'));
                try (java.util.jar.JarFile jf = new java.util.jar.JarFile(java.net.URLDecoder.decode(jar, "UTF-8"))) {
                    jf.stream().map(java.util.jar.JarEntry::getName)
                            .filter(n -> n.startsWith(pkg.replace('.', '/') + "/") && n.endsWith(".class") && !n.contains("$"))
                            .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
                }
            }
        }
        for (String name : names) {
            try {
                Class<?> c = Class.forName(name, true, loader);
                if (Endpoints.class.isAssignableFrom(c) && !c.isInterface()) {
                    out.add((Endpoints) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't load endpoints " + name, e);
            }
        }
        return out;
    }
}
