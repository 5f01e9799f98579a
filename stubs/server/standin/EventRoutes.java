// Stand-in server routes for patrol events, call warnings, fault reports and maintenance, population surveys and tending records.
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
import static standin.Store.listed;

/**
 * Events ("events"): reported by staffId, waiting on the users in receiveUsers; every user once asked is kept in
 * "involved". flowStatus "0" reported, "1" sent down to be handled (plan, operatorName), "2" result given, "3" closed.
 * Call warnings ("warnings"): open (warnStatus 0) until a duty officer closes them. Fault reports ("faults") each
 * open a maintenance task ("pmcTasks"). Population surveys ("animalCollections") and tending records
 * ("seedCollects", "workTasks", "subCompartments") are stored per uploading user.
 */
public class EventRoutes {

    /**
     * Registers every route on s; the handlers change the JSON objects that byId and find return
     * and never write them back, so a lookup afterwards sees those changes.
     */
    static void register(StandIn s) {
        Store db = s.store;

        // ---- patrol events ----

        s.route("POST", "/api/patrol/saveEvent", r -> {
            // Only a logged-in caller may report; the caller's id becomes staffId on every event
            // in the batch.
            JSONObject u = s.userOf(r);
            if (u == null) return StandIn.fail("登录已失效，请重新登录");
            List<JSONObject> saved = new ArrayList<>();
            // The body is a JSON array handled in order; a failing element returns at once, and
            // events inserted before it stay stored.
            for (Object o : r.array()) {
                JSONObject e = (JSONObject) o;
                JSONObject type = db.byId("configs", e.getString("configId"));
                // The configs row named by configId supplies eventType through its val field.
                if (type == null) return StandIn.fail("事件类型不存在");
                String id = e.getString("id");
                JSONObject old = id == null ? null : db.byId("events", id);
                if (id != null && old == null) return StandIn.fail("事件不存在");
                // An edit is allowed only to the reporter and only while flows is empty; once
                // anyone has handled the event it is fixed.
                if (old != null && (!old.getString("staffId").equals(u.getString("id")) || !old.getJSONArray("flows").isEmpty())) {
                    return StandIn.fail("事件已在处理，不能修改");
                }
                JSONObject ev = old != null ? old : new JSONObject();
                // Sent fields are merged over the stored event, then staffId, eventType, dates,
                // pictures and coordinates are set again, so the values sent for those keys are
                // replaced.
                ev.putAll(e);
                ev.put("staffId", u.getString("id"));
                ev.put("eventType", type.getString("val"));
                // With no occurDate the report time is used.
                ev.put("eventDate", e.getString("occurDate") == null ? Store.now() : e.getString("occurDate"));
                ev.put("eventPics", names(e.get("eventPics")));
                // Coordinates are stored as parsed numbers in text form, e.g. "12" becomes "12.0"
                // and "abc" becomes "0".
                ev.put("alt", number(e.getString("alt")));
                ev.put("lat", number(e.getString("lat")));
                ev.put("lon", number(e.getString("lon")));
                // Only a new event gets receivers, flow state and pushes; an edit sends nothing.
                if (old == null) {
                    // receiveUsers is a comma-separated list of user ids; a missing value becomes
                    // "".
                    String to = e.getString("receiveUsers") == null ? "" : e.getString("receiveUsers");
                    ev.put("receiveUsers", to);
                    // involved starts as the first receivers and grows with every later hand-over,
                    // so former handlers still see the event.
                    ev.put("involved", to);
                    ev.put("flowStatus", "0");
                    ev.put("flows", new JSONArray());
                    // The reporter has read it; receivers start unread.
                    ev.put("readBy", one(u.getString("id")));
                    db.insert("events", ev);
                    // Empty pieces are skipped, so "" pushes nothing and "u1,,u2" pushes to u1 and
                    // u2 only; the notice travels as JSON text under data.
                    for (String user : to.split(",")) {
                        if (!user.isEmpty()) s.push.push(user, push("eventPush", "data", JSON.toJSONString(notice(ev))));
                    }
                }
                saved.add(ev);
            }
            // Answers with the ids of the events in request order, new and edited alike.
            return StandIn.ok(ids(saved));
        });

        s.route("POST", "/api/patrol/eventHandle", r -> {
            JSONObject ev = db.byId("events", r.str("eventId"));
            String op = r.str("operateUserId"), type = r.str("operateType"), to = r.str("receiveUsers");
            if (ev == null) return StandIn.fail("事件不存在");
            // A closed event (flowStatus 3) accepts no further steps.
            if ("3".equals(ev.getString("flowStatus"))) return StandIn.fail("事件已办结");
            // Only a user in the event's current receiveUsers may act.
            if (!listed("receiveUsers", op).test(ev)) return StandIn.fail("该事件不由您处理");
            // operateType 1 passes the event on, 2 sends it down to be handled, 3 closes it; only
            // 3 may name no receivers.
            if (!type.matches("[123]")) return StandIn.fail("处理类型有误");
            if (!type.equals("3") && to.isEmpty()) return StandIn.fail("请选择处理人员");
            JSONObject user = db.byId("users", op);
            JSONObject flow = new JSONObject(true);
            // Steps are numbered from 1: the first flow gets 1, the next 2.
            flow.put("flowStep", ev.getJSONArray("flows").size() + 1);
            flow.put("operateType", type);
            // Several values go under two keys each (userName and name, depName and deptName,
            // handleOpinions and remark, operateDate and time), holding the same text.
            flow.put("userName", name(user));
            flow.put("name", name(user));
            flow.put("depName", org(user));
            flow.put("deptName", org(user));
            flow.put("posiName", "");
            flow.put("handleOpinions", r.str("handleOpinions"));
            flow.put("remark", r.str("handleOpinions"));
            flow.put("receiveUsers", to);
            flow.put("operateDate", Store.now());
            flow.put("time", Store.now());
            ev.getJSONArray("flows").add(flow);
            // The new receivers replace the old ones, so the user who just acted can no longer act
            // unless named again.
            ev.put("receiveUsers", to);
            // Appended as text, so involved can hold repeats or an empty tail, e.g. "a,b" closed
            // with no receivers becomes "a,b,"; tellInvolved skips empty pieces.
            ev.put("involved", ev.getString("involved") + "," + to);
            // Reset to the operator alone, so every other user sees the event unread again.
            ev.put("readBy", one(op));
            // Type 1 leaves flowStatus unchanged; type 2 records the opinion as the plan and the
            // operator's name.
            if (type.equals("2")) {
                ev.put("flowStatus", "1");
                ev.put("plan", r.str("handleOpinions"));
                ev.put("operatorName", name(user));
            } else if (type.equals("3")) {
                ev.put("flowStatus", "3");
            }
            tellInvolved(s, ev, op);
            return StandIn.ok(null);
        });

        s.route("GET", "/api/patrol/eventUserTree", r -> {
            // The caller must have an eventStaff row; its superiorId and its subordinates'
            // superiorId point at users ids.
            JSONObject me = db.byId("eventStaff", r.str("userId"));
            if (me == null) return StandIn.fail("用户不存在");
            JSONObject tree = new JSONObject(true);
            JSONObject boss = db.byId("users", me.getString("superiorId"));
            JSONObject superior = new JSONObject(true);
            // Without a superior the tree carries an empty superior object.
            if (boss != null) {
                superior.put("id", boss.getString("id"));
                superior.put("name", name(boss));
            }
            tree.put("superior", superior);
            JSONArray nodes = new JSONArray();
            // Direct subordinates are grouped under a department node per organisation name, whose
            // id is "dept-" plus that name and whose parent is "0".
            for (JSONObject sub : db.list("eventStaff", eq("superiorId", me.getString("id")))) {
                JSONObject u = db.byId("users", sub.getString("id"));
                String dept = "dept-" + org(u);
                // A department node is added once, the first time a subordinate of that
                // organisation appears; users without an organisation share the node "dept-" with
                // an empty name.
                if (nodes.stream().noneMatch(n -> dept.equals(((JSONObject) n).getString("id")))) nodes.add(node(dept, "0", org(u), "dept"));
                nodes.add(node(u.getString("id"), dept, name(u), "user"));
            }
            tree.put("subordinate", nodes);
            return StandIn.ok(tree);
        });

        s.route("GET", "/api/patrol/events", r -> {
            String me = r.str("userId");
            // flag wins; type is read only when flag is "".
            String done = r.str("flag").isEmpty() ? r.str("type") : r.str("flag");
            // An event is listed for users who reported it or were ever named as receivers.
            Predicate<JSONObject> mine = eq("staffId", me).or(listed("involved", me));
            // "1" keeps events whose flowStatus is 2 or 3, "0" the rest, any other value all.
            Predicate<JSONObject> state = done.equals("1") ? EventRoutes::finished : done.equals("0") ? EventRoutes::open : Store.all();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject ev : db.list("events", mine.and(state).and(dates("eventDate", r.str("startDate"), r.str("endDate"))))) {
                rows.add(eventRow(s, ev, me));
            }
            // Without a page parameter the whole list comes back as a plain array; with one it is
            // paged by StandIn.page.
            return r.str("page").isEmpty() ? StandIn.ok(new JSONArray(new ArrayList<Object>(rows))) : StandIn.page(rows, r);
        });

