// Stand-in for the game client's server list.
package app.autologin4;

public class ServerList {
    public static boolean loaded;
    public static Object[] serverNames;
    public static int selected;
}
