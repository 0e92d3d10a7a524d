// Stand-in for the game client's menu (a vector with a title).
package app.settings;

import java.util.Vector;

public class MenuList extends Vector<Object> {
    public final String title;

    public MenuList(String title) {
        this.title = title;
    }
}
