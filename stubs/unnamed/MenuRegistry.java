// Stand-in for the game client's list of NPC menu entries on the map.
package unnamed;

import java.util.Vector;

public class MenuRegistry {
    public static Vector<MenuEntry> menuEntries = new Vector<>();
}
