/*
 * Socket factory for the Apache HTTP client that takes its sockets from a plain TLS context, using
 * the platform's default key and trust managers and browser-compatible hostname verification.
 */
package com.paypal.android.c;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class j extends SSLSocketFactory {
	private javax.net.ssl.SSLSocketFactory tlsSocketFactory;

	public j() throws KeyManagementException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		// The null KeyStore only satisfies the superclass constructor; the sockets actually used
		// come from the TLS context built below.
		super((KeyStore) null);

		final SSLContext context;
		try {
			context = SSLContext.getInstance("TLS");
			// Null trust managers make the context use the platform's default certificate checks
			context.init(null, null, null);
			this.tlsSocketFactory = context.getSocketFactory();
			this.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
		}
	}

	@Override
	public final Socket createSocket() throws IOException {
		return this.tlsSocketFactory.createSocket();
	}

	/**
	 * Layers TLS over a socket that is already connected, as when tunnelling through a proxy;
	 * autoClose decides whether closing the TLS socket also closes the underlying one.
	 */
	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		return this.tlsSocketFactory.createSocket(socket, host, port, autoClose);
	}

}
