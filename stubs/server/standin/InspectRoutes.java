// Stand-in server routes for inspection tasks, grid forensics (and the OSS bucket they upload to), human-interference device
// alarms, device collection tasks and infrared-camera install/recovery tasks.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static standin.StandIn.name;
import static standin.StandIn.with;
import static standin.Store.dates;
import static standin.Store.eq;
import static standin.Store.opt;

public class InspectRoutes {
    /** Bucket named by the OSS grant of /api/oss/applyWritePermission (MessageRoutes). */
    static final String BUCKET = "spt-media";

    static void register(StandIn s) {
        Store db = s.store;

        // ---- inspection tasks: type 1 unassigned, 2 with the patrol person, 3/4 with the station leader for review, 5 closed ----

        s.route("GET", "/api/inspect/tasks", r -> {
            String user = r.str("userId");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : db.list("inspectTasks", eq("patrolPersonId", user).or(eq("stationLeaderId", user))
                    .and(dates("createDate", r.str("startDate"), r.str("endDate"))))) {
                String button = button(t, user);
                if ("1".equals(r.str("flag")) != button.equals("1")) rows.add(with(t.clone(), "showButton", button));
            }
            return StandIn.page(rows, r);
        });

        s.route("POST", "/api/inspect/submit", r -> {
            JSONObject t = db.byId("inspectTasks", r.str("taskId"));
            if (t == null) return StandIn.fail("任务不存在");
            if (!button(t, r.str("userId")).equals("4")) return StandIn.fail("任务已提交或已超时，不能再处理");
            if (r.str("checkMsg").isEmpty() || r.str("signaturePath").isEmpty()) return StandIn.fail("核查记录和手写签名不能为空");
            for (String k : new String[]{"checkMsg", "isEvidence", "question", "imgUrl", "signaturePath"}) t.put(k, r.str(k));
            with(t, "type", "3", "isBack", "0", "reason", "", "submitDate", Store.now());
            return StandIn.ok("提交成功", null);
        });

        s.route("POST", "/api/inspect/examine", r -> {
            JSONObject t = db.byId("inspectTasks", r.str("taskId"));
            if (t == null) return StandIn.fail("任务不存在");
            if (!button(t, r.str("userId")).matches("[23]")) return StandIn.fail("该任务不在您的审核中");
            boolean pass = r.str("decision").equals("1");
            if (!pass && r.str("remark").isEmpty()) return StandIn.fail("请输入驳回原因");
            with(t, "type", pass ? "5" : "2", "isBack", pass ? "2" : "1", "reason", r.str("remark"), "examineDate", Store.now());
            return StandIn.ok(pass ? "审核通过" : "已驳回", null);
        });

        // ---- grid forensics: notices and task packages per forensics account (thirdUserId), grids, saved evidence ----

        s.route("GET", "/api/forensics/appInfo", r -> {
            JSONObject u = s.userOf(r);
            if (u == null) return StandIn.fail("登录已失效，请重新登录");
            List<JSONObject> open = db.list("forensicsNotices", eq("userId", u.getString("id")).and(eq("status", "0")));
            JSONObject o = StandIn.ok(new JSONArray(new ArrayList<Object>(open)));
            o.put("total", open.size());
            return o;
        });

        s.route("POST", "/api/forensics/redownload", r -> {
            JSONObject u = s.userOf(r);
            if (u == null || u.getString("thirdUserId") == null) return StandIn.fail("没有取证账号");
            String account = u.getString("thirdUserId");
            for (JSONObject n : db.list("forensicsNotices", eq("userId", u.getString("id")))) n.put("status", "1");
            List<JSONObject> tasks = db.list("forensicsTasks", eq("thirdUserId", account));
            JSONArray basic = new JSONArray(), dbPath = new JSONArray();
            Map<String, Object> codes = new LinkedHashMap<>();
            for (JSONObject t : tasks) {
                basic.add(t);
                codes.put(t.getString("f_xzqdm"), with(new JSONObject(), "xzqdm", t.getString("f_xzqdm")));
            }
            dbPath.addAll(codes.values());
            JSONObject d = with(new JSONObject(true), "thirdUserId", account, "basic", basic.toJSONString(),
                    "grid", grids(tasks).toJSONString(), "dbPath", dbPath.toJSONString());
            return StandIn.ok("任务包已生成", d);
        });

        s.route("GET", "/api/forensics/grids", r -> {
            JSONObject u = s.userOf(r);
            String account = !r.str("thirdUserId").isEmpty() ? r.str("thirdUserId") : u == null ? null : u.getString("thirdUserId");
            return StandIn.ok(grids(db.list("forensicsTasks", eq("thirdUserId", account).and(opt("f_xzqdm", r.str("xzqdm"))))));
        });

