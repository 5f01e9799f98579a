// Stand-in server routes for login, password reset, user profile and log upload.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

import static standin.Store.eq;

public class UserRoutes {
    /** Every config row carries these, all as strings (DefineDBTools.insert reads each one). */
    static final String[] CONFIG_FIELDS = {"id", "configKey", "name", "val", "valA", "valB", "valC", "valD", "valE",
            "status", "operater", "description", "deleteFlag"};
    static final String[] ORGANIZE_FIELDS = {"id", "name", "lon", "lat", "allowRadii", "description", "operater", "deleteFlag"};
    static final String BAD_LOGIN = "用户名或密码不正确";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandIn s) {
        Store db = s.store;

        s.route("POST", "/api/user/login", r -> {
            JSONObject u = db.find("users", eq("userName", r.str("userName")));
            if (u == null || !u.getString("password").equals(r.str("password"))) return StandIn.fail(BAD_LOGIN);
            u.put("token", UUID.randomUUID().toString().replace("-", ""));
            u.put("device", r.str("device"));
            u.put("imei", r.str("imei"));
            u.put("lastLogin", Store.now());
            return StandIn.ok("登录成功", loginData(s, u));
        });

        s.route("POST", "/api/user/sendVerifyCode", r -> {
            String phone = r.str("phone");
            if (phone.isEmpty() || db.find("users", u -> phone.equals(u.getJSONObject("staff").getString("phone"))) == null) {
                return StandIn.fail("手机号未注册");
            }
            db.delete("verifyCodes", eq("phone", phone));
            JSONObject code = new JSONObject();
            code.put("phone", phone);
            code.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
            db.insert("verifyCodes", code);
            System.out.println("standin: SMS to " + phone + ": code " + code.getString("code")); // no SMS gateway here
            return StandIn.ok("验证码已发送", null);
        });

        s.route("POST", "/api/user/resetPassword", r -> {
            JSONObject u = db.find("users", eq("userName", r.str("userName")));
            if (u == null) return StandIn.fail("用户不存在");
            if (!r.str("phone").equals(u.getJSONObject("staff").getString("phone"))) return StandIn.fail("用户名与手机号不匹配");
            JSONObject code = db.find("verifyCodes", eq("phone", r.str("phone")));
            if (code == null || !code.getString("code").equals(r.str("code"))) return StandIn.fail("验证码不正确");
            if (r.str("newPassword").isEmpty()) return StandIn.fail("新密码不能为空");
            u.put("password", r.str("newPassword"));
            db.delete("verifyCodes", eq("phone", r.str("phone")));
            return StandIn.ok("密码重置成功", null);
        });

        s.route("POST", "/api/user/updatePassword", r -> {
            JSONObject u = db.byId("users", r.str("userId"));
            if (u == null) return StandIn.fail("用户不存在");
            if (!u.getString("password").equals(r.str("oldPassword"))) return StandIn.fail("原密码不正确");
            if (r.str("newPassword").isEmpty()) return StandIn.fail("新密码不能为空");
            u.put("password", r.str("newPassword"));
            return StandIn.ok("密码修改成功", null);
        });

        s.route("POST", "/api/user/updateInfo", r -> {
            JSONObject u = db.byId("users", r.str("userId"));
            if (u == null) return StandIn.fail("用户不存在");
            String field = r.str("field");
            if (!field.matches("name|phone|company|address|headImg")) return StandIn.fail("不能修改的字段: " + field);
            u.getJSONObject("staff").put(field, r.str("value"));
            return StandIn.ok("修改成功", r.str("value"));
        });

        s.route("POST", "/api/log/upload", r -> {
            JSONObject u = s.userOf(r);
            JSONObject log = new JSONObject();
            log.put("userId", u != null ? u.getString("id") : r.str("userId"));
            log.put("content", r.json instanceof JSONObject ? r.str("content") : r.body);
            db.insert("logs", log);
            return StandIn.ok("日志已保存", null);
        });
    }

    /** The object LoginActivity reads, plus the config set (configs, organizes) for DefineDBTools.insert. */
    static JSONObject loginData(StandIn s, JSONObject u) {
        Store db = s.store;
        String id = u.getString("id");
        JSONObject staff = u.getJSONObject("staff").clone();
        String img = staff.getString("headImg");
        JSONObject imgHost = s.config("headImgHost");
        if (img != null && !img.isEmpty() && !img.startsWith("http") && imgHost != null) staff.put("headImg", MessageRoutes.headImgUrl(s, img));
        JSONObject d = new JSONObject(true);
        d.put("userId", id);
        d.put("loginName", u.getString("userName"));
        d.put("token", u.getString("token"));
        d.put("staff", staff);
        d.put("organize", u.getJSONObject("organize"));
        d.put("menus", u.getJSONArray("menus"));
        d.put("taskId", u.getString("taskId"));
        d.put("advinceMessage", db.list("messages", m -> id.equals(m.getString("staffId")) && "0".equals(m.getString("status"))).size());
        for (String f : new String[]{"permissionType", "deicing", "ptzControl", "flyHand", "dutyOfficer", "signStatus"}) {
            d.put(f, u.getString(f));
        }
        d.put("configs", rows(db, "configs", CONFIG_FIELDS));
        d.put("organizes", rows(db, "organizes", ORGANIZE_FIELDS));
        return d;
    }

    private static JSONArray rows(Store db, String table, String[] fields) {
        JSONArray out = new JSONArray();
        synchronized (db) {
            for (JSONObject row : db.table(table)) {
                JSONObject o = new JSONObject(true);
                for (String f : fields) o.put(f, row.getString(f) == null ? "" : row.getString(f));
                out.add(o);
            }
        }
        return out;
    }
}
