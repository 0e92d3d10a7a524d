/*
 * Runs an automatic re-login for the game client as a state machine that update() advances one
 * step per call. IDLE watches for a lost session. LOGIN selects the server and stores the
 * credentials. WAITING_LOGIN waits for a connection, and COUNTDOWN waits briefly before running
 * the client's login action. WAIT_LOGIN_RESULT then waits up to 12 s for the map screen, and any
 * failure moves to state 6 for a 25 s retry delay. All fields are static and shared, and each
 * handler only checks the clock and the connection, so update() must be polled repeatedly for any
 * step to finish.
 */
package app.autologin4;

public class AutoLogin {

   public static boolean enabled;
   /**
    * Holds one of the constants below or the unnamed values 5 and 6; 6 is the retry delay, and 5
    * matches nothing in update(), so the machine stalls there.
    */
   public static int state;
   public static String username;
   public static String password;
   /**
    * One-based: 0 or less keeps the currently selected server, while n selects ServerList entry n
    * - 1, so 3 picks serverNames[2].
    */
   public static int serverIndex;
   private static int failCount;
   /**
    * Absolute time in ms at which the current countdown, result wait, retry delay or server-switch
    * pause ends.
    */
   private static long deadline;
   /**
    * Set only by allowAttempt(); it is also the start time for the 30 s connect timeout in
    * handleWaitingLogin().
    */
   private static long lastAttempt;
   /**
    * Whole seconds until deadline, truncated toward zero: 2999 ms left gives 2, and an overdue
    * deadline gives 0 or a negative value.
    */
   public static int secondsLeft;
   private static boolean loggingIn;
   private static boolean credentialsSaved;
   /**
    * Set when an attempt starts and cleared only by cinitclone() or clears(); while set,
    * handleDisconnect() restarts a login even when no player name is known.
    */
   private static boolean reconnecting;
   // Values of state
   private static final int IDLE = 0;
   private static final int LOGIN = 1;
   private static final int WAITING_LOGIN = 2;
   private static final int COUNTDOWN = 3;
   private static final int WAIT_LOGIN_RESULT = 4;
   private static final int SERVER_SWITCH = 8;

   /**
    * Both directions clear failCount and credentialsSaved; disabling also closes any open or
    * pending connection, unless the player is in game.
    */
   public static void setEnabled(boolean enable) {
      enabled = enable;
      if (!enable) {
         if (!isLoggedIn())
            disconnectSession();
         state = IDLE;
         credentialsSaved = false;
      } else {
         state = LOGIN;
         credentialsSaved = false;
      }

      failCount = 0;
      if (MapList.messageBox != null) {
         MapList.messageBox.show("Auto Login: " + (enabled ? "Bật" : "Tắt"), 0);
      }
   }

   public static void toggle() {
      setEnabled(!enabled);
   }

   public static boolean isEnabled() {
      return enabled;
   }

   /**
    * Returns to the disconnect watch. Only clears when an attempt was pending, so the success
    * message prints once per login.
    */
   public static void onLoginSuccess() {
      // Any call drops back to the disconnect watch.
      state = IDLE;
      if (failCount != 0 || loggingIn || credentialsSaved) {
         failCount = 0;
         deadline = 0L;
         loggingIn = false;
         lastAttempt = 0L;
         credentialsSaved = false;
         System.out.println("[Auto Login] Login thành công!");
      }
   }

   /**
    * Closes the connection and schedules a retry in 25 s through state 6, which handleRetryDelay()
    * turns back into LOGIN.
    */
   private static void onLoginFailed() {
      disconnectSession();
      deadline = System.currentTimeMillis() + 25000L;
      state = 6;
      ++failCount;
      credentialsSaved = false;
      System.out.println("[Auto Login] Login thất bại lần " + failCount + ", retry sau 25s...");
   }

   public static void update() {
      if (enabled) {
         // States 1 to 4 are an attempt in progress; reaching the map screen at any of these steps
         // ends the attempt as a success.
         if (state > 0 && state < 5 && isLoggedIn()) {
            onLoginSuccess();
         } else {
            switch(state) {
            case IDLE:
               handleDisconnect();
               break;
            case LOGIN:
               handleLoginState();
               break;
            case WAITING_LOGIN:
               handleWaitingLogin();
               break;
            case COUNTDOWN:
               handleCountdown();
               break;
            case WAIT_LOGIN_RESULT:
               handleLoginResult();
               break;
            case 5:
            default:
               break;
            case 6:
               handleRetryDelay();
               break;
            case SERVER_SWITCH:
               handleServerSwitch();
            }

         }
      }
   }

