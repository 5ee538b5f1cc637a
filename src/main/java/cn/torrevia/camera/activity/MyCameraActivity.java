/*
 * onCreate picks the target file and URI, then launches the camera. Every exit, whether a failed
 * launch or onActivityResult, goes through finishWith. finishWith copies the image into the file
 * when a content URI was used, deletes the temporary media entry, sets the result and hands the
 * activity to ActivityManager's removeActivity. mPhotoFile and mPhotoUri are the state these steps
 * share, and both are set before any exit path can run.
 */
package cn.torrevia.camera.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.torrevia.common.ActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照：调用系统相机拍照，照片存为本应用外部存储目录 Pictures 下的文件，
 * 拍好后以 RESULT_OK 和 "url"（照片文件路径）返回；取消则返回 RESULT_CANCELED。
 * 7.0 及以上不能把 file:// 交给相机，先让相机写入媒体库新建的一项，拍好后复制到文件并删除该项。
 */
public class MyCameraActivity extends Activity {

    /**
     * Request code checked in onActivityResult; any other code is treated as no photo taken.
     */
    private static final int SYS_CAMERA_WITH_DATA = 3022;
    private File mPhotoFile;
    private Uri mPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        // The file is named by the current time in milliseconds, so shots taken in different
        // milliseconds get different files.
        mPhotoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            mPhotoUri = Uri.fromFile(mPhotoFile);
        } else {
            ContentValues contentValues = new ContentValues(2);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, mPhotoFile.getName());
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The media entry gets only a display name and a type; the camera writes into this
            // URI, and finishWith later reads it back.
            mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        try {
            startActivityForResult(intent, SYS_CAMERA_WITH_DATA);
        } catch (Exception e) {
            // 没有相机程序，或没有相机权限
            Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_SHORT).show();
            finishWith(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold, so a cancelled shot or a foreign request code is reported as
        // not taken.
        finishWith(requestCode == SYS_CAMERA_WITH_DATA && resultCode == RESULT_OK);
    }

    private void finishWith(boolean taken) {
        // Only a content URI needs the copy and the cleanup; a file URI already points at
        // mPhotoFile, which the camera wrote directly.
        if (!"file".equals(mPhotoUri.getScheme())) {
            try {
                if (taken) {
                    InputStream in = getContentResolver().openInputStream(mPhotoUri);
                    OutputStream out = new FileOutputStream(mPhotoFile);
                    // Copies in 8 KB chunks. read returns -1 at the end of the stream, and only
                    // len bytes are written each pass because a read may fill just part of the
                    // buffer.
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy turns the outcome into cancelled, so the caller gets no path to a
                // partial file.
                taken = false;
            }
            // The temporary media entry is deleted on every content-URI exit, whether the photo
            // was taken or not.
            getContentResolver().delete(mPhotoUri, null, null);
        }
        if (taken) {
            Intent it = new Intent();
            // The caller reads the photo's absolute file path from the url extra.
            it.putExtra("url", mPhotoFile.getAbsolutePath());
            setResult(RESULT_OK, it);
        } else {
            setResult(RESULT_CANCELED);
        }
        ActivityManager.getInstance().removeActivity(this);
    }
}
