// Stand-in for the game client's server list.
package unnamed;

public class ServerList {
    public static boolean ready;
    public static Object[] servers;
    public static int selected;
}
