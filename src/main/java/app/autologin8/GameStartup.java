/*
 * Drives a step-by-step travel routine toward a chosen map, plus the menus that start it and tune
 * its settings. start() records the target and resets the state. After that, each update() call
 * does at most one stage: it waits out a resume time, builds the loader and path once, then works
 * through the path's entries in order. For each entry it sends a navigation request from the
 * entry's source map, retries on timeout, and pauses on each arrival before advancing. All state
 * is static and shared by update, start, stop and the menu handlers, so stop() or a fresh start()
 * discards any route in progress.
 */
package app.autologin8;

import app.autologin8.main.GameClient;

/**
 * GameStartup - Quản lý Xmap
 *
 * - Sử dụng MapDataHolder để tìm đường đi tới map đích
 * - Delay giữa các bước
 * - Tùy chọn "ăn đùi gà": delay 3000ms khi ở map nhà
 */
public class GameStartup {

 // ==================== CAPSULE SETTINGS ====================

 private static boolean normalCapsule = false;
 private static boolean specialCapsule = true;
 private static int mapLoadTimeout = 60;
 /**
  * Pause in milliseconds before sending a step and after reaching an intermediate map;
  * saveDelayInput and loadSettings only accept values from 100 to 5000.
  */
 private static int delayMs = 1000;

 private static boolean eatChicken = true;
 /**
  * Maps where, with eatChicken on, arrival waits become 3000 ms and where canProceed reports true.
  */
 private static int[] homeMapIds = new int[] { 21, 22, 23 };

 // ==================== STATE ====================

 private static int targetMapId = -1;
 /**
  * Route of MapNextHolder.MapNext entries; null means the next update computes a new route from
  * the current map, which is how death and map mismatch lead to a replan.
  */
 private static Menu path = null;
 private static int stepIndex = 0;
 private static boolean running = false;
 private static boolean loadingMapData = false;
 private static long stepStartTime = 0;

 /**
  * Set once the current step's request is sent, so later calls wait for arrival instead of sending
  * again; cleared on a timeout retry or on advancing.
  */
 private static boolean stepSent = false;
 /**
  * Start time of the current pause; 0 means no pause is running.
  */
 private static long delayStartTime = 0;
 private static int retryCount = 0;
 /**
  * Absolute time before which update does nothing; 0 disables the wait.
  */
 private static long resumeTime = 0;

 // ==================== UPDATE LOOP ====================

