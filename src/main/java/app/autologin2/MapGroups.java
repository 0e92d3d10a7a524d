/*
 * Looks up one menu group's map ids by scanning the "group" rows of xmap/links.txt again on every
 * call.
 */
package app.autologin2;

/**
 * Map params of the xmap menu groups 30001..30010, from xmap/links.txt.
 */
public class MapGroups {
    public static int[] getMapIds(int groupId) {
        for (String[] f : MapDataLoader.readData("group")) {
            if (Integer.parseInt(f[1]) == groupId) {
                // Example: "group 30001 5 6" gives {5, 6}. The first matching row wins, and an
                // unknown group gives an empty array.
                int[] params = new int[f.length - 2];
                for (int i = 0; i < params.length; i++) {
                    params[i] = Integer.parseInt(f[i + 2]);
                }
                return params;
            }
        }
        return new int[0];
    }
}
