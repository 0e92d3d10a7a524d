// Stand-in for the game client's NPC on the map.
package app.autologin5;

public class NpcEntry {
    public final Info info = new Info();

    public static class Info {
        public int id;
    }

    public NpcEntry(int id) {
        info.id = id;
    }
}
