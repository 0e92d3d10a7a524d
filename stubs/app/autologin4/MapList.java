// Stand-in for the game client's in-game screen.
package app.autologin4;

import java.util.Vector;

public class MapList {
    public static final MessageBox messageBox = new MessageBox();
    public static Vector<MapEntry> entries = new Vector<>();

    public static class MessageBox {
        public void show(String text, int type) {
            System.out.println("[messageBox] " + text);
        }
    }
}
