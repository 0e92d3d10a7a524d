/*
 * Holds a link between two map ids, with a numeric type that toString names and an id list, and
 * prints it in a short readable form.
 */
package app.autologin;

public class MapNextModel {
	public static class MapNext {
		public int fromId, toId;
		public int type;
		public int[] ids;

		public MapNext(int fromId, int toId, int type, int[] ids) {
			this.fromId = fromId;
			this.toId = toId;
			this.type = type;
			// A null list becomes an empty array, so ids never needs a null check.
			this.ids = ids != null ? ids : new int[0];
		}

		@Override
		public String toString() {
			String t = "";
			switch (type) {
				case 0:
					t = "AutoWaypoint";
					break;
				case 1:
					t = "NpcMenu";
					break;
				case 2:
					t = "NpcPanel";
					break;
				case 3:
					t = "Position";
					break;
				case 4:
					t = "Capsule";
					break;
				default:
					t = "Unknown";
					break;
			}
			return "MapNext{" + fromId + " -> " + toId + ", type=" + t + "}";
		}
	}

}
