// Stand-in for the game client's NPC on the map.
package app.autologin;

public class Entity {
    public final Info info = new Info();

    public static class Info {
        public int templateId;
    }

    public Entity(int templateId) {
        info.templateId = templateId;
    }
}
