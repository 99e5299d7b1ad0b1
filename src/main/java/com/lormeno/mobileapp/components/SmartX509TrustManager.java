/*
 * Wraps the platform's default X509 trust manager, which is taken from a TrustManagerFactory set
 * up with no key store and so reads the system trust store. Both check methods log the chain
 * length and auth type. For a non-empty chain they then test each certificate's validity dates
 * before passing the chain to the default manager. getAcceptedIssuers also defers to it.
 */
package com.lormeno.mobileapp.components;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SmartX509TrustManager  implements X509TrustManager {
    /**
     * Set once by the constructor; the later null checks only pass through when it was never
     * assigned.
     */
    private X509TrustManager mDefaultTrustManager = null;

    public SmartX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        // create copy of default TrustManager
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.
                getInstance(TrustManagerFactory.getDefaultAlgorithm());

        // use null as parameter to get default trust store
        trustManagerFactory.init((KeyStore) null);

        final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // An empty result is reported as NoSuchAlgorithmException, so callers handle it like an
        // unsupported algorithm.
        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException("No trust manager found");
        }
        // Only the first manager is used; the cast throws ClassCastException if it is not an
        // X509TrustManager.
        mDefaultTrustManager = (X509TrustManager) trustManagers[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates,
                                   String authType) throws CertificateException, IllegalArgumentException {
        DebugLog.d("cert_chain=" + x509Certificates.length,
                "authType=" + authType);

        if ((x509Certificates == null) || (x509Certificates.length <= 0)) {
            // use default trust manager
            if (mDefaultTrustManager != null)
                mDefaultTrustManager.checkClientTrusted(x509Certificates, authType);
        }
        else {
            for (X509Certificate x509Certificate : x509Certificates) {
                DebugLog.d("> SigAlgName=" + x509Certificate.getSigAlgName());

                // checkValidity throws if the current time is outside the certificate's
                // notBefore..notAfter window, so an expired or not-yet-valid link fails before the
                // trust-store check runs.
                x509Certificate.checkValidity();
            }

            // verify the chain against the default trust store
            if (mDefaultTrustManager != null)
                mDefaultTrustManager.checkClientTrusted(x509Certificates, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates,
                                   String authType) throws CertificateException, IllegalArgumentException {
        DebugLog.d("cert_chain=" + x509Certificates.length,
                "authType=" + authType);

        if ((x509Certificates == null) || (x509Certificates.length <= 0)) {
            // use default trust manager
            if (mDefaultTrustManager != null)
                mDefaultTrustManager.checkServerTrusted(x509Certificates, authType);
        }
        else {
            for (X509Certificate x509Certificate : x509Certificates) {
                DebugLog.d("> SigAlgName=" + x509Certificate.getSigAlgName());

                // Same date check as for client chains, applied to every certificate the server
                // sends.
                x509Certificate.checkValidity();
            }

            // verify the chain against the default trust store
            if (mDefaultTrustManager != null)
                mDefaultTrustManager.checkServerTrusted(x509Certificates, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Gives null rather than an empty array when no default manager is held.
        return (mDefaultTrustManager != null)? mDefaultTrustManager.getAcceptedIssuers() : null;
    }
}
