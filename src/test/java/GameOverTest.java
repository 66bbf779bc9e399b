/*
 * Reaches game over by scoring and then losing every life, and opens the name form with 5. Each
 * Submit or Cancel is then fired by calling commandAction on the event thread with the name field
 * already set, so no typing is needed. Every refused name leaves the table empty and returns to
 * the form. A Cancel, a second game over and a good name follow.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;

/**
 * Game over with a score that makes the table; 5 opens the name form; Submit refuses a blank
 * name, one over 5 characters and one with a space; a good name is saved and shown; Cancel goes to the menu.
 */
public class GameOverTest extends KiteHost {

    private void gameOverAndOpenForm() throws Exception {
        open("New Game");
        // A score of at least 3 is reached before the lives run out, so the game over offers the
        // name form and gameOverPrompt comes up.
        scoreTo(3);
        // The game starts with 3 lives, so three crashes end it.
        for (int i = 0; i < 3; i++) {
            loseLife();
        }
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.gameOver && canvas.gameOverPrompt;
            }
        });
        key(Canvas.KEY_NUM5);
        assertEquals(midlet.scoreForm, midlet.display.getCurrent());
        assertEquals(" Score: " + canvas.score, midlet.scoreItem.getText());
    }

    /**
     * Sets the name and runs the command inside one event, so the form reads exactly this name
     * when it handles the command.
     */
    private void command(final Command command, final String name) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                midlet.nameField.setString(name);
                midlet.commandAction(command, midlet.scoreForm);
            }
        });
        // the screen it shows is set by an event queued after it
        onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * After the alert is checked, the form is shown again so that the next refusal starts from the
     * same screen.
     */
    private void assertRefused(String name, String alert) throws Exception {
        command(midlet.submitCommand, name);
        assertEquals(alert, ((Alert) midlet.display.getCurrent()).getString());
        // The table was empty before this, so an empty first slot means nothing was saved.
        assertNull(midlet.scoreStore.names[0]);
        onEventThread(new Runnable() {
            public void run() {
                midlet.display.setCurrent(midlet.scoreForm);
            }
        });
    }

    @Test
    public void nameFormRefusesBadNamesSavesAGoodOneAndCancels() throws Exception {
        toMenu();
        gameOverAndOpenForm();
        assertRefused("", "Your Name is blank");
        assertRefused("annabe", "Name should not be more than 5 characters.");
        assertRefused("an n", "No Space is allowed");
        // Cancel with a valid name still saves nothing and goes back to the menu.
        command(midlet.cancelCommand, "ann");
        assertEquals(3, KiteMidlet.gameState);
        assertEquals(canvas, midlet.display.getCurrent());
        assertEquals("Select", canvas.leftLabel);
        assertNull(midlet.scoreStore.names[0]);

        gameOverAndOpenForm();
        // Spaces at the two ends are accepted and dropped, so " ann " is stored as "ann"; the
        // inner space in "an n" was refused.
        command(midlet.submitCommand, " ann ");
        assertEquals("ann", midlet.scoreStore.names[0]);
        assertEquals(canvas.score, midlet.scoreStore.scores[0]);
        // A good name leads to the High Scores screen with Back, and the new entry is marked
        // there.
        assertEquals(5, KiteMidlet.gameState);
        assertEquals(canvas, midlet.display.getCurrent());
        assertEquals("Back", canvas.rightLabel);
        assertTrue(canvas.newHighScore);
        assertEquals("ann", canvas.highScoreNames[0]);
    }
}
