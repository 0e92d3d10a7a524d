/*
 * Runs an automatic reconnect-and-login loop as a state machine that moves one step per call to
 * tick. State 0 watches for a lost session. State 1 picks a server and connects, 2 waits for the
 * socket, and 3 waits briefly before sending the login. State 4 waits for the game screen, 6 waits
 * before a retry, and 8 waits after a server switch. All state is static and shared by these
 * methods. Timers are absolute deadlines in retryDeadline, checked against
 * System.currentTimeMillis, and allowAttempt limits connects to one per second.
 */
package app.autologin7;

public class AutoLogin {

    /**
     * Gates tick entirely; cinitclone sets it true and clears sets it false.
     */
    public static boolean enabled;

    /**
     * Current step of the machine; tick has handlers only for 0-4, 6 and 8, and any other value
     * makes tick do nothing.
     */
    public static int state;

    public static String account;
    public static String password;

    /**
     * One-based server choice: a positive N selects ServerList.servers[N-1], so 3 selects index 2,
     * while 0 or below keeps the currently selected server.
     */
    public static int serverIndex;

    /**
     * Failed attempts since the last success or reset; when nonzero, the connect paths close the
     * old connection first and the pre-send delay grows from 1 s to 2 s.
     */
    private static int failCount;
    /**
     * One deadline field reused by states 3, 4, 6 and 8.
     */
    private static long retryDeadline;
    /**
     * Time of the last attempt allowAttempt let through; waitForConnection also measures its 30 s
     * timeout from it.
     */
    private static long lastAttempt;
    /**
     * Whole seconds left on the current timer, truncated toward zero: 2500 ms gives 2 and -500 ms
     * gives 0.
     */
    public static int secondsLeft;
    /**
     * Set once a connect has been issued and cleared when it connects, fails or is reset.
     */
    private static boolean loginPending;
    /**
     * Keeps saveCredentials from writing to ConfigStore on every tick.
     */
    private static boolean credentialsSaved;
    /**
     * After the first connect attempt, this lets checkDisconnect fire even without a player name
     * and forces a reset before a server switch.
     */
    private static boolean serverReady;

    static {
        Static.regClass(75);
        // Defaults: enabled, watching in state 0, empty credentials and serverIndex -1, which
        // keeps the current server.
        cinitclone();
    }

    /**
     * Disabling closes any open or pending connection unless the player is in game. Enabling
     * skips the disconnect watch and starts a login on the next tick.
     */
    public static void setEnabled(boolean enabled) {
        AutoLogin.enabled = enabled;
        if (!enabled) {
            if (!isLoggedIn())
                resetConnection();
            state = 0;
            credentialsSaved = false;
        } else {
            state = 1;
            credentialsSaved = false;
        }
        // Reset on both paths so a fresh enable gets the short pre-send delay and no forced reset.
        failCount = 0;
        // The panel may not exist yet, so the notice is skipped in that case.
        if (GameScreen.infoPanel != null) {
            GameScreen.infoPanel.addInfo("Auto Login: " + (AutoLogin.enabled ? "Bật" : "Tắt"), 0);
        }
    }

