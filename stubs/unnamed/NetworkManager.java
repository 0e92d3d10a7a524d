// Stand-in for the game client's connection.
package unnamed;

public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    public boolean connected;
    public boolean connecting;
    public boolean keepAlive;

    public static NetworkManager getInstance() {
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
