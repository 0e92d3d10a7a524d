// Stand-in for the game client's player (character and account; itemCount is its HP, as the copy reads it).
package app.autologin6;

public class CurrentAccount {
    private static final CurrentAccount INSTANCE = new CurrentAccount();
    public static boolean isLoadingMap;
    public static boolean isChangingMap;
    public String accountName;
    public int state;
    public int itemCount = 100;
    public int posX;
    public int posY;
    /** Capsule held: 0 none, 1 normal, 2 special. */
    public int capsule;

    public static CurrentAccount getInstance() {
        return INSTANCE;
    }

    public static CurrentAccount get() { return getInstance(); }

    public boolean isDead() {
        return itemCount <= 0;
    }
}
