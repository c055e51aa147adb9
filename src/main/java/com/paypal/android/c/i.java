/*
 * Wraps the platform's default X509 trust manager and forwards every trust decision to it, so
 * certificates are accepted or rejected as the system trust store decides. The only change is how
 * a rejection surfaces: the delegate's CertificateException is rethrown without being declared,
 * because these check methods declare no checked exceptions.
 */
package com.paypal.android.c;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class i implements X509TrustManager {

    private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

    /**
     * Initialising the factory with a null KeyStore loads the system's default trusted
     * certificates. The first X509 manager it yields is used, and finding none aborts construction
     * with IllegalStateException.
     */
    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * The generic cast lets a checked exception leave a method that has no throws clause. The cast
     * is erased at runtime, so the caller receives the same CertificateException object.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.defaultTrustManager.getAcceptedIssuers();
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            this.defaultTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            i.<RuntimeException>throwUnchecked(e);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            this.defaultTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            i.<RuntimeException>throwUnchecked(e);
        }
    }

}
