// Stand-in for the game client's menu item.
package unnamed;

public class MenuItem {
    public final String caption;
    public final int id;
    public final Object data;

    public MenuItem(String caption, int id, Object data) {
        this.caption = caption;
        this.id = id;
        this.data = data;
    }
}
