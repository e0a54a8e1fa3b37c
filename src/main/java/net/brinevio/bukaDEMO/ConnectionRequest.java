package net.brinevio.bukaDEMO;

/**
 * An HTTP POST of a form body ("application/x-www-form-urlencoded") to url. type is the sender's
 * own tag, handed back with the Connection.
 */
public final class ConnectionRequest {
    public static final String METHOD = "POST"; // NON-NLS
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded"; // NON-NLS

    public final String url;
    public final String body;
    public final int type;

    public ConnectionRequest(String url, String body, int type) {
        this.url = url;
        this.body = body;
        this.type = type;
    }
}
