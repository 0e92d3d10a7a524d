package app.autologin3;

import app.autologin3.main.GameClient;

/**
 * AutoLogin — Tự động login lại khi mất kết nối, tự chọn server và gửi đăng
 * nhập.
 */
public class AutoLogin {

    // ── State machine ─────────────────────────────────────────────────────
    /**
     * Trạng thái hiện tại trong quy trình auto login. 0: chờ phát hiện mất kết
     * nối, 1: chọn server / gọi connect(), 2: chờ kết nối, 3: đếm ngược trước
     * khi gửi đăng nhập, 4: chờ kết quả đăng nhập, 6: chờ retry, 8: chờ sau
     * khi đổi server
     */
    public static int state;
    public static final int WAIT_CONNECT = 2;
    public static final int WAIT_LOGIN_RESULT = 4;
    private static final int COUNTDOWN = 3;
    private static final int RETRY_WAIT = 6;
    public static final int SELECT_SERVER = 1;

    // ── Config ────────────────────────────────────────────────────────────
    public static boolean enabled;
    /**
     * Server mục tiêu, đánh số từ 1; <= 0 thì giữ server hiện tại. Ban đầu -1.
     */
    public static int serverIndex;
    public static String username;
    public static String password;

    // ── Retry & timing state ─────────────────────────────────────────────
    private static int retryCount;
    private static long deadline;
    private static long lastAttemptTime;
    /**
     * Số giây còn lại của bước đang chờ
     */
    public static int secondsLeft;
    private static boolean loggingIn;
    private static boolean credentialsSaved;
    private static boolean sentLogin;

    static {
        Static.regClass(75);
        cinitclone();
    }

    // ══════════════════════════════════════════════════════════════════════
    // Public API
    // ══════════════════════════════════════════════════════════════════════
    /**
     * Bật/tắt auto login. Reset tất cả state một cách sạch sẽ bên trong.
     *
     * @param enable Bật hay tắt
     */
    public static void setEnabled(boolean enable) {
        AutoLogin.enabled = enable;
        if (!enable) {
            // Turning auto login off also closes any open or pending connection, not just the
            // state machine, unless the player is in game.
            if (!isLoggedIn())
                resetSession();
            state = 0;
            credentialsSaved = false;
        } else {
            // Enabling starts directly at SELECT_SERVER, skipping disconnect detection, so a connect is
            // attempted on the next tick if not already connected.
            state = SELECT_SERVER;
            credentialsSaved = false;
        }
        retryCount = 0;
        if (ChatPanel.notification != null) {
            ChatPanel.notification.show(
                    "Auto Login: " + (enabled ? "Bật" : "Tắt"), 0
            );
        }
    }

    /**
     * Toggle trạng thái auto login
     */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Kiểm tra auto login có đang bật không
     *
     * @return true nếu enabled
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Gọi khi đăng nhập thành công → reset tất cả state
     */
    public static void onLoginSuccess() {
        // Back to the disconnect watch; the guard resets and logs only when an attempt was in
        // progress.
        state = 0;
        if (retryCount != 0 || loggingIn || credentialsSaved) {
            retryCount = 0;
            deadline = 0;
            loggingIn = false;
            lastAttemptTime = 0;
            credentialsSaved = false;
            System.out.println("[Auto Login] Login thành công!");
        }
    }

    /**
     * Gọi khi đăng nhập thất bại → reset phiên, chờ 25 s, rồi retry
     */
    private static void onLoginFailed() {
        resetSession();
        // Failures are spaced 25 s apart; waitRetry then returns to SELECT_SERVER.
        deadline = System.currentTimeMillis() + 25_000L;
        state = RETRY_WAIT;
        retryCount++;
        credentialsSaved = false;
        System.out.println("[Auto Login] Login thất bại lần " + retryCount + ", retry sau 25s...");
    }

