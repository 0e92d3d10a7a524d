// Stand-in for the game client's class registry.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class Static {
    public static final List<Integer> registered = new ArrayList<>();

    public static void regClass(int id) {
        registered.add(id);
    }
}
