// Stand-in for the game client's world state.
package unnamed;

import java.util.Vector;

public class GameState {
    public static int mapId;
    public static int zoneId;
    /** Gates of the current map. */
    public static Vector<Waypoint> waypoints = new Vector<>();
    /** The capsule's destination maps. */
    public static int[] capsuleMaps = new int[0];
}
