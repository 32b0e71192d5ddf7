/*
 * Runs a 240x320 scrolling shoot-'em-up on a full-screen MIDP canvas. Every frame is rendered into
 * a static off-screen image and copied out in paint, and both painting and key handling are chosen
 * by the integer screenId. changeScreen puts up a blank or loading screen and then, from a
 * short-lived thread, calls setScreen, which loads what the target screen needs before switching
 * screenId. The one Timer, created on the first entry to screen 11, ticks every 83 ms: during
 * gameplay it advances frameCounter, drains energy, spawns enemy formations at fixed tick
 * multiples, updates the shared SpriteList and repaints, and on other screens it only repaints.
 * Stages are prepared by startStage and drawn over a tile map that drawMap scrolls one row at a
 * time, while run performs the three-step score upload over HTTP on networkThread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * One instance serves as the whole UI and also acts as the Runnable for upload threads. Its
 * constructor creates the static bufferImage and bufferGraphics that every static render helper
 * draws into.
 */
public final class GameCanvas extends Canvas implements Runnable {
  public MainMidlet midlet;
  public SaveData scores;
  public Timer timer;
  /**
   * Cursor for two-choice widgets. In the exit dialog 0 marks YES and 1 marks NO. On the options
   * screen 0 is the only value and highlights the sound toggle. setScreen resets it to 0 for the
   * text, high-score and options screens.
   */
  public byte yesNoCursor;
  /**
   * Its meaning depends on the screen. On the character screen it is the chosen row 0 to 2, which
   * initGame turns into heroIndex 1 to 3. During play 0 means running, 1 means the exit dialog is
   * open, and 2 means paused after hideNotify.
   */
  public byte selection;
  /**
   * Highlighted entry for both the main menu, as an index 0 to 5 into menuItems, and the game-over
   * menu, as an index 0 to 3 into pauseItems. Both handlers wrap it around at either end.
   */
  public byte menuCursor;
  /**
   * Tick count of the current screen, advanced by the timer. Play logic runs only from 60 to 9999,
   * and the timer wraps 10000 back to 60. Values above 10000 drive the mission-accomplished
   * sequence in renderGame, and 10100 or more blanks the game screen.
   */
  public static int frameCounter;
  public static int score;
  /**
   * Width in pixels of each of the two black bars that close in from the left and right edges. 0
   * is fully open and 120 means the bars meet in the middle (120 + 120 = 240). Animations step it
   * by 12 per frame, up to 132.
   */
  public static int curtainOffset;
  /**
   * Vertical offset of the help and about text: either 0 or a negative multiple of 210, which is
   * 15 lines of 14 pixels. renderHelp finds the first visible line as -scrollOffset / 14.
   */
  public static int scrollOffset;
  public static int lives = 3;
  public static Graphics bufferGraphics;
  public static Image bufferImage;
  public static Image logoImage;
  public static Image titleImage;
  public static Image[] heroImages;
  public static Image[] selectImages;
  public static Image[] arrowImages;
  public static Image[] mapTiles;
  public static Image[] statusImages;
  public static boolean gameOver;
  public static boolean needsRedraw;
  /**
   * Stays true, so fireShots fires on every interval without a fire key while the timer runs
   * gameplay.
   */
  public static boolean autoFire = true;
  public static boolean stageCleared;
  public static SpriteList sceneManager;
  public String[] helpText;
  public String[] menuItems;
  public String[] pauseItems;
  public String[] missionText;
  public boolean hidden;
  public boolean paused;
  public int screenId;
  public static Hero player;
  public static Projectile bomb;
  public static Random random;
  /**
   * Set to 0 and 5 each time the timer spawns a five-enemy side formation.
   */
  public static byte wavePhase;
  public static byte waveSize;
  /**
   * startStage sets 1 for stages 1 to 3 and 2 for stages 4 and 5, and the timer adds 1 at tick
   * 1000, so the value ranges from 1 to 3. Several spawns choose a slower or faster enemy speed
   * from it.
   */
  public static byte difficulty;
  public static byte stage;
  public static byte heroIndex;
  public static byte bossesLeft;
  /**
   * Sent as the f field of a score upload. It is 1 from construction until a step-3 upload reads a
   * reply, after which run sets it to 0.
   */
  public static byte uploadFlag;
  /**
   * When true, initGame takes the hero from resumeHero instead of the character-screen choice. The
   * game-over Restart and Resume entries set it, and leaving to the menu or the high scores clears
   * it.
   */
  public static boolean resumeGame = false;
  /**
   * Counts gameplay ticks. While it is under 15, each tick forces needsRedraw, so drawMap repaints
   * every tile.
   */
  public static int redrawTicks;
  /**
   * Ticks the Qi key has been held. The bomb is armed on the tick it passes 3, and any key release
   * resets it to 0.
   */
  public static int bombTicks;
  /**
   * Tile indices for each of the five stages, decoded once from Map.dat by loadMapData.
   * mapDataLoaded guards against parsing twice.
   */
  public byte[][] mapData;
  public boolean mapDataLoaded;
  /**
   * Bytes read from /Uni.p and passed as the palette argument of every loadSprite call. It is
   * loaded in setScreen(11), before any sprite or tile is built.
   */
  public static byte[] mapKey;
  public byte fireTimer;
  /**
   * fireTimer counts ticks since the last volley. fireRate is 1 normally and 2 while speed charges
   * remain. A volley fires when fireTimer reaches 4 - fireRate.
   */
  public byte fireRate;
  /**
   * Remaining speed and power charges. Each kind is consumed one per volley, and the HUD shows
   * each count divided by 3.
   */
  public static int speedCharges;
  public static int powerCharges;
  /**
   * Player energy. It is shown on the HUD, raised by 100 at each stage start, spent 25 per Qi
   * bomb, and drained over time by the timer, which lets it fall to -6 while the death bursts
   * play. Movement, shooting and the left soft key's dialog all require it to be above 0.
   */
  public static int energy;
  /**
   * bombPending is set by the timer when a Qi charge completes and is consumed by fireShots, which
   * launches the bomb. channelingQi is true while the fire key is held to charge.
   */
  public boolean bombPending;
  public boolean channelingQi;
  public static MusicPlayer sound;
  /**
   * Animation phase 0 to 7 of fillRipple. Each call advances it, and every screen that draws a
   * highlight shares it.
   */
  public int rippleFrame = 0;
  /**
   * Stage and hero to restore on the next setScreen(90). A non-zero resumeStage makes startStage
   * jump straight to that stage.
   */
  public byte resumeStage = 0;
  public byte resumeHero;
  /**
   * cheatStep tracks progress 0 to 2 through the cheat key sequence, and cheatEnabled records that
   * it completed. In cheat mode a label replaces the score, and the timer holds the score at 0.
   */
  public int cheatStep;
  public boolean cheatEnabled;
  public boolean uploadFailed;
  /**
   * The only upload thread allowed to continue. run compares Thread.currentThread() with it after
   * each blocking step, so setting it to null or to a new thread makes an older thread stop.
   */
  public Thread networkThread;
  public String statusTitle = "Connecting ...";
  public String statusMessage = "";
  public String statusDetail = "";
  /**
   * Upload stage. Step 1 asks the server to send a password for the phone number, step 2 logs in
   * with phone and password to obtain a uid, and step 3 submits the last score.
   */
  public int uploadStep = 1;
  /**
   * Tile size taken from mapTiles[0], and the number of tile columns and rows needed to cover the
   * screen, all computed by setupMap.
   */
  public int tileWidth;
  public int tileHeight;
  public int visibleCols;
  public int visibleRows;
  public int mapStride;
  /**
   * mapStride is the number of tiles per map row and mapSlices the number of whole rows in
   * mapRows. mapOffset is the index of the first tile of the visible window, which is the last
   * visibleCols * visibleRows entries.
   */
  public int mapSlices;
  public int mapOffset;
  /**
   * Tile indices in row-major order, rotated by one row each time a full tile height has scrolled.
   * mapCarry, when set, holds extra rows that take part in the same rotation.
   */
  public byte[] mapRows;
  public byte[] mapCarry;
  /**
   * Cached picture of the scrolled map, created once and reused across stages. drawMap shifts it
   * and paints only the newly exposed row unless a full redraw is asked for.
   */
  public Image mapImage;
  public Graphics mapGraphics;
  /**
   * Pixel offset within the current tile row, from 0 up to tileHeight, advanced by mapScrollSpeed
   * per frame.
   */
  public byte mapScrollPos;
  /**
   * Orientation 2 lays the map out as rows that move down the screen. Any other value swaps the
   * axes, so the map moves sideways.
   */
  public byte mapOrientation;
  /**
   * Rows scrolled since the last full cycle. scrollMap compares it with mapSlices to restart the
   * cycle and, for looping maps, to stop at the end of the data.
   */
  public byte mapWrapCount;
  public boolean mapFirstPass;
  /**
   * Pixels scrolled per frame: 1 while playing, and 0 while the pause curtain closes or the canvas
   * is hidden.
   */
  public static byte mapScrollSpeed;
  public boolean mapLoops;
  public boolean mapScrollDone;

  /**
   * Creates the shared back buffer only when it does not exist yet, since it is static and
   * outlives any one canvas. It also marks the next score upload with flag 1.
   */
  public GameCanvas(final MainMidlet midlet) {
    this.setFullScreenMode(true);
    this.midlet = midlet;
    if (GameCanvas.bufferGraphics == null) {
      GameCanvas.bufferImage = Image.createImage(240, 320);
      GameCanvas.bufferGraphics = GameCanvas.bufferImage.getGraphics();
    }
    GameCanvas.uploadFlag = 1;
  }

  /**
   * Renders the current screen into the off-screen buffer, then copies it to the display with one
   * drawImage, so no half-drawn frame is ever shown.
   */
  public final void paint(final Graphics graphics) {
    this.renderScreen();
    graphics.drawImage(GameCanvas.bufferImage, 0, 0, 0);
  }

  /**
   * Chooses the renderer from screenId. Screen 30 has no branch, so the buffer keeps the previous
   * frame and only the border is drawn again.
   */
  private void renderScreen() {
    GameCanvas.bufferGraphics.setClip(0, 0, 240, 320);
    if (this.screenId == 90) {
      this.renderGame();
    } else if (this.screenId == 70) {
      this.renderOptions();
    } else if (this.screenId == 11 || this.screenId == 12) {
      this.renderMainMenu();
    } else if (this.screenId == 31 || this.screenId == 33) {
      this.renderConnecting();
    } else if (this.screenId == 42 || this.screenId == 41) {
      this.renderHelp();
    } else if (this.screenId == 60) {
      this.renderCharSelect();
    } else if (this.screenId == 50) {
      this.renderHighScore();
    } else if (this.screenId == 20) {
      renderCredits();
    }

    // Resets the clip to the full screen, so the one-pixel black border frames every screen
    // whatever clip an earlier draw left.
    GameCanvas.bufferGraphics.setClip(0, 0, 240, 320);
    GameCanvas.bufferGraphics.setColor(0, 0, 0);
    GameCanvas.bufferGraphics.drawRect(0, 0, 239, 319);
  }

  /**
   * When the canvas becomes visible again, non-game screens unhide at once. During play only the
   * music restarts; the pause curtain stays closed until a soft key resumes.
   */
  public final void showNotify() {
    if (this.screenId != 90) {
      this.hidden = false;
    } else {
      GameCanvas.sound.playTrack(1, -1);
    }

    this.repaint();
    this.serviceRepaints();
  }

  /**
   * Hiding the canvas pauses the game: scrolling halts and the music stops. In gameplay the pause
   * view (selection 2) appears behind a fully closed curtain, while other screens open the curtain
   * instead.
   */
  public final void hideNotify() {
    this.hidden = true;
    this.paused = true;
    GameCanvas.mapScrollSpeed = 0;
    GameCanvas.sound.stopTrack(1);
    if (this.screenId == 90) {
      this.selection = 2;
      GameCanvas.curtainOffset = 120;
    } else {
      GameCanvas.curtainOffset = 0;
    }

    this.repaint();
    this.serviceRepaints();
  }

  /**
   * Routes a key press to the handler of the current screen. Screens 20, 30 and 31 ignore keys.
   * Screen 60, the character screen, is handled by handlePauseKey.
   */
  public final void keyPressed(final int keyCode) {
    if (this.screenId == 90) {
      this.handleGameplayKey(keyCode);
    } else if (this.screenId == 70) {
      this.handleOptionsKey(keyCode);
    } else if (this.screenId == 11 || this.screenId == 12) {
      this.handleMenuKey(keyCode);
    } else if (this.screenId == 50) {
      this.handleUploadKey(keyCode);
    } else if (this.screenId == 33) {
      // -7 is the right soft key. Clearing networkThread makes the running upload return at its
      // next thread check, and the high scores are shown.
      if (keyCode == -7) {
        this.networkThread = null;
        this.changeScreen(50);
      }
    } else if (this.screenId == 42 || this.screenId == 41) {
      this.handleHelpKey(keyCode);
    } else if (this.screenId == 60) {
      this.handlePauseKey(keyCode);
    }
  }

  public final void keyRepeated(final int keyCode) {}

  public final void keyReleased(final int keyCode) {
    if (this.screenId == 90) {
      this.handleKeyReleased(keyCode);
    }
  }

  /**
   * Reads the resource /name.d and cuts frames from it with loadSprite. Mode 1 fills frames 0 to
   * count-1 with mode argument 0. Mode 2 fills exactly ten entries and needs count to be at least
   * 10. Any other mode returns an array of nulls. If the resource is absent, the exception raised
   * inside readResource reaches the caller.
   */
  public static Image[] loadImageSet(final int mode, final int count, final String name, final int width, final int height, final int colors, final int flag) {
    final Image[] images = new Image[count];
    final byte[] data = readResource("/" + name + ".d");
    if (mode == 1) {
      for (int frame = 0; frame < count; frame++) {
        images[frame] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 0, frame);
      }

      return images;
    }

