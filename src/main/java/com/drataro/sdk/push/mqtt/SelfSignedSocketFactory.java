/*
 * Builds an SSLSocketFactory for the protocol name the caller gives.
 */
package com.drataro.sdk.push.mqtt;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for the "ssl" MQTT server: the server's certificate chain is checked against the
 * CAs the device trusts (a self-signed broker certificate has to be installed as a trusted one),
 * and the client's hostname check stays on.
 */
public class SelfSignedSocketFactory {

	public static SSLSocketFactory selfSignedSocketFactory(String protocol) throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance(protocol);
		// Null key managers, trust managers and random source make SSLContext use the platform
		// defaults. An unknown protocol name fails earlier, in getInstance.
		context.init(null, null, null);
		return context.getSocketFactory();
	}
}
