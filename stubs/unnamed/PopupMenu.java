// Stand-in for the game client's popup menu (a vector with a title).
package unnamed;

import java.util.Vector;

public class PopupMenu extends Vector<Object> {
    public final String title;

    public PopupMenu(String title) {
        this.title = title;
    }
}
