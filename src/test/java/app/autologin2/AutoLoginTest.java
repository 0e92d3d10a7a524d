/*
 * Drives the auto-login routine through World.frames, which calls AutoLogin.tick on every frame,
 * and checks the packets recorded by GameCanvas.sender, the values stored in Settings, and the
 * printed text. Each test starts from World.reset plus a loaded two-entry server list. A test is
 * "in game" when the screen is a GameScreen and "at login" when it is the string "login". The
 * tests play the server's part by setting NetworkManager's connected and connecting flags
 * directly.
 */
package app.autologin2;

import app.autologin2.main.GameCanvas;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AutoLoginTest {
    @BeforeEach
    void setUp() {
        World.reset();
        // With two servers, serverIndex 1 and 2 are accepted and 3 is rejected, as
        // serverOutOfRangeStopsWithMessage shows.
        ServerList.servers = new Object[]{"s1", "s2"};
        ServerList.loaded = true;
    }

    /**
     * Sets the three conditions these tests treat as logged in: a game screen, a username on the
     * current player, and an open connection.
     */
    private void inGame() {
        GameCanvas.currentScreen = new GameScreen();
        PlayerState.getCurrent().username = "acc1";
        NetworkManager.getInstance().connected = true;
    }

    @Test
    void reconnectsAndLogsInAfterDisconnect() throws Exception {
        AutoLogin.account = "acc1";
        AutoLogin.password = "pw1";
        AutoLogin.serverIndex = 1;
        inGame();
        World.frames(20);
        // While in game and connected, a 20 ms batch of frames sends nothing.
        assertTrue(GameCanvas.sender.sent.isEmpty());

        // A dropped connection plus the login screen makes the next frames send "sendLogin" and
        // store the account under "acc".
        NetworkManager.getInstance().disconnect();
        GameCanvas.currentScreen = "login";
        World.frames(20);
        assertEquals("sendLogin", GameCanvas.sender.sent.get(0));
        assertEquals("acc1", Settings.getString("acc"));

        // The second packet goes out only after a delay, so the 1100 ms batch gives it time to be
        // sent.
        NetworkManager.getInstance().connecting = false;
        NetworkManager.getInstance().connected = true;
        World.frames(1100);
        assertEquals("send 3 null", GameCanvas.sender.sent.get(1));

        GameCanvas.currentScreen = new GameScreen();
        World.frames(20);
        // Back in game, the routine prints its success line and sends nothing further, which keeps
        // the count at two.
        assertTrue(World.printed().contains("[Auto Login] Login thành công!"));
        assertEquals(2, GameCanvas.sender.sent.size());

        // A second drop starts another login, so the routine re-arms after a success rather than
        // stopping.
        NetworkManager.getInstance().disconnect();
        GameCanvas.currentScreen = "login";
        World.frames(20);
        assertEquals("sendLogin", GameCanvas.sender.sent.get(2));
    }

    @Test
    void storedCredentialsAndAnotherServerSwitchFirst() throws Exception {
        // Credentials come from Settings here because the AutoLogin fields are left at their reset
        // values.
        Settings.put("acc", "acc1");
        Settings.put("pass", "pw1");
        AutoLogin.serverIndex = 2;
        AutoLogin.setEnabled(true);
        World.frames(20);
        // serverIndex 2 is stored one lower: 2 becomes 1 in both "svselect" and
        // ServerList.selectedIndex, and the routine waits in state 8 until the 1600 ms batch moves
        // it to state 2 with a single login sent.
        assertEquals(1, Settings.getInt("svselect"));
        assertEquals(1, ServerList.selectedIndex);
        assertEquals(8, AutoLogin.state);
        World.frames(1600);
        assertEquals(2, AutoLogin.state);
        assertEquals("[sendLogin]", GameCanvas.sender.sent.toString());
    }

    @Test
    void missingCredentialsStopWithMessage() throws Exception {
        // With neither account nor password set, the first frames show the message and switch the
        // routine off.
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Auto Login: Thiếu thông tin đăng nhập!", GameCanvas.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void serverOutOfRangeStopsWithMessage() throws Exception {
        AutoLogin.account = "a";
        AutoLogin.password = "p";
        AutoLogin.serverIndex = 3;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Lỗi: Server 3 không tồn tại!", GameCanvas.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void waitsForTheServerList() throws Exception {
        // While the server list is not loaded, the routine stays in state 1 and sends nothing.
        ServerList.loaded = false;
        AutoLogin.account = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, AutoLogin.state);
        assertTrue(GameCanvas.sender.sent.isEmpty());
    }

    @Test
    void connectionLostBeforeSendFailsAndRetriesLater() throws Exception {
        AutoLogin.account = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        // The connection comes up and is then lost before the second packet. The result is state
        // 6, a printed failure count of 1, and no "send 3 null".
        NetworkManager.getInstance().connecting = false;
        NetworkManager.getInstance().connected = true;
        World.frames(20);
        NetworkManager.getInstance().connected = false;
        World.frames(20);
        assertEquals(6, AutoLogin.state);
        assertTrue(World.printed().contains("Login thất bại lần 1"));
        assertFalse(GameCanvas.sender.sent.contains("send 3 null"));
    }

    @Test
    void settingsToggleSwitchesOffAndDisconnects() {
        inGame();
        // Disabling the routine alone leaves the connection open.
        AutoLogin.setEnabled(false);
        assertTrue(NetworkManager.getInstance().isConnected());
        AutoLogin.setEnabled(true);
        // Command 20202 toggles the routine. Switching it off also disconnects and redraws the
        // menu with "Auto Login: TAT" as item 1. Pressing it again re-enables the routine in state
        // 1.
        GameCanvas.currentScreen = null;
        SettingsMenu.handleCommand(20202, null);
        assertFalse(AutoLogin.isEnabled());
        assertFalse(NetworkManager.getInstance().isConnected());
        assertEquals("Auto Login: TAT", World.shown(1).caption);
        SettingsMenu.handleCommand(20202, null);
        assertTrue(AutoLogin.isEnabled());
        assertEquals(1, AutoLogin.state);
    }

    @Test
    void clearsLeavesItIdleUntilReset() throws Exception {
        // After clears, ticks do nothing even when state is forced to 1. cinitclone then restores
        // the enabled routine with an empty account.
        AutoLogin.clears();
        AutoLogin.state = 1;
        World.frames(20);
        assertNull(GameCanvas.lastMessage);
        AutoLogin.cinitclone();
        assertTrue(AutoLogin.isEnabled());
        assertEquals("", AutoLogin.account);
    }
}