 /** Cập nhật trạng thái Xmap */
 public static void update() {
   // Must be polled repeatedly, since each call handles one stage and returns.
   if (!running) return;

   long now = System.currentTimeMillis();

   // Resume delay
   if (resumeTime > 0) {
     if (now < resumeTime) return;
     resumeTime = 0;
   }

   // Load mapdata
   if (path == null) {
     // Loading spans several calls: this call creates the loader and returns, and later calls
     // return until isLoaded() is true.
     if (MapDataHolder.loader == null) {
       System.out.println("[xmap][dbg] Đang tạo dữ liệu map");
       MapDataHolder.loader = new MapDataLoader();
       MapDataHolder.loader.init();
       MapDataHolder.loader.startLoading();
       loadingMapData = true;
       return;
     }

     if (loadingMapData) {
       if (!MapDataHolder.loader.isLoaded()) {
         return;
       } else {
         loadingMapData = false;
         System.out.println("[xmap][dbg] Capsule data đã load xong");
       }
     }

     // Tìm đường đi
     try {
       // The route starts from wherever the player is now, so a replan after a mismatch begins at
       // the real location.
       path = MapDataHolder.findPath(GameState.currentMapId, targetMapId);
       if (path != null) {
         System.out.println("[xmap][dbg] Tìm thấy đường đi:");
         System.out.println(MapDataHolder.describePath(path));
       }
     } catch (Exception e) {
       System.out.println("[xmap][err] Lỗi tìm đường đi");
       e.printStackTrace();
     }

     // If findPath throws, path stays null and the run stops just as when no route exists.
     stepIndex = 0;
     if (path == null) {
       System.out.println("[xmap][err] Không tìm thấy đường đi!");
       stop();
       return;
     }
     stepSent = false;
     stepStartTime = 0;
     retryCount = 0;
     MapNavigator.reset();
   }

   // Running past the last entry without the target check firing, for example after skipped steps,
   // also ends the run.
   if (stepIndex >= path.size()) {
     stop();
     return;
   }

   MapNextHolder.MapNext req = (MapNextHolder.MapNext) path.elementAt(stepIndex);

   // Đang ở map xuất phát của bước hiện tại
   if (GameState.currentMapId == req.from) {
     if (AccountManager.getInstance().isDead()) {
       System.out.println("[xmap][warn] Xmap dừng vì chết!");
       // Clearing path makes the next call compute a fresh route instead of continuing this one.
       path = null;
     } else if (!WaypointRegistry.isReady() || stepSent) {
       // Đợi load xong hoặc timeout
       if (stepSent && stepStartTime > 0) {
         // Example: sent at 10000, checked at 17001, elapsed 7001 exceeds 7000, so retryCount
         // becomes 1 and the step is resent.
         long elapsed = now - stepStartTime;

         // Timeout 7 giây (~7000ms) -> retry
         if (elapsed > 7000) {
           retryCount++;

           // Reset loading flags nếu bị stuck
           if (AccountManager.isLoadingMap || AccountManager.isChangingMap) {
             System.out.println("[xmap][warn] Force reset loading flags (isLoadingMap="
                     + AccountManager.isLoadingMap + ", ischangingMap="
                     + AccountManager.isChangingMap + ")");
             AccountManager.isLoadingMap = false;
             AccountManager.isChangingMap = false;
           }

           // The eleventh timeout drops the step and moves on to the next entry with a fresh retry
           // count.
           if (retryCount > 10) {
             System.out.println("[xmap][err] Retry quá 10 lần, skip step " + stepIndex);
             stepIndex++;
             stepSent = false;
             stepStartTime = 0;
             retryCount = 0;
           } else {
             System.out.println("[xmap][warn] Timeout! Retry step " + stepIndex
                     + " (lần " + retryCount + "/" + 10 + ")");
             stepSent = false;
             stepStartTime = 0;
           }
         }
       }
     } else {
       // Đợi delay trước khi thực hiện bước tiếp
       if (delayStartTime > 0 && (now - delayStartTime) < delayMs) {
         return;
       }
       System.out.println("[xmap][info] → Executing step " + stepIndex);
       // Sent only when WaypointRegistry is ready and no request is pending for this step.
       MapNavigator.navigate(req);
       stepSent = true;
       stepStartTime = now;
       delayStartTime = 0;
     }
   } else if (GameState.currentMapId == req.to) {
     System.out.println("[xmap][info] ✓ Đã đến map " + req.to);

     // Kiểm tra có phải map đích cuối cùng không
     if (GameState.currentMapId == targetMapId) {
       System.out.println("[xmap][info] Đã đến map đích cuối cùng!");
       stop();
       return;
     }

     // Kiểm tra có phải map nhà để ăn đùi gà không
     boolean isHomeMap = false;
     for (int k = 0; k < homeMapIds.length; k++) {
       if (GameState.currentMapId == homeMapIds[k]) {
         isHomeMap = true;
         break;
       }
     }

     // Example: arriving on map 22 with eatChicken on waits 3000 ms; any other map waits delayMs.
     int waitTime = delayMs;
     if (isHomeMap && eatChicken) {
       waitTime = 3000;
     }

     // Sending a step clears delayStartTime, so each arrival starts the timer here.
     if (delayStartTime == 0) {
       // This first arrival tick only starts the timer; the elapsed time is checked on later
       // calls.
       delayStartTime = now;

       // Log thêm lý do delay
       if (isHomeMap && eatChicken) {
         System.out.println("[xmap][info] Map nhà, delay " + waitTime
                 + "ms để auto pick nhặt và ăn đùi gà");
       } else {
         System.out.println("[xmap][info] Map trung gian, delay " + waitTime + "ms để load resource");
       }
       return;
     }

     if ((now - delayStartTime) < waitTime) {
       return;
     }

     System.out.println("[xmap][info] Đã delay xong, chuyển sang bước tiếp");

     stepIndex++;
     stepSent = false;
     stepStartTime = 0;
     retryCount = 0;
     // Restarting the timer here means an intermediate map costs waitTime plus delayMs: with 1000
     // for both, arriving at t gives an advance at t+1000 and a send at t+2000.
     delayStartTime = System.currentTimeMillis();
     // Đã đến map trung gian
     MapNavigator.reset();
   } else {
     // Neither the step's source nor its destination matches, so the route is dropped and rebuilt
     // on the next call.
     System.out.println("[xmap][warn] Map không khớp. Current=" + GameState.currentMapId + ", Expected=" + req.from);
     path = null;
   }
 }

