// Stand-in for the game client's in-game screen and NPC list.
package app.autologin5;

import java.util.Vector;

public class NpcRegistry {
    public static final Logger logger = new Logger();
    public static Vector<NpcEntry> npcs = new Vector<>();

    public static class Logger {
        public void print(String text, int type) {
            System.out.println("[logger] " + text);
        }
    }
}
