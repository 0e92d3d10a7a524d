/*
 * Runs automatic reconnection and login as a state machine that moves one step on each tick()
 * call. It watches for the game screen being gone, prepares credentials and an optional server
 * switch, opens a connection, sends the login message after a short delay and waits for the game
 * screen to return. All state is static and shared by every method, so deadline and
 * lastAttemptTime only mean something to the state that set them. Each failure drops the
 * connection and waits 25 s before starting again from PREPARE_LOGIN.
 */
package app.autologin;

public class AutoLogin {
    public static boolean enabled = true;

    /**
     * Holds one of the constants below; tick() relies on PREPARE_LOGIN through WAIT_LOGIN_RESULT
     * being exactly 1 to 4.
     */
    public static int state = 0;
    private static final int WAIT_DISCONNECT = 0;
    private static final int PREPARE_LOGIN = 1;
    private static final int WAIT_CONNECT = 2;
    private static final int WAIT_SEND_LOGIN = 3;
    private static final int WAIT_LOGIN_RESULT = 4;
    private static final int WAIT_RETRY = 6;
    private static final int WAIT_SERVER_SWITCH = 8; 

    public static String account = "";
    public static String password = "";
    /**
     * 1-based server number; 0 or less keeps the current selection, while 3, for example, selects
     * ServerList.servers[2].
     */
    public static int serverIndex = -1;

    private static int failCount = 0;
    /**
     * Absolute millisecond time at which the current timed state acts; each state that reads it
     * has it set just before being entered.
     */
    private static long deadline = 0;
    /**
     * Time of the last connection attempt allowed by rateLimitPassed, and also the start of the 30
     * s timeout in waitForConnection.
     */
    private static long lastAttemptTime = 0;
    /**
     * Whole seconds until deadline, truncated toward zero, updated only by the waiting states.
     */
    public static int secondsLeft = 0;
    /**
     * True from a connection request until it connects, fails or is dropped by disconnectGame.
     */
    private static boolean loginPending = false;
    /**
     * Lets later states skip rewriting the store within one attempt; cleared whenever a new
     * attempt starts or one fails.
     */
    private static boolean credentialsSaved = false;
    /**
     * Set once a connection has been requested; lets detectDisconnect fire without a known player
     * name and makes later switches and retries drop the old connection first.
     */
    private static boolean serverReady = false;

    static {
        Static.regClass(75);
        // Sets every field to its default as the class loads.
        cinitclone();
    }

