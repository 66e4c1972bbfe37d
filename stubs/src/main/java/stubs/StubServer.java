/*
 * Stand-in for the app's (unavailable) back-end server: answers the app's sync, config, channel,
 * thumbnail, clip, ping, mail and feedback requests from the files in stubs/data. Desktop Java 8,
 * com.sun.net.httpserver, no libraries.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stub server. Every answer is built from the request and the data directory, which is read
 * again on each request (edits to the data show up without a restart).
 * <pre>java -cp target/classes stubs.StubServer [port] [dataDir] [logFile]</pre>
 */
public final class StubServer {
    private static final Pattern LINK = Pattern.compile("<link\\b([^>]*)>");
    private static final Pattern ATTR = Pattern.compile("([\\w.-]+)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    private static final Pattern CHANNEL_ID = Pattern.compile("[\\w-]+(/[\\w.-]+)*");
    private static final Pattern THUMB = Pattern.compile("/api/file/(.*)/(\\d+)x(\\d+)\\.jpg");
    private static final Pattern MEDIA = Pattern.compile("/api/file/([^/]+)/([^/.]+)\\.(\\w+)");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final PrintWriter log;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final String baseUrl;

    /** A reply: HTTP status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private StubServer(int port, String dataDir, String logFile) throws IOException {
        this.dataDir = new File(dataDir);
        File lf = new File(logFile);
        if (lf.getAbsoluteFile().getParentFile() != null) {
            lf.getAbsoluteFile().getParentFile().mkdirs();
        }
        // A new server starts a new log; autoflush + println flushes every line.
        this.log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(lf, false), StandardCharsets.UTF_8), true);
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        this.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server (port 0 picks a free one); stop() ends it. */
    public static StubServer start(int port, String dataDir, String logFile) throws IOException {
        return new StubServer(port, dataDir, logFile);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        log.close();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://localhost:PORT/": the Server-Url to give the app, and the mserver it is told. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String data = args.length > 1 ? args[1] : "stubs/data";
        String logFile = args.length > 2 ? args[2] : "target/stub-server.log";
        StubServer s = start(port, data, logFile);
        System.out.println("StubServer on " + s.getBaseUrl() + " data=" + data + " log=" + logFile);
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        Reply reply;
        try {
            reply = route(method, path, params(ex.getRequestURI().getRawQuery()), body);
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain", "error: " + e + "\n");
        }
        // Logged before answering, so a client that got its reply finds its line in the log.
        logRequest(method, ex.getRequestURI().toString(), body, ctype, path, reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(method);
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) {
            ex.getResponseBody().write(reply.body);
        }
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] body) throws IOException {
        boolean get = "GET".equals(method) || "HEAD".equals(method);
        boolean post = "POST".equals(method);
        String form = new String(body, StandardCharsets.UTF_8);
        Matcher thumb = THUMB.matcher(path);
        Matcher media = MEDIA.matcher(path);
        if (path.equals("/api/mobiapp/appsync")) {
            return get ? appsync(q) : notAllowed();
        } else if (path.equals("/api/mobiapp/appauth")) {
            return get ? appauth(q) : notAllowed();
        } else if (path.startsWith("/api/mobiapp/channel/")) {
            return get ? channel(path.substring("/api/mobiapp/channel/".length())) : notAllowed();
        } else if (path.equals("/api/mobiapp/ping")) {
            return post ? ping(form) : notAllowed();
        } else if (path.equals("/api/mobiapp/mail")) {
            return post ? idReply(params(form), "to") : notAllowed();
        } else if (path.equals("/api/mobiapp/feedback")) {
            return post ? idReply(params(form), "msg") : notAllowed();
        } else if (thumb.matches()) {
            return get ? thumbnail(thumb.group(1), Integer.parseInt(thumb.group(2)), Integer.parseInt(thumb.group(3))) : notAllowed();
        } else if (media.matches()) {
            return get ? media(media.group(1), media.group(2), media.group(3)) : notAllowed();
        }
        return notFound(path);
    }

    /**
     * The device's uuid: a device that sends the uuid it was given keeps it; one that sends none
     * is new and gets a fresh one.
     */
    private Reply appsync(Map<String, String> q) {
        String dev = q.get("dev");
        String uuid = dev == null ? UUID.randomUUID().toString() : dev;
        return Reply.text(200, "text/xml", "<appsync><uuid>" + uuid + "</uuid></appsync>");
    }

