/*
 * Runs every screen of a two-kite MIDP game on one full-screen canvas. The shared
 * KiteMidlet.gameState picks what paint draws and how the background thread paces itself; in play
 * (state 4) that thread calls updateGame and then sleeps 140 ms. Play moves through phases kept in
 * flags. First the player steers with the keys that follow random arrows, then the opponent's kite
 * closes in (descending), then a bar is filled by pressing 4 and 6 in turn (dropping), then the
 * kite is pulled back (launching), and nextRound resets for the next cycle. keyPressed and
 * keyReleased only set held flags and move between states, and updateGame reads those flags on
 * each tick. Soft key labels are taken from each command's priority and drawn by the canvas, and
 * the key handlers branch on those labels. loadImages loads each state's images, so they must be
 * in place before paint draws that state.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game states used with KiteMidlet.gameState: 1 splash, 2 title, 3 menu, 4 game, 5 high scores,
 * 6 about, 7 instructions, 8 sound prompt, 9 exit prompt.
 */
public final class KiteCanvas extends FullCanvas implements Runnable {

    /**
     * Owner of the sound, score store, text view and command objects that the key handlers and
     * notify callbacks reach through.
     */
    public KiteMidlet midlet;
    public Thread thread;
    /**
     * Six cloud layers kept as parallel arrays: the type picks the image in drawLayers, width and
     * height set its clip, and X and Y place it. updateGame moves only layerX.
     */
    public int layerTypes[] = {0, 1, 2, 3, 4, 5};
    public int layerWidths[] = {104, 92, 92, 99, 86, 92};
    public int layerHeights[] = {42, 32, 32, 29, 31, 32};
    public int layerX[] = {-54, 24, 105, -14, 44, 143};
    public int layerY[] = {23, 35, 61, 84, 130, 129};
    /**
     * Counts game ticks from 0 to 99 and wraps. Clouds move only on multiples of 5, and 100 is a
     * multiple of 5, so the pace stays even across the wrap.
     */
    public int frameCounter;

    /**
     * Lives left are always lives - crashCount. The life icons, the game-over test and the crash
     * handlers all use that difference instead of changing lives.
     */
    public short lives = 3;
    public short crashCount = 0;
    public boolean gameOver = false;
    /**
     * Becomes true once windTimer runs out. While it is false the clouds and the steering logic
     * stand still and the kite blinks in place.
     */
    public boolean scrolling = false;
    /**
     * Held flags for keys 2, 8, 4 and 6. keyPressed sets at most one of them and keyReleased
     * clears them; updateGame tests them against the live arrow on each tick.
     */
    public boolean upHeld = false;
    public boolean downHeld = false;
    public boolean leftHeld = false;
    public boolean rightHeld = false;
    /**
     * Each pulses value is rebuilt every tick from actionTimer for the current arrow only, so
     * exactly the live direction is non-zero. drawGame lights that arrow.
     */
    public short leftPulses = 0;
    public short rightPulses = 0;
    public short upPulses = 0;
    public short downPulses = 0;
    /**
     * Index into kiteXs and kiteYs, kept within 0 to 74. Steering pushes it up by one and a
     * correct key pulls it back by three; reaching 74 costs a life.
     */
    public short kitePos = 0;
    /**
     * Index into opponentXs and opponentYs. It goes from 0 to 74 by steps of two while descending.
     */
    public short opponentPos = 0;
    /**
     * Length in ticks of each arrow window and of each swing side in the dropping phase. nextRound
     * shortens it on later levels.
     */
    public byte actionDuration = 20;
    public byte actionTimer = actionDuration;
    /**
     * Current arrow: 1 left, 2 right, 3 up, 4 down, 0 none. lastAction holds the previous one so
     * the same arrow never comes twice in a row.
     */
    public byte currentAction = 0;
    /**
     * newActionPending asks for a new arrow on the next pass. actionInProgress marks that the
     * player already answered the current one.
     */
    public boolean newActionPending = true;
    public boolean actionInProgress = false;
    /**
     * Phase flags. Normal steering runs only when descending, dropping and launching are all
     * false, and each phase branch in updateGame also requires the other two to be false.
     */
    public boolean descending = false;
    public byte lastAction = 0;
    /**
     * Counts 0 to 21 while descending. It shifts the player's kite right by that many pixels in
     * drawDescending.
     */
    public byte fallFrame;
    public boolean swaying = false;
    /**
     * Ticks left before scrolling starts again. pushKiteRight sets it to 20 after a crash, which
     * holds play for about 20 × 140 ms.
     */
    public byte windTimer = 0;
    /**
     * Distance the four arrow sprites have flown out from the kite in drawDescending. It grows on
     * each paint and is reset to 3 when descending starts.
     */
    public short impactOffset = 3;
    public boolean crashed;
    /**
     * Countdown from 10 after the two kites meet. While it runs the bar blinks, and when it goes
     * below zero play moves to the dropping phase.
     */
    public byte blinkCount = 10;
    public boolean dropping = false;
    /**
     * Frame of the swing loop, cycling 0 to 69 to match the 70 entries in each swing table.
     */
    public short ropeFrame = 0;
    /**
     * X offsets of the swing loop, indexed by ropeFrame. The kite drifts up to 29 pixels sideways
     * and comes back near 0.
     */
    public short[] swingXTable = {1, 1, 2, 3, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 28, 28,
        29, 29, 28, 28, 28, 28, 28, 27, 26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 14, 13, 13, 12, 11, 10, 9, 8, 7, 6, 6, 5, 4, 3, 2, 1, 0
    };
    /**
     * Y offsets matching swingXTable, from -4 up to 11. Together the two tables trace a closed
     * loop that ends where it began.
     */
    public short[] swingYTable = {1, -1, -1, -2, -3, -4, -4, -4, -4, -4, -4, -4, -3, -3, -2, -1, -1, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
        11, 11, 11, 11, 11, 11, 11, 11, 11, 10, 10, 10, 9, 9, 8, 7, 6, 5, 5, 5, 5, 4, 4, 3, 2, 1, 1, 1, 1, 1, 0
    };
    /**
     * Ticks until the bar next shrinks. It runs from 8 down to 0 and is then reset, so the bar
     * loses one pixel every 9 ticks.
     */
    public byte dropTimer = 8;
    /**
     * Bar fill in pixels and its full height. The dropping phase succeeds when barLength reaches
     * barMax and fails when it falls to 0.
     */
    public byte barLength = 12;
    public byte barMax = 35;
    /**
     * Outcome of the dropping phase. hitDone marks that one of hitFailure or hitSuccess is set and
     * that the falling animation is playing.
     */
    public boolean hitFailure = false;
    public boolean hitSuccess = false;
    public boolean hitDone = false;
    /**
     * stringFrame picks one of 7 falling frames (0 to 6). stringTimer advances it once every 4
     * ticks.
     */
    public byte stringFrame = 0;
    public byte stringTimer = 3;
    /**
     * While true, drawDropping draws the falling kite. It is cleared when the last frame is drawn,
     * so that kite then disappears.
     */
    public boolean redrawFlag = true;
    /**
     * Launching phase, entered after a successful hit. The kite finishes its swing (pulling), then
     * pullLevel draws it left by up to 21 pixels.
     */
    public boolean launching = false;
    public boolean pulling = false;
    /**
     * Ticks left before pullLevel may grow. Starting at 10, it also makes the bar and arrows blink
     * on even values in drawLaunching.
     */
    public byte pullTimer = 0;
    public byte pullLevel = 0;
    public boolean pullDone = false;
    /**
     * Starts at -1 to mean no final blink has begun. The launch set it to 10 once pullLevel tops
     * out, and launching ends when it reaches 0.
     */
    public byte pulseTimer = -1;
    /**
     * Set when play is interrupted and can resume. Together with rendering being false it shows
     * the pause box until key 5 is pressed.
     */
    public boolean paused = false;
    /**
     * Starts at 1 and is raised by each nextRound call. Bar length and arrow window length depend
     * on it.
     */
    public short level = 1;
    /**
     * Kite image numbers 1 to 3 for the player and the opponent. activateMenuItem keeps them
     * different.
     */
    public byte kiteTypeA = 0;
    public byte kiteTypeB = 0;

    /**
     * Score at the start of the current steering round. Descending starts when score - checkpoint
     * equals targetDistance, which is 20 correct presses.
     */
    public int checkpoint = 0;
    public byte targetDistance = 20;
    public int score;
    public String playerName;
    public Image kiteTurnImage;
    public Image opponentKiteTurnImage;
    public Image lifeKiteImage, smallDigitImage, digitGlowImage, digitNormalImage, backgroundImage, hudImage, hudRightImage;
    public Image kiteFlatImage, opponentKiteFlatImage;
    public Image string2Image, string1Image, cloudSmallImage, cloudCenterLargeImage, cloudTopImage, cloudBottomImage, arrowsImage, blurImage, copyrightImage;
    /**
     * These arrays are the score store's own arrays, not copies, so drawHighScores sorting them
     * also reorders the store.
     */
    public String[] highScoreNames;
    public int[] highScoreValues;
    public boolean newHighScore = false;
    public int screenWidth;
    public int screenHeight;
    /**
     * First high-score row shown. Keys 2 and 8 and the up and down game actions move it; key 8 and
     * down stop it at 5 - highScoreRows.
     */
    public byte highScoreScroll = 0;
    public boolean gameOverPrompt = false;
    /**
     * Swing timing for the dropping phase. swingDirection picks which side is live, swingTimer
     * counts its window, swingReset flips sides, and swingActive marks a counted press.
     */
    public byte swingTimer = actionDuration;
    public boolean swingDirection = false;
    public boolean swingReset = true;
    public boolean swingActive = false;
    /**
     * Live power for the left and right arrows in the dropping phase. Only one of them is non-zero
     * at a time, and it holds the ticks left on that side.
     */
    public short leftPower = 0;
    public short rightPower = 0;
    /**
     * Points paid on a successful hit. It starts at 50 and drops by one for each bar press, never
     * below 10.
     */
    public short powerStep = 50;
    /**
     * Read by the background thread and written from key and notify callbacks. running ends the
     * loop; rendering false freezes repaint and game ticks.
     */
    public volatile boolean running;
    public volatile boolean rendering;
    public Image splashImage, titleImage;
    /**
     * Timer for the short menu overlay. Each startOverlay cancels the old timer and makes a new
     * one.
     */
    public Timer overlayTimer;
    public Random random;

    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Whether drawMenu shows the right soft key label. It is set when a Back or Return command is
     * added for the menu.
     */
    public boolean rightLabelVisible;
    public int commandPriority;

    /**
     * Menu tables indexed by menu number: labels, action ids, parent menu, item count, and the
     * selection to restore for each menu.
     */
    public String[][] menuLabels;
    public byte[][] menuActions;
    public byte[] menuParent;
    public byte[] menuItemCount;
    /**
     * Menu now shown: 0 is the main menu and 1 is the sound settings. The arrow keys do not move
     * the selection in menu 1.
     */
    public byte menuIndex;
    /**
     * Selection to show on entering each menu. For menu 1 it mirrors the sound setting: 0 for on,
     * 1 for off.
     */
    public byte[] menuSelection;
    /**
     * Selection saved when an item of a menu is chosen, so Back returns to the same item.
     */
    public byte[] menuSavedSelection;
    public byte selectedItem;
    /**
     * With only one visible row, the menu shows one item at a time and the arrow keys cycle
     * through all of them.
     */
    public byte visibleItemsMax = 1;

    public byte maxVisibleRows = 10;
    public byte visibleCount;
    /**
     * First menu item drawn. With one visible row it moves together with selectedItem.
     */
    public byte scrollOffset;
    public String leftLabel, rightLabel;

    /**
     * Counts splash repaints. Past 46 the splash gives way to the sound prompt.
     */
    public byte splashFrame;
    public byte highScoreRows;
    public byte scrollPosition;
    public byte lineSpacing;
    /**
     * Flips on each steering tick, so the wind pushes the kite only on every second tick.
     */
    public boolean flapToggle;

    /**
     * Lower bound for left-moving the menu selection, set to 0 before each use.
     */
    public byte zeroIndex;

    /**
     * Reads a resource into array one line at a time until a line begins with '#'. Each line loses
     * its last character, the '\r' of "\r\n". Any exception, such as more lines than array holds,
     * ends reading and keeps the lines already stored.
     */
    private void loadText(String path, String[] array) {
        int ch = 0;
        String tmpStr;
        int index = 0;
        InputStream is = this.getClass().getResourceAsStream("/" + path);
        try {
            // lines end with "\r\n", the text ends with '#'
            while ((char) ch != '#') {
                // ch still holds the first character of the line, read after the previous newline.
                // It is appended before the next read.
                tmpStr = "";

                // On the first pass ch is 0, so the first line begins with a (char) 0 that is not
                // part of the text.
                while ((char) ch != '\n') {
                    tmpStr = tmpStr + ((char) ch);
                    ch = is.read();
                }
                if ((char) ch == '\n') {

                    if (index == 0) {
                        // Cuts the leading (char) 0 that only the first line carries, as well as
                        // the trailing '\r'.
                        array[index] = tmpStr.substring(1, tmpStr.length() - 1);
                    } else {
                        array[index] = tmpStr.substring(0, tmpStr.length() - 1);
                    }
                    index++;
                    // Reads the first character of the next line, which the outer loop tests for
                    // '#'.
                    ch = is.read();
                }
            }
            is.close();
        } catch (Exception ex) {
        }
        // Asks for collection of the temporary strings built by concatenation.
        System.gc();
    }
    public String[] helpTexts;

