/*
 * Keeps one authenticator per service instance, created when the service starts, and returns that
 * same authenticator's binder to every client that binds to the service.
 */
package com.zenmevo.servercommunication.managers.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account manager the authenticator of the app's account type
 * (res/xml/authenticator.xml).
 */
public class AuthenticatorService extends Service {

    private PaijAccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate rather than in onBind, so every bind shares one instance; onBind
        // depends on onCreate having run first.
        authenticator = new PaijAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
