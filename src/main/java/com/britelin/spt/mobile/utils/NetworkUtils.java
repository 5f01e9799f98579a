/*
 * Wraps the server's routes in static methods that mostly build the address with url or get and
 * the body with body or form, then hand both to call, which runs request on a shared cached pool
 * and one OkHttp client. call turns each outcome into one Handler message: the ok code with
 * whatever the chosen Reply extracts, the refused code with the server's msg, or, through fail, a
 * failed or timeout code with a short text after logging. Most writes go through save, reads
 * through read or list. uploadLog and the FTP/SFTP uploads instead block the calling thread.
 */
package com.britelin.spt.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.db.DefineDBTools;
import com.britelin.spt.mobile.utils.SFTP.SftpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * The client of the app's server. Each call runs on a worker thread and answers the caller's
 * Handler; the server replies {"success":1|0,"msg":...,"data":...}. Reads are mostly GETs with
 * query parameters (a few POST a JSON query), writes POST a JSON body (a form for the Map
 * arguments); the token goes in the "token" header.
 */
public class NetworkUtils {

    /**
     * Content type for every body request builds from an object that is not already a RequestBody;
     * it declares the fastjson text as UTF-8.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by every HTTP request here, the avatar download included: a connection
     * that takes over 15 s to open, or a read that waits over 30 s, raises SocketTimeoutException,
     * which fail turns into the timeout code.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * A cached pool gives each call an idle thread or a new one, so requests run side by side and
     * their answers can reach a Handler in any order, not the order the calls were made.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /** A code that is never sent: the caller has no case for this outcome. */
    static final int NONE = Integer.MIN_VALUE;

    /** Turns a successful reply into the handler's msg.obj. */
    interface Reply {
        /**
         * Runs on the pool thread only after success is 1; its return value becomes msg.obj, and
         * anything it throws is caught by call and answered with the failed code instead of ok.
         */
        Object of(JSONObject body) throws Exception;
    }

    /**
     * Ready-made extractors: NOTHING answers with a null obj, ALL with the whole parsed reply, MSG
     * with its msg text, and DATA with data exactly as fastjson parsed it, whether object, array
     * or plain value.
     */
    static final Reply NOTHING = r -> null;
    static final Reply ALL = r -> r;
    static final Reply MSG = r -> r.getString("msg");
    static final Reply DATA = r -> r.get("data");
    /**
     * ROWS and TEXT normalise data so the handler never receives null: an array (possibly empty)
     * or a string (possibly "").
     */
    static final Reply ROWS = NetworkUtils::rows;
    static final Reply TEXT = NetworkUtils::text;

    /** The reply's data array, empty when there is none. */
    static JSONArray rows(JSONObject r) {
        JSONArray rows = r.getJSONArray("data");
        // getJSONArray gives null when data is absent or null, so an empty array is substituted
        // and callers of ROWS can iterate without a null check.
        return rows == null ? new JSONArray() : rows;
    }

    /** The reply's data as JSON text ("" when there is none). */
    static String text(JSONObject r) {
        Object data = r.get("data");
        // A string data is passed on as it is and anything else is serialized, so {"data":"[1,2]"}
        // and {"data":[1,2]} both yield the text [1,2]; a missing or null data yields "".
        return data == null ? "" : data instanceof String ? (String) data : JSON.toJSONString(data);
    }

    /** A page in the shape the message and population lists read: {pageNo,pageSize,total,unRead,rows} (paging as asked when the reply has none). */
    static Reply paged(final int pageNo, final int pageSize) {
        // Values in the reply win over the asked ones: paged(2, 20) on {total:45, data:[...]}
        // yields {pageNo:2, pageSize:20, total:45, unRead:0, rows:[...]}, because getIntValue
        // reads a missing total or unRead as 0 and rows falls back to [].
        return r -> body("pageNo", r.containsKey("pageNo") ? r.getIntValue("pageNo") : pageNo,
                "pageSize", r.containsKey("pageSize") ? r.getIntValue("pageSize") : pageSize,
                "total", r.getIntValue("total"), "unRead", r.getIntValue("unRead"), "rows", rows(r));
    }

    /** The whole reply, with data made an array (screens that read data as a JSONArray). */
    static JSONObject listed(JSONObject r) {
        // Replaces data in the reply object itself, so a missing data becomes [] and a screen
        // calling getJSONArray("data") on the obj never gets null.
        r.put("data", rows(r));
        return r;
    }

