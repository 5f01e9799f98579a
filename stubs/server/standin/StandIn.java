// Stand-in for the app's server: HTTP API + file serving, push socket and SFTP on 127.0.0.1, backed by a seeded store.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandIn {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080, PUSH_PORT = 18081, SFTP_PORT = 18022;
    /** Value of the "host" config row (trailing slash; the server collapses "//"). */
    public static final String BASE = "http://" + HOST + ":" + HTTP_PORT + "/";
    /** URL prefix under which files of dataDir are served. */
    public static final String FILES = BASE + "files/";
    /** Seed data, relative to the working directory (the project root under Maven). */
    public static final Path SEED = Paths.get("stubs/server/standin/seed.json");

    /** A route body: returns a JSONObject envelope (see ok/fail/page), any JSON value, a String, byte[] or a Path (file, 404 if missing). */
    public interface Handler { Object handle(Req r) throws Exception; }

    public final Path dataDir;
    public final Store store = new Store();
    public Push push;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private SshServer sftp;

    private StandIn(Path dataDir) { this.dataDir = dataDir.toAbsolutePath().normalize(); }

    /** Seeds a fresh store from SEED and each seed-*.json beside it, registers the routes and starts HTTP, push socket and SFTP. */
    public static StandIn start(Path dataDir) throws IOException {
        StandIn s = new StandIn(dataDir);
        Files.createDirectories(s.dataDir);
        s.reset();
        s.route("GET", "/files/*", r -> s.dataDir.resolve(r.path.substring("/files/".length())).normalize());
        UserRoutes.register(s);
        InspectRoutes.register(s);
        PatrolRoutes.register(s);
        MessageRoutes.register(s);
        EventRoutes.register(s);
        FireDroneRoutes.register(s);
        MonitorRoutes.register(s);
        AlarmRoutes.register(s);
        s.pool = Executors.newCachedThreadPool();
        s.http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 50);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(s.pool);
        s.http.start();
        s.push = new Push(s.store, PUSH_PORT);
        s.startSftp();
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        if (push != null) push.close();
        try { if (sftp != null) sftp.stop(true); } catch (IOException ignored) { }
    }

    public static void main(String[] args) throws Exception {
        StandIn s = start(Paths.get(args.length > 0 ? args[0] : "target/standin-data"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("standin: http " + BASE + ", push " + HOST + ":" + PUSH_PORT + ", sftp " + HOST + ":" + SFTP_PORT + ", data " + s.dataDir);
        Thread.currentThread().join();
    }

    /** Registers a route; a path ending in "/*" matches every path below it. */
    public void route(String method, String path, Handler h) {
        routes.put(method.toUpperCase() + " " + Req.normalize(path), h);
    }

    /** The staff name of a user row; "" for none. */
    static String name(JSONObject user) {
        return user == null ? "" : user.getJSONObject("staff").getString("name");
    }

    /** Puts the keys and values into o and returns it. */
    static JSONObject with(JSONObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    // ---- replies ----

    public static JSONObject ok(Object data) { return ok("操作成功", data); }

    public static JSONObject ok(String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("success", 1);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    public static JSONObject fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("success", 0);
        o.put("msg", msg);
        o.put("data", null);
        return o;
    }

    /** One page of rows (params page | pageNo | pageIndex, 1-based, and pageSize, default 10) with total/pageNo/pageSize at the top. */
    public static JSONObject page(List<JSONObject> rows, Req r) {
        int page = r.integer("page", r.integer("pageNo", r.integer("pageIndex", 1)));
        int size = r.integer("pageSize", 10);
        JSONObject o = ok(new JSONArray(new ArrayList<Object>(Store.page(rows, page, size))));
        o.put("total", rows.size());
        o.put("pageNo", page);
        o.put("pageSize", size);
        return o;
    }

    /** The user whose token the request carries (header "token" or param "token"), or null. */
    public JSONObject userOf(Req r) {
        String t = r.token();
        return t.isEmpty() ? null : store.find("users", Store.eq("token", t));
    }

    /** First config row with this configKey, or null. */
    public JSONObject config(String key) {
        return store.find("configs", Store.eq("configKey", key));
    }

    /**
     * The path under dataDir of a picture uploaded over SFTP: a name that holds its folder from the
     * SFTP root ("/spt/dataServer/eventPic/hbh/a.png"), or a bare name in the FTPHost upload folder.
     */
    public String picture(String name) {
        return ((name.startsWith("/") ? "" : config("FTPHost").getString("val") + "/") + name).replaceAll("/+", "/").replaceFirst("^/", "");
    }

    /** Empties the store and seeds it again from SEED and each seed-*.json beside it. */
    public synchronized void reset() throws IOException {
        store.clear();
        if (push != null) push.dropClients();
        try (java.util.stream.Stream<Path> seeds = Files.list(SEED.getParent())) {
            for (Path seed : (Iterable<Path>) seeds.filter(p -> p.getFileName().toString().matches("seed(-.*)?\\.json")).sorted()::iterator) {
                seed(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- plumbing ----

    private void seed(String text) throws IOException {
        text = text.replace("${BASE}", BASE).replace("${FILES}", FILES).replace("${HOST}", HOST)
                .replace("${PUSH_PORT}", String.valueOf(PUSH_PORT)).replace("${SFTP_PORT}", String.valueOf(SFTP_PORT));
        JSONObject seed = JSON.parseObject(text);
        for (String table : seed.keySet()) {
            if (table.equals("dirs") || table.equals("files")) continue;
            for (Object row : seed.getJSONArray(table)) store.insert(table, (JSONObject) row);
        }
        for (JSONObject c : store.table("configs")) {
            for (String f : UserRoutes.CONFIG_FIELDS) c.put(f, c.getString(f) == null ? "" : c.getString(f));
        }
        if (!seed.containsKey("dirs")) return;
        for (Object d : seed.getJSONArray("dirs")) Files.createDirectories(dataDir.resolve((String) d));
        for (Map.Entry<String, Object> f : seed.getJSONObject("files").entrySet()) {
            Path p = dataDir.resolve(f.getKey());
            Files.createDirectories(p.getParent());
            if (!Files.exists(p)) Files.write(p, Base64.getDecoder().decode((String) f.getValue()));
        }
    }

    private void startSftp() throws IOException {
        sftp = SshServer.setUpDefaultServer();
        sftp.setHost(HOST);
        sftp.setPort(SFTP_PORT);
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sftp.setPasswordAuthenticator((user, pwd, session) -> {
            JSONObject c = config("FTPHost");
            return c != null && user.equals(c.getString("valC")) && pwd.equals(c.getString("valD"));
        });
        sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(dataDir));
        sftp.start();
    }

    private void serve(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            String key = r.method + " " + r.path;
            Handler h = routes.get(key);
            if (h == null) {
                for (Map.Entry<String, Handler> e : routes.entrySet()) {
                    if (e.getKey().endsWith("/*") && key.startsWith(e.getKey().substring(0, e.getKey().length() - 1))) h = e.getValue();
                }
            }
            Object out;
            int status = 200;
            if (h == null) {
                status = 404;
                out = fail("no route: " + key);
            } else {
                try {
                    out = h.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    out = fail(String.valueOf(e));
                }
            }
            send(ex, status, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, Object out) throws IOException {
        byte[] bytes;
        String type;
        if (out instanceof Path) {
            Path p = (Path) out;
            if (!p.startsWith(dataDir) || !Files.isRegularFile(p)) {
                status = 404;
                bytes = "not found".getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=UTF-8";
            } else {
                bytes = Files.readAllBytes(p);
                type = Files.probeContentType(p) == null ? "application/octet-stream" : Files.probeContentType(p);
            }
        } else if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = "application/octet-stream";
        } else if (out instanceof String) {
            bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        } else {
            bytes = JSON.toJSONString(out, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                    .getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
