// Stand-in server routes for fire alarms, fire/station/checkpoint cameras (PTZ and alarm marks), drones and flight applications.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static standin.StandIn.name;
import static standin.Store.dates;
import static standin.Store.eq;
import static standin.Store.opt;

public class FireDroneRoutes {
    static final String OPEN = "1", HANDLED = "2";
    /** Flight application states (operateType): under review, refused, approved, out-bound, in-bound (ended). */
    static final String REVIEW = "0", REFUSED = "1", APPROVED = "2", OUT = "3", IN = "4";

    static void register(StandIn s) {
        Store db = s.store;

        // ---- fire alarms ----

        s.route("GET", "/api/fire/alarms/untreated", r -> StandIn.ok(new JSONArray(new ArrayList<Object>(db.list("fireAlarms", eq("status", OPEN))))));

        s.route("GET", "/api/fire/alarms", r -> {
            JSONObject viewer = db.byId("users", r.str("userId"));
            Predicate<JSONObject> mine = "1".equals(viewer == null ? null : viewer.getString("dutyOfficer")) ? Store.all() : eq("staffId", r.str("userId"));
            return StandIn.page(db.list("fireAlarms", mine.and(opt("status", r.str("flag"))).and(dates("createDate", r.str("startDate"), r.str("endDate")))), r);
        });

        s.route("POST", "/api/fire/alarm", r -> {
            JSONObject u = s.userOf(r);
            if (u == null) return StandIn.fail("登录已失效，请重新登录");
            if (r.str("remark").isEmpty()) return StandIn.fail("请输入备注");
            JSONObject a = fields(r.object(), "lon", "lat", "alt", "classNumber", "remark", "smallPlace", "gridName", "usingFire", "fireType", "fireArea");
            a.put("createDate", r.str("createDate").isEmpty() ? Store.now() : r.str("createDate"));
            a.put("staffId", u.getString("id"));
            a.put("pushType", "2");
            a.put("status", OPEN);
            a.put("userInfoName", name(u));
            a.put("phone", u.getJSONObject("staff").getString("phone"));
            a.put("fireName", "人工上报");
            a.put("vlPic", pictures(s, r.str("vlPic")));
            a.put("irPic", "");
            a.put("vlAddress", "");
            a.put("irAddress", "");
            db.insert("fireAlarms", a);
            alarmPush(s, "f_fireAlarm", a, name(u) + "上报火情: " + a.getString("remark"));
            return StandIn.ok("上报成功", a.getString("id"));
        });

        s.route("POST", "/api/fire/alarm/handle", r -> {
            JSONObject a = db.byId("fireAlarms", r.str("id"));
            if (a == null) return StandIn.fail("火情不存在");
            return handle(s, a, r.str("configId"), r.str("userId"), r.str("checkDesc"));
        });

        s.route("GET", "/api/fire/alarm/*", r -> {
            JSONObject a = db.byId("fireAlarms", r.path.substring("/api/fire/alarm/".length()));
            if (a == null) return StandIn.fail("火情不存在");
            JSONObject info = fields(a, "fireName", "createDate", "lon", "lat", "classNumber");
            JSONObject device = db.byId("fireDevices", a.getString("deviceId"));
            info.put("irName", device == null ? "" : device.getString("name"));
            info.put("distance", device == null ? "" : String.valueOf(Math.round(metres(device, a))));
            List<JSONObject> weather = db.list("meteorology", Store.all());
            JSONObject d = new JSONObject();
            d.put("AlarmInfo", info);
            d.put("Meteorology", weather.isEmpty() ? new JSONObject() : fields(weather.get(0), "ws", "wdir", "airt", "rh", "rain"));
            return StandIn.ok(d);
        });

        s.route("GET", "/api/fire/adminUsers", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject u : db.list("users", Store.all())) out.add(idName(u.getString("id"), name(u)));
            return StandIn.ok(out);
        });

        s.route("GET", "/api/fire/facilities", r -> StandIn.ok(new JSONArray(new ArrayList<Object>(db.list("fireFacilities", Store.all())))));

        // ---- cameras and devices ----

        s.route("GET", "/api/fire/cameras", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : db.list("fireCameras", opt("type", r.str("type")))) out.add(idName(c.getString("id"), c.getString("name")));
            return StandIn.ok(out);
        });

        s.route("POST", "/api/fire/equipment", r -> {
            if (r.str("name").isEmpty()) return StandIn.fail("设备名称不能为空");
            if (db.byId("fireCameras", r.str("fireNvr")) == null) return StandIn.fail("请选择所属录像机");
            JSONObject d = fields(r.object(), "name", "irIp", "irPort", "vlIp", "vlPort", "irUser", "irPassword", "vlUser", "vlPassword",
                    "elevation", "maxDistance", "northDeviation", "gisx", "gisy", "horizontal", "vertical", "maxX", "maxY", "fireNvr");
            d.put("vlRtmp", r.str("vlAddress"));
            d.put("irRtmp", r.str("irAddress"));
            d.put("image", "");
            db.insert("fireDevices", d);
            return StandIn.ok("新增成功", d.getString("id"));
        });

        s.route("POST", "/api/fire/devices", r -> StandIn.page(db.list("fireDevices", Store.all()), r));
        s.route("POST", "/api/fire/manageVideos", r -> StandIn.page(db.list("manageVideos", Store.all()), r));
        s.route("POST", "/api/electVideo/list", r -> StandIn.page(db.list("electVideos", Store.all()), r));

        // An alarm mark from a device's video screen: recorded for the device, and it handles the device's open fire alarms with that type.
        s.route("POST", "/api/fire/alarm/handleByDevice", r -> {
            JSONObject type = db.byId("configs", r.str("configId"));
            if (type == null || !"ALARMTYPE".equals(type.getString("configKey"))) return StandIn.fail("告警类型不存在");
            if (db.byId("users", r.str("userId")) == null) return StandIn.fail("处理人不存在");
            String table = device(db, r.str("ptzType"), r.str("fireId"));
            if (table == null) return StandIn.fail("设备不存在");
            JSONObject mark = fields(r.object(), "fireId", "configId", "userId", "ptzType");
            mark.put("deviceTable", table);
            mark.put("typeName", type.getString("name"));
            db.insert("alarmMarks", mark);
            for (JSONObject a : db.list("fireAlarms", eq("deviceId", r.str("fireId")).and(eq("status", OPEN)))) {
                handle(s, a, r.str("configId"), r.str("userId"), type.getString("name"));
            }
            return StandIn.ok("处理成功", mark.getString("id"));
        });

        s.route("POST", "/api/fire/camera/focus", r -> {
            JSONObject a = db.byId("fireAlarms", r.str("id"));
            if (a == null || a.getString("deviceId") == null) return StandIn.fail("该火情没有关联的设备");
            return ptz(db, "fireDevices", a.getString("deviceId"), "focus", a.getString("id"));
        });

        s.route("POST", "/api/camera/ptz", r -> {
            String table = device(db, r.str("ptzType"), r.str("deviceId"));
            if (table == null) return StandIn.fail("设备不存在");
            return ptz(db, table, r.str("deviceId"), r.params.getJSONObject("command"), r.str("name"));
        });

        s.route("POST", "/api/electVideo/ptz", r -> {
            if (db.byId("electVideos", r.str("electVideoId")) == null) return StandIn.fail("设备不存在");
            return ptz(db, "electVideos", r.str("electVideoId"), fields(r.object(), "command", "dwstep", "dwstop"), "");
        });

        // ---- drones ----

        s.route("POST", "/api/uav/devices", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject u : db.list("uavs", opt("online", r.str("online")))) out.add(fields(u, "uavId", "uavName", "image", "vlRtmp", "irRtmp"));
            return StandIn.ok(out);
        });

        s.route("POST", "/api/uav/list", r -> StandIn.page(db.list("uavFlights", opt("userId", r.str("user_id"))
                .and(dates("createDate", r.str("startDate"), r.str("endDate")))), r));

        s.route("GET", "/api/uav/flyHistory", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject f : db.list("uavFlights", eq("uavId", r.str("uavId")))) {
                for (Object v : JSON.parseArray(f.getString("videoPath"))) {
                    JSONObject row = new JSONObject();
                    row.put("videoPath", v);
                    row.put("videoName", String.valueOf(v).substring(String.valueOf(v).lastIndexOf('/') + 1));
                    row.put("createDate", f.getString("createDate"));
                    out.add(row);
                }
            }
            return StandIn.ok(out);
        });

        s.route("GET", "/api/uav/applyConfig", r -> {
            JSONObject d = new JSONObject();
            d.put("lineData", rows(db, "cruiseLines", "id", "name"));
            d.put("configDate", rows(db, "uavTaskConfigs", "id", "name", "val"));
            d.put("uavData", rows(db, "uavs", "uavId", "uavType"));
            JSONObject checker = approver(db, r.str("userId"));
            d.put("userIdAndName", checker == null ? "" : checker.getString("id") + "," + name(checker));
            return StandIn.ok(d);
        });

        s.route("POST", "/api/uav/register", r -> {
            JSONObject uav = db.find("uavs", eq("uavId", r.str("uavId")));
            JSONObject u = db.byId("users", r.str("userId"));
            if (uav == null || u == null) return StandIn.fail("无人机或飞手不存在");
            uav.put("online", "1");
            JSONObject f = fields(uav, "uavId", "uavName", "uavModel", "vlRtmp", "irRtmp", "image", "online");
            f.put("userId", u.getString("id"));
            f.put("aviator", name(u));
            f.put("creationTime", Store.now());
            f.put("videoPath", "[]");
            db.insert("uavFlights", f);
            return StandIn.ok("登记成功", f.getString("id"));
        });

        s.route("POST", "/api/uav/apply", r -> {
            JSONObject u = db.byId("users", r.str("userId"));
            JSONObject checker = approver(db, r.str("userId"));
            if (u == null || checker == null || !checker.getString("id").equals(r.str("checkUserId"))) return StandIn.fail("当前用户没有上级审批人");
            if (r.str("uavIds").isEmpty()) return StandIn.fail("当前未添加设备,无法申请飞行!");
            if (Store.day(r.str("flyDate")) == null) return StandIn.fail("飞行日期不正确");
            JSONObject a = fields(r.object(), "userId", "configId", "cruiseLineId", "flyDate", "checkUserId", "uavIds", "handleOpinions");
            a.put("user", idName(u.getString("id"), name(u)));
            JSONObject config = db.byId("uavTaskConfigs", r.str("configId"));
            a.put("config", config == null ? null : fields(config, "id", "name", "val"));
            JSONObject line = db.byId("cruiseLines", r.str("cruiseLineId"));
            a.put("cruiseLine", line == null ? null : fields(line, "id", "name"));
            List<String> types = new ArrayList<>();
            for (String id : r.str("uavIds").split(",")) {
                JSONObject uav = db.find("uavs", eq("uavId", id));
                if (uav == null) return StandIn.fail("无人机不存在: " + id);
                types.add(uav.getString("uavType"));
            }
            a.put("uavTypes", String.join(",", types));
            a.put("uavJson", r.str("enterJson"));
            a.put("name", name(u) + "的飞行申请");
            a.put("operateType", REVIEW);
            db.insert("flightApplications", a);
            flow(db, a, u, REVIEW, r.str("handleOpinions"));
            a.put("lastFlowId", flow(db, a, checker, null, "").getString("id"));
            s.push.push(checker.getString("id"), EventRoutes.push("FlightApplicationPush", "id", a.getString("id")));
            return StandIn.ok("申请成功", a.getString("id"));
        });

        s.route("GET", "/api/uav/applications", r -> {
            String user = r.str("userId");
            Predicate<JSONObject> state = IN.equals(r.str("flag")) ? eq("operateType", IN) : eq("operateType", IN).negate();
            return StandIn.page(db.list("flightApplications", eq("userId", user).or(eq("checkUserId", user)).and(state)
                    .and(dates("createDate", r.str("startDate"), r.str("endDate")))), r);
        });

        s.route("GET", "/api/uav/application/*", r -> {
            JSONObject a = application(db, r);
            if (a == null) return StandIn.fail("申请不存在");
            List<JSONObject> records = db.list("flightFlows", eq("flightId", a.getString("id")));
            records.sort(java.util.Comparator.comparingLong(f -> Long.parseLong(f.getString("id"))));
            JSONObject o = StandIn.ok(new JSONArray(new ArrayList<Object>(records)));
            o.put("flag", REVIEW.equals(a.getString("operateType")) && a.getString("checkUserId").equals(r.str("userId")));
            return o;
        });

        s.route("POST", "/api/uav/application/*", r -> {
            JSONObject a = application(db, r);
            if (a == null) return StandIn.fail("申请不存在");
            String step = r.path.substring(r.path.lastIndexOf('/') + 1);
            if (step.equals("examine")) {
                if (!REVIEW.equals(a.getString("operateType"))) return StandIn.fail("该申请已审核");
                if (!a.getString("checkUserId").equals(r.str("userId"))) return StandIn.fail("您不是该申请的审批人");
                boolean yes = r.str("decision").equals("yes");
                JSONObject pending = db.byId("flightFlows", a.getString("lastFlowId"));
                pending.put("operateType", yes ? APPROVED : REFUSED);
                pending.put("operateDate", Store.now());
                pending.put("handleOpinions", r.str("handleOpinions"));
                a.put("operateType", yes ? APPROVED : REFUSED);
                s.push.push(a.getString("userId"), EventRoutes.push("FlightApplicationPush", "id", a.getString("id")));
                return StandIn.ok(yes ? "审核通过" : "已拒绝该申请", null);
            }
            JSONObject pilot = s.userOf(r);
            if (pilot == null || !pilot.getString("id").equals(a.getString("userId"))) return StandIn.fail("只有飞手本人可以出入库");
            if (step.equals("out")) {
                if (!APPROVED.equals(a.getString("operateType"))) return StandIn.fail("申请未通过审核，不能出库");
                if (r.str("wareJson").isEmpty()) return StandIn.fail("请先填写飞行检查才能出库!");
                a.put("outUavIds", r.str("outUavIds"));
                a.put("outJson", r.str("uavJson"));
                a.put("outImg", images(r.str("pics"), r.str("outUavIds")));
                a.put("wareJson", r.str("wareJson"));
                a.put("outRemark", r.str("remark"));
                a.put("outDate", Store.now());
                a.put("operateType", OUT);
            } else if (step.equals("in")) {
                if (!OUT.equals(a.getString("operateType"))) return StandIn.fail("尚未出库，不能入库");
                a.put("enterUavIds", r.str("uavIds"));
                a.put("enterJson", r.str("enterJson"));
                a.put("enterImg", images(r.str("pics"), r.str("uavIds")));
                a.put("enterRemark", r.str("remark"));
                a.put("enterDate", Store.now());
                a.put("operateType", IN);
            } else {
                return StandIn.fail("no route: " + r.path);
            }
            return StandIn.ok("保存成功", null);
        });
    }

    // ---- helpers ----

    /** Handles an open alarm: status 2 with the handling type, handler and text; tells every client (f_fireAlarmClose). */
    static JSONObject handle(StandIn s, JSONObject a, String configId, String userId, String desc) {
        JSONObject type = s.store.byId("configs", configId);
        JSONObject u = s.store.byId("users", userId);
        if (type == null || u == null) return StandIn.fail("处理类型或处理人不存在");
        if (HANDLED.equals(a.getString("status"))) return StandIn.fail("该火情已处理");
        a.put("configId", configId);
        a.put("sysName", type.getString("name"));
        a.put("checkDesc", desc);
        a.put("userName", name(u));
        a.put("handleDate", Store.now());
        a.put("status", HANDLED); // last, so a reader that sees the status sees the rest
        alarmPush(s, "f_fireAlarmClose", a, name(u) + "处理了火情: " + type.getString("name"));
        return StandIn.ok("处理成功", null);
    }

    static void alarmPush(StandIn s, String type, JSONObject alarm, String content) {
        JSONObject p = new JSONObject(true);
        p.put("type", type);
        p.put("content", content.length() > 60 ? content.substring(0, 60) : content);
        p.put("advinceId", alarm.getString("id"));
        p.put("adMessageId", type + "-" + alarm.getString("id"));
        s.push.push(null, p);
    }

    /** Logs a PTZ command for an existing device. */
    static JSONObject ptz(Store db, String table, String deviceId, Object command, String name) {
        JSONObject c = new JSONObject();
        c.put("deviceTable", table);
        c.put("deviceId", deviceId);
        c.put("command", command);
        c.put("name", name);
        db.insert("ptzCommands", c);
        return StandIn.ok("指令已发送", c.getString("id"));
    }

    /** The table holding the device a video screen controls (ptzType fire | manageVideo | "" for drones), or null when it has no such device. */
    static String device(Store db, String ptzType, String id) {
        String table = ptzType.equals("manageVideo") ? "manageVideos" : ptzType.equals("fire") ? "fireDevices" : "uavs";
        return db.find(table, eq(table.equals("uavs") ? "uavId" : "id", id)) != null ? table
                : db.byId("electVideos", id) != null ? "electVideos" : null;
    }

    static JSONObject application(Store db, Req r) {
        String[] parts = r.path.split("/");
        return db.byId("flightApplications", parts[4]);
    }

    /** The user's approver for flight applications (table uavApprovers), or null. */
    static JSONObject approver(Store db, String userId) {
        JSONObject link = db.find("uavApprovers", eq("userId", userId));
        return link == null ? null : db.byId("users", link.getString("checkUserId"));
    }

    /** Appends a flow record (operateType null = the step still waits for this user). */
    static JSONObject flow(Store db, JSONObject a, JSONObject u, String operateType, String opinion) {
        JSONObject f = new JSONObject();
        f.put("flightId", a.getString("id"));
        f.put("user", idName(u.getString("id"), name(u)));
        f.put("operateType", operateType);
        f.put("operateDate", operateType == null ? null : Store.now());
        f.put("handleOpinions", opinion);
        return db.insert("flightFlows", f);
    }

    /** Picture names "uavId_path,uavId_path" grouped as JSON text {uavId:[path]} with a key for every listed drone. */
    static String images(String pics, String uavIds) {
        JSONObject o = new JSONObject(true);
        for (String id : uavIds.split(",")) o.put(id, new JSONArray());
        for (String p : pics.split(",")) {
            int i = p.indexOf('_');
            if (i > 0 && o.containsKey(p.substring(0, i))) o.getJSONArray(p.substring(0, i)).add(p.substring(i + 1));
        }
        return o.toJSONString();
    }

    /** Picture names "a;b" as JSON text of their URLs (see StandIn.picture). */
    static String pictures(StandIn s, String names) {
        JSONArray out = new JSONArray();
        for (String n : names.split(";")) if (!n.isEmpty()) out.add(StandIn.FILES + s.picture(n));
        return out.toJSONString();
    }

    static double metres(JSONObject device, JSONObject alarm) {
        return PatrolRoutes.metres(device.getDoubleValue("gisy"), device.getDoubleValue("gisx"), alarm.getDoubleValue("lat"), alarm.getDoubleValue("lon"));
    }

    static JSONArray rows(Store db, String table, String... keys) {
        JSONArray out = new JSONArray();
        for (JSONObject row : db.list(table, Store.all())) out.add(fields(row, keys));
        return out;
    }

    static JSONObject fields(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    static JSONObject idName(String id, String name) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", name);
        return o;
    }
}
