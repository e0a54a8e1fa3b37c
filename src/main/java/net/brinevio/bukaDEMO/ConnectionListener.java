package net.brinevio.bukaDEMO;

/**
 * Told once per Connection, on the game thread. status is the HTTP status code, or -1 when no
 * answer came (server unreachable, timeout, I/O error); answer is the body as text, or null.
 */
public interface ConnectionListener {
    void connectionFinished(Connection connection, int status, String answer);
}
