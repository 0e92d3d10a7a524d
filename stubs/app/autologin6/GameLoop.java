// Stand-in for the game client's view refresh.
package app.autologin6;

public class GameLoop {
    public static int calls;

    public static void reset() {
        calls++;
        System.out.println("[client] refresh");
    }
}
