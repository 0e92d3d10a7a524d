/*
 * Rereads the group rows of xmap/links.txt on every call and returns the numbers after the group
 * id of the first matching row, or an empty array when none matches.
 */
package app.autologin8;

/**
 * Map targets of the xmap menu groups 30001..30010, from xmap/links.txt.
 */
public class MapGroups {
    public static int[] mapIdsOf(int groupId) {
        for (String[] f : MapDataLoader.readData("group")) {
            if (Integer.parseInt(f[1]) == groupId) {
                int[] targets = new int[f.length - 2];
                for (int i = 0; i < targets.length; i++) {
                    targets[i] = Integer.parseInt(f[i + 2]);
                }
                return targets;
            }
        }
        return new int[0];
    }
}
