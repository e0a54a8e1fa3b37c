package mojo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One request over java.net.HttpURLConnection: write the body (optional), then read the status
 * and the answer, then close.
 */
public final class HttpConnection {

  private final HttpURLConnection connection;

  HttpConnection(final HttpURLConnection connection) {
    this.connection = connection;
  }

  public void write(final byte[] data) throws IOException {
    connection.setDoOutput(true);
    connection.setFixedLengthStreamingMode(data.length);
    final OutputStream out = connection.getOutputStream();
    try {
      out.write(data);
    } finally {
      out.close();
    }
  }

  public int getResponseCode() throws IOException {
    return connection.getResponseCode();
  }

  /**
   * The whole answer body; for an error status the error body (empty if there is none).
   */
  public byte[] read() throws IOException {
    final InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (in != null) {
      try {
        final byte[] buffer = new byte[1024];
        while (true) {
          final int read = in.read(buffer);
          if (read == -1) {
            break;
          }
          out.write(buffer, 0, read);
        }
      } finally {
        in.close();
      }
    }
    return out.toByteArray();
  }

  public void close() {
    connection.disconnect();
  }
}
