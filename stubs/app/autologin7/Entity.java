// Stand-in for the game client's NPC on the map.
package app.autologin7;

public class Entity {
    public final Info info = new Info();

    public static class Info {
        public int id;
    }

    public Entity(int id) {
        info.id = id;
    }
}
