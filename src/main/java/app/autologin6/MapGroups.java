/*
 * Finds the group row of xmap/links.txt whose second field equals groupId and returns its
 * remaining fields as ints. XmapController lists these as map ids. The first match wins, and an
 * unknown id gives an empty array.
 */
package app.autologin6;

/**
 * Map targetIds of the xmap menu groups 30001..30010, from xmap/links.txt.
 */
public class MapGroups {
    public static int[] getGroup(int groupId) {
        for (String[] f : MapData.readData("group")) {
            if (Integer.parseInt(f[1]) == groupId) {
                int[] targetIds = new int[f.length - 2];
                for (int i = 0; i < targetIds.length; i++) {
                    targetIds[i] = Integer.parseInt(f[i + 2]);
                }
                return targetIds;
            }
        }
        return new int[0];
    }
}
