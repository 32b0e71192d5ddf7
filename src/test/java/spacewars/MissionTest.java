/*
 * Plays all five missions. For each one it moves the frame counter to just before each boss
 * appears, removes the other enemies and sets the bosses' collidable to 0, which the game treats
 * as destroyed. Waits rely on the game pushing frameCounter above 10000 when a mission is
 * accomplished and starting the next mission with a low count. The test also checks the bonus
 * after mission 1 and, after the fifth, that the final score is kept as the last score.
 */
package spacewars;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static spacewars.Phone.intOf;

/** Job 3: a destroyed boss set ends a mission, the next one follows, and after the fifth the score is kept. */
public class MissionTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    private static boolean isBoss(Object sprite) {
        int kind = intOf(sprite, "type");
        return sprite.getClass().getSimpleName().equals("EnemySprite")
                && (kind == 5 || kind == 8 || kind == 10 || kind == 7 && intOf(sprite, "variant") == 4);
    }

    private List<Object> bosses() {
        List<Object> found = new ArrayList<Object>();
        for (Object sprite : phone.scene().toArray()) {
            if (isBoss(sprite)) {
                found.add(sprite);
            }
        }
        return found;
    }

    /** Skips to the frame before a boss comes, waits for the mission's bosses and destroys them. */
    private void destroyBosses(int count, int... bossFrames) throws Exception {
        for (int frame : bossFrames) {
            // Ten frames early, so the game's own spawn at that frame still happens; the wait runs
            // past it.
            phone.set("GameCanvas.frameCounter", frame - 10);
            phone.waitFor("a boss at frame " + frame, () -> phone.getInt("GameCanvas.frameCounter") > frame);
        }
        List<Object> bosses = bosses();
        assertEquals(count, bosses.size());
        // The game's bossesLeft must match the bosses found in the scene.
        assertEquals(count, phone.getInt("GameCanvas.bossesLeft"));
        for (Object sprite : phone.scene().toArray()) {
            if (sprite.getClass().getSimpleName().equals("EnemySprite") && !isBoss(sprite)) {
                phone.scene().remove(sprite);
            }
        }
        for (Object boss : bosses) {
            // Once each boss is no longer collidable, only the bosses' destruction stands between
            // the mission and its end.
            Phone.put(boss, "collidable", 0);
        }
    }

    @Test
    public void destroyedBossesEndEachMissionAndTheLastEndsTheGame() throws Exception {
        phone = Phone.inGame();
        destroyBosses(1, 2250);
        // Gives the game a frame to handle the destroyed bosses before the score is sampled.
        Thread.sleep(100);
        int before = phone.getInt("GameCanvas.score");
        phone.waitFor("mission 1 accomplished", () -> phone.getInt("GameCanvas.frameCounter") > 10000);
        // The bonus is energy plus power and speed charges; for example, energy 80, power 0 and
        // speed 10 add 90 to the score.
        int bonus = phone.getInt("GameCanvas.energy") + phone.getInt("GameCanvas.powerCharges") + phone.getInt("GameCanvas.speedCharges");
        assertTrue(bonus > 0);
        assertEquals(before + bonus, phone.getInt("GameCanvas.score"));
        // Indexed by mission, with entries 0 and 1 unused; mission 5 has bosses at frames 1200 and
        // 2250.
        int[] bossCount = {0, 0, 3, 1, 2, 2};
        int[][] bossFrames = {{}, {}, {2250}, {2250}, {2250}, {1200, 2250}};
        for (int mission = 2; mission <= 5; mission++) {
            final int next = mission;
            phone.waitFor("mission " + next, () -> phone.getInt("GameCanvas.stage") == next && phone.getInt("GameCanvas.frameCounter") < 10000);
            assertEquals(15, ((Object[]) phone.get("GameCanvas.mapTiles")).length);
            destroyBosses(bossCount[mission], bossFrames[mission]);
            phone.waitFor("mission " + next + " accomplished", () -> phone.getInt("GameCanvas.frameCounter") > 10000);
        }
        phone.waitForScreen(50);
        int score = phone.getInt("GameCanvas.score");
        Object saved = phone.get("scores");
        assertEquals(score, ((int[]) Phone.of(saved, "scores"))[1]);
        // After the last mission no game is left to resume.
        assertFalse((Boolean) phone.get("GameCanvas.resumeGame"));
    }
}
