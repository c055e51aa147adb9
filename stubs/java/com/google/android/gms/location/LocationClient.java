// Stand-in for Google Play services' LocationClient (not served): hands on to
// android.location.LocationManager; connection callbacks are posted to the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;
    private boolean connecting;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        registerConnectionCallbacks(callbacks);
        failedListeners.add(failedListener);
    }

    public synchronized void registerConnectionCallbacks(final ConnectionCallbacks listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
        // An already connected client tells a newly registered listener at once.
        if (connected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnected(null);
                }
            });
        }
    }

    public synchronized void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    public synchronized void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    @Override
    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LocationClient.this) {
                    // A disconnect before this ran cancels the connection.
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    connected = locationManager != null;
                }
                if (locationManager == null) {
                    for (OnConnectionFailedListener listener : snapshot(failedListeners)) {
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    }
                    return;
                }
                for (ConnectionCallbacks listener : snapshot(callbacks)) {
                    listener.onConnected(null);
                }
            }
        });
    }

    /**
     * Like the real client, an explicit disconnect cancels the updates without calling
     * onDisconnected, which is only for a lost service.
     */
    @Override
    public synchronized void disconnect() {
        for (android.location.LocationListener listener : updates.values()) {
            locationManager.removeUpdates(listener);
        }
        updates.clear();
        connected = false;
        connecting = false;
    }

    @Override
    public synchronized boolean isConnected() {
        return connected;
    }

    /**
     * The newest last known fix of all providers, or null.
     */
    public synchronized Location getLastLocation() {
        checkConnected();
        Location best = null;
        // The newest last known fix of any platform provider stands in here for the fused location
        // that the library returns.
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * High accuracy asks the GPS provider, any other priority the network provider.
     */
    public synchronized void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        checkConnected();
        removeLocationUpdates(listener);
        // Unlike the library, which fuses its sources, this stub listens to one platform provider
        // chosen by priority alone.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        updates.put(listener, platformListener);
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // The request's interval is ignored here and fastestInterval becomes the platform minimum
        // time with no minimum distance, whereas the library delivers at about the interval and
        // never faster than fastestInterval.
        locationManager.requestLocationUpdates(provider, Math.max(request.fastestInterval, 0L), 0f, platformListener, looper);
    }

    public synchronized void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = updates.remove(listener);
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    private synchronized <T> List<T> snapshot(List<T> list) {
        return new ArrayList<T>(list);
    }
}
