import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Holding the key of the lit arrow scores and pulls the kite back; 20 points bring the
 * fight; filling the bar wins it and the next level; the wind taking the kite to the edge costs a life.
 */
public class GameTest extends KiteHost {

    @Test
    public void playScoreWinAFightAndLoseALife() throws Exception {
        toMenu();
        open("New Game");
        assertEquals(4, KiteMidlet.gameState);
        assertEquals("Menu", canvas.leftLabel);

        waitFor(new Condition() {
            public boolean holds() {
                // Wait until the wind has pushed the kite out, so that the pull back can be seen.
                return canvas.kitePos >= 10;
            }
        });
        short pushed = canvas.kitePos;
        scoreTo(1);
        assertTrue("pulled back", canvas.kitePos < pushed);

        scoreTo(20);
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.dropping;
            }
        });
        // Keep the level from before the fight, because winning the fight raises it.
        final short fightLevel = canvas.level;
        play(new Condition() {
            public boolean holds() {
                return canvas.hitDone;
            }
        });
        assertTrue("bar full", canvas.hitSuccess);
        waitFor(new Condition() {
            public boolean holds() {
                return canvas.level == fightLevel + 1;
            }
        });
        assertTrue(canvas.score > 20);
        // The fight costs no life, so all three remain.
        assertEquals(3, canvas.lives - canvas.crashCount);

        loseLife();
        assertEquals(2, canvas.lives - canvas.crashCount);
        // A crash puts the kite back at 0.
        assertEquals(0, canvas.kitePos);
    }
}
