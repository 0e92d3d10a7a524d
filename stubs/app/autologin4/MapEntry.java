// Stand-in for the game client's NPC on the map.
package app.autologin4;

public class MapEntry {
    public final Info info = new Info();

    public static class Info {
        public int id;
    }

    public MapEntry(int id) {
        info.id = id;
    }
}
