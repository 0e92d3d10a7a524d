/*
 * Automatically logs the game client back in after its connection drops, using a static state
 * machine that each tick() call advances one step. In the watch state, losing the game screen
 * while credentials exist starts an attempt. The check state then picks the server, saves
 * credentials to Settings and opens a connection, limited to one attempt per second. Later states
 * wait on a deadline or on NetworkManager, send the login packet and wait for the game screen. A
 * failure closes the session and waits 25 s before the next try, and all progress lives in static
 * fields that every method shares.
 */
package unnamed;

public class AutoLogin {
    public static boolean autoLoginEnabled;
    /**
     * Holds one of the STATE_ constants below and selects the handler that tick() runs.
     */
    public static int     state;
    public static String  username;
    public static String  password;
    /**
     * One-based server number, so 3 selects ServerList entry 2; zero or negative keeps whatever
     * server is already selected.
     */
    public static int     serverIndex;

    /**
     * Failed attempts since the last success or reset; a nonzero count makes reconnects close the
     * old session first and lengthens the pre-send wait to 2000 ms.
     */
    private static int  retryCount;
    /**
     * Absolute time in epoch milliseconds, shared by several states; its meaning depends on the
     * current state.
     */
    private static long deadline;
    /**
     * Time of the last attempt allowed by allowAttempt; waitConnect also measures its 30 s timeout
     * from here.
     */
    private static long lastAttemptTime;
    /**
     * Whole seconds left on the current deadline, truncated toward zero (1999 ms gives 1), and
     * negative once the deadline has passed by a second or more.
     */
    public static int countdownSeconds;

    private static boolean loginPending;
    /**
     * Stops repeated Settings writes within one attempt; most state changes clear it.
     */
    private static boolean credentialsSaved;
    /**
     * Set when auto-login requests a connection and cleared only by cinitclone and clears, so
     * checkConnectionLost keeps treating the client as previously connected.
     */
    private static boolean connectRequested;

    private static final int STATE_WATCH_DISCONNECT  = 0;
    private static final int STATE_CHECK_LOGIN       = 1;
    private static final int STATE_WAIT_CONNECT      = 2;
    private static final int STATE_WAIT_BEFORE_SEND  = 3;
    private static final int STATE_WAIT_LOGIN_RESULT = 4;
    private static final int STATE_RETRY_DELAY       = 6;
    private static final int STATE_SERVER_SWITCH     = 8;

    /**
     * Measured from lastAttemptTime while waiting for a connection.
     */
    private static final long LOGIN_TIMEOUT = 30000;
    private static final long RETRY_INTERVAL = 1000;
    private static final long SEND_DELAY = 1000;
    private static final long LOGIN_RESULT_TIMEOUT = 12000;
    private static final long RETRY_DELAY_TIME = 25000;
    private static final long SERVER_SWITCH_DELAY = 1500;

    static {
        Static.regClass(75);
        // Runs at class load, so auto-login starts enabled with serverIndex -1.
        cinitclone();
    }

    /**
     * Enabling jumps straight to the check state instead of waiting for a disconnect; both paths
     * reset the retry count and the saved flag.
     */
    public static void setEnabled(boolean enabled) {
        autoLoginEnabled = enabled;
        if (!enabled) {
            // Only closes the session when not logged in, so switching off during play keeps the
            // connection.
            if (!isLoggedIn())
                closeSession();
            state            = STATE_WATCH_DISCONNECT;
            credentialsSaved = false;
        } else {
            state            = STATE_CHECK_LOGIN;
            credentialsSaved = false;
        }
        retryCount = 0;
        if (GameScreen.chatBox != null)
            GameScreen.chatBox.addMessage("Auto Login: " + (autoLoginEnabled ? "Bật" : "Tắt"), 0);
    }

    public static void toggle() {
        setEnabled(!autoLoginEnabled);
    }

