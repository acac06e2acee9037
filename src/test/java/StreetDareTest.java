/*
 * Plays the Street Dare MIDlet end to end through MicroEmulator's headless runner, pressing key
 * codes and reading game fields to check the menus, options, records and race rules. The MIDlet is
 * started once in the first test, and the tests run in name order on that one instance. Each test,
 * except the last, hands the next one the main menu, along with whatever records and settings it
 * left behind. Helpers poll the current Displayable and static Gra fields, because the game reacts
 * on its own threads, not inside the key call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Street Dare as the player runs it: one MIDlet, started once in MicroEmulator, driven with the handset's key codes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StreetDareTest {

    /**
     * These codes are the device's key codes, given to the display as they are; 53 is the
     * character code of '5'.
     */
    static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, UP = -59, DOWN = -60, SELECT = -26, KEY5 = 53;

    /**
     * Looked up again on each call, so helpers follow whatever MIDlet is current.
     */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Each press is a press and release pair, then 100 ms for the game's threads to react before
     * the caller asserts.
     */
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        pause(100);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of letting it carry on early.
            throw new AssertionError(e);
        }
    }

    /**
     * Polls every 20 ms, checking the condition before each sleep, so a condition that is already
     * true returns at once; once the deadline passes the assert fails with "waited for: " and the
     * name. With 2000 ms that is about 100 checks.
     */
    static void until(String what, long millis, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); pause(20)) {
            assertTrue("waited for: " + what, System.currentTimeMillis() < end);
        }
    }

    static Menu menu() {
        until("main menu", 10000, () -> current() instanceof Menu);
        return (Menu) current();
    }

    /** From the main menu, highlights entry n and presses SELECT. */
    static void choose(int n) {
        Menu menu = menu();
        // Only DOWN is used, so this depends on the menu wrapping from 5 back to 1, which a02
        // checks.
        while (menu.opcja != n) {
            press(DOWN);
        }
        press(LEFT_SOFT);
    }

    /** From the main menu into a race of the given mode (1 Day, 3 Night), past its countdown. */
    static Gra race(int trasa) {
        choose(1);
        until("game mode", 2000, () -> current() instanceof Trasa);
        // Day is the entry highlighted when the screen opens, so only Night needs one DOWN.
        if (trasa == 3) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        until("race", 5000, () -> current() instanceof Gra);
        Gra gra = (Gra) current();
        assertEquals(trasa, gra.trasa_new);
        // Gra.start is static, so this reads the race that is running now. When it reaches 4 the
        // countdown is over and input drives the car.
        until("countdown", 6000, () -> Gra.start == 4);
        return gra;
    }

    /** Damage down to nothing: the race ends in GAME OVER, whose paint saves the record. */
    static void wreck(Gra gra) {
        gra.stan = 0;
        // The extra 500 ms gives the GAME OVER screen time to paint, because the record is written
        // during that paint.
        until("game over", 3000, () -> Gra.koniec == 1);
        pause(500);
    }

    /** Pauses the race, clears the road for some seconds, lets the test set the scene, then resumes the race. */
    static void scene(Gra gra, Runnable setUp) {
        // The first LEFT_SOFT pauses the race, so the positions below are all in place before the
        // next frame moves anything.
        press(LEFT_SOFT);
        pause(200);
        // Cars, hole and bonus are moved to 1000/410 so they cannot hit the car by chance while
        // the scene is set.
        gra.veh1_x = gra.veh2_x = gra.h_x = gra.b_x = 1000;
        gra.veh1_y = gra.veh2_y = gra.h_y = gra.b_y = 410;
        setUp.run();
        press(LEFT_SOFT);
    }

    @Test
    public void a01_startShowsLogoSplashThenMenuWithMusic() {
        // Boots the emulator with the device file and the OstraJazda MIDlet. The MIDlet stays
        // alive for all later tests.
        Headless.main(new String[] {"--usesystemclassloader", "--device", "device/device.xml", "OstraJazda"});
        until("logo", 3000, () -> current() instanceof SplashScreen);
        SplashScreen splash = (SplashScreen) current();
        assertEquals(1, splash.logo);
        // The splash is shown in two stages: logo first, then a second image while still on the
        // SplashScreen.
        until("splash", 5000, () -> splash.logo == 0);
        assertTrue(current() instanceof SplashScreen);
        menu();
        assertEquals(Player.STARTED, Sounds.p.getState());
    }

    @Test
    public void a02_mainMenuMovesWrapsAndAsksBeforeExit() {
        Menu menu = menu();
        // From entry 1, UP wraps to the last entry, 5, and DOWN from 5 wraps back to 1.
        press(UP);
        assertEquals(5, menu.opcja);
        press(DOWN);
        assertEquals(1, menu.opcja);
        press(DOWN);
        assertEquals(2, menu.opcja);
        press(UP);
        // RIGHT_SOFT asks before exiting and a second RIGHT_SOFT answers no, which leaves the
        // highlight on entry 1.
        press(RIGHT_SOFT);
        assertEquals(1, menu.wyjscie);
        press(RIGHT_SOFT);
        assertEquals(0, menu.wyjscie);
        assertEquals(1, menu.menu);
        assertTrue(current() instanceof Menu);
    }

    @Test
    public void a03_optionsSoundVibrationAndReset() {
        choose(2);
        until("options", 2000, () -> current() instanceof Opcje);
        Opcje opcje = (Opcje) current();
        press(SELECT);
        assertFalse(opcje.dzwiek);
        // Switching sound off drops the player. A newly built Menu must not recreate it while
        // sound stays off.
        assertNull(Sounds.p);
        new Menu((OstraJazda) MIDletBridge.getMIDletAccess().midlet);
        assertNull("kept: a new menu starts no music", Sounds.p);
        press(SELECT);
        until("sound on", 2000, () -> opcje.dzwiek);
        assertEquals(Player.STARTED, Sounds.p.getState());
        press(DOWN);
        press(SELECT);
        assertFalse(opcje.wibracja);
        press(RIGHT_SOFT);
        choose(2);
        // The same Opcje object is shown again, so the vibration flag set before is read back from
        // that instance.
        until("options again", 2000, () -> current() == opcje);
        pause(100);
        assertFalse("kept", opcje.wibracja);
        press(SELECT);
        assertTrue(opcje.wibracja);
        Highscore.setHighScore(7);
        Highscore2.setHighScore(8);
        press(DOWN);
        // The first SELECT on reset only asks for confirmation (reset 1, records untouched).
        // LEFT_SOFT then clears both stores.
        press(SELECT);
        assertEquals(1, opcje.reset);
        assertEquals(7, Highscore.getHighScore());
        press(LEFT_SOFT);
        assertEquals(0, Highscore.getHighScore());
        assertEquals(0, Highscore2.getHighScore());
        press(RIGHT_SOFT);
        menu();
    }

    @Test
    public void a04_instructionsScrollThreePagesAtMost() {
        choose(3);
        until("instructions", 2000, () -> current() instanceof Instrukcje);
        Instrukcje ins = (Instrukcje) current();
        // Four DOWNs, one more than there are pages, show that the page count stops at 3.
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        assertEquals(3, ins.strona);
        assertEquals(225, ins.scroll);
        press(UP);
        assertEquals(2, ins.strona);
        press(RIGHT_SOFT);
        menu();
    }

    @Test
    public void a05_highScoresReadBothStores() {
        Highscore.setHighScore(120);
        Highscore2.setHighScore(45);
        choose(4);
        Menu menu = menu();
        assertEquals(1, menu.rekordy);
        // The score fields are filled when the records view paints, so the test waits instead of
        // asserting right away.
        until("scores painted", 2000, () -> menu.score == 120 && menu.score2 == 45);
        press(RIGHT_SOFT);
        assertEquals(0, menu.rekordy);
        assertEquals(1, menu.menu);
    }

    @Test
    public void a06_aboutAndBack() {
        choose(5);
        Menu menu = menu();
        assertEquals(1, menu.autor);
        press(RIGHT_SOFT);
        assertEquals(0, menu.autor);
        assertEquals(1, menu.menu);
    }

    @Test
    public void a07_gameModeNightLockedUnder100Km() {
        // 99 is one short of the 100 needed, so Night shows the info message and does not start
        // loading.
        Highscore.setHighScore(99);
        choose(1);
        until("game mode", 2000, () -> current() instanceof Trasa);
        Trasa trasa = (Trasa) current();
        press(DOWN);
        press(LEFT_SOFT);
        assertEquals(1, trasa.info);
        assertEquals(0, trasa.loading);
        press(RIGHT_SOFT);
        assertEquals(0, trasa.info);
        press(UP);
        press(LEFT_SOFT);
        assertEquals(1, trasa.loading);
        until("day race", 5000, () -> current() instanceof Gra);
        assertEquals(1, ((Gra) current()).trasa_new);
        until("countdown", 6000, () -> Gra.start == 4);
        // RIGHT_SOFT opens the exit question and LEFT_SOFT confirms it, which leaves the race for
        // the main menu.
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        // 100 is enough, so Night now starts.
        Highscore.setHighScore(100);
        race(3);
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        menu();
    }

    @Test
    public void a08_dayRaceScoresAndSavesItsRecord() {
        Highscore.setHighScore(0);
        Highscore2.setHighScore(50);
        Gra gra = race(1);
        int score = gra.score;
        pause(2500);
        assertTrue(gra.score > score);
        wreck(gra);
        // The stored record is the race score divided by 40 with integer division, for example
        // 4000 gives 100. Only the day store changes.
        assertEquals(gra.score / 40, Highscore.getHighScore());
        assertEquals(50, Highscore2.getHighScore());
        press(LEFT_SOFT);
        until("game mode", 2000, () -> current() instanceof Trasa);
        press(RIGHT_SOFT);
        menu();
    }

    @Test
    public void a09_nightRaceLightsBatteryAndRecord() {
        Highscore.setHighScore(1000);
        Highscore2.setHighScore(0);
        Gra gra = race(3);
        scene(gra, () -> { });
        // KEY5 does not switch the lights on, and with lights off the battery stays the same.
        press(KEY5);
        assertEquals(0, gra.lights);
        int bateria = gra.bateria;
        pause(300);
        assertEquals(bateria, gra.bateria);
        press(SELECT);
        assertEquals(1, gra.lights);
        pause(300);
        assertTrue(gra.bateria < bateria);
        pause(2000);
        wreck(gra);
        // The night store started at 0, so any positive score beats it.
        assertTrue(Highscore2.getHighScore() > 0);
        assertEquals(gra.score / 40, Highscore2.getHighScore());
        assertEquals(1000, Highscore.getHighScore());
        press(RIGHT_SOFT);
        menu();
    }

    @Test
    public void a10_pauseAndExitInARace() {
        Gra gra = race(1);
        press(LEFT_SOFT);
        assertEquals(1, Gra.pauza);
        int score = gra.score;
        pause(300);
        assertEquals(score, gra.score);
        press(LEFT_SOFT);
        assertEquals(0, Gra.pauza);
        pause(300);
        assertTrue(gra.score > score);
        // Pausing the MIDlet from outside pauses the race just as LEFT_SOFT does.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(1, Gra.pauza);
        press(LEFT_SOFT);
        assertEquals(0, Gra.pauza);
        press(RIGHT_SOFT);
        assertEquals(1, Gra.wyjscie);
        press(RIGHT_SOFT);
        assertEquals(0, Gra.wyjscie);
        // Answering no keeps the same Gra instance on screen.
        assertTrue(current() == gra);
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        menu();
    }

    @Test
    public void r1_recordOnlyWhenBeaten() {
        Highscore.setHighScore(1000);
        Highscore2.setHighScore(3);
        // A day race cannot reach 1000 here, and it never touches the night store, so neither
        // record changes.
        wreck(race(1));
        assertEquals(1000, Highscore.getHighScore());
        assertEquals(3, Highscore2.getHighScore());
        press(RIGHT_SOFT);
    }

    @Test
    public void r2_bonusRepairsBy15UpTo100AndBatteryBy300UpTo1000() {
        Gra gra = race(1);
        // The bonus is placed at car_x + 6, car_y - 3 so that it overlaps the car on the next
        // frames: 50 + 15 gives 65.
        scene(gra, () -> { gra.stan = 50; gra.b_x = gra.car_x + 6; gra.b_y = gra.car_y - 3; });
        until("bonus", 2000, () -> gra.stan != 50);
        assertEquals(65, gra.stan);
        scene(gra, () -> { gra.stan = 90; gra.b_x = gra.car_x + 6; gra.b_y = gra.car_y - 3; });
        until("bonus", 2000, () -> gra.stan != 90);
        // 90 + 15 would be 105, so the value is capped at 100.
        assertEquals(100, gra.stan);
        wreck(gra);
        press(RIGHT_SOFT);
        // Sets the day record to 100 so Night is open no matter what the previous race stored.
        Highscore.setHighScore(100);
        Gra night = race(3);
        scene(night, () -> { night.lights = 0; night.bateria = 500; night.b_x = night.car_x + 6; night.b_y = night.car_y - 3; });
        until("battery", 2000, () -> night.bateria != 500);
        // The battery bonus adds 300: 500 becomes 800, and 900 is capped at 1000.
        assertEquals(800, night.bateria);
        scene(night, () -> { night.bateria = 900; night.b_x = night.car_x + 6; night.b_y = night.car_y - 3; });
        until("battery", 2000, () -> night.bateria != 900);
        assertEquals(1000, night.bateria);
        wreck(night);
        press(RIGHT_SOFT);
    }

    @Test
    public void r3_holeDamagesAndVibratesOnlyWhenVibrationIsOn() {
        final Device device = DeviceFactory.getDevice();
        final AtomicInteger vibrations = new AtomicInteger();
        // A dynamic proxy stands in for the Device. It counts calls to vibrate and passes every
        // call on to the real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations.incrementAndGet();
                    }
                    return method.invoke(device, args);
                }));
        try {
            for (boolean on : new boolean[] {true, false}) {
                Settings.setUseVibration(on);
                vibrations.set(0);
                Gra gra = race(1);
                scene(gra, () -> { gra.h_x = gra.car_x + 6; gra.h_y = gra.car_y - 3; });
                until("hole", 2000, () -> gra.stan < 100);
                // The extra wait shows the hole hits once: from 100 the car loses 9, and the value
                // stays at 91.
                pause(300);
                assertEquals(91, gra.stan);
                assertEquals(on ? 1 : 0, vibrations.get());
                wreck(gra);
                press(RIGHT_SOFT);
            }
        } finally {
            // Restores the real device and turns vibration back on so the later tests run with the
            // normal setup.
            DeviceFactory.setDevice(device);
            Settings.setUseVibration(true);
        }
    }

    @Test
    public void r4_wreckAndGameOverOnlyWhenDamageReachesZero() {
        Gra gra = race(1);
        scene(gra, () -> gra.stan = 1);
        pause(800);
        // At 1 the race goes on; only 0 starts the wreck, then GAME OVER.
        assertEquals(0, Gra.koniec_end);
        assertEquals(0, Gra.koniec);
        gra.stan = 0;
        until("wreck", 1000, () -> Gra.koniec_end != 0);
        until("game over", 2000, () -> Gra.koniec == 1);
        press(LEFT_SOFT);
        until("game mode", 2000, () -> current() instanceof Trasa);
        press(LEFT_SOFT);
        // Waits for a new Gra whose countdown has finished. The koniec check below then shows the
        // static end flag was reset for the new race and not carried over.
        until("countdown", 6000, () -> current() != gra && Gra.start == 4);
        pause(200);
        assertEquals("a race started at once after GAME OVER is not over", 0, Gra.koniec);
        wreck((Gra) current());
        press(RIGHT_SOFT);
        menu();
    }

    @Test
    public void z_exitYesEndsTheMidlet() {
        Menu menu = menu();
        press(RIGHT_SOFT);
        assertEquals(1, menu.wyjscie);
        // Answering yes to the exit question ends the MIDlet, which is why this test runs last.
        press(LEFT_SOFT);
        until("MIDlet ended", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof OstraJazda));
    }
}
