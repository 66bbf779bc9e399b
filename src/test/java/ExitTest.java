/*
 * Checks the exit confirmation using the KiteHost helpers, which send each key on the display's
 * event thread. No goes back to the menu. Two scores are put straight into the shared store, and
 * then Yes ends the MIDlet. The record named game is then read back with DataInputStream to check
 * what the save wrote.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit asks first; No returns to the menu; Yes saves the scores and ends the MIDlet. The High
 * Scores screen sorts the table, highest first, which only a save writes to the record store.
 */
public class ExitTest extends KiteHost {

    @Test
    public void exitAsksThenNoReturnsAndYesSavesAndEnds() throws Exception {
        toMenu();
        open("Exit");
        assertEquals(9, KiteMidlet.gameState);
        assertEquals("Yes", canvas.leftLabel);
        assertEquals("No", canvas.rightLabel);
        key(RIGHT_SOFT);
        assertEquals(3, KiteMidlet.gameState);
        assertEquals("Exit", canvas.menuLabels[0][canvas.selectedItem]);

        // The lower score goes in first, so finding bob ahead of ann in the saved record shows
        // that the table was sorted before it was written.
        midlet.scoreStore.addScore("ann", 12);
        midlet.scoreStore.addScore("bob", 30);
        open("High Scores");
        // Polls every 5 ms for up to 60 s until the High Scores screen has put bob, with 30, at
        // the head of the in-memory table.
        waitFor(new Condition() {
            public boolean holds() {
                return "bob".equals(midlet.scoreStore.names[0]);
            }
        });
        key(RIGHT_SOFT);
        open("Exit");
        // Yes is pressed and never released; the wait below ends only when the canvas thread has
        // stopped.
        hold(LEFT_SOFT);
        waitFor(new Condition() {
            public boolean holds() {
                return !canvas.thread.isAlive();
            }
        });
        assertFalse(canvas.running);
        // Once this MIDlet is destroyed, the bridge no longer reports it as the current MIDlet.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

        RecordStore store = RecordStore.openRecordStore("game", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Record 1 is a count and then a name and a score for each entry, with the score written
        // as text: 2, "bob", "30", "ann".
        assertEquals(2, saved.readInt());
        assertEquals("bob", saved.readUTF());
        assertEquals("30", saved.readUTF());
        assertEquals("ann", saved.readUTF());
        store.closeRecordStore();
    }
}
