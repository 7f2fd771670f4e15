/*
 * Prepares an HTTPS connection with a socket factory from a newly initialised TLS SSLContext and a
 * hostname verifier that defers to the platform default. The connection's previous factory and
 * verifier are kept in the single shared instance.
 */
package app.util;

import java.net.HttpURLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class TrustAllSsl
{
  private SSLSocketFactory sslSocketFactory = null;
  private HostnameVerifier hostnameVerifier = null;
  private static TrustAllSsl instance = new TrustAllSsl();
  // 使用系统默认的主机名校验
  private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
    @Override
    public boolean verify(String host, SSLSession session) {
      return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
  };

  private TrustAllSsl()
  {
  }

  public static TrustAllSsl getInstance()
  {
    return instance;
  }

  /**
   * If setting up the SSLContext throws, the exception is printed and the connection keeps its
   * factory; the original factory is returned either way.
   */
  private static SSLSocketFactory applyDefaultTrust(HttpsURLConnection connection) {
    SSLSocketFactory originalFactory = connection.getSSLSocketFactory();
    try
    {
      SSLContext sslContext = SSLContext.getInstance("TLS");
      // 传入 null 时使用系统默认的证书校验
      sslContext.init(null,
        null, new SecureRandom());
      connection.setSSLSocketFactory(sslContext.getSocketFactory());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return originalFactory;
  }

  public void applyTrustAllIfHttps(String url, HttpURLConnection connection)
  {
    // The prefix test is case-sensitive. For an https URL, connection must be an
    // HttpsURLConnection or the cast throws. Each call overwrites the saved factory and verifier.
    if (url.startsWith("https")) {
      HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
      this.sslSocketFactory = applyDefaultTrust(httpsConnection);
      this.hostnameVerifier = httpsConnection.getHostnameVerifier();
      httpsConnection.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
    }
  }
}