    /**
     * Builds the menu tables, takes the screen size, starts the render thread and loads the help
     * texts. Field initialisers, including the kite tables declared below, run before this body,
     * so those arrays are already filled here.
     */
    public KiteCanvas(KiteMidlet midlet) {

        // Row 0 is the main menu and row 1 the sound settings. The menu code also uses rows 2 and
        // 3 for their parent, count and action entries.
        menuLabels = new String[][]{
            {"New Game", "About", "Instructions", "Settings", "High Scores", "Exit"},
            {"Sound: On", "Sound: Off"},
            {"Yes", "No"},
            {"Sound"}
        };

        // action ids handled in activateMenuItem()
        menuActions = new byte[][]{
            {
                0, 1, 2, 3, 4, 5
            },
            {
                6, 7
            },
            {
                8, 9
            },
            {
                10
            }
        };
        // Parent of each menu, used by goToParentMenu. Menu 1 lists 3 as its parent, and menus 0,
        // 2 and 3 list 0.
        menuParent = new byte[]{
            0, 3, 0, 0
        };
        // Counts per menu. drawMenu uses them only to cap visibleCount, and the arrow keys start
        // the overlay only when the count is not 1.
        menuItemCount = new byte[]{
            3, 2, 2, 1
        };

        menuSelection = new byte[]{
            0, 0, 0, 0
        };
        // One saved slot per menu row, all starting at item 0.
        menuSavedSelection = new byte[menuLabels.length];

        menuIndex = 0;
        visibleItemsMax = 1;
        maxVisibleRows = 10;
        playerName = "No Name";

        highScoreRows = 4;
        lineSpacing = 10;
        highScoreScroll = 0;
        helpTexts = new String[10];
        rightLabelVisible = false;
        flapToggle = false;

        dropTimer = 8;
        stringTimer = 3;
        redrawFlag = true;
        // Read once here. The drawing code uses these fields together with live getWidth and
        // getHeight calls.
        screenWidth = getWidth();
        screenHeight = getHeight();

        this.midlet = midlet;
        // From here the thread loops on run. It repaints whatever gameState shows while the rest
        // of this constructor is still running.
        thread = new Thread(this);
        rendering = true;
        running = true;
        thread.start();

        random = new Random();

        selectedItem = menuSelection[menuIndex];
        scrollOffset = 0;

        // Moves the first 75 points of the player's path right by 31 and down by 15, and the
        // opponent's heights down by 15. opponentXs is not shifted. Afterwards the player's first
        // point is (98, 44).
        for (int i = 0; i < 75; i++) {

            kiteXs[i] += 31;
            kiteYs[i] += 15;
            opponentYs[i] += 15;
        }

        // Fills helpTexts; activateMenuItem reads entry 0 for Instructions and entry 1 for About.
        loadText("resText.txt", helpTexts);
    }
    /**
     * Player kite x for each kitePos. It rises slowly from 67 to about 111 before the
     * constructor's shift, so larger positions lie further right.
     */
    public short kiteXs[] =
    {
        67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89,
        90, 91, 92, 93, 94, 94, 95, 96, 97, 98, 98, 99, 99, 100, 100, 101, 102, 102, 103, 103, 103, 104, 104, 104,
        105, 105, 106, 106, 106, 107, 107, 107, 108, 108, 108, 109, 109, 109, 109, 109, 110, 110, 110, 110, 110,
        110, 110, 110, 110, 111, 111, 111, 110, 110, 111, 111, 111
    };
    /**
     * Player kite y for each kitePos. It grows with the index, so a pushed kite sinks down the
     * screen as it moves right.
     */
    public short kiteYs[] =
    {
        29, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50,
        51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77,
        78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 91, 93, 95, 97, 99, 101, 103, 105, 107, 109, 111, 113, 115,
        107, 109, 111, 113, 115
    };
    /**
     * Opponent kite y for each opponentPos, falling from 91 to 29 before the shift. At index 74 it
     * equals the player's start height of 44.
     */
    public short opponentYs[] =
    {
        91, 90, 89, 88, 87, 86, 85, 84, 83, 82, 81, 80, 79, 78, 77, 76, 75, 74, 73, 72, 71, 70, 69,
        68, 67, 66, 65, 64, 63, 62, 61, 60, 59, 58, 57, 56, 55, 54, 53, 52, 51, 50, 49, 48, 47, 46, 45, 44, 43, 42,
        41, 40, 39, 39, 38, 37, 36, 35, 35, 34, 34, 33, 33, 32, 32, 31, 31, 30, 30, 29, 29, 29, 29, 29, 29
    };
    /**
     * Opponent kite x for each opponentPos, from -2 to 51 and not shifted. The opponent comes in
     * from the left edge toward the player's kite.
     */
    public short opponentXs[] =
    {
        -2, -2, -2, -2, -2, -2, -1, -1, -1, -1, -1, -1, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 5,
        6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33,
        34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 50, 51, 51
    };


    /**
     * Sets the shared state first and then loads that state's images. paint may already run in the
     * new state before they are loaded.
     */
    public final void setState(byte scr) {
        KiteMidlet.gameState = scr;
        loadImages(scr);
    }

    /**
     * Loads the images each state needs. A failure to load any of them is swallowed, and the
     * images after it in that case stay unloaded.
     */
    public final void loadImages(byte scr) {

        switch (scr) {
            // Falls through, so the splash and title states load the same set.
            case 1:

            case 2:
                try {

                    copyrightImage = Image.createImage("/copy.png");

                    splashImage = Image.createImage("/logo.png");
                    titleImage = Image.createImage("/splash.png");
                    arrowsImage = Image.createImage("/arrows.png");
                    blurImage = Image.createImage("/blur.png");

                    backgroundImage = Image.createImage("/bg.png");

                    digitNormalImage = Image.createImage("/digittxtNor.png");
                    digitGlowImage = Image.createImage("/digittxtGlow.png");
                    cloudCenterLargeImage = Image.createImage("/CloudCenterLrg.png");
                    cloudSmallImage = Image.createImage("/CloudCenterSml.png");
                } catch (Exception ex) {
                }
                break;
            case 3:

                // Drops the reference to the splash logo once the menu is reached; the splash
                // screen is not drawn again.
                splashImage = null;
                try {

                    hudRightImage = Image.createImage("/HUD_right.png");
                    hudImage = Image.createImage("/hud.png");
                    cloudTopImage = Image.createImage("/Cloudtop.png");
                    cloudBottomImage = Image.createImage("/CloudBottom.png");
                    lifeKiteImage = Image.createImage("/lifekite.png");
                    smallDigitImage = Image.createImage("/smalldigit.png");
                } catch (Exception ex) {
                }
                break;
            case 4:
                try {
                    // Builds paths from the chosen kite numbers; for example kiteTypeA 2 gives
                    // "/Kite2Turn.png" and "/Kite2Flat.png".
                    kiteTurnImage = Image.createImage("/Kite" + kiteTypeA + "Turn.png");
                    kiteFlatImage = Image.createImage("/Kite" + kiteTypeA + "Flat.png");
                    string1Image = Image.createImage("/string1.png");
                    opponentKiteTurnImage = Image.createImage("/Kite" + kiteTypeB + "Turn.png");
                    opponentKiteFlatImage = Image.createImage("/Kite" + kiteTypeB + "Flat.png");
                    string2Image = Image.createImage("/string2.png");
                } catch (Exception ex) {
                }
                break;
            default:
        }

    }



    /**
     * Keeps only the label. Priority 1 feeds the left soft key and priority 2 the right one, and
     * commands of any other priority are ignored. The command is not passed to the superclass.
     */
    public final void addCommand(Command cmd) {

        // soft key labels are drawn by the canvas itself
        commandPriority = cmd.getPriority();
        if (commandPriority == 1) {

            leftLabel = cmd.getLabel();

            repaint();
        }

        if (commandPriority == 2) {

            rightLabel = cmd.getLabel();

            repaint();

        }


    }

    /**
     * Blanks the label slot for the command's priority. Removing a command whose label differs
     * still blanks that slot.
     */
    public final void removeCommand(Command cmd) {

        commandPriority = cmd.getPriority();
        if (commandPriority == 1) {

            leftLabel = "";

            repaint();
        }
        if (commandPriority == 2) {

            rightLabel = "";
            repaint();
        }

    }

