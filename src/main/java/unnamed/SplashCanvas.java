/*
 * Splash screen that paints a logo centred on white in full-screen mode; its run method creates
 * the midlet's game canvas and switches it to screen 11.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
    public Image logo;
    public MainMidlet midlet;
    public Thread thread;

    public SplashCanvas(MainMidlet midlet) {
        super.setFullScreenMode(true);
        this.midlet = midlet;
        try {
            logo = Image.createImage("/CompanyLogo.png");
        } catch(IOException ioe) {
            System.out.println("logo image not found\n" + ioe);
        }
    }

    public final void paint(Graphics gx) {
        gx.setColor(255, 255, 255);
        gx.fillRect(0, 0, super.getWidth(), super.getHeight());
        // Anchoring the bottom at centre plus half the image height puts the image's middle at
        // screen centre, e.g. a 40-pixel logo on a 320-pixel screen ends at y=180.
        gx.drawImage(logo, super.getWidth() / 2, super.getHeight() / 2 + logo.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public final void run() {
        midlet.gameScreen = new GameCanvas(midlet);
        midlet.gameScreen.changeScreen(11);
        System.gc();
    }
}
