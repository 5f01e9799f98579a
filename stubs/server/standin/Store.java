// Stand-in for the app server's database: one in-memory table of fastjson rows per resource.
package standin;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/** Tables of rows; every row has a string "id" and a "createDate" (yyyy-MM-dd HH:mm:ss). */
public class Store {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    private long nextId = 1000;

    public static String now() { return LocalDateTime.now().format(TIME); }

    /** The live row list of a table (created empty on first use). Lock the store when iterating. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Empties every table. */
    public synchronized void clear() { tables.clear(); }

    /** Appends the row, giving it an id and createDate when it has none. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        if (row.getString("id") == null || row.getString("id").isEmpty()) row.put("id", String.valueOf(nextId++));
        else row.put("id", row.getString("id"));
        row.putIfAbsent("createDate", now());
        table(table).add(row);
        return row;
    }

    /** Merges the fields into the row with the same id, or inserts a new row. */
    public synchronized JSONObject save(String table, JSONObject row) {
        JSONObject old = row.getString("id") == null ? null : byId(table, row.getString("id"));
        if (old == null) return insert(table, row);
        old.putAll(row);
        return old;
    }

    public synchronized JSONObject byId(String table, String id) {
        return find(table, eq("id", id));
    }

    public synchronized JSONObject find(String table, Predicate<JSONObject> where) {
        for (JSONObject r : table(table)) if (where.test(r)) return r;
        return null;
    }

    /** Matching rows, newest createDate first. */
    public synchronized List<JSONObject> list(String table, Predicate<JSONObject> where) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : table(table)) if (where.test(r)) out.add(r);
        out.sort(Comparator.comparing((JSONObject r) -> String.valueOf(r.getString("createDate"))).reversed());
        return out;
    }

    public synchronized int delete(String table, Predicate<JSONObject> where) {
        int before = table(table).size();
        table(table).removeIf(where);
        return before - table(table).size();
    }

    // ---- predicates for list() ----

    public static Predicate<JSONObject> all() { return r -> true; }

    /** Field equals value as text. */
    public static Predicate<JSONObject> eq(String field, Object value) {
        String v = value == null ? null : String.valueOf(value);
        return r -> v != null && v.equals(r.getString(field));
    }

    /** Like eq, but an empty/null value means "no filter" (user id, type from the request). */
    public static Predicate<JSONObject> opt(String field, String value) {
        return value == null || value.isEmpty() ? all() : eq(field, value);
    }

    /** Field is in a comma separated list (e.g. receiveUsers "1,2"). */
    public static Predicate<JSONObject> listed(String field, String value) {
        return r -> value != null && r.getString(field) != null
                && ("," + r.getString(field).replace(" ", "") + ",").contains("," + value + ",");
    }

    /** Date of the field within [start, end]; dates "yyyy-M-d" or padded; "" is open; end inclusive. */
    public static Predicate<JSONObject> dates(String field, String start, String end) {
        LocalDate s = day(start), e = day(end);
        return r -> {
            LocalDate d = day(r.getString(field));
            return d != null && (s == null || !d.isBefore(s)) && (e == null || !d.isAfter(e));
        };
    }

    /** Parses the leading y-M-d of "2024-3-5", "2024-03-05 10:20:00", "2024/3/5"; null if none. */
    public static LocalDate day(String text) {
        if (text == null) return null;
        String[] p = text.trim().split("[^0-9]+");
        if (p.length < 3 || p[0].length() != 4) return null;
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** One 1-based page of rows. */
    public static <T> List<T> page(List<T> rows, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }
}
