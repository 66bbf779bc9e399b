import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The splash, then the sound prompt with Yes and No; No leads to the title, 5 to the menu. */
public class StartTest extends KiteHost {

    @Test
    public void startShowsSplashThenSoundPromptThenTitleAndMenu() throws Exception {
        // startMidlet has already waited for state 8, the sound prompt, with Yes and No on the
        // soft keys.
        assertEquals(8, KiteMidlet.gameState);
        assertEquals("Yes", canvas.leftLabel);
        assertEquals("No", canvas.rightLabel);
        assertEquals(canvas, midlet.display.getCurrent());

        key(RIGHT_SOFT);
        assertEquals(2, KiteMidlet.gameState);
        // 5 on the title opens the menu at New Game.
        key(Canvas.KEY_NUM5);
        assertEquals(3, KiteMidlet.gameState);
        assertEquals("Select", canvas.leftLabel);
        assertEquals("New Game", canvas.menuLabels[0][canvas.selectedItem]);
    }
}
