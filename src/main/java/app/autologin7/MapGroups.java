/*
 * Rereads the group rows of xmap/links.txt on every call and returns the numbers after the group
 * id of the first matching row, or an empty array when none matches.
 */
package app.autologin7;

/**
 * Map options of the xmap menu groups 30001..30010, from xmap/links.txt.
 */
public class MapGroups {
    public static int[] get(int groupId) {
        for (String[] f : MapData.readData("group")) {
            if (Integer.parseInt(f[1]) == groupId) {
                int[] options = new int[f.length - 2];
                for (int i = 0; i < options.length; i++) {
                    options[i] = Integer.parseInt(f[i + 2]);
                }
                return options;
            }
        }
        return new int[0];
    }
}
