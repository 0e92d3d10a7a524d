// Stand-in for the game client's in-game screen.
package app.autologin8;

import java.util.Vector;

public class GameWorld {
    public static final WorldScreen screen = new WorldScreen();
    public static Vector<Entity> entities = new Vector<>();

    public static class WorldScreen {
        public void addMessage(String text, int type) {
            System.out.println("[screen] " + text);
        }
    }
}