    /** Rows as string maps, for callers that cast the values to String. */
    static List<Map<String, String>> strings(JSONArray rows) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<String, Object> e : rows.getJSONObject(i).entrySet()) {
                // Each value goes through String.valueOf, so 3 becomes "3" and true becomes
                // "true", while a null value stays null rather than turning into the text "null".
                map.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            list.add(map);
        }
        return list;
    }

    /** The reply's data object (or a new one) with the given keys added where missing. */
    static JSONObject echo(JSONObject r, Object... keysAndValues) {
        Object data = r.get("data");
        // A data that is an array or a plain value is dropped and a new empty object is used
        // instead.
        JSONObject obj = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys already in the data win: echo({data:{result:"ok"}}, "result", "x", "position",
            // 2) yields {result:"ok", position:2}. Arguments must come as key/value pairs with
            // String keys; an odd count overruns the array at i + 1.
            if (!obj.containsKey(keysAndValues[i])) {
                obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return obj;
    }

    /** Joins a base address and a path with exactly one slash between them. */
    static String url(String base, String path) {
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    /** base + path with the query parameters appended. */
    static String get(String base, String path, Object... keysAndValues) {
        return query(url(base, path), keysAndValues);
    }

    /** The URL with the query parameters appended (null values as ""). */
    static String query(String url, Object... keysAndValues) {
        HttpUrl parsed = HttpUrl.parse(url);
        // HttpUrl.parse returns null for text that is not an http or https URL; the text is then
        // returned without the parameters instead of throwing.
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            // addQueryParameter percent-encodes names and values, so a search text with spaces can
            // go as it is; a null value becomes an empty parameter such as flag=, not a missing
            // one. Arguments must come in pairs with String keys.
            builder.addQueryParameter((String) keysAndValues[i], value == null ? "" : String.valueOf(value));
        }
        return builder.build().toString();
    }

    /** A form body from the caller's map plus extra pairs. */
    static RequestBody form(Map<String, String> map, String... keysAndValues) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            // A null map value is sent as an empty field rather than skipped.
            builder.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // The extra pairs are added after the map's entries even when the map already holds the
        // same key, so that field is then sent twice.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.add(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return builder.build();
    }

    /** POSTs a JSON body (or the given RequestBody; GET when body is null) and returns the reply text. */
    static String request(String url, Object body, String token) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        // Without a token no header is added at all; the login, contacts and several fire and
        // drone routes pass null here.
        if (token != null) {
            builder.header("token", token);
        }
        // A prebuilt RequestBody (the form methods) is posted as it is, any other non-null object
        // is serialized by fastjson and posted as JSON, and a null body leaves the builder at its
        // default GET.
        if (body instanceof RequestBody) {
            builder.post((RequestBody) body);
        } else if (body != null) {
            builder.post(RequestBody.create(JSON_TYPE, JSON.toJSONString(body)));
        }
        // try-with-resources closes the response on every path; a non-2xx status becomes an
        // IOException, so fail reports it as a plain failure without any server msg.
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    static void send(Handler handler, int what, Object obj) {
        // A null handler or the NONE code drops the message, which keeps fireproof silent on
        // success and the avatar download silent on failure.
        if (handler != null && what != NONE) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    /** Logs a failed request and answers {@code failed} (or {@code timeout}) with a short text. */
    static void fail(Handler handler, int failed, int timeout, String url, Exception e) {
        // The failure is written to the app log with the time, the source tag and the URL before
        // any handler hears of it, and even when the handler is null.
        FileUtils.printLog(DateUtil.dateToStr(new java.util.Date()), "NetworkUtils", url, String.valueOf(e));
        // Only a socket timeout gets its own code; refused connections, HTTP errors, unparsable
        // replies and exceptions from a Reply all take the failed code. The eight-argument call
        // passes the same code for both.
        if (e instanceof SocketTimeoutException) {
            send(handler, timeout, "请求超时");
        } else {
            send(handler, failed, "网络请求失败");
        }
    }

    /**
     * Runs one request on the pool: success==1 answers {@code ok} with reply.of(body), any other
     * reply answers {@code refused} with the server's msg, and a failed request answers
     * {@code failed} with a short text.
     */
    static void call(Handler handler, String url, Object body, String token, int ok, int refused, int failed, Reply reply) {
        // Passes failed as the timeout code too, so a caller that does not tell the two apart
        // receives a single code for either.
        call(handler, url, body, token, ok, refused, failed, failed, reply);
    }

    /** As above, with its own code for a request that timed out. */
    static void call(final Handler handler, final String url, final Object body, final String token,
                     final int ok, final int refused, final int failed, final int timeout, final Reply reply) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Text that is not a JSON object, such as an HTML error page, ends through an
                    // exception inside this try as the failed code.
                    JSONObject result = JSON.parseObject(request(url, body, token));
                    // getIntValue reads a missing success as 0, so a reply without the field
                    // counts as refused; 1 is the only value treated as success.
                    if (result.getIntValue("success") == 1) {
                        send(handler, ok, reply.of(result));
                    } else {
                        String msg = result.getString("msg");
                        // A refusal without msg sends "" so the handler never receives a null
                        // String.
                        send(handler, refused, msg == null ? "" : msg);
                    }
                } catch (Exception e) {
                    // Everything thrown above lands here, whether from the network, the parser or
                    // reply.of.
                    fail(handler, failed, timeout, url, e);
                }
            }
        });
    }

    /** A write: {@code ok} without an obj, -1 with a text on any failure. */
    static void save(Handler h, String url, Object body, String token, int ok) {
        // Refusal and failure share -1, so the screen only sees the server's msg or the short
        // failure text and cannot tell the two apart by code.
        call(h, url, body, token, ok, -1, -1, NOTHING);
    }

    /** A read: {@code ok} with reply.of(body), -1 with a text on any failure. */
    static void read(Handler h, String url, String token, int ok, Reply reply) {
        // A GET, since the body is null, with the same -1 convention as save.
        call(h, url, null, token, ok, -1, -1, reply);
    }

    /** A paged list: page 1 answers 30, later pages 31, with the rows (fastjson JSONArray); -1 on failure. */
    static void list(Handler h, String url, Object body, String token, int page, Reply reply) {
        // The code tells the screen whether to replace or append: page 1, 0 or any negative page
        // answers 30, page 2 and above answers 31.
        call(h, url, body, token, page <= 1 ? 30 : 31, -1, -1, reply);
    }

    static void list(Handler h, String url, String token, int page) {
        // The common paged GET: no body, and the obj is the rows array.
        list(h, url, null, token, page, ROWS);
    }

    /** Passes every message on to h and repeats code {@code what} as {@code also} (for callers that disagree on it). */
    static Handler twice(final Handler h, final int what, final int also) {
        // The wrapper runs on h's looper, so h must have one, and each message takes one extra hop
        // before reaching h. With twice(h, 17, 0) a success arrives as 17 and then 0, while -1
        // arrives once.
        return new Handler(h.getLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Forwards first, so h sees the original code before its repeat; both messages
                // carry the same obj.
                send(h, m.what, m.obj);
                if (m.what == what) {
                    send(h, also, m.obj);
                }
            }
        };
    }

    static JSONObject body(Object... keysAndValues) {
        // The true argument makes the object keep insertion order, so body("a", 1, "b", 2) always
        // serializes as {"a":1,"b":2}. Keys must be Strings and come in pairs; a repeated key
        // keeps its first position with the later value.
        JSONObject body = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, so no manager and no
        // network both read as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Only the active network is checked, so a connected active network of any other type
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ---- login and account ----

    public static void onlineLogin(Context ctx, String userName, String password, String baseUrl, String platFormId, String device, Handler h) {
        // The login variants differ only in which optional fields go into the ordered body; all go
        // through login.
        login(ctx, baseUrl, body("userName", userName, "password", password, "platFormId", platFormId, "device", device), h);
    }

    public static void onlineLogin(Context ctx, String userName, String password, String baseUrl, String platFormId, Handler h) {
        login(ctx, baseUrl, body("userName", userName, "password", password, "platFormId", platFormId), h);
    }

    public static void onlineLogin_QL(Context ctx, String userName, String password, String baseUrl, String platFormId, String imei, String device, Handler h) {
        login(ctx, baseUrl, body("userName", userName, "password", password, "platFormId", platFormId, "imei", imei, "device", device), h);
    }

    /** Logs in, stores the server's config rows, and answers 1 with the login (org.json), 0 when refused. */
    private static void login(final Context ctx, String baseUrl, JSONObject body, Handler h) {
        // Codes are 1 for success, 0 refused with msg, 4 failed and 100 timed out. No token exists
        // yet, so none is sent.
        call(h, url(baseUrl, "/api/user/login"), body, null, 1, 0, 4, 100, new Reply() {
            @Override
            public Object of(JSONObject result) throws Exception {
                // The whole reply text is handed to DefineDBTools.insert before the handler hears
                // of the login; if insert throws, the caller gets 4 instead of 1.
                DefineDBTools.insert(ctx, result.toJSONString());
                // The success obj is an org.json object built from the data text; a reply without
                // data makes this throw and the login answers 4.
                return new org.json.JSONObject(result.getJSONObject("data").toJSONString());
            }
        });
    }

    public static void getVerifyCode(String phone, String baseUrl, Handler h) {
        // Success answers 50 with the server's msg, a refusal -2 with msg, a failed request -1.
        call(h, url(baseUrl, "/api/user/sendVerifyCode"), body("phone", phone), null, 50, -2, -1, MSG);
    }

    public static void commitNewPwd(String userName, String phone, String verifyCode, String newPsw, String baseUrl, String platFormId, Handler h) {
        // Success answers 200 with the server's msg; refusal is -2 and failure -1, as for the
        // verify code.
        call(h, url(baseUrl, "/api/user/resetPassword"), body("userName", userName, "phone", phone, "code", verifyCode,
                "newPassword", newPsw, "platFormId", platFormId), null, 200, -2, -1, MSG);
    }

    /** 1 = changed, 0 = refused (String reason), 4 = request failed. */
    public static void updatePsw(String userId, String oldPsw, String newPsw, String baseUrl, Handler h, String token) {
        // NOTHING keeps msg.obj null on success; a refusal carries the server's reason under 0.
        call(h, url(baseUrl, "/api/user/updatePassword"), body("userId", userId, "oldPassword", oldPsw, "newPassword", newPsw),
                token, 1, 0, 4, NOTHING);
    }

    /** 1 with the new value. */
    public static void updateUserInfo(String userId, String field, final String value, String host, Handler h, String token) {
        // The obj is the value that was sent, not anything from the reply, so the screen can show
        // the new value without parsing.
        call(h, url(host, "/api/user/updateInfo"), body("userId", userId, "field", field, "value", value), token, 1, -1, -1, r -> value);
    }

    /** Saves the avatar where the profile screen reads it. */
    public static void downloadUserImage(Context ctx, final String headImg) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // Always the same file, so each download replaces the previous avatar; mkdirs
                // creates the folder on first use.
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/limbung/LimbungHeadImage.png");
                file.getParentFile().mkdirs();
                try (Response response = client.newCall(new Request.Builder().url(headImg).build()).execute()) {
                    // A non-2xx reply leaves the previous file untouched; a successful body is
                    // read whole into memory and then written.
                    if (response.isSuccessful()) {
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(response.body().bytes());
                        }
                    }
                } catch (Exception e) {
                    // No handler is told; the failure only reaches the log file.
                    fail(null, NONE, NONE, "downloadUserImage", e);
                }
            }
        });
    }

    /** Sends the log that FileUtils.printLog writes, and starts it anew once the server has taken it. */
    public static void uploadLog(Context ctx, Resources res) {
        File log = FileUtils.getLogFile();
        // Nothing is sent when no log has been written yet.
        if (log == null || !log.exists()) {
            return;
        }
        SharedPreferences preferences = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The base address comes from the stored config; an empty value falls back to the server
        // address in the app resources.
        String host = DefineDBTools.getUrl(ctx, "host");
        // Unlike the other requests this runs on the calling thread and blocks until a reply or a
        // timeout; on the main thread Android raises NetworkOnMainThreadException, which the catch
        // below logs.
        try (BufferedSource content = Okio.buffer(Okio.source(log))) {
            String reply = request(url(host.isEmpty() ? res.getString(R.string.web_server_url) : host, "/api/log/upload"),
                    body("userId", preferences.getString("user_id", ""), "content", content.readUtf8()), preferences.getString("token", null));
            if (JSON.parseObject(reply).getIntValue("success") == 1) {
                // The file is deleted only when the server reports success 1, so a failed or
                // refused upload keeps the log for the next attempt.
                log.delete();
            }
        } catch (Exception e) {
            // Logged with android.util.Log rather than fail, whose FileUtils.printLog would append
            // this error to the very file being uploaded.
            android.util.Log.e("NetworkUtils", "uploadLog", e);
        }
    }

    // ---- patrol events ----

    /** 13 = accepted; the body is the JSON array of events. */
    public static void saveEvent(JSONArray events, String host, Handler h, String token) {
        // The array is the top-level JSON body, not wrapped in an object; failures answer -1.
        save(h, url(host, "/api/patrol/saveEvent"), events, token, 13);
    }

    public static void eventHandle(JSONObject body, String host, Handler h, String token) {
        // 14 on success with no obj, -1 on refusal or failure.
        save(h, url(host, "/api/patrol/eventHandle"), body, token, 14);
    }

    /** 1 with {superior, subordinate}. */
    public static void getEventUserTree(String userId, String host, Handler h, String token) {
        read(h, get(host, "/api/patrol/eventUserTree", "userId", userId), token, 1, DATA);
    }

    public static void getEventData(int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        // Null filters become empty parameters such as flag=, so the server always receives every
        // key.
        list(h, get(host, "/api/patrol/events", "page", page, "pageSize", pageSize, "flag", flag, "userId", userId,
                "startDate", startDate, "endDate", endDate), token, page);
    }

    /** The same events, unpaged: 30 with all rows. */
    public static void getEventData1(String type, String userId, String startDate, String endDate, String host, Handler h, String token) {
        // The same route as getEventData without page parameters; read answers 30 every time, so
        // the screen always replaces its list.
        read(h, get(host, "/api/patrol/events", "type", type, "userId", userId, "startDate", startDate, "endDate", endDate), token, 30, ROWS);
    }

    /** 1 with the changed event (position and the sent fields added). */
    public static void finishEvent(String host, Handler h, final String eventId, final int position, final String flowStatus, final String result, String token) {
        // echo keeps any fields the server returned for the event and fills the rest from the
        // request: a reply with data null answers {position, eventId, flowStatus, result} as sent,
        // and position lets the screen update the right row.
        call(h, url(host, "/api/patrol/finishEvent"), body("eventId", eventId, "flowStatus", flowStatus, "result", result), token, 1, -1, -1,
                r -> echo(r, "position", position, "eventId", eventId, "flowStatus", flowStatus, "result", result));
    }

    /** 25 with the row position. */
    public static void updateEventReadStatus(String userId, String eventId, final int position, String host, Handler h, String token) {
        // The obj is the row position the caller passed, boxed as an Integer; nothing from the
        // reply is used.
        call(h, url(host, "/api/patrol/eventRead"), body("userId", userId, "eventId", eventId), token, 25, -1, -1, r -> position);
    }

    /** 35 with {position, resultImgName, resultPic} so the caller uploads the pictures. */
    public static void updateEvenResultPic(final int position, String resultImgName, String resultPic, String eventId, String host, Handler h, String token) {
        // Both strings are parsed on the calling thread before the request is queued, so malformed
        // JSON throws to the caller instead of becoming a -1 message; the parsed arrays are both
        // sent and echoed back.
        final JSONArray names = JSON.parseArray(resultImgName);
        final JSONArray pics = JSON.parseArray(resultPic);
        call(h, url(host, "/api/patrol/updateEventResultPic"), body("eventId", eventId, "resultImgName", names, "resultPic", pics), token, 35, -1, -1,
                r -> body("position", position, "resultImgName", names, "resultPic", pics));
    }

    /** 19 with the grids at the point, -19 when the lookup fails. */
    public static void getGridPostition(String lon, String lat, String platFormId, String gridType, String host, Handler h, String token) {
        // Refusal and failure both answer -19; the success rows are the grids that contain the
        // point.
        call(h, get(host, "/api/grid/position", "lon", lon, "lat", lat, "platFormId", platFormId, "type", gridType), null, token, 19, -19, -19, ROWS);
    }

    /** 18 with this month's prompt, "" when there is none or the request fails. */
    public static void getPlagueOfMonth(String baseUrl, final Handler h, final String token) {
        final String url = url(baseUrl, "/api/plague/monthPrompt");
        pool.execute(() -> {
            // Starts as "" so every outcome sends 18: a refusal or failed request delivers an
            // empty prompt rather than an error code.
            String prompt = "";
            try {
                JSONObject r = JSON.parseObject(request(url, null, token));
                if (r.getIntValue("success") == 1) {
                    prompt = text(r);
                }
            } catch (Exception e) {
                // Only logged; the handler still receives 18 below.
                fail(null, NONE, NONE, url, e);
            }
            send(h, 18, prompt);
        });
    }

    /** 456 with [{name, score}], -3 when nothing was recognised. */
    public static void getbaiduidentify(String imageBase64, String type, String baseUrl, Handler h, String token) {
        // A refusal answers -3 with the server's msg, while a failed request answers -1 with the
        // short text.
        call(h, url(baseUrl, "/api/identify"), body("image", imageBase64, "type", type), token, 456, -3, -1, ROWS);
    }

    /** Success is 17 for NewEventActivity and 0 for AcquisitionTableActivity: both are sent. */
    public static void saveAcquisition(JSONObject body, String platFormId, String host, Handler h, String token) {
        // twice repeats 17 as 0 so either screen sees its own success code; failures go out once
        // as -1.
        save(twice(h, 17, 0), get(host, "/api/collect/saveAcquisition", "platFormId", platFormId), body, token, 17);
    }

    public static void saveDiseasesource(JSONObject body, String platFormId, String baseUrl, Handler h, String token) {
        // 15 on success with no obj; the platform id goes in the query while the record is the
        // JSON body.
        save(h, get(baseUrl, "/api/plague/saveDiseaseSource", "platFormId", platFormId), body, token, 15);
    }

    public static void getCollectList(String platFormId, int page, int pageSize, String userId, String host, String startDate, String endDate, Handler h, String token) {
        list(h, get(host, "/api/collect/list", "platFormId", platFormId, "page", page, "pageSize", pageSize, "userId", userId,
                "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void getDiseaseData(String platFormId, int page, int pageSize, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/plague/list", "platFormId", platFormId, "page", page, "pageSize", pageSize, "userId", userId,
                "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void getCollectionTask(String columnType, String search, int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/collect/tasks", "columnType", columnType, "search", search, "page", page, "pageSize", pageSize,
                "flag", flag, "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void collectionSave(JSONObject body, String host, Handler h, String token) {
        // The task form is the JSON body; 1 on success with no obj.
        save(h, url(host, "/api/collect/saveTask"), body, token, 1);
    }

    /** 30 with {pageNo, pageSize, total, rows}; the user comes from the token. */
    public static void getPopulationHistroyData(int pageNo, int pageSize, String startDate, String endDate, String host, Handler h, String token) {
        // This route takes pageNo rather than page; paged reads total and the data rows and falls
        // back to the asked paging when the reply carries none, and read answers 30 for every
        // page.
        read(h, get(host, "/api/observation/animalCollections", "pageNo", pageNo, "pageSize", pageSize, "startDate", startDate, "endDate", endDate),
                token, 30, paged(pageNo, pageSize));
    }

    /** POSTs the rows to the given URL: 1 with the new ids. */
    public static void upData(Context ctx, JSONArray rows, String fullUrl, Handler h, String token) {
        // fullUrl is used as it is, without url(); the rows go as a JSON array and the reply's
        // data rows come back as the obj.
        call(h, fullUrl, rows, token, 1, -1, -1, ROWS);
    }

    public static void upDataWork(Context ctx, JSONArray oneRow, String fullUrl, Handler h, String token) {
        // Same posting as upData, but success carries no obj.
        save(h, fullUrl, oneRow, token, 1);
    }

    public static void findPatrolReport(int page, int pageSize, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/patrol/reports", "page", page, "pageSize", pageSize, "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void savePatrolReport(String reportId, String summary, String pivot, String verdict, String pics, String host, Handler h, String token) {
        // pics is sent as the caller's string, not parsed into an array.
        save(h, url(host, "/api/patrol/saveReport"), body("id", reportId, "summary", summary, "pivot", pivot, "verdict", verdict, "pics", pics), token, 1);
    }

    // ---- GPS, tracks, plans and points ----

    /** 170 with the day's fixes [{lon, lat, staffId, sendDate}]. */
    public static void getHistroyGPSInfo(String day, String staffId, String host, Handler h, String token) {
        // The same gps route as getGPSList but without format, so the fix objects come back as
        // rows.
        read(h, get(host, "/api/patrol/gps", "staffId", staffId, "day", day), token, 170, ROWS);
    }

    /** 25 with the day's track as JSON text [[lon, lat], ...] (GCJ-02), "" when there is none. */
    public static void getGPSList(Context ctx, String userId, String day, String host, Handler h, String token) {
        read(h, get(host, "/api/patrol/gps", "staffId", userId, "day", day, "format", "pairs"), token, 25, TEXT);
    }

    /** 30/31 with the whole reply (the screen reads its data array). */
    public static void getPointHistroyData(int page, int pageSize, String staffId, String startDate, String endDate, String baseUrl, Handler h, String token) {
        // listed keeps the whole reply so the paging fields stay visible; the page number still
        // chooses 30 or 31.
        list(h, get(baseUrl, "/api/patrol/pointStats", "page", page, "pageSize", pageSize, "staffId", staffId, "startDate", startDate,
                "endDate", endDate), null, token, page, NetworkUtils::listed);
    }

    public static void getPointHistroyData1(String staffId, String startDate, String endDate, String host, Handler h, String token) {
        // The unpaged variant always answers 30 with the whole reply.
        read(h, get(host, "/api/patrol/pointStats", "staffId", staffId, "startDate", startDate, "endDate", endDate), token, 30, NetworkUtils::listed);
    }

    /** 28 with the bare JSON array the legacy route returns (current position of the patrol staff). */
    public static void getFindCurrentData(String host, String staffId, final Handler h, final String token) {
        // A route outside /api that answers a bare array rather than the success envelope, so call
        // cannot be used; the raw text goes to the handler without any success check.
        final String url = url(host, "/patrol/record/findCurrentData");
        final JSONObject body = body("staffId", staffId);
        pool.execute(() -> {
            try {
                // A POST even though it only reads: the body is non-null, so request sends it as
                // JSON.
                send(h, 28, request(url, body, token));
            } catch (Exception e) {
                // Failure and timeout both answer -1.
                fail(h, -1, -1, url, e);
            }
        });
    }

    /** 201 with the task points; a refusal answers 203 (the map clears its points), a failed request -1. */
    public static void getStatusPoints(String staffId, String baseUrl, Handler h, String token) {
        // 203 carries the server's msg.
        call(h, get(baseUrl, "/api/patrol/taskPoints", "staffId", staffId), null, token, 201, 203, -1, ROWS);
    }

    /** 101 with the point that was passed in. */
    public static void synchroPoint(Context ctx, final JSONObject point, String taskId, String host, Handler h, String token) {
        // getString runs on the calling thread, so point must not be null; the whole point also
        // goes in the body and comes back as the obj on success.
        call(h, url(host, "/api/patrol/synchroPoint"), body("taskId", taskId, "pointId", point.getString("pointId"), "point", point),
                token, 101, -1, -1, r -> point);
    }

    /** 1 with the whole reply (data = polygons with points/patrolPoints). */
    public static void getPolygonPoints(String staffId, String host, Handler h, String token) {
        read(h, get(host, "/api/patrol/polygons", "staffId", staffId), token, 1, ALL);
    }

    public static void getPolygonPoints2(String staffId, String host, Handler h, String token) {
        // Same shape as getPolygonPoints on the stakes route, answered as 111.
        read(h, get(host, "/api/patrol/polygonStakes", "staffId", staffId), token, 111, ALL);
    }

    /** 29 with {polygonNumber, polygonName}; outside every area -1 with the server's text. */
    public static void getIsInAccurateArea(String host, double lon, double lat, Handler h, String token) {
        // The doubles go through String.valueOf, so 116.5 becomes "116.5"; a refusal uses the same
        // -1 as a failed request, told apart only by the text.
        call(h, get(host, "/api/patrol/areaAt", "lon", lon, "lat", lat), null, token, 29, -1, -1, TEXT);
    }

    /** 0 with the plans as string maps (also kept in prefs TaskArea for offline use); failure is -1 and 1. */
    public static void getPlansByUserId(final Context ctx, String host, Handler h, String userId, String token) {
        // twice repeats -1 as 1, so a failure reaches h as -1 and then 1, while success answers 0
        // once.
        call(twice(h, -1, 1), get(host, "/api/patrol/plans", "userId", userId), null, token, 0, -1, -1, r -> {
            // Stored as {"json":"[...]"}: the rows are turned into text and then wrapped, so the
            // preference holds JSON whose json field is itself JSON text. apply writes it
            // asynchronously, before the maps go to the handler.
            ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                    .putString("TaskArea", body("json", rows(r).toJSONString()).toJSONString()).apply();
            return strings(rows(r));
        });
    }

    /**
     * 2 = signed, 3 = refused (String), 4 = request failed. The base is the config "host". The signed route and task
     * (empty after a sign-in without a route) go to user_info, where GPSService, the map and the event forms read them.
     */
    public static void signWork(final Context ctx, String userId, String signStatus, String planId, String lon, String lat, String alt, long time, String transport, Handler h, String token) {
        // The base is read from stored config here, not passed in; time is sent as a JSON number.
        call(h, url(DefineDBTools.getUrl(ctx, "host"), "/api/patrol/sign"), body("userId", userId, "signStatus", signStatus, "planId", planId,
                "lon", lon, "lat", lat, "alt", alt, "time", time, "transport", transport), token, 2, 3, 4, r -> {
            // A success without a data object throws on the next line and answers 4 instead of 2.
            JSONObject route = r.getJSONObject("data");
            SharedPreferences.Editor edit = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("task_id", route.getString("taskId"));
            for (String key : new String[]{"polygonId", "polygonName", "polygonNumber", "polygonIdtime", "polygonIdtimes"}) {
                // A field missing from the route stores null, and a null putString removes the
                // key, so a sign-in without a route clears the previous values.
                edit.putString(key, route.getString(key));
            }
            // commit writes synchronously on the pool thread, so the values are stored before 2 is
            // sent and any screen reading user_info on that message sees them.
            edit.commit();
            return null;
        });
    }

    /** 9545 with the check points [{id, parentId, name}] as JSON text (the map stores them as CulturalRelics). */
    public static void getpatrolPointList(String platFormId, String host, Handler h, String token) {
        // Refusal and failure both answer -1 through read.
        read(h, get(host, "/api/patrol/checkPoints", "platFormId", platFormId), token, 9545, TEXT);
    }

    /** 4 with the task's track [{lat, lon}] as JSON text, -2 on failure. */
    public static void getStaffPoints(String host, String taskId, Handler h) {
        // No token is sent; refusal and failure both answer -2.
        call(h, get(host, "/api/installtion/taskTrack", "taskId", taskId), null, null, 4, -2, -2, TEXT);
    }

    /** 3 with the routes [{steps:[{path}]}] as JSON text; asked of the app server (config "host"), which proxies the directions service. */
    public static void getNavigationRoute(String origin, String destination, String ak, Handler h) {
        // No token is sent; refusal and failure both answer -1.
        read(h, get(DefineDBTools.getUrl(JusApplication.mContext, "host"), "/api/route", "origin", origin, "destination", destination, "ak", ak),
                null, 3, TEXT);
    }

    // ---- monitoring forms ----

    /** Saves records of one monitoring form: 0 = saved, -1 with the server's text. */
    static void monitor(String form, String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        // The form name picks the route, so "Soil" posts to /api/monitor/saveMonitorSoil.
        // recordsJson is parsed on the calling thread so it goes as nested JSON, and malformed
        // text throws to the caller.
        save(h, url(host, "/api/monitor/saveMonitor" + form), body("platFormId", platFormId, "gridId", gridId, "montiorTaskId", monitorTaskId,
                "taskType", taskType, "data", JSON.parse(recordsJson)), token, 0);
    }

    public static void sendMonitorBotany(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("Botany", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    public static void sendMonitorDesert(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("Desert", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    public static void sendMonitorFungus(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("Fungus", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    public static void sendMonitorHumanity(String monitorTaskId, String gridId, String platFormId, String recordsJson, String host, Handler h, String token) {
        // The Humanity form has no task type: taskType is null, which fastjson leaves out of the
        // body by default.
        monitor("Humanity", platFormId, gridId, monitorTaskId, null, recordsJson, host, h, token);
    }

    public static void sendMonitorHydrology(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("Hydrology", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    public static void sendMonitorInsect(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("Insect", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    public static void sendMonitorLand(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("Land", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    public static void sendMonitorLandForms(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("LandForms", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    public static void sendMonitorSoil(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("Soil", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    public static void sendMonitorSurvey(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("Survey", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    public static void sendMonitorWetland(String platFormId, String gridId, String monitorTaskId, String taskType, String recordsJson, String host, Handler h, String token) {
        monitor("Wetland", platFormId, gridId, monitorTaskId, taskType, recordsJson, host, h, token);
    }

    /** GETs one of the /api/monitor/getMonitor*List routes: 0 with the whole reply {data, number1..3}; -2 refused, -1 failed. */
    public static void getMonitorSurveyList(String gridId, String platFormId, String monitorTaskId, String userId, String fullUrl, Handler h, String token) {
        // fullUrl already names the list route; query appends the filters and keeps any parameters
        // it already carries.
        call(h, query(fullUrl, "gridId", gridId, "platFormId", platFormId, "montiorTaskId", monitorTaskId, "userId", userId), null, token,
                0, -2, -1, NetworkUtils::listed);
    }

    public static void getMonitorFindList(String status, String search, String platFormId, int page, int pageSize, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/monitor/tasks", "status", status, "search", search, "platFormId", platFormId, "page", page, "pageSize", pageSize,
                "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void finshGrid(String monitorTaskId, String gridId, String platFormId, String host, Handler h, String token) {
        // 2 on success with no obj, -2 with msg when refused, -1 on failure.
        call(h, url(host, "/api/monitor/finishGrid"), body("montiorTaskId", monitorTaskId, "gridId", gridId, "platFormId", platFormId),
                token, 2, -2, -1, NOTHING);
    }

    public static void deleteBonId(String recordId, String taskType, String host, Handler h, String token) {
        // Same convention as finshGrid but with 1 as the success code.
        call(h, url(host, "/api/monitor/deleteRecord"), body("id", recordId, "taskType", taskType), token, 1, -2, -1, NOTHING);
    }

    public static void deleteBoById(String id, String host, Handler h, String token) {
        // Unlike deleteBonId, a refusal here answers -1.
        save(h, url(host, "/api/monitor/deletePlant"), body("id", id), token, 1);
    }

    /** 44 with the plot's plants. */
    public static void getZhiwuList(String taskId, String platFormId, String host, Handler h, String token) {
        // Refusal and failure both answer -1 through read.
        read(h, get(host, "/api/monitor/plants", "taskId", taskId, "platFormId", platFormId), token, 44, ROWS);
    }

    public static void savecreateYaFan(String plotArrayJson, String platFormId, String baseUrl, Handler h, String token) {
        // plotArrayJson is parsed on the calling thread, so it goes as a nested array and
        // malformed text throws to the caller.
        save(h, url(baseUrl, "/api/monitor/createYaFan"), body("platFormId", platFormId, "data", JSON.parse(plotArrayJson)), token, 15);
    }

    /** 2 with the plant tagged with this number, -2 otherwise. */
    public static void getNumber(String platFormId, String plateNumber, String host, Handler h, String token) {
        // A refusal and a failed request both answer -2, so no plant for the number and a network
        // failure look alike by code.
        call(h, get(host, "/api/monitor/plantByNumber", "platFormId", platFormId, "number", plateNumber), null, token, 2, -2, -2, ROWS);
    }

    /** GETs the given URL: 11 with the whole reply (data = fungi), -11 otherwise. */
    public static void getMoFunList(String platFormId, String monitorTaskId, String userId, String fullUrl, Handler h, String token) {
        // Refusal and failure both answer -11; listed ensures data is an array.
        call(h, query(fullUrl, "platFormId", platFormId, "montiorTaskId", monitorTaskId, "userId", userId), null, token, 11, -11, -11,
                NetworkUtils::listed);
    }

    /** 30 with the whole reply (data = encyclopaedia entry), -30 otherwise. */
    public static void getBaidu(String speciesName, String host, Handler h, String token) {
        // The whole reply goes on unchanged; refusal and failure both answer -30.
        call(h, get(host, "/api/species/encyclopedia", "name", speciesName), null, token, 30, -30, -30, ALL);
    }

    // ---- warnings, device alarms, inspection, forensics ----

    /** 13 with the new warningId. */
    public static void sendWarning(JSONObject warning, String host, Handler h, String token) {
        // TEXT hands on whatever data holds as text.
        call(h, url(host, "/api/warn/callWarning"), warning, token, 13, -1, -1, TEXT);
    }

    public static void closeWarning(String userId, String warningId, String result, String host, Handler h, String token) {
        // 1 on success with no obj.
        save(h, url(host, "/api/warn/close"), body("userId", userId, "warningId", warningId, "result", result), token, 1);
    }

    public static void getCallWarningData(int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/warn/callWarnings", "page", page, "pageSize", pageSize, "flag", flag, "userId", userId,
                "startDate", startDate, "endDate", endDate), token, page);
    }

    /** 23 with the open warnings as JSON text (map markers). */
    public static void findWarnings(String host, String staffId, Handler h, String token) {
        read(h, get(host, "/api/warn/open", "staffId", staffId), token, 23, TEXT);
    }

    /** Camera snapshots ("untreated" alarms) as a paged list. */
    public static void getUntreatedByDate(String kind, String search, String platFormId, int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/alarm/untreated", "kind", kind, "search", search, "platFormId", platFormId, "page", page, "pageSize", pageSize,
                "flag", flag, "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void getSuspiciousByDate(String kind, String search, String platFormId, int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/alarm/suspicious", "kind", kind, "search", search, "platFormId", platFormId, "page", page, "pageSize", pageSize,
                "flag", flag, "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    /** A paged list; the reply's "configs" (handling options) also go to the screen as 33. */
    public static void getinDevicelist(String type, String order, String platFormId, int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, final Handler h, String token) {
        list(h, get(host, "/api/indevice/alarms", "type", type, "order", order, "platFormId", platFormId, "page", page, "pageSize", pageSize,
                "flag", flag, "userId", userId, "startDate", startDate, "endDate", endDate), null, token, page, r -> {
            if (r.containsKey("configs")) {
                send(h, 33, JSON.toJSONString(r.get("configs")));
            }
            return rows(r);
        });
    }

    public static void saveInDeviceAlarm(JSONObject body, String host, Handler h, String token) {
        // 13 on success with no obj.
        save(h, url(host, "/api/indevice/handle"), body, token, 13);
    }

    /** 30 with the alarm's handling records, -30 otherwise. */
    public static void getRecordList(String alarmId, String host, Handler h, String token) {
        // Refusal and failure both answer -30.
        call(h, get(host, "/api/indevice/records", "id", alarmId), null, token, 30, -30, -30, ROWS);
    }

    /** Camera installation tasks (30/31 rows, parsed from text by the screen). */
    public static void getInfraredTaskData(int page, int pageSize, String platFormId, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/installtion/tasks", "page", page, "pageSize", pageSize, "platFormId", platFormId, "flag", flag,
                "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void sendEnvironment(String platFormId, String recordsJson, String pics, String cameraId, String host, String lat, String lon, Handler h) {
        // No token: both installation posts go without the header, and recordsJson is parsed on
        // the calling thread.
        save(h, url(host, "/api/installtion/environment"), body("platFormId", platFormId, "data", JSON.parse(recordsJson), "pics", pics,
                "cameraId", cameraId, "lat", lat, "lon", lon), null, 1);
    }

    public static void sendRecovery(String recordsJson, String pics, String host, Handler h) {
        save(h, url(host, "/api/installtion/recovery"), body("data", JSON.parse(recordsJson), "pics", pics), null, 1);
    }

    public static void getPatrolInspectTask(String platFormId, int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/inspect/tasks", "platFormId", platFormId, "page", page, "pageSize", pageSize, "flag", flag,
                "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void InspectTaskEscalation(JSONObject body, String userId, String platFormId, String taskId, String host, Handler h, String token) {
        // The ids travel as query parameters while the submission is the JSON body.
        save(h, get(host, "/api/inspect/submit", "userId", userId, "platFormId", platFormId, "taskId", taskId), body, token, 13);
    }

    public static void inspectTaskExamine(String userId, String type, String platFormId, String taskId, String remark, String decision, String host, Handler h, String token) {
        // 14 on success with no obj.
        save(h, url(host, "/api/inspect/examine"), body("userId", userId, "type", type, "platFormId", platFormId, "taskId", taskId,
                "remark", remark, "decision", decision), token, 14);
    }

    /** 1 with the whole reply (data = task grids). */
    public static void getMygrid(Context ctx, String thirdUserId, String xzqdm, String host, Handler h, String token) {
        read(h, get(host, "/api/forensics/grids", "thirdUserId", thirdUserId, "xzqdm", xzqdm), token, 1, ALL);
    }

    public static void save_forensics(JSONObject body, String thirdUserId, String xzqdm, String platFormId, String host, Handler h, String token) {
        // The ids go in the query, the evidence as the JSON body; 2 on success.
        save(h, get(host, "/api/forensics/save", "thirdUserId", thirdUserId, "xzqdm", xzqdm, "platFormId", platFormId), body, token, 2);
    }

    /** 2 with {total, rows[{title, content, data}]} (the newest notice), -2 on failure. */
    public static void getAppInfo(String host, String thirdUserId, Handler h, String token) {
        // paged(1, 0): a reply without paging fields answers pageNo 1 and pageSize 0 next to
        // total, unRead and rows.
        call(h, get(host, "/api/forensics/appInfo", "thirdUserId", thirdUserId), null, token, 2, -2, -2, paged(1, 0));
    }

    /** 3 with {thirdUserId, basic, grid, dbPath} as JSON text, -2 on failure. */
    public static void getagainDown(String host, String thirdUserId, String taskInfosJson, Handler h, String token) {
        // taskInfosJson is parsed on the calling thread and sent as nested JSON; refusal and
        // failure both answer -2.
        call(h, url(host, "/api/forensics/redownload"), body("thirdUserId", thirdUserId, "taskInfos", JSON.parse(taskInfosJson)), token,
                3, -2, -2, TEXT);
    }

    // ---- fire, cameras, electronic fence ----

    /** 30 with the open fire alarms. */
    public static void findAlarmInfoByUntreated(String platFormId, String host, Handler h, String token) {
        read(h, get(host, "/api/fire/alarms/untreated", "platFormId", platFormId), token, 30, ROWS);
    }

    public static void getfindAlarmInfoByType(String platFormId, int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/fire/alarms", "platFormId", platFormId, "page", page, "pageSize", pageSize, "flag", flag,
                "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    /** The body carries the token. */
    public static void saveAlarmInfo(JSONObject body, String host, Handler h) {
        save(h, url(host, "/api/fire/alarm"), body, null, 1);
    }

    public static void handleAlarmInfo(JSONObject body, String host, Handler h) {
        // Same convention as saveAlarmInfo: 1 on success, no header token.
        save(h, url(host, "/api/fire/alarm/handle"), body, null, 1);
    }

    /** 1 with the whole reply (data = {AlarmInfo, Meteorology}). */
    public static void getByAlarmFireId(String baseUrl, String alarmFireId, String platFormId, Handler h) {
        read(h, get(baseUrl, "/api/fire/alarm/" + alarmFireId, "platFormId", platFormId), null, 1, ALL);
    }

    /** 3 with the whole reply (data = recipients [{id, name}]). */
    public static void sendAdminUser(String baseUrl, String platFormId, Handler h) {
        read(h, get(baseUrl, "/api/fire/adminUsers", "platFormId", platFormId), null, 3, ALL);
    }

    /** 5 = pushed, -5 otherwise. */
    public static void sendAdvinceMessage(String text, String alarmFireId, String baseUrl, String userId, String platFormId, String recipientIds, Handler h) {
        // recipientIds goes as the single userIds field; refusal and failure both answer -5.
        call(h, url(baseUrl, "/api/message/advince"), body("content", text, "alarmFireId", alarmFireId, "userId", userId,
                "platFormId", platFormId, "userIds", recipientIds), null, 5, -5, -5, NOTHING);
    }

    /** 133 with the fire-prevention facilities as JSON text, -133 otherwise. */
    public static void sendFacility(String host, String platFormId, Handler h) {
        // No token; refusal and failure both answer -133.
        call(h, get(host, "/api/fire/facilities", "platFormId", platFormId), null, null, 133, -133, -133, TEXT);
    }

    /** 31 with the whole reply {data:{content:[stations]}}. */
    public static void getruninsall(String host, Handler h, String token) {
        // A plain GET with no query parameters.
        read(h, url(host, "/api/installtion/running"), token, 31, ALL);
    }

    /** 30 with the cameras as string maps. */
    public static void getAllfireCamera(String host, Handler h, String deviceType) {
        read(h, get(host, "/api/fire/cameras", "type", deviceType), null, 30, r -> strings(rows(r)));
    }

    public static void sendaddFireequipment(String host, JSONObject body, Handler h) {
        save(h, url(host, "/api/fire/equipment"), body, null, 1);
    }

    /** 1 with the page of devices as JSON text; paging is inside the query body. */
    public static void getFireDevice(JSONObject query, String host, Handler h) {
        // The query object is posted as JSON even though this reads; 1 with data as text, -1
        // otherwise.
        call(h, url(host, "/api/fire/devices"), query, null, 1, -1, -1, TEXT);
    }

    public static void getManageVideo(JSONObject query, String host, Handler h) {
        // Same pattern as getFireDevice on the managed-video route.
        call(h, url(host, "/api/fire/manageVideos"), query, null, 1, -1, -1, TEXT);
    }

    public static void getAllElectVideo(JSONObject query, String host, Handler h) {
        // Same pattern again for the fence video list.
        call(h, url(host, "/api/electVideo/list"), query, null, 1, -1, -1, TEXT);
    }

    /** 2 = handled. */
    public static void sendAlarmInfo(JSONObject body, String host, Handler h) {
        // No header token; -1 on refusal or failure.
        save(h, url(host, "/api/fire/alarm/handleByDevice"), body, null, 2);
    }

    /** 9529 = the camera turned to the fire point. */
    public static void backFire(JSONObject body, String host, Handler h) {
        // No header token; -1 on refusal or failure.
        save(h, url(host, "/api/fire/camera/focus"), body, null, 9529);
    }

    /** PTZ command; no answer on success, -1 on failure. */
    public static void fireproof(String ptzType, String deviceKind, String deviceId, String commandJson, String name, String host, Handler h) {
        // commandJson is parsed so it goes as nested JSON; NONE silences success, while a refusal
        // or failure still answers -1.
        save(h, url(host, "/api/camera/ptz"), body("ptzType", ptzType, "deviceKind", deviceKind, "deviceId", deviceId,
                "command", JSON.parse(commandJson), "name", name), null, NONE);
    }

    public static void operationElectVideo(JSONObject body, String host, String token, Handler h) {
        // Same as fireproof but with the token header.
        save(h, url(host, "/api/electVideo/ptz"), body, token, NONE);
    }

    // ---- drones ----

    /** 1 with the drones as JSON text; the query carries the token. */
    public static void getDroneDevice(JSONObject query, String host, Handler h) {
        call(h, url(host, "/api/uav/devices"), query, null, 1, -1, -1, TEXT);
    }

    /** Paged by pageIndex inside the query, which carries the token. */
    public static void getDroneListDate(int page, String host, JSONObject query, Handler h) {
        // Posted to a fixed route with no query; page only chooses 30 or 31, and the server pages
        // by the query's own fields.
        list(h, url(host, "/api/uav/list"), query, null, page, ROWS);
    }

    /** 1 with the flights. */
    public static void getFlyHistory(String host, String platFormId, String uavId, Handler h) {
        read(h, get(host, "/api/uav/flyHistory", "platFormId", platFormId, "uavId", uavId), null, 1, ROWS);
    }

    /** 3 with {lineData, configDate, uavData, userIdAndName}, -3 otherwise. */
    public static void flightApplication(String platFormId, String userId, String host, Handler h, String token) {
        // Refusal and failure both answer -3.
        call(h, get(host, "/api/uav/applyConfig", "platFormId", platFormId, "userId", userId), null, token, 3, -3, -3, TEXT);
    }

    public static void flightApplicationSave(String platFormId, String userId, String configId, String cruiseLineId, String flyDate, String checkUserId, String uavIds, String enterJson, String handleOpinions, String host, Handler h, String token) {
        // Every field, enterJson included, goes as a plain string.
        save(h, url(host, "/api/uav/apply"), body("platFormId", platFormId, "userId", userId, "configId", configId, "cruiseLineId", cruiseLineId,
                "flyDate", flyDate, "checkUserId", checkUserId, "uavIds", uavIds, "enterJson", enterJson, "handleOpinions", handleOpinions), token, 1);
    }

    public static void uav(String uavId, String userId, String host, Handler h, String token) {
        save(h, url(host, "/api/uav/register"), body("uavId", uavId, "userId", userId), token, 1);
    }

    public static void getFlightApplicationList(String platFormId, int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/uav/applications", "platFormId", platFormId, "page", page, "pageSize", pageSize, "flag", flag,
                "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    /** 1 with the whole reply (data = approval records, flag = may this user decide). */
    public static void getRecordByflightId(String userId, String lastFlowId, String platFormId, String flightId, String host, Handler h, String token) {
        // flightId becomes part of the path; the other ids go as query parameters.
        read(h, get(host, "/api/uav/application/" + flightId + "/records", "userId", userId, "lastFlowId", lastFlowId, "platFormId", platFormId),
                token, 1, ALL);
    }

    /** 3 with the server's message. */
    public static void newFlightHandle(String flightId, String decision, String userId, String opinion, String host, Handler h, String token) {
        // 3 with the server's msg, -1 otherwise.
        call(h, url(host, "/api/uav/application/" + flightId + "/examine"), body("decision", decision, "userId", userId, "handleOpinions", opinion),
                token, 3, -1, -1, MSG);
    }

    /** 30 = saved (the screen's code). */
    public static void saveWarehouseOut(String flightId, String pics, String remark, String wareJson, String outUavIds, String uavJson, String host, Handler h, String token) {
        save(h, url(host, "/api/uav/application/" + flightId + "/out"), body("pics", pics, "remark", remark, "wareJson", wareJson,
                "outUavIds", outUavIds, "uavJson", uavJson), token, 30);
    }

    public static void saveWarehouseEnter(String flightId, String pics, String remark, String enterJson, String uavIds, String host, Handler h, String token) {
        // 1 on success with no obj.
        save(h, url(host, "/api/uav/application/" + flightId + "/in"), body("pics", pics, "remark", remark, "enterJson", enterJson,
                "uavIds", uavIds), token, 1);
    }

    // ---- pests ----

    public static void getPestData(String status, String platFormId, int page, int pageSize, String kind, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/pest/pestMonitorLog/list", "status", status, "platFormId", platFormId, "page", page, "pageSize", pageSize,
                "kind", kind, "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void getPestData_new(String status, String platFormId, int page, int pageSize, String kind, String userId, String startDate, String endDate, String host, Handler h, String token) {
        // Same route and codes as getPestData.
        getPestData(status, platFormId, page, pageSize, kind, userId, startDate, endDate, host, h, token);
    }

    /** POSTs the form to the given URL: 16 with the server's message. */
    public static void PestInsert(String platFormId, Map<String, String> form, String fullUrl, Handler h, String token) {
        // form builds a urlencoded body, so request posts it as it is rather than as JSON;
        // platFormId is appended after the map's fields.
        call(h, fullUrl, form(form, "platFormId", platFormId), token, 16, -1, -1, MSG);
    }

    /** POSTs the form to the given URL: 1 with the server's message. */
    public static void PreventionandtreatmentInsert(String platFormId, Map<String, String> form, String fullUrl, Handler h, String token) {
        // Same form posting as PestInsert, with 1 as the success code.
        call(h, fullUrl, form(form, "platFormId", platFormId), token, 1, -1, -1, MSG);
    }

    // ---- maintenance ----

    /** POSTs the fault report form to the given URL. */
    public static void BreakdownSave(String platFormId, Map<String, String> form, String fullUrl, Handler h, String token) {
        // Same form posting, but success carries no obj.
        save(h, fullUrl, form(form, "platFormId", platFormId), token, 1);
    }

    public static void getWarnList(String userId, String platFormId, int page, int pageSize, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/pmc/warn/list", "userId", userId, "platFormId", platFormId, "page", page, "pageSize", pageSize,
                "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void getpmclist(String types, String orderDir, String platFormId, int page, int pageSize, String flag, String userId, String startDate, String endDate, String host, Handler h, String token) {
        list(h, get(host, "/api/pmc/list", "types", types, "order", orderDir, "platFormId", platFormId, "page", page, "pageSize", pageSize,
                "flag", flag, "userId", userId, "startDate", startDate, "endDate", endDate), token, page);
    }

    public static void pmcsave(JSONObject body, String host, Handler h, String token) {
        // 13 on success with no obj.
        save(h, url(host, "/api/pmc/save"), body, token, 13);
    }

    // ---- messages and contacts ----

    /** 30 with {pageNo, pageSize, total, unRead, rows}. */
    public static void getHistroyMessageData(int pageNo, int pageSize, String staffId, String host, Handler h, String token) {
        // This route takes pageNo; paged falls back to the asked values when the reply has no
        // paging fields.
        read(h, get(host, "/api/message/history", "staffId", staffId, "pageNo", pageNo, "pageSize", pageSize), token, 30, paged(pageNo, pageSize));
    }

    /** 25 with the row that was passed in. */
    public static void synchroMessage(String advinceId, String host, Handler h, final JSONObject row, String token) {
        // The obj is the caller's row, handed back unchanged.
        call(h, url(host, "/api/message/read"), body("advinceId", advinceId), token, 25, -1, -1, r -> row);
    }

    public static void getReply(String host, String thirdUserId, String adMessageId, Handler h, String token) {
        // 1 on success with no obj.
        save(h, url(host, "/api/message/reply"), body("thirdUserId", thirdUserId, "adMessageId", adMessageId), token, 1);
    }

    /** 1 with the groups as JSON text. */
    public static void findAddressListGroup(String host, Handler h) {
        // No token is sent.
        read(h, url(host, "/api/contacts/groups"), null, 1, TEXT);
    }

    public static void findByUserInfoByDepartId(String departId, String host, Handler h) {
        read(h, get(host, "/api/contacts/users", "departId", departId), null, 1, TEXT);
    }

    public static void ExternalUserInfoList(String userId, String host, Handler h, String token) {
        // The data rows come back as a JSONArray.
        read(h, get(host, "/api/contacts/external", "userId", userId), token, 1, ROWS);
    }

    public static void createExternalUserInfo(JSONObject body, String host, Handler h) {
        // No token is sent; 1 on success.
        save(h, url(host, "/api/contacts/external"), body, null, 1);
    }

    // ---- files ----

    /** 1 with the whole reply, which carries identify{bucket, accessKeyId, accessKeySecret, endPoint, token}. */
    public static void getApplyOSSWritePermission(String host, Handler h, String token) {
        // ALL passes the whole reply on unchanged.
        read(h, url(host, "/api/oss/applyWritePermission"), token, 1, ALL);
    }

    /** FTP upload of localPath as remoteName (null: the file's own name) into remoteDir. */
    public static boolean ftpUpload(String host, String port, String user, String password, String remoteDir, String unused, String localPath, String remoteName) {
        // The unused argument is not passed on; a null remoteName falls back to the local file's
        // name inside upload.
        return upload(false, host, port, user, password, remoteDir, localPath, remoteName, false);
    }

    /** SFTP (SftpUtils, under /spt/dataServer/) upload of localPath as remoteName. */
    public static boolean sftpUpload(String host, String port, String user, String password, String remoteDir, String unused, String localPath, String remoteName) {
        // Same arguments as ftpUpload, sent through SftpUtils.
        return upload(true, host, port, user, password, remoteDir, localPath, remoteName, false);
    }

    /** Uploads a compressed copy of localPath as remoteName (null: the file's own name). */
    public static boolean ftpUploadLittleImage(String host, String port, String user, String password, String remoteDir, String unused, String localPath, String remoteName) {
        return upload(false, host, port, user, password, remoteDir, localPath, remoteName, true);
    }

    public static boolean sftpUploadLittleImage(String host, String port, String user, String password, String remoteDir, String unused, String localPath, String remoteName) {
        // SFTP counterpart of ftpUploadLittleImage.
        return upload(true, host, port, user, password, remoteDir, localPath, remoteName, true);
    }

    static boolean upload(boolean sftp, String host, String port, String user, String password, String dir, String localPath, String remoteName, boolean little) {
        File file = new File(localPath);
        // The remote name is taken from the original path before compression, so a compressed copy
        // still goes up under the local file's own name.
        String name = remoteName == null ? file.getName() : remoteName;
        if (little) {
            try {
                file = FileUtils.compressImage2Little(localPath);
            } catch (RuntimeException e) {
                // not a picture (e.g. a video): the file goes as it is
            }
        }
        try {
            if (!sftp) {
                // A port that is not a number throws NumberFormatException here, which the catch
                // turns into false.
                return ftp(host, Integer.parseInt(port), user, password, dir, file, name);
            }
            // SftpUtils is driven through static methods, so the class lock lets only one thread
            // connect, upload and disconnect at a time.
            synchronized (SftpUtils.class) {
                boolean done = SftpUtils.connectSFTP(host, Integer.parseInt(port), user, password, dir, file.getPath(), name);
                // Disconnects after a completed attempt, successful or not, before its result is
                // returned.
                SftpUtils.disconnectSFTP();
                return done;
            }
        } catch (Exception e) {
            // Failures are only logged and reported as false; there is no handler.
            fail(null, NONE, NONE, "upload " + localPath, e);
            return false;
        } finally {
            // Deletes only a compressed copy: when compression failed or returned the same path,
            // the caller's file is kept.
            if (little && !file.getPath().equals(localPath)) {
                file.delete();
            }
        }
    }

    /** Stores one file over plain FTP (passive mode), creating the directories of dir as needed. */
    static boolean ftp(String host, int port, String user, String password, String dir, File file, String name) throws IOException {
        // try-with-resources closes the control connection on every path, including the early
        // false return.
        try (Socket control = new Socket(host, port)) {
            // A server silent for 30 s makes readLine throw SocketTimeoutException, which upload
            // catches.
            control.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
            // The greeting must be read before the first command, or every later reply would be
            // read one step late.
            ftpReply(in);
            // 331 means a password is wanted; any other reply skips PASS. Neither reply is checked
            // further, so a failed login only shows later, at STOR.
            if (ftpCommand(in, out, "USER " + user).startsWith("331")) {
                ftpCommand(in, out, "PASS " + password);
            }
            // Binary mode, so image bytes are stored unchanged.
            ftpCommand(in, out, "TYPE I");
            // An absolute dir starts from the root; a relative one starts from the login
            // directory.
            if (dir.startsWith("/")) {
                ftpCommand(in, out, "CWD /");
            }
            for (String part : dir.split("/")) {
                // Any reply not starting with 2 counts as missing: for "/a/b" with no a yet, this
                // sends CWD /, CWD a, MKD a, CWD a, then CWD b. Empty parts from leading or
                // doubled slashes are skipped, and MKD replies are not checked.
                if (!part.isEmpty() && ftpCommand(in, out, "CWD " + part).charAt(0) != '2') {
                    ftpCommand(in, out, "MKD " + part);
                    ftpCommand(in, out, "CWD " + part);
                }
            }
            String pasv = ftpCommand(in, out, "PASV");
            // The reply ends with (h1,h2,h3,h4,p1,p2) and the port is p1*256+p2, so ...,195,80)
            // gives 50000. The four host numbers are ignored and the data socket goes to the
            // control connection's address.
            String[] numbers = pasv.substring(pasv.indexOf('(') + 1, pasv.indexOf(')')).split(",");
            try (Socket data = new Socket(control.getInetAddress(), Integer.parseInt(numbers[4].trim()) * 256 + Integer.parseInt(numbers[5].trim()))) {
                // STOR must answer with a 1xx preliminary reply before data flows; anything else
                // returns false with the data socket closed.
                if (ftpCommand(in, out, "STOR " + name).charAt(0) != '1') {
                    return false;
                }
                // Closing the sink and then the data socket marks the end of the file; the final
                // reply is read only after both try blocks close, otherwise the server would still
                // be waiting for data.
                try (BufferedSink stream = Okio.buffer(Okio.sink(data.getOutputStream())); Source source = Okio.source(file)) {
                    stream.writeAll(source);
                }
            }
            // 226 means the transfer completed, any other reply gives false; QUIT is sent either
            // way and its reply is not checked.
            boolean stored = ftpReply(in).startsWith("226");
            ftpCommand(in, out, "QUIT");
            return stored;
        }
    }

    static String ftpCommand(BufferedReader in, Writer out, String command) throws IOException {
        // FTP commands end with CRLF; flush sends the command before blocking on the reply.
        out.write(command + "\r\n");
        out.flush();
        return ftpReply(in);
    }

    /** Reads one (possibly multi-line) reply and returns its last line ("250 ..."). */
    static String ftpReply(BufferedReader in) throws IOException {
        String line = in.readLine();
        // End of stream mid-conversation becomes an IOException, so callers never parse null.
        if (line == null) {
            throw new IOException("FTP connection closed");
        }
        // A fourth character '-' starts a multi-line reply that runs until a line with the same
        // code and a space: for 230-Welcome ... 230 Logged in, the last line is returned, so
        // callers check its code. A single-line reply is returned as it is.
        if (line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            while (!line.startsWith(end)) {
                line = in.readLine();
                if (line == null) {
                    throw new IOException("FTP connection closed");
                }
            }
        }
        return line;
    }
}
