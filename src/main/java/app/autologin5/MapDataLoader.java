/*
 * Builds the link list that route search walks. load turns every link row of the bundled
 * xmap/links.txt into an h.MapNext.Waypoint. startLoad appends capsule links that leave the
 * current map and marks the data loaded. readData is the shared row reader, and MapGroups also
 * uses it for group rows.
 */
package app.autologin5;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Map data for one xmap run: init() reads the static links of xmap/links.txt, start() adds the
 * capsule links of the current map.
 */
public class MapDataLoader {
    public final Vector<h.MapNext.Waypoint> links = new Vector<>();
    private boolean loaded;

    public void load() {
        for (String[] f : readData("link")) {
            // A link row is the kind word, then three fields passed in order to the constructor,
            // then any number of args. startLoad passes those three as source map, destination map
            // and type. A row with exactly four fields gives an empty array.
            int[] args = new int[f.length - 4];
            for (int i = 0; i < args.length; i++) {
                args[i] = Integer.parseInt(f[i + 4]);
            }
            links.addElement(new h.MapNext.Waypoint(Integer.parseInt(f[1]), Integer.parseInt(f[2]),
                    Integer.parseInt(f[3]), args));
        }
    }

    /**
     * Adds a type-4 link to each capsule destination, args[0] being its index in the list, when the
     * xmap option for a capsule that the player holds is on.
     */
    public void startLoad() {
        if ((GameStartup.isNormalCapsule() && WaypointLookup.hasNormalCapsule())
                || (GameStartup.isSpecialCapsule() && WaypointLookup.hasSpecialCapsule())) {
            for (int i = 0; i < GameState.capsuleMaps.length; i++) {
                links.addElement(new h.MapNext.Waypoint(GameState.currentMap, GameState.capsuleMaps[i], 4, new int[]{i}));
            }
        }
        // loaded is set whether or not any capsule link was added.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** The lines of xmap/links.txt that start with kind, split on blanks. */
    static Vector<String[]> readData(String kind) {
        Vector<String[]> rows = new Vector<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MapDataLoader.class.getResourceAsStream("/xmap/links.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                int hash = line.indexOf('#');
                // Text from the first # on is dropped, and the rest is trimmed and split on runs
                // of whitespace. A blank or comment-only line becomes a single empty field, which
                // matches no kind.
                String[] f = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                if (f[0].equals(kind)) {
                    rows.addElement(f);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("xmap/links.txt", e);
        }
        return rows;
    }
}
