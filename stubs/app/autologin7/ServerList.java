// Stand-in for the game client's server list.
package app.autologin7;

public class ServerList {
    public static boolean loaded;
    public static Object[] servers;
    public static int selectedIndex;
}
