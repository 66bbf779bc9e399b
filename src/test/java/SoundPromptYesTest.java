import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Yes at the sound prompt turns the music on, and Settings shows it. */
public class SoundPromptYesTest extends KiteHost {

    @Test
    public void yesTurnsSoundOn() throws Exception {
        // Yes must be given at the sound prompt, so this test presses it before calling toMenu.
        key(LEFT_SOFT);
        assertEquals(2, KiteMidlet.gameState);
        assertTrue(midlet.soundEnabled);
        toMenu();
        open("Settings");
        assertEquals("Sound: On", canvas.menuLabels[canvas.menuIndex][canvas.selectedItem]);
    }
}
