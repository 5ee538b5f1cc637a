/*
 * Turns an image file into JPEG bytes of upload size. It first decodes a bitmap downsampled by a
 * power of two, then recompresses it with falling quality until it fits the byte limit.
 */
package cn.torrevia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：按比例缩小后压成不超过100KB的JPEG
 */
public class CompressImageUtil {
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;
    private static final int MAX_BYTES = 100 * 1024;

    // 压缩后的JPEG数据（用于上传）
    public static byte[] getimage(String path) {
        Bitmap bitmap = getBitmapimage(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality steps through 100, 90 and so on down to 10; at 10 the loop stops even if the
        // data is still over 100 KB.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The bitmap is recycled once compressed, so it must not be used after this.
        bitmap.recycle();
        return baos.toByteArray();
    }

    // 按比例缩小的图片，文件无法解码时返回null
    public static Bitmap getBitmapimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000×3000 photo ends with sample size 8, because 4000/16 = 250 < 480 and
        // 3000/16 = 187 < 800 stop the loop; it decodes to 500×375.
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH || options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
