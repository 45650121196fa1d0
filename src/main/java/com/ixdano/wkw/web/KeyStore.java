/*
 * Builds an RSA public key from base64 DER and keeps it in a static Key shared by every instance.
 * setPublicKey must run first; until then getPublicKey returns null. When the wkw.server system
 * property is set, the key text is downloaded from that server's /key path and the argument is
 * ignored.
 */
package com.ixdano.wkw.web;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/**
 * Holds the RSA public key that net.Server encrypts its session token with. When the system
 * property "wkw.server" names a backend (the loopback stand-in), the key is that backend's own,
 * fetched as base64 from its "/key" address; otherwise it is the key the app hands over.
 */
public class KeyStore {

	/**
	 * Read once when the class loads, so setting the property later has no effect.
	 */
	private static final String SERVER = System.getProperty("wkw.server");

	/**
	 * Static, so the latest setPublicKey call on any instance replaces the key for all callers.
	 */
	private static Key publicKey;

	/** @param base64Key base64 of an X.509 SubjectPublicKeyInfo (DER) RSA key */
	public void setPublicKey(String base64Key) throws Exception {
		String key = SERVER == null ? base64Key : fetch(SERVER + "/key");
		// trim drops surrounding whitespace, such as a newline at the end of a fetched body,
		// before decoding.
		byte[] der = Base64.decode(key.trim(), Base64.DEFAULT);
		publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}

	public static Key getPublicKey() {
		return publicKey;
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		// try-with-resources closes the stream, and the finally block then disconnects, on success
		// and on failure alike.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The bytes are collected before decoding, so a multi-byte UTF-8 character split
			// across two reads stays whole.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			c.disconnect();
		}
	}
}
