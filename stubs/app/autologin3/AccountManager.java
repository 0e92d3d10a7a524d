// Stand-in for the game client's player character (mapId is its HP, as the copy reads it).
package app.autologin3;

public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    public static boolean isLoadingMap;
    public static boolean isChangingMap;
    public int state;
    public int mapId = 100;
    public int posX;
    public int posY;
    /** Capsule held: 0 none, 1 normal, 2 special. */
    public int capsule;

    public static AccountManager instance() {
        return INSTANCE;
    }

    public static Player getPlayer() {
        return Player.current();
    }
}
