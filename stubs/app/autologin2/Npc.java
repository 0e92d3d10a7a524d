// Stand-in for the game client's NPC on the map.
package app.autologin2;

public class Npc {
    public final NpcInfo npcInfo = new NpcInfo();

    public static class NpcInfo {
        public int id;
    }

    public Npc(int id) {
        npcInfo.id = id;
    }
}