        s.route("POST", "/api/patrol/finishEvent", r -> {
            JSONObject ev = db.byId("events", r.str("eventId"));
            if (ev == null) return StandIn.fail("事件不存在");
            // A result can be given only while the event is sent down (flowStatus 1); it then
            // moves to 2.
            if (!"1".equals(ev.getString("flowStatus"))) return StandIn.fail("事件不在处理中");
            // A result of only spaces counts as empty.
            if (r.str("result").trim().isEmpty()) return StandIn.fail("请输入巡护事件完成情况");
            ev.put("flowStatus", "2");
            ev.put("result", r.str("result"));
            // With no logged-in caller nobody is excluded, since no user id equals null.
            tellInvolved(s, ev, s.userOf(r) == null ? null : s.userOf(r).getString("id"));
            JSONObject out = new JSONObject(true);
            out.put("flowStatus", "2");
            out.put("result", ev.getString("result"));
            return StandIn.ok(out);
        });

        s.route("POST", "/api/patrol/eventRead", r -> {
            JSONObject ev = db.byId("events", r.str("eventId"));
            if (ev == null) return StandIn.fail("事件不存在");
            // The check keeps each reader in readBy once.
            if (!ev.getJSONArray("readBy").contains(r.str("userId"))) ev.getJSONArray("readBy").add(r.str("userId"));
            return StandIn.ok(null);
        });

