// Stand-in for xUtils 2's WhereBuilder (com.lidroid.xutils.db.sqlite): conditions joined with
// AND, each value passed as an SQL parameter.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    /**
     * A null value compares with IS NULL for "=" and IS NOT NULL for "!=" or "<>".
     */
    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(columnName).append("\" ");
        if (value == null) {
            sql.append("=".equals(op) ? "IS NULL" : "!=".equals(op) || "<>".equals(op) ? "IS NOT NULL" : op + " NULL");
        } else {
            // Values are bound as parameters here; xUtils 2 writes them into the SQL text.
            sql.append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    void appendTo(StringBuilder target, List<String> targetArgs) {
        if (sql.length() > 0) {
            target.append(" WHERE ").append(sql);
            targetArgs.addAll(args);
        }
    }
}
