/*
 * Re-runs the login sequence when the session is lost, as a non-blocking state machine stepped by
 * repeated calls to tick(). State 0 watches for a disconnect, state 1 chooses a server, state 8
 * waits out a server switch, state 2 waits for the connection, state 3 counts down before the
 * session request, state 4 waits for the game screen, and state 6 waits before retrying. All state
 * is static and shared; deadline is reused as the timer of whichever wait is active, and
 * countdownSeconds shows the time left in it.
 */
package app.autologin2;

import app.autologin2.main.GameCanvas;

public class AutoLogin {
    public static boolean enabled;
    public static int state;
    public static String account;
    public static String password;
    /**
     * A 1-based position in ServerList.servers; values of 0 or less skip switching and keep the
     * current selection.
     */
    public static int serverIndex;
    private static int failCount;
    /**
     * Absolute end time in milliseconds of the current wait in states 3, 4, 6 or 8, overwritten on
     * each move into one of them.
     */
    private static long deadline;
    /**
     * Set only when canAttemptNow admits an attempt; it both limits attempts to one per second and
     * starts the 30 second connect timeout in waitConnected.
     */
    private static long lastAttemptTime;
    /**
     * Whole seconds left, truncated, so 1999 ms shows as 1; it may be zero or negative once the
     * deadline has passed.
     */
    public static int countdownSeconds;
    private static boolean loginPending;
    /**
     * Cleared on every restart and failure so each new attempt writes the credentials to Settings
     * again.
     */
    private static boolean credentialsSaved;
    /**
     * Once set, lets checkDisconnect restart login even when no player username is known; only
     * cinitclone and clears reset it.
     */
    private static boolean serverConnecting;

