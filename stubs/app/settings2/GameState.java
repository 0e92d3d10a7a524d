// Stand-in for the game client's world state.
package app.settings2;

import java.util.Vector;

public class GameState {
    public static int currentMapId;
    public static int currentZoneId;
    public static String[] mapNames = new String[200];
    /** Gates of the current map. */
    public static Vector<Waypoint> gates = new Vector<>();
    /** Destinations offered by a capsule. */
    public static int[] capsuleMaps = new int[0];

    static {
        for (int i = 0; i < mapNames.length; i++) {
            mapNames[i] = "Map " + i;
        }
    }
}