   private static void handleDisconnect() {
      if (!hasCredentials()) {
         return;
      }

      // Restarts only after an earlier attempt, or when a player with a non-empty name exists,
      // meaning a session was in game before.
      boolean shouldStart = reconnecting || PlayerState.current() != null && PlayerState.current().name != null && !PlayerState.current().name.equals("");
      
      if (!shouldStart) {
         return;
      }
      
      // The map screen means the session is still in game, so nothing needs to start.
      if (app.autologin4.main.GameClient.screen instanceof MapList) {
         return;
      }
      
      state = LOGIN;
      failCount = 0;
      loggingIn = false;
      credentialsSaved = false;
      System.out.println("[Auto Login] Phát hiện mất kết nối, bắt đầu auto login...");
   }

   private static void handleLoginState() {
      if (!ServerList.loaded) {
         return;
      }
      
      if (!hasCredentials()) {
         app.autologin4.main.GameClient.log("Auto Login: Thiếu thông tin đăng nhập!");
         enabled = false;
         state = IDLE;
         return;
      } else if (serverIndex > 0) {
         // Converts the one-based index; an index outside the loaded server list disables auto
         // login instead of retrying.
         int serverId = serverIndex - 1;
         if (serverId < 0 || ServerList.serverNames == null || serverId >= ServerList.serverNames.length) {
            app.autologin4.main.GameClient.log("Lỗi: Server " + serverIndex + " không tồn tại!");
            enabled = false;
            state = IDLE;
            return;
         }
         
         if (ServerList.selected != serverId) {
            // A connection left by an earlier attempt belongs to the old server, so it is dropped
            // before the selection changes.
            if (reconnecting || failCount > 0) {
               disconnectSession();
            }
            
            if (!credentialsSaved) {
               saveCredentials();
            }
            
            ConfigReader.put("svselect", serverId);
            ServerList.selected = serverId;
            app.autologin4.main.GameClient.actions.refresh();
            // Gives the server change 1.5 s to settle before handleServerSwitch() tries to
            // connect, which it does only if no connection is pending or made.
            deadline = System.currentTimeMillis() + 1500L;
            state = SERVER_SWITCH;
            return;
         }
      }

      // Already connected, so no connect step is needed: wait 1 s, then log in.
      if (NetworkManager.getInstance().isConnected()) {
         if (!credentialsSaved) {
            saveCredentials();
         }
         deadline = System.currentTimeMillis() + 1000L;
         state = COUNTDOWN;
         return;
      }

      if (!credentialsSaved) {
         saveCredentials();
      }

      // When the one-second throttle refuses, the state stays LOGIN and the next update() tries
      // again.
      if (allowAttempt()) {
         reconnecting = true;
         if (failCount > 0) {
            disconnectSession();
         }
         app.autologin4.main.GameClient.actions.refresh();
         loggingIn = true;
         state = WAITING_LOGIN;
      }
   }

   private static void handleWaitingLogin() {
      if (NetworkManager.getInstance().isConnected()) {
         // Waits 1 s before logging in on a first attempt and 2 s after any failure.
         deadline = System.currentTimeMillis() + (failCount == 0 ? 1000 : 2000);
         loggingIn = false;
         state = COUNTDOWN;
      } else if (!NetworkManager.getInstance().connecting && loggingIn) {
         if (System.currentTimeMillis() - lastAttempt > 30000L) {
            onLoginFailed();
            loggingIn = false;
         }
      } else if (!NetworkManager.getInstance().connecting && ServerList.loaded) {
         state = LOGIN;
      }
   }

   private static void handleCountdown() {
      long timeLeft = deadline - System.currentTimeMillis();
      secondsLeft = (int)(timeLeft / 1000L);
      // Losing the connection during the countdown counts as a failed attempt.
      if (!NetworkManager.getInstance().isConnected()) {
         onLoginFailed();
      } else if (timeLeft <= 0L) {
         if (!credentialsSaved) {
            saveCredentials();
         }
         try {
            // Runs client action 3 and resets loginStep; any exception counts as a failure, and on
            // success the result is awaited for up to 12 s.
            app.autologin4.main.GameClient.actions.perform(3, null);
            app.autologin4.main.GameClient.loginStep = 0;
            deadline = System.currentTimeMillis() + 12000L;
            state = WAIT_LOGIN_RESULT;
         } catch (Exception e) {
            onLoginFailed();
            e.printStackTrace();
         }
      }
   }

