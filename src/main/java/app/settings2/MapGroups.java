/*
 * Finds the first record returned by MapData.readData("group") whose field 1 equals groupId and
 * returns that record's fields from index 2 on as ints. A record with fields [x, "30003", "5",
 * "7"] gives {5, 7}. An unknown group, or a record with no ids, gives an empty array.
 */
package app.settings2;

/**
 * Map ids of the xmap menu groups 30001..30010, from xmap/links.txt.
 */
public class MapGroups {
    public static int[] getMapIds(int groupId) {
        for (String[] f : MapData.readData("group")) {
            if (Integer.parseInt(f[1]) == groupId) {
                int[] ids = new int[f.length - 2];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = Integer.parseInt(f[i + 2]);
                }
                return ids;
            }
        }
        return new int[0];
    }
}