        s.route("POST", "/api/forensics/save", r -> {
            JSONObject ccjz = r.object().getJSONObject("CCJZ");
            JSONArray media = r.object().getJSONArray("Media");
            JSONObject t = ccjz == null ? null : db.find("forensicsTasks", eq("f_id", ccjz.getString("f_id")).and(eq("thirdUserId", r.str("thirdUserId"))));
            if (t == null) return StandIn.fail("图斑任务不存在");
            if (ccjz.getString("f_jzsm") == null || ccjz.getString("f_jzsm").isEmpty()) return StandIn.fail("取证说明不能为空");
            for (Object m : media == null ? new JSONArray() : media) {
                String key = ((JSONObject) m).getString("PhotoPath");
                if (db.find("ossObjects", eq("key", key)) == null) return StandIn.fail("媒体文件未上传: " + key);
            }
            db.delete("forensicsRecords", eq("f_id", t.getString("f_id")));
            db.insert("forensicsRecords", with(new JSONObject(true), "f_id", t.getString("f_id"), "thirdUserId", r.str("thirdUserId"),
                    "CCJZ", ccjz, "Media", media == null ? new JSONArray() : media));
            t.put("status", true);
            return StandIn.ok("取证成果已提交", null);
        });

        // The OSS client (path style for an IP endpoint) PUTs /<bucket>/<object key> with the grant's STS token.
        s.route("PUT", "/" + BUCKET + "/*", r -> {
            if (r.header("x-oss-security-token").isEmpty() || !r.header("Authorization").startsWith("OSS STS.")) return StandIn.fail("AccessDenied");
            String key = r.path.substring(BUCKET.length() + 2);
            db.delete("ossObjects", eq("key", key));
            db.insert("ossObjects", with(new JSONObject(true), "bucket", BUCKET, "key", key,
                    "size", r.header("Content-Length"), "contentType", r.header("Content-Type")));
            return StandIn.ok(null);
        });

        // ---- human-interference device alarms: disStatus 1 open, 2 handled; each handling adds a record ----

        s.route("GET", "/api/indevice/alarms", r -> {
            for (JSONObject a : db.list("inDeviceAlarms", Store.all())) a.putIfAbsent("snapTime", a.getString("createDate"));
            List<String> states = r.str("type").isEmpty() ? Collections.<String>emptyList() : java.util.Arrays.asList(r.str("type").split(","));
            List<JSONObject> rows = db.list("inDeviceAlarms", opt("userId", r.str("userId"))
                    .and(a -> states.isEmpty() || states.contains(a.getString("disStatus")))
                    .and(dates("snapTime", r.str("startDate"), r.str("endDate"))));
            rows.sort((a, b) -> String.valueOf(a.getString("snapTime")).compareTo(String.valueOf(b.getString("snapTime"))));
            if (!r.str("order").equals("asc")) Collections.reverse(rows);
            JSONObject o = StandIn.page(rows, r);
            o.put("configs", db.list("inDeviceConfigs", Store.all()));
            return o;
        });

        s.route("POST", "/api/indevice/handle", r -> {
            JSONObject a = db.byId("inDeviceAlarms", r.str("id"));
            JSONObject u = db.byId("users", r.str("userId"));
            if (a == null || u == null) return StandIn.fail("报警记录不存在");
            if (r.str("handleOpinions").trim().isEmpty()) return StandIn.fail("请输入备注信息");
            with(a, "configIds", r.str("configIds"), "configNames", r.str("configNames"), "disStatus", 2, "status", 2);
            db.insert("inDeviceRecords", with(new JSONObject(true), "alarmId", a.getString("id"), "user", with(new JSONObject(), "name", name(u)),
                    "handleOpinions", r.str("handleOpinions"), "inDeviceAlarm", with(new JSONObject(), "configNames", r.str("configNames")),
                    "paths", r.str("eventPics")));
            return StandIn.ok("处理成功", null);
        });

        s.route("GET", "/api/indevice/records", r -> {
            JSONObject a = db.byId("inDeviceAlarms", r.str("id"));
            if (a == null) return StandIn.fail("报警记录不存在");
            JSONArray out = new JSONArray();
            out.add(with(new JSONObject(true), "user", with(new JSONObject(), "name", a.getString("groupName")), "createDate", a.getString("snapTime"),
                    "handleOpinions", a.getString("snapDes"), "inDeviceAlarm", with(new JSONObject(), "configNames", ""), "paths", a.getString("snapImg")));
            List<JSONObject> records = db.list("inDeviceRecords", eq("alarmId", a.getString("id")));
            Collections.reverse(records);
            out.addAll(records);
            return StandIn.ok(out);
        });

        // ---- device collection tasks and animal/plant collections ----

        s.route("GET", "/api/collect/tasks", r -> StandIn.page(db.list("collectTasks", opt("userId", r.str("userId"))
                .and(opt("columnType", r.str("columnType"))).and(dates("createDate", r.str("startDate"), r.str("endDate")))
                .and(t -> (t.getString("name") + " " + t.getString("address")).contains(r.str("search")))), r));

