/*
 * Memory cache of bitmaps for Volley's ImageLoader, keyed by the string ImageLoader passes in.
 * Sizes are measured in bytes, so maxSize is a byte budget, and LruCache evicts the least recently
 * used bitmaps once the total exceeds it.
 */
package com.renroro.app.reader.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 这个类用于作为Imageloader的缓存。
 */
public class BitmapLruCache extends LruCache<String, Bitmap>
        implements ImageLoader.ImageCache {
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Returns null on a miss, which leads ImageLoader to fetch the image.
        return get(url);
    }

    /**
     * Row bytes times height. Example: a 100×100 ARGB_8888 bitmap has 400 row bytes, giving 40,000
     * bytes.
     */
    public int getBitmapSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        // LruCache adds this per entry to decide when to evict.
        return getBitmapSize(bitmap);
    }
}
