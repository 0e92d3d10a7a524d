// Stand-in for the game client's player (character and logged-in user).
package unnamed;

public class PlayerState {
    private static final PlayerState INSTANCE = new PlayerState();
    public static boolean mapRequested;
    public static boolean onlineMapRequested;
    public String name;
    public int stateCode;
    public int hp = 100;
    public int posX;
    public int posY;
    /** Capsule held: 0 none, 1 normal item, 2 special. */
    public int capsule;

    public static PlayerState get() {
        return INSTANCE;
    }

    public static PlayerState getLocalPlayer() {
        return INSTANCE;
    }
}
