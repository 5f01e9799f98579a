// Stand-in server routes for notices, the address book, OSS write permission, high-res picture names, and the chat relay of the push socket.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static standin.Store.eq;
import static standin.Store.listed;

public class MessageRoutes {
    static final String[] NOTICE_FIELDS = {"title", "sender", "sendtime", "lon", "lat"};

    /** The running stand-in, for the push socket's chat lines. */
    static volatile StandIn server;

    static void register(StandIn s) {
        Store db = s.store;
        server = s;

        // ---- notices: one "messages" row per recipient (staffId), status 0 unread / 1 read ----
        s.route("GET", "/api/message/history", r -> {
            List<JSONObject> rows = db.list("messages", eq("staffId", r.str("staffId")));
            JSONObject page = StandIn.page(rows, r);
            page.put("unRead", rows.stream().filter(m -> m.getIntValue("status") == 0).count());
            return page;
        });

        s.route("POST", "/api/message/read", r -> {
            JSONObject u = s.userOf(r);
            JSONObject m = u == null ? null : db.find("messages", eq("advinceid", r.str("advinceId")).and(eq("staffId", u.getString("id"))));
            if (m == null) return StandIn.fail("消息不存在");
            m.put("status", 1);
            return StandIn.ok("已读", null);
        });

        s.route("POST", "/api/message/reply", r -> {
            JSONObject m = db.byId("messages", r.str("adMessageId"));
            if (m == null) return StandIn.fail("消息不存在");
            m.put("replyUserId", r.str("thirdUserId"));
            m.put("replyDate", Store.now());
            return StandIn.ok("已回执", null);
        });

        s.route("POST", "/api/message/advince", r -> {
            JSONObject from = db.byId("users", r.str("userId"));
            if (r.str("content").isEmpty()) return StandIn.fail("通知内容不能为空");
            if (from == null || r.str("userIds").isEmpty()) return StandIn.fail("发送人或接收人不存在");
            String noticeId = UUID.randomUUID().toString().replace("-", "");
            boolean fire = !r.str("alarmFireId").isEmpty();
            for (String to : r.str("userIds").split(",")) {
                if (db.byId("users", to.trim()) == null) continue;
                JSONObject m = new JSONObject();
                m.put("advinceid", noticeId);
                m.put("staffId", to.trim());
                m.put("title", fire ? "火情通知" : "通知");
                m.put("content", r.str("content"));
                m.put("sendtime", Store.now());
                m.put("sender", from.getJSONObject("staff").getString("name"));
                m.put("type", fire ? "FIRE" : "PATROL");
                m.put("lon", "");
                m.put("lat", "");
                m.put("alarmFireId", r.str("alarmFireId"));
                m.put("status", 0);
                db.insert("messages", m);
                m.put("adMessageId", m.getString("id"));
                notice(s, m);
            }
            return StandIn.ok("通知已发送", null);
        });

        // ---- address book: groups (parentId tree), their app users (organize name = group name) and staff rows ----
        s.route("GET", "/api/contacts/groups", r -> StandIn.ok(groups(s, "")));

        s.route("GET", "/api/contacts/users", r -> {
            JSONObject g = db.byId("contactGroups", r.str("departId"));
            if (g == null) return StandIn.fail("部门不存在");
            JSONArray out = members(s, g);
            for (JSONObject p : db.list("contactStaff", eq("departId", g.getString("id")))) {
                JSONObject o = p.clone();
                o.put("deptName", g.getString("name"));
                out.add(o);
            }
            return StandIn.ok(out);
        });

        s.route("GET", "/api/contacts/external", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : db.list("externalContacts", eq("userInfoId", r.str("userId")))) {
                JSONObject o = c.clone();
                o.put("file", headImgUrl(s, c.getString("file")));
                out.add(o);
            }
            return StandIn.ok(out);
        });

        s.route("POST", "/api/contacts/external", r -> {
            JSONObject b = r.object();
            if (b.getString("name") == null || b.getString("name").isEmpty()) return StandIn.fail("姓名不能为空");
            if (b.getString("phone") == null || b.getString("phone").isEmpty()) return StandIn.fail("手机号不能为空");
            if (db.byId("users", b.getString("userInfoId")) == null) return StandIn.fail("用户不存在");
            JSONObject c = new JSONObject();
            for (String f : new String[]{"name", "phone", "email", "unit", "file", "userInfoId"}) c.put(f, b.getString(f) == null ? "" : b.getString(f));
            db.insert("externalContacts", c);
            return StandIn.ok("添加成功", null);
        });

        // ---- OSS: a short-lived write grant (STS-style identify) for a signed-in user ----
        s.route("GET", "/api/oss/applyWritePermission", r -> {
            if (s.userOf(r) == null) return StandIn.fail("未登录");
            JSONObject grant = new JSONObject(true);
            grant.put("bucket", InspectRoutes.BUCKET);
            grant.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            grant.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            grant.put("endPoint", StandIn.BASE + "api/oss");
            grant.put("token", UUID.randomUUID().toString());
            JSONObject o = StandIn.ok(null);
            o.put("identify", grant);
            return o;
        });

        // ---- high-res pictures sent by UploadImagesService: the "h-" file must have arrived over SFTP ----
        s.route("GET", "/api/patrol/updateEventPic", r -> hdPicture(s, "event", r.str("staffId"), r.str("picName"), r.str("hPicName")));

        s.route("POST", "/api/patrol/updateWarningPic", r -> hdPicture(s, r.str("warningId"), "", r.str("oldPicName"), r.str("newPicName")));
    }

    /** Records the high-res name of a picture whose file is in the FTPHost upload directory, and renames it where a stored event or warning names it. */
    static JSONObject hdPicture(StandIn s, String kind, String staffId, String name, String hName) {
        if (name.isEmpty() || hName.isEmpty()) return StandIn.fail("图片名不能为空");
        if (!Files.isRegularFile(s.dataDir.resolve(s.picture(hName)))) return StandIn.fail("高清图未上传: " + hName);
        JSONObject row = new JSONObject();
        row.put("kind", kind);
        row.put("staffId", staffId);
        row.put("picName", name);
        row.put("hPicName", hName);
        s.store.insert("hdPictures", row);
        for (String table : new String[]{"events", "warnings"}) {
            synchronized (s.store) {
                for (JSONObject e : s.store.table(table)) rename(e, name, hName);
            }
        }
        return StandIn.ok("高清图已更新", null);
    }

    /** Replaces the picture name wherever a field or nested array of the row holds it. */
    private static void rename(JSONObject row, String name, String hName) {
        for (String k : row.keySet()) {
            Object v = row.get(k);
            if (name.equals(v)) row.put(k, hName);
            else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.size(); i++) {
                    if (name.equals(a.get(i))) a.set(i, hName);
                    else if (a.get(i) instanceof JSONObject) rename(a.getJSONObject(i), name, hName);
                }
            }
        }
    }

    /** Stores nothing; pushes the notice row to its recipient (the socket line holds what NoticeDetails shows). */
    static void notice(StandIn s, JSONObject m) {
        JSONObject p = new JSONObject(true);
        p.put("type", "notice");
        p.put("content", m.getString("content"));
        p.put("advinceId", m.getString("advinceid"));
        p.put("adMessageId", m.getString("adMessageId"));
        for (String f : NOTICE_FIELDS) p.put(f, m.getString(f));
        p.put("type_new", m.getString("type"));
        try {
            s.push.push(m.getString("staffId"), p);
        } catch (IllegalArgumentException tooLong) {
            // the row is stored; the client sees it on its next list refresh
        }
    }

    // ---- address book ----

    static JSONArray groups(StandIn s, String parentId) {
        JSONArray out = new JSONArray();
        List<JSONObject> rows = s.store.list("contactGroups", eq("parentId", parentId));
        rows.sort((a, b) -> a.getString("id").compareTo(b.getString("id")));
        for (JSONObject g : rows) {
            JSONObject o = new JSONObject(true);
            o.put("id", g.getString("id"));
            o.put("name", g.getString("name"));
            o.put("children", groups(s, g.getString("id")));
            o.put("userInfo", members(s, g));
            out.add(o);
        }
        return out;
    }

    /** The app users of one group: those whose organize name is the group's name. */
    static JSONArray members(StandIn s, JSONObject group) {
        JSONArray out = new JSONArray();
        for (JSONObject u : s.store.list("users", u -> group.getString("name").equals(u.getJSONObject("organize").getString("name")))) {
            JSONObject staff = u.getJSONObject("staff");
            JSONObject o = new JSONObject(true);
            o.put("id", u.getString("id"));
            o.put("jId", jId(s, u));
            o.put("name", staff.getString("name"));
            o.put("headImg", staff.getString("headImg"));
            o.put("phone", staff.getString("phone"));
            o.put("email", staff.getString("email") == null ? "" : staff.getString("email"));
            o.put("deptName", group.getString("name"));
            out.add(o);
        }
        return out;
    }

    /** Ids of the users in a group and all groups below it. */
    static List<String> memberIds(StandIn s, JSONObject group) {
        List<String> ids = new ArrayList<>();
        for (Object o : members(s, group)) ids.add(((JSONObject) o).getString("id"));
        for (JSONObject c : s.store.list("contactGroups", eq("parentId", group.getString("id")))) ids.addAll(memberIds(s, c));
        return ids;
    }

    /** A user's chat address as ChatService forms it: "<login>_<platFormId>@<chatStatus host>". */
    static String jId(StandIn s, JSONObject user) {
        return user.getString("userName") + "_" + s.config("platFormId").getString("val") + "@" + s.config("chatStatus").getString("val");
    }

    static String headImgUrl(StandIn s, String file) {
        return s.config("headImgHost").getString("val") + "/" + file;
    }

    // ---- chat relay (Push hands every code-200 line here, and each registration) ----

    /** The user ids a chat line is for: the one-to-one recipient, or every member of the room's group (sender included, as a room echoes). */
    static List<String> addressees(StandIn s, JSONObject msg) {
        List<String> ids = new ArrayList<>();
        String to = String.valueOf(msg.getString("recipientJId"));
        String local = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
        if ("groupchat".equals(msg.getString("chatType"))) {
            JSONObject g = s.store.find("contactGroups", eq("name", local));
            if (g != null) ids.addAll(memberIds(s, g));
        } else {
            String login = local.contains("_") ? local.substring(0, local.lastIndexOf('_')) : local;
            JSONObject u = s.store.find("users", eq("userName", login));
            if (u != null) ids.add(u.getString("id"));
        }
        return ids;
    }

    /** Keeps the line in table "chats" and sends it to each addressee that is connected; the rest stay "pending" until they register. */
    static void relay(StandIn s, JSONObject msg) {
        JSONObject row = new JSONObject();
        row.put("line", msg.toJSONString());
        List<String> pending = new ArrayList<>();
        for (String id : addressees(s, msg)) {
            if (send(s, id, msg) == 0) pending.add(id);
        }
        row.put("pending", String.join(",", pending));
        s.store.insert("chats", row);
    }

    /** Delivers the chats still pending for a user that has just registered. */
    static void deliver(StandIn s, String userId) {
        for (JSONObject row : s.store.list("chats", listed("pending", userId))) {
            if (send(s, userId, com.alibaba.fastjson.JSON.parseObject(row.getString("line"))) == 0) continue;
            List<String> rest = new ArrayList<>();
            for (String id : row.getString("pending").split(",")) if (!id.equals(userId)) rest.add(id);
            row.put("pending", String.join(",", rest));
        }
    }

    private static int send(StandIn s, String userId, JSONObject msg) {
        try {
            return s.push.push(userId, msg);
        } catch (IllegalArgumentException tooLong) {
            return -1;
        }
    }
}
