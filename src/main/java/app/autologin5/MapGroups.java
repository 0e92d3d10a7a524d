/*
 * Finds the group row of xmap/links.txt whose second field equals groupId and returns its
 * remaining fields as ints. The first match wins, and an unknown id gives an empty array.
 */
package app.autologin5;

/**
 * Map args of the xmap menu groups 30001..30010, from xmap/links.txt.
 */
public class MapGroups {
    public static int[] mapIdsOf(int groupId) {
        for (String[] f : MapDataLoader.readData("group")) {
            if (Integer.parseInt(f[1]) == groupId) {
                int[] args = new int[f.length - 2];
                for (int i = 0; i < args.length; i++) {
                    args[i] = Integer.parseInt(f[i + 2]);
                }
                return args;
            }
        }
        return new int[0];
    }
}
