/*
 * Checks zone travel through static game state that `World.reset()` clears before each test and
 * `World.frames` advances. `goTo` with no route must stop with the no-path message unless a
 * capsule offers the target map. A step whose commands draw no result must be sent again once
 * `stepTimeout` runs out. `AutoZoneConfig.loadConfig` must keep only valid settings.
 */
package unnamed;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ZoneHelperTest {
    @BeforeEach
    void setUp() {
        World.reset();
    }

    /**
     * `stepTimeout` is static and one test lowers it to 1100, so it is put back to 7000 here, or
     * later tests would inherit the short value.
     */
    @AfterEach
    void restoreTimeout() {
        ZoneHelper.stepTimeout = 7000;
    }

    @Test
    void noPathStopsUnlessACapsuleReachesTheMap() throws Exception {
        ZoneHelper.goTo(99);
        World.frames(20);
        assertFalse(ZoneHelper.isBusy());
        assertTrue(World.printed().contains("Không tìm thấy đường đi!"));
        PlayerState.get().capsule = 2;
        // 99 sits at index 1 of the capsule maps, which is why the expected command is `useCapsule
        // 1` and not the map id.
        GameState.capsuleMaps = new int[]{7, 99};
        ZoneHelper.goTo(99);
        World.frames(20);
        assertEquals("[useCapsule 1]", PlayerController.sent.toString());
    }

    @Test
    void aStepThatTimesOutIsSentAgain() throws Exception {
        ZoneHelper.stepTimeout = 1100;
        World.map(0, 1);
        ZoneHelper.goTo(1);
        // The first count is taken before the timeout runs out and the second after it, so the
        // five commands of the one step are sent again, giving ten.
        World.frames(1000);
        assertEquals(5, PlayerController.sent.size());
        World.frames(300);
        assertEquals(10, PlayerController.sent.size());
    }

    @Test
    void autoZoneConfigReadsOnlyValidValues() throws Exception {
        // These fields are read by reflection because they are not accessible from here;
        // `get(null)` works because they are static.
        java.lang.reflect.Field enabled = AutoZoneConfig.class.getDeclaredField("autoZoneEnabled");
        java.lang.reflect.Field interval = AutoZoneConfig.class.getDeclaredField("autoZoneInterval");
        enabled.setAccessible(true);
        interval.setAccessible(true);
        Settings.put("auto_zone_enabled", 1);
        Settings.put("auto_zone_interval", 45);
        AutoZoneConfig.loadConfig();
        assertEquals(true, enabled.get(null));
        assertEquals(45, interval.get(null));
        // An interval of 1000 is refused and 30 comes back, and a non-numeric enabled value reads
        // as false.
        Settings.put("auto_zone_interval", 1000);
        Settings.put("auto_zone_enabled", "bad");
        AutoZoneConfig.loadConfig();
        assertEquals(false, enabled.get(null));
        assertEquals(30, interval.get(null));
    }
}
