/*
 * Holds MapNext, a plain record of one route step between two maps: source and target ids, a
 * numeric step type, and an id list.
 */
package app.settings2;

public class MapNavigation {

    public static class MapNext {
        public int from;
        public int to;
        public int type;
        /**
         * A null argument becomes an empty array, so callers can iterate without checking.
         */
        public int[] ids;

        public MapNext(int from, int to, int type, int[] ids) {
            this.from = from;
            this.to = to;
            this.type = type;
            this.ids = (ids != null) ? ids : new int[0];
        }

        @Override
        public String toString() {
            String typeName;
            // Codes 0 to 4 have names; any other value prints as "Unknown".
            switch (type) {
                case 0: typeName = "AutoWaypoint"; break;
                case 1: typeName = "NpcMenu"; break;
                case 2: typeName = "NpcPanel"; break;
                case 3: typeName = "Position"; break;
                case 4: typeName = "Capsule"; break;
                default: typeName = "Unknown"; break;
            }
            return "MapNext{" + from + " -> " + to + ", type=" + typeName + "}";
        }
    }
}