    public static void toggleEnabled() {
        setEnabled(!enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void onLoginSuccess() {
        // Back to the disconnect watch. Only logs and resets when an attempt was in progress.
        state = 0;
        if (failCount != 0 || loginPending || credentialsSaved) {
            failCount = 0;
            retryDeadline = 0L;
            loginPending = false;
            lastAttempt = 0L;
            credentialsSaved = false;
            System.out.println("[Auto Login] Login thành công!");
        }
    }

    /**
     * Drops the connection, then state 6 returns to state 1 after 25 s; clearing credentialsSaved
     * makes the next attempt write them again.
     */
    private static void onLoginFailed() {
        resetConnection();
        retryDeadline = System.currentTimeMillis() + 25000L;
        state = 6;
        failCount++;
        credentialsSaved = false;
        System.out.println("[Auto Login] Login thất bại lần " + failCount + ", retry sau 25s...");
    }

    public static void tick() {
        if (!enabled) {
            return;
        }

        // In states 1-4, reaching the game screen ends the attempt early, while states 6 and 8
        // still wait out their timers.
        if (state > 0 && state < 5 && isLoggedIn()) {
            onLoginSuccess();
            return;
        }

        switch (state) {
            case 0:
                checkDisconnect();
                break;
            case 1:
                selectServerAndLogin();
                break;
            case 2:
                waitForConnection();
                break;
            case 3:
                waitBeforeSend();
                break;
            case 4:
                waitForLoginResult();
                break;
            case 6:
                waitBeforeRetry();
                break;
            case 8:
                waitForServerSwitch();
                break;
        }
    }

    /**
     * Starts only off GameScreen, with credentials, and either after an earlier attempt or while a
     * named player is still known.
     */
    private static void checkDisconnect() {
        if (hasCredentials()
                && (serverReady || (PlayerState.getPlayer() != null
                && PlayerState.getPlayer().name != null
                && !PlayerState.getPlayer().name.equals("")))
                && !(j.main.GameClient.currentScreen instanceof GameScreen)) {
            state = 1;
            failCount = 0;
            loginPending = false;
            credentialsSaved = false;
            System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
        }
    }

    private static void selectServerAndLogin() {
        if (!ServerList.loaded) {
            return;
        }

        if (!hasCredentials()) {
            j.main.GameClient.showMessage("Auto Login: Thiếu thông tin đăng nhập!");
            enabled = false;
            state = 0;
            return;
        }

        if (serverIndex > 0) {
            int index = serverIndex - 1;
            // A bad choice disables auto login instead of retrying; for example, serverIndex 5
            // with four servers.
            if (index < 0 || ServerList.servers == null || index >= ServerList.servers.length) {
                j.main.GameClient.showMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
                enabled = false;
                state = 0;
                return;
            }
            if (ServerList.selectedIndex != index) {
                if (serverReady || failCount > 0) {
                    resetConnection();
                }
                if (!credentialsSaved) {
                    saveCredentials();
                }
                // Stores the selection under svselect before the new server connects.
                ConfigStore.save("svselect", index);
                ServerList.selectedIndex = index;
                j.main.GameClient.loginController.connect();
                retryDeadline = System.currentTimeMillis() + 1500L;
                // Waits 1.5 s, then waitForServerSwitch, gated by allowAttempt, connects again only
                // if no connection is pending or made.
                state = 8;
                return;
            }
        }

        // An open connection skips connecting and goes straight to the 1 s wait before sending.
        if (NetworkManager.getInstance().isConnected()) {
            if (!credentialsSaved) {
                saveCredentials();
            }
            retryDeadline = System.currentTimeMillis() + 1000L;
            state = 3;
            return;
        }

        if (!credentialsSaved) {
            saveCredentials();
        }
        // While the state stays 1, this throttle keeps connect from being called more than once
        // per second.
        if (allowAttempt()) {
            serverReady = true;
            if (failCount > 0) {
                resetConnection();
            }
            j.main.GameClient.loginController.connect();
            loginPending = true;
            state = 2;
        }
    }

    private static void waitForConnection() {
        if (NetworkManager.getInstance().isConnected()) {
            // For example, the first try waits 1000 ms and a retry after one failure waits 2000
            // ms.
            retryDeadline = System.currentTimeMillis() + (failCount == 0 ? 1000L : 2000L);
            loginPending = false;
            state = 3;
            return;
        }

        // A connect was issued but is no longer in progress; failure is counted only after 30 s
        // since lastAttempt. A connect at t=0 that drops at t=5 s fails once t passes 30 s.
        if (!NetworkManager.getInstance().connecting && loginPending) {
            if (System.currentTimeMillis() - lastAttempt > 30000L) {
                onLoginFailed();
                loginPending = false;
            }
            return;
        }

        // Nothing is pending or connecting, so state 1 tries again.
        if (!NetworkManager.getInstance().connecting && ServerList.loaded) {
            state = 1;
        }
    }

    private static void waitBeforeSend() {
        long remaining = retryDeadline - System.currentTimeMillis();
        secondsLeft = (int) (remaining / 1000L);

        // A connection lost during the wait counts as a failure at once.
        if (!NetworkManager.getInstance().isConnected()) {
            onLoginFailed();
        } else if (remaining <= 0) {
            if (!credentialsSaved) {
                saveCredentials();
            }
            try {
                // Sends the login, resets loginWaitTicks and gives 12 s for the game screen to
                // appear.
                j.main.GameClient.loginController.perform(3, null);
                j.main.GameClient.loginWaitTicks = 0;
                retryDeadline = System.currentTimeMillis() + 12000L;
                state = 4;
            } catch (Exception e) {
                onLoginFailed();
                e.printStackTrace();
            }
        }
    }

    private static void waitForLoginResult() {
        long remaining = retryDeadline - System.currentTimeMillis();
        secondsLeft = (int) (remaining / 1000L);

        if (isLoggedIn()) {
            onLoginSuccess();
        } else if (remaining <= 0 || !NetworkManager.getInstance().isConnected()) {
            onLoginFailed();
        }
    }

    private static void waitBeforeRetry() {
        long remaining = retryDeadline - System.currentTimeMillis();
        secondsLeft = (int) (remaining / 1000L);

        if (remaining <= 0) {
            state = 1;
        }
    }

    /**
     * Runs after the 1.5 s set on a server switch. selectServerAndLogin already called connect, so
     * this connects again only when nothing is connecting or connected.
     */
    private static void waitForServerSwitch() {
        if (retryDeadline - System.currentTimeMillis() <= 0) {
            if (ServerList.loaded && allowAttempt()) {
                serverReady = true;
                if (failCount > 0) {
                    resetConnection();
                }
                if (!NetworkManager.getInstance().connecting && !NetworkManager.getInstance().isConnected()) {
                    j.main.GameClient.loginController.connect();
                }
                loginPending = true;
                state = 2;
            }
        }
    }

    /**
     * Logged in means all four hold: on GameScreen, connected, and a player with a non-blank name.
     */
    private static boolean isLoggedIn() {
        return j.main.GameClient.currentScreen instanceof GameScreen
                && NetworkManager.getInstance().isConnected()
                && PlayerState.getPlayer() != null
                && PlayerState.getPlayer().name != null
                && !PlayerState.getPlayer().name.equals("");
    }

    /**
     * Checks the fields first, then the stored acc and pass values; whitespace-only values count
     * as missing.
     */
    private static boolean hasCredentials() {
        if (account != null && !account.trim().equals("") && password != null && !password.trim().equals("")) {
            return true;
        }

        String savedAcc = ConfigStore.loadString("acc");
        String savedPass = ConfigStore.loadString("pass");
        return savedAcc != null && !savedAcc.trim().equals("") && savedPass != null && !savedPass.trim().equals("");
    }

    /**
     * Writes only non-blank fields, so a blank field leaves its stored value in place. If an
     * exception occurs, credentialsSaved stays false and the next call tries again.
     */
    private static void saveCredentials() {
        if (!hasCredentials()) {
            return;
        }

        try {
            if (account != null && !account.trim().equals("")) {
                ConfigStore.save("acc", account);
            }
            if (password != null && !password.trim().equals("")) {
                ConfigStore.save("pass", password);
            }
            credentialsSaved = true;
        } catch (Exception e) {
            credentialsSaved = false;
            e.printStackTrace();
        }
    }

    /**
     * With lastAttempt 10000, a call at now 10600 returns false, and one at 11000 returns true and
     * records 11000; the initial 0 lets the first call through.
     */
    private static boolean allowAttempt() {
        long now = System.currentTimeMillis();
        if (now - lastAttempt < 1000L) {
            return false;
        }
        lastAttempt = now;
        return true;
    }

    /**
     * Closes only when connected or connecting, but loginPending is cleared in either case.
     */
    private static void resetConnection() {
        try {
            if (NetworkManager.getInstance() != null
                    && (NetworkManager.getInstance().isConnected() || NetworkManager.getInstance().connecting)) {
                NetworkManager.getInstance().close();
                NetworkManager.getInstance().connected = false;
                NetworkManager.getInstance().connecting = false;
            }
            loginPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cinitclone() {
        enabled = true;
        state = 0;

        account = "";
        password = "";

        serverIndex = -1;

        failCount = 0;
        retryDeadline = 0;
        lastAttempt = 0;
        secondsLeft = 0;
        loginPending = false;
        credentialsSaved = false;
        serverReady = false;
    }

    /**
     * Leaves a disabled state with null credentials; hasCredentials then falls back to stored
     * values, and serverIndex 0 keeps the current server.
     */
    public static void clears() {
        enabled = false;
        state = 0;

        account = null;
        password = null;

        serverIndex = 0;

        failCount = 0;
        retryDeadline = 0;
        lastAttempt = 0;
        secondsLeft = 0;
        loginPending = false;
        credentialsSaved = false;
        serverReady = false;
    }
}
