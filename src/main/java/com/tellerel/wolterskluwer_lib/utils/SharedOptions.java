package com.tellerel.wolterskluwer_lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellerel.wolterskluwer_lib.constants.AppProperties;

/**
 * Settings kept in the app's preferences.
 */
public class SharedOptions {

    private static final String NUM_ARTICLES = "numArticles";
    private static final int DEFAULT_NUM_ARTICLES = 3;
    private static final String HOME_DATA_TIME = "homeDataTime";
    /**
     * The home list is loaded again once it is this old: 11 minutes, as in CategoryList.
     */
    private static final long HOME_DATA_MAX_AGE = 660000L;
    private static final String HIERARCHY_INSERTED = "hierarchyInserted";
    private static final String API_VERSION = "apiVersion";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(AppProperties.getInstance().getPrefsName(), 0);
    }

    /**
     * Stories shown per topic on the home list, 1 to 5.
     */
    public static int getNumArticles(Context context) {
        return getPreferences(context).getInt(NUM_ARTICLES, DEFAULT_NUM_ARTICLES);
    }

    public static void setNumArticles(Context context, int numArticles) {
        getPreferences(context).edit().putInt(NUM_ARTICLES, numArticles).commit();
    }

    /**
     * Marks the home list as old, so the next start loads it again, or as loaded now.
     */
    public static void setHomeDataOldTime(Context context, boolean isOld) {
        getPreferences(context).edit()
                .putLong(HOME_DATA_TIME, isOld ? 0L : System.currentTimeMillis()).commit();
    }

    /**
     * Records that the home list has been loaded completely just now.
     */
    public static void setHomeDataOldTime(Context context) {
        setHomeDataOldTime(context, false);
    }

    public static boolean isHomeDataOld(Context context) {
        long loaded = getPreferences(context).getLong(HOME_DATA_TIME, 0L);
        return System.currentTimeMillis() - loaded >= HOME_DATA_MAX_AGE;
    }

    /**
     * Stores the server's topic hierarchy in the topics table and remembers its api version.
     * When the server cannot be read, nothing is remembered.
     */
    public static void insertHierarchy(Context context) {
        String apiVersion = new Hierarchy(context).fetchApi();
        DataBaseUtils dbUtil = new DataBaseUtils(context);
        boolean inserted = dbUtil.initialTopicsIsSuccess(null);
        dbUtil.close();
        if (inserted && apiVersion != null) {
            getPreferences(context).edit().putString(API_VERSION, apiVersion)
                    .putBoolean(HIERARCHY_INSERTED, true).commit();
        }
    }

    public static boolean isHierarchyInserted(Context context) {
        return getPreferences(context).getBoolean(HIERARCHY_INSERTED, false);
    }
}
