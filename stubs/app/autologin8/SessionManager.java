// Stand-in for the game client's session (the logged-in character's name).
package app.autologin8;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    public String username;

    public static SessionManager getConnection() {
        return CURRENT;
    }
}