        s.route("POST", "/api/patrol/updateEventResultPic", r -> {
            JSONObject ev = db.byId("events", r.str("eventId"));
            if (ev == null) return StandIn.fail("事件不存在");
            // The new pictures replace the whole earlier list; paths are cut to file names by
            // names.
            ev.put("resultPic", names(r.object().get("resultPic")));
            return StandIn.ok(null);
        });

        // ---- call warnings ----

        s.route("POST", "/api/warn/callWarning", r -> {
            JSONObject u = db.byId("users", r.str("userId"));
            if (u == null) return StandIn.fail("用户不存在");
            if (r.str("warnType").isEmpty()) return StandIn.fail("请选择报警类型");
            JSONObject w = new JSONObject(true);
            w.put("userId", u.getString("id"));
            w.put("warnType", r.str("warnType"));
            // The client's x, y and z become lon, lat and alt; only alt is normalised through
            // number.
            w.put("lon", r.str("x"));
            w.put("lat", r.str("y"));
            w.put("alt", number(r.str("z")));
            w.put("address", r.str("address"));
            w.put("description", r.str("description"));
            w.put("pics", names(r.str("pics")));
            // warnStatus is an int: 0 open, 1 closed by a duty officer.
            w.put("warnStatus", 0);
            w.put("warnResult", "");
            w.put("operaterUserId", "");
            db.insert("warnings", w);
            // The marker is built from the stored warning, so it carries the id and createDate set
            // on insert.
            JSONObject mark = openWarning(s, w);
            String des = mark.getString("description");
            // Only the pushed marker is shortened: a 75-character description goes out as its
            // first 60 characters plus "…", while the stored one keeps all 75.
            if (des.length() > 60) mark.put("description", des.substring(0, 60) + "…");
            // Pushed with no user named, unlike event notices, which go to each user.
            s.push.push(null, push("warningPush", "data", mark.toJSONString()));
            return StandIn.ok(w.getString("id"));
        });

