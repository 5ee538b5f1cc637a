/*
 * Downloads an update package over HTTP on a new thread into one fixed file in the app's storage
 * directory, reporting start, progress, completion or failure to the caller's Handler. loadApk
 * opens the system installer on that same file, so it belongs after the completion message. Each
 * download overwrites the file left by the previous one.
 */
package cn.torrevia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import cn.torrevia.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包并安装。
 * 发给handler的消息 what：3 开始，2 进度（arg1 为 0-100），1 完成，0 失败
 */
public class DownLoadUtil {
    // 安装包保存位置
    private static final String APK_NAME = "update.apk";

    public static void createThread(final Handler handler, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Start is signaled before any network work, so the caller hears about it even if
                // the connection then fails.
                handler.sendEmptyMessage(3);
                File file = getApkFile();
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200 reports failure before anything is written.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // getContentLength is -1 when the server sends no length; then no progress
                    // messages are sent.
                    int total = conn.getContentLength();
                    // Creates the storage directory if it is missing, since FileOutputStream
                    // cannot create it.
                    file.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        // count is a long, so count * 100 cannot overflow for files above about 21
                        // MB.
                        long count = 0;
                        int progress = 0;
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            count += len;
                            // A message goes out only when the whole percentage changes; e.g. with
                            // total 2,000,000, count 8192 gives 0 and count 24576 gives 1.
                            if (total > 0 && (int) (count * 100 / total) != progress) {
                                progress = (int) (count * 100 / total);
                                handler.sendMessage(handler.obtainMessage(2, progress, 0));
                            }
                        }
                    } finally {
                        // Both streams are closed even when a read or write throws; the outer
                        // catch then reports failure.
                        out.close();
                        in.close();
                    }
                    handler.sendEmptyMessage(1);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partly written file is deleted before failure is reported.
                    file.delete();
                    handler.sendEmptyMessage(0);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    // 打开系统安装程序安装下载好的安装包
    public static void loadApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(getApkFile()), "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static File getApkFile() {
        return new File(Common.CHE_PATH, APK_NAME);
    }
}
