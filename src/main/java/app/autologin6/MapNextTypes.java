/*
 * Defines Waypoint, a plain record for a link from one map id to another, with a numeric type code
 * and a target id array.
 */
package app.autologin6;

/**
 * Khai báo các class cần thiết
 */
public class MapNextTypes {
    /**
     * Đường chuyển từ map này sang map khác
     */
    public static class Waypoint {
        public int fromId;
        public int toId;
        public int type;
        public int[] targetIds;

        public Waypoint(int fromId, int toId, int type, int[] targetIds) {
            this.fromId = fromId;
            this.toId = toId;
            this.type = type;
            // A null target array becomes empty, so callers can iterate without a null check.
            this.targetIds = targetIds != null ? targetIds : new int[0];
        }

        /**
         * Type codes 0 to 4 map to labels and anything else prints Unknown; for example,
         * Waypoint(5, 7, 1, null) gives "MapNext{5 -> 7, type=NpcMenu}".
         */
        @Override
        public String toString() {
            String typeStr;
            switch (type) {
                case 0: typeStr = "AutoWaypoint"; break;
                case 1: typeStr = "NpcMenu"; break;
                case 2: typeStr = "NpcPanel"; break;
                case 3: typeStr = "Position"; break;
                case 4: typeStr = "Capsule"; break;
                default: typeStr = "Unknown"; break;
            }
            return "MapNext{" + fromId + " -> " + toId + ", type=" + typeStr + "}";
        }
    }
}
