/*
 * Holds one directed link from one map to another, with a numeric kind and its int arguments, and
 * prints it as a one-line MapNext summary that names the kind, or "Unknown" outside 0 to 4.
 */
package h;

public class MapNext {
	
	public static class Waypoint {
		public int from;
		public int to;
	public int type; 
	public int[] args; 

	public Waypoint(int from, int to, int type, int[] args) {
		this.from = from;
		this.to = to;
		this.type = type;
		// A null args becomes an empty array, so args is never null and its length can be read
		// directly.
		this.args = args != null ? args : new int[0];
	}
	@Override
	public String toString() {
		String typeName = "";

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

		return "MapNext{" + from + " -> " + to + ", type=" + typeName + "}";
	}
	}
}