    public static boolean isEnabled() {
        return autoLoginEnabled;
    }

    /**
     * Also reached from tick() and waitLoginResult whenever isLoggedIn() turns true.
     */
    public static void onLoginSuccess() {
        // Back to the disconnect watch. The rest only acts when an attempt was in progress.
        state            = STATE_WATCH_DISCONNECT;
        if (retryCount != 0 || loginPending || credentialsSaved) {
            retryCount       = 0;
            deadline         = 0;
            loginPending     = false;
            lastAttemptTime  = 0;
            credentialsSaved = false;
            System.out.println("[Auto Login] Login thành công!");
        }
    }

    /**
     * Closes the session and schedules the next try, e.g. a failure at t=0 returns to CHECK_LOGIN
     * through waitRetryDelay at t=25000.
     */
    private static void onLoginFailed() {
        closeSession();
        deadline         = System.currentTimeMillis() + RETRY_DELAY_TIME;
        state            = STATE_RETRY_DELAY;
        retryCount++;
        credentialsSaved = false;
        System.out.println("[Auto Login] Login thất bại lần " + retryCount + ", retry sau 25s...");
    }

    // Drives the auto-login state machine; called periodically.
    public static void tick() {
        if (!autoLoginEnabled) return;
        // States 1 to 4 form the in-progress range that is checked for an already completed login;
        // the retry and server-switch states (6 and 8) are skipped.
        if (state > STATE_WATCH_DISCONNECT && state <= STATE_WAIT_LOGIN_RESULT) {
            if (isLoggedIn()) {
                onLoginSuccess();
                return;
            }
        }
        switch (state) {
            case STATE_CHECK_LOGIN:       attemptLogin();         break;
            case STATE_WAIT_CONNECT:      waitConnect();          break;
            case STATE_WAIT_BEFORE_SEND:  waitBeforeSend();       break;
            case STATE_WAIT_LOGIN_RESULT: waitLoginResult();      break;
            case STATE_RETRY_DELAY:       waitRetryDelay();       break;
            case STATE_SERVER_SWITCH:     waitServerSwitch();     break;
            case STATE_WATCH_DISCONNECT: checkConnectionLost(); break;
        }
    }

    /**
     * Starts an attempt only when credentials exist, there is evidence of an earlier connection,
     * and the current screen is not the GameScreen.
     */
    private static void checkConnectionLost() {
        if (!hasCredentials()) return;
        boolean wasConnectedToGame =
                connectRequested ||
                (PlayerState.getLocalPlayer() != null
                        && PlayerState.getLocalPlayer().name != null
                        && !PlayerState.getLocalPlayer().name.equals(""));
        if (!wasConnectedToGame) return;
        if (!(main.game.currentScreen instanceof GameScreen)) {
            state            = STATE_CHECK_LOGIN;
            retryCount       = 0;
            loginPending     = false;
            credentialsSaved = false;
            System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
        }
    }

