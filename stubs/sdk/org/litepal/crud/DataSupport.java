// Stand-in for LitePal 1.x org.litepal.crud.DataSupport: entity base class doing real CRUD over Android SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.exceptions.DataSupportException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * A table per entity class (its simple name) with an autoincrement "id" plus one column per non-static, non-transient
 * String/int/long/double field of the class and its superclasses, created on first use. Conditions are LitePal-style:
 * the where clause with ? placeholders, then its values, bound as parameters.
 */
public class DataSupport {
    private static SQLiteDatabase db;
    private static Context dbContext;
    private static final Set<Class<?>> tables = new HashSet<>();
    /** Row id; 0 while not saved. */
    long baseObjId;

    /** Inserts, or updates the row when already saved; false on failure. */
    public synchronized boolean save() {
        try {
            ContentValues cv = values(this, false);
            if (baseObjId > 0) db(getClass()).update(getClass().getSimpleName(), cv, "id = ?", new String[]{"" + baseObjId});
            else baseObjId = db(getClass()).insertOrThrow(getClass().getSimpleName(), null, cv);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized int delete() {
        if (baseObjId <= 0) return 0;
        int n = run(() -> db(getClass()).delete(getClass().getSimpleName(), "id = ?", new String[]{"" + baseObjId}));
        baseObjId = 0;
        return n;
    }

    /** As LitePal: only the fields holding a non-default value (not null, not 0) are written to the matching rows. */
    public int updateAll(final String... conditions) {
        return run(() -> {
            ContentValues cv = values(this, true);
            return cv.size() == 0 ? 0 : db(getClass()).update(getClass().getSimpleName(), cv, clause(conditions), args(conditions));
        });
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery q = new ClusterQuery();
        q.conditions = conditions;
        return q;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    public static int deleteAll(final Class<?> modelClass, final String... conditions) {
        return run(() -> db(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions)));
    }

    static <R> R run(Callable<R> op) {
        try {
            return op.call();
        } catch (DataSupportException e) {
            throw e;
        } catch (Exception e) {
            throw new DataSupportException(e.getMessage(), e);
        }
    }

    /** litepal.db of the Context given to LitePal.initialize, with modelClass's table created if missing. */
    static synchronized SQLiteDatabase db(Class<?> modelClass) {
        if (db == null || !db.isOpen() || dbContext != LitePal.getContext()) {
            dbContext = LitePal.getContext();
            if (dbContext == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
            // The file name is fixed here, while LitePal takes it from litepal.xml.
            db = dbContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            tables.clear();
        }
        if (tables.add(modelClass)) {
            // An existing table is left as it is, so a field added later gets no column, its
            // insert throws and save returns false. LitePal instead alters the tables when the
            // version in litepal.xml goes up.
            StringBuilder sql = new StringBuilder("create table if not exists " + modelClass.getSimpleName() + " (id integer primary key autoincrement");
            for (Field f : fields(modelClass)) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * Only these four types become columns. Any other field is skipped and never stored, while
     * LitePal also stores boolean, float, short, char and Date fields.
     */
    private static String sqlType(Class<?> t) {
        return t == String.class ? "text" : t == int.class || t == long.class ? "integer" : t == double.class ? "real" : null;
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static ContentValues values(Object o, boolean skipDefaults) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : fields(o.getClass())) {
            Object v = f.get(o);
            if (skipDefaults && (v == null || v instanceof Number && ((Number) v).doubleValue() == 0)) continue;
            if (v == null) cv.putNull(f.getName());
            else if (v instanceof Double) cv.put(f.getName(), (Double) v);
            else if (v instanceof Number) cv.put(f.getName(), ((Number) v).longValue());
            else cv.put(f.getName(), (String) v);
        }
        return cv;
    }

    /** As LitePal, builds the entity with its constructor of fewest parameters (given default values), then sets the fields. */
    static <T> T read(Class<T> modelClass, Cursor c) throws Exception {
        Constructor<?> k = null;
        for (Constructor<?> each : modelClass.getDeclaredConstructors())
            if (k == null || each.getParameterTypes().length < k.getParameterTypes().length) k = each;
        Class<?>[] types = k.getParameterTypes();
        Object[] defaults = new Object[types.length];
        for (int i = 0; i < types.length; i++) defaults[i] = Array.get(Array.newInstance(types[i], 1), 0);
        k.setAccessible(true);
        T o = modelClass.cast(k.newInstance(defaults));
        for (Field f : fields(modelClass)) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0 || c.isNull(i)) continue;
            Class<?> t = f.getType();
            if (t == String.class) f.set(o, c.getString(i));
            else if (t == int.class) f.setInt(o, c.getInt(i));
            else if (t == long.class) f.setLong(o, c.getLong(i));
            else f.setDouble(o, c.getDouble(i));
        }
        ((DataSupport) o).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
        return o;
    }
}
