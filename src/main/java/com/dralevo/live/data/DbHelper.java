package com.dralevo.live.data;

import com.lidroid.xutils.DbUtils;
import com.dralevo.live.MyApplication;
import com.dralevo.live.util.CommonDataManager;
import com.dralevo.live.util.LogUtil;

/**
 * 数据库辅助类
 */
public class DbHelper {

    /**
     * Shared by every caller; it is only set here, and it is rebuilt when the cached user id
     * no longer matches the one used for its file name.
     */
    private static DbUtils dbUtils;
    // File name the current instance was opened with
    private static String dbUtilsName;
    //数据库版本
    private static int dbVersion = 1;

    private static void createDb() {
        DbUtils.DaoConfig dbConfig = new DbUtils.DaoConfig(MyApplication.getInstance());
        // One database file per user, named from the cached user id plus "_appdata.db", e.g. id 42
        // gives "42_appdata.db".
        String dbName = currentDbName();
        dbConfig.setDbName(dbName);
        dbConfig.setDbVersion(dbVersion);
        dbConfig.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils dbUtilsTmp, int oldVersion, int newVersion) {
                // The upgrade callback hands over the instance being opened, so the field may
                // already be set before create returns.
                dbUtils = dbUtilsTmp;
                LogUtil.debug("initDB", "oldversion = " + oldVersion);
                LogUtil.debug("initDB", "newVersion = " + newVersion);
            }
        });
        // Skip create if the upgrade callback has already stored an instance.
        if (null == dbUtils) {
            dbUtils = DbUtils.create(dbConfig);
        }
        dbUtilsName = dbName;
    }

    private static String currentDbName() {
        return CommonDataManager.getInstance().getUserInfoCache().getUserId() + "_" + "appdata.db";
    }

    /**
     * 获取DB实例
     *
     * @return 唯一实例
     */
    public static synchronized DbUtils getDbUtils() {
        if (null == dbUtils || !currentDbName().equals(dbUtilsName)) {
            dbUtils = null;
            createDb();
        }
        return dbUtils;
    }
}