 // ==================== START/STOP ====================

 /** Bắt đầu chạy Xmap tới mapId */
 public static void start(int mapId) {
   if (running)
     stop();

   targetMapId = mapId;
   path = null;
   stepIndex = 0;
   stepSent = false;
   delayStartTime = 0;
   retryCount = 0;
   loadingMapData = false;
   // Clearing the loader makes the next update load map data again.
   MapDataHolder.loader = null;
   resumeTime = 0;
   running = true;

   // Nếu bắt đầu ở map nhà, delay 3s
   boolean isHomeMap = false;
   for (int i = 0; i < homeMapIds.length; i++) {
     if (GameState.currentMapId == homeMapIds[i]) {
       isHomeMap = true;
       break;
     }
   }
   if (isHomeMap && eatChicken) {
     System.out.println("[xmap][info] Bắt đầu tại map nhà, delay 3000ms");
     // Start at home: update does nothing for the first 3000 ms.
     resumeTime = System.currentTimeMillis() + 3000;
   }
 }

 /** Dừng Xmap */
 public static void stop() {
   running = false;
   path = null;
   // A target of -1 makes canProceed return true.
   targetMapId = -1;
   stepIndex = 0;
   stepStartTime = 0;
   stepSent = false;
   delayStartTime = 0;
   retryCount = 0;
   loadingMapData = false;
   MapDataHolder.loader = null;
   resumeTime = 0;
 }

 // ==================== MENU HANDLING ====================

 /** Toggle Xmap menu - mở danh sách nhóm map, hoặc hủy nếu đang chạy */
 public static void openMenu() {
   // Opening the menu while a run is active cancels that run instead of showing anything.
   if (running) {
     System.out.println("[xmap][info] Đã hủy Xmap!");
     stop();
     return;
   }

   // Menu cấp 1: danh sách nhóm map
   Menu menu = new Menu("Menu Xmap");
   menu.addElement(new MenuItem("Xayda", 30001, null));
   menu.addElement(new MenuItem("Namek", 30002, null));
   menu.addElement(new MenuItem("Trái Đất", 30003, null));
   menu.addElement(new MenuItem("Nappa", 30004, null));
   menu.addElement(new MenuItem("Yardrat", 30005, null));
   menu.addElement(new MenuItem("Tương Lai", 30006, null));
   menu.addElement(new MenuItem("Cold", 30007, null));
   menu.addElement(new MenuItem("Potaufeu", 30008, null));
   menu.addElement(new MenuItem("Doanh\nTrại", 30009, null));
   menu.addElement(new MenuItem("Khí Gas", 30010, null));
   menu.addElement(new MenuItem("Cài Đặt", 30099, null));

   GameClient.menuPanel.show(menu);
 }