    /**
     * Both directions reset failCount and credentialsSaved. Disabling also drops any live or
     * pending connection, unless the player is in game.
     */
    public static void setEnabled(boolean e) {
        enabled = e;
        if (!e) {
            if (!isLoggedIn())
                disconnectGame();
            state = WAIT_DISCONNECT;
            credentialsSaved = false;
        } else {
            state = PREPARE_LOGIN;
            credentialsSaved = false;
        }
        failCount = 0;
        if (GameScreen.hud != null) {
            GameScreen.hud.showMessage("Auto Login: " + (enabled ? "Bật" : "Tắt"), 0);
        }
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns to the disconnect watch. The guard resets and logs only when an attempt was in
     * progress.
     */
    public static void onLoginSuccess() {
        state = WAIT_DISCONNECT;
        if (failCount != 0 || loginPending || credentialsSaved) {
            failCount = 0;
            deadline = 0;
            loginPending = false;
            lastAttemptTime = 0;
            credentialsSaved = false;
            System.out.println("[Auto Login] Login thành công!");
        }
    }

    private static void onLoginFailed() {
        disconnectGame();
        // Every failure path ends here: the connection is dropped, and after 25 s waitRetryDelay
        // sends the machine back to PREPARE_LOGIN.
        deadline = System.currentTimeMillis() + 25000;
        state = WAIT_RETRY;
        failCount++;
        credentialsSaved = false;
        System.out.println("[Auto Login] Login thất bại lần " + failCount + ", retry sau 25s...");
    }

    public static void tick() {
        if (!enabled) return;

        // Kiểm tra đã login xong chưa trước khi xử lý state
        if (state > WAIT_DISCONNECT && state < 5 && isLoggedIn()) {
            // The state < 5 bound limits this to states 1 to 4, so WAIT_RETRY and
            // WAIT_SERVER_SWITCH still run out their timers even if the player looks logged in.
            onLoginSuccess();
            return;
        }

        switch (state) {
            case WAIT_DISCONNECT:
                detectDisconnect();
                break;
            case PREPARE_LOGIN:
                prepareLogin();
                break;
            case WAIT_CONNECT:
                waitForConnection();
                break;
            case WAIT_SEND_LOGIN:
                submitLogin();
                break;
            case WAIT_LOGIN_RESULT:
                awaitLoginResult();
                break;
            case WAIT_RETRY:
                waitRetryDelay();
                break;
            case WAIT_SERVER_SWITCH:
                waitServerSwitch();
                break;
        }
    }

    private static void detectDisconnect() {
        // Starts an attempt only when credentials exist, a player has been seen (by name or by an
        // earlier connection request) and the game screen is not showing.
        if (hasCredentials()
                && (serverReady || PlayerState.current() != null
                && PlayerState.current().username != null
                && !PlayerState.current().username.equals(""))
                && !(app.autologin.main.GameClient.screen instanceof GameScreen)) {
            state = PREPARE_LOGIN;
            failCount = 0;
            loginPending = false;
            credentialsSaved = false;
            System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
        }
    }

    private static void prepareLogin() {
        // Stays in PREPARE_LOGIN and retries on each tick until the server list has loaded.
        if (!ServerList.loaded) return;

        if (!hasCredentials()) {
            app.autologin.main.GameClient.showMessage("Auto Login: Thiếu thông tin đăng nhập!");
            enabled = false;
            state = WAIT_DISCONNECT;
            return;
        }

        // 0 or -1 skip the switch and use whichever server is already selected.
        if (serverIndex > 0) {
            int zeroBasedIndex = serverIndex - 1; // Chuyển từ 1-based sang 0-based

            // Example: serverIndex 5 with four servers gives index 4, out of range, so auto login
            // turns itself off.
            if (zeroBasedIndex < 0 || ServerList.servers == null || zeroBasedIndex >= ServerList.servers.length) {
                app.autologin.main.GameClient.showMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
                enabled = false;
                state = WAIT_DISCONNECT;
                return;
            }

            // Switches only when another server is selected; once the selection matches, a later
            // pass falls through to the normal connect path below.
            if (ServerList.selected != zeroBasedIndex) {
                if ((serverReady || failCount > 0)) {
                    // An existing connection belongs to the old server, so it is closed first.
                    disconnectGame();
                }

                if (!credentialsSaved) {
                    saveCredentials();
                }

                RecordStore.put("svselect", zeroBasedIndex);
                ServerList.selected = zeroBasedIndex;

                app.autologin.main.GameClient.network.requestLogin();
                // waitServerSwitch() waits 1500 ms, then connects only if no connection is pending
                // or made.
                deadline = System.currentTimeMillis() + 1500;
                state = WAIT_SERVER_SWITCH;
                return;
            }
        }

        // Already connected: skip the connect step and send the login after 1 s.
        if (NetworkManager.get().isConnected()) {
            if (!credentialsSaved) {
                saveCredentials();
            }
            deadline = System.currentTimeMillis() + 1000;
            state = WAIT_SEND_LOGIN;
        } else {
            if (!credentialsSaved) {
                saveCredentials();
            }
            // At most one connection request per second; when refused, the next tick retries from
            // here.
            if (rateLimitPassed()) {
                serverReady = true;
                if (failCount > 0) {
                    // After a failure, any leftover connection is closed before reconnecting.
                    disconnectGame();
                }

                app.autologin.main.GameClient.network.requestLogin();
                loginPending = true;
                state = WAIT_CONNECT;
            }
        }
    }

    private static void waitForConnection() {
        if (NetworkManager.get().isConnected()) {
            // The first attempt waits 1 s before sending the login, later attempts 2 s.
            deadline = System.currentTimeMillis() + (failCount == 0 ? 1000 : 2000);
            loginPending = false;
            state = WAIT_SEND_LOGIN;
        } else if (!NetworkManager.get().connecting && loginPending) {
            // Quá 30s chưa kết nối được thì tính là thất bại
            if (System.currentTimeMillis() - lastAttemptTime > 30000) {
                onLoginFailed();
                loginPending = false;
            }
        } else if (!NetworkManager.get().connecting && ServerList.loaded) {
            // Reached when nothing is connecting and no request is pending, so no attempt is alive
            // and the machine starts over.
            state = PREPARE_LOGIN;
        }
    }

    private static void submitLogin() {
        long remaining = deadline - System.currentTimeMillis();
        // Example: 1500 ms remaining shows 1, and -200 ms shows 0 because the cast truncates
        // toward zero.
        secondsLeft = (int) (remaining / 1000);

        // A connection lost during the delay counts as a failed attempt.
        if (!NetworkManager.get().isConnected()) {
            onLoginFailed();
        }else if (remaining <= 0) {
            if (!credentialsSaved) {
                saveCredentials();
            }
            try {
                // Sends message 3 as the login step, resets the client's idle counter and allows
                // 12 s for the game screen to appear.
                app.autologin.main.GameClient.network.send(3, null);
                app.autologin.main.GameClient.idleTicks = 0;
                deadline = System.currentTimeMillis() + 12000;
                state = WAIT_LOGIN_RESULT;
            } catch (Exception ex) {
                // A send error is handled like any other failed attempt.
                onLoginFailed();
                ex.printStackTrace();
            }
        }
    }


    private static void awaitLoginResult() {
        long remaining = deadline - System.currentTimeMillis();
        secondsLeft = (int) (remaining / 1000);

        // Success is judged by isLoggedIn, since no reply is read here; a timeout or a lost
        // connection counts as failure.
        if (isLoggedIn()) {
            onLoginSuccess();
        } else if (remaining <= 0 || !NetworkManager.get().isConnected()) {
            onLoginFailed();
        }
    }

    private static void waitRetryDelay() {
        long remaining = deadline - System.currentTimeMillis();
        secondsLeft = (int) (remaining / 1000);

        // Returns to PREPARE_LOGIN rather than straight to connecting, so credentials and the
        // server choice are checked again.
        if (remaining <= 0) {
            state = PREPARE_LOGIN;
        }
    }

    private static void waitServerSwitch() {
        long remaining = deadline - System.currentTimeMillis();

        // Until all three hold, the machine stays here and retries each tick, with rateLimitPassed
        // keeping attempts at least 1 s apart.
        if (remaining <= 0 && ServerList.loaded && rateLimitPassed()) {
            serverReady = true;
            if (failCount > 0) {
                disconnectGame();
            }

            // prepareLogin already requested a connection during the switch, so another request is
            // made only when that one is neither connecting nor connected.
            if (!NetworkManager.get().connecting && !NetworkManager.get().isConnected()) {
                app.autologin.main.GameClient.network.requestLogin();
            }
            loginPending = true;
            state = WAIT_CONNECT;
        }
    }

    private static boolean isLoggedIn() {
        // Logged in means the game screen is shown, the connection is live and the player name is
        // non-empty.
        return app.autologin.main.GameClient.screen instanceof GameScreen
                && NetworkManager.get().isConnected()
                && PlayerState.current() != null
                && PlayerState.current().username != null
                && !PlayerState.current().username.equals("");
    }

    private static boolean hasCredentials() {
        // Ưu tiên lấy từ biến tạm trước
        if (account != null && !account.trim().equals("") &&
                password != null && !password.trim().equals("")) {
            return true;
        }

        // Falls back to the values saveCredentials stored under acc and pass; whitespace-only
        // values count as missing.
        String savedAcc = RecordStore.get("acc");
        String savedPass = RecordStore.get("pass");

        return savedAcc != null && !savedAcc.trim().equals("") &&
                savedPass != null && !savedPass.trim().equals("");
    }

    private static void saveCredentials() {
        // When credentials exist only in the store, nothing is written but credentialsSaved is
        // still set, so callers stop calling this.
        if (!hasCredentials()) return;

        try {
            if (account != null && !account.trim().equals("")) {
                RecordStore.put("acc", account);
            }
            if (password != null && !password.trim().equals("")) {
                RecordStore.put("pass", password);
            }
            credentialsSaved = true;
        } catch (Exception e) {
            // On a store error the flag stays false, so the next caller tries saving again.
            credentialsSaved = false;
            e.printStackTrace();
        }
    }

    private static boolean rateLimitPassed() {
        long now = System.currentTimeMillis();
        // Example: with the last attempt at 10000 ms, a call at 10500 returns false and keeps the
        // old time; a call at 11000 returns true and records 11000.
        if (now - lastAttemptTime < 1000) return false;
        lastAttemptTime = now;
        return true;
    }

    private static void disconnectGame() {
        try {
            // Acts only when connected or mid-connect; connecting is cleared so waitForConnection
            // and waitServerSwitch see no connection in progress.
            if (NetworkManager.get() != null &&
                    (NetworkManager.get().isConnected() || NetworkManager.get().connecting)) {
                NetworkManager.get().disconnect();
                NetworkManager.get().keepAlive = false;
                NetworkManager.get().connecting = false;
            }
            // Cleared even when there was no connection to drop.
            loginPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Restores the load-time defaults: enabled, idle, empty credentials and serverIndex -1.
     */
    public static void cinitclone(){
    	AutoLogin.enabled = true;
    	AutoLogin.state = WAIT_DISCONNECT;
    	AutoLogin.account = "";
    	AutoLogin.password = "";
    	AutoLogin.serverIndex = -1;
    	AutoLogin.failCount = 0;
    	AutoLogin.deadline = 0;
    	AutoLogin.lastAttemptTime = 0;
    	AutoLogin.secondsLeft = 0;
    	AutoLogin.loginPending = false;
    	AutoLogin.credentialsSaved = false;
    	AutoLogin.serverReady = false;
    }
    
    public static void clears() {
    	// Unlike cinitclone, leaves auto login disabled with null credentials and serverIndex 0;
    	// hasCredentials treats null as missing.
    	AutoLogin.enabled = false; AutoLogin.state = WAIT_DISCONNECT; AutoLogin.account = null; AutoLogin.password = null; AutoLogin.serverIndex = 0; AutoLogin.failCount = 0; AutoLogin.deadline = 0;
    	AutoLogin.lastAttemptTime = 0; AutoLogin.secondsLeft = 0; AutoLogin.loginPending = false; AutoLogin.credentialsSaved = false; AutoLogin.serverReady = false;
    }
}
