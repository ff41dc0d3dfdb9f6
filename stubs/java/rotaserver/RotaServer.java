// Stand-in for the app's remote rota server (used by runs and tests because the real server
// can't be had). HTTPS on 127.0.0.1:443 serving the three host names from one origin:
//   POST /admin/ajaxmobfunctions.aspx/{getPracticeDetails|getLiveVersionNumber}
//   POST /{instance}/ajaxmobfunctions.aspx/{Method}        (every other JSON endpoint)
//   GET  /{instance}/profilepic.ashx?sid=N                 (always 200 image/png)
//   POST /{instance}/profilePicFromMobile.ashx?sid=&aby=   (also under ajaxmobfunctions.aspx/)
//
// Seed logins (stubs/rota-data.json), practice code typed "DEMO" -> instance "demo":
//   ann.smith@example.com / secret1  staff 1, user 101: main staff, hours, OS claim/cancel/swap on
//   bob.jones@example.com / secret2  staff 2, user 102: days, AutoCalcLeaveUnit true, no OS cancel
//   cara.patel@example.com / secret3 staff 3, user 103: sessions, AutoCalcLeaveUnit true, no OS claim
//   dan.brown@example.com / secret4  staff 4, user 104: hours, open shifts and swaps off
// Practice code "NORTH" -> instance "north": eve.green@example.com / secret5 (staff 5, user 105).
//
// Manual run: java -Drotaserver.keystore=/tmp/tls/server.p12 -cp <classes> rotaserver.RotaServer
// Properties: rotaserver.data (seed file, default stubs/rota-data.json), rotaserver.keystore
// (PKCS12; when unset a self-signed one is made with the JDK's keytool in the temp folder),
// rotaserver.storepass (default "changeit").
package rotaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Security;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class RotaServer {
    /** A JSON endpoint: its success convention (A, B or C of api.md §0.4; D is answered like A) and its code. */
    public interface Handler { Map<String, Object> handle(Req r); }
    record Endpoint(char conv, Handler h) {}

    private static RotaServer instance;
    private final State state = new State();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final byte[] defaultPicture;
    private final Map<String, Map.Entry<Integer, String>> failing = new ConcurrentHashMap<>();
    private HttpsServer server;
    /** For tests: each JSON method called since reset(), with its request body, as "method body". */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    /** Starts (once per JVM; later calls return the same instance) an HTTPS server on 127.0.0.1:443, state seeded from stubs/rota-data.json. */
    public static synchronized RotaServer start() throws Exception {
        if (instance == null) {
            RotaServer s = new RotaServer();
            s.reset();
            s.listen();
            instance = s;
        }
        return instance;
    }

    /** Reloads the seed state, dropping every write (tests call it before each test). */
    public void reset() throws Exception {
        synchronized (state) { state.load(Path.of(System.getProperty("rotaserver.data", "stubs/rota-data.json"))); }
        failing.clear();
        calls.clear();
    }

    /**
     * For tests: answers every later call of the method (the last path segment, e.g. "getStaffLeave" or
     * "profilepic.ashx") with this HTTP status and plain-text body, or with status 0 drops the connection
     * unanswered, until reset() or clearFailure(method).
     */
    public void fail(String method, int status, String body) { failing.put(method, Map.entry(status, body)); }

    public void clearFailure(String method) { failing.remove(method); }

    /** The live state, for tests to read (and to set e.g. the live version). Lock it when changing it while requests run. */
    public State state() { return state; }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Rota stand-in listening on https://127.0.0.1:443/");
        Thread.currentThread().join();
    }

    private RotaServer() throws Exception {
        AccountApi.register(this);
        RotaApi.register(this);
        LeaveApi.register(this);
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xB0BEC5));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0xECEFF1));
        g.fillOval(30, 14, 36, 36);
        g.fillOval(14, 56, 68, 60);
        g.dispose();
        defaultPicture = png(img);
    }

    void on(String method, char conv, Handler h) { routes.put(method, new Endpoint(conv, h)); }

    static byte[] png(BufferedImage img) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void listen() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "rota-stand-in"); t.setDaemon(true); return t; }));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Under Robolectric Conscrypt is a provider in this JVM; the server must then use it too (NOTES §5). */
    private static SSLContext tls() throws Exception {
        char[] pw = System.getProperty("rotaserver.storepass", "changeit").toCharArray();
        String path = System.getProperty("rotaserver.keystore");
        if (path == null) path = selfSigned(pw);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) { ks.load(in, pw); }
        boolean conscrypt = Security.getProvider("Conscrypt") != null;
        KeyManagerFactory kmf = conscrypt ? KeyManagerFactory.getInstance("SunX509", "SunJSSE")
                : KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = conscrypt ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static String selfSigned(char[] pw) throws Exception {
        File f = new File(System.getProperty("java.io.tmpdir"), "rotaserver-tls/server.p12");
        if (!f.exists()) {
            f.getParentFile().mkdirs();
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "rota", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", new String(pw),
                    "-dname", "CN=localhost", "-ext",
                    "SAN=dns:www.hrportal.example,dns:www.staffportal.example,dns:www.rota-service.example,dns:localhost,ip:127.0.0.1")
                    .inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        return f.getPath();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) {
        try (ex) {
            String[] seg = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            Map<String, Object> query = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            Map.Entry<Integer, String> failure = failing.get(seg[seg.length - 1]);
            if (failure != null) {
                if (failure.getKey() != 0) send(ex, failure.getKey(), "text/plain", failure.getValue().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (seg.length == 2 && seg[1].equalsIgnoreCase("profilepic.ashx")) {
                if (!method.equals("GET") && !method.equals("HEAD")) { send(ex, 405, "text/plain", new byte[0]); return; }
                byte[] pic = null;
                try { pic = state.pictures.get(Integer.parseInt(String.valueOf(query.get("sid")))); } catch (NumberFormatException ignored) { }
                send(ex, 200, "image/png", pic != null ? pic : defaultPicture);
                return;
            }
            String name = seg.length == 3 && seg[1].equalsIgnoreCase("ajaxmobfunctions.aspx") ? seg[2]
                    : seg.length == 2 && seg[1].equalsIgnoreCase("profilePicFromMobile.ashx") ? seg[1] : null;
            Endpoint ep = name == null ? null : routes.get(name);
            boolean admin = seg[0].equalsIgnoreCase("admin");
            if (ep == null || admin != AccountApi.ADMIN.contains(name)) {
                send(ex, 404, "application/json; charset=utf-8", json(Map.of("d", Req.row("error", "Unknown method " + ex.getRequestURI().getPath()))));
                return;
            }
            if (!method.equals("POST")) { send(ex, 405, "text/plain", new byte[0]); return; }
            byte[] raw = ex.getRequestBody().readAllBytes();
            calls.add(name + " " + new String(raw, StandardCharsets.UTF_8));
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            send(ex, 200, "application/json; charset=utf-8", json(call(ep, admin ? null : seg[0], query, raw, ct)));
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(Endpoint ep, String practice, Map<String, Object> query, byte[] raw, String ct) {
        Map<String, Object> root = new LinkedHashMap<>();
        try {
            Map<String, Object> body = Map.of();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (!ct.toLowerCase().startsWith("multipart/") && !text.isEmpty()) {
                try { body = (Map<String, Object>) Json.parse(text); } catch (RuntimeException e) { throw Req.fail("Invalid request body."); }
            }
            Map<String, Object> out;
            synchronized (state) {
                State.Practice p = practice == null ? null : state.practices.stream().filter(x -> x.instance.equalsIgnoreCase(practice))
                        .findFirst().orElseThrow(() -> Req.fail("Unknown practice '" + practice + "'."));
                out = ep.h.handle(new Req(state, p == null ? null : p.instance, query, body, raw, ct));
            }
            Map<String, Object> d = new LinkedHashMap<>();
            if (ep.conv == 'A') d.put("error", "");
            d.putAll(out);
            root.put("d", d);
        } catch (Req.Fail f) {
            if (ep.conv == 'C') {
                root.put("d", Map.of());
                root.put("error", f.getMessage());
            } else root.put("d", Req.row("id", 0, "error", f.getMessage(), "msg", ""));
        }
        return root;
    }

    private static Map<String, Object> query(String raw) {
        Map<String, Object> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] json(Object o) { return Json.write(o).getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
