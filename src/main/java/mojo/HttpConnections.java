package mojo;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens connections over java.net. Nothing goes over the network until the HttpConnection is
 * written to or read.
 */
public final class HttpConnections {

  private HttpConnections() {
  }

  /**
   * timeout is in seconds and applies to the connect and to each read. Returns null when the url
   * cannot be opened (malformed, unknown protocol, bad method).
   */
  public static HttpConnection open(final String url, final String method, final String contentType, final int timeout) {
    try {
      final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
      connection.setRequestMethod(method);
      connection.setConnectTimeout(timeout * 1000);
      connection.setReadTimeout(timeout * 1000);
      connection.setUseCaches(false);
      if (contentType != null) {
        connection.setRequestProperty("Content-Type", contentType); // NON-NLS
      }
      return new HttpConnection(connection);
    } catch (final Exception ignore) {
      return null;
    }
  }
}
