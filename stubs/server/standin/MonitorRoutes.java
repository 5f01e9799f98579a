// Stand-in server routes for investigation/monitoring surveys, the species library (encyclopaedia, identification), pest
// reports and their treatment flow, epidemic/disease-source records and animal/plant collection records.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static standin.StandIn.name;
import static standin.StandIn.with;
import static standin.Store.dates;
import static standin.Store.eq;
import static standin.Store.opt;

/**
 * Monitoring tasks ("monitorTasks", per surveyor userId): status "0" open, "1" all cells done, "2" sent back (remark);
 * each cell of "list" has status "0" nothing to survey, "1"/"2" to survey, "3" finished. Each survey form family keeps its
 * records in "monitor<Form>" (status "0" submitted), keyed by montiorTaskId and gridId (surveys started outside a task
 * have both "" and belong to their investigator). Plant plots ("yaFans") group the plot sub-form records (Botany records
 * with sampleId = plot id, one "batch" per submission). Species ("species") back the encyclopaedia, identification by
 * sample picture and collection identification; "plantTags" are the tagged plants behind QR numbers. Pest logs
 * ("pestLogs"): a report (status "1") is assigned to the pest duty officer (users with pestDuty "1", approveMsg status
 * "3"); treatment through /flow adds a status "4" record and closes it (status "5"). "My tasks" are those assigned to or
 * reported by the user. Disease sources ("plagues") and
 * collections ("collections") are stored per reporting user.
 */
public class MonitorRoutes {
    /** List path of each form family; the investigationType counted for number1..3 ("*" every record). */
    static final Map<String, String[]> FORMS = new LinkedHashMap<>();

    static {
        FORMS.put("Survey", new String[]{"species", "sample"});
        FORMS.put("Botany", new String[]{"species", "sample"});
        FORMS.put("Soil", new String[]{"*"});
        FORMS.put("Wetland", new String[]{"species", "plant"});
        FORMS.put("Hydrology", new String[]{"sample", "species", "water"});
        FORMS.put("Desert", new String[]{"species", "sample", "specieSo"});
        FORMS.put("Fungus", new String[]{"species", "sample"});
        FORMS.put("Insect", new String[]{"species", "sample"});
        FORMS.put("LandForms", new String[]{"*"});
        FORMS.put("Land", new String[]{"*"});
        FORMS.put("Humanity", new String[]{"*"});
    }

