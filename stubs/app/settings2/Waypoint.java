// Stand-in for the game client's map gate.
package app.settings2;

public class Waypoint {
    public int minX, minY, maxX, maxY;
    public boolean isEnter = true;
    public boolean isOffline;
    /** Map the gate leads to. */
    public int targetMapId;
}
