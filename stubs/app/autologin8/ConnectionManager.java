// Stand-in for the game client's connection.
package app.autologin8;

public class ConnectionManager {
    private static final ConnectionManager INSTANCE = new ConnectionManager();
    public boolean connected;
    /** Set while a connection is being made, as the copy reads it. */
    public boolean closed;

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
        System.out.println("[net] disconnect");
    }
}
