// Stand-in for the game client's map view reload.
package unnamed;

public class MapLoader {
    public static int calls;

    public static void reload() {
        calls++;
        System.out.println("[client] reload");
    }
}
