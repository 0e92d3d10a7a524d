/*
 * Answers where the player can go from the current map: the first entry in GameState.waypoints
 * that leads to a given map, which capsule value PlayerState reports, and the midpoint of a
 * waypoint's box.
 */
package unnamed;

/**
 * The gates of the current map and the capsules that the player holds.
 */
public class WaypointFinder {
    public static Waypoint findWaypoint(int mapId) {
        for (Waypoint wp : GameState.waypoints) {
            // When several waypoints lead to the same map, the first in list order wins; null
            // means none does.
            if (wp.targetMapId == mapId) {
                return wp;
            }
        }
        return null;
    }

    /** A special capsule is held. */
    public static boolean hasSpecialCapsule() {
        // The values 1 and 2 are tested separately, so at most one of the two capsule methods
        // returns true.
        return PlayerState.get().capsule == 2;
    }

    /** A normal capsule item is held. */
    public static boolean hasNormalCapsule() {
        return PlayerState.get().capsule == 1;
    }

    public static int centerX(Waypoint wp) {
        // Integer division truncates: x1 100 and x2 140 give 120, and x1 101 and x2 140 also give
        // 120.
        return (wp.x1 + wp.x2) / 2;
    }

    public static int centerY(Waypoint wp) {
        return (wp.y1 + wp.y2) / 2;
    }
}