    static void register(StandIn s) {
        Store db = s.store;

        // ---- monitoring tasks, records of the survey forms, grids ----

        s.route("GET", "/api/monitor/tasks", r -> StandIn.page(db.list("monitorTasks", eq("userId", r.str("userId"))
                .and(opt("status", r.str("status"))).and(dates("createDate", r.str("startDate"), r.str("endDate")))
                .and(t -> (t.getString("sampleName") + " " + t.getString("surveyLocation") + " " + t.getString("operater")).contains(r.str("search")))), r));

        for (String form : FORMS.keySet()) {
            String table = "monitor" + form;
            s.route("POST", "/api/monitor/saveMonitor" + form, r -> {
                JSONArray data = r.object().getJSONArray("data");
                if (data == null || data.isEmpty()) return StandIn.fail("没有要提交的记录");
                JSONObject cell = cell(db, r.str("montiorTaskId"), r.str("gridId"));
                if (!r.str("montiorTaskId").isEmpty() && cell == null) return StandIn.fail("监测任务或网格不存在");
                if (cell != null && "3".equals(cell.getString("status"))) return StandIn.fail("当前样方/网格已完成,不能再提交");
                String batch = null;
                for (Object o : data) {
                    JSONObject rec = (JSONObject) o;
                    if (rec.getString("id") != null && !rec.getString("id").isEmpty() && db.byId(table, rec.getString("id")) == null) {
                        return StandIn.fail("记录不存在");
                    }
                    rec.putIfAbsent("investigationType", "");
                    with(rec, "montiorTaskId", r.str("montiorTaskId"), "gridId", r.str("gridId"), "taskType", r.str("taskType"), "status", "0");
                    JSONObject saved = db.save(table, rec);
                    if (batch == null) batch = saved.getString("batch") != null ? saved.getString("batch") : saved.getString("id");
                    saved.put("batch", batch);
                }
                return StandIn.ok("提交成功", null);
            });
            s.route("GET", "/api/monitor/getMonitor" + form + "List", r -> counted(db.list(table, records(r)), FORMS.get(form)));
        }

        s.route("POST", "/api/monitor/deleteRecord", r -> {
            for (String form : FORMS.keySet()) {
                JSONObject rec = db.byId("monitor" + form, r.str("id"));
                if (rec == null) continue;
                JSONObject cell = cell(db, rec.getString("montiorTaskId"), rec.getString("gridId"));
                if (cell != null && "3".equals(cell.getString("status"))) return StandIn.fail("当前样方/网格已完成,不能删除");
                db.delete("monitor" + form, eq("id", r.str("id")));
                return StandIn.ok("删除成功", null);
            }
            return StandIn.fail("记录不存在");
        });

        s.route("POST", "/api/monitor/finishGrid", r -> {
            JSONObject task = db.find("monitorTasks", eq("montiorTaskId", r.str("montiorTaskId")));
            JSONObject cell = cell(db, r.str("montiorTaskId"), r.str("gridId"));
            if (cell == null) return StandIn.fail("监测任务或网格不存在");
            if (db.list("monitor" + form(task.getString("taskType")), eq("montiorTaskId", r.str("montiorTaskId")).and(eq("gridId", r.str("gridId")))).isEmpty()) {
                return StandIn.fail("当前网格还没有调查记录");
            }
            cell.put("status", "3");
            boolean all = true;
            for (Object c : task.getJSONArray("list")) all &= ((JSONObject) c).getString("status").matches("[03]");
            if (all) task.put("status", "1");
            return StandIn.ok("当前网格调查结束", null);
        });

        // ---- plant plots (样地) with tree / tree-shrub / herb / crust sub-forms ----

        s.route("POST", "/api/monitor/createYaFan", r -> {
            JSONArray data = r.object().getJSONArray("data");
            if (data == null || data.isEmpty()) return StandIn.fail("没有要提交的样地");
            for (Object o : data) {
                JSONObject plot = (JSONObject) o;
                if (plot.getString("sampleName1") == null || plot.getString("sampleName1").isEmpty()) return StandIn.fail("请输入样地");
                JSONObject old = db.find("yaFans", eq("idS", plot.getString("idS")));
                if (old != null && !"1".equals(old.getString("status"))) return StandIn.fail("样地调查已结束");
                with(plot, "status", "0", "investigationType", "botany", "montiorTaskId", "", "gridId", "");
                if (old != null) old.putAll(plot); else db.insert("yaFans", plot);
            }
            return StandIn.ok("提交成功", null);
        });

        s.route("GET", "/api/monitor/findYaList", r -> {
            List<JSONObject> rows = db.list("yaFans", eq("operater", r.str("userId")).and(opt("montiorTaskId", r.str("montiorTaskId"))));
            JSONObject o = StandIn.ok(rows);
            o.put("number1", rows.size());
            return o;
        });

        s.route("GET", "/api/monitor/plants", r -> {
            Map<String, List<JSONObject>> batches = new LinkedHashMap<>();
            List<JSONObject> recs = db.list("monitorBotany", eq("sampleId", r.str("taskId")));
            for (int i = recs.size() - 1; i >= 0; i--) batches.computeIfAbsent(recs.get(i).getString("batch"), k -> new ArrayList<>()).add(recs.get(i));
            JSONArray out = new JSONArray();
            for (List<JSONObject> b : batches.values()) {
                JSONObject first = b.get(0);
                String n = first.containsKey("botanyType") ? "" : first.containsKey("botanyType1") ? "1" : first.containsKey("botanyType2") ? "2" : "3";
                JSONArray imgs = new JSONArray();
                for (String p : String.valueOf(first.get("imgPath" + n) == null ? "" : first.get("imgPath" + n)).split("[,;]")) if (!p.isEmpty()) imgs.add(p);
                out.add(with(new JSONObject(true), "type", first.getString("botanyType" + n), "list", JSON.toJSONString(b),
                        "imgList", imgs.toJSONString(), "bonName", first.getString("botanyName" + n), "area", first.getString("yangArea" + n),
                        "jiePi", first.getString("jiePi"), "taiXian", first.getString("taiXian"), "time", first.getString("createDate")));
            }
            return StandIn.ok(out);
        });

        // The id is one record id, or the JSON list of a submission's records.
        s.route("POST", "/api/monitor/deletePlant", r -> {
            List<String> ids = new ArrayList<>();
            if (r.str("id").startsWith("[")) for (Object o : JSON.parseArray(r.str("id"))) ids.add(((JSONObject) o).getString("id"));
            else ids.add(r.str("id"));
            return db.delete("monitorBotany", rec -> ids.contains(rec.getString("id"))) > 0 ? StandIn.ok("删除成功", null) : StandIn.fail("记录不存在");
        });

        s.route("GET", "/api/monitor/plantByNumber", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject tag : db.list("plantTags", eq("plateNumber", r.str("number")))) {
                JSONObject row = tag.clone();
                List<JSONObject> measured = db.list("monitorBotany", eq("plateNumber", r.str("number")));
                for (String k : new String[]{"height", "groundDiameter", "abundance"}) {
                    if (!measured.isEmpty() && measured.get(0).getString(k) != null && !measured.get(0).getString(k).isEmpty()) row.put(k, measured.get(0).getString(k));
                }
                out.add(row);
            }
            return out.isEmpty() ? StandIn.fail("未找到该号牌的植物") : StandIn.ok(out);
        });

        s.route("GET", "/api/monitor/getMoFunList", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject f : db.list("monitorFungus", eq("montiorTaskId", r.str("montiorTaskId")).and(eq("investigationType", "species"))
                    .and(f -> !r.str("montiorTaskId").isEmpty() || r.str("userId").equals(f.getString("investigatorId"))))) {
                out.add(with(new JSONObject(true), "fungusName", f.getString("fungusName"), "fungusId", f.getString("id")));
            }
            return StandIn.ok(out);
        });

        // ---- species library ----

        s.route("GET", "/api/species/encyclopedia", r -> {
            JSONObject sp = db.find("species", eq("scientificCnName", r.str("name").trim()));
            return sp == null ? StandIn.fail("物种库中没有" + r.str("name")) : StandIn.ok(sp);
        });

        // A picture is recognised when it is one of the species' sample pictures.
        s.route("POST", "/api/identify", r -> {
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(r.str("image"));
            } catch (IllegalArgumentException e) {
                return StandIn.fail("图片格式不正确");
            }
            JSONArray out = new JSONArray();
            for (JSONObject sp : db.list("species", opt("kind", r.str("type")))) {
                Path sample = sp.getString("sample") == null ? null : s.dataDir.resolve(sp.getString("sample"));
                if (sample != null && Files.isRegularFile(sample) && Arrays.equals(Files.readAllBytes(sample), image)) {
                    out.add(with(new JSONObject(true), "name", sp.getString("scientificCnName"), "score", 0.98));
                }
            }
            return out.isEmpty() ? StandIn.fail("未能识别") : StandIn.ok(out);
        });

        // ---- pests: reports, assignment to the duty officer, treatment ----

        s.route("GET", "/api/pest/pestMonitorLog/list", r -> {
            String me = r.str("userId");
            Predicate<JSONObject> mine = r.str("kind").equals("1") ? eq("operater", me) : eq("dealId", me).or(eq("operater", me));
            Predicate<JSONObject> state = r.str("status").isEmpty() ? Store.all() : p -> "5".equals(p.getString("status")) == r.str("status").equals("2");
            return StandIn.page(db.list("pestLogs", mine.and(state).and(dates("createDate", r.str("startDate"), r.str("endDate")))), r);
        });

        s.route("POST", "/api/pest/pestMonitorLog/insert", r -> {
            JSONObject u = db.byId("users", r.str("operater"));
            if (u == null) return StandIn.fail("上报人不存在");
            if (r.str("remark").trim().isEmpty() || r.str("pic").isEmpty()) return StandIn.fail("请填写说明并添加图片");
            JSONObject p = new JSONObject(true);
            for (String k : new String[]{"operater", "polygonName", "lon", "lat", "alt", "environment", "smallPlace", "temperature", "humidity",
                    "host", "plantCycle", "bugType", "damagePart", "bugCycle"}) p.put(k, r.str(k));
            JSONArray found = new JSONArray();
            String text = r.str("remark") + " " + r.str("host") + " " + r.str("bugType");
            for (JSONObject pest : db.list("pests", Store.all())) if (text.contains(pest.getString("name"))) found.add(pest);
            JSONArray photo = files(r.str("pic"));
            for (Object f : photo) ((JSONObject) f).put("obj", found);
            with(p, "content", r.str("remark"), "photo", photo, "fileUrl", photo.isEmpty() ? "" : photo.getJSONObject(0).getString("fileUrl"),
                    "status", "1", "dealId", "", "readStatus", 0);
            JSONArray flow = new JSONArray();
            flow.add(step("1", name(u), r));
            JSONObject duty = db.find("users", eq("pestDuty", "1"));
            if (duty != null) {
                p.put("dealId", duty.getString("id"));
                flow.add(with(new JSONObject(true), "status", "3", "name", name(duty), "remark", "请核实" + r.str("polygonName") + "病虫害情况并防治", "time", Store.now()));
            }
            p.put("approveMsg", flow);
            db.insert("pestLogs", p);
            return StandIn.ok("上报成功", null);
        });

        s.route("POST", "/api/pest/pestMonitorLog/flow", r -> {
            JSONObject p = db.byId("pestLogs", r.str("id"));
            if (p == null) return StandIn.fail("任务不存在");
            if ("5".equals(p.getString("status"))) return StandIn.fail("该任务已处理完成");
            if (!r.str("userId").equals(p.getString("dealId"))) return StandIn.fail("该任务不在您的处理中");
            if (r.str("remark").trim().isEmpty()) return StandIn.fail("请填写情况说明");
            p.getJSONArray("approveMsg").add(step("4", name(db.byId("users", r.str("userId"))), r));
            p.put("status", "5");
            return StandIn.ok("防治处理已提交", null);
        });

        // ---- epidemic / disease sources ----

        s.route("GET", "/api/plague/monthPrompt", r -> {
            JSONObject m = db.find("plagueMonths", eq("month", LocalDate.now().getMonthValue()));
            return StandIn.ok(m == null ? "" : m.getString("prompt"));
        });

        s.route("POST", "/api/plague/saveDiseaseSource", r -> {
            JSONArray checks = JSON.parseArray(r.str("list").isEmpty() ? "[]" : r.str("list"));
            JSONArray logs = JSON.parseArray(r.str("msgList").isEmpty() ? "[]" : r.str("msgList"));
            if (checks.isEmpty()) return StandIn.fail("必须添加清点数据");
            for (Object c : checks) ((JSONObject) c).put("pic", files(((JSONObject) c).getString("pic")).toJSONString());
            JSONArray plagueLogs = new JSONArray();
            for (Object o : logs) {
                JSONObject l = (JSONObject) o;
                l.put("dealType", "就地掩埋".equals(l.getString("dealType")) ? "1" : "2");
                plagueLogs.add(with(new JSONObject(true), "createDate", l.getString("createDate"), "lon", l.get("lon"), "lat", l.get("lat"),
                        "photo", files(l.getString("files")).toJSONString(), "approveMsg", JSON.toJSONString(Arrays.asList(l))));
            }
            db.insert("plagues", with(new JSONObject(true), "userId", r.str("userId"), "logPersonName", r.str("logPersonName"), "lat", r.str("lat"),
                    "lon", r.str("lon"), "isException", logs.isEmpty() ? "否" : "是", "checkList", checks, "plagueLogList", plagueLogs, "readStatus", 0));
            return StandIn.ok("上报成功", null);
        });

        s.route("GET", "/api/plague/list", r -> StandIn.page(db.list("plagues", opt("userId", r.str("userId"))
                .and(dates("createDate", r.str("startDate"), r.str("endDate")))), r));

        // ---- animal/plant collections, identified against the species library ----

        s.route("POST", "/api/collect/saveAcquisition", r -> {
            JSONObject c = r.object();
            if (c.getString("name") == null || c.getString("name").trim().isEmpty()) return StandIn.fail("请输入物种名称");
            if (db.byId("users", c.getString("userId")) == null) return StandIn.fail("上报人不存在");
            JSONObject report = with(new JSONObject(true), "type", c.getString("type"), "name", c.getString("name").trim(), "opinion", c.getString("remark"),
                    "lon", c.getString("lon"), "lat", c.getString("lat"), "path", String.valueOf(c.get("path")).split(",")[0],
                    "plantType", c.getString("plantType"), "plantPosition", c.getString("plantPosition"), "createDate", Store.now());
            JSONObject row = with(new JSONObject(true), "userId", c.getString("userId"), "platFormId", r.str("platFormId"), "species", report);
            JSONObject sp = db.find("species", eq("scientificCnName", report.getString("name")));
            if (sp != null) {
                with(row, "type", "animal".equals(sp.getString("kind")) ? "1" : "2", "name", sp.getString("scientificCnName"),
                        "remark", sp.getString("scientificLatinName") + "，" + sp.getString("familyCnName") + sp.getString("genusCnName"),
                        "user", with(new JSONObject(true), "name", sp.getString("identifier")));
            } else {
                with(row, "type", "", "name", "", "remark", "物种库中无此物种，待专家鉴定", "user", with(new JSONObject(true), "name", ""));
            }
            db.insert("collections", row);
            return StandIn.ok("采集成功", null);
        });

        s.route("GET", "/api/collect/list", r -> StandIn.page(db.list("collections", opt("userId", r.str("userId"))
                .and(dates("createDate", r.str("startDate"), r.str("endDate")))), r));
    }

    /** Records of one task cell, or (outside a task) the requesting investigator's own. */
    static Predicate<JSONObject> records(Req r) {
        Predicate<JSONObject> cell = eq("montiorTaskId", r.str("montiorTaskId")).and(eq("gridId", r.str("gridId")));
        return r.str("montiorTaskId").isEmpty() ? cell.and(eq("investigatorId", r.str("userId"))) : cell;
    }

    /** The reply of a get…List path: the records and their counts per investigationType. */
    static JSONObject counted(List<JSONObject> rows, String[] types) {
        JSONObject o = StandIn.ok(rows);
        for (int i = 0; i < types.length; i++) {
            String t = types[i];
            o.put("number" + (i + 1), rows.stream().filter(x -> t.equals("*") || t.equals(x.getString("investigationType"))).count());
        }
        return o;
    }

    /** The cell of a monitoring task, or null. */
    static JSONObject cell(Store db, String taskId, String gridId) {
        JSONObject task = taskId.isEmpty() ? null : db.find("monitorTasks", eq("montiorTaskId", taskId));
        if (task == null) return null;
        for (Object c : task.getJSONArray("list")) if (gridId.equals(((JSONObject) c).getString("gridId"))) return (JSONObject) c;
        return null;
    }

    /** The form family that stores records of a task type. */
    static String form(String taskType) {
        switch (taskType) {
            case "animal": return "Survey";
            case "landforms": return "LandForms";
            default: return Character.toUpperCase(taskType.charAt(0)) + taskType.substring(1);
        }
    }

    /** Uploaded file names ("a,b" or "a;b") as [{fileUrl}]. */
    static JSONArray files(String names) {
        JSONArray out = new JSONArray();
        for (String n : String.valueOf(names).split("[,;]")) if (!n.trim().isEmpty() && !n.equals("null")) out.add(with(new JSONObject(true), "fileUrl", n.trim()));
        return out;
    }

    /** One record of a pest log's flow. */
    static JSONObject step(String status, String name, Req r) {
        return with(new JSONObject(true), "status", status, "name", name, "time", r.str("time").isEmpty() ? Store.now() : r.str("time"),
                "weather", r.str("weather"), "patrolTool", r.str("patrolTool"), "remark", r.str("remark"), "pic", r.str("pic"));
    }
}
