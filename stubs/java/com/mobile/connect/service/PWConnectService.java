// Stand-in for the Payworks SDK's PWConnectService (not served): the bound service that hands out
// the provider binder.
package com.mobile.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PWConnectService extends Service {

    private final PWProviderBinder binder = new PWProviderBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
