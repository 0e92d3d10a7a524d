/*
 * Reads live game state on each call: the first gate leading to a map, its center, the capsule
 * kind the player holds and whether a move may start.
 */
package app.settings2;

/**
 * The gates of the current map, the capsules that the player holds, and whether a step may be
 * sent now.
 */
public class AutoRules {
    public static Waypoint findWaypoint(int mapId) {
        for (Waypoint wp : GameState.gates) {
            if (wp.targetMapId == mapId) {
                // The first match wins; null when no gate leads there.
                return wp;
            }
        }
        return null;
    }

    public static int waypointX(Waypoint wp) {
        // Integer division truncates: minX 10 and maxX 15 give 12.
        return (wp.minX + wp.maxX) / 2;
    }

    public static int waypointY(Waypoint wp) {
        return (wp.minY + wp.maxY) / 2;
    }

    public static boolean hasNormalCapsule() {
        return PlayerState.getInstance().capsule == 1;
    }

    public static boolean hasSpecialCapsule() {
        return PlayerState.getInstance().capsule == 2;
    }

    /** No map load or map change is pending. */
    public static boolean canMove() {
        return !PlayerState.isLoadingMap && !PlayerState.isChangingMap;
    }
}
