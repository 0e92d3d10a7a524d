package app.autologin5;

import h.AutoLogin;
import h.main.MainCanvas;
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

    private void inGame() {
        MainCanvas.currentScreen = new NpcRegistry();
        PlayerState.getInstance().name = "acc1";
        NetworkManager.getConnection().connected = true;
    }

    @Test
    void reconnectsAndLogsInAfterDisconnect() throws Exception {
        AutoLogin.account = "acc1";
        AutoLogin.password = "pw1";
        AutoLogin.serverIndex = 1;
        inGame();
        World.frames(20);
        assertTrue(MainCanvas.sessionManager.sent.isEmpty());

        NetworkManager.getConnection().close();
        MainCanvas.currentScreen = "login";
        World.frames(20);
        assertEquals("clearPending", MainCanvas.sessionManager.sent.get(0));
        assertEquals("acc1", ConfigReader.get("acc"));

        NetworkManager.getConnection().connecting = false;
        NetworkManager.getConnection().connected = true;
        World.frames(1100);
        assertEquals("send 3 null", MainCanvas.sessionManager.sent.get(1));

        MainCanvas.currentScreen = new NpcRegistry();
        World.frames(20);
        assertTrue(World.printed().contains("[Auto Login] Login thành công!"));
        assertEquals(2, MainCanvas.sessionManager.sent.size());

        NetworkManager.getConnection().close();
        MainCanvas.currentScreen = "login";
        World.frames(20);
        assertEquals("clearPending", MainCanvas.sessionManager.sent.get(2));
    }

    @Test
    void storedCredentialsAndAnotherServerSwitchFirst() throws Exception {
        ConfigReader.set("acc", "acc1");
        ConfigReader.set("pass", "pw1");
        AutoLogin.serverIndex = 2;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, ConfigReader.getInt("svselect"));
        assertEquals(1, ServerList.selectedIndex);
        assertEquals(8, AutoLogin.state);
        World.frames(1600);
        assertEquals(2, AutoLogin.state);
        assertEquals("[clearPending]", MainCanvas.sessionManager.sent.toString());
    }

    @Test
    void missingCredentialsStopWithMessage() throws Exception {
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Auto Login: Thiếu thông tin đăng nhập!", MainCanvas.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void serverOutOfRangeStopsWithMessage() throws Exception {
        AutoLogin.account = "a";
        AutoLogin.password = "p";
        AutoLogin.serverIndex = 3;
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals("Lỗi: Server 3 không tồn tại!", MainCanvas.lastMessage);
        assertFalse(AutoLogin.isEnabled());
    }

    @Test
    void waitsForTheServerList() throws Exception {
        ServerList.loaded = false;
        AutoLogin.account = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        assertEquals(1, AutoLogin.state);
        assertTrue(MainCanvas.sessionManager.sent.isEmpty());
    }

    @Test
    void connectionLostBeforeSendFailsAndRetriesLater() throws Exception {
        AutoLogin.account = "a";
        AutoLogin.password = "p";
        AutoLogin.setEnabled(true);
        World.frames(20);
        NetworkManager.getConnection().connecting = false;
        NetworkManager.getConnection().connected = true;
        World.frames(20);
        NetworkManager.getConnection().connected = false;
        World.frames(20);
        assertEquals(6, AutoLogin.state);
        assertTrue(World.printed().contains("Login thất bại lần 1"));
        assertFalse(MainCanvas.sessionManager.sent.contains("send 3 null"));
    }

    @Test
    void settingsToggleSwitchesOffAndDisconnects() {
        inGame();
        AutoLogin.setEnabled(false);
        assertTrue(NetworkManager.getConnection().isConnected());
        AutoLogin.setEnabled(true);
        MainCanvas.currentScreen = "login";
        SettingsScreen.handleCommand(20202, null);
        assertFalse(AutoLogin.isEnabled());
        assertFalse(NetworkManager.getConnection().isConnected());
        assertEquals("Auto Login: TAT", World.shown(1).caption);
        SettingsScreen.handleCommand(20202, null);
        assertTrue(AutoLogin.isEnabled());
        assertEquals(1, AutoLogin.state);
    }

    @Test
    void clearsLeavesItIdleUntilReset() throws Exception {
        AutoLogin.clears();
        AutoLogin.state = 1;
        World.frames(20);
        assertNull(MainCanvas.lastMessage);
        AutoLogin.cinitclone();
        assertTrue(AutoLogin.isEnabled());
        assertEquals("", AutoLogin.account);
    }
}
