/*
 * Covers the fighter choice, moving and firing, enemy fire, items, the bomb, losing lives, the
 * game over menu, the exit prompt, pausing while hidden and the cheat keys. Keys go through Phone,
 * and canvas fields are read or written by reflection. Some tests build game sprites with their
 * constructors and insert them into the scene so a collision happens at once. Timing is read from
 * frameCounter: a value that stays still shows a pause, and a value passing a saved one shows play
 * has resumed.
 */
package spacewars;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static spacewars.Phone.intOf;

/** Jobs 3, 4 and 5: the fighter choice, play, losing, pause and leave. */
public class PlayTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    private Object player() {
        return phone.get("GameCanvas.player");
    }

    private int frame() {
        return phone.getInt("GameCanvas.frameCounter");
    }

    @Test
    public void fighterScreenMovesGoesBackAndStartsMissionOneWithTheChosenFighter() throws Exception {
        phone = Phone.atMenu();
        phone.open(0, 60);
        // The fighter screen opens on choice 1; up and then '2' move to 0 and stay there, so moves
        // stop at the ends.
        assertEquals(1, phone.getInt("selection"));
        phone.key(Phone.UP);
        phone.key('2');
        assertEquals(0, phone.getInt("selection"));
        Display display = Display.getDisplay(phone.midlet);
        Displayable fighters = display.getCurrent();
        // Showing another Displayable hides the canvas, as a call would, and the choice must
        // survive it.
        display.setCurrent(new Form("Incoming call"));
        phone.waitFor("the screen hidden", () -> (Boolean) phone.get("hidden"));
        display.setCurrent(fighters);
        phone.waitFor("the screen shown", () -> !(Boolean) phone.get("hidden"));
        assertEquals("a call keeps the choice", 0, phone.getInt("selection"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(12);
        phone.open(0, 60);
        // Three moves down end on the last choice, 2, from any start, since moves stop at the end.
        phone.key(Phone.DOWN);
        phone.key('8');
        phone.key('8');
        assertEquals(2, phone.getInt("selection"));
        phone.key(Phone.LEFT_SOFT);
        phone.waitForScreen(90);
        // heroIndex is the choice plus one: choice 2 gives 3 here, and choice 0 gives 1 in the
        // game over test.
        assertEquals(3, phone.getInt("GameCanvas.heroIndex"));
        assertEquals(1, phone.getInt("GameCanvas.stage"));
        assertEquals("the fast fighter's speed", 16, phone.getInt("Hero.moveLimit"));
    }

    @Test
    public void playerMovesAndStopsAndItsShotsDestroyEnemiesForPoints() throws Exception {
        phone = Phone.inGame();
        // Plenty of energy keeps collisions during the test from costing a life.
        phone.set("GameCanvas.energy", 500);
        int x = intOf(player(), "posX");
        // press and release are separate calls so the key stays held; the fighter must move while
        // '6' is held and stay put once it is released.
        phone.press('6');
        Thread.sleep(300);
        phone.release('6');
        Thread.sleep(100);
        int stopped = intOf(player(), "posX");
        assertTrue(stopped > x);
        Thread.sleep(300);
        assertEquals(stopped, intOf(player(), "posX"));
        int y = intOf(player(), "posY");
        phone.press('2');
        Thread.sleep(300);
        phone.release('2');
        assertTrue(intOf(player(), "posY") < y);
        boolean shot = false;
        // By now the scene must hold at least one of the fighter's shots, Projectile type 1.
        for (Object sprite : phone.scene().toArray()) {
            shot |= sprite.getClass().getSimpleName().equals("Projectile") && intOf(sprite, "type") == 1;
        }
        assertTrue(shot);
        // Re-aims on every poll because enemies move; a score above 0 shows a shot destroyed one.
        phone.waitFor("an enemy destroyed", () -> {
            aimAtAnEnemy();
            return phone.getInt("GameCanvas.score") > 0;
        });
    }

    /** Puts the fighter under an enemy on the screen, as a player steers it. */
    private void aimAtAnEnemy() {
        for (Object sprite : phone.scene().toArray()) {
            // Only a live enemy with posY between 0 and 200 is aimed at.
            if (sprite.getClass().getSimpleName().equals("EnemySprite") && intOf(sprite, "collidable") > 0
                    && intOf(sprite, "posY") > 0 && intOf(sprite, "posY") < 200) {
                int[] box = ((int[][]) Phone.of(sprite, "hitBoxes"))[0];
                // Centres the fighter under the first hit box: box {100, y, 40, h} and fighter
                // width 20 give posX 100 + 20 - 10 = 110.
                Phone.put(player(), "posX", box[0] + box[2] / 2 - intOf(player(), "width") / 2);
                return;
            }
        }
    }

    @Test
    public void anEnemyAimingFromTheFightersCentreFiresAndPlayGoesOn() throws Exception {
        phone = Phone.inGame();
        Object hero = player();
        Phone.put(hero, "blinkTimer", (byte) 127);
        Object enemy = phone.gameClass("EnemySprite").getConstructor(byte.class, byte.class, int.class, int.class, int.class, int.class, int.class,
                int.class, int.class, int.class, int.class, byte.class, boolean.class, int.class)
                .newInstance((byte) 1, (byte) 1, 100, 240, 320, 0, 0, 0, 0, 3, 0, (byte) 10, false, 10);
        // Centres the enemy on the fighter so it aims from the fighter's centre.
        Phone.put(enemy, "posX", intOf(hero, "posX") + intOf(hero, "width") / 2 - intOf(enemy, "width") / 2);
        Phone.put(enemy, "posY", intOf(hero, "posY") + intOf(hero, "height") / 2 - intOf(enemy, "height") / 2);
        Phone.put(enemy, "frameStep", 100);
        addToScene(enemy);
        int frame = frame();
        // More than five new frames show the game did not stop here.
        phone.waitFor("play to go on", () -> frame() > frame + 5);
        // frameStep was 100, and firing resets it to 0.
        assertEquals("it fired", 0, intOf(enemy, "frameStep"));
    }

    /** Puts a sprite into play through the scene's own insertSorted. */
    private void addToScene(Object sprite) throws Exception {
        Object scene = phone.scene();
        // insertSorted is declared with the game's Sprite type, and getMethod needs that exact
        // type, so the class comes from the MIDlet's loader.
        scene.getClass().getMethod("insertSorted", phone.gameClass("Sprite")).invoke(scene, sprite);
    }

    private void pickUp(int itemFrame) throws Exception {
        Object hero = player();
        // Placed 7 px inside the fighter so the item overlaps it at once; frameIndex chooses the
        // kind, which the next test checks as speed, power and energy.
        Object item = phone.gameClass("ItemSprite").getConstructor(int.class, int.class, int.class, int.class, int.class, int.class, int.class)
                .newInstance(240, 320, intOf(hero, "posX") + 7, intOf(hero, "posY") + 7, 0, 2, 3);
        Phone.put(item, "frameIndex", itemFrame);
        addToScene(item);
        // A picked-up item is no longer collidable.
        phone.waitFor("the item picked up", () -> intOf(item, "collidable") == 0);
    }

    @Test
    public void itemsRaiseSpeedPowerAndEnergy() throws Exception {
        phone = Phone.inGame();
        phone.set("GameCanvas.energy", 200);
        pickUp(0);
        assertTrue(phone.getInt("GameCanvas.speedCharges") > 290);
        // Each item adds energy: at least 18 for speed and for power, then 48 for energy, so 200 →
        // 218 → 236 → 284.
        assertTrue(phone.getInt("GameCanvas.energy") >= 218);
        // Speed charges change the fire rate to 2.
        phone.waitFor("speed to fire faster", () -> phone.getInt("fireRate") == 2);
        pickUp(1);
        assertTrue(phone.getInt("GameCanvas.powerCharges") > 290);
        assertTrue(phone.getInt("GameCanvas.energy") >= 236);
        pickUp(2);
        assertTrue(phone.getInt("GameCanvas.energy") >= 284);
    }

    @Test
    public void holdingFiveFiresTheQiBombForTwentyFiveEnergy() throws Exception {
        phone = Phone.inGame();
        phone.set("GameCanvas.energy", 200);
        Object bomb = phone.get("GameCanvas.bomb");
        assertTrue((Boolean) Phone.of(bomb, "hidden"));
        phone.press('5');
        phone.waitFor("the bomb", () -> !(Boolean) Phone.of(bomb, "hidden"));
        phone.release('5');
        int energy = phone.getInt("GameCanvas.energy");
        // Holding '5' shows the bomb and costs 25 energy, so 200 leaves 175, or down to 170 with
        // play's small losses.
        assertTrue("energy " + energy, energy <= 175 && energy >= 170);
        phone.waitFor("the bomb to leave the screen", () -> (Boolean) Phone.of(bomb, "hidden"));
        assertEquals(1, phone.getInt("GameCanvas.mapScrollSpeed"));
        phone.press('5');
        // A 150 ms press is too short to fire the bomb.
        Thread.sleep(150);
        phone.release('5');
        Thread.sleep(500);
        assertTrue("a short press fires nothing", (Boolean) Phone.of(bomb, "hidden"));
    }

    @Test
    public void runningOutOfEnergyCostsALifeAndTheLastOneEndsTheGame() throws Exception {
        phone = Phone.inGame();
        phone.runOutOfEnergy();
        // The first loss takes one of three lives and refills energy to at least 95.
        assertEquals(2, phone.getInt("GameCanvas.lives"));
        assertTrue(phone.getInt("GameCanvas.energy") >= 95);
        assertFalse((Boolean) phone.get("GameCanvas.gameOver"));
        phone.set("GameCanvas.lives", 1);
        phone.set("GameCanvas.score", 777);
        phone.runOutOfEnergy();
        assertTrue((Boolean) phone.get("GameCanvas.gameOver"));
        // Right soft on game over keeps 777 as the last score and opens screen 50.
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(50);
        assertEquals(777, ((int[]) Phone.of(phone.get("scores"), "scores"))[1]);
    }

    @Test
    public void gameOverMenuRestartsResumesAndLeaves() throws Exception {
        phone = Phone.atMenu();
        phone.open(0, 60);
        phone.key('2');
        phone.key(Phone.FIRE);
        phone.waitForScreen(90);
        phone.waitFor("play", () -> frame() >= 60 && frame() < 10000);
        phone.set("GameCanvas.lives", 1);
        phone.runOutOfEnergy();
        phone.key('2');
        // The game over menu has four entries, 0 to 3: '2' wraps from 0 to 3 and '8' wraps back.
        assertEquals("wraps to Exit", 3, phone.getInt("menuCursor"));
        phone.key('8');
        assertEquals(0, phone.getInt("menuCursor"));
        // Entry 0 restarts mission 1 with the same fighter and three lives.
        phone.key('5');
        phone.waitFor("mission 1 again", () -> phone.screen() == 90 && frame() < 10000 && !(Boolean) phone.get("GameCanvas.gameOver"));
        assertEquals(1, phone.getInt("GameCanvas.stage"));
        assertEquals(1, phone.getInt("GameCanvas.heroIndex"));
        assertEquals(3, phone.getInt("GameCanvas.lives"));

        phone.waitFor("play", () -> frame() >= 60);
        phone.set("GameCanvas.lives", 1);
        phone.runOutOfEnergy();
        // stage is a byte field; it is set to 3 so that resume, entry 1, can be seen to continue
        // the current stage and not mission 1.
        phone.set("GameCanvas.stage", (byte) 3);
        phone.key('8');
        phone.key('5');
        phone.waitFor("mission 3 resumed", () -> phone.screen() == 90 && frame() < 10000 && !(Boolean) phone.get("GameCanvas.gameOver"));
        assertEquals(3, phone.getInt("GameCanvas.stage"));
        assertEquals(1, phone.getInt("GameCanvas.heroIndex"));

        phone.waitFor("play", () -> frame() >= 60);
        phone.set("GameCanvas.lives", 1);
        phone.set("GameCanvas.score", 1234);
        phone.runOutOfEnergy();
        // The cursor keeps its place, 1, from the last game over, so one '8' reaches Main Menu, 2.
        phone.key('8');
        assertEquals("Main Menu", 2, phone.getInt("menuCursor"));
        phone.key('5');
        phone.waitForScreen(12);
        assertEquals(1234, ((int[]) Phone.of(phone.get("scores"), "scores"))[1]);
    }

    @Test
    public void leftSoftAsksToExitAndNoPlaysOnWhileYesLeaves() throws Exception {
        phone = Phone.inGame();
        // Left soft opens the exit prompt, selection 1, with the cursor on No, and frames stop.
        phone.key(Phone.LEFT_SOFT);
        assertEquals(1, phone.getInt("selection"));
        assertEquals("NO first", 1, phone.getInt("yesNoCursor"));
        int paused = frame();
        Thread.sleep(300);
        assertEquals(paused, frame());
        // '4' moves to Yes, 0, and '6' back to No; '5' on No resumes play with selection 0.
        phone.key('4');
        assertEquals(0, phone.getInt("yesNoCursor"));
        phone.key('6');
        phone.key('5');
        assertEquals(0, phone.getInt("selection"));
        phone.waitFor("play to go on", () -> frame() > paused);
        phone.key(Phone.LEFT_SOFT);
        phone.key('4');
        // Left soft on Yes leaves to the main menu.
        phone.key(Phone.LEFT_SOFT);
        phone.waitForScreen(12);
    }

    @Test
    public void hidingTheGamePausesItUntilResumed() throws Exception {
        phone = Phone.inGame();
        Display display = Display.getDisplay(phone.midlet);
        Displayable game = display.getCurrent();
        display.setCurrent(new Form("Incoming call"));
        // Hiding the canvas pauses with selection 2; once it is shown again, left soft resumes.
        phone.waitFor("the pause", () -> phone.getInt("selection") == 2);
        int paused = frame();
        Thread.sleep(300);
        assertEquals(paused, frame());
        display.setCurrent(game);
        phone.waitForScreen(90);
        phone.key(Phone.LEFT_SOFT);
        assertEquals(0, phone.getInt("selection"));
        phone.waitFor("play to go on", () -> frame() > paused);
    }

    @Test
    public void cheatKeysInARowAddEnergy() throws Exception {
        phone = Phone.inGame();
        phone.set("GameCanvas.energy", 100);
        phone.key('#');
        phone.key('1');
        phone.key('0');
        // '#', '1', '0' turns nothing on; '#', '*', '0' in a row turns cheats on and adds about
        // 100 energy, so 100 reaches at least 195.
        assertFalse((Boolean) phone.get("cheatEnabled"));
        phone.key('#');
        phone.key('*');
        phone.key('0');
        assertTrue((Boolean) phone.get("cheatEnabled"));
        assertTrue(phone.getInt("GameCanvas.energy") >= 195);
    }
}
