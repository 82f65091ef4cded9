// Stand-in for the chat (XMPP) server of the community: a small XMPP server on a free port of
// 127.0.0.1 that signs users in (SASL PLAIN, against the community server's users, those of
// stubs/server/data/community/users.json and the accounts made: the user id as the name, the
// account password, looked up at sign-in), binds a resource and carries <message/> stanzas from
// one user to another (kept until the receiver is online). No TLS, no roster beyond an empty one.
package localserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.endpoints.CommunityEndpoints;

public final class XmppServer {
    public static final String DOMAIN = "chat.bc.example";
    private static XmppServer instance;

    private final ServerSocket socket;
    /** Signed-in sessions by bare jid. */
    private final Map<String, List<Session>> online = new ConcurrentHashMap<>();
    /** Messages for users not online, by bare jid. */
    private final Map<String, List<String>> offline = new ConcurrentHashMap<>();
    /** Every message carried, as sent (for tests). */
    public final List<String> carried = new CopyOnWriteArrayList<>();

    /** The server of this class loader, started on first use. */
    public static synchronized XmppServer start() throws IOException {
        if (instance == null) {
            instance = new XmppServer();
        }
        return instance;
    }

    private XmppServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "xmpp-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The password of the community server's user with this id (the data file's or an account made), or null. */
    private static String passwordOf(String id) {
        for (JsonElement user : CommunityEndpoints.users(LocalServer.start())) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("id").getAsString().equals(id)) {
                return u.get("password").getAsString();
            }
        }
        return null;
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(new Session(client)::run, "xmpp-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection: the stream, sign-in, bind, then stanzas. */
    private final class Session {
        private final Socket client;
        private Writer out;
        private String user;
        private String fullJid;
        private boolean authenticated;

        Session(Socket client) {
            this.client = client;
        }

        void run() {
            try (Socket s = client) {
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
                StringBuilder buffer = new StringBuilder();
                char[] chunk = new char[4096];
                int read;
                while ((read = in.read(chunk)) > 0) {
                    buffer.append(chunk, 0, read);
                    String element;
                    while ((element = nextElement(buffer)) != null) {
                        if (!handle(element)) {
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                if (fullJid != null) {
                    List<Session> sessions = online.get(user + "@" + DOMAIN);
                    if (sessions != null) {
                        sessions.remove(this);
                    }
                }
            }
        }

        synchronized void send(String xml) throws IOException {
            out.write(xml);
            out.flush();
        }

        /** False when the stream ended. */
        boolean handle(String element) throws Exception {
            if (element.startsWith("<?")) {
                return true;
            }
            if (element.startsWith("<stream:stream")) {
                send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                        + " id='" + UUID.randomUUID() + "' from='" + DOMAIN + "' version='1.0' xml:lang='en'>");
                if (!authenticated) {
                    send("<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
                } else {
                    send("<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></stream:features>");
                }
                return true;
            }
            if (element.startsWith("</stream:stream")) {
                send("</stream:stream>");
                return false;
            }
            Element stanza = parse(element);
            switch (stanza.getTagName()) {
                case "auth":
                    auth(stanza);
                    return true;
                case "iq":
                    iq(stanza);
                    return true;
                case "message":
                    message(stanza, element);
                    return true;
                // Presence and every other unknown stanza are dropped without a reply. So no
                // presence is stored, broadcast or delivered, unlike an XMPP server.
                default:
                    return true;
            }
        }

        void auth(Element auth) throws IOException {
            // A body that is not valid Base64 throws here and ends the session without a reply,
            // where an XMPP server answers with a SASL failure carrying incorrect-encoding. The
            // authorization identity in the first field is discarded unchecked.
            String[] parts = new String(Base64.getDecoder().decode(auth.getTextContent().trim()), StandardCharsets.UTF_8).split("\0", -1);
            String name = parts.length == 3 ? parts[1] : "";
            String password = parts.length == 3 ? parts[2] : "";
            if (password.equals(passwordOf(name))) {
                user = name;
                authenticated = true;
                send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
            } else {
                send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
            }
        }

        void iq(Element iq) throws IOException {
            String id = iq.getAttribute("id");
            Element child = firstChild(iq);
            if (child != null && "bind".equals(child.getTagName()) && authenticated) {
                Element resource = firstChild(child);
                String name = resource != null ? resource.getTextContent().trim() : UUID.randomUUID().toString();
                fullJid = user + "@" + DOMAIN + "/" + name;
                online.computeIfAbsent(user + "@" + DOMAIN, k -> new CopyOnWriteArrayList<>()).add(this);
                send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + fullJid + "</jid></bind></iq>");
                List<String> waiting = offline.remove(user + "@" + DOMAIN);
                if (waiting != null) {
                    for (String message : waiting) {
                        send(message);
                    }
                }
            } else if (child != null && "query".equals(child.getTagName()) && "jabber:iq:roster".equals(child.getAttribute("xmlns"))) {
                send("<iq type='result' id='" + id + "' to='" + fullJid + "'><query xmlns='jabber:iq:roster'/></iq>");
            } else if ("get".equals(iq.getAttribute("type")) || "set".equals(iq.getAttribute("type"))) {
                // Any other get or set gets an empty result, whatever its child is. An XMPP server
                // answers a child in a namespace it does not handle with a service-unavailable
                // error. Results and errors sent by the client get no reply here.
                send("<iq type='result' id='" + id + "'" + (fullJid != null ? " to='" + fullJid + "'" : "") + "/>");
            }
        }

        void message(Element message, String xml) throws IOException {
            if (fullJid == null) {
                return;
            }
            String to = message.getAttribute("to");
            // The resource part is cut off before lookup, so a message to a full JID goes to every
            // bound session of that user. An XMPP server delivers it only to the resource named
            // when that resource is online.
            String bare = to.contains("/") ? to.substring(0, to.indexOf('/')) : to;
            String routed = xml.replaceFirst("<message", "<message from='" + fullJid + "'");
            if (message.hasAttribute("from")) {
                routed = xml.replaceFirst("from=(['\"])[^'\"]*\\1", "from='" + fullJid + "'");
            }
            carried.add(routed);
            List<Session> sessions = online.get(bare);
            if (sessions == null || sessions.isEmpty()) {
                // The message is queued for any bare JID with no bound session, whether or not
                // such a user exists. For an account that does not exist, an XMPP server drops the
                // message or returns an error instead of storing it.
                offline.computeIfAbsent(bare, k -> new CopyOnWriteArrayList<>()).add(routed);
                return;
            }
            for (Session session : sessions) {
                session.send(routed);
            }
        }
    }

    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    private static Element firstChild(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    /**
     * Takes the next whole top-level piece off the buffer: an XML declaration, the stream's open
     * or close tag, or a complete element; null while it is not all there yet.
     */
    static String nextElement(StringBuilder buffer) {
        int start = 0;
        while (start < buffer.length() && Character.isWhitespace(buffer.charAt(start))) {
            start++;
        }
        if (start >= buffer.length()) {
            buffer.setLength(0);
            return null;
        }
        if (buffer.charAt(start) != '<') {
            int next = buffer.indexOf("<", start);
            buffer.delete(0, next < 0 ? buffer.length() : next);
            return null;
        }
        String head = buffer.substring(start, Math.min(buffer.length(), start + 15));
        if (head.startsWith("<?") || head.startsWith("<stream:stream") || head.startsWith("</stream:stream")) {
            int end = buffer.indexOf(">", start);
            if (end < 0) {
                return null;
            }
            String piece = buffer.substring(start, end + 1);
            buffer.delete(0, end + 1);
            return piece;
        }
        int depth = 0;
        int i = start;
        while (i < buffer.length()) {
            int open = buffer.indexOf("<", i);
            if (open < 0) {
                return null;
            }
            int close = buffer.indexOf(">", open);
            if (close < 0) {
                return null;
            }
            boolean closing = buffer.charAt(open + 1) == '/';
            boolean selfClosing = buffer.charAt(close - 1) == '/';
            if (closing) {
                depth--;
            } else if (!selfClosing) {
                depth++;
            }
            i = close + 1;
            if (depth == 0) {
                String piece = buffer.substring(start, i);
                buffer.delete(0, i);
                return piece;
            }
        }
        return null;
    }
}
