// Stand-in for the game client's player (character and logged-in user).
package app.settings2;

public class PlayerState {
    private static final PlayerState INSTANCE = new PlayerState();
    public static boolean isLoadingMap;
    public static boolean isChangingMap;
    public String name;
    public int status;
    public int hp = 100;
    public int x;
    public int y;
    /** Capsule held: 0 none, 1 normal, 2 special. */
    public int capsule;

    public static PlayerState getInstance() {
        return INSTANCE;
    }

    public static PlayerState getPlayer() { return getInstance(); }

    public boolean isDead() {
        return hp <= 0;
    }
}
