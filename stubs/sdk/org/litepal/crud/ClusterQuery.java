// Stand-in for LitePal's org.litepal.crud.ClusterQuery: where(...).order(...).find(Class) over SQLite.
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Only order and find are offered; the library also has select, limit, offset and aggregate
 * queries.
 */
public class ClusterQuery {
    String[] conditions;
    private String orderBy;

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(final Class<T> modelClass) {
        return DataSupport.run(() -> {
            Cursor c = DataSupport.db(modelClass).query(modelClass.getSimpleName(), null,
                    DataSupport.clause(conditions), DataSupport.args(conditions), null, null, orderBy);
            try {
                List<T> list = new ArrayList<>();
                while (c.moveToNext()) list.add(DataSupport.read(modelClass, c));
                return list;
            } finally {
                c.close();
            }
        });
    }
}
