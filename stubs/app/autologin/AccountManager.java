// Stand-in for the game client's player character.
package app.autologin;

public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    public static boolean isLoadingMap;
    public static boolean ischangingMap;
    public int screenState;
    public int hp = 100;
    public int targetX;
    public int targetY;
    /** Capsule held: 0 none, 1 normal, 2 special. */
    public int capsule;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public boolean isDead() {
        return hp <= 0;
    }
}
