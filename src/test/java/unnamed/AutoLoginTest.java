/*
 * Tests AutoLogin's state machine against game.session, NetworkManager and ServerList, advancing
 * it with World.frames. Every test starts with two servers listed and ready, and a test completes
 * a connection by setting connecting and connected itself. Results are read from the session's
 * recorded calls, Settings, the public state field and the messages, so the numeric states are
 * checked as values.
 */
package unnamed;

import main.game;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AutoLoginTest {
    @BeforeEach
    void setUp() {
        World.reset();
        ServerList.servers = new Object[]{"s1", "s2"};
        ServerList.ready = true;
    }

    /**
     * Puts the client in game as acc1 and connected, so there is nothing for it to do.
     */
    private void inGame() {
        game.currentScreen = new GameScreen();
        PlayerState.getLocalPlayer().name = "acc1";
        NetworkManager.getInstance().connected = true;
    }

    @Test
    void reconnectsAndLogsInAfterDisconnect() throws Exception {
        AutoLogin.username = "acc1";
        AutoLogin.password = "pw1";
        AutoLogin.serverIndex = 1;
        inGame();
        World.frames(20);
        // In game and connected, nothing is sent.
        assertTrue(game.session.sent.isEmpty());

        // A disconnect together with the login screen starts the cycle: the session is reset and
        // the account is written to Settings.
        NetworkManager.getInstance().disconnect();
        game.currentScreen = "login";
        World.frames(20);
        assertEquals("reset", game.session.sent.get(0));
        assertEquals("acc1", Settings.get("acc"));

        // Once the connection completes here, the login packet follows more than a second later.
        NetworkManager.getInstance().connecting = false;
        NetworkManager.getInstance().connected = true;
        World.frames(1100);
        assertEquals("sendPacket 3 null", game.session.sent.get(1));

        game.currentScreen = new GameScreen();
        World.frames(20);
        assertTrue(World.printed().contains("[Auto Login] Login thành công!"));
        // Reaching the game screen prints success and sends nothing more.
        assertEquals(2, game.session.sent.size());

        NetworkManager.getInstance().disconnect();
        game.currentScreen = "login";
        World.frames(20);
        // A later disconnect starts the cycle again, shown by a second reset.
        assertEquals("reset", game.session.sent.get(2));
    }

    @Test
    void storedCredentialsAndAnotherServerSwitchFirst() throws Exception {
        Settings.put("acc", "acc1");
        Settings.put("pass", "pw1");
        AutoLogin.serverIndex = 2;
        AutoLogin.setEnabled(true);
        World.frames(20);
        // serverIndex counts from 1, so server 2 of the list becomes index 1, written both to
        // svselect and to ServerList.selected.
        assertEquals(1, Settings.getInt("svselect"));
        assertEquals(1, ServerList.selected);
        assertEquals(8, AutoLogin.state);
        // After 1600 ms the state moves from 8 to 2, with only the session reset sent.
        World.frames(1600);
        assertEquals(2, AutoLogin.state);
        assertEquals("[reset]", game.session.sent.toString());
    }

    @Test
    void missingCredentialsStopWithMessage() throws Exception {
        AutoLogin.setEnabled(true);
        World.frames(20);
        // Enabled with no username or password, it shows a message and turns itself off.
        assertEquals("Auto Login: Thiếu thông tin đăng nhập!", game.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void serverOutOfRangeStopsWithMessage() throws Exception {
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.serverIndex = 3;
        AutoLogin.setEnabled(true);
        World.frames(20);
        // Server 3 is past the two listed servers.
        assertEquals("Lỗi: Server 3 không tồn tại!", game.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void waitsForTheServerList() throws Exception {
        ServerList.ready = false;
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        // Without a ready server list it stays in state 1 and sends nothing.
        assertEquals(1, AutoLogin.state);
        assertTrue(game.session.sent.isEmpty());
    }

    @Test
    void connectionLostBeforeSendFailsAndRetriesLater() throws Exception {
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        NetworkManager.getInstance().connecting = false;
        NetworkManager.getInstance().connected = true;
        World.frames(20);
        // Losing the connection before the login packet's delay ends counts as failure 1 and
        // leaves it in state 6 without sending the packet.
        NetworkManager.getInstance().connected = false;
        World.frames(20);
        assertEquals(6, AutoLogin.state);
        assertTrue(World.printed().contains("Login thất bại lần 1"));
        assertFalse(game.session.sent.contains("sendPacket 3 null"));
    }

    @Test
    void toggleSwitchesOffAndDisconnects() {
        inGame();
        // Turning it off with setEnabled leaves the connection up.
        AutoLogin.setEnabled(false);
        assertTrue(NetworkManager.getInstance().isConnected());
        AutoLogin.setEnabled(true);
        game.currentScreen = null;
        // toggle while enabled turns it off, disconnects and prints a chat line.
        AutoLogin.toggle();
        assertFalse(AutoLogin.isEnabled());
        assertFalse(NetworkManager.getInstance().isConnected());
        assertTrue(World.printed().contains("[chat] Auto Login: Tắt"));
        AutoLogin.toggle();
        assertTrue(AutoLogin.isEnabled());
        // Toggling back on restarts at state 1.
        assertEquals(1, AutoLogin.state);
    }

    @Test
    void clearsLeavesItIdleUntilReset() throws Exception {
        AutoLogin.clears();
        // After clears, ticks do nothing even with the state forced to 1, so no message is shown.
        AutoLogin.state = 1;
        World.frames(20);
        assertNull(game.lastMessage);
        AutoLogin.cinitclone();
        // cinitclone turns it back on.
        assertTrue(AutoLogin.isEnabled());
        assertEquals("", AutoLogin.username);
    }
}