   private static void handleLoginResult() {
      long timeLeft = deadline - System.currentTimeMillis();
      secondsLeft = (int)(timeLeft / 1000L);
      // Success is checked before the timeout, so a login that lands exactly at the deadline still
      // counts as a success.
      if (isLoggedIn()) {
         onLoginSuccess();
      } else if (timeLeft <= 0L) {
         onLoginFailed();
      } else if (!NetworkManager.getInstance().isConnected()) {
         onLoginFailed();
      }
   }

   private static void handleRetryDelay() {
      long timeLeft = deadline - System.currentTimeMillis();
      secondsLeft = (int)(timeLeft / 1000L);
      if (timeLeft <= 0L) {
         state = LOGIN;
      }
   }

   private static void handleServerSwitch() {
      long timeLeft = deadline - System.currentTimeMillis();
      // Waits out the 1.5 s settle time, the server list load and the attempt throttle before it
      // connects.
      if (timeLeft <= 0L && ServerList.loaded && allowAttempt()) {
         reconnecting = true;
         if (failCount > 0) {
            disconnectSession();
         }

         // Refreshes only when no connection exists or is pending, so a connection already
         // underway is not restarted.
         if (!NetworkManager.getInstance().connecting && !NetworkManager.getInstance().isConnected()) {
            app.autologin4.main.GameClient.actions.refresh();
         }
         loggingIn = true;
         state = WAITING_LOGIN;
      }
   }

   private static boolean isLoggedIn() {
      return app.autologin4.main.GameClient.screen instanceof MapList 
            && NetworkManager.getInstance().isConnected() 
            && PlayerState.current() != null 
            && PlayerState.current().name != null 
            && !PlayerState.current().name.equals("");
   }

   private static boolean hasCredentials() {
      // The fields come first, then the stored "acc" and "pass" config values; a blank or
      // whitespace-only value counts as missing.
      if (username != null && !username.trim().equals("") && password != null && !password.trim().equals("")) {
         return true;
      } else {
         String savedAcc = ConfigReader.get("acc");
         String savedPass = ConfigReader.get("pass");
         return savedAcc != null && !savedAcc.trim().equals("") && savedPass != null && !savedPass.trim().equals("");
      }
   }

   private static void saveCredentials() {
      if (!hasCredentials()) {
         return;
      } else {
         try {
            // Writes only non-blank fields, so stored values are kept when a field is empty.
            if (username != null && !username.trim().equals("")) {
               ConfigReader.put("acc", username);
            }

            if (password != null && !password.trim().equals("")) {
               ConfigReader.put("pass", password);
            }

            credentialsSaved = true;
         } catch (Exception e) {
            credentialsSaved = false;
            e.printStackTrace();
         }
      }
   }

   // Allows at most one attempt per second
   private static boolean allowAttempt() {
      long now = System.currentTimeMillis();
      // For example, with lastAttempt at 10000, a call at 10600 returns false, while a call at
      // 11000 returns true and moves lastAttempt to 11000.
      if (now - lastAttempt < 1000L) {
         return false;
      } else {
         lastAttempt = now;
         return true;
      }
   }

   private static void disconnectSession() {
      try {
         if (NetworkManager.getInstance() != null && (NetworkManager.getInstance().isConnected() || NetworkManager.getInstance().connecting)) {
            NetworkManager.getInstance().close();
            // Clears the manager's closing and connecting flags after close(), so a later connect
            // is not blocked by stale flags.
            NetworkManager.getInstance().closing = false;
            NetworkManager.getInstance().connecting = false;
         }

         loggingIn = false;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Startup defaults: enabled, blank credentials, and serverIndex -1, which keeps the current
    * server.
    */
   public static void cinitclone() {
      enabled = true;
      state = IDLE;
      username = "";
      password = "";
      serverIndex = -1;
      failCount = 0;
      deadline = 0L;
      lastAttempt = 0L;
      secondsLeft = 0;
      loggingIn = false;
      credentialsSaved = false;
      reconnecting = false;
   }

   /**
    * Unlike cinitclone(), this leaves auto login disabled, with null credentials and serverIndex
    * 0.
    */
   public static void clears() {
      enabled = false;
      state = IDLE;
      username = null;
      password = null;
      serverIndex = 0;
      failCount = 0;
      deadline = 0L;
      lastAttempt = 0L;
      secondsLeft = 0;
      loggingIn = false;
      credentialsSaved = false;
      reconnecting = false;
   }

   static {
      Static.regClass(75);
      cinitclone();
   }
}
