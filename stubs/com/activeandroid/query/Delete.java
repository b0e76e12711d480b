// Small replacement of ActiveAndroid written for this app: DELETE of model rows.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

public final class Delete {
    private Class<? extends Model> type;
    private String where;
    private Object[] args;

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Delete where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public void execute() {
        // Needs where first, unlike ActiveAndroid, where omitting it deletes every row.
        ActiveAndroid.getDatabase().execSQL(
                "DELETE FROM " + Model.tableOf(type) + " WHERE " + where, args);
    }
}
