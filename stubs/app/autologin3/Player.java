// Stand-in for the game client's logged-in player.
package app.autologin3;

public class Player {
    private static final Player CURRENT = new Player();
    public String name;

    public static Player current() {
        return CURRENT;
    }

    public boolean isDead() {
        return AccountManager.instance().mapId <= 0;
    }
}