        s.route("POST", "/api/warn/close", r -> {
            JSONObject u = db.byId("users", r.str("userId"));
            JSONObject w = db.byId("warnings", r.str("warningId"));
            // Only users whose dutyOfficer is "1" may close a warning.
            if (u == null || !"1".equals(u.getString("dutyOfficer"))) return StandIn.fail("没有关闭报警的权限");
            if (w == null) return StandIn.fail("报警不存在");
            // A warning closes once; a second close fails.
            if (w.getIntValue("warnStatus") != 0) return StandIn.fail("报警已关闭");
            w.put("warnStatus", 1);
            w.put("warnResult", r.str("result"));
            w.put("operaterUserId", u.getString("id"));
            s.push.push(null, push("warningClose", "warningId", w.getString("id")));
            return StandIn.ok(null);
        });

        s.route("GET", "/api/warn/callWarnings", r -> {
            JSONObject u = db.byId("users", r.str("userId"));
            // Duty officers see every warning; others see only those they sent.
            boolean duty = u != null && "1".equals(u.getString("dutyOfficer"));
            // flag "1" keeps closed warnings, "0" open ones, any other value all.
            Predicate<JSONObject> state = r.str("flag").equals("1") ? w -> w.getIntValue("warnStatus") != 0
                    : r.str("flag").equals("0") ? w -> w.getIntValue("warnStatus") == 0 : Store.all();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject w : db.list("warnings", (duty ? Store.all() : eq("userId", r.str("userId"))).and(state)
                    .and(dates("createDate", r.str("startDate"), r.str("endDate"))))) {
                JSONObject from = db.byId("users", w.getString("userId"));
                JSONObject o = new JSONObject(true);
                o.put("warningId", w.getString("id"));
                o.put("sendDate", w.getString("createDate"));
                o.put("operaterUserName", name(db.byId("users", w.getString("operaterUserId"))));
                o.put("warnType", w.getString("warnType"));
                o.put("sendUserName", name(from));
                // The sender's phone is read from its staff object.
                o.put("sendUserPhone", from == null ? "" : from.getJSONObject("staff").getString("phone"));
                o.put("warnStatus", w.getIntValue("warnStatus"));
                o.put("warnResult", w.getString("warnResult"));
                o.put("warningDes", w.getString("description"));
                o.put("warningPics", urls(s, w.getJSONArray("pics")));
                // Every warning is reported as read.
                o.put("readStatus", 1);
                o.put("lon", w.getString("lon"));
                o.put("lat", w.getString("lat"));
                o.put("alt", w.getString("alt"));
                // Tells the client whether this user may close warnings, matching the check in
                // /api/warn/close.
                o.put("isPermission", duty ? 1 : 0);
                rows.add(o);
            }
            return StandIn.page(rows, r);
        });

        s.route("GET", "/api/warn/open", r -> {
            JSONArray out = new JSONArray();
            // Every open warning is returned, whoever sent it.
            for (JSONObject w : db.list("warnings", w -> w.getIntValue("warnStatus") == 0)) out.add(openWarning(s, w));
            return StandIn.ok(out);
        });

        // ---- fault reports and maintenance ----

        s.route("POST", "/api/pmc/warn/save", r -> {
            // The operater parameter is the reporting user's id.
            JSONObject u = db.byId("users", r.str("operater"));
            if (u == null) return StandIn.fail("用户不存在");
            if (r.str("equipName").trim().isEmpty()) return StandIn.fail("请输入设备名称");
            JSONObject f = new JSONObject(true);
            // The listed fields are copied from the request as text.
            for (String k : new String[]{"equipName", "deviceType", "level", "reason", "handle", "grade", "operater", "platFormId", "lon", "lat"}) {
                f.put(k, r.str(k));
            }
            JSONArray photos = new JSONArray();
            // Photos arrive comma-separated; each piece is trimmed, runs of slashes become one
            // ("a//b.png" becomes "a/b.png"), and empty pieces are dropped.
            for (String p : r.str("photo").split(",")) if (!p.trim().isEmpty()) photos.add(p.trim().replaceAll("/+", "/"));
            f.put("photos", photos);
            db.insert("faults", f);
            JSONObject modular = new JSONObject(true);
            // The equipment id is "EQ" plus the fault id zero-padded to eight digits, e.g. 42
            // becomes "EQ00000042"; the fault id must parse as a long.
            modular.put("id", String.format("EQ%08d", Long.parseLong(f.getString("id"))));
            modular.put("name", f.getString("equipName"));
            modular.put("hardware", f.getString("deviceType"));
            modular.put("modularType", f.getString("level"));
            modular.put("stationName", org(u));
            // Every task made here has type "1", the value /api/pmc/list filters on.
            modular.put("type", "1");
            modular.put("lon", f.getString("lon"));
            modular.put("lat", f.getString("lat"));
            JSONObject warn = new JSONObject(true);
            warn.put("id", f.getString("id"));
            warn.put("reason", f.getString("reason"));
            warn.put("grade", f.getString("grade"));
            warn.put("createDate", f.getString("createDate"));
            warn.put("equipmentModular", modular);
            // Each fault opens one maintenance task that embeds the fault and equipment; its
            // warnId is the fault id, and /api/pmc/save finds the task by it.
            JSONObject task = new JSONObject(true);
            task.put("warnId", f.getString("id"));
            task.put("warn", warn);
            task.put("equipmentModular", modular);
            task.put("name", f.getString("equipName"));
            task.put("hardware", f.getString("deviceType"));
            task.put("reason", f.getString("reason"));
            // devopsStatus starts at "1" and is then set by each record.
            task.put("devopsStatus", "1");
            task.put("role", false);
            task.put("recordList", new JSONArray());
            task.put("platFormId", f.getString("platFormId"));
            db.insert("pmcTasks", task);
            return StandIn.ok(f.getString("id"));
        });

        s.route("GET", "/api/pmc/warn/list", r -> {
            List<JSONObject> rows = new ArrayList<>();
            // Lists only faults reported by userId.
            for (JSONObject f : db.list("faults", eq("operater", r.str("userId")).and(dates("createDate", r.str("startDate"), r.str("endDate"))))) {
                JSONObject o = f.clone();
                JSONArray photos = new JSONArray();
                // Each photo gets a "files/" prefix plus the path s.picture gives.
                for (Object p : f.getJSONArray("photos")) photos.add("files/" + s.picture(String.valueOf(p)));
                // photo goes out as JSON text of the array, not as an array.
                o.put("photo", photos.toJSONString());
                o.put("readStatus", 1);
                rows.add(o);
            }
            return StandIn.page(rows, r);
        });

        s.route("GET", "/api/pmc/list", r -> {
            // An empty types keeps every task; otherwise the equipment's type must equal it.
            List<JSONObject> rows = db.list("pmcTasks", t -> r.str("types").isEmpty()
                    || r.str("types").equals(t.getJSONObject("equipmentModular").getString("type")));
            rows.removeIf(dates("createDate", r.str("startDate"), r.str("endDate")).negate());
            // "asc" reverses the order db.list gives; any other value keeps it.
            if (r.str("order").equals("asc")) java.util.Collections.reverse(rows);
            return StandIn.page(rows, r);
        });

        s.route("POST", "/api/pmc/save", r -> {
            // The task is looked up by the fault id (warnId), not by a task id.
            JSONObject task = db.find("pmcTasks", eq("warnId", r.str("warnId")));
            JSONObject u = db.byId("users", r.str("userId"));
            if (task == null) return StandIn.fail("故障不存在");
            // recordStatus must be one digit 1 to 5; it also becomes devopsStatus, so the latest
            // record sets the task's status.
            if (!r.str("recordStatus").matches("[1-5]")) return StandIn.fail("请选择处理状态");
            JSONObject rec = new JSONObject(true);
            rec.put("name", name(u));
            rec.put("createDate", Store.now());
            rec.put("remark", r.str("remark"));
            rec.put("annexPath", r.str("annexPath"));
            rec.put("recordStatus", r.str("recordStatus"));
            task.getJSONArray("recordList").add(rec);
            task.put("devopsStatus", r.str("recordStatus"));
            return StandIn.ok(null);
        });

        // ---- population surveys and tending records ----

        s.route("POST", "/api/observation/saveAnimalCollection", r -> {
            JSONObject u = s.userOf(r);
            if (u == null) return StandIn.fail("登录已失效，请重新登录");
            // Every survey is checked before any is stored, so one bad survey stores none of the
            // batch.
            for (Object o : r.array()) {
                JSONObject c = (JSONObject) o;
                if (c.getString("inquirer") == null || c.getString("inquirer").trim().isEmpty()) return StandIn.fail("请输入调查人");
                if (c.getJSONArray("infos") == null || c.getJSONArray("infos").isEmpty()) return StandIn.fail("请至少添加一个种群");
            }
            List<JSONObject> saved = new ArrayList<>();
            for (Object o : r.array()) {
                JSONObject c = ((JSONObject) o).clone();
                for (Object i : c.getJSONArray("infos")) {
                    JSONObject info = (JSONObject) i;
                    List<String> paths = new ArrayList<>();
                    // Each picture is stored as the path s.picture gives with a leading
                    // "spt/dataServer/" removed, e.g. "spt/dataServer/a/b.png" becomes "a/b.png";
                    // the paths are joined with commas.
                    for (Object p : names(info.get("imgPath"))) paths.add(s.picture(String.valueOf(p)).replaceFirst("^spt/dataServer/", ""));
                    info.put("imgPath", String.join(",", paths));
                    info.put("imgNamePath", "");
                }
                // The client's id moves to localId, so the row reaches insert without an id.
                c.put("localId", c.remove("id"));
                c.put("userId", u.getString("id"));
                saved.add(db.insert("animalCollections", c));
            }
            return StandIn.ok(ids(saved));
        });

        s.route("GET", "/api/observation/animalCollections", r -> {
            JSONObject u = s.userOf(r);
            if (u == null) return StandIn.fail("登录已失效，请重新登录");
            // Callers see only their own surveys, filtered on creationTime.
            return StandIn.page(db.list("animalCollections", eq("userId", u.getString("id"))
                    .and(dates("creationTime", r.str("startDate"), r.str("endDate")))), r);
        });

        tending(s, "/api/tending/saveSeedCollects", "seedCollects");
        tending(s, "/api/tending/updateWorkTask", "workTasks");
        tending(s, "/api/tending/saveSubCompartments", "subCompartments");
    }

    /** A tending batch: each row (its local id kept as localId) stored, or updated when that localId is already there. */
    private static void tending(StandIn s, String path, String table) {
        s.route("POST", path, r -> {
            JSONObject u = s.userOf(r);
            if (u == null) return StandIn.fail("登录已失效，请重新登录");
            // An empty batch fails.
            if (r.array().isEmpty()) return StandIn.fail("没有要上传的记录");
            List<JSONObject> saved = new ArrayList<>();
            for (Object o : r.array()) {
                JSONObject row = ((JSONObject) o).clone();
                // As with surveys, the device id is kept as localId; position is not stored.
                row.put("localId", row.remove("id"));
                row.remove("position");
                row.put("userId", u.getString("id"));
                // The match is on localId and user together, so two users with the same local id
                // keep separate rows.
                JSONObject old = s.store.find(table, eq("localId", row.getString("localId")).and(eq("userId", u.getString("id"))));
                if (old != null) row.put("id", old.getString("id"));
                // With the old id set, save replaces that row; without it a new row is added.
                saved.add(s.store.save(table, row));
            }
            return StandIn.ok(ids(saved));
        });
    }

    // ---- helpers ----

    /** Closed or answered events count as handled (flag 1); the others as open (flag 0). */
    static boolean finished(JSONObject ev) {
        return "2".equals(ev.getString("flowStatus")) || "3".equals(ev.getString("flowStatus"));
    }

    /**
     * Open covers flowStatus 0 and 1 and any other value.
     */
    static boolean open(JSONObject ev) {
        return !finished(ev);
    }

    /** One event as the lists show it to user me: approvalStatus 100 closed, 0 waiting (on me), 1 in progress; up = mine to act on. */
    static JSONObject eventRow(StandIn s, JSONObject ev, String me) {
        // A copy, so the keys removed below remain on the stored event.
        JSONObject o = ev.clone();
        boolean closed = "3".equals(ev.getString("flowStatus"));
        boolean waitsOnMe = !closed && (listed("receiveUsers", me).test(ev) || me.equals(ev.getString("staffId")) && ev.getJSONArray("flows").isEmpty());
        o.put("eventId", ev.getString("id"));
        o.put("userName", name(s.store.byId("users", ev.getString("staffId"))));
        o.put("eventDes", ev.getString("description") == null ? "" : ev.getString("description"));
        o.put("eventPics", urls(s, ev.getJSONArray("eventPics")));
        // resultPic stays null until pictures are sent.
        o.put("resultPic", ev.get("resultPic") == null ? null : urls(s, ev.getJSONArray("resultPic")));
        o.put("approvalStatus", closed ? 100 : waitsOnMe ? 0 : 1);
        o.put("up", waitsOnMe);
        // close, and down with it, is "1" only for a current receiver of an unclosed event; the
        // reporter alone gets "0".
        o.put("close", listed("receiveUsers", me).test(ev) && !closed ? "1" : "0");
        o.put("down", o.getString("close"));
        o.put("readStatus", ev.getJSONArray("readBy").contains(me) ? 1 : 0);
        // The same flows go out under approveMsg and eventFlows.
        o.put("approveMsg", ev.getJSONArray("flows"));
        o.put("eventFlows", ev.getJSONArray("flows"));
        o.putIfAbsent("plan", "");
        o.putIfAbsent("operatorName", "");
        // Internal bookkeeping is removed from the copy before it is sent.
        for (String k : new String[]{"flows", "readBy", "involved"}) o.remove(k);
        return o;
    }

    /** eventNotice to everyone the event concerns except the one who changed it. */
    static void tellInvolved(StandIn s, JSONObject ev, String except) {
        JSONObject msg = notice(ev);
        msg.put("type", "eventNotice");
        // The reporter is put first, so the reporter is told too; repeats in involved give
        // repeated pushes, e.g. "a,b,a" tells a twice.
        for (String user : (ev.getString("staffId") + "," + ev.getString("involved")).split(",")) {
            if (!user.isEmpty() && !user.equals(except)) s.push.push(user, msg);
        }
    }

    static JSONObject notice(JSONObject ev) {
        JSONObject msg = new JSONObject(true);
        msg.put("eventId", ev.getString("id"));
        msg.put("flowStatus", ev.getString("flowStatus"));
        // Missing plan and operator become "" rather than null.
        msg.put("plan", ev.getString("plan") == null ? "" : ev.getString("plan"));
        msg.put("operatorName", ev.getString("operatorName") == null ? "" : ev.getString("operatorName"));
        return msg;
    }

    /** An open warning as the map marks it. */
    static JSONObject openWarning(StandIn s, JSONObject w) {
        JSONObject from = s.store.byId("users", w.getString("userId"));
        JSONObject o = new JSONObject(true);
        o.put("id", w.getString("id"));
        o.put("warningId", w.getString("id"));
        o.put("warnType", w.getString("warnType"));
        o.put("name", name(from));
        // A warning whose sender is gone shows an empty phone.
        o.put("phone", from == null ? "" : from.getJSONObject("staff").getString("phone"));
        o.put("description", w.getString("description"));
        o.put("sendDate", w.getString("createDate"));
        o.put("lon", w.getString("lon"));
        o.put("lat", w.getString("lat"));
        return o;
    }

    /**
     * Builds an ordered message holding type and one key/value pair.
     */
    static JSONObject push(String type, String key, Object value) {
        JSONObject msg = new JSONObject(true);
        msg.put("type", type);
        msg.put(key, value);
        return msg;
    }

    /**
     * pId is the parent node's id; department nodes use "0".
     */
    static JSONObject node(String id, String pId, String name, String type) {
        JSONObject n = new JSONObject(true);
        n.put("id", id);
        n.put("pId", pId);
        n.put("name", name);
        n.put("type", type);
        return n;
    }

    /** Picture names from [{name}], ["a.png"] or "a.png,b.png" (paths cut to the last part). */
    static JSONArray names(Object pics) {
        JSONArray out = new JSONArray();
        if (pics == null) return out;
        // Text that starts with "[" is parsed as a JSON array; other text is split on commas
        // below.
        Object list = pics instanceof String && ((String) pics).trim().startsWith("[") ? JSON.parseArray((String) pics) : pics;
        Iterable<?> items = list instanceof JSONArray ? (JSONArray) list : java.util.Arrays.asList(((String) list).split(","));
        for (Object p : items) {
            // Objects give their name field; other items their trimmed text; items without a name
            // are skipped.
            String name = p instanceof JSONObject ? ((JSONObject) p).getString("name") : String.valueOf(p).trim();
            // Only the part after the last slash is kept, e.g. "x/y/a.png" gives "a.png"; a name
            // with no slash is kept whole.
            if (name != null && !name.isEmpty()) out.add(name.substring(name.lastIndexOf('/') + 1));
        }
        return out;
    }

    /** Where an uploaded picture is served (see StandIn.picture). */
    static JSONArray urls(StandIn s, JSONArray names) {
        JSONArray out = new JSONArray();
        // Each name gets StandIn.FILES in front of the path s.picture gives.
        for (Object n : names) out.add(StandIn.FILES + s.picture(String.valueOf(n)));
        return out;
    }

    static JSONArray one(Object item) {
        JSONArray out = new JSONArray();
        out.add(item);
        return out;
    }

    static JSONArray ids(List<JSONObject> rows) {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) out.add(row.getString("id"));
        return out;
    }

    static String number(String text) {
        try {
            // Any value Double accepts comes back in Java's double form, e.g. "5" gives "5.0".
            return String.valueOf(Double.parseDouble(text));
        } catch (RuntimeException e) {
            // Null or unparseable text gives "0".
            return "0";
        }
    }

    static String org(JSONObject user) {
        // "" when there is no user or the user has no organisation.
        return user == null || user.getJSONObject("organize") == null ? "" : user.getJSONObject("organize").getString("name");
    }
}
