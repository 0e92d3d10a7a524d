// Stand-in for the game client's packet sender.
package app.settings2;

import java.util.ArrayList;
import java.util.List;

public class ActionSender {
    private static final ActionSender INSTANCE = new ActionSender();
    public static final List<String> sent = new ArrayList<>();

    public static ActionSender getInstance() {
        return INSTANCE;
    }

    private void record(String line) {
        System.out.println("[send] " + line);
        sent.add(line);
    }

    public void reviveWithGem() { record("autoHeal"); }

    public void reviveNearest() { record("statusRequest"); }

    public void requestChangeZone(int zone) { record("zoneChange " + zone); }

    public void sendPlayerMove() {
        PlayerState acc = PlayerState.getInstance();
        record("move " + acc.x + " " + acc.y);
    }

    public void openNpcMenu(int npcId) { record("npcTarget " + npcId); }

    public void confirmMenu(short npcId, byte option) { record("npcOption " + npcId + " " + option); }

    public void requestChangeMap() { record("mapRequest"); }

    public void selectCapsuleMap(int index) { record("capsuleUse " + index); }

    public void returnHome() { record("offlineMapRequest"); }
}
