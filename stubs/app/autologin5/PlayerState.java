// Stand-in for the game client's player (character and logged-in user; mapCount is its HP, as the copy reads it).
package app.autologin5;

public class PlayerState {
    private static final PlayerState INSTANCE = new PlayerState();
    public static boolean isLoadingMap;
    public static boolean isChangingMap;
    public String name;
    public int state;
    public int mapCount = 100;
    public int posX;
    public int posY;
    /** Capsule held: 0 none, 1 normal, 2 special. */
    public int capsule;

    public static PlayerState getInstance() {
        return INSTANCE;
    }

    public boolean isDead() {
        return mapCount <= 0;
    }
}
