// Stand-in for the game client's view refresh.
package app.autologin4;

public class MenuRefresher {
    public static void refresh() {
        System.out.println("[client] refresh");
    }
}
