/*
 * Loads the trust store from the JVM's javax.net.ssl.trustStore file as PKCS12, using
 * javax.net.ssl.trustStorePassword. Any failure, including either property being unset, fails the
 * test as an AssertionError.
 */
package com.zenmevo.android;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.thoughtcrime.ssl.pinning.SystemKeyStore;

/**
 * The system trust that AndroidPinning checks first, on this host: on a device SystemKeyStore
 * reads the platform's CA store (a BKS file); under Robolectric the system trust is the JVM's
 * trust store, javax.net.ssl.trustStore, which the runs point at the stand-in server's certificate.
 */
@Implements(SystemKeyStore.class)
public class ShadowSystemKeyStore {

	@Implementation
	protected KeyStore getTrustStore(Context context) {
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
			return store;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
