// Stand-in for the game client's map gate.
package app.autologin;

public class Waypoint {
    public int x1, y1, x2, y2;
    public boolean enter = true;
    public boolean offline;
    /** Map the gate leads to. */
    public int targetMapId;
}
