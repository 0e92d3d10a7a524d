// Stand-in for the game client's NPC on the map.
package app.autologin8;

public class Entity {
    public final Descriptor descriptor = new Descriptor();

    public static class Descriptor {
        public int typeId;
    }

    public Entity(int typeId) {
        descriptor.typeId = typeId;
    }
}
