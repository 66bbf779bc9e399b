/*
 * Checks that the main menu's right and left arrows cycle through six items and wrap. It then
 * opens High Scores and goes back with Back, which must return to that same item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Left and right cycle the six items and wrap; Select opens the chosen one. */
public class MenuTest extends KiteHost {

    private String item() {
        return canvas.menuLabels[0][canvas.selectedItem];
    }

    @Test
    public void arrowsCycleTheItemsAndSelectOpensOne() throws Exception {
        toMenu();
        // Starting from New Game, six moves to the right come back to New Game.
        String[] order = {"About", "Instructions", "Settings", "High Scores", "Exit", "New Game"};
        for (int i = 0; i < order.length; i++) {
            arrow(Canvas.RIGHT);
            assertEquals(order[i], item());
        }
        arrow(Canvas.LEFT);
        assertEquals("Exit", item());
        arrow(Canvas.LEFT);
        assertEquals("High Scores", item());
        // Select is pressed only once the overlay is gone, and the overlay is checked to be still
        // gone after the return.
        waitFor(new Condition() {
            public boolean holds() {
                return !canvas.overlayVisible;
            }
        });

        key(LEFT_SOFT);
        assertEquals(5, KiteMidlet.gameState);
        key(RIGHT_SOFT);
        assertEquals(3, KiteMidlet.gameState);
        assertEquals("High Scores", item());
        assertFalse(canvas.overlayVisible);
    }
}