        s.route("POST", "/api/collect/saveTask", r -> {
            JSONObject t = db.byId("collectTasks", r.str("id"));
            JSONObject u = db.byId("users", r.str("userId"));
            if (t == null || u == null) return StandIn.fail("采集任务不存在");
            if (r.str("name").trim().isEmpty() || Store.day(r.str("createDate")) == null) return StandIn.fail("设备名称和安装时间不能为空");
            JSONArray images = new JSONArray();
            for (String n : r.str("images").split(",")) if (!n.trim().isEmpty()) images.add(n.trim());
            for (String k : new String[]{"name", "address", "gisx", "gisy", "createDate"}) t.put(k, r.str(k));
            with(t, "images", images, "userName", name(u), "collectDate", Store.now());
            return StandIn.ok("提交成功", null);
        });

        // ---- infrared-camera tasks: type 0 install, 1 recovery; whetherEnd 0 open, 1 submitted, 2 passed, 3 sent back ----

        s.route("GET", "/api/installtion/tasks", r -> {
            Predicate<JSONObject> open = t -> t.getString("whetherEnd").matches("[03]");
            return StandIn.page(db.list("infraredTasks", opt("userId", r.str("userId")).and(r.str("flag").equals("1") ? open.negate() : open)
                    .and(dates("createDate", r.str("startDate"), r.str("endDate")))), r);
        });

        s.route("POST", "/api/installtion/environment", r -> {
            JSONObject t = openTask(db, "0", r.str("cameraId"));
            if (t == null) return StandIn.fail("该相机没有待安装的任务");
            JSONArray items = t.getJSONArray("ecosystemList");
            for (Object o : r.object().getJSONArray("data")) {
                JSONObject v = (JSONObject) o;
                for (Object i : items) {
                    JSONObject item = (JSONObject) i;
                    if (!item.getString("envId").equals(v.getString("envId"))) continue;
                    if (v.getString("value") == null || v.getString("value").trim().isEmpty()) return StandIn.fail("请填写" + item.getString("name"));
                    item.put("value", v.getString("value"));
                    item.put("nameValue", v.getString("value"));
                    JSONArray options = JSON.parseArray(item.getString("enValueList"));
                    for (Object e : options == null ? new JSONArray() : options) {
                        if (v.getString("value").equals(((JSONObject) e).getString("id"))) item.put("nameValue", ((JSONObject) e).getString("name"));
                    }
                }
            }
            with(t, "imgPath", r.str("pics"), "lat", r.str("lat"), "lon", r.str("lon"), "whetherEnd", "1", "submitDate", Store.now());
            s.push.push(t.getString("userId"), with(new JSONObject(), "type", "taskPush"));
            return StandIn.ok("安装信息已提交", null);
        });

        s.route("POST", "/api/installtion/recovery", r -> {
            JSONObject rec = r.object().getJSONArray("data").getJSONObject(0);
            JSONObject t = openTask(db, "1", rec.getString("cameraId"));
            JSONObject u = db.byId("users", rec.getString("recycleUserId"));
            if (t == null || u == null) return StandIn.fail("该相机没有待回收的任务");
            if (r.str("pics").isEmpty()) return StandIn.fail("请上传回收照片");
            JSONObject en = with(rec.clone(), "recycleDate", rec.getString("reDate"), "useName", name(u));
            if (en.getString("id") == null) en.put("id", t.getString("id") + "-R");
            with(t, "recycleEn", en, "imgPath", r.str("pics"), "whetherEnd", "1", "submitDate", Store.now());
            s.push.push(t.getString("userId"), with(new JSONObject(), "type", "taskPush"));
            return StandIn.ok("回收信息已提交", null);
        });
    }

    /** showButton of an inspection task for this user: 4 handle, 100 handling time over, 2/3 review, 1 view only. */
    static String button(JSONObject t, String user) {
        String type = t.getString("type");
        if (user.equals(t.getString("patrolPersonId")) && type.equals("2")) {
            java.time.LocalDate end = Store.day(t.getString("deadline"));
            return end != null && end.isBefore(java.time.LocalDate.now()) ? "100" : "4";
        }
        if (user.equals(t.getString("stationLeaderId")) && type.matches("[34]")) return type.equals("3") ? "2" : "3";
        return "1";
    }

    /** Grids of forensics tasks: [{gridNo, polygon: JSON text of [{id, status}]}]. */
    static JSONArray grids(List<JSONObject> tasks) {
        Map<String, JSONArray> byGrid = new LinkedHashMap<>();
        for (JSONObject t : tasks) {
            byGrid.computeIfAbsent(t.getString("f_gridno"), g -> new JSONArray())
                    .add(with(new JSONObject(true), "id", t.getString("f_id"), "status", t.getBooleanValue("status")));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> g : byGrid.entrySet()) out.add(with(new JSONObject(true), "gridNo", g.getKey(), "polygon", g.getValue().toJSONString()));
        return out;
    }

    /** The open (0) or sent-back (3) infrared task of this kind for the camera. */
    static JSONObject openTask(Store db, String type, String cameraId) {
        return db.find("infraredTasks", eq("type", type).and(eq("cameraId", cameraId)).and(t -> t.getString("whetherEnd").matches("[03]")));
    }
}
