/*
 * Static helpers for short toasts, one shared progress dialog and two-button alert dialogs. The
 * progress dialog is held in a static field, so a later call from any screen can dismiss the one
 * currently shown.
 */
package cn.torrevia.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

/**
 * 提示、等待框、确认框、更新提示框、日志
 */
public class DialogUtil {
    private static ProgressDialog mProgressDialog;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    // 等待框，同一时间只显示一个
    public static void showProgressDialog(Context context, String msg, boolean cancelable) {
        // Any earlier progress dialog is closed first. The new one can be canceled with back only
        // when cancelable is true, and never by tapping outside.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        // isShowing skips dismiss for a dialog that is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The reference is dropped even when the dialog was not showing, so the next call starts
        // fresh.
        mProgressDialog = null;
    }

    // 确认框：点"确定"执行listener（可为null），"取消"关闭
    public static void showDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .show();
    }

    // 发现新版本的提示框：点"立即更新"执行listener
    public static void showUpdateLog(Context context, DialogInterface.OnClickListener listener, int type) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("有新版本可以下载，是否立即更新？")
                .setPositiveButton("立即更新", listener)
                .setNegativeButton("以后再说", null)
                .show();
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
