/*
 * Abstract MIDlet base that owns the display, the splash and game screens, and the login form's
 * commands. showSplash starts the splash canvas on its own thread and shows it. commandAction
 * handles the login form: it copies the entered phone number into gameScreen.scores, and the
 * password too only when the game is at upload step 2. It then switches the game to screen 33 and
 * shows the game screen again; Cancel simply returns to the game screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class MainMidlet extends MIDlet implements CommandListener {
    public Display display;
    public GameCanvas gameScreen;
    public SplashCanvas splashScreen;
    public Form form;
    public TextField phoneField, passwordField;
    public Command loginCommand, cancelCommand;

    public MainMidlet() {
        display = Display.getDisplay(this);
        loginCommand = new Command("Login", Command.HELP, 1);
        cancelCommand = new Command("Cancel", Command.HELP, 1);
        splashScreen = new SplashCanvas(this);
    }

    public void showSplash() throws MIDletStateChangeException {
        splashScreen.thread = new Thread(splashScreen);
        splashScreen.thread.start();
        display.setCurrent(splashScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        try {
            // gameScreen may not exist yet, and any exception here is ignored so shutdown
            // continues.
            gameScreen.timer.cancel();
        } catch(Exception ex) {
        }
        System.gc();
    }

    public final void commandAction(Command c, Displayable d) {
        if(c == cancelCommand) {
            display.setCurrent(gameScreen);
            return;
        }
        
        if(c == loginCommand) {
            // phoneField, and at upload step 2 passwordField, must be assigned before the form can
            // deliver this command.
            gameScreen.scores.phoneNumber = phoneField.getString();
            if(gameScreen.uploadStep == 2) {
                gameScreen.scores.password = passwordField.getString();
            }
            gameScreen.changeScreen(33);
            display.setCurrent(gameScreen);
        }
    }
}