    private static void attemptLogin() {
        // State stays CHECK_LOGIN, so the next tick tries again once the list is ready.
        if (!ServerList.ready) return;
        // Missing credentials switch auto-login off entirely; it stays off until setEnabled or
        // toggle turns it back on.
        if (!hasCredentials()) {
            main.game.addMessage("Auto Login: Thiếu thông tin đăng nhập!");
            autoLoginEnabled = false;
            state            = STATE_WATCH_DISCONNECT;
            return;
        }
        if (serverIndex > 0) {
            int realIndex = serverIndex - 1;
            if (realIndex < 0 || ServerList.servers == null || realIndex >= ServerList.servers.length) {
                main.game.addMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
                autoLoginEnabled = false;
                state            = STATE_WATCH_DISCONNECT;
                return;
            }
            if (ServerList.selected != realIndex) {
                // Drops any session from an earlier attempt before changing servers.
                if (connectRequested || retryCount > 0) closeSession();
                if (!credentialsSaved) saveCredentials();
                Settings.put("svselect", realIndex);
                ServerList.selected = realIndex;
                main.game.session.reset();
                // After switching servers, waitServerSwitch connects again at least 1500 ms later,
                // once the server list is ready and the rate limit allows it, and only if no
                // connection is pending or made.
                deadline         = System.currentTimeMillis() + SERVER_SWITCH_DELAY;
                state            = STATE_SERVER_SWITCH;
                return;
            }
        }
        // If already connected, no new connection is opened. The flow goes straight to the delayed
        // sendPacket in waitBeforeSend.
        if (NetworkManager.getInstance().isConnected()) {
            if (!credentialsSaved) saveCredentials();
            deadline = System.currentTimeMillis() + SEND_DELAY;
            state    = STATE_WAIT_BEFORE_SEND;
            return;
        }
        if (!credentialsSaved) saveCredentials();
        // When refused, the state stays CHECK_LOGIN and the attempt repeats after the 1000 ms
        // window.
        if (allowAttempt()) {
            connectRequested = true;
            if (retryCount > 0) closeSession();
            main.game.session.reset();
            loginPending = true;
            state        = STATE_WAIT_CONNECT;
        }
    }

    /**
     * Moves to the send wait once connected, fails after 30 s without progress, or restarts the
     * check when nothing is pending.
     */
    private static void waitConnect() {
        if (NetworkManager.getInstance().isConnected()) {
            // The first attempt waits 1000 ms before sending; retries wait 2000 ms.
            deadline     = System.currentTimeMillis() + (retryCount == 0 ? SEND_DELAY : 2000);
            loginPending = false;
            state        = STATE_WAIT_BEFORE_SEND;
            return;
        }
        // An attempt at t=0 that never connects fails on the first tick after t=30000.
        if (!NetworkManager.getInstance().connecting && loginPending) {
            if (System.currentTimeMillis() - lastAttemptTime > LOGIN_TIMEOUT) {
                onLoginFailed();
                loginPending = false;
            }
            return;
        }
        // With loginPending cleared and no connection under way, the check state starts over once
        // the server list is ready.
        if (!NetworkManager.getInstance().connecting && ServerList.ready) {
            state = STATE_CHECK_LOGIN;
        }
    }

    /**
     * Counts down to the send, failing at once if the connection drops during the wait.
     */
    private static void waitBeforeSend() {
        long remaining = deadline - System.currentTimeMillis();
        countdownSeconds = (int)(remaining / 1000);
        if (!NetworkManager.getInstance().isConnected()) {
            onLoginFailed();
        } else if (remaining <= 0) {
            if (!credentialsSaved) saveCredentials();
            try {
                // After a successful send, the game screen has LOGIN_RESULT_TIMEOUT (12 s) to
                // appear. A thrown exception counts as a failed login.
                main.game.session.sendPacket(3, null);
                main.game.loginStatus = 0;
                deadline = System.currentTimeMillis() + LOGIN_RESULT_TIMEOUT;
                state    = STATE_WAIT_LOGIN_RESULT;
            } catch (Exception e) {
                onLoginFailed();
                e.printStackTrace();
            }
        }
    }

    /**
     * Fails on the 12 s timeout or on a dropped connection, whichever comes first.
     */
    private static void waitLoginResult() {
        long remaining = deadline - System.currentTimeMillis();
        countdownSeconds = (int)(remaining / 1000);
        if (isLoggedIn()) {
            onLoginSuccess();
        } else if (remaining <= 0 || !NetworkManager.getInstance().isConnected()) {
            onLoginFailed();
        }
    }

    /**
     * Only counts down and ignores the connection state; attemptLogin does the rest.
     */
    private static void waitRetryDelay() {
        long remaining = deadline - System.currentTimeMillis();
        countdownSeconds = (int)(remaining / 1000);
        if (remaining <= 0) state = STATE_CHECK_LOGIN;
    }

