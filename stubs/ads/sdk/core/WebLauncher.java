// Stand-in for the ad service SDK's WebLauncher (ads.sdk.core): opens a page in the phone's browser.
package ads.sdk.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class WebLauncher {
    public static void launch(String url, MIDlet midlet, Canvas canvas, Displayable callbackView, Object listener) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }
}
