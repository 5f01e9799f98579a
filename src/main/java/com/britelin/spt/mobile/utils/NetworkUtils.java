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
import com.alibaba.fastjson.JSONObject;
import com.britelin.spt.mobile.R;
import com.britelin.spt.mobile.db.DefineDBTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The client of the app's server. Each call runs on a worker thread and answers the caller's
 * Handler; the server replies {"success":1|0,"msg":...,"data":...}.
 */
public class NetworkUtils {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    /** Turns a successful reply into the handler's msg.obj. */
    interface Reply {
        Object of(JSONObject body) throws Exception;
    }

    /** Joins a base address and a path with exactly one slash between them. */
    static String url(String base, String path) {
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    /** POSTs a JSON body (GET when body is null) and returns the reply text. */
    static String request(String url, Object body, String token) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null) {
            builder.header("token", token);
        }
        if (body != null) {
            builder.post(RequestBody.create(JSON_TYPE, JSON.toJSONString(body)));
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    static void send(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    /**
     * Runs one request on the pool: success==1 answers {@code ok} with reply.of(body), any other
     * reply answers {@code refused} with the server's msg, and a failed request answers
     * {@code failed} with a short text.
     */
    static void call(Handler handler, String url, Object body, String token, int ok, int refused, int failed, Reply reply) {
        call(handler, url, body, token, ok, refused, failed, failed, reply);
    }

    /** As above, with its own code for a request that timed out. */
    static void call(final Handler handler, final String url, final Object body, final String token,
                     final int ok, final int refused, final int failed, final int timeout, final Reply reply) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = JSON.parseObject(request(url, body, token));
                    if (result.getIntValue("success") == 1) {
                        send(handler, ok, reply.of(result));
                    } else {
                        send(handler, refused, result.getString("msg"));
                    }
                } catch (Exception e) {
                    FileUtils.printLog(DateUtil.dateToStr(new java.util.Date()), "NetworkUtils", url, String.valueOf(e));
                    if (e instanceof SocketTimeoutException) {
                        send(handler, timeout, "请求超时");
                    } else {
                        send(handler, failed, "网络请求失败");
                    }
                }
            }
        });
    }

    static JSONObject body(Object... keysAndValues) {
        JSONObject body = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // ---- login and account ----

    public static void onlineLogin(Context ctx, String userName, String password, String baseUrl, String platFormId, String device, Handler h) {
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
        call(h, url(baseUrl, "/api/user/login"), body, null, 1, 0, 4, 100, new Reply() {
            @Override
            public Object of(JSONObject result) throws Exception {
                DefineDBTools.insert(ctx, result.toJSONString());
                return new org.json.JSONObject(result.getJSONObject("data").toJSONString());
            }
        });
    }

    public static void getVerifyCode(String phone, String baseUrl, Handler h) {
        call(h, url(baseUrl, "/api/user/sendVerifyCode"), body("phone", phone), null, 50, -2, -1, new Reply() {
            @Override
            public Object of(JSONObject result) {
                return result.getString("msg");
            }
        });
    }

    public static void commitNewPwd(String userName, String phone, String verifyCode, String newPsw, String baseUrl, String platFormId, Handler h) {
        call(h, url(baseUrl, "/api/user/resetPassword"), body("userName", userName, "phone", phone, "code", verifyCode,
                "newPassword", newPsw, "platFormId", platFormId), null, 200, -2, -1, new Reply() {
            @Override
            public Object of(JSONObject result) {
                return result.getString("msg");
            }
        });
    }

    /** Saves the avatar where the profile screen reads it. */
    public static void downloadUserImage(Context ctx, final String headImg) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/limbung/LimbungHeadImage.png");
                file.getParentFile().mkdirs();
                try (Response response = client.newCall(new Request.Builder().url(headImg).build()).execute();
                     FileOutputStream out = new FileOutputStream(file)) {
                    if (response.isSuccessful()) {
                        out.write(response.body().bytes());
                    }
                } catch (Exception e) {
                    FileUtils.printLog(DateUtil.dateToStr(new java.util.Date()), "NetworkUtils", "downloadUserImage", String.valueOf(e));
                }
            }
        });
    }

    /** Sends the log that FileUtils.printLog writes, then starts it anew. */
    public static void uploadLog(Context ctx, Resources res) {
        File log = FileUtils.getLogFile();
        if (log == null || !log.exists()) {
            return;
        }
        SharedPreferences preferences = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String host = DefineDBTools.getUrl(ctx, "host");
        try {
            String content = new String(Files.readAllBytes(log.toPath()), Charset.forName("UTF-8"));
            request(url(host.isEmpty() ? res.getString(R.string.web_server_url) : host, "/api/log/upload"),
                    body("userId", preferences.getString("user_id", ""), "content", content), preferences.getString("token", null));
            log.delete();
        } catch (IOException e) {
            android.util.Log.e("NetworkUtils", "uploadLog", e);
        }
    }
}
