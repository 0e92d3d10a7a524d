// Stand-in for the game client's in-game screen.
package app.autologin;

import java.util.Vector;

public class GameScreen {
    public static final Hud hud = new Hud();
    public static Vector<Entity> entities = new Vector<>();

    public static class Hud {
        public void showMessage(String text, int type) {
            System.out.println("[hud] " + text);
        }
    }
}
