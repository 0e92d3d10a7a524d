// Stand-in for the game client's server list.
package app.autologin6;

public class ServerList {
    public static boolean hasServers;
    public static Object[] servers;
    public static int selectedIndex;
}
