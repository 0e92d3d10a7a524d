/*
 * Finds the group row of xmap/links.txt whose second field equals groupId and returns its
 * remaining fields as ints. The first match wins, and an unknown id gives an empty array.
 */
package app.autologin4;

/**
 * Map linkIds of the xmap menu groups 30001..30010, from xmap/links.txt.
 */
public class MapGroups {
    public static int[] getGroup(int groupId) {
        for (String[] f : MapDataLoader.readData("group")) {
            if (Integer.parseInt(f[1]) == groupId) {
                int[] linkIds = new int[f.length - 2];
                for (int i = 0; i < linkIds.length; i++) {
                    linkIds[i] = Integer.parseInt(f[i + 2]);
                }
                return linkIds;
            }
        }
        return new int[0];
    }
}
