/*
 * Memory cache for Volley's ImageLoader that stores bitmaps by request key in an LruCache; clear
 * evicts every entry.
 */
package com.zenmevo.servercommunication.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class LruMemoryCache implements IMemoryCache {

    final ImageLoaderExecutor executor;
    private final LruCache<String, Bitmap> lruCache;

    LruMemoryCache(ImageLoaderExecutor executor) {
        this.executor = executor;
        // sizeOf is not overridden, so the limit of 10 counts entries: at most ten bitmaps are
        // kept, and the least recently used one is dropped first.
        lruCache = new LruCache<String, Bitmap>(10);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        lruCache.put(key, bitmap);
    }

    @Override
    public Bitmap getBitmap(String key) {
        return lruCache.get(key);
    }

    @Override
    public void clear() {
        lruCache.evictAll();
    }

}
