// Stand-in for the game client's menu (a vector with a title).
package app.autologin5;

import java.util.Vector;

public class MenuForm extends Vector<Object> {
    public final String title;

    public MenuForm(String title) {
        this.title = title;
    }
}
