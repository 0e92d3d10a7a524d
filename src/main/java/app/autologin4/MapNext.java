/*
 * Describes a single transition from one map to another, with a type code that says how the move
 * is made and the link ids it uses.
 */
package app.autologin4;

public class MapNext {
   public static class Target {
      public int fromMap;
      public int toMap;
      public int type; // 0 = AutoWaypoint, 1 = NpcMenu, 2 = NpcPanel, 3 = Position, 4 = Capsule
      public int[] linkIds;

      public Target(int fromMap, int toMap, int type, int[] linkIds) {
         this.fromMap = fromMap;
         this.toMap = toMap;
         this.type = type;
         // Replaces a null array with an empty one, so code that reads linkIds never has to check
         // for null.
         this.linkIds = linkIds != null ? linkIds : new int[0];
      }

      @Override
      public String toString() {
         // Any type code outside 0 to 4 prints as "Unknown".
         String typeStr = "";
         switch (type) {
            case 0: typeStr = "AutoWaypoint"; break;
            case 1: typeStr = "NpcMenu"; break;
            case 2: typeStr = "NpcPanel"; break;
            case 3: typeStr = "Position"; break;
            case 4: typeStr = "Capsule"; break;
            default: typeStr = "Unknown";
         }
         return "MapNext{" + fromMap + " -> " + toMap + ", type=" + typeStr + "}";
      }
   }
}
