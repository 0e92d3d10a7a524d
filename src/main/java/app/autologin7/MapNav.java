/*
 * Holds MapNext, a plain record of one hop from one map id to another with the kind of transition
 * it uses. It has no logic beyond a readable toString.
 */
package app.autologin7;

public class MapNav {


    public static class MapNext {
        public int fromMapId;
        public int toMapId;
        public int type; // 0 = AutoWaypoint, 1 = NpcMenu, 2 = NpcPanel, 3 = Position, 4 = Capsule
        /**
         * Never null after construction: a null argument is replaced with an empty array, so
         * callers can read its length without a check.
         */
        public int[] options;

        public MapNext(int fromMapId, int toMapId, int type, int[] options) {
            this.fromMapId = fromMapId;
            this.toMapId = toMapId;
            this.type = type;
            this.options = options != null ? options : new int[0];
        }

        @Override
        public String toString() {
            String typeName = "";
            switch (type) {
                case 0: typeName = "AutoWaypoint"; break;
                case 1: typeName = "NpcMenu"; break;
                case 2: typeName = "NpcPanel"; break;
                case 3: typeName = "Position"; break;
                case 4: typeName = "Capsule"; break;
                // Type values outside 0-4 print as Unknown instead of failing.
                default: typeName = "Unknown"; break;
            }
            return "MapNext{" + fromMapId + " -> " + toMapId + ", type=" + typeName + "}";
        }
    }

}
