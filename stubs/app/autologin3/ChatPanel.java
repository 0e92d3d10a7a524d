// Stand-in for the game client's in-game screen.
package app.autologin3;

import java.util.Vector;

public class ChatPanel {
    public static final Notification notification = new Notification();
    public static Vector<Npc> entities = new Vector<>();

    public static class Notification {
        public void show(String text, int type) {
            System.out.println("[notification] " + text);
        }
    }
}
