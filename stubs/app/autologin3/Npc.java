// Stand-in for the game client's NPC on the map.
package app.autologin3;

public class Npc {
    public final Info info = new Info();

    public static class Info {
        public int id;
    }

    public Npc(int id) {
        info.id = id;
    }
}
