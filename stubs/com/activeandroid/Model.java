// Small replacement of ActiveAndroid written for this app: base class of the stored models.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    // Row id in the table; null until saved or loaded.
    private Long id;

    public final void save() {
        ContentValues values = new ContentValues();
        try {
            // Only String and numeric fields are written, numbers always as long, unlike
            // ActiveAndroid, which also stores booleans, dates and related models.
            for (Field field : getClass().getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(column.name());
                } else if (value instanceof String) {
                    values.put(column.name(), (String) value);
                } else {
                    values.put(column.name(), ((Number) value).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = tableOf(getClass());
        if (id == null) {
            id = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id=?", new String[] {String.valueOf(id)});
        }
    }

    /** Returns the table name of type, creating the table on its first use in the database. */
    public static String tableOf(Class<?> type) {
        String table = type.getAnnotation(Table.class).name();
        if (ActiveAndroid.createdTables.contains(table)) {
            return table;
        }
        // Tables are made here on first use, unlike ActiveAndroid, which creates all model tables
        // when the database is first created.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(table).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : type.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                sql.append(", ").append(column.name())
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
        }
        ActiveAndroid.getDatabase().execSQL(sql.append(')').toString());
        ActiveAndroid.createdTables.add(table);
        return table;
    }

    /** Reads every row of cursor into a new object of type, then closes it. */
    public static <T extends Model> List<T> load(Class<T> type, Cursor cursor) {
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                T model = type.getDeclaredConstructor().newInstance();
                ((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : type.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column == null) {
                        continue;
                    }
                    int index = cursor.getColumnIndexOrThrow(column.name());
                    Class<?> fieldType = field.getType();
                    if (fieldType == String.class) {
                        field.set(model, cursor.getString(index));
                    } else if (fieldType == long.class) {
                        field.setLong(model, cursor.getLong(index));
                    } else {
                        field.setInt(model, cursor.getInt(index));
                    }
                }
                list.add(model);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
