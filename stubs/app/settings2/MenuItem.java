// Stand-in for the game client's menu item.
package app.settings2;

public class MenuItem {
    public final String caption;
    public final Object listener;
    public final int id;
    public final Object data;

    public MenuItem(String caption, int id, Object data) {
        this(caption, null, id, data);
    }

    public MenuItem(String caption, Object listener, int id, Object data) {
        this.caption = caption;
        this.listener = listener;
        this.id = id;
        this.data = data;
    }
}
