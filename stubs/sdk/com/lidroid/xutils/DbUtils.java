// Stand-in for xUtils 2's DbUtils (com.lidroid.xutils.DbUtils): a small ORM on the platform SQLite.
// Each bean class has a table named after the class; its non-static fields (the Java transient
// ones too, as BaseDaoBean's id and longtime must be stored) of number, boolean, char, String or
// byte[] type are its columns, and a field `id` is the integer primary key, assigned on save when
// 0. Values always go in as SQL parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final String ID = "id";
    private static final Map<String, DbUtils> instances = new HashMap<>();
    private static final Map<Class<?>, List<Field>> columnCache = new HashMap<>();

    private final SQLiteDatabase database;
    private final Set<Class<?>> tables = Collections.synchronizedSet(new HashSet<>());

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * One instance per database file. When the stored version differs from the configured one,
     * the upgrade listener is told (not for a new file) and the version is updated.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.context.getDatabasePath(config.dbName).getPath();
        DbUtils db = instances.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null));
            instances.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != config.dbVersion) {
            // With no upgrade listener, this stub keeps the old tables and only sets the new
            // version. xUtils instead drops every table when the version changes and no listener
            // is set.
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(db, oldVersion, config.dbVersion);
            }
            db.database.setVersion(config.dbVersion);
        }
        return db;
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
        DaoConfig config = new DaoConfig(context);
        config.setDbName(dbName);
        config.setDbVersion(dbVersion);
        config.setDbUpgradeListener(dbUpgradeListener);
        return create(config);
    }

    /**
     * Inserts the bean; an id of 0 is assigned by the database and written back to the bean.
     */
    public void save(Object entity) throws DbException {
        try {
            Class<?> type = prepare(entity.getClass());
            List<String> names = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            Field idField = null;
            for (Field field : columns(type)) {
                Object value = field.get(entity);
                if (ID.equals(field.getName())) {
                    idField = field;
                    if (value == null || ((Number) value).longValue() == 0) continue;
                }
                names.add('"' + field.getName() + '"');
                values.add(value);
            }
            String sql = "INSERT INTO \"" + tableName(type) + "\" (" + join(names) + ") VALUES ("
                    + join(Collections.nCopies(names.size(), "?")) + ")";
            long rowId = execute(sql, values, true);
            // This stub writes the new row id back to the bean on every save. In xUtils, only
            // saveBindingId sets the id, and save leaves the bean's id as it was.
            if (idField != null) {
                Class<?> idType = idField.getType();
                idField.set(entity, idType == int.class || idType == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    /**
     * Updates the row with the bean's id when it exists, else saves the bean.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        Object id = idValue(entity);
        if (id != null && ((Number) id).longValue() != 0 && findById(entity.getClass(), id) != null) {
            update(entity);
        } else {
            save(entity);
        }
    }

    public void update(Object entity) throws DbException {
        try {
            Class<?> type = prepare(entity.getClass());
            List<String> names = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (Field field : columns(type)) {
                if (!ID.equals(field.getName())) {
                    names.add('"' + field.getName() + "\" = ?");
                    values.add(field.get(entity));
                }
            }
            values.add(idValue(entity));
            execute("UPDATE \"" + tableName(type) + "\" SET " + join(names) + " WHERE \"id\" = ?", values, false);
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            Class<?> type = prepare(entity.getClass());
            execute("DELETE FROM \"" + tableName(type) + "\" WHERE \"id\" = ?",
                    Collections.singletonList(idValue(entity)), false);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        List<T> list = query(entityType, "SELECT * FROM \"" + tableName(entityType) + "\" WHERE \"id\" = ? LIMIT 1",
                Collections.singletonList(String.valueOf(idValue)));
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<String> args = new ArrayList<>();
        String sql = selector.toSql(tableName(selector.getEntityType()), args) + " LIMIT 1";
        List<T> list = (List<T>) query(selector.getEntityType(), sql, args);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<String> args = new ArrayList<>();
        String sql = selector.toSql(tableName(selector.getEntityType()), args);
        return (List<T>) query(selector.getEntityType(), sql, args);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, "SELECT * FROM \"" + tableName(entityType) + "\"", Collections.emptyList());
    }

    private <T> List<T> query(Class<T> type, String sql, List<String> args) throws DbException {
        List<T> result = new ArrayList<>();
        try {
            prepare(type);
            List<Field> fields = columns(type);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            try (Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]))) {
                while (cursor.moveToNext()) {
                    T entity = constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(entity, read(cursor, index, field.getType()));
                        }
                    }
                    result.add(entity);
                }
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return result;
    }

    private long execute(String sql, List<Object> values, boolean insert) {
        try (SQLiteStatement statement = database.compileStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
            }
            if (insert) return statement.executeInsert();
            return statement.executeUpdateDelete();
        }
    }

    /**
     * Creates the class's table on first use.
     */
    private Class<?> prepare(Class<?> type) {
        if (!tables.contains(type)) {
            List<String> definitions = new ArrayList<>();
            for (Field field : columns(type)) {
                definitions.add('"' + field.getName() + "\" " + (ID.equals(field.getName())
                        ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType())));
            }
            database.execSQL("CREATE TABLE IF NOT EXISTS \"" + tableName(type) + "\" (" + join(definitions) + ")");
            tables.add(type);
        }
        return type;
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    private static Object idValue(Object entity) throws DbException {
        try {
            for (Field field : columns(entity.getClass())) {
                if (ID.equals(field.getName())) return field.get(entity);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        throw new DbException(entity.getClass().getName() + " has no id field");
    }

    private static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = columnCache.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // xUtils annotations such as @Table, @Column and @Transient are not read here.
                    // Table and column names always come from the class and field names, unlike
                    // xUtils, which uses those annotations to rename tables and columns or to skip
                    // fields.
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && sqlType(field.getType()) != null) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            columnCache.put(type, fields);
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        if (type == String.class || type == char.class || type == Character.class) return "TEXT";
        if (type == byte[].class) return "BLOB";
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == char.class || type == Character.class) return cursor.getString(index).charAt(0);
        if (type == byte[].class) return cursor.getBlob(index);
        return cursor.getString(index);
    }

    private static String join(List<String> parts) {
        return TextUtils.join(", ", parts);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
