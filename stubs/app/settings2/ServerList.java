// Stand-in for the game client's server list.
package app.settings2;

public class ServerList {
    public static boolean loaded;
    public static Object[] servers;
    public static int selectedIndex;
}
