// Stand-in for the game client's in-game screen.
package app.autologin2;

import java.util.Vector;

public class GameScreen {
    public static final ChatLog chatLog = new ChatLog();
    public static Vector<Npc> entities = new Vector<>();

    public static class ChatLog {
        public void addMessage(String text, int type) {
            System.out.println("[chatLog] " + text);
        }
    }
}
