/*
 * Tests the AutoLogin state machine in autologin4. World.frames ticks it, while the test switches
 * the screen and the NetworkManager flags by hand. Sent actions are recorded in
 * GameClient.actions.sent, and progress is read from the number in AutoLogin.state. setUp supplies
 * a loaded list of two servers, so server indexes 1 and 2 are valid and 3 is not.
 */
package app.autologin4;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AutoLoginTest {
    @BeforeEach
    void setUp() {
        World.reset();
        ServerList.serverNames = new Object[]{"s1", "s2"};
        ServerList.loaded = true;
    }

    /**
     * A MapList screen, a named player and a live connection together count as in game, so no
     * action is taken.
     */
    private void inGame() {
        app.autologin4.main.GameClient.screen = new MapList();
        PlayerState.current().name = "acc1";
        NetworkManager.getInstance().connected = true;
    }

    @Test
    void reconnectsAndLogsInAfterDisconnect() throws Exception {
        AutoLogin.username = "acc1";
        AutoLogin.password = "pw1";
        AutoLogin.serverIndex = 1;
        inGame();
        World.frames(20);
        assertTrue(app.autologin4.main.GameClient.actions.sent.isEmpty());

        // Losing the connection on the login screen starts a retry: refresh is sent and the
        // username is written under acc.
        NetworkManager.getInstance().close();
        app.autologin4.main.GameClient.screen = "login";
        World.frames(20);
        assertEquals("refresh", app.autologin4.main.GameClient.actions.sent.get(0));
        assertEquals("acc1", ConfigReader.get("acc"));

        // The test completes the connection itself. More than a second later the login packet,
        // recorded as send 3 null, follows.
        NetworkManager.getInstance().connecting = false;
        NetworkManager.getInstance().connected = true;
        World.frames(1100);
        assertEquals("send 3 null", app.autologin4.main.GameClient.actions.sent.get(1));

        // Back in game, success is logged and no further action is sent, which leaves two entries.
        app.autologin4.main.GameClient.screen = new MapList();
        World.frames(20);
        assertTrue(World.printed().contains("[Auto Login] Login thành công!"));
        assertEquals(2, app.autologin4.main.GameClient.actions.sent.size());

        // A later disconnect sends refresh again, so the machine re-arms after a success.
        NetworkManager.getInstance().close();
        app.autologin4.main.GameClient.screen = "login";
        World.frames(20);
        assertEquals("refresh", app.autologin4.main.GameClient.actions.sent.get(2));
    }

    @Test
    void storedCredentialsAndAnotherServerSwitchFirst() throws Exception {
        ConfigReader.put("acc", "acc1");
        ConfigReader.put("pass", "pw1");
        // With username and password empty, the stored acc and pass are used. Server indexes count
        // from 1, so 2 becomes svselect 1 and selection 1.
        AutoLogin.serverIndex = 2;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, ConfigReader.getInt("svselect"));
        assertEquals(1, ServerList.selected);
        // State 8 holds while the server switch settles. 1600 ms later the machine is in state 2
        // and has sent only refresh.
        assertEquals(8, AutoLogin.state);
        World.frames(1600);
        assertEquals(2, AutoLogin.state);
        assertEquals("[refresh]", app.autologin4.main.GameClient.actions.sent.toString());
    }

    @Test
    void missingCredentialsStopWithMessage() throws Exception {
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Auto Login: Thiếu thông tin đăng nhập!", app.autologin4.main.GameClient.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void serverOutOfRangeStopsWithMessage() throws Exception {
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        // 3 is beyond the two servers, so the machine stops with a message and disables itself.
        AutoLogin.serverIndex = 3;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Lỗi: Server 3 không tồn tại!", app.autologin4.main.GameClient.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void waitsForTheServerList() throws Exception {
        ServerList.loaded = false;
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        // Until the server list is loaded it stays in state 1 and sends nothing.
        assertEquals(1, AutoLogin.state);
        assertTrue(app.autologin4.main.GameClient.actions.sent.isEmpty());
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
        // Dropping the connection before the login packet goes out moves to state 6 and counts
        // failure 1.
        NetworkManager.getInstance().connected = false;
        World.frames(20);
        assertEquals(6, AutoLogin.state);
        assertTrue(World.printed().contains("Login thất bại lần 1"));
        assertFalse(app.autologin4.main.GameClient.actions.sent.contains("send 3 null"));
    }

    @Test
    void settingsToggleSwitchesOffAndDisconnects() {
        inGame();
        // setEnabled(false) on its own leaves the connection up. Only command 20202 both disables
        // auto login and disconnects.
        AutoLogin.setEnabled(false);
        assertTrue(NetworkManager.getInstance().isConnected());
        AutoLogin.setEnabled(true);
        app.autologin4.main.GameClient.screen = null;
        NetworkManager.getInstance().connected = true;
        GameSettingsMenu.handleCommand(20202, null);
        assertFalse(AutoLogin.isEnabled());
        assertFalse(NetworkManager.getInstance().isConnected());
        assertEquals("Auto Login: TAT", World.shown(1).caption);
        GameSettingsMenu.handleCommand(20202, null);
        // Toggling again re-enables it and restarts from state 1.
        assertTrue(AutoLogin.isEnabled());
        assertEquals(1, AutoLogin.state);
    }

    @Test
    void clearsLeavesItIdleUntilReset() throws Exception {
        // After clears, even state 1 produces no message on tick. cinitclone brings back the
        // enabled default and an empty username.
        AutoLogin.clears();
        AutoLogin.state = 1;
        World.frames(20);
        assertNull(app.autologin4.main.GameClient.lastMessage);
        AutoLogin.cinitclone();
        assertTrue(AutoLogin.isEnabled());
        assertEquals("", AutoLogin.username);
    }
}