    /**
     * Paces the program. While rendering is true it repaints, waits for the paint to finish, and
     * then sleeps for the state: 1 s on the splash, 75 ms in the menu, 140 ms in play and 10 ms
     * elsewhere. While rendering is false it neither repaints nor advances the game.
     */
    public final void run() {
        while (running) {

            if (rendering) {

                repaint();
                // Waits until paint has run, so each game tick starts after the previous frame is
                // on screen.
                this.serviceRepaints();

                if (KiteMidlet.gameState == 1) {

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }

                    // Also raised on each paint by drawSplash; here it wraps at 100.
                    splashFrame++;
                    if (splashFrame > 99) {
                        splashFrame = 0;
                    }


                } else if (KiteMidlet.gameState == 3) {

                    // Each menu animation step lasts 75 ms, so a four-step move takes about 300 ms
                    // before items are drawn again.
                    try {
                        Thread.sleep(75);
                    } catch (Exception ex) {
                    }

                    if (animUp) {
                        animUpFrame++;
                        if (animUpFrame > 3) {
                            animUpFrame = 0;
                            animUp = false;
                        }
                    }

                    if (animDown) {
                        animDownFrame++;
                        if (animDownFrame > 3) {
                            animDownFrame = 0;
                            animDown = false;
                        }
                    }

                } else if (KiteMidlet.gameState == 4) {

                    // The game advances only here, once per pass, after the repaint. The frame on
                    // screen therefore shows the state from the tick before.
                    updateGame();

                    try {
                        Thread.sleep(140);
                    } catch (Exception e) {
                    }

                } else {
                    // States with no animation wait only briefly, so key-driven repaints still
                    // show quickly.
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Raises the level and resets the phase that follows. If dropping is still set it prepares a
     * fresh bar phase; otherwise it prepares a new steering round with checkpoint set to the
     * current score. Both branches set the bar start from the level: 12 at level 2, 10 at level 3
     * and 7 after that.
     */
    private void nextRound() {

        level++;

        // Reached from the end of descending with dropping already true. Powers, swing timing and
        // the falling animation are all reset here.
        if (dropping) {

            if (level == 2) {
                barLength = 12;
            } else if (level == 3) {
                barLength = 10;
            } else if (level > 3) {
                barLength = 7;

            }
            redrawFlag = true;
            ropeFrame = 0;
            dropTimer = 8;
            hitDone = false;
            hitSuccess = false;
            hitFailure = false;
            stringTimer = 3;
            stringFrame = 0;
            swingTimer = actionDuration;
            swingDirection = false;
            swingReset = true;
            swingActive = false;
            leftPower = 0;
            rightPower = 0;
            powerStep = 50;


        } else if (!launching && !descending && !dropping) {

            // Reached when the launch ends or a failed hit leaves lives. All phase flags are
            // false, so steering resumes.
            redrawFlag = true;
            leftPulses = 0;
            rightPulses = 0;
            upPulses = 0;
            downPulses = 0;
            // Arrow windows get shorter as levels rise: 20 ticks at level 2, 10 at level 3 and 8
            // after that.
            actionDuration = 20;
            if (level == 1) {
                actionDuration = 15;
            } else if (level == 3) {
                actionDuration = 10;
            } else if (level > 3) {
                actionDuration = 8;
            }
            if (level == 2) {
                barLength = 12;
            } else if (level == 3) {
                barLength = 10;
            } else if (level > 3) {
                barLength = 7;

            }
            dropTimer = 8;
            hitSuccess = false;
            hitFailure = false;
            lastAction = 0;
            currentAction = 0;
            // With checkpoint set to score, the player needs another targetDistance correct
            // presses to reach the opponent again.
            checkpoint = score;
            targetDistance = 20;
        }

    }

    /**
     * Advances play by one tick. It first decides whether the game is over, then starts scrolling
     * once windTimer runs out, moves the clouds, and runs the branch for the active phase. Last it
     * either starts descending or runs the steering logic. Nothing after the cloud step runs while
     * the game is over or not yet scrolling.
     */
    private void updateGame() {
        int i;
        // Checked on every tick, so the game-over state follows any crash counted on the previous
        // tick.
        if ((lives - crashCount) == 0) {
            gameOver = true;
            if (midlet.soundEnabled && !midlet.soundMuted) {
                midlet.stop_Sound();
            }

            // The prompt is raised only for a non-zero score that the store ranks high. Pressing 5
            // then opens the score form.
            if (midlet.scoreStore.isHighScore(score) && score != 0) {
                gameOverPrompt = true;
            } else {
                gameOverPrompt = false;
            }
        } else {
            gameOver = false;
        }

        // Once the wind has started, the arrow hints stay drawn until a crash clears swaying.
        if (scrolling) {
            swaying = true;

        }
        // windTimer counts the frozen ticks after a crash. At 0, scrolling and the steering logic
        // resume.
        if (windTimer > 0) {
            windTimer--;

        } else if (windTimer <= 0) {
            windTimer = 0;

            scrolling = true;
        }
        if (!gameOver && scrolling) {
            for (i = 0; i <= 5; i++) {
                // A cloud that has left the screen fully to the left comes back at the right edge.
                // Moving clouds shift one pixel every fifth tick.
                if ((layerX[i] + layerWidths[i]) <= 0) {
                    layerX[i] = screenWidth;
                } else if (frameCounter % 5 == 0) {
                    layerX[i] -= 1;
                }
            }

            frameCounter++;
            if (frameCounter == 100) {
                frameCounter = 0;
            }

            // Launch phase. The kite finishes its current swing loop, waits out pullTimer, then
            // pullLevel draws it left to 21, and a 10-tick blink ends the round.
            if (launching && !dropping && !descending) {


                // While pulling, the swing loop plays to its end at 69 before the kite may be
                // drawn in. A swing that stopped at frame 0 skips this.
                if (((ropeFrame > 0) && pulling) && (ropeFrame < 69)) {

                    ropeFrame++;

                } else if ((ropeFrame > 0) && pulling && (ropeFrame >= 69)) {
                    ropeFrame = 0;
                    pulling = false;
                } else if (ropeFrame == 0) {

                    pulling = false;
                }

                if (pullTimer > 0) {

                    pullTimer--;

                } else {
                    pullTimer = 0;
                }

                // pullLevel grows only while nothing else is pending. Any pending step resets it
                // to 0.
                if (pullTimer == 0 && !pulling) {
                    pullLevel++;
                } else {
                    pullLevel = 0;
                }

                if (pullLevel > 21) {
                    pullLevel = 21;
                }

                if (pulseTimer > 0) {

                    pulseTimer--;

                } else {
                    pulseTimer = 0;
                }


                // Starts the final blink once, when the kite is fully drawn in; pullDone keeps it
                // from starting again.
                if (pullLevel == 21 && pullTimer == 0 && !pulling && !pullDone) {

                    pullDone = true;
                    pulseTimer = 10;

                }

                // Ends the launch when the blink has run down. nextRound then starts a new
                // steering round.
                if (pulseTimer == 0 && pullLevel == 21 && pullTimer == 0 && !pulling) {
                    launching = false;
                    nextRound();
                }


            } else if (dropping && !launching && !descending) {

                // Bar phase. Once a hit is decided, the falling animation plays, and the outcome
                // takes effect on the tick after stringFrame reaches 6.
                if (hitDone) {
                    if (stringFrame == 6) {
                        // Success pays powerStep and hands over to launching with pullTimer at 10,
                        // so the bar and arrows blink first.
                        if (hitSuccess) {
                            launching = true;
                            dropping = false;
                            pulling = true;
                            pullTimer = 10;
                            score += powerStep;

                            pullDone = false;
                            pulseTimer = -1;
                            pullLevel = 0;


                        } else if (hitFailure) {
                            // A failed hit costs a life. On the last life dropping stays set, and
                            // the next tick's game-over check stops all phase logic.
                            crashCount++;
                            if ((lives - crashCount) > 0) {
                                dropping = false;
                                nextRound();

                            }
                        }
                    }

                    // stringTimer runs 3, 2, 1, 0 and is then reset. stringFrame moves on each
                    // time it reaches 0, once every 4 ticks.
                    if (stringTimer > 0) {
                        stringTimer--;
                    } else {
                        stringTimer = 3;
                    }


                    if (stringTimer == 0) {
                        stringFrame++;
                    }
                    if (stringFrame >= 6) {
                        stringFrame = 6;
                    }

                }

                // The swing loop keeps running for drawDropping while the bar phase lasts.
                if (ropeFrame < 69) {

                    ropeFrame++;

                } else {
                    ropeFrame = 0;
                }


                // Once the outcome is fixed the bar stops shrinking. Otherwise it loses one pixel
                // every 9 ticks, and hitting 0 is a failed hit.
                if ((dropTimer == 0) && !hitFailure && !hitSuccess) {
                    barLength--;
                    if (barLength == 0) {

                        hitFailure = true;
                        hitDone = true;
                    }
                }


                if (dropTimer > 0) {

                    dropTimer--;

                } else {
                    dropTimer = 8;
                }


                // Swing sides are timed only until a hit is decided.
                if (!hitDone) {


                    // A side ends when its timer runs out or when a press is counted. The next
                    // block then flips to the other side with a fresh window.
                    if ((swingTimer <= 0) || swingActive) {
                        swingReset = true;
                    }

                    if ((swingTimer > 0) && !swingReset && !swingActive) {
                        swingTimer--;
                    }

                    // Example: with actionDuration 20, the left side is live for up to 20 ticks,
                    // or until a counted press, before the right side takes over.
                    if (swingReset) {
                        swingDirection = !swingDirection;
                        swingReset = false;
                        swingTimer = actionDuration;
                        swingActive = false;
                    }

                    // Exactly one side carries power: the remaining ticks of the live window.
                    // drawDropping lights that arrow.
                    leftPower = 0;
                    rightPower = 0;
                    if (swingDirection) {
                        leftPower = swingTimer;
                    } else {
                        rightPower = swingTimer;
                    }

                    // A press counts only on the live side. It raises the bar by one, lowers the
                    // reward by one, and ends that side through swingActive. Example: from a bar
                    // of 12 it takes at least 23 counted presses to reach 35, and those leave a
                    // reward of 27.
                    if ((leftPower > 0) && leftHeld) {

                        if ((powerStep - 1) > 10) {
                            powerStep--;
                        } else {
                            powerStep = 10;
                        }
                        if ((barLength + 1) <= barMax) {
                            barLength++;
                        } else {
                            barLength = barMax;
                        }
                        if (barLength == barMax) {
                            hitSuccess = true;
                            hitDone = true;
                        }
                        swingActive = true;
                        leftPower = 0;
                    } else if ((rightPower > 0) && rightHeld) {


                        if ((powerStep - 1) > 10) {
                            powerStep--;
                        } else {
                            powerStep = 10;
                        }
                        if ((barLength + 1) <= barMax) {
                            barLength++;
                        } else {
                            barLength = barMax;
                        }
                        if (barLength == barMax) {
                            hitSuccess = true;
                            hitDone = true;
                        }
                        swingActive = true;
                        rightPower = 0;
                    }
                }

            } else if (descending && !dropping && !launching) {
                // The opponent closes in by 2 steps a tick and the player's kite is pulled back to
                // 0, while fallFrame moves it up to 21 pixels right.
                leftPulses = 0;
                rightPulses = 0;
                upPulses = 0;
                downPulses = 0;
                if ((opponentPos + 2) < 74) {

                    opponentPos += 2;
                } else {
                    opponentPos = 74;
                }
                if ((kitePos - 2) > 0) {

                    kitePos -= 2;
                } else {
                    kitePos = 0;
                }
                fallFrame++;
                if (fallFrame > 21) {
                    fallFrame = 21;
                }
                // The kites have met once all three have reached their ends. Each tick after that
                // lowers blinkCount, and the bar phase begins when it goes below 0.
                if ((kitePos == 0) && (fallFrame == 21) && (opponentPos == 74)) {
                    crashed = true;
                    blinkCount--;
                    if (blinkCount < 0) {
                        descending = false;
                        blinkCount = 0;
                        dropping = true;
                        nextRound();
                    }
                }
            }


            // Reaching the round's target exactly starts descending. It resets the meeting
            // animation, so the opponent starts at its first position.
            if (((score - checkpoint) == targetDistance) && !descending && !dropping && !launching) {
                descending = true;
                fallFrame = 0;

                opponentPos = 0;

                impactOffset = 3;
                crashed = false;
                blinkCount = 10;
            } else if (!descending && !dropping && !launching) {


                // A new arrow is needed when the last one ran out or was answered.
                if (actionTimer <= 0 || actionInProgress) {
                    newActionPending = true;
                }

                // Wind pushes the kite only while an arrow is live and unanswered, so answering
                // quickly stops the drift.
                if (actionTimer > 0 && !newActionPending && !actionInProgress) {

                    // the wind pushes the kite away on every second tick
                    flapToggle = !flapToggle;
                    if (flapToggle) {
                        pushKiteRight();
                    }
                    actionTimer--;
                }

                if (newActionPending) {


                    // Picks a value from 1 to 4 that differs from the last arrow. Because
                    // randomBelow returns 0 to 3, the +1 shift gives 1 to 4.
                    do {
                        currentAction = (byte) (randomBelow(4) + 1);
                    } while (currentAction == lastAction);


                    lastAction = currentAction;


                    newActionPending = false;
                    actionTimer = actionDuration;
                    actionInProgress = false;

                }



                // Recomputed from scratch on each tick so only the current arrow has pulses.
                leftPulses = 0;
                rightPulses = 0;
                upPulses = 0;
                downPulses = 0;


                switch (currentAction) {
                    case 1:
                        leftPulses = actionTimer;
                        break;
                    case 2:
                        rightPulses = actionTimer;
                        break;
                    case 3:
                        upPulses = actionTimer;
                        break;
                    case 4:
                        downPulses = actionTimer;
                        break;
                }


                // A held key that matches the live arrow pulls the kite back and marks the arrow
                // answered. Each of the four keys calls pullKiteLeft.
                if ((leftPulses > 0) && leftHeld) {
                    pullKiteLeft();
                    actionInProgress = true;

                    leftPulses = 0;
                } else if ((rightPulses > 0) && rightHeld) {
                    pullKiteLeft();
                    actionInProgress = true;

                    rightPulses = 0;
                } else if ((upPulses > 0) && upHeld) {
                    pullKiteLeft();
                    actionInProgress = true;

                    upPulses = 0;
                } else if ((downPulses > 0) && downHeld) {
                    pullKiteLeft();
                    actionInProgress = true;

                    downPulses = 0;
                }

            }



        }

    }

    /**
     * Shows the overlay on the menu and schedules a RefreshTask 200 ms later. A previous timer is
     * cancelled first, so only one is pending.
     */
    private void startOverlay() {
        overlayVisible = true;

        if (overlayTimer != null) {

            overlayTimer.cancel();
        }

        overlayTimer = new Timer();
        overlayTimer.schedule(new RefreshTask(this), 200);
    }

    /**
     * While true, drawMenu draws only the blur image.
     */
    public boolean overlayVisible;

    /**
     * Draws the blur strip just above the menu's item row. It also widens the clip back to the
     * whole screen for later drawing.
     */
    private void drawOverlay(Graphics g) {

        g.drawImage(blurImage, getWidth() / 2, (getHeight() / 2) + 109, Graphics.HCENTER | Graphics.TOP);

        g.setClip(0, 0, screenWidth, screenHeight);

    }

    /**
     * Clears the menu overlay and stops its timer, then asks for a repaint so the items come back.
     */
    public final void hideOverlay() {
        overlayVisible = false;
        overlayTimer.cancel();
        repaint();
    }

    /**
     * Draws score as size digits from a strip image of 0 to 9 cells, each w wide and h high. It
     * works from the highest place down: each digit is the quotient by the place value, capped at
     * 9. The strip is shifted left by digit × w under a one-cell clip. Example: with size 5, 1234
     * draws 0 1 2 3 4, and 123456 draws 9 in every place.
     */
    private void drawDigits(Graphics g, Image img, int score, boolean horizontal, int size, int x, int y, int w, int h) {
        int mul = 1000;
        int num = 4;
        int spac = w + 1;
        int k = 0;

        // Negative values are drawn as zeros.
        if (score < 0) {
            score = 0;
        }

        // Sets the digit count and top place value; a size other than 2 to 6 keeps the four-digit
        // defaults.
        if (size == 4) {
            num = 4;
            mul = 1000;
            spac = w + 1;
        } else if (size == 5) {
            num = 5;
            mul = 10000;
            spac = w + 1;
        } else if (size == 3) {
            num = 3;
            mul = 100;
            spac = w + 1;
        } else if (size == 2) {
            num = 2;
            mul = 10;
            spac = w + 1;
        } else if (size == 6) {
            num = 6;
            mul = 100000;
            spac = w + 1;
        }

        if (horizontal) {

            for (int i = 0; i < num; i++) {
                k = score / (mul);
                if (k > 9) {
                    k = 9;
                }
                // Removes the drawn digit's value. With the cap at 9 a remainder can stay too
                // large, which is why every later place also shows 9.
                score = score - (k * mul);
                mul /= 10;
                g.setClip(x, y, w, h);
                // Moves the strip left so cell k falls under the clip window.
                g.drawImage(img, x - (k * w), y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                x += spac;
            }
        } else {
            // Vertical mode stacks the digits downward, h + 1 pixels apart.
            spac = h + 1;

            for (int i = 0; i < num; i++) {
                k = score / (mul);
                if (k > 9) {
                    k = 9;
                }
                score = score - (k * mul);
                mul /= 10;
                g.setClip(x, y, w, h);
                g.drawImage(img, x - (k * w), y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, getWidth(), getHeight());
                y += spac;
            }
        }
    }


    /**
     * Draws the screen for the shared game state. States not listed draw nothing.
     */
    public final void paint(Graphics g) {

        switch (KiteMidlet.gameState) {
            case 1:
                drawSplash(g);
                break;
            case 2:
                drawTitle(g);
                break;

            case 4:
                // Any exception while drawing the game frame is swallowed, leaving that frame
                // partly drawn.
                try {
                    drawGame(g);
                } catch (Exception ex) {
                }
                break;
            case 3:
                drawMenu(g);
                break;

            case 5:
                drawHighScores(g);
                break;

            case 6:
                drawInfoScreen(g);
                break;
            case 7:
                drawInfoScreen(g);
                break;
            case 8:
                drawSoundPrompt(g);
                break;
            case 9:
                drawExitPrompt(g);
                break;
        }

    }

    /**
     * States 6 and 7 both paint the text that activateMenuItem laid out, then add the right soft
     * key label in the bottom right corner.
     */
    private void drawInfoScreen(Graphics g) {

        if (KiteMidlet.gameState == 6) {
            midlet.text.paint(g, 0, 0, Graphics.LEFT, Graphics.HCENTER);
        }
        if (KiteMidlet.gameState == 7) {
            midlet.text.paint(g, 0, 0, Graphics.LEFT, Graphics.HCENTER);
        }

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString(rightLabel, getWidth() - 2, getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);


    }

    /**
     * The sound prompt draws its own "Yes" and "No" at the bottom corners instead of the stored
     * soft key labels.
     */
    private void drawSoundPrompt(Graphics g) {

        g.setFont(font);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0xffffff);
        g.drawString("Do you want to", (screenWidth - font.stringWidth("Do you want to")) / 2, (screenHeight >> 1) - font.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawString("play sound?", (screenWidth - font.stringWidth("play sound?")) / 2, (screenHeight >> 1) + 3, Graphics.LEFT | Graphics.TOP);



        g.drawString("Yes", 1, screenHeight - font.getHeight() + 2, Graphics.TOP | Graphics.LEFT);


        g.drawString("No", screenWidth - 1, screenHeight - font.getHeight() + 2, Graphics.TOP | Graphics.RIGHT);
        g.setFont(font);
    }

    /**
     * Centres a rounded box sized to "Do you want" over two text lines, then draws a bar along the
     * bottom with both soft key labels.
     */
    private void drawExitPrompt(Graphics g) {

        Font customFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(customFont);
        int startX = (getWidth() / 2) - (customFont.stringWidth("Do you want") / 2);
        int startY = (getHeight() / 2) - (((customFont.getHeight() * 2) + 6) / 2);
        g.setColor(0x3da2f0);
        g.fillRoundRect(startX - 3, startY - 3, customFont.stringWidth("Do you want") + 6, (customFont.getHeight() * 2) + 8, 5, 5);
        g.setColor(0x0a62a6);
        g.drawRoundRect(startX - 3, startY - 3, customFont.stringWidth("Do you want") + 6, (customFont.getHeight() * 2) + 8, 5, 5);



        g.setColor(255, 0, 0);
        g.drawString("Do you want", startX + 1, startY + 3, Graphics.LEFT | Graphics.TOP);
        g.drawString("to exit?", (short) ((screenWidth / 2) - (font.stringWidth("to exit?") / 2)) - 2, startY + customFont.getHeight() + 4, Graphics.LEFT | Graphics.TOP);

        g.setColor(0x2096fb);
        g.fillRect(0, getHeight() - 16, getWidth(), 14);



        g.setColor(255, 0, 0);


        g.drawString(leftLabel, 1, screenHeight - customFont.getHeight() + 2, Graphics.TOP | Graphics.LEFT);


        g.drawString(rightLabel, screenWidth - 1, screenHeight - customFont.getHeight() + 2, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Called when the canvas is hidden. Sound always stops, and a running game freezes as paused
     * with its Menu label removed.
     */
    public final void hideNotify() {

        midlet.stop_Sound();

        if (KiteMidlet.gameState == 4) {
            if (!gameOver) {
                rendering = false;
                paused = true;
                this.removeCommand(midlet.menuCommand);
            }
        }
    }

    /**
     * Called when the canvas is shown again. Menu-like states restart the menu music if sound is
     * on, and a splash past frame 46 is held at 46.
     */
    public final void showNotify() {

        if (KiteMidlet.gameState == 3 || KiteMidlet.gameState == 2 || KiteMidlet.gameState == 9 || KiteMidlet.gameState == 5 || KiteMidlet.gameState == 6 || KiteMidlet.gameState == 7) {
            try {
                if (midlet.soundEnabled) {
                    midlet.stop_Sound();
                    midlet.playSound(KiteMidlet.SND_MENU);
                }
            } catch (Exception ex) {
            }

        } else if ((KiteMidlet.gameState == 1) && (splashFrame > 46)) {
            // Holds the splash at its last frame, so the next paint moves on to the sound prompt.
            splashFrame = 46;
        }

        // A game coming back stays frozen with rendering false until key 5. The Menu label is
        // restored.
        if (KiteMidlet.gameState == 4) {


            rendering = false;
            this.addCommand(midlet.menuCommand);
        }
    }

    /**
     * Draws the centred logo on white and moves to the sound prompt after more than 46 paints.
     * Each call asks for another repaint, so the count rises with each paint as well as with the
     * thread's 1 s passes.
     */
    private void drawSplash(Graphics g) {

        splashFrame++;
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        int x = (this.getWidth() / 2) - splashImage.getWidth() / 2;
        int y = (this.getHeight() / 2) - splashImage.getHeight() / 2;
        g.drawImage(splashImage, x, y, Graphics.TOP | Graphics.LEFT);
        // Past frame 46 the state changes to 8 while this paint is still running. Later paints
        // show the prompt, with Yes and No on the soft keys.
        if (splashFrame > 46) {

            try {
                Thread.sleep(50);
                KiteMidlet.gameState = 8;
                this.addCommand(midlet.yesCommand);
                this.addCommand(midlet.noCommand);

            } catch (Exception e) {
            }



        }
        this.repaint();
    }

    private void drawTitle(Graphics g) {
        Font customFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(customFont);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xd03800);
        g.drawString("Press 5", screenWidth >> 1, (screenHeight - customFont.getHeight()) - 12, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x000000);
        g.fillRect(0, this.getHeight() - 13, this.getWidth(), 13);
        int x = (this.getWidth() / 2) - copyrightImage.getWidth() / 2;
        g.drawImage(copyrightImage, x, screenHeight - 13, Graphics.TOP | Graphics.LEFT);




    }

    /**
     * Returns a number from 0 to maxValue - 1. The remainder of nextInt can be negative, and
     * Math.abs folds it back. For maxValue 4, 0 comes up about half as often as each other value.
     */
    private short randomBelow(int maxValue) {
        return (short) Math.abs((short) (random.nextInt() % maxValue));
    }

    /**
     * Menu animation flags set by the arrow keys. The render thread steps each frame counter 0 to
     * 3 and then clears its flag.
     */
    public boolean animUp;
    public boolean animDown;
    public byte animUpFrame;
    public byte animDownFrame;

    /**
     * Draws the menu over the title art with one visible row. The selected item is drawn in red,
     * and no item is drawn while a move is animating.
     */
    private void drawMenu(Graphics g) {
        if (overlayVisible) {
            drawOverlay(g);
            return;
        }
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(font);

        g.drawImage(arrowsImage, getWidth() / 2, (getHeight() / 2) + 108, Graphics.TOP | Graphics.HCENTER);

        // visibleCount is the smaller of the menu's count and the visible limit, so it is 1 for
        // every menu here.
        if (menuItemCount[menuIndex] > visibleItemsMax) {


            visibleCount = visibleItemsMax;
        } else {

            visibleCount = menuItemCount[menuIndex];
        }


        g.setClip(0, 0, getWidth(), getHeight());

        g.setColor(255, 0, 0);
        // The left label is always drawn; the right label only when rightLabelVisible is set.
        g.drawString(leftLabel, 1, screenHeight - font.getHeight() + 2, Graphics.TOP | Graphics.LEFT);

        if (rightLabelVisible) {

            g.drawString(rightLabel, screenWidth - 1, screenHeight - font.getHeight() + 2, Graphics.TOP | Graphics.RIGHT);

        }


        for (int x = 0; x < visibleCount; x++) {
            // items are hidden while the selection animates
            if (!animUp && !animDown) {
                if ((scrollOffset + x) == selectedItem) {



                    g.setColor(255, 0, 0);
                    g.drawString(menuLabels[menuIndex][scrollOffset + x], (getWidth() / 2), ((getHeight() / 2) + 110), Graphics.TOP | Graphics.HCENTER);

                } else {

                    g.setColor(255, 255, 255);
                    g.drawString(menuLabels[menuIndex][scrollOffset + x], getWidth() / 2, (getHeight() / 2) + 110, Graphics.TOP | Graphics.HCENTER);



                }
            }

        }



    }

    /**
     * Draws the game frame in layers: background, clouds, HUD, lives, score, the kite scene for
     * the active phase, the pause or game-over box, and a small orange marker in the bottom-left
     * corner.
     */
    private void drawGame(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        Font customFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        drawLayers(g);

        g.setClip(0, 0, screenWidth, screenHeight);

        g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(hudRightImage, screenWidth - 64, 0, Graphics.TOP | Graphics.LEFT);
        // Life icons go from x 6, 15 pixels apart, each clipped to 14 × 14; one icon per life
        // left.
        short lx = 6; // Start coordinate
        for (int i = 0; i < (lives - crashCount); i++) {
            g.setClip(lx, 3, 14, 14);
            g.drawImage(lifeKiteImage, lx, 3, Graphics.TOP | Graphics.LEFT);
            lx += 15;
        }

        // Score as five digits near the right edge of the HUD.
        drawDigits(g, smallDigitImage, this.score, true, 5, (screenWidth - 44), 3, 7, 10);



        // Steering scene. The string is an arc from the bottom-left corner of the screen to the
        // kite.
        if (!descending && !dropping && !launching) {
            // The arc's box runs from -x to +x and from 2y - screenHeight down to screenHeight, so
            // its centre is (0, y). The 270° to 360° quarter then runs from (0, screenHeight) to
            // the kite at (x, y). Example: at kitePos 0 the box is 196 wide, from -98 to 98.
            short ax = (short) (-kiteXs[kitePos]);
            short ay = (short) (screenHeight - 2 * (screenHeight - kiteYs[kitePos]));
            short Width = (short) (kiteXs[kitePos] * 2);
            short Height = (short) ((screenHeight - kiteYs[kitePos]) * 2);
            short kx = (short) (kiteXs[kitePos] - 8);
            short ky = (short) (kiteYs[kitePos] - 9);

            // Arrow hints around the kite, once the wind has started. The glow sheet marks the
            // live arrow and the normal sheet the others, each shifted so a different 12 × 14 cell
            // falls under its clip.
            if (swaying) {

                if (leftPulses > 0) {
                    g.setClip(kx - 13, ky + 6, 12, 14);
                    g.drawImage(digitGlowImage, kx - 13 - (2 * 6), ky + 6, Graphics.TOP | Graphics.LEFT);
                } else {


                    g.setClip(kx - 13 - 1, ky + 6, 12, 14);
                    g.drawImage(digitNormalImage, kx - 13 - (2 * 6) - 1, ky + 6, Graphics.TOP | Graphics.LEFT);
                }

                if (rightPulses > 0) {
                    g.setClip(kx + 23 + 5 + 1, ky + 6, 12, 14);
                    g.drawImage(digitGlowImage, kx + 23 - (4 * 6) + 6 + 1, ky + 6, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(kx + 23 + 5 + 1, ky + 6, 12, 14);
                    g.drawImage(digitNormalImage, kx + 23 - (4 * 6) + 6 + 1, ky + 6, Graphics.TOP | Graphics.LEFT);
                }

                if (upPulses > 0) {
                    g.setClip(kx + 5 + 2 + 1, ky - 15, 12, 14);
                    g.drawImage(digitGlowImage, kx + 5 + 2 + 1, ky - 15, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(kx + 5 + 2 + 1, ky - 15, 12, 14);
                    g.drawImage(digitNormalImage, kx + 5 + 2 + 1, ky - 15, Graphics.TOP | Graphics.LEFT);
                }

                if (downPulses > 0) {
                    g.setClip(kx + 5 + 2, ky + 25 + 7 + 1, 12, 14);
                    g.drawImage(digitGlowImage, kx + 5 - (3 * 12) + 2, ky + 25 + 7 + 1, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(kx + 5 + 2, ky + 25 + 7 + 1, 12, 14);
                    g.drawImage(digitNormalImage, kx + 5 - (3 * 12) + 2, ky + 25 + 7 + 1, Graphics.TOP | Graphics.LEFT);
                }
            }

            // Before scrolling, the kite is drawn only when windTimer is a multiple of 4, so it
            // blinks while play is held.
            if ((windTimer % 4) == 0 && !scrolling) {
                g.setClip(kx, ky, 28, 32);
                g.drawImage(kiteTurnImage, kx, ky, Graphics.TOP | Graphics.LEFT);
            } else if (scrolling) {
                // the kite image holds three frames side by side
                if ((kitePos >= 0) && (kitePos <= 30)) {
                    g.setClip(kx, ky, 28, 32);
                    g.drawImage(kiteTurnImage, kx, ky, Graphics.TOP | Graphics.LEFT);
                } else if ((kitePos > 30) && (kitePos <= 50)) {
                    g.setClip(kx, ky, 25, 29);
                    g.drawImage(kiteTurnImage, kx - (12 + 11) - 7, ky - 2, Graphics.TOP | Graphics.LEFT);
                } else if ((kitePos > 50) && (kitePos < 75)) {
                    g.setClip(kx, ky, 24, 24);
                    g.drawImage(kiteTurnImage, kx - (21 + 22) - 15, ky - 4, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0x003300);
                // startAngle holds the arc's left x here: two pixels right of the box edge, or one
                // pixel once the box starts left of -127. Less far left, the arc also moves down
                // one pixel.
                short startAngle;
                if (ax > -128) {
                    startAngle = (short) (ax + 2);
                    if (startAngle > -115) {
                        ay += 1;
                    }
                } else {
                    startAngle = (short) (ax + 1);
                }
                g.drawArc(startAngle, ay, Width, Height, 270, 90);
            }
        } else if (descending && !dropping && !launching) {
            drawDescending(g, kitePos);
        } else if (dropping) {

            drawDropping(g);
        } else if (launching) {
            drawLaunching(g, kitePos);


        }

        g.setClip(0, 0, screenWidth, screenHeight);

        // Paused and frozen: a three-line box asking for key 5, sized to " to continue. ".
        if (paused && !rendering && !gameOver) {
            g.setFont(customFont);
            g.setClip(0, 0, screenWidth, screenHeight);
            int strWidth = customFont.stringWidth(" to continue. ");
            int startX = (getWidth() / 2) - (strWidth / 2);
            int startY = (getHeight() / 2) - (((customFont.getHeight() * 3) + 10) / 2);
            g.setColor(140, 221, 249);
            g.fillRoundRect(startX - 3 - 2, startY - 3, strWidth + 6 + 2, (customFont.getHeight() * 3) + 10 + 6, 5, 5);

            g.setColor(0, 0, 0);
            g.drawRoundRect(startX - 3 - 2, startY - 3, strWidth + 6 + 2, (customFont.getHeight() * 3) + 10 + 6, 5, 5);
            String Paused = "Game paused.";
            g.drawString(Paused, ((getWidth() / 2) - (customFont.stringWidth(Paused) / 2)), startY + 2, Graphics.LEFT | Graphics.TOP);

            String Press = "Press 5";
            g.drawString(Press, ((getWidth() / 2) - (customFont.stringWidth(Press) / 2)), startY + 7 + customFont.getHeight(), Graphics.LEFT | Graphics.TOP);

            String to = "to continue.";
            g.drawString(to, ((getWidth() / 2) - (customFont.stringWidth(to) / 2)), startY + 12 + (customFont.getHeight() * 2), Graphics.LEFT | Graphics.TOP);
        } else if (gameOver) {
            if (!gameOverPrompt) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setFont(customFont);
                int startX = (getWidth() / 2) - (customFont.stringWidth("Game over.") / 2);
                int startY = (getHeight() / 2) - (customFont.getHeight() / 2);
                g.setColor(140, 221, 249);
                g.fillRoundRect(startX - 3, startY - 3, customFont.stringWidth("Game over.") + 6, customFont.getHeight() + 6, 5, 5);
                g.setColor(0, 0, 0);
                g.drawRoundRect(startX - 3, startY - 3, customFont.stringWidth("Game over.") + 6, customFont.getHeight() + 6, 5, 5);
                g.drawString("Game over.", startX, startY + 2, Graphics.LEFT | Graphics.TOP);
            } else if (gameOverPrompt) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setFont(customFont);
                int strWidth = customFont.stringWidth(" to continue. ");
                int startX = (getWidth() / 2) - (strWidth / 2);
                int startY = (getHeight() / 2) - (((customFont.getHeight() * 3) + 10) / 2);
                g.setColor(140, 221, 249);
                g.fillRoundRect(startX - 3, startY - 3, strWidth + 6, (customFont.getHeight() * 3) + 10 + 6, 5, 5);

                g.setColor(0, 0, 0);
                g.drawRoundRect(startX - 3, startY - 3, strWidth + 6, (customFont.getHeight() * 3) + 10 + 6, 5, 5);
                String gameOver = "Game over.";
                g.drawString(gameOver, ((getWidth() / 2) - (customFont.stringWidth(gameOver) / 2)), startY + 2, Graphics.LEFT | Graphics.TOP);

                String Press = "Press 5";
                g.drawString(Press, ((getWidth() / 2) - (customFont.stringWidth(Press) / 2)), startY + 7 + customFont.getHeight(), Graphics.LEFT | Graphics.TOP);

                String to = "to continue.";
                g.drawString(to, ((getWidth() / 2) - (customFont.stringWidth(to) / 2)), startY + 12 + (customFont.getHeight() * 2), Graphics.LEFT | Graphics.TOP);
            }
        }

        // A five-row triangle, 9, 7, 5, 3 and 1 pixels wide, drawn last so it sits above
        // everything else.
        g.setColor(0xffa800);
        g.fillRect(1, getHeight() - 6, 9, 1);
        g.fillRect(2, getHeight() - 5, 7, 1);
        g.fillRect(3, getHeight() - 4, 5, 1);
        g.fillRect(4, getHeight() - 3, 3, 1);
        g.fillRect(5, getHeight() - 2, 1, 1);
    }

    /**
     * Draws the launch. The kite sits at the start of the path plus the swing offset for kitepo,
     * 21 pixels right of the start and moved back left by pullLevel. Its string runs to the
     * bottom-left corner.
     */
    private void drawLaunching(Graphics g, short kitepo) {

        // Example: with kitepo 0 and pullLevel 0, x is 98 + 1 + 21 = 120, so the arc box runs from
        // -120 to 120.
        short ax = (short) (-(kiteXs[0] + swingXTable[kitepo] + 21 - pullLevel));
        short ay = (short) (screenHeight - 2 * (screenHeight - (kiteYs[0] + swingYTable[kitepo])));
        short Width = (short) ((kiteXs[0] + swingXTable[kitepo] + 21 - pullLevel) * 2);
        short Height = (short) ((screenHeight - (kiteYs[0] + swingYTable[kitepo])) * 2);
        short kx = (short) (kiteXs[0] + swingXTable[kitepo] + 21 - pullLevel - 8);
        short ky = (short) (kiteYs[0] + swingYTable[kitepo] - 9);

        g.setClip(kx, ky, 28, 32);
        g.drawImage(kiteTurnImage, kx, ky, Graphics.TOP | Graphics.LEFT);

        g.setColor(0x003300);
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawArc((short) (ax + 2), ay, Width, Height, 270, 90);

        // While pullTimer counts down, the bar and its arrows blink on even non-zero values.
        if ((pullTimer % 2) == 0 && pullTimer != 0) {
            g.drawRect(screenWidth / 2 - 4 - 30, (kiteYs[0] - 5) + 20, 8, barMax);

            g.fillRect(screenWidth / 2 - 4 - 30, (kiteYs[0] - 5) + barMax - barLength + 20, 8, barLength);

            g.setClip(screenWidth / 2 - 4 - 13 - 30, kiteYs[0] + 5 + 20, 12, 14);
            g.drawImage(digitNormalImage, screenWidth / 2 - 4 - 13 - (2 * 6) - 30, kiteYs[0] + 5 + 20, Graphics.TOP | Graphics.LEFT);

            g.setClip(screenWidth / 2 + 4 + 2 - 30, kiteYs[0] + 5 + 20, 12, 14);
            g.drawImage(digitNormalImage, screenWidth / 2 + 4 + 2 - (4 * 6) - 30, kiteYs[0] + 5 + 20, Graphics.TOP | Graphics.LEFT);

        }

        // In the final blink the four arrows around the kite show on even pulseTimer values.
        if (pullDone && (pulseTimer % 2) == 0) {


            g.setClip(kx - 13, ky + 6, 12, 14);
            g.drawImage(digitNormalImage, kx - 13 - (2 * 6), ky + 6, Graphics.TOP | Graphics.LEFT);

            g.setClip(kx + 23 + 5 + 1, ky + 6, 12, 14);
            g.drawImage(digitNormalImage, kx + 23 - (4 * 6) + 5 + 1, ky + 6, Graphics.TOP | Graphics.LEFT);

            g.setClip(kx + 5, ky - 15, 12, 14);
            g.drawImage(digitNormalImage, kx + 5, ky - 15, Graphics.TOP | Graphics.LEFT);

            g.setClip(kx + 5 + 2, ky + 25 + 7 + 1, 12, 14);
            g.drawImage(digitNormalImage, kx + 5 - (3 * 12) + 2, ky + 25 + 7 + 1, Graphics.TOP | Graphics.LEFT);
        }


    }

    /**
     * Draws the meeting of the kites. The player's kite is moved fallFrame pixels right, four
     * arrows fly outward, and the opponent's kite comes in with its string to the bottom-right
     * corner. After the meeting the bar blinks and then holds.
     */
    private void drawDescending(Graphics g, short kitepo) {

        short ax = (short) (-(kiteXs[kitepo] + fallFrame));
        short ay = (short) (screenHeight - 2 * (screenHeight - kiteYs[kitepo]));
        short Width = (short) ((kiteXs[kitepo] + fallFrame) * 2);
        short Height = (short) ((screenHeight - kiteYs[kitepo]) * 2);

        short kx = (short) (kiteXs[kitepo] + fallFrame - 8);
        short ky = (short) (kiteYs[kitepo] - 9);
        // This counter is advanced here in paint, not in updateGame, so the arrows fly at the
        // repaint rate, 5 pixels per paint.
        impactOffset += 3 + 2;
        short lBoostX, rBoostX, lBoostY, rBoostY;

        lBoostX = (short) (kx - 8 - impactOffset);
        rBoostX = (short) (kx + 17 + 1 + impactOffset);
        lBoostY = (short) (ky - 8 - impactOffset);
        rBoostY = (short) (ky + 18 + 1 + impactOffset);



        // Each arrow is drawn only while its position is still inside the screen edge it moves
        // toward.
        if (lBoostX >= 0) {
            g.setClip(lBoostX, ky + 6, 12, 14);
            g.drawImage(digitNormalImage, lBoostX - (2 * 6), ky + 6, Graphics.TOP | Graphics.LEFT);
        }
        if (rBoostX <= screenWidth) {
            g.setClip(rBoostX, ky + 6, 12, 14);
            g.drawImage(digitNormalImage, rBoostX - (2 * 12), ky + 6, Graphics.TOP | Graphics.LEFT);
        }
        if (lBoostY >= 0) {
            g.setClip(kx + 6, lBoostY, 12, 14);
            g.drawImage(digitNormalImage, kx + 6, lBoostY, Graphics.TOP | Graphics.LEFT);
        }
        if (rBoostY <= screenHeight) {
            g.setClip(kx + 6, rBoostY, 12, 14);
            g.drawImage(digitNormalImage, kx + 6 - (3 * 12), rBoostY, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(kx, ky, 28, 32);
        g.drawImage(kiteTurnImage, kx, ky, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, getWidth(), getHeight());

        ax += 2;
        g.setColor(0x003300);
        g.drawArc(ax, ay, Width, Height, 270, 90);

        // The opponent's arc box is centred on the right edge of the screen at the kite's height.
        // The 180° to 270° quarter runs from the kite down to the bottom-right corner.
        short opx = opponentXs[opponentPos];
        short opy = (short) (screenHeight - 2 * (screenHeight - opponentYs[opponentPos]));
        short opWidth = (short) (((screenWidth - opponentXs[opponentPos])) * 2);
        short opHeight = (short) (((screenHeight - opponentYs[opponentPos])) * 2);

        short opkx = (short) (opponentXs[opponentPos] - 8);
        short opky = (short) (opponentYs[opponentPos] - 9);

        g.setClip(opkx, opky, 28, 32);

        try {
            // Loads the opponent image here if it is missing, so this scene can still draw it.
            if (opponentKiteTurnImage == null) {
                this.opponentKiteTurnImage = Image.createImage("/Kite" + kiteTypeB + "Turn.png");
            }

            g.drawImage(opponentKiteTurnImage, opkx, opky, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
            System.out.println("Can not draw Image kite2   " + ex);
        }


        g.setColor(0x003300);
        g.setClip(0, 0, getWidth(), getHeight());

        g.drawArc((short) (opx + 2), opy, opWidth, opHeight, 180, 90);

        // After the meeting the bar blinks on even blinkCount values; once the count reaches 0 the
        // arrows under the bar appear.
        if (crashed) {

            if ((blinkCount % 2) == 0) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.drawRect(screenWidth / 2 - 4 - 30, (kiteYs[0] - 5) + 20, 8, barMax);
                g.fillRect(screenWidth / 2 - 4 - 30, (kiteYs[0] - 5) + barMax - barLength + 20, 8, barLength);
            }
        }
        if (blinkCount == 0) {

            g.setClip(screenWidth / 2 - 4 - 13 - 30, kiteYs[0] + 5 + 20, 12, 14);
            g.drawImage(digitNormalImage, screenWidth / 2 - 4 - 13 - (2 * 6) - 30, kiteYs[0] + 5 + 20, Graphics.TOP | Graphics.LEFT);

            g.setClip(screenWidth / 2 + 4 + 2 - 30, kiteYs[0] + 5 + 20, 12, 14);
            g.drawImage(digitNormalImage, screenWidth / 2 + 4 + 2 - (4 * 6) - 30, kiteYs[0] + 5 + 20, Graphics.TOP | Graphics.LEFT);


        }

    }


    /**
     * Draws the bar phase. Each kite is drawn either swinging through the swing loop or, for the
     * side that lost, falling through seven frames with its string image. Then the bar and its two
     * arrows are drawn.
     */
    private void drawDropping(Graphics g) {

        // Per-frame offsets for the falling animation, indexed by stringFrame 0 to 6.
        short[] stringXOffset = {-13, -22, -25, -29, -30, -31, -33};
        short[] stringYOffset = {1, 10, 19, 32, 47, 61, 69};

        // Failed hit: the player's kite falls. Frames 0 to 2 use full-size cells and later frames
        // smaller ones, each shifted under its clip.
        if (hitDone && hitFailure) {
            if (redrawFlag) {
                short kx = (short) (kiteXs[0] + 21 - 8);
                short ky = (short) (kiteYs[0] + stringYOffset[stringFrame] - 9);
                switch (stringFrame) {
                    case 0:
                        kx = (short) (kx - (22 + stringXOffset[stringFrame]));
                        g.setClip(kx, ky, 28, 32);
                        g.drawImage(kiteTurnImage, kx, ky, Graphics.TOP | Graphics.LEFT);

                        g.setClip(kx + 11 - 53 - 17, ky + 11, 70, 94);

                        g.drawImage(string1Image, kx + 11 - 53 - 10 - 3, (ky + 11) - 1, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 1:
                        kx = (short) (kx - (22 + stringXOffset[stringFrame]));
                        g.setClip(kx, ky, 28, 32);
                        g.drawImage(kiteFlatImage, kx, ky, Graphics.TOP | Graphics.LEFT);
                        g.setClip(kx + 11 - 53 - 17, ky + 11, 70, 94);

                        g.drawImage(string1Image, kx + 11 - 53 - 10 - 3, ky + 11 - 1, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 2:
                        kx = (short) (kx - (22 + stringXOffset[stringFrame]));
                        g.setClip(kx, ky, 28, 32);
                        g.drawImage(kiteFlatImage, kx, ky, Graphics.TOP | Graphics.LEFT);
                        g.setClip(kx + 11 - 53 - 17, ky + 11, 70, 94);

                        g.drawImage(string1Image, kx + 11 - 53 - 10 - 3, ky + 11 - 1, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 3:
                        kx = (short) (kx - (12 + 9 + stringXOffset[stringFrame]));
                        g.setClip(kx, ky + 30, 27, 29);
                        g.drawImage(kiteFlatImage, kx - 23 - 7, ky - 1 + 30, Graphics.TOP | Graphics.LEFT);
                        g.setClip(kx + 11 - 34 - 11, ky + 11 + 30, 45, 75);

                        g.drawImage(string1Image, kx + 11 - 34 - 10 - 3, ky + 11 - 73 - 20 + 30, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 4:
                        kx = (short) (kx - (12 + 9 + stringXOffset[stringFrame]));
                        g.setClip(kx, ky + 30, 27, 29);
                        g.drawImage(kiteFlatImage, kx - 23 - 7, ky - 1 + 30, Graphics.TOP | Graphics.LEFT);
                        g.setClip(kx + 11 - 31 - 9, ky + 11 + 30, 40, 56);

                        g.drawImage(string1Image, kx + 11 - 31 - 44 - 13, ky + 11 - 78 - 23 + 30, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 5:
                        kx = (short) (kx - (9 + 4 + stringXOffset[stringFrame]));
                        g.setClip(kx, ky + 30, 17, 20);
                        g.drawImage(kiteFlatImage, kx - 45 - 13, ky - 5 + 30, Graphics.TOP | Graphics.LEFT);

                        g.setClip(kx + 6 - 25 - 7, ky + 11 + 30, 32, 36);

                        g.drawImage(string1Image, kx + 6 - 76 - 25 - 33, (ky + 11) - 64 - 19 + 30, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 6:
                        kx = (short) (kx - (9 + 4 + stringXOffset[stringFrame]));
                        g.setClip(kx, ky + 30, 17, 20);
                        g.drawImage(kiteFlatImage, kx - 45 - 13, ky - 5 + 30, Graphics.TOP | Graphics.LEFT);

                        g.setClip(kx + 6 - 25 - 7, ky + 11 + 30, 32, 36);

                        g.drawImage(string1Image, kx + 6 - 77 - 25 - 32, (ky + 11) - 64 - 19 + 30, Graphics.TOP | Graphics.LEFT);

                        break;

                }
            }
            // After the last frame the flag is cleared, so later frames draw no falling kite.
            if (stringFrame == 6) {
                redrawFlag = false;

            }

        } else {
            // No failure: the player's kite swings on the loop from 21 pixels right of the path
            // start, with its string to the bottom-left corner.
            short ax = (short) (-(kiteXs[0] + swingXTable[ropeFrame] + 21));
            short ay = (short) (screenHeight - 2 * (screenHeight - (kiteYs[0] + swingYTable[ropeFrame])));
            short Width = (short) ((kiteXs[0] + swingXTable[ropeFrame] + 21) * 2);
            short Height = (short) ((screenHeight - (kiteYs[0] + swingYTable[ropeFrame])) * 2);

            short kx = (short) (kiteXs[0] + swingXTable[ropeFrame] + 21 - 8);
            short ky = (short) (kiteYs[0] + swingYTable[ropeFrame] - 9);
            g.setClip(kx, ky, 28, 32);
            g.drawImage(kiteTurnImage, kx, ky, Graphics.TOP | Graphics.LEFT);

            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0x003300);

            g.drawArc((short) (ax + 2), ay, Width, Height, 270, 90);
        }
        // Successful hit: the opponent's kite falls from its meeting point with the same frame
        // offsets. Its string image follows on a separate clip.
        if (hitDone && hitSuccess) {
            if (redrawFlag) {
                short kx = (short) (opponentXs[74] + stringXOffset[stringFrame] - 8);
                short ky = (short) (opponentYs[74] + stringYOffset[stringFrame] - 9);
                switch (stringFrame) {
                    case 0:
                        g.setClip(kx, ky, 28, 32);
                        g.drawImage(opponentKiteTurnImage, kx, ky, Graphics.TOP | Graphics.LEFT);

                        break;

                    case 1:
                        g.setClip(kx, ky, 28, 32);
                        g.drawImage(opponentKiteFlatImage, kx, ky, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 2:
                        g.setClip(kx, ky, 28, 32);
                        g.drawImage(opponentKiteFlatImage, kx, ky, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 3:
                        g.setClip(kx, ky + 30, 27, 29);
                        g.drawImage(opponentKiteFlatImage, kx - (12 + 11) - 7, ky - 2 + 30, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 4:
                        g.setClip(kx, ky + 30, 27, 29);
                        g.drawImage(opponentKiteFlatImage, kx - (12 + 11) - 7, ky - 2 + 30, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 5:
                        g.setClip(kx, ky + 30, 17, 20);
                        g.drawImage(opponentKiteFlatImage, kx - (9 + 4 + 32) - 13, ky - 5 + 30, Graphics.TOP | Graphics.LEFT);

                        break;
                    case 6:
                        g.setClip(kx, ky + 30, 17, 20);
                        g.drawImage(opponentKiteFlatImage, kx - (9 + 4 + 32) - 13, ky - 5 + 30, Graphics.TOP | Graphics.LEFT);

                        break;


                }
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0, 0, 0);
                switch (stringFrame) {
                    case 0:
                        g.setClip(kx + 11, ky + 11, 60 + 8, 90 + 3);
                        g.drawImage(string2Image, (kx + 11) - 10 - 3, (ky + 11) - 1 - 1, Graphics.TOP | Graphics.LEFT);


                        break;

                    case 1:
                        g.setClip(kx + 11, ky + 11, 60 + 8, 90 + 3);
                        g.drawImage(string2Image, kx + 11 - 10, ky + 11 - 1, Graphics.TOP | Graphics.LEFT);


                        break;
                    case 2:
                        g.setClip(kx + 11, ky + 11, 40 + 8, 80 + 3);
                        g.drawImage(string2Image, (kx - 60 - 4) + 11 - 19, ky + 11, Graphics.TOP | Graphics.LEFT);


                        break;
                    case 3:
                        g.setClip(kx + 11, ky + 11 + 30, 40 + 3, 70 + 5);
                        g.drawImage(string2Image, kx - 10 + 11 - 2, ky - 73 + 11 - 21 + 30, Graphics.TOP | Graphics.LEFT);


                        break;
                    case 4:
                        g.setClip(kx + 11, ky + 1 + 1 + 30, 40 + 0, 50 + 6);
                        g.drawImage(string2Image, kx - 40 - 4 + 11 - 13, ky - 78 + 11 - 23 + 30, Graphics.TOP | Graphics.LEFT);
                        break;

                    case 5:
                        g.setClip(kx + 6, ky + 11 + 30, 17 + 7, 10 + 11);
                        g.drawImage(string2Image, kx - 72 - 4 + 6 - 24, 11 + ky - 64 - 55 + 30, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 6:
                        g.setClip(kx + 6, ky + 11 + 30, 25 + 7, 25 + 11);
                        g.drawImage(string2Image, kx - 73 - 4 + 6 - 22, 11 + ky - 92 + 9 + 30, Graphics.TOP | Graphics.LEFT);
                        break;


                }

            }
            if (stringFrame == 6) {
                redrawFlag = false;

            }

        } else {
            // No success: the opponent swings mirrored, with the loop's x offset subtracted, and
            // its string goes to the bottom-right corner.
            short ax = (short) (opponentXs[74] - swingXTable[ropeFrame]);
            short ay = (short) (screenHeight - 2 * (screenHeight - (opponentYs[74] + swingYTable[ropeFrame])));
            short Width = (short) ((screenWidth - (opponentXs[74] - swingXTable[ropeFrame])) * 2);
            short Height = (short) ((screenHeight - (opponentYs[74] + swingYTable[ropeFrame])) * 2);

            short kx = (short) (opponentXs[74] - swingXTable[ropeFrame] - 8);
            short ky = (short) (opponentYs[74] + swingYTable[ropeFrame] - 9);

            g.setClip(kx, ky, 28, 32);
            g.drawImage(opponentKiteTurnImage, kx, ky, Graphics.TOP | Graphics.LEFT);

            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0x003300);

            g.drawArc((short) (ax + 2), ay, Width, Height, 180, 90);
        }

        g.setClip(0, 0, getWidth(), getHeight());
        // The outline is barMax high and the fill grows from its bottom. Example: barLength 12 of
        // 35 starts the fill 23 pixels below the top.
        g.drawRect(screenWidth / 2 - 4 - 30, (kiteYs[0] - 5) + 20, 8, barMax);
        g.fillRect(screenWidth / 2 - 4 - 30, (kiteYs[0] - 5) + barMax - barLength + 20, 8, barLength);
        // The arrow under the bar glows while its side has power.
        if (leftPower > 0) {
            g.setClip(screenWidth / 2 - 4 - 13 - 30, kiteYs[0] + 5 + 20, 12, 14);
            g.drawImage(digitGlowImage, screenWidth / 2 - 4 - 13 - (2 * 6) - 30, kiteYs[0] + 5 + 20, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(screenWidth / 2 - 4 - 13 - 30, kiteYs[0] + 5 + 20, 12, 14);
            g.drawImage(digitNormalImage, screenWidth / 2 - 4 - 13 - (2 * 6) - 30, kiteYs[0] + 5 + 20, Graphics.TOP | Graphics.LEFT);
        }

        if (rightPower > 0) {
            g.setClip(screenWidth / 2 + 4 + 2 - 30, kiteYs[0] + 5 + 20, 12, 14);
            g.drawImage(digitGlowImage, screenWidth / 2 + 4 + 2 - (4 * 6) - 30, kiteYs[0] + 5 + 20, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(screenWidth / 2 + 4 + 2 - 30, kiteYs[0] + 5 + 20, 12, 14);
            g.drawImage(digitNormalImage, screenWidth / 2 + 4 + 2 - (4 * 6) - 30, kiteYs[0] + 5 + 20, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Pulls the kite back three steps, not past 0, and counts one point. Each correct press in
     * steering goes through here.
     */
    private void pullKiteLeft() {
        if ((kitePos - 3) > 0) {
            kitePos -= 3;
        } else {
            kitePos = 0;
        }
        score++;
    }

    /**
     * Pushes the kite one step toward 74. At 74 a life is lost, and if lives remain the round
     * restarts frozen for 20 ticks from position 0.
     */
    private void pushKiteRight() {
        if (kitePos < 74) {
            kitePos++;
        } else {
            kitePos = 74;
        }
        // the kite reached the edge: a life is lost
        if (kitePos == 74 && !gameOver) {
            // On the last life nothing else is reset. The next tick's check sees no lives left and
            // ends the game.
            crashCount++;
            if ((lives - crashCount) != 0) {
                kitePos = 0;
                // Freezes play and clears the arrows, so steering restarts with a fresh arrow
                // after 20 ticks; checkpoint keeps the round's target counted from here.
                windTimer = 20;
                swaying = false;
                scrolling = false;
                redrawFlag = true;
                leftPulses = 0;
                rightPulses = 0;
                upPulses = 0;
                downPulses = 0;
                hitSuccess = false;
                hitFailure = false;
                lastAction = 0;
                currentAction = 0;
                checkpoint = score;
            }
        }
    }

    /**
     * Handles a key press in two steps: first by game action, for paging and menu moves, then by
     * raw key code, for the soft keys and the number keys. A press can act in both. The label
     * checks use ==, so they match only the same String object as the literal.
     */
    public final void keyPressed(int keyCode) {

        final short key = (short) getGameAction(keyCode);


        // key 5 resumes a paused game
        if (!rendering && KiteMidlet.gameState == 4) {

            // Key 5 resumes a frozen game that is not over and restarts the in-game music if sound
            // is on. It then returns, so the key has no other effect.
            if (keyCode == Canvas.KEY_NUM5) {
                if (!gameOver) {

                    rendering = true;
                    paused = false;

                    try {
                        if (midlet.soundEnabled) {
                            if (!midlet.soundMuted) {
                                midlet.stop_Sound();
                            }
                            midlet.playSound(KiteMidlet.SND_IN_GAME);
                        }
                    } catch (Exception e) {
                    }
                    return;


                }
            }
        }

        switch (key) {
            case Canvas.UP:

                if ((KiteMidlet.gameState == 6) || (KiteMidlet.gameState == 7)) {

                    midlet.text.turnPage(getGameAction(keyCode));
                }
                if (KiteMidlet.gameState == 5) {
                    if (highScoreScroll > 0) {
                        highScoreScroll--;
                    }
                }
                break;
            case Canvas.LEFT:

                // Moves the menu selection back by one, wrapping from the first item to the last.
                // scrollOffset follows so the single visible row shows the selection.
                if (KiteMidlet.gameState == 3) {



                    if (menuIndex != 1) {
                        animUp = true;
                        zeroIndex = 0;

                        if (selectedItem > zeroIndex) {

                            --selectedItem;
                            if (scrollOffset > selectedItem) {

                                scrollOffset = selectedItem;
                            }
                        } else {

                            selectedItem = (byte) (menuLabels[menuIndex].length - 1);
                            // With one visible row this sets scrollOffset equal to selectedItem.
                            // Example: 5 - 1 + 1 = 5.
                            scrollOffset = (byte) ((selectedItem - visibleCount) + 1);
                        }



                        // Only menus with a count other than 1 show the brief overlay after a
                        // move.
                        if (menuItemCount[menuIndex] != 1) {

                            startOverlay();
                        }
                    }
                } else if (KiteMidlet.gameState == 5 && scrollPosition > 0) {

                    scrollPosition--;
                }
                repaint();
                break;
            case Canvas.RIGHT:

                if (KiteMidlet.gameState == 3) {


                    if (menuIndex != 1) {
                        animDown = true;

                        // Moves forward by one, wrapping from the last item to the first.
                        if (selectedItem < (menuLabels[menuIndex].length - 1)) {

                            ++selectedItem;
                            if ((selectedItem - scrollOffset) >= visibleCount) {

                                ++scrollOffset;
                            }
                        } else {
                            selectedItem = 0;
                            scrollOffset = selectedItem;
                        }
                        if (menuItemCount[menuIndex] != 1) {

                            startOverlay();
                        }




                    }

                } else if (KiteMidlet.gameState == 5 && scrollPosition < 3) {

                    scrollPosition++;
                }
                repaint();
                break;

            case Canvas.DOWN:

                if ((KiteMidlet.gameState == 6) || (KiteMidlet.gameState == 7)) {

                    midlet.text.turnPage(getGameAction(keyCode));
                }
                if (KiteMidlet.gameState == 5) {
                    // Caps highScoreRows at 5, so scrolling can go at most to 5 - highScoreRows.
                    if (5 < highScoreRows) {
                        highScoreRows = 5;
                    }
                    if (highScoreScroll < (5 - highScoreRows)) {
                        highScoreScroll++;
                    }
                }

                break;
            default:
                break;
        }


        switch (keyCode) {

            case -7: // right soft key
                if (KiteMidlet.gameState == 3) {
                    // Return goes back to the game. If it was paused rendering stays off, so the
                    // pause box shows until key 5.
                    if (rightLabel == "Return") {
                        try {
                            if (!midlet.soundMuted) {
                                midlet.stop_Sound();
                            }
                        } catch (Exception e) {
                        }
                        if (paused && !gameOver) {
                            rendering = false;
                        }
                        KiteMidlet.gameState = 4;
                        removeCommand(midlet.selectCommand);
                        removeCommand(midlet.returnCommand);
                        addCommand(midlet.menuCommand);
                        repaint();
                        return;
                    }
                    // Back leaves the sound settings for the main menu at the saved item. Return
                    // is offered again when a game can be resumed.
                    if (rightLabel == "Back") {
                        menuIndex = 0;
                        selectedItem = menuSavedSelection[menuIndex];
                        scrollOffset = selectedItem;
                        removeCommand(midlet.backCommand);
                        if ((!gameOver && paused) || (gameOver && gameOverPrompt && paused)) {
                            addCommand(midlet.returnCommand);
                            rightLabelVisible = true;
                            return;
                        }
                    }
                    break;
                }
                if (KiteMidlet.gameState == 8) {
                    if (rightLabel == "No") {
                        removeCommand(midlet.yesCommand);
                        removeCommand(midlet.noCommand);
                        KiteMidlet.gameState = 2;
                        midlet.soundEnabled = false;
                        // Choosing No turns sound off and makes the sound settings open on "Sound:
                        // Off".
                        menuSelection[1] = 1;
                        repaint();
                        return;
                    }
                    break;
                }
                if (KiteMidlet.gameState == 5) {
                    if (rightLabel == "Back") {
                        KiteMidlet.gameState = 3;
                        menuIndex = 0;
                        selectedItem = menuSavedSelection[menuIndex];
                        // Returning from high scores keeps the High Scores item (index 4)
                        // selected; any other saved item falls back to the first.
                        if (selectedItem != 4) {
                            selectedItem = 0;
                        }
                        scrollOffset = selectedItem;
                        removeCommand(midlet.blankCommand);
                        removeCommand(midlet.backCommand);
                        addCommand(midlet.selectCommand);
                        if ((!gameOver && paused) || (gameOver && gameOverPrompt && paused)) {
                            addCommand(midlet.returnCommand);
                            return;
                        }
                    }
                    break;
                }
                if (KiteMidlet.gameState == 6) {
                    if (rightLabel == "Back") {
                        removeCommand(midlet.blankCommand);
                        removeCommand(midlet.backCommand);
                        KiteMidlet.gameState = 3;
                        addCommand(midlet.selectCommand);
                        menuIndex = 0;
                        selectedItem = menuSavedSelection[menuIndex];
                        if ((!gameOver && paused) || (gameOver && gameOverPrompt && paused)) {
                            addCommand(midlet.returnCommand);
                            return;
                        }
                    }
                    break;
                }
                if (KiteMidlet.gameState == 7) {
                    if (rightLabel == "Back") {
                        removeCommand(midlet.blankCommand);
                        removeCommand(midlet.backCommand);
                        KiteMidlet.gameState = 3;
                        menuIndex = 0;
                        addCommand(midlet.selectCommand);
                        selectedItem = menuSavedSelection[menuIndex];
                        if ((!gameOver && paused) || (gameOver && gameOverPrompt && paused)) {
                            addCommand(midlet.returnCommand);
                            return;
                        }
                    }
                    break;
                }
                // No on the exit prompt goes back to the main menu. Return is offered first when a
                // game can be resumed.
                if (KiteMidlet.gameState == 9 && rightLabel == "No") {
                    removeCommand(midlet.yesCommand);
                    removeCommand(midlet.noCommand);
                    KiteMidlet.gameState = 3;
                    menuIndex = 0;
                    selectedItem = menuSavedSelection[menuIndex];
                    scrollOffset = selectedItem;
                    if ((!gameOver && paused) || (gameOver && gameOverPrompt && paused)) {
                        addCommand(midlet.returnCommand);
                    }
                    addCommand(midlet.selectCommand);
                    return;
                }
                break;
            case -6: // left soft key
                if (KiteMidlet.gameState == 3) {
                    // Select runs the highlighted menu item.
                    if (leftLabel == "Select") {
                        activateMenuItem();
                        return;
                    }
                    if (leftLabel == "Yes") {
                        return;
                    }
                    break;
                }
                // Menu pauses play and opens the menu. The game counts as paused only if it can
                // still be resumed, and rendering is switched on so the menu animates.
                if (KiteMidlet.gameState == 4) {
                    if (leftLabel == "Menu") {
                        removeCommand(midlet.menuCommand);
                        if (!rendering) {
                            rendering = true;
                        }
                        try {
                            if (midlet.soundEnabled) {
                                if (!midlet.soundMuted) {
                                    midlet.stop_Sound();
                                }
                                midlet.playSound(KiteMidlet.SND_MENU);
                            }
                        } catch (Exception e) {
                        }
                        addCommand(midlet.selectCommand);
                        if (!gameOver || (gameOver && gameOverPrompt)) {
                            paused = true;
                            addCommand(midlet.returnCommand);
                            rightLabelVisible = true;
                        }
                        KiteMidlet.gameState = 3;
                        menuIndex = 0;
                        selectedItem = menuSelection[menuIndex];
                        scrollOffset = selectedItem;
                        return;
                    }
                    break;
                }
                // Yes turns sound on, makes the sound settings open on "Sound: On", and starts the
                // menu music.
                if (KiteMidlet.gameState == 8) {
                    if (leftLabel == "Yes") {
                        removeCommand(midlet.yesCommand);
                        removeCommand(midlet.noCommand);
                        KiteMidlet.gameState = 2;
                        midlet.soundEnabled = true;
                        menuSelection[1] = 0;
                        try {
                            if (midlet.soundEnabled) {
                                midlet.stop_Sound();
                                midlet.playSound(KiteMidlet.SND_MENU);
                            }
                        } catch (Exception e) {
                        }
                        repaint();
                        return;
                    }
                    break;
                }
                if (KiteMidlet.gameState == 9 && leftLabel == "Yes") {
                    midlet.destroyApp(false);
                    return;
                }
                break;

            case Canvas.KEY_NUM1:
                return;
            case Canvas.KEY_NUM2:
                if (KiteMidlet.gameState == 5) {
                    if (highScoreScroll > 0) {
                        highScoreScroll--;
                        return;
                    }
                    break;
                }
                // Key 2 holds up only while steering; the other held flags are cleared so one key
                // counts at a time.
                if (KiteMidlet.gameState == 4 && !descending && !dropping) {
                    leftHeld = false;
                    rightHeld = false;
                    downHeld = false;
                    upHeld = true;
                    return;
                }
                break;
            case Canvas.KEY_NUM3:
                return;
            case Canvas.KEY_NUM4:
                if (KiteMidlet.gameState == 5) {
                    if (scrollPosition > 0) {
                        scrollPosition--;
                        return;
                    }
                    break;
                }
                // Key 4 holds left while steering or in the bar phase. It is ignored while
                // descending or launching.
                if (KiteMidlet.gameState == 4 && (dropping || (!descending && !dropping))) {
                    rightHeld = false;
                    downHeld = false;
                    upHeld = false;
                    leftHeld = true;
                    if (dropping) {
                        // while dropping only a lit arrow counts
                        if (leftPower > 0) {
                            leftHeld = true;
                            return;
                        }
                        leftHeld = false;
                        return;
                    }
                }
                break;

            case Canvas.KEY_NUM5:
                // From the title, key 5 opens the main menu and loads the game's HUD and cloud
                // images.
                if (KiteMidlet.gameState == 2) {
                    KiteMidlet.gameState = 3;
                    loadImages((byte) 3);
                    addCommand(midlet.selectCommand);
                    return;
                }
                // With a high-score prompt, key 5 hands the score to the score form shown by the
                // midlet.
                if (KiteMidlet.gameState == 4 && gameOver && gameOverPrompt) {

                    try {
                        if (!midlet.soundMuted) {
                            midlet.stop_Sound();
                        }
                    } catch (Exception e) {
                    }
                    paused = false;
                    gameOverPrompt = false;
                    this.removeCommand(midlet.menuCommand);
                    midlet.scoreForm.addCommand(midlet.submitCommand);
                    midlet.scoreForm.addCommand(midlet.cancelCommand);
                    String scoreText = " Score: " + score;
                    midlet.scoreItem.setText(scoreText);
                    midlet.display.setCurrent(midlet.scoreForm);
                    return;
                }
                break;
            case Canvas.KEY_NUM6:
                if (KiteMidlet.gameState == 5) {
                    if (scrollPosition < 3) {
                        scrollPosition++;
                        return;
                    }
                    break;
                }
                // Key 6 mirrors key 4 for the right side, with the same check on the lit arrow
                // during the bar phase.
                if (KiteMidlet.gameState == 4 && (dropping || (!descending && !dropping))) {
                    leftHeld = false;
                    downHeld = false;
                    upHeld = false;
                    rightHeld = true;
                    if (dropping) {
                        if (rightPower > 0) {
                            rightHeld = true;
                            return;
                        }
                        rightHeld = false;
                        return;
                    }
                }
                break;
            case Canvas.KEY_NUM7:
                return;
            case Canvas.KEY_NUM8:
                if (KiteMidlet.gameState == 5) {
                    if (5 < highScoreRows) {
                        highScoreRows = 5;
                    }
                    if (highScoreScroll < (5 - highScoreRows)) {
                        highScoreScroll++;
                        return;
                    }
                    break;
                }
                // Key 8 holds down only while steering.
                if (KiteMidlet.gameState == 4 && !descending && !dropping) {
                    leftHeld = false;
                    rightHeld = false;
                    upHeld = false;
                    downHeld = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releasing 2, 8, 4 or 6 during play clears its held flag, so a matching arrow no longer
     * counts.
     */
    public final void keyReleased(final int i) {

        if (i == Canvas.KEY_NUM2) {

            if (KiteMidlet.gameState == 4) {
                upHeld = false;
            }

        } else if (i == Canvas.KEY_NUM8) {

            if (KiteMidlet.gameState == 4) {
                downHeld = false;
            }

        } else if (i == Canvas.KEY_NUM4) {

            if (KiteMidlet.gameState == 4) {
                leftHeld = false;
            }

        } else if (i == Canvas.KEY_NUM6) {

            if (KiteMidlet.gameState == 4) {
                rightHeld = false;
            }

        }
    }

    /**
     * Runs the action id of the highlighted item in the current menu. It changes state, swaps the
     * soft key commands, and saves the selection so Back can restore it.
     */
    private void activateMenuItem() {

        // menuActions maps the selected item to an action id; the main menu's ids are 0 to 5.
        byte action = menuActions[menuIndex][selectedItem];
        switch (action) {
            case 0: // new game

                this.removeCommand(midlet.selectCommand);

                this.removeCommand(midlet.returnCommand);
                menuSavedSelection[menuIndex] = selectedItem;
                kiteTypeA = 0;
                kiteTypeB = 0;

                try {
                    if (midlet.soundEnabled) {
                        if (!midlet.soundMuted) {
                            midlet.stop_Sound();

                        }

                    }
                } catch (Exception e) {
                }
                // Picks the player's kite from 1 to 3 and retries the opponent's until they
                // differ, so the two kite images never match.
                kiteTypeA = (byte) (randomBelow(3) + 1);

                do {

                    kiteTypeB = (byte) (randomBelow(3) + 1);
                } while ((kiteTypeB == kiteTypeA));


                // The state changes before the images load and before resetGame. Play starts from
                // a full reset with sound and the Menu command.
                KiteMidlet.gameState = 4;

                loadImages((byte) 4);
                resetGame();

                rendering = true;
                paused = false;

                try {
                    if (midlet.soundEnabled) {
                        midlet.playSound(KiteMidlet.SND_IN_GAME);
                    }
                } catch (Exception e) {
                }
                this.addCommand(midlet.menuCommand);

                repaint();
                break;

            case 1: // about
            case 2: // instructions

                this.removeCommand(midlet.selectCommand);

                this.removeCommand(midlet.returnCommand);
                menuSavedSelection[menuIndex] = selectedItem;
                Font customFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                int instructType = 0;
                // Instructions use helpTexts[0] and About uses helpTexts[1]. Both are laid out one
                // pixel narrower and 17 pixels shorter than the screen, leaving room for the soft
                // key row.
                if (action == 2) {
                    instructType = 0;
                    midlet.text.layout(helpTexts[instructType], customFont, this.screenWidth - 1, this.screenHeight - 17, 5, "Instructions", true);

                    KiteMidlet.gameState = 7;

                } else {
                    instructType = 1;
                    midlet.text.layout(helpTexts[instructType], customFont, this.screenWidth - 1, this.screenHeight - 17, 5, "About", true);
                    KiteMidlet.gameState = 6;

                }

                this.addCommand(midlet.blankCommand);
                this.addCommand(midlet.backCommand);
                if (action == 1) {
                    rightLabelVisible = true;
                }

                break;

            // Opens the high scores from the score store's current arrays with Back on the right
            // soft key.
            case 4: // high scores
                this.removeCommand(midlet.selectCommand);

                this.removeCommand(midlet.returnCommand);
                menuSavedSelection[menuIndex] = selectedItem;
                KiteMidlet.gameState = 5;

                loadHighScores();
                this.addCommand(midlet.blankCommand);
                this.addCommand(midlet.backCommand);

                break;
            case 3: // settings

                // Opens the sound settings on the item that matches the current setting, with Back
                // on the right soft key.
                this.removeCommand(midlet.returnCommand);


                menuSavedSelection[menuIndex] = selectedItem;
                menuIndex = 1;
                this.addCommand(midlet.backCommand);
                rightLabelVisible = true;
                selectedItem = menuSelection[menuIndex];
                scrollOffset = selectedItem;

                break;


            case 5: // exit
                this.removeCommand(midlet.selectCommand);
                this.removeCommand(midlet.returnCommand);
                this.removeCommand(midlet.blankCommand);
                menuSavedSelection[menuIndex] = selectedItem;

                selectedItem = menuSelection[menuIndex];
                scrollOffset = 0;
                KiteMidlet.gameState = 9;
                this.addCommand(midlet.yesCommand);
                this.addCommand(midlet.noCommand);

                break;


            case 6: // "Sound: On" selected, switch sound off
            {
                // Turns sound off and shows "Sound: Off". Nothing happens if sound is already off.
                if (midlet.soundEnabled) {
                    menuIndex = 1;
                    menuSelection[menuIndex] = 1;
                    selectedItem = menuSelection[menuIndex];
                    scrollOffset = selectedItem;
                    midlet.soundEnabled = false;
                    repaint();
                    try {
                        if (!midlet.soundMuted) {
                            midlet.stop_Sound();
                        }

                    } catch (Exception e) {
                    }
                }
            }
            break;
            case 7: // "Sound: Off" selected, switch sound on
            {
                // Turns sound on, shows "Sound: On" and starts the menu music. Nothing happens if
                // sound is already on.
                if (midlet.soundEnabled == false) {
                    menuIndex = 1;
                    menuSelection[menuIndex] = 0;
                    selectedItem = menuSelection[menuIndex];
                    scrollOffset = selectedItem;
                    midlet.soundEnabled = true;

                    try {
                        if (!midlet.soundMuted) {
                            midlet.stop_Sound();

                        }
                        midlet.playSound(KiteMidlet.SND_MENU);

                    } catch (Exception e) {
                    }

                }
            }
            break;
            case 8: // yes
                midlet.destroyApp(false);
                break;
            case 9: // no
            {
                // When a game can be resumed and is paused, Return is offered again before going
                // up a menu.
                if ((!gameOver
                        && paused) || (gameOver
                        && gameOverPrompt)) {
                    if (paused) {
                        this.addCommand(midlet.returnCommand);
                    }

                    this.goToParentMenu();
                    break;
                }



                this.goToParentMenu();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Goes up to the parent menu and restores its saved selection. Back is removed when the parent
     * is the main menu.
     */
    private void goToParentMenu() {
        if (menuParent[menuIndex]
                == 0) {
            this.removeCommand(midlet.backCommand);

        }

        menuIndex = menuParent[menuIndex];

        selectedItem = menuSavedSelection[menuIndex];
        scrollOffset = selectedItem;

    }

    /**
     * Shows this canvas again if any of the first four stored entries has the given name and
     * equals the current score cast to short.
     */
    public final void checkNewHighScore(String title) {

        highScoreNames = midlet.scoreStore.names;
        highScoreValues = midlet.scoreStore.scores;
        // The stored score is compared with this short value; the comparison widens it back to
        // int.
        short currentScore = (short) this.score;
        newHighScore = false;
        for (byte i = 0; i < 4; i++) {

            if (highScoreNames[i] != null) {
                if (highScoreNames[i].equals(title)) {

                    if (highScoreValues[i] == currentScore) {
                        newHighScore = true;
                        break;
                    }
                }
            }
        }


        if (newHighScore) {
            midlet.display.setCurrent(this);
            repaint();
        }
    }

    /**
     * Takes the store's arrays by reference for drawHighScores and clears newHighScore.
     */
    private void loadHighScores() {
        newHighScore = false;

        highScoreNames = midlet.scoreStore.names;

        highScoreValues = midlet.scoreStore.scores;
        repaint();
    }

    /**
     * Sets every play field back to the start of a game: 3 lives, score 0, level 1, steering
     * phase, bar 12 of 35, reward 50. windTimer is 0, so scrolling starts on the first tick. Cloud
     * positions are kept.
     */
    private void resetGame() {

        frameCounter = 0;
        gameOver = false;
        scrolling = false;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        lives = 3;
        crashCount = 0;
        score = 0;
        lastAction = 0;
        kitePos = 0;
        currentAction = 0;
        newActionPending = true;
        actionDuration = 20;
        actionTimer = actionDuration;
        leftPulses = 0;
        rightPulses = 0;
        upPulses = 0;
        downPulses = 0;
        descending = false;
        swaying = false;
        windTimer = 0;
        fallFrame = 0;
        opponentPos = 0;
        crashed = false;
        blinkCount = 10;
        dropping = false;
        ropeFrame = 0;
        barLength = 12;
        dropTimer = 8;
        barMax = 35;
        hitFailure = false;
        hitSuccess = false;
        hitDone = false;
        stringFrame = 0;
        redrawFlag = true;
        launching = false;
        pulling = false;
        pullTimer = 0;
        pullLevel = 0;
        pullDone = false;
        pulseTimer = -1;
        paused = false;
        level = 1;
        checkpoint = 0;
        targetDistance = 20;
        // Copies the 20-tick window just set, so the first bar phase uses it until nextRound
        // changes the duration.
        swingTimer = actionDuration;
        swingDirection = false;
        swingReset = true;
        swingActive = false;
        leftPower = 0;
        rightPower = 0;
        powerStep = 50;
        gameOverPrompt = false;

    }

    /**
     * Draws each cloud layer with its image under a clip of its own size. Types 1, 2 and 5 share
     * the small cloud image.
     */
    private void drawLayers(Graphics g) {
        for (int i = 0; i <= 5; i++) {
            switch (layerTypes[i]) {
                case 0:
                    g.setClip(layerX[i], layerY[i], layerWidths[i], layerHeights[i]);
                    g.drawImage(cloudTopImage, layerX[i], layerY[i], Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    g.setClip(layerX[i], layerY[i], layerWidths[i], layerHeights[i]);
                    g.drawImage(cloudSmallImage, layerX[i], layerY[i], Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    g.setClip(layerX[i], layerY[i], layerWidths[i], layerHeights[i]);
                    g.drawImage(cloudSmallImage, layerX[i], layerY[i], Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    g.setClip(layerX[i], layerY[i], layerWidths[i], layerHeights[i]);
                    g.drawImage(cloudCenterLargeImage, layerX[i], layerY[i], Graphics.TOP | Graphics.LEFT);
                    break;
                case 4:
                    g.setClip(layerX[i], layerY[i], layerWidths[i], layerHeights[i]);
                    g.drawImage(cloudBottomImage, layerX[i], layerY[i], Graphics.TOP | Graphics.LEFT);
                    break;
                case 5:
                    g.setClip(layerX[i], layerY[i], layerWidths[i], layerHeights[i]);
                    g.drawImage(cloudSmallImage, layerX[i], layerY[i], Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the high-score screen: a title bar, a bottom bar, the Back label, and up to four
     * entries sorted in place by score, highest first, 30 pixels apart.
     */
    private void drawHighScores(Graphics g) {
        Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(titleFont);
        g.setColor(0x3da2f0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x0a62a6);
        g.fillRect(0, 0, screenWidth, titleFont.getHeight() + 2);
        // The bottom bar is placed from a fixed 320, not from screenHeight.
        g.fillRect(0, 320 - titleFont.getHeight(), screenWidth, titleFont.getHeight());
        g.setColor(0xffffff);
        g.drawString(rightLabel, screenWidth - 1, screenHeight - font.getHeight(), Graphics.TOP | Graphics.RIGHT);
        g.drawString("High Scores", (byte) ((getWidth() / 2) - (titleFont.stringWidth("High Scores") / 2)), 3, Graphics.TOP | Graphics.LEFT);
        Font listFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(listFont);
        byte count = 0;
        g.setColor(0xffffff);
        // An empty first name means no scores are stored, and the message is drawn centred.
        if (highScoreNames[0] == null) {
            g.drawString("NO SCORES EXIST", (byte) ((screenWidth / 2) - (listFont.stringWidth("NO SCORES EXIST") / 2)), (screenHeight - listFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        // count the stored entries
        while (highScoreNames[count] != null && ++count != 4) {
        }
        // sort the entries by score, highest first
        for (int i = 0; i < count - 1; i++) {
            // Swaps names with their scores, so each pair stays together. Because the arrays
            // belong to the score store, the store's order changes too.
            for (int j = i + 1; j < count; j++) {
                if (highScoreValues[j] > highScoreValues[i]) {
                    int tmpScore = highScoreValues[i];
                    highScoreValues[i] = highScoreValues[j];
                    highScoreValues[j] = tmpScore;
                    String tmpName = highScoreNames[i];
                    highScoreNames[i] = highScoreNames[j];
                    highScoreNames[j] = tmpName;
                }
            }
        }
        // Any exception while drawing the list is swallowed, and rows drawn so far stay on screen.
        try {
            // Rows start at y 40; each non-empty entry takes one 30-pixel row with its score
            // beginning at mid-screen.
            int y = 40;
            lineSpacing = 30;
            for (int i = 0; i < 4; i++) {
                if (highScoreNames[i] != null) {
                    g.drawString(highScoreNames[i], 5, y, Graphics.TOP | Graphics.LEFT);
                    g.drawString(": " + highScoreValues[i], getWidth() / 2, y, Graphics.TOP | Graphics.LEFT);
                    y += lineSpacing;
                }
            }
        } catch (Exception ex) {
        }
    }
}
