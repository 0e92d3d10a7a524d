/*
 * Reads live game state on each call: the first gate leading to a map, its center, the capsule
 * kind the player holds and the pending-move flags.
 */
package app.autologin7;

/**
 * The gates of the current map, the capsules that the player holds, and whether a step may be
 * sent now.
 */
public class WaypointRegistry {
    public static Waypoint findByMapId(int mapId) {
        for (Waypoint wp : GameState.gates) {
            if (wp.targetMapId == mapId) {
                // The first match wins; null when no gate leads there.
                return wp;
            }
        }
        return null;
    }

    public static int centerX(Waypoint wp) {
        // Integer division truncates: x1 10 and x2 15 give 12.
        return (wp.x1 + wp.x2) / 2;
    }

    public static int centerY(Waypoint wp) {
        return (wp.y1 + wp.y2) / 2;
    }

    public static boolean hasNormalCapsule() {
        return PlayerState.get().capsule == 1;
    }

    public static boolean hasSpecialCapsule() {
        return PlayerState.get().capsule == 2;
    }

    /** No map load or map change is pending. */
    public static boolean isReady() {
        return !PlayerState.loadingMap && !PlayerState.changingMap;
    }
}
