// Small replacement of ActiveAndroid written for this app: SELECT of model rows.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type);
    }

    public static final class From<T extends Model> {
        private final Class<T> type;
        private String where;
        private Object[] args;

        From(Class<T> type) {
            this.type = type;
        }

        public From<T> where(String clause, Object... args) {
            this.where = clause;
            this.args = args;
            return this;
        }

        public List<T> execute() {
            return query("");
        }

        public T executeSingle() {
            List<T> list = query(" LIMIT 1");
            return list.isEmpty() ? null : list.get(0);
        }

        private List<T> query(String limit) {
            String[] selectionArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                selectionArgs[i] = String.valueOf(args[i]);
            }
            // Here where must be called first, and From has no orderBy, limit or join, unlike
            // ActiveAndroid's From.
            String sql = "SELECT * FROM " + Model.tableOf(type) + " WHERE " + where + limit;
            return Model.load(type, ActiveAndroid.getDatabase().rawQuery(sql, selectionArgs));
        }
    }
}
