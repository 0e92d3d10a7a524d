// Stand-in for the game client's map view reload.
package unnamed;

public class MapLoader {
    public static void reload() {
        System.out.println("[client] reload");
    }
}
