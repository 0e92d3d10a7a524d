// Stand-in for the game client's connection.
package app.autologin4;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    public boolean connected;
    public boolean connecting;
    public boolean closing;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }

    public void close() {
        connected = false;
        connecting = false;
        System.out.println("[net] close");
    }
}
