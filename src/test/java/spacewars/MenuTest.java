/*
 * Checks the title screen, moves and wrapping in the main menu, the screen each entry opens, the
 * options sound toggle, the about text, help scrolling, exit and the score page request. Each test
 * starts its own MIDlet, which the After hook destroys. The last test swaps the emulator's
 * MicroEmulator for a recording proxy to capture the url given to platformRequest, and a finally
 * block puts the real one back.
 */
package spacewars;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2, 8, 9, 10 and 11: launch, the main menu, options, about and help, exit, the ad SDK's calls. */
public class MenuTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    @Test
    public void launchShowsTheTitleThenAnyKeyOpensTheMenu() throws Exception {
        phone = Phone.start();
        // 11 is the title screen that Phone.start waits for; here '#' stands for any key, and 12
        // is the menu.
        assertEquals(11, phone.screen());
        phone.key('#');
        phone.waitForScreen(12);
        assertEquals("Start Game", ((String[]) phone.get("menuItems"))[0]);
    }

    @Test
    public void menuMovesWrapsAndOpensEachEntry() throws Exception {
        phone = Phone.atMenu();
        // From entry 0, '2' wraps up to the last entry, 5, and '8' wraps down to 0.
        phone.key('2');
        assertEquals(5, phone.getInt("menuCursor"));
        phone.key('8');
        assertEquals(0, phone.getInt("menuCursor"));
        phone.key(Phone.UP);
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        assertEquals(1, phone.getInt("menuCursor"));
        // Entry i opens screens[i], with one working select key for each: fighters, scores,
        // options, about, help; right soft then returns to menu 12.
        int[] screens = {60, 50, 70, 42, 41};
        int[] selectKeys = {'5', Phone.FIRE, Phone.LEFT_SOFT, '5', '5'};
        for (int entry = 0; entry < screens.length; entry++) {
            // menuCursor is a byte field, and reflection will not narrow an int into it, hence the
            // cast.
            phone.set("menuCursor", (byte) entry);
            phone.key(selectKeys[entry]);
            phone.waitForScreen(screens[entry]);
            phone.key(Phone.RIGHT_SOFT);
            phone.waitForScreen(12);
        }
    }

    @Test
    public void optionsTurnSoundOffAndOn() throws Exception {
        phone = Phone.atMenu();
        phone.open(2, 70);
        Object sound = phone.get("GameCanvas.sound");
        assertTrue((Boolean) Phone.of(sound, "available"));
        // '5' turns sound off and left soft turns it back on; the same sound object is read each
        // time.
        phone.key('5');
        assertFalse((Boolean) Phone.of(sound, "available"));
        phone.key(Phone.LEFT_SOFT);
        assertTrue((Boolean) Phone.of(sound, "available"));
    }

    @Test
    public void aboutShowsAndHelpScrollsDownAndBack() throws Exception {
        phone = Phone.atMenu();
        phone.open(3, 42);
        assertEquals("Nimbus Play.", ((String[]) phone.get("helpText"))[3]);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitForScreen(12);
        phone.open(4, 41);
        assertEquals(0, phone.getInt("GameCanvas.scrollOffset"));
        // Each '8' scrolls one page down, and the help has one page below the first, so the offset
        // stops at -210; '2' returns it to 0.
        phone.key('8');
        assertEquals(-210, phone.getInt("GameCanvas.scrollOffset"));
        phone.key('8');
        assertEquals("no page past the last", -210, phone.getInt("GameCanvas.scrollOffset"));
        phone.key('2');
        assertEquals(0, phone.getInt("GameCanvas.scrollOffset"));
    }

    @Test
    public void exitShowsTheCreditsAndDestroysTheMidlet() throws Exception {
        phone = Phone.atMenu();
        // '2' wraps to Exit, the last entry; the credits screen, 20, is shown while the MIDlet
        // still lives.
        phone.key('2');
        phone.key('5');
        phone.waitForScreen(20);
        assertFalse(phone.destroyed());
        phone.waitFor("the MIDlet to be destroyed", phone::destroyed);
    }

    @Test
    public void showScoresOpensTheScorePageWithThePlatform() throws Exception {
        phone = Phone.atMenu();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        final String[] requested = new String[1];
        // Records the url of any platformRequest and forwards every call to the real emulator, so
        // the game runs as before.
        InvocationHandler recorder = (proxy, method, args) -> {
            if (method.getName().equals("platformRequest")) {
                requested[0] = (String) args[0];
            }
            return method.invoke(host, args);
        };
        // Proxy.newProxyInstance works only for interfaces, which MicroEmulator is.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MicroEmulator.class}, recorder));
        try {
            Class<?> midletClass = phone.gameClass("iMidlet");
            // fxShowScores is static, hence the null target; it takes the game's canvas.
            midletClass.getMethod("fxShowScores", javax.microedition.lcdui.Canvas.class).invoke(null, phone.canvas());
        } finally {
            MIDletBridge.setMicroEmulator(host);
        }
        // The url is the ad service's base url, the score page path, then the app name and the app
        // key joined by an underscore.
        String expected = phone.get("ads.sdk.core.AdService.baseUrl") + "/wap/ac_showscore.jsp?app="
                + phone.get("iMidlet.APP_NAME") + "_" + phone.get("ads.sdk.core.AdService.appKey");
        assertEquals(expected, requested[0]);
    }
}
