// Stand-in for the game client's player (character and logged-in user).
package app.settings;

public class PlayerState {
    private static final PlayerState INSTANCE = new PlayerState();
    public static boolean isLoadingMap;
    public static boolean changingMap;
    public String name;
    public int state;
    public int hp = 100;
    public int x;
    public int y;
    /** Capsule held: 0 none, 1 normal, 2 special. */
    public int capsule;

    public static PlayerState current() {
        return INSTANCE;
    }

    public boolean isDead() {
        return hp <= 0;
    }
}