    // Entries 0 to 7 take frames 0 and 1 under loadSprite modes 0 to 3 in turn. Entries 8 and 9
    // take frames 2 and 3 under mode 0.
    if (mode == 2) {
      images[0] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 0, 0);
      images[1] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 0, 1);
      images[2] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 1, 0);
      images[3] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 1, 1);
      images[4] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 2, 0);
      images[5] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 2, 1);
      images[6] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 3, 0);
      images[7] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 3, 1);
      images[8] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 0, 2);
      images[9] = GameCanvas.loadSprite(width, height, colors, data, GameCanvas.mapKey, flag, 0, 3);
    }

    return images;
  }

  /**
   * Resets per-game state, loads the gameplay sprites, then starts the first stage. Score and
   * lives are reset here, so Restart and Resume from the game-over menu both begin at a score of
   * 0. Any loading exception is swallowed, leaving whatever images were already set.
   */
  private void initGame() {
    this.cheatEnabled = false;
    this.cheatStep = 0;
    GameCanvas.random = new Random();
    GameCanvas.stage = 0;
    GameCanvas.score = 0;
    GameCanvas.curtainOffset = 0;
    GameCanvas.lives = 3;
    // selection is the character row 0 to 2, so heroIndex becomes 1 to 3 unless a resume overrides
    // it below.
    GameCanvas.heroIndex = (byte)(this.selection + 1);
    GameCanvas.energy = 0;

    try {
      GameCanvas.statusImages = loadImageSet(1, 3, "Status", 14, 12, 256, 0);
      if (GameCanvas.resumeGame) {
        GameCanvas.heroIndex = this.resumeHero;
      }

      Hero.loadFrames(GameCanvas.heroIndex);
      ItemSprite.loadImages();
      Explosion.loadImages();
      Projectile.loadImages();
      // Player and bomb are built once and reused by later games.
      if (player == null) {
        player = new Hero(106, 276, 240, 320, 3);
      }

      if (bomb == null) {
        bomb = new Projectile((byte)2, (byte)1, 240, 320, 0, player.posY + 10, 0, -10, 3, 11, 1);
      }
    } catch (final Exception ex1) {}

    // Each game starts with a fresh sprite list that holds only the player and the bomb. The bomb
    // stays hidden until fireShots launches it.
    sceneManager = new SpriteList();
    sceneManager.insertSorted(player);
    player.blinkTimer = 0;
    sceneManager.insertSorted(bomb);
    bomb.hidden = true;
    sound.stopTrack(1);
    System.gc();
    this.startStage();
  }

  /**
   * Advances to the next stage and prepares it. If stage 5 is already done, it saves the score and
   * shows the high scores instead. initGame sets stage to 0, so the first call yields stage 1.
   */
  private void startStage() {
    if (GameCanvas.stage < 5) {
      ++GameCanvas.stage;
      // A resume target from the game-over Resume entry replaces the increment once and is then
      // cleared.
      if (this.resumeStage > 0) {
        GameCanvas.stage = this.resumeStage;
        this.resumeStage = 0;
      }

      // Enemy images are loaded cumulatively for every stage up to the current one.
      try {
        // EnemySprite.loadImages reads the static stage, so stage is stepped from 1 up to
        // savedStage. The loop leaves it one higher, which the decrement undoes. For savedStage 3
        // it loads with 1, 2 and 3, exits at 4 and returns to 3.
        byte savedStage = GameCanvas.stage;
        GameCanvas.stage = 1;
        while (GameCanvas.stage <= savedStage) {
          EnemySprite.loadImages();
          ++GameCanvas.stage;
        }

        --GameCanvas.stage;
      } catch (final Exception ex) {}

      // Each stage sets how many bosses remain and seven briefing lines, matching the seven line
      // slots that renderGame's intro draws.
      if (GameCanvas.stage == 1) {
        bossesLeft = 1;
        missionText = new String[] {
          "Defeat the Imperial",
          "Galaxy forces to",
          "free planet Earth.",
          "Destroy the Galaxy",
          "Royal."                ,
          ""                      ,
          ""
        };
      } else if (GameCanvas.stage == 2) {
        bossesLeft = 3;
        missionText = new String[] {
          "Seek and decimate",
          "the Death Lord's",
          "forces guarding",
          "planet Earth."   ,
          "Destroy the "    ,
          "Galaxy Guardian.",
          ""
        };
      } else if (GameCanvas.stage == 3) {
        bossesLeft = 1;
        missionText = new String[] {
          "Search and destroy.",
          "Locate the"         ,
          "coordinates of the" ,
          "Galaxy Destroyer"   ,
          "and eliminate it."  ,
          "Crush all"          ,
          "opposing forces."
        };
      } else if (GameCanvas.stage == 4) {
        bossesLeft = 2;
        missionText = new String[] {
          "Emperor Mardoss'",
          "whereabouts is" ,
          "confirmed.Close in",
          "on planet Zoltan",
          "and destroy the" ,
          "Galaxy Sentry."  ,
          ""
        };
      } else if (GameCanvas.stage == 5) {
        bossesLeft = 2;
        missionText = new String[] {
          "Infiltrate planet",
          "Zoltan.Find Emperor",
          "Mardoss and",
          "annihilate him.",
          "May the Qi be"  ,
          "with you."      ,
          ""
        };
      }

      // The stage starts behind a fully closed curtain. With paused false, renderGame opens the
      // curtain 12 pixels per frame and then restores scrolling.
      GameCanvas.curtainOffset = 120;
      this.hidden = true;
      this.selection = 0;
      GameCanvas.needsRedraw = true;
      this.paused = false;
      GameCanvas.stageCleared = false;
      GameCanvas.gameOver = false;
      // Charges are cleared but energy is added to, so leftover energy carries into the next
      // stage.
      GameCanvas.difficulty = (byte)(GameCanvas.stage <= 3 ? 1 : 2);
      this.fireTimer = 0;
      this.fireRate = 1;
      GameCanvas.powerCharges = 0;
      GameCanvas.speedCharges = 0;
      GameCanvas.energy += 100;
      this.bombPending = false;

      try {
        // Stage 1 has 23 tiles and the other stages 15. Each tile is drawn into a mutable 30x30
        // image. Stage 1 fills tiles 0 to 15 from frames 0 to 15 and tiles 16 to 22 from frames 9
        // to 15 under loadSprite mode 4.
        int count = 23;
        if (GameCanvas.stage > 1) {
          count = 15;
        }

        mapTiles = new Image[count];
        byte[] mapBytes = readResource("/Map" + GameCanvas.stage + ".d");

        for (int i = 0; i < mapTiles.length; ++i) {
          mapTiles[i] = Image.createImage(30, 30);
          if (GameCanvas.stage != 1 || i < 16) {
            mapTiles[i].getGraphics().drawImage(GameCanvas.loadSprite(30, 30, 256, mapBytes, GameCanvas.mapKey, 0, 0, i), 0, 0, 0);
          }
        }

        if (GameCanvas.stage == 1) {
          mapTiles[16].getGraphics().drawImage(GameCanvas.loadSprite(30, 30, 256, mapBytes, GameCanvas.mapKey, 0, 4, 9), 0, 0, 0);
          mapTiles[17].getGraphics().drawImage(GameCanvas.loadSprite(30, 30, 256, mapBytes, GameCanvas.mapKey, 0, 4, 10), 0, 0, 0);
          mapTiles[18].getGraphics().drawImage(GameCanvas.loadSprite(30, 30, 256, mapBytes, GameCanvas.mapKey, 0, 4, 11), 0, 0, 0);
          mapTiles[19].getGraphics().drawImage(GameCanvas.loadSprite(30, 30, 256, mapBytes, GameCanvas.mapKey, 0, 4, 12), 0, 0, 0);
          mapTiles[20].getGraphics().drawImage(GameCanvas.loadSprite(30, 30, 256, mapBytes, GameCanvas.mapKey, 0, 4, 13), 0, 0, 0);
          mapTiles[21].getGraphics().drawImage(GameCanvas.loadSprite(30, 30, 256, mapBytes, GameCanvas.mapKey, 0, 4, 14), 0, 0, 0);
          mapTiles[22].getGraphics().drawImage(GameCanvas.loadSprite(30, 30, 256, mapBytes, GameCanvas.mapKey, 0, 4, 15), 0, 0, 0);
        }
      } catch (final Exception ex) {}

      // The stage map moves vertically (orientation 2) at 1 pixel per frame, with no carry buffer
      // and without stopping at the end of its data.
      this.setupMap(this.loadMapData(GameCanvas.stage), null, (byte)1, false, (byte)2);
      player.posX = 106;
      player.posY = 276;
      player.velY = 0;
      player.frameIndex = 0;
      // A frameCounter of 0 starts the mission briefing. Play logic begins at tick 60.
      GameCanvas.frameCounter = 0;
      GameCanvas.sound.stopTrack(0);
      GameCanvas.sound.playTrack(1, -1);
    } else {
      this.scores.save(GameCanvas.score, 0, this.scores.uid, this.scores.phoneNumber);
      GameCanvas.resumeGame = false;
      this.changeScreen(50);
    }
  }

  /**
   * Returns the tile data for stage 1 to 5, parsing Map.dat only on the first call. Only lines
   * ended by a newline are stored, so the file needs five such lines.
   */
  private byte[] loadMapData(final int stage) {
    if (!this.mapDataLoaded) {
      this.mapDataLoaded = true;
      // A relative name given to getResourceAsStream resolves inside this class's package, unlike
      // the /-prefixed names used elsewhere.
      final String[] lines = new String[5];
      final InputStream stream = this.getClass().getResourceAsStream("Map.dat");
      StringBuffer buffer = new StringBuffer();
      try {
        if (stream != null) {
          int lineIndex = 0;
          int value;
          while ((value = stream.read()) != -1) {
            if (value != '\n') {
              buffer.append((char)value);
            } else {
              lines[lineIndex] = buffer.toString();
              ++lineIndex;
              buffer = new StringBuffer();
            }
          }

          stream.close();
        }
      } catch (final IOException ex1) {}

      this.mapData = new byte[5][0];

      // Each line holds one stage; characters are tile indices written in base 36, offset by one.
      for (int lineIndex = 0; lineIndex < 5; ++lineIndex) {
        // The last character of every line is left out of the decoded row.
        final int len = lines[lineIndex].length() - 1;
        this.mapData[lineIndex] = new byte[len];
        for (int col = 0; col < len; ++col) {
          // Characters below 58 are digits, so '1' becomes 0 and '9' becomes 8. Other characters
          // are treated as capital letters, so 'A' (65) becomes 65 - 55 - 1 = 9 and 'B' becomes
          // 10.
          if (lines[lineIndex].charAt(col) < 58) {
            this.mapData[lineIndex][col] = (byte)(lines[lineIndex].charAt(col) - 48 - 1);
          } else {
            this.mapData[lineIndex][col] = (byte)(lines[lineIndex].charAt(col) - 55 - 1);
          }
        }
      }
    }

    return this.mapData[stage - 1];
  }

  /**
   * Reads a whole resource into an array of exact size by opening it twice: the first pass counts
   * bytes and the second reads them with readFully. The lookup goes through String's class, so the
   * name must begin with / to be found. An IOException yields null, while a missing resource makes
   * the first read throw instead.
   */
  public static byte[] readResource(final String name) {
    try {
      InputStream stream = name.getClass().getResourceAsStream(name);
      int length = 0;
      while (stream.read() != -1) {
        ++length;
      }

      stream.close();
      stream = name.getClass().getResourceAsStream(name);
      final byte[] data = new byte[length];
      new DataInputStream(stream).readFully(data);
      stream.close();
      return data;
    } catch (final IOException ex1) {
      return null;
    }
  }

  /**
   * Passes every argument unchanged to PngEncoder.createImage, the single point where sprites and
   * tiles are built from raw data.
   */
  public static Image loadSprite(final int width, final int height, final int colors, final byte[] data, final byte[] palette, final int transparentIndex, final int mode, final int frame) {
    return PngEncoder.createImage(width, height, colors, data, palette, transparentIndex, mode, frame);
  }

  /**
   * Fills helpText for screen 42 (about) or 41 (help) and leaves it unchanged for any other value.
   * An empty entry makes renderHelp draw the line that follows it larger, as a heading.
   */
  private void loadText(final int n) {
    if (n == 42) {
      this.helpText = new String[] {
        ""             ,
        ""             ,
        "Developer"    ,
        "Nimbus Play.",
        "www.nimbusplay.example"
      };
    } else if (n == 41) {
      this.helpText = new String[] {
        "The year is 2188." ,
        "The Death Lord's forces",
        "have taken over planet",
        "Earth and seek to"     ,
        "consume the Universe" ,
        "in the name of Emperor",
        "Mardoss. The survivors",
        "of the Resistance have",
        "sent out their best in",
        "a final effort to stop",
        "him. Lance Walker is"  ,
        "their last hope."      ,
        ""                      ,
        "Key Config"            ,
        "2 - Move Forward"      ,
        "4 - Move Left"         ,
        "6 - Move Right"        ,
        "8 - Move Backward"     ,
        "5 - Channel Qi"        ,
        "    (25 energy)"
      };
    }
  }

  /**
   * The timer calls this on each gameplay tick while energy is positive. Example: with speed
   * charges fireRate is 2, so a volley fires when fireTimer reaches 2, which is every second tick
   * instead of every third.
   */
  public final void fireShots() {
    if (GameCanvas.speedCharges > 0) {
      this.fireRate = 2;
    } else {
      this.fireRate = 1;
    }

    if (GameCanvas.autoFire || GameCanvas.stageCleared) {
      ++this.fireTimer;
      // Each volley uses up one speed charge, so the faster rate lasts for as many volleys as
      // there are charges.
      if (this.fireTimer >= 4 - this.fireRate) {
        if (GameCanvas.speedCharges > 0) {
          --GameCanvas.speedCharges;
        }

        // Without power charges, one shot leaves from the hero's horizontal centre. With them, two
        // shots leave 8 pixels in from the left edge and 14 from the right edge, and one power
        // charge is spent. Shots start 6 pixels above the hero with a vertical step of -22.
        if (GameCanvas.powerCharges == 0) {
          GameCanvas.sceneManager.insertSorted(new Projectile((byte)1, (byte)1, 240, 320, GameCanvas.player.posX + GameCanvas.player.width / 2 - 1, GameCanvas.player.posY - 6, 0, -22, 1, 11, 0));
        } else {
          GameCanvas.sceneManager.insertSorted(new Projectile((byte)1, (byte)1, 240, 320, GameCanvas.player.posX + 8, GameCanvas.player.posY - 6, 0, -22, 1, 11, 0));
          GameCanvas.sceneManager.insertSorted(new Projectile((byte)1, (byte)1, 240, 320, GameCanvas.player.posX + GameCanvas.player.width - 14, GameCanvas.player.posY - 6, 0, -22, 1, 11, 0));
          --GameCanvas.powerCharges;
        }

        this.fireTimer = 0;
      }
    }

    // A completed Qi charge puts the bomb 12 pixels below the hero's top edge with a vertical step
    // of -16. The flag is then cleared, so the bomb fires once per charge.
    if (this.bombPending) {
      bomb.posY = GameCanvas.player.posY + 12;
      bomb.velY = -16;
      bomb.hidden = false;
      this.bombPending = false;
    }
  }

  /**
   * Adds explosion sprites over an area. It returns placed raised by one for every explosion whose
   * returned insertion position is at or before it, so the caller's index is adjusted for the
   * entries added ahead of it.
   */
  public static int placeExplosions(final byte type, int placed, final int x, final int y, final int areaW, final int areaH, final int entW, final int entH, final int amount) {
    // With several explosions, each lands on a random point of a 5 by 5 grid over the area and is
    // pushed 5 pixels lower per index. For example, areaW 50 with rx 3 gives x + 30. The second
    // argument becomes 3 more negative with each index.
    if (amount != 1) {
      for (int index = 0; index < amount; ++index) {
        final byte rx = (byte)(Math.abs(GameCanvas.random.nextInt()) % 5);
        final byte ry = (byte)(Math.abs(GameCanvas.random.nextInt()) % 5);
        if (GameCanvas.sceneManager.insertSorted(new Explosion(type, -index * 3, 240, 320, x + rx * areaW / 5, y + ry * areaH / 5 + index * 5, 3)) <= placed) {
          ++placed;
        }
      }

      return placed;
    }

    // A single explosion is centred: with areaW 60 and entW 20 it is placed at x + 20.
    if (GameCanvas.sceneManager.insertSorted(new Explosion(type, 0, 240, 320, x + (areaW - entW) / 2, y + (areaH - entH) / 2, 3)) <= placed) {
      ++placed;
    }

    return placed;
  }

  /**
   * Switches screens in two steps. First it shows interim screen 30, or the animated loading
   * screen 31 for gameplay, character select and upload. Then a helper thread waits and calls
   * setScreen, so resource loading happens off the key event thread while the timer repaints the
   * loading screen.
   */
  public final void changeScreen(final int nextScreen) {
    this.hidden = false;
    this.screenId = 30;
    if (nextScreen == 90 || nextScreen == 60 || nextScreen == 33) {
      this.screenId = 31;
    }

    // The wait is 100 ms, or 600 ms before gameplay. An interrupted sleep still switches the
    // screen.
    new Thread() {
      public int screen;
      private final GameCanvas canvas;

      {
        this.canvas = GameCanvas.this;
        this.screen = nextScreen;
      }

      public final void run() {
        try {
          if (this.screen == 90) {
            Thread.sleep(500L);
          }

          Thread.sleep(100L);
        } catch (final Exception ex1) {}

        this.canvas.setScreen(this.screen);
      }
    }.start();
  }

  /**
   * If MusicPlayer cannot be built, sound keeps its previous value, which is null on first start.
   */
  private static final void initSound() {
    try {
      GameCanvas.sound = new MusicPlayer();
    } catch (final Exception ex) {}
  }

  /**
   * Loads what the target screen needs and only then sets screenId, so the interim screen from
   * changeScreen stays up during loading.
   */
  public final void setScreen(final int screen) {
    if (screen == 90) {
      // 10100 keeps the game screen black and the timer's play logic idle until startStage resets
      // the counter to 0.
      GameCanvas.frameCounter = 10100;
      if (!GameCanvas.resumeGame) {
        this.resumeHero = 0;
        this.resumeStage = 0;
      }

      this.initGame();
    } else if (screen == 11) {
      // The timer is created once, on the first entry to the title screen. It runs for the life of
      // the canvas with an 83 ms period, about 12 ticks a second.
      if (this.timer == null) {
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
          private final GameCanvas canvas;

          {
            this.canvas = GameCanvas.this;
          }

          // While the canvas is not hidden, a tick advances the counter and then, depending on
          // screenId, runs gameplay, repaints, or closes the app. While hidden, only gameplay
          // below tick 10100 keeps repainting, so the curtain and pause dialog still animate.
          public final void run() {
            if (!this.canvas.hidden) {
              // Wrapping to 60 keeps play within the active range 60 to 9999 and away from the
              // end-of-stage values above 10000.
              ++GameCanvas.frameCounter;
              if (GameCanvas.frameCounter == 10000) {
                GameCanvas.frameCounter = 60;
              }

              // Garbage collection is requested every 100 ticks, about every 8.3 seconds.
              if (GameCanvas.frameCounter % 100 == 0) {
                System.gc();
              }

              // Holding fire charges Qi. On the fourth tick held (bombTicks 4, about 0.33 s) the
              // bomb is armed for fireShots, 25 energy is taken, the device vibrates for 3000 ms
              // and the hero stops. Releasing the key earlier resets bombTicks in
              // handleKeyReleased.
              if (this.canvas.channelingQi) {
                ++GameCanvas.bombTicks;
                if (GameCanvas.bombTicks > 3) {
                  this.canvas.bombPending = true;
                  System.out.println("Bombtime " + GameCanvas.bombTicks + " " + this.canvas.bombPending);
                  GameCanvas.energy -= 25;
                  try {
                    this.canvas.midlet.display.vibrate(3000);
                  } catch (final Exception ex1) {}

                  GameCanvas.bombTicks = 0;
                  GameCanvas.player.frameIndex = 0;
                  GameCanvas.player.moveDir = 0;
                  GameCanvas.player.velX = 0;
                  GameCanvas.player.velY = 0;
                  this.canvas.channelingQi = false;
                }
              }

              // In cheat mode the score is held at 0 on every tick, so a cheated run saves a score
              // of 0.
              if (this.canvas.cheatEnabled) {
                GameCanvas.score = 0;
              }

              // Gameplay logic runs only while the game is not over and the counter is between 60
              // and 9999. Sprites still update and the screen repaints on every unhidden tick of
              // screen 90.
              if (this.canvas.screenId == 90) {
                if (!GameCanvas.gameOver && GameCanvas.frameCounter >= 60 && GameCanvas.frameCounter < 10000) {
                  if (++GameCanvas.redrawTicks < 15) {
                    GameCanvas.needsRedraw = true;
                  }

                  if (GameCanvas.energy > 0) {
                    this.canvas.fireShots();
                  }

                  // Every 10 ticks the energy is updated. While positive it loses 1 only on
                  // multiples of 30, which is one point about every 2.5 s. At 0 or below it loses
                  // 1 every 10 ticks.
                  if (GameCanvas.frameCounter % 10 == 0) {
                    if (GameCanvas.energy <= 0) {
                      GameCanvas.energy--;
                    } else if (GameCanvas.frameCounter % 30 == 0) {
                      GameCanvas.energy--;
                    }

                    // Between 0 and -4 the hero bursts: each 10-tick step adds an explosion at a
                    // random spot up to 16 pixels across and 12 down, starting 7 pixels up and
                    // left of the hero. For example, energy reaching 0 at tick 3000 gives bursts
                    // from 3000 to 3040 (0 to -4). The first burst also sets blinkTimer to 80. At
                    // -5 the bursts stop, and the clamp holds energy at -6.
                    if (GameCanvas.energy <= 0 && GameCanvas.energy > -5) {
                      GameCanvas.player.savedFrame = 0;
                      final byte rx = (byte)(Math.abs(GameCanvas.random.nextInt()) % 5);
                      final byte ry = (byte)(Math.abs(GameCanvas.random.nextInt()) % 5);
                      if (GameCanvas.energy == 0) {
                        GameCanvas.player.blinkTimer = 80;
                      }

                      GameCanvas.sceneManager.insertSorted(new Explosion((byte)1, 0, 240, 320, GameCanvas.player.posX - 7 + rx * 4, GameCanvas.player.posY - 7 + ry * 3, 3));
                    }

                    if (GameCanvas.energy < -6) {
                      GameCanvas.energy = -6;
                    }
                  }

                  // Tick 2250, about 187 s into the stage, brings each stage's boss wave; none of
                  // the timed spawns below fire after tick 2200. Stage 2 adds two escorts centred
                  // on x 48 and 192, and stage 4 places two bosses at the left and right edges.
                  if (GameCanvas.frameCounter == 2250) {
                    if (GameCanvas.stage == 1 || GameCanvas.stage == 2) {
                      final int x = 120 - EnemySprite.enemyImages[4][0].getWidth() / 2;
                      GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)5, (byte)1, 60, 240, 320, x, -132, 0, 4, 1, 0, (byte)0, false, 10));
                      if (GameCanvas.stage == 2) {
                        final int half = EnemySprite.enemyImages[3][0].getWidth() / 2;
                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)7, (byte)4, 25, 240, 320, 48 - half, -216, 0, 2, 1, 0, (byte)0, false, 5));
                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)7, (byte)4, 25, 240, 320, 192 - half, -216, 0, 2, 1, 0, (byte)0, false, 5));
                      }
                    } else if (GameCanvas.stage == 3) {
                      final int x = 120 - EnemySprite.enemyImages[4][0].getWidth() / 2;
                      GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)8, (byte)1, 184, 240, 320, x, -324, 0, 2, 1, 0, (byte)0, false, 5));
                    } else if (GameCanvas.stage == 4) {
                      GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)5, (byte)2, 60, 240, 320, 2, -132, 0, 4, 1, 0, (byte)0, false, 10));
                      GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)5, (byte)2, 60, 240, 320, 238 - EnemySprite.enemyImages[4][0].getWidth(), -132, 0, 4, 1, 0, (byte)0, false, 10));
                    } else if (GameCanvas.stage == 5) {
                      GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)10, (byte)1, 100, 240, 320, 120 - EnemySprite.enemyImages[3][0].getWidth() / 2, -66, 0, 7, 1, 0, (byte)0, false, 10));
                    }
                  } else if (GameCanvas.frameCounter % 40 == 0 && GameCanvas.frameCounter < 2200) {
                    // Stage 2 pairs come on multiples of 200 that are not multiples of 600 or 800.
                    // That gives 200, 400, 1000, 1400 and 2000, but not 600, 800 or 1200. The
                    // random side decides which of the two enemies starts 36 pixels further back.
                    if (GameCanvas.stage == 2 && GameCanvas.frameCounter % 200 == 0 && GameCanvas.frameCounter % 600 != 0 && GameCanvas.frameCounter % 800 != 0) {
                      final int half = EnemySprite.enemyImages[3][0].getWidth() / 2;
                      final byte side = (byte)(Math.abs(GameCanvas.random.nextInt()) % 2);
                      GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)7, (byte)1, 5, 240, 320, 80 - half, -72 - (side == 0 ? 72 : 36), 0, 3, 1, 0, (byte)0, false, 5));
                      GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)7, (byte)1, 5, 240, 320, 160 - half, -72 - (side == 0 ? 36 : 72), 0, 3, 1, 0, (byte)0, false, 5));
                    } else if (GameCanvas.stage == 5 && GameCanvas.frameCounter % 1200 == 0) {
                      final int x = 120 - EnemySprite.enemyImages[3][0].getWidth() / 2;
                      GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)5, (byte)3, 60, 240, 320, x, -132, 0, 4, 1, 0, (byte)0, false, 10));
                    } else if (GameCanvas.frameCounter % 360 == 0 || GameCanvas.frameCounter % 600 == 0) {
                      if (GameCanvas.stage == 1 || GameCanvas.stage == 2) {
                        final int x = 120 - EnemySprite.enemyImages[2][0].getWidth() / 2;
                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)3, (byte)(GameCanvas.stage == 1 ? 1 : 2), GameCanvas.stage == 1 ? 8 : 12, 240, 320, x, -38, 0, 7, 1, 0, (byte)(Math.abs(GameCanvas.random.nextInt()) % 2), false, 10));
                      } else if (GameCanvas.stage == 3) {
                        final int half = EnemySprite.enemyImages[3][0].getWidth() / 2;
                        byte lane;
                        // The random lane 1 to 3 maps 1 to 1, and both 2 and 3 to 5. So x = lane *
                        // 240 / 6 - half centres the enemy at 40 or at 200, and the right-hand
                        // lane is twice as likely.
                        if ((lane = (byte)(Math.abs(GameCanvas.random.nextInt()) % 3 + 1)) == 2) {
                          lane = 3;
                        }

                        if (lane == 3) {
                          lane = 5;
                        }

                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)7, (byte)2, 15, 240, 320, lane * 240 / 6 - half, -144, 0, 2, 1, 0, (byte)0, false, 5));
                      } else if (GameCanvas.stage == 4 || GameCanvas.stage == 5) {
                        final int x = (GameCanvas.frameCounter % 600 == 0) ? 60 : (180 - EnemySprite.enemyImages[2][0].getWidth());
                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)9, (byte)1, 10, 240, 320, x, -38, 0, 2, 1, 0, (byte)1, false, 10));
                      }
                    } else if (GameCanvas.frameCounter % 520 == 0 || GameCanvas.frameCounter % 760 == 0) {
                      if (GameCanvas.stage == 1 || GameCanvas.stage == 4) {
                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)4, (byte)1, 12, 240, 320, (GameCanvas.frameCounter % 760 == 0) ? 20 : (220 - EnemySprite.enemyImages[3][0].getWidth()), 320, 0, -3, 1, 0, (byte)0, false, 10));
                      } else if (GameCanvas.stage == 2) {
                        final int half = EnemySprite.enemyImages[3][0].getWidth() / 2;
                        byte lane;
                        if ((lane = (byte)(Math.abs(GameCanvas.random.nextInt()) % 3 + 1)) == 2) {
                          lane = 3;
                        }

                        if (lane == 3) {
                          lane = 5;
                        }

                        // Fixed ticks override the random lane: 1560 (3 x 520) uses the left lane
                        // and 1520 (2 x 760) the right.
                        if (GameCanvas.frameCounter % 1560 == 0) {
                          lane = 1;
                        } else if (GameCanvas.frameCounter % 1520 == 0) {
                          lane = 5;
                        }

                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)7, (byte)2, 15, 240, 320, lane * 240 / 6 - half, -144, 0, 2, 1, 0, (byte)0, false, 5));
                      } else if (GameCanvas.stage == 3) {
                        final int half = EnemySprite.enemyImages[3][0].getWidth() / 2;
                        // The enemy is centred at x 80 on multiples of 520 and at x 160 on
                        // multiples of 760.
                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)7, (byte)3, 25, 240, 320, ((GameCanvas.frameCounter % 520 == 0) ? 1 : 2) * 240 / 3 - half, -180, 0, 2, 1, 0, (byte)0, false, 5));
                      } else if (GameCanvas.stage == 5) {
                        // A random lane 1 to 8 spreads enemies over ninths of the width: lane 1
                        // gives 240 / 9 - 7 = 19, and lane 8 gives 213 - 7 = 206.
                        final byte lane2 = (byte)(Math.abs(GameCanvas.random.nextInt()) % 8 + 1);
                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)11, (byte)1, 10, 240, 320, lane2 * 240 / 9 - 7, -14, 0, 2, 1, 0, (byte)1, false, 10));
                      }
                    }
                  }

                  // A second, independent schedule runs every 50 ticks before 2200, so a tick such
                  // as 600 can spawn from both schedules.
                  if (GameCanvas.frameCounter % 50 == 0 && GameCanvas.frameCounter < 2200) {
                    // Difficulty steps up once, at tick 1000.
                    if (GameCanvas.frameCounter == 1000) {
                      GameCanvas.difficulty++;
                    }

                    // Side formations of five come on multiples of 300, or also of 150 from stage
                    // 3 on. Side 0 lines them up left of the screen from x -30, and side 1 right
                    // of it from x 240, with each later member further out. In stage 1, slot 0 to
                    // 4 picks the row y = 53 + 20 * slot.
                    if (GameCanvas.frameCounter % 300 == 0 || (GameCanvas.stage > 2 && GameCanvas.frameCounter % 150 == 0)) {
                      GameCanvas.waveSize = 5;
                      GameCanvas.wavePhase = 0;
                      final byte side = (byte)(Math.abs(GameCanvas.random.nextInt()) % 2);
                      final byte slot = (byte)(Math.abs(GameCanvas.random.nextInt()) % 5);
                      int startX = -30;
                      if (side == 1) {
                        startX = 240;
                      }

                      for (int i = 0; i < 5; ++i) {
                        if (GameCanvas.stage == 1) {
                          if (side == 0) {
                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)4, 1, 240, 320, startX - i * 30, slot * 20 + 53, 12, 0, 8, 2, (byte)0, true, 10));
                          } else {
                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)5, 1, 240, 320, startX + i * 30, slot * 20 + 53, -12, 0, 8, 6, (byte)0, true, 10));
                          }
                        } else if (GameCanvas.stage == 2) {
                          if (side == 0) {
                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)6, 1, 240, 320, startX - i * 40, 53 + i * 28, 12, 0, 6, 0, (byte)0, true, 10));
                          } else {
                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)7, 1, 240, 320, startX + i * 40, 53 + i * 28, -12, 0, 6, 3, (byte)0, true, 10));
                          }
                        } else if (GameCanvas.stage == 3) {
                          // Stage 3 formations fly at y 160 for slots 0 to 2, three chances in
                          // five, and at y 80 otherwise.
                          if (side == 0) {
                            if (slot < 3) {
                              GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)8, 1, 240, 320, startX - i * 40, 160, 9, 0, 6, 0, (byte)0, true, 10));
                            } else {
                              GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)8, 1, 240, 320, startX - i * 40, 80, 9, 0, 6, 0, (byte)1, true, 10));
                            }
                          } else {
                            if (slot < 3) {
                              GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)9, 1, 240, 320, startX + i * 40, 160, -9, 0, 6, 3, (byte)0, true, 10));
                            } else {
                              GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)9, 1, 240, 320, startX + i * 40, 80, -9, 0, 6, 3, (byte)1, true, 10));
                            }
                          }
                        } else if (GameCanvas.stage == 4) {
                          if (GameCanvas.frameCounter % 600 == 0) {
                            if (side == 0) {
                              GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)10, 1, 240, 320, startX - i * 30, 53 + i * 18, 7, 0, 6, 3, (byte)0, true, 10));
                            } else {
                              GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)10, 1, 240, 320, startX + i * 30, 53 + i * 18, -7, 0, 6, 4, (byte)0, true, 10));
                            }
                          } else {
                            // Outside multiples of 600, stage 4 sends a wedge. The leader starts
                            // at (110, -40), and each rank behind adds a pair 38 pixels further
                            // out on each side and 40 pixels higher.
                            int dy = -40;
                            int dx = 110;
                            if (i == 1) {
                              dy = -80;
                              dx = 72;
                            } else if (i == 2) {
                              dy = -80;
                              dx = 148;
                            } else if (i == 3) {
                              dy = -120;
                              dx = 34;
                            } else if (i == 4) {
                              dy = -120;
                              dx = 186;
                            }

                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)1, 1, 240, 320, dx, dy, 0, 9, 3, 0, (byte)10, true, 10));
                          }
                        } else if (GameCanvas.stage == 5) {
                          // Stage 5 sends columns of five at x 70 or 150 on multiples of 900, the
                          // wedge on other multiples of 600, and otherwise a column at x 38 or
                          // 182.
                          if (GameCanvas.frameCounter % 900 == 0) {
                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)1, 1, 240, 320, 80 * (side + 1) - 10, -i * 40, 0, (GameCanvas.difficulty > 2) ? 7 : 12, 3, 0, (byte)(side * 5), true, 10));
                          } else if (GameCanvas.frameCounter % 600 == 0) {
                            int dy = -40;
                            int dx = 110;
                            if (i == 1) {
                              dy = -80;
                              dx = 72;
                            } else if (i == 2) {
                              dy = -80;
                              dx = 148;
                            } else if (i == 3) {
                              dy = -120;
                              dx = 34;
                            } else if (i == 4) {
                              dy = -120;
                              dx = 186;
                            }

                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)1, 1, 240, 320, dx, dy, 0, 9, 3, 0, (byte)10, true, 10));
                          } else if (side == 0) {
                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)3, 1, 240, 320, 38, -i * 40, 0, (GameCanvas.difficulty == 2) ? 6 : 9, 3, 0, (byte)1, true, 10));
                          } else {
                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)2, (byte)3, 1, 240, 320, 182, -i * 40, 0, (GameCanvas.difficulty == 2) ? 6 : 9, 3, 0, (byte)-1, true, 10));
                          }
                        }
                      }
                    } else if (GameCanvas.frameCounter % 200 != 0 && GameCanvas.frameCounter % 350 != 0) {
                      if (GameCanvas.frameCounter % 250 == 0) {
                        if (GameCanvas.stage == 1) {
                          final byte side = (byte)(Math.abs(GameCanvas.random.nextInt()) % 2);

                          for (int i = 0; i < 3; ++i) {
                            if (side == 0) {
                              GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)3, 1, 240, 320, 36, -i * 30, 0, (GameCanvas.difficulty == 1) ? 7 : 12, 3, 0, (byte)1, false, 10));
                            } else {
                              GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)3, 1, 240, 320, 180, -i * 30, 0, (GameCanvas.difficulty == 1) ? 7 : 12, 3, 0, (byte)-1, false, 10));
                            }
                          }
                        } else if (GameCanvas.stage == 2) {
                          // Stages 2 and 3 send a five-enemy wedge centred on x 108, with each
                          // rank 28 pixels wider on each side and 30 pixels higher.
                          for (int i = 0; i < 5; ++i) {
                            int dy = -30;
                            int dx = 108;
                            if (i == 1 || i == 2) {
                              dy = -60;
                              dx = 108 + ((i == 1) ? -28 : 28);
                            } else if (i == 3 || i == 4) {
                              dy = -90;
                              dx = 108 + ((i == 3) ? -56 : 56);
                            }

                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)1, 1, 240, 320, dx, dy, 0, 9, 3, 0, (byte)10, false, 10));
                          }
                        } else if (GameCanvas.stage == 3) {
                          for (int i = 0; i < 5; ++i) {
                            int dy = -30;
                            int dx = 108;
                            if (i == 1 || i == 2) {
                              dy = -60;
                              dx = 108 + ((i == 1) ? -28 : 28);
                            } else if (i == 3 || i == 4) {
                              dy = -90;
                              dx = 108 + ((i == 3) ? -56 : 56);
                            }

                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)1, 1, 240, 320, dx, dy, 0, 9, 3, 0, (byte)10, false, 10));
                          }
                        } else if (GameCanvas.stage == 4 || GameCanvas.stage == 5) {
                          for (int i = 0; i < 3; ++i) {
                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)12, 1, 240, 320, 10, -i * 40, 0, (GameCanvas.difficulty == 2) ? 6 : 9, 3, 0, (byte)0, false, 10));
                            GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)12, 1, 240, 320, 206, -i * 40, 0, (GameCanvas.difficulty == 2) ? 6 : 9, 3, 0, (byte)0, false, 10));
                          }
                        }
                      } else if (GameCanvas.frameCounter % 50 == 0 || GameCanvas.frameCounter % 150 == 0) {
                        // kind 2 is used when the tick is also a multiple of 150. lane3, from 0 to
                        // 4, places the column at x 10, 58, 106, 154 or 202.
                        int kind = 1;
                        if (GameCanvas.frameCounter % 150 == 0) {
                          kind = 2;
                        }

                        final byte lane3 = (byte)(Math.abs(GameCanvas.random.nextInt()) % 5);

                        for (int i = 0; i < 3; ++i) {
                          GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)kind, 1, 240, 320, 10 + 48 * lane3, -i * 30, 0, (GameCanvas.difficulty == 1) ? 7 : 12, 3, 0, (byte)(lane3 * 5), false, 10));
                        }
                      }
                    } else if (GameCanvas.stage == 1) {
                      final byte side = (byte)(Math.abs(GameCanvas.random.nextInt()) % 2);

                      for (int i = 0; i < 3; ++i) {
                        if (GameCanvas.frameCounter % 200 == 0) {
                          GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)1, 1, 240, 320, 40 * (side + 1), -i * 30, 0, (GameCanvas.difficulty == 1) ? 7 : 12, 3, 0, (byte)(side * 5), false, 10));
                          GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)1, 1, 240, 320, 120 + 40 * (side + 1), -i * 30, 0, (GameCanvas.difficulty == 1) ? 7 : 12, 3, 0, (byte)(side * 5), false, 10));
                        } else {
                          GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)2, 1, 240, 320, 40 * (side + 1), -i * 30, 0, (GameCanvas.difficulty == 1) ? 7 : 12, 3, 0, (byte)(side * 5), false, 10));
                          GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)2, 1, 240, 320, 120 + 40 * (side + 1), -i * 30, 0, (GameCanvas.difficulty == 1) ? 7 : 12, 3, 0, (byte)(side * 5), false, 10));
                        }
                      }
                    } else if (GameCanvas.stage == 4 || GameCanvas.stage == 5) {
                      for (int i = 0; i < 5; ++i) {
                        int x;
                        if (GameCanvas.frameCounter % 200 == 0) {
                          x = 28 + i * 240 / 6;
                        } else {
                          x = 188 - i * 240 / 6;
                        }

                        GameCanvas.sceneManager.insertSorted(new EnemySprite((byte)1, (byte)11, 1, 240, 320, x, -i * 20 - 30, 0, (GameCanvas.difficulty == 2) ? 9 : 12, 3, 0, (byte)0, false, 10));
                      }
                    }
                  }
                }

                // Sprites advance and the frame is painted on every unhidden gameplay tick, even
                // after game over.
                GameCanvas.sceneManager.update();
                this.canvas.repaint();
                this.canvas.serviceRepaints();
              } else if (this.canvas.screenId == 11 || this.canvas.screenId == 31 || this.canvas.screenId == 12 || this.canvas.screenId == 33 || this.canvas.screenId == 60 || this.canvas.screenId == 50 || this.canvas.screenId == 70) {
                this.canvas.repaint();
                this.canvas.serviceRepaints();
              } else if (this.canvas.screenId == 20) {
                try {
                  Thread.sleep(2000L);
                } catch (final Exception ex1) {}

                try {
                  this.canvas.midlet.destroyApp(false);
                } catch (final Exception ex1) {}
                iMidlet.fxEnd();
              }
            } else if (this.canvas.screenId == 90 && GameCanvas.frameCounter < 10100) {
              this.canvas.repaint();
              this.canvas.serviceRepaints();
            }
          }
        }, 0L, 83L);
      }

      initSound();
      String gid = "";
      // Identity values come from the application properties gid and uid. If reading them fails,
      // SaveData is built with an empty uid.
      try {
        gid = this.midlet.getAppProperty("gid");
        final String uid = this.midlet.getAppProperty("uid");
        this.scores = new SaveData(gid, uid);
      } catch (final Exception ex1) {
        this.scores = new SaveData(gid, "");
      }

      try {
        // The palette is read before titleImage is built, because loadSprite needs it.
        GameCanvas.mapKey = readResource("/Uni.p");
        GameCanvas.logoImage = Image.createImage("/MainLogo.png");
        GameCanvas.titleImage = loadSprite(175, 63, 256, readResource("/ABigSkyWar.d"), GameCanvas.mapKey, 0, 0, 0);
      } catch (final Exception ex1) {
        System.out.println("Image not found\n" + ex1);
      }

      GameCanvas.frameCounter = 0;
      // Drops the references to the splash screen and its logo so they can be collected, then
      // shows this canvas and starts the title music.
      this.midlet.splashScreen.logo = null;
      this.midlet.splashScreen = null;
      this.midlet.display.setCurrent(this.midlet.gameScreen);
      GameCanvas.sound.playTrack(0, 1);
    } else if (screen == 12) {
      GameCanvas.frameCounter = 10100;
      if (this.menuItems == null) {
        try {
          GameCanvas.logoImage = Image.createImage("/MainLogo2.png");
        } catch (final Exception ex1) {
          System.out.println("Image not found\n" + ex1);
        }
      } else {
        GameCanvas.sound.playTrack(0, 1);
      }

      this.menuItems = new String[] {
        "Start Game",
        "High Score",
        "Options"   ,
        "About"     ,
        "Help"      ,
        "Exit"
      };
      // pauseItems are the entries of the game-over menu drawn and handled during gameplay.
      this.pauseItems = new String[] { "Restart", "Resume", "Main Menu", "Exit" };
      GameCanvas.frameCounter = 0;
      GameCanvas.curtainOffset = 0;
    } else if (screen == 60) {
      this.selection = 1;
      try {
        if (GameCanvas.selectImages == null) {
          GameCanvas.selectImages = new Image[3];
          byte[] data = readResource("/Select.d");
          for (int i = 0; i < 3; ++i) {
            GameCanvas.selectImages[i] = loadSprite(32, 32, 256, data, GameCanvas.mapKey, 0, 0, i);
          }
        }

        if (GameCanvas.heroImages == null) {
          GameCanvas.heroImages = new Image[3];
          for (int i = 0; i < GameCanvas.heroImages.length; ++i) {
            byte[] data = readResource("/Hero" + (i + 1) + ".d");
            GameCanvas.heroImages[i] = loadSprite(36, 36, 256, data, GameCanvas.mapKey, 0, 0, 0);
          }
        }
      } catch (final Exception ex1) {}

      GameCanvas.frameCounter = 0;
    } else if (screen == 42 || screen == 41 || screen == 50 || screen == 70) {
      if (screen != 50 && screen != 70) {
        this.loadText(screen);
      }

      this.yesNoCursor = 0;
      GameCanvas.scrollOffset = 0;
      GameCanvas.sound.stopTrack(1);

      try {
        if (screen != 50) {
          if (GameCanvas.arrowImages == null) {
            GameCanvas.arrowImages = new Image[2];
            byte[] data = readResource("/LRUD.d");
            GameCanvas.arrowImages[0] = loadSprite(9, 9, 256, data, GameCanvas.mapKey, 0, 0, 0);
            GameCanvas.arrowImages[1] = loadSprite(9, 9, 256, data, GameCanvas.mapKey, 0, 2, 0);
          }
        }
      } catch (final Exception ex1) {}

      GameCanvas.frameCounter = 0;
    } else if (screen == 33) {
      this.networkThread = new Thread(this);
      this.networkThread.start();
    }

    this.screenId = screen;
    this.repaint();
    this.serviceRepaints();
    System.gc();
  }

  /**
   * Draws one gameplay frame: first the map and sprites, then the HUD, then overlays that depend
   * on frameCounter, gameOver, hidden and selection. This order lets later overlays cover earlier
   * ones.
   */
  private void renderGame() {
    this.drawMap(GameCanvas.bufferGraphics, GameCanvas.needsRedraw);
    // Clearing the flag right after drawMap means each request causes exactly one full tile
    // repaint.
    GameCanvas.needsRedraw = false;
    GameCanvas.sceneManager.paint(GameCanvas.bufferGraphics);
    FontRenderer.drawText("life", 238, 12, (byte)1, (byte)2);
    FontRenderer.drawText(String.valueOf(GameCanvas.lives), 238, 22, (byte)1, (byte)2);
    if (this.cheatEnabled) {
      FontRenderer.drawText("Cheat Enable", 238, 3, (byte)1, (byte)2);
    } else {
      FontRenderer.drawText(String.valueOf(GameCanvas.score), 238, 2, (byte)1, (byte)2);
    }

    // Below 25 energy the readout blinks, showing for 5 ticks out of every 10. Negative energy is
    // shown as 0.
    if (GameCanvas.energy < 25) {
      if (GameCanvas.frameCounter % 10 < 5) {
        GameCanvas.bufferGraphics.drawImage(GameCanvas.statusImages[2], 2, 2, 20);
        FontRenderer.drawText(String.valueOf(GameCanvas.energy >= 0 ? GameCanvas.energy : 0), 18, 3, (byte)1, (byte)0);
      }
    } else {
      GameCanvas.bufferGraphics.drawImage(GameCanvas.statusImages[2], 2, 2, 20);
      FontRenderer.drawText(String.valueOf(GameCanvas.energy >= 0 ? GameCanvas.energy : 0), 18, 3, (byte)1, (byte)0);
    }

    // Charges are shown divided by 3. The power row moves up to y 15 when no speed charges are
    // left.
    if (GameCanvas.speedCharges > 0) {
      GameCanvas.bufferGraphics.drawImage(GameCanvas.statusImages[0], 2, 15, 20);
      FontRenderer.drawText(String.valueOf(GameCanvas.speedCharges / 3), 18, 16, (byte)1, (byte)0);
    }

    if (GameCanvas.powerCharges > 0) {
      GameCanvas.bufferGraphics.drawImage(GameCanvas.statusImages[1], 2, (GameCanvas.speedCharges > 0) ? 29 : 15, 20);
      FontRenderer.drawText(String.valueOf(GameCanvas.powerCharges / 3), 18, (GameCanvas.speedCharges > 0) ? 30 : 16, (byte)1, (byte)0);
    }

    // While charging with more than 25 energy, the ring over the hero cycles frames 0, 1 and 2 on
    // successive ticks.
    if (this.channelingQi && GameCanvas.energy > 25) {
      int frame = 2;
      if (GameCanvas.frameCounter % 3 < 1) {
        frame = 0;
      } else if (GameCanvas.frameCounter % 3 < 2) {
        frame = 1;
      }

      GameCanvas.bufferGraphics.drawImage(GameCanvas.selectImages[frame], GameCanvas.player.posX, GameCanvas.player.posY, 20);
    }

    if (!GameCanvas.gameOver) {
      if (GameCanvas.frameCounter <= 80 && !this.paused) {
        if (GameCanvas.frameCounter <= 30) {
          FontRenderer.drawText((GameCanvas.stage < 5) ? "Mission " + GameCanvas.stage : "Final Mission", 120, 135, (byte)2, (byte)1);
        }

        for (int i = 0; i < 7; ++i) {
          if (GameCanvas.frameCounter >= 5 + i * 5 && GameCanvas.frameCounter <= 35 + i * 5) {
            FontRenderer.drawText(this.missionText[i], 120, 158 + i * 12, (byte)1, (byte)1);
          }
        }
      } else if (GameCanvas.frameCounter > 10000 && !this.paused) {
        if (GameCanvas.frameCounter <= 10030) {
          FontRenderer.drawText((GameCanvas.stage < 5) ? "Mission " + GameCanvas.stage + " accomplished" : "All missions accomplished", 120, 135, (byte)1, (byte)1);
        }

        if (GameCanvas.frameCounter >= 10005 && GameCanvas.frameCounter <= 10035) {
          FontRenderer.drawText("Energy: ", 40, 150, (byte)1, (byte)0);
          FontRenderer.drawText(String.valueOf(GameCanvas.energy), 200, 150, (byte)1, (byte)2);
        }

        if (GameCanvas.frameCounter >= 10010 && GameCanvas.frameCounter <= 10040) {
          FontRenderer.drawText("Power: ", 40, 160, (byte)1, (byte)0);
          FontRenderer.drawText(String.valueOf(GameCanvas.powerCharges), 200, 160, (byte)1, (byte)2);
        }

        if (GameCanvas.frameCounter >= 10015 && GameCanvas.frameCounter <= 10045) {
          FontRenderer.drawText("Speed: ", 40, 170, (byte)1, (byte)0);
          FontRenderer.drawText(String.valueOf(GameCanvas.speedCharges), 200, 170, (byte)1, (byte)2);
        }

        if (GameCanvas.frameCounter >= 10020 && GameCanvas.frameCounter <= 10050) {
          FontRenderer.drawText("Total: ", 40, 180, (byte)1, (byte)0);
          FontRenderer.drawText(this.cheatEnabled ? "Cheat Enable" : String.valueOf(GameCanvas.score), 200, 180, (byte)1, (byte)2);
        }

        // After 10060 the curtain closes 12 pixels per frame up to 132. After the last stage, The
        // End shows until tick 10100. Otherwise the counter is set to 10100 to blank the screen,
        // and startStage loads the next stage or, after stage 5, the high scores.
        if (GameCanvas.frameCounter > 10060) {
          if (GameCanvas.curtainOffset < 132) {
            drawCurtain();
            GameCanvas.curtainOffset += 12;
          } else if (GameCanvas.stage >= 5 && GameCanvas.frameCounter < 10100) {
            GameCanvas.bufferGraphics.setColor(0, 0, 0);
            GameCanvas.bufferGraphics.fillRect(0, 0, 240, 320);
            FontRenderer.drawText("The End", 120, 130, (byte)3, (byte)1);
            FontRenderer.drawText("The enemy invasion forces", 120, 150, (byte)1, (byte)1);
            FontRenderer.drawText("are retreating."         ,120, 165, (byte)1, (byte)1);
            FontRenderer.drawText("Congratulations, you have", 120, 180, (byte)1, (byte)1);
            FontRenderer.drawText("completed all the missions!", 120, 195, (byte)1, (byte)1);
          } else {
            GameCanvas.frameCounter = 10100;
            this.startStage();
          }
        }
      }
    } else {
      FontRenderer.drawText("Game Over", 120, 160, (byte)2, (byte)1);
      if (GameCanvas.frameCounter >= 10) {
        if (GameCanvas.curtainOffset >= 132) {
          GameCanvas.bufferGraphics.setColor(0, 0, 0);
          GameCanvas.bufferGraphics.fillRect(0, 0, 240, 320);
          final int width = FontRenderer.measureText(this.pauseItems[this.menuCursor], (byte)3) + 30;
          this.fillRipple(width, 120 - width / 2, 85 + this.menuCursor * 20 - 1, 16);

          for (int i = 0; i < this.pauseItems.length; ++i) {
            FontRenderer.drawText(this.pauseItems[i], 120, 88 + i * 20, (byte)2, (byte)1);
          }

          FontRenderer.drawText("Score", 239, 310, (byte)1, (byte)2);
        } else {
          drawCurtain();
          GameCanvas.curtainOffset += 12;
        }
      }
    }

    // hidden drives the curtain. While paused the curtain closes 12 pixels per frame and scrolling
    // stays stopped. When not paused it opens, and once fully open it unhides and restores
    // scrolling at 1 pixel per frame.
    if (this.hidden) {
      drawCurtain();
      if (this.paused && GameCanvas.curtainOffset < 132) {
        GameCanvas.mapScrollSpeed = 0;
        GameCanvas.curtainOffset += 12;
      } else if (!this.paused && GameCanvas.curtainOffset > 0) {
        GameCanvas.curtainOffset -= 12;
        if (GameCanvas.curtainOffset <= 0) {
          this.hidden = false;
          GameCanvas.mapScrollSpeed = 1;
        }
      }
    }

    // Exit dialog: once the curtain is fully closed, the ripple sits behind YES at x 75 or NO at x
    // 115. The chosen word is drawn in size 2 and 3 pixels higher.
    if (this.selection == 1) {
      if (this.yesNoCursor == 0 && GameCanvas.curtainOffset >= 120) {
        this.fillRipple(49, 75, 174, 12);
      } else if (GameCanvas.curtainOffset >= 120) {
        this.fillRipple(50, 115, 174, 12);
      }

      FontRenderer.drawText("Exit game?", 120, 155, (byte)2, (byte)1);
      FontRenderer.drawText("YES", 100, 160 + ((this.yesNoCursor == 0) ? 12 : 15), (byte)((this.yesNoCursor == 0) ? 2 : 1), (byte)1);
      FontRenderer.drawText("NO", 140, 160 + ((this.yesNoCursor == 0) ? 15 : 12), (byte)((this.yesNoCursor == 0) ? 1 : 2), (byte)1);
      FontRenderer.drawText("Select", 5, 305, (byte)1, (byte)0);
      FontRenderer.drawText("Cancel", 235, 305, (byte)1, (byte)2);
    } else if (this.selection == 2) {
      FontRenderer.drawText("Pause", 120, 160, (byte)2, (byte)1);
      FontRenderer.drawText("Resume", 5, 305, (byte)1, (byte)0);
    }

    // From tick 10100 on, the whole frame is blanked.
    if (GameCanvas.frameCounter >= 10100) {
      GameCanvas.bufferGraphics.setColor(0, 0, 0);
      GameCanvas.bufferGraphics.fillRect(0, 0, 240, 320);
    }
  }

  /**
   * Draws both curtain bars at curtainOffset width. During the end-of-stage sequence it also shows
   * the loading text once the bars meet.
   */
  private static void drawCurtain() {
    // While the bars are still short of meeting, it requests a full map repaint for the next
    // frame.
    if (GameCanvas.curtainOffset < 120) {
      GameCanvas.needsRedraw = true;
    }

    GameCanvas.bufferGraphics.setColor(0, 0, 0);
    GameCanvas.bufferGraphics.fillRect(0, 0, GameCanvas.curtainOffset, 320);
    GameCanvas.bufferGraphics.fillRect(240 - GameCanvas.curtainOffset, 0, GameCanvas.curtainOffset, 320);
    if (GameCanvas.curtainOffset >= 120 && GameCanvas.frameCounter >= 10060) {
      FontRenderer.drawText("Loading", 120, 155, (byte)2, (byte)1);
      FontRenderer.drawText("Please wait ...", 120, 170, (byte)1, (byte)1);
    }
  }

  /**
   * Screen 11 shows only a blinking prompt. Screen 12 draws the other items in font 4 and the
   * current item in font 3 over a ripple 50 pixels wider than its text, with rows 22 pixels apart
   * from y 131.
   */
  private void renderMainMenu() {
    GameCanvas.bufferGraphics.drawImage(GameCanvas.logoImage, 120, 0, 17);
    if (this.screenId != 11) {
      GameCanvas.bufferGraphics.drawImage(GameCanvas.titleImage, 120, 30, 17);
      final int width = FontRenderer.measureText(this.menuItems[this.menuCursor], (byte)3) + 50;

      for (int i = 0; i < this.menuItems.length; ++i) {
        if (i != this.menuCursor) {
          FontRenderer.drawText(this.menuItems[i], 120, 131 + i * 22, (byte)4, (byte)1);
        }
      }

      this.fillRipple(width, 120 - width / 2, 132 + this.menuCursor * 22 - 1, 18);
      FontRenderer.drawText(this.menuItems[this.menuCursor], 120, 130 + this.menuCursor * 22, (byte)3, (byte)1);
    } else if (GameCanvas.frameCounter % 10 < 5) {
      FontRenderer.drawText("Press Any Key", 120, 275, (byte)1, (byte)1);
    }
  }

  /**
   * Draws a pulsing highlight as 14 nested filled ellipses. Each ring is inset by width/42 and
   * height/42 (at least 1) more than the last and drawn lighter, going from RGB 5,42,69 to
   * 213,224,225. For example, width 100 and height 14 give steps of 2 and 1.
   */
  private void fillRipple(final int width, final int x, final int y, final int height) {
    int stepX = width / 3 / 14;
    int stepY;
    if ((stepY = height / 3 / 14) == 0) {
      stepY = 1;
    }

    // rippleFrame 0 to 7 gives insets 0, 1, 2, 3, 4, 3, 2, 1, so the whole stack breathes over
    // eight calls. Frame 5, for example, gives 8 - 5 = 3.
    final int offset = (this.rippleFrame > 4) ? (8 - this.rippleFrame) : this.rippleFrame;

    for (int ring = 0; ring < 14; ++ring) {
      GameCanvas.bufferGraphics.setColor(5 + 16 * ring, 42 + 14 * ring, 69 + 12 * ring);
      GameCanvas.bufferGraphics.fillArc(x + stepX * ring + offset, y + stepY * ring + offset, width - 2 * stepX * ring - 2 * offset, height - 2 * stepY * ring - 2 * offset, 0, 360);
    }

    if (++this.rippleFrame == 8) {
      this.rippleFrame = 0;
    }
  }

  /**
   * Shows scores[0] as the best score and scores[1] as the last. The curtain left by the previous
   * screen opens 12 pixels per frame.
   */
  private void renderHighScore() {
    GameCanvas.bufferGraphics.drawImage(GameCanvas.logoImage, 120, 0, 17);
    GameCanvas.bufferGraphics.drawImage(GameCanvas.titleImage, 120, 30, 17);
    FontRenderer.drawText("High Score", 120, 120, (byte)3, (byte)1);
    FontRenderer.drawText("Highest Score:", 120, 165, (byte)1, (byte)1);
    FontRenderer.drawText(String.valueOf(this.scores.scores[0]), 120, 180, (byte)2, (byte)1);
    // The last score is hidden only when it is non-zero and uploaded is neither 0 nor 1. A
    // non-zero score that has not been uploaded gets a ripple behind it.
    if ((this.scores.scores[1] != 0 && this.scores.uploaded == 0) || this.scores.uploaded == 1 || this.scores.scores[1] == 0) {
      if (this.scores.scores[1] != 0 && this.scores.uploaded == 0) {
        this.fillRipple(100, 70, 225, 14);
      }

      FontRenderer.drawText(String.valueOf(this.scores.scores[1]), 120, 225, (byte)2, (byte)1);
    }

    FontRenderer.drawText("Last Score:", 120, 210, (byte)1, (byte)1);
    // The Upload label appears under the same test that handleUploadKey applies before starting an
    // upload.
    if (this.scores.scores[1] != 0 && this.scores.uploaded == 0 && !this.scores.uid.equals("{{uid}}") && !this.scores.uid.equals("")) {
      FontRenderer.drawText("Upload", 5, 305, (byte)1, (byte)0);
    }

    FontRenderer.drawText("Back", 235, 305, (byte)1, (byte)2);
    if (GameCanvas.curtainOffset > 0) {
      GameCanvas.curtainOffset -= 12;
    }

    GameCanvas.bufferGraphics.setColor(0, 0, 0);
    GameCanvas.bufferGraphics.fillRect(0, 0, GameCanvas.curtainOffset, 320);
    GameCanvas.bufferGraphics.fillRect(240 - GameCanvas.curtainOffset, 0, GameCanvas.curtainOffset, 320);
  }

  /**
   * Three hero rows 40 pixels apart from y 164. The ripple and the animated ring follow selection,
   * and the ring frame advances each tick.
   */
  private void renderCharSelect() {
    GameCanvas.bufferGraphics.drawImage(GameCanvas.logoImage, 120, 0, 17);
    GameCanvas.bufferGraphics.drawImage(GameCanvas.titleImage, 120, 30, 17);
    FontRenderer.drawText("Choose your", 120, 120, (byte)2, (byte)1);
    FontRenderer.drawText("fighter", 120, 140, (byte)2, (byte)1);
    this.fillRipple(140, 80, 162 + this.selection * 40, 35);
    FontRenderer.drawText("Shield: Mega Charge", 80, 170, (byte)1, (byte)0);
    FontRenderer.drawText("Speed: Slow", 80, 180, (byte)1, (byte)0);
    FontRenderer.drawText("Shield: Super Charge", 80, 210, (byte)1, (byte)0);
    FontRenderer.drawText("Speed: Normal", 80, 220, (byte)1, (byte)0);
    FontRenderer.drawText("Shield: Charge", 80, 250, (byte)1, (byte)0);
    FontRenderer.drawText("Speed: Fast ", 80, 260, (byte)1, (byte)0);
    int frame = 2;
    if (GameCanvas.frameCounter % 3 < 1) {
      frame = 0;
    } else if (GameCanvas.frameCounter % 3 < 2) {
      frame = 1;
    }

    GameCanvas.bufferGraphics.drawImage(GameCanvas.selectImages[frame], 26, 163 + this.selection * 40, 20);
    GameCanvas.bufferGraphics.drawImage(GameCanvas.heroImages[0], 25, 164, 20);
    GameCanvas.bufferGraphics.drawImage(GameCanvas.heroImages[1], 25, 204, 20);
    GameCanvas.bufferGraphics.drawImage(GameCanvas.heroImages[2], 25, 244, 20);
    FontRenderer.drawText("Select", 5, 305, (byte)1, (byte)0);
    FontRenderer.drawText("Back", 235, 305, (byte)1, (byte)2);
  }

  private void renderHelp() {
    GameCanvas.bufferGraphics.drawImage(GameCanvas.logoImage, 120, 0, 17);
    if (this.screenId == 42) {
      GameCanvas.bufferGraphics.drawImage(GameCanvas.titleImage, 120, 30, 17);
    }

    if (this.screenId == 42) {
      FontRenderer.drawText("About", 120, 120, (byte)3, (byte)1);
    } else {
      FontRenderer.drawText("Help", 120, 24, (byte)3, (byte)1);
    }

    int end;
    if ((end = -GameCanvas.scrollOffset / 14 + 16) > this.helpText.length) {
      end = this.helpText.length;
    }

    for (int i = -GameCanvas.scrollOffset / 14; i < end; ++i) {
      // A line directly after an empty line is drawn larger and a few pixels higher, as a heading.
      if (i != 0 && this.helpText[i - 1].equals("")) {
        FontRenderer.drawText(this.helpText[i], 120, ((this.screenId == 42) ? (145 + 12 * i) : (45 + 14 * i)) + GameCanvas.scrollOffset - 1, (byte)2, (byte)1);
      } else {
        FontRenderer.drawText(this.helpText[i], 120, ((this.screenId == 42) ? (152 + 12 * i) : (49 + 14 * i)) + GameCanvas.scrollOffset, (byte)1, (byte)1);
      }
    }

    if (GameCanvas.scrollOffset < 0) {
      GameCanvas.bufferGraphics.drawImage(GameCanvas.arrowImages[0], 116, 297, 20);
    }

    // The down arrow shows while the next page still has lines. At offset 0, 15 < 19 holds for the
    // 20-line help; at -210, 30 < 19 fails.
    if (15 - GameCanvas.scrollOffset / 14 < this.helpText.length - 1) {
      GameCanvas.bufferGraphics.drawImage(GameCanvas.arrowImages[1], 116, 304, 20);
    }

    FontRenderer.drawText("Back", 235, 305, (byte)1, (byte)2);
  }

  /**
   * The sound line reflects sound.available, which handleOptionsKey toggles.
   */
  private void renderOptions() {
    if (GameCanvas.logoImage != null) {
      GameCanvas.bufferGraphics.drawImage(GameCanvas.logoImage, 120, 0, 17);
    }

    GameCanvas.bufferGraphics.drawImage(GameCanvas.titleImage, 120, 30, 17);
    FontRenderer.drawText("Options", 120, 120, (byte)3, (byte)1);
    if (this.yesNoCursor == 0) {
      this.fillRipple(150, 45, 179, 17);
    }

    FontRenderer.drawText("Sound", 120, 165, (byte)1, (byte)1);
    FontRenderer.drawText("Sound " + (GameCanvas.sound.available ? "On" : "Off"), 120, 180, (byte)2, (byte)1);
    FontRenderer.drawText("Back", 235, 305, (byte)1, (byte)2);
  }

  private void renderConnecting() {
    if (GameCanvas.logoImage != null) {
      GameCanvas.bufferGraphics.drawImage(GameCanvas.logoImage, 120, 0, 17);
    }

    if (this.screenId == 31) {
      final String loading = "Please wait ...";
      FontRenderer.drawText("Loading", 120, 145, (byte)2, (byte)1);
      // The dots grow from none to three, one more every 3 ticks, since (frameCounter % 12) / 3
      // gives 0 to 3. The text starts at a fixed left x, so it does not shift as it grows.
      FontRenderer.drawText(loading.substring(0, loading.length() - 3 + GameCanvas.frameCounter % 12 / 3), 120 - FontRenderer.measureText(loading, (byte)1) / 2, 165, (byte)1, (byte)0);
    } else if (this.screenId == 33) {
      if (this.statusTitle.equals("Connecting ...")) {
        FontRenderer.drawText(this.statusTitle.substring(0, this.statusTitle.length() - 3 + GameCanvas.frameCounter % 12 / 3), 120 - FontRenderer.measureText(this.statusTitle, (byte)2) / 2, 130, (byte)2, (byte)0);
      } else {
        FontRenderer.drawText(this.statusTitle, 119, 120, (byte)2, (byte)1);
      }

      FontRenderer.drawText(this.statusMessage, 119, 150, (byte)2, (byte)1);
      if (this.uploadStep != 2) {
        // Word-wraps the detail text at spaces to fit the screen width.
        try {
          // Fits 240 / (smallCharWidth - 1) characters per line and breaks at the last space at or
          // before that width. If a stretch has no space, substring throws and the rest of the
          // detail is not drawn.
          final int length = this.statusDetail.length();
          int lineNo = 0;
          final int lineWidth = 240 / (FontRenderer.smallCharWidth - 1);
          final int lineHeight = FontRenderer.smallCharHeight + 3;
          int start = 0;
          while (start < length) {
            if (start + lineWidth < length) {
              final int lastSpace = this.statusDetail.lastIndexOf(' ', start + lineWidth);
              FontRenderer.drawText(this.statusDetail.substring(start, lastSpace), 119, 175 + lineNo, (byte)1, (byte)1);
              start = lastSpace + 1;
              lineNo += lineHeight;
            } else {
              FontRenderer.drawText(this.statusDetail.substring(start), 119, 175 + lineNo, (byte)1, (byte)1);
              start = length;
            }
          }
        } catch (final Exception ex1) {}
      }

      FontRenderer.drawText("Cancel", 235, 305, (byte)1, (byte)2);
    }
  }

  /**
   * Credits: stops both music tracks on every frame while the timer waits out its 2 seconds before
   * closing the app.
   */
  private static void renderCredits() {
    GameCanvas.bufferGraphics.drawImage(GameCanvas.logoImage, 120, 0, 17);
    GameCanvas.sound.stopTrack(0);
    GameCanvas.sound.stopTrack(1);
    GameCanvas.bufferGraphics.drawImage(GameCanvas.titleImage, 120, 30, 17);
    FontRenderer.drawText("Powered by", 120, 165, (byte)2, (byte)1);
    FontRenderer.drawText("Nimbus Play.", 120, 185, (byte)1, (byte)1);
    FontRenderer.drawText("www.nimbusplay.example", 120, 197, (byte)1, (byte)1);
  }

  /**
   * Main-menu keys. The soft keys -6 and -7 are not passed to getGameAction. Other keys are
   * mapped, so both the navigation pad and the number keys work.
   */
  private void handleMenuKey(final int keyCode) {
    int action = 0;
    if (keyCode != -6 && keyCode != -7) {
      action = this.getGameAction(keyCode);
    }

    // On the title screen any key opens the menu.
    if (this.screenId == 11) {
      this.changeScreen(12);
      return;
    }

    // Select opens the screen for the highlighted item, in menuItems order: 60, 50, 70, 42, 41,
    // and 20 for Exit.
    if (action == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
      if (this.menuCursor == 0) {
        this.changeScreen(60);
        this.menuCursor = 0;
      } else if (this.menuCursor == 1) {
        this.changeScreen(50);
      } else if (this.menuCursor == 2) {
        this.changeScreen(70);
      } else if (this.menuCursor == 3) {
        this.changeScreen(42);
      } else if (this.menuCursor == 4) {
        this.changeScreen(41);
      } else {
        this.changeScreen(20);
      }

      this.repaint();
      this.serviceRepaints();
      return;
    }

    // Up from the first item wraps to the last, and down from the last wraps to the first.
    if (action == UP || keyCode == KEY_NUM2) {
      --this.menuCursor;
      if (this.menuCursor < 0) {
        this.menuCursor = (byte)(this.menuItems.length - 1);
      }
    } else if (action == DOWN || keyCode == KEY_NUM8) {
      ++this.menuCursor;
      if (this.menuCursor > this.menuItems.length - 1) {
        this.menuCursor = 0;
      }
    }

    this.repaint();
    this.serviceRepaints();
  }

  /**
   * High-score keys. The right soft key returns to the menu. The left soft key starts an upload
   * only when the last score is non-zero, not yet uploaded, and the stored uid is neither of the
   * two excluded values.
   */
  private void handleUploadKey(final int keyCode) {
    if (keyCode != -6 && keyCode != -7) {
      this.getGameAction(keyCode);
    }

    if (keyCode == -7) {
      this.changeScreen(12);
      return;
    }

    if (keyCode == -6 && this.scores.scores[1] != 0 && this.scores.uploaded == 0 && !this.scores.uid.equals("{{uid}}") && !this.scores.uid.equals("")) {
      // The phone form belongs to step 1. The midlet's command listener acts on its login and
      // cancel commands.
      if (this.scores.uid.equals("") && this.scores.phoneNumber.equals("")) {
        this.uploadStep = 1;
        this.midlet.phoneField = new TextField("Phone No:", this.scores.phoneNumber, 15, TextField.PHONENUMBER);
        this.midlet.form = new Form("Upload Score");
        this.midlet.form.append(this.midlet.phoneField);
        this.midlet.form.append("Note: You will receive a password via SMS");
        this.midlet.form.append("shortly so it is very important to enter");
        this.midlet.form.append("your phone number correctly. Once you get");
        this.midlet.form.append("your password, try uploading your score");
        this.midlet.form.append("again.");
        this.midlet.form.addCommand(this.midlet.loginCommand);
        this.midlet.form.addCommand(this.midlet.cancelCommand);
        this.midlet.form.setCommandListener(this.midlet);
        this.midlet.display.setCurrent(this.midlet.form);
      } else if (this.scores.uid.equals("")) {
        this.uploadStep = 2;
        this.midlet.phoneField = new TextField("Phone No:", this.scores.phoneNumber, 15, TextField.PHONENUMBER);
        this.midlet.passwordField = new TextField("Password:", this.scores.password, 15, TextField.PASSWORD);
        this.midlet.form = new Form("Login");
        this.midlet.form.append(this.midlet.phoneField);
        this.midlet.form.append(this.midlet.passwordField);
        this.midlet.form.addCommand(this.midlet.loginCommand);
        this.midlet.form.addCommand(this.midlet.cancelCommand);
        this.midlet.form.setCommandListener(this.midlet);
        this.midlet.display.setCurrent(this.midlet.form);
      } else {
        this.uploadStep = 3;
        this.changeScreen(33);
      }
    }
  }

  /**
   * Options keys. The right soft key returns to the menu. Select toggles sound.available, stopping
   * the menu track or playing it again. Every key resets the counter.
   */
  private void handleOptionsKey(final int keyCode) {
    int action = 0;
    if (keyCode != -6 && keyCode != -7) {
      action = this.getGameAction(keyCode);
    }

    if (keyCode == -7) {
      this.changeScreen(12);
    } else if ((action == FIRE || keyCode == KEY_NUM5 || keyCode == -6) && this.yesNoCursor == 0) {
      if (GameCanvas.sound.available) {
        GameCanvas.sound.stopTrack(0);
        GameCanvas.sound.available = false;
      } else {
        GameCanvas.sound.available = true;
        GameCanvas.sound.playTrack(0, 1);
      }
    }

    GameCanvas.frameCounter = 0;
    this.repaint();
    this.serviceRepaints();
  }

  /**
   * Handles the character select screen. The right soft key returns to the menu, and the left soft
   * key or fire starts the game with the current row. Up and down move between rows 0 and 2
   * without wrapping.
   */
  private void handlePauseKey(final int keyCode) {
    int action = 0;
    if (keyCode != -6 && keyCode != -7) {
      action = this.getGameAction(keyCode);
    }

    if (keyCode == -7) {
      this.selection = 0;
      this.changeScreen(12);
      return;
    }

    if (keyCode == -6) {
      this.changeScreen(90);
      return;
    }

    if (action == FIRE) {
      this.changeScreen(90);
    } else if (action == UP || keyCode == KEY_NUM2) {
      if (this.selection > 0) {
        --this.selection;
      }
    } else if ((action == DOWN || keyCode == KEY_NUM8) && this.selection < 2) {
      ++this.selection;
    }

    this.repaint();
    this.serviceRepaints();
  }

  /**
   * Pages the help text by 210 pixels, which is 15 lines. Down is allowed while lines remain past
   * the 16 shown: at offset 0 with 20 lines, 16 < 20 allows it; at -210, 31 < 20 does not.
   */
  private void handleHelpKey(final int keyCode) {
    int action = 0;
    if (keyCode != -6 && keyCode != -7) {
      action = this.getGameAction(keyCode);
    }

    if (keyCode == -7) {
      this.changeScreen(12);
      return;
    }

    if (action == DOWN || keyCode == KEY_NUM8) {
      if (16 - GameCanvas.scrollOffset / 14 < this.helpText.length) {
        GameCanvas.scrollOffset -= 210;
      }
    } else if ((action == UP || keyCode == KEY_NUM2) && GameCanvas.scrollOffset < 0) {
      GameCanvas.scrollOffset += 210;
    }

    this.repaint();
    this.serviceRepaints();
  }

  /**
   * Gameplay keys fall into three groups. The left soft key, with energy left, drives the pause
   * and exit dialog. The right soft key closes dialogs, or leaves after game over. Other keys move
   * the dialog cursor, steer the hero, charge Qi, enter the cheat sequence, or work the game-over
   * menu.
   */
  private void handleGameplayKey(final int keyCode) {
    int action = 0;
    if (keyCode != -6 && keyCode != -7) {
      action = this.getGameAction(keyCode);
    }

    // With energy at 0 or below, -6 skips this block and reaches the final else, where it acts as
    // select in the game-over menu.
    if (keyCode == -6 && GameCanvas.energy > 0) {
      // During play it opens the exit dialog with NO preselected, and the curtain starts closing
      // from 0.
      if (this.selection == 0) {
        GameCanvas.curtainOffset = 0;
        this.paused = true;
        this.yesNoCursor = 1;
        this.selection = 1;
        this.hidden = true;
        this.repaint();
        this.serviceRepaints();
        return;
      }

      // From the pause view set by hideNotify, it resumes play and the music.
      if (this.selection == 2) {
        this.paused = false;
        this.selection = 0;
        GameCanvas.sound.playTrack(1, -1);
        return;
      }

      // With the dialog open, the left soft key confirms: YES clears any resume and returns to the
      // menu, and NO resumes play with a full map repaint.
      if (this.yesNoCursor == 0) {
        this.resumeStage = 0;
        this.resumeHero = 0;
        GameCanvas.resumeGame = false;
        GameCanvas.sound.stopTrack(1);
        this.changeScreen(12);
        return;
      }

      this.paused = false;
      this.selection = 0;
      GameCanvas.needsRedraw = true;
      return;
    } else if (keyCode == -7) {
      if (this.selection > 0) {
        this.paused = false;
        this.selection = 0;
        this.repaint();
        this.serviceRepaints();
        return;
      }

      if (GameCanvas.gameOver) {
        this.resumeStage = 0;
        this.resumeHero = 0;
        GameCanvas.resumeGame = false;
        GameCanvas.sound.stopTrack(1);
        this.scores.save(GameCanvas.score, 0, this.scores.uid, this.scores.phoneNumber);
        this.changeScreen(50);
        return;
      }
    } else {
      // Inside a dialog, left and right choose YES or NO, and fire confirms in the same way as the
      // left soft key.
      if (this.selection > 0) {
        if (action == LEFT || keyCode == KEY_NUM4) {
          this.yesNoCursor = 0;
          this.repaint();
          this.serviceRepaints();
          return;
        }

        if (action == RIGHT || keyCode == KEY_NUM6) {
          this.yesNoCursor = 1;
          this.repaint();
          this.serviceRepaints();
          return;
        }

        if (action == FIRE || keyCode == KEY_NUM5) {
          if (this.yesNoCursor == 0) {
            this.resumeStage = 0;
            this.resumeHero = 0;
            GameCanvas.resumeGame = false;
            GameCanvas.sound.stopTrack(1);
            this.changeScreen(12);
            return;
          }

          this.paused = false;
          this.selection = 0;
          GameCanvas.needsRedraw = true;
          return;
        }
      } else if (!GameCanvas.gameOver && this.selection == 0 && GameCanvas.frameCounter >= 60 && GameCanvas.frameCounter < 10000 && GameCanvas.energy > 0) {
        if (action == LEFT || keyCode == KEY_NUM4) {
          GameCanvas.player.moveDir = 1;
          if (GameCanvas.player.frameIndex == 0) {
            GameCanvas.player.frameIndex = 1;
          }

          GameCanvas.player.savedFrame = 1;
        } else if (action == RIGHT || keyCode == KEY_NUM6) {
          GameCanvas.player.moveDir = 2;
          if (GameCanvas.player.frameIndex == 0) {
            GameCanvas.player.frameIndex = 2;
          }

          GameCanvas.player.savedFrame = 2;
        } else if (action == UP || keyCode == KEY_NUM2) {
          GameCanvas.player.moveDir = 3;
          if (GameCanvas.player.frameIndex == 1 || GameCanvas.player.frameIndex == 2) {
            GameCanvas.player.frameIndex = 0;
          }
        } else if (action == DOWN || keyCode == KEY_NUM8) {
          GameCanvas.player.moveDir = 4;
          if (GameCanvas.player.frameIndex == 1 || GameCanvas.player.frameIndex == 2) {
            GameCanvas.player.frameIndex = 0;
          }
        } else if ((action == FIRE || keyCode == KEY_NUM5) && GameCanvas.energy > 25 && bomb.hidden) {
          this.channelingQi = true;
        }

        // Key sequence # * 0 grants extra energy and enables cheat mode.
        if (this.cheatStep == 0 && keyCode == KEY_POUND) {
          this.cheatStep = 1;
          return;
        }

        if (this.cheatStep == 1 && keyCode == KEY_STAR) {
          this.cheatStep = 2;
          return;
        }

        // Completing the sequence adds 100 energy, capped at 999. Any key that breaks the sequence
        // sends it back to the start.
        if (this.cheatStep == 2 && keyCode == KEY_NUM0) {
          GameCanvas.energy += 100;
          this.cheatStep = 0;
          this.cheatEnabled = true;
          if (GameCanvas.energy > 999) {
            GameCanvas.energy = 999;
          }
        } else {
          this.cheatStep = 0;
        }
      } else if (GameCanvas.gameOver) {
        if (action == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
          if (this.menuCursor == 0) {
            this.resumeStage = 0;
            this.resumeHero = GameCanvas.heroIndex;
            GameCanvas.resumeGame = true;
            this.changeScreen(90);
          } else if (this.menuCursor == 1) {
            this.resumeStage = GameCanvas.stage;
            this.resumeHero = GameCanvas.heroIndex;
            GameCanvas.resumeGame = true;
            this.changeScreen(90);
          } else if (this.menuCursor == 2) {
            this.resumeStage = 0;
            this.resumeHero = 0;
            GameCanvas.resumeGame = false;
            GameCanvas.sound.stopTrack(1);
            this.scores.save(GameCanvas.score, 0, this.scores.uid, this.scores.phoneNumber);
            this.changeScreen(12);
          } else {
            this.changeScreen(20);
          }

          this.repaint();
          this.serviceRepaints();
          return;
        }

        if (action == UP || keyCode == KEY_NUM2) {
          --this.menuCursor;
          if (this.menuCursor < 0) {
            this.menuCursor = (byte)(this.pauseItems.length - 1);
          }
        } else if (action == DOWN || keyCode == KEY_NUM8) {
          ++this.menuCursor;
          if (this.menuCursor > this.pauseItems.length - 1) {
            this.menuCursor = 0;
          }
        }

        this.repaint();
        this.serviceRepaints();
      }
    }
  }

  /**
   * Any key release during play stops movement and cancels a Qi charge still being held.
   */
  private void handleKeyReleased(final int keyCode) {
    this.getGameAction(keyCode);
    if (!GameCanvas.gameOver && this.selection == 0 && GameCanvas.frameCounter >= 0) {
      GameCanvas.player.frameIndex = 0;
      GameCanvas.player.moveDir = 0;
      GameCanvas.player.velX = 0;
      GameCanvas.player.velY = 0;
      GameCanvas.bombTicks = 0;
      this.channelingQi = false;
    }
  }

  /**
   * Performs one upload step on networkThread. It builds a form body for uploadStep, POSTs it to
   * the url application property, shows the server's reply, saves SaveData, and waits. It then
   * either chains into step 3 or returns to the high scores.
   */
  public final void run() {
    this.statusTitle = "Connecting ...";
    this.statusMessage = "";
    this.statusDetail = "";
    this.repaint();
    this.uploadFailed = false;
    final Thread thread = Thread.currentThread();
    String url = "";
    String body = "";
    try {
      url = this.midlet.getAppProperty("url");
      // Step 1 sends the phone number. Step 2 adds the password and the game id. Step 3 sends the
      // platform, uid, game id, timestamp, last score and uploadFlag.
      if (this.uploadStep == 1) {
        body = "pn=" + this.scores.phoneNumber;
      } else if (this.uploadStep == 2) {
        body = "pn=" + this.scores.phoneNumber + "&pw=" + this.scores.password + "&gid=" + this.midlet.getAppProperty("gid");
      } else {
        body = "pm=" + System.getProperty("microedition.platform") + "&uid=" + this.scores.uid + "&gid=" + this.midlet.getAppProperty("gid") + "&vc=" + this.scores.timestamp + "&sc=" + this.scores.scores[1] + "&f=" + GameCanvas.uploadFlag;
      }
    } catch (final Exception ex1) {
      this.statusTitle = "Authentication";
      this.statusMessage = "Failed!!!";
      try {
        this.statusDetail = this.midlet.getAppProperty("email");
      } catch (final Exception ex2) {}

      this.repaint();
      this.uploadFailed = true;
    }

    if (!this.uploadFailed) {
      HttpConnection connection = null;
      OutputStream out = null;
      InputStream inStream = null;
      try {
        connection = (HttpConnection)Connector.open(url);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
        connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
        connection.setRequestProperty("Content-Language", "en-US");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A cancelled or replaced request stops quietly after releasing its resources.
        if (thread != this.networkThread) {
          return;
        }
        try {
          out = connection.openOutputStream();
          if (thread != this.networkThread) {
            return;
          }
          if (body != null) {
            out.write(body.getBytes());
          }
        } catch (final IOException ex) {
          // Write failures become a single IOException, which the outer catch reports as a
          // connection error. The finally block closes the output stream first.
          throw new IOException("Connection error.");
        } finally {
          try {
            if (out != null) {
              out.close();
            }
            out = null;
          } catch (final IOException ex9) {
            out = null;
          }
        }
        if (thread != this.networkThread) {
          return;
        }
        // Any status other than 200 is reported as a connection error.
        final int responseCode = connection.getResponseCode();
        if (responseCode != 200) {
          this.statusTitle = "Connection";
          this.statusMessage = "Error!!!";
          try {
            this.statusDetail = this.midlet.getAppProperty("email");
          } catch (final Exception ex3) {}
          this.uploadFailed = true;
        } else {
          this.statusTitle = "Retrieving data...";
          this.repaint();
          inStream = connection.openInputStream();
          if (thread != this.networkThread) {
            return;
          }
          if (inStream != null) {
            try {
              final StringBuffer buffer = new StringBuffer();
              int value;
              while ((value = inStream.read()) != -1) {
                buffer.append((char)value);
              }
              // Any step-3 reply clears uploadFlag before its content is checked.
              if (this.uploadStep == 3) {
                GameCanvas.uploadFlag = 0;
              }
              // The reply is "<code>" or "<code>|<detail>".
              String response = buffer.toString();
              try {
                int sep;
                if ((sep = response.indexOf('|')) != -1) {
                  response = buffer.toString().substring(0, sep);
                  this.statusDetail = buffer.toString().substring(sep + 1);
                }
              } catch (final Exception ex4) {
                System.out.println("Data passing error!!!");
              }
              int result;
              // The reply code is parsed as an integer; text that is not a number throws and is
              // reported as a failure to retrieve data. Code 0 means rejection and clears the
              // stored phone number and password.
              if ((result = Integer.parseInt(response)) == 0) {
                this.scores.phoneNumber = "";
                this.scores.password = "";
                if (this.uploadStep == 1) {
                  this.statusTitle = "Invalid phone";
                  this.statusMessage = "number!!!";
                } else {
                  this.statusTitle = "Authentication";
                  this.statusMessage = "Failed!!!";
                }
                try {
                  this.statusDetail = this.midlet.getAppProperty("email");
                } catch (final Exception ex5) {}
                this.uploadFailed = true;
              } else if (result > 100) {
                this.statusTitle = "Ranking:";
                this.statusMessage = "over 100";
              } else if (this.uploadStep == 1) {
                this.statusTitle = "Successfully";
                this.statusMessage = "sent.";
                this.statusDetail = "You will receive a password via SMS shortly.  Once you get your password, try uploading your score again.";
              } else if (this.uploadStep == 2) {
                this.statusTitle = "Verified";
                this.statusMessage = "Please wait...";
                this.scores.uid = this.statusDetail;
              } else if (this.uploadStep == 3) {
                this.statusTitle = "Ranking";
                this.statusMessage = response.toString();
              }
              // The last score is saved with uploaded set to 1 only after step 3 returns a
              // non-zero code.
              this.scores.save(this.scores.scores[1], (this.uploadStep == 3 && result != 0) ? 1 : 0, this.scores.uid, this.scores.phoneNumber);
            } catch (final Exception ex6) {
              this.statusTitle = "Failed to retrieve";
              this.statusMessage = "data!!!";
              try {
                this.statusDetail = this.midlet.getAppProperty("email");
              } catch (final Exception ex5) {}
              this.uploadFailed = true;
            }
            this.repaint();
          } else {
            this.statusTitle = "Connection";
            this.statusMessage = "Error!!!";
            try {
              this.statusDetail = this.midlet.getAppProperty("email");
            } catch (final Exception ex7) {}
            this.uploadFailed = true;
          }
        }
      } catch (final Exception ex11) {
        this.statusTitle = "Connection";
        this.statusMessage = "Error!!!";
        try {
          this.statusDetail = this.midlet.getAppProperty("email");
        } catch (final Exception ex12) {}
        this.uploadFailed = true;
      } finally {
        try {
          if (connection != null) {
            connection.close();
            connection = null;
          }
          if (inStream != null) {
            inStream.close();
            inStream = null;
          }
          if (out != null) {
            out.close();
          }
        } catch (final Exception ex13) {}
      }
      this.repaint();
    }
    if (thread != this.networkThread) {
      return;
    }
    // A failed step 1 or 2 clears the credentials and saves the cleared values.
    if (this.uploadFailed && this.uploadStep < 3) {
      this.scores.phoneNumber = "";
      this.scores.password = "";
      this.scores.save(this.scores.scores[1], 0, this.scores.uid, this.scores.phoneNumber);
    }
    // How long the result stays on screen: 5 s after a failed step 1 or 2, no wait after a
    // successful step 2, and 3 s otherwise.
    int delay = 3000;
    if (this.uploadStep == 1 && this.uploadFailed) {
      delay = 5000;
    } else if (this.uploadStep == 2) {
      if (!this.uploadFailed) {
        delay = 0;
      } else {
        delay = 5000;
      }
    }
    try {
      Thread.sleep(delay);
    } catch (final Exception ex14) {}
    if (thread != this.networkThread) {
      return;
    }
    // A successful login starts step 3 on a new thread, which becomes networkThread. Every other
    // outcome returns to the high scores.
    if (this.uploadStep == 2 && !this.uploadFailed) {
      this.uploadStep = 3;
      this.networkThread = new Thread(this);
      this.networkThread.start();
    } else {
      this.changeScreen(50);
    }
    System.gc();
  }

  /**
   * Prepares the scrolling map. Example with 30x30 tiles and orientation 2: visibleCols = 8 and
   * visibleRows = 320/30 + 1 + 1 = 12. That is one row more than fits on screen, because drawMap
   * starts row 0 one tile above the top edge. The window is then the last 96 entries of rows.
   */
  private void setupMap(final byte[] rows, final byte[] carry, final byte speed, final boolean loops, final byte orientation) {
    this.mapRows = rows;
    this.mapCarry = carry;
    GameCanvas.mapScrollSpeed = speed;
    this.tileWidth = GameCanvas.mapTiles[0].getWidth();
    this.tileHeight = GameCanvas.mapTiles[0].getHeight();
    this.mapOrientation = orientation;
    if (this.mapOrientation == 2) {
      this.visibleCols = 240 / this.tileWidth + ((240 % this.tileWidth > 0) ? 1 : 0);
      this.visibleRows = 320 / this.tileHeight + 1 + ((320 % this.tileHeight > 0) ? 1 : 0);
    } else {
      this.visibleCols = 320 / this.tileHeight + ((320 % this.tileHeight > 0) ? 1 : 0);
      this.visibleRows = 240 / this.tileWidth + 1 + ((240 % this.tileWidth > 0) ? 1 : 0);
    }
    this.mapStride = this.visibleCols;
    // mapSlices counts whole rows only; tiles of a trailing partial row are left out.
    this.mapSlices = this.mapRows.length / this.visibleCols;
    this.mapOffset = this.mapRows.length - this.visibleCols * this.visibleRows;
    this.mapWrapCount = 0;
    this.mapScrollPos = 0;
    this.mapFirstPass = true;
    this.mapScrollDone = false;
    this.mapLoops = loops;
    // The cached map image is created only on first use and kept for later stages.
    if (this.mapGraphics == null) {
      this.mapImage = Image.createImage(240, 320);
      this.mapGraphics = this.mapImage.getGraphics();
    }
  }

  /**
   * Scrolls the map and redraws it into graphics. The cached image is drawn mapScrollSpeed pixels
   * further along, the buffer is copied back into the cache, and the newly exposed row is painted
   * (or every row when redrawAll is set). The cache is then drawn over the buffer again.
   */
  private void drawMap(final Graphics graphics, final boolean redrawAll) {
    if (this.mapOrientation == 2) {
      graphics.drawImage(this.mapImage, 0, this.mapScrollDone ? 0 : GameCanvas.mapScrollSpeed, 20);
    } else {
      graphics.drawImage(this.mapImage, this.mapScrollDone ? 0 : (-GameCanvas.mapScrollSpeed), 0, 20);
    }
    // Copying the buffer back into the cache keeps the shifted picture, so only the new row needs
    // fresh tiles.
    this.mapGraphics.setClip(0, 0, 240, 320);
    this.mapGraphics.drawImage(GameCanvas.bufferImage, 0, 0, 20);

    int index = this.mapOffset;

    // Unless a full redraw is requested only the newly exposed top row is painted.
    for (int row = 0; row < this.visibleRows; ++row) {
      for (int col = 0; col < this.visibleCols; ++col) {
        if (redrawAll || row <= 0) {
          byte tile = this.mapRows[index];
          int x = col * this.tileWidth;
          // Row 0 sits one tile above the top edge plus mapScrollPos, so it slides into view: at
          // mapScrollPos 12 it covers y -18 to 12.
          int y = (row - 1) * this.tileHeight + this.mapScrollPos;
          // In horizontal layouts row 0 sits at the right edge and moves left by mapScrollPos.
          if (this.mapOrientation != 2) {
            x = (this.visibleRows - 1) * this.tileWidth - row * this.tileWidth - this.mapScrollPos;
            y = col * this.tileHeight;
          }
          this.mapGraphics.drawImage(GameCanvas.mapTiles[tile], x, y, 20);
          ++index;
        }
      }
    }
    graphics.drawImage(this.mapImage, 0, 0, 20);
    this.scrollMap();
  }

  /**
   * Advances the scroll by mapScrollSpeed. When a whole tile height has passed, it rotates mapRows
   * by one row: the last row moves to the front and the rest move back one place. The window at
   * the end of the array then begins with the row that lay above it, so rows from earlier in the
   * data come into view.
   */
  private void scrollMap() {
    if (this.mapScrollPos >= this.tileHeight) {
      this.mapScrollPos = 0;
      ++this.mapWrapCount;
      final byte[] shifted = new byte[this.mapRows.length];
      final int start = (this.mapSlices - 1) * this.mapStride;
      // With a carry buffer, the row leaving mapRows goes into mapCarry and mapCarry's last row
      // enters mapRows, so the two arrays rotate together as one longer ring.
      if (this.mapCarry != null) {
        System.arraycopy(this.mapCarry, start, shifted, 0, this.mapStride);
        System.arraycopy(this.mapCarry, 0, this.mapCarry, this.mapStride, start);
        System.arraycopy(this.mapRows, start, this.mapCarry, 0, this.mapStride);
      } else {
        System.arraycopy(this.mapRows, start, shifted, 0, this.mapStride);
      }
      System.arraycopy(this.mapRows, 0, shifted, this.mapStride, start);
      // A looping map stops on its first pass once the first row of the data reaches the top of
      // the window, after mapSlices - visibleRows wraps. With 40 rows and 12 visible, that is 28
      // wraps.
      if (this.mapLoops && this.mapFirstPass && this.mapWrapCount == this.mapSlices - this.visibleRows) {
        this.mapScrollDone = true;
      }
      // After mapSlices wraps the data is back in its original order, and the count starts again.
      if (this.mapWrapCount == this.mapSlices) {
        this.mapWrapCount = 0;
        this.mapFirstPass = true;
      }
      this.mapRows = shifted;
    }
    // Once the scroll is done the position stays put, and drawMap draws the cache without an
    // offset.
    if (!this.mapScrollDone) {
      this.mapScrollPos += GameCanvas.mapScrollSpeed;
    }
  }
}
