// Stand-in for the game client's logged-in player.
package app.autologin;

public class PlayerState {
    private static final PlayerState CURRENT = new PlayerState();
    public String username;

    public static PlayerState current() {
        return CURRENT;
    }
}
