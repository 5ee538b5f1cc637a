/*
 * Converts an image Uri returned by a picker into a filesystem path by querying the MediaStore
 * DATA column. It also decodes Base64 text into a Bitmap.
 */
package cn.torrevia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片工具：Uri 转文件路径，Base64 字符串转图片
 */
public class ImageUtil {

    // 相册返回的Uri转成文件路径，找不到时返回null
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        // 系统文件选择器返回的图片：content://com.android.providers.media.documents/document/image:ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The part of the document id after the colon is the image row id, e.g. image:42 gives
            // 42, and the query is redirected to the external images table with that id.
            selection = MediaStore.Images.Media._ID + "=?";
            selectionArgs = new String[]{DocumentsContract.getDocumentId(uri).split(":")[1]};
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // Other content Uris are queried directly; null is returned when there is no cursor or no
        // row, and the cursor is closed on each return path.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    // 服务器返回的Base64图片字符串转成Bitmap
    public static Bitmap stringtoBitmap(String string) {
        // DEFAULT accepts input with line breaks; decodeByteArray returns null when the bytes are
        // not an image.
        byte[] bytes = android.util.Base64.decode(string, android.util.Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
