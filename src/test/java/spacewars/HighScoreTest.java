/*
 * Checks that scores outlive a restart when the record store is on disk, and that left soft on the
 * score screen posts the last score and shows either its rank or a connection error. Each test
 * starts by deleting the emulator's folder under the user's home, so no score from an earlier run
 * is read back. Afterwards the MIDlet and any server process are stopped. finishGame forces a game
 * over and keeps the score. The kept scores object is then read by reflection: index 0 is the
 * highest score and index 1 is the last.
 */
package spacewars;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static spacewars.Phone.intOf;

/** Jobs 6 and 7: the record store keeps the scores, and Upload posts the last one to the score server stand-in. */
public class HighScoreTest {
    private Phone phone;
    private Process server;

    @Before
    public void emptyRecordStores() throws Exception {
        // The folder may not exist on a first run, so it is checked before walking.
        Path home = Paths.get(System.getProperty("user.home"), ".microemulator");
        if (Files.exists(home)) {
            try (Stream<Path> files = Files.walk(home)) {
                // Reverse order lists each file before the folder that holds it, so folders are
                // already empty when File.delete reaches them.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @After
    public void stop() {
        // Either field can still be null if a test failed before starting it.
        if (phone != null) {
            phone.stop();
        }
        if (server != null) {
            server.destroy();
        }
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port; the socket closes before the server binds, so
        // the port is only likely to stay free.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The build's JAD with the score server's url on another port. */
    private static String jadWithServerOn(int port) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so only the url on 8088 changes and
        // every other byte is written as it was.
        String jad = new String(Files.readAllBytes(Paths.get(Phone.JAD)), StandardCharsets.ISO_8859_1)
                .replace("http://127.0.0.1:8088/", "http://127.0.0.1:" + port + "/");
        // One copy per port under target leaves the built JAD unchanged for the other tests.
        Path copy = Paths.get("target", "SpaceWars-" + port + ".jad");
        Files.write(copy, jad.getBytes(StandardCharsets.ISO_8859_1));
        return copy.toString();
    }

    private void startServer(int port) throws Exception {
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/ScoreServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first byte, which it does only after start, so the
        // game never posts before the socket listens; error output is merged so a failed start
        // also unblocks.
        server.getInputStream().read();
    }

    /** Plays a game that ends with about this score and keeps it with right soft, as a player does. */
    private void finishGame(String jad, int score) throws Exception {
        // With "--rms file" the store is kept on disk, so a later Phone reads what this one saved.
        phone = Phone.inGame(jad, "--rms", "file");
        // One life makes the next energy loss end the game instead of costing a life.
        phone.set("GameCanvas.lives", 1);
        phone.set("GameCanvas.score", score);
        phone.runOutOfEnergy();
        assertTrue((Boolean) phone.get("GameCanvas.gameOver"));
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(50);
    }

    private Object saved() {
        return phone.get("scores");
    }

    private int[] scores() {
        return (int[]) Phone.of(saved(), "scores");
    }

    @Test
    public void highestAndLastScoresOutliveARestart() throws Exception {
        finishGame(Phone.JAD, 900);
        int first = scores()[1];
        // Play can add points before the game ends, so a range is checked, not exactly 900.
        assertTrue(first >= 900 && first < 1000);
        assertEquals(first, scores()[0]);
        phone.stop();
        phone.waitFor("the game to end", phone::destroyed);

        // A fresh MIDlet can only have these values from the disk store; entry 1 opens score
        // screen 50.
        phone = Phone.atMenu(Phone.JAD, "--rms", "file");
        phone.open(1, 50);
        assertEquals(first, scores()[0]);
        assertEquals(first, scores()[1]);
        phone.stop();

        finishGame(Phone.JAD, 300);
        assertEquals("the highest stays", first, scores()[0]);
        // A lower second score replaces the last score but not the highest.
        assertTrue(scores()[1] >= 300 && scores()[1] < first);
    }

    @Test
    public void uploadPostsTheLastScoreAndShowsItsRank() throws Exception {
        int port = freePort();
        startServer(port);
        finishGame(jadWithServerOn(port), 500);
        // uploaded stays 0 until a post succeeds.
        assertEquals(0, intOf(saved(), "uploaded"));
        assertEquals("player1", Phone.of(saved(), "uid"));
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("the rank", () -> "Ranking".equals(phone.get("statusTitle")));
        // Rank 1, because this uid is the only one the server knows.
        assertEquals("1", phone.get("statusMessage"));
        phone.waitForScreen(50);
        assertEquals("uploaded", 1, intOf(saved(), "uploaded"));
        phone.key(Phone.LEFT_SOFT);
        // A second left soft after a successful upload must leave the score screen in place.
        Thread.sleep(300);
        assertEquals("no second upload", 50, phone.screen());
    }

    @Test
    public void uploadWithNoServerShowsTheErrorAndRightSoftCancels() throws Exception {
        // The port was just freed and nothing listens on it, so the connection fails.
        String jad = jadWithServerOn(freePort());
        finishGame(jad, 500);
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor("the error", () -> "Connection".equals(phone.get("statusTitle")));
        assertEquals("Error!!!", phone.get("statusMessage"));
        assertEquals("support@nimbusplay.example", phone.get("statusDetail"));
        phone.waitForScreen(50);
        assertEquals(0, intOf(saved(), "uploaded"));
        phone.key(Phone.LEFT_SOFT);
        phone.waitForScreen(33);
        long cancelled = System.currentTimeMillis();
        // Right soft must return from screen 33 to the score screen within 1.5 s rather than
        // waiting out the error.
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(50);
        assertTrue("at once, not after the error's 3 s", System.currentTimeMillis() - cancelled < 1500);
    }
}
