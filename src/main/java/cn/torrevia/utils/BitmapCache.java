/*
 * Supplies one Volley ImageLoader for the whole app, built on the first call from the application
 * context. It is backed by an in-memory LRU cache keyed by image URL.
 */
package cn.torrevia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley 网络图片加载：全应用共用一个请求队列和内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private static ImageLoader imageLoader;
    private LruCache<String, Bitmap> mCache;

    private BitmapCache() {
        // 最多使用可用内存的1/8
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Bytes per row times rows gives each bitmap's size; for example, a 100×100
                // ARGB_8888 bitmap counts as 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static ImageLoader getImageloader(Context context) {
        if (imageLoader == null) {
            RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
            imageLoader = new ImageLoader(queue, new BitmapCache());
        }
        return imageLoader;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