    /**
     * The config: latestver, blockedvers, xcodes and defxcodes as elements, every other key as an
     * avp, plus mserver.
     */
    private Reply appauth(Map<String, String> q) throws IOException {
        if (q.get("uuid") == null) {
            return Reply.text(400, "text/plain", "uuid missing\n");
        }
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, "config.properties")), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        p.setProperty("mserver", baseUrl);
        StringBuilder sb = new StringBuilder("<config>");
        for (String tag : new String[] {"latestver", "blockedvers", "xcodes", "defxcodes"}) {
            String v = (String) p.remove(tag);
            if (v != null) {
                sb.append('<').append(tag).append('>').append(esc(v)).append("</").append(tag).append('>');
            }
        }
        for (String key : new TreeSet<>(p.stringPropertyNames())) {
            sb.append("<avp a=\"").append(esc(key)).append("\">").append(esc(p.getProperty(key))).append("</avp>");
        }
        return Reply.text(200, "text/xml", sb.append("</config>").toString());
    }

    /** The channel document channels/<id> or channels/<id>.xml, comments removed, {base} = this server. */
    private Reply channel(String id) throws IOException {
        File f = channelFile(id);
        if (f == null) {
            return notFound(id);
        }
        String doc = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        return Reply.text(200, "text/xml", COMMENT.matcher(doc).replaceAll("").trim().replace("{base}", baseUrl));
    }

    private File channelFile(String id) {
        if (!CHANNEL_ID.matcher(id).matches() || id.contains("..")) {
            return null;
        }
        File f = new File(new File(dataDir, "channels"), id.endsWith(".xml") ? id : id + ".xml");
        return f.isFile() ? f : null;
    }

    /** A PNG of W x H for a known key; "" (a sub-channel link's bare thumb URL) is the generic one. */
    private Reply thumbnail(String key, int w, int h) throws IOException {
        if (w < 1 || h < 1 || w > 2000 || h > 2000) {
            return Reply.text(400, "text/plain", "bad size\n");
        }
        if (!key.isEmpty() && !scan().keys.contains(key)) {
            return notFound(key);
        }
        return new Reply(200, "image/png", StubMedia.thumbnail(key, w, h));
    }

    /** A WAV tone of the clip's durs seconds; 404 for an unknown or missing stream, profile or ext. */
    private Reply media(String stream, String profile, String ext) throws IOException {
        Map<String, String> clip = scan().streams.get(stream);
        if (clip == null || "true".equals(clip.get("missing"))) {
            return notFound(stream);
        }
        if (!ext.equals(clip.get("ext")) || !"wav".equals(ext)
                || !(" " + clip.get("profids").replace(',', ' ') + " ").contains(" " + profile + " ")) {
            return notFound(stream + "/" + profile + "." + ext);
        }
        return new Reply(200, "audio/x-wav", StubMedia.wav(stream, Double.parseDouble(clip.get("durs"))));
    }

    /** Answers the ids of the received "<eventId> <eventString>" lines, space-separated. */
    private Reply ping(String body) {
        StringBuilder ids = new StringBuilder();
        for (String line : body.split("[\r\n]+")) {
            String id = line.trim().split(" ", 2)[0];
            if (!id.isEmpty()) {
                ids.append(ids.length() > 0 ? " " : "").append(id);
            }
        }
        if (ids.length() == 0) {
            return Reply.text(400, "text/plain", "no events\n");
        }
        return Reply.text(200, "text/plain", ids.toString());
    }

    /** mail / feedback: a fresh id, when the form has the required field. */
    private Reply idReply(Map<String, String> form, String required) {
        if (form.get(required) == null) {
            return Reply.text(400, "text/plain", required + " missing\n");
        }
        return Reply.text(200, "text/xml", "<id>" + nextId.getAndIncrement() + "</id>");
    }

    private static Reply notAllowed() {
        return Reply.text(405, "text/plain", "method not allowed\n");
    }

    private Reply notFound(String what) {
        return Reply.text(404, "text/plain", "not found: " + what + "\n");
    }

    // ---------------------------------------------------------------- data

    /** What the channel documents hold: clips by stream id, and every key a thumbnail may name. */
    private static final class Scan {
        final Map<String, Map<String, String>> streams = new HashMap<>();
        final Set<String> keys = new HashSet<>();
    }

    private Scan scan() throws IOException {
        Scan s = new Scan();
        scanDir(new File(dataDir, "channels"), "", s);
        return s;
    }

    private void scanDir(File dir, String prefix, Scan s) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                s.keys.add(prefix + name);
                scanDir(f, prefix + name + "/", s);
            } else if (name.endsWith(".xml")) {
                s.keys.add(prefix + name.substring(0, name.length() - 4));
                String doc = COMMENT.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).replaceAll("");
                Matcher link = LINK.matcher(doc);
                while (link.find()) {
                    Map<String, String> attrs = new HashMap<>();
                    Matcher a = ATTR.matcher(link.group(1));
                    while (a.find()) {
                        attrs.put(a.group(1), a.group(2));
                    }
                    String stream = attrs.get("stream");
                    if (stream != null) {
                        s.keys.add(stream);
                        if (!s.streams.containsKey(stream)) {
                            s.streams.put(stream, attrs);
                        }
                    } else if (attrs.get("id") != null) {
                        s.keys.add(attrs.get("id"));
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private synchronized void logRequest(String method, String uri, byte[] body, String ctype, String path, int status) {
        String text = new String(body, StandardCharsets.UTF_8);
        boolean form = (ctype != null && ctype.contains("x-www-form-urlencoded"))
                || path.endsWith("/mail") || path.endsWith("/feedback");
        if (form) {
            text = decode(text);
        }
        text = text.replace("\r", "").replace("\n", "\\n");
        log.println(method + " " + uri + (text.isEmpty() ? "" : " " + text) + " -> " + status);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
