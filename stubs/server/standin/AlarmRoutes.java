// Stand-in server routes for checkpoint (电子网栏) blacklist alarms and suspicious-event reminders.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static standin.Store.dates;

public class AlarmRoutes {

    static void register(StandIn s) {
        Store db = s.store;
        // flag is not a filter: the fragments hide the 是/否 choice and send "0" or "1" for the same list.
        s.route("GET", "/api/alarm/untreated", r -> StandIn.page(alarms(db, kind(r.str("kind")).and(search(r.str("search")))
                .and(dates("snapTime", r.str("startDate"), r.str("endDate")))), r));

        // A suspicious event is a plate seen more than once; jsonObj holds its snapshots as JSON text.
        s.route("GET", "/api/alarm/suspicious", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject e : db.list("electSuspicious", search(r.str("search")).and(dates("createDate", r.str("startDate"), r.str("endDate"))))) {
                JSONArray shots = new JSONArray(new ArrayList<Object>(alarms(db, Store.eq("plateNo", e.getString("plateNo")).and(kind(r.str("kind"))))));
                if (shots.isEmpty()) continue;
                JSONObject row = e.clone();
                row.put("jsonObj", shots.toJSONString());
                row.put("snapImg", shots.getJSONObject(0).getString("snapImg"));
                out.add(row);
            }
            return StandIn.page(out, r);
        });
    }

    /** Matching snapshots, each with its checkpoint's name and place; a seeded one without a time is taken at seeding. */
    static List<JSONObject> alarms(Store db, Predicate<JSONObject> where) {
        List<JSONObject> rows = db.list("electAlarms", Store.all());
        for (JSONObject a : rows) {
            JSONObject cam = db.byId("electVideos", a.getString("electVideoId"));
            if (cam != null) {
                a.putIfAbsent("electVideoName", cam.getString("name"));
                a.putIfAbsent("lon", cam.getString("lon"));
                a.putIfAbsent("lat", cam.getString("lat"));
            }
            a.putIfAbsent("snapTime", a.getString("createDate"));
        }
        rows.removeIf(where.negate());
        return rows;
    }

    /** The spinner's 全部 / 行人 / 车辆. */
    static Predicate<JSONObject> kind(String kind) {
        return "行人".equals(kind) ? Store.eq("tableType", "electPedestrian") : "车辆".equals(kind) ? Store.eq("tableType", "electVehicle") : Store.all();
    }

    /** The search box's 车牌号 or ID; "" is no filter. */
    static Predicate<JSONObject> search(String code) {
        return code == null || code.isEmpty() ? Store.all() : Store.eq("id", code).or(Store.eq("plateNo", code));
    }
}
