// Small replacement of ActiveAndroid written for this app: UPDATE of model rows.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> type;
    private String set;
    private Object[] setArgs;
    private String where;
    private Object[] whereArgs;

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Update set(String setClause, Object... args) {
        this.set = setClause;
        this.setArgs = args;
        return this;
    }

    public Update where(String clause, Object... args) {
        this.where = clause;
        this.whereArgs = args;
        return this;
    }

    public void execute() {
        // Needs both set and where first; ActiveAndroid's Update may leave out where to change
        // every row.
        Object[] bindArgs = new Object[setArgs.length + whereArgs.length];
        System.arraycopy(setArgs, 0, bindArgs, 0, setArgs.length);
        System.arraycopy(whereArgs, 0, bindArgs, setArgs.length, whereArgs.length);
        ActiveAndroid.getDatabase().execSQL(
                "UPDATE " + Model.tableOf(type) + " SET " + set + " WHERE " + where, bindArgs);
    }
}
