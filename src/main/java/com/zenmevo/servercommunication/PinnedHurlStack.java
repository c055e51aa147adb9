/*
 * A Volley HTTP stack whose connections come from PinningHelper. The helper checks each server's
 * certificate chain against the given pin hashes, so a host matching none of the pins fails to
 * connect.
 */
package com.zenmevo.servercommunication;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.thoughtcrime.ssl.pinning.util.PinningHelper;

public class PinnedHurlStack extends HurlStack {

    private Context context;
    private String[] pins;

    public PinnedHurlStack(Context context, String[] pins) {
        this.context = context;
        this.pins = pins;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return PinningHelper.getPinnedHttpsURLConnection(context, pins, url);
    }
}
