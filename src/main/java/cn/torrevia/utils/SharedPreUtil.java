/*
 * Reads and writes string values in private SharedPreferences files named by the constants, one
 * file for each group of related keys.
 */
package cn.torrevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 */
public class SharedPreUtil {
    // 城市信息：cid, cname
    public static final String CITYINFO = "cityinfo";
    // 用户信息：phone, name, token, headurl, islogin
    public static final String USERINFO = "userinfo";
    // 版本信息：code
    public static final String VERSIONINFO = "versioninfo";

    // 没有该key时返回""
    public static String getValue(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putValue(Context context, String file, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    public static void clear(Context context, String file) {
        // Removes every key in the file; e.g. clearing USERINFO also removes islogin, so
        // MyApplication.isLogin then returns false.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
