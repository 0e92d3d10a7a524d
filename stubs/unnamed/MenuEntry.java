// Stand-in for the game client's NPC menu entry.
package unnamed;

public class MenuEntry {
    public final Item item = new Item();

    public static class Item {
        public int id;
    }

    public MenuEntry(int id) {
        item.id = id;
    }
}