    /**
     * A switch at t=0 connects no earlier than t=1500, and only when the server list is ready and
     * allowAttempt agrees.
     */
    private static void waitServerSwitch() {
        if (deadline - System.currentTimeMillis() <= 0
                && ServerList.ready
                && allowAttempt()) {
            connectRequested = true;
            if (retryCount > 0) closeSession();
            // Resets the session only when no connection is pending or open, so a live one is not
            // restarted.
            if (!NetworkManager.getInstance().connecting && !NetworkManager.getInstance().isConnected()) main.game.session.reset();
            loginPending = true;
            state        = STATE_WAIT_CONNECT;
        }
    }

    /**
     * Requires the GameScreen, a live connection and a local player with a non-empty name.
     */
    private static boolean isLoggedIn() {
        return (main.game.currentScreen instanceof GameScreen)
                && NetworkManager.getInstance().isConnected()
                && PlayerState.getLocalPlayer() != null
                && PlayerState.getLocalPlayer().name != null
                && !PlayerState.getLocalPlayer().name.equals("");
    }

    /**
     * Checks the in-memory pair first, then the saved acc/pass pair; each pair must be complete,
     * and whitespace-only values count as missing.
     */
    private static boolean hasCredentials() {
        if (username != null && !username.trim().equals("")
         && password != null && !password.trim().equals("")) return true;
        String savedAcc = Settings.get("acc");
        String savedPass = Settings.get("pass");
        return savedAcc != null && !savedAcc.trim().equals("") && savedPass != null && !savedPass.trim().equals("");
    }

    /**
     * Writes only non-blank in-memory values, so blank fields never overwrite saved ones; when
     * only Settings holds the credentials, nothing is written but the flag is still set.
     */
    private static void saveCredentials() {
        if (!hasCredentials()) return;
        try {
            if (username != null && !username.trim().equals("")) Settings.put("acc",  username);
            if (password != null && !password.trim().equals("")) Settings.put("pass", password);
            credentialsSaved = true;
        } catch (Exception e) {
            credentialsSaved = false;
            e.printStackTrace();
        }
    }

    // Rate-limits connection attempts to one per RETRY_INTERVAL.
    private static boolean allowAttempt() {
        long now = System.currentTimeMillis();
        if (now - lastAttemptTime < RETRY_INTERVAL) return false;
        lastAttemptTime = now;
        return true;
    }

    /**
     * Disconnects only while connected or connecting; exceptions are printed and not rethrown, and
     * one thrown early leaves loginPending unchanged.
     */
    private static void closeSession() {
        try {
            if (NetworkManager.getInstance() != null
             && (NetworkManager.getInstance().isConnected()
              || NetworkManager.getInstance().connecting)) {
                NetworkManager.getInstance().disconnect();
                NetworkManager.getInstance().keepAlive  = false;
                NetworkManager.getInstance().connecting = false;
            }
            loginPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults: enabled, blank credentials, and serverIndex -1 so no server switch happens.
     */
    public static void cinitclone() {
        autoLoginEnabled = true;
        state            = STATE_WATCH_DISCONNECT;
        username         = "";
        password         = "";
        serverIndex      = -1;
        retryCount       = 0;
        deadline         = 0;
        lastAttemptTime  = 0;
        countdownSeconds = 0;
        loginPending     = false;
        credentialsSaved = false;
        connectRequested = false;
    }

    /**
     * Disables auto-login and nulls the credentials; hasCredentials treats the null values as
     * missing.
     */
    public static void clears() {
        autoLoginEnabled = false;
        state = STATE_WATCH_DISCONNECT;
        username = null;
        password = null;
        serverIndex = 0;
        retryCount = 0;
        deadline   = 0;
        lastAttemptTime = 0;
        countdownSeconds = 0;
        loginPending    = false;
        credentialsSaved = false;
        connectRequested = false;
    }
}
