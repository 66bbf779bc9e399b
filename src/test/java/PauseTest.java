/*
 * Checks pausing in two ways: through the in-game menu and Return, and by showing another screen
 * and coming back. After each, it checks that nothing moves while paused and that 5 restarts
 * scoring and the wind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Menu in the game, then Return, shows the game paused; 5 resumes it. Leaving the screen pauses too. */
public class PauseTest extends KiteHost {

    private void assertStillThenResumes() throws Exception {
        assertTrue(canvas.paused);
        int score = canvas.score;
        short kitePos = canvas.kitePos;
        // Score and kite position must stay the same for 1.5 s while paused.
        Thread.sleep(1500);
        assertEquals(score, canvas.score);
        assertEquals(kitePos, canvas.kitePos);

        key(Canvas.KEY_NUM5);
        assertFalse(canvas.paused);
        scoreTo(score + 1);
        waitFor(new Condition() {
            public boolean holds() {
                // The wind moving the kite again shows that play has resumed.
                return canvas.kitePos > 0;
            }
        });
    }

    @Test
    public void menuThenReturnPausesAndFiveResumes() throws Exception {
        toMenu();
        open("New Game");
        scoreTo(1);

        key(LEFT_SOFT);
        assertEquals(3, KiteMidlet.gameState);
        assertEquals("Return", canvas.rightLabel);
        key(RIGHT_SOFT);
        assertEquals(4, KiteMidlet.gameState);
        // After Return the game screen is showing but no longer rendering.
        assertFalse(canvas.rendering);
        assertStillThenResumes();

        onEventThread(new Runnable() {
            public void run() {
                // Showing the score form hides the canvas; the wait below holds until rendering
                // stops.
                midlet.display.setCurrent(midlet.scoreForm);
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                return !canvas.rendering;
            }
        });
        onEventThread(new Runnable() {
            public void run() {
                midlet.display.setCurrent(canvas);
            }
        });
        waitFor(new Condition() {
            public boolean holds() {
                // The Menu label shows that the canvas is back in the game.
                return "Menu".equals(canvas.leftLabel);
            }
        });
        assertStillThenResumes();
    }
}
