// Stand-in for the ad service SDK's AdService (ads.sdk.core), which can't be had here.
// It shows no ad and fetches nothing: start() hands over to the game at once, and the exit
// ad, show((byte) 0x10), closes at once and lets the game destroy itself.
package ads.sdk.core;

import javax.microedition.lcdui.Displayable;

import unnamed.iMidlet;

public class AdService {
    public static String baseUrl = "http://ads.example";
    public static String appKey = "0";
    public Displayable callbackView;
    private iMidlet midlet;

    public AdService(iMidlet midlet) {
        this.midlet = midlet;
    }

    public void start() {
        midlet.fxStart();
    }

    public void load(int[] adTypes) {
    }

    public void show(byte adType) {
        if (adType == 0x10) {
            midlet.fxDestroy();
        }
    }

    public static void shutdown() {
    }
}
