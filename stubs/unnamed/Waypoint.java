// Stand-in for the game client's map gate.
package unnamed;

public class Waypoint {
    public int x1, y1, x2, y2;
    public boolean isEnter = true;
    public boolean isOffline;
    /** Map the gate leads to. */
    public int targetMapId;
}
