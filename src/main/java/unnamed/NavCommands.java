/*
 * Parses every "link" line of the xmap/links.txt resource into Command objects on the first call
 * to links(), then returns that same list on every later call. Each line loses any text from '#'
 * on and is split on whitespace. The fields give the from map, the destination, the type and,
 * after those, the args. ZoneHelper copies this list before it adds capsule links, so the cached
 * list stays as it was read.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The map links, read once from xmap/links.txt.
 */
public class NavCommands {

    /**
     * One link from map from to map mapId; type picks how it is taken (0 waypoint, 1 NPC menu,
     * 2 NPC panel, 3 position, 4 capsule), args carries its values.
     */
    public static class Command {
        public int from;
        public int mapId;
        public int type;
        public int[] args;

        public Command(int from, int mapId, int type, int[] args) {
            this.from = from;
            this.mapId = mapId;
            this.type = type;
            // A null args is stored as an empty array, so args is never null.
            this.args = args != null ? args : new int[0];
        }

        @Override
        public String toString() {
            String typeName;
            switch (type) {
                case 0: typeName = "AutoWaypoint"; break;
                case 1: typeName = "NpcMenu"; break;
                case 2: typeName = "NpcPanel"; break;
                case 3: typeName = "Position"; break;
                case 4: typeName = "Capsule"; break;
                default: typeName = "Unknown"; break;
            }
            // For from 5, mapId 21 and type 0 this gives "MapNext{5 -> 21, type=AutoWaypoint}",
            // the form the route printouts show.
            return "MapNext{" + from + " -> " + mapId + ", type=" + typeName + "}";
        }
    }

    private static List<Command> links;

    public static List<Command> links() {
        // The links are gathered in a local list and stored only after the whole file is read. A
        // failed read therefore leaves links null, and the next call reads the file again.
        if (links == null) {
            List<Command> read = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    NavCommands.class.getResourceAsStream("/xmap/links.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    int hash = line.indexOf('#');
                    // "link 5 21 0  # gate" becomes ["link", "5", "21", "0"]. A blank or
                    // comment-only line becomes [""] and is skipped by the next check.
                    String[] f = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                    if (!f[0].equals("link")) continue;
                    // A link line needs at least four fields. "link 0 1 3 300 400" gives args
                    // {300, 400}, and a field that is not an integer throws NumberFormatException
                    // out of links().
                    int[] args = new int[f.length - 4];
                    for (int i = 0; i < args.length; i++) args[i] = Integer.parseInt(f[i + 4]);
                    read.add(new Command(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), args));
                }
            } catch (IOException e) {
                // The IOException is rethrown unchecked with the resource name, so callers of
                // links() need no throws clause.
                throw new IllegalStateException("xmap/links.txt", e);
            }
            links = read;
        }
        return links;
    }
}
