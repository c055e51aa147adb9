/*
 * Volley image cache that can also be emptied in one call; ImageLoaderExecutor uses it as its
 * ImageLoader's memory cache.
 */
package com.zenmevo.servercommunication.imageloader;

import com.android.volley.toolbox.ImageLoader;

public interface IMemoryCache extends ImageLoader.ImageCache {

    void clear();
}
