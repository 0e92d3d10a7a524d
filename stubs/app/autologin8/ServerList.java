// Stand-in for the game client's server list.
package app.autologin8;

public class ServerList {
    public static boolean hasServers;
    public static Object[] servers;
    public static int selectedIndex;
}
