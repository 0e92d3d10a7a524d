// Stand-in for the game client's connection manager.
package app.autologin5;

public class NetworkManager {
    private static final Connection CONNECTION = new Connection();

    public static class Connection {
        public boolean connected;
        public boolean connecting;
        public boolean loggedIn;

        public boolean isConnected() {
            return connected;
        }

        public void close() {
            connected = false;
            System.out.println("[net] close");
        }
    }

    public static Connection getConnection() {
        return CONNECTION;
    }
}
