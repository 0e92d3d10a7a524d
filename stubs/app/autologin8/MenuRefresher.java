// Stand-in for the game client's view refresh.
package app.autologin8;

public class MenuRefresher {
    public static int calls;

    public static void refresh() {
        calls++;
        System.out.println("[client] refresh");
    }
}
