// Stand-in for the game client's NPC on the map.
package app.settings2;

public class Entity {
    public final Template template = new Template();

    public static class Template {
        public int templateId;
    }

    public Entity(int templateId) {
        template.templateId = templateId;
    }
}
