/*
 * Thin generic DAO that passes each call straight to a DbOperator opened at version 1. insert,
 * delete and findById also have a variant that takes an explicit table name. No exceptions are
 * caught here, so failures from DbOperator reach the caller.
 */
package com.talrera.common.db.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talrera.common.db.core.DbOperator;

import java.util.List;

public class BaseMessageDao<T> implements DbOperator.DbUpdateListener {
    private static final int DB_VERSION = 1;
    protected DbOperator operator;

    public BaseMessageDao(Context mContext, String dbName) {
        operator = DbOperator.create(mContext, dbName, DB_VERSION, this);
    }

    public void insert(T t){
        operator.insert(t);
    }
    public void insert(T t,String tableName){
        operator.insert(t,tableName);
    }
    public void delete(T t){
        operator.delete(t);
    }
    public void delete(T t,String tableName){
        operator.delete(t,tableName);
    }
    public T findById(Object id,Class<T> calss){
        return operator.findById(id,calss);
    }
    public T findById(Object id,Class<T> calss,String tableName){
        return operator.findById(id,calss,tableName);
    }
    public List<T> findAll(Class<T> clazz,String tableName){
        return operator.findAll(clazz,tableName);
    }

    public void update(T t) {
        operator.update(t);
    }

    /**
     * DB_VERSION is fixed at 1, so this callback does nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