 /** Xử lý menu Xmap */
 public static void handleMenu(int menuId, Object selectedItem) {
   switch (menuId) {

     case 30001: showMapGroup(30001); break; // Xayda
     case 30002: showMapGroup(30002); break; // Namek
     case 30003: showMapGroup(30003); break; // Trái Đất
     case 30004: showMapGroup(30004); break; // Nappa
     case 30005: showMapGroup(30005); break; // Yardrat
     case 30006: showMapGroup(30006); break; // Tương Lai
     case 30007: showMapGroup(30007); break; // Cold
     case 30008: showMapGroup(30008); break; // Potaufeu
     case 30009: showMapGroup(30009); break; // Doanh Trại
     case 30010: showMapGroup(30010); break; // Khí Gas

     case 30099: // Cài Đặt
       showSettings();
       break;

     case 30101: // Toggle Capsule Thường
       normalCapsule = !normalCapsule;
       System.out.println("[xmap][info] Capsule Thường: " + (normalCapsule ? "BẬT" : "TẮT"));
       break;

     case 30102: // Toggle Capsule Đặc Biệt
       specialCapsule = !specialCapsule;
       break;

     case 30103: // Nhập delay
       showDelayInput();
       break;

     case 30104: // Lưu delay từ inputDialog
       saveDelayInput();
       break;

     case 30105: // Toggle ăn đùi gà
       eatChicken = !eatChicken;
       // Lưu vào settings
       Settings.setInt("xmapEatChicken", eatChicken ? 1 : 0);
       break;

     default:
       // Map entries use 40000 plus the map id, as built in showMapGroup; for example, 40042
       // starts a run to map 42.
       if (menuId >= 40000 && menuId < 50000) {
         int mapId = menuId - 40000;
         startXmapTo(mapId);
         return;
       }
       break;
   }
 }

 /** Bắt đầu Xmap tới map đã chọn */
 private static void startXmapTo(int mapId) {
   // Gọi start() trực tiếp — start() đã xử lý delay 3s nếu đang ở map nhà
   start(mapId);
 }

 /** Mở menu danh sách map theo nhóm */
 private static void showMapGroup(int groupId) {
   int[] ids = MapGroups.mapIdsOf(groupId);
   if (ids.length == 0) {
     System.out.println("[xmap][warn] Nhóm map trống!");
     return;
   }
   Menu menu = new Menu("Danh sách Map");
   for (int i = 0; i < ids.length; i++) {
     int id = ids[i];
     // Map names are looked up by using the map id as an index.
     String mapName = GameState.mapNames[id];
     menu.addElement(new MenuItem(mapName, 40000 + id, null));
   }
   GameClient.menuPanel.show(menu);
 }

 /** Menu cài đặt Xmap */
 private static void showSettings() {
   Menu menu = new Menu("Cài Đặt Xmap");
   String normalText = normalCapsule ? "BẬT" : "TẮT";
   String specialText = specialCapsule ? "BẬT" : "TẮT";
   String eatChickenState = eatChicken ? "BẬT" : "TẮT";

   menu.addElement(new MenuItem("Capsule Thường: " + normalText, 30101, null));
   menu.addElement(new MenuItem("Capsule Đặc Biệt: " + specialText, 30102, null));
   menu.addElement(new MenuItem("Ăn Đùi Gà: " + eatChickenState, 30105, null));
   menu.addElement(new MenuItem("Delay: " + delayMs + "ms", 30103, null));

   GameClient.menuPanel.show(menu);
 }

 /** Nhập delay */
 private static void showDelayInput() {
   InputDialog input = new InputDialog();
   input.show("Nhập delay (ms):\n" +
           "500ms = Nhanh\n" +
           "1000ms = Mặc định\n" +
           "1500ms = Chậm\n" +
           "2000ms = Rất chậm\n" +
           "Hiện tại: " + delayMs + "ms",
           new MenuItem("OK", GameClient.actionListener(), 30104, null),
           1);
   input.inputField.setText(String.valueOf(delayMs));
 }

