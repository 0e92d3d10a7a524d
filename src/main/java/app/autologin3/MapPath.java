/*
 * Defines the leg record that link parsing creates and route search chains together. It holds two
 * map ids, a type code and extra int ids. Its toString is what appears when a route is printed one
 * leg per line.
 */
package app.autologin3;

// ════════════════════════════════════════════════════════════════════════════
// NEXTMAP — Đại diện cho 1 chặng di chuyển
// ════════════════════════════════════════════════════════════════════════════
/**
 * Các loại chặng: AutoWaypoint (0), NpcMenu (1), NpcPanel (2), Position (3),
 * Capsule (4)
 */
public class MapPath {

    /**
     * One leg of travel from map from to map to, with type choosing how it is made.
     */
    public static class NextMap {

        /**
         * The map the leg starts on. Route search matches it against the map being expanded and
         * follows it back when rebuilding a route.
         */
        public int from;
        /**
         * The map the leg arrives at. Route search records the leg under this id the first time
         * that map is reached.
         */
        public int to;
        /**
         * 0 = AutoWaypoint 1 = NpcMenu 2 = NpcPanel 3 = Position 4 = Capsule
         */
        public int type;
        /**
         * Extra values for the leg. Capsule legs hold the capsule's index in the destination list
         * at ids[0]. Legs read from the file hold the fields after the type.
         */
        public int[] ids;

        public NextMap(int from, int to, int type, int[] ids) {
            this.from = from;
            this.to = to;
            this.type = type;
            // A null ids becomes an empty array, so ids is never null and can be iterated
            // directly.
            this.ids = ids != null ? ids : new int[0];
        }

        @Override
        public String toString() {
            String typeName;
            // Types outside 0 to 4 print as Unknown instead of failing.
            switch (type) {
                case 0:
                    typeName = "AutoWaypoint";
                    break;
                case 1:
                    typeName = "NpcMenu";
                    break;
                case 2:
                    typeName = "NpcPanel";
                    break;
                case 3:
                    typeName = "Position";
                    break;
                case 4:
                    typeName = "Capsule";
                    break;
                default:
                    typeName = "Unknown";
                    break;
            }
            // Example: from 3, to 9, type 4 gives MapNext{3 -> 9, type=Capsule}.
            return "MapNext{" + from + " -> " + to + ", type=" + typeName + '}';
        }
    }
}
