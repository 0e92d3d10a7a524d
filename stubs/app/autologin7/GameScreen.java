// Stand-in for the game client's in-game screen.
package app.autologin7;

import java.util.Vector;

public class GameScreen {
    public static final InfoPanel infoPanel = new InfoPanel();
    public static Vector<Entity> entities = new Vector<>();

    public static class InfoPanel {
        public void addInfo(String text, int type) {
            System.out.println("[infoPanel] " + text);
        }
    }
}
