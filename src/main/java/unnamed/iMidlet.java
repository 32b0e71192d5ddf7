/*
 * Wraps MainMidlet with an ad service: the first startApp saves the display and current screen and
 * starts the service, and the fx methods report app details or resume, start and end the game. The
 * first non-forced exit shows an ad and refuses to close; once bDestroyAdvShowed is set,
 * destroyApp shuts the service down and ends the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

import ads.sdk.core.AdService;
import ads.sdk.core.WebLauncher;

public class iMidlet extends MainMidlet {
    public static String APP_IDS = "0";
    public static String APP_NAME = "2188SpaceWars";    
    public static int APP_ID;

    static iMidlet instance;
    public boolean qStarted  = false;
    public boolean gameMidletStarted = false ;
    
	public static AdService adService = null;
	private static Displayable lastView;
	private static Display myDisplay ;	
    boolean bDestroyAdvShowed = false;


    public boolean fxIsStarted()
    {
        return gameMidletStarted;
    }    	
    
    public String fxGetAppName()
    {
        return APP_NAME;
    }

    public long fxGetAppID()
    {
        return APP_ID; 
    }

    public int fxGetScore()
    {
        return 0;
    }
    public iMidlet () {
		// Integer.parseInt throws NumberFormatException if APP_IDS is not a decimal integer.
		APP_ID = Integer.parseInt(APP_IDS);
		instance = this;
    }
    

    /**
     * Clearing the saved screen keeps a later fxStart from switching back to it.
     */
    public void fxContinueGame()
    {
    	myDisplay.setCurrent(lastView);
    	lastView = null;
    }
    
    public void pauseApp() { }
    public void fxStart() {
        try {
        gameMidletStarted = true ;
    	if(lastView != null)
    	    myDisplay.setCurrent(lastView);
    	super.showSplash();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }




    public void fxDestroy() {
        try {
            // Setting the flag first makes destroyApp take the shutdown path rather than showing
            // an ad.
            bDestroyAdvShowed = true;
            destroyApp(true);
        }catch(Throwable t) {}
        super.notifyDestroyed();
    }
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	    if (!bDestroyAdvShowed && !unconditional) {
            bDestroyAdvShowed = true;
            adService.load(new int[]{5});
            adService.show((byte)0x10);        
            // Throwing refuses destruction, so the MIDlet stays alive while the ad is shown.
            throw new MIDletStateChangeException("");
	    }
        AdService.shutdown();
		super.destroyApp(true);
		super.notifyDestroyed();

	}
	
	public void startApp() {
		if(!qStarted) {
			qStarted = true;
		     myDisplay = Display.getDisplay(this);
		     lastView = myDisplay.getCurrent();
		     
			adService = new AdService(this);
			adService.start();
		}
	}
	
    public static void fxShowScores(Canvas canvas) {
		String sUrl = AdService.baseUrl + "/wap/ac_showscore.jsp?app=" + APP_NAME + "_" + AdService.appKey;
		WebLauncher.launch(sUrl, instance, canvas, adService.callbackView, null);
    }
    
	public static void fxEnd() {		
		// The refusal exception is swallowed, so the game keeps running behind the ad.
		if (!instance.bDestroyAdvShowed) {
			try {
				instance.destroyApp(false);
			}catch(Exception e) {}
		}
	}

}
