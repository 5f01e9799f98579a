// Stand-in server routes for patrol: GPS tracks, routes (polygons) and their plans, stakes and checks, sign-in, reports, grids, directions.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static standin.Store.dates;
import static standin.Store.eq;
import static standin.Store.listed;

/**
 * Seeded (seed-patrol.json): polygons (patrol routes with boundary points, length, area), plans (a route given to a
 * user for a period), taskPoints (stakes of a route, one row per period morning|afternoon), checkPoints, grids,
 * stations. Kept: gps and taGps (uploaded fixes), signs, tasks (a signed route of one day; the user's taskId),
 * pointChecks (stakes reached in a task), reports (one per task).
 */
public class PatrolRoutes {

    static void register(StandIn s) {
        Store db = s.store;

        // ---- fixes ----
        s.route("POST", "/api/patrol/saveGPS", r -> ok(saveAll(db, "gps", r.array())));
        s.route("POST", "/api/installtion/saveTaGPS", r -> ok(saveAll(db, "taGps", r.array())));
        s.route("GET", "/api/patrol/gps", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : track(db, "gps", "userId", r.str("staffId"), r.str("day"))) {
                if (r.str("format").equals("pairs")) {
                    out.add(gcj02(g.getDoubleValue("lon"), g.getDoubleValue("lat")));
                } else {
                    out.add(pick(g, "lon", "lat", "sendDate").fluentPut("staffId", g.getString("userId")));
                }
            }
            return StandIn.ok(out);
        });
        s.route("GET", "/api/installtion/taskTrack", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : track(db, "taGps", "taskId", r.str("taskId"), "")) out.add(pick(g, "lat", "lon"));
            return StandIn.ok(out);
        });
        // Latest fix of today of each user, a bare array (the legacy route has no envelope).
        s.route("POST", "/patrol/record/findCurrentData", r -> {
            Map<String, JSONObject> last = new LinkedHashMap<>();
            for (JSONObject g : track(db, "gps", null, null, LocalDate.now().toString())) last.put(g.getString("userId"), g);
            JSONArray out = new JSONArray();
            for (JSONObject g : last.values()) {
                JSONObject u = db.byId("users", g.getString("userId"));
                if (u == null) continue;
                out.add(pick(g, "lat", "lon").fluentPut("id", u.getString("id")).fluentPut("name", u.getJSONObject("staff").getString("name"))
                        .fluentPut("organization", u.getJSONObject("organize").getString("name"))
                        .fluentPut("sysDate", g.getString("sendDate")).fluentPut("lastDate", g.getString("sendDate")));
            }
            return out;
        });

        // ---- routes, plans, stakes ----
        s.route("GET", "/api/patrol/plans", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : db.list("plans", eq("userId", r.str("userId")))) out.add(plan(db, p));
            return StandIn.ok(out);
        });
        // The platform gives a user a route: stored as a plan and pushed to the user as a new route (SocketService: dispatch + SOSActivity).
        s.route("POST", "/api/patrol/plans", r -> {
            JSONObject polygon = db.byId("polygons", r.str("polygonId"));
            if (polygon == null || db.byId("users", r.str("userId")) == null) return StandIn.fail("路线或人员不存在");
            JSONObject p = db.insert("plans", pick(r.object(), "userId", "polygonId", "startDate", "endDate", "description"));
            JSONObject road = new JSONObject(true).fluentPut("id", p.getString("id")).fluentPut("name", "新的巡护路线")
                    .fluentPut("road", polygon.getString("polygonName")).fluentPut("startDate", p.getString("startDate"))
                    .fluentPut("endDate", p.getString("endDate")).fluentPut("description", p.getString("description"));
            s.push.push(p.getString("userId"), new JSONObject().fluentPut("json", road));
            return StandIn.ok("路线已下发", plan(db, p));
        });
        s.route("GET", "/api/patrol/polygons", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject polygon : polygonsOf(db, r.str("staffId"))) {
                JSONArray stakes = new JSONArray();
                for (JSONObject t : db.list("taskPoints", eq("polygonId", polygon.getString("id")))) {
                    stakes.add(new JSONObject(true).fluentPut("x", t.get("lon")).fluentPut("y", t.get("lat")).fluentPut("name", t.get("pointName")));
                }
                out.add(pick(polygon, "id", "polygonNumber", "polygonName", "points").fluentPut("patrolPoints", stakes));
            }
            return StandIn.ok(out);
        });
        s.route("GET", "/api/patrol/polygonStakes", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject polygon : polygonsOf(db, r.str("staffId"))) {
                for (JSONObject t : db.list("taskPoints", eq("polygonId", polygon.getString("id")))) out.add(stake(t, 0));
            }
            return StandIn.ok(out);
        });
        s.route("GET", "/api/patrol/areaAt", r -> {
            for (JSONObject polygon : db.list("polygons", Store.all())) {
                if (inside(r.str("lon"), r.str("lat"), polygon.getJSONArray("points"))) return StandIn.ok(pick(polygon, "polygonNumber", "polygonName"));
            }
            return StandIn.fail("当前位置不在巡护区域内");
        });
        // Stakes of the user's task of today, each marked complete once reached in that task.
        s.route("GET", "/api/patrol/taskPoints", r -> {
            JSONObject task = taskOf(db, db.byId("users", r.str("staffId")));
            if (task == null) return StandIn.fail("今日未签到巡护路线");
            JSONArray out = new JSONArray();
            for (JSONObject t : db.list("taskPoints", eq("polygonId", task.getString("polygonId")))) {
                boolean done = db.find("pointChecks", eq("taskId", task.getString("id")).and(eq("pointId", t.getString("pointId")))
                        .and(eq("period", t.getString("period")))) != null;
                out.add(stake(t, done ? 1 : 0));
            }
            out.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("pointId")));
            return StandIn.ok(out);
        });
        s.route("POST", "/api/patrol/synchroPoint", r -> {
            JSONObject point = r.object().getJSONObject("point");
            JSONObject task = db.byId("tasks", r.str("taskId"));
            if (task == null || point == null) return StandIn.fail("巡护任务不存在");
            String time = point.getString("time") == null ? Store.now() : point.getString("time");
            String period = point.getString("period") != null ? point.getString("period")
                    : LocalDateTime.parse(time, Store.TIME).getHour() < 12 ? "morning" : "afternoon";
            if (db.find("taskPoints", eq("polygonId", task.getString("polygonId")).and(eq("pointId", r.str("pointId")))) == null) {
                return StandIn.fail("桩点不属于该巡护路线");
            }
            if (db.find("pointChecks", eq("taskId", task.getString("id")).and(eq("pointId", r.str("pointId"))).and(eq("period", period))) == null) {
                db.insert("pointChecks", new JSONObject().fluentPut("taskId", task.getString("id")).fluentPut("userId", task.getString("userId"))
                        .fluentPut("pointId", r.str("pointId")).fluentPut("period", period).fluentPut("time", time)
                        .fluentPut("lon", point.get("longitude")).fluentPut("lat", point.get("latitude")));
            }
            return StandIn.ok("桩点已同步", null);
        });
        s.route("GET", "/api/patrol/checkPoints", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : db.list("checkPoints", Store.all())) out.add(pick(c, "id", "parentId", "name"));
            out.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("id")));
            return StandIn.ok(out);
        });

        // ---- sign-in ----
        s.route("GET", "/api/patrol/getSignPoint", r -> {
            JSONObject u = db.byId("users", r.str("staffId"));
            JSONObject station = u == null ? null : db.find("organizes", eq("name", u.getJSONObject("organize").getString("name")));
            return station == null ? StandIn.fail("未设置签到点") : StandIn.ok(pick(station, "lon", "lat", "allowRadii"));
        });
        // A sign-in with a plan starts the day's task on that route (and its report); any other sign-in ends the task.
        s.route("POST", "/api/patrol/sign", r -> {
            JSONObject u = db.byId("users", r.str("userId"));
            if (u == null) return StandIn.fail("用户不存在");
            if (db.find("configs", eq("configKey", "signStatus").and(eq("valB", r.str("signStatus")))) == null) return StandIn.fail("签到状态无效");
            JSONObject plan = r.str("planId").isEmpty() ? null : db.find("plans", eq("id", r.str("planId")).and(eq("userId", u.getString("id"))));
            if (!r.str("planId").isEmpty() && plan == null) return StandIn.fail("该路线未分配给您");
            db.insert("signs", pick(r.object(), "userId", "signStatus", "planId", "lon", "lat", "alt", "time", "transport"));
            JSONObject data = new JSONObject(true);
            for (String k : new String[]{"taskId", "polygonId", "polygonName", "polygonNumber", "polygonIdtime", "polygonIdtimes"}) data.put(k, "");
            if (plan != null) {
                JSONObject polygon = db.byId("polygons", plan.getString("polygonId"));
                JSONObject task = db.insert("tasks", new JSONObject().fluentPut("userId", u.getString("id")).fluentPut("planId", plan.getString("id"))
                        .fluentPut("polygonId", polygon.getString("id")).fluentPut("date", LocalDate.now().toString()));
                db.insert("reports", new JSONObject().fluentPut("userId", u.getString("id")).fluentPut("taskId", task.getString("id"))
                        .fluentPut("reportname", polygon.getString("polygonName") + " " + task.getString("date") + " 巡护报告")
                        .fluentPut("summary", "").fluentPut("mainPoints", "").fluentPut("conclusion", "").fluentPut("others", r.str("transport"))
                        .fluentPut("updateDate", Store.now()));
                data.putAll(pick(polygon, "polygonName", "polygonNumber"));
                data.fluentPut("taskId", task.getString("id")).fluentPut("polygonId", polygon.getString("id"))
                        .fluentPut("polygonIdtime", task.getString("date")).fluentPut("polygonIdtimes", Store.now().substring(11));
            }
            u.put("taskId", data.getString("taskId"));
            return StandIn.ok("签到成功", data);
        });

        // ---- track statistics and reports ----
        s.route("GET", "/api/patrol/pointStats", r -> {
            String user = r.str("staffId");
            Map<String, JSONObject> days = new TreeMap<>(Comparator.reverseOrder());
            for (JSONObject t : db.list("tasks", eq("userId", user).and(dates("date", r.str("startDate"), r.str("endDate"))))) {
                JSONObject day = days.computeIfAbsent(t.getString("date"), PatrolRoutes::day);
                JSONObject polygon = db.byId("polygons", t.getString("polygonId"));
                add(day, "points", db.list("taskPoints", eq("polygonId", t.getString("polygonId"))).size());
                add(day, "aspoints", db.list("pointChecks", eq("taskId", t.getString("id"))).size());
                add(day, "totaldistance", polygon.getDoubleValue("length"));
            }
            for (JSONObject g : db.list("gps", eq("userId", user).and(dates("sendDate", r.str("startDate"), r.str("endDate"))))) {
                days.computeIfAbsent(Store.day(g.getString("sendDate")).toString(), PatrolRoutes::day);
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject day : days.values()) {
                day.put("distance", km(track(db, "gps", "userId", user, day.getString("date"))));
                day.put("assess", day.getIntValue("points") > 0 && day.getIntValue("aspoints") >= day.getIntValue("points") ? "合格" : "未完成");
                rows.add(day);
            }
            return r.str("page").isEmpty() ? StandIn.ok(new JSONArray(new ArrayList<Object>(rows))) : StandIn.page(rows, r);
        });
        s.route("GET", "/api/patrol/reports", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : db.list("reports", eq("userId", r.str("userId")).and(dates("createDate", r.str("startDate"), r.str("endDate"))))) {
                List<JSONObject> fixes = track(db, "gps", "taskId", p.getString("taskId"), "");
                long minutes = fixes.size() < 2 ? 0 : java.time.Duration.between(LocalDateTime.parse(fixes.get(0).getString("sendDate"), Store.TIME),
                        LocalDateTime.parse(fixes.get(fixes.size() - 1).getString("sendDate"), Store.TIME)).toMinutes();
                rows.add(p.clone().fluentPut("distance", km(fixes)).fluentPut("hours", Math.round(minutes / 6.0) / 10.0));
            }
            return StandIn.page(rows, r);
        });
        s.route("POST", "/api/patrol/saveReport", r -> {
            JSONObject p = db.byId("reports", r.str("id"));
            if (p == null) return StandIn.fail("巡护报告不存在");
            if (r.str("summary").trim().isEmpty()) return StandIn.fail("请填写巡护总结");
            p.fluentPut("summary", r.str("summary")).fluentPut("mainPoints", r.str("pivot")).fluentPut("conclusion", r.str("verdict"))
                    .put("updateDate", Store.now());
            if (!r.str("pics").isEmpty()) p.put("pics", r.str("pics")); // a save without new photos keeps the report's names
            return StandIn.ok("报告已保存", null);
        });

        // ---- map helpers: stations, grids, directions ----
        s.route("GET", "/api/installtion/running", r -> {
            JSONObject u = s.userOf(r);
            JSONArray content = new JSONArray();
            if (u != null) content.addAll(db.list("stations", listed("userIds", u.getString("id"))));
            return StandIn.ok(new JSONObject().fluentPut("content", content));
        });
        s.route("GET", "/api/grid/position", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : db.list("grids", Store.opt("type", r.str("type")))) {
                if (inside(r.str("lon"), r.str("lat"), g.getJSONArray("points"))) out.add(pick(g, "id", "name"));
            }
            return StandIn.ok(out);
        });
        // No road network here: the route is the straight line from origin to destination ("lat,lon"), in ten steps.
        s.route("GET", "/api/route", r -> {
            String[] o = r.str("origin").split(","), d = r.str("destination").split(",");
            if (o.length != 2 || d.length != 2) return StandIn.fail("起点或终点无效");
            double lat0 = Double.parseDouble(o[0]), lon0 = Double.parseDouble(o[1]), lat1 = Double.parseDouble(d[0]), lon1 = Double.parseDouble(d[1]);
            JSONArray steps = new JSONArray();
            for (int i = 0; i < 10; i++) {
                steps.add(new JSONObject().fluentPut("path", (lon0 + (lon1 - lon0) * i / 10) + "," + (lat0 + (lat1 - lat0) * i / 10) + ";"
                        + (lon0 + (lon1 - lon0) * (i + 1) / 10) + "," + (lat0 + (lat1 - lat0) * (i + 1) / 10)));
            }
            return StandIn.ok(new JSONArray().fluentAdd(new JSONObject().fluentPut("distance", Math.round(metres(lat0, lon0, lat1, lon1))).fluentPut("steps", steps)));
        });
    }

    // ---- helpers ----

    static JSONObject ok(int n) { return StandIn.ok("已保存 " + n + " 条", n); }

    static int saveAll(Store db, String table, JSONArray rows) {
        for (Object row : rows) db.insert(table, pick((JSONObject) row, "userId", "sendDate", "lon", "lat", "alt", "taskId", "platFormId"));
        return rows.size();
    }

    /** A copy with only these fields (those present). */
    static JSONObject pick(JSONObject row, String... fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields) if (row.containsKey(f)) o.put(f, row.get(f));
        return o;
    }

    /** Fixes of a table (gps, taGps) whose key field matches (null key: all), of one day ("" = all), oldest first. */
    static List<JSONObject> track(Store db, String table, String key, String value, String day) {
        List<JSONObject> rows = db.list(table, g -> (key == null || eq(key, value).test(g)) && (day.isEmpty() || dates("sendDate", day, day).test(g)));
        rows.sort(Comparator.comparing((JSONObject g) -> String.valueOf(g.getString("sendDate"))));
        return rows;
    }

    static JSONObject plan(Store db, JSONObject p) {
        JSONObject polygon = db.byId("polygons", p.getString("polygonId"));
        return pick(polygon, "polygonNumber", "polygonName", "managemberPoint", "managemberStation", "area", "length", "layerId")
                .fluentPut("id", p.getString("id")).fluentPut("userId", p.getString("userId"))
                .fluentPut("startDate", p.getString("startDate")).fluentPut("endDate", p.getString("endDate"));
    }

    static List<JSONObject> polygonsOf(Store db, String userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : db.list("plans", eq("userId", userId))) {
            JSONObject polygon = db.byId("polygons", p.getString("polygonId"));
            if (!out.contains(polygon)) out.add(polygon);
        }
        return out;
    }

    /** The user's task (users.taskId) when it is of today. */
    static JSONObject taskOf(Store db, JSONObject user) {
        JSONObject task = user == null ? null : db.byId("tasks", user.getString("taskId"));
        return task != null && LocalDate.now().toString().equals(task.getString("date")) ? task : null;
    }

    static JSONObject stake(JSONObject t, int complete) {
        return new JSONObject(true).fluentPut("polygonGid", t.getString("polygonId")).fluentPut("pointId", t.getString("pointId"))
                .fluentPut("lon", t.getString("lon")).fluentPut("lat", t.getString("lat")).fluentPut("isComplete", complete)
                .fluentPut("regoinNumber", t.getString("regoinNumber")).fluentPut("pointName", t.getString("pointName"))
                .fluentPut("period", t.getString("period"));
    }

    static JSONObject day(String date) {
        return new JSONObject(true).fluentPut("date", date).fluentPut("points", 0).fluentPut("aspoints", 0).fluentPut("totaldistance", 0.0);
    }

    static void add(JSONObject row, String field, double n) {
        double v = row.getDoubleValue(field) + n;
        row.put(field, field.endsWith("points") ? (Object) (int) v : (Object) v);
    }

    /** Length of a track in km, two decimals. */
    static double km(List<JSONObject> fixes) {
        double m = 0;
        for (int i = 1; i < fixes.size(); i++) {
            JSONObject a = fixes.get(i - 1), b = fixes.get(i);
            m += metres(a.getDoubleValue("lat"), a.getDoubleValue("lon"), b.getDoubleValue("lat"), b.getDoubleValue("lon"));
        }
        return Math.round(m / 10) / 100.0;
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(a));
    }

    /** Ray casting over boundary points [{x: lon, y: lat}]. */
    static boolean inside(String lonText, String latText, JSONArray points) {
        if (points == null || lonText.isEmpty() || latText.isEmpty()) return false;
        double x = Double.parseDouble(lonText), y = Double.parseDouble(latText);
        boolean in = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            double xi = points.getJSONObject(i).getDoubleValue("x"), yi = points.getJSONObject(i).getDoubleValue("y");
            double xj = points.getJSONObject(j).getDoubleValue("x"), yj = points.getJSONObject(j).getDoubleValue("y");
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    /** WGS-84 to GCJ-02 (the datum of the map screens), as [lon, lat]. */
    static JSONArray gcj02(double lon, double lat) {
        double x = lon - 105.0, y = lat - 35.0, a = 6378245.0, ee = 0.00669342162296594323;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double rad = Math.toRadians(lat), magic = 1 - ee * Math.sin(rad) * Math.sin(rad);
        dLat = dLat * 180.0 / (a * (1 - ee) / (magic * Math.sqrt(magic)) * Math.PI);
        dLon = dLon * 180.0 / (a / Math.sqrt(magic) * Math.cos(rad) * Math.PI);
        return new JSONArray().fluentAdd(lon + dLon).fluentAdd(lat + dLat);
    }
}
