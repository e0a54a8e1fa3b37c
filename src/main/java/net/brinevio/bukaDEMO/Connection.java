package net.brinevio.bukaDEMO;

/**
 * One HTTP exchange made by Platform.createConnection. Nothing is sent until start; the answer
 * reaches the ConnectionListener on the game thread.
 */
public interface Connection {
    void start();

    ConnectionRequest getRequest();
}
