// Stand-in for LitePal's DataSupport (LitePal is served by no registry here): each row is kept in
// SQLite as its fields in JSON, in a table named after the row class.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

public class DataSupport {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @JsonIgnore
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    /** Forgets the row this object was saved to, so the next save() adds a new row. */
    public void clearSavedState() {
        baseObjId = 0;
    }

    public synchronized boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase(getClass());
            ContentValues values = new ContentValues();
            values.put("data", MAPPER.writeValueAsString(this));
            if (baseObjId > 0 && db.update(getClass().getSimpleName(), values, "id = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            baseObjId = db.insert(getClass().getSimpleName(), null, values);
            return baseObjId > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, "SELECT id, data FROM " + modelClass.getSimpleName() + " ORDER BY id");
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, "SELECT id, data FROM " + modelClass.getSimpleName() + " ORDER BY id DESC LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Deletes every row of the class (conditions are not used by this program). */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase(modelClass).delete(modelClass.getSimpleName(), null, null);
    }

    private static <T> List<T> query(Class<T> modelClass, String sql) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase(modelClass).rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                T row = MAPPER.readValue(cursor.getString(1), modelClass);
                ((DataSupport) row).baseObjId = cursor.getLong(0);
                list.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
