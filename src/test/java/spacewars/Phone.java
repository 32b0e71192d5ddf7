package spacewars;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** The built game in MicroEmulator's Headless mode, keys delivered as the emulator delivers them. */
public class Phone {
    public static final String JAD = "target/SpaceWars.jad";
    /**
     * Soft and direction keys are negative codes. Digits, '*' and '#' are passed as their
     * characters.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;
    public final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts the real iMidlet, loaded by the emulator's MIDlet class loader, with the properties of a JAD. */
    public static Phone start(String jad, String... options) throws Exception {
        // A MIDlet left from an earlier test is still current here and must not be taken for the
        // new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        List<String> args = new ArrayList<String>(Arrays.asList(options));
        args.addAll(Arrays.asList("--propertiesjad", jad, "--appclasspath", new File("target/classes").getAbsolutePath(), "unnamed.iMidlet"));
        Headless.main(args.toArray(new String[0]));
        // Polls for up to 100 × 100 ms, about 10 s.
        for (int i = 0; i < 100; i++) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != before && m.getClass().getName().equals("unnamed.iMidlet")) {
                Phone phone = new Phone(m);
                phone.waitFor("the title screen", () -> phone.screen() == 11);
                return phone;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the MIDlet did not start");
    }

    public static Phone start() throws Exception {
        return start(JAD);
    }

    public static Phone atMenu() throws Exception {
        return atMenu(JAD);
    }

    public static Phone inGame() throws Exception {
        return inGame(JAD);
    }

    /** Starts the game and walks from the title to the main menu. */
    public static Phone atMenu(String jad, String... options) throws Exception {
        Phone phone = start(jad, options);
        phone.key('5');
        phone.waitForScreen(12);
        return phone;
    }

    /** Starts the game and walks through the menu and the fighter screen into mission 1's play. */
    public static Phone inGame(String jad, String... options) throws Exception {
        Phone phone = atMenu(jad, options);
        phone.open(0, 60);
        phone.key(FIRE);
        phone.waitForScreen(90);
        // Frames 60 and up are in play. 10000 and over is the accomplished phase, so it is
        // excluded.
        phone.waitFor("the mission to start", () -> phone.getInt("GameCanvas.frameCounter") >= 60 && phone.getInt("GameCanvas.frameCounter") < 10000);
        return phone;
    }

    /** Lets energy fall to -5, where the game takes a life or, with none left, ends. */
    public void runOutOfEnergy() throws Exception {
        set("GameCanvas.energy", -4);
        // Energy above 0 again means a life was taken and the energy refilled.
        waitFor("energy to run out", () -> getInt("GameCanvas.energy") > 0 || (Boolean) get("GameCanvas.gameOver"));
    }

    /** The sprites of the game in play (GameCanvas.sceneManager). */
    public java.util.Vector<?> scene() {
        return (java.util.Vector<?>) get("GameCanvas.sceneManager");
    }

    /** A public field of a game object, such as a sprite's posX. */
    public static Object of(Object object, String name) {
        try {
            return object.getClass().getField(name).get(object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int intOf(Object object, String name) {
        return ((Number) of(object, name)).intValue();
    }

    public static void put(Object object, String name, Object value) {
        try {
            object.getClass().getField(name).set(object, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Selects a main menu entry with 5 and waits for its screen. */
    public void open(int entry, int screenId) throws Exception {
        set("menuCursor", (byte) entry);
        key('5');
        waitForScreen(screenId);
    }

    /** The game's canvas (MainMidlet.gameScreen), shown or not. */
    public Object canvas() {
        return of(midlet, "gameScreen");
    }

    public int screen() {
        // -1 until the canvas exists.
        return canvas() == null ? -1 : getInt("screenId");
    }

    /** Reads a field of the game canvas (static or not), or "Class.field" of another game class. */
    public Object get(String name) {
        try {
            // A dotted name is a static field of that class, so its owner is null.
            return field(name).get(owner(name));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void set(String name, Object value) {
        try {
            field(name).set(owner(name), value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    public Class<?> gameClass(String simpleName) throws ClassNotFoundException {
        // Must load through the MIDlet's loader. The same name from the test's loader would be
        // another class, whose statics are not the game's.
        return Class.forName(simpleName.contains(".") ? simpleName : "unnamed." + simpleName, true, midlet.getClass().getClassLoader());
    }

    private Object owner(String name) {
        return name.contains(".") ? null : canvas();
    }

    private Field field(String name) throws Exception {
        // lastIndexOf splits "ads.sdk.core.AdService.baseUrl" into the class
        // ads.sdk.core.AdService and the field baseUrl. A dotted class name is used as it stands.
        Class<?> c = name.contains(".") ? gameClass(name.substring(0, name.lastIndexOf('.'))) : canvas().getClass();
        String simple = name.substring(name.lastIndexOf('.') + 1);
        // getDeclaredField sees one class only, so superclasses are searched. setAccessible opens
        // private fields.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(simple);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public void press(int code) {
        display().keyPressed(code);
    }

    public void release(int code) {
        display().keyReleased(code);
    }

    /** Presses and releases a key: a digit, '*', '#' or a key code such as LEFT_SOFT. */
    public void key(int code) throws InterruptedException {
        press(code);
        release(code);
        // Gives the game 150 ms to act on the key before the caller checks.
        Thread.sleep(150);
    }

    public void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 200 × 50 ms, about 10 s. The last call reports the timeout with its name.
        for (int i = 0; i < 200; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    public void waitForScreen(int id) throws Exception {
        waitFor("screen " + id, () -> screen() == id);
    }

    public boolean destroyed() {
        // The emulator drops a MIDlet's context once it is destroyed.
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    /** Ends the game as the host does, if it still runs. */
    public void stop() {
        // Errors are swallowed so teardown never fails a test.
        try {
            if (!destroyed()) {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            }
        } catch (Exception e) {
        }
    }
}
