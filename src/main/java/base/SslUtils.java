package base;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS settings for the image client: the platform's trusted certificates and host name check,
 * handed to OkHttp as a socket factory, trust manager and host name verifier.
 */
public final class SslUtils {

    private SslUtils() {
    }

    public static SSLSocketFactory getSslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new SslTrustManager()}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("TLS is not available", e);
        }
    }

    /** Checks certificates with the platform's default trust manager. */
    public static class SslTrustManager implements X509TrustManager {
        private final X509TrustManager platform;

        public SslTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                X509TrustManager found = null;
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
                if (found == null) {
                    throw new IllegalStateException("no X509 trust manager");
                }
                platform = found;
            } catch (Exception e) {
                throw new IllegalStateException("TLS is not available", e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }

    /**
     * The host name check Android's HttpsURLConnection uses by default: OkHttp's, against the names
     * the certificate lists. On the JVM HttpsURLConnection's default verifier refuses every name.
     */
    public static class SslHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
        }
    }
}
