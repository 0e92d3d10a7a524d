/*
 * Tests AutoLogin's state machine, which World.frames drives one tick at a time. It notices a
 * disconnect while the account is known, flushes and waits for a connection, sends the login
 * packet after a delay, and counts a GameWorld screen as success. The tests also cover switching
 * to a different server first, stopping with a message when credentials or the server index are
 * bad, and failing and retrying when the connection drops. Packets are read from
 * GameClient.packetSender.sent and messages from lastMessage or the printed output.
 */
package app.autologin8;

import app.autologin8.main.GameClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AutoLoginTest {
    @BeforeEach
    void setUp() {
        World.reset();
        // Two servers make serverIndex 1 and 2 valid and 3 out of range.
        ServerList.servers = new Object[]{"s1", "s2"};
        ServerList.hasServers = true;
    }

    /**
     * Sets up the in-game state: a GameWorld screen, a known username and a live connection.
     */
    private void inGame() {
        GameClient.screen = new GameWorld();
        SessionManager.getConnection().username = "acc1";
        ConnectionManager.getInstance().connected = true;
    }

    @Test
    void reconnectsAndLogsInAfterDisconnect() throws Exception {
        AutoLogin.username = "acc1";
        AutoLogin.password = "pw1";
        AutoLogin.serverIndex = 1;
        inGame();
        // While the player is in game, ticks send nothing.
        World.frames(20);
        assertTrue(GameClient.packetSender.sent.isEmpty());

        // A disconnect followed by the login screen makes the first ticks flush and store the
        // username under "acc".
        ConnectionManager.getInstance().disconnect();
        GameClient.screen = "login";
        World.frames(20);
        assertEquals("flush", GameClient.packetSender.sent.get(0));
        assertEquals("acc1", Settings.getString("acc"));

        // Once the connection is back up, the login packet appears only after the 1100 ms window,
        // so a delay sits between connecting and sending.
        ConnectionManager.getInstance().closed = false;
        ConnectionManager.getInstance().connected = true;
        World.frames(1100);
        assertEquals("send 3 null", GameClient.packetSender.sent.get(1));

        // Returning to a GameWorld screen counts as success and sends nothing more, so exactly two
        // packets have gone out.
        GameClient.screen = new GameWorld();
        World.frames(20);
        assertTrue(World.printed().contains("[Auto Login] Login thành công!"));
        assertEquals(2, GameClient.packetSender.sent.size());

        // A second disconnect flushes again, which shows that success re-arms the watch.
        ConnectionManager.getInstance().disconnect();
        GameClient.screen = "login";
        World.frames(20);
        assertEquals("flush", GameClient.packetSender.sent.get(2));
    }

    @Test
    void storedCredentialsAndAnotherServerSwitchFirst() throws Exception {
        // Credentials come from the stored acc and pass keys. serverIndex 2 maps to selection 1
        // (the index minus one), and both svselect and selectedIndex are set before login, with
        // the state at 8.
        Settings.setValue("acc", "acc1");
        Settings.setValue("pass", "pw1");
        AutoLogin.serverIndex = 2;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, Settings.getInt("svselect"));
        assertEquals(1, ServerList.selectedIndex);
        assertEquals(8, AutoLogin.state);
        // After 1600 ms the state moves on to 2, and only the flush has been sent.
        World.frames(1600);
        assertEquals(2, AutoLogin.state);
        assertEquals("[flush]", GameClient.packetSender.sent.toString());
    }

    @Test
    void missingCredentialsStopWithMessage() throws Exception {
        // With no username or password, the first tick stops AutoLogin and shows the message.
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Auto Login: Thiếu thông tin đăng nhập!", GameClient.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void serverOutOfRangeStopsWithMessage() throws Exception {
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        // With two servers, index 3 does not exist, so AutoLogin reports it and switches itself
        // off.
        AutoLogin.serverIndex = 3;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Lỗi: Server 3 không tồn tại!", GameClient.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void waitsForTheServerList() throws Exception {
        // Without a server list, AutoLogin stays in state 1 and sends nothing.
        ServerList.hasServers = false;
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, AutoLogin.state);
        assertTrue(GameClient.packetSender.sent.isEmpty());
    }

    @Test
    void connectionLostBeforeSendFailsAndRetriesLater() throws Exception {
        AutoLogin.username = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        // The connection comes up and then drops before the login packet goes out; AutoLogin ends
        // in state 6, logs the first failure, and never sends "send 3 null".
        ConnectionManager.getInstance().closed = false;
        ConnectionManager.getInstance().connected = true;
        World.frames(20);
        ConnectionManager.getInstance().connected = false;
        World.frames(20);
        assertEquals(6, AutoLogin.state);
        assertTrue(World.printed().contains("Login thất bại lần 1"));
        assertFalse(GameClient.packetSender.sent.contains("send 3 null"));
    }

    @Test
    void settingsToggleSwitchesOffAndDisconnects() {
        inGame();
        // setEnabled(false) alone leaves the connection as it is, while menu command 20202 both
        // disables AutoLogin and disconnects.
        AutoLogin.setEnabled(false);
        assertTrue(ConnectionManager.getInstance().isConnected());
        AutoLogin.setEnabled(true);
        GameClient.screen = null;
        ConnectionManager.getInstance().connected = true;
        SettingsMenu.handleCommand(20202, null);
        assertFalse(AutoLogin.isEnabled());
        assertFalse(ConnectionManager.getInstance().isConnected());
        // The caption at index 1 shows the toggled state; toggling again re-enables AutoLogin and
        // sets the state back to 1.
        assertEquals("Auto Login: TAT", World.shown(1).caption);
        SettingsMenu.handleCommand(20202, null);
        assertTrue(AutoLogin.isEnabled());
        assertEquals(1, AutoLogin.state);
    }

    @Test
    void clearsLeavesItIdleUntilReset() throws Exception {
        // After clears, even forcing the state to 1 produces no tick output; only cinitclone
        // brings back the enabled flag and an empty username.
        AutoLogin.clears();
        AutoLogin.state = 1;
        World.frames(20);
        assertNull(GameClient.lastMessage);
        AutoLogin.cinitclone();
        assertTrue(AutoLogin.isEnabled());
        assertEquals("", AutoLogin.username);
    }
}
