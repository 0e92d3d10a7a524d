/*
 * Runs the auto-login routine frame by frame through World.frames and checks the packets recorded
 * by GameClient.loginScreen, the values in Storage, and the printed text. Each test begins from
 * World.reset with two servers marked ready. A ChatPanel screen means in game and the string
 * "login" means the login screen, while the tests move Session's connected and connecting flags by
 * hand.
 */
package app.autologin3;

import app.autologin3.main.GameClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AutoLoginTest {
    @BeforeEach
    void setUp() {
        World.reset();
        // Two servers make serverIndex 1 and 2 valid and 3 out of range.
        ServerList.servers = new Object[]{"s1", "s2"};
        ServerList.ready = true;
    }

    /**
     * Sets what these tests treat as logged in: a ChatPanel screen, a name on the current player,
     * and an open session.
     */
    private void inGame() {
        GameClient.currentScreen = new ChatPanel();
        Player.current().name = "acc1";
        Session.getInstance().connected = true;
    }

    @Test
    void reconnectsAndLogsInAfterDisconnect() throws Exception {
        AutoLogin.username = "acc1";
        AutoLogin.password = "pw1";
        AutoLogin.serverIndex = 1;
        inGame();
        World.frames(20);
        // In game with an open session, 20 ms of frames sends nothing.
        assertTrue(GameClient.loginScreen.sent.isEmpty());

        // Closing the session at the login screen sends "connect" and stores the username under
        // "acc".
        Session.getInstance().close();
        GameClient.currentScreen = "login";
        World.frames(20);
        assertEquals("connect", GameClient.loginScreen.sent.get(0));
        assertEquals("acc1", Storage.loadString("acc"));

        // The second packet is delayed, so the 1100 ms batch lets it go out.
        Session.getInstance().connecting = false;
        Session.getInstance().connected = true;
        World.frames(1100);
        assertEquals("send 3 null", GameClient.loginScreen.sent.get(1));

        GameClient.currentScreen = new ChatPanel();
        World.frames(20);
        // On returning to the game screen, success is printed and no third packet is sent.
        assertTrue(World.printed().contains("[Auto Login] Login thành công!"));
        assertEquals(2, GameClient.loginScreen.sent.size());

        // Another close starts a new login, so the routine re-arms after a success.
        Session.getInstance().close();
        GameClient.currentScreen = "login";
        World.frames(20);
        assertEquals("connect", GameClient.loginScreen.sent.get(2));
    }

    @Test
    void storedCredentialsAndAnotherServerSwitchFirst() throws Exception {
        // Credentials come from Storage because the AutoLogin fields stay empty.
        Storage.saveString("acc", "acc1");
        Storage.saveString("pass", "pw1");
        AutoLogin.serverIndex = 2;
        AutoLogin.setEnabled(true);
        World.frames(20);
        // serverIndex 2 is stored as 1 in "svselect" and selectedIndex. State 8 holds until the
        // 1600 ms batch reaches state 2 with one "connect".
        assertEquals(1, Storage.readInt("svselect"));
        assertEquals(1, ServerList.selectedIndex);
        assertEquals(8, AutoLogin.state);
        World.frames(1600);
        assertEquals(2, AutoLogin.state);
        assertEquals("[connect]", GameClient.loginScreen.sent.toString());
    }

    @Test
    void missingCredentialsStopWithMessage() throws Exception {
        // Without a username or password, the routine shows its message and switches off.
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Auto Login: Thiếu thông tin đăng nhập!", GameClient.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void serverOutOfRangeStopsWithMessage() throws Exception {
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.serverIndex = 3;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Lỗi: Server 3 không tồn tại!", GameClient.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void waitsForTheServerList() throws Exception {
        // While the server list is not ready, the state stays 1 and nothing is sent.
        ServerList.ready = false;
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, AutoLogin.state);
        assertTrue(GameClient.loginScreen.sent.isEmpty());
    }

    @Test
    void connectionLostBeforeSendFailsAndRetriesLater() throws Exception {
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        // The session opens and then drops before the second packet, giving state 6, a printed
        // failure count of 1, and no "send 3 null".
        Session.getInstance().connecting = false;
        Session.getInstance().connected = true;
        World.frames(20);
        Session.getInstance().connected = false;
        World.frames(20);
        assertEquals(6, AutoLogin.state);
        assertTrue(World.printed().contains("Login thất bại lần 1"));
        assertFalse(GameClient.loginScreen.sent.contains("send 3 null"));
    }

    @Test
    void settingsToggleSwitchesOffAndDisconnects() {
        inGame();
        // Disabling alone keeps the session open.
        AutoLogin.setEnabled(false);
        assertTrue(Session.getInstance().isConnected());
        AutoLogin.setEnabled(true);
        GameClient.currentScreen = null;
        // The session is marked open again so the toggle below has a connection to close.
        Session.getInstance().connected = true;
        // Command 20202 switches the routine off, closes the session, and redraws item 1 as "Auto
        // Login: TAT". A second press re-enables it in state 1.
        GameSettingsMenu.onMenuCommand(20202, null);
        assertFalse(AutoLogin.isEnabled());
        assertFalse(Session.getInstance().isConnected());
        assertEquals("Auto Login: TAT", World.shown(1).caption);
        GameSettingsMenu.onMenuCommand(20202, null);
        assertTrue(AutoLogin.isEnabled());
        assertEquals(1, AutoLogin.state);
    }

    @Test
    void clearsLeavesItIdleUntilReset() throws Exception {
        // After clears, ticks stay idle even with state forced to 1. cinitclone brings back an
        // enabled routine with an empty username.
        AutoLogin.clears();
        AutoLogin.state = 1;
        World.frames(20);
        assertNull(GameClient.lastMessage);
        AutoLogin.cinitclone();
        assertTrue(AutoLogin.isEnabled());
        assertEquals("", AutoLogin.username);
    }
}
