/*
 * Drives AutoLogin through World.frames, which ticks it on a wall-clock game loop. It checks what
 * reaches GameMain.connector, Prefs, the printed log and GameMain.lastMessage. Each test starts
 * from World.reset plus a two-entry server list. Between batches of frames the test sets session
 * and screen fields by hand to play the server's side: dropping the connection, showing the login
 * screen, or accepting the connect.
 */
package app.autologin6;

import app.autologin6.main.GameMain;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AutoLoginTest {
    @BeforeEach
    void setUp() {
        World.reset();
        // Two servers make serverIndex 1 and 2 valid; 3 is rejected further down.
        ServerList.servers = new Object[]{"s1", "s2"};
        ServerList.hasServers = true;
    }

    /**
     * A ChatPanel screen, the expected account name and a live session together count as logged
     * in, so ticks send nothing.
     */
    private void inGame() {
        GameMain.screen = new ChatPanel();
        CurrentAccount.get().accountName = "acc1";
        GameSession.get().connected = true;
    }

    @Test
    void reconnectsAndLogsInAfterDisconnect() throws Exception {
        AutoLogin.username = "acc1";
        AutoLogin.password = "pw1";
        AutoLogin.serverIndex = 1;
        inGame();
        World.frames(20);
        assertTrue(GameMain.connector.sent.isEmpty());

        // Dropping the session and showing the login screen triggers a reconnect. The account name
        // is written to Prefs under acc by the time the connect is sent.
        GameSession.get().disconnect();
        GameMain.screen = "login";
        World.frames(20);
        assertEquals("connect", GameMain.connector.sent.get(0));
        assertEquals("acc1", Prefs.get("acc"));

        // Clearing closing and setting connected acts as the server accepting the connect. After
        // about a second the login packet goes out as the second entry.
        GameSession.get().closing = false;
        GameSession.get().connected = true;
        World.frames(1100);
        assertEquals("send 3 null", GameMain.connector.sent.get(1));

        // Reaching ChatPanel again counts as success: the success line is printed and no further
        // packet follows.
        GameMain.screen = new ChatPanel();
        World.frames(20);
        assertTrue(World.printed().contains("[Auto Login] Login thành công!"));
        assertEquals(2, GameMain.connector.sent.size());

        // A second drop reconnects again, so the watcher stays armed after a success.
        GameSession.get().disconnect();
        GameMain.screen = "login";
        World.frames(20);
        assertEquals("connect", GameMain.connector.sent.get(2));
    }

    @Test
    void storedCredentialsAndAnotherServerSwitchFirst() throws Exception {
        Prefs.put("acc", "acc1");
        Prefs.put("pass", "pw1");
        // serverIndex counts from 1: index 2 selects list slot 2 - 1 = 1, which is stored as
        // svselect and applied before connecting.
        AutoLogin.serverIndex = 2;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, Prefs.getInt("svselect"));
        assertEquals(1, ServerList.selectedIndex);
        // State 8 holds right after the switch; within 1.6 s it moves to state 2 with a single
        // connect sent.
        assertEquals(8, AutoLogin.state);
        World.frames(1600);
        assertEquals(2, AutoLogin.state);
        assertEquals("[connect]", GameMain.connector.sent.toString());
    }

    @Test
    void missingCredentialsStopWithMessage() throws Exception {
        // With neither the fields nor Prefs holding credentials, the first tick shows the message
        // and switches itself off.
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Auto Login: Thiếu thông tin đăng nhập!", GameMain.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void serverOutOfRangeStopsWithMessage() throws Exception {
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        // 3 exceeds the two servers set in setUp, so it stops instead of connecting.
        AutoLogin.serverIndex = 3;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Lỗi: Server 3 không tồn tại!", GameMain.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void waitsForTheServerList() throws Exception {
        // Without a loaded list it stays in state 1 and sends nothing.
        ServerList.hasServers = false;
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, AutoLogin.state);
        assertTrue(GameMain.connector.sent.isEmpty());
    }

    @Test
    void connectionLostBeforeSendFailsAndRetriesLater() throws Exception {
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        GameSession.get().closing = false;
        GameSession.get().connected = true;
        World.frames(20);
        // The session drops after the connect but before the login packet, so the attempt counts
        // as failure 1 and state 6 is entered. The login packet is not sent.
        GameSession.get().connected = false;
        World.frames(20);
        assertEquals(6, AutoLogin.state);
        assertTrue(World.printed().contains("Login thất bại lần 1"));
        assertFalse(GameMain.connector.sent.contains("send 3 null"));
    }

    @Test
    void settingsToggleSwitchesOffAndDisconnects() {
        inGame();
        // setEnabled(false) alone leaves the session connected; only the 20202 command below also
        // disconnects.
        AutoLogin.setEnabled(false);
        assertTrue(GameSession.get().isConnected());
        AutoLogin.setEnabled(true);
        GameMain.screen = null;
        GameSession.get().connected = true;
        // From enabled, 20202 switches off, disconnects and reopens the menu with item 1 showing
        // the off caption. A second 20202 turns it back on at state 1.
        GameSettings.onCommand(20202, null);
        assertFalse(AutoLogin.isEnabled());
        assertFalse(GameSession.get().isConnected());
        assertEquals("Auto Login: TAT", World.shown(1).caption);
        GameSettings.onCommand(20202, null);
        assertTrue(AutoLogin.isEnabled());
        assertEquals(1, AutoLogin.state);
    }

    @Test
    void clearsLeavesItIdleUntilReset() throws Exception {
        // clears() leaves it inert: state 1 without credentials would otherwise set the
        // missing-credentials message, yet lastMessage stays null.
        AutoLogin.clears();
        AutoLogin.state = 1;
        World.frames(20);
        assertNull(GameMain.lastMessage);
        // cinitclone restores the initial values: enabled, with an empty username.
        AutoLogin.cinitclone();
        assertTrue(AutoLogin.isEnabled());
        assertEquals("", AutoLogin.username);
    }
}
