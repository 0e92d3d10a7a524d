/*
 * Drives AutoLogin through World.frames and checks its login cycle, its early stops and its
 * settings toggle. The checks read packets in GameClient.network.sent, RecordStore values, state
 * numbers, and printed or shown messages. setUp loads two servers, so server indexes 1 and 2 exist
 * and 3 does not.
 */
package app.autologin;

import app.autologin.main.GameClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AutoLoginTest {
    @BeforeEach
    void setUp() {
        World.reset();
        ServerList.servers = new Object[]{"s1", "s2"};
        ServerList.loaded = true;
    }

    /**
     * Sets up the in-game condition: a GameScreen, a username and a live connection. In this
     * condition AutoLogin sends nothing.
     */
    private void inGame() {
        GameClient.screen = new GameScreen();
        PlayerState.current().username = "acc1";
        NetworkManager.get().connected = true;
    }

    @Test
    void reconnectsAndLogsInAfterDisconnect() throws Exception {
        AutoLogin.account = "acc1";
        AutoLogin.password = "pw1";
        AutoLogin.serverIndex = 1;
        inGame();
        World.frames(20);
        assertTrue(GameClient.network.sent.isEmpty());

        NetworkManager.get().disconnect();
        GameClient.screen = "login";
        World.frames(20);
        // After the disconnect and the switch to the login screen, the first packet is the login
        // request and the account is stored under "acc".
        assertEquals("requestLogin", GameClient.network.sent.get(0));
        assertEquals("acc1", RecordStore.get("acc"));

        NetworkManager.get().connecting = false;
        NetworkManager.get().connected = true;
        // The next packet comes only after a wait once the connection completes, which is why 1100
        // ms are run before it is read.
        World.frames(1100);
        assertEquals("send 3 null", GameClient.network.sent.get(1));

        GameClient.screen = new GameScreen();
        World.frames(20);
        assertTrue(World.printed().contains("[Auto Login] Login thành công!"));
        // Back in game, the success message is printed and no third packet goes out. A second
        // disconnect then starts the cycle again.
        assertEquals(2, GameClient.network.sent.size());

        NetworkManager.get().disconnect();
        GameClient.screen = "login";
        World.frames(20);
        assertEquals("requestLogin", GameClient.network.sent.get(2));
    }

    @Test
    void storedCredentialsAndAnotherServerSwitchFirst() throws Exception {
        RecordStore.put("acc", "acc1");
        RecordStore.put("pass", "pw1");
        AutoLogin.serverIndex = 2;
        AutoLogin.setEnabled(true);
        World.frames(20);
        // serverIndex 2 selects entry 1 of the list, and the choice is stored under "svselect"
        // before any packet is sent. State 8 holds while that switch is pending.
        assertEquals(1, RecordStore.getInt("svselect"));
        assertEquals(1, ServerList.selected);
        assertEquals(8, AutoLogin.state);
        // After 1600 ms the switch is done, the state is 2, and the only packet is the login
        // request.
        World.frames(1600);
        assertEquals(2, AutoLogin.state);
        assertEquals("[requestLogin]", GameClient.network.sent.toString());
    }

    @Test
    void missingCredentialsStopWithMessage() throws Exception {
        // With no account or password set, enabling switches itself off within the frames and
        // gives a message saying why.
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Auto Login: Thiếu thông tin đăng nhập!", GameClient.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void serverOutOfRangeStopsWithMessage() throws Exception {
        AutoLogin.account = "a";
        AutoLogin.password = "p";
        // Index 3 is beyond the two servers, so enabling is switched off with a message that names
        // the index.
        AutoLogin.serverIndex = 3;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Lỗi: Server 3 không tồn tại!", GameClient.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void waitsForTheServerList() throws Exception {
        // Without a loaded server list, the state stays 1 and nothing is sent.
        ServerList.loaded = false;
        AutoLogin.account = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, AutoLogin.state);
        assertTrue(GameClient.network.sent.isEmpty());
    }

    @Test
    void connectionLostBeforeSendFailsAndRetriesLater() throws Exception {
        AutoLogin.account = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        NetworkManager.get().connecting = false;
        NetworkManager.get().connected = true;
        World.frames(20);
        // The connection drops after it was made but before the login packet. State 6 is reached,
        // the first failure is counted, and "send 3 null" never goes out.
        NetworkManager.get().connected = false;
        World.frames(20);
        assertEquals(6, AutoLogin.state);
        assertTrue(World.printed().contains("Login thất bại lần 1"));
        assertFalse(GameClient.network.sent.contains("send 3 null"));
    }

    @Test
    void settingsToggleSwitchesOffAndDisconnects() {
        inGame();
        // Turning auto login off through setEnabled keeps the connection; only the menu command
        // disconnects.
        AutoLogin.setEnabled(false);
        assertTrue(NetworkManager.get().isConnected());
        AutoLogin.setEnabled(true);
        GameClient.screen = null;
        NetworkManager.get().connected = true;
        // Command 20202 flips the setting. From on, it switches off, disconnects and shows its
        // caption at item 1; a second 20202 switches back on in state 1.
        SettingsMenu.onCommand(20202, null);
        assertFalse(AutoLogin.isEnabled());
        assertFalse(NetworkManager.get().isConnected());
        assertEquals("Auto Login: TAT", World.shown(1).caption);
        SettingsMenu.onCommand(20202, null);
        assertTrue(AutoLogin.isEnabled());
        assertEquals(1, AutoLogin.state);
    }

    @Test
    void clearsLeavesItIdleUntilReset() throws Exception {
        AutoLogin.clears();
        AutoLogin.state = 1;
        // After clears, even state 1 gives no message over the frames, unlike the
        // missing-credentials case. cinitclone then restores enabled with an empty account.
        World.frames(20);
        assertNull(GameClient.lastMessage);
        AutoLogin.cinitclone();
        assertTrue(AutoLogin.isEnabled());
        assertEquals("", AutoLogin.account);
    }
}
