// Stand-in for the game client's menu (a vector with a title).
package app.settings2;

import java.util.Vector;

public class NamedList extends Vector<Object> {
    public final String title;

    public NamedList(String title) {
        this.title = title;
    }
}
