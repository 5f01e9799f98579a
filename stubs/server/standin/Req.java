// Stand-in server: one HTTP request (query, form and JSON body fields merged, token header).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class Req {
    public final String method;
    /** Path with "//" collapsed and no trailing "/". */
    public final String path;
    /** Raw body text (UTF-8). */
    public final String body;
    /** Query params, form fields and the fields of a JSON object body, merged (body wins). */
    public final JSONObject params = new JSONObject();
    /** The parsed JSON body (JSONObject or JSONArray), or null. */
    public final Object json;
    public final HttpExchange exchange;

    Req(HttpExchange ex) throws IOException {
        exchange = ex;
        method = ex.getRequestMethod().toUpperCase();
        URI u = ex.getRequestURI(); // a target "//api/x" (host ending in "/") parses "api" as authority
        path = normalize(u.getScheme() == null && u.getRawAuthority() != null ? "//" + u.getRawAuthority() + u.getRawPath() : u.getRawPath());
        body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        parseForm(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        Object parsed = null;
        String t = body.trim();
        if (type.contains("json") || t.startsWith("{") || t.startsWith("[")) {
            try { parsed = JSON.parse(t); } catch (RuntimeException e) { parsed = null; }
        } else if (type.contains("x-www-form-urlencoded")) {
            parseForm(body);
        }
        json = parsed;
        if (parsed instanceof JSONObject) params.putAll((JSONObject) parsed);
    }

    static String normalize(String rawPath) {
        String p = URLDecoder.decode(rawPath, StandardCharsets.UTF_8).replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Parameter as text; "" when absent. */
    public String str(String name) {
        String v = params.getString(name);
        return v == null ? "" : v;
    }

    public int integer(String name, int dflt) {
        String v = str(name).trim();
        return v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    public JSONObject object() { return json instanceof JSONObject ? (JSONObject) json : params; }

    public JSONArray array() { return json instanceof JSONArray ? (JSONArray) json : new JSONArray(); }

    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    /** The token header, or a "token" parameter when the header is missing. */
    public String token() {
        String t = header("token");
        return t.isEmpty() ? str("token") : t;
    }
}
