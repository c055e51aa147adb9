/*
 * Lazily builds a single Volley request queue for the whole process on the first call and returns
 * that same queue on every later call; requests go through a PinnedHurlStack built with the build
 * configuration's pin hashes.
 */
package com.zenmevo.servercommunication;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequestQueue {

    private static RequestQueue requestQueue;

    /**
     * Instantiates the Volley request queue.
     */
    public static RequestQueue getRequestQueue(Context context) {

        if (requestQueue == null) {
            // The application context is used so the static queue does not keep an activity alive.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new PinnedHurlStack(context, BuildConfig.pinHashes));
        }

        return requestQueue;
    }
}