    // ══════════════════════════════════════════════════════════════════════
    // Main tick
    // ══════════════════════════════════════════════════════════════════════
    public static void tick() {
        if (!enabled) {
            return;
        }

        // Only states 1 to 4 treat being in game as success; states 6 and 8 always finish their
        // own timers first.
        if (state > 0 && state < 5 && isLoggedIn()) {
            onLoginSuccess();
            return;
        }

        switch (state) {
            case SELECT_SERVER:
                selectServer();
                break;
            case WAIT_CONNECT:
                waitConnect();
                break;
            case COUNTDOWN:
                waitCountdown();
                break;
            case WAIT_LOGIN_RESULT:
                waitLoginResult();
                break;
            case 8:
                waitServerSwitch();
                break;
            case RETRY_WAIT:
                waitRetry();
                break;
            case 0:
                handleDisconnect();
                break;
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // State handlers
    // ══════════════════════════════════════════════════════════════════════
    /**
     * Phát hiện mất kết nối → bắt đầu tiến trình auto login.
     */
    private static void handleDisconnect() {
        // Because && binds tighter than ||, a sent login alone is enough; otherwise the current
        // player must have a non-empty name. Nothing starts while ChatPanel is the current screen.
        if (hasCredentials()
                && (sentLogin || Player.current() != null
                && Player.current().name != null
                && !Player.current().name.equals(""))
                && !(GameClient.currentScreen instanceof ChatPanel)) {
            state = SELECT_SERVER;
            retryCount = 0;
            loggingIn = false;
            credentialsSaved = false;
            System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
        }
    }

    /**
     * Xử lý trạng thái chọn server: - Đổi sang server đã chọn nếu cần - Gọi
     * connect() khi chưa kết nối
     */
    private static void selectServer() {
        if (!ServerList.ready) {
            return;
        }

        if (!hasCredentials()) {
            GameClient.showMessage("Auto Login: Thiếu thông tin đăng nhập!");
            enabled = false;
            state = 0;
            return;
        }

        if (serverIndex > 0) {
            // serverIndex counts from 1, so serverIndex 3 selects array slot 2.
            int targetIndex = serverIndex - 1;
            if (targetIndex < 0
                    || ServerList.servers == null
                    || targetIndex >= ServerList.servers.length) {
                GameClient.showMessage("Lỗi: Server " + serverIndex + " không tồn tại!");
                enabled = false;
                state = 0;
                return;
            }

            if (ServerList.selectedIndex != targetIndex) {
                // Chỉ reset session nếu đã từng gửi login hoặc đang retry
                if (sentLogin || retryCount > 0) {
                    resetSession();
                }
                if (!credentialsSaved) {
                    saveCredentials();
                }
                // The choice is stored before connecting so the same server is selected again
                // after a restart.
                Storage.saveInt("svselect", targetIndex);
                ServerList.selectedIndex = targetIndex;
                GameClient.loginScreen.connect();
                // connect() is called here, and again from waitServerSwitch once these 1.5 s have
                // passed only if no connection is pending or made.
                deadline = System.currentTimeMillis() + 1500L;
                state = 8;
                return;
            }
        }

        // An existing connection skips connect() and goes straight to a 1 s countdown.
        if (Session.getInstance().isConnected()) {
            if (!credentialsSaved) {
                saveCredentials();
            }
            deadline = System.currentTimeMillis() + 1000L;
            state = COUNTDOWN;
        } else {
            if (!credentialsSaved) {
                saveCredentials();
            }
            // canAttemptNow also records the attempt time that waitConnect measures its 30 s limit
            // from.
            if (canAttemptNow()) {
                sentLogin = true;
                // Reset session nếu đang retry
                if (retryCount > 0) {
                    resetSession();
                }
                GameClient.loginScreen.connect();
                loggingIn = true;
                state = WAIT_CONNECT;
            }
        }
    }

    /**
     * Chờ kết nối. Logic: - Đã kết nối → COUNTDOWN - Không kết nối được quá 30
     * s → onLoginFailed() - Không còn đang kết nối → quay lại SELECT_SERVER
     */
    private static void waitConnect() {
        if (Session.getInstance().isConnected()) {
            // The first attempt waits 1 s before sending login; retries wait 2 s.
            deadline = System.currentTimeMillis() + (retryCount == 0 ? 1000L : 2000L);
            loggingIn = false;
            state = COUNTDOWN;
        } else if (!Session.getInstance().connecting && loggingIn) {
            // Counted only once the connect attempt has stopped and loggingIn is still set; 30 s
            // after the last attempt it becomes a failure.
            if (System.currentTimeMillis() - lastAttemptTime > 30_000L) {
                onLoginFailed();
                loggingIn = false;
            }
        } else if (!Session.getInstance().connecting && ServerList.ready) {
            state = SELECT_SERVER;
        }
    }

    /**
     * Đếm ngược → gửi đăng nhập khi hết countdown.
     */
    private static void waitCountdown() {
        long remaining = deadline - System.currentTimeMillis();
        // Integer division truncates, e.g. 1999 ms shows 1; an expired deadline gives 0 or a
        // negative value.
        secondsLeft = (int) (remaining / 1000L);
        // A dropped connection during the countdown counts as a failed login.
        if (!Session.getInstance().isConnected()) {
            onLoginFailed();
        } else if (remaining <= 0L) {
            if (!credentialsSaved) {
                saveCredentials();
            }

            try {
                GameClient.loginScreen.login(3, null);
                GameClient.loginCounter = 0;
                // The login result must arrive within 12 s.
                deadline = System.currentTimeMillis() + 12_000L;
                state = WAIT_LOGIN_RESULT;
            } catch (Exception ex) {
                onLoginFailed();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Chờ kết quả đăng nhập. Đã vào game → onLoginSuccess(). Hết thời gian
     * (12 s) hoặc mất kết nối → onLoginFailed().
     */
    private static void waitLoginResult() {
        long remaining = deadline - System.currentTimeMillis();
        secondsLeft = (int) (remaining / 1000L);
        if (isLoggedIn()) {
            onLoginSuccess();
        } else if (remaining <= 0L || !Session.getInstance().isConnected()) {
            onLoginFailed();
        }
    }

    /**
     * Chờ hết thời gian đã đặt trước khi thực hiện lại quy trình đăng nhập.
     */
    private static void waitRetry() {
        long remaining = deadline - System.currentTimeMillis();
        secondsLeft = (int) (remaining / 1000L);
        if (remaining <= 0L) {
            state = SELECT_SERVER;
        }
    }

    /**
     * Chờ hết thời gian sau khi đổi server rồi mới gọi connect().
     */
    private static void waitServerSwitch() {
        // Short-circuit order matters: canAttemptNow runs last, so the attempt time is only
        // updated when a connect really follows.
        if (deadline - System.currentTimeMillis() <= 0L
                && ServerList.ready
                && canAttemptNow()) {
            sentLogin = true;
            // Reset session nếu đang retry
            if (retryCount > 0) {
                resetSession();
            }
            if (!Session.getInstance().connecting && !Session.getInstance().isConnected()) {
                GameClient.loginScreen.connect();
            }
            loggingIn = true;
            state = WAIT_CONNECT;
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // Helpers
    // ══════════════════════════════════════════════════════════════════════
    /**
     * Kiểm tra xem nhân vật đã đăng nhập có đang ở trong game (đang ở
     * ChatPanel) hay không và xác nhận session.
     */
    private static boolean isLoggedIn() {
        // The success test: ChatPanel on screen, session connected and a
        // player with a non-empty name.
        return GameClient.currentScreen instanceof ChatPanel
                && Session.getInstance().isConnected()
                && Player.current() != null
                && Player.current().name != null
                && !Player.current().name.equals("");
    }

    /**
     * Kiểm tra xem thông tin đăng nhập đã được tải vào bộ nhớ hoặc đã được lưu
     * trữ hay chưa.
     *
     * @return true nếu có thông tin đăng nhập
     */
    private static boolean hasCredentials() {
        // Thử bộ nhớ trước
        if (username != null && !username.trim().equals("")
                && password != null && !password.trim().equals("")) {
            // Values in memory win; storage is read only when either field is blank.
            return true;
        }
        // Nếu bộ nhớ trống, thử lưu trữ cục bộ
        String acc = Storage.loadString("acc");
        String pass = Storage.loadString("pass");
        return acc != null && !acc.trim().equals("")
                && pass != null && !pass.trim().equals("");
    }

    /**
     * Lưu thông tin đăng nhập từ bộ nhớ vào storage (acc, pass). Sau khi lưu
     * thành công, credentialsSaved sẽ được đặt thành true.
     */
    private static void saveCredentials() {
        // hasCredentials can pass on stored values alone; then nothing is written but
        // credentialsSaved still becomes true.
        if (!hasCredentials()) {
            return;
        }

        try {
            // Blank fields are skipped so they never overwrite stored values.
            if (username != null && !username.trim().equals("")) {
                Storage.saveString("acc", username);
            }

            if (password != null && !password.trim().equals("")) {
                Storage.saveString("pass", password);
            }

            credentialsSaved = true;
        } catch (Exception e) {
            credentialsSaved = false;
            e.printStackTrace();
        }
    }

    /**
     * Ngăn chặn việc gọi kết nối + đăng nhập một cách quá nhanh liên tục.
     *
     * @return true nếu đủ 1 giây trôi qua kể từ lần thử cuối cùng
     */
    private static boolean canAttemptNow() {
        long now = System.currentTimeMillis();
        // Example: last attempt at 10 000 ms and now 10 900 ms gives false; at 11 000 ms it passes
        // and becomes the new last attempt.
        if (now - lastAttemptTime < 1000L) {
            return false;
        }
        lastAttemptTime = now;
        return true;
    }

    /**
     * Ngắt kết nối phiên làm việc hiện tại. Chỉ ngắt kết nối khi nó đang thực
     * sự kết nối/đang kết nối. Lỗi được bắt trong try-catch.
     */
    private static void resetSession() {
        try {
            if (Session.getInstance() != null) {
                if (Session.getInstance().isConnected()
                        || Session.getInstance().connecting) {
                    Session.getInstance().close();
                    // The flags are also cleared directly so the checks in this class read
                    // disconnected right after this call.
                    Session.getInstance().connected = false;
                    Session.getInstance().connecting = false;
                }
            }
            // loggingIn is cleared even when no session was open.
            loggingIn = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    // Lifecycle
    // ══════════════════════════════════════════════════════════════════════
    public static void cinitclone() {
        // Starts enabled. Empty credentials make hasCredentials fall back to storage, and -1 keeps
        // the current server.
        enabled = true;
        state = 0;
        username = "";
        password = "";
        serverIndex = -1;
        retryCount = 0;
        deadline = 0;
        lastAttemptTime = 0;
        secondsLeft = 0;
        loggingIn = false;
        credentialsSaved = false;
        sentLogin = false;
    }

    public static void clears() {
        // Unlike cinitclone, this leaves auto login disabled with null credentials; serverIndex 0
        // also keeps the current server.
        enabled = false;
        state = 0;
        username = null;
        password = null;
        serverIndex = 0;
        retryCount = 0;
        deadline = 0;
        lastAttemptTime = 0;
        secondsLeft = 0;
        loggingIn = false;
        credentialsSaved = false;
        sentLogin = false;
    }
}
