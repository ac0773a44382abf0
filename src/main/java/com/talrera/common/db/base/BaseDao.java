/*
 * Generic wrapper around a DbUtils database. Save, update and find calls turn a DbException into a
 * printed stack trace plus an ErrorUtils report instead of throwing it. Writes take any Object,
 * while the two finders are typed by T and return null when the query fails. Both constructors
 * open the database at version 1 and register this instance as the upgrade listener.
 */
package com.talrera.common.db.base;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.dralevo.live.util.ErrorUtils;

import java.util.List;

public class BaseDao<T> implements DbUtils.DbUpgradeListener {
    private static final String DB_NAME = "com_talrera_db";
    private static final int DB_VERSION = 1;
    protected DbUtils db;

    public BaseDao(Context context) {
        db = DbUtils.create(context, DB_NAME, DB_VERSION, this);
    }

    public BaseDao(Context context, String dbName) {
        db = DbUtils.create(context, dbName, DB_VERSION, this);
    }

    /**
     * DB_VERSION is fixed at 1, so there is nothing to migrate and this does nothing.
     */
    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

    }

    public void save(Object t) {
        try {
            db.save(t);
        } catch (DbException e) {
            e.printStackTrace();
            ErrorUtils.handleException(e);
        }
    }

    public void update(Object t) {
        try {
            db.update(t);
        } catch (DbException e) {
            e.printStackTrace();
            ErrorUtils.handleException(e);
        }
    }

    public void delete(Object t) {
        try {
            db.delete(t);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorUtils.handleException(e);
        }
    }

    public T findById(Object id, Class<T> classType) {
        T t = null;
        try {
            t = db.findById(classType, id);
        } catch (DbException e) {
            e.printStackTrace();
            ErrorUtils.handleException(e);
        }
        return t;
    }

    public List<T> findAll(Class<T> classType) {
        List<T> list = null;
        try {
            list = db.findAll(classType);
        } catch (DbException e) {
            e.printStackTrace();
            ErrorUtils.handleException(e);
        }
        return list;
    }
}
