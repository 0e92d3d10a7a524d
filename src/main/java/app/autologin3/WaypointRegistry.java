package app.autologin3;

/**
 * The gates of the current map, the capsules that the player holds, and whether a step may be
 * sent now.
 */
public class WaypointRegistry {
    public static Waypoint findByMap(int mapId) {
        for (Waypoint wp : GameState.gates) {
            if (wp.targetMapId == mapId) {
                return wp;
            }
        }
        return null;
    }

    public static int centerX(Waypoint wp) {
        return (wp.minX + wp.maxX) / 2;
    }

    public static int centerY(Waypoint wp) {
        return (wp.minY + wp.maxY) / 2;
    }

    public static boolean hasNormalCapsule() {
        return AccountManager.instance().capsule == 1;
    }

    public static boolean hasSpecialCapsule() {
        return AccountManager.instance().capsule == 2;
    }

    /** No map load or map change is pending. */
    public static boolean isReady() {
        return !AccountManager.isLoadingMap && !AccountManager.isChangingMap;
    }
}
