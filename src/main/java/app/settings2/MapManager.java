/*
 * Keeps the shared MapData in a static field and searches its links breadth first. findPath walks
 * the result back into a NamedList, and formatPath turns such a list into text. data must be set
 * before findPath is called, because findPath reads data.links for every map it takes from the
 * queue.
 */
package app.settings2;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the map data of the current xmap run and finds routes over it.
 */
public class MapManager {
    public static MapData data;

    /**
     * Shortest route by number of links, breadth first, as MapNext in walking order; empty when
     * from equals to, null when there is none.
     */
    public static NamedList findPath(int fromMapId, int toMapId) {
        Map<Integer, MapNavigation.MapNext> reachedBy = new HashMap<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // The start is entered with a null link. This keeps it from being queued again, and it
        // also ends the walk back when a route is rebuilt.
        reachedBy.put(fromMapId, null);
        queue.add(fromMapId);
        while (!queue.isEmpty()) {
            int mapId = queue.poll();
            if (mapId == toMapId) {
                NamedList path = new NamedList("Xmap");
                // Follows each link back through its from map and inserts it at the front, so a
                // route 3→5→8 comes out as [3→5, 5→8].
                for (MapNavigation.MapNext nx = reachedBy.get(mapId); nx != null; nx = reachedBy.get(nx.from)) {
                    path.insertElementAt(nx, 0);
                }
                return path;
            }
            for (MapNavigation.MapNext nx : data.links) {
                // Only the first link that reaches a map is kept. Maps leave the queue in order of
                // distance, so that link lies on a route with the fewest links, and ties go to the
                // earlier entry in data.links.
                if (nx.from == mapId && !reachedBy.containsKey(nx.to)) {
                    reachedBy.put(nx.to, nx);
                    queue.add(nx.to);
                }
            }
        }
        return null;
    }

    /**
     * Puts each element's toString on its own line, with a trailing newline; an empty path gives
     * an empty string.
     */
    public static String formatPath(NamedList path) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            sb.append(path.elementAt(i)).append('\n');
        }
        return sb.toString();
    }
}
