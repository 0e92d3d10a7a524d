/*
 * Finds the fewest-link route between two maps over the links of the shared mapData and renders a
 * route as text, one link per line.
 */
package app.autologin7;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the map data of the current xmap run and finds routes over it.
 */
public class MapDataManager {
    public static MapData mapData;

    /**
     * Shortest route by number of links, breadth first, as MapNext in walking order; empty when
     * from equals to, null when there is none.
     */
    public static MenuList findPath(int fromMapId, int toMapId) {
        Map<Integer, MapNav.MapNext> reachedBy = new HashMap<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // Mapping the start to null marks it as seen and stops the walk back.
        reachedBy.put(fromMapId, null);
        queue.add(fromMapId);
        while (!queue.isEmpty()) {
            int mapId = queue.poll();
            if (mapId == toMapId) {
                MenuList path = new MenuList("Xmap");
                // Example: links 1 to 2 and 2 to 3, search 1 to 3: walking back yields 2 to 3 then
                // 1 to 2, each inserted at the front.
                for (MapNav.MapNext nx = reachedBy.get(mapId); nx != null; nx = reachedBy.get(nx.fromMapId)) {
                    path.insertElementAt(nx, 0);
                }
                return path;
            }
            for (MapNav.MapNext nx : mapData.links) {
                if (nx.fromMapId == mapId && !reachedBy.containsKey(nx.toMapId)) {
                    reachedBy.put(nx.toMapId, nx);
                    queue.add(nx.toMapId);
                }
            }
        }
        return null;
    }

    /**
     * Pass a non-null route; findPath returns null when no route exists.
     */
    public static String formatPath(MenuList path) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < path.size(); i++) {
            sb.append(path.elementAt(i)).append('\n');
        }
        return sb.toString();
    }
}
