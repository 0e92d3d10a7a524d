/*
 * Defines one link between maps: from and to map ids, a type code and extra int params. Parsing
 * creates it, route search chains it, and its toString prints it.
 */
package app.autologin2;

public class MapPath {
    public static class NavRequest {
        public int fromId;
        public int toId;
        public int type;
        public int[] params;

        public NavRequest(int fromId, int toId, int type, int[] params) {
            this.fromId = fromId;
            this.toId = toId;
            this.type = type;
            // A null params becomes an empty array, so readers can check its length without a null
            // test.
            this.params = params != null ? params : new int[0];
        }

        @Override
        public String toString() {
            String typeStr = "";
            // Types outside 0 to 4 print as Unknown. Example: from 3, to 9, type 4 prints
            // MapNext{3 -> 9, type=Capsule}.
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
