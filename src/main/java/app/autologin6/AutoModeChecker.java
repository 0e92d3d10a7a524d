/*
 * Static helpers over GameState.gates and CurrentAccount that PathWalker and MapData use. They
 * find the first gate leading to a map, give a gate's midpoint as the teleport point, report which
 * capsule value the player has, and check that no map load or change is pending.
 */
package app.autologin6;

/**
 * The gates of the current map, the capsules that the player holds, and whether a step may be
 * sent now.
 */
public class AutoModeChecker {
    public static Waypoint findWaypoint(int mapId) {
        for (Waypoint wp : GameState.gates) {
            if (wp.targetMapId == mapId) {
                return wp;
            }
        }
        return null;
    }

    public static int getTeleportX(Waypoint wp) {
        // Integer division rounds down: x1 10 and x2 15 give 12.
        return (wp.x1 + wp.x2) / 2;
    }

    public static int getTeleportY(Waypoint wp) {
        return (wp.y1 + wp.y2) / 2;
    }

    public static boolean hasNormalCapsule() {
        // A capsule value of 1 counts as normal and 2 as special; any other value counts as
        // neither.
        return CurrentAccount.getInstance().capsule == 1;
    }

    public static boolean hasSpecialCapsule() {
        return CurrentAccount.getInstance().capsule == 2;
    }

    /** No map load or map change is pending. */
    public static boolean isReady() {
        return !CurrentAccount.isLoadingMap && !CurrentAccount.isChangingMap;
    }
}
