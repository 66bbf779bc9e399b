import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The table the High Scores screen and the game over rest on: the top four, highest first, a repeat refused, what makes the table. */
public class HighScoreStoreTest extends KiteHost {

    @Test
    public void addScoreKeepsTheTopFourAndIsHighScoreComparesWithTheLowest() throws Exception {
        HighScoreStore store = midlet.scoreStore;
        store.addScore("ann", 10);
        // The same name and score given twice is stored once.
        store.addScore("ann", 10);
        assertArrayEquals(new String[]{"ann", null, null, null}, store.names);
        // While there are free places, any score makes the table.
        assertTrue(store.isHighScore(1));

        store.addScore("bob", 30);
        store.addScore("cat", 20);
        store.addScore("dan", 40);
        assertTrue(store.isHighScore(15));
        assertArrayEquals(new int[]{40, 30, 20, 10}, store.scores);
        store.addScore("eve", 25);
        assertArrayEquals(new String[]{"dan", "bob", "eve", "cat"}, store.names);
        assertArrayEquals(new int[]{40, 30, 25, 20}, store.scores);

        store.addScore("fay", 5);
        assertArrayEquals(new String[]{"dan", "bob", "eve", "cat"}, store.names);
        // Once the table is full, a score must beat the lowest, 20; a tie does not enter.
        assertFalse(store.isHighScore(20));
        assertTrue(store.isHighScore(21));
    }
}
