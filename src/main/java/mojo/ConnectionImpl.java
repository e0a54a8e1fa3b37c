package mojo;

import net.brinevio.bukaDEMO.Connection;
import net.brinevio.bukaDEMO.ConnectionListener;
import net.brinevio.bukaDEMO.ConnectionRequest;

/**
 * Runs its request on a plain Thread of its own, so the GL thread never waits for the network,
 * and hands the outcome to the listener through Platform.postRunnable (the next frame).
 */
public final class ConnectionImpl implements Connection, Runnable {

  private static final int TIMEOUT = 20;

  private final ConnectionRequest request;
  private final ConnectionListener listener;

  public ConnectionImpl(final ConnectionRequest request, final ConnectionListener listener) {
    this.request = request;
    this.listener = listener;
  }

  public ConnectionRequest getRequest() {
    return request;
  }

  public void start() {
    final Thread thread = new Thread(this, "connection"); // NON-NLS
    thread.setDaemon(true);
    thread.start();
  }

  public void run() {
    int status = -1;
    String answer = null;
    final HttpConnection connection = Platform.openConnection(request.url, ConnectionRequest.METHOD,
      ConnectionRequest.CONTENT_TYPE, TIMEOUT, 1);
    if (connection != null) {
      try {
        if (request.body != null) {
          connection.write(request.body.getBytes("UTF-8")); // NON-NLS
        }
        status = connection.getResponseCode();
        answer = new String(connection.read(), "UTF-8"); // NON-NLS
      } catch (final Exception ignore) {
        status = -1;
        answer = null;
      } finally {
        connection.close();
      }
    }
    final int resultStatus = status;
    final String resultAnswer = answer;
    Platform.postRunnable(new Runnable() {
      public void run() {
        listener.connectionFinished(ConnectionImpl.this, resultStatus, resultAnswer);
      }
    });
  }
}