    public static void setEnabled(boolean enabled) {
        AutoLogin.enabled = enabled;
        if (enabled) {
            state = 1;
            credentialsSaved = false;
        } else {
            // When disabling, a pending or half-open connection is dropped, but a logged-in
            // session is kept.
            if (!isLoggedIn())
                disconnectSession();
            state = 0;
            credentialsSaved = false;
        }
        // Reset in both directions so a fresh start uses the short first-attempt delays.
        failCount = 0;
        if (GameScreen.chatLog != null)
            GameScreen.chatLog.addMessage("Auto Login: " + (AutoLogin.enabled ? "Bật" : "Tắt"), 0);
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Always returns to state 0, but the reset and log line run only when an attempt was in
     * progress, so calls while idle stay silent.
     */
    public static void onLoginSuccess() {
        state = 0;
        if (failCount == 0 && !loginPending && !credentialsSaved)
            return;
        failCount = 0;
        deadline = 0;
        loginPending = false;
        lastAttemptTime = 0;
        credentialsSaved = false;
        System.out.println("[Auto Login] Login thành công!");
    }

    /**
     * State 6 waits 25 seconds, then waitRetry returns to state 1; a nonzero failCount makes later
     * attempts disconnect first and count down 2 seconds instead of 1.
     */
    private static void onLoginFailed() {
        disconnectSession();
        deadline = System.currentTimeMillis() + 25000;
        state = 6;
        failCount++;
        credentialsSaved = false;
        System.out.println("[Auto Login] Login thất bại lần " + failCount + ", retry sau 25s...");
    }

    public static void tick() {
        if (!enabled)
            return;
        // states 1..4 are in-progress login steps; finish early once the game screen is up
        if (state > 0 && state < 5 && isLoggedIn()) {
            onLoginSuccess();
            return;
        }
        switch (state) {
            case 0:
                checkDisconnect();
                break;
            case 1:
                selectServer();
                break;
            case 2:
                waitConnected();
                break;
            case 3:
                waitCountdown();
                break;
            case 4:
                waitForSession();
                break;
            case 6:
                waitRetry();
                break;
            case 8:
                waitServerSwitch();
                break;
        }
    }

    /**
     * Restarts from state 1 only if credentials exist, a player username is known or an attempt
     * has begun, and the game screen is no longer shown.
     */
    private static void checkDisconnect() {
        if (!hasCredentials() || (!serverConnecting &&
                (PlayerState.getCurrent() == null || PlayerState.getCurrent().username == null ||
                        PlayerState.getCurrent().username.equals(""))))
            return;
        if (GameCanvas.currentScreen instanceof GameScreen)
            return;
        state = 1;
        failCount = 0;
        loginPending = false;
        credentialsSaved = false;
        System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
    }

    /**
     * Waits silently until the server list loads; missing credentials or a bad serverIndex turn
     * the feature off instead of retrying.
     */
    private static void selectServer() {
        if (!ServerList.loaded)
            return;
        if (!hasCredentials()) {
            GameCanvas.showMessage("Auto Login: Thiếu thông tin đăng nhập!");
            enabled = false;
            state = 0;
            return;
        }

        if (serverIndex > 0) {
            int index = serverIndex - 1;
            if (index < 0 || ServerList.servers == null || index >= ServerList.servers.length) {
                GameCanvas.showMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
                enabled = false;
                state = 0;
                return;
            }

            // For serverIndex 3 the index is 2; if that differs from the current selection it is
            // stored and selected, sendLogin is called, and state 8 waits 1.5 seconds.
            if (ServerList.selectedIndex != index) {
                if (serverConnecting || failCount > 0)
                    disconnectSession();
                if (!credentialsSaved)
                    saveCredentials();
                Settings.put("svselect", index);
                ServerList.selectedIndex = index;
                GameCanvas.sender.sendLogin();
                deadline = System.currentTimeMillis() + 1500L;
                state = 8;
                return;
            }
        }
        // Already connected, so skip to the 1 second countdown.
        if (NetworkManager.getInstance().isConnected()) {
            if (!credentialsSaved)
                saveCredentials();
            deadline = System.currentTimeMillis() + 1000;
            state = 3;
        } else {
            if (!credentialsSaved)
                saveCredentials();
            // If refused by the one-per-second limit, state stays 1 and a later tick retries.
            if (canAttemptNow()) {
                serverConnecting = true;
                if (failCount > 0)
                    disconnectSession();
                GameCanvas.sender.sendLogin();
                loginPending = true;
                state = 2;
            }
        }
    }

    private static void waitConnected() {
        if (NetworkManager.getInstance().isConnected()) {
            // Example: the first attempt waits 1000 ms, any attempt after a failure waits 2000 ms.
            deadline = System.currentTimeMillis() + (failCount == 0 ? 1000 : 2000);
            loginPending = false;
            state = 3;
        } else if (!NetworkManager.getInstance().connecting && loginPending) {
            if (System.currentTimeMillis() - lastAttemptTime > 30000) {
                onLoginFailed();
                loginPending = false;
            }
        } else if (!NetworkManager.getInstance().connecting && ServerList.loaded) {
            state = 1;
        }
    }

    private static void waitCountdown() {
        long now = System.currentTimeMillis();
        long remaining = deadline - now;
        countdownSeconds = (int) (remaining / 1000L);
        // A dropped connection counts as a failure even before the countdown ends.
        if (!NetworkManager.getInstance().isConnected()) {
            onLoginFailed();
            return;
        }
        if (remaining > 0)
            return;
        if (!credentialsSaved)
            saveCredentials();
        try {
            // After the request, GameCanvas.sessionStep is reset and isLoggedIn gets 12 seconds to
            // become true; a throwing send counts as a failure.
            GameCanvas.sender.send(3, null);
            GameCanvas.sessionStep = 0;
            deadline = System.currentTimeMillis() + 12000;
            state = 4;
        } catch (Exception e) {
            onLoginFailed();
            e.printStackTrace();
        }
    }

    private static void waitForSession() {
        long now = System.currentTimeMillis();
        long remaining = deadline - now;
        countdownSeconds = (int) (remaining / 1000L);
        if (isLoggedIn()) {
            onLoginSuccess();
        } else if (remaining <= 0 || !NetworkManager.getInstance().isConnected()) {
            onLoginFailed();
        }
    }

    private static void waitRetry() {
        long remaining = deadline - System.currentTimeMillis();
        countdownSeconds = (int) (remaining / 1000L);
        if (remaining <= 0) {
            state = 1;
        }
    }

    private static void waitServerSwitch() {
        // Waits out the 1.5 seconds set by selectServer, then for the loaded list and the rate
        // limit.
        if (deadline - System.currentTimeMillis() > 0)
            return;
        if (!ServerList.loaded || !canAttemptNow())
            return;
        serverConnecting = true;
        if (failCount > 0)
            disconnectSession();
        // sendLogin is repeated only if nothing is open or starting, so a connection begun by
        // selectServer isn't restarted.
        if (!NetworkManager.getInstance().connecting && !NetworkManager.getInstance().isConnected())
            GameCanvas.sender.sendLogin();
        loginPending = true;
        state = 2;
    }

    private static boolean isLoggedIn() {
        // All must hold: game screen shown, connection open, and a current player with a non-empty
        // username.
        return GameCanvas.currentScreen instanceof GameScreen && NetworkManager.getInstance().isConnected() &&
                PlayerState.getCurrent() != null && PlayerState.getCurrent().username != null
                && !PlayerState.getCurrent().username.equals("");
    }

    private static boolean hasCredentials() {
        // Non-blank fields win; otherwise both stored acc and pass must be non-blank, so a field
        // account paired with only a stored password returns false.
        if (account != null && !account.trim().equals("") && password != null && !password.trim().equals(""))
            return true;
        String acc = Settings.getString("acc");
        String pass = Settings.getString("pass");
        return acc != null && !acc.trim().equals("") && pass != null && !pass.trim().equals("");
    }

    private static void saveCredentials() {
        if (!hasCredentials())
            return;
        try {
            // Only non-blank fields are written, so stored values survive when the fields are
            // empty.
            if (account != null && !account.trim().equals(""))
                Settings.put("acc", account);
            if (password != null && !password.trim().equals(""))
                Settings.put("pass", password);
            credentialsSaved = true;
        } catch (Exception e) {
            credentialsSaved = false;
            e.printStackTrace();
        }
    }

    private static boolean canAttemptNow() {
        long now = System.currentTimeMillis();
        // Example: admitted at 0 ms, refused at 900 ms, admitted at 1000 ms; a refusal doesn't
        // move the time forward.
        if (now - lastAttemptTime < 1000)
            return false;
        lastAttemptTime = now;
        return true;
    }

    private static void disconnectSession() {
        try {
            // The network is touched only when connected or connecting; loginPending is cleared
            // either way, and exceptions are printed so the state machine keeps running.
            if (NetworkManager.getInstance() != null && (NetworkManager.getInstance().isConnected() ||
                    NetworkManager.getInstance().connecting)) {
                NetworkManager.getInstance().disconnect();
                NetworkManager.getInstance().loggedIn = false;
                NetworkManager.getInstance().connecting = false;
            }
            loginPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start-up values: enabled is true, credentials are empty, and serverIndex -1 means no server
     * switch.
     */
    public static void cinitclone() {
        enabled = true;
        state = 0;
        account = "";
        password = "";
        serverIndex = -1;
        failCount = 0;
        deadline = 0;
        lastAttemptTime = 0;
        countdownSeconds = 0;
        loginPending = false;
        credentialsSaved = false;
        serverConnecting = false;
    }

    /**
     * Unlike cinitclone, this leaves the feature off, nulls the credentials and sets serverIndex
     * to 0.
     */
    public static void clears() {
        enabled = false;
        state = 0;
        account = null;
        password = null;
        serverIndex = 0;
        failCount = 0;
        deadline = 0;
        lastAttemptTime = 0;
        countdownSeconds = 0;
        loginPending = false;
        credentialsSaved = false;
        serverConnecting = false;
    }

    static {
        Static.regClass(75);
        // Runs once at class initialization, so every field holds the cinitclone values before any
        // other method runs.
        cinitclone();
    }
}