 /** Lưu delay từ inputDialog */
 private static void saveDelayInput() {
   try {
     // Reads the value back from the dialog held by GameClient, not from a local reference.
     InputDialog input = (InputDialog) GameClient.inputDialog;
     if (input == null || input.inputField == null) {
       GameClient.showMessage("Lỗi: Không thể lấy giá trị!");
       return;
     }

     String val = input.inputField.getText();
     if (val == null || val.trim().equals("")) {
       GameClient.showMessage("Vui lòng nhập giá trị!");
       return;
     }

     int newDelay = Integer.parseInt(val.trim());
     // Example: 50 and 6000 are rejected, 1500 is stored and saved under "xmapDelay".
     if (newDelay < 100 || newDelay > 5000) {
       GameClient.showMessage("Giá trị phải từ 100-5000ms!");
       return;
     }

     delayMs = newDelay;
     Settings.setInt("xmapDelay", newDelay);

     GameClient.showMessage(
             "Đã đặt delay: " + newDelay + "ms\n" +
                     "Đã lưu cài đặt!");
     System.out.println("[xmap][info] Xmap delay set to: " + newDelay + "ms");

     GameClient.inputDialog = null;
     MenuRefresher.refresh();

   } catch (NumberFormatException e) {
     GameClient.showMessage("Vui lòng nhập số hợp lệ!");
   } catch (Exception e) {
     GameClient.showMessage("Lỗi: " + e.getMessage());
     e.printStackTrace();
   }
 }

 // ==================== GETTERS ====================

 public static boolean isNormalCapsule() {
   return normalCapsule;
 }

 public static boolean isSpecialCapsule() {
   return specialCapsule;
 }

 public static boolean isRunning() {
   return running;
 }

 /**
  * Kiểm tra có được xmap không
  */
 public static boolean canProceed() {
  // Returns false only while a run with a target is active and the player is neither on a home map
  // nor on the target.
  if (!running)
    return true;
  if (targetMapId == -1)
   return true;
  int currentId = GameState.currentMapId;
  for (int i = 0; i < homeMapIds.length; i++) {
    if (currentId == homeMapIds[i])
      return true;
  }
  return currentId == targetMapId;
 }

 /**
  * Load delay và eatChicken từ settings
  */
 public static void loadSettings() {
  int savedDelay = Settings.getInt("xmapDelay");
  // -1 counts as not saved; a missing or out-of-range value is replaced in storage by the current
  // delayMs.
  if (savedDelay != -1 && savedDelay >= 100 && savedDelay <= 5000) {
   delayMs = savedDelay;
  } else {
   Settings.setInt("xmapDelay", delayMs);
  }
  // Load eatChicken
  int savedEat = Settings.getInt("xmapEatChicken");
  // Any saved value other than 1 turns eating off.
  if (savedEat != -1) {
   eatChicken = (savedEat == 1);
  } else {
   Settings.setInt("xmapEatChicken", eatChicken ? 1 : 0);
  }
 }

  // ==================== INIT & CLEAR ====================

  public static void cinitclone() {
    // Restores every field to its declared starting value; the static initializer calls it at
    // class load.
    normalCapsule = false;
    specialCapsule = true;
    mapLoadTimeout = 60;
    delayMs = 1000;
    eatChicken = true;
    homeMapIds = new int[] { 21, 22, 23 };
    targetMapId = -1;
    path = null;
    stepIndex = 0;
    running = false;
    loadingMapData = false;
    stepStartTime = 0;
    stepSent = false;
    delayStartTime = 0;
    retryCount = 0;
    resumeTime = 0;
  }

  static {
    Static.regClass(66);
    cinitclone();
  }

 public static void clears() {
  // Sets every field to zero, false or null rather than to the starting values; because running
  // becomes false, update returns at once until start is called.
  normalCapsule = false;
  specialCapsule = false;
  mapLoadTimeout = 0;
  delayMs = 0;
  eatChicken = false;
  homeMapIds = null;
  targetMapId = 0;
  path = null;
  stepIndex = 0;
  running = false;
  loadingMapData = false;
  stepStartTime = 0;
  stepSent = false;
  delayStartTime = 0;
  retryCount = 0;
  resumeTime = 0;
 }
}
