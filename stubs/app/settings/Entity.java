// Stand-in for the game client's NPC on the map.
package app.settings;

public class Entity {
    public final Descriptor descriptor = new Descriptor();

    public static class Descriptor {
        public int id;
    }

    public Entity(int id) {
        descriptor.id = id;
    }
}
