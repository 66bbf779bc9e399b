/*
 * Opens High Scores on an empty table, then again after two scores are added, and checks that they
 * are sorted. It then stands in for closing and reopening the app: it clears the store's singleton
 * by reflection, so that getInstance loads it again from the record store. After destroyApp, the
 * table loaded once more must still hold the scores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

/** High Scores shows the saved scores highest first, or none; they survive closing and reopening. */
public class HighScoresTest extends KiteHost {

    /** A new launch in this JVM: HighScoreStore is loaded anew from the record store. */
    private static HighScoreStore relaunchStore() throws Exception {
        // The private static instance field holds the singleton; setting it to null makes the next
        // getInstance build a fresh store.
        Field instance = HighScoreStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return HighScoreStore.getInstance(midlet);
    }

    @Test
    public void savedScoresShowHighestFirstAndSurviveALaunchThatAddsNone() throws Exception {
        toMenu();
        open("High Scores");
        assertEquals(5, KiteMidlet.gameState);
        assertNull(canvas.highScoreNames[0]);
        key(RIGHT_SOFT);

        midlet.scoreStore.addScore("ann", 12);
        midlet.scoreStore.addScore("bob", 30);
        open("High Scores");
        waitFor(new Condition() {
            public boolean holds() {
                return "bob".equals(canvas.highScoreNames[0]);
            }
        });
        assertEquals("ann", canvas.highScoreNames[1]);
        assertEquals(30, canvas.highScoreValues[0]);
        key(RIGHT_SOFT);

        // The MIDlet is given a freshly loaded table with nothing added, and destroyApp saves that
        // table.
        midlet.scoreStore = relaunchStore();
        onEventThread(new Runnable() {
            public void run() {
                midlet.destroyApp(false);
            }
        });

        HighScoreStore reopened = relaunchStore();
        assertArrayEquals(new String[]{"bob", "ann", null, null}, reopened.names);
        // Empty slots read back as null names and 0 scores.
        assertArrayEquals(new int[]{30, 12, 0, 0}, reopened.scores);
    }
}
