// Stand-in for the game client's player character.
package app.autologin8;

public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    public static boolean isLoadingMap;
    public static boolean isChangingMap;
    public int mapState;
    public int pendingCount = 100;
    public int posX;
    public int posY;
    /** Capsule held: 0 none, 1 normal, 2 special. */
    public int capsule;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public boolean isDead() {
        return pendingCount <= 0;
    }
}
