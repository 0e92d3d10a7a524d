/*
 * Holds one map-to-map transition: source and destination ids, a numeric kind of transition and an
 * id array. Its only behaviour is a readable toString.
 */
package app.autologin8;

public class MapNextHolder {
	public static  class MapNext {
		    public int from;
		    public int to;
		    public int type;
		    public int[] targets;

		    public MapNext(int from, int to, int type, int[] targets) {
		        this.from = from;
		        this.to = to;
		        this.type = type;
		        // A null targets array becomes empty, so readers never see null.
		        this.targets = targets != null ? targets : new int[0];
		    }

		    @Override
		    public String toString() {
		        String typeName;
		        // Only codes 0 to 4 have names, and any other code prints as Unknown.
		        switch (type) {
		            case 0: typeName = "AutoWaypoint"; break;
		            case 1: typeName = "NpcMenu"; break;
		            case 2: typeName = "NpcPanel"; break;
		            case 3: typeName = "Position"; break;
		            case 4: typeName = "Capsule"; break;
		            default: typeName = "Unknown";
		        }
		        return "MapNext{" + from + " -> " + to + ", type=" + typeName + "}";
		    }
		}
}
