// Stand-in for the game client's menu (a vector with a title).
package app.autologin8;

import java.util.Vector;

public class Menu extends Vector<Object> {
    public final String title;

    public Menu(String title) {
        this.title = title;
    }
}
