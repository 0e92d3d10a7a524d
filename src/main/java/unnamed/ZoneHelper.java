/*
 * Steps through a list of NavCommands.Command on each update. It compares the player's map with
 * the current step and then advances, resends or plans again. targetMapId -1 means idle, and a
 * null path means a new plan on the next update, so goTo, death and leaving the route only need to
 * clear path. sentAt 0 means the current step has not been sent yet.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The route walker that go back uses: goTo plans the shortest path from the current map, and
 * update, called every frame, walks it one link at a time through MapNavigator.
 */
public class ZoneHelper {
    /** A step whose map is not left within this time is sent again. */
    static long stepTimeout = 7000;

    /**
     * The value -1 marks that no walk is under way; isBusy and update test for it.
     */
    private static int targetMapId = -1;
    private static List<NavCommands.Command> path;
    private static int step;
    private static long sentAt;

    public static void goTo(int mapId) {
        targetMapId = mapId;
        // Clearing the path makes the next update plan from the map the player is on at that
        // moment, even if a walk was already under way.
        path = null;
        System.out.println("[xmap][info] Đi đến map " + mapId);
    }

    /** True from goTo until arrival, no path or stop. */
    public static boolean isBusy() {
        return targetMapId != -1;
    }

    public static void stop() {
        targetMapId = -1;
        path = null;
    }

    public static void update() {
        if (targetMapId == -1) return;
        // While down nothing is sent; after revival the walk is planned again from where the
        // player is.
        if (PlayerState.get().stateCode == 14 || PlayerState.get().hp <= 0) {
            path = null;
            return;
        }
        if (path == null) {
            // Plans from the current map, not from where an earlier path began, and step and
            // sentAt restart with the new path.
            path = findPath(GameState.mapId, targetMapId);
            step = 0;
            sentAt = 0;
            if (path == null) {
                System.out.println("[xmap][err] Không tìm thấy đường đi!");
                stop();
                return;
            }
            // The navigator is reset whenever a new path starts, so nothing left from an earlier
            // walk carries into its first step.
            MapNavigator.resetState();
        }
        // This is also true at once for an empty path, which findPath returns when the player
        // already stands on the target map.
        if (step >= path.size()) {
            System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
            stop();
            return;
        }
        NavCommands.Command cmd = path.get(step);
        long now = System.currentTimeMillis();
        // Arrival is detected by map id alone. sentAt goes back to 0 so the next link is sent on
        // the following update without waiting.
        if (GameState.mapId == cmd.mapId) {
            step++;
            sentAt = 0;
            MapNavigator.resetState();
        } else if (GameState.mapId == cmd.from) {
            // Sends a step the first time and then again only after the timeout. With the default
            // 7000, a step sent at t=1000 is sent again on the first update after t=8000.
            if (sentAt == 0 || now - sentAt > stepTimeout) {
                MapNavigator.navigate(cmd);
                sentAt = now;
            }
        } else {
            // Off the path: plan again from the current map.
            path = null;
        }
    }

    /**
     * Fewest links, breadth first; empty when already there, null when there is no path. With a
     * capsule held, the current map also links to each capsule destination (args[0] its index).
     */
    static List<NavCommands.Command> findPath(int from, int to) {
        // Copies the cached links so that the capsule links added here never reach the list
        // NavCommands keeps.
        List<NavCommands.Command> links = new ArrayList<>(NavCommands.links());
        // Capsule links start at GameState.mapId. With capsuleMaps {7, 31}, two type 4 links are
        // added: args {0} to map 7 and args {1} to map 31.
        if (WaypointFinder.hasSpecialCapsule() || WaypointFinder.hasNormalCapsule()) {
            for (int i = 0; i < GameState.capsuleMaps.length; i++) {
                links.add(new NavCommands.Command(GameState.mapId, GameState.capsuleMaps[i], 4, new int[]{i}));
            }
        }
        Map<Integer, NavCommands.Command> reachedBy = new HashMap<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // The null entry marks the start as reached and stops the walk back below.
        reachedBy.put(from, null);
        queue.add(from);
        while (!queue.isEmpty()) {
            int mapId = queue.poll();
            if (mapId == to) {
                List<NavCommands.Command> found = new ArrayList<>();
                // Walks back through each link's from map and inserts at the front, so the links
                // come out in walking order.
                for (NavCommands.Command c = reachedBy.get(mapId); c != null; c = reachedBy.get(c.from)) {
                    found.add(0, c);
                }
                return found;
            }
            for (NavCommands.Command c : links) {
                // The first discovery wins, so each map is queued once and its kept link lies on a
                // fewest-link route. Ties favour file order, and capsule links come after the file
                // links.
                if (c.from == mapId && !reachedBy.containsKey(c.mapId)) {
                    reachedBy.put(c.mapId, c);
                    queue.add(c.mapId);
                }
            }
        }
        return null;
    }
}
