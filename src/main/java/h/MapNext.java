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
		this.args = args != null ? args : new int[0];
	}
	@Override
	public String toString() {
		String mt = "";

		switch (type) {
			case 0:
				mt = "AutoWaypoint";
				break;
			case 1:
				mt = "NpcMenu";
				break;
			case 2:
				mt = "NpcPanel";
				break;
			case 3:
				mt = "Position";
				break;
			case 4:
				mt = "Capsule";
				break;
			default:
				mt = "Unknown";
				break;
		}

		return "MapNext{" + from + " -> " + to + ", type=" + mt + "}";
	}
	}
}
