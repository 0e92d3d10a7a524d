// Stand-in for the game client's in-game screen.
package app.settings2;

import java.util.Vector;

public class GameScreen {
    public static final InfoBox infoBox = new InfoBox();
    public static Vector<Entity> npcs = new Vector<>();

    public static class InfoBox {
        public void showInfo(String text, int type) {
            System.out.println("[infoBox] " + text);
        }
    }
}
