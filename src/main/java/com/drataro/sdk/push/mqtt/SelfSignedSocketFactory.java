package com.drataro.sdk.push.mqtt;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory for the "ssl" MQTT server, which presents a self-signed certificate: the server
 * is accepted when its certificate is in date and signed by its own key.
 */
public class SelfSignedSocketFactory {

	public static SSLSocketFactory selfSignedSocketFactory(String protocol) throws GeneralSecurityException {
		TrustManager trustManager = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				throw new CertificateException("client certificates are not accepted");
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (chain == null || chain.length == 0) {
					throw new CertificateException("no server certificate");
				}
				chain[0].checkValidity();
				try {
					chain[0].verify(chain[0].getPublicKey());
				} catch (GeneralSecurityException e) {
					throw new CertificateException("server certificate is not self-signed", e);
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance(protocol);
		context.init(null, new TrustManager[] { trustManager }, null);
		return context.getSocketFactory();
	}
}
