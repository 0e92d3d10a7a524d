// Stand-in for the game client's connection.
package app.autologin6;

public class GameSession {
    private static final GameSession INSTANCE = new GameSession();
    public boolean connected;
    public boolean closing;
    public boolean reconnecting;

    public static GameSession get() {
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
