/*
 * Static helpers over GameState.gates and PlayerState for route steps. They find the first gate
 * whose targetMapId matches, give the gate's midpoint, report which capsule value the player has,
 * and check that no map load or change is pending.
 */
package app.autologin5;

/**
 * The gates of the current map, the capsules that the player holds, and whether a step may be
 * sent now.
 */
public class WaypointLookup {
    public static Waypoint findByMap(int mapId) {
        for (Waypoint wp : GameState.gates) {
            if (wp.targetMapId == mapId) {
                return wp;
            }
        }
        return null;
    }

    /** The point to teleport to inside the gate (its centre): x. */
    public static int centerX(Waypoint wp) {
        // Integer division rounds down: x1 10 and x2 15 give 12.
        return (wp.x1 + wp.x2) / 2;
    }

    /** The point to teleport to inside the gate (its centre): y. */
    public static int centerY(Waypoint wp) {
        return (wp.y1 + wp.y2) / 2;
    }

    public static boolean hasNormalCapsule() {
        // A capsule value of 1 counts as normal and 2 as special; any other value counts as
        // neither.
        return PlayerState.getInstance().capsule == 1;
    }

    public static boolean hasSpecialCapsule() {
        return PlayerState.getInstance().capsule == 2;
    }

    /** No map load or map change is pending. */
    public static boolean isReady() {
        return !PlayerState.isLoadingMap && !PlayerState.isChangingMap;
    }
}
