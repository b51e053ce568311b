/*
 * Builds a TLS SSLContext once, with trust managers loaded from a keystore bundled in the app's
 * assets. It then reuses those trust managers to judge certificates carried by an SslError.
 * getSslContext reads the asset through the Application held by AppContextHolder, so
 * setApplication must have run first, and it caches the factory and the context in static fields.
 * verifyCertificate loads them lazily, pulls the X509Certificate out of the SslCertificate, and
 * reports true as soon as one X509 trust manager accepts it.
 */
package com.meltavex.appcore;

import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CustomCaSsl {
    static SSLContext sslContext;
    static TrustManagerFactory trustManagerFactory;
    static String logTag = "CustomCAHttpUtility";

    public static Context getContext() {
        return AppContextHolder.getInstance().getApplication();
    }

    public static boolean verifyCertificate(SslError error) {
        boolean status = false;

        // If loading fails, the factory stays null and the getTrustManagers call inside the try
        // throws, so the result is false.
        if (trustManagerFactory == null) {
            getSslContext();
        }

        SslCertificate sslCertificate = error.getCertificate();
        String issuedToOrg = sslCertificate.getIssuedTo().getDName();

        try {
            // Use reflection to get X509Certificate from SslCertificate
            Field field = sslCertificate.getClass().getDeclaredField("mX509Certificate");
            // The field is private, so access must be forced before reading it; if the field is
            // missing, the call throws and status stays false.
            field.setAccessible(true);
            X509Certificate x509Certificate = (X509Certificate) field.get(sslCertificate);
            // Only this single certificate is passed as the chain; no other certificates from the
            // connection are included.
            X509Certificate[] chain = {x509Certificate};

            // Verify against the trust managers of the custom CA keystore
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                    try {
                        // checkServerTrusted rejects by throwing, so reaching the next line means
                        // this trust manager accepted the certificate.
                        x509TrustManager.checkServerTrusted(chain, "generic");
                        status = true;
                        break;
                    } catch (Exception e) {} // Continue loop when valid certificate not found
                }
            }
        } catch (Exception CAException) {/* Certificate not verified, report status as false*/}

        return status;
    }

    public static void initialize() {
        getSslContext();
    }

    public static SSLContext getSslContext() {
        SSLContext result = null;

        // After the first success, every call returns the cached context. After a failure
        // sslContext stays null, so the next call retries the whole load.
        if (sslContext != null) {
            result = sslContext;
        } else {
            try {
                // Load CA from an InputStream
                CertificateFactory certificateFactory =
                        CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                InputStream inputStream = new BufferedInputStream(
                        getContext().getAssets().open("cacerts.keystore"));
                // The keystore password is fixed in code and has to match the bundled
                // cacerts.keystore for load to succeed.
                char[] password = "000000".toCharArray();

                keyStore.load(inputStream, password);

                TrustManagerFactory localTmf = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());

                localTmf.init(keyStore);
                // The factory is stored before the SSLContext is built. If SSLContext creation
                // then fails, verifyCertificate can still use this factory while getSslContext
                // returns null.
                trustManagerFactory = localTmf;

                // Create an SSLContext that uses our TrustManagerFactory
                SSLContext sslContext = SSLContext.getInstance("TLS");

                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                CustomCaSsl.sslContext = sslContext;
                result = CustomCaSsl.sslContext;
            } catch (Exception e) {
                // On any failure the error is only logged and the method returns null.
                Log.e(logTag, "Failed to establish SSL connection to server: "
                        + e.toString());
            }
        }

        return result;
    }
}
