// Stand-in for the game client's in-game screen.
package app.autologin6;

import java.util.Vector;

public class ChatPanel {
    public static final ChatLog chatLog = new ChatLog();
    public static Vector<Entity> entities = new Vector<>();

    public static class ChatLog {
        public void print(String text, int type) {
            System.out.println("[chatLog] " + text);
        }
    }
}
