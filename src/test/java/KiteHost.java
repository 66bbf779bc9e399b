import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts KiteMidlet in MicroEmulator (Headless, large device) once a JVM, as the phone does, and
 * hands keys and commands to it on the display's event thread.
 */
public abstract class KiteHost {

    static KiteMidlet midlet;
    static KiteCanvas canvas;

    interface Condition {
        boolean holds();
    }

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The system class loader lets the tests read the same static fields, such as
        // KiteMidlet.gameState, that the running MIDlet sets.
        Headless.main(new String[]{"--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "KiteMidlet"});
        midlet = (KiteMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
        waitFor(new Condition() {
            public boolean holds() {
                // State 8 is the sound prompt that follows the splash, and every test starts from
                // there or from the menu.
                return KiteMidlet.gameState == 8;
            }
        });
    }

    static void waitFor(Condition condition) throws InterruptedException {
        // Waits at most a minute, polling every 5 ms, so a condition that never holds fails the
        // test instead of hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void waitForState(final int state) throws InterruptedException {
        waitFor(new Condition() {
            public boolean holds() {
                return KiteMidlet.gameState == state;
            }
        });
    }

    static void onEventThread(final Runnable action) throws InterruptedException {
        final boolean[] done = {false};
        // callSerially runs the action on the event thread after the events already queued, so
        // keys reach the canvas in order.
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                action.run();
                done[0] = true;
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** Presses a key and keeps it held. */
    static void hold(final int keyCode) throws InterruptedException {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyPressed(keyCode);
            }
        });
    }

    static void release(final int keyCode) throws InterruptedException {
        onEventThread(new Runnable() {
            public void run() {
                canvas.keyReleased(keyCode);
            }
        });
    }

    static void key(int keyCode) throws InterruptedException {
        hold(keyCode);
        release(keyCode);
    }

    static void arrow(int gameAction) throws InterruptedException {
        key(canvas.getKeyCode(gameAction));
    }

    /**
     * These are the key codes the canvas takes for the left soft key (Select, Yes, Menu) and the
     * right one (Back, No, Return).
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** From the sound prompt: No, then 5 on the title, to the main menu with sound off; at the menu already, nothing. */
    static void toMenu() throws InterruptedException {
        // Tests in one class share the MIDlet, so a later test may already start at the menu.
        if (KiteMidlet.gameState == 3) {
            return;
        }
        key(RIGHT_SOFT);
        waitForState(2);
        key(Canvas.KEY_NUM5);
        waitForState(3);
    }

    /** Moves right through the main menu to the item and opens it with Select. */
    static void open(String item) throws InterruptedException {
        // Moving right wraps past the last item, so every item is reached.
        while (!item.equals(canvas.menuLabels[0][canvas.selectedItem])) {
            arrow(Canvas.RIGHT);
        }
        assertEquals("Select", canvas.leftLabel);
        key(LEFT_SOFT);
    }

    /** The key of the lit arrow: 2, 4, 6 or 8 in play, 4 or 6 in a fight; 0 while none is lit. */
    static int litKey() {
        if (canvas.dropping) {
            // In a fight, the lit side is the one whose power is above zero, with left checked
            // first.
            return canvas.leftPower > 0 ? Canvas.KEY_NUM4 : canvas.rightPower > 0 ? Canvas.KEY_NUM6 : 0;
        }
        if (canvas.descending || canvas.launching) {
            return 0;
        }
        // currentAction 1 to 4 gives the keys 4, 6, 2 and 8; 0 gives none.
        return new int[]{0, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM8}[canvas.currentAction];
    }

    /** Holds the key of the lit arrow, as a player does, until done. */
    static void play(Condition done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        int held = 0;
        while (!done.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            int lit = litKey();
            // A key is pressed only when the lit key changes; the previous key stays held, and
            // only the last is released at the end.
            if (lit != 0 && lit != held) {
                hold(lit);
                held = lit;
            }
            Thread.sleep(10);
        }
        if (held != 0) {
            release(held);
        }
    }

    static void scoreTo(final int target) throws InterruptedException {
        play(new Condition() {
            public boolean holds() {
                return canvas.score >= target;
            }
        });
    }

    /** Lets the wind take the kite to the edge from near it. */
    static void loseLife() throws InterruptedException {
        // Count the crashes first, so the wait is for exactly one more.
        final int crashes = canvas.crashCount;
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.scrolling;
            }
        });
        // The position is set only once play scrolls, and from 72 the wind carries the kite to the
        // edge.
        canvas.kitePos = 72;
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.crashCount == crashes + 1;
            }
        });
    }
}
