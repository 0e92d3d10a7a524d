/*
 * Holds MapNext, a plain record of one map-to-map move: the source, the target, a numeric type
 * code and an array of ids.
 */
package app.settings;

public class MapNextHolder {

	// A transition from one map to another and the way it is taken
	public static class MapNext {
		public int from;
		public int to;
		public int type;
		public int[] ids;

		public MapNext(int from, int to, int type, int[] ids) {
			this.from = from;
			this.to = to;
			this.type = type;
			// A null array becomes empty, so ids is never null.
			this.ids = ids != null ? ids : new int[0];
		}

		@Override
		public String toString() {
			String typeName = "";
			// Type codes 0 to 4 get names and any other code prints "Unknown"; from 5, to 7 and
			// type 3 print "MapNext{5 -> 7, type=Position}".
			switch (this.type) {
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
