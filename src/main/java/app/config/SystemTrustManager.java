/*
 * Wraps the platform's default X.509 trust manager and hands client and server certificate checks
 * to it. The delegate is looked up once, in the constructor. When no delegate can be found, every
 * check fails with a CertificateException rather than passing.
 */
package app.config;

import com.ixderex.util.OkHttpGlideModule;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SystemTrustManager implements X509TrustManager {
	private final X509TrustManager systemTrustManager;

	public SystemTrustManager(OkHttpGlideModule module) {
		systemTrustManager = findSystemTrustManager();
	}

	// Platform default trust manager that does the actual certificate validation
	private static X509TrustManager findSystemTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trusted CA
			// certificates.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					// The first X509TrustManager in the factory's list is used; if there is none
					// or setup fails, null is returned.
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
		// A null delegate means the lookup failed, so the check is rejected instead of being
		// skipped.
		if (systemTrustManager == null) {
			throw new CertificateException("No system trust manager available");
		}
		systemTrustManager.checkClientTrusted(x509Certificates, s);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
		if (systemTrustManager == null) {
			throw new CertificateException("No system trust manager available");
		}
		systemTrustManager.checkServerTrusted(x509Certificates, s);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
