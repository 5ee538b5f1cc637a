/*
 * Application subclass that creates the camera image directory at startup. It exposes the user's
 * token, phone and login flag, all read from or written to the USERINFO preferences file through
 * SharedPreUtil. getInstance casts the application context, so it works from any Context of this
 * app.
 */
package cn.torrevia.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.torrevia.utils.SharedPreUtil;

import java.io.File;

/**
 * Application：登录状态与版本号（登录信息由 LoginActivity 写入 USERINFO）
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 相机拍照直接写入此目录，需先建好
        new File(Common.CHE_PATH_IMAGE).mkdirs();
    }

    public static MyApplication getInstance(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public String getToken() {
        return SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "token");
    }

    public String getPhone() {
        return SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "phone");
    }

    public boolean isLogin() {
        // Login is stored as the string "1" or "0"; a missing key reads as "", so it counts as
        // logged out.
        return "1".equals(SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "islogin"));
    }

    public void setIsLogin(boolean isLogin) {
        SharedPreUtil.putValue(this, SharedPreUtil.USERINFO, "islogin", isLogin ? "1" : "0");
    }

    // 当前安装包的 versionCode
    public String getVersionCode() {
        try {
            // The int versionCode is returned as a string; "0" is returned if the package lookup
            // fails.
            return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
