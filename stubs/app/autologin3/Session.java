// Stand-in for the game client's connection.
package app.autologin3;

public class Session {
    private static final Session INSTANCE = new Session();
    public boolean connected;
    public boolean connecting;

    public static Session getInstance() {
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
